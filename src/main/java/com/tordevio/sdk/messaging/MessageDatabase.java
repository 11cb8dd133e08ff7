/*
 * Stores messages and a single inbox sync record in a local SQLite database through Android's
 * open-helper lifecycle: fresh installs get the full schema in onCreate, and older databases are
 * brought forward step by step in onUpgrade. Dates are written as GMT text through one shared
 * formatter guarded by a lock. Query methods return cursors that the caller must close, while find
 * methods map single rows to Message or Inbox objects. Sync code relies on local and synced
 * timestamps: rows are listed for sync when a local change is newer than its synced time, and
 * purged once the deletion has been synced. Every public data method is synchronized on the
 * helper.
 */
package com.tordevio.sdk.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MessageDatabase extends SQLiteOpenHelper {

  private static String DATABASE_NAME = "messages";
  private static final int DATABASE_VERSION = 3;

  private static final String MESSAGES_TABLE_NAME = "messages";
  private static final String MESSAGES_TABLE_CREATE =
                "CREATE TABLE " + MESSAGES_TABLE_NAME + " ( " +
                "id INTEGER PRIMARY KEY, " +
                " parent_id TEXT, " +
                " server_id TEXT, " +
                "latest_reply_id INTEGER, " +
                "body TEXT NOT NULL, " +
                "body_preview TEXT, " +
                "subject TEXT, " +
                "sender TEXT, " +
                "sent_at TEXT, " +
                "read_at TEXT, " +
                "deleted_at TEXT, " +
                "read_synced_at TEXT, " +
                "deleted_synced_at TEXT, " +
                "response_type TEXT, " +
                "response_id TEXT);";

  private static final String INBOXES_TABLE_NAME = "inboxes";
  private static final String INBOXES_TABLE_CREATE =
                "CREATE TABLE " + INBOXES_TABLE_NAME + " ( " +
                "id INTEGER PRIMARY KEY, " +
                " last_sync_at TEXT, " +
                "last_sync_handle TEXT);";

  /**
   * SimpleDateFormat keeps mutable parse state, so every use of the shared dateFormat must hold
   * this lock.
   */
  protected static final Object dateFormatLock = new Object();
  /**
   * Eight S letters zero-pad the millisecond value to eight digits: 5 ms formats as
   * "...05.00000005", and parsing reads those digits back as 5 ms.
   */
  protected static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSSSS", Locale.US);

  static { 
    // Fixed to GMT so stored text does not depend on the device's zone.
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Returns null for null input rather than throwing; a malformed string raises ParseException to
   * the caller.
   */
  protected static Date parseDate(String raw) 
      throws ParseException {
    Date date = null;
    synchronized (dateFormatLock) {
      if (raw != null) date = dateFormat.parse(raw);
    }
    return date;
  }

  /**
   * Null in gives null out, which stores the column as NULL (for example an unread read_at).
   */
  protected static String formatDate(Date date) {
    String dateString = null;
    synchronized (dateFormatLock) {
      if (date != null) dateString = dateFormat.format(date);
    }
    return dateString;
  }

  MessageDatabase(Context context) {
    // The version number here is what decides whether onCreate or onUpgrade runs when the database
    // is first opened.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Builds the current schema and all three indexes at once, so a fresh database never passes
    // through onUpgrade's ALTER steps.
    db.execSQL(MESSAGES_TABLE_CREATE);
    db.execSQL(INBOXES_TABLE_CREATE);
    db.execSQL(MESSAGES_SERVER_ID_INDEX_MIGRATION);
    db.execSQL(MESSAGES_PARENT_ID_INDEX_MIGRATION);
    db.execSQL(MESSAGES_LATEST_REPLY_ID_INDEX_MIGRATION);
  }

  public void destroy(Context context) {
    // deleteDatabase removes the file by name; the logged boolean is false if nothing was deleted.
    boolean result = context.deleteDatabase(DATABASE_NAME);
    Log.v("eleos-mob-sdk.messaging", "Deleted database: " + result);
  }

  private static final String MESSAGES_RESPONSE_TYPE_MIGRATION =
          "ALTER TABLE " + MESSAGES_TABLE_NAME + " ADD COLUMN response_type TEXT;";
  private static final String MESSAGES_RESPONSE_ID_MIGRATION =
          "ALTER TABLE " + MESSAGES_TABLE_NAME + " ADD COLUMN response_id TEXT;";
  private static final String MESSAGES_PARENT_ID_MIGRATION =
          "ALTER TABLE " + MESSAGES_TABLE_NAME + " ADD COLUMN parent_id TEXT;";
  private static final String MESSAGES_PARENT_ID_INDEX_MIGRATION =
          "CREATE INDEX messages_on_parent_id ON " + MESSAGES_TABLE_NAME + " (parent_id);";
  private static final String MESSAGES_SERVER_ID_INDEX_MIGRATION =
          "CREATE INDEX messages_on_server_id ON " + MESSAGES_TABLE_NAME + " (server_id);";
  private static final String MESSAGES_LATEST_REPLY_ID_MIGRATION =
          "ALTER TABLE " + MESSAGES_TABLE_NAME + " ADD COLUMN latest_reply_id INTEGER;";
  private static final String MESSAGES_LATEST_REPLY_ID_INDEX_MIGRATION =
          "CREATE INDEX messages_on_latest_reply_id ON " + MESSAGES_TABLE_NAME + " (latest_reply_id);";

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("eleos-mob-sdk.messaging", "UPGRADING DB from version " + oldVersion + 
                                    " to " + newVersion);

    // Cases fall through on purpose: a version 1 database runs the case 1 steps and then the case
    // 2 steps, and a version 2 database runs only case 2. newVersion is only logged.
    switch (oldVersion) {
      case 1: 
        // mark messages with null bodies as deleted
        ContentValues markAsDeletedFixBody = new ContentValues();
        // Rows with a null body get an empty body and are stamped deleted now, so they drop out of
        // the deleted_at-is-null queries below.
        markAsDeletedFixBody.put("deleted_at", formatDate(new Date()));
        markAsDeletedFixBody.put("body", "");

        int count = db.update(MESSAGES_TABLE_NAME, markAsDeletedFixBody, "body is null", null);

        // add response columns
        db.execSQL(MESSAGES_RESPONSE_TYPE_MIGRATION);
        Log.v("eleos-mob-sdk.messaging", "Migrated: " + MESSAGES_RESPONSE_TYPE_MIGRATION);

        db.execSQL(MESSAGES_RESPONSE_ID_MIGRATION);
        Log.v("eleos-mob-sdk.messaging", "Migrated: " + MESSAGES_RESPONSE_ID_MIGRATION);

        Log.i("eleos-mob-sdk.messaging", "Upgraded database: fixed " + 
                                        count + " messages with null bodies");

      case 2: 
        // add reply columns and indexes
        db.execSQL(MESSAGES_PARENT_ID_MIGRATION);
        Log.v("eleos-mob-sdk.messaging", "Migrated: " + MESSAGES_PARENT_ID_MIGRATION);

        db.execSQL(MESSAGES_LATEST_REPLY_ID_MIGRATION);
        Log.v("eleos-mob-sdk.messaging", "Migrated: " + MESSAGES_LATEST_REPLY_ID_MIGRATION);

        // The three indexes are created after both ALTERs because parent_id and latest_reply_id
        // must exist before they can be indexed.
        db.execSQL(MESSAGES_SERVER_ID_INDEX_MIGRATION);
        Log.v("eleos-mob-sdk.messaging", "Migrated: " + MESSAGES_SERVER_ID_INDEX_MIGRATION);

        db.execSQL(MESSAGES_PARENT_ID_INDEX_MIGRATION);
        Log.v("eleos-mob-sdk.messaging", "Migrated: " + MESSAGES_PARENT_ID_INDEX_MIGRATION);

        db.execSQL(MESSAGES_LATEST_REPLY_ID_INDEX_MIGRATION);
        Log.v("eleos-mob-sdk.messaging", "Migrated: " + MESSAGES_LATEST_REPLY_ID_INDEX_MIGRATION);

        Log.i("eleos-mob-sdk.messaging", "Upgraded database.");

    }
  }

  public synchronized int getUnreadMessageCount() {
    SQLiteDatabase db = getReadableDatabase();

    // count() always yields exactly one row, so moveToFirst below always lands on it. Only
    // top-level messages count, since replies carry a parent_id.
    Cursor cursor = db.rawQuery(
        "select count(id) from messages" +
        " where read_at is null" +
        " and deleted_at is null" + 
        " and parent_id is null",
        null);

    cursor.moveToFirst();

    int count = cursor.getInt(0);

    cursor.close();

    return count;
  }

  public synchronized int getMessageCount() {
    // Counts the rows of allMessagesCursor, so unlike the unread count it also includes undeleted
    // rows whose parent_id is 'new'.
    Cursor cursor = allMessagesCursor();
    cursor.moveToFirst();
    int count = cursor.getCount();
    cursor.close();

    return count;
  }

  public synchronized Cursor allMessagesCursor() {
    SQLiteDatabase db = getReadableDatabase();

    // The _id alias is the column name Android's CursorAdapter requires. The left join fetches the
    // preview of the row named by latest_reply_id, which is null when there is no reply. sent_at
    // is TEXT, so the newest-first order is a string comparison.
    Cursor cursor = db.rawQuery(
      "select m.id _id, m.id, m.parent_id, m.server_id, m.body_preview, m.subject, m.sender, " +
      "m.sent_at, m.read_at, m.deleted_at, m.read_synced_at, m.deleted_synced_at, " +
      "m.response_type, m.response_id,  m.latest_reply_id,  r.body_preview as reply_body_preview" +
      " from messages m " + 
      "  left join messages r on m.latest_reply_id = r.id " +
      " where m.deleted_at is null " + 
      "   and (m.parent_id is null or m.parent_id = 'new')" +
      " order by m.sent_at desc", 
    null);

    return cursor;
  }

  public synchronized Cursor allMessagesNeedingSyncCursor() {
    SQLiteDatabase db = getReadableDatabase();

    // Lists three kinds of row: read locally after its last read sync, deleted locally after its
    // last delete sync, and replies (with parent_id) that have no server_id yet. The timestamp
    // tests compare text.
    Cursor cursor = db.rawQuery(
      "select " +
      "id _id, id, parent_id, server_id, body_preview, body, subject, sender, " +
      "sent_at, read_at, deleted_at, read_synced_at, deleted_synced_at, " +
      "response_type, response_id" +
      " from messages" +
      " where (read_at is not null " + 
      "       and (read_synced_at is null or read_synced_at < read_at))" +
      "       or (deleted_at is not null " + 
      "          and (deleted_synced_at is null or deleted_synced_at < deleted_at))" +
      "       or (server_id is null " +
      "          and parent_id is not null);",
    null);

    return cursor;
  }

  // return a cursor for the latest reply to each message whose
  // parent is stored locally.
  public synchronized Cursor latestRepliesAndParents() {
    SQLiteDatabase db = getReadableDatabase();

    // The self-join finds any sibling reply sent strictly later; keeping rows where none exists
    // leaves the newest reply per parent. Example: replies at 10:00 and 10:05 to parent P; the
    // 10:00 row matches the 10:05 row and is dropped, and the 10:05 row is kept. The parent join
    // keeps only replies whose parent's server_id is stored locally.
    Cursor cursor = db.rawQuery(
      "select " +
      "m.id _id, m.id, m.parent_id, m.server_id, m.body_preview, m.subject, m.sender, " +
      "m.sent_at, m.read_at, m.deleted_at, m.read_synced_at, m.deleted_synced_at, " +
      "m.response_type, m.response_id " +
      " from messages m " +
      "  left join messages latest " +
      "     on (m.parent_id = latest.parent_id and latest.sent_at > m.sent_at) " +
      "  left join messages parent " +
      "     on m.parent_id = parent.server_id " +
      " where m.parent_id is not null " +
      "  and parent.id is not null " +
      "  and latest.sent_at is null",
      null);

    return cursor;
  }

  // return a cursor for messages that are a reply to the passed in message
  public synchronized Cursor repliesForMessage(Message message) {
    SQLiteDatabase db = getReadableDatabase();

    // Replies point at their parent's server_id, not its local id, so a message with no server id
    // matches no rows here.
    Cursor cursor = db.rawQuery(
      "select " +
      "id _id, id, parent_id, server_id, body_preview, body, subject, sender, " +
      "sent_at, read_at, deleted_at, read_synced_at, deleted_synced_at, " +
      "response_type, response_id" +
      " from messages" +
      " where parent_id = ?" +
      " order by sent_at asc",
      new String[] { message.getServerId() });

    return cursor;
  }

  public synchronized void linkReplies() {
    Cursor cursor = latestRepliesAndParents();
    // Positions before the first row so the loop's first moveToNext visits row 0.
    cursor.moveToPosition(-1);

    SQLiteDatabase db = getWritableDatabase();
    try {
      // All parent updates share this transaction; updateLocalMessage's own begin/end nests inside
      // it on the same connection.
      db.beginTransaction();

      while (cursor.moveToNext()) {
        Message m = Message.messageFromCursor(cursor);
        Message parent = findMessageByServerId(m.getParentId());
        // Stores the reply's local id, which is what allMessagesCursor joins on to show
        // reply_body_preview.
        parent.setLatestReplyId(m.getId());
        updateLocalMessage(parent);
      }

      // Reached only when no exception was thrown; otherwise endTransaction rolls back every
      // parent update made in the loop.
      db.setTransactionSuccessful();
    } catch (Exception ex) {
      Log.e("eleos-mob-sdk.messaging", "Couldn't read message from database", ex);
    } finally {
      db.endTransaction();
    }

    cursor.close();
  }

  public synchronized int purgeDeletedMessages() {
    SQLiteDatabase db = getWritableDatabase();

    // First removes rows whose deletion has already been synced to the server.
    int affected = db.delete(MESSAGES_TABLE_NAME, 
         "deleted_at is not null and deleted_synced_at is not null and deleted_synced_at >= deleted_at", null);

    // Then removes replies whose parent server_id matches no stored row, except rows marked 'new'.
    // Because this runs after the first delete, replies to just-purged parents go in the same
    // call. Example: 3 synced deletions plus 2 orphans returns 5.
    affected += db.delete(MESSAGES_TABLE_NAME, 
         "(parent_id is not null and parent_id != 'new') and " +
         "not exists(select id from messages as m2 " +
         " where m2.server_id = " + MESSAGES_TABLE_NAME + ".parent_id)", null);

    Log.v("eleos-mob-sdk.messaging", "Purged " + affected + " junk messages.");
    return affected;
  }

  public synchronized Message findMessageByLocalId(Integer id) throws ParseException {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from messages where id = ?", new String[] { id.toString() });

    Message result = null;
    try {
      // Returns null when no row matches; the finally block closes the cursor even if mapping
      // throws ParseException.
      if (cursor.moveToFirst()) result = Message.messageFromCursor(cursor);
    } finally {
      cursor.close();
    }

    return result;
  }

  public synchronized Message findMessageByServerId(String serverId) throws ParseException {
    SQLiteDatabase db = getReadableDatabase();
    // If several rows share the server_id, whichever row the cursor returns first is used.
    Cursor cursor = db.rawQuery("select * from messages where server_id = ?", new String[] { serverId });

    Message result = null;
    try {
      if (cursor.moveToFirst()) result = Message.messageFromCursor(cursor);
    } finally {
      cursor.close();
    }

    return result;
  }

  public synchronized void createOrUpdateMessage(Message message) {
    // Server-known messages are keyed by server_id for updates, so a message without one cannot be
    // stored here; locally authored messages go through createLocalMessage.
    if (message.getServerId() == null)
      throw new IllegalArgumentException("Message must have a server ID" +
                                          " before being stored.");

    ContentValues values = message.toContentValues();
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      if (message.isNew()) {
        db.insert(MESSAGES_TABLE_NAME, null, values);
      } else {
        // Updates every row carrying this server_id and leaves the local id unchanged.
        db.update(MESSAGES_TABLE_NAME,
                  values,
                  "server_id = ?", 
                  new String[] { message.getServerId() });
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public synchronized long createLocalMessage(Message message) {
    // Local messages get their server id later, once synced; until then they show up in
    // allMessagesNeedingSyncCursor if they are replies.
    if (message.getServerId() != null)
      throw new IllegalArgumentException("Message should not already have a server ID.");

    ContentValues values = message.toContentValues();
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    long result = 0;
    try {
      // The result is SQLite's new row id, or -1 if the insert failed.
      result = db.insert(MESSAGES_TABLE_NAME, null, values);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return result;
  }

  public synchronized void updateLocalMessage(Message message) {
    ContentValues values = message.toContentValues();
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      // Matches on the local primary key, so this also works for rows that have no server_id yet.
      db.update(MESSAGES_TABLE_NAME, values, "id = ?",
                new String[] { Long.toString(message.getPrimaryKey()) });
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public synchronized Inbox findOrCreateInbox() {
    Inbox inbox = null;

    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = db.rawQuery("select * from " + INBOXES_TABLE_NAME, null);

    try {
      // Only the first inbox row is read; the table is treated as holding a single inbox.
      if (cursor.moveToFirst()) inbox = Inbox.inboxFromCursor(cursor);
    } catch (ParseException ex) {
      Log.e("eleos-mob-sdk.messaging", "Invalid inbox, recreating.", ex);
      // Unreadable inbox data is logged and a delete is issued on the inbox table, so the next
      // save starts over.
      db.delete(INBOXES_TABLE_NAME, "", null);
    } finally {
      cursor.close();
    }

    // A new Inbox is not written here; it is stored only when passed to createOrUpdateInbox.
    if (inbox == null) inbox = new Inbox();

    return inbox;
  }

  public synchronized void createOrUpdateInbox(Inbox inbox) {
    ContentValues values = inbox.toContentValues();
    Log.v("eleos-mob-sdk.messaging", "Inbox values: " + values);
    SQLiteDatabase db = getWritableDatabase();

    db.beginTransaction();
    try {
      if (inbox.isNew()) {
        long id = db.insert(INBOXES_TABLE_NAME, null, values);
        // insert returns -1 on failure; throwing skips setTransactionSuccessful, so the
        // transaction rolls back.
        if (id < 0) throw new RuntimeException("Unable to insert inbox.");
        // Recording the new key makes the inbox not new, so later saves take the update branch.
        inbox.setPrimaryKey((int) id);
      } else {
        db.update(
          INBOXES_TABLE_NAME, 
          values,
          "id = ?",
          new String[] { String.valueOf(inbox.getPrimaryKey()) });
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
