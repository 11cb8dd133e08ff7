/*
 * Builds a one-line editable text view for a single-line form field, starting from the common
 * EditText setup and then restricting it to one line.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;

public class SingleLineTextType extends FieldType implements Parcelable {

    public static final String CODE = "SINGLE-LINE";

    public static final Creator<SingleLineTextType> CREATOR = new Creator<SingleLineTextType>() {

        @Override
        public SingleLineTextType createFromParcel(Parcel source) {
            return new SingleLineTextType(source);
        }

        @Override
        public SingleLineTextType[] newArray(int size) {
            return new SingleLineTextType[size];
        }

    };

    @Override
    public View createView(Context context, Field field) {
        EditText t = configureEditText(field, new EditText(context));
        t.setSingleLine(true);
        // IME_ACTION_NEXT makes the keyboard's action key offer Next, moving to the following
        // field instead of inserting a newline.
        t.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The transformation shows any newline characters in the text as spaces.
        t.setTransformationMethod(new SingleLineTransformationMethod());
        return t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public SingleLineTextType() {
        super();
    }

    private SingleLineTextType(Parcel in) {
        super();
    }

}
