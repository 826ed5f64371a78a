/*
 * Feeds one project's status-history subreport from a given list of BudgetRow objects, walking it
 * with a cursor index that next() advances and moveFirst() resets. For the row under the cursor,
 * RowTitle, Perc, Status and Comment map to the group string, value column 0 and comment slots 0
 * and 1. Anything else, or any read without a current row, goes to the superclass.
 */
package com.zalvorio.AddIns.Cambridge.CapitalStatusReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class CambridgeProjectStatusHistoryDatasource extends FreeFormReportDatasource {
	private List<BudgetRow> rows;
	private CapitalProject capitalProject;
	private ProjectDetailsReportParams params;
	/**
	 * -1 means the cursor sits before the first row.
	 */
	private int index = -1;

	public CambridgeProjectStatusHistoryDatasource( Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject capitalProject, List<BudgetRow> rows) {
		super( application, locale);
		this.rows = rows;
		this.capitalProject = capitalProject;
		this.params = params;
	}

	public void moveFirst() throws JRException {

		// Rewinding sets the index to -1, so the next next() call starts at row 0.
		index = -1;
	}

	public boolean next() throws JRException {
		// Returns false once the index reaches the list size, and getCurrentRow then yields null.
		index++;
		return ( index < rows.size());
	}

	protected BudgetRow getCurrentRow() {
		if ( index >= 0 && index < rows.size()) {
			return rows.get( index);
		}
		return null;
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		String[] keys = splitFieldName( field);

		BudgetRow budgetRow = getCurrentRow();
		if (budgetRow == null) {
			return super.getFieldValue( field);
		}

		if (keys[0].equalsIgnoreCase("RowTitle")) {
			return budgetRow.getGroupString();
		} else if (keys[0].equalsIgnoreCase("Perc")) {
			// Perc returns null instead of 0.0, so a zero percentage prints empty.
			double b = budgetRow.getValueAt(0);
			if (b != 0.0) {
				return b;
			} else {
				return null;
			}
		} else if (keys[0].equalsIgnoreCase("Status")) {
			// Status and Comment read comment slots 0 and 1 of the same row.
			return budgetRow.getComment( 0);
		} else if (keys[0].equalsIgnoreCase("Comment")) {
			return budgetRow.getComment( 1);
		}

		return super.getFieldValue(field);
	}

}
