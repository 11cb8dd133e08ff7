/*
 * Manages one bind and unbind cycle between a context and LegacyMessageService on behalf of a
 * single subscriber object. bindToMessageService stores the subscriber and starts the bind; when
 * the system delivers the binder, the subscriber is registered on the service's event bus through
 * it, and unbindFromMessageService reverses both steps. A second bind call made while bound is
 * ignored.
 */
package com.tordevio.sdk.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class LegacyMessageServiceConnection implements ServiceConnection {
  protected Context context;
  /**
   * Holds the result of bindService, so a failed bind leaves it false and allows a later retry.
   */
  protected boolean boundToMessageService = false;
  protected LegacyMessageService.LocalBinder messageBinder = null;
  protected Object object;

  public LegacyMessageServiceConnection(Context context) {
    this.context = context;
  }

  public LegacyMessageService.LocalBinder getBinder() {
    return messageBinder;
  }

  public void bindToMessageService(Object object) {
    if (!boundToMessageService) {
      this.object = object;

      Intent intent = new Intent(context, LegacyMessageService.class);
      boundToMessageService = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The cast works because the service runs in the same process, where the LocalBinder object
    // itself is delivered.
    messageBinder = (LegacyMessageService.LocalBinder) service;
    messageBinder.register(object);

    Log.v("eleos-mob-sdk.messaging", "Bound to service and registered to bus.");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Log.v("eleos-mob-sdk.messaging", "Unbound: " + name);
  }

  public void unbindFromMessageService() {
    if (boundToMessageService) {
      // The binder is still null if the connection never completed; in that case only the unbind
      // is done.
      if (messageBinder != null) {
        messageBinder.unregister(object);
        messageBinder = null;
      }

      context.unbindService(this);
      boundToMessageService = false;
    }
  }
}
