/*
 * Fills an Intent with a load number under ARG_LOAD_NUMBER and a Bundle of string extras under
 * ARG_CUSTOM. The map overloads copy the caller's entries, while the driver overload builds fixed
 * keys from the load and its custom JSON.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;

import com.tordevio.sdk.loads.Load;
import com.google.gson.JsonObject;

import java.util.Map;

public class ScanFlowHelper {

  public static final String LOAD_ID_KEY = "LoadID";

  public static void fillIntent(Load load, Map<String, String> custom, Intent intent) {
    intent.putExtra("ARG_LOAD_NUMBER", load.getOrderNumber());
    Bundle customBundle = getBundle(custom);
    // Written after the map entries, so a LoadID key in the map is replaced by the load's id.
    customBundle.putString(LOAD_ID_KEY, load.getId());
    intent.putExtra("ARG_CUSTOM", customBundle);
  }
  
  public static void fillIntent(Map<String, String> custom, Intent intent) {
    Bundle customBundle = getBundle(custom);
    intent.putExtra("ARG_CUSTOM", customBundle);
  }
  
  protected static Bundle getBundle(Map<String, String> custom) {
    Bundle ret = new Bundle();
    // A null map gives an empty bundle rather than failing.
    if (custom != null) {
      for (Map.Entry<String, String> entry : custom.entrySet()) {
        ret.putString(entry.getKey(), entry.getValue());
      }
    }
    return ret;
  }
  
  public static void fillIntent(String driver, Load load, Intent intent) {
    intent.putExtra("ARG_LOAD_NUMBER", load.getOrderNumber());
    intent.putExtra("ARG_CUSTOM", getBundle(driver, load));
  }
  
  protected static Bundle getBundle(String driver, Load load) {
    JsonObject custom = load.getCustom();    
    Bundle ret = new Bundle();
    ret.putString(LOAD_ID_KEY, load.getId());
    ret.putString("ORDERNO", load.getOrderNumber());
    ret.putString("DISPATCH", load.getDispatch());
    ret.putString("DRIVER", driver);
    // Each of these four keys must be present in the load's custom object; a missing one makes get
    // return null, and the getAsString call then throws.
    ret.putString("BILLTO", custom.get("billTo").getAsString() );
    ret.putString("DDATE", custom.get("loadDate").getAsString() );
    ret.putString("UNITNO", custom.get("unitNumber").getAsString() );
    ret.putString("ROUTELINE", custom.get("routeLine").getAsString() );
    return ret;
  }
}
