/*
 * Injects this list fragment from the application's object graph on its first attach only;
 * mIsAttached blocks repeat injection after a reattach.
 */
package com.tordevio.sdk.util.inject;

import android.app.Activity;
import android.support.v4.app.ListFragment;

public class InjectingListFragment extends ListFragment {

    protected boolean mIsAttached = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!mIsAttached) {
            ((InjectingApplication) activity.getApplication()).getObjectGraph().inject(this);
            mIsAttached = true;
        }
    }

}
