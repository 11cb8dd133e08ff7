/*
 * Makes a "MULTI-LINE" field by taking the single-line text widget and letting it wrap over two
 * lines; the type has no state, so its parcel form is empty.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;

/**
 * Implementation of a field of type "MULTI-LINE". No special serialization logic
 * is associated with this type.
 */
public class MultiLineTextType extends SingleLineTextType implements Parcelable {

  public static final String CODE = "MULTI-LINE";

  public static final Parcelable.Creator<MultiLineTextType> CREATOR = new Parcelable.Creator<MultiLineTextType>() {

    @Override
    public MultiLineTextType createFromParcel(Parcel source) {
        return new MultiLineTextType(source);
    }

    @Override
    public MultiLineTextType[] newArray(int size) {
        return new MultiLineTextType[size];
    }

  };

  @Override
  public View createView(Context context, Field field) {
    // Relies on the parent createView returning an EditText; the cast fails otherwise.
    EditText view = (EditText) super.createView(context, field);
    // Turns off single-line mode so the text can wrap and accept line breaks.
    view.setSingleLine(false);
    // Sets both the minimum and the maximum line count to two.
    view.setLines(2);
    return view;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public MultiLineTextType() {
  }

  private MultiLineTextType(Parcel in) {
  }

}
