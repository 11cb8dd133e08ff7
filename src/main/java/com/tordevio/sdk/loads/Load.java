/*
 * Holds one load as decoded from the load service's JSON, with getters only, and copies it across
 * Android process and component boundaries through Parcelable. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order, because a Parcel is read back
 * strictly in sequence. Nested stops travel as Parcelables, and the free-form custom JSON travels
 * as a JSON string. Getters return the stored objects directly, so the list and arrays are shared
 * with callers.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A deserialized load object. This contains all the info that gets saved in the database,
 * and all the information we want to expose to client consumers of the SDK.
 */
public class Load implements Parcelable {
    protected String id;
    protected String displayIdentifier;
    protected String loadStatus;
    protected String loadStatusLabel;
    protected String documentStatus;
    protected String paymentStatus;
    protected String paymentStatusLabel;
    protected String trailerType;
    protected String orderNumber;
    protected String specialNotes;
    /**
     * Nullable; in a Parcel it is written as -1 when null, so any negative value comes back as
     * null.
     */
    protected Integer mileage;
    protected String truckNumber;
    protected String dispatch;
    protected Integer sort;
    protected Boolean active;
    protected Boolean current;
    protected String customerName;
    protected Stop shipper;
    protected Stop consignee;
    protected List<Stop> stops;
    /**
     * Free-form JSON with no fixed schema; callers decode it into their own type with
     * getCustom(Class, Gson).
     */
    protected JsonObject custom;
    protected String[] formCodes;
    
    public Load() {
        
    }
    
    public String getId() {
        return id;
    }
    
    public String getDisplayIdentifier() {
        return displayIdentifier;
    }

    public String getLoadStatus() {
        return loadStatus;
    }

    public String getLoadStatusLabel() {
        return loadStatusLabel;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentStatusLabel() {
        return paymentStatusLabel;
    }

    public String getTrailerType() {
        return trailerType;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }

    public Integer getSort() {
        return sort;
    }

    public Boolean getActive() {
        return active;
    }
    
    public String getCustomerName() {
        return customerName;
    }

    public Stop getShipper() {
        return shipper;
    }

    public Stop getConsignee() {
        return consignee;
    }

    public String getTruckNumber() {
        return truckNumber;
    }

    public Integer getMileage() {
        return mileage;
    }

    public String getDispatch() {
        return dispatch;
    }

    public List<Stop> getStops() {
        return stops;
    }
    
    /**
     * Get the load's custom schema, or null if it has none.
     */
    public JsonObject getCustom() {
        return custom;
    }

    /**
     * Get the load's custom schema parsed into the desired type and using the given Gson.
     */
    public <T> T getCustom(Class<T> classOfT, com.google.gson.Gson gson) {
        // Returns null when there is no custom JSON; otherwise Gson maps the object's members onto
        // the fields of classOfT.
        return custom != null ? gson.fromJson(custom, classOfT) : null;
    }

    public Boolean getCurrent() {
        // A null flag counts as false, so this never returns null even though the return type is
        // Boolean.
        return current != null && current;
    }

    public String[] getFormCodes() {
        return formCodes;
    }

    @Override
    public int describeContents() {
      // No file descriptors are written, so no special content flags apply.
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Each write here must have a matching read at the same position in Load(Parcel); adding,
      // removing or reordering a field on one side only shifts every later read.
      dest.writeString(id);
      dest.writeString(displayIdentifier);
      dest.writeString(loadStatus);
      dest.writeString(loadStatusLabel);
      dest.writeString(documentStatus);
      dest.writeString(paymentStatus);
      dest.writeString(paymentStatusLabel);
      dest.writeString(trailerType);
      dest.writeString(orderNumber);
      dest.writeString(specialNotes);
      // Parcel has no nullable int, so -1 marks a null mileage.
      if(mileage == null) {
        dest.writeInt(-1);
      } else {
        dest.writeInt(mileage);
      }
      dest.writeString(truckNumber);
      dest.writeString(dispatch);
      // writeValue records a type tag, so a null sort survives the round trip, unlike mileage.
      dest.writeValue(sort);
      // Both flags are packed into one two-element array; a null active is written as false and
      // comes back as false, not null.
      dest.writeBooleanArray(new boolean[] {active != null && active, getCurrent()});
      dest.writeString(customerName);
      dest.writeParcelable(shipper, 0);
      dest.writeParcelable(consignee, 0);
      dest.writeTypedList(stops);
      // Gson writes a null JsonObject as the text "null", which fromJson turns back into null on
      // read.
      dest.writeString(new Gson().toJson(custom));
      dest.writeStringArray(formCodes);
    }

    /**
     * Android finds this field by name when rebuilding a Load or a Load array from a Parcel.
     */
    public static Parcelable.Creator<Load> CREATOR
        = new Parcelable.Creator<Load>() {

      @Override
      public Load createFromParcel(Parcel source) {
        return new Load(source);
      }

      @Override
      public Load[] newArray(int size) {
        return new Load[size];
      }
    };

    private Load(Parcel in) {
      id = in.readString();
      displayIdentifier = in.readString();
      loadStatus = in.readString();
      loadStatusLabel = in.readString();
      documentStatus = in.readString();
      paymentStatus = in.readString();
      paymentStatusLabel = in.readString();
      trailerType = in.readString();
      orderNumber = in.readString();
      specialNotes = in.readString();
      mileage = in.readInt();
      // Turns the -1 marker, and any other negative value, back into null.
      if(mileage < 0) { 
        mileage = null; 
      }
      truckNumber = in.readString();
      dispatch = in.readString();
      // Must be read with readValue to match the writeValue call, so a null sort is restored as
      // null.
      sort = (Integer) in.readValue(Integer.class.getClassLoader());
      // The length must be 2 to match the array written; readBooleanArray needs the lengths to
      // agree.
      boolean[] bools = new boolean[2];
      in.readBooleanArray(bools);
      active = bools[0];
      current = bools[1];
      customerName = in.readString();
      shipper = in.readParcelable(Stop.class.getClassLoader());
      consignee = in.readParcelable(Stop.class.getClassLoader());
      stops = new ArrayList<>();
      stops = in.createTypedArrayList(Stop.CREATOR);
      // Parses the JSON string back into a tree; "null" yields null.
      custom = new Gson().fromJson(in.readString(), JsonObject.class);
      formCodes = in.createStringArray();
    }
}
