/*
 * Defines the per-cell display callbacks a tree can consult: icon, font, foreground and background
 * colours, tooltip, cell widths and search highlighting. Each method receives the same arguments
 * as a JTree cell renderer plus a focus flag, so an implementation can vary the result per node,
 * row and state.
 */
package com.zalvorio.Client.UIComponents.Tree;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;

public interface TreeDisplay
{
	ImageIcon getIcon(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int rowIndex, boolean focused);
	
	Font getFont(JTree tree, Object value, boolean selected, boolean expanded,
		boolean leaf, int rowIndex, boolean focused);
	
	Color getForegroundColor(JTree tree, Object value, boolean selected, boolean expanded,
		boolean leaf, int rowIndex, boolean focused);
	
	Color getBackgroundColor(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int rowIndex, boolean focused);
	
	String getToolTipText(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int rowIndex, boolean focused);
	
	int[] getCellWidths(JTree tree, Object value, boolean selected, 
			boolean expanded, boolean leaf, int rowIndex, boolean hasFocus);

	//this is to allow highlighting of nodes for a search
	boolean isHighlighted(JTree tree, Object value, boolean selected, 
			boolean expanded, boolean leaf, int rowIndex, boolean hasFocus);
}//class
