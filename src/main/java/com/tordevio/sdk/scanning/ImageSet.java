/*
 * Holds the paths of one captured image's three files, with its rotation and quality score. It
 * travels between screens as a Parcelable, and Gson stores it in the page's JSON through the
 * @Expose fields. ImageManager.getBitmap reads the preview, or the zoomable preview when the zoom
 * is above 1, and turns it by getRotation; RemoteDocumentPage sends the same rotation to the
 * server.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.File;

/**
 * The three files of one captured image: the original JPEG, a screen-sized preview and a zoomable
 * preview twice the screen size, with the clockwise rotation (degrees) to show them at and the
 * quality score of the image.
 */
public class ImageSet implements Parcelable {
    @Expose protected String mImagePath;
    @Expose protected String mPreviewPath;
    @Expose protected String mZoomablePreviewPath;
    /**
     * In degrees, clockwise. ImageManager.rotate leaves the bitmap untouched for any multiple of
     * 360, so 0 and 360 look alike, and so do 90 and 450.
     */
    @Expose protected long mRotation;
    /**
     * Boxed so that it can stay null: the constructor never sets it, only setQualityScore does.
     */
    @Expose protected Float mQualityScore;

    public ImageSet(String imagePath, String previewPath, String zoomablePreviewPath) {
        mImagePath = imagePath;
        mPreviewPath = previewPath;
        mZoomablePreviewPath = zoomablePreviewPath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getPreviewPath() {
        return mPreviewPath;
    }

    public String getZoomablePreviewPath() {
        return mZoomablePreviewPath;
    }

    public long getRotation() {
        return mRotation;
    }

    public void setRotation(long rotation) {
        mRotation = rotation;
    }

    public void setQualityScore(Float qualityScore) {
        mQualityScore = qualityScore;
    }

    /**
     * Deletes the three files; a file that is already gone is skipped.
     */
    public void deleteImages() {
        for (String path : new String[] {mImagePath, mPreviewPath, mZoomablePreviewPath}) {
            if (path != null) {
                // File.delete returns false for a missing file rather than throwing, so the loop
                // moves on to the next path.
                new File(path).delete();
            }
        }
    }

    @Override
    public String toString() {
        return "<ImageSet image=" + mImagePath + " preview=" + mPreviewPath + " zoomable=" + mZoomablePreviewPath
                + " rotation=" + mRotation + " quality=" + mQualityScore + ">";
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mImagePath);
        out.writeString(mPreviewPath);
        out.writeString(mZoomablePreviewPath);
        out.writeLong(mRotation);
        // writeValue rather than writeFloat, so a null score survives the parcel.
        out.writeValue(mQualityScore);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Changing one side without the other
     * shifts every later value.
     */
    private ImageSet(Parcel in) {
        mImagePath = in.readString();
        mPreviewPath = in.readString();
        mZoomablePreviewPath = in.readString();
        mRotation = in.readLong();
        mQualityScore = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Creator<ImageSet> CREATOR = new Creator<ImageSet>() {
        public ImageSet createFromParcel(Parcel in) {
            return new ImageSet(in);
        }

        public ImageSet[] newArray(int size) {
            return new ImageSet[size];
        }
    };
}
