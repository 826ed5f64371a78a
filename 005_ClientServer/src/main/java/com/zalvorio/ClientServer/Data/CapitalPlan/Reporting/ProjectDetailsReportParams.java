/*
 * Parameters for the project details report, extending the capital report settings with a layout.
 * The layout covers which report sections appear, which class columns are shown and under what
 * group names, and the budget detail level for expenditure and funding. It also covers whether
 * only the first image is used, the maximum description size, a free-form custom data map and a
 * changed flag. The constructor seeds one ReportSection for each id 0 to 5, all included and
 * without page breaks. mergePersistentParams overlays saved layout choices onto a run-time
 * instance.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

// Report parameters
public class ProjectDetailsReportParams extends CapitalReportParams
{
	private static final long serialVersionUID = 50000L;
	// Sections included/not
	private List<ReportSection> sectionsList = new ArrayList<ReportSection>();
	
	// Class columns included for budget cell data
	private TreeMap<ClassColumn, String>includedColumns = new TreeMap<ClassColumn, String>();
	
	// Budget level of detail
	public final static int BUDGET_LEVEL_DETAILS = 0;
	/**
	 * Values for budgetLevelExp and budgetLevelFund; both start at BUDGET_LEVEL_DETAILS.
	 */
	public final static int BUDGET_LEVEL_GROUPS = 1;
	public final static int BUDGET_LEVEL_SUMMARY = 2;
	private int budgetLevelExp = BUDGET_LEVEL_DETAILS;
	private int budgetLevelFund = BUDGET_LEVEL_DETAILS;
	
	private boolean includeFirstImageOnly = true;
	
	/**
	 * Only setChanged alters this flag; no other method here touches it.
	 */
	private boolean changed = false; 
	
	/**
	 * Keyed by string in a TreeMap, so setCustomData with a null key throws NullPointerException.
	 */
	private TreeMap<String, Object> customData = new TreeMap<String, Object>();
	
	/**
	 * Default limits of 400 high and 550 wide apply until a caller sets others.
	 */
	private int maxDescriptionHeight = 400;
	private int maxDescriptionWidth = 550;
	/**
	 * Declares its own flag with the same accessors as ProjectsParams-side loaders; calls on this
	 * class read and write this field only.
	 */
	private boolean loadBalancesOnly = true;
	
	/**
	 * Takes pers's section list and column map as shared objects, not copies, along with the
	 * budget levels and the image flag. The changed flag, custom data and description limits stay
	 * as they were.
	 */
	public void mergePersistentParams(ProjectDetailsReportParams pers)
	{
		setSectionsList(pers.getSectionsList());
		includedColumns = pers.getIncludedColumns();
		setBudgetLevelExp(pers.getBudgetLevelExp());
		setBudgetLevelFund(pers.getBudgetLevelFund());
		setIncludeFirstImageOnly(pers.isIncludeFirstImageOnly());
		
	}
	
	public ProjectDetailsReportParams()
	{
		this(new Version(""), new Year(""), new ArrayList<CapitalProject>());
	}
	
	public ProjectDetailsReportParams(Version version, Year year, List<CapitalProject> projects)
	{
		super(version, year, projects);
		// Ids 0 through 5 cover SECTION_DESCRIPTION to SECTION_GALLERY. The one-argument
		// ReportSection constructor marks each included with no page break.
		for (int s = 0; s <= 5; s++)
		{
			sectionsList.add(new ReportSection(s));
		}
	}
	
	
	public boolean isSectionIncluded(int section)
	{
		// The probe section matches because ReportSection equality compares only section ids. An
		// id with no entry, such as 6, reports false.
		int i = getSectionsList().indexOf(new ReportSection(section));
		if (i < 0) return false;
		return getSectionsList().get(i).isIncluded();
	}
	
	
	/**
	 * Excluding a column removes it from the map. Including it again replaces any earlier group
	 * name.
	 */
	public void setClassColumnIncluded(ClassColumn classColumn, boolean included, String groupName)
	{
		if (!included)
		{
			includedColumns.remove(classColumn); 
		}
		else
		{
			includedColumns.put(classColumn, groupName);
		}
	}
	
	
	public boolean isClassColumnIncluded(ClassColumn classColumn)
	{
		return includedColumns.keySet().contains(classColumn);
	}
	
	/**
	 * Falls back to the trimmed column id when the column is not included or its group name is
	 * null or blank. Otherwise it returns the trimmed group name, so "  Roads " becomes "Roads".
	 */
	public String getGroupName(ClassColumn classColumn)
	{
		if (!isClassColumnIncluded(classColumn)) return classColumn.getColumnId().trim();
		 String groupName = includedColumns.get(classColumn);
		 if ((groupName == null) || (groupName.trim().length() == 0)) return classColumn.getColumnId().trim();
		 return groupName.trim();
	}

	
	public int getBudgetLevelExp() {
		return budgetLevelExp;
	}


	public void setBudgetLevelExp(int budgetLevel) {
		this.budgetLevelExp = budgetLevel;
	}


	public int getBudgetLevelFund() {
		return budgetLevelFund;
	}


	public void setBudgetLevelFund(int budgetLevel) {
		this.budgetLevelFund = budgetLevel;
	}


	public boolean isIncludeFirstImageOnly() {
		return includeFirstImageOnly;
	}


	public void setIncludeFirstImageOnly(boolean includeFirstImageOnly) {
		this.includeFirstImageOnly = includeFirstImageOnly;
	}


	public List<ReportSection> getSectionsList()
	{
		return sectionsList;
	}


	public void setSectionsList(List<ReportSection> sectionsList)
	{
		this.sectionsList = sectionsList;
	}


	public boolean isChanged() {
		return changed;
	}


	public void setChanged(boolean changed) {
		this.changed = changed;
	}



	/**
	 * Returns the live map, so changes made through it affect this instance.
	 */
	public TreeMap<ClassColumn, String> getIncludedColumns() {
		return includedColumns;
	}
	
	public Object getCustomData(String key) {
		return customData.get(key);
	}


	public void setCustomData(String key, Object value) 
	{
		customData.put(key, value);
	}


	public int getMaxDescriptionHeight() {
		return maxDescriptionHeight;
	}


	public void setMaxDescriptionHeight(int maxDescriptionHeight) {
		this.maxDescriptionHeight = maxDescriptionHeight;
	}


	public int getMaxDescriptionWidth() {
		return maxDescriptionWidth;
	}


	public void setMaxDescriptionWidth(int maxDescriptionWidth) {
		this.maxDescriptionWidth = maxDescriptionWidth;
	}
	
	public boolean isLoadBalancesOnly() {
		return loadBalancesOnly;
	}


	public void setLoadBalancesOnly(boolean loadBalancesOnly) {
		this.loadBalancesOnly = loadBalancesOnly;
	}
	
}
