package com.zalvorio.ClientServer.Data.ModelAdmin.Elements;

import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.BasicDisplay;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.text.MaskFormatter;

/**
 * Defines an Element at a conceptual level
 * 
 * Elements can be restricted using both a standard length or a mask.  If masked, we also define the min and max length of any masked string.
 */
public class Element extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, RangeElement, BasicDisplay, Cacheable
{
	private static final long serialVersionUID = 50000L;
	
	//security context levels and other constants
	public static final int SECURITY_CONTEXT_CREATE = 0;
	public static final int SECURITY_CONTEXT_DEFINITION = 1;
	public static final int SECURITY_CONTEXT_CREATE_ITEMS = 2;
	public static final int SECURITY_CONTEXT_ITEM_DEFINITION = 3;
	public static final int SECURITY_CONTEXT_ITEM_DATA = 4;
	public static final int SECURITY_CONTEXT_ITEM_NOTES = 5;
	
	//element types
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_PROJECT = 1;
	public static final int TYPE_REQUEST = 2;
	
	/**
	 * Holds one of the TYPE_ constants; no range is enforced on set.
	 */
	private int type = TYPE_STANDARD;	//Used to set whether the element is a project one etc
	
	private String elementId;
	//Size and mask of the element
	private int minLength = 1;
	private int maxLength = 5;
	private String mask = "";
	private boolean naturalAccount = false;
	private boolean enableDisplayReordering = false;	//whether the users can order the items
	private ElementItem defaultElementItem;	//the default item
	//if we override the default value i.e. 2, we have three ways of
	//recording the fraction
	//overrideDefaultDecimals - whether or not to use the overrides
	//noDecimalsStatistical - for element items which are flagged as statistical we only display this number
	//noDecimalsFinancial - just as above but applies when element is a financial
	private boolean overrideDefaultDecimals = false;	//whether to override the default setting of 2 for decimal display
	private int noDecimalsStatistical = 2;
	private int noDecimalsFinancial = 2;
	private int noDecimalsNonNatAccount = 2;	//the number of decimals displayed for non nature accounts
	
	//the following are three flags to do with item-notes
	private boolean itemNoteYearSpecific = true;
	private boolean itemNoteVersionSpecific = false;
	private boolean trackItemChanges = false;	//set to true if we track all changes in an element item
	
	//included for completeness
	private String comment = "";
	private User whoLastUpdated = null;
	private Date whenLastUpdated = new Date();
	
	private boolean retainLock = false;
	private boolean changed = false;						//this flag set as true whenever we have recorded an item-note, used to tell the relationship screen if it needs to reload or not
	private boolean itemsLoaded = false;					//only false if we have not loaded all the items
	private boolean loadDependenciesForItems = false;		//only set if the element has loaded all items and all dependencies are set
	
	//relationships
	private Vector<Tree> treeRelationships = new Vector();		//the trees for which this is a dimension element
	private Vector<Element> elementRelationships = new Vector();//the elements to which this element relates
	private Vector<Dependency> dependencies = new Vector();		//the lookups from this element to other elements
	private boolean relationshipInfoLoaded = false;			//only true if we have full info on our relationships
	
	private Vector<ElementItem> elementItems = new Vector();		//the items for the element
	/**
	 * Held apart from elementItems so the user's lists exclude them, while getAllElementItems can
	 * still find them by id.
	 */
	private Vector<ElementItem> nonViewableElementItems = new Vector();		//any items that are not viewable by this user
	/**
	 * Items removed during the session are kept here so they can be handled separately from the
	 * live lists.
	 */
	private Vector<ElementItem> deletedElementItems = new Vector();	//the items deleted during the session if items flag set to true
	//did we load our list of items
	private boolean items = false;
	private boolean criticalDependencies = false;
	private int maxLengthItem = 0;	//the maximum length item in our list of items
	private int minLengthItem = 0;	//the minimum length item in our list of items
	/**
	 * This counts the viewable items held on the database, and may differ from the size of
	 * elementItems when not all items are loaded.
	 */
	private int itemCount = 0;		//the number of items, number of viewables element items, held on the database
	
