/*
 * Renders a conversation's transactions as list rows. Chat-form transactions become a single
 * message row that can reuse a recycled view. Every other transaction becomes a newly inflated
 * block with one label and value row for each shown field of its form version. Both kinds of row
 * show a sent time or a sending label from createTimeString, and both pass their text through
 * Presenter.linkify with the client key.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.util.CheckableFrameLayout;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;
import com.google.gson.JsonElement;
import com.eldanor.mobile.R;

import java.util.List;

import javax.inject.Inject;

public class ConversationDetailAdapter extends InjectingArrayAdapter<Tx> {
  @Inject protected IConfig mConfig;

  /**
   * This is the same list handed to the superclass, and getView reads items from it by position.
   */
  protected List<Tx> mItems;

  public ConversationDetailAdapter(Context context, List<Tx> items) {
    super(context, 0, items);

    mItems = items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    Tx item = mItems.get(position);
    boolean isChat = item.getFormVersion().isChatForm();

    // Rows that are not chat rows ignore convertView and build a new container on every call, with
    // their field rows added to it.
    if (!isChat) {
      view = createFieldListView(item);

    } else {
      // A convertView is reused only when it is a CheckableFrameLayout; anything else, such as a
      // field block from recycling, is replaced by a new message row.
      if (convertView == null || !(convertView instanceof CheckableFrameLayout)) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_transaction_message, null);
       }

      Presenter p = new Presenter(convertView);

      TextView excerpt = (TextView) convertView.findViewById(R.id.label_excerpt);
      // Lifts any line limit so that the whole message text is shown.
      excerpt.setMaxLines(Integer.MAX_VALUE);

      // Unsupported form versions show a notice formatted with the app name in place of the
      // transaction text, and that notice is not linkified.
      if (!item.getFormVersion().isSupported()) {
        Resources res = getContext().getResources();
        excerpt.setText(
            String.format(
                res.getString(R.string.message_unsupported_form_version_long),
                res.getString(com.tordevio.sdk.auth.R.string.app_name)));
      } else {
        excerpt.setText(item.toString(getContext()));
        p.linkify(R.id.label_excerpt, mConfig.getClientKey());
      }

      TextView sentDate = (TextView) convertView.findViewById(R.id.label_sent_date);
      sentDate.setText(createTimeString(item, getContext()));

      TextView title = (TextView) convertView.findViewById(R.id.label_title);
      // Message rows leave the title blank.
      title.setText("");
      view = convertView;
    }

    return view;
  }

  private String createTimeString(Tx item, Context context) {
    String output;
    // A transaction that is still being sent shows the sending label instead of its composed time.
    if (item.isSending()) {
      output = context.getResources().getString(R.string.label_sending);
    } else {
      output = Presenter.formatToYesterdayOrToday(DateFormat.getDateFormat(context), DateFormat.getTimeFormat(context), item.getComposedAt());
    }
    return output;
  }

  private View createFieldListView(Tx item) {
    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.transaction_field_container, null);

    ViewGroup container = (ViewGroup)convertView.findViewById(R.id.field_container);
    TextView timeView = (TextView) convertView.findViewById(R.id.field_timestamp);
    timeView.setText(createTimeString(item, getContext()));

    for(Field field : item.getFormVersion().getFields()) {
      String label = field.getLabel();

      Log.d(mConfig.getTag(), "Found label: " + label);

      JsonElement value = item.getValue(field.getCode());
      // A missing value becomes an empty string, so that field is shown only when it is marked
      // visible when empty.
      String val = "";

      if(value != null) {
        val = field.getFieldType().valueToString(getContext(), field, value);
      }

      // Example: a value of three spaces trims to length 0, so its row is skipped unless
      // getVisibleIfEmpty returns true.
      if(val.trim().length() > 0 || field.getVisibleIfEmpty()) {

        Log.d(mConfig.getTag(), "Found value: " + val);
        View fieldView = LayoutInflater.from(getContext()).inflate(R.layout.transaction_field_detail, null);
        TextView labelView = (TextView)fieldView.findViewById(R.id.field_label);
        TextView valueView = (TextView)fieldView.findViewById(R.id.field_text);
        labelView.setText(label);
        valueView.setText(val);

        Presenter p = new Presenter(fieldView);
        p.linkify(R.id.field_text, mConfig.getClientKey());
        container.addView(fieldView);
      }
    }

    return convertView;
  }

}
