package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  A person to reach about a {@link Stop}: its contact or its account manager.
 */
public class Contact implements Parcelable {

  protected String name;

  protected String phoneNumber;

  public Contact() {
  }

  /**
   * @return name, or null
   */
  public String getName() {
    return this.name;
  }

  /**
   * @return phone number as sent by the server, or null
   */
  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeString(this.phoneNumber);
  }

  private Contact(Parcel in) {
    this.name = in.readString();
    this.phoneNumber = in.readString();
  }

  public static Creator<Contact> CREATOR = new Creator<Contact>() {
    public Contact createFromParcel(Parcel source) {
      return new Contact(source);
    }

    public Contact[] newArray(int size) {
      return new Contact[size];
    }
  };
}
