/*
 * Keeps the view's R.id.field_value tag in step with its text: afterTextChanged serializes the
 * whole current text and stores it there after each edit, while the other two callbacks do
 * nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.serialize.TypeSerializer;

import java.lang.ref.WeakReference;

/**
 * A TextWatcher that stores the text entered in the given EditText, serialized, as the field value
 * whenever the text changes.
 */
public class ValueTextWatcher implements TextWatcher {

    /**
     * Weak, so the watcher does not keep the view alive; once the view is collected, edits are no
     * longer stored.
     */
    protected WeakReference<View> mViewRef;
    protected TypeSerializer mSerializer;

    public ValueTextWatcher(EditText view, TypeSerializer serializer) {
        mViewRef = new WeakReference<View>(view);
        mSerializer = serializer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void afterTextChanged(Editable s) {
        View view = mViewRef.get();
        if (view != null) {
            view.setTag(R.id.field_value, mSerializer.serialize(s.toString()));
        }
    }
}
