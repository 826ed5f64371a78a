/*
 * Helpers for maps that hold collections or are keyed by Boolean. The add methods create the
 * collection the first time a key is used and store it in the given map, changing that map in
 * place.
 */
package com.lorvoria.editlive.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Convenience utilities to deal with maps.
 */
public class MapUtils {
  private MapUtils() {}

  public static void addToMapList(Object key, Object value, Map map) {
    Collection l = (Collection) map.get(key);
    if (l == null) {
      l = new LinkedList();
      map.put(key, l);
    }
    l.add(value);
  }

  /**
   * The HashSet drops duplicate values for a key, while the list variant keeps every add in order.
   */
  public static void addToMapSet(Object key, Object value, Map map) {
    Collection l = (Collection) map.get(key);
    if (l == null) {
      l = new HashSet();
      map.put(key, l);
    }
    l.add(value);
  }

  public static Map createBooleanMap(Object trueValue, Object falseValue) {
    Map m = new HashMap();
    m.put(Boolean.TRUE, trueValue);
    m.put(Boolean.FALSE, falseValue);
    return m;
  }
}
