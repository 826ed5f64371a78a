/*
 * Feeds one project's status-change subreport from a given list of BudgetRow objects. It uses a
 * cursor index: next() moves it forward, getFieldValue reads the row under it, and moveFirst()
 * resets it. Field names it does not handle, and any read before the first next() or after the
 * last row, go to the superclass.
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

public class CambridgeProjectStatusChangesDatasource extends FreeFormReportDatasource {
	/**
	 * The list is held by reference and is not copied.
	 */
	private List<BudgetRow> rows;
	private CapitalProject capitalProject;
	private ProjectDetailsReportParams params;
	/**
	 * -1 means the cursor sits before the first row.
	 */
	private int index = -1;

	public CambridgeProjectStatusChangesDatasource( Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject capitalProject, List<BudgetRow> rows) {
		super( application, locale);
		this.rows = rows;
		this.capitalProject = capitalProject;
		this.params = params;
	}

	public void moveFirst() throws JRException {

		// Rewinding sets the index back to -1, so the next next() call goes to row 0 and row 0
		// is revisited.
		index = -1;
	}

	public boolean next() throws JRException {
		// The index keeps rising even after the end, so with two rows the calls return true, true,
		// false, false. getCurrentRow then returns null.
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
		// Only the first part of the split field name is checked, and the comparison ignores case.
		String[] keys = splitFieldName( field);

		BudgetRow budgetRow = getCurrentRow();
		if (budgetRow == null) {
			return super.getFieldValue( field);
		}

		if (keys[0].equalsIgnoreCase("RowTitle")) {
			return budgetRow.getGroupString();
		} else if (keys[0].equalsIgnoreCase("Category")) {
			return budgetRow.getCategory().getMaskedElementItem();
		} else if (keys[0].equalsIgnoreCase("CategoryItemAndDesc")) {
			return budgetRow.getCategoryItemAndDesc();
		} else if (keys[0].equalsIgnoreCase("Forecast")) {
			// A forecast of exactly 0.0 returns null rather than a zero, so the field prints
			// empty.
			double d = budgetRow.getValueAt(0);
			if (d != 0) {
				return d;
			}
			return null;
		} else if (keys[0].equalsIgnoreCase("Comment")) {
			return budgetRow.getComment();
		}

		return super.getFieldValue(field);
	}

}
