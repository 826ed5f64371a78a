/*
 * Builds the budget subreport rows for one capital project in the parent/child capital report.
 * When the project is a key in the parentChildren map, detail rows are built from the cell data of
 * all its children and grouped per child under a department-ranking sort key. Other projects use
 * the inherited row logic. The constructor builds rows only when the section is displayed and the
 * type is not 3, and isValidData lets a parent count as having budget through any child.
 * getFieldValue clears atStart, and printHeader reads the owning report datasource's one-shot
 * header flag.
 */
package com.zalvorio.AddIns.CTB.ParentChildCapitalReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsBudgetDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class CTBProjectDetailsBudgetDatasource extends ProjectDetailsBudgetDatasource
{
	/**
	 * Maps each parent project to its child projects and is shared with the owning report
	 * datasource; a project that is not a key is treated as having no children.
	 */
	private TreeMap<CapitalProject, List<CapitalProject>> parentChildren;
	/**
	 * True until the report engine first asks this datasource for a field value.
	 */
	private boolean atStart = true;
	private CTBProjectDetailsReportDatasource parentDatasource;

	public CTBProjectDetailsBudgetDatasource(Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject capitalProject,
			int type, int level, boolean isDisplayed,
			TreeMap<CapitalProject, List<CapitalProject>> parentChildren,
			CTBProjectDetailsReportDatasource parentDatasource)
	{
		// Rows are built below rather than through the base constructor's flag, because the
		// overridden createDetailRows reads parentChildren, which is only assigned after super
		// returns.
		super(application, locale, params, capitalProject, type, level, false);
		this.parentChildren = parentChildren;
		this.parentDatasource = parentDatasource;

		try
		{
			// Type 3 gets no rows at all; a failure while building rows is logged instead of
			// thrown.
			if (type == 3)
				return;
			if (isDisplayed)
				createRows();
		}
		catch (Exception ex)
		{
			getApplication().log(ex);
		}
	}

	@Override
	public boolean isValidData()
	{
		if (super.isValidData())
			return true;
		// A project with no children is judged by its own data alone.
		if (!parentChildren.containsKey(getCapitalProject()))
			return false;
		for (CapitalProject child : parentChildren.get(getCapitalProject()))
		{
			// Children are checked with the base datasource, so a child's own children are not
			// considered; the first child with valid data settles the answer.
			if (new ProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), child, getType(), getLevel(), false).isValidData())
				return true;
		}
		return false;
	}

	@Override
	protected void createDetailRows()
	{
		if (!parentChildren.containsKey(getCapitalProject()))
		{
			super.createDetailRows();
			return;
		}

		// Collects the cell keys of every child; a child without project cell data or a key list
		// adds nothing, and the parent's own cells are not included here.
		List<CellKey> allKeys = new ArrayList<CellKey>();
		for (CapitalProject project : parentChildren.get(getCapitalProject()))
		{
			CellData cellData = project.getCapitalProjectInfo().getProjectCellData();
			if (cellData == null)
				continue;
			if (cellData.getCellKeysList() != null)
				allKeys.addAll(cellData.getCellKeysList());
		}
		// Rows are cleared before the empty check, so a parent whose children have no keys ends up
		// with no detail rows.
		getDetailedRows().clear();
        List<ChartElement> groups = new ArrayList<ChartElement>();
        groups.addAll(getParams().getModelDataSet().getChart().getExpenditures());
        groups.addAll(getParams().getModelDataSet().getChart().getFinances());

		if (allKeys.isEmpty())
			return;
		for (CellKey cellKey : allKeys)
		{
			Element categoryElement = getParams().getModelDataSet().getCategoryElement();
			ElementItem category = cellKey.getSegmentItem(categoryElement);
			if (category == null)
				continue;
			category.setElement(categoryElement);
			// Maps the key to one of the chart's expenditure or finance elements; keys without a
			// category item or a matching group are skipped.
			ChartElement rowGroupElement = getRowGroupElement(cellKey, groups, category);
			// The row group should equal one of the configured elements
			if (rowGroupElement == null)
				continue;
			// Test if we should exclude the expenditure or financing group
			if (rowGroupElement.isExpenditure() && this.getType() == 1)
				continue;
			else if (!rowGroupElement.isExpenditure() && this.getType() == 0)
				continue;
				
			// Financing amounts are sign-reversed
			double rev = -1d;
			if (rowGroupElement.isExpenditure())
			{
				rev = 1;
			}
			
			// The summary orders expenditure (0, EXP) ahead of financing (1, FND); financing rows
			// keep the chart group's sequence number and description as their group.
			Pair<Integer, String> summary = new Pair<Integer, String>((rowGroupElement.isExpenditure() ? 0 : 1), (rowGroupElement.isExpenditure() ? "EXP"
					: "FND"));
			Pair<Integer, String> group = new Pair<Integer, String>(rowGroupElement.getSeqNo(), rowGroupElement.getDescription());
			if (rowGroupElement.isExpenditure())
			{
				// Expenditure rows are regrouped by the key's item for the project's element; a
				// child with department ranking 42 gives the sort key "000042<>description<>masked
				// id", while an item not found among the children gets "999999" and sorts after
				// the ranked ones.
				ElementItem child = cellKey.getSegmentItem(getCapitalProject().getElement());
				String deptRanking = "999999";
				int i = parentChildren.get(getCapitalProject()).indexOf(child);
				if (i>=0)
				{
					CapitalProject project = parentChildren.get(getCapitalProject()).get(i);
					int rank = project.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking();
					deptRanking = CommonUtilities.lpad(Integer.toString(rank), "0", 6); 
				}
				group = new Pair<Integer, String>(0, deptRanking+"<>"+child.getDescription()+"<>"+child.getMaskedElementItem());
			}

			// Test and get the existing row (if it exists)
			BudgetRow budgetRow = new BudgetRow(summary, group, category, getColumnGroups().size());
			// An existing row equal to the new one, by BudgetRow's equals, receives the amounts,
			// so cells from several keys can add into one row.
			int i = getDetailedRows().indexOf(budgetRow);
			if (i >= 0)
				budgetRow = getDetailedRows().get(i);
			else
				getDetailedRows().add(budgetRow);

			// Add cell data to row
			for (Cell cell : cellKey.getCellItemBalance().getCells())
			{
				if (cell.getCellType() != Cell.CELL_TYPE_NUMBER)
					continue;
				// Only number cells whose physical column maps to a column group are counted.
				int gi = getColumnGroupForClassColumn(cell.getPhysicalColNo());
				if (gi < 0)
					continue;
				// The sign is applied first and the result rounded to whole units, so a financing
				// amount of 1234.6 adds -1235.
				double value = cell.getAmount() * rev;
				value = CommonUtilities.round(value, 0);
				budgetRow.setIncrementValueAt(gi, value);
			}
		}

		// Clean up any zero rows
		for (BudgetRow remove : new ArrayList<BudgetRow>(getDetailedRows()))
		{
			if (remove.isZeroRow())
				getDetailedRows().remove(remove);
		}

		// Sort the rows, then drop the ranking prefix from the group labels
		Collections.sort(getDetailedRows());
		for (BudgetRow r : getDetailedRows())
		{
			if (!r.getGroupString().contains("<>"))
				continue;
			// The label is rebuilt only for the three-part keys made above, so
			// "000042<>Roads<>01-200" becomes "01-200  Roads"; the ranking prefix only affects the
			// sort.
			String[] sa = r.getGroupString().split("<>");
			if (sa.length != 3)
				continue;
			r.getGroup().setSecondEntry((sa[2] +"  "+sa[1]).trim());
		}
	}

	
	@Override
	protected void createGroupRows()
	{
		super.createGroupRows();
		
		// Iterates over a copy so that all-zero group totals can be removed from the live list.
		for (BudgetRow remove : new ArrayList<BudgetRow>(getGroupRows()))
		{
			if (remove.isZeroRow())
				getGroupRows().remove(remove);
		}
	}
	
	@Override
	public Object getFieldValue(JRField field) throws JRException
	{				
		atStart = false;
		String[] keys = splitFieldName(field);

		// Type 1, the financing-only section, relabels the summary title with the localized
		// "Financing".
		if (keys[0].equalsIgnoreCase("SummaryTitle") && getType() == 1)
		{
			return getLocalName("Financing");
		}

		return super.getFieldValue(field);
	}

	public boolean isAtStart() {
		return atStart;
	}

	/**
	 * Returns true at most once after each header print of the owning report, because the owner
	 * clears its flag on every read.
	 */
	public boolean printHeader() {
		return parentDatasource.printBudgetHeader();
	}

}
