package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event posted after the verification of a stored identity by its token succeeded, carrying the resulting authentication.
 */
public class VerifySucceededEvent {
  protected Authentication mAuthentication;

  public VerifySucceededEvent(Authentication authentication) {
    mAuthentication = authentication;
  }

  public Authentication getAuthentication() {
    return mAuthentication;
  }
}
