package com.tordevio.sdk.util;

import android.text.TextUtils;

/**
 * String helpers.
 */
public class Strings {

    /** Joins the items' text with ","; e.g. for the lists of an SQL IN clause. */
    public static String join(Iterable<?> items) {
        return join(items, ",");
    }

    /** Joins the items' text with the separator. A null item is written as "null". */
    public static String join(Iterable<?> items, String separator) {
        return TextUtils.join(separator, items);
    }
}
