/*
 * Holds an inbox's sync state: its id, when it last synced and the handle from that sync, stored
 * in columns id, last_sync_at and last_sync_handle. It supplies the three parallel arrays
 * DatabaseObject needs and adds typed accessors over the shared value map.
 */
package com.tordevio.sdk.messaging;

import android.database.Cursor;

import java.text.ParseException;
import java.util.Date;

public class Inbox extends DatabaseObject {

    @Override
    protected String[] getColumnNames() {
        // The order must match the other two arrays. Index 1 pairs lastSyncAt with last_sync_at
        // and DATE, so last_sync_at is stored as formatted text.
        return new String[] { "id",
                              "last_sync_at",
                              "last_sync_handle" };
    }

    @Override
    protected String[] getPropertyNames() {
        return new String[] { "id",
                              "lastSyncAt",
                              "lastSyncHandle" };
    }

    @Override
    protected PropertyType[] getPropertyTypes() {
        return new PropertyType[] { PropertyType.INTEGER,
                                    PropertyType.DATE,
                                    PropertyType.STRING  };
    }

    /** Last sync date
     */
    public Date getLastSyncAt()
    {
        return dateValueForProperty( "lastSyncAt" );
    }

    public void setLastSyncAt( Date value )
    {
        // Setting the value marks the property dirty, so a later toContentValues on a loaded inbox
        // sends this column.
        setValueForProperty( "lastSyncAt", value );
    }

    public String getLastSyncHandle()
    {
        return stringValueForProperty( "lastSyncHandle" );
    }

    public void setLastSyncHandle( String value )
    {
        setValueForProperty( "lastSyncHandle", value );
    }

    public static Inbox inboxFromCursor( Cursor c ) throws ParseException
    {
        Inbox msg = new Inbox();
        // Uses this class's three-column mapping, unlike DatabaseObject.fromCursor, which reads
        // only the id.
        msg.fillFromCursor( c );
        return msg;
    }

}
