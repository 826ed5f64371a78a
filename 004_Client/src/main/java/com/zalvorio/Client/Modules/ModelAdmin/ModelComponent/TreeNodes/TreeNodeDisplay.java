/*
 * Adapts one model TreeNode for display in the client's tree, table and combo-box renderers by
 * supplying the icon, foreground colour, font and column widths for its cell. Most
 * renderer-specific overloads ignore their Swing arguments and forward to a few no-argument
 * methods, so a tree row and a combo entry for the same node share one look. The table icon and
 * table foreground are computed separately. Every answer is computed on each call from the wrapped
 * TreeNode and the Application's images and fonts. Ordering, equality, hashing and highlighting
 * are delegated to the TreeNode, so two wrappers of one node act as the same item.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay;
import com.zalvorio.Client.UIComponents.Table.Renderers.TableRendererDisplay;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;

public class TreeNodeDisplay implements TreeDisplay, 
			ComboDisplay, TableRendererDisplay, ConvertStringArray, Comparable {
	private TreeNode treeNode;
	private Application application;
	
	// used for when the node can have a different icon when it has notes
	private boolean notesIndicator = false;
	
	/**
	 * The notes flag only affects getIcon: when it is false, the notes variants of the top and
	 * regular node icons are never chosen, whatever the node's notes state.
	 */
	public TreeNodeDisplay(Application application, TreeNode treeNode, boolean notesIndicator) {
		this.treeNode = treeNode;
		this.application = application;
		this.notesIndicator = notesIndicator;
	}
	
	public TreeNodeDisplay(Application application, TreeNode treeNode) {
		this(application, treeNode, false);
	}
	
	/**
	 * Returns the tooltip to use; this display has none
	 * @return String
	 */
	public String getToolTipText() {
		return null;
	}
	
	/**
	 * Chooses the icon in priority order: element items by element type, then node id 0, then node
	 * id 1, then any other non-element node. For example, an expanded non-element node with id 5
	 * that has notes and the indicator on gets TREE_REGULAR_NODE_OPEN_NOTES.
	 */
	public ImageIcon getIcon(boolean expanded) {
		if (treeNode.isElementItem()) {
			// Element type 1 maps to the PROJECT_SMALL image, type 2 to REQUEST_SMALL, and every
			// other type to the generic ELEMENT_SMALL image.
			switch (treeNode.getElementItem().getElement().getType()) {
				case 1 :
					return application.getImage(UIConstants.PROJECT_SMALL);
				case 2 :
					return application.getImage(UIConstants.REQUEST_SMALL);	
				default :
					return application.getImage(UIConstants.ELEMENT_SMALL);	
			}
		}

		// Notes are consulted only when the display was built with the indicator set; otherwise
		// isnotes stays false and the plain icons are used.
		boolean isnotes = notesIndicator ? treeNode.isNotes() : false;
		
		if (treeNode.getNodeUniqueId() == 0) {
			if (expanded)  {
				if (isnotes) return application.getImage(UIConstants.TREE_TOP_NODE_OPEN_NOTES);
				return application.getImage(UIConstants.TREE_TOP_NODE_OPEN);
			}
			else {
				if (isnotes) return application.getImage(UIConstants.TREE_TOP_NODE_NOTES);
				return application.getImage(UIConstants.TREE_TOP_NODE);
			}
		} 
		else if (treeNode.getNodeUniqueId() == 1) {
			if (expanded)  return application.getImage(UIConstants.TREE_UNALLOCATED_NODE_OPEN);
			return application.getImage(UIConstants.TREE_UNALLOCATED_NODE);
		} 

		else if (!treeNode.isElementItem()) {
			if (expanded)  {
				if (isnotes) return application.getImage(UIConstants.TREE_REGULAR_NODE_OPEN_NOTES);
				return application.getImage(UIConstants.TREE_REGULAR_NODE_OPEN);
			}
			else {
				if (isnotes) return application.getImage(UIConstants.TREE_REGULAR_NODE_NOTES);
				return application.getImage(UIConstants.TREE_REGULAR_NODE);
			}
		} 
		else return null;
	}
	
	/**
	 * A selected cell gets null; otherwise element items are drawn blue and all other nodes black.
	 */
	public Color getForegroundColor(boolean isSelected) {
		if (isSelected) return null;
		
		if (treeNode.isElementItem()) return Color.BLUE;
		return Color.BLACK;
	}
	
	public Font getFont() {
	
		// Bold is used for non-element nodes whose id is 1 or less, which includes the top node
		// (id 0) and the node drawn with the unallocated icons (id 1).
		if (treeNode.getNodeUniqueId() <= 1 && !treeNode.isElementItem()) return application.getStandardFontBold();
	
		return application.getStandardFont();
	}
	
	public int[] getCellWidths() {
		// Returns one width per column of the cell. Non-element nodes with id 1 or less get a
		// single 150-wide column. Element items and nodes with a node id get a first column sized
		// to their longest allowed masked value plus a 500-wide second column. Other nodes get one
		// 500-wide column.
		if (treeNode.getNodeUniqueId() <= 1 && !treeNode.isElementItem()) {
			int[] ia = new int[1];
			ia[0] = 150;
			return ia;
		}
		
		else if (treeNode.isElementItem()) {
			// element
			int[] ia = new int[2];
			// The first column width comes from the element's maximum length and mask, measured in
			// the standard font, so it follows the longest value the element allows rather than
			// the current text.
			Element element = treeNode.getElementItem().getElement();
			int maxLength = element.getMaxLength();
			ia[0] = CommonUtilitiesClient.getDisplayWidthForMaskedString(maxLength, application.getStandardFont()
					, element.isMasked(), element.getMask());
			ia[1] = 500;
			return ia;
		}
		else if (treeNode.isNodeId()) {
			int[] ia = new int[2];
			// Node id widths come from the node's tree level, so nodes that share a level get the
			// same first-column width.
			TreeLevel tl = treeNode.getTreeLevel();
			int nodeIdMaxLength = tl.getNodeIdMaxLength();
			ia[0] = CommonUtilitiesClient.getDisplayWidthForMaskedString(nodeIdMaxLength, application.getStandardFont()
					, tl.isMasked(), tl.getMask());
			ia[1] = 500;
			return ia;
		}
		else if (!treeNode.isNodeId()) {
			int[] ia = new int[1];
			ia[0] = 500;
			return ia;
		}
		return null;
	}

	public Color getBackgroundColor() {
		return null;
	}
	/**
	 * Highlight state lives on the TreeNode rather than here, so it is kept when a new display
	 * object is created for the same node.
	 */
	public boolean isHighlighted() {
		return treeNode.isHighlighted();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Tree.TreeDisplay#getToolTipText(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
	public String getToolTipText(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		return getToolTipText();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Tree.TreeDisplay#getIcon(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
	public ImageIcon getIcon(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		return getIcon(expanded);
	}

	/**
	 * @see com.zalvorio.Client.UIComponents.Tree.TreeDisplay#getForegroundColor(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
	public Color getForegroundColor(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		return getForegroundColor(sel);
	}

	/**
	 * @see com.zalvorio.Client.UIComponents.Tree.TreeDisplay#getFont(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
	public Font getFont(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		
		return getFont();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Tree.TreeDisplay#getCellWidths(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
	public int[] getCellWidths(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		return getCellWidths();
	}

	/**
	 * @see com.zalvorio.Client.UIComponents.Tree.TreeDisplay#getBackgroundColor(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
	public Color getBackgroundColor(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		return null;
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Tree.TreeDisplay#isHighlighted(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
	public boolean isHighlighted(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return isHighlighted();
	}
	
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Table.Renderers.TableRendererDisplay#getToolTipText(JTable, Object, boolean, boolean, int, int)
	 */
	public String getToolTipText(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col) {
		return getToolTipText();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Table.Renderers.TableRendererDisplay#getIcon(JTable, Object, boolean, boolean, int, int)
	 */
	public ImageIcon getIcon(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		// Table cells ignore the notes indicator, expansion and element type: non-element nodes
		// show the closed regular-node image and element items the generic element image.
		if (!treeNode.isElementItem()) {
			return application.getImage(UIConstants.TREE_REGULAR_NODE);
		}
		else {
			return application.getImage(UIConstants.ELEMENT_SMALL);
		}
	}

	/**
	 * @see com.zalvorio.Client.UIComponents.Table.Renderers.TableRendererDisplay#getForegroundColor(JTable, Object, boolean, boolean, int, int)
	 */
	public Color getForegroundColor(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col) {
		return null;
	}

	/**
	 * @see com.zalvorio.Client.UIComponents.Table.Renderers.TableRendererDisplay#getFont(JTable, Object, boolean, boolean, int, int)
	 */
	public Font getFont(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		return getFont();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Table.Renderers.TableRendererDisplay#getCellWidths(JTable, Object, boolean, boolean, int, int)
	 */
	public int[] getCellWidths(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col) {
		return getCellWidths();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Table.Renderers.TableRendererDisplay#getBackgroundColor(JTable, Object, boolean, boolean, int, int)
	 */
	public Color getBackgroundColor(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col) {
		return null;
	}

	/**
	 * @see com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay#getToolTipText(JList, Object, int, boolean, boolean)
	 */
	public String getToolTipText(JList jList, Object obj, int row,
			boolean isSelected, boolean hasFocus) {
		return getToolTipText();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay#getIcon(JList, Object, int, boolean, boolean)
	 */
	public ImageIcon getIcon(JList jList, Object obj, int row,
			boolean isSelected, boolean hasFocus) {
		// The combo passes its selection flag as the expanded argument, so a selected entry for a
		// top or regular node shows the OPEN variant of its icon.
		return getIcon(isSelected);
	}

	/**
	 * @see com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay#getForegroundColor(JList, Object, int, boolean, boolean)
	 */
	public Color getForegroundColor(JList jList, Object obj, int row,
			boolean isSelected, boolean hasFocus) {
		
		return getForegroundColor(isSelected);
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay#getFont(JList, Object, int, boolean, boolean)
	 */
	public Font getFont(JList jList, Object obj, int row, boolean isSelected,
			boolean hasFocus) {
		return getFont();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay#getCellWidths(JList, Object, int, boolean, boolean)
	 */
	public int[] getCellWidths(JList jList, Object obj, int row,
			boolean isSelected, boolean hasFocus) {
		return getCellWidths();
	}

	/**
	 * @see com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay#getBackgroundColor(JList, Object, int, boolean, boolean)
	 */
	public Color getBackgroundColor(JList jList, Object obj, int row,
			boolean isSelected, boolean hasFocus) {
		return null;
	}
	
	public String toString() {
		return treeNode.toString();
	}
	
	public String[] toStringArray() {
		return treeNode.toStringArray();
	}
	
	public TreeNode getTreeNode() {
		return treeNode;
	}

		/**
		 * This display sorts before any object that is not a TreeNodeDisplay, including null;
		 * otherwise the order follows TreeNode.compareTo.
		 */
		public int compareTo(Object o) {
		if (! (o instanceof TreeNodeDisplay)) {
			return -1;
		}
		TreeNodeDisplay in = (TreeNodeDisplay)o;
		
		return getTreeNode().compareTo(in.getTreeNode());
	}
	
	
	/**
	 * Two TreeNodeDisplays are the same if their treeNodes are the same, period
	 */
	public boolean equals(Object o) {
		if (! (o instanceof TreeNodeDisplay)) {
			return false;
		}
		TreeNodeDisplay in = (TreeNodeDisplay)o;
		
		// Equality follows the TreeNode alone, so two displays with different notes indicators
		// still compare equal; hashCode follows the TreeNode likewise.
		return getTreeNode().equals(in.getTreeNode());
	}
	
	/**
	 * Hashes only the wrapped TreeNode, so the hash agrees with equals, which also compares only
	 * that node.
	 */
	public int hashCode() {
		return getTreeNode().hashCode();
	}
	
	/**
	 * @see com.zalvorio.Client.UIComponents.Tree.TreeDisplay#setHighlighted(boolean)
	 */
	public void setHighlighted(boolean hilite) {
		// Writes through to the shared TreeNode, so every display wrapping that node reports the
		// new highlight state.
		getTreeNode().setHighlighted(hilite);
	}
	

	
}
