/*
 * Supplies the request version of the priorities panel. It reuses the capital priorities panel and
 * changes only the table model it creates. In that model, one cell becomes a bold, bordered,
 * localized "Request Weighting" label, and every other cell still comes from the inherited model.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Priorities;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Priorities.PrioritiesPanel;
import com.zalvorio.Client.Modules.Capital.Administration.Priorities.PrioritiesTableModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;

import java.awt.Color;

public class ReqPrioritiesPanel extends PrioritiesPanel {

	public ReqPrioritiesPanel(Application application,
			AdministrationWiredDataModel wiring, Module module) {
		super(application, wiring, module);
	}

	@Override
	protected PrioritiesTableModel createTableModel() {
		return new PrioritiesTableModel(getApplication(),
				getWiring(), 30200) {

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {

				// The first cell after the populated rows is the bold
				// "Request Weighting" label
				if (rowIndex == getPopulatedRowCount() && columnIndex == 0) {
					// A new formatter is built on every call, so the background colour is read
					// from the current preferences each time the cell is fetched.
					ReportCellFormatter formatter = new ReportCellFormatter();
					FontAndColor fc = new FontAndColor(Application
							.getStandardFontBold(), getApplication().getPreferencesManager()
							.getAltRowLockColor(), Color.BLACK);
					formatter.setFontAndColor(fc);
					// Setting both the top and bottom borders boxes the label off from the rows
					// above and below it.
					formatter.setBottomBorder(true);
					formatter.setTopBorder(true);
					formatter.setText(getApplication()
							.getLocalName("Request Weighting"));
					return formatter;
				} else {
					// Every other cell goes to the base model, including the other columns of the
					// label row; for example, with 5 populated rows, cell (5,0) gets the label but
					// cell (5,1) is delegated.
					return super.getValueAt(rowIndex, columnIndex);
				}
			}

		};
	}

}
