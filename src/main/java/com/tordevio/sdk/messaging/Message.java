/*
 * Message record built on DatabaseObject's generic property storage: three parallel arrays map
 * each column name to a property name and a stored type, and every accessor reads or writes by
 * property name. Instances are filled from a database cursor, from a server JSON object through
 * parseJSON, or from a Parcel. Derived checks such as isRead, isSent and canRespond look only at
 * which properties are set and at their values.
 */
package com.tordevio.sdk.messaging;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object to manage an incoming or outgoing message.
 *
 * <p>Responsible for creating instances of a message from multiple sources including a Cursor and
 * an API response.
 */
public class Message extends DatabaseObject implements Parcelable {
  public static final String RESPONSE_TYPE_BOOLEAN = "boolean";
  public static final String RESPONSE_TYPE_TEXT = "text";

  public Message() {}

  /**
   * This array, getPropertyNames and getPropertyTypes are matched by index, so a new column needs
   * an entry at the same position in all three; for example, index 8 pairs column "sent_at" with
   * property "sentAt" and type DATE.
   */
  @Override
  protected String[] getColumnNames() {
    return new String[] {
      "id",
      "parent_id",
      "server_id",
      "latest_reply_id",
      "body",
      "body_preview",
      "subject",
      "sender",
      "sent_at",
      "read_at",
      "deleted_at",
      "read_synced_at",
      "deleted_synced_at",
      "response_type",
      "response_id"
    };
  }

  @Override
  protected String[] getPropertyNames() {
    return new String[] {
      "id",
      "parentId",
      "serverId",
      "latestReplyId",
      "body",
      "bodyPreview",
      "subject",
      "sender",
      "sentAt",
      "readAt",
      "deletedAt",
      "readSyncedAt",
      "deletedSyncedAt",
      "responseType",
      "responseId"
    };
  }

  @Override
  protected DatabaseObject.PropertyType[] getPropertyTypes() {
    // Only the local id and latestReplyId are stored as integers; parentId and serverId are
    // strings.
    return new DatabaseObject.PropertyType[] {
      DatabaseObject.PropertyType.INTEGER,
      DatabaseObject.PropertyType.STRING,
      DatabaseObject.PropertyType.STRING,
      DatabaseObject.PropertyType.INTEGER,
      DatabaseObject.PropertyType.STRING,
      DatabaseObject.PropertyType.STRING,
      DatabaseObject.PropertyType.STRING,
      DatabaseObject.PropertyType.STRING,
      DatabaseObject.PropertyType.DATE,
      DatabaseObject.PropertyType.DATE,
      DatabaseObject.PropertyType.DATE,
      DatabaseObject.PropertyType.DATE,
      DatabaseObject.PropertyType.DATE,
      DatabaseObject.PropertyType.STRING,
      DatabaseObject.PropertyType.STRING
    };
  }

  public Integer getId() {
    return integerValueForProperty("id");
  }

  public String getServerId() {
    return stringValueForProperty("serverId");
  }

  public void setServerId(String serverId) {
    setValueForProperty("serverId", serverId);
  }

  public String getParentId() {
    return stringValueForProperty("parentId");
  }

  public void setParentId(String parentId) {
    setValueForProperty("parentId", parentId);
  }

  public Integer getLatestReplyId() {
    return integerValueForProperty("latestReplyId");
  }

  public void setLatestReplyId(Integer latestReplyId) {
    setValueForProperty("latestReplyId", latestReplyId);
  }

  public String getSender() {
    return stringValueForProperty("sender");
  }

  public void setSender(String sender) {
    setValueForProperty("sender", sender);
  }

  public String getSubject() {
    return stringValueForProperty("subject");
  }

  public void setSubject(String subject) {
    setValueForProperty("subject", subject);
  }

  public String getBody() {
    return stringValueForProperty("body");
  }

  public String getBodyPreview() {
    return stringValueForProperty("bodyPreview");
  }

  /**
   * The preview is the first 1024 characters of the body: a 3000-character body gives a
   * 1024-character preview, a 200-character body is copied whole, and a null body clears the
   * preview.
   */
  public void setBody(String body) {
    setValueForProperty("body", body);

    String preview = null;
    if (body != null) {
      int previewSize = Math.min(body.length(), 1024);
      preview = body.substring(0, previewSize);
    }

    setValueForProperty("bodyPreview", preview);
  }

  public Date getSentAt() {
    return dateValueForProperty("sentAt");
  }

  public void setSentAt(Date sentAt) {
    setValueForProperty("sentAt", sentAt);
  }

  public Date getReadAt() {
    return dateValueForProperty("readAt");
  }

