/*
 * Loads a single Conversation in the background and hands it to the host activity through the
 * Callbacks interface. The fragment is built with either a conversation id or a transaction UUID
 * in its arguments. onCreate turns that argument into a field, and onCreateLoader uses the field
 * to pick which manager loader to create. Loader id 2 ties together refresh, onCreateLoader and
 * onLoadFinished. While resumed, the fragment listens on the injected bus: a changed event
 * restarts the loader, and an unchanged event reports completion without reloading.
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

import javax.inject.Inject;

public class OneConversationTaskFragment extends InjectingFragment implements
        LoaderManager.LoaderCallbacks {

    /**
     * newInstance puts exactly one of these keys into the arguments. onCreate checks ARG_CONVO_ID
     * first and otherwise falls back to the UUID key.
     */
    protected static final String ARG_CONVO_ID = "ARG_CONVO_ID";
    protected static final String ARG_TRANSACTION_UUID = "ARG_TRANSACTION_UUID";

    /**
     * A boxed Long, so null can mean "look up by transaction UUID". onCreateLoader branches on
     * this null check.
     */
    protected Long mConversationId = null;
    protected String mTransactionUuid = null;

    /**
     * The last conversation returned by loader 2. getConversation returns it, and onLoadFinished
     * decides between success and failure from it.
     */
    protected Conversation mConversation;

    @Inject protected EventBus mEventBus;
    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;

    /**
     * The host activity implements this. onLoadComplete(Conversation) reports a loaded result,
     * onLoadComplete() reports an unchanged-conversations event, and onLoadFailure reports a null
     * load result.
     */
    public interface Callbacks {
        void onLoadComplete(Conversation conversation);
        void onLoadComplete();
        void onLoadFailure();
    }
    
    /**
     * No-op callbacks installed while detached, so a load or event that finishes with no activity
     * is dropped instead of calling through null.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onLoadComplete(Conversation conversation) {
        }
        @Override
        public void onLoadComplete() {
        }
        @Override
        public void onLoadFailure() {
        }
    };

    protected Callbacks mCallbacks = sDummyCallbacks;

    public OneConversationTaskFragment() {
    }

    /**
     * For example, newInstance(42L) yields mConversationId = 42 after onCreate.
     */
    public static OneConversationTaskFragment newInstance(long conversationId) {
        OneConversationTaskFragment f = new OneConversationTaskFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_CONVO_ID, conversationId);
        f.setArguments(args);

        return f;
    }
    
    /**
     * The UUID path leaves mConversationId null, which makes onCreateLoader use this string.
     */
    public static OneConversationTaskFragment newInstance(String transactionUuid) {
        OneConversationTaskFragment f = new OneConversationTaskFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TRANSACTION_UUID, transactionUuid);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps mConversation and the ids across activity recreation.
        // onAttach then rebinds mCallbacks to the new activity.
        setRetainInstance(true);

        // With no arguments both ids stay null, and the loader is created with a null UUID.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_CONVO_ID)) {
                mConversationId = getArguments().getLong(ARG_CONVO_ID);
            }
            else {
                mTransactionUuid = getArguments().getString(ARG_TRANSACTION_UUID);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus finds the onEventMainThread methods by name and calls them on the main thread.
        // Events arrive only between onResume and onPause.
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

        // Attaching to an activity that does not implement Callbacks fails immediately rather than
        // at the first load.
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
     * Only starts the manager's sync. Loading happens in refresh, which the change-event handler
     * calls.
     */
    public void sync() {
        Log.d(mConfig.getTag(), "Starting conversation manager sync");
        mConversationManager.sync();
    }

    public void refresh() {
        // reinitialize the loader to get the latest data
        if (getActivity() != null) {
            Log.d(mConfig.getTag(), "Starting conversation database loader");
            getActivity().getSupportLoaderManager().restartLoader(
                    2, null,
                    this);
        }
    }
    
    public Conversation getConversation() {
        return mConversation;
    }

    /**
     * A change means the stored data may differ, so the database loader is rerun.
     */
    public void onEventMainThread(ConversationsChangedEvent event) {
        refresh();
    }

    /**
     * Nothing changed, so there is no reload and mConversation keeps its last value.
     */
    public void onEventMainThread(ConversationsUnchangedEvent event) {
        mCallbacks.onLoadComplete();
    }

    @Override
    public AsyncTaskLoader<Conversation> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<Conversation> loader = null;
        // Only id 2 is handled; any other id returns a null loader.
        switch(id) {
        case 2:
            Log.d(mConfig.getTag(), "Initialized OneConversationTaskFragment loader");
            // The conversation id takes precedence whenever onCreate set it.
            if (mConversationId != null) {
                loader = mConversationManager.createOneConversationLoader(getActivity(), mConversationId);
            }
            else {
                loader = mConversationManager.createOneConversationLoader(getActivity(), mTransactionUuid);
            }
            break;
        } 
        return loader;
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object result) {

        // Results from any other loader id leave mConversation unchanged, but the callbacks below
        // still fire on its current value.
        if (2 == loader.getId()) {
            Log.d(mConfig.getTag(), "OneConversationTaskFragment loader finished; data=" + result);
            mConversation = (Conversation) result;
        }

        // A null result, for example when no conversation matches, is reported as onLoadFailure.
        if (mConversation != null) {
            mCallbacks.onLoadComplete(mConversation);
        }

        else {
            mCallbacks.onLoadFailure();
        }
    }
}
