package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Event carrying the Volley error from a failed login and whether the failure was a rejection of
 * the credentials.
 */
public class LoginFailedEvent {
  protected VolleyError mVolleyError;
  protected boolean mIsBadLogin;

  public LoginFailedEvent(VolleyError volleyError, boolean isBadLogin) {
    mVolleyError = volleyError;
    mIsBadLogin = isBadLogin;
  }

  /**
   * @return the Volley error produced by the login attempt.
   */
  public VolleyError getVolleyError() {
    return mVolleyError;
  }

  /**
   * @return true if the login attempt failed because of bad credentials
   */
  public boolean isBadLogin() {
    return mIsBadLogin;
  }
}
