/*
 * Holds one sent page's URLs: original and enhanced images at thumbnail, preview and full size,
 * plus general full and preview URLs and a nullable page number. It carries them across Android
 * components as a Parcelable. The getters return the raw fields, and the two image-set methods
 * build ImageSet objects. writeToParcel and the private Parcel constructor must handle the fields
 * in the same order.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

public class SentDocumentPage implements Parcelable{

    protected String originalPreviewUrl;
    protected String originalThumbnailUrl;
    protected String originalFullUrl;
    protected String enhancedThumbnailUrl;
    protected String enhancedPreviewUrl;
    protected String enhancedFullUrl;
    protected String fullUrl;
    protected String previewUrl;
    protected Integer pageNumber;

    /**
     * Each call builds a new ImageSet from the original-version URLs rather than caching one.
     */
    public ImageSet getImageSet() {
        return new ImageSet(this.originalFullUrl, this.originalPreviewUrl, this.originalFullUrl);
    }
    public ImageSet getEnhancedImageSet() {
        return new ImageSet(this.enhancedFullUrl, this.enhancedPreviewUrl, this.enhancedFullUrl);
    }

    public String getOriginalPreviewUrl() {
        return originalPreviewUrl;
    }
    public String getOriginalThumbnailUrl() {
        return originalThumbnailUrl;
    }
    public String getOriginalFullUrl() {
        return originalFullUrl;
    }
    public String getEnhancedThumbnailUrl() {
        return enhancedThumbnailUrl;
    }
    public String getEnhancedPreviewUrl() {
        return enhancedPreviewUrl;
    }
    public String getEnhancedFullUrl() {
        return enhancedFullUrl;
    }
    public String getFullUrl() {
        return fullUrl;
    }
    public String getPreviewUrl() {
        return previewUrl;
    }
    public Integer getPageNumber() {
        return pageNumber;
    }

    //@formatter:off
    /******************* PARCELABLE METHODS ***************************************************************************/
    //@formatter:on

    public SentDocumentPage() {}

    public int describeContents() {
        return 0;
    }

    /**
     * All nine fields are written in declaration order. The Parcel constructor reads them back in
     * exactly that order, so the two must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        //@formatter:off
        dest.writeString(this.originalPreviewUrl);
        dest.writeString(this.originalThumbnailUrl);
        dest.writeString(this.originalFullUrl);
        dest.writeString(this.enhancedThumbnailUrl);
        dest.writeString(this.enhancedPreviewUrl);
        dest.writeString(this.enhancedFullUrl);
        dest.writeString(this.fullUrl);
        dest.writeString(this.previewUrl);
        // writeValue records a type tag with the value, so a null pageNumber survives the round
        // trip, which writeInt could not express.
        dest.writeValue(this.pageNumber);
        //@formatter:on
    }

    /**
     * Android finds this static field by name when unparcelling, and it routes to the private
     * constructor.
     */
    public static Parcelable.Creator<SentDocumentPage> CREATOR = new Parcelable.Creator<SentDocumentPage>() {
        public SentDocumentPage createFromParcel(Parcel source) {return new SentDocumentPage(source);}

        public SentDocumentPage[] newArray(int size) {return new SentDocumentPage[size];}
    };

    private SentDocumentPage(Parcel in) {
        //@formatter:off
        originalPreviewUrl = in.readString();
        originalThumbnailUrl = in.readString();
        originalFullUrl = in.readString();
        enhancedThumbnailUrl = in.readString();
        enhancedPreviewUrl = in.readString();
        enhancedFullUrl = in.readString();
        fullUrl = in.readString();
        previewUrl = in.readString();
        // readValue returns Object, hence the cast, and a written null comes back as null.
        this.pageNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        //@formatter:on
    }
}
