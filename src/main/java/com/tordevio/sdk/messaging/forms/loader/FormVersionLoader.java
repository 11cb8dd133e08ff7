/*
 * Loads one form version on a background thread, either directly by id or as the current version
 * of the form with a given code. The loaded value is cached and redelivered on start. A query runs
 * again when content changed or the cache is null, which includes a lookup that found nothing.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Form;
import com.tordevio.sdk.messaging.forms.FormDao;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.IConfig;

public class FormVersionLoader extends AsyncTaskLoader<FormVersion> {
    /**
     * Each constructor sets exactly one of these; loadInBackground checks the id first.
     */
    protected Long mId = null;
    protected String mCode = null;
    protected IConfig mConfig;
    protected DaoSession mSession;
    protected FormVersion mFormVersion;

    public FormVersionLoader(Context context, IConfig config, DaoSession session, long id) {
        super(context);
        mConfig = config;
        mSession = session;
        mId = Long.valueOf(id);
    }

    public FormVersionLoader(Context context, IConfig config, DaoSession session, String code) {
        super(context);
        mConfig = config;
        mSession = session;
        mCode = code;
    }

    @Override
    public FormVersion loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading formVersion from the database (id=" + mId + " code=" + mCode + ")");
        FormVersion version;

        if (mId != null) {
            version = mSession.getFormVersionDao().load(mId);
        } else if (mCode != null) {
            // unique() gives null when no form has this code, so the result is then null rather
            // than an error.
            Form form = mSession.getFormDao().queryBuilder().where(FormDao.Properties.Code.eq(mCode)).unique();
            version = form != null ? form.getCurrentFormVersion() : null;
        } else {
            // Reached only when the code constructor was given null, since the other constructor
            // always sets the id.
            throw new IllegalStateException("Neither the form version ID nor the form code are assigned.");
        }

        return version;
    }

    @Override
    public void deliverResult(FormVersion formVersion) {
        Log.d("eleos-mob-sdk.messaging", "Read formVersions" + (formVersion != null ? formVersion.getUuid() : null) + ".");
        mFormVersion = formVersion;

        if (isStarted()) {
            super.deliverResult(mFormVersion);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mFormVersion != null) {
            deliverResult(mFormVersion);
        }


        if (takeContentChanged() || mFormVersion == null) {
            forceLoad();
        }
    }
}
