/*
 * List fragment for sent documents that stays in its loading state until the host supplies data
 * through setDocuments. The host activity must implement Callbacks. Between onAttach and onDetach
 * taps go to the host, and at other times to the shared no-op sDummyCallbacks.
 */
package com.tordevio.app.documents;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.eldanor.mobile.R;

import java.util.List;

/**
 * Lists sent documents. The progress indicator shows until the host hands over the documents with
 * setDocuments.
 */
public class DocumentListFragment extends ListFragment {

    /**
     * While detached, clicks go to no-op callbacks rather than to a stale activity.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    public interface Callbacks {
        void onItemSelected(SentDocumentResponse.SentDocument doc);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(SentDocumentResponse.SentDocument doc) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when the fragment attaches rather than on the first tap.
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
        setEmptyText(getString(R.string.message_no_sent_documents));
    }

    public void setDocuments(List<SentDocumentResponse.SentDocument> documents) {
        // Each call replaces the whole adapter. setListShown(true) then swaps the progress
        // indicator for the list, or for the empty text when the list has no documents.
        setListAdapter(new DocumentListAdapter(getActivity(), documents));
        setListShown(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The row position maps straight to the adapter item, and this list holds only
        // SentDocument items.
        mCallbacks.onItemSelected((SentDocumentResponse.SentDocument) getListAdapter().getItem(position));
    }
}
