/*
 * Builds the description table that the Oakville report renders as an image, with one layout
 * change over the base generator. When the table has exactly four rows, the two rows starting at
 * rowOffset shrink to one pixel and the table's size drops by their former heights. The table is
 * then laid out by packing it into a throwaway window, or, when headless, by fixing each column's
 * minimum width.
 */
package com.zalvorio.AddIns.Oakville.Report;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionTable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JWindow;
import javax.swing.table.TableColumn;

public class OakvilleRequestImageGenerator extends DescriptionImageGenerator {
		/**
		 * Index of the first of the two rows collapsed in a four-row table; the Oakville
		 * datasource passes 2 or 0.
		 */
		private int rowOffset;
	public OakvilleRequestImageGenerator(TemplateDefinition templateDefinition, List<TemplateCell> descriptionUserCells,int rowOffset) {
		super(templateDefinition, descriptionUserCells);
		this.rowOffset = rowOffset;
	}
	
	public DescriptionTable createTable() {
		// The first column is forced to a fixed width of 733 while the table is built and sized;
		// the shared template definition gets its own width back afterwards.
		TemplateColumn templateColumn = getTemplateDefinition().getColumn(0);
		int columnWidth = 0;
		if (templateColumn!=null) {
			double scale = CommonUtilities.pixelsToPoints(1f);
			System.out.println(scale);
			columnWidth = templateColumn.getColumnWidth();
			templateColumn.setColumnWidth(733);
		}

		DescriptionTable dtable = new DescriptionTable(getTemplateDefinition(),getDescriptionUserCells());
		dtable.setIntercellSpacing(new Dimension(0, 1));
		int remove=0;
		// Example with rowOffset 0 and rows of 20, 30, 40 and 50 pixels: remove becomes 50, and
		// rows 0 and 1 drop to 1 pixel each.
		if (dtable.getRowCount()==4) {
			remove+=dtable.getRowHeight(0+rowOffset);
			remove+=dtable.getRowHeight(1+rowOffset);
			dtable.setRowHeight(0+rowOffset, 1);
			dtable.setRowHeight(1+rowOffset, 1);
		}
		int h = getTemplateDefinition().getTotalHeight();
		int w = getTemplateDefinition().getWidth();
		if (templateColumn!=null) templateColumn.setColumnWidth(columnWidth);
		// With a 200-pixel total height and 50 removed, the table is sized 152 high, because 2 is
		// added after the subtraction.
		Dimension d = new Dimension(w,h-remove+2);
		dtable.setPreferredSize(d);
		dtable.setMinimumSize(d);
		dtable.setSize(d);
		
		if (!GraphicsEnvironment.isHeadless()) {
			// Packing the table into a window that is disposed straight after gives it a layout
			// pass without showing anything.
			JWindow window = new JWindow();
			window.getContentPane().add(dtable);
			window.pack();
			dtable.validate();
			window.dispose();
		}
		else {
			//Headless: pin each column's minimum width to its preferred width
			for (int i=0;i<dtable.getColumnCount();i++) {
				TableColumn tm = dtable.getColumnModel().getColumn(i);
				tm.setMinWidth(tm.getPreferredWidth());
			}
		}
		
		return dtable;
	}
}
