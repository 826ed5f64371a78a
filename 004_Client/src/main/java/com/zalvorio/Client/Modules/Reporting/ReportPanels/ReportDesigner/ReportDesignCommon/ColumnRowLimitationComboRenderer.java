/*
 * Draws one row-limitation entry of a combo list as a white row of three bordered labels and a
 * checkbox. Label widths are taken from a table column model so the entries line up with that
 * table's columns. One panel and its labels are reused for every cell and refilled on each call.
 * Values that are not limitations fall back to the inherited label renderer.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCommon;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnRowLimitation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableColumnModel;

public class ColumnRowLimitationComboRenderer extends BasicComboBoxRenderer
{
	private Application    application;
	private TableColumnModel columnModel;
	private JPanel panel;
	private JLabel[] labels;
	private JCheckBox checkBox;
	
	public ColumnRowLimitationComboRenderer(Application application, TableColumnModel columnModel)
	{
		this.application = application;
		this.columnModel = columnModel;
		
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setOpaque(true);
		panel.setBackground(Color.white);
		
		// Three labels, one per text column, followed by the checkbox for the ranges column.
		labels = new JLabel[3];
		checkBox = new JCheckBox();
		for (int l = 0; l <= 2; l++)
		{
			labels[l] = new JLabel();
			labels[l].setOpaque(false);
			labels[l].setBorder(null);
			labels[l].setFont(Application.getStandardFont());
			labels[l].setHorizontalAlignment(JLabel.LEFT);
			panel.add(labels[l]);

	    // Each label gets a top, left and bottom grid line, and only the last label (l == 2) also
	    // gets a right one, so neighbouring labels share a single line; the compound border adds 1
	    // pixel of padding inside.
	    Border grid = BorderFactory.createMatteBorder(1, 1, 1, l == 2 ? 1 : 0, Color.lightGray);
	    Border border = BorderFactory.createCompoundBorder(grid, BorderFactory.createEmptyBorder(1, 1, 1, 1));
			labels[l].setBorder(border);
		}
		checkBox.setOpaque(false);
		panel.add(checkBox);
		resizeLabels();
	}

	/**
	 * Label l takes the width of column l + 1, and label 0 also takes column 0's width minus 2.
	 * For example, column 0 at 20 and column 1 at 100 make label 0 118 wide. The column model must
	 * hold at least four columns.
	 */
	private void resizeLabels()
	{
		for (int l = 0; l <= 2; l++)
		{
			int w = columnModel.getColumn(l + 1).getWidth();
			if (l == 0)
			{
				w += columnModel.getColumn(0).getWidth() - 2;
			}
			Dimension max = new Dimension(w, 30);
			Dimension prf = new Dimension(w, 24);
			Dimension min = new Dimension(w, 19);
			labels[l].setMaximumSize(max);
			labels[l].setMinimumSize(min);
			labels[l].setPreferredSize(prf);
		}
		checkBox.setMaximumSize(new Dimension(30, 30));
		checkBox.setMinimumSize(new Dimension(0, 19));
		checkBox.setPreferredSize(new Dimension(24, 24));
		panel.doLayout();
		panel.repaint();
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
  	// The base call sets the selection colours and border on this label; they are copied onto the
  	// panel and labels below.
  	super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  	
  	for (int i = 0; i <= 2; i++)
  	{
  		// Clears all three labels first, because the shared panel still holds the text of the
  		// previous cell.
  		labels[i].setText(null);
  		labels[i].setIcon(null);
  	}
  	if (value instanceof ReportColumnRowLimitation)
  	{
  		ReportColumnRowLimitation limit = (ReportColumnRowLimitation)value;
	  	panel.setBackground(getBackground());
	  	panel.setBorder(getBorder());
  	
	  	// Type 0 shows only the element, type 1 adds the base element in the third label, and type
	  	// 2 shows the tree id, the level description and the base element. Any other type leaves
	  	// the labels blank.
	  	switch (limit.getType())
	  	{
	  		case 0:
	  			labels[0].setIcon(application.getImage(UIConstants.ELEMENT_SMALL));
	  			labels[0].setText(limit.getElement().getElementId());
	  			break;
	  		case 1:
	  			labels[0].setIcon(application.getImage(UIConstants.ELEMENT_RELATED_SMALL));
	  			labels[0].setText(limit.getElement().getElementId());
	  			labels[2].setText(limit.getBaseElement().getElementId());
	  			break;
	  		case 2:
	  			labels[0].setIcon(application.getImage(UIConstants.TREE_SMALL));
	  			labels[0].setText(limit.getTreeLevel().getTree().getTreeId());
	  			labels[1].setText(limit.getTreeLevel().getLevelDescription());
	  			labels[2].setText(limit.getBaseElement().getElementId());
	  			break;
	  	}
			for (int l = 0; l <= 2; l++)
			{
				labels[l].setFont(Application.getStandardFont());
				labels[l].setForeground(getForeground());
			}
			// Ticked when the limitation has at least one range.
			checkBox.setSelected(limit.getRanges().size() > 0);
	  	// Re-sized on every render so the labels follow the current column widths.
	  	resizeLabels();
  		return panel;
  	}  	
  	return this;
  }
}
