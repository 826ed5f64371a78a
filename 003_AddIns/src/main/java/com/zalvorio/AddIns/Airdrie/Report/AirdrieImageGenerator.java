/*
 * Builds a description table that shows one band of a template's rows, chosen by index, with a
 * fixed width and a height equal to the band's summed row heights.
 */
package com.zalvorio.AddIns.Airdrie.Report;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionTable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JWindow;

public class AirdrieImageGenerator extends DescriptionImageGenerator {
	private int index;

	public AirdrieImageGenerator(TemplateDefinition templateDefinition,
			List<TemplateCell> descriptionUserCells,
			int index) {
		super(templateDefinition, descriptionUserCells);
		this.index = index;
	}

	public DescriptionTable createTable() {
		// Index 0 renders the first two rows, any other index renders the remaining rows
		int start = index == 0 ? 0 : 2;
		// When the template has two rows or fewer, a nonzero index yields an empty band and a
		// height of 0.
		int end = index == 0 ? 2 : getTemplateDefinition().getRows().size();

		List<Integer> modelRows = new ArrayList<Integer>();
		for (int i = start; i < end; i++)
			modelRows.add(i);
		DescriptionTable table = new DescriptionTable(getTemplateDefinition(), getDescriptionUserCells(), modelRows);
		double scale = CommonUtilities.pixelsToPoints(1.0F);
		// The width is 550 divided by the scale; for example, a scale of 0.75 gives (int)(550 /
		// 0.75) = 733.
		int w = (int) (550.0 / scale);
		int h = 0;
		for (int i = start; i < end; i++) {
			TemplateRow row = getTemplateDefinition().getRow(i);
			h += row.getRowHeight();
		}

		Dimension d = new Dimension(w, h);
		// Preferred, minimum and actual sizes are all set to d, so the pack below sizes the window
		// from d.
		table.setPreferredSize(d);
		table.setMinimumSize(d);
		table.setSize(d);

		// Lay out the table in a temporary window so it has a valid size
		JWindow window = new JWindow();
		window.getContentPane().add(table);
		window.pack();
		table.validate();
		// The window is disposed after validation, and the laid-out table is returned on its own.
		window.dispose();

		return table;
	}
}
