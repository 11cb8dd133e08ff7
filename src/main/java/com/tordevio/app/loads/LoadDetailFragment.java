/*
 * Shows the details of one load. newInstance puts a Load, and optionally a rating, into the
 * arguments bundle; onCreate unpacks the load; onCreateView inflates the layout, embeds a
 * StopListFragment and fills in the route, statuses, notes, payment icon, rescan count and rating.
 * refreshRating prefers a rating stored in the arguments over the one in the load's custom JSON,
 * and switches between the rate button and the rating bar. toggleReadMore expands or collapses the
 * special notes around a height scaled by screen density, and the retained instance keeps the
 * expanded flag when the view is rebuilt.
 */
package com.tordevio.app.loads;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.Anim;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.eldanor.mobile.PaymentStatusHelper;
import com.eldanor.mobile.R;
import com.eldanor.mobile.RateLoadManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Fragment that shows details about a load
 *
 */
public class LoadDetailFragment extends InjectingFragment {

    public static final String ARG_LOAD = "ARG_LOAD";
    public static final String ARG_LOAD_RATING = "ARG_LOAD_RATING";
    protected Load mLoad;
    protected View mRatingLayout;
    protected RatingBar mRatingBar;
    protected TextView mRatingDescription;
    protected Button mRateButton;
    /**
     * The one-shot layout listener reads this flag, so a view rebuilt while the notes were
     * expanded opens them again.
     */
    protected boolean mIsSpecialInstructionsExpanded = false;
    /**
     * Pixels per dp, used to turn the notes lock height from dp into pixels.
     */
    protected float mDensity;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected RescanManager mRescanManager;

    public static LoadDetailFragment newInstance(Load load) {
        return newInstance(load, null);
    }

