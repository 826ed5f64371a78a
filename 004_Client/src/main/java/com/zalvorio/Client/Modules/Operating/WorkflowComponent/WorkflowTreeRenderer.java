/*
 * Draws workflow tree nodes as one reused transparent horizontal panel holding an icon label, a
 * spacer and two text labels. For WorkflowTreeDisplay values it fills the two text labels from the
 * node's strings. It takes the icon, font, colour, tooltip and text width from the node, falling
 * back to the application's standard font and the renderer's own foreground. Any other value is
 * drawn by the default renderer itself.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree cell renderer
 */
public class WorkflowTreeRenderer extends DefaultTreeCellRenderer
{

	private Application application;
	private JPanel panel;
	/**
	 * Label 0 holds the icon and labels 1 and 2 hold the node's two strings; all sit in the one
	 * panel returned for every node row.
	 */
	private JLabel[] labels;

	public WorkflowTreeRenderer(Application application)
	{
		this.application = application;
		panel = new JPanel();
		panel.setOpaque(false);
		labels = new JLabel[3];
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		for(int i=0;i<=2;i++)
		{
			labels[i] = new JLabel();
		    labels[i].setOpaque(false);
		    panel.add(labels[i]);
		    // The spacer is added only after the icon label, so the panel order is icon, spacer,
		    // first text, second text.
		    if(i==0)
		    	panel.add(ComponentFactory.createRA(2,0)); 
		}
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			  int row, boolean hasFocus)
	{
		// The super call runs for every value so this renderer's own foreground, read later by
		// getForeground, matches the selection state of the current cell.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if(value instanceof WorkflowTreeDisplay)
		{
			WorkflowTreeDisplay td = (WorkflowTreeDisplay)value;
			labels[1].setText(td.getString(0));
			labels[2].setText(td.getString(1));
			this.setAttributesForTreeDisplay(td,tree, value, sel, expanded, leaf, row, hasFocus);
			// The shared panel is laid out again for each row because label texts and fixed widths
			// change from row to row.
			panel.invalidate();
			panel.doLayout();
			return panel;
		}
		else
			return this;
	}
	
	private void setAttributesForTreeDisplay(TreeDisplay td, JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			  int row, boolean hasFocus)
	{
		Icon icon = td.getIcon(tree, value, sel, expanded, leaf, row, hasFocus);
		if(icon!=null)
			labels[0].setIcon(icon);
		
		for(int i=0;i<=2;i++)
		{
			Font font = td.getFont(tree, value, sel, expanded, leaf, row, hasFocus);
			if(font!=null)
				labels[i].setFont(font);
			else
				labels[i].setFont(application.getStandardFont());
			
			Color fg = td.getForegroundColor(tree, value, sel, expanded, leaf, row, hasFocus);
			if(fg!=null)
				labels[i].setForeground(fg);
			else
				labels[i].setForeground(getForeground());
			
			String tt = td.getToolTipText(tree, value, sel, expanded, leaf, row, hasFocus);
			// A blank or whitespace-only tooltip is replaced by null, so the label shows no
			// tooltip.
			if(tt!=null && tt.trim().length()>0)
				labels[i].setToolTipText(tt);
			else
				labels[i].setToolTipText(null);
			
			int[] w = td.getCellWidths(tree, value, sel, expanded, leaf, row, hasFocus);
			// Only the first width is used: label 1 is fixed to that width and 30 pixels high,
			// while label 2 keeps its natural size.
			if(w!=null && w.length>=1)
			{
				Dimension d = new Dimension(w[0],30);
				labels[1].setPreferredSize(d);
				labels[1].setMinimumSize(d);
				labels[1].setMaximumSize(d);
			}
		}
	}
}
