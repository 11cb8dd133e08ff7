/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, not served;
 * the real one goes through the Google Play services app to Google's GCM servers). Not Google's
 * code: only the members the app calls. register asks the local server (the URL in the system
 * property eldanor.base_url, which com.eldanor.mobile.Config reads) for a registration id for the
 * sender ids; unregister has the server drop it. Both block, so callers run them off the main
 * thread, as with the library. The id is kept in this stand-in's own preferences file, as the
 * Play services app keeps it for the app.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GoogleCloudMessaging {
    private static final String PREFERENCES = "com.google.android.gms.gcm";
    private static final String REGISTRATION_ID = "registration_id";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String body = "sender=" + URLEncoder.encode(TextUtils.join(",", senderIds), "UTF-8")
                + "&app=" + URLEncoder.encode(mContext.getPackageName(), "UTF-8");
        try {
            String id = new JSONObject(post("/gcm/register", body)).getString(REGISTRATION_ID);
            prefs().edit().putString(REGISTRATION_ID, id).commit();
            return id;
        } catch (JSONException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }

    public void unregister() throws IOException {
        String id = prefs().getString(REGISTRATION_ID, null);
        if (id != null) {
            post("/gcm/unregister", "registration_id=" + URLEncoder.encode(id, "UTF-8"));
            prefs().edit().remove(REGISTRATION_ID).commit();
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String post(String path, String form) throws IOException {
        URL url = new URL(System.getProperty("eldanor.base_url", "http://127.0.0.1:8080") + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            if (c.getResponseCode() / 100 != 2) {
                throw new IOException("SERVICE_NOT_AVAILABLE (HTTP " + c.getResponseCode() + ")");
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
