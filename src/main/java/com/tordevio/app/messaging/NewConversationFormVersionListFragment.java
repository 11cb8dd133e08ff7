/*
 * Shows the form versions the host passes to setFormVersions and reports a tapped one to the
 * host's Callbacks, which become a no-op object while detached. Each call replaces the adapter, so
 * the host passes the complete list every time.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.List;

/**
 * The forms a new conversation can start with, by name.
 */
public class NewConversationFormVersionListFragment extends InjectingListFragment {

    public interface Callbacks {
        void onFormVersionSelected(FormVersion formVersion);
    }

    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override public void onFormVersionSelected(FormVersion formVersion) {}
    };

    /**
     * Replaced in onAttach and reset in onDetach, so a tap after detach is ignored.
     */
    protected Callbacks mCallbacks = sDummyCallbacks;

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

    public void setFormVersions(List<FormVersion> formVersions) {
        setListAdapter(new FormVersionListAdapter(getActivity(), formVersions));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        mCallbacks.onFormVersionSelected((FormVersion) l.getItemAtPosition(position));
    }
}
