/*
 * Shows a form field's label as plain, non-editable text with no input or stored value; its
 * Parcelable members carry no data, so a parcelled instance is recreated as a fresh default one.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.tordevio.sdk.messaging.forms.Field;

public class StaticTextType extends FieldType implements Parcelable {

    public static final String CODE = "STATIC-TEXT";


    public static final Creator<StaticTextType> CREATOR = new Creator<StaticTextType>() {

        @Override
        public StaticTextType createFromParcel(Parcel source) {
            return new StaticTextType(source);
        }

        @Override
        public StaticTextType[] newArray(int size) {
            return new StaticTextType[size];
        }

    };

    @Override
    public View createView(Context context, Field field) {
        // The view is a bare TextView with no configureView call, so only the label is shown.
        TextView t = new TextView(context);
        t.setText(field.getLabel());
        return t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public StaticTextType() {
        super();
    }

    private StaticTextType(Parcel in) {
        super();
    }

}
