/*
 * Builds the row data for a project priority evaluation report, served to JasperReports. The
 * constructor reads CapitalReportParams, and createRows builds one ProjectEvaluationRow per
 * project holding the overall priority weight, the per-priority values for the chosen year and the
 * department. Rows that count as empty are then dropped, and the rest are sorted. The priorities
 * field keeps the sorted priority list from the last loop pass. ColHdr and CellValue "Pos" fields
 * index into that same list, so the header of column n and the values below it refer to the same
 * priority. The report walks rows with next() and moveFirst().
 */
package com.zalvorio.AddIns.Sarnia.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectEvaluationDatasource 
	extends FreeFormReportDatasource {

	/**
	 * Row cursor; -1 means before the first row, so row fields resolve only after next().
	 */
	private int index = -1;
	private CapitalReportParams params;
	private FreeFormReport report;
	/**
	 * Replaced while createRows runs. With no projects it stays empty, so every ColHdr returns ""
	 * and every Pos cell returns 0.
	 */
	private List<Priority> priorities = new ArrayList<Priority>();
	private List<ProjectEvaluationRow> projectRows = new ArrayList<ProjectEvaluationRow>();	
	private String title = "";
	
	
	public ProjectEvaluationDatasource(Application application, Locale locale,FreeFormReport report) {
		super(application, locale);
		params = (CapitalReportParams)report.getParams();
		this.report = report;
		createRows();
		sortRows();
	}

	
	// recreates the data for all projects
	protected void createRows() {
		getProjectRows().clear();
		
		// Reads which attribute supplies the department; the type checks below handle
		// element-based (0) and tree-based (1) attributes.
		Attribute departmentAttribute = params.getModelDataSet().getAttributes().getDepartmentRankingAttribute();
		
	
		for (CapitalProject project : params.getProjects() ) {
			ProjectEvaluationRow pRow = new ProjectEvaluationRow(project, 0);
			getProjectRows().add(pRow);
			Year year = params.getYear();
			// When priorities are not year specific, the general year is used for both the weight
			// and the per-priority values.
			if (!params.getModelDataSet().getMapping().isPrioritiesYearSpecific()) {
				year = Year.createGeneralYear();
			}
			priorities = params.getModelDataSet().getPriorities().getPriorities();
			// Sorts the model's list in place on every pass; this sorted order fixes which
			// priority each column index means.
			Collections.sort(priorities);
			int w = project.getCapitalProjectInfo().getProjectPriorities().getProjectWeight(year, priorities);
			pRow.setPriority(w);
			// Stores the per-priority values for the chosen year so getProjectPriorityWeight can
			// answer Pos cells later.
			pRow.setProjectPriorities(
				project.getCapitalProjectInfo().getProjectPriorities().getPriorities(year, priorities) );
			
			pRow.setDeptItem(new ElementItem(Element.placeHolderElement, getLocalName("<Undefined>")));
			pRow.setDepartment(pRow.getDeptItem().getDescription());
			// department attribute related to an element
			if(departmentAttribute != null && departmentAttribute.getType() == 0) {
				Element relElement = departmentAttribute.getRelatedElement();
				Vector<ElementItem> relItems = project.getElementItemRelationships();
				// No break, so the last related item of the department element wins.
				for (ElementItem ei : relItems) {
					if (!ei.getElement().equals(relElement) ) 
						continue;
					pRow.setDepartment(ei.getElementItemDescription());
					pRow.setDeptItem(ei);
				}
			}
			
			// department attribute related to a tree
			if(departmentAttribute != null && departmentAttribute.getType() == 1) {
				// The placeholder node keeps "<Undefined>" when no node of the related tree is
				// attached.
				TreeNode dummy = new TreeNode(Tree.placeHolderTree, 0);
				dummy.setNodeDescription(getLocalName("<Undefined>"));
				pRow.setDeptNode(dummy);
				pRow.setDepartment(dummy.getNodeDescription());

				Tree relTree = departmentAttribute.getRelatedTree();
				Vector<TreeNode> treeNodes = project.getElementTreeRelationships();
				// Null nodes are skipped; the last node in the related tree wins.
				for (TreeNode tn : treeNodes) {
					if (tn == null || !tn.getTree().equals(relTree) )
						continue;
					pRow.setDepartment(tn.getNodeDescription());
					pRow.setDeptNode(tn);
				}
			}			
		} 

			
		// remove any project row which doesn't have any data
		for (ProjectEvaluationRow plRow : new ArrayList<ProjectEvaluationRow>(getProjectRows()) ) {
			// Iterates over a copy so that removing from the live list does not throw
			// ConcurrentModificationException.
			if (plRow.isZeroRow()) {
				getProjectRows().remove(plRow);
			}
		}
		
		// create a filler project if none were found.
		if (getProjectRows().size() == 0) {
			// Adds a "No Data" row after filtering so the report always has one row; its
			// description is set to the item text.
			ProjectEvaluationRow dummy = new ProjectEvaluationRow(new CapitalProject(new ElementItem(Element.placeHolderElement, getLocalName("No Data"))), 0);
			dummy.getCapitalProject().setElementItemDescription(dummy.getCapitalProject().getItem());
			getProjectRows().add(dummy);
		}
		
	}
	
	protected void sortRows() {
		// Uses the rows' natural ordering.
		Collections.sort(getProjectRows());
	}
	
	public List<ProjectEvaluationRow> getProjectRows() {
		return this.projectRows;
	}

	
	/**
	 * Returns "" without a current row or when attribute filtering is off. A _Desc key gives the
	 * attribute description; a plain key renders the filter with the translator and the parameter
	 * relationships. A key whose filter index is missing returns "".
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

	private ProjectEvaluationRow getCurrentRow() {
		if (index >= 0 && index < getProjectRows().size())
			return getProjectRows().get(index);
		return null;
	}
	
	/**
	 * Treats id as an index into the sorted priorities; for example, "0" returns the localized
	 * description of the first priority. An out-of-range index returns "", and a non-numeric id is
	 * logged and also returns "".
	 */
	private String getColumnHeader(String id) {
		try {
			int colIndex = Integer.parseInt(id);
			if (colIndex < 0 || colIndex >= priorities.size())
				return "";

			return getLocalName(priorities.get(colIndex).getDescription());
			
		} catch (NumberFormatException ex) {
			getApplication().log(ex);
		}
		return "";
	}
	
	
	/**
	 * Handles only type "Pos". The id picks a priority from the sorted list, and the row's weight
	 * for that priority is returned. An unknown type, an out-of-range index or any exception gives
	 * 0.
	 */
	private int getCellValue(ProjectEvaluationRow projectRow, String type, String id) {
		if (type.equalsIgnoreCase("Pos") ) {
			try {
				int colIndex = Integer.parseInt(id);
				if (colIndex < 0 || colIndex >= priorities.size())
					return 0;

				return projectRow.getProjectPriorityWeight(priorities.get(colIndex));
								
			} catch (Exception ex) {
				getApplication().log(ex);
			}
		}
		return 0;
	}
	
	
	/**
	 * Moves the internal pointer to the next object to be processed and returns
	 * a boolean telling if this object is actually available.
	 */
	public boolean next() throws JRException {
		// Returns false once the cursor passes the last row.
		index++;
		return index < getProjectRows().size();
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
		// Title, AttLimit, ColHdr, Version and Year resolve without a current row, so they work in
		// page and column headers.
		String[]   keys = super.splitFieldName(field);
		
		if (keys[0].equalsIgnoreCase("Title"))
			return getTitle();
		else if (keys[0].toLowerCase().contains("attlimit"))
			return getLimitingAttributes(keys[0]);
		else if (keys[0].equalsIgnoreCase("ColHdr"))
			return getColumnHeader(keys[2]);
		
		else if (keys[0].equalsIgnoreCase("Version"))
			return params.getVersion().getVersionId();
		else if (keys[0].equalsIgnoreCase("Year"))
			return params.getYear().getYear();

		ProjectEvaluationRow projectRow = getCurrentRow();
		if (projectRow == null)
			return super.getFieldValue(field);
		
		if (keys[0].equalsIgnoreCase("ProjectId"))
			return projectRow.getCapitalProject().getMaskedElementItem();
		else if (keys[0].equalsIgnoreCase("ProjectDesc"))
			return projectRow.getCapitalProject().getElementItemDescription();
		else if (keys[0].equalsIgnoreCase("Priority"))
			return projectRow.getPriority();
		else if (keys[0].equalsIgnoreCase("Department"))
			return projectRow.getDepartment();
		else if (keys[0].equalsIgnoreCase("CellValue"))
			return getCellValue(projectRow, keys[1], keys[2]);
		
		// Names this class does not handle are delegated to the superclass.
		return super.getFieldValue(field);		// maybe a new fieldname we don't know about              
	}	
	
	
	public	String		getTitle()					{	return title; }
	public	void		setTitle(String title)		{	this.title = title; }

	public	CapitalReportParams	getParams()		{	return this.params; }		
	
}
