/*
 * Holds one limitation attached to a report column or row: a type code, the element, base element
 * or tree level it limits on, a list of ranges and a sequence number. The constructor fills
 * missing references with placeholders so comparison and toString can dereference them. Ordering
 * and equality use only the owner, the type and the type-specific keys.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////
//
//	ReportColumnRowLimitation (Serializable, XMLConvert, Comparable)
//
// Represents one limitation for a report column or row
//
//////////////////////////////////////////////////////////////////////


public abstract class ReportColumnRowLimitation implements Serializable, XMLConvert, Comparable {
    private static final long serialVersionUID = 50000L;

    private ReportColumnRow reportColumnRow;

    /**
     * Type codes; each selects which fields compareTo and toString read.
     */
    public static final int REPORT_COLUMNROW_LIMIT_ELEMENT = 0;
    public static final int REPORT_COLUMNROW_LIMIT_RELATED_ELEMENT = 1;
    public static final int REPORT_COLUMNROW_LIMIT_TREE_LEVEL = 2;

    private int type = REPORT_COLUMNROW_LIMIT_ELEMENT;

    private Element element;
    private Element baseElement;
    private TreeLevel treeLevel;
    /**
     * Ranges are not part of compareTo or equals.
     */
    private Vector<Range> ranges = new Vector<Range>();
    private int seqNo = 0;


    //////////////////////////////////////
    //	Constructors
    //////////////////////////////////////
    public ReportColumnRowLimitation(ReportColumnRow reportColumnRow, int type, Element el, Element relatedEl, TreeLevel tl) {
        this.type = type;
        this.reportColumnRow = reportColumnRow;

        // Null arguments are replaced by fresh placeholder objects, so the getters never return
        // null after construction.
        if (el != null)
            element = el;
        else element = new Element("");

        if (relatedEl != null)
            baseElement = relatedEl;
        else baseElement = new Element("");

        if (tl != null)
            treeLevel = tl;
        else treeLevel = new TreeLevel(new Tree(""), 0);
    }


    //////////////////////////////////////
    //	Comparable
    //////////////////////////////////////
    public int compareTo(Object obj) {
        // Non-limitations return -1. Otherwise the order is by owner, then type code, then by
        // type: element alone for type 0, element then base element for type 1, and tree level
        // then base element for type 2. Unknown types compare equal once owner and type match.
        if (!(obj instanceof ReportColumnRowLimitation)) return -1;

        ReportColumnRowLimitation rl = (ReportColumnRowLimitation) obj;

        int c = getReportColumnRow().compareTo(rl.getReportColumnRow());
        if (c != 0) return c;

        if (getType() != rl.getType()) return getType() - rl.getType();

        switch (getType()) {
            case REPORT_COLUMNROW_LIMIT_ELEMENT:
                return getElement().compareTo(rl.getElement());


            case REPORT_COLUMNROW_LIMIT_RELATED_ELEMENT:
                c = getElement().compareTo(rl.getElement());
                if (c != 0) return c;
                return getBaseElement().compareTo(rl.getBaseElement());

            case REPORT_COLUMNROW_LIMIT_TREE_LEVEL:
                c = getTreeLevel().compareTo(rl.getTreeLevel());
                if (c != 0) return c;
                return getBaseElement().compareTo(rl.getBaseElement());

        }
        return 0;
    }


    public boolean equals(Object obj) {
        // Equality means compareTo returns 0, so two limitations with different ranges or sequence
        // numbers still count as equal.
        return (compareTo(obj) == 0);
    }


    public String toString() {
        // Element and related-element limits show the element id, and tree-level limits show the
        // tree id; any other type yields an empty string.
        switch (getType()) {
            case REPORT_COLUMNROW_LIMIT_ELEMENT:
            case REPORT_COLUMNROW_LIMIT_RELATED_ELEMENT:
                return getElement().getElementId();

            case REPORT_COLUMNROW_LIMIT_TREE_LEVEL:
                return getTreeLevel().getTree().getTreeId();
        }
        return "";
    }


    //////////////////////////////////////
    //	Interface: XMLConvert
    //////////////////////////////////////


    public String toXML() {
        return "";
    }

    public boolean fromXML(String incoming) {
        return false;
    }


    //////////////////////////////////////
    //	Standard Accessor methods
    //////////////////////////////////////


    public ReportColumnRow getReportColumnRow() {
        return reportColumnRow;
    }

    public int getType() {
        return type;
    }

    public Element getElement() {
        return element;
    }

    public Element getBaseElement() {
        return baseElement;
    }

    public TreeLevel getTreeLevel() {
        return treeLevel;
    }

    public Vector<Range> getRanges() {
        // Created on first read, including after setRanges(null).
        if (ranges == null) ranges = new Vector<Range>();
        return ranges;
    }


    public void setRanges(Vector<Range> ranges) {
        this.ranges = ranges;
    }

    public int getSeqNo() {
        // Stored only; compareTo and equals ignore it.
        return seqNo;
    }


    public void setSeqNo(int x) {
        seqNo = x;
    }


}
