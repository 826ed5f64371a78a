/*
 * Represents one coded item of an Element, with its description, flags, notes per version and
 * year, links to other items and tree nodes, dependencies, and security entries. Two items are
 * equal when their elements are equal and their codes match ignoring case, and ordering follows
 * the same keys. When both elements enable display reordering, display order can override the code
 * order. Most collection getters create an empty Vector on first read, so callers get a list
 * rather than null. Separate changed flags track core fields, notes, element relationships, tree
 * relationships and security, and each is set only through its setter.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.RangeItem;
import com.zalvorio.ClientServer.Interfaces.Searchable;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ElementItem implements Serializable,  XMLConvert, Comparable, Secureable, ConvertStringArray, RangeItem, Searchable
{
	private static final long serialVersionUID = 50000;
	
	public final static int SECURITY_CONTEXT_DEFINITION = 3;
	public final static int SECURITY_CONTEXT_DATA = 4;
	public final static int SECURITY_CONTEXT_NOTES = 5;
	
	
	/**
	 * One shared instance with an empty element and empty code, so any change made to it is seen
	 * by every user; getPlaceHolder hands out a fresh one instead.
	 */
	public final static ElementItem placeHolderElementItem = new ElementItem(new Element(""), "");

    private Element element;
    private String elementItem;
    private String elementItemDescription = "";
    private String natAccountType;
    private boolean disabled = false;
    private int displayOrder = -1;
    private User whoLastUpdated = null;
    private Date whenLastUpdated;
    private boolean defaultItem = false;
    private boolean criticalDependencies = false;
    private boolean archived = false;
    
    /**
     * Holds one note per version and year pair; setCurrentNote(Version, Year) adds missing pairs.
     */
    private Vector<ElementItemNote> notes;
    private ElementItemNote currentNote = null;
    /**
     * Cached result of setNotesFlag, read by isNotes; it is not updated when the notes vector
     * changes.
     */
    private boolean validnotes = false;
    
    private boolean relationshipInfoLoaded = false;
    private Vector<ElementItem> elementItemRelationships;
    private Vector<TreeNode> elementTreeRelationships;
    private Vector<Dependency> dependencies;
  
    private boolean securityLoaded = false;
    private ObjectSecurity securityAccess;
    private Vector<ObjectSecurity> roleSecurity;
    private Vector<ObjectSecurity> userSecurity;
    
    
    private boolean changed = false;
    private boolean notesChanged = false;
    private boolean elementRelationshipsChanged = false;
    private boolean treeRelationshipsChanged = false;
    private boolean securityChanged = false;
    
    public ElementItem()
    {
    	this(new Element(""), "");
    }
    
    public ElementItem(Element element, String elementItem)
    {
    	// Order matters: setElement calls getSecurityAccess, which installs a no-access entry for
    	// a new User because none is set yet, so every new item starts with one.
    	setElement(element);
    	setElementItem(elementItem);
    	
    	// Items of a natural-account element default to the "Asset" type, which
    	// isNaturalAccountCredit treats as a debit type; all other items get an empty type.
    	if(element != null && element.isNaturalAccount())
    		setNatAccountType("Asset");
    	else
    		setNatAccountType("");
    	
    }
    
    
    public ElementItem(Element element, String elementItem, String description)
    {
    	this(element, elementItem);
    	setElementItemDescription(description);
    	
    }
    
    public String getElementItem()
	{
		// The stored code is returned through CommonUtilities.rtrim, and equality, hashing,
		// ordering and search all use this form rather than the raw field.
		return CommonUtilities.rtrim(elementItem);
	}
    
	@Override
	public String getMaskedItem()
	{
		return getMaskedElementItem();
	}
    
    public String getMaskedElementItem()
	{
		// Wildcards are off here, and the two-argument overload strips trailing mask literals, so
		// toString and getMaskedItem both show the stripped form.
		return getMaskedElementItem(false); 
	
	}
    
	public String getMaskedElementItem(boolean allowWildcard, boolean stripTrailingLiterals)
	{
		// With no code the result is empty; with no element or an unmasked element it is the plain
		// code, and only a masked element applies the mask.
		if(getElementItem() == null)
			return "";
		
		if(getElement() == null)
			return getElementItem(); 
		
		if(!getElement().isMasked())
			return getElementItem();
		
		String mei = CommonUtilities.getMaskedString(getElementItem(), getElement().getMask(), allowWildcard);
		if(!stripTrailingLiterals)
			return mei;
		
		return CommonUtilities.stripTrailingMaskLiterals(mei, getElement().getMask());
		
	}
	
	public String getMaskedElementItem(boolean allowWildcard)
	{
		return getMaskedElementItem(allowWildcard, true); 
	
	}

    public void setElementItem(String elementItem)
	{
		this.elementItem = elementItem;
	}
	
	@Override
	public void setObjectId(String id)
	{
		setElementItem(id);
	}
	
	public Element getElement()
	{
		return element;
	}
	
	/**
	 * Each security entry is pointed back at this item whenever the element changes, so entries
	 * made under the old element refer to the current one.
	 */
	public void setElement(Element ielement)
	{
		element = ielement;
		
		if(getSecurityAccess() != null)
			getSecurityAccess().setSecurable(this);
		
		if(getRoleSecurity() != null)
		{
			// The loop reads the field directly; the getter on the line above has already created
			// it if it was null.
			for(ObjectSecurity os : roleSecurity)
			{
				os.setSecurable(this);
			}
		}
		if(getUserSecurity() != null)
		{
			for(ObjectSecurity us : userSecurity)
			{
				us.setSecurable(this);
			}
		}
	}

    @Override
    public boolean equals(Object o)
    {
    	// Null and any other type are never equal.
    	if(!(o instanceof ElementItem))
    		return false;
    	
    	ElementItem in = (ElementItem)o;
    	if(!in.getElement().equals(getElement()))
    		return false;
    	
    	// hashCode is derived from the code alone, ignoring case, so equal items hash alike.
    	return in.getElementItem().equalsIgnoreCase(getElementItem());
    	
    }
    
    @Override
    public int hashCode()
    {
    	// Items of different elements with the same code share a hash value, and equals still
    	// tells them apart.
    	return CommonUtilities.ignoreCaseHashCode(getElementItem());
    }
    
    @Override
    public int compareTo(Object o)
    {
    	// Any other type sorts after this item.
    	if(!(o instanceof ElementItem))
    		return -1;
    	
    	ElementItem in  = (ElementItem)o;
    	
    	int i = getElement().compareTo(in.getElement());
    	if(i != 0)
    		return i;
    	
    	i = getElementItem().compareToIgnoreCase(in.getElementItem());
    	// Codes equal ignoring case give 0 before display order is checked, which keeps compareTo
    	// consistent with equals.
    	if(i == 0)
    		return 0;
    	// When both elements allow reordering, display order wins over the code: code "A" with
    	// order 5 against code "B" with order 2 returns 1. Equal orders fall back to the code
    	// result.
    	if(getElement().isEnableDisplayReordering() && in.getElement().isEnableDisplayReordering())
    	{
    		if(getDisplayOrder() > in.getDisplayOrder())
    			return 1;
    		if(getDisplayOrder() < in.getDisplayOrder())
    			return -1;
    	}
    	return i;
    	
    }
       
    public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

    /**
     * Orders by element and then by code ignoring case, and never looks at display order.
     */
    public static class NaturalSort implements Comparator
    {
    	@Override
    	public boolean equals(Object o)
    	{
    		// Returns false even when compared with itself, so no two comparators ever count as
    		// the same.
    		return false;
    	}
    	@Override
		public int compare(Object e, Object o)
		{
			// A non-ElementItem in either position gives -1.
			if(!(o instanceof ElementItem))
				return -1;
			if(!(e instanceof ElementItem))
				return -1;
	    	
	    	ElementItem in = (ElementItem)o;
	    	ElementItem ex = (ElementItem)e;
	    	
	    	int i = ex.getElement().compareTo(in.getElement());
	    	if(i != 0)
	    		return i;
	    	
	    	i = ex.getElementItem().compareToIgnoreCase(in.getElementItem());
	    	return i;
		}
    }
    /**
     * Orders by element first and then by description, with display order next; the code order is
     * used only when all of these tie.
     */
    public static class DescriptionSort implements Comparator
    {
    	@Override
    	public boolean equals(Object o)
    	{
    		return false;
    	}
    	@Override
		public int compare(Object e, Object o)
		{
			if(!(o instanceof ElementItem))
				return -1;
			if(!(e instanceof ElementItem))
				return -1;
	    	
	    	ElementItem in = (ElementItem)o;
	    	ElementItem ex = (ElementItem)e;
	    	
	    	int i = ex.getElement().compareTo(in.getElement());
	    	if(i != 0)
	    		return i;
	    	
	    	i = ex.getElementItem().compareToIgnoreCase(in.getElementItem());
	    	// The same code ignoring case still counts as equal, whatever the descriptions.
	    	if(i == 0)
	    		return 0;
	    	// Descriptions compare case-sensitively: "10" described "Cash" and "20" described
	    	// "Bank" sort "20" first. Neither description may be null.
	    	int x = ex.getDescription().compareTo(in.getDescription());
	    	if(x != 0)
	    		return x;
	    	if(ex.getElement().isEnableDisplayReordering() && in.getElement().isEnableDisplayReordering())
	    	{
	    		if(ex.getDisplayOrder() > in.getDisplayOrder())
	    			return 1;
	    		if(ex.getDisplayOrder() < in.getDisplayOrder())
	    			return -1;
	    	}
	    	return i;
						
		}
    }

	@Override
	public String toXML()
	{
		return "";
		
	}

	@Override
	public boolean fromXML(String xml)
	{
		return false;
		
	}

	@Override
	public String getObjectType()
	{
		// The security identity is the element's type and id, and getObjectItem adds this item's
		// code.
		return getElement().getObjectType();
	}

	@Override
	public String getObjectId()
	{
		return getElement().getObjectId();
	}
	@Override
	public String getObjectItem()
	{
		return getElementItem();
	}
      

    @Override
	public String toString()
    {
    	return getMaskedElementItem();
    }
    

	@Override
	public String[] toStringArray()
	{
		// Two columns for display: the masked code, then the description.
		String[] sa = new String[2];
		sa[0] = getMaskedElementItem();
		sa[1] = getElementItemDescription();
		return sa;
	}

    public String getNatAccountType()
	{
		return natAccountType;
	}


	public void setNatAccountType(String natAccountType)
	{
		this.natAccountType = natAccountType;
	}


	public boolean isDisabled()
	{
		return disabled;
	}


	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}


	public User getWhoLastUpdated()
	{
		return whoLastUpdated;
	}


	public void setWhoLastUpdated(User whoLastUpdated)
	{
		this.whoLastUpdated = whoLastUpdated;
	}


	public Date getWhenLastUpdated()
	{
		// An unset time becomes the time of first read and is kept after that, so cloneStripped
		// copies that time into the copy.
		if(whenLastUpdated == null)
			whenLastUpdated = new Date();
		return whenLastUpdated;
	}


	public void setWhenLastUpdated(Date whenLastUpdated)
	{
		this.whenLastUpdated = whenLastUpdated;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public String getElementItemDescription()
	{
		return elementItemDescription;
	}

	public void setElementItemDescription(String elementItemDescription)
	{
		this.elementItemDescription = elementItemDescription;
	}
	


	public ObjectSecurity getSecurityAccess()
	{
		// When no entry is set, the item gets an all-zero entry for a new User instead of
		// returning null. Because of this, the null checks in setElement and cloneStripped always
		// pass.
		if(securityAccess == null)
		{
			User user = new User();
			setSecurityNone(user);
		}
		
		return securityAccess;
	}

	public void setSecurityAccess(ObjectSecurity securityAccess)
	{
		this.securityAccess = securityAccess;
	}

	@Override
	public Vector<ObjectSecurity> getUserSecurity()
	{
		if(userSecurity == null)
			userSecurity = new Vector<ObjectSecurity>();
		return userSecurity;
	}

	@Override
	public void setUserSecurity(Vector<ObjectSecurity> userSecurity)
	{
		this.userSecurity = userSecurity;
	}

	public int getDisplayOrder()
	{
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public Vector<ElementItemNote> getNotes()
	{
		if(notes == null)
			notes = new Vector<ElementItemNote>();
		return notes;
	}

	public void setNotes(Vector<ElementItemNote> notes)
	{
		this.notes = notes;
	}

	public ElementItemNote getCurrentNote()
	{
		return currentNote;
	}

	/**
	 * Probes with a note of empty text for this item, version and year, and relies on
	 * ElementItemNote.equals to match it. If the pair is missing, the empty probe itself is added
	 * and made current; notesChanged is left as it is.
	 */
	public void setCurrentNote(Version version, Year year)
	{
		ElementItemNote n = new ElementItemNote(this, version, year, "");
		// When the current note already matches the pair, the list is not searched.
		if(n.equals(getCurrentNote()))
			return;
		
		int i = getNotes().indexOf(n);
		if(i < 0)
		{
			getNotes().addElement(n);
			setCurrentNote(n);
		}
		else
		{
			setCurrentNote(getNotes().elementAt(i));
		}
	}
	public ElementItemNote findNote(Version version, Year year)
	{
		// Same probe as setCurrentNote, but a missing pair gives null and nothing is added.
		ElementItemNote n = new ElementItemNote(this, version, year, "");
		int i = getNotes().indexOf(n);
		if(i < 0)
			return null;
		else
			return getNotes().elementAt(i);
	}
	
	public Vector<ElementItem> getElementItemRelationships()
	{
		if(elementItemRelationships == null)
			elementItemRelationships = new Vector<ElementItem>();
		return elementItemRelationships;
	}

	public boolean isCriticalDependencies()
	{
		return criticalDependencies;
	}

	public void setCriticalDependencies(boolean criticalDependencies)
	{
		this.criticalDependencies = criticalDependencies;
	}


	public Vector<Dependency> getDependencies()
	{
		if(dependencies == null)
			dependencies = new Vector<Dependency>();
		return dependencies;
	}

	public void setDependencies(Vector<Dependency> dependencies)
	{
		this.dependencies = dependencies;
	}




	public Vector<TreeNode> getElementTreeRelationships()
	{
		if(elementTreeRelationships == null)
			elementTreeRelationships = new Vector<TreeNode>();
		return elementTreeRelationships;
	}

	public void setElementTreeRelationships(Vector<TreeNode> elementTreeRelationships)
	{
		this.elementTreeRelationships = elementTreeRelationships;
	}

	@Override
	public Vector<ObjectSecurity> getRoleSecurity()
	{
		if(roleSecurity == null)
			roleSecurity = new Vector<ObjectSecurity>();
		return roleSecurity;
	}

	@Override
	public void setRoleSecurity(Vector<ObjectSecurity> roleSecurity)
	{
		this.roleSecurity = roleSecurity;
	}




	public boolean isRelationshipInfoLoaded()
	{
		return relationshipInfoLoaded;
	}




	public void setRelationshipInfoLoaded(boolean relationshipInfoLoaded)
	{
		this.relationshipInfoLoaded = relationshipInfoLoaded;
	}




	public boolean isDefaultItem()
	{
		return defaultItem;
	}




	public void setDefaultItem(boolean defaultItem)
	{
		this.defaultItem = defaultItem;
	}


	public boolean isElementRelationshipsChanged()
	{
		return elementRelationshipsChanged;
	}


	public void setElementRelationshipsChanged(boolean elementRelationshipsChanged)
	{
		this.elementRelationshipsChanged = elementRelationshipsChanged;
	}


	public boolean isTreeRelationshipsChanged()
	{
		return treeRelationshipsChanged;
	}


	public void setTreeRelationshipsChanged(boolean treeRelationshipsChanged)
	{
		this.treeRelationshipsChanged = treeRelationshipsChanged;
	}


	public boolean isSecurityChanged()
	{
		return securityChanged;
	}


	public void setSecurityChanged(boolean securityChanged)
	{
		this.securityChanged = securityChanged;
	}


	public boolean isNotesChanged()
	{
		return notesChanged;
	}


	public void setNotesChanged(boolean notesChanged)
	{
		this.notesChanged = notesChanged;
	}

	public boolean edit(StringBuffer message)
	{
		// Accepts every item and leaves the message buffer untouched.
		return true;
	}




	@Override
	public String getDescription()
	{
		return getElementItemDescription();
	}




	@Override
	public String getItem()
	{
		return getElementItem();
	}




	@Override
	public boolean isMatch(String searchString, boolean isCaseSensitive, boolean isStartsWith)
	{
		// searchString must not be null, and neither may the description, because both are read
		// without a check.
		String ss = searchString;
		Vector<String> comparisons = new Vector<String>();
		
		comparisons.addElement(getElementItem());
		comparisons.addElement(getMaskedElementItem());
		comparisons.addElement(getElementItemDescription());
		
		// For a case-insensitive search both sides are uppercased, so "ab" finds code "AB100".
		if(!isCaseSensitive)
		{
			ss = ss.toUpperCase();
			int i = 0;
			for(String s : comparisons)
			{
				// Vector.setElementAt only replaces a slot and does not change the vector's
				// modification count, so this for-each loop does not throw.
				comparisons.setElementAt(s.toUpperCase(), i);
				i++;
			}
		}
		
		for(String s : comparisons)
		{
			// Starts-with mode tests only the start of each string, and contains mode matches
			// anywhere. Searching "200" finds masked code "10-200" only in contains mode.
			if((isStartsWith && s.startsWith(ss)) || (!isStartsWith && s.indexOf(ss) >= 0 ))
			{
				return true;
			}
		}
			
		return false;
		
	}
	
	
	
	// Make a copy of client side object - omit server side fields
	public ElementItem cloneStripped()
	{
		// The copy's constructor gives it its own default security entry, which the step below
		// replaces.
		ElementItem out = new ElementItem(getElement().cloneStripped(), getElementItem());
		
		out.setElementItemDescription(getElementItemDescription());		
	    out.setNatAccountType(getNatAccountType());
	    out.setDisabled(isDisabled());
	    out.setDisplayOrder(getDisplayOrder());
	    out.setWhoLastUpdated(getWhoLastUpdated());
	    out.setWhenLastUpdated(getWhenLastUpdated());
	    out.setDefaultItem(isDefaultItem());
	    out.setCriticalDependencies(isCriticalDependencies());
	    // Notes, relationships, dependencies, role and user security, and the changed and loaded
	    // flags are not copied; those start empty or false in the copy.
	    out.setArchived(isArchived());
	    
	    
		// The access entry is rebuilt to point at the copy, keeping the same user or role id and
		// the same context levels.
		if(getSecurityAccess() != null)
			out.setSecurityAccess(new ObjectSecurity(getSecurityAccess().getUserOrRoleId(),
					out, getSecurityAccess().getContextSecLevels()));
	    
		return out;
		
	}




	/**
	 * @return true for revenue, liability and equity natural accounts
	 */
	public boolean isNaturalAccountCredit()
	{
		// Items of a non-natural-account element return false whatever their type; type names are
		// matched case-sensitively.
		if(!getElement().isNaturalAccount())
			return false;
		if(getNatAccountType().equals("Revenue"))
			return true;
		if(getNatAccountType().equals("Liability"))
			return true;
		if(getNatAccountType().equals("Equity"))
			return true;
		
		return false;
	}




	/**
	 * @return true for statistical natural accounts
	 */
	public boolean isNaturalAccountStatistical()
	{
		if(!getElement().isNaturalAccount())
			return false;
		if(getNatAccountType().equals("Statistical"))
			return true;
		
		return false;
	}

	public void setSecurityUnlimited(User sessionUser)
	{
		// Ten slots, but the loop fills only 0 to 8, so slot 9 stays 0. Slots 0 and 2 get 6 and
		// the others get 7.
		int[] sc = new int[10];
				
		for(int i = 0; i < 9; i++)
		{
			sc[i] = 7;
			if( i == 0 || i == 2)
				sc[i] = 6;
		}
		
		ObjectSecurity os = new ObjectSecurity(sessionUser, this, sc);
		setSecurityAccess(os);
		
	}

	public void setSecurityNone(User sessionUser)
	{
		// The new array is already all zeros, so this loop sets nothing different.
		int[] sc = new int[10];
				
		for(int i = 0; i < 9; i++)
		{
			sc[i] = 0;
		}
		
		ObjectSecurity os = new ObjectSecurity(sessionUser, this, sc);
		setSecurityAccess(os);
		
	}



	public void setSecurityView(User sessionUser)
	{
		
		// Slots 0 to 8 get 2 and slot 9 stays 0, the same layout as the other security presets.
		int[] sc = new int[10];
		
		for(int i = 0; i < 9; i++)
		{
			sc[i] = 2;
		}
		
		ObjectSecurity os = new ObjectSecurity(sessionUser, this, sc);
		setSecurityAccess(os);
		
	}

	
	public boolean isSecurityLoaded()
	{
		return securityLoaded;
	}

	
	public void setSecurityLoaded(boolean securityLoaded)
	{
		this.securityLoaded = securityLoaded;
	}

	
	/**
	* Return a placeholder element item instance
	*/
	public static ElementItem getPlaceHolder()
 	{
 		return new ElementItem(new Element(""), "");
 	}

	
	/**
	* @param currentNote the currentNote to set
	*/
	public void setCurrentNote(ElementItemNote currentNote)
	{
		this.currentNote = currentNote;
	}

	/**
	 * @param elementItemRelationships the elementItemRelationships to set
	 */
	public void setElementItemRelationships(Vector<ElementItem> elementItemRelationships)
	{
		this.elementItemRelationships = elementItemRelationships;
	}

	/**
	* @return the related element item for the requested element, or null
	*/
	public ElementItem getRelatedElementItem(Element element)
	{
		// Linear scan that returns the first related item whose element is equal, or null when
		// there is none.
		for(ElementItem ritem : getElementItemRelationships())
		{
			if(ritem.getElement().equals(element))
				return ritem;
		}
		
		return null;
	}
	/**
	 * @return true if the valid-notes flag changed
	 */
	public synchronized boolean setNotesFlag()
	{
		// Example: the flag was false, and the second of three notes is valid, so the flag becomes
		// true and the method returns true. Running it again returns false.
		boolean prevvalidnotes = validnotes;
		validnotes = false;
		
		// getNotes never returns null, so only the empty check can hold here.
		if(getNotes() == null || getNotes().isEmpty())
			return (prevvalidnotes != validnotes);
		
		for (ElementItemNote note : getNotes())
		{
			if(note.isNoteValid())
			{
				validnotes = true;
				return (prevvalidnotes != validnotes);
			}
		}
		return (prevvalidnotes != validnotes);
	}
	public boolean isNotes()
	{
		return validnotes;
	}
	
	
	public List<ElementItemNote> getValidNotes()
	{
		List<ElementItemNote> validNotes = new ArrayList<ElementItemNote>();
		
		if(getNotes() == null || getNotes().isEmpty())
			return validNotes;
		
		for (ElementItemNote note : getNotes())
		{
			// A note is kept only when it is valid and the element lists both its version and its
			// year for notes.
			if(note.isNoteValid() && 
               getElement().getVersionsForNotes().contains(note.getVersion()) &&
               getElement().getYearsForNotes().contains(note.getYear()))
			    validNotes.add(note);
		}
		
		// Sorted with ElementItemNote.compareTo, which compares the item first and then the base
		// version and year order. Each call builds a new list.
		Collections.sort(validNotes);
		
		return validNotes;
	}
	
	
	
}
