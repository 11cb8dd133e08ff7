package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Event carrying the Volley error from a failure of the Drive Axle verification and whether the server rejected the
 * credentials (a 4xx answer).
 */
public class DriveAxleVerifyFailedEvent {
  protected VolleyError mVolleyError;
  protected boolean mIsBadLogin;

  public DriveAxleVerifyFailedEvent(VolleyError volleyError, boolean isBadLogin) {
    mVolleyError = volleyError;
    mIsBadLogin = isBadLogin;
  }
}
