package com.tordevio.sdk.util;

import java.util.Iterator;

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
        StringBuilder b = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            b.append(String.valueOf(it.next()));
            if (it.hasNext()) {
                b.append(separator);
            }
        }
        return b.toString();
    }
}
