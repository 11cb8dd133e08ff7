/*
 * Lists every stop of one load as stacked StopFragment children: the shipper first, then the
 * intermediate stops in their list order, then the consignee. newInstance stores only the load id.
 * onCreate fetches the Load from the injected LoadManager, and onCreateView adds the children into
 * its own root view once. The child transactions are asynchronous and keep this order.
 */
package com.tordevio.app.loads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.eldanor.mobile.R;

import javax.inject.Inject;

public class StopListFragment extends InjectingFragment {
    /**
     * This key is the same string as StopFragment.LOAD_NUMBER, but the two constants are declared
     * separately.
     */
    private static final String ARG_LOAD_NUMBER = "load-number";

    private Load mLoad;

    @Inject protected LoadManager mLoadManager;

    public StopListFragment() { }

    public static StopListFragment newInstance(Load load) {
        StopListFragment fragment = new StopListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOAD_NUMBER, load.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String loadNumber = getArguments().getString(ARG_LOAD_NUMBER);

            // If LoadManager knows no load with this id, mLoad is null, and onCreateView
            // dereferences it without a check.
            mLoad = mLoadManager.getLoad(loadNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_stop_list, container, false);

        // Stop fragments kept by the child manager are put back into the view on their own.
        if (getChildFragmentManager().findFragmentById(rootView.getId()) != null) {
            return rootView;
        }

        // A null label makes each StopFragment show the stop's type in its header instead.
        addStop(rootView.getId(), mLoad.getShipper(), null);

        for (Stop stop : mLoad.getStops()) {
            addStop(rootView.getId(), stop, null);
        }

        addStop(rootView.getId(), mLoad.getConsignee(), null);

        return rootView;
    }

    /**
     * containerId is the root view's own id, so every StopFragment is appended to the same
     * ViewGroup in commit order.
     */
    void addStop(int containerId, Stop stop, String label) {
        Fragment stopFragment = StopFragment.create(mLoad, stop, label);

        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(containerId, stopFragment);
        trans.commit();
    }
}
