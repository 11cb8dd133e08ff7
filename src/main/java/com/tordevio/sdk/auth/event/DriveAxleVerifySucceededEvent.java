package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event posted after the Drive Axle verification succeeded, carrying the resulting authentication.
 */
public class DriveAxleVerifySucceededEvent {
  protected Authentication mAuthentication;

  public DriveAxleVerifySucceededEvent(Authentication authentication) {
    mAuthentication = authentication;
  }

  public Authentication getAuthentication() {
    return mAuthentication;
  }
}
