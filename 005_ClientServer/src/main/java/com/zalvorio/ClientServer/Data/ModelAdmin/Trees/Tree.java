package com.zalvorio.ClientServer.Data.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.BasicDisplay;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * Trees are ordered and compared by tree id, ignoring case, so two instances with ids "Sales" and
 * "SALES" count as the same tree.
 */
public class Tree extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, BasicDisplay, Cacheable {

	/**
	 * Shared version number for serialized trees; changing it makes streams written under the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 50000L;
	
	// security contexts for trees
	public final static int SECURITY_CONTEXT_CREATE = 0;
	/**
	 * Security context codes passed to ObjectSecurity.getContextSecLevel; isViewable reads the
	 * definition context.
	 */
	public final static int SECURITY_CONTEXT_DEFINITION = 1;
	public final static int SECURITY_CONTEXT_NEW_NODE = 2;
	public final static int SECURITY_CONTEXT_NODE_DEFINITION = 3;
	public final static int SECURITY_CONTEXT_NODE_DATA = 4;
	public final static int SECURITY_CONTEXT_NODE_NOTES = 5;

	private String treeId;
	/**
	 * Starts as an element with an empty id, so getDefaultElement falls back to the first element
	 * relationship until one is set.
	 */
	private Element defaultElement = new Element("");

	// flag to indicate node notes should be specified by year
	private boolean nodeNoteYearSpecific = true;
	
	// flag to indicate node notes should be specified by version
	private boolean nodeNoteVersionSpecific = false;
	
	// flag to indicate if item changes should be tracked
	private boolean trackItemChanges = false;
	
	// flag to indicate period rollup
	private boolean periodRollup = false;
	
	private String comment = "";
	
	// high water mark for node unique ids
	private int nodeUniqueIdHighWater = 0;
	
	// last user to change the configuration of the tree
	private User whoLastUpdated = null;
	private Date whenLastUpdated = new Date();
	
	private boolean retainLock = false;
	
	private boolean changed = false;

	// element relationships of the tree
	private Vector<Element> elementRelationships = new Vector<Element>();
	
	private Vector<Dependency> dependencies = new Vector<Dependency>();
	
	private TreeNodeContainer root;
	
	private Vector<TreeLevel> levels = new Vector<TreeLevel>();
	
	/**
	 * Flat list of every node, searched by getNodeForElementItem; replaceElement walks it together
	 * with deletedNodes.
	 */
	private ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
	
	private ArrayList<TreeNode> oneLevelNodes = new ArrayList<TreeNode>();
	
	// indicates if the nodes have been retrieved
	private boolean isNodes = false;
	
	private int nodeCount = 0;
	
	private boolean isCriticalDependencies = false;

	// the versions list for node restricted notes
	private Vector<Version> versionsForNotes = new Vector<Version>();
	
	// the years list for node restricted notes
	private Vector<Year> yearsForNotes = new Vector<Year>();

	// nodes that have been deleted
	private Vector<TreeNode> deletedNodes = new Vector<TreeNode>();

	// users security access to the tree
	private ObjectSecurity securityAccess;
	
	// role level security on the tree
	private Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>();
	
	// user level security on the tree
	private Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>();

	/**
	 * Shared instance with an empty id; any tree whose id compares equal to "" ignoring case will
	 * equal it.
	 */
	public static final Tree placeHolderTree = new Tree("");
	
	public Tree(String treeId) {
	    super();
	    setTreeId(treeId);
	    // Every tree gets a root container at construction, so getRoot never returns null unless
	    // setRoot is given null.
	    this.resetRoot();
	}

	public void resetRoot() {
	    // The root node uses -1 for unique id, level and parent id, keeping it apart from real
	    // nodes, which start at level 0.
	    TreeNode rootNode = new TreeNode(this, -1);
	    rootNode.setLevelNo(-1);
	    rootNode.setParentUniqueId(-1);
	    rootNode.setNodeDescription(getTreeId() + "ROOT");
	    // root container is a logical concept to simplify UI
	    root = new TreeNodeContainer(rootNode, true);
	}
	
