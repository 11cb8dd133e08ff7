package com.eldanor.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.app.Prefs;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingObject;
import com.google.gson.JsonObject;
import com.eldanor.mobile.event.InMotionAgreementFailedEvent;
import com.eldanor.mobile.event.InMotionAgreementSucceededEvent;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * This class manages the in-motion safety agreement.
 * The driver is prompted only if the configured number of days has passed since
 * the last recorded agreement.  days_between_safety_agreement in the Identity's custom
 * settings determines how many days to wait before prompting.  If this setting is missing,
 * agreements are disabled.
 * <p>
 * Client code should call {@link #showAgreementPrompt(Activity)} if {@link #isAgreementDue(Context)} returns true.
 * <p>
 * If the user agrees, we POST the agreement text to /safety_assents.
 * If this call fails, an error message is shown and the activity is finished.
 * <p>
 * Client code can call {@link #dismissDialog()} to dismiss a prompt that is still showing.
 */
public class InMotionAgreement extends InjectingObject {

    @Inject protected IConfig mConfig;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected EventBus mEventBus;
    @Inject protected SessionManager mSessionManager;

    // These will be created and shown when it's time to post a safety agreement.
    protected AlertDialog mDialog;
    protected ProgressDialog mProgressDialog;

    public InMotionAgreement(InjectingApplication app) {
        super(app);
    }

    /**
     * Decides whether the driver should be asked to agree to the in-motion safety
     * agreement.  The client application should call this and prompt
     * the driver to agree if it returns true.
     * <p>
     * If the identity.Custom["days_between_safety_agreement"] driver setting is present and
     * there is no history for this driver, then it should be assumed that an agreement
     * is due.
     * <p>
     * If the identity.Custom["days_between_safety_agreement"] driver setting is present and
     * if the time-span from the last recorded driver agreement is greater than
     * identity.Custom["days_between_safety_agreement"] days from the current time, then
     * it should be assumed the driver is due for agreement to the safety instructions.
     * <p>
     * If the identity.Custom["days_between_safety_agreement"] driver setting is not set
     * or anything else not mentioned above, then it should be assumed that no driver agreement
     * is expected.
     */
    public boolean isAgreementDue(Context context) {

        // Stays false unless the setting exists, so a missing setting turns prompting off
        // entirely.
        boolean isAgreementDue = false;

        JsonObject identityCustom = Prefs.getIdentity(context).getCustom();
        boolean hasDaysBetweenField = identityCustom.has("days_between_safety_agreement");

        if (hasDaysBetweenField) {

            // A value of 0 makes the agreement due as soon as more than one second has passed
            // since the last one.
            int daysBetweenAgreements = identityCustom.get("days_between_safety_agreement").getAsInt();
            // -1 marks that no agreement was ever recorded. This key must match the one
            // postAgreement writes on success.
            long lastAgreementMsec = Prefs.getPreferences(context).getLong("PREF_LAST_MOTION_AGREEMENT", -1);

            if (lastAgreementMsec == -1) {

                // Most recent driver agreement was never recorded.
                isAgreementDue = true;

            } else {

                // Do the math.
                long currentMsec = (new Date()).getTime();
                // Whole seconds, truncated. If the clock is set back before the last agreement,
                // the span is negative and nothing is due.
                long secondsSinceLastAgreement = (currentMsec - lastAgreementMsec) / 1000;
                // With 7 days the threshold is 7 * 86400 = 604800 seconds.
                long agreementThresholdSeconds = daysBetweenAgreements * 24 * 60 * 60;
                Log.d(mConfig.getTag(), "Last in motion agreement was " + secondsSinceLastAgreement + " seconds ago. Threshold is " + agreementThresholdSeconds + " seconds.");
                // The comparison is strictly greater, so at exactly the threshold the agreement is
                // not yet due.
                isAgreementDue = secondsSinceLastAgreement > agreementThresholdSeconds;
            }

        }

        return isAgreementDue;
    }

    /**
     * If the safety text is set in the identity.Custom["safety_agreement"] setting,
     * then this method will pop up a dialog for the caller's {@link android.app.Activity} context.
     * <p>
     * A user must "Agree" for the method to proceed.  "Not Agree" results in the activity
     * finishing.
     */
    public void showAgreementPrompt(final Activity activity) {

        JsonObject identityCustom = Prefs.getIdentity(activity).getCustom();
        // Without safety text no dialog is built, and mDialog keeps whatever it held before.
        boolean hasSafetyInstructions = identityCustom.has("safety_agreement");

        // Ignore the request if the safety instructions are not set.
        if (hasSafetyInstructions) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The same string is shown and posted, so the server records exactly the text the
            // driver saw.
            final String htmlAgreementText = identityCustom.get("safety_agreement").getAsString();

            builder.setMessage(htmlAgreementText);
            // Not cancelable, so Back cannot dismiss it and the driver must press one of the two
            // buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.prompt_safety_agreement_agreed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Show the progress dialog while this is sending to the server.
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setMessage(activity.getString(R.string.message_safety_agreement_posting));
                    // Only the response or error listener in postAgreement dismisses this.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.show();

                    postAgreement(activity, htmlAgreementText);
                }
            });
            builder.setNegativeButton(activity.getString(R.string.prompt_safety_agreement_not_agreed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing is posted or saved here, so the next isAgreementDue check still
                    // returns true.
                    activity.finish();
                }
            });

            // Dialog gets set to null once the agreement POST completes or it is dismissed.
            mDialog = builder.show();
        }
    }

    /**
     * Show this if there was an error posting the agreement to the server.
     */
    public void showErrorMessage(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.message_safety_agreement_post_error));

        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.prompt_safety_agreement_ack_post_error), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No timestamp was saved, so the agreement stays due after the activity closes.
                activity.finish();
            }
        });

        // Don't need to set a reference to this as it can just be dismissed when the activity closes.
        builder.show();
    }

    /**
     * Dismisses the agreement prompt if it is showing.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the reference makes the listeners in postAgreement skip their own dismiss.
            mDialog = null;
        }
    }

    /**
     * POST the agreement text to /safety_assents. Use Volley to send the request.
     * If it succeeds, put the most recent timestamp into Prefs.
     * If it fails, show an error message.
     *
     * @param agreementText The text of the agreement exactly as it appears in the dialog prompt.
     */
    protected void postAgreement(final Activity activity, final String agreementText) {

        // Relies on mProgressDialog having been created first, as the agree button does. Both
        // listeners dismiss it without a null check.
        Map<String, String> headers = new HashMap<>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());

        Map<String, String> params = new HashMap<>();
        params.put("agreement_text", agreementText);
        FormRequest mRequest = new FormRequest(Request.Method.POST, mConfig.getBaseUrl() + "/safety_assents", params, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(mConfig.getTag(), "In motion agreement POST succeeded");

                        // Update the most recent date of driver agreement so it won't prompt again.
                        Prefs.getPreferencesEditor(activity).putLong("PREF_LAST_MOTION_AGREEMENT", new Date().getTime()).commit();

                        // The timestamp is committed before the success event below is posted.
                        // Subscribers that call isAgreementDue therefore already see the agreement
                        // as not due.
                        mProgressDialog.dismiss();

                        // Dismiss any prompts showing in the current activity.
                        mEventBus.post(new InMotionAgreementSucceededEvent());
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.i(mConfig.getTag(), "In motion agreement POST failed: " + error.toString());

                        // No timestamp is written on failure, so the agreement remains due.
                        mProgressDialog.dismiss();

                        // Dismiss any prompts showing in the current activity, and post an error message.
                        mEventBus.post(new InMotionAgreementFailedEvent(error));
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Its only button finishes the activity, the same outcome as "Not Agree".
                        showErrorMessage(activity);
                    }
                });

        // 10 second timeout with a single retry.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));

        mRequestQueue.add(mRequest);
    }
}
