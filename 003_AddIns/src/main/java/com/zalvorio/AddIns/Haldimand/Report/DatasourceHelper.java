/*
 * Computes, for each project row of a ProjectListDatasource, budget amounts per selected class
 * column, then answers report field requests for column headers, per-row values, column totals,
 * captions and priority weights. All amounts are accumulated once, in the constructor, from the
 * datasource's params and project rows. Rows are read later by the datasource's current index,
 * which must line up with the order of projectBudgetRows. Any field it does not handle yields the
 * string "Super", which the caller treats as a signal to fall back to its own superclass.
 */
package com.zalvorio.AddIns.Haldimand.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListDatasource;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sf.jasperreports.engine.JRException;

public class DatasourceHelper {

	private ProjectListDatasource projectListDatasource;
	/**
	 * Holds one entry per project row, in getProjectRows order, including projects without cell
	 * data. This keeps the datasource index aligned with this list.
	 */
	private List<ProjectBudgetRow> projectBudgetRows = new ArrayList<ProjectBudgetRow>();
 	
	public DatasourceHelper(ProjectListDatasource projectListDatasource) {
		this.projectListDatasource = projectListDatasource;
		allocateBudgetRows();
	}
	
	/**
	 * Per-project accumulator with one double per selected class column, indexed in
	 * getClassColumns order.
	 */
	private class ProjectBudgetRow {
		private ProjectListRow plRow;
		private double[] budgetColumns;
		
		public ProjectBudgetRow(ProjectListRow plRow, int columnNo) {
			this.plRow = plRow;
			budgetColumns = new double[columnNo];
			Arrays.fill(budgetColumns, 0);
		}
		
		public void addBudgetAmount(int column, double amount) {
			// Out-of-range columns are ignored here and read as 0 below, so a header position past
			// the column count yields zero amounts.
			if (column < 0 || column >= budgetColumns.length) return;
			budgetColumns[column] += amount;
		}
		
		public double getBudgetAmount(int column) {
			if (column < 0 || column >= budgetColumns.length) return 0;
			return budgetColumns[column];
		}
		
		public ProjectListRow getPlRow() {
			return plRow;
		}
	}
	
	private void allocateBudgetRows() {
		
		List<ChartElement> expGroups = projectListDatasource.getParams().getModelDataSet().getChart().getExpenditures();
		List<ChartElement> fundGroups = projectListDatasource.getParams().getModelDataSet().getChart().getFinances();
		// Sort in group order
		Collections.sort(expGroups);
		Collections.sort(fundGroups);
		// Now we can make a single list that includes both
		List<ChartElement> allGroups = new ArrayList<ChartElement>(expGroups);
		allGroups.addAll(fundGroups);
		
		Element categoryElement = projectListDatasource.getParams().getModelDataSet().getCategoryElement();

		// Loop thru all the project rows
		for (ProjectListRow plRow : projectListDatasource.getProjectRows()) {
			ProjectBudgetRow projectBudgetRow = new ProjectBudgetRow(plRow, projectListDatasource.getParams().getClassColumns().size());
			projectBudgetRows.add(projectBudgetRow);
			// Measure the values by category if we have cell data
			if (plRow.getCapitalProject().getCapitalProjectInfo().getProjectCellData() == null) continue;
			for (CellKey cellKey : plRow.getCapitalProject().getCapitalProjectInfo().getProjectCellData().getCellKeysList()) {
				// Get the category
				ElementItem category = cellKey.getSegmentItem(categoryElement);
				if (category == null) continue;
				// The item returned for the category element is tied to that element before the
				// range test against group ranges.
				category.setElement(categoryElement);
				// Find the chart group that contains the category
				ChartElement rowGroupElement = null;
				for (ChartElement group : allGroups) {
					List<Range> groupRanges = group.getElementRanges();
					if (RangeUtilities.isElementItemInRange(category, groupRanges)) {
						rowGroupElement = group;
						break;
					}
				}
				if (rowGroupElement != null) {
					for (Cell cell : cellKey.getCellItemBalance().getCells()) {
						if (cell.getCellType() != Cell.CELL_TYPE_NUMBER) continue;
						double value = cell.getAmount();
						// Builds a lookup column from the capital class, an empty id and the
						// cell's physical column number. indexOf finds it through
						// ClassColumn.equals, and cells in unselected columns are skipped.
						ClassColumn cc = new ClassColumn(projectListDatasource.getParams().getModelDataSet().getCapitalClass(), "", cell.getPhysicalColNo());
						int i = projectListDatasource.getParams().getClassColumns().indexOf(cc);
						if (i < 0) continue;
						// We have a match, now we measure sign by type expenditure vs finance in selected group
						if (projectListDatasource.getParams().getGroup() == 0 && rowGroupElement.isExpenditure()) projectBudgetRow.addBudgetAmount(i, value);
						if (projectListDatasource.getParams().getGroup() == 1 && !rowGroupElement.isExpenditure()) projectBudgetRow.addBudgetAmount(i, -value);
					}
				}
			}
		}		
	}
	
