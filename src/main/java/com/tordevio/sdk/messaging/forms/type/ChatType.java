/*
 * Describes the "CHAT" form field type, which has no widget and no stored properties; its
 * Parcelable form carries no data, so a parcel round trip just builds a fresh instance.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.tordevio.sdk.messaging.forms.Field;

/**
 * Implementation of a field of type "CHAT". There are no special properties or serialization logic
 * associated with this type
 */
public class ChatType extends FieldType implements Parcelable {

  public static final String CODE = "CHAT";

  public static final Parcelable.Creator<ChatType> CREATOR = new Parcelable.Creator<ChatType>() {

    @Override
    public ChatType createFromParcel(Parcel source) {
        return new ChatType(source);
    }

    @Override
    public ChatType[] newArray(int size) {
        return new ChatType[size];
    }

  };

  @Override
  public View createView(Context context, Field field) {
    // Returns no widget at all, so whatever lays out the form gets null for a chat field.
    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public ChatType() {
  }

  private ChatType(Parcel in) {
  }

}
