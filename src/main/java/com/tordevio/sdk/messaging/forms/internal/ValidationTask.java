/*
 * Validates form inputs off the main thread by pairing each field with the view at the same list
 * index. It runs that field type's validator against the view and stores the message under the
 * (view, field) pair.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import com.tordevio.sdk.messaging.forms.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidationTask extends AsyncTask<Void, Void, Map<Pair<View, Field>, String>> {
    protected List<Field> mFields = new ArrayList<>();
    protected List<View> mViews = new ArrayList<>();

    public ValidationTask(View view, Field field) {
        mFields.add(field);
        mViews.add(view);
    }

    public ValidationTask(List<View> views, List<Field> fields) {
        mFields = fields;
        mViews = views;
    }

    @Override
    protected Map<Pair<View, Field>, String> doInBackground(Void... params) {
        Map<Pair<View, Field>, String> msgs = new HashMap<>();
        // Indexes pair the two lists, so the shorter list bounds the loop and any extra entries in
        // the longer one are ignored.
        for (int i = 0; i < mFields.size() && i < mViews.size(); i++) {
            Field f = mFields.get(i);
            View v = mViews.get(i);
            // A field without an input view (STATIC-TEXT) has nothing to validate.
            if (v == null) continue;
            String validationMsg = f.getFieldType().validate(v, f);
            msgs.put(new Pair<>(v, f), validationMsg);
        }

        return msgs;
    }
}
