/*
 * Holds an optional start and end date for a Stop and carries them across Android components as a
 * Parcelable. The parcel holds two longs, from and then to, and the private constructor must read
 * them in that same order.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 *  A time window for when a {@link Stop} should be made.
 */
public class TimeWindow implements Parcelable {

  protected Date from;
  
  protected Date to;

  public TimeWindow() {

  }
  
  /**
   * 
   * @return from date
   */
  public Date getFrom() {
    return this.from;
  }

  /**
   * 
   * @return to date
   */
  public Date getTo() {
    return this.to;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null date is written as -1 so the reader can restore it as null.
    dest.writeLong(from != null ? from.getTime() : -1);
    dest.writeLong(to != null ? to.getTime() : -1);
  }

  private TimeWindow(Parcel in) {
    long tmpFrom = in.readLong();
    this.from = tmpFrom == -1 ? null : new Date(tmpFrom);
    long tmpTo = in.readLong();
    this.to = tmpTo == -1 ? null : new Date(tmpTo);
  }

  public static Creator<TimeWindow> CREATOR = new Creator<TimeWindow>() {
    public TimeWindow createFromParcel(Parcel source) {
      return new TimeWindow(source);
    }

    public TimeWindow[] newArray(int size) {
      return new TimeWindow[size];
    }
  };
}
