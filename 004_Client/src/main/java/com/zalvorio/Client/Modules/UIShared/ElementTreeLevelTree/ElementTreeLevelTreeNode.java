/*
 * Wraps one displayed object as the user object of a tree node and supplies its rendering details.
 * The label comes from toString, which is the object id. The icon and the tooltip both key off the
 * object type, the tooltip being its localized name, while font, colours and highlighting are
 * fixed. Two wrappers are equal when their displayed objects are equal, which lets the model
 * recognise freshly created nodes.
 */
package com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.ClientServer.Interfaces.BasicDisplay;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;

public class ElementTreeLevelTreeNode implements TreeDisplay {
	private BasicDisplay displayedObject;
	private Application application;
	
	public ElementTreeLevelTreeNode(Application application, BasicDisplay displayedObject){
		this.application = application;
		this.displayedObject = displayedObject;
	}
		
	public boolean equals(Object o) {
    	if (! (o instanceof ElementTreeLevelTreeNode)) return false;
    	ElementTreeLevelTreeNode in = (ElementTreeLevelTreeNode)o;
    	// The other wrapper's object's equals is called with this one's, so for the root this is
    	// RootDisplay's type check.
    	if (in.getDisplayedObject().equals(getDisplayedObject())) return true;
		return false;
	}

	public ImageIcon getIcon(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Index 0 is passed for every state, so selected and expanded nodes get the same icon.
		return application.getImageManager().getImageForObject(getDisplayedObject().getObjectType(),0);
	}
	
	public Font getFont(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
		return Application.getStandardFont();
	}
	
	public Color getForegroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
		return Color.BLACK;
	}
	
	public Color getBackgroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
		return null;
	}
	
	public int[] getCellWidths(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return null;
	}
	
	public boolean isHighlighted(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return false;
	}
	
	public String toString() {
		return getDisplayedObject().getObjectId();
	}

	public String getToolTipText(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return application.getLocalName(getDisplayedObject().getObjectType());	
	}
	

	public BasicDisplay getDisplayedObject() {
		return displayedObject;
	}

	public void setDisplayedObject(BasicDisplay displayedObject) {
		this.displayedObject = displayedObject;
	}

}