	//used for determining which columns to use for loading item-notes
	private Vector<Version> versionsForNotes = new Vector(); //the versions to display in the item-notes grid
	private Vector<Year> yearsForNotes = new Vector(); 	//the years to display in the item-notes grid
	
	private ObjectSecurity securityAccess;
	//we pass all role and user security to the client for the element or the elements item, this might be more than the user themselves have
	private Vector<ObjectSecurity> roleSecurity = new Vector();
	private Vector<ObjectSecurity> userSecurity = new Vector();
	
	/**
	 * A shared instance with an empty id; because equality uses the id, it equals any other
	 * element whose id trims to empty.
	 */
	public static final Element placeHolderElement = new Element("");
	
	/*********************************************************************************************************************************
	 * Constructors
	 **********************************************************************************************************************************
	 */
	public Element()
	{
		this("");
	}
	
	/**
	 * we always have an elementId whether its empty or a real id, we also have the default element item; we should note this is not the actual default element item for the element held in elementitem, this
	 * just uses the elementId and default constructor of the element item
	 * @param elementId
	 */
	public Element(String elementId)
	{
		this.setElementId(elementId);
		// This item holds only the element and an empty item id. updateDefaultElementItem swaps it
		// for the matching loaded item, if there is one.
		this.setDefaultElementItem(new ElementItem(this, ""));
		//we set default access as none for every level
		//we also might need to alter this later when we look up the user
		this.setSecurityAccess(new ObjectSecurity(new User("", ""), this, new int[10]));
	}
	
	/*********************************************************************************************************************************
	 * Generic methods
	 **********************************************************************************************************************************
	 */
	public int compareTo(Object o)
	{
		// A non-Element always gives -1, so compareTo is not symmetric for mixed types; callers
		// should only compare elements with elements.
		if(!(o instanceof Element))
			return -1;
		Element in = (Element) o;
		// Ordering and equality rest on the trimmed id, ignoring case, so "ab " and "AB" compare
		// as equal; any non-Element sorts before this one.
		return this.getElementId().trim().compareToIgnoreCase(in.getElementId().trim());
	}
	
	public boolean equals(Object o)
	{
		// Equality follows compareTo alone, so two elements with the same id are equal whatever
		// their other fields hold; hashCode follows the same trimmed id, ignoring case.
		if(compareTo(o) == 0)
			return true;
		return false;
	}
	
	public int hashCode()
	{
		return CommonUtilities.ignoreCaseHashCode(this.getElementId().trim());
	}
	
	public String getObjectContext() {
		return "";
	}

	public String getObjectId() {
		return this.getElementId();
	}

	public String getObjectItem() {
		return "";
	}

	public String getObjectType() {
		return "Element";
	}
	
	/*********************************************************************************************************************************
	 * Abstract methods
	 **********************************************************************************************************************************
	 */
	public void stripDataNotNeededForLock()
	{
		
		
	}
	
	/*********************************************************************************************************************************
	 * XMLConvert methods
	 **********************************************************************************************************************************
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}
	
	public String toXML()
	{
		
		return "";
	}
	
	/*********************************************************************************************************************************
	 * Get and set methods
	 **********************************************************************************************************************************
	 */
	public String toString()
	{
		return this.getElementId();
	}


	public String getElementId() {
		return elementId;
	}


	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	
	public void setObjectId(String objectId)
	{
		this.setElementId(objectId);
	}
	

