package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  A {@link Stop}'s location. Latitude and longitude are kept as the text the server sent (Gson
 *  reads JSON numbers into these String fields), since the map screen receives them as string extras.
 */
public class Coordinate implements Parcelable {

  protected String latitude;

  protected String longitude;

  public Coordinate() {
  }

  /**
   * @return latitude, e.g. "32.7767", or null
   */
  public String getLatitude() {
    return this.latitude;
  }

  /**
   * @return longitude, e.g. "-96.797", or null
   */
  public String getLongitude() {
    return this.longitude;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.latitude);
    dest.writeString(this.longitude);
  }

  private Coordinate(Parcel in) {
    this.latitude = in.readString();
    this.longitude = in.readString();
  }

  public static Creator<Coordinate> CREATOR = new Creator<Coordinate>() {
    public Coordinate createFromParcel(Parcel source) {
      return new Coordinate(source);
    }

    public Coordinate[] newArray(int size) {
      return new Coordinate[size];
    }
  };
}