  public void setReadAt(Date readAt) {
    setValueForProperty("readAt", readAt);
  }

  public Date getDeletedAt() {
    return dateValueForProperty("deletedAt");
  }

  public void setDeletedAt(Date deletedAt) {
    setValueForProperty("deletedAt", deletedAt);
  }

  public Date getReadSyncedAt() {
    return dateValueForProperty("readSyncedAt");
  }

  public void setReadSyncedAt(Date syncedAt) {
    setValueForProperty("readSyncedAt", syncedAt);
  }

  public Date getDeletedSyncedAt() {
    return dateValueForProperty("deletedSyncedAt");
  }

  public void setDeletedSyncedAt(Date syncedAt) {
    setValueForProperty("deletedSyncedAt", syncedAt);
  }

  public String getResponseType() {
    return stringValueForProperty("responseType");
  }

  public void setResponseType(String responseType) {
    setValueForProperty("responseType", responseType);
  }

  public String getResponseId() {
    return stringValueForProperty("responseId");
  }

  public void setResponseId(String responseId) {
    setValueForProperty("responseId", responseId);
  }

  public boolean canRespond() {
    return getResponseId() != null;
  }

  /**
   * Both response checks require a responseId first; only then is the type compared with the
   * constants above.
   */
  public boolean requiresBooleanResponse() {
    return canRespond() && (getResponseType().equals(RESPONSE_TYPE_BOOLEAN));
  }

  public boolean requiresTextResponse() {
    return canRespond() && (getResponseType().equals(RESPONSE_TYPE_TEXT));
  }

  public boolean isRead() {
    return getReadAt() != null;
  }

  /**
   * A parentId equal to "new" is what counts as sent; isReply excludes that value, so any other
   * non-null parentId marks a reply.
   */
  public boolean isSent() {
    return "new".equals(getParentId());
  }

  public boolean isDeliveredToServer() {
    return getServerId() != null;
  }

  public boolean isReply() {
    return !isSent() && getParentId() != null;
  }

  /**
   * Reads the raw stored value, so any non-null latestReplyId counts as having replies.
   */
  public boolean hasReplies() {
    return valueForProperty("latestReplyId") != null;
  }

  public static Message messageFromCursor(Cursor cursor) throws ParseException {
    Message msg = new Message();
    msg.fillFromCursor(cursor);

    return msg;
  }

  /**
   * Fills this message from a server object using the client's parsing helpers. The server's read
   * and deleted timestamps act only as flags: when one is present, both the local time and its
   * synced time are set to receivedAt instead of the server value, so the change counts as already
   * synced. Other fields take whatever saneString returns.
   */
  public void parseJSON(MessagingAPIClient client, JSONObject object, Date receivedAt)
      throws JSONException, ParseException {
    String serverId = client.saneString(object, "id");

    setSubject(client.saneString(object, "subject"));
    setServerId(serverId);
    setParentId(client.saneString(object, "parent_id"));
    setSender(client.saneString(object, "sender"));
    setSentAt(client.parsePreciseDate(object, "sent_at"));
    setResponseType(client.saneString(object, "response_type"));
    setResponseId(client.saneString(object, "response_id"));

    Date readAt = client.parsePreciseDate(object, "read_at");
    if (readAt != null) {
      setReadAt(receivedAt);
      setReadSyncedAt(receivedAt);

      Log.v("eleos-mob-sdk.messaging", "Marking message " + serverId + " as read synced at: " + receivedAt);
    }

    Date deletedAt = client.parsePreciseDate(object, "deleted_at");
    if (deletedAt != null) {
      setDeletedAt(receivedAt);
      setDeletedSyncedAt(receivedAt);

      Log.v("eleos-mob-sdk.messaging", "Marking message " + serverId + " as deleted synced at: " + receivedAt);
    }

    String body = client.saneString(object, "body");
    // An absent body leaves any existing body and preview untouched.
    if (body != null) {
      setBody(body);
    }
  }

  @Override
  public String toString() {
    // Lists every property as name=value in column order.
    StringBuilder str = new StringBuilder("Message [");
    for (int i = 0; i < getPropertyNames().length; i++) {
      String prop = getPropertyNames()[i];
      str.append(prop).append("=").append(valueForProperty(prop)).append(" ");
    }
    str.append("]");
    return str.toString();
  }

  /**
   * Rebuilds the property values through DatabaseObject; CREATOR below uses this constructor when
   * Android unparcels a Message.
   */
  public Message(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<Message> CREATOR =
      new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
          return new Message(in);
        }

        public Message[] newArray(int size) {
          return new Message[size];
        }
      };
}
