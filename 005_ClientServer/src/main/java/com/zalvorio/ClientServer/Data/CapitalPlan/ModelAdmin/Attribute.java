package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model attribute definition. Identity is the id; ordering is by sequence number and then id.
 */
public class Attribute implements Serializable, Comparable {
	private static final long serialVersionUID = 50000L;

	public static final int TYPE_ELEMENT_REL = 0;
	public static final int TYPE_TREE_REL = 1;
	public static final int TYPE_NUMERIC_FIELD = 2;
	public static final int TYPE_DATE_FIELD = 3;
	public static final int TYPE_TEXT_FIELD = 4;
	public static final int TYPE_BOOLEAN_FIELD = 5;

	private int seqNo = 0;
	private String id = "";
	private String description = "";
	private int type = TYPE_ELEMENT_REL;
	private Element relatedElement = Element.placeHolderElement;
	private Tree relatedTree = Tree.placeHolderTree;
	private int noDecimals = 0;
	private int upperLimit = 5;
	private int lowerLimit = 0;
	private String mask = "";
	private boolean department = false;
	private boolean displayInRankingsLists = false;
	private boolean applySecurityToItems = false;
	private boolean showElementItemId = false;
	private boolean limitByUser = false;
	private List<User> allowedUsers = new ArrayList<User>();
	private AttributeGroup group = AttributeGroup.placeHolderAttributeGroup;

	private boolean lockingEnabled = false;
	private boolean lockDetails = false;
	private ElementItem lockElementItem = ElementItem.getPlaceHolder();
	private boolean lockBoolean = false;
	private List<ClassColumn> lockColumns = new ArrayList<ClassColumn>();
	private boolean limitFM = false;

	public Attribute(String id) {
		setId(id);
	}

	/**
	 * No hashCode override accompanies this id-based equality.
	 */
	@Override
	public boolean equals(Object o) {
		// Attributes are unique by Id
		if (!(o instanceof Attribute))
			return false;
		Attribute that = (Attribute) o;
		return this.getId().equals(that.getId());
	}

