/*
 * A label and value pair that can be sent in a Parcel; writeToParcel and the private Parcel
 * constructor must write and read label first and value second, in the same order.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  One labelled reference number of a {@link Stop}, e.g. label "PO", value "4711".
 */
public class Identifier implements Parcelable {

  protected String label;

  protected String value;

  public Identifier() {
  }

  public String getLabel() {
    return this.label;
  }

  public String getValue() {
    return this.value;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.label);
    dest.writeString(this.value);
  }

  private Identifier(Parcel in) {
    this.label = in.readString();
    this.value = in.readString();
  }

  /**
   * Android finds this field by name to rebuild Identifiers from a Parcel.
   */
  public static Creator<Identifier> CREATOR = new Creator<Identifier>() {
    public Identifier createFromParcel(Parcel source) {
      return new Identifier(source);
    }

    public Identifier[] newArray(int size) {
      return new Identifier[size];
    }
  };
}
