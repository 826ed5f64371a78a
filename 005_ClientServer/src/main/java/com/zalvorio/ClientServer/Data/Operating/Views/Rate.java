/*
 * A single rate value tied either to one element item or to a key made of several element items
 * indexed by physical position. The constructor used decides which kind it is; for key rates,
 * addKeySegmentItem then fills the segments by finding each element's class key position.
 * Ordering, equality and hashing all depend on that kind: key rates sort before element-item
 * rates, and within a kind the items decide. RateTable relies on this ordering to binary-search
 * its sorted rates.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * Rate takes either individual element item or multiple element items
 * based on a key.
 */
public class Rate implements Comparable, Serializable {
	private static final long serialVersionUID = 50000L;
	public final static int ELEMENT_ITEM = 0;
	public final static int KEY = 1;
	
	private int type = ELEMENT_ITEM;
	private ElementItem elementItem;
	/**
	 * Keyed by physical sequence number, so the values come back in key-position order whatever
	 * order they were added in.
	 */
	private TreeMap<Integer, ElementItem> keySegmentItems = new TreeMap<Integer, ElementItem>();
	/**
	 * Only the key constructor sets this. Element-item rates keep the empty string, so
	 * KeyComparator treats them all as equal.
	 */
	private String keyId = "";
	private double rate = 0.0;

	//**********************************************************************************************
	// Constructor(s)
	//**********************************************************************************************
	public Rate(ElementItem elementItem, double rate) {
		this.type = Rate.ELEMENT_ITEM;
		this.elementItem = elementItem;
		this.rate = rate;
	}

	public Rate(String keyId, double rate) {
		this.type = Rate.KEY;
		this.keyId = keyId;
		this.rate = rate;
	}

	//**********************************************************************************************
	// Public and Private Methods
	//**********************************************************************************************
	public boolean addKeySegmentItem(ElementItem elementItem, ClassOutline co) {
		// Scans the outline's class keys for one whose element equals the item's element and uses
		// that key's physical sequence number as the slot. Returns false and leaves the map
		// unchanged when no class key matches. An item for a position that is already filled
		// replaces the earlier one.
		int physicalPosition = -1;
		Element inElement = elementItem.getElement();

		for (ClassKey classKey : co.getClassKeys()) {
			Element cke = classKey.getElement();
			if (cke.equals(inElement)) {
				physicalPosition = classKey.getPhysicalSeqNo();
				break;
			}
		}
		if (physicalPosition == -1) return false;
		keySegmentItems.put(physicalPosition, elementItem);
		return true;
	}
	
	public int compareTo(Object o) {
		// Key rates always sort before element-item rates. Two key rates compare first by segment
		// count, so a 2-segment key comes before a 3-segment one. They then compare item by item
		// in position order. The rate value and keyId never take part.
		if (!(o instanceof Rate)) return -1;
		Rate in = (Rate) o;
		if ((getType() == ELEMENT_ITEM) && in.getType() == KEY) {
			return 1;
		} else if ((getType() == KEY) && in.getType() == ELEMENT_ITEM) {
			return -1;
		} else if ((in.getType() == ELEMENT_ITEM) && getType() == ELEMENT_ITEM) {
			return getElementItem().compareTo(in.getElementItem());
		} else if ((in.getType() == KEY) && getType() == KEY) {
			ArrayList<ElementItem> inList = in.getKeySegmentItemsList();
			ArrayList<ElementItem> eiList = getKeySegmentItemsList();
			if (eiList.size() > inList.size()) return 1;
			else if (eiList.size() < inList.size()) return -1;
			for (int i=0; i<eiList.size(); i++) {
				ElementItem item = eiList.get(i);
				ElementItem inItem = inList.get(i);				
				int c = item.compareTo(inItem);
				if (c != 0) return c;
			}		
		}
		// Reached when two key rates have equal counts and every segment compares as 0.
		return 0;
	}
	
	public boolean equals(Object o) {
		// Rates of different kinds are never equal. Key rates compare their position-ordered item
		// lists, so only the items and their order count, not the position numbers themselves.
		if (!(o instanceof Rate)) return false;
		Rate in = (Rate) o;
		if ((in.getType() == ELEMENT_ITEM) && getType() == ELEMENT_ITEM &&
			in.getElementItem().equals(this.getElementItem())) return true;
		else if ((in.getType() == KEY) && getType() == KEY &&
				in.getKeySegmentItemsList().equals(this.getKeySegmentItemsList())) return true;
		return false;
	}
	
	/**
	 * Consistent with equals: only the type and the element item or key segments contribute.
	 */
	public int hashCode() {
		if (getType() == ELEMENT_ITEM) {
			return (getElementItem() == null) ? 0 : getElementItem().hashCode();
		} else if (getType() == KEY) {
			return getKeySegmentItemsList().hashCode();
		}
		return getType();
	}
	
	//**********************************************************************************************
	// Static Classes
	//**********************************************************************************************
	public static class KeyComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			// Orders purely by the keyId string, without looking at the rate kind or its items.
			if (!(o1 instanceof Rate) || !(o2 instanceof Rate)) return -1;
			Rate r1 = (Rate) o1;
			Rate r2 = (Rate) o2;
			return r1.getKeyId().compareTo(r2.getKeyId());
		}
		public boolean equals(Object o1) {
			return true;
		}
	}	
	
	//**********************************************************************************************
	// Getters and Setters
	//**********************************************************************************************
	public int getType() {
		return type;
	}
	
	public ElementItem getElementItem() {
		return elementItem;
	}

	public String getKeyId() {
		return keyId;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}
	
	public ArrayList<ElementItem> getKeySegmentItemsList() {
		// Builds a new list on each call, so changing the list does not touch the map; the items
		// themselves are shared.
		return new ArrayList<ElementItem>(keySegmentItems.values());
	}

	public TreeMap<Integer, ElementItem> getKeySegmentItems() {
		// Returns the live map, unlike getKeySegmentItemsList.
		return keySegmentItems;
	}

	public void setKeySegmentItems(TreeMap<Integer, ElementItem> keySegmentItems) {
		// Stores the given map itself. RateTable.lookupRateKey uses this to turn a caller's key
		// into a search probe.
		this.keySegmentItems = keySegmentItems;
	}
}
