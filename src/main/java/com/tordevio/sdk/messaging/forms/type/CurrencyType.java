/*
 * Builds a numeric text field for "CURRENCY" values and renders stored values as a dollar amount;
 * the type keeps no state, so parcelling it writes nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;
import com.google.gson.JsonElement;

/**
 * Implementation of a field of type "CURRENCY".
 */
public class CurrencyType extends FieldType implements Parcelable {

  public static final String CODE = "CURRENCY";

  public static final Parcelable.Creator<CurrencyType> CREATOR = new Parcelable.Creator<CurrencyType>() {

    @Override
    public CurrencyType createFromParcel(Parcel source) {
        return new CurrencyType(source);
    }

    @Override
    public CurrencyType[] newArray(int size) {
        return new CurrencyType[size];
    }

  };

  @Override
  public View createView(Context context, Field field) {
    final EditText editText = new EditText(context);
    // Uses the input-type overload, so the keyboard is numeric only when the field is editable,
    // and a CurrencyWatcher is attached in place of the default string watcher.
    return configureEditText(field, editText, InputType.TYPE_CLASS_NUMBER,
        new CurrencyWatcher(editText));
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    // Two decimals after a dollar sign, formatted with the default locale: a stored 3.5 becomes
    // "$3.50".
    return String.format("$%.2f", value.getAsDouble());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public CurrencyType() {
  }

  private CurrencyType(Parcel in) {
  }

}
