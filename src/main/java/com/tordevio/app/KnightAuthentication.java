/*
 * An Authentication with the keys for its custom data and the values those keys are compared
 * against. lacksBonusScreenAccess reads the logo and driver type from that data and decides
 * whether the Bonus entry is left out of the drawer.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.Authentication;

public class KnightAuthentication extends Authentication {

  public static final String CUSTOM_FULL_NAME = "full_name";
  public static final String CUSTOM_MOTD = "motd";
  public static final String CUSTOM_DRIVER_TYPE = "driver_type";
  public static final String CUSTOM_LOGO = "logo";
  public static final String CUSTOM_LIBRARY = "library";
  public static final String CUSTOM_SAFETY_AGREEMENT_TEXT = "safety_agreement";
  public static final String CUSTOM_SAFETY_AGREEMENT_DAYS = "days_between_safety_agreement";

  public static final String LOGO_TRICOLOR = "tricolor";
  public static final String LOGO_REEFER = "reefer";
  public static final String LOGO_KOOL = "kool";
  public static final String LOGO_DRY = "dry";
  public static final String LOGO_PORT_SERVICES = "port-services";

  public static final String LIBRARY_REEFER = "KRSFILE";
  public static final String LIBRARY_DRY = "KTSFILE";

  /**
   * Returns true when the logo is exactly kool or the driver type is exactly Owner-Operator. A
   * missing key counts as no match, so empty custom data grants access; for example, logo dry with
   * driver type Company gives false.
   */
  public boolean lacksBonusScreenAccess() {
    boolean isKoolTrans = false;
    boolean isOwnerOperator = false;

    if(this.getCustom().has(KnightAuthentication.CUSTOM_LOGO) &&
      this.getCustom().get(KnightAuthentication.CUSTOM_LOGO).getAsString().equals(KnightAuthentication.LOGO_KOOL)) {
      isKoolTrans = true;
    }

    if(this.getCustom().has(KnightAuthentication.CUSTOM_DRIVER_TYPE) &&
      this.getCustom().get(KnightAuthentication.CUSTOM_DRIVER_TYPE).getAsString().equals("Owner-Operator")) {
      isOwnerOperator = true;
    }

    return isKoolTrans || isOwnerOperator;
  }
}
