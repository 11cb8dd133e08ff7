/*
 * Holds a decline reason's id, text and sort value, and lets it be passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

public class DeclineReason implements Parcelable {
  // Class members
  protected Integer id;
  protected String reason;
  protected Integer sort;

  // Accessors (Getters)

  public Integer getId() { return id; };
  public String getReason() { return reason; };
  public Integer getSort() { return sort; };

  // From Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue is used for the Integer fields so that null survives the round trip; the matching
    // readValue calls cast the values back to Integer.
    dest.writeValue(id);
    dest.writeString(reason);
    dest.writeValue(sort);
  }

  public DeclineReason() {
    super();
  }

  private DeclineReason(Parcel in) {
    id = (Integer) in.readValue(Integer.class.getClassLoader());
    reason = in.readString();
    sort = (Integer) in.readValue(Integer.class.getClassLoader());
  }

  public static Creator<DeclineReason> CREATOR = new Creator<DeclineReason>() {
    public DeclineReason createFromParcel(Parcel source) {
      return new DeclineReason(source);
    }

    public DeclineReason[] newArray(int size) {
      return new DeclineReason[size];
    }
  };
}
