/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-base). The
 * served library asks the Google Play services app, signed by Google, which no host here carries,
 * so it could only answer "missing". This stand-in (not Google's code, only the members the app
 * calls) answers that the services are there, since GoogleCloudMessaging's stand-in does their
 * work against the local server.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No Play services app here for the user to install, update or enable. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** Null, as the library answers for an error that is not user-recoverable. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
