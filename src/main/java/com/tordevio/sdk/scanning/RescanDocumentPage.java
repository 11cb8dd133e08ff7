/*
 * Parcelable value for one page of a rescan document: its enhanced and original thumbnail URLs and
 * its page number. The fields have only getters, so they are filled either from a parcel or by
 * code with field access. writeToParcel and the private Parcel constructor must stay in the same
 * order: enhanced URL, original URL, page number.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

public class RescanDocumentPage implements Parcelable {
    /**
     * Android uses CREATOR to rebuild pages and arrays of pages from a parcel.
     */
    public static Parcelable.Creator<RescanDocumentPage> CREATOR = new Parcelable.Creator<RescanDocumentPage>() {
        @Override
        public RescanDocumentPage createFromParcel(Parcel source) {
            return new RescanDocumentPage(source);
        }

        @Override
        public RescanDocumentPage[] newArray(int size) {
            return new RescanDocumentPage[size];
        }
    };

    protected String enhancedThumbnailUrl;
    protected String originalThumbnailUrl;
    protected Integer pageNumber;

    public String getEnhancedThumbnailUrl() {
        return this.enhancedThumbnailUrl;
    }
    
    public String getOriginalThumbnailUrl() {
        return this.originalThumbnailUrl;
    }
    
    public Integer getPageNumber() {
        return this.pageNumber;
    }
    
    public RescanDocumentPage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.enhancedThumbnailUrl);
        dest.writeString(this.originalThumbnailUrl);
        // writeValue records a type tag, so a null pageNumber survives the round trip, which
        // writeInt could not carry.
        dest.writeValue(this.pageNumber);
    }
    private RescanDocumentPage(Parcel in) {
        this.enhancedThumbnailUrl = in.readString();
        this.originalThumbnailUrl = in.readString();
        // readValue needs a class loader to decode the tagged value, which is then cast back to
        // Integer.
        this.pageNumber = (Integer) in.readValue(Integer.class.getClassLoader());
    }
    
}
