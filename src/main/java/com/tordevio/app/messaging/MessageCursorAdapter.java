/*
 * Binds message rows from a cursor into the list item layout and tracks which rows are checked.
 * Checks live in a sparse map keyed by cursor position that holds only true entries, because
 * unchecking deletes the key. The activity reads and rewrites this map around cursor changes.
 * bindView parses each row, wires its checkbox, and shows a progress bar instead of the checkbox
 * for sent messages not yet delivered. It also picks the background for unread received messages
 * and fills in the sender, preview and date text.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.tordevio.sdk.messaging.Message;
import com.eldanor.mobile.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageCursorAdapter extends ResourceCursorAdapter {

    protected DateFormat dateFormat;
    protected DateFormat timeFormat;
    /**
     * Start of today in the default time zone, computed once when the adapter is built; rows sent
     * before it show a date and later ones show a time.
     */
    protected Date todayMidnight;

    protected View.OnClickListener onClickListener;

    protected SparseBooleanArray checked;

    MessageCursorAdapter(Context context, Cursor cursor) {
        super(context, R.layout.list_item_message, cursor);

        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        Calendar date = Calendar.getInstance();

        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        todayMidnight = date.getTime();

        checked = new SparseBooleanArray();
    }

    public List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < checked.size(); i++) {
            // Each stored key maps to true, so every key becomes a position.
            if (checked.get(checked.keyAt(i))) positions.add(checked.keyAt(i));
        }

        return positions;
    }

    public void setCheckedPositions(List<Integer> positions) {
        checked.clear();
        // Repeated positions collapse into a single entry.
        for (int i : positions) checked.put(i, true);
    }

    public void clearCheckedPositions() {
        checked.clear();
    }

    public boolean areAnyChecked() {
        // Counting keys works only because unchecked positions are deleted rather than stored as
        // false.
        return checked.size() > 0;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            final Message message = Message.messageFromCursor(cursor);

            final CheckBox checkbox = (CheckBox)view.findViewById(com.tordevio.sdk.auth.R.id.checkbox);
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.sendingProgressBar);

            // The position is captured per bind, and the listener is replaced on each rebind
            // because row views are recycled.
            final int pos = cursor.getPosition();

            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (checkbox.isChecked()) checked.put(pos, true);
                    else checked.delete(pos);
                    // The activity's listener runs after the map is updated, so its menu refresh
                    // sees the new state.
                    if (onClickListener != null) onClickListener.onClick(v);
                }
            });
            // A position missing from the map reads as false; setChecked does not fire the click
            // listener, so restoring a recycled row leaves the map unchanged.
            checkbox.setChecked(checked.get(pos));

            if(message.isSent() && !message.isDeliveredToServer()) {
                checkbox.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            if (!message.isRead() && !message.isSent())
                view.setBackgroundResource(R.drawable.list_selector_unread_holo_light);
            else
                view.setBackgroundResource(R.drawable.list_selector_holo_light);

            TextView senderTextView = (TextView)view.findViewById(R.id.senderTextView);
            if(message.isSent())
                senderTextView.setText("To: Dispatch");
            else
                senderTextView.setText(message.getSender());

            String bodyPreview;
            if ( message.hasReplies() ) {
                // Messages with replies preview the cursor's reply column directly, prefixed with
                // a hook arrow; sent messages without replies get an up arrow instead.
                int contentColumn = cursor.getColumnIndex("reply_body_preview");
                String contentPreReply = cursor.getString(contentColumn);
                bodyPreview = "\u21AA "+contentPreReply;
            } else
                if ( message.isSent() )
                    bodyPreview = "\u2191  "+message.getBodyPreview();
                else
                    bodyPreview = message.getBodyPreview();

            TextView previewTextView = (TextView)view.findViewById(R.id.messagePreviewTextView);
            String preview;
            // For example, subject "Hi" with body preview "See you" gives "Hi\nSee you"; with no
            // subject the preview is the body preview alone.
            if ( message.getSubject() != null ) {
                preview = message.getSubject();
                if ( bodyPreview != null ) preview += "\n" + bodyPreview;
            } else
                preview = bodyPreview;

            previewTextView.setText(preview);

            TextView sentDateTextView = (TextView)view.findViewById(R.id.messageSentDateTextView);
            Date sentAt = message.getSentAt();
            // A message sent yesterday at 23:00 shows its date, and one sent today at 01:00 shows
            // its time.
            if ( sentAt.before(todayMidnight) ) {
                sentDateTextView.setText(dateFormat.format(sentAt));
            } else {
                sentDateTextView.setText(timeFormat.format(sentAt));
            }
        } catch ( ParseException e ) {
            // A row that fails to parse stops binding with an unchecked exception instead of
            // showing a partial row.
            throw new RuntimeException("Error displaying message.", e);
        }
    }

}
