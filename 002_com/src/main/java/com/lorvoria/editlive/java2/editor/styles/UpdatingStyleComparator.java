/*
 * Orders style actions for display, and falls back to a locale-aware comparison of toString() when
 * either argument is not an UpdatingStyleAction. For two actions the tests run in a fixed order,
 * and each test decides only if the one before it tied: tagged before untagged, then with a config
 * position before without, then a plain paragraph first, then plain headings, then
 * compareConfigOrder. compareConfigOrder sorts by position only when both actions share a tag and
 * both have or both lack a style class. Otherwise it hands off to basicUpdatingStyleCompare, which
 * again puts P, then headings, ahead of the rest.
 */
package com.lorvoria.editlive.java2.editor.styles;

import java.text.Collator;
import java.util.Comparator;

import javax.swing.text.html.HTML;

public class UpdatingStyleComparator implements Comparator
{

    public int compare(Object o1, Object o2)
    {
        if (o1 instanceof UpdatingStyleAction && o2 instanceof UpdatingStyleAction)
        {
            UpdatingStyleAction u1 = (UpdatingStyleAction) o1;
            UpdatingStyleAction u2 = (UpdatingStyleAction) o2;
      	    // Equal or identical actions return 0 before any tag test, so duplicates always tie.
      	    if (u1.equals(u2) || u1 == u2)
                return 0;
            HTML.Tag tag1 = u1.getTag();
            HTML.Tag tag2 = u2.getTag();
            // For example, a P action against a class-only action with no tag gives -1 here, so
            // the tagged one sorts first.
            if (tag1 == null && tag2 != null)
                return 1;
            if (tag1 != null && tag2 == null)
                return -1;
            Object u1pos = u1.getValue("CONFIG_XML_POSITION");
            Object u2pos = u2.getValue("CONFIG_XML_POSITION");

            if (u1pos != null && u2pos == null)
                return -1;

            if (u2pos != null && u1pos == null)
                return 1;
            else
            {
                // compareToPlainP returns 0 when the other action is also a plain P, otherwise -1,
                // so a plain paragraph leads the whole list.
                if (isPlainP(u1))
                {
                    return compareToPlainP(u2);
                } else
                if (isPlainP(u2))
                {
                    // This mirrors the case above with the sign flipped, so the result stays
                    // antisymmetric.
                    return -compareToPlainP(u1);
                }
                // Plain P has already been ruled out for both, so a plain heading beats anything
                // except another plain heading, and two plain headings fall back to config order.
                if (isPlainHeading(u1))
                {
                    return compareToPlainHeading(u1, u2);
                }
                if (isPlainHeading(u2))
                {
                    return -compareToPlainHeading(u2, u1);
                } else
                {
                    return compareConfigOrder(u1, u2);
                }
            }
        }
        else
        {
            return basicStringCompare(o1, o2);
        }
    }

    private int basicStringCompare(Object o1, Object o2)
    {
        // Collator.getInstance() uses the default locale, so the order of names can differ between
        // locales.
        return Collator.getInstance().compare(o1.toString(), o2.toString());
    }

    /**
     * Position order applies only when both actions carry a position and their tags are the same
     * object. A missing style class on just one side becomes an override of -1 or 1 that still
     * yields to the P and heading rules.
     */
    private int compareConfigOrder(UpdatingStyleAction u1, UpdatingStyleAction u2)
    {
        Object u1pos = u1.getValue("CONFIG_XML_POSITION");
        Object u2pos = u2.getValue("CONFIG_XML_POSITION");
        HTML.Tag tag1 = u1.getTag();
        HTML.Tag tag2 = u2.getTag();
        if (u1pos != null && u2pos != null)
        {
            String class1 = u1.getStyleClass();
            String class2 = u2.getStyleClass();
            if (class1 == null && class2 != null)
                return basicUpdatingStyleCompare(u1, u2, -1);
            if (class2 == null && class1 != null)
                return basicUpdatingStyleCompare(u1, u2, 1);
            if (tag1 == tag2)
                return ((Integer) u1pos).compareTo((Integer) u2pos);
            else
                return basicUpdatingStyleCompare(u1, u2, 0);
        } else
        {
            return basicUpdatingStyleCompare(u1, u2, 0);
        }
    }

    /**
     * Precedence is: P before non-P, heading before non-heading, then the override from the caller
     * if it is nonzero. Last comes collation of the style class names when both tags are null, or
     * of the tag names otherwise.
     */
    private int basicUpdatingStyleCompare(UpdatingStyleAction u1, UpdatingStyleAction u2, int overrideValue)
    {
        HTML.Tag tag1 = u1.getTag();
        HTML.Tag tag2 = u2.getTag();
        if (tag1 == HTML.Tag.P && tag2 != HTML.Tag.P)
            return -1;
        if (tag2 == HTML.Tag.P && tag1 != HTML.Tag.P)
            return 1;
        if (TagStyleTypes.isHeading(tag1) && !TagStyleTypes.isHeading(tag2))
            return -1;
        if (TagStyleTypes.isHeading(tag2) && !TagStyleTypes.isHeading(tag1))
            return 1;
        if (overrideValue != 0)
            return overrideValue;
        // Both tags null means only the class names can tell the actions apart.
        if (tag1 == null && tag2 == null)
            return basicStringCompare(u1.getStyleClass(), u2.getStyleClass());
        else
            return basicStringCompare(u1.getTag(), u2.getTag());
    }

    /**
     * The caller has already checked that u1 is a plain heading.
     */
    private int compareToPlainHeading(UpdatingStyleAction u1, UpdatingStyleAction u2)
    {
        if (isPlainHeading(u2))
            return compareConfigOrder(u1, u2);
        else
            return -1;
    }

    private int compareToPlainP(UpdatingStyleAction action)
    {
        if (isPlainP(action))
            return 0;
        else
            return -1;
    }

    private boolean isPlainHeading(UpdatingStyleAction action)
    {
        return TagStyleTypes.isHeading(action.getTag()) && action.getStyleClass() == null;
    }

    private boolean isPlainP(UpdatingStyleAction action)
    {
        return action.getTag() == HTML.Tag.P && action.getStyleClass() == null;
    }
}
