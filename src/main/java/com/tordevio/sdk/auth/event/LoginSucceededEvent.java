package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event posted after a login by username and password succeeded, carrying the resulting authentication.
 */
public class LoginSucceededEvent {
  protected Authentication mAuthentication;

  public LoginSucceededEvent(Authentication authentication) {
    mAuthentication = authentication;
  }

  public Authentication getAuthentication() {
    return mAuthentication;
  }
}
