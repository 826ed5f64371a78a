/*
 * Secondary limitation tied to one report row; on top of its parent class it keeps a typed
 * reference to that row so that copies can be re-bound. Cloning builds a new limitation with the
 * same type, element, base element and tree level, plus fresh clones of each range, attached to
 * the row passed in.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * Secondary limitation for a report row.
 * Inherits from ReportColumnRowLimitation.
 */
public class ReportRowLimitation extends ReportColumnRowLimitation implements Serializable, XMLConvert, Comparable {
	
	private static final long serialVersionUID = 50000L;

	private ReportRow reportRow;
	
	public ReportRowLimitation(ReportRow reportRow, int type, Element element, Element baseElement, TreeLevel treeLevel) {
		super(reportRow, type, element, baseElement, treeLevel);
		this.reportRow = reportRow;
	}
	
	/*
	 * Returns a new ReportRowLimitation with cloned ranges
	 */
	public ReportRowLimitation clone() throws CloneNotSupportedException {
		// Keeps the copy attached to the same row as this limitation.
		return clone(reportRow);
	}
	
	public ReportRowLimitation clone(ReportRow reportRow) throws CloneNotSupportedException {
		// Element, base element and tree level are passed as the same references; only the ranges
		// are cloned below.
		ReportRowLimitation limit = new ReportRowLimitation(reportRow, this.getType(), this.getElement(), this.getBaseElement(), this.getTreeLevel());
		for (Range range : this.getRanges()) {
			limit.getRanges().add(range.clone());
		}
		return limit;
	}

}
