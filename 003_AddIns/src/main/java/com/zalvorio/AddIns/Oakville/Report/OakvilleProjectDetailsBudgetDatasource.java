package com.zalvorio.AddIns.Oakville.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * JasperReports data source for one section of the project detail budget; the type passed in picks
 * the section and fixes which rows are built. All rows are built once, in the constructor.
 */
public class OakvilleProjectDetailsBudgetDatasource extends FreeFormReportDatasource
{
	// Types >= 7 refer to operating impact, types 0 - 6 refer to the standard capital cost budget
	//
	// Type 0 (the whole header) has exactly one row and no budget rows are built for it
	
	public static final int BUDGET_HEADER = 0;
	
	public static final int BUDGET_STATISTICS = 1;

	public static final int BUDGET_CAPITAL_COST = 2;
	public static final int BUDGET_PROGRAM_REVENUE = 3;
	public static final int BUDGET_CORPORATE_FINANCE = 4;
	public static final int BUDGET_FINANCE = 5;
	public static final int BUDGET_PROJECT_UNFUNDED = 6;
	
	public static final int OP_IMPACT_COST = 7;
	public static final int OP_IMPACT_REVENUE = 8;
	public static final int OP_IMPACT_NET = 9;
	
	private ProjectDetailsReportParams params = null; 
	private CapitalProject capitalProject = null;
	private List<ClassColumn> includedColumns = new ArrayList<ClassColumn>();

	// This is similar to includedColumns, only the values represent the column headers
	// (display name text), not the ClassColumns.  This list has the columns output in 
	// the order that they appear in the planning module
	private List<String> columnGroups = new ArrayList<String>();

	// Each row represents one group under a particular budget type (for example, a particular fund goes under CAPITAL COST, corp fin sources goes under CORPORATE FINANCE)
	private List<OBudgetRow> detailedRows = new ArrayList<OBudgetRow>();
	
	// This list can either represent one row (summary) or the detailedRows
	private List<OBudgetRow> workingRows = new ArrayList<OBudgetRow>();
	
	private int type = 0;
	private int index = -1;
	
	private Tree tree = null;
	
	private String groupTitle = "";
	
	/**
	 * Any exception is logged, not thrown, so a failure leaves whatever rows were built before it,
	 * possibly none. Type 0 stops after the column groups because it produces a single record with
	 * no rows.
	 */
	public OakvilleProjectDetailsBudgetDatasource(Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject project, int type, Tree tree)
	{
		super(application, locale);
		this.params = params;
		this.capitalProject = project;
		this.type = type;
		this.tree = tree;
		
		try
		{
			getIncludedClassColumns();
			if (type == BUDGET_HEADER)
			{
				return;
			}

			createRows();
		}
		catch (Exception ex)
		{
			getApplication().log(ex);
		}
	}
	