	/**
	 * Allows comparison between tree objects by tree id, ignoring case
	 * 
	 * @param Object - The object being compared
	 * 
	 * @return int -  0 if equal, -1 if not a tree, otherwise the tree id comparison result
	 */
	public int compareTo(Object obj) {
	    // Any non-Tree returns -1, so such an object always sorts after this tree, never before
	    // it.
	    if (!(obj instanceof Tree)) {
	  	return -1;
	    }
	    // Throws NullPointerException when this tree's id is null, and equals inherits that.
	    return (this.getTreeId().compareToIgnoreCase(((Tree) obj).getTreeId()));
	}

	/**
	 * Allows comparison between tree objects
	 * 
	 * @param Object - The object being compared
	 * 
	 * @return boolean - true if equal, false if not
	 */
	public boolean equals(Object o) {
	    // equals is case-insensitive on the id but hashCode is not overridden here, so equal trees
	    // may hash differently in hash-based collections.
	    if (this.compareTo(o) == 0) {
	  	return true;
	    }
	    return false;
	}
	
	public String getTreeId() {
	    return treeId;
	}

	public void setTreeId(String treeId) {
	
	    this.treeId = treeId;
	}

	/**
	 * Sets the tree id
	 * 
	 * @param String - The tree id
	 */
	public void setObjectId(String id) {
	    this.setTreeId(id);
	}

	/**
	 * Returns the context of the key
	 * 
	 * @return String - Always ""
	 */

	public String getObjectContext() {
	    return "";
	}

	/**
	 * Returns the value of the key
	 *
	 * @return String - The key of the object
	 */
	public String getObjectId() {
	    return treeId;
	}

	/**
	 * Returns the item value in the key
	 * 
	 * @return String - Always ""
	 */
	public String getObjectItem() {
	    return "";
	}

	/**
	 * Returns the object type
	 *
	 * @return String - The type of the object
	 */

	public String getObjectType() {
	    return "Tree";
	}
	
	public void stripDataNotNeededForLock() {
	}

	public boolean fromXML(String xml) {
	    return false;
	}
    
    public String toXML() {
        return "";
    }	

	public String toString() {
	    return getTreeId();
	}
	
	/**
	 * @param defaultElement the defaultElement to set
	 */
	public void setDefaultElement(Element defaultElement) {
		this.defaultElement = defaultElement;
	}

	/**
	 * @return the nodeNoteYearSpecific
	 */
	public boolean isNodeNoteYearSpecific() {
		return nodeNoteYearSpecific;
	}

	/**
	 * @param nodeNoteYearSpecific the nodeNoteYearSpecific to set
	 */
	public void setNodeNoteYearSpecific(boolean nodeNoteYearSpecific) {
		this.nodeNoteYearSpecific = nodeNoteYearSpecific;
	}

	/**
	 * @param nodeNoteVersionSpecific the nodeNoteVersionSpecific to set
	 */
	public void setNodeNoteVersionSpecific(boolean nodeNoteVersionSpecific) {
		this.nodeNoteVersionSpecific = nodeNoteVersionSpecific;
	}

	/**
	 * @return the nodeNoteVersionSpecific
	 */
	public boolean isNodeNoteVersionSpecific() {
		return nodeNoteVersionSpecific;
	}

	/**
	 * @param trackItemChanges the trackItemChanges to set
	 */
	public void setTrackItemChanges(boolean trackItemChanges) {
		this.trackItemChanges = trackItemChanges;
	}

