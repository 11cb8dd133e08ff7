package com.tordevio.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout that implements Checkable by exposing a child that implements Checkable.
 *
 * To set the Checkable child's resource ID, use an XML attribute "checkable_id". For example, in
 * XML:
 *
 * <pre>
 *<com.tordevio.sdk.util.CheckableLinearLayout
 *  checkable_id="@+id/checkableId"
 *  android:choiceMode="singleChoice" >
 *  <CheckedTextView
 *      android:id="@+id/checkableId"
 *      android:layout_width="fill_parent"
 *      android:layout_height="fill_parent"
 *      android:gravity="start|center_vertical"
 *      android:text="@string/own" />
 *</com.tordevio.sdk.util.CheckableLinearLayout>
 * </pre>
 *
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
  /**
   * Cached after the first successful lookup. A null result is looked up again on every call.
   */
  protected Checkable checkableView;
  /**
   * Stays 0 when attrs is null or only the context constructor ran. It is -1 when the attribute is
   * absent.
   */
  protected int checkableViewId;

  public CheckableLinearLayout(Context context) {
    super(context);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttrs(attrs);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    // defStyle is not passed to the superclass.
    super(context, attrs);
    initAttrs(attrs);
  }

  /**
   * Get the XML attribute for the child Checkable's view ID in the XML.
   *
   * @param attrs
   */
  private void initAttrs(AttributeSet attrs) {
    if (attrs != null) {
      String namespace = "http://schemas.android.com/apk/res-auto";
      // The value is read as a resource ID from the app namespace.
      checkableViewId = attrs.getAttributeResourceValue(namespace, "checkable_id", -1);
    }
  }

  /**
   * Get the child Checkable object.
   *
   * @return
   */
  public Checkable getCheckableView() {
    if (checkableView == null) {
      // The cast throws ClassCastException if the found view does not implement Checkable.
      checkableView = (Checkable) findViewById(checkableViewId);
    }
    return checkableView;
  }

  public boolean hasCheckableView() {
    return getCheckableView() != null;
  }

  // Checkable callback methods
  @Override
  public void setChecked(boolean checked) {
    if (hasCheckableView()) {
      getCheckableView().setChecked(checked);
    }
  }

  @Override
  public boolean isChecked() {
    // Reports unchecked when no checkable child is found.
    return hasCheckableView() ? getCheckableView().isChecked() : false;
  }

  @Override
  public void toggle() {
    if (hasCheckableView()) {
      getCheckableView().toggle();
    }
  }
}
