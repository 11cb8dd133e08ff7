/*
 * Builds and shows an AlertDialog with a single OK button and a message parsed as HTML. The
 * shorter showAlert overloads fill in defaults: no title, cancelable true, and a listener that
 * dismisses the dialog. Every overload ends in the five-argument form.
 */
package com.tordevio.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Convenience for displaying a basic alert dialog.
 */
public class SimpleAlert {

  /* show with no title */
  public static void showAlert(Context context, String message) {
    showAlert(context, null, message, new DismissOnClickListener());
  }

  /* show with a title */
  public static void showAlert(Context context, String title, String message) {
    showAlert(context, title, message, new DismissOnClickListener());
  }

  public static void showAlert(Context context, String title, String message, boolean cancelable) {
    showAlert(context, title, message, cancelable, new DismissOnClickListener());
  }

  public static void showAlert(Context context, String title, String message,
      DialogInterface.OnClickListener dismissListener) {
    showAlert(context, title, message, true, dismissListener);
  }

  public static void showAlert(Context context, String title, String message, boolean cancelable, DialogInterface.OnClickListener dismissListener) {
    final AlertDialog alert = getBuilder(context, title, message).setPositiveButton("OK", dismissListener)
        .setCancelable(cancelable).create();
    alert.show();
    // The message TextView is looked up after show(), once the dialog's views exist; the link
    // movement method makes links in the HTML message clickable.
    TextView view = (TextView) alert.findViewById(android.R.id.message);
    view.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
  * Made public to be reused by other Alerts (such as displaying an additional message with a checkbox).
  **/
  public static AlertDialog.Builder getBuilder(Context context, String title, String message) {
    // Message text goes through Html.fromHtml, so its markup is rendered; the title is set only
    // when it is non-null.
    AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(Html.fromHtml(message));
    if (title != null) {
      builder.setTitle(title);
    }
    return builder;
  }


  public static class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
    }
  }

}
