/*
 * A sorted table of rates for one version, class outline, year and class column. It holds rates
 * either per item of a single element or per multi-segment key. The constructor sorts the rates in
 * Rate order, which the binary search in lookupRate needs. The element-item and key lookups build
 * a zero-valued probe Rate and return the matching entry's value, or 0 when there is none.
 * Best-fit lookup instead scans every entry and sums those that agree with the query on the
 * elements they share.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * RateTable holds a set of rate records for a specific element
 * or key.
 */
public class RateTable implements Cacheable, Comparable, Serializable {
	private static final long serialVersionUID = 50000L;
	private int rateType = Rate.ELEMENT_ITEM;
	private Version version;
	private ClassOutline classOutline;
	private Year year;
	private ClassColumn classColumn;
	private Element element;
	private Vector<Rate> rates;

	//**********************************************************************************************
	// Constructor(s)
	//**********************************************************************************************
	public RateTable(int rateType, Version version, ClassOutline classOutline,
			Year year, ClassColumn classColumn, Element element, Vector<Rate> rates) {
		this.rateType = rateType;
		this.version = version;
		this.classOutline = classOutline;
		this.year = year;
		this.classColumn = classColumn;
		this.element = element;
		// A missing element turns the table into a key table whatever rateType was passed, so
		// element-item lookups return 0 for it.
		if (element == null) this.rateType = Rate.KEY;
		this.rates = rates;
		
		// Sorts the caller's vector in place and keeps that same vector. setRates later stores a
		// vector as given, so lookups assume it is already in Rate order.
		Collections.sort(rates);
	}

	public RateTable(int rateType, VersionClassYear vcy, ClassColumn classColumn, Element element, 
		Vector<Rate> rates) { 
		// Takes the version, class outline and year from the combined holder.
		this(rateType, vcy.getVersion(), vcy.getClassOutline(), vcy.getYear(), classColumn, element, rates);
	}
	
	//**********************************************************************************************
	// Public and Private Methods
	//**********************************************************************************************
	public boolean equals(Object o) {
		if (!(o instanceof RateTable)) return false;
		RateTable in = (RateTable) o;

		if (in.getRateType() != this.getRateType()) return false;
		if (!in.getVersion().equals(this.getVersion())) return false;
		if (!in.getClassOutline().equals(this.getClassOutline())) return false;
		if (!in.getYear().equals(this.getYear())) return false;
		if (!in.getClassColumn().equals(this.getClassColumn())) return false;
		// Key tables are not compared on element, which may be null for them.
		if (this.getRateType() == Rate.KEY) return true;
		return this.getElement().equals(in.getElement());
	}

	public int compareTo(Object o) {
		if (!(o instanceof RateTable)) return -1;
		RateTable in = (RateTable) o;
		// rate type, then version, class outline, year, class column, then element
		int i;
		// ELEMENT_ITEM is 0 and KEY is 1, so 0 - 1 = -1 puts element-item tables before key
		// tables.
		i = this.getRateType() - in.getRateType();
		if (i != 0) return i;		
		i = this.getVersion().compareTo(in.getVersion());
		if (i != 0) return i;
		i = this.getClassOutline().compareTo(in.getClassOutline());
		if (i != 0) return i;		
		i = this.getYear().compareTo(in.getYear());
		if (i != 0) return i;
		i = this.getClassColumn().compareTo(in.getClassColumn());
		if (i != 0) return i;
		if (this.getRateType() == Rate.KEY) return 0;
		return this.getElement().compareTo(in.getElement());
	}

	public double lookupRateElementItem(ElementItem rowElementItem, TreeMap<Integer, ElementItem> keySegmentItems) {
		// The row item is used when it belongs to the table's element. Otherwise the first key
		// segment, in position order, whose element matches is used. A result of 0 cannot tell a
		// missing entry from a stored rate of zero.
		if (this.getRateType() != Rate.ELEMENT_ITEM) return 0;
		if (this.getElement() == null) return 0;
		if (rowElementItem != null && rowElementItem.getElement().equals(this.getElement())) {
			Rate rate = new Rate(rowElementItem, 0.0);
			return lookupRate(rate);
		} else if (keySegmentItems != null) {
			for (ElementItem keyElementItem : keySegmentItems.values()) {
				if (keyElementItem.getElement().equals(this.getElement())) {
					Rate rate = new Rate(keyElementItem, 0.0);
					return lookupRate(rate);
				}
			}
		}
		return 0.0;
	}

