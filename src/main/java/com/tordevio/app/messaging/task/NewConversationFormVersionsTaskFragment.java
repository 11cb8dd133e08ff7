/*
 * Retained fragment that loads form versions through ConversationManager's new-conversation
 * loader, using id 3, and passes them to the host activity's onFormVersionsLoadComplete. refresh
 * restarts that loader while an activity is attached, and onLoadFinished stores the list so
 * getFormVersions can return it later. Callbacks reach the activity only between onAttach and
 * onDetach, and go to a no-op otherwise. Nothing in this class subscribes to events, so a load
 * happens only when refresh is called.
 */
package com.tordevio.app.messaging.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.List;

import javax.inject.Inject;

public class NewConversationFormVersionsTaskFragment
    extends InjectingFragment
    implements LoaderManager.LoaderCallbacks {

    public interface Callbacks {
        /**
         * Called when the database has finished loading.
         */
        public void onFormVersionsLoadComplete(List<FormVersion> formVersions);
    }

    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override public void onFormVersionsLoadComplete(List<FormVersion> formVersions) {}
    };

    @Inject protected ConversationManager mConversationManager;
    @Inject protected IConfig mConfig;

    protected List<FormVersion> mFormVersions;
    protected Callbacks mCallbacks = sDummyCallbacks;

    public NewConversationFormVersionsTaskFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps mFormVersions when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement Callbacks is rejected at once.
        if (!(activity instanceof Callbacks))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    public void refresh() {
        // Skipped when no activity is attached, since the loader manager comes from the activity.
        if (getActivity() != null) {
            Log.d(mConfig.getTag(), "Starting form version database loader");
            getActivity().getSupportLoaderManager().restartLoader(
                3, null, this);
        }
    }

    public List<FormVersion> getFormVersions() {
        return mFormVersions;
    }

    @Override
    public AsyncTaskLoader<List<FormVersion>> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<List<FormVersion>> loader = null;

        // Only id 3 creates a loader; any other id returns null.
        switch (id) {
        case 3:
            Log.d(mConfig.getTag(), "Initialized NewConversationFormVersionsTaskFragment loader");
            loader = mConversationManager.createNewConversationFormVersionsLoader(getActivity());
            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The result is stored and forwarded even when it is null, unlike the conversations
        // fragment, which skips the callback for a null list.
        if (3 == loader.getId()) {
            Log.d(mConfig.getTag(),
                "NewConversationFormVersionsTaskFragment loader finished; data=" + data);
            mFormVersions = (List<FormVersion>) data;
            mCallbacks.onFormVersionsLoadComplete(mFormVersions);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Do nothing
    }

}
