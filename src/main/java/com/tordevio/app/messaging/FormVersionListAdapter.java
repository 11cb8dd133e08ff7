/*
 * Uses the platform's one-line list row, showing each form version's name in place of its
 * toString().
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordevio.sdk.messaging.forms.FormVersion;

import java.util.List;

/**
 * Lists form versions by name, for choosing a reply or a new message's form.
 */
public class FormVersionListAdapter extends ArrayAdapter<FormVersion> {

    public FormVersionListAdapter(Context context, List<FormVersion> formVersions) {
        super(context, android.R.layout.simple_list_item_1, formVersions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter reuses convertView and fills it with toString(), and the name set next
        // overwrites that.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
