/*
 * Describes a workflow routing: an id, an owner, last-update details, a comment, an optional tree
 * node and an ordered list of levels. Each level points back to its routing. Equality and ordering
 * use only the id. isUserInvolvedInRouting checks the owner and then every level to tell whether a
 * user has any part in the routing.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class WorkflowRouting implements Serializable, XMLConvert, Comparable {

	private String routingId;
	private User owner = new User("", "");
	private User whoLastUpdated = null;
	private java.util.Date whenLastUpdated = new java.util.Date();
	private boolean changed = false;
	private String comment = "";
	private Vector<WorkflowRoutingLevel> routingLevels = new Vector<WorkflowRoutingLevel>();
	private TreeNode treeNode;
	
	public WorkflowRouting(String routingId) { setRoutingId(routingId); }
	
	public WorkflowRouting clone(String newRoutingId) {
		WorkflowRouting rt = new WorkflowRouting(newRoutingId);
		// The copy is marked changed. Owner, update details and tree node become shared
		// references, not copies.
		rt.setChanged(true);
		rt.setOwner(owner);
		rt.setWhoLastUpdated(whoLastUpdated);
		rt.setWhenLastUpdated(whenLastUpdated);
		rt.setComment(comment);
		rt.setTreeNode(treeNode);
		// Each level is cloned against the new routing, so its back-reference, and with it its
		// equality, follows the copy.
		for (WorkflowRoutingLevel lvl : routingLevels)
			rt.getRoutingLevels().add(lvl.clone(rt));
		return rt;
	}
	
	public int compareTo(Object o) {
		if (!(o instanceof WorkflowRouting))
			return -1;
		WorkflowRouting in = (WorkflowRouting)o;
		return getRoutingId().compareTo(in.getRoutingId());
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof WorkflowRouting))
			return false;
		WorkflowRouting in = (WorkflowRouting)o;
		// Ids that differ only in letter case count as equal here, though compareTo orders them
		// apart.
		return getRoutingId().equalsIgnoreCase(in.getRoutingId());
	}
	
	public String toString() { return getRoutingId(); }
	
	public boolean fromXML(String xml) { return false; }
	public String toXML() { return ""; }
	
	public String getRoutingId() { return routingId; }

	public User getWhoLastUpdated() { return whoLastUpdated; }
	public void setWhoLastUpdated(User whoLastUpdated) { this.whoLastUpdated = whoLastUpdated; }

	public java.util.Date getWhenLastUpdated() { return whenLastUpdated; }
	public void setWhenLastUpdated(java.util.Date whenLastUpdated) { this.whenLastUpdated =  whenLastUpdated; }
	
	public boolean isChanged() { return changed; }
	public void setChanged(boolean changed) { this.changed = changed; }

	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }

	public Vector<WorkflowRoutingLevel> getRoutingLevels() { return routingLevels; }
	public void setRoutingLevels(Vector<WorkflowRoutingLevel> routingLevels) { this.routingLevels = routingLevels; }

	public void setRoutingId(String routingId)
	{
		this.routingId = routingId;
	}

	public TreeNode getTreeNode()
	{
		// A null field yields a fresh placeholder node on each call without storing it. The field
		// stays null, and two calls return different objects.
		if (treeNode == null) return new TreeNode(new Tree(""), 0);
		else return treeNode;
	}

	public void setTreeNode(TreeNode treeNode)
	{
		this.treeNode = treeNode;
	}

	public User getOwner()
	{
		return owner;
	}

	public void setOwner(User owner)
	{
		this.owner = owner;
	}

	public void renumberLevels() {
    	// Numbers the levels 0, 1, 2 in list order, so levels numbered 0, 2, 5 become 0, 1, 2.
    	// Level equality and ordering depend on these numbers.
    	int levelNo = 0;
    	for (WorkflowRoutingLevel level: getRoutingLevels()) {
    		level.setLevelNo(levelNo);
    		levelNo++;
    	}
	}

	/**
	 * Method to determine whether the supplied user is involved with the workflow routing
	 */
	public boolean isUserInvolvedInRouting(User user)
	{
		// See if the user is the owner
		if (user.equals(getOwner())) return true;

		// Work through each level looking for a primary user or a participant
		for (WorkflowRoutingLevel level: getRoutingLevels()) {
			// The first match returns at once, and each level's primary user is checked before its
			// participants. The supplied user is the receiver of every equals call, so it must not
			// be null.
			if (user.equals(level.getPrimaryUser())) return true;
			for (WorkflowRoutingLevelUser participant: level.getParticipants()) {
				if (user.equals(participant.getUser())) return true;
			}
		}
		// Reached only when neither the owner nor any level's primary user or participant matches.
		// A routing with no levels therefore depends on the owner alone.
		return false;
	}

	/**
	 * The <code>serialVersionUID</code> of the class.
	 */
	private static final long serialVersionUID = 50000L;
}
