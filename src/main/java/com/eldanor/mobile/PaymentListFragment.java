/*
 * Shows a list of Payment objects taken from the fragment arguments and reports the check URL of a
 * tapped row to the host activity. onCreate builds the adapter over mPayments. onAttach binds the
 * host as the listener and onDetach clears it, so taps between detach and reattach are ignored.
 * Row positions index straight into mPayments because the adapter is built over that same list.
 */
package com.eldanor.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the payments passed in ARG_PAYMENTS, one row per check. Tapping a row hands that check's
 * URL to the host activity, which must implement {@link OnFragmentInteractionListener}.
 */
public class PaymentListFragment extends ListFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String checkUrl);
    }

    protected ArrayList<Payment> mPayments;
    protected OnFragmentInteractionListener mListener;

    public PaymentListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments and a missing ARG_PAYMENTS entry both end in an empty list, so the
        // adapter never gets null and the empty text shows instead.
        if (getArguments() != null) {
            mPayments = getArguments().getParcelableArrayList(PaymentListActivity.ARG_PAYMENTS);
        }
        if (mPayments == null) {
            mPayments = new ArrayList<Payment>();
        }
        setListAdapter(new PaymentListAdapter(getActivity(), mPayments));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.label_no_payments));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when the fragment attaches rather than on the first tap, so a host without the
        // listener is caught at once.
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The listener is null after onDetach, and a click that arrives then is dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(mPayments.get(position).getCheckUrl());
        }
    }
}
