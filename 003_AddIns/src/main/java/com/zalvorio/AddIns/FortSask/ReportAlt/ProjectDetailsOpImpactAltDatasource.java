/*
 * Tags operating-impact rows so the subreport can group them by numeric function and by revenue
 * versus expenditure, and moves yearly values into increment slots. The base class builds rows
 * through createRow, which adds the tags; createRows then shifts the values. getFieldValue exposes
 * the tags as the Function, RevExp and RevExpType fields and leaves every other field to the base
 * class.
 */
package com.zalvorio.AddIns.FortSask.ReportAlt;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsOpImpactDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectDetailsOpImpactAltDatasource extends ProjectDetailsOpImpactDatasource {

	public ProjectDetailsOpImpactAltDatasource(Application theApplication,
			Locale theLocale, ProjectDetailsReportParams theParams, CapitalProject theCapitalProject) {
		super(theApplication, theLocale, theParams, theCapitalProject);
	}

	@Override
	protected BudgetRow createRow(CellKey cellKey, Element rowElement) {
		BudgetRow budgetRow = super.createRow(cellKey, rowElement);

		if (budgetRow == null) return null;

		ElementItem function = cellKey.getKeySegmentItem(new Element("Function"));
		
		// Rows with no Function segment, a non-numeric function or no item for the row element
		// keep the base row untagged.
		if (function == null) {
			return budgetRow;
		}
		
		if (!CommonUtilities.isAllNumerics(function.getElementItem())) {
			// Only numeric functions get a summary and group
			return budgetRow;
		}
		
		ElementItem object = cellKey.getKeySegmentItem(rowElement);
		if (object==null) return budgetRow;
		
		// Revenue, Equity and Liability account types (any case) form group 0, labelled with the
		// localized Revenue text; every other type is group 1, labelled Expenditures. Example:
		// function item 2100 gives summary (2100, masked item plus a space plus its description).
		int type = (object.getNatAccountType().equalsIgnoreCase("Revenue") ||
				object.getNatAccountType().equalsIgnoreCase("Equity") ||
				object.getNatAccountType().equalsIgnoreCase("Liability")) ? 0 : 1;

		budgetRow.setSummary(new Pair<Integer, String>(
				Integer.parseInt(function.getElementItem()),
				function.getMaskedElementItem() + " " + function.getDescription()));
		budgetRow.setGroup(new Pair<Integer, String>(
				type, 
				(type==0 ? getLocalName("Revenue") :  getLocalName("Expenditures"))));
		
		return budgetRow;
	}
	
	@Override
	protected void createRows() {
		super.createRows();

		// Copy values into the increment columns, then clear the original values
		for(BudgetRow budgetRow: getRows()) {
			// Columns 20 through 39 land in increment slots 0 through 19, so column 25 goes to
			// slot 5. The next loop writes columns 7 through 19 into slot 6 in turn, and the last
			// loop sets columns 7 through 39 to zero.
			for(int c=20; c<=39;c++) {
				budgetRow.setIncrementValueAt(c-20, budgetRow.getValueAt(c));
			}
			for(int c=7; c<=19;c++) {
				budgetRow.setIncrementValueAt(6, budgetRow.getValueAt(c));
			}
			for(int c=7; c<=39;c++) {
				budgetRow.setValueAt(c, 0d);
			}
		}
	}
	
	@Override
	public Object getFieldValue(JRField field) throws JRException {

		String[] keys = super.splitFieldName(field);

		BudgetRow budgetRow = getCurrentRow();
		
		// Without a current row or a parsed first key, the base class answers. The key names below
		// are matched without regard to case.
		if (budgetRow == null || keys.length == 0 || keys[0] == null) {
			return super.getFieldValue(field);
		}
		
		if (keys[0].equalsIgnoreCase("Function")) {
			return budgetRow.getSummaryString();
		}

		if (keys[0].equalsIgnoreCase("RevExp")) {
			return budgetRow.getGroupString();
		}

		if (keys[0].equalsIgnoreCase("RevExpType")) {
			// Returns the group number, 0 or 1, set in createRow.
			return budgetRow.getGroup().getFirstEntry();
		}

		return super.getFieldValue(field);
	}
}
