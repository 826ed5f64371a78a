/*
 * Holds one capital project's detail sections, two cached CellData objects and its workflow state,
 * mostly passing calls through to those objects. The constructor gives every section a fresh
 * object, so section getters return non-null until a setter replaces one. Both cell-data fields
 * start null and are built on demand by the keyed getters. CapitalProject reaches its per-section
 * change flags through the section getters here.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectDescriptionInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectEvents;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectGalleryInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectRankings;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectTasks;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

@SuppressWarnings("unused")
public class CapitalProjectInfo implements Serializable
{
    private static final long serialVersionUID = (long)50000;

    private ProjectDescriptionInfo projectDescriptionInfo;
    /**
     * Starts false and changes only through setInfoLoaded.
     */
    private boolean infoLoaded;
    private ProjectGalleryInfo projectGalleryInfo;
    private ProjectPriorities projectPriorities;
    private ProjectEvents projectEvents;
    private ProjectTasks projectTasks;
    private ProjectAttributes projectAttributes;
    private ProjectRankings projectRankings;
    /**
     * Cache keyed by version, class outline and year, kept apart from the operating-impact cache
     * below.
     */
    private CellData projectCellData;
    private CellData opImpactCellData;
    private boolean createdWithAddIn;
    private boolean workflow;
    private WorkflowContext workflowContext;
    private boolean allKeysLockedForWorkflow;
    private boolean allKeysFinalForWorkflow;

    public CapitalProjectInfo()
    {
        this.projectDescriptionInfo = new ProjectDescriptionInfo();
        this.infoLoaded = false;
        this.projectGalleryInfo = new ProjectGalleryInfo();
        this.projectPriorities = new ProjectPriorities();
        this.projectEvents = new ProjectEvents();
        this.projectTasks = new ProjectTasks();
        this.projectAttributes = new ProjectAttributes();
        this.projectRankings = new ProjectRankings();
        this.projectCellData = null;
        this.opImpactCellData = null;
        this.createdWithAddIn = false;
        this.workflow = false;
        // Starts as a shared placeholder rather than null, so the null test in
        // isAllKeysLockedForWorkflow only applies after an explicit null is set.
        this.workflowContext = WorkflowContext.placeholderWorkflowContext;
        this.allKeysLockedForWorkflow = false;
        this.allKeysFinalForWorkflow = false;
    }

    public String getDescriptionTemplate()
    {
        return this.projectDescriptionInfo.getDescriptionTemplate();
    }
    public void setDescriptionTemplate(String descriptionTemplate)
    {
        this.projectDescriptionInfo.setDescriptionTemplate(descriptionTemplate);
    }
    /**
     * Delegates to the description info, which keeps user cells per year in the map returned by
     * getDescriptionUserCellsMap.
     */
    public List<TemplateCell> getDescriptionUserCells(Year year)
    {
        return this.projectDescriptionInfo.getDescriptionUserCells(year);
    }
    public TreeMap<Year, List<TemplateCell>> getDescriptionUserCellsMap()
    {
        return this.projectDescriptionInfo.getDescriptionUserCellsMap();
    }
    public ProjectDescriptionInfo getProjectDescriptionInfo()
    {
        return this.projectDescriptionInfo;
    }
    public void setProjectDescriptionInfo(ProjectDescriptionInfo projectDescriptionInfo)
    {
        this.projectDescriptionInfo = projectDescriptionInfo;
    }
    public ProjectGalleryInfo getProjectGalleryInfo()
    {
        return this.projectGalleryInfo;
    }
    public void setProjectGalleryInfo(ProjectGalleryInfo projectGalleryInfo)
    {
        this.projectGalleryInfo = projectGalleryInfo;
    }
    public boolean isInfoLoaded()
    {
        return infoLoaded;
    }
    public void setInfoLoaded(boolean infoLoaded)
    {
        this.infoLoaded = infoLoaded;
    }
    public ProjectPriorities getProjectPriorities()
    {
        return this.projectPriorities;
    }
    public void setProjectPriorities(ProjectPriorities projectPriorities)
    {
        this.projectPriorities = projectPriorities;
    }
    public ProjectEvents getProjectEvents()
    {
        return this.projectEvents;
    }
    public void setProjectEvents(ProjectEvents projectEvents)
    {
        this.projectEvents = projectEvents;
    }
    public ProjectTasks getProjectTasks()
    {
        return this.projectTasks;
    }
    public void setProjectTasks(ProjectTasks projectTasks)
    {
        this.projectTasks = projectTasks;
    }
    public ProjectAttributes getProjectAttributes()
    {
        return this.projectAttributes;
    }
    public void setProjectAttributes(ProjectAttributes projectAttributes)
    {
        this.projectAttributes = projectAttributes;
    }
    /**
     * Returns the cached object as it is, possibly null, without building one; use the keyed
     * overload to get an instance.
     */
    public CellData getProjectCellData()
    {
        return this.projectCellData;
    }
    // reuses the cached cell data only when version, class outline and year all match
    public CellData getProjectCellData(Version version, ClassOutline co, Year year)
    {
        // Null is checked first so the key comparisons never run on a missing cache; a mismatch in
        // any one key, such as the same version and outline but another year, replaces the cache
        // with a new CellData for the requested keys, and the earlier one is no longer held here.
        if (this.projectCellData == null || !this.projectCellData.getVersion().equals(version) ||
                !this.projectCellData.getClassOutline().equals(co) || !this.projectCellData.getYear().equals(year))
            this.projectCellData = new CellData(version, co, year);
        return this.projectCellData;
    }
    public void setProjectCellData(CellData projectCellData)
    {
        this.projectCellData = projectCellData;
    }
    public boolean isWorkflow()
    {
        return this.workflow;
    }
    public void setWorkflow(boolean workflow)
    {
        this.workflow = workflow;
    }
    public WorkflowContext getWorkflowContext()
    {
        return workflowContext;
    }
    public void setWorkflowContext(WorkflowContext workflowContext)
    {
        this.workflowContext = workflowContext;
    }
    public boolean isAllKeysLockedForWorkflow()
    {
        // Reports false whenever workflow is off or the context is null, whatever the stored flag
        // holds.
        if (!isWorkflow() || getWorkflowContext() == null)
            return false;
        return this.allKeysLockedForWorkflow;
    }
    public void setAllKeysLockedForWorkflow(boolean allKeysLockedForWorkflow)
    {
        this.allKeysLockedForWorkflow = allKeysLockedForWorkflow;
    }
    public boolean isAllKeysFinalForWorkflow()
    {
        // Unlike the locked flag, this returns the stored value without checking workflow state.
        return this.allKeysFinalForWorkflow;
    }
    public void setAllKeysFinalForWorkflow(boolean allKeysFinalForWorkflow)
    {
        this.allKeysFinalForWorkflow = allKeysFinalForWorkflow;
    }
    public ProjectRankings getProjectRankings()
    {
        return this.projectRankings;
    }
    public void setProjectRankings(ProjectRankings projectRankings)
    {
        this.projectRankings = projectRankings;
    }
    public CellData getOpImpactCellData()
    {
        return this.opImpactCellData;
    }
    public CellData getOpImpactCellData(Version version, ClassOutline co, Year year)
    {
        // Same rebuild-on-key-change rule as the project cell data, applied to a separate cache,
        // so each cache can hold different keys.
        if (this.opImpactCellData == null || !this.opImpactCellData.getVersion().equals(version) ||
                !this.opImpactCellData.getClassOutline().equals(co) || !this.opImpactCellData.getYear().equals(year))
            this.opImpactCellData = new CellData(version, co, year);
        return this.opImpactCellData;
    }
    public void setOpImpactCellData(CellData opImpactCellData)
    {
        this.opImpactCellData = opImpactCellData;
    }
    public boolean isCreatedWithAddIn()
    {
        return createdWithAddIn;
    }
    public void setCreatedWithAddIn(boolean createdWithAddIn)
    {
        this.createdWithAddIn = createdWithAddIn;
    }
}
