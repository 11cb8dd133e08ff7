/*
 * Static helpers that read Message rows from a cursor by position. Each one accepts a null cursor,
 * and a row that fails to parse is logged and skipped instead of being thrown.
 */
package com.tordevio.sdk.messaging;

import android.database.Cursor;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A helper class to return an object for the appropriate position of a Cursor.
 */
public class MessageCursor {
  /**
   * Returns null for a null cursor, an out-of-range position or a parse failure; the message holds
   * only the columns present in the cursor.
   */
  public static Message loadShallowMessageAtPosition(Cursor cursor, int position) {
    Message message = null;

    if (cursor != null) {
      try {
        if (cursor.moveToPosition(position)) {
          message = Message.messageFromCursor(cursor);
        }
      } catch (ParseException e) {
        Log.e("eleos-mob-sdk.messaging", "Unable to load message at position " + position + ": ", e);
      }
    }

    return message;
  }

  /**
   * The row is read only for its local id; the full message is then loaded from the database by
   * that id.
   */
  public static Message loadMessageAtPosition(Cursor cursor, MessageDatabase db, int position) {
    Message message = null;

    if (cursor != null) {
      try {
        if (cursor.moveToPosition(position)) {
          Message shallowMessage = Message.messageFromCursor(cursor);
          message = db.findMessageByLocalId(shallowMessage.getId());
        }
      } catch (ParseException e) {
        Log.e("eleos-mob-sdk.messaging", "Unable to load message at position " + position + ": ", e);
      }
    }

    return message;
  }

  /**
   * Moves the cursor through every row from the first and returns, in cursor order, the positions
   * whose id is in messageIds; ids {4, 9} found at rows 0 and 3 give [0, 3], and a null or empty
   * cursor gives an empty list.
   */
  public static List<Integer> findMessagePositions(Cursor cursor, Set<Integer> messageIds) {
    List<Integer> positions = new ArrayList<Integer>();

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
          try {
            Message m = Message.messageFromCursor(cursor);
            if (messageIds.contains(m.getId())) {
              positions.add(cursor.getPosition());
            }
          } catch (ParseException e) {
            Log.e("eleos-mob-sdk.messaging", "Unable to load message at position " + cursor.getPosition() + ": ", e);
          }

          // Advancing outside the try lets the loop move past a row that failed to parse.
          cursor.moveToNext();
        }
      }
    }

    return positions;
  }
}
