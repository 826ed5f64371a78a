/*
 * Adapts a generic ElementItem into a capital project by copying its state into a subclass
 * instance and attaching a lazily created CapitalProjectInfo that holds the project's detail
 * sections. Per-section change flags are read and written through that info object, and clearing
 * the item's own changed flag also clears every section flag. Nested comparators order projects
 * either by ascending global, department or fund ranking, with ties broken by the inherited
 * compareTo, or by descending priority weight for a year.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CapitalProject extends ElementItem
{
    private static final long serialVersionUID = (long)50000;

    // Null until setCapitalProjectInfo assigns it or getCapitalProjectInfo first runs; the section
    // flag accessors below read this field directly, so it must already be present when they are
    // called.
    private CapitalProjectInfo capitalProjectInfo;

    public CapitalProject(ElementItem ei)
    {
        // Element and item identity go to the base constructor, then the rest of the source item's
        // state is copied field by field through the setters.
        super(ei.getElement(), ei.getElementItem());
        // This runs before this constructor assigns any project info, so with the field still null
        // the overridden setChanged only updates the base flag and clears no section flags.
        setChanged(ei.isChanged());
        setCriticalDependencies(ei.isCriticalDependencies());
        setCurrentNote(ei.getCurrentNote());
        setDefaultItem(ei.isDefaultItem());
        setDependencies(ei.getDependencies());
        setDisabled(ei.isDisabled());
        setDisplayOrder(ei.getDisplayOrder());
        setElement(ei.getElement());
        setElementItem(ei.getElementItem());
        setElementItemDescription(ei.getElementItemDescription());
        setElementItemRelationships(ei.getElementItemRelationships());
        setElementRelationshipsChanged(ei.isElementRelationshipsChanged());
        setElementTreeRelationships(ei.getElementTreeRelationships());
        setNatAccountType(ei.getNatAccountType());
        setNotes(ei.getNotes());
        setNotesChanged(ei.isNotesChanged());
        setArchived(ei.isArchived());
        setRelationshipInfoLoaded(ei.isRelationshipInfoLoaded());
        setRoleSecurity(ei.getRoleSecurity());
        setSecurityAccess(ei.getSecurityAccess());
        setSecurityChanged(ei.isSecurityChanged());
        setSecurityLoaded(ei.isSecurityLoaded());
        setTreeRelationshipsChanged(ei.isTreeRelationshipsChanged());
        setUserSecurity(ei.getUserSecurity());
        setWhenLastUpdated(ei.getWhenLastUpdated());
        setWhoLastUpdated(ei.getWhoLastUpdated());
    }

    // Builds a default CapitalProjectInfo on first use, so this getter never returns null; later
    // calls return the same instance until setCapitalProjectInfo replaces it, and a null set makes
    // the next call build a fresh one.
    public CapitalProjectInfo getCapitalProjectInfo()
    {
        if (this.capitalProjectInfo == null)
            this.capitalProjectInfo = new CapitalProjectInfo();
        return this.capitalProjectInfo;
    }
    public void setCapitalProjectInfo(CapitalProjectInfo capitalProjectInfo)
    {
        this.capitalProjectInfo = capitalProjectInfo;
    }
    // Each section keeps its own change flag on a sub-object of the info; these accessors use the
    // field rather than the lazy getter, so calling them before the info exists fails on the null
    // field.
    public boolean isDescriptionUserCellsChanged()
    {
        return this.capitalProjectInfo.getProjectDescriptionInfo().isUserCellsChanged();
    }
    public void setDescriptionUserCellsChanged(boolean changed)
    {
        this.capitalProjectInfo.getProjectDescriptionInfo().setUserCellsChanged(changed);
    }
    public boolean isDescriptionTemplateChanged()
    {
        return capitalProjectInfo.getProjectDescriptionInfo().isDescriptionTemplateChanged();
    }
    public void setDescriptionTemplateChanged(boolean descriptionTemplateChanged)
    {
        capitalProjectInfo.getProjectDescriptionInfo().setDescriptionTemplateChanged(descriptionTemplateChanged);
    }
    public boolean isGalleryDocumentChanged()
    {
        return this.capitalProjectInfo.getProjectGalleryInfo().isDocumentChanged();
    }
    public void setGalleryDocumentChanged(boolean changed)
    {
        this.capitalProjectInfo.getProjectGalleryInfo().setDocumentChanged(changed);
    }
    public boolean isGalleryImageChanged()
    {
        return this.capitalProjectInfo.getProjectGalleryInfo().isImageChanged();
    }
    public void setGalleryImageChanged(boolean changed)
    {
        this.capitalProjectInfo.getProjectGalleryInfo().setImageChanged(changed);
    }
    public void setPrioritiesChanged(boolean changed)
    {
        this.capitalProjectInfo.getProjectPriorities().setChanged(changed);
    }
    public boolean isPrioritiesChanged()
    {
        return this.capitalProjectInfo.getProjectPriorities().isChanged();
    }
    public void setEventsChanged(boolean changed)
    {
        this.capitalProjectInfo.getProjectEvents().setChanged(changed);
    }
    public boolean isEventsChanged()
    {
        return this.capitalProjectInfo.getProjectEvents().isChanged();
    }
    public void setTasksChanged(boolean changed)
    {
        this.capitalProjectInfo.getProjectTasks().setChanged(changed);
    }
    public boolean isTasksChanged()
    {
        return this.capitalProjectInfo.getProjectTasks().isChanged();
    }
    public void setAttributesChanged(boolean changed)
    {
        this.capitalProjectInfo.getProjectAttributes().setChanged(changed);
    }
    public boolean isAttributesChanged()
    {
        return this.capitalProjectInfo.getProjectAttributes().isChanged();
    }
    // Rankings track department, global and fund changes as three separate flags, each with its
    // own accessor pair here.
    public void setDeptRankingsChanged(boolean state)
    {
        this.capitalProjectInfo.getProjectRankings().setDeptRankChanged(state);
    }
    public boolean isDeptRankingsChanged()
    {
        return this.capitalProjectInfo.getProjectRankings().isDeptRankChanged();
    }
    public void setGlobalRankingsChanged(boolean state)
    {
        this.capitalProjectInfo.getProjectRankings().setGlobalRankChanged(state);
    }
    public boolean isGlobalRankingsChanged()
    {
        return this.capitalProjectInfo.getProjectRankings().isGlobalRankChanged();
    }
    public void setFundRankingsChanged(boolean state)
    {
        this.capitalProjectInfo.getProjectRankings().setFundRankChanged(state);
    }
    public boolean isFundRankingsChanged()
    {
        return this.capitalProjectInfo.getProjectRankings().isFundRankChanged();
    }
    @Override
    public void setChanged(boolean changed)
    {
        super.setChanged(changed);
        // Only clearing cascades: setChanged(true) leaves every section flag as it is, and when no
        // info is attached there are no section flags to clear.
        if (!changed && this.capitalProjectInfo != null)
        {
            setDescriptionUserCellsChanged(false);
            setDescriptionTemplateChanged(false);
            setGalleryDocumentChanged(false);
            setGalleryImageChanged(false);
            setPrioritiesChanged(false);
            setEventsChanged(false);
            setTasksChanged(false);
            setAttributesChanged(false);
            setDeptRankingsChanged(false);
            setGlobalRankingsChanged(false);
            setFundRankingsChanged(false);
        }
    }

    // Raw Comparator that orders projects by ascending global ranking.
    public static class GlobalRankingComparator implements java.util.Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // If either argument is not a CapitalProject the result is -1 whatever the argument
            // order, so mixed lists do not get a consistent ordering from this comparator.
            if (!(o1 instanceof CapitalProject) || !(o2 instanceof CapitalProject))
                return -1;
            CapitalProject cp1 = (CapitalProject)o1;
            CapitalProject cp2 = (CapitalProject)o2;
            // Ascending by rank: global ranks 2 and 5 give 2 - 5 = -3, so the rank-2 project sorts
            // first; getCapitalProjectInfo creates default info for a project that has none.
            int i = cp1.getCapitalProjectInfo().getProjectRankings().getGlobalRanking() -
                    cp2.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
            if (i != 0)
                return i;
            // Equal ranks fall back to the ordering inherited from ElementItem.compareTo, so two
            // distinct projects with the same rank still get a definite order.
            return cp1.compareTo(cp2);
        }
    }

    // Same scheme as the global comparator, using each project's department ranking.
    public static class DepartmentRankingComparator implements java.util.Comparator
    {
        public int compare(Object o1, Object o2)
        {
            if (!(o1 instanceof CapitalProject) || !(o2 instanceof CapitalProject))
                return -1;
            CapitalProject cp1 = (CapitalProject)o1;
            CapitalProject cp2 = (CapitalProject)o2;
            int i = cp1.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking() -
                    cp2.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking();
            if (i != 0)
                return i;
            return cp1.compareTo(cp2);
        }
    }

    // Ranks are looked up per fund, using the fund given to the constructor, so one comparator
    // instance sorts for a single fund.
    public static class FundRankingComparator implements java.util.Comparator
    {
        private ElementItem fund;
        public FundRankingComparator(ElementItem fund)
        {
            this.fund = fund;
        }
        public int compare(Object o1, Object o2)
        {
            if (!(o1 instanceof CapitalProject) || !(o2 instanceof CapitalProject))
                return -1;
            CapitalProject cp1 = (CapitalProject)o1;
            CapitalProject cp2 = (CapitalProject)o2;
            int i = cp1.getCapitalProjectInfo().getProjectRankings().getFundRanking(fund) -
                    cp2.getCapitalProjectInfo().getProjectRankings().getFundRanking(fund);
            if (i != 0)
                return i;
            return cp1.compareTo(cp2);
        }
    }

    public static class PrioritiesComparator implements java.util.Comparator
    {
        /**
         * Used only by the single-argument constructor; the two-argument constructor overwrites it
         * with the given year.
         */
        private Year year = Year.createGeneralYear();
        private List<Priority> priorities;

        public PrioritiesComparator(Year year, List<Priority> priorities)
        {
            this.year = year;
            this.priorities = priorities;
        }

        public PrioritiesComparator(List<Priority> priorities)
        {
            this.priorities = priorities;
        }

        // higher project weight sorts first
        public int compare(Object o1, Object o2)
        {
            if (!(o1 instanceof CapitalProject) || !(o2 instanceof CapitalProject))
                return -1;
            CapitalProject cp1 = (CapitalProject)o1;
            CapitalProject cp2 = (CapitalProject)o2;
            // Both weights are computed from the same stored year and priority list, so the result
            // depends on the year chosen at construction.
            int w1 = cp1.getCapitalProjectInfo().getProjectPriorities().getProjectWeight(year, priorities);
            int w2 = cp2.getCapitalProjectInfo().getProjectPriorities().getProjectWeight(year, priorities);
            // Reversed subtraction puts the heavier project first: weights 10 and 4 give 4 - 10 =
            // -6, so cp1 sorts first; equal weights return 0, with no tiebreak.
            return w2 - w1;
        }
    }
}
