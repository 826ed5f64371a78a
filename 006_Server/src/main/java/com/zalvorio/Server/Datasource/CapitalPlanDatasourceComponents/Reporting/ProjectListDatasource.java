package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Report datasource that builds one row per capital project with its expenditure and fund group
 * amounts, department and priority, then serves them to the report engine row by row.
 */
public class ProjectListDatasource extends FreeFormReportDatasource
{	
	//ProjectListRow the very core of this class
	//a list of Rows with details for a project
	private int index = -1;
	private CapitalReportParams params; 
	private FreeFormReport report;
	
	private List<ProjectListRow> projectRows = new ArrayList<ProjectListRow>();
	
	//passed directly in e.g. for "Capital Project priority..." or similar
	private String title = "";
	
	// CONSTRUCTOR
	/**
	 * Create the rows and sort them
	 * @param app
	 * @param locale
	 * @param report
	 */
	public ProjectListDatasource (Application app,
			Locale locale,
			FreeFormReport report)
	{
		super (app, locale);
		this.params = (CapitalReportParams) report.getParams();
		this.report = report;
		// Rows are built and given their natural sort here; factories may re-sort the same list
		// afterwards with another comparator.
		createRows ();
		sortRows ();
	}

	/**
	 * Create the rows
	 */
	protected void createRows ()
	{
		getProjectRows ().clear ();

		// group 1 shows the expenditure groups as columns, otherwise the finance groups
		String categoryCode = (params.getGroup () == 1) ? "expenditure" : "revenue";
		// Column count matches the group type chosen above: expenditure groups when group is 1,
		// finance groups otherwise.
		int noFundGroups = (params.getGroup () == 1) ? 
				params.getModelDataSet ().getChart ().getExpenditures ().size () : params.getModelDataSet ().getChart ().getFinances ().size ();

		Attribute departmentAttribute = params.getModelDataSet ().getAttributes ().getDepartmentRankingAttribute ();
		Year year = params.getYear ();
		// When priorities are not year specific, weights are read from the general year, not the
		// report year.
		if (!params.getModelDataSet ().getMapping ().isPrioritiesYearSpecific ())
		{	
			year = Year.createGeneralYear ();
		}
		List<Priority> priorities = params.getModelDataSet ().getPriorities ().getPriorities ();
		for (CapitalProject project : params.getProjects ())
		{	
			ProjectListRow plRow = new ProjectListRow (project, noFundGroups);
			getProjectRows ().add (plRow);

			// Projects without cell data keep all amounts at zero and are dropped later by
			// removeZeroRows.
			if (project.getCapitalProjectInfo ().getProjectCellData ()!=null)
			{	allocateAmounts (plRow, project.getCapitalProjectInfo ().getProjectCellData ().getCellKeysList ());
			}

			int w = project.getCapitalProjectInfo ().getProjectPriorities ().getProjectWeight (year, priorities);
			plRow.setPriority (w);

			// Every row starts with an "<Undefined>" department so rows without a matching
			// relationship still sort and print.
			plRow.setDeptItem (new ElementItem (Element.placeHolderElement, getLocalName ("<Undefined>"), getLocalName ("<Undefined>")));
			plRow.setDepartment (plRow.getDeptItem ().getDescription ());
			// attribute type 0: department given by an element item
			if (departmentAttribute!=null && departmentAttribute.getType ()==0)
			{	Element relElement = departmentAttribute.getRelatedElement ();
				Vector<ElementItem> relItems = project.getElementItemRelationships ();
				// If several items belong to the related element, the last match wins.
				for (ElementItem ei : relItems)
				{	if (!ei.getElement ().equals (relElement)) continue;
					plRow.setDepartment (ei.getElementItemDescription ());
					plRow.setDeptItem (ei);
				}
			}



			// attribute type 1: department given by a tree node
			if (departmentAttribute!=null && departmentAttribute.getType ()==1)
			{	TreeNode dummy = new TreeNode (Tree.placeHolderTree, 0);
				dummy.setNodeDescription (getLocalName ("<Undefined>"));
				plRow.setDeptNode (dummy);
				plRow.setDepartment (dummy.getNodeDescription ());
				Tree relTree = departmentAttribute.getRelatedTree ();
				Vector<TreeNode> treeNodes = project.getElementTreeRelationships ();
				// Null nodes are skipped; the last node of the related tree wins.
				for (TreeNode tn : treeNodes)
				{	if (tn==null) continue;
					if (!tn.getTree ().equals (relTree)) continue;
					plRow.setDepartment (tn.getNodeDescription ());
					plRow.setDeptNode (tn);
				}
			}
		}

		// Zero rows are removed before the empty check, so a list of only zero rows also ends up
		// as a single "No Data" row.
		removeZeroRows ();
		// The report always receives at least one row; the placeholder project carries zero
		// amounts.
		if (getProjectRows ().size ()==0)
		{	ProjectListRow dummy = new ProjectListRow (new CapitalProject (new ElementItem (Element.placeHolderElement, getLocalName ("No Data"))), noFundGroups);
			getProjectRows ().add (dummy);
		}
	}
	
