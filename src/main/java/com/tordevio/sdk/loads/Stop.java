package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 *  A single stop with its address, contact and cargo details.
 */
public class Stop implements Parcelable {

  /**
   * Boxed types let an absent value stay null instead of 0 or false. writeValue and readValue
   * carry that null through the parcel.
   */
  protected Long stopNumber;

  protected String name;
  
  protected String address;
  
  protected String city;
  
  protected String state;
  
  protected String postalCode;
  
  protected String country;

  protected Coordinate location;
  
  protected Contact accountManager;
  
  protected Contact contact;
  
  protected Boolean driverLoadUnload;
  
  protected Boolean highValue;
  
  protected Boolean limitCommunication;
  
  protected Boolean locksRequired;
  
  protected Boolean sealRequired;
  
  protected Boolean hazmat;
  
  protected String billOfLadingNumber;
  
  protected String specialNotes;
  
  protected String stopType;
  
  protected String commodityTemperatureRange;
  
  protected String temperatureSetPoint;
  
  protected String product;
  
  protected String runMode;
  
  protected String purchaseOrder;
  
  protected Long weight;
  
  protected Long pieces;
  
  protected Long pallets;
  
  protected TimeWindow timeWindow;
  
  protected List<Identifier> identifiers;
  
  protected JsonObject custom;
  
  public Stop() {

  }
  
  /**
   *  Get the stop's number
   * @return stopNumber
   */
  public Long getStopNumber() {
    return this.stopNumber;
  }

  /**
   * Get the stop's name
   * @return name
   */

  public String getName() {
    return this.name;
  }

  /**
   * Get the stop's address
   * @return address
   */

  public String getAddress() {
    return this.address;
  }

  /**
   * Get the stop's city name
   * @return city
   */

  public String getCity() {
    return this.city;
  }

  /**
   * Get the stop's state name
   * @return state
   */

  public String getState() {
    return this.state;
  }

  /**
   * Get the stop's postal code
   * @return postalCode
   */

  public String getPostalCode() {
    return this.postalCode;
  }

  /**
   * Get the stop's country name
   * @return country
   */

  public String getCountry() {
    return this.country;
  }

  /**
   * Get the stop's location in latitude and longitude
   * @return location
   */

  public Coordinate getLocation() {
    return this.location;
  }

  /**
   * Get the stop's account manager information
   * @return accountManager
   */

  public Contact getAccountManager() {
    return this.accountManager;
  }

  /**
   * Get the stop's contact information
   * @return contact
   */

  public Contact getContact() {
    return this.contact;
  }

  /**
   * Get the stop's driver load/unload status
   * @return driverLoadUnload
   */

  public Boolean getDriverLoadUnload() {
    return this.driverLoadUnload;
  }

  /**
   * Get the stop's high value status
   * @return highValue
   */

  public Boolean getHighValue() {
    return this.highValue;
  }

  /**
   * Get the stop's limit communication status
   * @return limitCommunication
   */

  public Boolean getLimitCommunication() {
    return this.limitCommunication;
  }

  /**
   * Get the stop's lock requirements
   * @return locksRequired
   */

  public Boolean getLocksRequired() {
    return this.locksRequired;
  }

  /**
   * Get the stop's seal requirements
   * @return sealRequired
   */

  public Boolean getSealRequired() {
    return this.sealRequired;
  }

  /**
   * Get the stop's hazardous materials status
   * @return hazmat
   */

  public Boolean getHazmat() {
    return this.hazmat;
  }

  /**
   * Get the stop's bill of lading number
   * @return billOfLadingNumber
   */

  public String getBillOfLadingNumber() {
    return this.billOfLadingNumber;
  }

  /**
   * Get the stop's special notes
   * @return specialNotes
   */

  public String getSpecialNotes() {
    return this.specialNotes;
  }

  /**
   * Get the stop's stop type
   * @return stopType
   */

  public String getStopType() {
    return this.stopType;
  }

  /**
   * Get the stop's commodity temperature range
   * @return commodityTemperatureRange
   */

  public String getCommodityTemperatureRange() {
    return this.commodityTemperatureRange;
  }

  /**
   * Get the stop's temperature set point
   * @return temperatureSetPoint
   */

  public String getTemperatureSetPoint() {
    return this.temperatureSetPoint;
  }

  /**
   * Get the stop's product
   * @return product
   */

  public String getProduct() {
    return this.product;
  }

  /**
   * Get the stop's run mode
   * @return runMode
   */

  public String getRunMode() {
    return this.runMode;
  }

  /**
   * Get the stop's purchase order
   * @return purchaseOrder
   */

  public String getPurchaseOrder() {
    return this.purchaseOrder;
  }

