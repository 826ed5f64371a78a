/*
 * Supplies a three-level tree model over a vector of elements. Under a fixed root come the
 * elements, under each element its tree relationships, and under each tree its levels. Nodes are
 * not stored: getChild wraps the requested object in a new DefaultMutableTreeNode that holds an
 * ElementTreeLevelTreeNode. Each method finds a node's kind from the type of its displayed object.
 * The root is told apart from other nodes through the equals of its RootDisplay.
 */
package com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.AbstractTreeModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.BasicDisplay;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ElementTreeLevelTreeModel extends AbstractTreeModel implements TreeModel {
	private Application application;
	private DefaultMutableTreeNode root;
	/**
	 * Keeps the caller's vector itself, so later changes to it show in the tree after the next
	 * reload.
	 */
	private Vector <Element> elements;
	
    public ElementTreeLevelTreeModel(Application application) {
    	this.elements = new Vector<Element>();
        this.application = application;
        this.root = this.createNode(new RootDisplay(application));
    }

    public void setTreeData(Vector<Element> elements) {
    	this.elements = elements;
    	reload();
    }

    public void reload() {
    	super.reload();
        return;
    }
	
    /**
     * Display object for the root node; every RootDisplay equals every other, which is how the
     * root check in getChildCount, getChild and getIndexOfChild works.
     */
    private class RootDisplay implements BasicDisplay{
		private Application application;
		
		public RootDisplay(Application application){
			this.application = application;
		}
		
		public boolean equals(Object o) {
			if (o instanceof RootDisplay) return true;
			else return false;
		}

		public String getObjectType() {
			return "Element";
		}

		public String getObjectId() {
			return application.getLocalName("Elements");
		}
    	
    }
	
	public BasicDisplay getDisplayedObject(DefaultMutableTreeNode n) {
		Object userObject = n.getUserObject();
		// A node whose user object is not an ElementTreeLevelTreeNode gives null, which the
		// callers below treat as having no children.
		if (userObject == null || ! (userObject instanceof ElementTreeLevelTreeNode)) return null;
		return ((ElementTreeLevelTreeNode)userObject).getDisplayedObject();
    }
    
    public DefaultMutableTreeNode createNode(BasicDisplay bd) {
    	return new DefaultMutableTreeNode(new ElementTreeLevelTreeNode(application,bd),true);
    }
    
    public boolean isLeaf(Object o) {
    	if (! ( o instanceof DefaultMutableTreeNode) ) return false;
    	DefaultMutableTreeNode mtn = (DefaultMutableTreeNode)o;
		BasicDisplay bd = getDisplayedObject(mtn);
		if (bd==null) return false;
		// Only tree levels are leaves; an element or tree with no children is still drawn as
		// expandable.
		if (bd instanceof TreeLevel) 
			return true;
		else 
			return false;
    }

    public int getChildCount(Object o) {
    	if (! (o instanceof DefaultMutableTreeNode)) return 0;
    	DefaultMutableTreeNode mtn = (DefaultMutableTreeNode)o;
    	// Node equality compares displayed objects, and RootDisplay equals only another
    	// RootDisplay, so this matches the root node.
    	if (mtn.getUserObject().equals(root.getUserObject())) return elements.size();		    	
    	BasicDisplay bd = getDisplayedObject(mtn);
    	if (bd==null) return 0;
    	if (bd instanceof Element) return ((Element)bd).getTreeRelationships().size();
    	if (bd instanceof Tree) return ((Tree)bd).getLevels().size();
    	return 0;
    	
    }

	
	public void valueForPathChanged(TreePath treePath, Object obj) {
		return;		
	}


	public Object getChild(Object parent, int index) {
    	if (! (parent instanceof DefaultMutableTreeNode)) return null;
    	DefaultMutableTreeNode mtn = (DefaultMutableTreeNode)parent;
    	if (mtn.getUserObject().equals(root.getUserObject())){
    		// index must lie within the vector; elementAt throws otherwise, as do the element and
    		// tree lookups below.
    		Element element = elements.elementAt(index);
    		return createNode(element);
    	}    		    	
    	BasicDisplay bd = getDisplayedObject(mtn);
    	if (bd==null) return null;
    	if (bd instanceof Element){
    		Tree tree = ((Element)bd).getTreeRelationships().elementAt(index);
    		return createNode(tree);
    	}
    	if (bd instanceof Tree){
    		TreeLevel treeLevel = ((Tree)bd).getLevels().elementAt(index);
    		return createNode(treeLevel);
    	}
    	return null;
	}

	public Object getRoot() {
		return root;
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (!(parent instanceof DefaultMutableTreeNode)) return 0;
    	if (!(child instanceof DefaultMutableTreeNode))  return 0;
    	DefaultMutableTreeNode mtn = (DefaultMutableTreeNode)parent;
    	DefaultMutableTreeNode mtc = (DefaultMutableTreeNode)child;
    	BasicDisplay dchild = getDisplayedObject(mtc);
    	if (mtn.getUserObject().equals(root.getUserObject())){    		
    		// indexOf returns -1 when the child is absent; an unknown parent gives 0.
    		return elements.indexOf(dchild);
    	}    		    	
    	BasicDisplay bd = getDisplayedObject(mtn);
    	if (bd==null) return 0;
    	if (bd instanceof Element)
    		return (((Element)bd).getTreeRelationships().indexOf(dchild));
    	if (bd instanceof Tree)
    		return (((Tree)bd).getLevels().indexOf(dchild));
    	return 0;
	}
}
