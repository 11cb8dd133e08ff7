package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.loads.Load;

/**
 * Callback for the result of a {@link LoadPickerCallbacks}
 * */
public interface LoadPickerHandler {
  /**
   * Receives the load that was chosen in the picker shown through LoadPickerCallbacks.
   */
  public void loadPicked(Load load);
}