  /**
   * Get the stop's weight
   * @return weight
   */

  public Long getWeight() {
    return this.weight;
  }

  /**
   * Get the stop's pieces
   * @return pieces
   */

  public Long getPieces() {
    return this.pieces;
  }

  /**
   * Get the stop's pallets
   * @return pallets
   */

  public Long getPallets() {
    return this.pallets;
  }

  /**
   * Get the stop's time window
   * @return timeWindow
   */

  public TimeWindow getTimeWindow() {
    return this.timeWindow;
  }

  /**
   * Get the stop's city and state name that combines city name and state name together
   * @return cityState
   */


  public String getCityState() {
    // A null part appears as the text "null". For example, city "Austin" with a null state gives
    // "Austin, null".
    return this.getCity() + ", " + this.getState();
  }

  public List<Identifier> getIdentifiers() {
    // Can be null when the source had no identifiers. A parcel round trip keeps it null.
    return this.identifiers;
  }

  public JsonObject getCustom() {
    return this.custom;
  }

  @Override
  public int describeContents() {
    // Nothing here holds file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue writes a type tag before the value, which is how a null Long or Boolean is
    // recorded and restored.
    dest.writeValue(this.stopNumber);
    dest.writeString(this.name);
    dest.writeString(this.address);
    dest.writeString(this.city);
    dest.writeString(this.state);
    dest.writeString(this.postalCode);
    dest.writeString(this.country);
    // writeParcelable records the class name and accepts null, which readParcelable returns as
    // null.
    dest.writeParcelable(this.location, 0);
    dest.writeParcelable(this.accountManager, 0);
    dest.writeParcelable(this.contact, 0);
    dest.writeValue(this.driverLoadUnload);
    dest.writeValue(this.highValue);
    dest.writeValue(this.limitCommunication);
    dest.writeValue(this.locksRequired);
    dest.writeValue(this.sealRequired);
    dest.writeValue(this.hazmat);
    dest.writeString(this.billOfLadingNumber);
    dest.writeString(this.specialNotes);
    dest.writeString(this.stopType);
    dest.writeString(this.commodityTemperatureRange);
    dest.writeString(this.temperatureSetPoint);
    dest.writeString(this.product);
    dest.writeString(this.runMode);
    dest.writeString(this.purchaseOrder);
    dest.writeValue(this.weight);
    dest.writeValue(this.pieces);
    dest.writeValue(this.pallets);
    dest.writeParcelable(this.timeWindow, 0);
    // A null list is written as a count of -1, and createTypedArrayList then returns null.
    dest.writeTypedList(this.identifiers);
    dest.writeString(this.custom == null ? null : this.custom.toString());
  }

  /**
   * Only CREATOR calls this, and it reads the fields in the order writeToParcel wrote them.
   */
  private Stop(Parcel in) {
    this.stopNumber = (Long)in.readValue(Long.class.getClassLoader());
    this.name = in.readString();
    this.address = in.readString();
    this.city = in.readString();
    this.state = in.readString();
    this.postalCode = in.readString();
    this.country = in.readString();
    this.location = (Coordinate) in.readParcelable(Coordinate.class.getClassLoader());
    this.accountManager = (Contact) in.readParcelable(Contact.class.getClassLoader());
    this.contact = (Contact) in.readParcelable(Contact.class.getClassLoader());
    this.driverLoadUnload = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.highValue = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.limitCommunication = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.locksRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.sealRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.hazmat = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.billOfLadingNumber = in.readString();
    this.specialNotes = in.readString();
    this.stopType = in.readString();
    this.commodityTemperatureRange = in.readString();
    this.temperatureSetPoint = in.readString();
    this.product = in.readString();
    this.runMode = in.readString();
    this.purchaseOrder = in.readString();
    this.weight = (Long)in.readValue(Long.class.getClassLoader());
    this.pieces = (Long)in.readValue(Long.class.getClassLoader());
    this.pallets = (Long)in.readValue(Long.class.getClassLoader());
    this.timeWindow = (TimeWindow) in.readParcelable(TimeWindow.class.getClassLoader());
    this.identifiers = in.createTypedArrayList(Identifier.CREATOR);
    this.custom = new Gson().fromJson(in.readString(), JsonObject.class);
  }

  /**
   * Android finds this static field by the name CREATOR when it rebuilds a Stop from a parcel.
   */
  public static Creator<Stop> CREATOR = new Creator<Stop>() {
    public Stop createFromParcel(Parcel source) {
      return new Stop(source);
    }

    public Stop[] newArray(int size) {
      // The array entries start out null.
      return new Stop[size];
    }
  };
}