	public double lookupRateKey(TreeMap<Integer, ElementItem> keySegmentItems) {
		if (this.getRateType() != Rate.KEY) return 0;
		// The probe's keyId and rate do not matter; only its segments drive Rate.compareTo during
		// the search.
		Rate rate = new Rate("", 0.0);
		rate.setKeySegmentItems(keySegmentItems);
		return lookupRate(rate);
	}	
	
	public double lookupRateBestFit(TreeMap<Integer, ElementItem> keySegmentItems) {
		// best fit only applies to keys
		if (this.getRateType() != Rate.KEY) return 0;
		// sum the rates of every entry whose shared elements all match the given key
		double accRate = 0.0;
		// Example: entries {E1=a} at 2 and {E2=b} at 3, queried with {E1=a, E2=c}. The first entry
		// shares E1 and matches; the second shares E2 but differs, so the result is 2. An entry
		// that shares no element with the query has nothing to fail on and is always added.
		for (Rate rate : this.getRates()) {
			ArrayList<Element> commonElements = this.getCommonElements(rate.getKeySegmentItems(), keySegmentItems);
			boolean match = true;
			for (Element xelement : commonElements) {
				ElementItem ei1 = getElementItem(xelement, rate.getKeySegmentItems());
				ElementItem ei2 = getElementItem(xelement, keySegmentItems);
				// can't match nulls
				if (ei1 == null || ei2 == null) {
					match = false;
					break;
				} else if (!ei1.equals(ei2)) {
					match = false;
					break;
				}
			} 
			if (match) {
				accRate += rate.getRate();
			}
		}
		return accRate;
	}
	
	public double getTotalRates(List<ElementItem> items) {
		double total = 0.0;
		// Each item is looked up without key segments, so an item of another element adds 0. An
		// empty list gives 0.
		for (ElementItem item : items) {
			total += lookupRateElementItem(item, null);
		}
		return total;
	}

	private ArrayList<Element> getCommonElements(TreeMap<Integer, ElementItem> list1, TreeMap<Integer, ElementItem> list2) {
		// TreeSet requires Element to be Comparable. The result is the intersection of the two
		// element sets in Element's natural order.
		TreeSet<Element> elementSet1 = new TreeSet<Element>();
		for (ElementItem ei : list1.values()) {
			elementSet1.add(ei.getElement());
		}

		TreeSet<Element> elementSet2 = new TreeSet<Element>();
		for (ElementItem ei : list2.values()) {
			elementSet2.add(ei.getElement());
		}
		elementSet1.retainAll(elementSet2);
		return new ArrayList<Element>(elementSet1);
	}
	
	private ElementItem getElementItem(Element element, TreeMap<Integer, ElementItem> key) {
		// Returns the first item, in position order, whose element matches, or null when none
		// does.
		for (ElementItem ei : key.values()) {
			if (ei.getElement().equals(element)) return ei;
		}
		return null;
	}

	private double lookupRate(Rate rate) {
		// binarySearch needs the rates sorted by Rate.compareTo. A negative index means no entry
		// compares equal to the probe.
		int i = Collections.binarySearch((List) rates, rate);
		if (i < 0) return 0;
		Rate xrate = rates.elementAt(i);
		return xrate.getRate();
	}

	//**********************************************************************************************
	// Getters and Setters
	//**********************************************************************************************
	public int getRateType() {
		return rateType;
	}

	public Version getVersion() {
		return version;
	}

	public ClassOutline getClassOutline() {
		return classOutline;
	}

	public Year getYear() {
		return year;
	}

	public ClassColumn getClassColumn() {
		return classColumn;
	}

	public Element getElement() {
		return element;
	}

	public Vector<Rate> getRates() {
		return rates;
	}

	public void setRates(Vector<Rate> rates) {
		this.rates = rates;
	}

	public int getRatesCount() {
		return getRates().size();
	}
}