	public int getMinLength() {
		return minLength;
	}


	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}


	public int getMaxLength() {
		return maxLength;
	}


	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}


	public String getMask() {
		return mask;
	}


	public void setMask(String mask) {
		this.mask = mask;
	}


	public boolean isNaturalAccount() {
		return naturalAccount;
	}


	public void setNaturalAccount(boolean naturalAccount) {
		this.naturalAccount = naturalAccount;
	}


	public boolean isEnableDisplayReordering() {
		return enableDisplayReordering;
	}


	public void setEnableDisplayReordering(boolean enableDisplayReordering) {
		this.enableDisplayReordering = enableDisplayReordering;
	}

	public ElementItem getDefaultElementItem() {
		return defaultElementItem;
	}

	public void setDefaultElementItem(ElementItem defaultElementItem) {
		this.defaultElementItem = defaultElementItem;
	}
	
	/**
	 * call whenever we need to take the latest update for the default element item
	 * i.e. in some cases we load the elementItems separately to an element and default item
	 *
	 */
	public void updateDefaultElementItem()
	{
		if (this.getDefaultElementItem() == null) return;	//if there's no default item that's it
		// The lookup uses the item's equals, so a match on id finds the fully loaded instance in
		// either the viewable or the non-viewable list.
		List<ElementItem> allitems = this.getAllElementItems();
		int i = allitems.indexOf(this.getDefaultElementItem());
		// If the default is not among the loaded items, it is cleared to null rather than kept as
		// a stale placeholder.
		if (i < 0 ) this.setDefaultElementItem(null);
		else this.setDefaultElementItem(allitems.get(i));
	}

	public boolean isOverrideDefaultDecimals() {
		return overrideDefaultDecimals;
	}


	public void setOverrideDefaultDecimals(boolean overrideDefaultDecimals) {
		this.overrideDefaultDecimals = overrideDefaultDecimals;
	}


	public int getNoDecimalsStatistical() {
		return noDecimalsStatistical;
	}


	public void setNoDecimalsStatistical(int noDecimalsStatistical) {
		this.noDecimalsStatistical = noDecimalsStatistical;
	}


	public int getNoDecimalsFinancial() {
		return noDecimalsFinancial;
	}


	public void setNoDecimalsFinancial(int noDecimalsFinancial) {
		this.noDecimalsFinancial = noDecimalsFinancial;
	}


	public boolean isItemNoteYearSpecific() {
		return itemNoteYearSpecific;
	}


	public void setItemNoteYearSpecific(boolean itemNoteYearSpecific) {
		this.itemNoteYearSpecific = itemNoteYearSpecific;
	}


	public boolean isItemNoteVersionSpecific() {
		return itemNoteVersionSpecific;
	}


	public void setItemNoteVersionSpecific(boolean itemNoteVersionSpecific) {
		this.itemNoteVersionSpecific = itemNoteVersionSpecific;
	}


	public boolean isTrackItemChanges() {
		return trackItemChanges;
	}


	public void setTrackItemChanges(boolean trackItemChanges) {
		this.trackItemChanges = trackItemChanges;
	}


	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	public User getWhoLastUpdated() {
		return whoLastUpdated;
	}


	public void setWhoLastUpdated(User whoLastUpdated) {
		this.whoLastUpdated = whoLastUpdated;
	}


	public Date getWhenLastUpdated() {
		return whenLastUpdated;
	}


	public void setWhenLastUpdated(Date whenLastUpdated) {
		this.whenLastUpdated = whenLastUpdated;
	}


	public Vector<ElementItem> getElementItems() {
		return elementItems;
	}


	public void setElementItems(Vector<ElementItem> elementItems) {
		this.elementItems = elementItems;
	}

	public Vector<Tree> getTreeRelationships() {
		return treeRelationships;
	}


	public void setTreeRelationships(Vector<Tree> treeRelationship) {
		this.treeRelationships = treeRelationship;
	}


	public Vector<Element> getElementRelationships() {
		return elementRelationships;
	}


	public void setElementRelationships(Vector<Element> elementRelationships) {
		this.elementRelationships = elementRelationships;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public ObjectSecurity getSecurityAccess() {
		return securityAccess;
	}

	public void setSecurityAccess(ObjectSecurity securityAccess) {
		this.securityAccess = securityAccess;
	}

	public boolean isItems() {
		return items;
	}

	public void setItems(boolean items) {
		this.items = items;
	}

	public int getNoDecimalsNonNatAccount() {
		return noDecimalsNonNatAccount;
	}

	public void setNoDecimalsNonNatAccount(int noDecimalsNonNatAccount) {
		this.noDecimalsNonNatAccount = noDecimalsNonNatAccount;
	}

	public int getMaxLengthItem() {
		return maxLengthItem;
	}

	public void setMaxLengthItem(int maxLengthItem) {
		this.maxLengthItem = maxLengthItem;
	}

	public int getMinLengthItem() {
		return minLengthItem;
	}

	public void setMinLengthItem(int minLengthItem) {
		this.minLengthItem = minLengthItem;
	}

	public Vector<Dependency> getDependencies() {
		return dependencies;
	}

	public void setDependencies(Vector<Dependency> dependencies) {
		this.dependencies = dependencies;
	}

	public Vector<ObjectSecurity> getRoleSecurity() {
		return roleSecurity;
	}

	public void setRoleSecurity(Vector<ObjectSecurity> roleSecurity) {
		this.roleSecurity = roleSecurity;
	}

	public Vector<ObjectSecurity> getUserSecurity() {
		return userSecurity;
	}

	public void setUserSecurity(Vector<ObjectSecurity> userSecurity) {
		this.userSecurity = userSecurity;
	}
	public boolean isViewable()
	{
		//viewable once the definition security level is at least 2
		if (this.getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_DEFINITION) >= 2)
			return true;
		else return false;
	}

	public boolean isCriticalDependencies() {
		return criticalDependencies;
	}

	public void setCriticalDependencies(boolean criticalDependencies) {
		this.criticalDependencies = criticalDependencies;
	}

	public boolean isRetainLock() {
		return retainLock;
	}

	public void setRetainLock(boolean retainLock) {
		this.retainLock = retainLock;
	}

	public boolean isMasked()
	{
		// A null mask, or one of only whitespace, counts as unmasked.
		if ((this.getMask() != null) && (this.getMask().trim().length() > 0))
			return true;
		else return false;
	}

	public Vector<ElementItem> getNonViewableElementItems() {
		return nonViewableElementItems;
	}

	public void setNonViewableElementItems(Vector<ElementItem> nonViewableElementItems) {
		this.nonViewableElementItems = nonViewableElementItems;
	}
	
	public List<ElementItem> getAllElementItems()
	{
		List<ElementItem> all = new ArrayList();
		all.addAll(this.getElementItems());
		all.addAll(this.getNonViewableElementItems());
		//often we want to loop round these items, and requires them sorted
		Collections.sort(all);
		return all;
	}

	public Vector<ElementItem> getDeletedElementItems() {
		return deletedElementItems;
	}

	public void setDeletedElementItems(Vector<ElementItem> deletedElementItems) {
		this.deletedElementItems = deletedElementItems;
	}

	public boolean canCreateItems()
	{
		if (this.getSecurityAccess() == null)
			return false;
		//only the highest level, 6, allows creating items
		if (this.getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_CREATE_ITEMS) == 6)
			return true;
		return false;
	}

	public Vector<Version> getVersionsForNotes() {
		return versionsForNotes;
	}

	public void setVersionsForNotes(Vector<Version> versionsForNotes) {
		this.versionsForNotes = versionsForNotes;
	}

	public Vector<Year> getYearsForNotes() {
		return yearsForNotes;
	}

	public void setYearsForNotes(Vector<Year> yearsForNotes) {
		this.yearsForNotes = yearsForNotes;
	}

	public boolean isRelationshipInfoLoaded() {
		return relationshipInfoLoaded;
	}

	public void setRelationshipInfoLoaded(boolean relationshipsLoaded) {
		this.relationshipInfoLoaded = relationshipsLoaded;
	}

	public boolean isItemsLoaded() {
		return itemsLoaded;
	}

	public void setItemsLoaded(boolean itemsLoaded) {
		this.itemsLoaded = itemsLoaded;
	}
	
	/**
	 * The equals and compareto only take the id into account, so this is safe provided we pass all fields
	 */
	public Element cloneStripped()
	{
		return cloneStripped(true);
	}
	
	public Element cloneStripped(boolean inclrels)
	{
		// The new element starts with its own placeholder default item and no-access security.
		// These are replaced below, so the copy never shares those objects with the source.
		Element out = new Element(this.getElementId());
		out.setMinLength(this.getMinLength());
		out.setMaxLength(this.getMaxLength());
		out.setMask(this.getMask());
		out.setNaturalAccount(this.isNaturalAccount());
		out.setEnableDisplayReordering(this.isEnableDisplayReordering());
		// Throws if this element's default item is null, which updateDefaultElementItem can leave
		// behind.
		out.setDefaultElementItem(new ElementItem(out, this.getDefaultElementItem().getElementItem()));
		out.setOverrideDefaultDecimals(this.isOverrideDefaultDecimals());
		out.setNoDecimalsFinancial(this.getNoDecimalsFinancial());
		out.setNoDecimalsStatistical(this.getNoDecimalsStatistical());
		out.setNoDecimalsNonNatAccount(this.getNoDecimalsNonNatAccount());
		out.setItemNoteVersionSpecific(this.isItemNoteVersionSpecific());
		out.setItemNoteYearSpecific(this.isItemNoteYearSpecific());
		out.setTrackItemChanges(this.isTrackItemChanges());
		out.setComment(this.getComment()); //include this for completeness
		// The user and date objects are shared with the source, not copied.
		out.setWhenLastUpdated(this.getWhenLastUpdated());
		out.setWhoLastUpdated(this.getWhoLastUpdated());
		out.setRetainLock(this.isRetainLock());
		out.setChanged(this.isChanged());
		out.setItemsLoaded(this.isItemsLoaded());
		out.setType(this.getType());
		out.setLoadDependenciesForItems(this.isLoadDependenciesForItems());
		
		if (inclrels)
		{
			// Related trees and elements are cloned without their own relationships (inclrels
			// false), so cycles between elements cannot recurse without end.
			for (Tree t: this.getTreeRelationships()) 
				out.getTreeRelationships().add(t.cloneStripped());
			for (Element e: this.getElementRelationships())
				out.getElementRelationships().addElement(e.cloneStripped(false));
		}
		
		// The copied relationships are only a partial view, so the clone always reports that
		// relationship info is not fully loaded.
		out.setRelationshipInfoLoaded(false);
		out.setItems(this.isItems());
		out.setCriticalDependencies(this.isCriticalDependencies());
		out.setMaxLengthItem(this.getMaxLengthItem());
		out.setMinLengthItem(this.getMinLengthItem());
		//copy security
		if (this.getSecurityAccess() != null)
			out.setSecurityAccess(new ObjectSecurity(this.getSecurityAccess().getUserOrRoleId(), out, this.getSecurityAccess().getContextSecLevels()));
		
		return out;
		
	}

	public boolean edit(StringBuffer message)
	{
		return true;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	
	public String getMaskedItem(String unmaskedItem)
	{
		ElementItem ei = new ElementItem(this, unmaskedItem);
		return ei.getMaskedElementItem();
	}
	
	public boolean isItemValid(String itemId)
	{
		// The length checks use the untrimmed id, while the mask check below trims it, so
		// surrounding spaces count toward the min and max length.
		if (itemId.length() > this.getMaxLength()) return false;
		if (itemId.length() < this.getMinLength()) return false;
		//we now prove its masked
		if (this.getMask().trim().length() == 0) return true;
		try
		{
			MaskFormatter mf = new MaskFormatter(this.getMask().trim());
			// The value holds only the characters the user types, without the mask's literal
			// characters. Any ParseException, or an invalid mask pattern, makes the item invalid.
			mf.setValueContainsLiteralCharacters(false);
			mf.valueToString(itemId.trim());
			return true;
		}
		catch(Exception ex)
		{
			//the item does not conform to the mask
			return false;
		}
		
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isLoadDependenciesForItems() {
		return loadDependenciesForItems;
	}

	public void setLoadDependenciesForItems(boolean loadDependenciesForItems) {
		this.loadDependenciesForItems = loadDependenciesForItems;
	}
}
