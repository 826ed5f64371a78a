/*
 * Feeds one project's funds subreport from a given list of BudgetRow objects, using the same
 * cursor scheme as the other status subreport datasources: next() advances an index that starts at
 * -1. BudRowTitle uses the second part of the field name to pick which title text to return.
 * Budget, Actuals, Forecast, Perc and Unexpended read row columns 0 to 4, and a zero value becomes
 * null. VersionYear is built from the report params rather than from the row.
 */
package com.zalvorio.AddIns.Cambridge.CapitalStatusReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class CambridgeProjectStatusFundsDatasource extends FreeFormReportDatasource {
	private List<BudgetRow> rows;
	private CapitalProject capitalProject;
	private ProjectDetailsReportParams params;
	/**
	 * -1 means the cursor sits before the first row.
	 */
	private int index = -1;

	public CambridgeProjectStatusFundsDatasource( Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject capitalProject, List<BudgetRow> rows) {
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
		// Returns false once the index reaches the list size. With an empty list, the first call
		// already returns false.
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
		// The first part of the field name picks the value, and BudRowTitle also needs a second
		// part.
		String[] keys = splitFieldName( field);

		BudgetRow budgetRow = getCurrentRow();
		if (budgetRow == null) {
			return super.getFieldValue( field);
		}
		if (keys[0].equalsIgnoreCase("BudRowTitle")) {
			// If the second part matches none of these, the chain ends and the field goes to the
			// superclass at the bottom.
			if ( keys[1].equalsIgnoreCase( "Summ")) {
				return budgetRow.getSummaryString();
			} else if ( keys[1].equalsIgnoreCase( "Grp")) {
				return budgetRow.getGroupString();
			} else if ( keys[1].equalsIgnoreCase( "CatItem")) {
				return budgetRow.getCategory().getMaskedElementItem();
			} else if ( keys[1].equalsIgnoreCase( "CatDesc")) {
				return budgetRow.getCategoryString();
			} else if ( keys[1].equalsIgnoreCase( "CatItemAndDesc")) {
				return budgetRow.getCategoryItemAndDesc();
			}
		} else if (keys[0].equalsIgnoreCase("Budget")) {
			// Columns map by position: Budget 0, Actuals 1, Forecast 2, Perc 3, Unexpended 4. Each
			// returns null when the value is exactly 0.0.
			double b = budgetRow.getValueAt(0);
			if (b != 0.0) {
				return b;
			} else {
				return null;
			}
		} else if (keys[0].equalsIgnoreCase("Actuals")) {
			double b = budgetRow.getValueAt(1);
			if (b != 0.0) {
				return b;
			} else {
				return null;
			}
		} else if (keys[0].equalsIgnoreCase("Forecast")) {
			double b = budgetRow.getValueAt(2);
			if (b != 0.0) {
				return b;
			} else {
				return null;
			}
		} else if (keys[0].equalsIgnoreCase("Perc")) {
			double b = budgetRow.getValueAt(3);
			if (b != 0.0) {
				return b;
			} else {
				return null;
			}
		} else if (keys[0].equalsIgnoreCase("Unexpended")) {
			double b = budgetRow.getValueAt(4);
			if (b != 0.0) {
				return b;
			} else {
				return null;
			}
		} else if ( keys[0].equals( "VersionYear")) {
			String vy = params.getVersion().getVersionId() + " " + params.getYear().getYear();
			// When CommonUtilities.isAllNumerics accepts the first two characters, they are
			// stripped and the rest is trimmed. For example, version "24Adopted" with year 2025
			// gives "24Adopted 2025", which becomes "Adopted 2025".
			if ( vy.length() > 2 && CommonUtilities.isAllNumerics( vy.substring( 0, 2))) {
				vy = vy.substring( 2).trim();
			}
			return vy; 
		}

		return super.getFieldValue(field);
	}

}
