package com.zalvorio.ClientServer.Data.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Holds the node-to-routing mappings for one element; equality and ordering use only the element.
 */
public class WorkflowMapping implements Serializable, XMLConvert, Comparable {

	private Element element;
	private Tree tree = new Tree("");
	private Vector<WorkflowMappingNode> nodeMappings = new Vector<WorkflowMappingNode>();
	private boolean changed = false;
	private boolean nodesLoaded = false;
	
	public WorkflowMapping(Element element) { this.element = element; }
	
	public int compareTo(Object o) {
		if (!(o instanceof WorkflowMapping))
			return -1;
		WorkflowMapping in = (WorkflowMapping)o;
		return getElement().compareTo(in.getElement());
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof WorkflowMapping))
			return false;
		WorkflowMapping in = (WorkflowMapping)o;
		return getElement().equals(in.getElement());
	}
	
	public String toString() { return getElement().toString(); }
	
	public boolean fromXML(String xml) { return false; }
	public String toXML() { return ""; }
	
	public Element getElement() { return element; }
	public void setElement(Element element) { this.element = element; }

	public Tree getTree() { return tree; }
	public void setTree(Tree tree) { this.tree = tree; }
	
	public boolean isChanged() { return changed; }
	public void setChanged(boolean changed) { this.changed = changed; }

	public Vector<WorkflowMappingNode> getNodeMappings() { return nodeMappings; }
	public void setNodeMappings(Vector<WorkflowMappingNode> nodeMappings) { this.nodeMappings = nodeMappings; }

	/**
	 * Removing first replaces any existing mapping for the same tree node, since node mappings
	 * compare equal by node alone.
	 */
	public void addNodeMapping(WorkflowMappingNode nodeMapping) {
		getNodeMappings().remove(nodeMapping);
		getNodeMappings().add(nodeMapping);
		setChanged(true);
	}
	
	public void deleteNodeMapping(WorkflowMappingNode nodeMapping) {
		getNodeMappings().remove(nodeMapping);
		setChanged(true);
	}
	
	/**
	 * Returns the node's own mapping if its routing is in the list, otherwise the nearest
	 * ancestor's mapping as a derived copy, or null when neither exists.
	 */
	public WorkflowMappingNode getNodeMapping(TreeNodeContainer tnc, List<WorkflowRouting> routings) {
		TreeNode node = tnc.getTreeNode();
		WorkflowMappingNode mapping = new WorkflowMappingNode(node);
		int i = getNodeMappings().indexOf(mapping);
		
		// First check to see if this node has a mapping
		// if so then return it if there are routings for
		// the workflow
		if (i >= 0) {
			mapping = getNodeMappings().elementAt(i);
			if (routings.contains(mapping.getRouting()))
				return mapping;
		}
		
		// Next, check up the chain of ancestors and if there is
		// a mapping for them then return it if there are routings
		// for the workflow
		TreeNodeContainer parent = tnc.getParentTreeNodeContainer();
		while (parent != null) {
			node = parent.getTreeNode();
			mapping = new WorkflowMappingNode(node);
			// The parent is advanced before the lookup so the loop moves up even when this
			// ancestor has no usable mapping.
			parent = parent.getParentTreeNodeContainer();
			i = getNodeMappings().indexOf(mapping);
			if (i >= 0) {
				// The stored mapping is cloned so marking it derived leaves the stored entry
				// untouched.
				mapping = getNodeMappings().elementAt(i).clone();
				// Only return the derived mapping, if it has a routing
				if (routings.contains(mapping.getRouting())) {
					// we have a derived mapping
					mapping.setDerived(true);
					return mapping;
				}
			}
		}
		return null;
	}

	public boolean isNodesLoaded() { return nodesLoaded; }
	public void setNodesLoaded(boolean nodesLoaded) { this.nodesLoaded = nodesLoaded; }
	
	/**
	 * The <code>serialVersionUID</code> of the class.
	 */
	private static final long serialVersionUID = 50000L;
}
