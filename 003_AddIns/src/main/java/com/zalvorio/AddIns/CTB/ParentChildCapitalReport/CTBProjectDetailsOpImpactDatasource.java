/*
 * Adapts the operating-impact subreport so rows roll up by the "OpImpactRollups" custom data in
 * the report params, which pairs each cost element item with a group and a summary. createRow
 * replaces each base row's summary and group from that map and returns null for items the map
 * lacks. createRows then folds the base columns into three year columns and drops all-zero rows.
 * getColumnHeaderByPos and getFieldValue expose those three columns and the rollup labels to the
 * report.
 */
package com.zalvorio.AddIns.CTB.ParentChildCapitalReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsOpImpactDatasource;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class CTBProjectDetailsOpImpactDatasource extends ProjectDetailsOpImpactDatasource
{

	public CTBProjectDetailsOpImpactDatasource(Application application,
			Locale locale, ProjectDetailsReportParams params,
			CapitalProject capitalProject)
	{
		super(application, locale, params, capitalProject);
	}

	@SuppressWarnings("unchecked")
	private TreeMap<ElementItem, Pair<Pair<Integer,String>, Pair<Integer,String>>> getOpImpactRollups()
	{
		// If the entry is absent, an empty map is returned, so every lookup misses and createRow
		// returns null for every row.
		if (getParams().getCustomData("OpImpactRollups") != null)
			return (TreeMap<ElementItem, Pair<Pair<Integer,String>, Pair<Integer,String>>>)getParams().getCustomData("OpImpactRollups");
		return new TreeMap<ElementItem, Pair<Pair<Integer,String>, Pair<Integer,String>>>();
	}
	
	/**
	 * The group is the first entry of the rollup pair; getSummary below reads the second entry.
	 */
	private Pair<Integer, String> getGroup(ElementItem costElement)
	{
		TreeMap<ElementItem, Pair<Pair<Integer,String>, Pair<Integer,String>>> rollups = getOpImpactRollups();
		if (rollups.containsKey(costElement)) 
			return rollups.get(costElement).getFirstEntry();
		return null;
	}

	private Pair<Integer, String> getSummary(ElementItem costElement)
	{
		TreeMap<ElementItem, Pair<Pair<Integer,String>, Pair<Integer,String>>> rollups = getOpImpactRollups();
		if (rollups.containsKey(costElement)) 
			return rollups.get(costElement).getSecondEntry();
		return null;
	}

	@Override
	protected BudgetRow createRow(CellKey cellKey, Element rowElement)
	{
		BudgetRow budgetRow = super.createRow(cellKey, rowElement);
		ElementItem elementItem = budgetRow.getCategory();
		
		Pair<Integer, String> summary = getSummary(elementItem);
		Pair<Integer, String> group = getGroup(elementItem);
		
		if (summary == null || group == null)
			return null;
		
		budgetRow.setSummary(summary);
		budgetRow.setGroup(group);
		// The cost element is replaced by a placeholder, so the category no longer distinguishes
		// rows that share a rollup.
		budgetRow.setCategory(ElementItem.getPlaceHolder());
		return budgetRow;
	}

	@Override
	protected void createRows()
	{
		super.createRows();
		for (BudgetRow row : getRows())
		{
			double[] newValues = new double[3];
			// Columns 0 to 3 are summed into the first year, and columns 4 and 5 shift to the
			// second and third; for example, 10,20,30,40,50,60 becomes 100,50,60 with every later
			// column set to zero.
			newValues[0] = row.getValueAt(0) + row.getValueAt(1) + row.getValueAt(2) + row.getValueAt(3);
			newValues[1] = row.getValueAt(4);
			newValues[2] = row.getValueAt(5);

			// Every column is zeroed first so that only the three folded values remain.
			for (int c = 0 ; c < row.getColumnCount(); c++)
				row.setValueAt(c, 0D);
			for (int c = 0; c < newValues.length; c++)
				row.setValueAt(c, newValues[c]);
		}	
		// Iterates over a copy so that zero rows can be removed from the live list.
		for (BudgetRow row : new ArrayList<BudgetRow>(getRows()))
		{
			if (row.isZeroRow())
				getRows().remove(row);
		}
	}	
	
	protected String getColumnHeaderByPos(int columnIndex, String plus)
	{
		// Only the three folded columns get a header: index 0 resolves to the params year, and
		// indexes 1 and 2 resolve to "<year+1>" and "<year+2>" relative to that year.
		if (columnIndex < 0 || columnIndex > 2)
			return "";
		Year year = getParams().getYear();
		String yearToken = getLocalName("<year>");
		String columnName = (columnIndex == 0) ? "<year>" : ("<year+" + columnIndex + ">");
		return CommonUtilities.replaceYearToken(year.getYear(), yearToken, columnName);
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		String[] keys = super.splitFieldName(field);
		BudgetRow budgetRow = getCurrentRow();
		// With no current row, the base class handles every field.
		if (budgetRow == null)
			return super.getFieldValue(field);
		if (keys[0].equalsIgnoreCase("RowSummary"))
			return budgetRow.getSummaryString();
		else if (keys[0].equalsIgnoreCase("RowGroup"))
			return budgetRow.getGroupString();
		else if (keys[0].equalsIgnoreCase("Type"))
			return budgetRow.getSummary().getFirstEntry();
		else if (keys[0].equalsIgnoreCase("REGroup"))
		{
			// Summary numbers up to 1 fall into the RE group, and higher ones fall into OTH.
			if (budgetRow.getSummary().getFirstEntry() <=1)
				return "RE";
			else
				return "OTH";
		}
		return super.getFieldValue(field);
	}
}
