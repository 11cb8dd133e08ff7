/*
 * Models a rescan request (ids, dates, load references, metadata, pages and the decline reasons on
 * offer) and passes it between Android components as a Parcelable. Most accessors are plain field
 * access. The decline-reason getter sorts the stored list in place, and the keyed metadata lookup
 * hides the map. writeToParcel and the private Parcel constructor must handle the same fields in
 * the same order, and CREATOR sends every unparcel through that constructor.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A request to rescan a document, with its pages and the reasons it may be declined.
 */
public class RescanRequest implements Parcelable {

    protected String id;

    protected Date createdAt;
    protected Date documentCreatedAt;
    protected String loadNumber;
    protected String billOfLadingNumber;
    protected String clientLoadId;
    /**
     * Gson's insertion-ordered map, used concretely by setCustomMetadata and the Parcel
     * constructor, though getCustomMetadata exposes it only as a Map.
     */
    protected LinkedTreeMap<String, String> customMetadata;
    protected String[] documentTypes;

    protected String notes;
    protected String thumbnailUrl;
    protected List<RescanDocumentPage> documentPages;
    protected String customerName;

    protected List<DeclineReason> availableDeclineReasons;

    public String getId() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getDocumentCreatedAt() {
        return documentCreatedAt;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public String getClientLoadId() {
        return clientLoadId;
    }

    public String getNotes() {
        return notes;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public List<RescanDocumentPage> getDocumentPages() {
        return documentPages;
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * The sort runs on every call and reorders the stored list itself, so other holders of that
     * list see the new order too, and any list given to setAvailableDeclineReasons must be
     * mutable.
     */
    public List<DeclineReason> getAvailableDeclineReasons() {
        // Sort by each reason's sort order before returning.
        Collections.sort(availableDeclineReasons, new Comparator<DeclineReason>() {
            @Override
            public int compare(DeclineReason lhs, DeclineReason rhs) {
                // Ascending by getSort(). Collections.sort is stable, so reasons with equal sort
                // values keep their relative order: sorts 2, 1, 2 for A, B, C become B, A, C.
                return new Integer(lhs.getSort()).compareTo(rhs.getSort());
            }
        });
        return availableDeclineReasons;
    }

    public String getBillOfLadingNumber() {
        return billOfLadingNumber;
    }

    public void setBillOfLadingNumber(String billOfLadingNumber) {
        this.billOfLadingNumber = billOfLadingNumber;
    }

    public String[] getDocumentTypes() {
        return documentTypes;
    }

    public void setDocumentTypes(String[] documentTypes) {
        this.documentTypes = documentTypes;
    }

    public Map<String, String> getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(LinkedTreeMap<String, String> customMetadata) {
        this.customMetadata = customMetadata;
    }

    public void setClientLoadId(String loadId) {
        this.clientLoadId = loadId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDocumentCreatedAt(Date documentCreatedAt) {
        this.documentCreatedAt = documentCreatedAt;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setDocumentPages(List<RescanDocumentPage> documentPages) {
        this.documentPages = documentPages;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setAvailableDeclineReasons(List<DeclineReason> availableDeclineReasons) {
        this.availableDeclineReasons = availableDeclineReasons;
    }

    /**
     * Yields null for a missing key. After unparcelling the map is never null, because the Parcel
     * constructor always creates one.
     */
    public String getCustomMetadata(String key) {
        if(customMetadata.containsKey(key)) {
            return customMetadata.get(key);
        }
        return null;
    }

    //@formatter:off
    /******************* PARCELABLE METHODS ***************************************************************************/
    //@formatter:on

    public RescanRequest() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format. The Parcel constructor reads the same sequence, so
     * adding, removing or reordering a field needs the same change there, or every later field is
     * read from the wrong slot.
     */
    public void writeToParcel(Parcel dest, int flags) {
        //@formatter:off
		dest.writeString(this.id);
		// Dates travel as epoch milliseconds with -1 standing for null, and the constructor turns
		// -1 back into null.
		dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
		dest.writeLong(this.documentCreatedAt != null ? this.documentCreatedAt.getTime() : -1);

		dest.writeString(this.loadNumber);
		dest.writeString(this.billOfLadingNumber);
		dest.writeMap(this.customMetadata);
		dest.writeStringArray(this.documentTypes);
		dest.writeString(this.notes);
		dest.writeString(this.thumbnailUrl);
		// Typed lists carry no class names, so the reader must apply RescanDocumentPage.CREATOR
		// and then DeclineReason.CREATOR in this same order.
		dest.writeTypedList(this.documentPages);
		dest.writeTypedList(this.availableDeclineReasons);
		dest.writeString(this.customerName);
		dest.writeString(this.clientLoadId);
		//@formatter:on
    }

    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel delegates
     * to the private constructor, and newArray only allocates an empty array.
     */
    public static Parcelable.Creator<RescanRequest> CREATOR = new Parcelable.Creator<RescanRequest>() {
        public RescanRequest createFromParcel(Parcel source) {
            return new RescanRequest(source);
        }

        public RescanRequest[] newArray(int size) {
            return new RescanRequest[size];
        }
    };

    private RescanRequest(Parcel in) {
        setId(in.readString());
        long tmpCreatedAt = in.readLong();
        setCreatedAt(tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt));
        long tmpDocumentCreatedAt = in.readLong();
        setDocumentCreatedAt(tmpDocumentCreatedAt != -1 ? new Date(tmpDocumentCreatedAt) : null);

        setLoadNumber(in.readString());
        this.billOfLadingNumber = in.readString();
        // A freshly built object has no map yet, so an empty one is made here for readMap to fill,
        // and its class loader resolves the values.
        if(this.customMetadata == null) {
            this.customMetadata = new LinkedTreeMap<>();
        }
        in.readMap(this.customMetadata, this.customMetadata.getClass().getClassLoader());
        this.documentTypes = in.createStringArray();
        setNotes(in.readString());
        setThumbnailUrl(in.readString());
        // createTypedArrayList returns null when a null list was written, so both lists can be
        // null after unparcelling.
        setDocumentPages(in.createTypedArrayList(RescanDocumentPage.CREATOR));
        setAvailableDeclineReasons(in.createTypedArrayList(DeclineReason.CREATOR));
        setCustomerName(in.readString());
        setClientLoadId(in.readString());
    }
}
