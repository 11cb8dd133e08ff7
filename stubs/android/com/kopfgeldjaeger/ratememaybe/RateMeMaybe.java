/*
 * Stand-in for com.kopfgeldjaeger.ratememaybe.RateMeMaybe (the RateMeMaybe library, which no Maven
 * repository serves). Not the library's code: a small replacement written from the app's calls,
 * with only the members HomeActivity uses. It counts the app's launches and the days since the
 * first one (in its own preferences file) and, once both minimums are met, asks the user to rate
 * the app in the store. "Rate" opens the store and stops the prompts; the other button puts the
 * prompt off until the reminding minimums are met again, counted from that answer.
 */
package com.kopfgeldjaeger.ratememaybe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

public class RateMeMaybe {
    private static final String PREFERENCES = "com.kopfgeldjaeger.ratememaybe";
    private static final String LAUNCHES = "launches";
    private static final String SINCE = "since";
    private static final String PROMPTED = "prompted";
    private static final String DONE = "done";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final FragmentActivity mActivity;
    private int mUsesBeforePrompting;
    private int mDaysBeforePrompting;
    private int mUsesBeforeReminding;
    private int mDaysBeforeReminding;
    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;

    public RateMeMaybe(FragmentActivity activity) {
        mActivity = activity;
    }

    /** Forgets the launches, days and answers counted so far. */
    public static void resetData(Activity activity) {
        prefs(activity).edit().clear().commit();
    }

    public void setPromptMinimums(int usesBeforePrompting, int daysBeforePrompting,
                                  int usesBeforeReminding, int daysBeforeReminding) {
        mUsesBeforePrompting = usesBeforePrompting;
        mDaysBeforePrompting = daysBeforePrompting;
        mUsesBeforeReminding = usesBeforeReminding;
        mDaysBeforeReminding = daysBeforeReminding;
    }

    public void setDialogTitle(String title) {
        mTitle = title;
    }

    public void setDialogMessage(String message) {
        mMessage = message;
    }

    public void setPositiveBtn(String label) {
        mPositive = label;
    }

    public void setNegativeBtn(String label) {
        mNegative = label;
    }

    /** Counts this launch and shows the prompt when the minimums are met. */
    public void run() {
        final SharedPreferences prefs = prefs(mActivity);
        if (prefs.getBoolean(DONE, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        int launches = prefs.getInt(LAUNCHES, 0) + 1;
        long since = prefs.getLong(SINCE, now);
        prefs.edit().putInt(LAUNCHES, launches).putLong(SINCE, since).commit();

        boolean prompted = prefs.getBoolean(PROMPTED, false);
        int uses = prompted ? mUsesBeforeReminding : mUsesBeforePrompting;
        int days = prompted ? mDaysBeforeReminding : mDaysBeforePrompting;
        if (launches < uses || now - since < days * DAY_MS) {
            return;
        }

        new AlertDialog.Builder(mActivity)
            .setTitle(mTitle)
            .setMessage(mMessage)
            .setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(DONE, true).commit();
                    openStore();
                }
            })
            .setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Count again from now towards the reminder.
                    prefs.edit().putBoolean(PROMPTED, true).putInt(LAUNCHES, 0)
                        .putLong(SINCE, System.currentTimeMillis()).commit();
                }
            })
            .show();
    }

    private void openStore() {
        String id = mActivity.getPackageName();
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