	/**
	 * @return the trackItemChanges
	 */
	public boolean isTrackItemChanges() {
		return trackItemChanges;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @return the nodeUniqueIdHighWater
	 */
	public int getNodeUniqueIdHighWater() {
		return nodeUniqueIdHighWater;
	}

	/**
	 * @param nodeUniqueIdHighWater the nodeUniqueIdHighWater to set
	 */
	public void setNodeUniqueIdHighWater(int nodeUniqueIdHighWater) {
		this.nodeUniqueIdHighWater = nodeUniqueIdHighWater;
	}

	/**
	 * @return the whoLastUpdated
	 */
	public User getWhoLastUpdated() {
		return whoLastUpdated;
	}

	/**
	 * @param whoLastUpdated the whoLastUpdated to set
	 */
	public void setWhoLastUpdated(User whoLastUpdated) {
		this.whoLastUpdated = whoLastUpdated;
	}

	/**
	 * @return the whenLastUpdated
	 */
	public Date getWhenLastUpdated() {
		return whenLastUpdated;
	}

	/**
	 * @param whenLastUpdated the whenLastUpdated to set
	 */
	public void setWhenLastUpdated(Date whenLastUpdated) {
		this.whenLastUpdated = whenLastUpdated;
	}

	/**
	 * @return the retainLock
	 */
	public boolean isRetainLock() {
		return retainLock;
	}

	/**
	 * @param retainLock the retainLock to set
	 */
	public void setRetainLock(boolean retainLock) {
		this.retainLock = retainLock;
	}

	/**
	 * @return the changed
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * @param changed the changed to set
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * @param elementRelationships the elementRelationships to set
	 */
	public void setElementRelationships(Vector<Element> elementRelationships) {
		this.elementRelationships = elementRelationships;
	}

	/**
	 * @return the elementRelationships
	 */
	public Vector<Element> getElementRelationships() {
		return elementRelationships;
	}

	/**
	 * @param dependencies the dependencies to set
	 */
	public void setDependencies(Vector<Dependency> dependencies) {
		this.dependencies = dependencies;
	}

	/**
	 * @return the dependencies
	 */
	public Vector<Dependency> getDependencies() {
		return dependencies;
	}

	/**
	 * @param root the root to set
	 */
	public void setRoot(TreeNodeContainer root) {
		this.root = root;
	}

	/**
	 * @return the root
	 */
	public TreeNodeContainer getRoot() {
		return root;
	}

	/**
	 * @param levels the levels to set
	 */
	public void setLevels(Vector<TreeLevel> levels) {
		this.levels = levels;
	}

	/**
	 * @return the levels
	 */
	public Vector<TreeLevel> getLevels() {
		return levels;
	}

	/**
	 * @param nodes the nodes to set
	 */
	public void setNodes(ArrayList<TreeNode> nodes) {
		this.nodes = nodes;
	}

	/**
	 * @return the nodes
	 */
	public ArrayList<TreeNode> getNodes() {
		return nodes;
	}

	/**
	 * @param isNodes the isNodes to set
	 */
	public void setNodesBuilt(boolean isNodes) {
		this.isNodes = isNodes;
	}

	/**
	 * @return the isNodes
	 */
	public boolean isNodesBuilt() {
		return isNodes;
	}

	/**
	 * @param isCriticalDependencies the isCriticalDependencies to set
	 */
	public void setCriticalDependencies(boolean isCriticalDependencies) {
		this.isCriticalDependencies = isCriticalDependencies;
	}

	/**
	 * @return the isCriticalDependencies
	 */
	public boolean isCriticalDependencies() {
		return isCriticalDependencies;
	}

	/**
	 * @param versionsForNotes the versionsForNotes to set
	 */
	public void setVersionsForNotes(Vector<Version> versionsForNotes) {
		this.versionsForNotes = versionsForNotes;
	}

	/**
	 * @return the versionsForNotes
	 */
	public Vector<Version> getVersionsForNotes() {
		return versionsForNotes;
	}

	/**
	 * @param yearsForNotes the yearsForNotes to set
	 */
	public void setYearsForNotes(Vector<Year> yearsForNotes) {
		this.yearsForNotes = yearsForNotes;
	}

	/**
	 * @return the yearsForNotes
	 */
	public Vector<Year> getYearsForNotes() {
		return yearsForNotes;
	}

	/**
	 * @param securityAccess the securityAccess to set
	 */
	public void setSecurityAccess(ObjectSecurity securityAccess) {
		this.securityAccess = securityAccess;
	}

	/**
	 * @return the securityAccess
	 */
	public ObjectSecurity getSecurityAccess() {
		return securityAccess;
	}

	/**
	 * @param roleSecurity the roleSecurity to set
	 */
	public void setRoleSecurity(Vector<ObjectSecurity> roleSecurity) {
		this.roleSecurity = roleSecurity;
	}

	/**
	 * @return the roleSecurity
	 */
	public Vector<ObjectSecurity> getRoleSecurity() {
		return roleSecurity;
	}

	/**
	 * @param userSecurity the userSecurity to set
	 */
	public void setUserSecurity(Vector<ObjectSecurity> userSecurity) {
		this.userSecurity = userSecurity;
	}

	/**
	 * @return the userSecurity
	 */
	public Vector<ObjectSecurity> getUserSecurity() {
		return userSecurity;
	}

	/**
	 * @param StringBuffer - A message buffer for status messages
	 * 
	 * @return boolean - always true
	 */
	public boolean edit(StringBuffer message) {
		return true;
	}

	/**
	 * Copies settings, levels and a rebuilt security record, but no nodes, element relationships,
	 * dependencies, notes lists or role and user security; the copy keeps its own root from the
	 * constructor.
	 */
	public Tree cloneStripped() {
		
		Tree nt = new Tree(this.treeId);
		// Passes the field directly, skipping getDefaultElement's fallback, so an unset default
		// stays unset.
		nt.setDefaultElement(this.defaultElement);
		nt.setNodeNoteVersionSpecific(this.nodeNoteVersionSpecific);
		nt.setNodeNoteYearSpecific(this.nodeNoteYearSpecific);
		nt.setTrackItemChanges(this.trackItemChanges);
		nt.setPeriodRollup(this.periodRollup);
		nt.setComment(this.comment);
		nt.setNodeUniqueIdHighWater(this.nodeUniqueIdHighWater);
		nt.setWhenLastUpdated(this.whenLastUpdated);
		nt.setWhoLastUpdated(this.whoLastUpdated);
		nt.setRetainLock(this.retainLock);
		nt.setChanged(this.changed);
		
		for (TreeLevel level : this.levels) {
			// Each level is rebuilt to point at the new tree, so the copies compare against nt
			// rather than this tree.
			TreeLevel ntl = new TreeLevel(nt, level.getLevelNo());
			ntl.setLevelDescription(level.getLevelDescription());
			ntl.setMask(level.getMask());
			ntl.setNodeId(level.isNodeId());
			ntl.setNodeIdMaxLength(level.getNodeIdMaxLength());
			ntl.setNodeIdMinLength(level.getNodeIdMinLength());
			
			nt.getLevels().addElement(ntl);
		}

		if (this.securityAccess != null) {
			// A fresh ObjectSecurity bound to the new tree; without this the copy would have no
			// security access.
			nt.securityAccess = new ObjectSecurity(this.securityAccess.getUserOrRoleId(), nt, this.securityAccess.getContextSecLevels());			
		}
		
		return nt;
	}

	/**
	 * @param nodeCount the nodeCount to set
	 */
	public void setNodeCount(int nodeCount) {
		this.nodeCount = nodeCount;
	}

	/**
	 * @return the nodeCount
	 */
	public int getNodeCount() {
		return nodeCount;
	}

	/**
	 * @return true if the tree is viewable
	 */
	public boolean isViewable() {
		// security level of the definition context must be at least 2
        if (this.getSecurityAccess().getContextSecLevel(Tree.SECURITY_CONTEXT_DEFINITION) >= 2) {
			return true;
		}
		return false;
	}

	/**
	 * @return the defaultElement
	 */
	public Element getDefaultElement() {
		// When no default is set or its id is blank, the first related element becomes the default
		// and is stored, so this getter can change state.
		if ((defaultElement == null || defaultElement.getElementId().trim().length() == 0) && this.getElementRelationships().size() > 0) {
			// defaultElement was not set check for first element
			defaultElement = this.getElementRelationships().elementAt(0);
		}
		
		// Returns null when the chosen element is not among the element relationships, or when
		// there are none, even if one was set explicitly.
		if (defaultElement != null && defaultElement.getElementId().trim().length() != 0 && this.getElementRelationships().indexOf(defaultElement) >= 0) {
			return defaultElement;
		}
		return null;
	}

	/**
	 * @return the deletedNodes
	 */
	public Vector<TreeNode> getDeletedNodes() {
		return deletedNodes;
	}

	/**
	 * @param deletedNodes the deletedNodes to set
	 */
	public void setDeletedNodes(Vector<TreeNode> deletedNodes) {
		this.deletedNodes = deletedNodes;
	}

	/**
	 * @return the periodRollup
	 */
	public boolean isPeriodRollup() {
		return periodRollup;
	}
	
	/**
	 * @param periodRollup the periodRollup to set
	 */
	public void setPeriodRollup(boolean periodRollup) {
		this.periodRollup = periodRollup;
	}

	/**
	 * @return the oneLevelNodes
	 */
	public ArrayList<TreeNode> getOneLevelNodes() {
		return this.oneLevelNodes;
	}
	
	/**
	 * The unallocated node is the root child with unique id 1; returns null if the root has no
	 * such child.
	 */
	public TreeNodeContainer getUnallocatedNode() {
		for (TreeNodeContainer node : root.getChildren()) {
			if (node.getTreeNode().getNodeUniqueId() == 1) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * retrieves a node for an elementitem at a specific tree level
	 * 
	 * @param lowestLevel - all the way down
	 * @param treeLevel - the level to get the treenode for
	 * @param elementItem - the item to look for
	 * 
	 * @return the node found, or null
	 */
	public TreeNode getNodeForElementItem(boolean lowestLevel, TreeLevel treeLevel, ElementItem elementItem) {
		
		// With no level, or a negative level number, the search falls back to the lowest level.
		if (treeLevel == null || treeLevel.getLevelNo() < 0) {
			lowestLevel = true;
		}
		
		// A probe node built from the item, used only to find the item's path among the tree
		// nodes.
		TreeNode tn = new TreeNode(this, elementItem);
		TreePath tp = TreeUtilities.getTreeNodePath(tn, this.getNodes());
		// The path must end at the item and hold at least one node above it; otherwise the item is
		// not placed in the tree and null is returned.
		if (tp.getLastPathComponent().equals(tn) && tp.getPathCount() > 1) {
			if (lowestLevel) {
				// The lowest level is the item's immediate parent, the second-to-last path
				// component; for path [A, B, item] that is B.
				tn = (TreeNode) tp.getPathComponent(tp.getPathCount()-2);
				return tn;
			}
			else {
				// Walks from the top of the path down and returns the first node whose level
				// number matches; null if none does.
				for (int nodes=0; nodes<tp.getPathCount(); nodes++) {
					tn = (TreeNode) tp.getPathComponent(nodes);
					if (tn.getLevelNo() == treeLevel.getLevelNo()) {
						return tn;
					}
				}
			}
		}
		return null;
	}

	/**
	 * replaces the element on all tree nodes for this element
	 * 
	 * @param element
	 */
	public void replaceElement(Element element) {
		
		// do this in tree nodes and deleted nodes
		List<TreeNode> allNodes = new ArrayList<TreeNode>();
		// Deleted nodes are updated too, so they still point at the current element instance if
		// they are restored or saved.
		allNodes.addAll(nodes);
		allNodes.addAll(deletedNodes);
		
		for (TreeNode node : allNodes) {
			// Matches by Element.equals, then swaps in the passed instance so all nodes share that
			// one object.
			if (node.isElementItem() && node.getElementItem().getElement().equals(element)) {
				node.getElementItem().setElement(element);
			}
		}		
	}
}
