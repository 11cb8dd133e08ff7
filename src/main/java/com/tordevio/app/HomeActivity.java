/*
 * Runs the home screen inside the navigation-drawer activity. onCreate shows a HomeFragment built
 * from the current session; when an identity is stored it also starts UploadService and sets up
 * the rating prompt, and it adds a view-less AllConversationsTaskFragment under a fixed tag. Each
 * onResume re-verifies a stored identity through AuthManager, sending the push registration id
 * when one exists, and starts MessageNotificationService. A VerifySucceededEvent syncs
 * conversations and rebuilds the HomeFragment, while a RegistrationFailedEvent either shows the
 * Google Play services error dialog or retries registration. Both fragments are found again by
 * tag, so the two tag constants must stay distinct.
 */
package com.tordevio.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.MessageNotificationService;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.push.event.RegistrationFailedEvent;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.IConfig;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonObject;
import com.eldanor.mobile.BonusActivity;
import com.eldanor.mobile.R;
import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class HomeActivity extends InjectingActionBarDrawerActivity
    implements AllConversationsTaskFragment.Callbacks {
    /**
     * Key in the session's custom JSON whose string value becomes the message of the day when the
     * authentication has no notice.
     */
    private static final String MOTD = "motd";
    protected static final String TAG_HOME_FRAGMENT = "TAG_HOME_FRAGMENT";
    protected static final String TAG_CONVERSATIONS_TASK_FRAGMENT = "TAG_CONVERSATIONS_TASK_FRAGMENT";
    /**
     * Request code passed to the Google Play services error dialog in
     * onEvent(RegistrationFailedEvent).
     */
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String RATING_PROMPT = "rating_prompt";

    @Inject protected SessionManager mSessionManager;
    @Inject protected AuthManager mAuth;
    @Inject protected MessageSubscriptionManager mMessageSubscriptionManager;
    @Inject protected IConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        setupNavigationDrawer();
        
        // Only need to create the initial fragment if the bundle is empty.
        if (savedInstanceState == null) {
            refresh();
        }

        if (Prefs.hasIdentity(this)) {
            Intent upload = new Intent(this, UploadService.class);
            startService(upload);
            setupRating();
        }

        // The fragment is looked up by tag first, so one kept by the fragment manager across
        // recreation is reused rather than added twice. It is added without a container, so it has
        // no view.
        if (getConversationsTaskFragment() == null) {
            AllConversationsTaskFragment conversationsTaskFragment = new AllConversationsTaskFragment();
            getSupportFragmentManager().beginTransaction().add(
                conversationsTaskFragment, TAG_CONVERSATIONS_TASK_FRAGMENT).commit();
        }
    }

    /**
     * Configures RateMeMaybe from the rating_prompt object in the stored identity's custom data,
     * and only when its enabled flag is true. Every option is read with get() and converted, so a
     * missing key or a wrong type throws into the catch, which logs and skips run().
     */
    private void setupRating() {
        try {
            Authentication auth = Prefs.getIdentity(this);
            JsonObject custom = auth.getCustom();
            if (custom != null && custom.has(RATING_PROMPT)) {
                JsonObject ratingOpts = custom.get(RATING_PROMPT).getAsJsonObject();
                if (ratingOpts.get("enabled").getAsBoolean()) {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    RateMeMaybe rmm = new RateMeMaybe(this);
                    String key = "LAST_RATED_VERSION";
                    // Compares the version stored in Prefs with the installed versionName. For
                    // example, stored 1.4 against installed 1.5 resets the RateMeMaybe counters
                    // and stores 1.5, so use and day counts restart after each upgrade.
                    if (!Prefs.getString(this, key, "").equals(packageInfo.versionName)) {
                        Log.d(mConfig.getTag(), "Clearing rating info since package version upgrade");
                        RateMeMaybe.resetData(this);
                        Prefs.putString(this, key, packageInfo.versionName);
                    }
                    // Argument order is uses and days before the first prompt, then uses and days
                    // before a reminder.
                    rmm.setPromptMinimums(
                        ratingOpts.get("uses_before_prompting").getAsInt(),
                        ratingOpts.get("days_before_prompting").getAsInt(),
                        ratingOpts.get("uses_before_reminding").getAsInt(),
                        ratingOpts.get("days_before_reminding").getAsInt()
                    );
                    rmm.setDialogTitle(ratingOpts.get("alert_title").getAsString());
                    rmm.setDialogMessage(ratingOpts.get("alert_message").getAsString());
                    rmm.setPositiveBtn(ratingOpts.get("alert_positive_label").getAsString());
                    rmm.setNegativeBtn(ratingOpts.get("alert_negative_label").getAsString());
                    rmm.run();
                }
            }
        } catch (Exception ex) {
            Log.e(mConfig.getTag(), "Error in setupRate()", ex);
        }
    }

    public void onLoadsClick(View v) {
        Intent intent = new Intent(this, LoadListActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Verification needs a stored identity; without one, only the notification service is
        // started.
        if (Prefs.hasIdentity(this)) {
            verify();
        }

        startMessageNotificationService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // When the identity lacks bonus screen access, the bonus item stays in the menu but is
        // hidden; the null check covers a menu without that item.
        if (Prefs.getIdentity(this).lacksBonusScreenAccess()) {
            MenuItem bonus = menu.findItem(R.id.action_bonus);
            if (bonus != null) {
                bonus.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bonus) {
            Intent intent = new Intent(this, BonusActivity.class);
            startActivity(intent);
        }
        // The bonus item starts BonusActivity but is still passed on, and the superclass result is
        // returned for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Verifies the stored identity with extra parameters. If a registration id exists, it is sent
     * as gcm_registration_id. Otherwise registration is started and this verify goes out with an
     * empty map, so the id is only sent on a later verify.
     */
    protected void verify() {
        String gcmId = mMessageSubscriptionManager.getRegistrationId();
        HashMap<String, String> map = new HashMap<String, String>();

        if (gcmId != null) map.put("gcm_registration_id", gcmId);
        else mMessageSubscriptionManager.register();

        mAuth.verify(Prefs.getIdentity(this), map);
    }

    //////////////////////////////////////////////////////////////////////////

    public void onEvent(RegistrationFailedEvent e) {
        // Play services failures the user can fix, such as an outdated version, get the error
        // dialog. Any other failure simply calls register() again.
        if (e.isDueToGooglePlayServices()) {
            if(GooglePlayServicesUtil.isUserRecoverableError(e.getGooglePlayResultCode()))
                GooglePlayServicesUtil.getErrorDialog(e.getGooglePlayResultCode(), this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            else
                mMessageSubscriptionManager.register();
        }
        else
            mMessageSubscriptionManager.register();
    }

    //////////////////////////////////////////////////////////////////////////

    public void onEvent(VerifySucceededEvent e) {
        // As soon as we've verified again, sync.
        getConversationsTaskFragment().sync();
        // Rebuilds the HomeFragment so that its notice, message and username match the session
        // after verification.
        refresh();
    }

    protected HomeFragment getFragment() {
        return (HomeFragment) getSupportFragmentManager().
            findFragmentByTag(TAG_HOME_FRAGMENT);
    }

    /**
     * Swaps the HomeFragment in one transaction: any fragment under TAG_HOME_FRAGMENT is removed
     * before the new one is added under the same tag. A session notice takes priority. Otherwise
     * the motd string from custom data is used, and with no motd the empty default makes
     * HomeFragment hide its message area.
     */
    protected void refresh() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        if (getFragment() != null)
            trans.remove(getFragment());

        Authentication auth = mSessionManager.getAuthentication();
        // The session username is substituted into the home_welcome format string.
        String welcome = String.format(getString(R.string.home_welcome), auth.getUsername());
        HomeFragment fragment;
        if (auth.getNotice() != null) {
            fragment = HomeFragment.newInstance(auth.getNotice(), welcome);
        } else {
            // try to grab the motd portion of the custom data
            String motd = "";
            if (auth.getCustom() != null && auth.getCustom().has(MOTD))
                motd = mSessionManager.getAuthentication().getCustom().get(MOTD).getAsString();
            fragment = HomeFragment.newInstance(motd, welcome);
        }

        trans.add(R.id.container, fragment, TAG_HOME_FRAGMENT).commit();
    }

    protected void startMessageNotificationService() {
        Intent intent = new Intent(this, MessageNotificationService.class);
        startService(intent);
    }

    protected AllConversationsTaskFragment getConversationsTaskFragment() {
        return (AllConversationsTaskFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_CONVERSATIONS_TASK_FRAGMENT);
    }

    /**
     * Conversation load results from the task fragment are not used by this screen.
     */
    @Override
    public void onLoadComplete(List<Conversation> conversations) {
        // Ignore for now
    }

    @Override
    public void onLoadComplete() {
        // Ignore for now
    }
}
