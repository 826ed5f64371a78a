/*
 * Pairs a tree node with the routing mapped onto it, plus changed and derived flags. Equality and
 * ordering use only the tree node, compared with TreeNode.NodeItemComparator. This lets
 * WorkflowMapping find a stored entry with indexOf by building a probe around a bare node.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class WorkflowMappingNode implements Serializable, XMLConvert, Comparable {

	private TreeNode treeNode = new TreeNode(new Tree(""), 0);
	private WorkflowRouting routing = new WorkflowRouting("");
	private boolean changed = false;
	private boolean derived = false;
	
	public WorkflowMappingNode(TreeNode treeNode) { this.treeNode = treeNode; }
	
	/**
	 * Copies only the node and routing references, so changed and derived restart as false. That
	 * is why WorkflowMapping sets derived on the clone after finding an ancestor's entry.
	 */
	public WorkflowMappingNode clone() {
		WorkflowMappingNode mapping = new WorkflowMappingNode(treeNode);
		mapping.setRouting(routing);
		return mapping;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof WorkflowMappingNode))
			return false;
		WorkflowMappingNode in = (WorkflowMappingNode)o;
		if (compareTo(in) == 0)
			return true;
		return false;
	}

	public int compareTo(Object o) {
		if (!(o instanceof WorkflowMappingNode))
			return -1;
		WorkflowMappingNode in = (WorkflowMappingNode)o;
		// Routing and both flags are ignored, so two entries for the same node with different
		// routings are equal.
		return new TreeNode.NodeItemComparator().compare(getTreeNode(), in.getTreeNode());
	}
	
	public String toString() { return getRouting().getRoutingId(); }
	
	public boolean fromXML(String xml) { return false; }
	public String toXML() { return ""; }
	
	public TreeNode getTreeNode() { return treeNode; }

	public WorkflowRouting getRouting() { return routing; }
	public void setRouting(WorkflowRouting routing) { this.routing = routing; }
	
	public boolean isChanged() { return changed; }
	public void setChanged(boolean changed) { this.changed = changed; }

	public boolean isDerived() { return derived; }
	public void setDerived(boolean derived) { this.derived = derived; }

	/**
	 * The <code>serialVersionUID</code> of the class.
	 */
	private static final long serialVersionUID = 50000L;
}
