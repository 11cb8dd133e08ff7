package com.tordevio.app.loads;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class LoadTaskFragment extends InjectingFragment implements LoaderManager.LoaderCallbacks {
    public interface Callbacks {
        void onLoadComplete(List<Load> loads, List<RescanRequest> requests, boolean isHidingNonActiveLoads);
    }

    protected static final String ARG_ACTIVE = "ARG_ACTIVE";
    protected static final int LOAD_LOADER_ID = 1;
    protected static final int RESCAN_LOADER_ID = 2;

    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onLoadComplete(List<Load> loads, List<RescanRequest> requests, boolean isHidingNonActiveLoads) {
        }
    };

    /**
     * Holding the no-op callbacks means a loader that finishes after onDetach calls nothing rather
     * than a null reference.
     */
    protected Callbacks mCallbacks = sDummyCallbacks;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected LoadManager mLoadManager;

    @Inject
    protected RescanManager mRescanManager;

    protected List<Load> mLoads;

    protected List<RescanRequest> mRequests;

    /**
     * Read from the arguments in onCreate and passed in the loader Bundle, so the load loader
     * filters by it.
     */
    protected boolean mActiveLoads;
    protected boolean mIsHidingNonActiveLoads = false;

    public static LoadTaskFragment newInstance(boolean active) {
        LoadTaskFragment load = new LoadTaskFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ACTIVE, active);
        // Putting the flag in the arguments keeps it available when the fragment is recreated.
        load.setArguments(args);
        return load;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps mLoads and mRequests across activity recreation, which the
        // check below relies on.
        setRetainInstance(true);

        // This expects arguments set by newInstance, because getArguments() is null for a fragment
        // built with the plain constructor. A missing key defaults to true.
        mActiveLoads = getArguments().getBoolean(ARG_ACTIVE, true);

        // Sync and start the loaders only while the lists have not been loaded yet. The retained
        // instance keeps its lists across activity recreation.
        if (savedInstanceState == null || mLoads == null || mRequests == null) {
            Log.d(mConfig.getTag(), "Starting load manager sync");
            mRescanManager.synchronize();
            mLoadManager.synchronize();
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only between onResume and onPause means change events arriving while the
        // fragment is paused do not restart the loaders.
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

    /**
     * This only synchronizes the managers. Unlike onCreate, it does not call refresh itself.
     */
    public void refetch() {
        mRescanManager.synchronize();
        mLoadManager.synchronize();
    }

    public void refresh() {
        // With no activity attached there is no LoaderManager, so the call does nothing.
        if (getActivity() != null) {
            Log.d(mConfig.getTag(), "Starting load database loader");
            Bundle args = new Bundle();
            args.putBoolean(ARG_ACTIVE, mActiveLoads);
            // restartLoader drops any running loader with this id and calls onCreateLoader again
            // with args. Both loaders get the same Bundle, but only the load loader reads
            // ARG_ACTIVE.
            getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, args, this);
            getActivity().getSupportLoaderManager().restartLoader(RESCAN_LOADER_ID, args, this);
        }
    }

    public List<Load> getLoads() {
        return mLoads;
    }

    public List<RescanRequest> getRescanRequests() {
        return mRequests;
    }

    /**
     * EventBus dispatches to these onEvent methods by their parameter type. Either list changing
     * restarts both loaders.
     */
    public void onEvent(LoadListChangedEvent event) {
        refresh();
    }

    public void onEvent(RescanRequestListChangedEvent event) {
        refresh();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader loader;

        switch (id) {
        case LOAD_LOADER_ID:
            Log.d(mConfig.getTag(), "Initialized LoadTaskFragment loader");
            loader = mLoadManager.createLoader(getActivity(), args.getBoolean(ARG_ACTIVE));
            break;
        case RESCAN_LOADER_ID:
            Log.d(mConfig.getTag(), "Initialized LoadTaskFragment loader (rescans)");
            loader = mRescanManager.createLoader(getActivity());
            break;
        // An unknown id yields a null loader.
        default:
            loader = null;
            break;
        }

        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /*
     * Either the load loader or the scan loader is finished. As applicable, set
     * this fragment's loads or requests. If both of those things are done,
     * notify our callbacks.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (LOAD_LOADER_ID == loader.getId()) {
            Log.d(mConfig.getTag(), "LoadListActivity loader finished; data=" + data);
            LoadManager.LoaderResult res = (LoadManager.LoaderResult) data;
            mLoads = res.getLoads();
            // The hiding flag comes from the same result as the loads, so the two stay paired.
            mIsHidingNonActiveLoads = res.isHidingNonActiveLoads();
        } else if (RESCAN_LOADER_ID == loader.getId()) {
            Log.d(mConfig.getTag(), "LoadListActivity loader finished; data=" + data);
            mRequests = (List<RescanRequest>) data;
        }

        // On the first fetch, when the load loader finishes first, mRequests is still null, so
        // nothing is sent until the rescan loader finishes. After that, both lists keep their old
        // values, so each loader that finishes alone triggers a callback paired with the other
        // list's previous value.
        if (mLoads != null && mRequests != null) {
            mCallbacks.onLoadComplete(mLoads, mRequests, mIsHidingNonActiveLoads);
        }
    }
}
