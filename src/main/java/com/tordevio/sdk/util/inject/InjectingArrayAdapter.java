/*
 * Each ArrayAdapter constructor calls its super constructor and then injects this adapter's fields
 * from the application's object graph, so every construction path ends with injection. The
 * application context must be an InjectingApplication, or the cast throws.
 */
package com.tordevio.sdk.util.inject;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Injects this ArrayAdapter from the {@link InjectingApplication}. */
public class InjectingArrayAdapter<T> extends ArrayAdapter<T> {

    public InjectingArrayAdapter(Context context, int resource) {
        super(context, resource);
        inject(context);
    }

    public InjectingArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        inject(context);
    }

    public InjectingArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        inject(context);
    }

    public InjectingArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
        inject(context);
    }

    public InjectingArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        inject(context);
    }

    public InjectingArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        inject(context);
    }

    /**
     * Runs inside the constructor, before any subclass field initializers, so a subclass field
     * with an initializer overwrites the injected value.
     */
    private void inject(Context context) {
        ((InjectingApplication) context.getApplicationContext()).getObjectGraph().inject(this);
    }
}
