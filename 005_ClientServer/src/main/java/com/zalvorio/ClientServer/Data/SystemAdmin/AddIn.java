/*
 * Describes one add-in: an id, a type code, and up to three implementing class names, one per tier
 * (client, server, data). The type code decides through getAllowedTiers which tiers may hold a
 * name, and updateTierClassesByType blanks the rest. getObject and getTier then report the first
 * non-blank name in client, server, data order. Identity, ordering and the Secureable object id
 * all rest on addInId, compared without regard to case, and the role and user security lists plus
 * an ObjectSecurity entry travel with the object.
 */
package com.zalvorio.ClientServer.Data.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class AddIn extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable {
	
	private static final long serialVersionUID = 50000L;

	public AddIn(String addInId) {
		super();
		this.addInId = addInId;
	}
	public String toString() {
		return addInId;
	}
	/**
	 * Two add-ins are equal when their ids match ignoring case, so "Budget" equals "BUDGET"; type,
	 * tier names and comment play no part.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof AddIn))
			return false;
		AddIn in = (AddIn )o;
		return in.getAddInId().equalsIgnoreCase(getAddInId());
	}
	/**
	 * Orders by id ignoring case, in step with equals.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof AddIn))
			return -1;
		AddIn in = (AddIn )o;
		return getAddInId().compareToIgnoreCase(in.getAddInId());
	}
	private String addInId;
	public String getAddInId() { return addInId; }
	public void setAddInId(String s) { addInId = s; }
	
	/**
	 * Routes the generic object id from Secureable into addInId, so getObjectId returns whatever
	 * was set here.
	 */
	@Override
	public void setObjectId(String key1) {
		setAddInId(key1);
	}
	public String toXML() { return ""; }
	public boolean fromXML(String xml) { return false; }
	
	/**
	 * Starts as a view cell editor (0), a type that getAllowedTiers limits to the client tier.
	 */
	private int type = ADDIN_TYPE_VIEW_CELL_EDITOR;
	
	/**
	 * The client, server and data values 0 to 2 also serve as indexes into the array from
	 * getAllowedTiers; the undefined value 9 is only a result of getTier and must never be used as
	 * an index.
	 */
	public static final int
		ADDIN_TIER_CLIENT = 0,
		ADDIN_TIER_SERVER = 1,
		ADDIN_TIER_DATA = 2,
		ADDIN_TIER_UNDEFINED = 9;
	
	public static final int
		ADDIN_TYPE_VIEW_CELL_EDITOR = 0,
		ADDIN_TYPE_CLASS_KEY_GENERATOR = 1,
		ADDIN_TYPE_VIEW_AFTER_DATA_LOAD = 2,
		ADDIN_TYPE_VIEW_CELL_CHANGED = 3,
		ADDIN_TYPE_VIEW_BEFORE_SAVE = 4,
		ADDIN_TYPE_VIEW_AFTER_SAVE = 5,
		ADDIN_TYPE_JOURNAL = 6,
		ADDIN_TYPE_IMPORT = 7,
		ADDIN_TYPE_EXPORT = 8,
		ADDIN_TYPE_ROUTINE = 9,
		ADDIN_TYPE_ROUTINE_UI = 10,
		ADDIN_TYPE_ROUTINE_PERSISTENCE = 11,
		ADDIN_TYPE_CAP_PROJ_UI = 12,
		ADDIN_TYPE_CAP_PROJ = 13,
		ADDIN_TYPE_PLAN_REQUEST = 14,
		ADDIN_TYPE_PLAN_REQUEST_UI = 15,
		ADDIN_TYPE_PLAN_REQUEST_POSTING = 16,
		ADDIN_TYPE_SAL_PLAN_OP = 17,
		ADDIN_TYPE_SAL_PLAN_REPORT = 18,
		ADDIN_TYPE_FUND_MGR_BEFORE_SAVE = 19,
		ADDIN_TYPE_FUND_MGR_AFTER_SAVE = 20;
	
	/**
	 * Bounds for isViewTypeAddIn: types 2 through 5, from after-data-load to after-save. The cell
	 * editor type (0) lies outside this range.
	 */
	public static final int
		ADDIN_TYPE_VIEW_FIRST = ADDIN_TYPE_VIEW_AFTER_DATA_LOAD,
		ADDIN_TYPE_VIEW_LAST = ADDIN_TYPE_VIEW_AFTER_SAVE;
	
	public int getType() { return type; }
	public void setType(int i) { type = i; }
	/**
	 * Blanks the class name of every tier the current type does not allow, so set the type first.
	 * For example, type IMPORT (7) allows server and data only, so clientObject becomes "" while
	 * the other two are kept.
	 */
	public void updateTierClassesByType() {
    	boolean [] tiers = getAllowedTiers(getType());
    	if (!tiers[ADDIN_TIER_CLIENT])
    		clientObject = "";
    	if (!tiers[ADDIN_TIER_SERVER])
    		serverObject = "";
		if (!tiers[ADDIN_TIER_DATA])
			dataObject = "";
	}
    /**
     * Returns a new three-element array indexed by the tier constants. A type matched by no case,
     * such as a negative value or anything above 20, leaves all three false, and
     * updateTierClassesByType would then clear every name.
     */
    public static boolean[] getAllowedTiers(int addInType) {
		boolean tiers[] = { false, false, false };
		switch(addInType) {
		case ADDIN_TYPE_VIEW_CELL_EDITOR:
		case ADDIN_TYPE_ROUTINE_UI:
		case ADDIN_TYPE_CAP_PROJ_UI:
		case ADDIN_TYPE_PLAN_REQUEST_UI:
			tiers[ADDIN_TIER_CLIENT] = true;
			break;
		case ADDIN_TYPE_CLASS_KEY_GENERATOR:
		case ADDIN_TYPE_VIEW_AFTER_DATA_LOAD:
		case ADDIN_TYPE_VIEW_CELL_CHANGED:
		case ADDIN_TYPE_VIEW_BEFORE_SAVE:
		case ADDIN_TYPE_VIEW_AFTER_SAVE:
		case ADDIN_TYPE_JOURNAL:
		case ADDIN_TYPE_FUND_MGR_BEFORE_SAVE:
		case ADDIN_TYPE_FUND_MGR_AFTER_SAVE:
			tiers[ADDIN_TIER_CLIENT] = true;
			tiers[ADDIN_TIER_SERVER] = true;			
			tiers[ADDIN_TIER_DATA] = true;
			break;
		case ADDIN_TYPE_IMPORT:
		case ADDIN_TYPE_EXPORT:
		case ADDIN_TYPE_ROUTINE:
		case ADDIN_TYPE_PLAN_REQUEST_POSTING:
			tiers[ADDIN_TIER_CLIENT] = false;
			tiers[ADDIN_TIER_SERVER] = true;			
			tiers[ADDIN_TIER_DATA] = true;
			break;
		case ADDIN_TYPE_ROUTINE_PERSISTENCE:
		case ADDIN_TYPE_CAP_PROJ:
		case ADDIN_TYPE_PLAN_REQUEST:
		case ADDIN_TYPE_SAL_PLAN_OP:
		case ADDIN_TYPE_SAL_PLAN_REPORT:
			tiers[ADDIN_TIER_CLIENT] = false;
			tiers[ADDIN_TIER_SERVER] = true;			
			tiers[ADDIN_TIER_DATA] = false;
			break;
		}
		return tiers;
	}
    
    public boolean isUpdated() {
    	return isUpdated;
    }
    public void setIsUpdated(boolean b) {
    	isUpdated = b;
    }
    
    private String comment = "";

	@Override
	public void stripDataNotNeededForLock() {
		
	}
	@Override
	public String getObjectType() {
		return "AddIn";
	}
	@Override
	public String getObjectItem() {
		return "";
	}
	@Override
	public String getObjectId() {
		return getAddInId();
	}
	
	private ObjectSecurity securityAccess;
	
	public ObjectSecurity getSecurityAccess() {
		return securityAccess;
	}
	public void setSecurityAccess(ObjectSecurity o) {
		securityAccess = o;
	}
	@Override
	public Vector<ObjectSecurity> getRoleSecurity() {
		return roleSecurity;
	}
	@Override
	public void setRoleSecurity(Vector<ObjectSecurity> v) {
		roleSecurity = v;
	}
	@Override
	public Vector<ObjectSecurity> getUserSecurity() {
		return userSecurity;
	}
	@Override
	public void setUserSecurity(Vector<ObjectSecurity> v) {
		userSecurity = v;
	}
	
	/**
	 * Both lists start empty, not null, so callers can add entries without calling a setter first.
	 */
	private Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>();
	private Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>();
	public String getObjectContext() {
		return "";
	}

	public boolean edit(StringBuffer message) { return true; }
	
	private boolean isUpdated = false;

	/**
	 * Start as empty strings rather than null, since getObject and getTier call trim() on each.
	 */
	private String clientObject = "", serverObject = "", dataObject = "";
	public String getClientObject() { return clientObject; }
	public void setClientObject(String s) { clientObject = s; }
	public String getServerObject() { return serverObject; }
	public void setServerObject(String s) { serverObject = s; }
	public String getDataObject() { return dataObject; }
	public void setDataObject(String s) { dataObject = s; }
	/**
	 * Picks the first name that is not blank after trimming, checking client, then server, then
	 * data; the value returned is untrimmed, and "" comes back when all three are blank.
	 */
	public String getObject() { 
		return 
			getClientObject().trim().length() > 0 ?
				getClientObject() :
			getServerObject().trim().length() > 0 ?
				getServerObject() :
			getDataObject().trim().length() > 0 ?
				getDataObject() : "";
	}
	/**
	 * Uses the same order as getObject. For example, client "  " and server "a.B" give
	 * ADDIN_TIER_SERVER (1); all three blank give ADDIN_TIER_UNDEFINED (9).
	 */
	public int getTier() {
		return 
			getClientObject().trim().length() > 0 ?
				ADDIN_TIER_CLIENT :
			getServerObject().trim().length() > 0 ?
				ADDIN_TIER_SERVER :
			getDataObject().trim().length() > 0 ?
				ADDIN_TIER_DATA : ADDIN_TIER_UNDEFINED;
	}
	/**
	 * True for the four view event types 2 to 5 only.
	 */
	public boolean isViewTypeAddIn() {
		if (getType() >= ADDIN_TYPE_VIEW_FIRST &&
			getType() <= ADDIN_TYPE_VIEW_LAST)
			return true;
		return false;
	}
	public String getComment() { return comment; }
	public void setComment(String s) { comment = s; }
}
