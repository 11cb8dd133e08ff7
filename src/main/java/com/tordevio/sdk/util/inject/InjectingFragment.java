/*
 * Injects this fragment's fields on its first attach and notifies an optional listener on every
 * attach.
 */
package com.tordevio.sdk.util.inject;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class InjectingFragment extends Fragment {

    /**
     * Stays true across detach and reattach of the same instance, so injection runs once per
     * object.
     */
    protected boolean mIsAttached = false;
    protected OnFragmentAttachedListener mOnFragmentAttachedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!mIsAttached) {
            ((InjectingApplication) activity.getApplication()).getObjectGraph().inject(this);
            mIsAttached = true;
        }
        // The listener runs after injection and sees filled fields; a listener set after an attach
        // misses that attach.
        if (mOnFragmentAttachedListener != null) {
            mOnFragmentAttachedListener.onFragmentAttached(this);
        }
    }

    public void setOnFragmentAttachedListener(OnFragmentAttachedListener listener) {
        mOnFragmentAttachedListener = listener;
    }

    public interface OnFragmentAttachedListener {
        void onFragmentAttached(InjectingFragment fragment);
    }
}
