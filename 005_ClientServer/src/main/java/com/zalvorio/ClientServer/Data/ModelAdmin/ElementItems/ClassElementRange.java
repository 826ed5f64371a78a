/*
 * Pairs an Element with a Range and an all flag. Ordering and equality use only the element, so
 * two entries for the same element are equal whatever their bounds. getLimitForElement scans a
 * list for the range that applies to one element. clone shares the element but replaces the range
 * with the range's own clone.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.List;

public class ClassElementRange implements Serializable, XMLConvert, Comparable, Cloneable {

    private static final long   serialVersionUID = 50000L;

    private Element             element;
    private boolean             all;
    private Range               range;

    /**
     * Starts with an Element whose id is "", all false and a fresh Range.
     */
    public ClassElementRange() {
        setElement(new Element(""));
        setAll(false);
        setRange(new Range());
    }

    @Override
    public String toString() {

        // Both bounds are shown in the element's masked item form through ElementItem.
        StringBuffer out = new StringBuffer();

        out.append("[");
        out.append(element.getElementId() + " ");

        out.append(" ");
        out.append(new ElementItem(element, range.getFromRange()).getMaskedElementItem());
        out.append(" -> ");
        out.append(new ElementItem(element, range.getToRange()).getMaskedElementItem());
        out.append("]");

        return out.toString();
    }

    @Override
    public ClassElementRange clone() throws CloneNotSupportedException {
        // super.clone copies fields by reference, so the element stays shared and only the range
        // is replaced by getRange().clone().
        ClassElementRange cer = (ClassElementRange)super.clone();
        cer.setRange(getRange().clone());
        return cer;
    }

    public ClassElementRange(Element element, boolean all, Range range) {

        setElement(element);
        setAll(all);
        setRange(range);

    }

    @Override
    public int compareTo(Object o) {

        // Any other type compares as -1, so equals returns false for it.
        if (!(o instanceof ClassElementRange))
            return -1;

        ClassElementRange in = (ClassElementRange) o;

        return getElement().compareTo(in.getElement());
    }

    @Override
    public boolean equals(Object o){
        return (compareTo(o) == 0);
    }


    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }


    /**
     * Entries flagged all, or with a blank from or to bound, are skipped. The first remaining
     * entry whose element equals the given one wins, so list order decides between duplicates.
     * Returns null when none matches.
     */
    public static Range getLimitForElement(Element element, List<ClassElementRange> ranges) {
        for (ClassElementRange cerange : ranges) {
            if (cerange.isAll())
                continue;

            if (cerange.getRange().getFromRange().trim().length() == 0 || cerange.getRange().getToRange().trim().length() == 0)
                continue;

            if (cerange.getElement().equals(element))
                return cerange.getRange();
        }

        return null;
    }

}
