/*
 * Lists the rescan requests for one load, whose id comes from the ARG_LOAD_ID intent extra. A
 * headless RescanTaskFragment, found by tag, fetches the requests, and its results reach the list
 * fragment through onLoadComplete. The onEvent methods handle list-change events and
 * synchronization start, end and failure, and they keep mSynchronizing and the progress indicator
 * in step. Selecting a request either replaces a detail pane or starts the detail activity for a
 * result. The returned result clears the list and asks the task fragment to refresh.
 */
package com.tordevio.app.rescanning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;

import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeEndedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeStartedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import java.util.List;

import javax.inject.Inject;

public class RescanRequestListActivity extends InjectingActionBarActivity 
  implements RescanRequestListFragment.Callbacks, RescanTaskFragment.Callbacks {
  public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

  @Inject protected RescanManager mRescanManager;
  @Inject protected LoadManager mLoadManager;
  @Inject protected IConfig mConfig;

  /**
   * Stays null when the intent has no ARG_LOAD_ID extra. In that case it is not forwarded on up
   * navigation.
   */
  protected String mLoadId = null;
  /**
   * True between a synchronize-started event and its ended or failed event. onLoadComplete uses it
   * to decide whether an empty result may replace the list.
   */
  protected boolean mSynchronizing = false;

  private boolean mTwoPane;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rescan_request_list);
    
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    if (getIntent().hasExtra(ARG_LOAD_ID)) {
      mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
    }
    setupFragments();
  }

  /**
   * Covers three cases. On first creation, a task fragment is added for the load's order number.
   * After recreation, it refetches if no results are held yet, or pushes the retained results
   * straight into the list.
   */
  protected void setupFragments() {
    if (getTaskFragment() == null) {
      Load load = mLoadManager.getLoad(mLoadId);
      RescanTaskFragment fragment = RescanTaskFragment.newInstance(load.getOrderNumber());
      getSupportFragmentManager()
        .beginTransaction()
        .add(fragment, TAG_TASK_FRAGMENT)
        .commit();
    } else if (getTaskFragment().getRescanRequests() == null) {
      getTaskFragment().refetch();
    } else {
      getListFragment().setRescanRequests(getTaskFragment().getRescanRequests());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        Intent parentIntent = new Intent(this, LoadDetailActivity.class);
        if (mLoadId != null) {
          parentIntent.putExtra(ARG_LOAD_ID, mLoadId);
        }
        NavUtils.navigateUpTo(this, parentIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
      default:
    		return super.onOptionsItemSelected(item);
    }
  }

  public void onItemSelected(RescanRequest req) {
    if (mTwoPane) {
      Bundle arguments = new Bundle();
      arguments.putString("ARG_RESCAN_REQUEST_ID", req.getId());
      RescanRequestDetailFragment fragment = new RescanRequestDetailFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.rescan_request_detail_container, fragment)
        .commit();

    } else {
      Intent detailIntent = new Intent(this, RescanRequestDetailActivity.class);
      detailIntent.putExtra("ARG_RESCAN_REQUEST_ID", req.getId());
      detailIntent.putExtra(ARG_LOAD_ID, mLoadId);
      startActivityForResult(detailIntent, 0);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The list is cleared before refreshing, so the previous data is not shown as current while
    // the refresh runs.
    getListFragment().setRescanRequests(null);
    refresh();
  }
 
  protected void refresh() {
    if (getTaskFragment() != null) {
      getTaskFragment().refresh();
    }
  }

  protected RescanRequestListFragment getListFragment() {
    return (RescanRequestListFragment) getSupportFragmentManager().findFragmentById(R.id.rescan_request_list);	 
  }

  protected RescanTaskFragment getTaskFragment() {
    return (RescanTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  public void onEvent(RescanRequestListChangedEvent event) {
    getListFragment().setRescanRequests(event.getRescanRequests());
  }

  /**
   * The progress indicator is only shown when the list already has requests to display.
   */
  public void onEvent(SynchronizeStartedEvent event) {
    Log.d(mConfig.getTag(), "Synchronize started.");
    mSynchronizing = true;
    if (getListFragment().hasRescanRequests()) {
      setSupportProgressBarIndeterminateVisibility(true);
    }
  }
  public void onEvent(SynchronizeEndedEvent event) {
    Log.d(mConfig.getTag(), "Synchronize finished.");
    mSynchronizing = false;
    setSupportProgressBarIndeterminateVisibility(false);
  }
  public void onEvent(SynchronizeFailedEvent event) { 
    Log.d(mConfig.getTag(), "Synchronize failed.");
    mSynchronizing = false;
    setSupportProgressBarIndeterminateVisibility(false);
  }

  public void onLoadComplete(List<RescanRequest> rescanRequests) {
    // An empty result is ignored while synchronizing, so a sync in progress does not blank the
    // list. For example, an empty list with mSynchronizing true is skipped, and the same empty
    // list with mSynchronizing false is shown.
    if (rescanRequests != null && getListFragment() != null && 
        (!rescanRequests.isEmpty() || !mSynchronizing)) {
      getListFragment().setRescanRequests(rescanRequests);
      // The accepted list is also handed to the RescanManager, keeping it in step with what the
      // list shows.
      mRescanManager.setRescanRequests(rescanRequests);
      // Applying the list can happen mid-sync, so the indicator is turned back on in that case.
      if (mSynchronizing) {
        setSupportProgressBarIndeterminateVisibility(true);
      }
    }
  }
}
