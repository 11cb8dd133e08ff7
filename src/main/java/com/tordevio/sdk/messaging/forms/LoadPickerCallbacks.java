package com.tordevio.sdk.messaging.forms;

/**
 * Provide the behavior for showing a Load picker
 */
public interface LoadPickerCallbacks {
  /**
   * Display the UI for picking a load
   *
   * The callbacks must display a UI for picking a load and then call
   * {@link LoadPickerHandler#loadPicked(com.tordevio.sdk.loads.Load)} with the selected load.
   *
   * @param handler receives the selected load
   */
  public void showLoadPicker(LoadPickerHandler handler);
}
