package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Event carrying the Volley error from a failure of the Drive Axle user authentication and whether the server rejected the
 * credentials (a 4xx answer).
 */
public class DriveAxleAuthFailedEvent {
  protected VolleyError mVolleyError;
  protected boolean mIsBadLogin;

  public DriveAxleAuthFailedEvent(VolleyError volleyError, boolean isBadLogin) {
    mVolleyError = volleyError;
    mIsBadLogin = isBadLogin;
  }
}
