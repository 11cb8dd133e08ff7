/*
 * Shows one load in a LoadDetailFragment. The load is found by an order number taken from a link's
 * second path segment, or by an ARG_LOAD_ID extra. If the LoadManager has not loaded yet, a
 * LoadTaskFragment fetches the loads, and onLoadComplete stores them and retries the lookup. Click
 * handlers in the detail layout start the scanning, document, messaging, rescan, rating and
 * payment screens, using the fragment's load. The pre-plan accept and reject hooks throw unless a
 * subclass overrides them. After the details are shown, a rating prompt may appear; it is limited
 * per load through Prefs and can be turned off with a shared-preferences flag.
 */
package com.tordevio.app.loads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.tordevio.app.Application;
import com.tordevio.app.Prefs;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.google.gson.JsonNull;
import com.eldanor.mobile.CustomLoadData;
import com.eldanor.mobile.Payment;
import com.eldanor.mobile.PaymentListActivity;
import com.eldanor.mobile.PaymentStatusHelper;
import com.eldanor.mobile.R;
import com.eldanor.mobile.RateLoadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class LoadDetailActivity extends InjectingActionBarActivity
		implements LoadTaskFragment.Callbacks {

	public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
	/**
	 * Passing this as ARG_LOAD_ID with no order number makes initializeLoad use the manager's
	 * first load.
	 */
	public static final String CURRENT_LOAD = "__CURRENT__";

	protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
	protected static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";

	/**
	 * Request code for RateLoadActivity, matched again in onActivityResult.
	 */
	protected static final int RATING_REQUEST = 1492;

	@Inject protected LoadManager mLoadManager;
	@Inject protected ConversationManager mConversationManager;
	@Inject protected IConfig mConfig;
	@Inject protected Authentication mAuth;

	protected String mLoadId;
	protected String mOrderNumber;
	protected Load mLoad;
	/**
	 * Set only when the activity opens from a link URI. It picks a fade rather than a slide when
	 * going back.
	 */
	protected boolean mWasLinked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_load_detail);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (getIntent().getData() != null) {
			Uri data = getIntent().getData();
			List<String> params = data.getPathSegments();
			// The first segment is skipped. A URI with fewer than two path segments throws
			// IndexOutOfBoundsException here.
			mOrderNumber = params.get(1); // the order number is the second
											// path segment of the link
			mWasLinked = true;
		} else if (getIntent().hasExtra(ARG_LOAD_ID)) {
			mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
		} else {
			throw new IllegalArgumentException("No ARG_LOAD_ID specified.");
		}

		((Application) getApplication()).setLastLoadId(mLoadId);

		// A failed lookup has two outcomes: if the manager has already loaded, the load is
		// reported missing; otherwise the loads are fetched and onLoadComplete retries.
		if (!initializeLoad()) {
			if (mLoadManager.isLoaded()) {
				handleLoadNotFound();
			} else {
				loadLoads();
			}
		} else {
			setTitle("Order #" + mLoad.getDisplayIdentifier());

			// On recreation the fragment manager restores the existing detail fragment, so the
			// details and the rating prompt are produced only on first creation.
			if (savedInstanceState == null) {
				showLoadDetails();
				showRateLoadDialog();
			}
		}
	}

	/**
	 * Looks up by id first, then by order number. The last branch is reached when both are null
	 * or the id is CURRENT_LOAD, and then falls back to the first load.
	 */
	protected boolean initializeLoad() {
		// Load the load.
		if (mLoadId != null && !mLoadId.equals(CURRENT_LOAD)) {
			// Example: id "42" goes here. Id "__CURRENT__" with order number "A7" goes to the next
			// branch, and "__CURRENT__" alone reaches the first-load branch.
			mLoad = mLoadManager.getLoad(mLoadId);
		} else if (mOrderNumber != null) {
			mLoad = mLoadManager.getLoadByOrderNumber(mOrderNumber);
		} else if ((mLoadId == null) || mLoadId.equals(CURRENT_LOAD)) {
			mLoad = mLoadManager.getFirstLoad();
		}

		// Each branch assigns mLoad, so a lookup that returns null makes this false.
		return mLoad != null;
	}

	protected void loadLoads() {
		// The headless task fragment is added only once, under TAG_TASK_FRAGMENT. If one already
		// exists and has no loads, it is asked to refetch; if it already has loads, nothing is
		// done here.
		if (getTaskFragment() == null) {
			LoadTaskFragment fragment = LoadTaskFragment.newInstance(true);
			getSupportFragmentManager().beginTransaction()
					.add(fragment, TAG_TASK_FRAGMENT).commit();
		} else if (getTaskFragment().getLoads() == null) {
			getTaskFragment().refetch();
		}
	}

	protected void handleLoadNotFound() {
		// Show "Load not found"
		String loadId;
		// The id is used when present. Links leave it null, so the order number is shown instead.
		if (mLoadId != null) {
			loadId = mLoadId;
		} else {
			loadId = mOrderNumber;
		}
		Log.e(mConfig.getTag(), "Load " + loadId
				+ " not found. Showing LoadListActivity instead.");

		String msg = "Sorry, that load couldn't be found.";
		// Example: a linked order number "A7" gives "Sorry,  load #A7 couldn't be found." and the
		// title "Order #A7". A null or blank value keeps the generic message and the current
		// title.
		if ((loadId != null) && !loadId.trim().equals("")) {
			msg = "Sorry,  load #" + loadId + " couldn't be found.";
			setTitle("Order #" + loadId);
		}

		SimpleAlert.showAlert(this, "Not Found", msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing the alert closes this screen.
						LoadDetailActivity.this.finish();
					}
				});
	}

	protected void showLoadDetails() {
		// Create the detail fragment and put it in the activity, replacing the one an earlier
		// onLoadComplete showed (the task fragment calls back on every reload)
		Bundle arguments = new Bundle();
		// The detail fragment gets the load as a Parcelable under ARG_LOAD. The click handlers
		// later read the load back from it.
		arguments.putParcelable("ARG_LOAD", mLoad);

		LoadDetailFragment fragment = new LoadDetailFragment();
		fragment.setArguments(arguments);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.load_detail_container, fragment, TAG_DETAIL_FRAGMENT)
				.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// Goes up to LoadListActivity with a fade, matching the linked back transition.
		case android.R.id.home:
			// This ID represents the Home or Up button.
			NavUtils.navigateUpTo(this,
					new Intent(this, LoadListActivity.class));
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// The transition is set after super.onBackPressed, so it applies to the finish that call
		// starts.
		super.onBackPressed();

		if (mWasLinked) { // this load detail activity was opened from a link
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else {
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RATING_REQUEST:
			// Only result code 1337 is handled. The rating extra defaults to -1, so a missing
			// rating fails the check below and leaves the fragment unchanged.
			if (resultCode == 1337) {
				float rating = data.getFloatExtra("ratin'", -1);
				if (rating >= 0) {
					// Stores the new rating on the detail fragment and redraws it there.
					LoadDetailFragment fragment = getFragment();
					fragment.setRating(rating);
					fragment.refreshRating();
				}
			}
			break;
		}
	}

	// Click callbacks from the detail layout
	public void onScanDocsClick(View v) {
		Intent intent = new Intent(this, PageListActivity.class);
		// Each handler below reads the load from the detail fragment, so it assumes that fragment
		// is already attached under TAG_DETAIL_FRAGMENT.
		ScanFlowHelper.fillIntent(getFragment().getLoad(),
				new HashMap(), intent);
		intent.putExtra("ARG_PASSTHRU", true);
		intent.putExtra("ARG_LIBRARY", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void onSentDocsClick(View v) {
		Intent intent = new Intent(this, DocumentListActivity.class);

		intent.putExtra("ARG_LOAD_ID", getFragment()
				.getLoad().getId());

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void onViewMessagesClick(View v) {
		Intent intent = new Intent(this, ConversationListActivity.class);

		intent.putExtra("ARG_LOAD_ORDER_NUMBER",
				getFragment().getLoad().getOrderNumber());
		intent.putExtra("ARG_LOAD_DISPLAY_ID",
				getFragment().getLoad().getDisplayIdentifier());

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void onSendMessageClick(View v) {
		Intent intent = new Intent(this, NewConversationActivity.class);

		intent.putExtra("ARG_LOAD_ORDER_NUMBER",
				getFragment().getLoad().getOrderNumber());
		intent.putExtra("ARG_LOAD_DISPLAY_ID",
				getFragment().getLoad().getDisplayIdentifier());
		intent.putExtra("ARG_FORM_CODES", getFragment()
				.getLoad().getFormCodes());

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void onAcceptClick(View v) {
		Intent i = new Intent(this, NewConversationFormActivity.class);

		// Get the preplan form version from the implementation
		FormVersion formVersion = getPreplanFormVersion();
		// In this class getPreplanFormVersion throws, so accept and reject reach this check only
		// when a subclass overrides it.
		if (formVersion != null) {
			i.putExtra("ARG_FORM_VERSION_ID",
					formVersion.getId());
			preparePreplanAccept(i);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		} else {
			Log.e(mConfig.getTag(), "No preplan form found!");
			SimpleAlert
					.showAlert(
							this,
							"Oops!",
							"Unable to send pre-plan due to data error. Please contact your dispatcher directly.");
		}
	}

	public void onRejectClick(View v) {
		Intent i = new Intent(this, NewConversationFormActivity.class);

		// Get the preplan form version from the implementation
		FormVersion formVersion = getPreplanFormVersion();
		// Same flow as accept, but preparePreplanReject fills the intent.
		if (formVersion != null) {
			i.putExtra("ARG_FORM_VERSION_ID",
					formVersion.getId());
			preparePreplanReject(i);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		} else {
			Log.e(mConfig.getTag(), "No preplan form found!");
			SimpleAlert
					.showAlert(
							this,
							"Oops!",
							"Unable to send pre-plan due to data error. Please contact your dispatcher directly.");
		}
	}

	public void onRescanRequestsClick(View v) {
		Intent intent = new Intent(this, RescanRequestListActivity.class);

		intent.putExtra("ARG_LOAD_ID", getFragment()
				.getLoad().getId());

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void onRateLoadClick(View v) {
		startRateLoadActivity();
	}

	public void onPaymentStatusClick(View v) {
		Load load = getFragment().getLoad();
		// The status comes from mLoad, while the custom payment data comes from the fragment's
		// load.
		String paymentStatus = mLoad.getPaymentStatus();

		CustomLoadData customData = load.getCustom(CustomLoadData.class,
				LoadManager.createGson());

		// A PAID status opens the payment list, with an empty list when the load has no custom
		// data. Any other status opens LoadListActivity's status dialog, which may receive a null
		// customData.
		if (paymentStatus.equals(PaymentStatusHelper.PAID_STATUS)) {
			ArrayList<Payment> payments;

			if (customData != null)
				payments = customData.getPayments();
			else
				payments = new ArrayList<Payment>();

			Intent intent = new Intent(this, PaymentListActivity.class);
			intent.putParcelableArrayListExtra("ARG_PAYMENTS", payments);
			intent.putExtra("ARG_ORDER_NUMBER", load.getOrderNumber());
		
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		} else {
			LoadListActivity.showPaymentStatusDialog(this, customData, 
					paymentStatus);				
		}
	}

	protected LoadDetailFragment getFragment() {
		return (LoadDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_DETAIL_FRAGMENT);
	}

	protected LoadTaskFragment getTaskFragment() {
		return (LoadTaskFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_TASK_FRAGMENT);
	}

	/**
	 * Subclasses add the accept or reject details to the form intent. This class throws a
	 * RuntimeException for all three hooks.
	 */
	protected void preparePreplanAccept(Intent i) {
		throw new RuntimeException("Pre-plan accept not implemented.");
	}

	protected void preparePreplanReject(Intent i) {
		throw new RuntimeException("Pre-plan reject not implemented.");
	}

	protected FormVersion getPreplanFormVersion() {
		throw new RuntimeException("Pre-plan form not implemented.");
	}

	/** Rating Prompts */

	protected void startRateLoadActivity() {
		Intent intent = new Intent(this, RateLoadActivity.class);
		intent.putExtra("LOAD_ID", this.mLoad.getId());
		startActivityForResult(intent, RATING_REQUEST);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	/**
	 * Returns true only when four conditions hold together: prompts are allowed, the status is
	 * "empty" in any letter case, the load id is not in the prompted set, and the load has no
	 * non-null rating.
	 */
	protected boolean shouldPromptToRate() {
		Set<String> promptedLoads = Prefs.getPromptedLoads(this);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Despite its name, this is true when the preference is unset or false, meaning prompts
		// are allowed.
		boolean disableRatingPrompts = !sharedPref.getBoolean(
				getString(R.string.pref_key_disable_rating_prompts), false);
		boolean loadEmpty = this.mLoad.getLoadStatus().toLowerCase()
				.equals("empty");
		boolean loadNotPromptedYet = !promptedLoads.contains(this.mLoad
				.getId());
		// A "rating" key that holds JsonNull counts as unrated. Example: status "EMPTY", an id not
		// yet prompted and rating JsonNull together give true.
		boolean loadNotRated = !(this.mLoad.getCustom().has("rating")
				&& !(this.mLoad.getCustom().get("rating") instanceof JsonNull) && (this.mLoad
				.getCustom().get("rating") != null));

		// Returns the conjunction of the four flags.
		if (!(disableRatingPrompts && loadEmpty && loadNotPromptedYet && loadNotRated))
			return false;
		else
			return true;
	}

	protected void showRateLoadDialog() {
		if (shouldPromptToRate()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);	
			b.setTitle(getString(R.string.title_dialog_rate_load));
			b.setMessage(getString(R.string.dialog_rate_load));
			b.setPositiveButton(getString(R.string.prompt_rate_load),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							startRateLoadActivity();
						}
					});
			b.setNeutralButton(getString(R.string.prompt_dont_rate_load_now),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							return;
						}
					});
			b.setNegativeButton(
					getString(R.string.prompt_dont_show_prompts_again),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							showAreYouReallySureDialog();
						}
					});
			b.show();
			// The id is recorded as soon as the dialog is shown, whichever button is chosen later,
			// so shouldPromptToRate skips this load from then on.
			Prefs.addPromptedLoad(this, this.mLoad.getId());
		}
	}

	/**
	 * Second confirmation before turning off all rating prompts.
	 */
	protected void showAreYouReallySureDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getString(R.string.title_dialog_rate_load));
		b.setMessage(getString(R.string.dialog_disable_rating_prompts));
		b.setPositiveButton(
				getString(R.string.prompt_disable_rating_prompts),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						SharedPreferences sharedPref = PreferenceManager
								.getDefaultSharedPreferences(LoadDetailActivity.this);
						SharedPreferences.Editor editor = sharedPref.edit();
						// Stores true under the key shouldPromptToRate reads, which stops prompts
						// for every load. commit writes synchronously.
						editor.putBoolean(
								getString(R.string.pref_key_disable_rating_prompts),
								true);
						editor.commit();
					}
				});
		b.setNegativeButton(
				getString(R.string.prompt_cancel_disable_rating_prompts),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						return;
					}
				});
		b.show();
	}

	// Load Task Callbacks
	@Override
	public void onLoadComplete(List<Load> loads,
			List<RescanRequest> rescanRequests, boolean isHidingNonActiveLoads) {
		// The fetched loads are stored first so that initializeLoad can find the requested one
		// among them.
		mLoadManager.setLoads(loads);

		if (!initializeLoad()) {
			handleLoadNotFound();
		} else {
			setTitle("Order #" + mLoad.getDisplayIdentifier());
			Handler handler = new Handler();

			// The detail fragment transaction is posted to this thread's looper instead of being
			// committed inside the callback. The rating dialog below is shown before it runs.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showLoadDetails();
				}
			});

			showRateLoadDialog();
		}
	}
}
