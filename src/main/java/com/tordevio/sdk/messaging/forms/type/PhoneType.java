/*
 * Creates a "PHONE" input as an EditText with a phone keyboard; the type has no state, so its
 * parcel form is empty and a parcel round trip creates a fresh instance.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;

/**
 * Implementation of a field of type "PHONE". No special serialization logic is
 * associated with this type.
 */
public class PhoneType extends FieldType implements Parcelable {

    public static final String CODE = "PHONE";

    public static final Parcelable.Creator<PhoneType> CREATOR = new Parcelable.Creator<PhoneType>() {

        @Override
        public PhoneType createFromParcel(Parcel source) {
            return new PhoneType(source);
        }

        @Override
        public PhoneType[] newArray(int size) {
            return new PhoneType[size];
        }

  };

    @Override
    public View createView(Context context, Field field) {
        EditText view = new EditText(context);
        // Uses the default watcher, which stores the text through a StringSerializer; a
        // non-editable field gets no keyboard, and no focus listener is attached.
        return configureEditText(field, view, InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public PhoneType() {
    }

    private PhoneType(Parcel in) {
    }

}
