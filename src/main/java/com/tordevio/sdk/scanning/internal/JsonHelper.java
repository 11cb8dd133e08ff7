/*
 * Reads objects and arrays nested under a key path in a JSONObject, returning null rather than
 * throwing when a step is missing or JSON null, and parses second-precision UTC timestamps.
 */
package com.tordevio.sdk.scanning.internal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	public static boolean hasNotNull (JSONObject obj, String key) {
		return obj.has(key) && !obj.isNull(key);
	}
	
	
	/**
	 * Follows every key but the last; for path {"a","b","c"} it returns parent.a.b, and a one-key
	 * path returns parent itself. A path needs at least one key because callers read
	 * path[path.length - 1].
	 */
	protected static JSONObject descend(JSONObject parent, String[] path) throws JSONException {
		JSONObject curr = parent;

		for (int i = 0; i < path.length - 1; i++) {
			if (hasNotNull(curr, path[i])) {
				curr = curr.getJSONObject(path[i]);
			} else {
				curr = null;
				break;
			}
		}
		
		return curr;
	}
	
	
	public static JSONObject getDeepJSONObject(JSONObject parent, String[] path) throws JSONException {
		JSONObject curr = descend(parent, path);
		String last = path[path.length - 1];
		
		// A value that is present but of the wrong type still makes the getter throw
		// JSONException.
		if (curr != null && hasNotNull(curr, last)) {
			return curr.getJSONObject(last);
		} else {
			return null;
		}
	}
	
	
	public static JSONArray getDeepJSONArray (JSONObject parent, String[] path) throws JSONException {
		JSONObject curr = descend(parent, path);
		String last = path[path.length - 1];
		
		if (curr != null && hasNotNull(curr, last)) {
			return curr.getJSONArray(last);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Accepts only whole seconds and a literal Z, read as GMT; an offset such as +01:00 or
	 * fractional seconds causes a ParseException. A new formatter per call means none is shared
	 * between threads.
	 */
	public static Date parseDate (String dateString) throws ParseException {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date ret = format.parse(dateString);
		return ret;
	}
}