	private void createRows()
	{
		// Detail rows must exist first: every summary type sums the detail rows.
		createDetailRows();
		createWorkingRows();
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	
	protected void getIncludedClassColumns()
	{
		for (ClassColumn column : getParams().getModelDataSet().getCapitalClass().getClassColumns())
		{
			if (getParams().isClassColumnIncluded(column) == false)
			{
				continue;
			}
			
			getIncludedColumns().add(column);
		}
		
		// Sorting before grouping fixes the order of columnGroups, so every group index used by
		// the rows and by "Pos" fields depends on this order.
		Collections.sort(getIncludedColumns());
		
		// get column groups
		for (ClassColumn column : getIncludedColumns())
		{
			String group = getParams().getGroupName(column);
			
			if (getColumnGroups().contains(group))
			{
				// already got it
				continue;
			}
			
			getColumnGroups().add(group);
		}
	}

	protected List<ClassColumn> getClassColumnsForColumnGroup(String group)
	{
		List<ClassColumn> columns = new ArrayList<ClassColumn>();

		for (ClassColumn column : getIncludedColumns())
		{
			// Group names match case-insensitively here, while the lookups by group name elsewhere
			// use indexOf, which is case-sensitive.
			if (getParams().getGroupName(column).equalsIgnoreCase(group) == false)
			{
				continue;
			}

			columns.add(column);
		}

		return columns;
	}
	
	/**
	 * Returns the index into columnGroups, or -1 when the column is not included or its group name
	 * is blank. Callers skip cells that get -1.
	 */
	protected int getColumnGroupForClassColumn(int physicalColumnNo)
	{
		// First off, let's check to see if we're dealing with a cell on the operating impact cell data.  If we are, we might need to convert the
		// physicalColumnNo that operating impact uses to match the physical column no that the capital budget uses

		if (getType() >= OP_IMPACT_COST)
		{
			physicalColumnNo = convertOpImpactClassColumnToCapitalClassColumn(physicalColumnNo);
		}
		
		// Now we have the correct physicalColumnNo, let's see which group we have
		for (ClassColumn classColumn : getIncludedColumns())
		{
			if (classColumn.getPhysicalColNo() != physicalColumnNo)
			{
				continue;
			}

			String groupName = getParams().getGroupName(classColumn);
			if (groupName == null || groupName.trim().length() == 0)
			{
				return -1;
			}

			return getColumnGroups().indexOf(groupName);
		}

		return -1;
	}
	
	/**
	 * Maps an operating impact column to the capital column with the same column id, compared
	 * case-insensitively. The number comes back unchanged when the operating impact class has no
	 * such column or the capital class has no match.
	 */
	private int convertOpImpactClassColumnToCapitalClassColumn(int physicalColumnNo)
	{
		// Just to be safe, let's check to see if we are even dealing with the operating impact class
		ClassColumn opImpactCc = getParams().getModelDataSet().getOperatingImpactClass().getClassColumn(physicalColumnNo);
		if (opImpactCc == null)
		{
			return physicalColumnNo;
		}
		
		// Now, let's look it up in the capital class
		for (ClassColumn capitalCc : getParams().getModelDataSet().getCapitalClass().getClassColumns())
		{
			if (opImpactCc.getColumnId().equalsIgnoreCase(capitalCc.getColumnId()))
			{
				return capitalCc.getPhysicalColNo();
			}
		}
		
		return physicalColumnNo;
	}
	
	//----------------------------------------------------------------------------------------------------------------------

	private String getColumnHeader(String type, String id)
	{
		if (type.equalsIgnoreCase("Pos"))
		{
			try
			{
				// "Pos" ids are 1-based, so id "1" is group 0. A non-numeric id gives an empty
				// header.
				return getColumnHeaderByColumnGroupPos(Integer.parseInt(id) - 1);
			}
			catch (NumberFormatException ex)
			{
				return "";
			}
		}
		else if (type.equalsIgnoreCase("Grp"))
		{
			return getColumnHeaderByColumnGroupName(id);
		}
		
		return "";
	}
	
	private String getColumnHeaderByColumnGroupPos(int columnGroup)
	{
		if (columnGroup < 0 || columnGroup >= getColumnGroups().size())
		{
			return "";
		}
		
		String groupName = getColumnGroups().get(columnGroup);
		
		Year year = getParams().getYear();
		String yearToken = getLocalName("<year>");
		// The year token and "<nl>" markers in group names become the report year and line breaks
		// in the column header.
		groupName = CommonUtilities.replaceYearToken(year.getYear(), yearToken, groupName);

		groupName = groupName.replace("<nl>", "\n");
		
		return groupName;
	}
	
	private String getColumnHeaderByColumnGroupName(String groupName)
	{
		int i = getColumnGroups().indexOf(groupName);
		if (i < 0)
		{
			return "";
		}
		
		return getColumnHeaderByColumnGroupPos(i);
	}
	
	//----------------------------------------------------------------------------------------------------------------------

	protected void createDetailRows()
	{
		// Cleared first so that a rebuild does not add the rows twice.
		getDetailedRows().clear();
		
		CellData cellData = getCapitalProject().getCapitalProjectInfo().getProjectCellData();
		if (getType() >= OP_IMPACT_COST)	// if we're dealing w/ op impact
		{
			// Operating impact types read a different cell set, chosen by the report's version,
			// operating impact class and year.
			cellData = getCapitalProject().getCapitalProjectInfo().getOpImpactCellData(getParams().getVersion(), getParams().getModelDataSet().getOperatingImpactClass(), getParams().getYear());
		}
		
		// Get the rows that correspond to 'grouping code'
		// These will be the categories in my DetailedRow list
		
		for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot()))
		{
			// Only nodes on level 2 are used
			TreeNode tn = tnc.getTreeNode();
			// Only level-2 nodes become rows; the position of their level-1 parent decides the
			// budget type.
			if (tn == null || tn.getLevelNo() != 2)
			{
				continue;
			}
			
			TreeNode parentNode = tnc.getParentTreeNodeContainer().getTreeNode();
			if (parentNode == null)
			{
				continue;
			}
			
			List<ElementItem> categories = new ArrayList<ElementItem>();
			
			for (TreeNodeContainer tncItem : tnc.getElementChildren())
			{
				categories.add(tncItem.getTreeNode().getElementItem());
			}
			
			// The group title is taken only from a parent that maps to this datasource's own type.
			// Types 5, 6 and 9 set their titles in createWorkingRows instead.
			if ((parentNode.getSeqWithinParent() + 1) == getType() && getType() <= BUDGET_CORPORATE_FINANCE)
			{
				groupTitle = parentNode.toString();
			}
			
			if ((parentNode.getSeqWithinParent() + 3) == getType() && getType() >= OP_IMPACT_COST)
			{
				groupTitle = parentNode.toString();
			}
			
			// Parent positions 0-3 map to types 1-4, and positions 4 and up skip types 5 and 6.
			// For example, position 2 gives 3 (program revenue) and position 5 gives 8 (operating
			// impact revenue).
			int rowType = (parentNode.getSeqWithinParent() < 4) ? (parentNode.getSeqWithinParent() + 1) : (parentNode.getSeqWithinParent() + 3);
			
			OBudgetRow row = new OBudgetRow(rowType, tn.toString(), categories, getColumnGroups().size());
			// A row that OBudgetRow considers equal to one already added is dropped, so only the
			// first is kept.
			if (getDetailedRows().contains(row))
			{
				continue;
			}
			
			getDetailedRows().add(row);
		}