	/**
	 * clean up zero rows
	 */
	protected void removeZeroRows ()
	{
		// remove zero amount rows
		for (ProjectListRow plRow : new ArrayList<ProjectListRow> (getProjectRows ()))
		{	if (plRow.isZeroRow())
			{	getProjectRows().remove (plRow);
			}
		}
	}
	
	
	/**
	 * Create a ProjectListRow for a project that is used only for the ranking alignment
	 * @param project
	 * @param departmentAttribute
	 * @param ts
	 * @return
	 */
	private static ProjectListRow createProjectListRowForRanking (CapitalProject project, Attribute departmentAttribute, MessageTranslator ts)
	{
		// Zero fund columns, since these rows are only sorted and never show amounts.
		ProjectListRow plRow = new ProjectListRow (project, 0);		// just ranking alignment, so no funds
		plRow.setDeptItem (new ElementItem (Element.placeHolderElement, ts.getLocalName ("<Undefined>"), ts.getLocalName ("<Undefined>")));
		plRow.setDepartment (plRow.getDeptItem ().getDescription ());
		if (departmentAttribute!=null && departmentAttribute.getType ()==0)
		{	Element relElement = departmentAttribute.getRelatedElement ();
			Vector<ElementItem> relItems = project.getElementItemRelationships ();
			for (ElementItem ei : relItems)
			{	if (!ei.getElement ().equals (relElement)) continue;
				plRow.setDepartment (ei.getElementItemDescription ());
				plRow.setDeptItem (ei);
			}
		}
		if (departmentAttribute!=null && departmentAttribute.getType ()==1)
		{	TreeNode dummy = new TreeNode (Tree.placeHolderTree, 0);
			dummy.setNodeDescription (ts.getLocalName ("<Undefined>"));
			plRow.setDeptNode (dummy);
			plRow.setDepartment (dummy.getNodeDescription ());
			Tree relTree = departmentAttribute.getRelatedTree ();
			Vector<TreeNode> treeNodes = project.getElementTreeRelationships ();
			for (TreeNode tn : treeNodes)
			{	if (tn==null) continue;
				if (!tn.getTree ().equals (relTree)) continue;
				plRow.setDepartment (tn.getNodeDescription ());
				plRow.setDeptNode (tn);
			}
		}
		return plRow;
	}

	/** 
	 * realign ranking based on list of projects
	 * @param projects
	 * @param departmentAttribute
	 * @param ts
	 */
	public static void realignRanking (List<CapitalProject> projects, Attribute departmentAttribute, MessageTranslator ts) 
	{
		//to sort projects, we need projectListRows
		List<ProjectListRow> rr = new ArrayList<ProjectListRow> ();
		for (CapitalProject project : projects)
		{	ProjectListRow row = createProjectListRowForRanking (project, departmentAttribute, ts);
			rr.add (row);
		}
		// now realign the rankings of the projects which we passed in
		realignRanking (rr);
	}

