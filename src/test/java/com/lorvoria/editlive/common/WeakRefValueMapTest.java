package com.lorvoria.editlive.common;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class WeakRefValueMapTest {

    private static final String ONE = "one";
    private static final String TWO = "two";

    @Test
    public void mapBuiltFromAnotherMapHoldsItsValues() {
        Map unsorted = new HashMap();
        unsorted.put("b", TWO);
        unsorted.put("a", ONE);
        Map sorted = new TreeMap(unsorted);
        assertEquals(ONE, new WeakRefValueMap(unsorted).get("a"));
        assertEquals(TWO, new WeakRefValueMap(sorted).get("b"));
    }

    @Test
    public void putReturnsThePreviousValue() {
        WeakRefValueMap map = new WeakRefValueMap();
        map.put("a", ONE);
        assertEquals(ONE, map.put("a", TWO));
    }
}
