/*
 * Builds the row data for a draft capital budget report, served to JasperReports through the
 * JRField interface. The constructor reads CapitalReportParams from the report and calls
 * createRows and then sortRows. createRows builds one ProjectDraftRow per project, with eight
 * summed amounts, a priority weight and a department, and then drops empty rows. The report engine
 * walks the rows with next() and moveFirst() and calls getFieldValue for each field. Title,
 * AttLimit, Version and Year are answered whatever the cursor position; project fields come from
 * the row at index and fall back to the superclass outside a row.
 */
package com.zalvorio.AddIns.Sarnia.Report;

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

public class ProjectDraftDatasource
	extends FreeFormReportDatasource {

	/**
	 * Row cursor; -1 means before the first row, so next() must run once before row fields
	 * resolve.
	 */
	private int index = -1;
	private CapitalReportParams params;
	private FreeFormReport report;
	/**
	 * Live list filled by createRows; the factory sorts this same list in place, which changes the
	 * order next() walks.
	 */
	private List<ProjectDraftRow> projectRows = new ArrayList<ProjectDraftRow>();
	private String title = "";


	public ProjectDraftDatasource(Application application, Locale locale,FreeFormReport report) {
		super(application, locale);
		params = (CapitalReportParams)report.getParams();
		this.report = report;
		// Must come after params is assigned, since createRows reads every input from params.
		createRows();
		sortRows();
	}

	// recreates the data for all projects
	protected void createRows() {
		// Cleared first so that calling createRows again rebuilds the rows instead of appending
		// duplicates.
		getProjectDraftRows().clear();

		Attribute departmentAttribute = params.getModelDataSet().getAttributes().getDepartmentRankingAttribute();

		for (CapitalProject project : params.getProjects() ) {
			// Every project gets a row here; empty rows are only removed after the loop.
			ProjectDraftRow pRow = new ProjectDraftRow(project, 0);
			getProjectDraftRows().add(pRow);
			// Projects without cell data keep all eight amounts at zero, so the zero-row pass
			// drops them unless the row has a comment.
			if (project.getCapitalProjectInfo().getProjectCellData() != null) {
				allocateAmounts(pRow, project.getCapitalProjectInfo().getProjectCellData().getCellKeysList());
			}
			Year year = params.getYear();
			// When priorities are not year specific, the weight is computed against the general
			// year instead of the report year.
			if (!params.getModelDataSet().getMapping().isPrioritiesYearSpecific()) {
				year = Year.createGeneralYear();
			}
			List<Priority> priorities = params.getModelDataSet().getPriorities().getPriorities();
			int w = project.getCapitalProjectInfo().getProjectPriorities().getProjectWeight(year, priorities);
			pRow.setPriority(w);
			// Placeholder department "<Undefined>" stays on the row unless a matching relationship
			// is found below.
			pRow.setDeptItem(new ElementItem(Element.placeHolderElement, getLocalName("<Undefined>")));
			pRow.setDepartment(pRow.getDeptItem().getDescription());
			// department attribute related to an element
			if(departmentAttribute != null && departmentAttribute.getType() == 0) {
				Element relElement = departmentAttribute.getRelatedElement();
				Vector<ElementItem> relItems = project.getElementItemRelationships();
				// The loop does not break, so when several related items belong to the department
				// element, the last one wins.
				for (ElementItem ei : relItems) {
					if (!ei.getElement().equals(relElement) )
						continue;
					pRow.setDepartment(ei.getElementItemDescription());
					pRow.setDeptItem(ei);
				}
			}

			// department attribute related to a tree
			if(departmentAttribute != null && departmentAttribute.getType() == 1) {
				// A placeholder node is set first, so tree-based departments read "<Undefined>"
				// when no node of the related tree is attached.
				TreeNode dummy = new TreeNode(Tree.placeHolderTree, 0);
				dummy.setNodeDescription(getLocalName("<Undefined>"));
				pRow.setDeptNode(dummy);
				pRow.setDepartment(dummy.getNodeDescription());

				Tree relTree = departmentAttribute.getRelatedTree();
				Vector<TreeNode> treeNodes = project.getElementTreeRelationships();
				getApplication().getCoreDataSource();
				// Null nodes are skipped; as above, the last node in the related tree wins.
				for (TreeNode tn : treeNodes) {
					if (tn == null || !tn.getTree().equals(relTree) )
						continue;
					pRow.setDepartment(tn.getNodeDescription());
					pRow.setDeptNode(tn);
				}
			}
		}

		// remove any project row which doesn't have any data
		for (ProjectDraftRow plRow : new ArrayList<ProjectDraftRow>(getProjectDraftRows()) ) {
			// Iterates over a copy so that removing from the live list does not throw
			// ConcurrentModificationException.
			if (plRow.isZeroRow()) {
				getProjectDraftRows().remove(plRow);
			}
		}

		// create a filler project if none were found.
		if (getProjectDraftRows().size() == 0) {
			// A single "No Data" row keeps the report from being empty; it is added after the
			// zero-row pass, so it survives despite having no amounts.
			ProjectDraftRow dummy = new ProjectDraftRow(new CapitalProject(new ElementItem(Element.placeHolderElement, getLocalName("No Data"))), 0);
			// Copies the item text into the description so the ProjectDesc field shows "No Data".
			dummy.getCapitalProject().setElementItemDescription(dummy.getCapitalProject().getItem());
			getProjectDraftRows().add(dummy);
		}

	}

	protected void sortRows() {
		// Uses the natural ordering ProjectDraftRow inherits from ProjectListRow.
		Collections.sort(getProjectDraftRows());
	}

	public List<ProjectDraftRow> getProjectDraftRows() {
		return this.projectRows;
	}


	/**
	 * Assigns each cell key to the first chart group whose ranges contain the key's category item,
	 * trying expenditure groups before finance groups. It then adds every numeric cell that lies
	 * in a selected capital class column to one of the row's eight buckets.
	 */
	private void allocateAmounts(ProjectDraftRow plRow, Collection<CellKey> keys) {
		List<ChartElement> expGroups = params.getModelDataSet().getChart().getExpenditures();
		List<ChartElement> fundGroups = params.getModelDataSet().getChart().getFinances();
		// Both lists are sorted before they are joined, so the first-match search below follows
		// their natural order, with all expenditure groups ahead of all finance groups.
		Collections.sort(expGroups);
		Collections.sort(fundGroups);
		List<ChartElement> allGroups = new ArrayList<ChartElement>(expGroups);
		allGroups.addAll(fundGroups);
		for (CellKey cellKey: keys) {

			Element categoryElement = params.getModelDataSet().getCategoryElement();
			ElementItem category = cellKey.getSegmentItem(categoryElement);
			// Keys with no item for the category element add nothing.
			if (category == null) continue;
			// Tags the item with the category element before the range test against group ranges.
			category.setElement(categoryElement);

			// make sure the category is within the ranges of the rows
			ChartElement rowGroupElement = null;

			for (ChartElement group : allGroups) {
				List<Range> groupRanges = group.getElementRanges();
				if (RangeUtilities.isElementItemInRange(category, groupRanges)) {
					rowGroupElement  = group;
					break;
				}
			}
			// A category that falls outside every group's ranges contributes nothing to the row.
			if (rowGroupElement == null) continue;


			// allocate values to the group
			for (Cell cell : cellKey.getCellItemBalance().getCells()) {
				// must be in the proper class
				if (cell.getCellType() != Cell.CELL_TYPE_NUMBER) continue;
				double value = cell.getAmount();
				// Membership in the report's selected columns is decided by ClassColumn equality
				// on the capital class and the cell's physical column number.
				ClassColumn cc = new ClassColumn(params.getModelDataSet().getCapitalClass(), "", cell.getPhysicalColNo());
				if (!params.getClassColumns().contains(cc)) continue;

				// Expenditure groups always go to gross cost. Finance groups are matched by
				// localized substring in the order below, first match wins: a group named "Reserve
				// Fund - Water" lands in the reserve bucket, not the water bucket. "Other" and
				// "Current Budget" both feed REV_OTHER_FUND, and a finance group matching none of
				// these words is dropped.
				if (rowGroupElement.isExpenditure()) {
					plRow.addAmount(ProjectDraftRow.EXP_GROSS_COST, value);
				} else if (rowGroupElement.getDescription().indexOf(getLocalName("Subsidies")) >= 0) {
					plRow.addAmount(ProjectDraftRow.REV_SUBSIDIES, value);
				} else if (rowGroupElement.getDescription().indexOf(getLocalName("Reserve")) >= 0) {
					plRow.addAmount(ProjectDraftRow.REV_RESERVE_FUND, value);
				} else if (rowGroupElement.getDescription().indexOf(getLocalName("Water")) >= 0) {
					plRow.addAmount(ProjectDraftRow.REV_WATER_BUDGET, value);
				} else if (rowGroupElement.getDescription().indexOf(getLocalName("Sewer")) >= 0) {
					plRow.addAmount(ProjectDraftRow.REV_SEWER_BUDGET, value);
				} else if (rowGroupElement.getDescription().indexOf(getLocalName("Internal")) >= 0) {
					plRow.addAmount(ProjectDraftRow.REV_INTERNAL_BORROW, value);
				} else if (rowGroupElement.getDescription().indexOf(getLocalName("External")) >= 0) {
					plRow.addAmount(ProjectDraftRow.REV_EXTERNAL_BORROW, value);
				} else if (rowGroupElement.getDescription().indexOf(getLocalName("Other")) >= 0) {
					plRow.addAmount(ProjectDraftRow.REV_OTHER_FUND, value);
				} else if (rowGroupElement.getDescription().indexOf(getLocalName("Current Budget")) >= 0) {
					plRow.addAmount(ProjectDraftRow.REV_OTHER_FUND, value);
				}

			}
		}
	}




	/**
	 * Returns "" when there is no current row or attribute filtering is off. A _Desc key returns
	 * the filter attribute's description; a plain key renders the filter through the translator
	 * using the parameter relationships. A key whose filter index is missing falls through and
	 * returns "".
	 */
	private String getLimitingAttributes(String key) {
		if (getCurrentRow() == null)
			return "";
		if (!params.isFilterByAttribute())
			return "";
			
		List<ProjectAttribute> limits = params.getAttributeFilters();
		
		if (key.equalsIgnoreCase("AttLimit_1_Desc") && limits.size() >= 1)
			return limits.get(0).getAttribute().getDescription();
		else if (key.equalsIgnoreCase("AttLimit_2_Desc") && limits.size() >= 2)
			return limits.get(1).getAttribute().getDescription();
		else if (getTranslator() == null)
			return "";
		
		Vector<ElementItem> itemRels = params.getItemRelsForAttributes();
		Vector<TreeNode> nodeRels = params.getNodeRelsForAttributes();
		if (key.equalsIgnoreCase("AttLimit_1") && limits.size() >= 1)
			return limits.get(0).toString(getTranslator(), nodeRels, itemRels);
		else if (key.equalsIgnoreCase("AttLimit_2") && limits.size() >= 2)
			return limits.get(1).toString(getTranslator(), nodeRels, itemRels);
		return "";
	}

	/**
	 * Returns null before the first next() and after the last row.
	 */
	private ProjectDraftRow getCurrentRow() {
		if (index >= 0 && index < getProjectDraftRows().size())
			return getProjectDraftRows().get(index);
		return null;
	}

	/**
	 * Handles only type "Draft". An id of 0–7 returns that bucket's amount, 8 returns the comment
	 * and 9 returns the 1-based position; for example, id "9" at index 0 gives 1. A non-numeric id
	 * is logged and yields "".
	 */
	private Object getCellValue(ProjectDraftRow projectRow, String type, String id) {
		if (type.equalsIgnoreCase("Draft") ) {
			try {
				int colIndex = Integer.parseInt(id);
				switch (colIndex) {
					case ProjectDraftRow.EXP_GROSS_COST :
					case ProjectDraftRow.REV_SUBSIDIES :
					case ProjectDraftRow.REV_RESERVE_FUND :
					case ProjectDraftRow.REV_WATER_BUDGET :
					case ProjectDraftRow.REV_SEWER_BUDGET :
					case ProjectDraftRow.REV_OTHER_FUND :
					case ProjectDraftRow.REV_INTERNAL_BORROW :
					case ProjectDraftRow.REV_EXTERNAL_BORROW :
						double amount = projectRow.getAmount(colIndex);
						// Zero is returned as null instead of 0.0.
						return amount != 0 ? amount : null;
					case 8 :
						return projectRow.getComment();
					case 9 :
						return index+1;
					default :
						return "";
				}
			} catch (Exception ex) {
				getApplication().log(ex);
			}
		}
		return "";
	}


	/**
	 * Moves the internal pointer to the next object to be processed and returns
	 * a boolean telling if this object is actually available.
	 */
	public boolean next() throws JRException {
		// Returns false once the cursor passes the last row; moveFirst() restarts the walk.
		index++;
		return index < getProjectDraftRows().size();
	}

	/**
	 * Moves the internal pointer back so the next call to next() returns the first object.
	 */
	public void moveFirst() throws JRException {
		index = -1;
	}

	/**
	 * Gets the field value for the current one. According to the information
	 * from the field passed as parameter (field name, class, custom parameters
	 * etc), this datasource will provide the necessary value
	 */
	public Object getFieldValue(JRField field) throws JRException {
		// keys[0] is the field name; CellValue fields also read keys[1] as the type and keys[2] as
		// the id.
		String[]   keys = super.splitFieldName(field);
		
		if (keys[0].equalsIgnoreCase("Title"))
			return getTitle();
		else if (keys[0].toLowerCase().contains("attlimit"))
			return getLimitingAttributes(keys[0]);
		
		else if (keys[0].equalsIgnoreCase("Version"))
			return params.getVersion().getVersionId();
		else if (keys[0].equalsIgnoreCase("Year"))
			return params.getYear().getYear();
		
		ProjectDraftRow projectRow = getCurrentRow();
		if (projectRow == null)
			return super.getFieldValue(field);
		
		if (keys[0].equalsIgnoreCase("ProjectId"))
			return projectRow.getCapitalProject().getMaskedElementItem();
		else if (keys[0].equalsIgnoreCase("ProjectDesc"))
			return projectRow.getCapitalProject().getElementItemDescription();
		else if (keys[0].equalsIgnoreCase("Department"))
			return projectRow.getDepartment();
		else if (keys[0].equalsIgnoreCase("CellValue"))
			return getCellValue(projectRow, keys[1], keys[2]);

		
		// Names this class does not handle are delegated to the superclass.
		return super.getFieldValue(field);		// maybe a new fieldname we don't know about              
	}
	
	
	/**
	 * Empty until the factory sets it after construction.
	 */
	public	String		getTitle()					{	return title; }
	public	void		setTitle(String title)		{	this.title = title; }

	public	CapitalReportParams	getParams()		{	return this.params; }

}
