package com.tordevio.sdk.util;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Stack;

/**
 * An abstract implementation of a JSON parser that reads incoming data
 * and provides helpful methods and events to implemented parser classes for
 * processing the data.
 *
 */
public abstract class AbstractJsonStreamParser
{
    public static final String LOG_TAG = AbstractJsonStreamParser.class.getSimpleName();

    /**
     * Each open array or object pushes its field name, or null when unnamed, and each close pops
     * one entry. The main loop runs while either stack is non-empty, so overriding handlers must
     * keep pushes and pops balanced.
     */
    protected Stack<String> mArrayStack;
    protected Stack<String> mObjectStack;

    /**
     * Parse the stream into format provided by below implementing classes.
     * After parsing finishes the input stream will be closed.
     * @param stream
     * @throws IOException
     */
    public void parse(InputStream stream) throws IOException
    {
        // The stream is always decoded as UTF-8, whatever the platform default charset is.
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));

        try
        {
            executeParseLogic(reader);
        } 
        finally {
            // Closing the JsonReader also closes the wrapped reader and stream, even when parsing
            // throws.
            reader.close();
        }
    }

    /**
     * Parse the string content into format provided by implementing classes
     * @param json
     * @throws IOException
     */
    public void parse(String json) throws IOException
    {
        Log.d(LOG_TAG, "parse(String json)");

        // create a JSON reader object
        JsonReader reader = new JsonReader(new StringReader(json));
        try
        {
            executeParseLogic(reader);
        } 
        finally {
            reader.close();
        }
    }

    /**
     * This overload does not close the reader, so the caller keeps ownership and can go on reading
     * after the root value.
     */
    public void parse(JsonReader reader) throws IOException
    {
        executeParseLogic(reader);
    }

    /**
     * preprocess runs before the stacks are reset, so it cannot see them. postprocess runs only
     * when nothing throws.
     */
    private final void executeParseLogic(JsonReader reader) throws IOException 
    {
        // call the preprocessing method
        preprocess();

        // initialize the watch-dog collections
        mArrayStack = new Stack<String>();
        mObjectStack = new Stack<String>();

        // peek at the next token
        JsonToken token = reader.peek();

        // The root must be an object or array. A bare scalar throws here, and an empty document
        // makes peek throw EOFException. Both happen after preprocess has already run.
        if(token == JsonToken.BEGIN_OBJECT)
        {
            handleBeginObject(reader);
        }
        else if(token == JsonToken.BEGIN_ARRAY)
        {
            handleBeginArray(reader);
        } 
        else 
        {
            Log.w(LOG_TAG, "Initial token is not object or array: " + token);
            throw new IOException("Initial token is not object or array");
        }

        // Each pass consumes one token, or one name together with its value. At 50000 passes
        // parsing stops and leaves the reader partway through the document.
        int counter = 0;
        final int MAX_ITERATIONS = 50000;

        // loop until either finishing the stream or until we max out iterations
        while ((mObjectStack.size() > 0 || mArrayStack.size() > 0) && counter < MAX_ITERATIONS) 
        {
            token = reader.peek();

            switch (token) 
            {
                // A null array element is discarded.
                case NULL:
                    reader.skipValue();
                    break;
                case BEGIN_ARRAY:
                    handleBeginArray(reader);
                    break;
                case END_ARRAY:
                    handleEndArray(reader);
                    break;
                case BEGIN_OBJECT:
                    handleBeginObject(reader);
                    break;
                case END_OBJECT:
                    handleEndObject(reader);
                    break;
                // The value after a name picks the path. Containers go to the named begin handlers
                // so the name lands on a stack. Scalars and nulls go to handleFieldParsing, then
                // to processUnrecognizedToken if that returns false.
                case NAME:
                    String name = reader.nextName();

                    // check the next token.
                    JsonToken next = reader.peek();
                    if(next.equals(JsonToken.BEGIN_OBJECT)) 
                    {
                        handleBeginObject(name, reader);
                    } 
                    else if (next.equals(JsonToken.BEGIN_ARRAY)) 
                    {
                        handleBeginArray(name, reader);
                    } 
                    else 
                    {
                        // parse the field
                        if (!handleFieldParsing(name, reader)) 
                        {
                            // there wasn't a specific parse method for
                            // this token so skip it (children too if applicable)
                            processUnrecognizedToken(name, reader);
                        }
                    }

                    break;
                // Unnamed strings, such as array elements, are consumed and only logged.
                case STRING:
                    String stringValue = reader.nextString();
                    Log.d(LOG_TAG, "Found unexpected string: " + stringValue);
                    break;
                // The value is skipped in this branch, so the next pass peeks the following token.
                // Numbers and booleans that are array elements reach this branch.
                default:
                    Log.w(LOG_TAG, "Unrecognized token: " + token.name());
                    reader.skipValue();
                    break;
            }

            counter++;
        }

        // check if we exited because we maxed out on iterations
        if (counter == MAX_ITERATIONS) 
        {
            Log.w(LOG_TAG, "Exited parsing on Max Iterations.");
        } 
        else 
        {
            Log.d(LOG_TAG, "Ended parsing normally with iterations: " + counter);
        }

        // call the postprocessing method
        postprocess();
    }

    /**
     * Handle parsing an named array value.
     * A method should be implemented in below classes based on value of "field" param
     * and beginArray() should be called at some point in the implementation.
     * @param field
     * @param reader
     */
    protected void handleBeginArray(String field, JsonReader reader) throws IOException
    {
        Log.d(LOG_TAG, "handleBeginArray(name)");

        // Overrides must consume BEGIN_ARRAY and push onto mArrayStack, because handleEndArray
        // pops unconditionally.
        reader.beginArray();

        // push the name of the array
        Log.d(LOG_TAG, "Pushing array to stack: " + field);
        mArrayStack.push(field);
    }

    /**
     * Handle parsing an unnamed array value.
     * beginArray() should be called at some point in the implementation.
     * @param reader
     * @throws IOException
     */
    protected void handleBeginArray(JsonReader reader) throws IOException 
    {
        Log.d(LOG_TAG, "handleBeginArray()");

        reader.beginArray();

        // push a null since the array has no name
        Log.d(LOG_TAG, "Pushing array to stack");
        // null marks an unnamed array. Stack accepts null elements.
        mArrayStack.push(null);
    }

    /**
     * Handle parsing of the closing array marker.
     * endArray() should be called at some point in the implementation.
     * @param reader
     * @throws IOException
     */
    protected void handleEndArray(JsonReader reader) throws IOException 
    {
        Log.d(LOG_TAG, "handleEndArray()");

        // endArray runs before the pop, so a mismatched close throws from the reader before the
        // stack changes.
        reader.endArray();

        String popped = mArrayStack.pop();
        Log.d(LOG_TAG, "Popping array from stack: " + popped);
    }

    /**
     * Handle parsing of the object token. This is a token that begins a new object with a name
     * I.E. {"objectName": {"fieldName": "fieldValue"}}
     * 
     * beginObject() should be called at some point in the implementation.
     * @param field
     * @param reader
     * @throws IOException
     */
    protected void handleBeginObject(String field, JsonReader reader) throws IOException 
    {
        Log.d(LOG_TAG, "handleBeginObject(name)");

        reader.beginObject();

        Log.d(LOG_TAG, "Pushing to object stack: " + field);
        mObjectStack.push(field);
    }

    /**
     * Handle parsing of the object token. This is a token that begins a new object with no name
     * I.E. {"fieldName": "fieldValue"}
     * (actually wrapped in and curly braces and inside of another object or array probably)
     * 
     * beginObject() should be called at some point in the implementation.
     * @param reader
     * @throws IOException
     */
    protected void handleBeginObject(JsonReader reader) throws IOException 
    {
        Log.d(LOG_TAG, "handleBeginObject()");

        reader.beginObject();

        // null marks an unnamed object, matching the null pushed for unnamed arrays.
        mObjectStack.push(null);
    }

    /**
     * Handle parsing of the object close token.
     * 
     * endObject() should be called at some point in the implementation.
     * @param reader
     * @throws IOException
     */
    protected void handleEndObject(JsonReader reader) throws IOException 
    {
        Log.d(LOG_TAG, "handleEndObject()");

        reader.endObject();

        String popped = mObjectStack.pop();
        Log.d(LOG_TAG, "Popping from object stack: " + popped);
    }

    /**
     * Handle parsing of the specific field.
     * Returns true if the field was parsed
     * Returns false if the field was not hnadled (invalid)
     * @param field The field name.
     * @param reader
     * @return
     */
    protected boolean handleFieldParsing(String field, JsonReader reader) throws IOException 
    {
        // By default no field is claimed, so every named scalar goes to processUnrecognizedToken.
        // An override that returns true must consume the value itself.
        return false;
    }

    /**
     * If there is a token type for which there is no reading logic
     * then for the field this method will be called and typically the value
     * skipped.
     * @param field
     * @param reader
     */
    protected void processUnrecognizedToken(String field, JsonReader reader) throws IOException
    {
        // Exactly one value is read and discarded, so the next peek sees the following name or end
        // token.
        JsonToken token = reader.peek();

        Log.d(LOG_TAG, "Skipping field: " + field);

        // skip unrecognized values
        switch(token)
        {
            case NULL:
                reader.skipValue();
                break;
            case BOOLEAN:
                reader.nextBoolean();
                break;
            case BEGIN_ARRAY:
                reader.skipValue();
                break;
            case BEGIN_OBJECT:
                reader.skipValue();
                break;
            case NUMBER:
                // The number is read only to advance past it.
                reader.nextDouble();
                break;
            case STRING:
                reader.nextString();
                break;
            default:
                Log.d(LOG_TAG, "Unrecoginzed token type: " + token.name());
                break;
        }
    }

    /**
     * Method to run before any parsing begins. Implementing classes can
     * do any setup here such as creating instances to write data to, etc.
     */
    protected abstract void preprocess();

    /**
     * Method to run after all parsing finishes. Implementing classes can
     * do any teardown here such as persisting data
     */
    protected abstract void postprocess();
}
