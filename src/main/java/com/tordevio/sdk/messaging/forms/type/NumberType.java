/*
 * Produces a "NUMBER" input as an EditText with a digit keyboard, whose NumberTextWatcher stores
 * the entered text as a Double under the field-value tag and clears the tag when the text is
 * empty; the type has no state, so its parcel form is empty.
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
 * Implementation of a field of type "NUMBER". No special serialization logic is
 * associated with this type.
 */
public class NumberType extends FieldType implements Parcelable {

  public static final String CODE = "NUMBER";

  public static final Parcelable.Creator<NumberType> CREATOR = new Parcelable.Creator<NumberType>() {

    @Override
    public NumberType createFromParcel(Parcel source) {
        return new NumberType(source);
    }

    @Override
    public NumberType[] newArray(int size) {
        return new NumberType[size];
    }

  };

  @Override
  public View createView(Context context, Field field) {
    final EditText editText = new EditText(context);
    // The input-type overload attaches no focus listener, so leaving the field does not start
    // validation here.
    return configureEditText(field, editText, InputType.TYPE_CLASS_NUMBER,
        new NumberTextWatcher(editText));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public NumberType() {
  }

  private NumberType(Parcel in) {
  }

}
