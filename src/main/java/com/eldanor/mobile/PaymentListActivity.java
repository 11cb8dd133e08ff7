/*
 * Shows the payments of one order in a PaymentListFragment and opens a chosen payment's check URL
 * in WebActivity. onCreate requires the ARG_PAYMENTS extra, copies that parcelable list into the
 * fragment's arguments and titles the screen from ARG_ORDER_NUMBER. The fragment reports a chosen
 * payment through onFragmentInteraction, which appends the session's portal token to the URL
 * before starting the web screen. Up returns to LoadListActivity with a fade.
 */
package com.eldanor.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.tordevio.app.WebActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import javax.inject.Inject;

public class PaymentListActivity extends InjectingActionBarActivity implements
        PaymentListFragment.OnFragmentInteractionListener {

    public static final String ARG_PAYMENTS = "ARG_PAYMENTS";
    public static final String ARG_ORDER_NUMBER = "ARG_ORDER_NUMBER";

    @Inject
    protected SessionManager mSessionManager;
    @Inject
    protected IConfig mConfig;

    protected String mLoadId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_list);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // If ARG_ORDER_NUMBER is absent, getStringExtra returns null and the title reads "Order
        // #null".
        getSupportActionBar().setTitle("Order #" + getIntent().getStringExtra(ARG_ORDER_NUMBER));

        // A missing list makes the activity throw during creation; an empty list still passes this
        // check.
        if (!getIntent().hasExtra(ARG_PAYMENTS)) {
            throw new IllegalArgumentException("No ARG_PAYMENTS specified.");
        }

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARG_PAYMENTS, getIntent().getParcelableArrayListExtra(ARG_PAYMENTS));

        PaymentListFragment fragment = new PaymentListFragment();
        fragment.setArguments(arguments);

        // Only on first creation: after recreation the fragment manager restores the fragment it
        // already holds, and adding again would stack a second copy. In that case the fragment
        // built above is simply dropped.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up always targets the load list, whichever screen launched this one.
                Intent upIntent = new Intent(this, LoadListActivity.class);
                NavUtils.navigateUpTo(this, upIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the rightward slide replaces the default closing
        // animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onFragmentInteraction(String checkUrl) {
        Intent i = new Intent(this, WebActivity.class);
        // The token is appended to checkUrl with no separator, so checkUrl must already end with
        // whatever should come before it.
        String token = mSessionManager.getAuthentication().getCustom().get("portal_token").getAsString();
        i.putExtra(WebActivity.URL_EXTRA, checkUrl + token);
        startActivity(i);
    }
}
