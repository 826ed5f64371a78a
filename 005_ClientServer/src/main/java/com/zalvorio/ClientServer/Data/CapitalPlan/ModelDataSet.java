/*
 * Gathers the capital plan model's shared data: classes, versions, years, add-ins, workflow
 * contexts and reports, plus sections such as mapping, users, templates, priorities, attributes,
 * chart, report params, rollover and capital projects. Class-dependent lookups go through the
 * mapping, which is handed the classes vector on every call, so classes must be loaded before
 * getProjectElement, getCapitalClass and the like give useful results. createUpdateSet builds a
 * partial set holding only sections whose changed flag is set, plus changed and deleted capital
 * project items and all archive changes. getFinancingFundElementItems narrows fund items by the
 * mapping's category ranges and the chart's finance entries.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Chart;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjects;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Users;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.FreeFormReports.UIManagerDataSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ModelDataSet implements Serializable, Cacheable, UIManagerDataSet, Cloneable {

    private static final long serialVersionUID = 50000L;

    private Vector<ClassOutline> classes = new Vector<ClassOutline>();

    private Vector<Version> versions = new Vector<Version>();
    /**
     * Starts null, unlike the other fields which start with empty objects, and is nulled on every
     * clone.
     */
    private VersionSet versionSet = null;

    private Vector<Year> years = new Vector<Year>();

    private Vector<AddIn> addIns = new Vector<AddIn>();

    private Vector<WorkflowContext> workflowContexts = new Vector<WorkflowContext>();

    private List<FreeFormReport> reports = new ArrayList<FreeFormReport>();

    private Mapping mapping = new Mapping();

    private Users users = new Users();
    private DescriptionTemplates descriptionTemplates = new DescriptionTemplates();
    private Priorities priorities = new Priorities();
    private Attributes attributes = new Attributes();
    private Chart chart = new Chart();
    private ProjectDetailsReportParams projectDetailsReportParams = new ProjectDetailsReportParams();
    private CapitalRollover rollover = new CapitalRollover();
    /**
     * Copied in full into every update set by createUpdateSet, whatever else changed.
     */
    private List<ElementItem> archiveChanges = new ArrayList<ElementItem>();

    private CapitalProjects capitalProjects = new CapitalProjects();

    /**
     * Returns a new empty set; createUpdateSet builds its partial result through this method.
     */
    public ModelDataSet createModelDataSet()
    {
        return new ModelDataSet();
    }

    /**
     * super.clone is shallow, so the clone shares every vector, list and section object with this
     * set; only the copy's versionSet is cleared, this set keeps its own.
     */
    @Override
    public ModelDataSet clone() throws CloneNotSupportedException {
        ModelDataSet modelDataSet = (ModelDataSet)super.clone();
        modelDataSet.setVersionSet(null);
        return modelDataSet;
    }

    /**
     * Changed sections are passed by reference, not copied, so the partial set and this set share
     * the same Mapping, Users and other objects; unchanged sections keep the fresh defaults of a
     * new ModelDataSet.
     */
    public ModelDataSet createUpdateSet()
    {
        ModelDataSet partial = createModelDataSet();

        if (getMapping().isChanged()) {
            partial.setMapping(getMapping());
        }
        if (getUsers().isChanged()) {
            partial.setUsers(getUsers());
        }
        if (getDescriptionTemplates().isChanged()) {
            partial.setDescriptionTemplates(getDescriptionTemplates());
        }
        if (getPriorities().isChanged()) {
            partial.setPriorities(getPriorities());
        }
        if (getAttributes().isChanged()) {
            partial.setAttributes(getAttributes());
        }
        if (getChart().isChanged()) {
            partial.setChart(getChart());
        }
        if (getProjectDetailsReportParams().isChanged()){
            partial.setProjectDetailsReportParams(getProjectDetailsReportParams());
        }
        if (getRollover().isChanged()){
            partial.setRollover(getRollover());
        }

        if (getCapitalProjects().isChanged()){

            // The partial set gets the element from cloneStripped, marked changed, holding only
            // the items added below.
            Element celement = getCapitalProjects().getElement().cloneStripped();
            partial.getCapitalProjects().setChanged(true);
            partial.getCapitalProjects().setElement(celement);

            // add any deleted element items
            for (ElementItem item : getCapitalProjects().getElement().getDeletedElementItems()) {
                // Each deleted item is the same object held by this set's element, so repointing
                // it to celement also changes which element it reports here.
                item.setElement(celement);
                celement.getDeletedElementItems().add(item);
            }
            // Only items whose changed flag is set are carried over, so the partial element holds
            // deleted items in one list and edited items in the other.
            for (ElementItem item : getCapitalProjects().getElement().getElementItems()){
                if (!item.isChanged()) {
                    continue;
                }
                item.setElement(celement);
                celement.getElementItems().add(item);
            }

        }

        // Added every time, even when the list is empty or nothing else changed.
        partial.getArchiveChanges().addAll(getArchiveChanges());

        return partial;
    }

    /**
     * False only when the mapping resolves the project element for the current classes to the
     * shared placeholder; any other element allows initialization.
     */
    public boolean canInitializeCapitalPlan()
    {
        if (getMapping().getProjectElement(getClasses()).equals(Element.placeHolderElement)) {
            return false;
        }
        return true;
    }

    public Users getUsers() {
        return users;
    }

    public void setUsers(Users users) {
        this.users = users;
    }

    public Vector<ClassOutline> getClasses() {
        return classes;
    }

    public void setClasses(Vector<ClassOutline> classes) {
        this.classes = classes;
    }

    public Vector<Version> getVersions() {
        return versions;
    }

    public void setVersions(Vector<Version> versions) {
        this.versions = versions;
    }

    public Mapping getMapping() {
        return mapping;
    }

    public void setMapping(Mapping mapping) {
        this.mapping = mapping;
    }

    /**
     * Builds a new vector on each call holding, in original order, the add-ins whose type equals
     * 12; adding to or removing from it leaves addIns unchanged.
     */
    public Vector<AddIn> getAddInsUI()
    {
        Vector<AddIn> uiAddIns = new Vector<AddIn>();
        for(AddIn addIn: addIns)
        {
            if(addIn.getType() == 12)
            {
                uiAddIns.add(addIn);
            }
        }
        return uiAddIns;
    }

    /**
     * Same filtering as getAddInsUI but keeping add-ins whose type equals 13.
     */
    public Vector<AddIn> getAddInsServer()
    {
        Vector<AddIn> serverAddIns = new Vector<AddIn>();
        for(AddIn addIn: addIns)
        {
            if(addIn.getType() == 13)
            {
                serverAddIns.add(addIn);
            }
        }
        return serverAddIns;
    }

    public Vector<AddIn> getAddIns() {
        return addIns;
    }

    public void setAddIns(Vector<AddIn> addIns) {
        this.addIns = addIns;
    }

    public CapitalProjects getCapitalProjects() {
        return capitalProjects;
    }

    public void setCapitalProjects(CapitalProjects capitalProjects) {
        this.capitalProjects = capitalProjects;
    }

    public DescriptionTemplates getDescriptionTemplates() {
        return descriptionTemplates;
    }

    public void setDescriptionTemplates(DescriptionTemplates descriptionTemplates) {
        this.descriptionTemplates = descriptionTemplates;
    }

    public Vector<Year> getYears() {
        return years;
    }

    public void setYears(Vector<Year> years) {
        this.years = years;
    }

    public Priorities getPriorities() {
        return priorities;
    }

    public void setPriorities(Priorities priorities) {
        this.priorities = priorities;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public Chart getChart() {
        return chart;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
    }

    public Vector<WorkflowContext> getWorkflowContexts() {
        return workflowContexts;
    }

    public void setWorkflowContexts(Vector<WorkflowContext> workflowContexts) {
        this.workflowContexts = workflowContexts;
    }

    /**
     * Recomputed from the mapping and current classes on every call, as are the class and element
     * lookups below; nothing is cached.
     */
    public Element getProjectElement()
    {
        return getMapping().getProjectElement(getClasses());
    }

    public ClassOutline getCapitalClass()
    {
        return getMapping().getTargetClass(getClasses());
    }

    public ClassOutline getOperatingImpactClass()
    {
        return getMapping().getOperatingImpactClass(getClasses());
    }

    public ClassOutline getFundManagerClass()
    {
        return getMapping().getFundManagerClass(getClasses());
    }

    public Element getCategoryElement()
    {
        return getMapping().getCategoryElement(getClasses());
    }

    /**
     * Equality depends only on type: any ModelDataSet equals any other whatever it holds, while
     * null or other types give false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ModelDataSet) {
            return true;
        } else {
            return false;
        }
    }

    public List<FreeFormReport> getReports() {
        return reports;
    }

    public void setReports(List<FreeFormReport> reports) {
        this.reports = reports;
    }

    public ProjectDetailsReportParams getProjectDetailsReportParams() {
        return projectDetailsReportParams;
    }

    public void setProjectDetailsReportParams(ProjectDetailsReportParams projectDetailsReportParams) {
        this.projectDetailsReportParams = projectDetailsReportParams;
    }

    public CapitalRollover getRollover() {
        return rollover;
    }

    public void setRollover(CapitalRollover rollover) {
        this.rollover = rollover;
    }

    public List<ElementItem> getArchiveChanges() {
        return archiveChanges;
    }

    /**
     * Filters in two stages: first by the mapping's category ranges when category limiting is on,
     * otherwise starting from the passed vector itself; then by the element ranges gathered from
     * every finance entry in the chart. Example: with limiting off and two finance entries, the
     * input goes straight to the second filter with both entries' ranges combined into one list.
     */
    public Vector<ElementItem> getFinancingFundElementItems(Vector<ElementItem> fundElementItems)
    {
        Vector<ElementItem> financingFunds = new Vector<ElementItem>();
        if(getMapping().isCategoryLimited())
        {
            financingFunds = RangeUtilities.getElementItemsInRange(fundElementItems, getMapping().getCategoryRanges());
        }
        else
        {
            financingFunds = fundElementItems;
        }
        Vector<Range> ranges = new Vector<Range>();
        for(ChartElement chartElement: getChart().getFinances())
        {
            ranges.addAll(chartElement.getElementRanges());
        }
        financingFunds = RangeUtilities.getElementItemsInRange(financingFunds, ranges);
        return financingFunds;
    }

    public VersionSet getVersionSet() {
        return versionSet;
    }

    public void setVersionSet(VersionSet versionSet) {
        this.versionSet = versionSet;
    }
}
