/*
 * Shows the bonus screen by setting up the layout and navigation drawer. When no bonus fragment is
 * present, it asks the injected BonusManager to fetch details. Two event types delivered to its
 * onEvent methods swap a progress bar and that fragment in and out. The fragment found under
 * TAG_BONUS_FRAGMENT is the record of whether details are currently displayed.
 */
package com.eldanor.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.eldanor.mobile.event.BonusDetailsRetrievedEvent;
import com.eldanor.mobile.event.SynchronizeStartedEvent;

import javax.inject.Inject;

public class BonusActivity extends InjectingActionBarDrawerActivity {

    protected final static String TAG_BONUS_FRAGMENT = "TAG_BONUS_FRAGMENT";

    /**
     * Assigned directly by BonusActivity$$InjectAdapter, which is why the field cannot be private.
     */
    @Inject
    protected BonusManager mBonusManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bonus);

        setupNavigationDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // fetch details if we don't have any
        if (getFragment() == null) {
            // A fragment the fragment manager restores after recreation skips this fetch, so
            // details are requested only when none are displayed.
            mBonusManager.fetchBonusDetails();
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    // Event Handlers
    public void onEvent(SynchronizeStartedEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // remove the fragment, if present
        Fragment bonusFragment = getFragment();
        // Once this removal commits, getFragment returns null, so the next onResume fetches
        // details again.
        if (bonusFragment != null) {
            fragmentManager.beginTransaction()
                .remove(bonusFragment)
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .commit();
        }

        // show the progress
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    /**
     * replace drops any fragment already in layout_bonus and tags the new one, which is what
     * getFragment and the synchronize handler look up.
     */
    public void onEvent(BonusDetailsRetrievedEvent event) {
        // hide the progress
        findViewById(R.id.progress_bar).setVisibility(View.GONE);

        // insert the fragment
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.layout_bonus, BonusFragment.newInstance(event.getBonusDetails()), TAG_BONUS_FRAGMENT)
            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            .commit();
    }

    // Support methods
    protected BonusFragment getFragment() {
        // find the fragment
        final FragmentManager manager = getSupportFragmentManager();

        return (BonusFragment) manager.findFragmentByTag(TAG_BONUS_FRAGMENT);
    }

}
