/*
 * Wraps a model ElementItem as a department or account item in a salary plan, adding an updatable
 * flag, a change marker, a type, a changed flag and a per-user access list. equals and hashCode
 * both use itemId, the wrapped item's code copied at construction, while ordering defers to the
 * wrapped ElementItem. getUserAccessForUser looks a user up in the access list and, for the
 * current user only, falls back to the wrapped item's security. Search, display and string-array
 * calls pass through to the wrapped item.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.RangeItem;
import com.zalvorio.ClientServer.Interfaces.Searchable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.Vector;

public class SalaryPlanElementItem implements Serializable, XMLConvert, Comparable,
                                              RangeItem, ConvertStringArray, Searchable {
	private static final long serialVersionUID = 50000;
	
	/**
	 * Values for type, which starts at 0, that is DEPT_TYPE.
	 */
	public static final int DEPT_TYPE = 0;
	public static final int ACCT_TYPE = 1;
	
	private ElementItem elementItem;
	private boolean isUpdatable = true;
	private String change = " ";
	/**
	 * Set only through setUserAccessDirty; adding to the userAccess Vector does not set it.
	 */
	private boolean isUserAccessDirty = false;
	private Vector<DepartmentUserAccess> userAccess;
	private int type = 0;
	private boolean changed = false;
	/**
	 * Copied once in the constructor, so it keeps the code the wrapped item had at that time.
	 */
	private String itemId;
	
	public SalaryPlanElementItem( ElementItem elementItem ){
		this( elementItem, true );
		this.itemId = elementItem.getItem();
	}
	
	/**
	 * A null elementItem throws NullPointerException here when getItem is called.
	 */
	public SalaryPlanElementItem( ElementItem elementItem, boolean isUpdateable ){
		this.elementItem = elementItem;
		this.isUpdatable = isUpdateable;
		userAccess = new Vector<DepartmentUserAccess>();
		this.itemId = elementItem.getItem();
	}
	
	public String toString(){
	  return getElementItem().toString() + " " + CommonUtilities.rtrim( getElementItem().getDescription() );
	}
	
	/**
	 * Two items are equal when their item ids match.
	 */
	public boolean equals( Object o ) {
		if ( !( o instanceof SalaryPlanElementItem ) ){
			return false;
		}
		
		SalaryPlanElementItem in = (SalaryPlanElementItem) o;
		
		if ( in.itemId.equals( itemId ) ){
			return true;
		}		
		
		return false;
	}
	
	public int compareTo( Object o ){
		// A non-item argument gives -1.
		if ( ( o instanceof SalaryPlanElementItem ) == false ){
			return -1;
		} 
		
		SalaryPlanElementItem in = (SalaryPlanElementItem) o;
		
		return getElementItem().compareTo( in.getElementItem() );
	}
	
	/**
	 * Hashes the same item id that equals compares.
	 */
	public int hashCode(){
		int result = 23;
		
		// Example: for itemId "A" the hash is 23 * 37 + 65 = 916.
		result = result * 37 + this.itemId.hashCode();
			
		return result;
	}

	public ElementItem getElementItem(){
		return elementItem;
	}

  public DepartmentUserAccess getUserAccessForUser( SalaryPlanUser user,
      boolean isCurrentUser, SalaryPlanYear year, SalaryPlanVersion version ){

    // Probe with levels 0. Only its user matters to indexOf, since DepartmentUserAccess equality
    // compares users alone; year and version do not narrow the search.
    DepartmentUserAccess dua = new DepartmentUserAccess( year, version, user, 0, 0 );

    int index = getUserAccess().indexOf( dua );

    /**
     * We have not found the user. So use security
     */
    if ( index < 0 && isCurrentUser ) {
      /**
       * If the caller is the current user, take the access from the element item's security.
       */
      ObjectSecurity os = null;
      // A current user missing from the list gets the item's security level for context 4, used
      // for both access levels, with null year and version.
      if ( elementItem != null && ( os = elementItem.getSecurityAccess() ) != null ) {
        int sec = os.getContextSecLevel( 4 );
        dua = new DepartmentUserAccess( null, null, user, sec, sec );
        return dua;
      } else {
        /**
         * No security applies to the element item.
         */
        return null;
      }
    } else if ( index < 0 ) {
      // Any other missing user gets null rather than a default record.
      return null;
    } else {
      // The stored entry itself is returned, so changes to it change the list's copy.
      dua = getUserAccess().elementAt( index );
      return dua;
    }
  }

	public boolean isUpdatable() {
		return isUpdatable;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public boolean isUserAccessDirty() {
		return isUserAccessDirty;
	}

	public void setUserAccessDirty(boolean isUserAccessDirty) {
		this.isUserAccessDirty = isUserAccessDirty;
	}

	public Vector<DepartmentUserAccess> getUserAccess() {
		return userAccess;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

  public String getItem()
  {
    return elementItem.getItem();
  }

  public String getDescription()
  {
    return elementItem.getDescription();
  }

  public String [] toStringArray()
  {
    return elementItem.toStringArray();
  }

  public String getMaskedItem()
  {
    return getElementItem().getMaskedElementItem();
  }
  
  @Override
  public boolean isMatch(final String searchString, final boolean isCaseSensitive, final boolean isStartsWith)
  {
    // Only this method checks for a null wrapped item; toString, getItem and the other
    // pass-through calls would throw.
    if (getElementItem() == null)
    {
      return false;
    }
    return getElementItem().isMatch(searchString, isCaseSensitive, isStartsWith);
  }
}