	/** 
	 * realign ranking!
	 */
	public static void realignRanking (List<ProjectListRow> rr )
	{// now sort and realign the global ranking here
		// Global ranks are handed out 1..n in comparator order and written back into each project.
		Collections.sort (rr, new ProjectListRow.GlobalRankComparator ());
		int rank = 1;
		for (ProjectListRow row : rr)
		{	//set the new global ranking	
			CapitalProject capitalProject = row.getCapitalProject();
			capitalProject.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(rank++);
		}

		//now sort and realign the department rankings below
		Collections.sort(rr, new ProjectListRow.DeptRankComparator());
		// Department ranks restart at 1 whenever the department item or node changes, so rows must
		// be sorted by department first.
		rank = 1;
		ElementItem eItem = ElementItem.getPlaceHolder ();
		TreeNode tNode = TreeNode.getPlaceHolder ();
		
		for (ProjectListRow row : rr)
		{	
			// Rows lacking either a department item or node are skipped and keep their old
			// department ranking.
			if (row.getDeptItem () == null) continue;
			if (row.getDeptNode () == null) continue;
			// Both item and node are compared because only one of them comes from the attribute;
			// the other stays at its placeholder or default.
			if (!row.getDeptItem ().equals (eItem) || !row.getDeptNode ().equals (tNode)) 
			{	rank=1;
				tNode = row.getDeptNode ();
				eItem = row.getDeptItem ();
			}
			CapitalProject capitalProject = row.getCapitalProject();
			capitalProject.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking (rank++);
			
		}
	}

	/**
	 * sort the rows which was created/retrieved
	 */
	protected void sortRows () 
	{	Collections.sort (getProjectRows ());
	}

	/**
	 * Returns the live list; factories sort it in place to change row order.
	 */
	public List<ProjectListRow> getProjectRows ()
	{	return projectRows;
	}			

	/**
	 * Allocate the amounts for the project to the relevant classcolumns
	 * @param plRow
	 * @param keys
	 */
	protected void allocateAmounts (ProjectListRow plRow, Collection<CellKey> keys)
	{	
		plRow.setKeys (keys);	// set it in the row

		List<ChartElement> expGroups = params.getModelDataSet ().getChart ().getExpenditures ();
		List<ChartElement> fundGroups = params.getModelDataSet ().getChart ().getFinances ();
		// Groups are sorted in place, so positions used below follow the sorted order of the
		// model's own lists.
		Collections.sort (expGroups);
		Collections.sort (fundGroups);

		// Expenditure groups are tried before finance groups; the first group whose ranges hold
		// the category wins.
		List<ChartElement> allGroups = new ArrayList<ChartElement> (expGroups);
		allGroups.addAll (fundGroups);

		for (CellKey cellKey : keys)
		{	Element categoryElement = params.getModelDataSet ().getCategoryElement ();
			ElementItem category = cellKey.getSegmentItem (categoryElement);
			if (category == null) continue;
			// The element is set on the item so the range check compares against the category
			// element.
			category.setElement (categoryElement);

			// match with chart group
			ChartElement rowGroupElement = null;
			int groupPos = 0;
			for (ChartElement group : allGroups)
			{	List<Range> groupRanges = group.getElementRanges (); 
				if (!RangeUtilities.isElementItemInRange (category, groupRanges)) continue;
				rowGroupElement = group;
				// Position stays 0 for groups that are not columns in this mode; their amounts go
				// to the expenditure total instead.
				if (params.getGroup () == 0 && !group.isExpenditure ())
				{	groupPos = fundGroups.indexOf (group);
				}
				if (params.getGroup () == 1 && group.isExpenditure ())
				{	groupPos = expGroups.indexOf (group);
				}
				break;
			}
			if (rowGroupElement == null) continue;

			// now go through the values and allocate as required by project type
			for (Cell cell : cellKey.getCellItemBalance ().getCells ())
			{	if (cell.getCellType () != 1) 
				{	continue;
				}

				double value = cell.getAmount ();
				ClassColumn cc = new ClassColumn (params.getModelDataSet ().getCapitalClass (), "", cell.getPhysicalColNo ());
				// Columns not selected in the report params are ignored.
				if (!params.getClassColumns ().contains (cc)) continue;

				if (params.getGroup() == 0)
				{	if (rowGroupElement.isExpenditure ())
					{	plRow.addExpenditure (value);
					}
					else 
					{	plRow.addFundAmount (groupPos, -value);		// opposite sign...
					}
				}
				if (params.getGroup() == 1)
				{	if (rowGroupElement.isExpenditure ())
					{	plRow.addFundAmount (groupPos, value);
					}
					else 
					{	plRow.addExpenditure (-value);		// opposite sign...
					}
				}
			}			
		}
	}

