package com.zalvorio.ClientServer.Data.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Interfaces.BasicDisplay;
import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * One level of a tree; equality and ordering use only the owning tree's id and the level number.
 */
public class TreeLevel implements Serializable, XMLConvert, Comparable, RangeElement, BasicDisplay, Cloneable {

	private static final long serialVersionUID = 50000L;
	
	private Tree tree;
	private int levelNo;
	private String levelDescription = "";
	private boolean nodeId = false;
	private int nodeIdMinLength = 1;
	private int nodeIdMaxLength = 5;
	private String mask = "";
	
	/**
	 * Shared instance with level -1 on a tree with an empty id.
	 */
	public static final TreeLevel placeHolderTreeLevel = new TreeLevel(new Tree(""), -1);

	/**
	 * Constructor method.
	 * <BR><BR>
	 * Arguments:
	 * <BR>
	 * <UL>
	 * <LI>Tree
	 * <LI>int
	 * </UL>
	 * 
	 * 
	 */
	public TreeLevel(Tree tree, int levelNo) {
	    this.tree = tree;
	    this.levelNo = levelNo;
	}

	
	/**
	 * The clone gets a stripped copy of the tree rather than sharing it, so changing the clone's
	 * tree leaves the original alone.
	 */
	public TreeLevel clone() throws CloneNotSupportedException {
	    TreeLevel treeLevel = (TreeLevel) super.clone();
	    treeLevel.setTree(this.getTree().cloneStripped());
	    return treeLevel;
	}

	/**
	 * Allows comparison between two TreeLevel objects
	 * 
	 * A match only requires the same treeId and same levelNo
	 * 
	 * @param Object - the other tree level to be compared 
	 * 
	 * @return boolean - true if the tree level is the same as this tree level otherwise false
	 */
	public boolean equals(Object o) {
	    if (!(o instanceof TreeLevel)) {
			return false;
	    }

	    TreeLevel in = (TreeLevel)o;
	    
	    // Throws NullPointerException if either level has no tree.
	    if (in.getTree().equals(this.getTree()) && in.getLevelNo() == this.getLevelNo()) {
			return true;
	    }

	    return false;
	}

	/**
	 * Hash code consistent with equals; based on the level number only.
	 */
	public int hashCode() {
	    return levelNo;
	}
	
	/**
	 * Allows comparison between two tree level objects
	 * 
	 * @param Object - the other tree level to be compared 
	 * 
	 * @return int - zero if the treeLevel is equal, less than 0 if this treeLevel is less than the passed in treeLevel, 
	 * 				  and greater than 0 if this treeLevel is greater than the passed in treeLevel
	 */
	public int compareTo(Object o) {
	    if (!(o instanceof TreeLevel)) {
			return -1;
	    }

	    TreeLevel in = (TreeLevel)o;
	    // Levels sort by tree id first, ignoring case, then by ascending level number, so (A,2)
	    // comes before (B,0).
	    int i = (this.getTree().compareTo(in.getTree()));
	    if (i != 0) {
	    	return i;
	    }
	    
	    if (this.getLevelNo() > in.getLevelNo()) {
	    	return 1;
	    }
	    	
	    if (this.getLevelNo() < in.getLevelNo()) {
	    	return -1;
	    }
	    	
	    return 0;
	}
	
	public String toXML() {
	    return "";
	}

	public String toString() {
		return (this.getLevelNo() + " " + this.getLevelDescription());
	}

	public boolean fromXML(String xml) {
	    return false;
	}
	
	/**
	 * @return the tree
	 */
	public Tree getTree() {
		return tree;
	}

	/**
	 * @param tree the tree to set
	 */
	public void setTree(Tree tree) {
		this.tree = tree;
	}

	/**
	 * @return the levelNo
	 */
	public int getLevelNo() {
		return levelNo;
	}

	/**
	 * @param levelNo the levelNo to set
	 */
	public void setLevelNo(int levelNo) {
		this.levelNo = levelNo;
	}

	/**
	 * @return the levelDescription, or the tree id for an undescribed level 0
	 */
	public String getLevelDescription() {
		// An undescribed level 0 takes the tree id as its name, so getElementId for tree "T" gives
		// "T.T".
		if ((levelDescription == null || levelDescription.trim().length() == 0) && levelNo == 0) {
			return tree.getTreeId();
		}
		
		return levelDescription;
		
	}

	/**
	 * @param levelDescription the levelDescription to set
	 */
	public void setLevelDescription(String levelDescription) {
		this.levelDescription = levelDescription;
	}

	/**
	 * @return the nodeId
	 */
	public boolean isNodeId() {
		return nodeId;
	}

	/**
	 * @param nodeId the nodeId to set
	 */
	public void setNodeId(boolean nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * @return the nodeIdMinLength
	 */
	public int getNodeIdMinLength() {
		return nodeIdMinLength;
	}

	/**
	 * @param nodeIdMinLength the nodeIdMinLength to set
	 */
	public void setNodeIdMinLength(int nodeIdMinLength) {
		this.nodeIdMinLength = nodeIdMinLength;
	}

	/**
	 * @return the nodeIdMaxLength
	 */
	public int getNodeIdMaxLength() {
		return nodeIdMaxLength;
	}

	/**
	 * @param nodeIdMaxLength the nodeIdMaxLength to set
	 */
	public void setNodeIdMaxLength(int nodeIdMaxLength) {
		this.nodeIdMaxLength = nodeIdMaxLength;
	}

	/**
	 * @return the mask
	 */
	public String getMask() {
		return this.mask;
	}

	/**
	 * @param mask the mask to set
	 */
	public void setMask(String mask) {
		this.mask = mask;
	}
	
	/**
	 * @return true if masked
	 */
	public boolean isMasked() {
		if (getMask() != null && getMask().trim().length() > 0) {
			return true;
		}
		return false;
	}
	
	public String getMaskedItem(String unmaskedNodeId) {
		
		// A temporary node built only to reuse TreeNode's masking; the 100 is passed as the node
		// id and does not affect the result here.
		TreeNode tn = new TreeNode(this.getTree(), 100);
		tn.setLevelNo(this.getLevelNo());
		tn.setNodeId(unmaskedNodeId);
		
		return tn.getMaskedNodeId();
	}	
	
	/**
	 * Reports the node id maximum length for RangeElement, which is 5 by default.
	 */
	public int getMaxLength() {
		return getNodeIdMaxLength();
	}

	public boolean isNaturalAccount() {
		return false;
	}

	/**
	 * The level is identified as "treeId.levelDescription", so renaming a level changes this id.
	 */
	public String getElementId() {
		return getTree().getTreeId() + "." + getLevelDescription();
	}

	public String getObjectType() {
		return "Tree Level";
	}

	public String getObjectId() {
		return getLevelDescription();
	}
}
