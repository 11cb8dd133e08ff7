/*
 * Boxes each element of a long array, in order, into a new ArrayList; a null array throws.
 */
package com.tordevio.sdk.util;

import java.util.ArrayList;
import java.util.List;

public class Arrays {
  public static List<Long> toList(long[] longs) {
    List<Long> list = new ArrayList<Long>();
    for (int i = 0; i < longs.length; i++) {
      list.add(longs[i]);
    }
    return list;
  }
}
