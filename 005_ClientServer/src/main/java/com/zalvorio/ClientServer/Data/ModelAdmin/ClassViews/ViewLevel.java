/*
 * Describes one level of a view's hierarchy: the element it shows, its position seqNo, its pivot,
 * hidden and single-row flags, summary type, sign options, element ranges and the rows under it.
 * Identity for equals and ordering for compareTo rest on element and seqNo, and ViewDefinition
 * uses these to locate levels with indexOf. clone(View) copies the level for another view and
 * gives it fresh range and row copies that point at the new level.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class ViewLevel implements Serializable, XMLConvert, Comparable, Cloneable {
    private static final long serialVersionUID = 50000L;

    private View view;
	private Element element = new Element("");
	private int seqNo = 0;
	private boolean pivot = false;
	private boolean hidden = false;
	private boolean showLineItems = false;
	private boolean singleRow = false;
	/**
	 * Rows are read by position through getViewRow, which serves only multi-row pivot levels.
	 */
	private Vector<ViewRow> rows = new Vector<ViewRow>();
	private boolean reverseDisplayedSign = false;
	private boolean reverseNatAcctCredits = false;
	public static final int VIEW_LEVEL_SUMMARY_NA = 0;
	public static final int VIEW_LEVEL_SUMMARY_NO_SUMMARY = 1;
	public static final int VIEW_LEVEL_SUMMARY_LEVEL_ELEMENTS = 2;
	public static final int VIEW_LEVEL_SUMMARY_LEVEL_ELEMENTS_AND_ST = 3;
	public static final int VIEW_LEVEL_SUMMARY_NATURAL_ACCOUNT = 4;
	/**
	 * A stored 0 is read back as the natural-account summary by getSummaryType unless the level is
	 * the pivot.
	 */
	private int summaryType = VIEW_LEVEL_SUMMARY_NA;
	// Limit to element range
	private boolean limitElementRange = false;
	private Vector<Range> elementRanges = new Vector<Range>();
	
	public ViewLevel(View view) {
		this.view = view;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof ViewLevel)) return false;
		else {
			ViewLevel vl = (ViewLevel)o;
			// Two levels are equal when their elements match or, failing that, when their seqNo
			// values match, so levels with different elements that are both at seqNo 1 count as
			// equal.
			if(vl.getElement().equals(this.getElement())) return true;
			else return (new Integer(this.getSeqNo())).equals(vl.getSeqNo());
		}
	}
	public int compareTo(Object o) {
		if (!(o instanceof ViewLevel)) return -1;
		else {
			ViewLevel vl = (ViewLevel)o;
			// Orders by seqNo only; any object that is not a ViewLevel gives -1.
			return (new Integer(this.getSeqNo())).compareTo(vl.getSeqNo());
		}
	}
	public String toXML() {
		return getElement().getElementId();
	}
	public boolean fromXML(String string) {
		return false;
	}
	public String toString() {
		return element.toString();
	}
	
	public Element getElement() {
		return element;
	}
	public void setElement(Element element) {
		this.element = element;
	}
	public int getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	public boolean isPivot() {
		return pivot;
	}
	public void setPivot(boolean pivot) {
		this.pivot = pivot;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public Vector<ViewRow> getRows() {
		return rows;
	}
	public void setRows(Vector<ViewRow> rows) {
		this.rows = rows;
	}
	public int getSummaryType() {
		// For a pivot, force summary type to 0
		if (isPivot()) return VIEW_LEVEL_SUMMARY_NA;
		if (summaryType==0) return VIEW_LEVEL_SUMMARY_NATURAL_ACCOUNT;
		return summaryType;
	}
	public void setSummaryType(int summaryType) {
		this.summaryType = summaryType;
	}
	public boolean isShowLineItems() {
		return showLineItems;
	}
	public void setShowLineItems(boolean showLineItems) {
		this.showLineItems = showLineItems;
	}
	public boolean isSingleRow() {
		return singleRow;
	}
	public void setSingleRow(boolean singleRow) {
		this.singleRow = singleRow;
	}
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	
	public ViewLevel clone(View vw) throws CloneNotSupportedException {
		// The shallow clone shares the element; the ranges and rows are then replaced with copies,
		// so the clone gets its own lists.
		ViewLevel viewLevel = (ViewLevel) this.clone();
		viewLevel.setView(vw);
		Vector<Range> clonedRanges = new Vector<Range>();
		for (Range range : viewLevel.getElementRanges()) {
			clonedRanges.addElement(range.clone());
		}
		viewLevel.setElementRanges(clonedRanges);
		Vector<ViewRow> clonedRows = new Vector<ViewRow>();
		for (ViewRow vr : this.getRows()) {
			// Each row is cloned with the new level as its parent.
			clonedRows.addElement(vr.clone(viewLevel));
		}
		viewLevel.setRows(clonedRows);
		return viewLevel;
	}
	public boolean isLimitElementRange() {
		return limitElementRange;
	}
	public void setLimitElementRange(boolean limitElementRange) {
		this.limitElementRange = limitElementRange;
	}
	public Vector<Range> getElementRanges() {
		return elementRanges;
	}
	public void setElementRanges(Vector<Range> elementRanges) {
		this.elementRanges = elementRanges;
	}
	public boolean isReverseDisplayedSign() {
		return reverseDisplayedSign;
	}
	public void setReverseDisplayedSign(boolean reverseDisplayedSign) {
		this.reverseDisplayedSign = reverseDisplayedSign;
	}
	public boolean isReverseNatAcctCredits() {
		return reverseNatAcctCredits;
	}
	public void setReverseNatAcctCredits(boolean reverseNatAcctCredits) {
		this.reverseNatAcctCredits = reverseNatAcctCredits;
	}
	public ViewRow getViewRow(int seqNo) {
		// Only a pivot level with more than one row exposes its rows; seqNo is an index into rows,
		// and an index out of range gives null.
		if (!isPivot()) return null;
		if (isSingleRow() || getRows().isEmpty()) return null;
		if (seqNo<0 || seqNo>=getRows().size()) return null;
		return getRows().elementAt(seqNo);
	}
}
