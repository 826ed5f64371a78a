/*
 * Builds budget subreport rows in which a parent project's budget adds up the cell data of the
 * parent and its children. parentChildren comes from the factory and maps each parent to a list
 * that starts with the parent itself; projects that are not keys use the base behaviour.
 * Expenditure rows are grouped per project in the cell key, and financing rows are grouped by
 * chart group. Header printing is decided by the owning report datasource through a one-shot flag.
 */
package com.zalvorio.AddIns.Whitby.ParentChildCapitalReport;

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

public class WhitbyProjectDetailsBudgetDatasource extends ProjectDetailsBudgetDatasource {

	private TreeMap<CapitalProject, List<CapitalProject>> parentChildren;
	/**
	 * Stays true until the report first asks this datasource for a field value.
	 */
	private boolean atStart = true;
	private WhitbyProjectDetailsReportDatasource parentDatasource;
	
	public WhitbyProjectDetailsBudgetDatasource(Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject capitalProject, int type, int level, boolean recordDisplayed, TreeMap<CapitalProject, List<CapitalProject>> parentChildren, WhitbyProjectDetailsReportDatasource parentDatasource) {
		// The superclass always gets false here; rows are built below only after parentChildren
		// and parentDatasource have been assigned.
		super(application, locale, params, capitalProject, type, level, false);
		this.parentChildren = parentChildren;
		this.parentDatasource = parentDatasource;
		try {
			// Type 3 builds no rows.
			if(type == 3) return;
			if(recordDisplayed) {
				createRows();
			}
		} catch(Exception ex) {
			// A failure while building rows is logged, and the datasource is left with whatever
			// rows it already has.
			getApplication().log(ex);
		}
	}
	
	public boolean isValidData() {
		// A parent counts as having data if its own base datasource does, or if any project in its
		// list does; the list includes the parent itself, so the parent is checked a second time.
		if(super.isValidData()) return true;
		if(!parentChildren.containsKey(getCapitalProject())) return false;
		for(CapitalProject child : parentChildren.get(getCapitalProject())) {
			if(new ProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), child, getType(), getLevel(), false).isValidData()) return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	protected void createDetailRows() {
		// Projects that are not parents fall back to the base detail rows.
		if(!parentChildren.containsKey(getCapitalProject())) {
			super.createDetailRows();
			return;
		}
		// Gathers the cell keys of every project in the parent's list, parent included, and skips
		// projects with no loaded cell data.
		List<CellKey> allKeys = new ArrayList<CellKey>();
		for(CapitalProject p : parentChildren.get(getCapitalProject())) {
			CellData cellData = p.getCapitalProjectInfo().getProjectCellData();
			if(cellData == null || cellData.getCellKeysList() == null) continue;
			allKeys.addAll(cellData.getCellKeysList());
		}
		getDetailedRows().clear();
		// combine the exp and fin groups
		List<ChartElement> groups = new ArrayList<ChartElement>();
		groups.addAll(getParams().getModelDataSet().getChart().getExpenditures());
		groups.addAll(getParams().getModelDataSet().getChart().getFinances());
		// The rows were cleared above, so a parent whose list has no keys ends up with no detail
		// rows.
		if(allKeys.isEmpty()) return;
		for(CellKey cellKey : allKeys) {
			Element categoryElement = getParams().getModelDataSet().getCategoryElement();
			ElementItem category = cellKey.getSegmentItem(categoryElement);
			if(category == null) continue;
			category.setElement(categoryElement);
			ChartElement rowGroupElement = getRowGroupElement(cellKey, groups, category);
			if(rowGroupElement == null) continue;
			// Type 1 keeps only financing and type 0 keeps only expenditures; any other type, such
			// as -1, keeps both.
			if(rowGroupElement.isExpenditure() && getType() == 1) continue;
			if(! rowGroupElement.isExpenditure() && getType() == 0) continue;
			// Financing amounts are negated and expenditure amounts keep their sign, so an amount
			// of -500 from a finance group is shown as 500.
			double rev = -1;
			if(rowGroupElement.isExpenditure()) {
				rev = 1;
			}
			Pair<Integer, String> summary = new Pair<Integer, String>(rowGroupElement.isExpenditure() ? 0 : 1, rowGroupElement.isExpenditure() ? "EXP" : "FND"); 
			Pair<Integer, String> group = new Pair<Integer, String>(rowGroupElement.getSeqNo(), rowGroupElement.getDescription());
			if(rowGroupElement.isExpenditure()) {
				ElementItem child = cellKey.getSegmentItem(getCapitalProject().getElement());
				// Each expenditure row is grouped by the project item in its cell key, with
				// sequence 0, so every child shows as its own row; the "<>" marker is split again
				// after sorting.
				group = new Pair<Integer, String>(0, child.getDescription()+"<>"+child.getMaskedElementItem()); // don't get parent information
			}
			// create the budgetrow and add in the cell data
			BudgetRow budgetRow = new BudgetRow(summary, group, category, getColumnGroups().size());
			// find row
			int i = getDetailedRows().indexOf(budgetRow);
			if(i >= 0) {
				budgetRow = getDetailedRows().get(i);
			} else {
				getDetailedRows().add(budgetRow);
			}
			for(Cell cell : cellKey.getCellItemBalance().getCells()) {
				if(cell.getCellType() != Cell.CELL_TYPE_NUMBER) continue;
				// Cells whose physical column has no column group are ignored.
				int gi = getColumnGroupForClassColumn(cell.getPhysicalColNo());
				if(gi < 0) continue;
				double value = cell.getAmount() * rev;
				// Each cell is rounded to a whole number before it is added, so 10.4 and 10.4 add
				// up to 20, not 21.
				value = CommonUtilities.round(value, 0);
				budgetRow.setIncrementValueAt(gi, value);
			}
		}
		// remove the zero rows
		for(BudgetRow remove : new ArrayList<BudgetRow>(getDetailedRows())) {
			if(!remove.isZeroRow()) continue;
			getDetailedRows().remove(remove);
		}
		// Sorting happens while the group strings still hold the "<>" form, so expenditure rows
		// are ordered by description first.
		Collections.sort(getDetailedRows());
		// set second entry for reporting
		for(BudgetRow r : getDetailedRows()) {
			if(!r.getGroupString().contains("<>")) continue;
			String sa[] = r.getGroupString().split("<>");
			// A group string "Roads<>CP-01" becomes the second entry "CP-01  Roads".
			r.getGroup().setSecondEntry((sa[1]+"  "+sa[0]).trim());
		}
	}

	protected void createGroupRows() {
		super.createGroupRows();
		// remove the zero rows
		for(BudgetRow remove : new ArrayList<BudgetRow>(getGroupRows())) {
			if(!remove.isZeroRow()) continue;
			getGroupRows().remove(remove);
		}
	}
	
	public Object getFieldValue(JRField field) throws JRException {
		atStart = false;
		String keys[] = splitFieldName(field);
		// Type 1 sections get the localized title "Financing" in place of the base summary title.
		if(keys[0].equalsIgnoreCase("SummaryTitle") && (getType() == 1)) {
			return getLocalName("Financing");
		}
		return super.getFieldValue(field);
	}
	
	public boolean isAtStart() {
		return atStart;
	}

	public boolean printHeader() {
		// Reading the parent's flag also clears it, so only one budget datasource prints the
		// header per request.
		return parentDatasource.printBudgetHeader();
	}
	
	
}
