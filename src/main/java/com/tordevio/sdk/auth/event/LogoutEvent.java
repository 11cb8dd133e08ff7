package com.tordevio.sdk.auth.event;

import android.app.Activity;

/**
 * Posted when the user is logged out. It can optionally contain the source activity and a
 * String message indicating the reason for logging out.
 */
public class LogoutEvent {
  protected Activity mSourceActivity;
  protected String mMessage;

  /**
   * Both the source activity and the message stay null unless a constructor sets them, so
   * consumers must handle either being null.
   */
  public LogoutEvent() {
  }

  public LogoutEvent(String message) {
    mMessage = message;
  }

  public LogoutEvent(Activity sourceActivity) {
    mSourceActivity = sourceActivity;
  }

  public LogoutEvent(Activity sourceActivity, String message) {
    mSourceActivity = sourceActivity;
    mMessage = message;
  }

  public String getMessage() {
    return mMessage;
  }

  public Activity getSourceActivity() {
    return mSourceActivity;
  }
}
