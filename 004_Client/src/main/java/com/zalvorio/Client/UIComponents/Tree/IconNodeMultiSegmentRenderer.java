/*
 * Draws a tree row as an icon followed by a horizontal row of text segments with fixed widths. It
 * first runs the inherited IconNodeRenderer, which works out the text, icon, font, colours and
 * tooltip, then copies those onto its own panel. The segment strings come from a
 * ConvertStringArray user object, or else the single row text. The widths come from a
 * TreeDisplay's getCellWidths, or else the constructor's array, and a TreeDisplay can also set the
 * background and highlight. One panel and one set of labels serve every row, so each call resets
 * every segment's text and size before filling it. The component returned is the panel, not the
 * renderer itself.
 */
package com.zalvorio.Client.UIComponents.Tree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeNodeDisplay;
import com.zalvorio.Client.UIComponents.Border.HatchedBorder;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("serial")
public class IconNodeMultiSegmentRenderer extends IconNodeRenderer {
	
	private Application application;
	/**
	 * Fixed by the length of the constructor's widths array, and must be at least 1 because
	 * segment 0 always receives the row text.
	 */
	private int noSegments;
	private int[]  widths;
	private JLabel iconLabel;
	private JLabel[] labels;
	private JPanel panel;
	private JPanel labelPanel;
	private Border hatchedBorder;
	private Border emptyBorder;
	private Border lineBorder;
	/**
	 * Chooses between the hatched and the solid border that mark a focused or highlighted row.
	 */
	private boolean drawHatchedFocusIndicator;
	
	/**
	 * Kept as a field so the gap between icon and text can be changed on each call.
	 */
	private BorderLayout borderLayout;
	private BoxLayout boxLayout;
	
	public IconNodeMultiSegmentRenderer(Application application, int[] widths) {
		this(application, widths, false);
	}
	public IconNodeMultiSegmentRenderer(Application application, int[] widths, boolean notesIndicator) {
		super(application, notesIndicator);
		this.application = application;
		// The array is stored by reference.
		this.widths = widths;
		noSegments = widths.length;
		borderLayout = new BorderLayout(0,0);
		panel = new JPanel(borderLayout);
		panel.setBorder(null);
		panel.setOpaque(false);
		iconLabel = new JLabel();
		iconLabel.setOpaque(false);
		panel.add(iconLabel, BorderLayout.WEST);
		labelPanel = new JPanel();
		boxLayout = new BoxLayout(labelPanel, BoxLayout.X_AXIS);
		labelPanel.setLayout(boxLayout);
		emptyBorder = new EmptyBorder(1,1,1,1);
		labelPanel.setBorder(emptyBorder);
		// Opaque so that the background chosen for each row is painted behind all segments.
		labelPanel.setOpaque(true);
		panel.add(labelPanel, BorderLayout.CENTER);
		labels = new JLabel[noSegments];
		for (int i = 0; i < noSegments; i++) {
			labels[i] = new JLabel();
			labels[i].setFont(Application.getStandardFont());
			labels[i].setOpaque(false);
			labels[i].setBorder(null);
			labels[i].setText(null);
        	labels[i].setHorizontalAlignment(JLabel.LEFT);
			labelPanel.add(labels[i]);
		}
		// Only a Boolean true under this look-and-feel key selects the hatched border; a missing
		// key gives the solid line border.
		Object value = UIManager.get("Tree.drawDashedFocusIndicator");
		drawHatchedFocusIndicator = true;
		drawHatchedFocusIndicator = (value != null && ((Boolean)value).booleanValue());
		// borderSelectionColor comes from the DefaultTreeCellRenderer defaults, and black is used
		// when the look and feel supplies none.
		Color bdColor = borderSelectionColor;
		if (bdColor == null)
			bdColor = Color.BLACK;
		hatchedBorder = new HatchedBorder(bdColor);
		lineBorder = BorderFactory.createLineBorder(bdColor);
		
	}
	
