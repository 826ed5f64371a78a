package com.lorvoria.editlive.java2.editor.views;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.Map;

import javax.swing.text.View;

/**
 * Orders floated views as they stack out from their margin: in document order, and by their top
 * where two start at the same place.
 */
public class FloatManagerViewComparator implements Comparator {

    private final Map _alignmentMap;

    public FloatManagerViewComparator(Map alignmentMap) {
        _alignmentMap = alignmentMap;
    }

    public int compare(Object o1, Object o2) {
        int byOffset = ((View) o1).getStartOffset() - ((View) o2).getStartOffset();
        if (byOffset != 0) {
            return byOffset;
        }
        Rectangle r1 = (Rectangle) _alignmentMap.get(o1);
        Rectangle r2 = (Rectangle) _alignmentMap.get(o2);
        return (r1 == null ? 0 : r1.y) - (r2 == null ? 0 : r2.y);
    }
}
