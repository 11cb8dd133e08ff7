/*
 * Gives each label its own dot-prefixed subfolder of the app cache directory, creating it on first
 * use, names cached files by URL hash, and deletes files older than a given age.
 */
package com.tordevio.sdk.scanning.internal;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.URL;

public class CacheManager {
    protected String label;
    protected Context context;

    public CacheManager(Context ctx, String cacheLabel) {
        context = ctx;
        label = cacheLabel;
    }

    public File getCacheDir() {
        File c = new File(context.getCacheDir(), "." + label);
        if (!c.exists()) {
            c.mkdirs();
        }
        return c;
    }

    public File getFile(URL url) {
        // The name depends only on url.hashCode(), so the same URL maps to the same file under one
        // label.
        return new File(getCacheDir(), "c-" + url.hashCode());
    }

    /**
     * timeout is in milliseconds; with 3600000, only files last modified more than an hour ago are
     * deleted. Subfolders are skipped.
     */
    public void purge(long timeout) {
        long max = System.currentTimeMillis() - timeout;

        for (File f : getCacheDir().listFiles()) {
            if (f.isFile() && f.lastModified() < max) {
                Log.v("CacheManager", "Deleting " + f.getPath());
                f.delete();
            }
        }
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }
}
