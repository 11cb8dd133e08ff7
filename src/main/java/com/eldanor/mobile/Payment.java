package com.eldanor.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One check paid for a load, from the load's custom "payments" list. checkUrl is the check's page
 * on the driver portal; the portal token is appended to it when it is opened.
 */
public class Payment implements Parcelable {
    protected String checkNumber;
    protected Date date;
    protected String checkUrl;

    public Payment() {
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public Date getDate() {
        return date;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkNumber);
        // A null date is written as -1 and read back as null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeString(checkUrl);
    }

    private Payment(Parcel in) {
        checkNumber = in.readString();
        long time = in.readLong();
        date = time == -1 ? null : new Date(time);
        checkUrl = in.readString();
    }

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            return new Payment(source);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
