/*
 * Keeps a project's priority scores for each year, as a TreeMap from Year to a list of
 * ProjectPriority entries. getPriorities brings a year's list in line with the current priority
 * definitions, and the weight and lookup calls go through it. addProjectPriority loads stored
 * entries without that syncing step. The changed flag is only stored here.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ProjectPriorities implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private boolean changed = false;
    private TreeMap<Year, List<ProjectPriority>> priorityWeightings = new TreeMap<Year, List<ProjectPriority>>();

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public TreeMap<Year, List<ProjectPriority>> getProjectPriorities()
    {
        return priorityWeightings;
    }

    public void setProjectPriorities(TreeMap<Year, List<ProjectPriority>> priorityWeightings)
    {
        this.priorityWeightings = priorityWeightings;
    }

    /**
     * Sums value times weighting over the year's synced list. For example, two entries scored 3
     * and 2 with weightings 10 and 5 give 30 + 10 = 40. A year with no entries gives 0.
     */
    public int getProjectWeight(Year year, List<Priority> allpriorities)
    {
        int w;
        ProjectPriority priority;
        List<ProjectPriority> priorities = getPriorities(year, allpriorities);
        if (priorities == null) return 0;

        w = 0;
        for(Iterator<ProjectPriority> i = priorities.iterator(); i.hasNext();)
        {
            priority = i.next();
            w = w + priority.getWeight();
        }
        return w;
    }

    /**
     * Finds the entry by priority id through a probe, relying on Priority equality matching on
     * that id. When nothing matches, the new probe entry is returned without being added to the
     * year's list.
     */
    public ProjectPriority getProjectPriority(Year year, String id, List<Priority> priorities)
    {
        Priority priority = new Priority(id);
        ProjectPriority projectPriority = new ProjectPriority(priority);
        List<ProjectPriority> projectPriorities = getPriorities(year, priorities);
        int i = projectPriorities.indexOf(projectPriority);
        if (i >= 0)
            return projectPriorities.get(i);
        else
            return projectPriority;
    }

    /**
     * Reads the map directly, so unlike getPriorities it neither creates the year's list nor syncs
     * it. Returns true once any entry has a non-default score or a comment.
     */
    public boolean isValidPriorities(Year year)
    {
        List<ProjectPriority> weightings = getProjectPriorities().get(year);
        for(Iterator<ProjectPriority> i = weightings.iterator(); i.hasNext();)
        {
            ProjectPriority pp = i.next();
            if (pp.isValidPriority()) return true;
        }
        return false;
    }

    /**
     * Creates the year's list if it is missing, adds a default entry for each priority not yet
     * present, removes entries whose priority is no longer listed, and sorts by priority. The
     * stored list is changed in place and returned.
     */
    public List<ProjectPriority> getPriorities(Year year, List<Priority> priorities)
    {
        List<ProjectPriority> weightings = getProjectPriorities().get(year);
        if (weightings == null)
        {
            weightings = new ArrayList<ProjectPriority>();
            getProjectPriorities().put(year, weightings);
        }

        // Add any new priorities
        for(Iterator<Priority> i = priorities.iterator(); i.hasNext();)
        {
            Priority priority = i.next();
            ProjectPriority w = new ProjectPriority(priority);
            if (!weightings.contains(w)) weightings.add(w);
        }
        // Delete any removed priorities
        List<ProjectPriority> deletes = new ArrayList<ProjectPriority>();
        for(Iterator<ProjectPriority> i = weightings.iterator(); i.hasNext();)
        {
            ProjectPriority w = i.next();
            if (!priorities.contains(w.getPriority())) deletes.add(w);
        }
        weightings.removeAll(deletes);
        Collections.sort(weightings);
        return weightings;
    }

    /**
     * Entries whose priority is not in the list are ignored. Otherwise the entry takes the list's
     * Priority object and is added unless an equal entry already exists. The list is not sorted
     * here.
     */
    public void addProjectPriority(Year year, ProjectPriority weighting, List<Priority> priorities)
    {
        List<ProjectPriority> weightings = getProjectPriorities().get(year);
        if (weightings == null)
        {
            weightings = new ArrayList<ProjectPriority>();
            getProjectPriorities().put(year, weightings);
        }
        int i = priorities.indexOf(weighting.getPriority());
        if (i < 0) return;
        Priority priority = priorities.get(i);
        weighting.setPriority(priority);
        if (!weightings.contains(weighting))
            weightings.add(weighting);
    }
}
