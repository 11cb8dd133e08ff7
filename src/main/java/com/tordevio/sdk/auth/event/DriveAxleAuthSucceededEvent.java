package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event posted after the Drive Axle user authentication succeeded, carrying the resulting authentication.
 */
public class DriveAxleAuthSucceededEvent {
  protected Authentication mAuthentication;

  public DriveAxleAuthSucceededEvent(Authentication authentication) {
    mAuthentication = authentication;
  }

  public Authentication getAuthentication() {
    return mAuthentication;
  }
}