    /**
     * A null rating leaves ARG_LOAD_RATING unset, so getOverriddenRating returns null and the
     * load's own rating is used.
     */
    public static LoadDetailFragment newInstance(Load load, Float rating) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOAD, load);
        if (rating != null) {
            args.putFloat(ARG_LOAD_RATING, rating);
        }
        LoadDetailFragment frag = new LoadDetailFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Only the arguments bundle changes; call refreshRating afterwards to update the shown rating.
     */
    public void setRating(Float rating) {
        Bundle args = getArguments();
        args.putFloat(ARG_LOAD_RATING, rating);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Retaining the instance keeps mLoad and the expanded flag across configuration changes,
        // while onCreateView still rebuilds the views.
        setRetainInstance(true);
        mDensity = getResources().getDisplayMetrics().density;

        if (getArguments().containsKey(ARG_LOAD)) {
            mLoad = getArguments().getParcelable(ARG_LOAD);
        } else {
            // Without a load there is nothing to show, so the hosting activity is closed.
            Log.e(mConfig.getTag(), "No ARG_LOAD specified.");
            getActivity().finish();
        }
    }

    protected Float getOverriddenRating() {
        if (getArguments().containsKey(ARG_LOAD_RATING)) {
            return getArguments().getFloat(ARG_LOAD_RATING);
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_load_detail, container, false);

        // replace, not add, so a rebuilt view swaps in a new stop list instead of stacking a
        // second one; this runs even when mLoad is null.
        Fragment fragment = StopListFragment.newInstance(mLoad);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.replace(R.id.layout_stops, fragment);
        trans.commit();

        if (mLoad != null) {
            SimpleDateFormat df = new SimpleDateFormat("EEE M/d HH:mm");
            // Times are formatted in UTC, so "EEE M/d HH:mm" shows the stored clock time, for
            // example "Tue 3/5 14:07", with no shift to the device time zone.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Presenter p = new Presenter(v, df);

            p.setText(R.id.short_shipper, mLoad.getShipper().getCityState());
            p.setText(R.id.short_consignee, mLoad.getConsignee().getCityState());
            p.setText(R.id.payment_status, mLoad.getPaymentStatusLabel());
            p.setText(R.id.status, mLoad.getLoadStatus());
            p.hide(R.id.number_of_stops);

            p.setText(R.id.mileage, mLoad.getMileage());
            p.setText(R.id.dispatch, mLoad.getDispatch());
            p.setText(R.id.truck_number, mLoad.getTruckNumber());

            String instructions = mLoad.getSpecialNotes();
            if (instructions.trim().length() > 0) {
                // Show the load special instructions and let the user decide if they wish
                // to collapse them or view them in full.
                final TextView notes = (TextView) v.findViewById(R.id.special_notes);
                notes.setText(mLoad.getSpecialNotes());

                final int lines = notes.getLineCount();
                // Exactly two lines hides the toggle; any other count, including 0, keeps it.
                if (lines == 2) {
                    p.hide(R.id.notes_read_more);
                } else {
                    // add toggle to read more
                    final View readMore = v.findViewById(R.id.notes_read_more);
                    readMore.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            toggleReadMore(v, notes);
                        }
                    });

                    // create an onGlobalLayout listener for the expand scenario
                    ViewTreeObserver vto = notes.getViewTreeObserver();
                    // The listener runs once, after the next layout pass, when the notes have a
                    // measured height. It then removes itself.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        public void onGlobalLayout() {
                            if (mIsSpecialInstructionsExpanded) {
                                toggleReadMore(readMore, notes);
                            }
                            ViewTreeObserver obs = notes.getViewTreeObserver();
                            // API 16 renamed the removal method; older devices need the deprecated
                            // name.
                            if (Build.VERSION.SDK_INT >= 16) {
                                obs.removeOnGlobalLayoutListener(this);
                            } else {
                                obs.removeGlobalOnLayoutListener(this);
                            }
                        }
                    });

                }
            } else {
                p.hide(R.id.notes_container);
            }

            TextView paymentStatusIcon = (TextView) v.findViewById(R.id.icon_payment_status);
            Drawable d = PaymentStatusHelper.getIcon(getActivity(), mLoad.getPaymentStatus());
            paymentStatusIcon.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

            // Below 1 hides the rescan button; otherwise the count goes into the action_rescan
            // format, for example 3 gives that string with 3.
            long rescanRequests = mRescanManager.rescanRequestsForLoad(mLoad.getOrderNumber());
            mRateButton = (Button) v.findViewById(R.id.button_rate_load);
            mRatingBar = (RatingBar) v.findViewById(R.id.rating);
            mRatingLayout = v.findViewById(R.id.layout_rating);
            mRatingDescription = (TextView) v.findViewById(R.id.label_rating_description);
            // refreshRating writes to the four views found just above, so they must be assigned
            // first.
            refreshRating();

            if (rescanRequests < 1) {
                p.hide(R.id.button_rescan_requests);
            } else {
                p.setText(R.id.button_rescan_requests,
                        String.format(getString(R.string.action_rescan), rescanRequests));
            }
        }

        return v;
    }

    /**
     * A rating in the arguments wins over the load's custom JSON; with neither, the rate button is
     * shown instead of the rating bar.
     */
    public void refreshRating() {
        Float rating = getOverriddenRating();

        if (rating == null) {
            // Get the rating
            JsonObject custom = mLoad.getCustom();
            // A "rating" key holding JSON null is skipped, because getAsFloat cannot read it; a
            // value of 4 gives rating 4.0.
            if (custom != null && custom.has("rating") && custom.get("rating") != null
                    && !(custom.get("rating") instanceof JsonNull)) {
                rating = mLoad.getCustom().get("rating").getAsFloat();
            }
        }

        if (rating != null) {
            // Set the rating on the widget and show the rating layout
            mRateButton.setVisibility(View.GONE);
            mRatingBar.setRating(rating);
            mRatingDescription.setText(RateLoadManager.ratingToDescription(rating.floatValue()));
            mRatingLayout.setVisibility(View.VISIBLE);
        } else {
            // Show the button and hide the rating layout
            mRateButton.setVisibility(View.VISIBLE);
            mRatingLayout.setVisibility(View.GONE);
        }
    }

    public Load getLoad() {
        return mLoad;
    }

    public void toggleReadMore(View v, TextView notes) {
        Log.d(mConfig.getTag(), "toggleReadMore()");
        // The clicked view is cast to ImageView, so the read-more control must be an ImageView.
        ImageView tv = (ImageView) v;
        // The resource is in dp and is rounded to pixels; for example 60 at density 1.5 gives 60 *
        // 1.5 + 0.5 = 90.5, truncated to 90.
        int lockHeight = (int) (getResources().getInteger(R.integer.load_detail_notes_lock_height)
                * mDensity + 0.5f);
        int h = notes.getHeight();
        Log.d(mConfig.getTag(), "h " + h + " lockHeight " + lockHeight);
        // A height of 0 means the notes are not laid out yet, so nothing happens. At or below the
        // lock height they expand, and above it they collapse back to the lock height.
        if (h > 0) {
            if (h <= lockHeight) {
                // Expand Animation request.
                Anim.expandDownWithFixedWidth(notes, h);
                tv.setBackgroundResource(R.drawable.ic_holo_light_action_collapse);
                mIsSpecialInstructionsExpanded = true;
            } else {
                // Close Animation request.
                Anim.collapseUp(notes, lockHeight);
                tv.setBackgroundResource(R.drawable.ic_holo_light_action_expand);
                mIsSpecialInstructionsExpanded = false;
            }
        }
    }

}
