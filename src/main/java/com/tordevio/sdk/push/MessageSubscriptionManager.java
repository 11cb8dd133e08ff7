/*
 * Manages the device's GCM registration and stores the id in private SharedPreferences.
 * Registration and unregistration each run on a new thread inside an ExponentialBackoffRunner, and
 * results are reported by posting events on the injected EventBus rather than returning values.
 * The stored id is the single source of isRegistered, which GCMIntentService checks before
 * delivering messages.
 */
package com.tordevio.sdk.push;

import android.content.SharedPreferences;
import android.util.Log;

import com.tordevio.sdk.push.event.RegistrationClearFailedEvent;
import com.tordevio.sdk.push.event.RegistrationClearedEvent;
import com.tordevio.sdk.push.event.RegistrationFailedEvent;
import com.tordevio.sdk.push.event.RegistrationSucceededEvent;
import com.tordevio.sdk.util.ExponentialBackoffRunner;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class MessageSubscriptionManager {

    /**
     * Preferences file name and the key under which the registration id is kept.
     */
    protected static final String PREFERENCES = "ELEOS_GCM_PREFERENCES";
    protected static final String REGISTRATION_ID = "GCM_REGISTRATION_ID";

    /**
     * Handed to each ExponentialBackoffRunner created below.
     */
    protected static final int MAX_RETRIES = 8;

    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;

    protected GoogleCloudMessaging mGcm;
    protected InjectingApplication mApplication;

    public MessageSubscriptionManager(InjectingApplication application) {
        mApplication = application;
        // Fills mConfig and mEventBus. Both stay null until this returns, so nothing in the
        // constructor may use them earlier.
        application.getObjectGraph().inject(this);
    }

    public void register() {
        // If Play Services are not available, the failure code is posted instead of attempting
        // GCM.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mApplication);
        if (resultCode == ConnectionResult.SUCCESS) {
            registerGCM();
        } else {
            mEventBus.post(new RegistrationFailedEvent(resultCode));
        }
    }

    public void unregister() {
        performUnregistration();
    }

    public String getRegistrationId() {
        SharedPreferences preferences = getSharedPreferences();

        // Returns null when no id was ever saved or after removeRegistrationId.
        return preferences.getString(REGISTRATION_ID, null);
    }

    public void saveRegistrationId(String id) {
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REGISTRATION_ID, id);
        // commit writes synchronously, so a following getRegistrationId or isRegistered already
        // sees the new value.
        editor.commit();
    }

    public void removeRegistrationId(){
        SharedPreferences preferences = getSharedPreferences();

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(REGISTRATION_ID);
        editor.commit();
    }

    public boolean isRegistered() {
        return getRegistrationId() != null;
    }

    protected void registerGCM() {
        // A cached id skips the network entirely and reports success with the stored value.
        String regId = getRegistrationId();
        if (regId == null) {
            Log.v(Config.TAG, "Obtaining a GCM registration ID...");
            performRegistration();
        } else {
            Log.v(Config.TAG, "Already have a GCM registration ID, so I'll be powering " +
                    "down for a while if you'll not be needing me.");
            mEventBus.post(new RegistrationSucceededEvent(regId));
        }
    }

    protected void performRegistration() {
        // The whole attempt runs on a new thread. tryRun is presumably repeated by the runner on
        // failure, and onGivingUp reports the final error.
        ExponentialBackoffRunner eb = new ExponentialBackoffRunner(MAX_RETRIES) {
            @Override
            public void onGivingUp(Throwable e) {
                mEventBus.post(new RegistrationFailedEvent(e));
            }

            @Override
            public void tryRun() throws Exception {
                if (mGcm == null) {
                    // Created lazily, on first use from either runner, and reused afterwards.
                    mGcm = GoogleCloudMessaging.getInstance(mApplication);
                }

                String regId = mGcm.register(mConfig.getGCMSenderIds());
                // The id is saved before the success event is posted, so subscribers already see
                // isRegistered true.
                saveRegistrationId(regId);
                Log.d(Config.TAG, "Got registration id: " + regId);

                mEventBus.post(new RegistrationSucceededEvent(regId));
            }

            @Override
            public String getDescription() {
                return "registering with GCM";
            }
        };

        Thread t = new Thread(eb);
        t.start();
    }


    protected void performUnregistration() {
        // The unregistration runner mirrors the registration one, but posts clear events instead.
        ExponentialBackoffRunner eb = new ExponentialBackoffRunner(MAX_RETRIES) {
            @Override
            public void onGivingUp(Throwable e) {
                mEventBus.post(new RegistrationClearFailedEvent(e));
            }

            @Override
            public void tryRun() throws Exception {
                if (mGcm == null) {
                    mGcm = GoogleCloudMessaging.getInstance(mApplication);
                }
                mGcm.unregister( );
                // The id is removed only after unregister returns. If it throws, the stored id
                // stays in place for the next attempt.
                removeRegistrationId();
                mEventBus.post(new RegistrationClearedEvent());
            }

            @Override
            public String getDescription() {
                return "unregistering from GCM";
            }
        };

        Thread t = new Thread(eb);
        t.start();
    }


    protected SharedPreferences getSharedPreferences() {
        // Mode 0 is Context.MODE_PRIVATE.
        return mApplication.getSharedPreferences(PREFERENCES, 0);
    }

}