	/**
	 * Get a string composite of forecast periods
	 * @return
	 */
	private String getForecastPeriods ()
	{	StringBuffer out = new StringBuffer ();
		Year year = params.getYear ();
		String yearToken = getLocalName ("<year>");
		for (ClassColumn cc : params.getClassColumns ())
		{	String period = cc.getColumnId ();
			period = CommonUtilities.replaceYearToken (year.getYear (), yearToken, period);
			out.append (period + " ");
		}
		return out.toString ();
	}

	
	/**
	 * a helper function to resolve the limiting attribute fields
	 * @param key
	 * @return
	 */
	private String getLimitingAttributes (String key)
	{
		// With no current row every limiting attribute field is empty.
		if (getCurrentRow() == null) return ""; // no rows return empty string on all fields
		if (!params.isFilterByAttribute ()) return "";

		List<ProjectAttribute> limits = params.getAttributeFilters ();
		// The description fields need no translator, so they are resolved before the translator
		// check.
		if (key.equalsIgnoreCase ("AttLimit_1_Desc") && limits.size () >= 1) return limits.get (0).getAttribute ().getDescription ();
		if (key.equalsIgnoreCase ("AttLimit_2_Desc") && limits.size () >= 2) return limits.get (1).getAttribute ().getDescription ();

		if (getTranslator()==null) return "";

		Vector<ElementItem> itemRels = params.getItemRelsForAttributes ();
		Vector<TreeNode> nodeRels = params.getNodeRelsForAttributes ();
		if (key.equalsIgnoreCase ("AttLimit_1") && limits.size () >= 1) return limits.get (0).toString (getTranslator(), nodeRels, itemRels);
		if (key.equalsIgnoreCase ("AttLimit_2") && limits.size () >= 2) return limits.get (1).toString (getTranslator(), nodeRels, itemRels);
		return "";
	}
	
	/**
	 * get current row or NULL
	 * @return
	 */
	protected ProjectListRow getCurrentRow()
	{
		// Returns null before the first next call and after the last row.
		if (index >= 0 && index < getProjectRows().size())
			return getProjectRows().get(index);
		return null;
	}
	
	/**
	 * get the column header for the group, which is an expenditure/finance group
	 * @param columnIndex starting at 0
	 * @return
	 */
	private String getGroupColumnHeader(int columnIndex)
	{	List<ChartElement> groups = 
			(params.getGroup() == 1)?
					params.getModelDataSet().getChart().getExpenditures():
						params.getModelDataSet().getChart().getFinances();
	
		if (columnIndex >= 0 && columnIndex < groups.size()) return groups.get(columnIndex).getDescription();
		return "";
	}
	
	/**
	 * get the column header by type ("Pos" or "Pos+") and position in id, counting from 1
	 * @param type
	 * @param id
	 * @return
	 */
	private String getColumnHeader(String type, String id)
	{
		try {
			// Field ids count from 1; e.g. id "2" reads column index 1.
			int colIndex = Integer.parseInt(id) - 1;	// count from 0

			if (type.equalsIgnoreCase("Pos")) // get column header by finance position
			{	return getGroupColumnHeader (colIndex);
			}
			else if (type.equalsIgnoreCase("Pos+")) // get column header by finance position incl and remaining funds
			{	int groupCount = (params.getGroup() == 1)?
						params.getModelDataSet().getChart().getExpenditures().size():
							params.getModelDataSet().getChart().getFinances().size();
				
				// With 4 groups, "Pos+" with id 4 gives the last group name, id 1-3 give "Other
				// funds", id 5 or more gives "".
				if (colIndex == groupCount - 1) return getGroupColumnHeader(colIndex);		// last one
				else if (colIndex > groupCount - 1) return "";								// none
				return getLocalName ("Other funds");										// remainings
			}
			else return "";
		}
		catch (NumberFormatException ex) { return "";}
	}
	
