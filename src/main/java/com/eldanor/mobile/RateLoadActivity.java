/*
 * Lets the user rate a load with a star rating and optional feedback, then submit it. On first
 * creation the activity adds a RateLoadFragment for ARG_LOAD_ID. The fragment stores itself in
 * mFragment when attached, and that is how the onSubmit click handler reaches rateLoad. rateLoad
 * shows a progress dialog and passes the load, rating and text to RateLoadManager, whose outcome
 * returns as RateLoadSucceededEvent or RateLoadFailedEvent on the EventBus. After a success alert
 * is confirmed, the activity finishes with RESULT_RATED and the rating.
 */
package com.eldanor.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.eldanor.mobile.event.RateLoadFailedEvent;
import com.eldanor.mobile.event.RateLoadSucceededEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class RateLoadActivity extends ActionBarActivity {
    /**
     * Result code set on success; a calling activity compares against it.
     */
    public static final int RESULT_RATED = 1337;
    public static final String ARG_LOAD_ID = "LOAD_ID";
    /**
     * Key of the float rating extra in the result intent.
     */
    public static final String RATING_EXTRA = "ratin'";

    /**
     * Set by the fragment in onAttach and null until then, so onSubmit depends on the fragment
     * being attached.
     */
    protected RateLoadFragment mFragment;

    protected String mLoadId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_load);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Without ARG_LOAD_ID no fragment is added and mLoadId stays null. mLoadId is not saved,
        // so after recreation it is also null and Up opens LoadDetailActivity without a load ID.
        if (savedInstanceState == null && getIntent().hasExtra(ARG_LOAD_ID)) {
            mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, RateLoadFragment.newInstance(getIntent().getStringExtra(ARG_LOAD_ID)))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent upIntent = new Intent(this, LoadDetailActivity.class);
                // The extra key is the literal "ARG_LOAD_ID", not this class's ARG_LOAD_ID
                // constant, whose value is "LOAD_ID".
                if (mLoadId != null) upIntent.putExtra("ARG_LOAD_ID", mLoadId);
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

    /**
     * Public, void, and taking a View, which is the signature Android requires of a click handler
     * named in a layout.
     */
    public void onSubmit(View view) {
        mFragment.rateLoad();
    }

    public static class RateLoadFragment extends InjectingFragment {

        protected ProgressDialog mProgressDialog;

        protected RatingBar mRatingBar;
        protected EditText mFeedbackText;
        protected TextView mRatingDescription;
        protected Button mSubmitButton;

        protected Load mLoad;

        /**
         * These must be set before onCreate runs, since it uses mEventBus and mLoadManager.
         */
        @Inject RateLoadManager mRateLoadManager;
        @Inject EventBus mEventBus;
        @Inject LoadManager mLoadManager;

        public static RateLoadFragment newInstance(String loadId) {
            RateLoadFragment frag = new RateLoadFragment();
            Bundle b = new Bundle();
            b.putString(ARG_LOAD_ID, loadId);
            frag.setArguments(b);
            return frag;
        }

        /**
         * The cast assumes that only RateLoadActivity hosts this fragment; any other host throws
         * ClassCastException.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((RateLoadActivity)activity).mFragment = this;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Registered for the whole life of the fragment so the result events reach it;
            // onDestroy balances this with unregister.
            mEventBus.register(this);

            // Requires the arguments bundle from newInstance; mLoad is whatever LoadManager
            // returns for that ID and is later passed as-is to rateLoad.
            mLoad = mLoadManager.getLoad(getArguments().getString(ARG_LOAD_ID));
        }

        @Override
        public void onDestroy() {
            mEventBus.unregister(this);
            super.onDestroy();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_rate_load, container, false);

            mRatingBar = (RatingBar)rootView.findViewById(R.id.load_rating_bar);
            mFeedbackText = (EditText) rootView.findViewById(R.id.feedback_text);
            mRatingDescription = (TextView) rootView.findViewById(R.id.label_rating_description);
            mSubmitButton = (Button) rootView.findViewById(R.id.submit_feedback_button);

            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Submit is enabled only while the rating is positive; a rating of zero clears
                    // the description and disables it.
                    if (rating > 0) {
                        // For example, a rating of 3.5 shows "Average".
                        mRatingDescription.setText(RateLoadManager.ratingToDescription(rating));
                        mSubmitButton.setEnabled(true);
                    } else {
                        mRatingDescription.setText("");
                        mSubmitButton.setEnabled(false);
                    }
                }
            });

            // The adapter is created but not attached to any view.
            ArrayAdapter.createFromResource(getActivity(),
                    R.array.feedback_type_array, android.R.layout.simple_spinner_item);

            return rootView;
        }

        public void rateLoad() {
            // Same guard as the listener, covering a call made with no stars selected.
            if (mRatingBar.getRating() <= 0) {
                return;
            }

            // The dialog is indeterminate and stays until one of the onEvent handlers dismisses
            // it.
            mProgressDialog = ProgressDialog.show(getActivity(),
                    getString(R.string.progress_dialog_title_rate_load),
                    getString(R.string.progress_dialog_body_rate_load),
                    true);

            mRateLoadManager.rateLoad(mLoad, mRatingBar.getRating(), mFeedbackText.getText().toString());
        }

        /**
         * EventBus delivers to onEvent methods chosen by parameter type. Clearing mProgressDialog
         * after dismissing makes a second event skip the dismiss.
         */
        public void onEvent(RateLoadFailedEvent e) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            SimpleAlert.showAlert(getActivity(),
                    getString(R.string.error_submitting_title_rate_load),
                    getString(R.string.error_submitting_body_rate_load));
        }

        public void onEvent(RateLoadSucceededEvent e) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // A second SimpleAlert overload taking a click listener, which runs the finish step
            // only after the user confirms.
            SimpleAlert.showAlert(getActivity(), "Rated",
                    "Thank you for your feedback.  Your input helps us determine what loads we will haul in the future.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent result = new Intent();
                            // The rating is read when the alert is confirmed, not when it was
                            // submitted.
                            result.putExtra(RATING_EXTRA, mRatingBar.getRating());
                            getActivity().setResult(RESULT_RATED, result);
                            getActivity().finish();
                        }
                    });
        }
    }
}
