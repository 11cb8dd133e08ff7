/*
 * Shows one rescan request and drives what the user does with it. onCreate reads intent extras to
 * choose a mode: restart the page list, finish after a completed rescan, or show the detail
 * fragment for a request id. The fragment calls back into onRescan, which opens the scanning page
 * list, and onDecline, which declines through RescanManager. Results come back as bus events:
 * success sets RESULT_OK and finishes, failure shows an alert. The handlers are registered with
 * the default EventBus only while resumed.
 */
package com.tordevio.app.rescanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.sdk.scanning.DeclineReason;
import com.tordevio.sdk.scanning.RescanDocumentPage;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateFailedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateSucceededEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class RescanRequestDetailActivity extends InjectingActionBarActivity implements
        RescanRequestDetailFragment.Callbacks {

    /**
     * Intent extra keys that choose what onCreate does. ARG_LOAD_ID also feeds Up navigation.
     */
    public static final String ARG_RESCAN_REQUEST_ID = "ARG_RESCAN_REQUEST_ID";
    public static final String ARG_COMPLETED_RESCAN_ID = "ARG_COMPLETED_RESCAN_ID";
    public static final String ARG_RESTART_PAGE_LIST = "ARG_RESTART_PAGE_LIST";
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

    /**
     * Tag under which setupFragments adds the detail fragment, so getFragment can find it again.
     */
    protected static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";

    @Inject protected IConfig mConfig;
    /**
     * Set only on a fresh create. After recreation it stays null, and Up falls through to the
     * default handling.
     */
    private String mLoadId;
    @Inject protected RescanManager mRescanManager;
    @Inject protected EventBus mEventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which runs below.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Starts the page list with request code 0. Execution then continues and still sets up
        // this screen.
        if (getIntent().hasExtra(ARG_RESTART_PAGE_LIST)){
            Intent intent = new Intent(this, PageListActivity.class);

            // Restart the page list and have its result come back here.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        else if (getIntent().hasExtra(ARG_COMPLETED_RESCAN_ID)) {
            // The same extra is read twice, so the deleted request and the posted event share one
            // id.
            mRescanManager.deleteLocalRequest(getIntent().getStringExtra(ARG_COMPLETED_RESCAN_ID));
            mEventBus.post(new RescanCompletedEvent(getIntent().getStringExtra(ARG_COMPLETED_RESCAN_ID)));

            // Let callers know the rescan was successfully sent.
            setResult(RESULT_OK);
            // finish only schedules the close, so the layout and fragment setup below still run in
            // this branch.
            finish();
        }

        setContentView(R.layout.activity_document_detail);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Runs only on a fresh create. On recreation the fragment manager restores the fragment by
        // its tag. setupFragments therefore always receives null from here.
        if(savedInstanceState == null) {
            if(getIntent().hasExtra(ARG_LOAD_ID)) {
                mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
            }

            if(getIntent().hasExtra(ARG_RESCAN_REQUEST_ID)) {
                String requestId = getIntent().getStringExtra(ARG_RESCAN_REQUEST_ID);

                setupFragments(requestId, savedInstanceState);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registers with the default bus, not the injected mEventBus, so the onEvent handlers
        // only see events posted to the default instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to the load detail screen only when a load id was passed in. Otherwise the
        // superclass decides.
        if(item.getItemId() == android.R.id.home && mLoadId != null) {
            // Navigate up to the load detail screen.
            Intent upIntent = new Intent(this, LoadDetailActivity.class);
            // The load id is forwarded under the same key string, ARG_LOAD_ID.
            upIntent.putExtra(ARG_LOAD_ID, mLoadId);
            NavUtils.navigateUpTo(this, upIntent);
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The animation is set after super.onBackPressed has finished the activity, so it applies
        // to this exit.
        super.onBackPressed();
        // Slide back out to the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Reached after a decline or other update succeeds, so callers see RESULT_OK.
     */
    public void onEvent(RescanRequestUpdateSucceededEvent ev) {
        // Let callers know the rescan request was updated.
        setResult(RESULT_OK);
        finish();
    }

    public void onEvent(RescanRequestUpdateFailedEvent ev) {
        // Hides the spinner that onDecline turned on. The activity stays open so the user can
        // retry.
        setSupportProgressBarIndeterminateVisibility(false);

        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Your message could not be sent. Please try again later.")
                .show();
    }

    /**
     * Returns null when no fragment was added, for example when the request was not found.
     * onRescan and onDecline assume it is present.
     */
    protected RescanRequestDetailFragment getFragment() {
        return (RescanRequestDetailFragment)getSupportFragmentManager().findFragmentByTag(TAG_DETAIL_FRAGMENT);
    }

    protected void setupFragments(String requestId, Bundle savedInstanceState) {
        RescanRequest req = mRescanManager.getRequest(requestId);
        // An unknown id shows an alert whose button finishes the activity, and no fragment is
        // added.
        if(req == null) {
            Log.e(mConfig.getTag(), "Rescan request " + requestId + " not found. Showing RescanRequestListActivity instead.");
            String message = "Sorry, that rescan request couldn't be found.";
            SimpleAlert.showAlert(this, "Not Found", message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        else {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            if (savedInstanceState == null) {
                Bundle arguments = new Bundle();
                // The request travels in the fragment's arguments as a Parcelable, which Android
                // keeps across recreation.
                arguments.putParcelable("ARG_RESCAN_REQUEST", req);
                RescanRequestDetailFragment fragment = new RescanRequestDetailFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.document_detail_container, fragment, TAG_DETAIL_FRAGMENT)
                        .commit();
            }

            // For example, load number 12345 gives the title "Rescan Order #12345".
            setTitle("Rescan Order #" + req.getLoadNumber());
        }
    }

    @Override
    public void onItemSelected(RescanDocumentPage item) {
    }

    @Override
    public void onRescan() {
        // Needs the detail fragment to be attached; see getFragment.
        RescanRequest request = getFragment().getRequest();

        Intent intent = new Intent(this, PageListActivity.class);
        intent.putExtra("ARG_LOAD_NUMBER", request.getLoadNumber());
        // The page list gets the load number, the request id and a passthrough flag, plus the
        // request's custom metadata added by ScanFlowHelper. Its result returns with request code
        // 100.
        intent.putExtra("ARG_RESCAN_REQUEST_ID", request.getId());
        intent.putExtra("ARG_PASSTHRU", true);
        ScanFlowHelper.fillIntent(request.getCustomMetadata(), intent);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onDecline(DeclineReason reason) {
        // The spinner stays visible until an update succeeded or failed event arrives.
        setSupportProgressBarIndeterminateVisibility(true);
        mRescanManager.declineRescan(getFragment().getRequest(), reason.getId());
        // "Optimistically" update the UI.
        mEventBus.post(new RescanDeclinedEvent(getFragment().getRequest().getId()));
    }
}
