/*
 * Draws tree rows by letting DefaultTreeCellRenderer set up the label, then overriding its icon,
 * font, colours and tooltip from a TreeDisplay. A DefaultMutableTreeNode's user object is wrapped
 * first: a TreeNode becomes a TreeNodeDisplay, a NavigatorTreeNode becomes a
 * NavigatorTreeNodeDisplay, and the result is used if it is a TreeDisplay. A value that is itself
 * a TreeDisplay is used directly. A hook that returns null leaves the base renderer's value in
 * place, except the tooltip, which is cleared.
 */
package com.zalvorio.Client.UIComponents.Tree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeNodeDisplay;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeNodeDisplay;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

@SuppressWarnings("serial")
public class IconNodeRenderer extends DefaultTreeCellRenderer {
	
	private Application application;
	/**
	 * Passed to each TreeNodeDisplay this renderer creates, and also read by
	 * IconNodeMultiSegmentRenderer.
	 */
	protected boolean notesIndicator = false;
	
	public IconNodeRenderer(Application application, boolean notesIndicator) {
		super();
		this.application = application;
		this.notesIndicator = notesIndicator;
	}
	public IconNodeRenderer(Application application) {
		this(application, false);
	}
	
	@Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // The tree's font replaces the default renderer font on every row, and a font from a
        // TreeDisplay can still override it.
        this.setFont(tree.getFont());
        if (value instanceof DefaultMutableTreeNode) {
        	DefaultMutableTreeNode n = (DefaultMutableTreeNode)value;
        	Object userObject = n.getUserObject();
        	if (userObject instanceof TreeNode) {
	        	TreeNode tn = (TreeNode)userObject;
				userObject = new TreeNodeDisplay(application,tn,notesIndicator);
	        }
        	if (userObject instanceof NavigatorTreeNode) {
	        	NavigatorTreeNode tn = (NavigatorTreeNode)userObject;
				userObject = new NavigatorTreeNodeDisplay(application,tn);
	        }
        	if (userObject instanceof TreeDisplay) {
	    		TreeDisplay td = (TreeDisplay)userObject;
        		setAttributesForTreeDisplay(td,tree,value,sel,expanded,leaf,row,hasFocus);
        	}
        }
    	// Both branches run only for a value that is both a DefaultMutableTreeNode and a
    	// TreeDisplay; the value's own display is then applied last and wins.
    	if (value instanceof TreeDisplay) {
    		TreeDisplay td = (TreeDisplay)value;
    		setAttributesForTreeDisplay(td,tree,value,sel,expanded,leaf,row,hasFocus);
    	}
        return this;
    }
    
    private void setAttributesForTreeDisplay(TreeDisplay td,
			JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		
    	Icon icon = td.getIcon(tree,value,sel,expanded,leaf,row,hasFocus);
    	if (icon != null) {
    		// Setting the same icon as the disabled icon stops JLabel from drawing a greyed
    		// version of it in a disabled tree.
    		this.setDisabledIcon(icon);
    		this.setIcon(icon);
    	}
		Font font = td.getFont(tree,value,sel,expanded,leaf,row,hasFocus);
		if (font != null)
			this.setFont(font);
		Color fg = td.getForegroundColor(tree,value,sel,expanded,leaf,row,hasFocus);
		if (fg != null)
			this.setForeground(fg);
		Color bg = td.getBackgroundColor(tree,value,sel,expanded,leaf,row,hasFocus);
		if (bg != null)
			this.setBackground(bg);
    	String tt = td.getToolTipText(tree,value,sel,expanded,leaf,row,hasFocus);
    	// A null or blank tooltip clears any tooltip left from an earlier row, because the same
    	// renderer object draws every row.
    	if (tt != null && tt.trim().length() > 0)
    		this.setToolTipText(tt);
    	else {
    		this.setToolTipText(null);
    	}
	}
    
}
