/*
 * Shows values in TextViews found under a root view, hides a field and its label together when the
 * value is null, and formats dates relative to today. The id-based methods look views up through
 * mRootView, so they need an instance built with a root view. The static overloads act on views
 * passed in directly. setOrHide calls hideIfNull first and sets text only when nothing was hidden.
 */
package com.tordevio.sdk.util;

import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * View utilities to simplify stupid but useful things like:
 * 1. Setting formatted value text only if the value is non-null
 * 2. Giving the data value onto a text view.
 */
public class Presenter {
  protected SimpleDateFormat dateFormat = new SimpleDateFormat("EEE M/d HH:mm");
  protected View mRootView;

  protected Presenter() {
  }
  public Presenter(View rootView) {
    mRootView = rootView;
  }
  public Presenter(SimpleDateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }
  public Presenter(View rootView, SimpleDateFormat dateFormat) {
    this(dateFormat);
    mRootView = rootView;
  }

  public void hide(int viewId) {
    hide(mRootView.findViewById(viewId));
  }

  static public void hide(View view) {
    view.setVisibility(View.GONE);
  }

  public boolean hideIfNull(int viewId, int labelId, Object value) {
    boolean isNull;
    // The assignment keeps the null test, so it can be returned after both the value view and its
    // label are set to GONE.
    if (isNull = (value == null)) {
      hide(viewId);
      hide(labelId);
    }
    return isNull;
  }

  static public boolean hideIfNull(View view, Object value) {
    boolean isNull;
    if (isNull = (value == null)) {
      hide(view);
    }
    return isNull;
  }

  static public void setOrHide(TextView textView, CharSequence value) {
    if (!hideIfNull(textView, value)) {
      textView.setText(value);
    }
  }

  public void setOrHide(int viewId, int labelId, CharSequence value) {
    if (!hideIfNull(viewId, labelId, value)) {
      setText(viewId, value);
    }
  }

  public void setOrHide(int viewId, int labelId, Boolean value) {
    if (!hideIfNull(viewId, labelId, value)) {
      setText(viewId, value);
    }
  }

  public void setOrHide(int viewId, int labelId, Number value) {
    if (!hideIfNull(viewId, labelId, value)) {
      setText(viewId, value);
    }
  }

  public void setText(int id, CharSequence value) {
    TextView view = (TextView) mRootView.findViewById(id);
    // With Java assertions disabled, an id not found under the root reaches the next line as null
    // and throws NullPointerException.
    assert(view != null);
    view.setText(value);
  }

  public void setText(int id, Number value) {
    setText(id, value.toString());
  }

  /**
   * Unboxes the value, so a null Boolean throws; setOrHide avoids this by hiding null values
   * first.
   */
  public void setText(int id, Boolean value) {
    setText(id, value ? "Yes" : "No");
  }

  /**
   * The pattern comes from the string resource formatId, resolved through the root view's context,
   * and String.format fills in args.
   */
  public void setFormatText(int id, int formatId, Object... args) {
    setText(id, String.format(mRootView.getContext().getString(formatId), args));
  }

  /**
   * Returns the value's toString, or nullString when value is null; the one-argument form uses an
   * empty string.
   */
  public String formatNull(Object value, String nullString) {
    return value != null ? value.toString() : nullString;
  }

  public String formatNull(Object value) {
    return formatNull(value, "");
  }

  /**
   * Compares year and day of year against now and against one day before now. For example, a time
   * on the current date with an HH:mm timeFormat gives "Today, 14:05", while older dates put
   * dateFormat's output before the comma.
   */
  public static String formatToYesterdayOrToday(DateFormat dateFormat, DateFormat timeFormat, Date dateTime) {

    Calendar date = Calendar.getInstance();
    date.setTime(dateTime);
    Calendar today = Calendar.getInstance();
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);

    String timeText = timeFormat.format(dateTime);

    String dayText;
    if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
      dayText = "Today, ";
    } else if (date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
      dayText = "Yesterday, ";
    } else {
      dayText = dateFormat.format(dateTime) + ", ";
    }

    return dayText + timeText;
  }

  /**
   * Uses todayFormat only when d falls on the current calendar day; any other day, yesterday
   * included, uses otherdayFormat, both applied as Android DateFormat.format patterns.
   */
  public static String formatDateAsTimeOrDate(String otherdayFormat, String todayFormat, Date d) {
    Calendar date = Calendar.getInstance();
    date.setTime(d);
    Calendar today = Calendar.getInstance();
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);

    String dayText;
    if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
      dayText = android.text.format.DateFormat.format(todayFormat, d).toString();
    } else {
      dayText = android.text.format.DateFormat.format(otherdayFormat, d).toString();
    }

    return dayText;
  }
}
