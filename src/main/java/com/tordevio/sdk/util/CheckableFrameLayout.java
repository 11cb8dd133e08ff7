package com.tordevio.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A FrameLayout that implements Checkable by exposing a child that implements Checkable, named by
 * the XML attribute "checkable_id"; the FrameLayout counterpart of {@link CheckableLinearLayout}.
 * Without such a child it reports unchecked.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
  protected Checkable checkableView;
  protected int checkableViewId;

  public CheckableFrameLayout(Context context) {
    super(context);
  }

  public CheckableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      checkableViewId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "checkable_id", -1);
    }
  }

  public Checkable getCheckableView() {
    if (checkableView == null) {
      checkableView = (Checkable) findViewById(checkableViewId);
    }
    return checkableView;
  }

  @Override
  public void setChecked(boolean checked) {
    if (getCheckableView() != null) {
      getCheckableView().setChecked(checked);
    }
  }

  @Override
  public boolean isChecked() {
    return getCheckableView() != null && getCheckableView().isChecked();
  }

  @Override
  public void toggle() {
    if (getCheckableView() != null) {
      getCheckableView().toggle();
    }
  }
}
