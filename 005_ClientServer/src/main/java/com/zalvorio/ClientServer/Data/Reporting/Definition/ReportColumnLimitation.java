/*
 * Column-specific limitation that keeps the owning ReportColumn alongside the generic owner held
 * by the base class. It can be cloned onto the same column or onto another one, with deep copies
 * of its ranges.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Iterator;

//////////////////////////////////////////////////////////////////////
//
//	ReportColumnLimitation (Serializable, XMLConvert, Comparable)
//
// Represents one limitation for a report column
//
//////////////////////////////////////////////////////////////////////


public class ReportColumnLimitation extends ReportColumnRowLimitation
        implements Serializable, XMLConvert, Comparable {
    private static final long serialVersionUID = 50000L;

    /**
     * Typed copy of the owner passed to the base class; clone() uses it to copy onto the same
     * column.
     */
    private ReportColumn reportColumn;


    //////////////////////////////////////
    //	Constructors
    //////////////////////////////////////
    public ReportColumnLimitation(ReportColumn reportColumn, int type, Element el, Element relatedEl, TreeLevel tl) {
        super(reportColumn, type, el, relatedEl, tl);
        this.reportColumn = reportColumn;
    }


    //////////////////////////////////////
    //	Clone
    //////////////////////////////////////
    public ReportColumnLimitation clone() throws CloneNotSupportedException {
        return clone(reportColumn);
    }


    /**
     * The copy shares the element, base element and tree level objects but gets its own clone of
     * every range. Its sequence number is not copied and stays 0.
     */
    public ReportColumnLimitation clone(ReportColumn rc) throws CloneNotSupportedException {
        ReportColumnLimitation rcl = new ReportColumnLimitation(rc, getType(),
                getElement(), getBaseElement(), getTreeLevel());

        Iterator ii = getRanges().iterator();

        while (ii.hasNext()) {
            rcl.getRanges().add(((Range) ii.next()).clone());
        }
        return rcl;
    }
}
