/*
 * Turns a capital project's cell data into budget rows for a JasperReports data source, with one
 * value slot per column group. The constructor first gathers the included class columns and their
 * distinct group names. Unless the type is TYPE_HEADERS or displayed is false, it then builds
 * detail rows per summary, chart group and category, rolls them up into group rows and summary
 * rows, and copies the rows of the chosen level and type into workingRows. next() and
 * getFieldValue() walk workingRows by index. Header and summary fields are answered from the
 * shared column groups and summary rows instead.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectDetailsBudgetDatasource extends FreeFormReportDatasource {
	/**
	 * TYPE_EXP and TYPE_FND are also the first entry of each detail row's summary pair, so rows
	 * are filtered by comparing against them; TYPE_BTH matches neither and keeps all rows.
	 */
	public static final int TYPE_EXP = 0;
	public static final int TYPE_FND = 1;
	public static final int TYPE_BTH = 2;
	/**
	 * TYPE_HEADERS builds no rows; next() yields a single record so that column header fields can
	 * be filled.
	 */
	public static final int TYPE_HEADERS = 3;

	private ProjectDetailsReportParams params;
	private CapitalProject capitalProject;
	/**
	 * Class columns that the params include, kept sorted; a cell's physical column number is
	 * looked up here to find its group.
	 */
	private List<ClassColumn> includedColumns = new ArrayList<ClassColumn>();
	/**
	 * Distinct group names in first-seen order over the sorted included columns; a name's index is
	 * the value slot it fills in every BudgetRow, and a Pos id is a 1-based position in this list.
	 */
	private List<String> columnGroups = new ArrayList<String>();
	private List<BudgetRow> detailedRows = new ArrayList<BudgetRow>();
	private List<BudgetRow> groupRows = new ArrayList<BudgetRow>();
	private List<BudgetRow> summaryRows = new ArrayList<BudgetRow>();
	/**
	 * Rows served to the report, taken from one of the three lists above according to level and
	 * type.
	 */
	private List<BudgetRow> workingRows = new ArrayList<BudgetRow>();
	private int type; // one of ProjectDetailsBudgetDatasource.TYPE_*;
	private int level; // rows of this level; 1 = group rows, 2 = summary rows,
						// otherwise detail rows
	private int index = -1;

	public ProjectDetailsBudgetDatasource(Application app, Locale locale, ProjectDetailsReportParams params,
			CapitalProject project, int type, int level, boolean displayed) {
		super(app, locale);

		this.params = params;
		this.capitalProject = project;
		this.type = type;
		this.level = level;

		// A failure while gathering columns or building rows is logged, and the lists stay as far
		// as they were filled.
		try {
			// Assemble class columns for this report first.
			this.getIncludedClassColumns();

			// A header data source needs only the column groups, so row building is skipped.
			if (type == ProjectDetailsBudgetDatasource.TYPE_HEADERS)
				return;

			// When displayed is false no rows are built, and next() returns false on its first
			// call.
			if (displayed)
				this.createRows();

		} catch (Exception ex) {
			this.getApplication().log(ex);
		}
	}

	protected void createRows() {
		// Order matters: group and summary rows are summed from detail rows, and working rows are
		// taken from whichever list the level picks, so the detail rows must exist first.
		this.createDetailRows();
		this.createGroupRows();
		this.createSummaryRows();
		this.createWorkingRows();
	}

	protected void getIncludedClassColumns() {
		for (ClassColumn column : this.getParams().getModelDataSet().getCapitalClass().getClassColumns()) {
			if (!this.getParams().isClassColumnIncluded(column))
				continue;

			this.getIncludedColumns().add(column);
		}

		// Sorting before collecting groups fixes the order of columnGroups, and with it the slot
		// each group's values use.
		Collections.sort(this.getIncludedColumns());

		for (ClassColumn column : this.getIncludedColumns()) {
			String group = this.getParams().getGroupName(column);

			// contains is case-sensitive, so group names that differ only in case become separate
			// slots.
			if (this.getColumnGroups().contains(group))
				continue;
			else
				this.getColumnGroups().add(group);
		}
	}

	protected List<ClassColumn> getClassColumnsForColumnGroup(String group) {
		List<ClassColumn> columns = new ArrayList<ClassColumn>();
		for (ClassColumn column : this.getIncludedColumns()) {
			if (this.getParams().getGroupName(column).equalsIgnoreCase(group)) {
				columns.add(column);
			}
		}
		return columns;
	}

	/**
	 * Maps a cell's physical column to a slot in columnGroups using the first included column with
	 * that number. It returns -1 when the column is not included or its group name is null or
	 * blank, and callers then drop the cell.
	 */
	protected int getColumnGroupForClassColumn(int physicalColumnNo) {
		for (ClassColumn classColumn : this.getIncludedColumns()) {
			if (classColumn.getPhysicalColNo() == physicalColumnNo) {
				String groupName = this.getParams().getGroupName(classColumn);
				if (groupName != null && groupName.trim().length() == 0)
					groupName = null;
				return (groupName == null ? -1 : this.getColumnGroups().indexOf(groupName));
			}
		}
		return -1;
	}

	protected String getColumnHeader(String type, String id) {
		// type is Pos (1-based column group position) or Grp (column group name)
		if (type.equalsIgnoreCase("Pos")) {
			try {
				return this.getColumnHeaderByColumnGroupPos((Integer.parseInt(id) - 1));
			} catch (NumberFormatException ex) {
				return "";
			}
		} else if (type.equalsIgnoreCase("Grp")) {
			return this.getColumnHeaderByColumnGroupName(id);
		}
		return "";
	}

	/**
	 * An index outside columnGroups yields an empty string; otherwise the year token is replaced
	 * from the report year and each <nl> becomes a line break.
	 */
	protected String getColumnHeaderByColumnGroupPos(int columnGroup) {
		String groupName = null;
		if (columnGroup >= 0 && columnGroup < this.getColumnGroups().size()) {
			groupName = this.getColumnGroups().get(columnGroup);
			Year year = this.getParams().getYear();
			// The token is looked up through getLocalName, so the placeholder matched in group
			// names follows the report locale.
			String yearToken = this.getLocalName("<year>");
			groupName = CommonUtilities.replaceYearToken(year.getYear(), yearToken, groupName);
			groupName = groupName.replace("<nl>", "\n");
		}
		return (groupName == null ? "" : groupName);
	}

	protected String getColumnHeaderByColumnGroupName(String groupName) {
		int i = this.getColumnGroups().indexOf(groupName);
		if (i < 0)
			return "";
		return this.getColumnHeaderByColumnGroupPos(i);
	}

	/**
	 * Looks only at detail rows, whatever the level, and compares the first entry of each row's
	 * summary pair with the given type.
	 */
	protected boolean isRowsOfType(int type) {
		for (BudgetRow row : this.getDetailedRows()) {
			if (row.getSummary().getFirstEntry() == type) {
				return true;
			}
		}
		return false;
	}

	public boolean isExpenditureRows() {
		return this.isRowsOfType(ProjectDetailsBudgetDatasource.TYPE_EXP);
	}

	public boolean isFundingRows() {
		return this.isRowsOfType(ProjectDetailsBudgetDatasource.TYPE_FND);
	}

	/**
	 * Detail rows built by createDetailRows carry only TYPE_EXP or TYPE_FND, so for TYPE_BTH or
	 * TYPE_HEADERS this is false for them.
	 */
	public boolean isData() {
		return this.isRowsOfType(this.getType());
	}

	protected void createDetailRows() {
		this.getDetailedRows().clear();

		// Without cell data or cell keys the detail list stays empty after the clear above, and so
		// do the lists later rolled up from it.
		CellData cellData = this.getCapitalProject().getCapitalProjectInfo().getProjectCellData();
		List<ChartElement> groups = new ArrayList<ChartElement>();
		// Expenditure groups come before finance groups, so a category inside both ranges resolves
		// to expenditure in getRowGroupElement.
		groups.addAll(this.getParams().getModelDataSet().getChart().getExpenditures());
		groups.addAll(this.getParams().getModelDataSet().getChart().getFinances());

		if (cellData != null && cellData.getCellKeysList() != null) {
			for (CellKey cellKey : cellData.getCellKeysList()) {
				Element categoryElement = this.getParams().getModelDataSet().getCategoryElement();
				ElementItem category = cellKey.getSegmentItem(categoryElement);
				// Keys with no item for the category element have no row to go to and are skipped.
				if (category == null) {
					continue;
				}
				category.setElement(categoryElement);

				// Get group this category falls in
				ChartElement rowGroupElement = this.getRowGroupElement(cellKey, groups, category);
				if (rowGroupElement == null)
					continue;

				// Expenditure amounts keep their sign and funding amounts are negated; for
				// example, a funding cell of -500 contributes 500 to its slot.
				double rev = -1;
				if (rowGroupElement.isExpenditure())
					rev = 1.0;

				Pair<Integer, String> summary = new Pair<Integer, String>(
						(rowGroupElement.isExpenditure() ? ProjectDetailsBudgetDatasource.TYPE_EXP
								: ProjectDetailsBudgetDatasource.TYPE_FND),
						(rowGroupElement.isExpenditure() ? "EXP" : "FND"));
				Pair<Integer, String> group = new Pair<Integer, String>(rowGroupElement.getSeqNo(),
						rowGroupElement.getDescription());

				this.createBudgetRow(cellKey.getCellItemBalance(), summary, group, category, rev);
			}
			// Rows for which isZeroRow holds are dropped. Iterating over a copy lets the loop
			// remove from the real list without a ConcurrentModificationException.
			for (BudgetRow row : new ArrayList<BudgetRow>(this.getDetailedRows())) {
				if (!row.isZeroRow())
					continue;
				this.getDetailedRows().remove(row);
			}
			Collections.sort(this.getDetailedRows());
		}
	}

	/**
	 * A detail row that indexOf finds equal to the new one is reused, so several cell keys with
	 * the same summary, group and category feed one row.
	 */
	protected BudgetRow createBudgetRow(CellItem cellItem, Pair<Integer, String> summary, Pair<Integer, String> group,
			ElementItem category, double rev) {
		BudgetRow budgetRow = new BudgetRow(summary, group, category, this.getColumnGroups().size());
		int i = this.getDetailedRows().indexOf(budgetRow);
		if (i >= 0) {
			budgetRow = this.getDetailedRows().get(i);
		} else {
			this.getDetailedRows().add(budgetRow);
		}

		for (Cell cell : cellItem.getCells()) {
			// Only cells of type 1 are read.
			if (cell.getCellType() != 1) {
				continue;
			}
			int gi = this.getColumnGroupForClassColumn(cell.getPhysicalColNo());
			if (gi < 0) {
				continue;
			}
			// The sign is applied and the value is rounded with zero decimals per cell, before
			// setIncrementValueAt is called for the group's slot.
			double value = cell.getAmount() * rev;
			value = CommonUtilities.round(value, 0);
			budgetRow.setIncrementValueAt(gi, value);
		}

		return budgetRow;
	}

	/**
	 * Returns the first chart group, in list order, whose element ranges contain the category, or
	 * null when none does.
	 */
	protected ChartElement getRowGroupElement(CellKey cellKey, List<ChartElement> groups, ElementItem category) {
		for (ChartElement group : groups) {
			List<Range> groupRanges = group.getElementRanges();
			if (RangeUtilities.isElementItemInRange(category, groupRanges)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Walks the cell keys the same way as createDetailRows but returns true at the first type-1
	 * cell with a nonzero amount whose column maps to a group, so no rows are built. Missing cell
	 * data, no keys or a key count of zero give false.
	 */
	public boolean isValidData() {
		CellData cellData = this.getCapitalProject().getCapitalProjectInfo().getProjectCellData();
		if (cellData == null || cellData.getCellKeysList() == null || cellData.getKeyCount() == 0) {
			return false;
		}
		List<ChartElement> groups = new ArrayList<ChartElement>();
		groups.addAll(this.getParams().getModelDataSet().getChart().getExpenditures());
		groups.addAll(this.getParams().getModelDataSet().getChart().getFinances());

		for (CellKey cellKey : cellData.getCellKeysList()) {
			Element categoryElement = this.getParams().getModelDataSet().getCategoryElement();
			ElementItem category = cellKey.getSegmentItem(categoryElement);
			if (category == null) {
				continue;
			}
			category.setElement(categoryElement);

			// Get group this category falls in
			ChartElement rowGroupElement = this.getRowGroupElement(cellKey, groups, category);
			if (rowGroupElement == null)
				continue;

			for (Cell cell : cellKey.getCellItemBalance().getCells()) {
				if (cell.getCellType() != 1 || cell.getAmount() == 0) {
					continue;
				}
				int gi = this.getColumnGroupForClassColumn(cell.getPhysicalColNo());
				if (gi < 0) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Rolls detail rows up by summary and group under a placeholder category. For example, two
	 * detail rows in one group holding 100 and 50 in slot 0 both increment slot 0 of the same
	 * group row.
	 */
	protected void createGroupRows() {
		this.getGroupRows().clear();
		for (BudgetRow detailedRow : this.getDetailedRows()) {
			BudgetRow groupRow = new BudgetRow(detailedRow.getSummary(), detailedRow.getGroup(),
					ElementItem.getPlaceHolder(), this.getColumnGroups().size());
			int i = this.getGroupRows().indexOf(groupRow);
			if (i >= 0) {
				groupRow = this.getGroupRows().get(i);
			} else {
				this.getGroupRows().add(groupRow);
			}
			for (int c = 0; c < this.getColumnGroups().size(); c++) {
				groupRow.setIncrementValueAt(c, detailedRow.getValueAt(c));
			}
		}
	}

	protected void createSummaryRows() {
		this.getSummaryRows().clear();
		for (BudgetRow detailedRow : this.getDetailedRows()) {
			// The fixed group pair (0, "") and the placeholder category leave the summary pair as
			// the only thing that tells these rows apart.
			BudgetRow summaryRow = new BudgetRow(detailedRow.getSummary(), new Pair<Integer, String>(0, ""),
					ElementItem.getPlaceHolder(), this.getColumnGroups().size());
			int i = this.getSummaryRows().indexOf(summaryRow);
			if (i >= 0) {
				summaryRow = this.getSummaryRows().get(i);
			} else {
				this.getSummaryRows().add(summaryRow);
			}
			for (int c = 0; c < this.getColumnGroups().size(); c++) {
				summaryRow.setIncrementValueAt(c, detailedRow.getValueAt(c));
			}
		}
	}

	protected void createWorkingRows() {
		List<BudgetRow> allRows = null;
		// Level 1 serves group rows, level 2 serves summary rows, and any other value serves
		// detail rows.
		switch (this.getLevel()) {
		case 1:
			allRows = this.getGroupRows();
			break;
		case 2:
			allRows = this.getSummaryRows();
			break;
		default:
			allRows = this.getDetailedRows();
			break;
		}
		// TYPE_EXP and TYPE_FND keep only rows whose summary carries that type; any other type
		// keeps every row of the chosen level.
		switch (this.type) {
		case ProjectDetailsBudgetDatasource.TYPE_EXP:
			for (BudgetRow row : allRows) {
				if (row.getSummary().getFirstEntry() == ProjectDetailsBudgetDatasource.TYPE_EXP) {
					this.getWorkingRows().add(row);
				}
			}
			break;
		case ProjectDetailsBudgetDatasource.TYPE_FND:
			for (BudgetRow row : allRows) {
				if (row.getSummary().getFirstEntry() == ProjectDetailsBudgetDatasource.TYPE_FND) {
					this.getWorkingRows().add(row);
				}
			}
			break;
		default:
			this.getWorkingRows().addAll(allRows);
			break;
		}
	}

	/**
	 * Finds a summary row by its summary string, ignoring case, then reads one slot: Pos is a
	 * 1-based position and Grp a group name matched exactly. No matching row, a non-numeric Pos,
	 * an unknown group or any other type gives 0.
	 */
	protected double getSummaryValue(String summary, String type, String id) {
		BudgetRow budgetRow = null;
		for (BudgetRow summaryRow : this.getSummaryRows()) {
			if (summary.equalsIgnoreCase(summaryRow.getSummaryString())) {
				budgetRow = summaryRow;
				break;
			}
		}
		if (budgetRow == null) {
			return 0;
		}
		if (type.equalsIgnoreCase("Pos")) {
			try {
				int pos = Integer.parseInt(id);
				return budgetRow.getValueAt(pos - 1);
			} catch (NumberFormatException ex) {
				return 0;
			}
		} else if (type.equalsIgnoreCase("Grp")) {
			int i = this.getColumnGroups().indexOf(id);
			if (i < 0)
				return 0;
			return budgetRow.getValueAt(i);
		}
		return 0;
	}

	/**
	 * Performs the same slot lookup as getSummaryValue, but on the given row.
	 */
	protected double getCellValue(BudgetRow budgetRow, String type, String id) {
		if (type.equalsIgnoreCase("Pos")) {
			try {
				int pos = Integer.parseInt(id);
				return budgetRow.getValueAt(pos - 1);
			} catch (NumberFormatException ex) {
				return 0;
			}
		} else if (type.equalsIgnoreCase("Grp")) {
			int i = this.getColumnGroups().indexOf(id);
			if (i < 0)
				return 0;
			return budgetRow.getValueAt(i);
		}
		return 0;
	}

	/**
	 * Null before the first next() and once next() has moved past the last row.
	 */
	protected BudgetRow getCurrentRow() {
		if (this.index < 0 || this.index >= this.getWorkingRows().size())
			return null;
		return this.getWorkingRows().get(this.index);
	}

	public boolean next() throws JRException {
		this.index++;
		// A header data source yields exactly one record, at index 0.
		if (this.type == ProjectDetailsBudgetDatasource.TYPE_HEADERS) {
			if (this.index == 0)
				return true;
			else
				return false;
		}

		return (this.index < this.getWorkingRows().size());
	}

	public void moveFirst() throws JRException {
		// Rewinds to before the first row. A following next() call therefore moves to the first
		// row.
		this.index = -1;
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		// keys[0] holds the field kind and the following entries hold its arguments; for example,
		// a BudColHdr field with keys Pos and 1 reads the first group's header.
		String[] keys = this.splitFieldName(field);

		// Column headers need no current row, so they are answered for every type, including
		// TYPE_HEADERS.
		if (keys[0].equalsIgnoreCase("BudColHdr")) {
			return this.getColumnHeader(keys[1], keys[2]);
		}
		if (this.type == ProjectDetailsBudgetDatasource.TYPE_HEADERS) {
			return super.getFieldValue(field);
		}
		// Summary values come from summaryRows, not the current row, so they read the same at any
		// position.
		if (keys[0].equalsIgnoreCase("BudSumm")) {
			return this.getSummaryValue(keys[1], keys[2], keys[3]);
		}
		BudgetRow budgetRow = this.getCurrentRow();
		if (budgetRow == null)
			return super.getFieldValue(field);

		if (keys[0].equalsIgnoreCase("BudRowTitle")) {
			if (keys[1].equalsIgnoreCase("Summ")) {
				return budgetRow.getSummaryString();
			} else if (keys[1].equalsIgnoreCase("Grp")) {
				return budgetRow.getGroupString();
			} else if (keys[1].equalsIgnoreCase("Cat")) {
				return budgetRow.getCategoryString();
			} else if (keys[1].equalsIgnoreCase("CatItem")) {
				return budgetRow.getCategoryItemAndDesc();
			}
		}
		if (keys[0].equalsIgnoreCase("BudCellValue")) {
			double cellValue = this.getCellValue(budgetRow, keys[1], keys[2]);
			// A zero cell value or zero total is returned as null rather than 0.0.
			return (cellValue == 0 ? null : (Double) cellValue);
		}
		if (keys[0].equalsIgnoreCase("BudRowTotal")) {
			double total = budgetRow.getTotal();
			return (total == 0 ? null : (Double) total);
		}
		// The title follows the data source type and is looked up through getLocalName; other
		// fields fall through to the base class.
		if (keys[0].equalsIgnoreCase("SummaryTitle")) {
			if (this.type == ProjectDetailsBudgetDatasource.TYPE_EXP)
				return this.getLocalName("Expenditures");
			else if (this.type == ProjectDetailsBudgetDatasource.TYPE_FND)
				return this.getLocalName("Funding");
			else if (this.type == ProjectDetailsBudgetDatasource.TYPE_BTH)
				return this.getLocalName("Total");
		}
		return super.getFieldValue(field);
	}

	public int getType() {
		return type;
	}

	public List<BudgetRow> getDetailedRows() {
		return detailedRows;
	}

	public void setDetailedRows(List<BudgetRow> detailedRows) {
		this.detailedRows = detailedRows;
	}

	public List<BudgetRow> getGroupRows() {
		return groupRows;
	}

	public void setGroupRows(List<BudgetRow> groupRows) {
		this.groupRows = groupRows;
	}

	public List<BudgetRow> getSummaryRows() {
		return summaryRows;
	}

	public void setSummaryRows(List<BudgetRow> summaryRows) {
		this.summaryRows = summaryRows;
	}

	public ProjectDetailsReportParams getParams() {
		return params;
	}

	public int getLevel() {
		return level;
	}

	public List<String> getColumnGroups() {
		return columnGroups;
	}

	public List<ClassColumn> getIncludedColumns() {
		return includedColumns;
	}

	public void setIncludedColumns(List<ClassColumn> includedColumns) {
		this.includedColumns = includedColumns;
	}

	public CapitalProject getCapitalProject() {
		return capitalProject;
	}

	public List<BudgetRow> getWorkingRows() {
		return workingRows;
	}
}