	/**
	 * A non-Attribute always sorts first. The seqNo subtraction can overflow for extreme values,
	 * for example MIN_VALUE against 1.
	 */
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof Attribute))
			return -1;
		Attribute that = (Attribute) o;

		int i = this.getSeqNo() - that.getSeqNo();
		if (i != 0)
			return i;
		return this.getId().compareTo(that.getId());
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
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the relatedElement
	 */
	public Element getRelatedElement() {
		return relatedElement;
	}

	/**
	 * @param element
	 *            the relatedElement to set
	 */
	public void setRelatedElement(Element element) {
		this.relatedElement = element;
	}

	/**
	 * @return the relatedTree
	 */
	public Tree getRelatedTree() {
		return relatedTree;
	}

	/**
	 * @param relatedTree
	 *            the relatedTree to set
	 */
	public void setRelatedTree(Tree relatedTree) {
		this.relatedTree = relatedTree;
	}

	/**
	 * @return the noDecimals
	 */
	public int getNoDecimals() {
		return noDecimals;
	}

	/**
	 * @param noDecimals
	 *            the noDecimals to set
	 */
	public void setNoDecimals(int noDecimals) {
		this.noDecimals = noDecimals;
	}

	/**
	 * @return the upperLimit
	 */
	public int getUpperLimit() {
		return upperLimit;
	}

	/**
	 * @param upperLimit
	 *            the upperLimit to set
	 */
	public void setUpperLimit(int upperLimit) {
		this.upperLimit = upperLimit;
	}

	/**
	 * @return the lowerLimit
	 */
	public int getLowerLimit() {
		return lowerLimit;
	}

	/**
	 * @param lowerLimit
	 *            the lowerLimit to set
	 */
	public void setLowerLimit(int lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	/**
	 * @return the mask
	 */
	public String getMask() {
		return mask;
	}

	/**
	 * @param mask
	 *            the mask to set
	 */
	public void setMask(String mask) {
		this.mask = mask;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the department
	 */
	public boolean isDepartment() {
		return department;
	}

	/**
	 * @param department
	 *            the department to set
	 */
	public void setDepartment(boolean department) {
		this.department = department;
	}

	/**
	 * @return the displayInRankingsLists
	 */
	public boolean isDisplayInRankingsLists() {
		return displayInRankingsLists;
	}

	/**
	 * @param displayInRankingsLists
	 *            the displayInRankingsLists to set
	 */
	public void setDisplayInRankingsLists(boolean displayInRankingsLists) {
		this.displayInRankingsLists = displayInRankingsLists;
	}

	/**
	 * @return the limitByUser
	 */
	public boolean isLimitByUser() {
		return limitByUser;
	}

	/**
	 * @param limitByUser
	 *            the limitByUser to set
	 */
	public void setLimitByUser(boolean limitByUser) {
		this.limitByUser = limitByUser;
	}

	/**
	 * @return the allowedUsers
	 */
	public List<User> getAllowedUsers() {
		return allowedUsers;
	}

	/**
	 * @param allowedUsers
	 *            the allowedUsers to set
	 */
	public void setAllowedUsers(List<User> allowedUsers) {
		this.allowedUsers = allowedUsers;
	}

	/**
	 * Falls back to the id when the description is null or blank.
	 */
	@Override
	public String toString() {
		if (getDescription() == null || getDescription().trim().length() == 0)
			return getId();
		return getDescription();
	}

	/**
	 * @return the lockingEnabled
	 */
	public boolean isLockingEnabled() {
		if (getType() != TYPE_BOOLEAN_FIELD && getType() != TYPE_ELEMENT_REL)
			return false;
		return lockingEnabled;
	}

	/**
	 * @param lockingEnabled
	 *            the lockingEnabled to set
	 */
	public void setLockingEnabled(boolean lockingEnabled) {
		this.lockingEnabled = lockingEnabled;
	}

	/**
	 * @return the lockDetails
	 */
	public boolean isLockDetails() {
		return lockDetails;
	}

	/**
	 * @param lockDetails
	 *            the lockDetails to set
	 */
	public void setLockDetails(boolean lockDetails) {
		this.lockDetails = lockDetails;
	}

	/**
	 * @return the lockElementItem
	 */
	public ElementItem getLockElementItem() {
		return lockElementItem;
	}

	/**
	 * @param lockElementItem
	 *            the lockElementItem to set
	 */
	public void setLockElementItem(ElementItem lockElementItem) {
		this.lockElementItem = lockElementItem;
	}

	/**
	 * @return the lockBoolean
	 */
	public boolean isLockBoolean() {
		return lockBoolean;
	}

	/**
	 * @param boolVal
	 *            the lockBoolean to set
	 */
	public void setLockBoolean(boolean boolVal) {
		this.lockBoolean = boolVal;
	}

	/**
	 * @return the lockColumns
	 */
	public List<ClassColumn> getLockColumns() {
		return lockColumns;
	}

	/**
	 * @param lockColumns
	 *            the lockColumns to set
	 */
	public void setLockColumns(List<ClassColumn> lockColumns) {
		this.lockColumns = lockColumns;
	}

	/**
	 * @return the group
	 */
	public AttributeGroup getGroup() {
		return group;
	}

	/**
	 * @param group
	 *            the group to set
	 */
	public void setGroup(AttributeGroup group) {
		this.group = group;
	}

	/**
	 * @return the applySecurityToItems
	 */
	public boolean isApplySecurityToItems() {
		return applySecurityToItems;
	}

	/**
	 * @param applySecurityToItems
	 *            the applySecurityToItems to set
	 */
	public void setApplySecurityToItems(boolean applySecurityToItems) {
		this.applySecurityToItems = applySecurityToItems;
	}

	/**
	 * @return the showElementItemId
	 */
	public boolean isShowElementItemId() {
		return showElementItemId;
	}

	/**
	 * @param showElementItemId
	 *            the showElementItemId to set
	 */
	public void setShowElementItemId(boolean showElementItemId) {
		this.showElementItemId = showElementItemId;
	}

	/**
	 * The type is held in the low three bits, bit 8 holds showElementItemId and bit 16
	 * applySecurityToItems.
	 */
	public void setTypeUnpack(int packed) {
		// Set Show Element Item Id & Apply Security - High bits -
		// (applySecurityToItems + showElementItemId)
		setShowElementItemId((packed & 8) == 8);
		setApplySecurityToItems((packed & 16) == 16);

		// Set Type - Low bits 2-0
		for (int i = Attribute.TYPE_BOOLEAN_FIELD; i >= Attribute.TYPE_ELEMENT_REL; i--) {
			if ((packed & i) == i) {
				setType(i);
				break;
			}
		}

	}

	/**
	 * Inverse of setTypeUnpack. For example, a text field (4) with both flags set packs to 4 | 8 |
	 * 16 = 28.
	 */
	public int getTypePacked() {
		int p;
		p = getType();
		if (isShowElementItemId())
			p |= 8;
		if (isApplySecurityToItems())
			p |= 16;
		return p;
	}

	/**
	 * @return the limitFM
	 */
	public boolean isLimitFM() {
		return limitFM;
	}

	/**
	 * @param includeInFM
	 *            the limitFM to set
	 */
	public void setLimitFM(boolean includeInFM) {
		this.limitFM = includeInFM;
	}

	/**
	 * Encodes the two flags as one code: N neither, Y lockDetails only, B both, F limitFM only.
	 */
	public String getLockingValue() {
		if (!isLockDetails() && !isLimitFM())
			return "N"; // None
		if (isLockDetails() && !isLimitFM())
			return "Y"; // Yes
		if (isLockDetails() && isLimitFM())
			return "B"; // Both
		if (!isLockDetails() && isLimitFM())
			return "F"; // FM Only
		return "N";
	}

	/**
	 * Any code other than Y, F or B, including null, clears both flags. Case is ignored.
	 */
	public void setLockingValues(String field) {
		setLockDetails("Y".equalsIgnoreCase(field) || "B".equalsIgnoreCase(field));
		setLimitFM("F".equalsIgnoreCase(field) || "B".equalsIgnoreCase(field));
	}

}
