package com.tordevio.app.loads;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.RescanRequest;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
@SuppressWarnings("rawtypes")
public class LoadListFragment extends ListFragment {
    public interface Callbacks {
        void onItemSelected(String id);
        void onHistorySelected();
    }

    protected static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * No-op callbacks keep the calls safe without null checks whenever no activity is attached.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }

        @Override
        public void onHistorySelected() {
        }
    };

    protected Callbacks mCallbacks = sDummyCallbacks;
    protected int mActivatedPosition = ListView.INVALID_POSITION;
    protected List<Load> mLoads;
    protected boolean mShowHistoryLink;
    protected String mLastFirstVisibleLoadId;
    protected int mLastFirstVisibleLoadTop;

    public LoadListFragment() {
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.ListFragment#onViewCreated(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity has to implement Callbacks, otherwise attaching fails at once.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = sDummyCallbacks;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView
     * , android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position,
            long id) {
        super.onListItemClick(listView, view, position, id);

        // The list adapter must be a LoadListAdapter, since the cast fails otherwise. setLoads is
        // what installs one.
        LoadListItem item =
                ((LoadListAdapter) getListAdapter()).getItem(position);

        // A row of any other type does nothing when clicked.
        switch (item.getItemType()) {
        case LOAD:
            mCallbacks.onItemSelected(item.getLoad().getId());
            break;
        case HISTORY_LINK:
            mCallbacks.onHistorySelected();
            break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key is left out when no row is activated, and onViewCreated only restores a position
        // when the key is present.
        if (mActivatedPosition != ListView.INVALID_POSITION) {

            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    public void
            setLoads(List<Load> loads, List<RescanRequest> requests,
                    boolean showHistoryLink) {
        // Save the scroll position while the old adapter is still set, then restore it once the
        // new adapter can look that load up by id.
        saveScrollPosition();

        mLoads = loads;
        mShowHistoryLink = showHistoryLink;

        setListAdapter(LoadListAdapter.fromLoads(getActivity(), mLoads,
                requests, mShowHistoryLink));

        restoreScrollPosition();
    }

    /**
     * Only says whether setLoads has ever been called. A list with no loads still counts.
     */
    public boolean hasLoads() {
        return (mLoads != null);
    }

    public Load getLoadAt(int position) {
        // Returns null for any row that is not a load, such as the history link.
        LoadListItem listItem = (LoadListItem) getListView()
                .getItemAtPosition(position);
        Load load;
        switch (listItem.getItemType()) {
        case LOAD:
            load = listItem.getLoad();
            break;
        default:
            load = null;
            break;
        }

        return load;
    }

    /*
     * Find the load at the first visible position, and save its load
     * number. We'll use this to restore our scroll position if
     * necessary when we're finished refreshing/updating the adapter.
     */
    public void saveScrollPosition() {
        // Reads the adapter that is about to be replaced, so it must run before setListAdapter;
        // does nothing when no adapter has been set yet.
        if (getListView().getAdapter() != null) {
            int firstVisible = getListView().getFirstVisiblePosition();
            if (getListView().getAdapter().getCount() > 0) {
                LoadListItem topItem =
                        (LoadListItem) getListView().getAdapter().getItem(
                                firstVisible);
                // Only load rows are remembered. If the top row is the history link, the
                // previously saved load id stays in place.
                if (topItem.getItemType() == LoadListItem.ItemType.LOAD) {
                    mLastFirstVisibleLoadId = topItem.getLoad().getId();
                    View topView = getListView().getChildAt(0);
                    mLastFirstVisibleLoadTop = topView == null ? 0 : topView.getTop();
                }
            }
        }
    }

    public void restoreScrollPosition() {
        /*
         * Find the position in the new list of the last-seen load at the first
         * visible position. Scroll the list so we continue to show that load at
         * the same position it was before. The new position of the load may be
         * anywhere because the whole list is resorted.
         */
        if (mLastFirstVisibleLoadId != null) {
            // Looks the load up by id because the new list may be sorted differently, so the old
            // row index cannot be reused.
            int newIdx =
                    ((LoadListAdapter) getListAdapter())
                            .getPosition(mLastFirstVisibleLoadId);

            if (newIdx != ListView.INVALID_POSITION) {
                // The saved top offset is 0 when that row had no child view, which puts the row
                // flush with the top of the list.
                getListView().setSelectionFromTop(newIdx, mLastFirstVisibleLoadTop);
            }
        }
    }

    protected void setActivatedPosition(int position) {
        // An invalid position unchecks the row that was activated before instead of checking a new
        // one.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
}
