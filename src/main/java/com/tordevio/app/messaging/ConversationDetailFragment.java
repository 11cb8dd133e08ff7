/*
 * Shows one conversation's transactions in a list, with a hidden text header above them that the
 * host can fill for status messages. The host calls setConversation and then refresh. refresh does
 * nothing until both a conversation and a view exist, and onViewCreated calls it too, so either
 * order fills the list. Taps on a transaction go to the host's Callbacks, which fall back to a
 * no-op object while detached.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.util.inject.InjectingListFragment;

/**
 * Lists a conversation's transactions, oldest first, with a header line for messages such as a
 * failed load. The activity hands it the conversation once loaded.
 */
public class ConversationDetailFragment extends InjectingListFragment {

    public interface Callbacks {
        void onItemSelected(Tx transaction);
    }

    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override public void onItemSelected(Tx transaction) {}
    };

    protected Callbacks mCallbacks = sDummyCallbacks;
    protected Conversation mConversation;
    protected TextView mHeader;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeader = new TextView(getActivity());
        // Converts 12dp to pixels, e.g. density 2.0 gives 24 px of padding on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mHeader.setPadding(padding, padding, padding, padding);
        mHeader.setVisibility(View.GONE);
        // The header is added before refresh sets an adapter, and false keeps it from being
        // selectable or clickable.
        getListView().addHeaderView(mHeader, null, false);
        // Normal transcript mode scrolls to the newest row when data changes, but only while the
        // list already shows its bottom.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        refresh();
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
     * Only stores the conversation, so call refresh to show it.
     */
    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }

    /** Shows the conversation's transactions; until one is set the list shows its progress. */
    public void refresh() {
        if (mConversation != null && getView() != null) {
            setListAdapter(new ConversationDetailAdapter(getActivity(), mConversation.getTransactions()));
        }
    }

    public void showHeader(String message) {
        if (mHeader != null) {
            mHeader.setText(message);
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    public void hideHeader() {
        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // getItemAtPosition accounts for the header row, so the position maps to its transaction
        // without an offset.
        mCallbacks.onItemSelected((Tx) l.getItemAtPosition(position));
    }
}
