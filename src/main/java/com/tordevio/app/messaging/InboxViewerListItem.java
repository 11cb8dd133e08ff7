/*
 * A list row whose checked state is owned by its inner checkbox. After inflation it finds the
 * checkbox and copies each check change into isChecked. setChecked and toggle do nothing, so the
 * list view's own choice handling cannot change the row. The checkbox is looked up only in
 * onFinishInflate, so the row must come from a layout that contains one with this id.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tordevio.sdk.auth.R;

/**
 * A Checkable list item whose checked state follows its checkbox.
 */
public class InboxViewerListItem extends LinearLayout implements Checkable {

    protected CheckBox checkboxView;
    protected boolean isChecked;

    public InboxViewerListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(attrs);
    }

    public InboxViewerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public InboxViewerListItem(Context context, int checkableId) {
        super(context);
        init(null);
    }

    protected void init(AttributeSet attrs) {
        // No custom attributes are read
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        checkboxView = (CheckBox)findViewById(R.id.checkbox);
        checkboxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    InboxViewerListItem.this.isChecked = isChecked;
                }
            });
    }

    @Override public boolean isChecked() {
        return isChecked;
    }

    @Override public void setChecked(boolean isChecked) {
        // We are consuming the set check calls
    }

    @Override public void toggle() {
        // We are consuming the toggle call
    }

    /**
     * Sets the reported state without touching the checkbox, so the two may disagree until the
     * checkbox next changes.
     */
    public void initCheck(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
