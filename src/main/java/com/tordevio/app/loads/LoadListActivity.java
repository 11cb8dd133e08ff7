/*
 * Screen for the active or the inactive loads, chosen by ARG_ACTIVE, which defaults to true. A
 * LoadTaskFragment added by tag does the sync and reports results through onLoadComplete, which
 * hands them to the LoadListFragment found by id. Taps on a load or on the history row come back
 * through the list callbacks and start new activities. A failed sync arrives as a
 * SynchronizeFailedEvent. showPaymentStatusDialog is static and needs only the activity it is
 * given.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.RescanRequest;
import com.eldanor.mobile.BonusActivity;
import com.eldanor.mobile.CustomLoadData;
import com.eldanor.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's loads: the active ones in their sort order with a row leading to the inactive ones,
 * or, with ARG_ACTIVE false, the inactive ones (history). LoadTaskFragment syncs and reads the
 * loads; LoadListFragment shows them. A tap on a load opens LoadDetailActivity.
 */
public class LoadListActivity extends InjectingActionBarDrawerActivity
        implements LoadListFragment.Callbacks, LoadTaskFragment.Callbacks {

    public static final String ARG_ACTIVE = "ARG_ACTIVE";

    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    protected boolean mActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_list);
        setupNavigationDrawer();

        // A missing extra means the active list, and only the history screen changes the title.
        mActive = getIntent().getBooleanExtra(ARG_ACTIVE, true);
        if (!mActive) {
            setTitle(R.string.title_load_history);
        }
        getListFragment().setEmptyText(getString(R.string.label_no_loads));

        // After re-creation the fragment manager has already restored the task fragment under
        // TAG_TASK_FRAGMENT, so checking first keeps a single sync task instead of adding a second
        // one.
        if (getTaskFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(LoadTaskFragment.newInstance(mActive), TAG_TASK_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.load_list, menu);
        // The bonus item is hidden rather than removed when the stored identity lacks access; the
        // null check covers a menu that has no such item.
        if (Prefs.getIdentity(this).lacksBonusScreenAccess()) {
            MenuItem bonus = menu.findItem(R.id.action_bonus);
            if (bonus != null)
                bonus.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bonus) {
            startActivity(new Intent(this, BonusActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_refresh) {
            // Asks the task fragment to fetch again; the list changes only when onLoadComplete
            // fires with the new results.
            getTaskFragment().refetch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected LoadListFragment getListFragment() {
        return (LoadListFragment) getSupportFragmentManager().findFragmentById(R.id.load_list);
    }

    protected LoadTaskFragment getTaskFragment() {
        return (LoadTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    // Load list callbacks
    @Override
    public void onItemSelected(String id) {
        Intent intent = new Intent(this, LoadDetailActivity.class);
        intent.putExtra(LoadDetailActivity.ARG_LOAD_ID, id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onHistorySelected() {
        // History is this same activity started again with ARG_ACTIVE false, so it creates its own
        // task fragment through LoadTaskFragment.newInstance(false).
        Intent intent = new Intent(this, LoadListActivity.class);
        intent.putExtra(ARG_ACTIVE, false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    // Load task callback
    @Override
    public void onLoadComplete(List<Load> loads, List<RescanRequest> requests,
            boolean isHidingNonActiveLoads) {
        // Passes loads, requests and the hiding flag to the list fragment unchanged.
        getListFragment().setLoads(loads, requests, isHidingNonActiveLoads);
    }

    /**
     * A failed sync leaves the list as it was; when nothing was shown yet, the spinner gives way
     * to the empty list.
     */
    public void onEvent(SynchronizeFailedEvent event) {
        Toast.makeText(this, R.string.error_sync_loads, Toast.LENGTH_LONG).show();
        if (!getListFragment().hasLoads()) {
            getListFragment().setLoads(new ArrayList<Load>(), new ArrayList<RescanRequest>(), false);
        }
    }

    /**
     * Explains a payment status other than paid: the load's own description when it has one, and
     * a button that dials the payment contact when the load names one.
     */
    public static void showPaymentStatusDialog(final Activity activity, CustomLoadData customData,
            String paymentStatus) {
        // A null customData gives no description and no contact, so the dialog shows the generic
        // unknown-status text with only an OK button.
        String description = customData != null ? customData.getPaymentStatusDescription() : null;
        final String contactNumber = customData != null ? customData.getPaymentStatusContactNumber() : null;

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(activity.getString(R.string.title_dialog_payment_status, paymentStatus));
        b.setMessage(description != null ? description
                : activity.getString(R.string.dialog_payment_status_unknown));
        // A number made only of spaces counts as no number, so no call button is added.
        if (contactNumber != null && contactNumber.trim().length() > 0) {
            b.setNeutralButton(activity.getString(R.string.action_call_payment_contact, contactNumber),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + contactNumber));
                            activity.startActivity(intent);
                        }
                    });
        }
        b.setPositiveButton(android.R.string.ok, null);
        b.show();
    }
}
