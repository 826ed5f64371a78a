/*
 * A tree node wrapping either an ElementItem or a CellKey, with a parent link and a lazily created
 * sorted child set. addChild builds children that point back to the node that created them, and
 * getPathToRoot or getObjectPathToRoot turn the chain into a Swing TreePath. Nodes compare by type
 * first, then by the wrapped object.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.util.ArrayList;

import javax.swing.tree.TreePath;

public class ViewDataItemNode 
	implements Comparable
{
    private static final long serialVersionUID = 50000L;

    public static final int TYPE_ELEMENT_ITEM = 0;
    public static final int TYPE_CELL_KEY = 1;

    private int type;
    private ViewDataItemNode parent;
    private TreeMapSet<ViewDataItemNode> children;
    private ElementItem elementItem;
    private CellKey cellKey;
	/**
	 * Set true by the CellKey form of addChild. Nothing in this class sets it back.
	 */
	public boolean keyLevel = false;
    
    public ViewDataItemNode(ViewDataItemNode parent, ElementItem elementItem)
    {
    	this.parent = parent;
    	this.elementItem = elementItem;
    	type = TYPE_ELEMENT_ITEM;
    }

    public ViewDataItemNode(ViewDataItemNode parent, CellKey cellKey)
    {
    	this.parent = parent;
    	this.cellKey = cellKey;
    	type = TYPE_CELL_KEY;
    }

    /**
     * Element-item nodes (type 0) sort before cell-key nodes (type 1). Within a type, the wrapped
     * object's own ordering decides.
     */
    public int compareTo(Object o)
    {
    	if (! (o instanceof ViewDataItemNode)) return -1;
    	ViewDataItemNode in = (ViewDataItemNode)o;
    	int i = new Integer(getType()).compareTo(new Integer(in.getType()));
    	if (i != 0) return i;
    	if (getType() == TYPE_ELEMENT_ITEM)
    		return getElementItem().compareTo(in.getElementItem());
    	else
    		return getCellKey().compareTo(in.getCellKey());
    }

    /**
     * Uses the same type-then-wrapped-object rule as compareTo.
     */
    public boolean equals(Object o)
    {
    	if (! (o instanceof ViewDataItemNode)) return false;
    	ViewDataItemNode in = (ViewDataItemNode)o;
    	boolean b = new Integer(getType()).equals(new Integer(in.getType()));
    	if (! b) return b;
    	if (getType() == TYPE_ELEMENT_ITEM)
    		return getElementItem().equals(in.getElementItem());
    	else
    		return getCellKey().equals(in.getCellKey());
    }
    
	public int getType()
	{
		return type;
	}

	public ViewDataItemNode getParent()
	{
		return parent;
	}

	public TreeMapSet<ViewDataItemNode> getChildren()
	{
		if (children == null) children = new TreeMapSet<ViewDataItemNode>();
		return children;
	}

	public ElementItem getElementItem()
	{
		return elementItem;
	}

	public CellKey getCellKey()
	{
		return cellKey;
	}
	
	public ViewDataItemNode addChild(ElementItem ei)
	{
		ViewDataItemNode child = new ViewDataItemNode(this, ei);
		getChildren().add(child);
		return child;
	}

	/**
	 * Unlike the ElementItem form, this also flags the node as a key level.
	 */
	public ViewDataItemNode addChild(CellKey ck)
	{
		ViewDataItemNode child = new ViewDataItemNode(this, ck);
		getChildren().add(child);
		keyLevel = true;
		return child;
	}
	public boolean isKeyLevel()
	{
		return keyLevel;
	}

    /**
     * Each ancestor is inserted at the front, so the path runs from the root down. For root A,
     * child B and grandchild C, calling this on C gives [A, B, C].
     */
    public TreePath getPathToRoot()
    {
        ArrayList<ViewDataItemNode> path = new ArrayList<ViewDataItemNode>();
        path.add(this);
        ViewDataItemNode node = this;

        while(node.getParent() != null) {
            path.add(0, node.getParent());
            node = node.getParent();
        }
        return new TreePath(path.toArray());
    }

    /**
     * Same root-first order, but each node is replaced by its wrapped ElementItem or CellKey.
     */
    public TreePath getObjectPathToRoot()
    {
        TreePath path = getPathToRoot();
        ArrayList items = new ArrayList();

        for(int i=0; i<path.getPathCount(); i++) {
            ViewDataItemNode node = (ViewDataItemNode)path.getPath()[i];
            if (node.getType() == TYPE_ELEMENT_ITEM)
                items.add(node.getElementItem());
            else
                items.add(node.getCellKey());
        }

        return new TreePath(items.toArray());
    }

	public String toString()
	{
		if (getType() == TYPE_ELEMENT_ITEM)
			return getElementItem().toString();
		else
			return getCellKey().toString();
	}
}
