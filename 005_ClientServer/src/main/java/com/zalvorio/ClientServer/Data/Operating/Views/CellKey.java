/*
 * Identifies one data cell by version, class outline, year and key id, and holds the key's segment
 * items keyed by physical position plus the balance and line cell items routed by addCellItem.
 * Ordering and equality use only the four identity values, so two keys with different segments or
 * cells still compare equal. The segment map feeds display strings, the rebuilt key id, validation
 * against a class outline, security minimums, range checks and generated concatenated segments.
 * Several getters substitute blank defaults for null fields, and cloneStripped produces a key
 * whose segment and item fields are null.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKeyConcatElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowKeySubmission;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class CellKey extends StandardLockable implements Serializable, XMLConvert, Comparable {
	
	private static final long serialVersionUID = 50000;
	
	private Version version;
	
	private ClassOutline classOutline;
	
	// Identifiers and Item values
	private Year year;
	private String keyId;

	/**
	 * Keyed by ClassKey physical sequence number (see addKeySegmentItem), so values() iterates in
	 * physical order; cloneStripped sets this to null, which is why some readers check for null.
	 */
	private TreeMap<Integer, ElementItem> keySegmentItems = new TreeMap<Integer, ElementItem>();
	
	/**
	 * Holds items whose level number is 0; every other level goes to lineItems, as decided in
	 * addCellItem.
	 */
	private TreeMapSet<CellItem> balanceItems = new TreeMapSet<CellItem>();
	private TreeMapSet<CellItem> lineItems = new TreeMapSet<CellItem>();
	
	private String note;

	/**
	 * Only used once setNotePlainTextLength raises plainTextLengthSet; until then
	 * getNotePlainTextLength measures the trimmed note instead.
	 */
	private int plainTextLength = 0;
	private boolean plainTextLengthSet = false;

	// Workflow information
	private boolean workflow = false;
	private WorkflowKeySubmission workflowSubmission;
	private WorkflowRouting workflowRouting;
	private WorkflowRoutingLevel workflowLevel;
	/**
	 * When workflow is true, this flag alone decides whether isLockedForWorkflow reports a lock.
	 */
	private boolean allowWorkflowUpdate = false;
	
	private boolean reorgedForView = false;

	public CellKey(Version version, ClassOutline classOutline, Year year, String keyId) {
		this.version = version;
		this.classOutline = classOutline;
		this.year = year;
		this.keyId = keyId;
		
		// Seeds a new key with one CellItem through the normal routing, so a fresh key has an item
		// before any are added.
		CellItem cellItem = new CellItem(this, 0, 0, 0);
		addCellItem(cellItem);
	}

	public CellKey clone(Version newVersion, ClassOutline newClassOutline) {
		CellKey newCellKey = new CellKey(newVersion, newClassOutline, getYear(), getKeyId());
		// setKeySegmentItems stores the reference, so the copy and this key share one segment map
		// and workflow objects; adding or removing segments on either shows in both. Cell items
		// are not copied here beyond the constructor's seed.
		newCellKey.setKeySegmentItems(keySegmentItems);
		
		newCellKey.setNote(note);
		
		newCellKey.setWorkflow(workflow);
		newCellKey.setWorkflowSubmission(workflowSubmission);
		newCellKey.setWorkflowLevel(workflowLevel);
		newCellKey.setWorkflowRouting(workflowRouting);
		
		newCellKey.setAllowWorkflowUpdate(allowWorkflowUpdate);
		
		return newCellKey;
	}
	
	/**
	 * Re-creates every balance and line item with CellItem.clone pointed at the new key, on top of
	 * the item seeded by the constructor.
	 */
	public CellKey clone() {
		CellKey newCellKey = clone(getVersion(), getClassOutline());
		
		// Clone CellItems
		for (CellItem cellItem : getBalanceItems().values()) {
			newCellKey.addCellItem(cellItem.clone(newCellKey));
		}
		for (CellItem cellItem : getLineItems().values()) {
			newCellKey.addCellItem(cellItem.clone(newCellKey));
		}
		return newCellKey;
	}
	
	/**
	 * Orders by version, then class outline, then year, then key id, stopping at the first
	 * difference; any non-CellKey argument gives -1 whichever side it is on.
	 */
	public int compareTo(Object o) {
		if ( !(o instanceof CellKey) ) return -1;
		
		CellKey in = (CellKey)o;
		
		int i = getVersion().compareTo(in.getVersion());
		if (i != 0) return i;
		
		i = getClassOutline().compareTo(in.getClassOutline());
		if (i != 0) return i;
		
		i = getYear().compareTo(in.getYear());
		if (i != 0) return i;
		
		return getKeyId().compareTo(in.getKeyId());
	}
	
	/**
	 * Compares the same four values as compareTo; segments, cells, note and workflow state play no
	 * part.
	 */
	public boolean equals(Object o) {
		if ( !(o instanceof CellKey) ) return false;

		CellKey in = (CellKey)o;
		
		if (!getVersion().equals(in.getVersion())) return false;
		if (!getClassOutline().equals(in.getClassOutline())) return false;
		if (!getYear().equals(in.getYear())) return false;
		return getKeyId().equals(in.getKeyId());
	}

	public boolean fromXML(String xml) {
		return false;
	}
	
	public String toXML() {
		return "";
	}
	
	public String toString() {
	
		return version + " " + classOutline + " " + year + " " + keyId;
	}
	
	// Getters and Setters
	/**
	 * @return Returns the version.
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * @param version The version to set.
	 */
	public void setVersion(Version version) {
		this.version = version;
	}
	
	/**
	 * @return Returns the classOutline.
	 */
	public ClassOutline getClassOutline() {
		return classOutline;
	}

	/**
	 * @param classOutline The classOutline to set.
	 */
	public void setClassOutline(ClassOutline classOutline) {
		this.classOutline = classOutline;
	}
	
	/**
	 * @return Returns the year.
	 */
	public Year getYear() {
		return year;
	}

	/**
	 * @param year The year to set.
	 */
	public void setYear(Year year) {
		this.year = year;
	}

	/**
	 * @return Returns the keyId.
	 */
	public String getKeyId() {
		return keyId;
	}

	/**
	 * @param keyId The keyId to set.
	 */
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getKeyIdDisplay(ClassOutline co, Element exclude) {
		// Wraps the single exclusion in a list so both overloads share one path.
		return getKeyIdDisplay(co, Arrays.asList(new Element[]{exclude}));
	}
	
	// Builds the display key, hiding excluded elements when the key has more than one segment
	public String getKeyIdDisplay(ClassOutline co, List<Element> exclusions) {
		
		// If any key element of this key's own outline (not co) has a mask with a dash after its
		// first character, segments are joined with "." instead of "-"; a dash at position 0 does
		// not count.
		boolean sep = false;
		for (Element element : classOutline.getKeyElements()) {
			if (element.isMasked() && element.getMask().indexOf("-")>0) {
				sep = true;
				break;
			}
		}
			
		boolean first = true;
		StringBuilder out = new StringBuilder();
		// Copy keys into TreeMap by display seq
		for(ElementItem item : getElementItemsInDisplaySeq(co).values()) {
			// Exclusions only apply when the key has more than one segment, so a one-segment key
			// always shows its item; for segments A and B with B excluded the result is just A's
			// masked item.
			if (keySegmentItems.size() > 1 && exclusions.contains(item.getElement())) {
				continue;
			}
		
			if (!first) {
				out.append(sep ? "." : "-");
			}
			// Trailing padding is dropped from each masked item before joining.
			out.append(CommonUtilities.rtrim(item.getMaskedElementItem()));
			
			first = false;
		}
		return out.toString();		
	}
	
	/**
	 * Re-keys the segments by co's display sequence; two items sharing a display number leave only
	 * the later one in physical order.
	 */
	public TreeMap<Integer, ElementItem> getElementItemsInDisplaySeq(ClassOutline co) {
		TreeMap<Integer, ElementItem> display = new TreeMap<Integer, ElementItem>();
		for(ElementItem item : keySegmentItems.values()) {
			
			ClassKey key = co.getClassKeyForElement(item.getElement());
			display.put(key.getDisplaySeqNo(), item);
		}
		return display;
	}
	
	public ArrayList<ElementItem> getKeySegmentItemsList() {
		// The null case arises after cloneStripped; an empty map yields an empty list.
		if (keySegmentItems == null) { // Might be empty but not null
			return new ArrayList<ElementItem>();
		}
		return new ArrayList<ElementItem>(keySegmentItems.values());
	}
	
	/**
	 * @return Returns the keySegmentItems.
	 */
	public TreeMap<Integer, ElementItem> getKeySegmentItems() {
		return keySegmentItems;
	}

	/**
	 * Returns null when no segment uses the element, whereas getSegmentItem returns a blank
	 * placeholder.
	 */
	public ElementItem getKeySegmentItem( Element element ) {
		for ( ElementItem ei : getKeySegmentItemsList() ) {
			if ( ei.getElement().equals( element ) ) return ei;
		}
		return null;
	}
	
	/**
	 * The placeholder returned on a miss is not stored in the map; createConcatenatedSegments
	 * relies on it so a missing source segment contributes a blank item.
	 */
	public ElementItem getSegmentItem(Element element) {
		if (keySegmentItems == null) {
			return new ElementItem( element, "" );
		}
		
		for (ElementItem item : keySegmentItems.values()) {
			if (item.getElement().equals(element)) {
				return item;
			}
		}
		return new ElementItem( element, "" );
	}

	/**
	 * Finds the outline's ClassKey for the item's element, swaps in the outline's own Element
	 * instance, and stores the item at that key's physical position, replacing any item already
	 * there; returns false and stores nothing if the element is not a key of co.
	 */
	public boolean addKeySegmentItem(ElementItem elementItem, ClassOutline co) {
		
		// Ensure that the element is valid and in the correct position as per the ClassOutline
		int physicalPosition = -1;
		for (ClassKey classKey : co.getClassKeys()) {
			Element cke = classKey.getElement();
			if (cke.equals(elementItem.getElement())) { 
				elementItem.setElement(cke);
				physicalPosition = classKey.getPhysicalSeqNo();
				break;
			}
		}
		if (physicalPosition == -1) {
			return false;
		}
		
		keySegmentItems.put(physicalPosition, elementItem);
		return true;
	}

	public void removeKeySegmentItem(ElementItem elementItem) {
		
		int k = -1; 
		Integer kp;
		ElementItem kitem;
		// Scans every entry without stopping, so if several match, the last matching position is
		// the one removed; at most one entry is removed per call.
		for (Iterator iter = keySegmentItems.keySet().iterator(); iter.hasNext();) {
			kp = (Integer) iter.next();
			kitem = keySegmentItems.get(kp);
			if (kitem.equals(elementItem)) {
				k = kp.intValue();
			}
		}
		
		if (k == -1) return;
		  
		// k autoboxes to an Integer, matching the map's keys.
		keySegmentItems.remove(k);
	}

	public void removeKeySegmentItem(Element element) {
		
		int k = -1; 
		Integer kp;
		ElementItem kitem;
		// Same last-match scan as the overload above, but matching on the item's element rather
		// than the item itself.
		for (Iterator iter = keySegmentItems.keySet().iterator(); iter.hasNext();) {
			kp = (Integer) iter.next();
			kitem = keySegmentItems.get(kp);
			if (kitem.getElement().equals(element)) {
				k = kp.intValue();
			}
		}
		
		if (k == -1) return;
		  
		keySegmentItems.remove(k);
	}

	/**
	 * Rebuilds keyId from raw item values in physical order joined by "-", e.g. items "100" and
	 * "2000" give "100-2000"; unlike getKeyIdDisplay it uses no masks, display order or
	 * exclusions.
	 */
	public void updateKeyIdFromItems() {
		StringBuilder key = new StringBuilder();
		
		boolean f = true;
		for (ElementItem item : keySegmentItems.values()) {
			if (!f) key.append("-");
			key.append(item.getElementItem());
			
			f = false;
		}
		
		setKeyId(key.toString());
	}
	
	/**
	 * @return Returns the balanceItems.
	 */
	public TreeMapSet<CellItem> getBalanceItems() {
		return balanceItems;
	}

	/**
	 * @return Returns the lineItems.
	 */
	public TreeMapSet<CellItem> getLineItems() {
		return lineItems;
	}

	public void addCellItem(CellItem cellItem) {
		if (cellItem.getLevelNo() == 0) {
			balanceItems.add(cellItem);
		} else {
			lineItems.add(cellItem);
		}
	}

	public CellItem getCellItem(CellItem cellItem) {
		if (cellItem.getLevelNo() == 0) {
			return balanceItems.get(cellItem);
		} else {
			return lineItems.get(cellItem);
		}
	}
	
	public CellItem getCellItemBalance() {
		// Re-creates a balance item when none remain, so callers always get one; with several, the
		// first by the set's ordering is returned.
		if (balanceItems.size() == 0) {
			CellItem cellItem = new CellItem(this, 0, 0, 0);
			addCellItem(cellItem);
		}
		return balanceItems.get(balanceItems.firstKey());
	}
	
	public List<CellItem> getAllCellItems() {
		List<CellItem> items = new ArrayList<CellItem>();
		// Only the first balance item is included, followed by all line items.
		items.add(getCellItemBalance());
		items.addAll(getLineItems().values());
		
		return items;
	}

	//
	// Lockable methods
	//
	public void stripDataNotNeededForLock() {
	}
	
	/**
	 * The four lock methods describe the key as type "CellKey", item key id, id version id, and
	 * context "classId / year".
	 */
	public String getObjectType() {
		return "CellKey";
	}
	
	public String getObjectItem() {
		return getKeyId();
	}
	
	public String getObjectId() {
		return version.getVersionId();
	}

	public String getObjectContext() {
		return classOutline.getClassId() + " / " + year.getYear(); 
	}
	
	public CellKey cloneStripped() {
		// Rebuilds Version, ClassOutline and Year from their ids alone and keeps only key id and
		// note; getKeySegmentItemsList and getSegmentItem tolerate the null segment map, other
		// methods that iterate the fields directly need them non-null.
		CellKey ck = new CellKey(new Version(this.version.getVersionId()), new ClassOutline(this.classOutline.getClassId()), new Year(this.year.getYear()), this.keyId);
		
		ck.setKeySegmentItems(null);
		
		ck.setBalanceItems(null);
		ck.setLineItems(null);
		
		ck.setNote(this.note);
		
		return ck;
	}

	public void setKeySegmentItems(TreeMap<Integer, ElementItem> keySegmentItems) {
		this.keySegmentItems = keySegmentItems;
	}
	
	public void setBalanceItems(TreeMapSet<CellItem> balanceItems) {
		this.balanceItems = balanceItems;
	}

	public void setLineItems(TreeMapSet<CellItem> lineItems) {
		this.lineItems = lineItems;
	}

	public boolean isArchived() {
		// A single archived segment item marks the whole key archived.
		for (ElementItem item : getKeySegmentItemsList()) {
			if (item.isArchived()) return true;
		}
		return false;
	}
	
	public boolean isDataEditable(Vector<ElementItem> failures) {
		// Context 4 with a minimum of 4; items lacking security are also reported, and the
		// disabled-item check only runs when the security check passes.
		Vector<ElementItem> items = getElementBelowSecurityLevel(4, 4);
		failures.addAll(items);
		if ( items.size() > 0 ) {
			return false; // Data security level has to be 4 or greater to allow editing
		}
		
		for (ElementItem item : getKeySegmentItemsList()) {
			if (item.isDisabled()) {
				failures.add(item);
				items.add(item);
			}
		}
		if ( items.size() > 0 ) {
			return false; // Disabled items prevent editing
		}
	
		return true;
	}

	public boolean isKeyNotesEditable(Vector<ElementItem> failures) {
		// Context 5 with a minimum of 4; disabled items cause false here but, unlike
		// isDataEditable, are not appended to failures.
		Vector<ElementItem> items = getElementBelowSecurityLevel(5, 4);
		failures.addAll(items);
		if ( items.size() > 0 ) {
			return false; // Key notes security level has to be 4 or greater to allow editing
		}

		for (ElementItem item : getKeySegmentItemsList()) {
			if (item.isDisabled()) {
				items.add(item);
			}
		}
		if ( items.size() > 0 ) {
			return false; // Disabled items prevent editing
		}

		return true;
	}
	
	/**
	 * Returns the minimum security of all the ElementItems for a CellKey
	 * 
	 * @param context
	 * @return
	 */
	public int getMinSecurityLevel(int context) {
		// Starts at 7 and keeps the lowest context level; an item lacking security forces 0, and
		// an empty segment map returns 7, e.g. levels 5 and 3 give 3.
		int securityLevel = 7;
		for (ElementItem elementItem : keySegmentItems.values()) {
			
			if ( elementItem.getSecurityAccess() == null ) {
				// Security has not been read in, therefore no access
				securityLevel = 0;
				continue;
			}
			
			int sec = elementItem.getSecurityAccess().getContextSecLevel(context);
			if ( sec < securityLevel ) securityLevel = sec;
		}
		return securityLevel;
	}
	
	/**
	 * Collects items whose level in the context is under the threshold, plus every item whose
	 * security has not been read.
	 */
	public Vector<ElementItem> getElementBelowSecurityLevel(int context, int securityLevel) {
		Vector<ElementItem> items = new Vector<ElementItem>();
		for (ElementItem elementItem : keySegmentItems.values()) {
			if ( elementItem.getSecurityAccess() == null ) {
				// Security has not been read in, therefore no access
				items.addElement(elementItem);
				continue;
			}
			
			int sec = elementItem.getSecurityAccess().getContextSecLevel(context);
			if ( sec < securityLevel ) items.addElement(elementItem);
		}
		return items;
	}
	
	private int getSecurityLevel(int attribute) {
		// An empty segment map gives 0 here, unlike getMinSecurityLevel, which gives 7 for the
		// same key.
		if ( keySegmentItems.size() == 0 ) return 0;
		int sec = 7;
		int s;
		for (ElementItem elementItem : keySegmentItems.values()) {
			ObjectSecurity eis = elementItem.getSecurityAccess();
			s = eis == null ? 0 : eis.getContextSecLevel(attribute);
			if ( s < sec ) {
				sec = s;
			}
		}
		return sec;		
	}
	
	public int getDataSecurityLevel() {
		// Context 4 is the one isDataEditable checks; getNotesSecurityLevel uses 5, as
		// isKeyNotesEditable does.
		return getSecurityLevel(4);
	}
	
	public int getNotesSecurityLevel() {
		return getSecurityLevel(5);
	}
	
	public boolean isKeyValid(ClassOutline co, MessageTranslator translator, StringBuffer messages, boolean okMessage) {
		boolean ok = true;
		
		// A count mismatch is recorded but checking continues, so every problem is appended to
		// messages in one pass.
		if (keySegmentItems.size() != co.getClassKeys().size()) {
			messages.append(co).append(" ").append(keyId).append(" ").append(translator.getLocalName("Key contains incorrect number of elements")).append("\n");
			ok = false;
		}
		
		// good
		// bad -- too many elements
		// bad -- incorrect element
		// bad -- incorrect Item in element
		int k = 0;
		// k counts positions from 0 regardless of the map's physical numbers, so the check assumes
		// physical order matches the outline's key element order.
		for(ElementItem keyItem : keySegmentItems.values()) {
			Element keyElement = co.getKeyElement(k);

			if (keyElement == null) {
				messages.append(co).append(" ").append(keyId).append(" ").append(translator.getLocalName("Key contains element not in Class")).append("\n");
				ok = false;
				k++;
				continue;
			}
			
			if (!keyElement.equals(keyItem.getElement())) {
				messages.append(co).append(" ").append(keyId).append(" ").append(keyItem.getElement()).append(" ").append(translator.getLocalName("Key contains element in incorrect position")).append("\n");
				ok = false;
				k++;
				continue;
			}
			
			if (!keyElement.isItemValid(keyItem.getElementItem())) {
				messages.append(co).append(" ").append(keyId).append(" ").append(keyItem.getElement()).append(" ").append(translator.getLocalName("Key contains element item of wrong length or mask")).append("\n");
				ok = false;
			}
			k++;
		}
		
		// The translated confirmation is appended only when everything passed and the caller asked
		// for it.
		if (ok && okMessage) messages.append(translator.getLocalName("Validate\n"));
		
		return ok;
	}
	
	/**
	 * @return Returns the note.
	 */
	public String getNote() {
		// Replaces a null note with "" in the field itself, so later reads and
		// getNotePlainTextLength see an empty string.
		if (note == null) {
			note = "";
		}
		return note;
	}

	/**
	 * @param note The note to set.
	 */
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * @return Returns the plainTextLength.
	 */
	public int getNotePlainTextLength() {
		// A null note gives 0 even if a length was set; otherwise a set length wins over the
		// trimmed note length.
		if (note == null) {
			return 0;
		}
		if (plainTextLengthSet) {
			return plainTextLength;
		} else {
			return note.trim().length();
		}
	}
	
	/**
	 * @param plainTextLength The plainTextLength to set.
	 */
	public void setNotePlainTextLength(int plainTextLength) {
		this.plainTextLength = plainTextLength;
		setPlainTextLengthSet(true);
	}
	
	/**
	 * @return Returns the workflow.
	 */
	public boolean isWorkflow() {
		return workflow;
	}
	/**
	 * @param workflow The workflow to set.
	 */
	public void setWorkflow(boolean workflow) {
		this.workflow = workflow;
	}
	
	/**
	 * @return Returns the workflowSubmission.
	 */
	public WorkflowKeySubmission getWorkflowSubmission() {
		// A missing submission yields a new default with 0.0 on every call; it is not stored, so
		// changes to it are lost.
		if (workflowSubmission == null) {
			return new WorkflowKeySubmission(this, 0.0);
		}
		return workflowSubmission;
	}
	/**
	 * @param workflowSubmission The workflowSubmission to set.
	 */
	public void setWorkflowSubmission(
			WorkflowKeySubmission workflowSubmission) {
		this.workflowSubmission = workflowSubmission;
	}
	
	public boolean isAllowWorkflowUpdate() {
		return allowWorkflowUpdate;
	}
	
	public void setAllowWorkflowUpdate(boolean allowWorkflowUpdate) {
		this.allowWorkflowUpdate = allowWorkflowUpdate;
	}
	
	public boolean isLockedForWorkflow() {
		// Locked only when workflow is on and updates are not allowed; with workflow off the allow
		// flag is irrelevant.
		if (!isWorkflow()) return false;
		if (isAllowWorkflowUpdate()) return false;
		
		return true;
	}
	
	/**
	 * @return Returns the workflowRouting.
	 */
	public WorkflowRouting getWorkflowRouting() {
		if (workflowRouting == null) {
			// As with the submission, the default routing with an empty id is built fresh each
			// call and never stored.
			return new WorkflowRouting("");
		}
		return workflowRouting;
	}
	/**
	 * @param workflowRouting The workflowRouting to set.
	 */
	public void setWorkflowRouting(WorkflowRouting workflowRouting) {
		this.workflowRouting = workflowRouting;
	}
	/**
	 * @return Returns the workflowLevel.
	 */
	public WorkflowRoutingLevel getWorkflowLevel() {
		if (workflowLevel == null) {
			// The default level is level 0 of whatever getWorkflowRouting returns, including its
			// fresh default.
			return new WorkflowRoutingLevel(getWorkflowRouting(), 0);
		}
		return workflowLevel;
	}
	/**
	 * @param workflowLevel The workflowLevel to set.
	 */
	public void setWorkflowLevel(WorkflowRoutingLevel workflowLevel) {
		this.workflowLevel = workflowLevel;
	}
	
	/**
	 * @param cellKeys
	 * @return
	 */
	public static List<TreeMap<Integer, ElementItem>> getUniqueKeySegmentItems(List<CellKey> cellKeys) {
		// Keeps the first occurrence of each distinct segment map, comparing maps by their
		// entries, in input order; the returned maps are the keys' own instances.
		List<TreeMap<Integer, ElementItem>> list = new ArrayList<TreeMap<Integer, ElementItem>>();
		for (CellKey cellKey : cellKeys) {
			
			TreeMap<Integer, ElementItem> keySegments = cellKey.getKeySegmentItems();
			
			if (list.contains(keySegments)) continue;
			
			list.add(keySegments);
		}
		return list;
	}
	
	
	
	public boolean isKeyInRange(List<ClassElementRange> ranges) {
		
		// A null list accepts every key, and so does an empty one, since the inner loop never
		// runs.
		if (ranges == null) return true;
		
		for (ElementItem item : getKeySegmentItemsList()) {
			for (ClassElementRange cerange : ranges) {
				// All-inclusive ranges and ranges with a blank bound never reject a key.
				if (cerange.isAll()) {
					continue;
				}
				// Filter key elements that are in the selection area
				if (cerange.getRange().getFromRange().trim().length() == 0 ||
						cerange.getRange().getToRange().trim().length() == 0) {
					// Skip ranges with an empty bound
					continue;
				}
				if (cerange.getElement().equals(item.getElement())) {
					// Overwrites the caller's Range with "N/A" and an empty wildcard before
					// testing, so those ranges stay changed after the call.
					cerange.getRange().setNatAccountType("N/A");
					cerange.getRange().setWildCard("");
					if (!RangeUtilities.isElementItemInRange(item, cerange.getRange())) return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return
	 */
	public List<Element> getRepresentedElements() {
		// Distinct elements in physical segment order.
		List<Element> elements = new ArrayList<Element>();
		for (ElementItem elementItem : getKeySegmentItemsList()) {
			Element element = elementItem.getElement();
			if (elements.contains(element)) continue;
			elements.add(element);
		}
		return elements;
	}

	/**
	 * @param physicalColNo
	 */
	public void removeCells(int physicalColNo) {
		// Removes the column from balance and line items alike so all items keep the same columns.
		for (CellItem item : getBalanceItems().values()) {
			item.removeCell(physicalColNo);
		}
		for (CellItem item : getLineItems().values()) {
			item.removeCell(physicalColNo);
		}
	}

	/**
	 * @return
	 */
	public int getCellCount() {
		// Sums the cells of every balance and line item.
		int c = 0;
		for (CellItem item : getBalanceItems().values()) {
			c += item.getCells().size();
		}
		for (CellItem item : getLineItems().values()) {
			c += item.getCells().size();
		}		
		return c;
	}

	/**
	 * @return
	 */
	public boolean isNaturalAccountCredit() {
		// A single credit natural-account segment makes the whole key credit.
		for (ElementItem item : getKeySegmentItems().values()) {
			if (item.isNaturalAccountCredit()) return true;
		}
		return false;
	}
	
	/**
	 * Returns true if any of the ElementItems is a range [  ][ ]
	 * 
	 * @return
	 */
	public boolean isKeyRange() {
		// Spaces are stripped first, so "[100] [200]" counts as a range.
		for (ElementItem elementItem : keySegmentItems.values()) {
			if ( elementItem.getElementItem().replace(" ","").contains("][") ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns List<ClassElementRange> of all ElementItems
	 * 
	 * @return
	 */
	public List<ClassElementRange> getKeyAsRanges() {
		// For "[100] [200]": spaces removed gives "[100][200]", splitting on "]" gives "[100" and
		// "[200", so the range is 100 to 200; a plain "300 " becomes 300 to 300. Every range is
		// built with the all flag false.
		List<ClassElementRange> ranges = new ArrayList<ClassElementRange>();
		Range range;
		for (ElementItem elementItem : keySegmentItems.values()) {
			range = new Range();
			if (elementItem.getElementItem().replace(" ","").contains("][")) {
				String[] ft = elementItem.getElementItem().replace(" ", "").split("]");
				range.setFromRange(ft[0].replace("[", "").replace("]","").trim());
				range.setToRange(ft[1].replace("[", "").replace("]","").trim());
			} else {
				range.setFromRange(elementItem.getElementItem().trim());
				range.setToRange(range.getFromRange());
			}
			ClassElementRange cer = new ClassElementRange(elementItem.getElement(), false, range);
			ranges.add(cer);
		}
		return ranges;
	}
	
	public void consolidate(List<CellKey> keys) {
	
		// Clearing first means this key's previous items are lost unless it is among keys; the
		// one-key overload clones this first for that reason.
		balanceItems.clear();
		lineItems.clear();
		
		for ( CellKey key : keys) {
			for (CellItem item : key.getAllCellItems()) {
				
				CellItem newItem = item.clone(this);
				
				// Look through all cell items to see if item already added
				int i = getAllCellItems().indexOf(newItem);
				if (i < 0) {
					// New Item that does not exist in this
					addCellItem(newItem);
				} else {
					// Add cells to existing item
					newItem = getAllCellItems().get(i);
					// Merges the source item's cells one by one into the matching item already
					// held.
					for ( Cell cell : item.getCells()) {
						newItem.consolidateCell(cell);
					}
				}
				
			}
		}	
	}
	
	public void consolidate(CellKey cellKey) {
		List<CellKey> l = new ArrayList<CellKey>();
		// Clones this first because the list overload clears this key's items before reading any
		// of the keys.
		l.add(this.clone());
		l.add(cellKey);
		consolidate(l);
	}
	
	
	/**
	 * @return
	 */
	public int getNextLineItemNo() {
		// One past the highest line item number, or 0 when there are no line items.
		int max = -1;
		for (CellItem lineItem : getLineItems().values()) {
			if (lineItem.getItemNo() > max) max = lineItem.getItemNo(); 
		}
		return max + 1;
	}

	/**
	 * @return Returns the reorgedForView.
	 */
	public boolean isReorgedForView() {
		return reorgedForView;
	}
	/**
	 * @param reorgedForView The reorgedForView to set.
	 */
	public void setReorgedForView(boolean reorgedForView) {
		this.reorgedForView = reorgedForView;
	}

	/**
	 * @param b
	 */
	public void setPlainTextLengthSet(boolean b) {
		plainTextLengthSet = b;
	}

	/**
	 * @return Returns the plainTextLengthSet.
	 */
	public boolean isPlainTextLengthSet() {
		return plainTextLengthSet;
	}

	/**
	 * @param co
	 * @param user
	 * @param force - force generation of new ElementItem even if current Item is not blank
	 */
	public void createConcatenatedSegments(ClassOutline co, User user, boolean force) {
		
		// Only class keys set to concatenate are generated; an existing non-blank item is kept
		// unless force is true.
		for(ClassKey ck : co.getClassKeys()) {
			if (ck.getGenerateOption() != ClassKey.GENERATE_OPTION_CONCATENATE_ELEMENTS) continue;
			
			new Integer(ck.getPhysicalSeqNo());
			
			ElementItem titem = getKeySegmentItem(ck.getElement());
			if (!force) {
				if (titem != null && titem.getElementItem().trim().length()>0) continue;
			}
			
			StringBuilder itemId = new StringBuilder();
			StringBuilder desc = new StringBuilder();
			String natAccountType = "";
			// Sorts the outline's own concat element list in place, so the order change persists
			// on ck.
			Collections.sort(ck.getConcatElements());
			ElementItem item;
			String citem;
			for (ClassKeyConcatElement concatElement : ck.getConcatElements()) {
				item = getSegmentItem(concatElement.getElement());
				citem = item.getElementItem();
				// Variable-length sources are right-padded to their max length so each part keeps
				// a fixed width, e.g. min 2 max 4 item "AB" then "X" gives "AB  X".
				if (concatElement.getElement().getMaxLength() > concatElement.getElement().getMinLength()) {
					citem = CommonUtilities.rpad(citem, " ", concatElement.getElement().getMaxLength());
				}
				itemId.append(citem);
				if (concatElement.isUseDescription()) desc.append(item.getElementItemDescription()).append(" ");
				// When several sources are natural accounts, the last one's type is used.
				if (concatElement.getElement().isNaturalAccount()) natAccountType = item.getNatAccountType(); // Last one will be correct
			}
			
			// The trimmed concatenation must pass the target element's check; otherwise no segment
			// is stored and keyId is unchanged.
			if (ck.getElement().isItemValid(itemId.toString().trim())) {
				
				ElementItem newItem = new ElementItem(ck.getElement().cloneStripped(), itemId.toString().trim());
				// The description is cut to 256 characters before trimming.
				if (desc.length() > 256) desc.setLength(256);
				newItem.setElementItemDescription(desc.toString().trim());
				newItem.setNatAccountType(natAccountType);
				newItem.setSecurityUnlimited(user);
				addKeySegmentItem(newItem, co);
				// Rebuilds keyId so it includes the new segment.
				updateKeyIdFromItems();
			}
		}
	}

	public void createConcatenatedSegments(User user, boolean force) {
		// Uses this key's own class outline.
		createConcatenatedSegments(classOutline, user, force);
	}

}