	/**
	 * formations of "Exp", "Pos", "Pos+" and "Id" with id
	 * @param projectRow
	 * @param type
	 * @param id
	 * @return
	 */
	private double getCellValue(ProjectListRow projectRow, String type, String id)
	{	// plain expenditures
		// Unknown types and unmatched ids give 0.0.
		if (type.equalsIgnoreCase("Exp")) 
		{	return projectRow.getExpAmt();
		}
		else if (type.equalsIgnoreCase("Pos")) // consider id as the position
		{	try {	return projectRow.getFundValueAt(Integer.parseInt(id) - 1);}
		 			catch (Exception ex) {getApplication().log(ex); return 0.0;} 
		} 
		else if (type.equalsIgnoreCase("Pos+"))  // consider id as the position-1 to last
		{	try {	
				// Sums from the given position to the last fund column; with 4 columns and id "3",
				// columns 2 and 3 are added.
				int pos = Integer.parseInt(id) - 1;
				int max = projectRow.getFundColumnCount() - 1;
				double val = 0.0;
				while (pos <= max) val += projectRow.getFundValueAt (pos++);
				return val;
			} catch (Exception ex) {getApplication().log(ex); return 0.0;}  
		}
		else if (type.equalsIgnoreCase("Id"))
		{	// consider id as the fund group description
			List<ChartElement> fundGroups = params.getModelDataSet ().getChart ().getFinances ();
			int i = 0;
			// Matches against finance group names even when group is 1, in which case columns hold
			// expenditure groups.
			for (ChartElement ce : fundGroups)
			{	if (ce.getDescription ().equalsIgnoreCase (id)) 
					return projectRow.getFundValueAt (i); 
				i++;
			}
		}
		return 0.0;
	}

	/**
	 * iterate through rows
	 */
	@Override
	public boolean next() throws JRException 
	{		
		// Returns false once index passes the last row; the index keeps growing on further calls.
		index++;
		return (index < getProjectRows ().size());
	}
	
	/**
	 * reset the iterator
	 */
	public void moveFirst () throws JRException 
	{	index = -1;
	}

	
	/**
	 * get the value for the field
	 */
	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		String[] keys = super.splitFieldName (field);
		
		if (keys [0].equalsIgnoreCase ("Title"))
		{	return getTitle ();
		}
		if (keys [0].equalsIgnoreCase ("FcstPeriods"))
		{	return getForecastPeriods ();
		}
		
		// Any field name containing "attlimit" goes here, whatever case is used.
		if (keys [0].toLowerCase ().contains ("attlimit"))
		{	return getLimitingAttributes (keys [0]);
		}
		
		if (keys [0].equalsIgnoreCase ("ColHdr"))
		{	return getColumnHeader(keys [1], keys [2]);
		}
		if (keys [0].equalsIgnoreCase ("Version"))
		{	return params.getVersion().getVersionId();
		}
		if (keys [0].equalsIgnoreCase ("Year"))
		{	return params.getYear().getYear();
		}
		if (keys [0].equalsIgnoreCase ("_Expenditures"))
		{	return (params.getGroup() == 0) ? 
					getTranslator().getLocalName("Expenditures") : getTranslator().getLocalName("Financing");
		}
		
		// row specific -- below here
		ProjectListRow projectRow = getCurrentRow();
		// Fields below need a row; when there is none the base class resolves them.
		if (projectRow == null) return super.getFieldValue(field);
			
		if (keys [0].equalsIgnoreCase ("ProjectId"))
		{	return projectRow.getCapitalProject ().getMaskedElementItem ();
		}
		if (keys [0].equalsIgnoreCase ("ProjectDesc"))
		{	return projectRow.getCapitalProject ().getElementItemDescription ();
		}
		if (keys [0].equalsIgnoreCase ("Priority"))
		{	return projectRow.getPriority();
		}
		if (keys [0].equalsIgnoreCase ("GlobalRank"))
		{	return projectRow.getGlobalRanking();
		}
		
		if (keys [0].equalsIgnoreCase ("DeptRank"))
		{	return projectRow.getDeptRanking();
		}
		
		if (keys [0].equalsIgnoreCase ("Department"))
		{	return projectRow.getDepartment();
		}
		
		if (keys [0].equalsIgnoreCase ("CellValue"))
		{	return getCellValue(projectRow, keys [1], keys [2]);
		}
		
		if (keys [0].equalsIgnoreCase ("RowTotal"))
		{	return projectRow.getFundTotal();
		}
		
		// Always the finance group count, regardless of the group setting.
		if (keys [0].equalsIgnoreCase("FundGroupCount")) 
		{	return params.getModelDataSet().getChart().getFinances().size();
		}
		
		return super.getFieldValue(field);
	}

	
	/**
	 * get the displayed title for the report
	 * @return
	 */
	public String getTitle() 
	{
		return title;
	}

	/**
	 * set the displayed title for the report
	 * @param title
	 */
	public void setTitle(String title) 
	{
		this.title = title;
	}

	public CapitalReportParams getParams ()
	{	return params; 
	}

	public int getIndex()
	{
		return index;
	}

}
