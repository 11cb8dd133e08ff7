package com.tordevio.app.rescanning;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Retained fragment that synchronizes rescan requests, loads them through a loader and hands each
 * result to the hosting activity through Callbacks.
 */
public class RescanTaskFragment extends InjectingFragment implements LoaderManager.LoaderCallbacks<List<RescanRequest>> {
    private static final String ARG_LOAD_NUMBER = "LOAD_NUMBER";
    protected static final int RESCAN_LOADER_ID = 2;

    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    /** The rescan request manager. */
    @Inject protected RescanManager mRescanManager;
    /** The last loaded list of rescan requests. */
    protected List<RescanRequest> mRescanRequests;
    /** The load number to filter rescans for. */
    protected String mLoadNumber = null;

    /** The callbacks object that is notified of the events fired by this fragment. */
    protected Callbacks mCallbacks = sDummyCallbacks;

    /**
     * A null load number is stored as given and read back as null in onCreate, so the loader is
     * then created with no load number filter.
     */
    public static RescanTaskFragment newInstance(String loadNumber) {
        RescanTaskFragment fragment = new RescanTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOAD_NUMBER, loadNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the fragment and its data even when the activity is re-created
        setRetainInstance(true);

        if (getArguments() != null ) {
            if (getArguments().containsKey(ARG_LOAD_NUMBER))
                mLoadNumber = getArguments().getString(ARG_LOAD_NUMBER);
        }

        // Sync and first load happen only on first creation, so restoring from saved state does
        // not start another sync.
        if (savedInstanceState == null) {
            Log.d(mConfig.getTag(), "Starting rescan manager sync");
            mRescanManager.synchronize();

            // Load the data
            refresh();
         }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so list-change events posted while paused cause no
        // reload.
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the activity implements the callbacks interface
        if (!(activity instanceof Callbacks))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");

        // Keep track of the callbacks
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Remove the activities callbacks
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Only starts a sync; it does not restart the loader itself.
     */
    public void refetch() {
        mRescanManager.synchronize();
    }

    /*
     * Loading rescan requests
     */
    public void refresh() {
        // Without an activity there is no loader manager, so the reload is silently skipped while
        // detached.
        if (getActivity() != null) {
            Log.d(mConfig.getTag(), "Starting rescan request database loader");
            // Start or restart the rescan requests loader to refresh the list of rescan requests
            Bundle args = new Bundle();
            if (mLoadNumber != null)
                args.putString(ARG_LOAD_NUMBER, mLoadNumber);
            // restartLoader drops any existing loader with this id, so the current load number
            // always takes effect.
            getActivity().getSupportLoaderManager().restartLoader(RESCAN_LOADER_ID, args, this);
        }
    }

    public List<RescanRequest> getRescanRequests() {
        return mRescanRequests;
    }

    /**
     * EventBus finds this handler by its onEvent name and calls it on the posting thread.
     */
    public void onEvent(RescanRequestListChangedEvent unused) {
        refresh();
    }

    @Override
    public Loader<List<RescanRequest>> onCreateLoader(int id, Bundle args) {
        Log.d(mConfig.getTag(), "Initialized LoadTaskFragment loader");
        // args is never null here because refresh always passes a Bundle; a missing key yields a
        // null load number.
        return mRescanManager.createLoader(getActivity(), args.getString(ARG_LOAD_NUMBER));
    }
    @Override
    public void onLoaderReset(Loader<List<RescanRequest>> loader) {}
    @Override
    public void onLoadFinished(Loader<List<RescanRequest>> loader, List<RescanRequest> data) {
        Log.d(mConfig.getTag(), "Rescan Request loader finished; data=" + data);
        mRescanRequests = data;
        // While detached this reaches sDummyCallbacks, but the data is still kept for
        // getRescanRequests.
        mCallbacks.onLoadComplete(mRescanRequests);
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified when the
     * rescan requests have been loaded.
     */
    public interface Callbacks {
        /**
         * Callback for when the rescan requests have been loaded.
         *
         * @param data The loaded {@link RescanRequest}s.
         */
        public void onLoadComplete(List<RescanRequest> data);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onLoadComplete(List<RescanRequest> data) {}
    };
}
