/*
 * Retained fragment that loads every conversation through ConversationManager's loader, using id
 * 1, and hands the list to the host activity. sync starts a ConversationManager sync. While
 * resumed, the fragment listens on the EventBus: a ConversationsChangedEvent triggers refresh, and
 * a ConversationsUnchangedEvent calls the no-argument onLoadComplete. Load results are stored in
 * mConversations and passed to onLoadComplete(list). Callbacks point at the host activity only
 * between onAttach and onDetach; otherwise they go to no-op dummies.
 */
package com.tordevio.app.messaging.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.ConversationsUnchangedEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class AllConversationsTaskFragment
    extends InjectingFragment
    implements LoaderManager.LoaderCallbacks {

    public interface Callbacks {
        /**
         * Called when the database has finished loading.
         */
        public void onLoadComplete(List<Conversation> conversations);
        /**
         * Called when the sync service has nothing to do
         */
        public void onLoadComplete();
    }

    /**
     * No-op callbacks used while detached, so calls made without an activity are dropped instead
     * of failing on null.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override public void onLoadComplete(List<Conversation> conversations) {}
        @Override public void onLoadComplete() {}
    };

    @Inject protected ConversationManager mConversationManager;
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;

    protected List<Conversation> mConversations;
    protected Callbacks mCallbacks = sDummyCallbacks;

    public AllConversationsTaskFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps mConversations across activity recreation, and onAttach rebinds the
        // callbacks to the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause, so changes posted while paused
        // trigger no reload.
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
        // An attaching activity that does not implement Callbacks fails immediately.
        if (!(activity instanceof Callbacks))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    public void sync() {
        Log.d(mConfig.getTag(), "Starting conversation manager sync");
        mConversationManager.sync();
    }

    public void refresh() {
        // With no attached activity there is no loader manager, so the refresh is skipped.
        if (getActivity() != null) {
            Log.d(mConfig.getTag(), "Starting conversation database loader");
            // restartLoader drops any existing loader with id 1 and builds a new one through
            // onCreateLoader, so each call reloads from the database.
            getActivity().getSupportLoaderManager().restartLoader(
                1, null, this);
        }
    }

    public List<Conversation> getConversations() {
        return mConversations;
    }

    @SuppressWarnings("unused") // Used via reflection
    public void onEventMainThread(ConversationsChangedEvent e) {
        refresh();
    }

    @SuppressWarnings("unused") // Used via reflection
    public void onEventMainThread(ConversationsUnchangedEvent e) {
        mCallbacks.onLoadComplete();
    }

    @Override
    public AsyncTaskLoader<List<Conversation>> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<List<Conversation>> loader = null;

        // Any id other than 1 yields a null loader.
        switch (id) {
        case 1:
            Log.d(mConfig.getTag(), "Initialized AllConversationsTaskFragment loader");
            loader = mConversationManager.createAllConversationsLoader(getActivity());
            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only id 1 replaces the stored list, but the callback below fires for any id while a list
        // is held. A null result from id 1 clears the list and suppresses the callback.
        if (1 == loader.getId()) {
            Log.d(mConfig.getTag(),
                "AllConversationsTaskFragment loader finished; data=" + data);
            mConversations = (List<Conversation>) data;
        }

        if (mConversations != null)
            mCallbacks.onLoadComplete(mConversations);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Do nothing
    }

}