	/**
	 * keys[0] selects the field kind, keys[2] is a 1-based column position and keys[1] a priority
	 * position. Headers are answered before the current-row lookup, so they work even with no
	 * valid row.
	 */
	public Object getFieldValue(String[] keys) throws JRException {
		// Fields not handled here return "Super"
		if (keys[0].equalsIgnoreCase("BudColHdr")) {
			return getColumnHeader(keys[2]);
		}
		ProjectBudgetRow budgetRow = getCurrentRow();
		if (budgetRow == null) return "Super"; 
		if (keys[0].equalsIgnoreCase("BudCellValue")) {
			double cellValue = getCellValue(budgetRow, keys[2]);
			// Zero amounts are returned as null rather than 0.0.
			if (cellValue == 0) return null;
			return new Double(cellValue);
		}
		else if (keys[0].equalsIgnoreCase("BudTotValue")) {
			double total = getBudgetTotal(keys[2]);
			if (total == 0) return null;
			return new Double(total);
		}
		else if (keys[0].equalsIgnoreCase("_Expenditures")) {
			if (projectListDatasource.getParams().getGroup() == 0) { 
				return projectListDatasource.getTranslator().getLocalName("Total") + " " + projectListDatasource.getTranslator().getLocalName("Expenditures");
			}
			return projectListDatasource.getTranslator().getLocalName("Total") + " " + projectListDatasource.getTranslator().getLocalName("Financing");
		}
		else if (keys[0].equalsIgnoreCase("_HS")) {
			return projectListDatasource.getTranslator().getLocalName("H&S");
		}
		else if (keys[0].equalsIgnoreCase("Prior")) {
			return new Integer(getCategoryPriority(budgetRow, keys[1]));
		}
		else {
			return "Super";
		}
	}

	/**
	 * Position "1" maps to class column 0. The column id gets the localized year token replaced by
	 * the selected year and "<nl>" turned into a newline. A non-numeric or out-of-range position
	 * yields an empty string.
	 */
	private Object getColumnHeader(String position) {
		try {
			int column = Integer.parseInt(position) - 1;
			if (column < 0 || column >= projectListDatasource.getParams().getClassColumns().size()) return "";
			String columnName = projectListDatasource.getParams().getClassColumns().get(column).getColumnId();
			// Put the selected year in the column header
			Year year = projectListDatasource.getParams().getYear();
			String yearToken = projectListDatasource.getLocalName("<year>");
			columnName = CommonUtilities.replaceYearToken(year.getYear(), yearToken, columnName);					
			// Now replace new line tokens with the new line character
			columnName = columnName.replace("<nl>", "\n");
			return columnName;
		}
		catch (NumberFormatException ex) {
			return "";
		}
	}
	
	private ProjectBudgetRow getCurrentRow() {
		int index = projectListDatasource.getIndex();
		if (index < 0 || index >= projectBudgetRows.size()) return null;
		return projectBudgetRows.get(index);		
	}

	private double getCellValue(ProjectBudgetRow budgetRow, String position) {
		if (budgetRow == null) return 0;
		try {
			int column = Integer.parseInt(position) - 1;
			return budgetRow.getBudgetAmount(column);
		}
		catch (NumberFormatException ex) {
			return 0;
		}
	}
	
	/**
	 * Sums the column over every project row regardless of the current row, giving a report-wide
	 * total. Example: rows holding 100 and -40 in column 2 give 60 for position "2".
	 */
	private double getBudgetTotal(String position) {
		try {
			int column = Integer.parseInt(position) - 1;
			double total = 0;
			for (int i = 0; i < projectBudgetRows.size(); i++) {
				total += projectBudgetRows.get(i).getBudgetAmount(column);
			}
			return total;
		}
		catch (NumberFormatException ex) {
			return 0;
		}
	}
	
	/**
	 * Uses the selected year only when the mapping makes priorities year-specific; otherwise it
	 * uses the general year. Any exception while reading priorities gives 0.
	 */
	private int getCategoryPriority(ProjectBudgetRow budgetRow, String position) {
		if (budgetRow == null) return 0;
		try {
			// Use generic year if priorities not year specific
			Year year = projectListDatasource.getParams().getYear();
			if (!projectListDatasource.getParams().getModelDataSet().getMapping().isPrioritiesYearSpecific()) {
				year = Year.createGeneralYear();
			}
			// Get project priorities for the year
			List<Priority> priorities = projectListDatasource.getParams().getModelDataSet().getPriorities().getPriorities();
			ProjectPriorities projectPriorities = budgetRow.getPlRow().getCapitalProject().getCapitalProjectInfo().getProjectPriorities();
			List<ProjectPriority> pPriorities = projectPriorities.getPriorities(year, priorities);
			// Find the priority
			for (ProjectPriority pp : pPriorities) {
				// Left-pads the position with "0" to two characters, so "3" becomes "03", and
				// compares it case-insensitively with each priority id. The first match's weight
				// is returned.
				String pid = CommonUtilities.lpad(position, "0", 2);
				if (pp.getPriority().getId().equalsIgnoreCase(pid)) {
					return pp.getWeight();
				}
			}
			return 0;
		}
		catch (Exception ex) {
			return 0;
		}
	}
}
