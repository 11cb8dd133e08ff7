package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Event carrying the Volley error from a failure of the verification of a stored identity and whether the server rejected the
 * credentials (a 4xx answer).
 */
public class VerifyFailedEvent {
  protected VolleyError mVolleyError;
  protected boolean mIsBadLogin;

  public VerifyFailedEvent(VolleyError volleyError, boolean isBadLogin) {
    mVolleyError = volleyError;
    mIsBadLogin = isBadLogin;
  }
}
