/*
 * Holds a set of cell keys for one version, class outline and year, and derives two things from
 * them: the element items used by those keys, and whether they are locked or finalized for
 * workflow. The constructor reads the outline's class keys once into two lists of elements, one in
 * physical order and one in natural order. Any change to the keys through addCellKeys,
 * removeCellKeys, removeCells or the key filters rebuilds elementItems. addCellKey and
 * removeCellKey do not rebuild it, so callers must call updateElementItemsFromKeys afterwards.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowKeySubmission;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class CellData implements Serializable, XMLConvert {

	private static final long serialVersionUID = 50000L;

	private TreeMapSet<CellKey> cellKeys = new TreeMapSet<CellKey>();
	/**
	 * Physical sequence number mapped to element. If two class keys share a number, the later one
	 * overwrites the earlier.
	 */
	private TreeMap<Integer, Element> elementsPhysicalSort;
	/**
	 * The same elements in natural order, which getKeyElement's binary search depends on.
	 */
	private ArrayList<Element> elements;
	/**
	 * Derived from the segment items of every key and rebuilt by updateElementItemsFromKeys, so
	 * direct edits are lost on the next rebuild.
	 */
	private TreeMapSet<ElementItem> elementItems = new TreeMapSet<ElementItem>();
	private Version version;
	private ClassOutline classOutline;
	private Year year;
	private ClassColumn currentPeriod;
	private boolean workflow = false;
	private Element workflowElement;
	/**
	 * Set only by removeKeysWithNoDataAccess and overwritten on each call.
	 */
	private int noKeysRemoved = 0;

	public CellData(Version version, ClassOutline classOutline, Year year) {

		// Initialize
		setVersion(version);
		setClassOutline(classOutline);
		setYear(year);
		elementsPhysicalSort = new TreeMap<Integer, Element>();
		elements = new ArrayList<Element>();

		for(ClassKey c : classOutline.getClassKeys()){
			elementsPhysicalSort.put(c.getPhysicalSeqNo(), c.getElement());
			elements.add(c.getElement());
		}
		
		// Must follow the loop so the binary search in getKeyElement sees a sorted list.
		Collections.sort(elements);

	}

	public CellData clone() {

		// Version, outline and year are shared by reference. Only the keys are cloned, so
		// currentPeriod, workflow and workflowElement take their defaults in the copy.
		CellData newData = new CellData(getVersion(), getClassOutline(), getYear());

		for (CellKey key : this.getCellKeysList()) {
			newData.addCellKey(key.clone());
		}

		// Now make sure the element items are set
		newData.updateElementItemsFromKeys();

		return newData;

	}

	/**
	 * Two instances are equal when version, outline and year match; their keys are not compared.
	 */
	public boolean equals(Object o) {

		if (!(o instanceof CellData))
			return false;
		CellData in = (CellData) o;
		return in.version.equals(version) && in.classOutline.equals(classOutline) && in.year.equals(year);

	}

	/**
	 * Returns the stored element equal to the argument, or null when the binary search gives a
	 * negative index for a missing element.
	 */
	public Element getKeyElement(Element element) {
		
		int i = Collections.binarySearch((ArrayList) elements, element);
		if (i < 0) return null;
		
		return elements.get(i);
		
	}
	
	/**
	 * Follows physical sequence order, not the natural order of elements.
	 */
	public ArrayList<Element> getKeyElements() {
		return new ArrayList<Element>(elementsPhysicalSort.values());
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public String toXML() {
		return "";
	}

	public String toString() {
		return "";
	}

	public Iterator<CellKey> getCellKeys() {
		return cellKeys.values().iterator();
	}

	public Collection<CellKey> getCellKeysList() {
		return cellKeys.values();
	}

	/**
	 * An existing equal key is kept and the new one is ignored.
	 */
	public void addCellKey(CellKey cellKey) {
		if (cellKeys.contains(cellKey))
			return;
		cellKeys.add(cellKey);
	}
	
	public void addCellKeys(Collection<CellKey> ncellKeys){
		
		// An empty collection skips the elementItems rebuild.
		if(ncellKeys.isEmpty()) return;
		
		for (CellKey cellKey : ncellKeys) {
			addCellKey(cellKey);
		}
		
		updateElementItemsFromKeys();
		
	}

	public CellKey getCellKey(CellKey cellKey) {
		return cellKeys.get(cellKey);
	}

	public boolean containsCellKey(CellKey cellKey) {
		return cellKeys.contains(cellKey);
	}

	public void removeCellKey(CellKey cellKey) {
		cellKeys.remove(cellKey);
	}

	public void removeCells(List<Integer> physicalColNos) {

		for (int c : physicalColNos) {
			removeCells(c);
		}

	}

	/**
	 * Strips the column from every key, then removes keys left with zero cells. They are collected
	 * first so the key map is not changed while it is being iterated.
	 */
	public void removeCells(int physicalColNo) {

		List<CellKey> removeKeys = new ArrayList<CellKey>();

		for (CellKey key : this.getCellKeysList()) {
			key.removeCells(physicalColNo);
			if (key.getCellCount() == 0)
				removeKeys.add(key);
		}

		if (removeKeys.size() > 0) removeCellKeys(removeKeys);

	}

	/**
	 * Returns false and keeps the existing item when an equal one is already present.
	 */
	public boolean addElementItem(ElementItem elementItem) {
		if (elementItems.contains(elementItem))
			return false;
		elementItems.add(elementItem);
		return true;
	}

	public ElementItem getElementItem(ElementItem elementItem) {
		return elementItems.get(elementItem);
	}

	public void removeElementItem(ElementItem elementItem) {
		elementItems.remove(elementItem);
	}

	public Iterator<ElementItem> getElementItems() {
		return elementItems.keySet().iterator();
	}

	public ArrayList<ElementItem> getElementItemsList() {
		return new ArrayList<ElementItem>(elementItems.keySet());
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public ClassOutline getClassOutline() {
		return classOutline;
	}

	public void setClassOutline(ClassOutline classOutline) {
		this.classOutline = classOutline;
	}

	public Year getYear() {
		return year;
	}

	public void setYear(Year year) {
		this.year = year;
	}

	public int getKeyCount() {
		return cellKeys.size();
	}

	/**
	 * Counts cells across every cell item of every key, e.g. two keys with items holding 3 and 4
	 * cells give 7.
	 */
	public int getCellCount() {

		int c = 0;

		for (CellKey key : cellKeys.values()) {
			for (CellItem item : key.getAllCellItems()) {
				c = c + item.getCells().size();
			}
		}

		return c;

	}

	public int getElementItemsCount() {
		return elementItems.size();
	}

	/**
	 * A key is kept only when it is not archived and its data security level is at least 2. An
	 * archived key at level 3 is removed, and so is an unarchived key at level 1.
	 */
	public void removeKeysWithNoDataAccess() {

		ArrayList<CellKey> removedKeys = new ArrayList<CellKey>();

		for (CellKey key : cellKeys.values()) {

			// If the cell key is not archived and has security level 2 or more then keep it
			if (key.isArchived() || key.getDataSecurityLevel() < 2) {
				removedKeys.add(key);
			}

		}

		// Remove the keys
		removeCellKeys(removedKeys);
		noKeysRemoved = removedKeys.size();

	}

	public int getNoKeysRemoved() {
		return noKeysRemoved;
	}

	/**
	 * Like removeKeysWithNoDataAccess but ignores the security level and leaves noKeysRemoved
	 * unchanged.
	 */
	public void removeArchivedKeys() {

		ArrayList<CellKey> removedKeys = new ArrayList<CellKey>();

		for (CellKey key : cellKeys.values()) {
			if (key.isArchived())
				removedKeys.add(key);
		}

		removeCellKeys(removedKeys);

	}

	public ClassColumn getCurrentPeriod() {
		return currentPeriod;
	}

	public void setCurrentPeriod(ClassColumn currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	/**
	 * Clears and refills elementItems. Duplicate items shared by several keys are stored once
	 * because addElementItem skips them.
	 */
	public void updateElementItemsFromKeys() {

		elementItems.clear();

		for (CellKey k : cellKeys.values()) {
			for (ElementItem ei : k.getKeySegmentItemsList()) {
				addElementItem(ei);
			}
		}

	}

	/**
	 * True when some stored key contains every segment item of inKey. For example, an inKey with
	 * items {A} matches a stored key with {A, B}. An inKey with no items matches any key, and a
	 * CellData with no keys always returns false.
	 */
	public boolean isPartialMatch(CellKey inKey) {

		for (CellKey key : this.getCellKeysList()) {

			boolean match = true;

			for (ElementItem item : inKey.getKeySegmentItemsList()) {
				if (!key.getKeySegmentItemsList().contains(item)) {
					match = false;
					break;
				}
			}

			if (match) {
				return true;
			}

		}

		return false;

	}

	public void removeCellKeys(Collection<CellKey> removeKeys) {

		for (CellKey remove : removeKeys)
			cellKeys.remove(remove);

		// Make sure we update the element items
		updateElementItemsFromKeys();

	}

	public void removeAllCellKeys() {
		cellKeys.clear();
		updateElementItemsFromKeys();
	}

	public boolean isWorkflow() {
		return workflow;
	}

	public void setWorkflow(boolean workflow) {
		this.workflow = workflow;
	}

	/**
	 * When unset, a new Element("") is returned on every call and is not stored.
	 */
	public Element getWorkflowElement() {

		if (workflowElement == null) {
			return new Element("");
		} else {
			return workflowElement;
		}

	}

	public void setWorkflowElement(Element workflowElement) {
		this.workflowElement = workflowElement;
	}

	/**
	 * Writes each key's balance cells, then its line items indented, one cell per line as column,
	 * amount and text.
	 */
	public String printData() {

		StringBuilder output = new StringBuilder();

		for (CellKey key : this.getCellKeysList()) {

			output.append("-BALANCE ").append(key).append("\n");

			for (Cell cell : key.getCellItemBalance().getCells()) {
				output.append("*** ").append(cell.getPhysicalColNo()).append(" ").append(cell.getAmount()).append(" ").append(cell.getText()).append("\n");
			}

			for (CellItem lineItem : key.getLineItems().values()) {

				output.append("    -LINE ITEM ").append(lineItem.getDescription()).append("\n");

				for (Cell cell : lineItem.getCells()) {
					output.append("    *** ").append(cell.getPhysicalColNo()).append(" ").append(cell.getAmount()).append(" ").append(cell.getText()).append("\n");
				}

			}

		}

		return output.toString();

	}

	/**
	 * Siblings are the keys sharing cellKey's item for the workflow element, and cellKey itself
	 * counts if it is stored. Returns false when workflow is off or cellKey has no item for that
	 * element.
	 */
	public boolean isAllSiblingKeysLockedForWorkflow(CellKey cellKey) {

		if (!isWorkflow())
			return false;

		Element element = this.getWorkflowElement();
		ElementItem elementItem = cellKey.getSegmentItem(element);
		if (elementItem == null)
			return false;

		for (CellKey key : this.getCellKeysList()) {
			ElementItem item = key.getSegmentItem(element);
			if (item != null && item.equals(elementItem)) {
				if (!key.isLockedForWorkflow())
					return false;
			}
		}

		return true;

	}

	/**
	 * A CellData with no keys returns false rather than true.
	 */
	public boolean isAllKeysLockedForWorkflow() {

		if (!isWorkflow())
			return false;

		if (this.getKeyCount() == 0)
			return false;

		for (CellKey key : this.getCellKeysList()) {

			if (!key.isLockedForWorkflow())

				return false;

		}

		return true;

	}

	public boolean isAllKeysFinalizedForWorkflow() {

		if (!isWorkflow())
			return false;

		if (this.getKeyCount() == 0)
			return false;

		for (CellKey key : this.getCellKeysList()) {

			// A key without a submission counts as not finalized.
			WorkflowKeySubmission submission = key.getWorkflowSubmission();

			if (submission == null)
				return false;

			// State 3 is the finalized state
			if (submission.getState() != 3)
				return false;

		}

		return true;

	}

	/**
	 * True as soon as any key is a key range.
	 */
	public boolean isKeyRanges() {

		if (this.getKeyCount() == 0)
			return false;

		for (CellKey key : this.getCellKeysList()) {

			if (key.isKeyRange())
				return true;

		}

		return false;

	}

	/**
	 * Membership uses ElementItem.NaturalSort, not the items' own comparison. The break adds each
	 * key at most once, and the result follows the iteration order of cellKeys.
	 */
	public List<CellKey> getKeysForElementItems(List<ElementItem> selections) {

		List<CellKey> keys = new ArrayList<CellKey>();
		if (selections.isEmpty())
			return keys;

		TreeMapSet<ElementItem> s = new TreeMapSet<ElementItem>(new ElementItem.NaturalSort());
		s.addAll(selections);
		
		for (CellKey k : cellKeys.values()) {
			for (ElementItem item : k.getKeySegmentItemsList()) {
				if (s.contains(item)) {
					keys.add(k);
					break;
				}
			}
		}

		return keys;

	}

}
