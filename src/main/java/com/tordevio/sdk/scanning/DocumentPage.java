package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.UUID;

import javax.inject.Inject;

/**
 * One page of a {@link Document}: its image set and crop corners, and its upload state. The ids,
 * number and flags are kept in columns by {@link DocumentManager}; the fields marked @Expose live
 * only in the page's JSON.
 */
public class DocumentPage implements Parcelable {
  /**
   * How long the server's upload token for the page's file stays usable.
   */
  protected static final long UPLOAD_TOKEN_LIFETIME = 60 * 60 * 1000;

  // Injected members
  @Inject protected DocumentManager mDocumentManager;

  /**
   * Database-specific ID.
   */
  protected Long mId;

  /**
   * Unique identifier from the server.
   */
  protected String mUuid;
  protected String mLocalUuid;
  protected int mPageNumber;
  protected Long mDocumentId;
  protected boolean mUploaded;
  protected boolean mDeleted;
  protected boolean mFinalized;

  @Expose protected ImageSet mImageSet;
  @Expose protected CropBounds mCropBounds;
  /**
   * The server's upload token (JSON text), and when it was received in milliseconds since the
   * epoch.
   */
  @Expose protected String mUploadToken;
  @Expose protected long mUploadTokenTimestamp;

  public DocumentPage() {
    super();
    mLocalUuid = UUID.randomUUID().toString();
  }

  public void save() {
    setId(mDocumentManager.insertOrUpdate(this));
  }

  public void delete() {
    mDocumentManager.delete(this);
  }

  /**
   * Stores the server's uuid and the upload token, so a retry can reuse them.
   */
  public void saveUploadDetails() {
    save();
  }

  /**
   * The page's file has reached the storage: sets the flag and stores it, the server's uuid and the
   * JSON in their columns. Only those columns are written, so a page number changed meanwhile
   * stays; the cached row is dropped, so a retry reads the flag and only finalizes the page.
   */
  public void markUploaded() {
    mUploaded = true;
    mDocumentManager.saveUploaded(this);
    mDocumentManager.saveUuidAndJson(this);
    mDocumentManager.mDocumentPageDao.unload(mId);
  }

  public boolean isUploadTokenValid() {
    return mUploadToken != null
        && System.currentTimeMillis() - mUploadTokenTimestamp < UPLOAD_TOKEN_LIFETIME;
  }

  // Generic getters and setters

  public Long getId() {
    return mId;
  }

  public void setId(Long id) {
    mId = id;
  }

  public String getUuid() {
    return mUuid;
  }

  public void setUuid(String uuid) {
    mUuid = uuid;
  }

  public String getLocalUuid() {
    return mLocalUuid;
  }

  public void setLocalUuid(String localUuid) {
    mLocalUuid = localUuid;
  }

  public int getPageNumber() {
    return mPageNumber;
  }

  public void setPageNumber(int pageNumber) {
    mPageNumber = pageNumber;
  }

  public Long getDocumentId() {
    return mDocumentId;
  }

  public void setDocumentId(Long documentId) {
    mDocumentId = documentId;
  }

  public boolean isUploaded() {
    return mUploaded;
  }

  public void setUploaded(boolean uploaded) {
    mUploaded = uploaded;
  }

  public boolean isDeleted() {
    return mDeleted;
  }

  public void setDeleted(boolean deleted) {
    mDeleted = deleted;
  }

  public boolean isFinalized() {
    return mFinalized;
  }

  public void setFinalized(boolean finalized) {
    mFinalized = finalized;
  }

  public ImageSet getImageSet() {
    return mImageSet;
  }

  public void setImageSet(ImageSet imageSet) {
    mImageSet = imageSet;
  }

  public CropBounds getCropBounds() {
    return mCropBounds;
  }

  public void setCropBounds(CropBounds cropBounds) {
    mCropBounds = cropBounds;
  }

  public String getUploadToken() {
    return mUploadToken;
  }

  public void setUploadToken(String uploadToken) {
    mUploadToken = uploadToken;
  }

  public void setUploadTokenTimestamp(long uploadTokenTimestamp) {
    mUploadTokenTimestamp = uploadTokenTimestamp;
  }

  // Object.

  @Override
  public String toString() {
    return "<DocumentPage id=" + mId + " uuid=" + mUuid + " localUuid=" + mLocalUuid
        + " pageNumber=" + mPageNumber + " documentId=" + mDocumentId
        + " UDF=" + mUploaded + "," + mDeleted + "," + mFinalized + ">";
  }

  // Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order must match the read order in the Parcel constructor.
    out.writeString(mLocalUuid);
    out.writeValue(mId);
    out.writeInt(mPageNumber);
    out.writeValue(mDocumentId);
    out.writeParcelable(mImageSet, 0);
    out.writeParcelable(mCropBounds, 0);
  }

  private DocumentPage(Parcel in) {
    mLocalUuid = in.readString();
    mId = (Long) in.readValue(Long.class.getClassLoader());
    mPageNumber = in.readInt();
    mDocumentId = (Long) in.readValue(Long.class.getClassLoader());
    mImageSet = in.readParcelable(DocumentPage.class.getClassLoader());
    mCropBounds = in.readParcelable(DocumentPage.class.getClassLoader());
  }

  public static final Creator<DocumentPage> CREATOR = new Creator<DocumentPage>() {
    public DocumentPage createFromParcel(Parcel in) {
      return new DocumentPage(in);
    }
    public DocumentPage[] newArray(int size) {
      return new DocumentPage[size];
    }
  };
}