	@Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    	// Runs first so that getText, getIcon, getFont, getForeground and getToolTipText below
    	// return the values the base renderer worked out for this row.
    	super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    	TreeDisplay td = null;
    	ConvertStringArray sa = null;
		if (value instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)value;
			Object userObject = n.getUserObject();
			if (n.getUserObject() instanceof TreeNode) {
				TreeNode tn = (TreeNode)n.getUserObject();
				// The node with unique id 1 has its current text passed through
				// application.getLocalName.
				if (tn.getNodeUniqueId() == 1)
					setText(application.getLocalName(getText()));
				// Wrapping the TreeNode lets the instanceof checks below apply to its display
				// object instead of the raw node.
				userObject = new TreeNodeDisplay(application, tn, notesIndicator);
			}
			if (userObject instanceof ConvertStringArray) {
				sa = (ConvertStringArray)userObject;
			}
			if (userObject instanceof TreeDisplay) {
	    		td = (TreeDisplay)userObject;
	    	}
		}
		// By default only segment 0 has text and the others stay null; a ConvertStringArray
		// replaces the whole array, and its length may differ from noSegments.
		String[] values = new String[noSegments];
		values[0] = getText();
		if (sa != null) {
			values = sa.toStringArray();
		}
    	int[] dwidths = widths;
    	if (td != null) {
    		dwidths = td.getCellWidths(tree,value,sel,expanded,leaf,row,hasFocus);
    		if (dwidths == null) {
    			dwidths = widths;
    		}
    	}
    	// Each label is cleared first because the same labels draw every row. A segment with a
    	// width gets height max(rowHeight, 16): rowHeight 0 (variable row heights) gives 16, and
    	// 20 stays 20. It may grow to a height of 100. The last segment never gets fixed sizes, so
    	// it takes its natural width.
    	for (int i = 0; i <= noSegments-1; i++) {
    		labels[i].setText(null);
    		labels[i].setMinimumSize(null);
    		labels[i].setPreferredSize(null);
    		labels[i].setMaximumSize(null);
    		if (i < dwidths.length) {
    			int rh = tree.getRowHeight();
    			if (rh < 16)
    				rh = 16;
	    		Dimension szMin = new Dimension(dwidths[i],rh);
	    		Dimension szMax = new Dimension(dwidths[i],100);
	    		Dimension szPrf = new Dimension(dwidths[i],rh);
	    		if (i <= noSegments-2) {
		    		labels[i].setMinimumSize(szMin);
		    		labels[i].setPreferredSize(szPrf);
		    		labels[i].setMaximumSize(szMax);
	    		}
    		}
    	}
		// When fewer strings than segments arrive, sizes are cleared from index values.length-1
		// onward; for example, 2 values across 4 segments free segments 1 to 3 to take their
		// natural width.
		if (values.length < noSegments) {
			for (int i = values.length-1; i < noSegments; i++) {
	    		labels[i].setMinimumSize(null);
	    		labels[i].setMaximumSize(null);
	    		labels[i].setPreferredSize(null);
			}
		}
    	// The gap follows the base renderer's icon-text gap, and with no icon the gap from an
    	// earlier row is left as it was.
    	Icon icon = getIcon();
    	iconLabel.setIcon(null);
    	if (icon != null) {
    		iconLabel.setIcon(icon);
    		borderLayout.setHgap(iconLabel.getIconTextGap());
    	}
    	String tooltip = getToolTipText();
    	// Copied onto the icon and the first segment, because those labels, not the renderer, are
    	// what the tree shows.
    	if (tooltip != null && tooltip.trim().length() > 0) {
    		iconLabel.setToolTipText(tooltip);
    		labels[0].setToolTipText(tooltip);
    	}
    	for (int i = 0; i < noSegments; i++) {
	    	labels[i].setForeground(getForeground());
    		labels[i].setFont(getFont());
	    	if (!tree.isEnabled()) {
	    		labels[i].setForeground(Color.lightGray);
	    	}
	    	if (values != null && values.length > i && values[i] != null)
	    		labels[i].setText(values[i]);
	    	else
	    		labels[i].setText(null);
    	}
    	// Selected rows use the selection colour, or a pale blue when the tree is disabled; other
    	// rows use the non-selection colour. A colour from the TreeDisplay overrides both.
    	Color bColor = Color.white;
    	if (sel) {
		    bColor = new Color(getBackgroundSelectionColor().getRGB());
	    	if (!tree.isEnabled()) {
		    	bColor = new Color(220,220,255);
	    	}
    	}
    	else 
		    bColor = new Color(getBackgroundNonSelectionColor().getRGB());
    	if (bColor == null)
    		bColor = Color.white;
    	if (td != null) {
    		Color tdColor = td.getBackgroundColor(tree,value,sel,expanded,leaf,row,hasFocus);
    		if (tdColor != null)
    			bColor = tdColor;
    	}
	    labelPanel.setBackground(bColor);
	    boolean isHighlighted = false;
	    if (td != null) {
	    	isHighlighted = td.isHighlighted(tree,value,sel,expanded,leaf,row,hasFocus);
	    }
	    // The border appears on a focused or highlighted row, but never on a disabled tree;
	    // otherwise a 1-pixel empty border is used, the same thickness as the line border.
	    if ((!hasFocus && !isHighlighted) || !tree.isEnabled()) {
	    	labelPanel.setBorder(emptyBorder);
	    }
	    else {
		    if (drawHatchedFocusIndicator) {
		      labelPanel.setBorder(hatchedBorder);
		    }
		    else {
		      labelPanel.setBorder(lineBorder);
		    }
	    }
    	// The label sizes and texts have changed, so the panel is marked for a new layout.
    	labelPanel.invalidate();

    	if (tree.getDragEnabled()) {
	    	// Only drag-enabled trees get the panel marked invisible.
	    	panel.setVisible(false);
    	}
    	return panel;
    }
    
	@Override
	public Dimension getPreferredSize() {
		// This is the preferred size of the inherited label, not of the returned panel.
		Dimension dim = super.getPreferredSize();
		return dim;
	}

	@Override
	public void paint(Graphics g) {
	}
	
}
