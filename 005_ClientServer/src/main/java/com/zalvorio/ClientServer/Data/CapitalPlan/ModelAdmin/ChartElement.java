package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chart category: an element with a sequence number, expenditure flag, description and value
 * ranges.
 */
public class ChartElement implements Serializable, Comparable {
	private static final long serialVersionUID = 50000L;

	private Element categoryElement = Element.placeHolderElement;
	private int seqNo = 0;
	private boolean isExpenditure = true;
	private String description = "";
	private List<Range> elementRanges = new ArrayList<Range>();

	public ChartElement(Element element, int seqNo) {
		this.categoryElement = element;
		this.seqNo = seqNo;
	}

	/**
	 * @return the seqNo
	 */
	public int getSeqNo() {
		return seqNo;
	}

	/**
	 * @param seqNo
	 *            the seqNo to set
	 */
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * @return the isExpenditure
	 */
	public boolean isExpenditure() {
		return isExpenditure;
	}

	/**
	 * @param isExpenditure
	 *            the isExpenditure to set
	 */
	public void setIsExpenditure(boolean isExpenditure) {
		this.isExpenditure = isExpenditure;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the elementRanges
	 */
	public List<Range> getElementRanges() {
		return elementRanges;
	}

	/**
	 * @param chartRanges
	 *            the elementRanges to set
	 */
	public void setElementRanges(List<Range> chartRanges) {
		this.elementRanges = chartRanges;
	}

	/**
	 * Equal when the elements match and sequence numbers match. No hashCode override accompanies
	 * this.
	 */
	@Override
	public boolean equals(Object o) {
		return compareTo(o) == 0;
	}

	/**
	 * Not a consistent ordering: a non-ChartElement or a different element always gives -1 in both
	 * directions. Only entries sharing an element sort by seqNo.
	 */
	@Override
	public int compareTo(Object o) {
		// Order is Element, Sequence
		if (!(o instanceof ChartElement))
			return -1;
		ChartElement in = (ChartElement) o;

		// Compare Elements
		if (!this.getCategoryElement().equals(in.getCategoryElement()))
			return -1;

		return this.getSeqNo() - in.getSeqNo();
	}

	@Override
	public String toString() {

		return getDescription();
	}

	/**
	 * @return the Element
	 */
	public Element getCategoryElement() {
		return categoryElement;
	}

}
