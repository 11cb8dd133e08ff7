/*
 * Shows the rescan requests passed to setRescanRequests and reports a tapped one to the host. The
 * list is kept in mRescanRequests, so a value set before the view exists is applied in
 * onViewCreated. An empty list shows the no-requests text. The host must implement Callbacks,
 * otherwise attaching throws.
 */
package com.tordevio.app.rescanning;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.tordevio.sdk.scanning.RescanRequest;
import com.eldanor.mobile.R;

import java.util.List;

/**
 * Lists rescan requests. A null list means the requests are being (re)loaded, and the progress
 * indicator shows instead of the list.
 */
public class RescanRequestListFragment extends ListFragment {

    protected List<RescanRequest> mRescanRequests;

    /**
     * While detached, clicks go to no-op callbacks rather than to a stale activity.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    public interface Callbacks {
        void onItemSelected(RescanRequest req);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(RescanRequest req) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.message_no_rescan_requests));
        // Replays whatever was set before the view existed, including null to show progress.
        setRescanRequests(mRescanRequests);
    }

    public void setRescanRequests(List<RescanRequest> rescanRequests) {
        mRescanRequests = rescanRequests;
        // Before the view exists, only the field is updated.
        if (getView() == null) {
            return;
        }
        if (rescanRequests == null) {
            setListAdapter(null);
            setListShown(false);
        } else {
            setListAdapter(new RescanRequestListAdapter(getActivity(), rescanRequests));
            setListShown(true);
        }
    }

    public boolean hasRescanRequests() {
        // False while loading (null) as well as when the list is empty.
        return mRescanRequests != null && !mRescanRequests.isEmpty();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes mRescanRequests directly, which matches because the adapter was
        // built from the same list and no header is added.
        mCallbacks.onItemSelected(mRescanRequests.get(position));
    }
}