		// Now that we have the categories, we can go thru all our cell entries and place them in the proper position in the proper OBudgetRow
		// Check that a category code is in a category
		// Then check if the cell is in a column
		// Increment the proper group
		
		if (cellData == null || cellData.getCellKeysList() == null)
		{
			return;
		}
		
		for (CellKey cellKey : cellData.getCellKeysList())
		{
			Element categoryElement = getParams().getModelDataSet().getCategoryElement();
			ElementItem category = cellKey.getSegmentItem(categoryElement);
			if (category == null)
			{
				continue;
			}
			
			OBudgetRow budgetRow = null;
			// A category counts only toward the first row that lists it.
			for (OBudgetRow row : getDetailedRows())
			{
				if (row.getCategories().contains(category))
				{
					budgetRow = row;
					break;
				}
			}
			
			if (budgetRow == null)
			{
				continue;
			}
			
			// Statistics, capital cost and operating impact cost keep their stored sign. All other
			// types are negated, so a stored 500 becomes -500.
			double rev = -1;
			if (budgetRow.getBudgetType() == BUDGET_STATISTICS || budgetRow.getBudgetType() == BUDGET_CAPITAL_COST || budgetRow.getBudgetType() == OP_IMPACT_COST)
			{
				rev = 1;
			}
			
			for (Cell cell : cellKey.getCellItemBalance().getCells())
			{
				if (cell.getCellType() != Cell.CELL_TYPE_NUMBER)
				{
					continue;
				}
				
				int gi = getColumnGroupForClassColumn(cell.getPhysicalColNo());
				if (gi < 0)
				{
					continue;
				}
				
				double value = cell.getAmount() * rev;
				
				// Round each value before it is added, so the row total matches the sum of the shown values
				value = CommonUtilities.round(value, 0);
					
				budgetRow.setIncrementValueAt(gi, value);
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------

	private void createWorkingRows()
	{
		// In the default case workingRows becomes the detailedRows list itself, so clearing it on
		// a later call would also empty the detail rows.
		workingRows.clear();
		
		// Create the summary row, if required.  Otherwise, use the detailedRows
		
		switch (getType())
		{
			case OakvilleProjectDetailsBudgetDatasource.BUDGET_STATISTICS:
			case OakvilleProjectDetailsBudgetDatasource.BUDGET_CAPITAL_COST:
			case OakvilleProjectDetailsBudgetDatasource.BUDGET_PROGRAM_REVENUE:
			case OakvilleProjectDetailsBudgetDatasource.BUDGET_CORPORATE_FINANCE:
			case OakvilleProjectDetailsBudgetDatasource.OP_IMPACT_COST:
			case OakvilleProjectDetailsBudgetDatasource.OP_IMPACT_REVENUE:
				for (OBudgetRow row : getDetailedRows())
				{
					if (row.getBudgetType() == getType())
					{
						workingRows.add(row);
					}
				}
				
				break;
				
			case OakvilleProjectDetailsBudgetDatasource.BUDGET_FINANCE:
				// Need to create one row - 'financing'.  All values for ccf and prrev will be grouped into one row
				groupTitle = "Financing";
				OBudgetRow totalRow = new OBudgetRow(OakvilleProjectDetailsBudgetDatasource.BUDGET_FINANCE, "", null, getColumnGroups().size());
				
				for (OBudgetRow row : getDetailedRows())
				{
					if (row.getBudgetType() != OakvilleProjectDetailsBudgetDatasource.BUDGET_PROGRAM_REVENUE &&
						row.getBudgetType() != OakvilleProjectDetailsBudgetDatasource.BUDGET_CORPORATE_FINANCE)
					{
						continue;
					}
					
					for (int i=0; i<getColumnGroups().size(); i++)
					{
						totalRow.setIncrementValueAt(i, row.getValueAt(i));
					}
				}
				
				workingRows.add(totalRow);
				break;
			case OakvilleProjectDetailsBudgetDatasource.BUDGET_PROJECT_UNFUNDED:
				// Need to create one row - 'unfunded'.  Capital cost - prr - ccf
				groupTitle = "Portion of Project Unfunded(+)";
				OBudgetRow unfundedRow = new OBudgetRow(OakvilleProjectDetailsBudgetDatasource.BUDGET_PROJECT_UNFUNDED, "", null, getColumnGroups().size());
				
				for (OBudgetRow row : getDetailedRows())
				{
					int type = row.getBudgetType();
					if (type != OakvilleProjectDetailsBudgetDatasource.BUDGET_CAPITAL_COST &&
						type != OakvilleProjectDetailsBudgetDatasource.BUDGET_PROGRAM_REVENUE &&
						type != OakvilleProjectDetailsBudgetDatasource.BUDGET_CORPORATE_FINANCE)
					{
						continue;
					}
					
					// Capital cost is added and the other two are subtracted. For example, capital
					// cost 1000, program revenue 300 and corporate finance 200 leave 500 unfunded.
					int rev = (type == OakvilleProjectDetailsBudgetDatasource.BUDGET_CAPITAL_COST) ? 1 : -1;
					for (int i=0; i<getColumnGroups().size(); i++)
					{
						unfundedRow.setIncrementValueAt(i, row.getValueAt(i) * rev);						
					}
				}
				
				workingRows.add(unfundedRow);
				break;
				
			case OakvilleProjectDetailsBudgetDatasource.OP_IMPACT_NET:
				// Need to create one row - 'net operating impact' - op impact expense - op impact revenue
				groupTitle = "Net Operating Impact";
				OBudgetRow impactRow = new OBudgetRow(OakvilleProjectDetailsBudgetDatasource.OP_IMPACT_NET, "", null, getColumnGroups().size());
				
				for (OBudgetRow row : getDetailedRows())
				{
					int type = row.getBudgetType();
					if (type != OakvilleProjectDetailsBudgetDatasource.OP_IMPACT_COST &&
						type != OakvilleProjectDetailsBudgetDatasource.OP_IMPACT_REVENUE)
					{
						continue;
					}
					
					// Cost minus revenue. For example, 800 and 300 give 500.
					int rev = (type == OakvilleProjectDetailsBudgetDatasource.OP_IMPACT_COST) ? 1 : -1;
					for (int i=0; i<getColumnGroups().size(); i++)
					{
						impactRow.setIncrementValueAt(i, row.getValueAt(i) * rev);						
					}
				}
				
				workingRows.add(impactRow);
				break;

			default:
				// Only types outside 0-9 reach this case, because type 0 never builds rows.
				workingRows = getDetailedRows();
				break;			
		}		
	}
	
	//----------------------------------------------------------------------------------------------------------------------

	private double getCellValue(OBudgetRow budgetRow, String type, String id)
	{
		if (type.equalsIgnoreCase("Pos"))
		{
			try
			{
				// Same 1-based "Pos" ids as the column headers. A bad id, or a group name that is
				// not found, gives 0.
				return budgetRow.getValueAt(Integer.parseInt(id) - 1);
			}
			catch (NumberFormatException ex)
			{
				return 0;
			}
		}
		else if (type.equalsIgnoreCase("Grp"))
		{
			int i = getColumnGroups().indexOf(id);
			if (i < 0)
			{
				return 0;
			}
			
			return budgetRow.getValueAt(i);
		}
		
		return 0;
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------
	// JRDataSource Implementation
	//----------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------
	
	private OBudgetRow getCurrentRow()
	{
		// Null before the first next() and after the last row.
		if (index < 0 || index >= workingRows.size())
		{
			return null;
		}
		
		return workingRows.get(index);
	}
	
	/**
	 * Type 0 yields exactly one record. Every other type yields one record per working row.
	 */
	public boolean next() throws JRException
	{
		index++;

		if (type == 0)
		{
			if (index == 0)
			{
				return true;
			}
			
			return false;
		}
		
		return (index < workingRows.size());
	}
	
	public void moveFirst() throws JRException
	{
		// Rewinds only; the rows are not rebuilt.
		index = -1;
	}
	
	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		String[] keys = splitFieldName(field);
		
		// The fields up to BudColHdr are answered for every type, even when there is no current
		// row.
		if (keys[0].equalsIgnoreCase("BudgetType"))
		{
			return getType();
		}
		
		if (keys[0].equalsIgnoreCase("TotalBudgetString"))
		{
			// The unfunded and net totals use their title as it stands; the other types get a
			// "TOTAL " prefix.
			if (getType() == OP_IMPACT_NET || getType() == BUDGET_PROJECT_UNFUNDED)
			{
				return groupTitle.toUpperCase();
			}
			else
			{
				return "TOTAL " + groupTitle.toUpperCase();
			}
		}
		
		if (keys[0].equalsIgnoreCase("HighlightTotal"))
		{
			return (getType() == BUDGET_CAPITAL_COST || getType() == BUDGET_FINANCE || getType() == OP_IMPACT_NET);
		}
		
		if (keys[0].equalsIgnoreCase("PrintHeader"))
		{
			return (getType() == BUDGET_CAPITAL_COST || getType() == OP_IMPACT_COST);
		}
		
		if (keys[0].equalsIgnoreCase("Header"))
		{
			return (getType() == BUDGET_CAPITAL_COST) ? "PROJECT BUDGET" : ((getType() == OP_IMPACT_COST) ? "OPERATING IMPACT" : "");
		}
		
		if (keys[0].equalsIgnoreCase("BudColHdr"))
		{
			return getColumnHeader(keys[1], keys[2]);
		}
		
		// Everything else below has no meaning when type = BUDGET_HEADER
		
		if (type == BUDGET_HEADER)
		{
			return super.getFieldValue(field);
		}
		
		OBudgetRow budgetRow = getCurrentRow();
		if (budgetRow == null)
		{
			return super.getFieldValue(field);
		}

		if (keys[0].equalsIgnoreCase("BudRowTitle"))
		{
			if (keys[1].equalsIgnoreCase("Summ"))
			{
				return groupTitle.toUpperCase();
			}
			if (keys[1].equalsIgnoreCase("Grp"))
			{
				return budgetRow.getGroupName();
			}
		}

		
		if (keys[0].equalsIgnoreCase("BudCellValue"))
		{
			double cellValue = getCellValue(budgetRow, keys[1], keys[2]);
			// A zero is returned as null so that the report cell prints blank, not 0.
			if (cellValue == 0)
			{
				return null;
			}
			
			return cellValue;
		}
		
		if (keys[0].equalsIgnoreCase("BudRowTotal"))
		{
			double total = budgetRow.getTotal();
			if (total == 0)
			{
				return null;
			}
			
			return total;
		}

		return super.getFieldValue(field);
	}


	//----------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------
	// Getters/Setters
	//----------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------

	public int getType()
	{
		return type;
	}

	public List<OBudgetRow> getDetailedRows()
	{
		return detailedRows;
	}

	public void setDetailedRows(List<OBudgetRow> detailedRows)
	{
		this.detailedRows = detailedRows;
	}

	public ProjectDetailsReportParams getParams()
	{
		return params;
	}

	public List<String> getColumnGroups()
	{
		return columnGroups;
	}

	public List<ClassColumn> getIncludedColumns()
	{
		return includedColumns;
	}

	public void setIncludedColumns(List<ClassColumn> includedColumns)
	{
		this.includedColumns = includedColumns;
	}

	public CapitalProject getCapitalProject()
	{
		return capitalProject;
	}
}
