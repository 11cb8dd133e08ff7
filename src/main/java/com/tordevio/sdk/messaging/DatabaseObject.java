/*
 * Generic record that keeps its properties in a map from name to value and converts them to and
 * from SQLite rows and Android parcels. Subclasses describe a record with three parallel arrays:
 * property names, column names and types. Every conversion builds its lookup maps from those
 * arrays, index by index. Setters record changed properties in a dirty set, so toContentValues
 * writes every property for a record without an id but only the changed ones for an existing
 * record. Rows come in through fillFromCursor; parcels go out through writeToParcel and come back
 * through the Parcel constructor, and both must visit properties in the same order.
 */
package com.tordevio.sdk.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DatabaseObject implements Parcelable
{
    public enum PropertyType { STRING, INTEGER, DATE };

    /**
     * Keys are property names, not column names. A key mapped to null reads the same as a missing
     * key for isNew and the typed getters.
     */
    protected Map<String, Object> values = new HashMap<String, Object>();
    /**
     * Holds names changed through setValueForProperty. The Parcel constructor and fillFromCursor
     * write to values directly, so neither marks anything dirty.
     */
    protected Set<String> dirtyProperties = new HashSet<String>();

    DatabaseObject()
    {
    }

    protected DatabaseObject( Parcel p )
    {
        // Properties are read in getPropertyNames order, the same order writeToParcel writes them,
        // because the parcel carries no names.
        Collection<String> propertiesToUnparcel = Arrays.asList( getPropertyNames() );
        Map<String,PropertyType> propertiesToTypes = propertiesToTypes();

        for( String property : propertiesToUnparcel )
        {
            PropertyType type = propertiesToTypes.get( property );
            unparcelProperty( property, type, p );
        }
    }

    protected void markDirty( String forProperty )
    {
        dirtyProperties.add( forProperty );
    }

    protected void setValueForProperty( String property, Object value )
    {
        values.put( property, value );
        markDirty( property );
    }

    protected void setPrimaryKey( int pk )
    {
      // The id is stored without markDirty, so toContentValues does not send it again for an
      // existing record.
      values.put( "id", pk );
    }

    protected long getPrimaryKey()
    {
      return integerValueForProperty( "id" );
    }

    protected Object valueForProperty( String property )
    {
        return values.get( property );
    }

    protected String stringValueForProperty( String property )
    {
        // Any stored value of another type, such as an Integer under a string property, yields
        // null rather than a ClassCastException; the date and integer getters below work the same
        // way.
        Object value = valueForProperty( property );
        if( value instanceof String ) value = (String)value;
        else value = null;

        return (String)value;
    }

    protected Date dateValueForProperty( String property )
    {
        Object value = valueForProperty( property );
        if( value instanceof Date ) value = (Date)value;
        else value = null;

        return (Date)value;
    }

    protected Integer integerValueForProperty( String property )
    {
        Object value = valueForProperty( property );
        if( value instanceof Integer ) value = (Integer)value;
        else value = null;

        return (Integer)value;
    }

    /** Indicates if the object already exists in the database.
     *
     * @return <code>true</code> if the object does not have a primary
     *         key assigned, <code>false</code> if it does.
     */
    public boolean isNew()
    {
        return( valueForProperty( "id" ) == null );
    }

    public android.content.ContentValues toContentValues()
    {
        // A new record writes all declared properties, so the insert is complete. An existing
        // record writes only dirty ones, so an update touches only changed columns. For an Inbox
        // after setLastSyncHandle("h"), a new one writes id, last_sync_at and last_sync_handle,
        // while a loaded one writes only last_sync_handle.
        Collection<String> propertiesToSave = (isNew() ? Arrays.asList( getPropertyNames() ) : dirtyProperties );
        Map<String,String> propertyToColumnMap = propertiesToColumns();
        Map<String,PropertyType> propertiesToTypes = propertiesToTypes();

        ContentValues cv = new ContentValues();

        for( String property : propertiesToSave )
        {
            String column = propertyToColumnMap.get( property );
            PropertyType type = propertiesToTypes.get( property );

            // A property with no mapped column, such as a dirty name that is not in
            // getPropertyNames, is skipped rather than written under a null key.
            if( column != null ) {
                rawValueIntoContentValues( cv, column, property, type );
            }
        }

        return cv;
    }

    public static DatabaseObject fromCursor( Cursor c ) throws ParseException
    {
        // A plain DatabaseObject maps only the id column, so this reads just the id. Inbox uses
        // its own factory to get its full mapping.
        DatabaseObject obj = new DatabaseObject();
        obj.fillFromCursor( c );
        return obj;
    }

    protected void fillFromCursor( Cursor c ) throws ParseException
    {
        Map<String,String> columnsToProperties = columnsToProperties();
        Map<String,PropertyType> propertiesToTypes = propertiesToTypes();

        // The loop walks columns so each can be looked up by name in the cursor. A column the
        // cursor lacks still stores null for its property.
        for( String column : getColumnNames() )
        {
            String property = columnsToProperties.get( column );

            if( property != null )
            {
                PropertyType type = propertiesToTypes.get( property );
                values.put( property, propertyValueFromCursor( c, column, property, type ) );
            }
        }
    }

    protected Map<String,String> propertiesToColumns()
    {
        String[] properties = getPropertyNames();
        String[] columns = getColumnNames();

        Map<String,String> retMap = new HashMap<String,String> ();
        // Entry i of each array describes one property, and the loop runs to properties.length. A
        // columns array shorter than properties throws ArrayIndexOutOfBoundsException.
        for( int i=0; i<properties.length; i++ )
        {
            retMap.put( properties[i], columns[i] );
        }

        return retMap;
    }

    protected Map<String,String> columnsToProperties()
    {
        String[] properties = getPropertyNames();
        String[] columns = getColumnNames();

        Map<String,String> retMap = new HashMap<String,String> ();
        for( int i=0; i<properties.length; i++ )
        {
            // This is the reverse of propertiesToColumns. If two properties share one column, only
            // the later property is kept.
            retMap.put( columns[i], properties[i] );
        }

        return retMap;
    }

    protected Map<String,PropertyType> propertiesToTypes()
    {
        String[] properties = getPropertyNames();
        PropertyType[] types = getPropertyTypes();

        Map<String,PropertyType> retMap = new HashMap<String,PropertyType> ();
        for( int i=0; i<properties.length; i++ )
        {
            retMap.put( properties[i], types[i] );
        }

        return retMap;
    }

    protected String[] getColumnNames()
    {
      // The base mapping is just the integer primary key in column id. Subclasses replace all
      // three arrays together.
      return new String[] { "id" };
    }

    protected String[] getPropertyNames()
    {
      return new String[] { "id" };
    }

    protected PropertyType[] getPropertyTypes()
    {
      return new PropertyType[] { PropertyType.INTEGER };
    }

    protected Object propertyValueFromCursor( Cursor c, String column, String property, PropertyType type ) throws ParseException
    {
        Object value = null;

        int columnIndex = c.getColumnIndex( column );
        // A missing column (index -1) and SQL NULL both leave the value null, so a row without an
        // id loads as a new record.
        if( columnIndex >= 0 && !c.isNull( columnIndex ) )
        {
            switch( type )
            {
                case INTEGER:
                    value = (Integer)c.getInt( c.getColumnIndex( column ) );
                    break;

                case STRING:
                    value = (String)c.getString( c.getColumnIndex( column ) );
                    break;

                case DATE:
                    String dateStr = c.getString( c.getColumnIndex( column ) );
                    // DATE columns hold text that MessageDatabase.parseDate turns into a Date.
                    // This is the step the declared ParseException belongs to.
                    value = MessageDatabase.parseDate( dateStr );
                    break;
            }
        }

        return value;
    }

    protected void rawValueIntoContentValues( ContentValues cv, String column, String property, PropertyType type )
    {
        switch( type )
        {
            case INTEGER:
                // A null value is put as a null entry, so the column is set to NULL rather than
                // left out.
                cv.put( column, (Integer)valueForProperty( property ) );
                break;

            case STRING:
                cv.put( column, (String)valueForProperty( property ) );
                break;

            case DATE:
                Date date = (Date)valueForProperty( property );
                // Dates are written as text through MessageDatabase.formatDate; when reading, the
                // text goes through parseDate.
                String sdate = MessageDatabase.formatDate( date );
                cv.put( column, sdate );
                break;

            default:
                throw new RuntimeException( "Invalid type for property." );
        }
    }

    public int describeContents()
    {
        // 0 means the parcel contents include no file descriptors.
        return 0;
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        // For each property, in getPropertyNames order, a presence byte is written, then the value
        // only when the byte is 1. An Inbox with id 3, no date and handle "h" writes byte 1, int
        // 3, byte 0, byte 1, string "h". Dirty flags are not written, so a copy read back starts
        // with none.
        Collection<String> propertiesToParcel = Arrays.asList( getPropertyNames() );
        Map<String,PropertyType> propertiesToTypes = propertiesToTypes();

        for( String property : propertiesToParcel )
        {
            PropertyType type = propertiesToTypes.get( property );
            parcelProperty( property, type, dest );
        }
    }

    protected void parcelProperty( String property, PropertyType type, Parcel dest )
    {
        Object value = valueForProperty( property );

        if( value == null )
        {
            dest.writeByte( (byte)0 );
        }
        else
        {
            dest.writeByte( (byte)1 );

            switch( type )
            {
                case INTEGER:
                    dest.writeInt( (Integer)value );
                    break;

                case STRING:
                    dest.writeString( (String)value );
                    break;

                case DATE:
                    Date date = (Date)value;
                    parcelDate( dest, date );
                    break;

                default:
                    throw new RuntimeException( "Invalid type for property: " + property );
            }
        }
    }

    protected void unparcelProperty( String property, PropertyType type, Parcel src )
    {
        byte presenceByte = src.readByte();

        if( (byte)0 == presenceByte )
        {
            // A 0 byte stores an explicit null, so the key is present in the map with no value.
            values.put( property, null );
        }
        else if( (byte)1 == presenceByte )
        {
            switch( type )
            {
                case INTEGER:
                    values.put( property, src.readInt() );
                    break;

                case STRING:
                    values.put( property, src.readString() );
                    break;

                case DATE:
                    values.put( property, unparcelDate( src ) );
                    break;

                default:
                    throw new RuntimeException( "Invalid type for property: " + property );
            }
        }
        else
        {
            // Any byte other than 0 or 1 means the reader is out of step with the writer, so it
            // throws rather than misread the rest.
            throw new RuntimeException( "Unexpected presence byte (" + presenceByte + ") in parcel: " + src );
        }
    }

    protected void parcelDate( Parcel dest, Date date )
    {
        if( date == null )
        {
            dest.writeLong( -1L );
        }
        else
        {
            dest.writeLong( date.getTime() );
        }
    }

    protected Date unparcelDate( Parcel src )
    {
        long val = src.readLong();

        // -1 stands for a null date and reads back as null; any other value, for example 0,
        // becomes new Date(0).
        if( val == -1L ) return null;
        return new Date( val );
    }
}
