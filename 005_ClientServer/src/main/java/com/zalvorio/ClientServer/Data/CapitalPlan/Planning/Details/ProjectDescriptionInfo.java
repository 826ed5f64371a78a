/*
 * Holds a project's description template name and, for each year, the list of template cells the
 * user filled in, with flags recording whether the template or the cells changed. The per-year map
 * is a TreeMap keyed by Year, so years iterate in Year order, and getFirstDescription relies on
 * that order to find the nearest year with content. Reading the cells for a year creates an empty
 * list for that year, so lookups grow the map.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ProjectDescriptionInfo implements Serializable, Cloneable
{
    private static final long serialVersionUID = 50000L;

    private String descriptionTemplate = "<Default>";
    private TreeMap<Year, List<TemplateCell>> descriptionUserCellsMap = new TreeMap<Year, List<TemplateCell>>();
    private boolean userCellsChanged = false;
    private boolean descriptionTemplateChanged = false;

    /**
     * Copies the cell lists cell by cell with cloneCell, so edits to the copy don't reach this
     * object; the Year keys and the template string are shared. Every key already has a list, so
     * calling getDescriptionUserCells inside the key loop adds no entry while the map is being
     * iterated. If cloning fails, the stack trace is printed and this instance is returned.
     */
    public ProjectDescriptionInfo clone()
    {
        try
        {
            ProjectDescriptionInfo info = (ProjectDescriptionInfo) super.clone();
            TreeMap<Year, List<TemplateCell>> tm = new TreeMap<Year, List<TemplateCell>>();
            for(Iterator<Year> i = getDescriptionUserCellsMap().keySet().iterator(); i.hasNext();)
            {
                Year year = i.next();
                List<TemplateCell> cells = new ArrayList<TemplateCell>();
                for(Iterator<TemplateCell> i1 = getDescriptionUserCells(year).iterator(); i1.hasNext();)
                {
                    TemplateCell cell = i1.next();
                    cells.add(cell.cloneCell());
                }
                tm.put(year, cells);
            }
            info.setDescriptionUserCellsMap(tm);

            return info;
        }
        catch (CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }
        return this;
    }

    public String getDescriptionTemplate()
    {
        return descriptionTemplate;
    }

    public void setDescriptionTemplate(String descriptionTemplate)
    {
        this.descriptionTemplate = descriptionTemplate;
    }

    public TreeMap<Year, List<TemplateCell>> getDescriptionUserCellsMap()
    {
        return descriptionUserCellsMap;
    }

    public boolean isUserCellsChanged()
    {
        return userCellsChanged;
    }

    public void setUserCellsChanged(boolean userCellsChanged)
    {
        this.userCellsChanged = userCellsChanged;
    }

    /**
     * Never returns null. A year with no entry gets a new empty list that is stored in the map, so
     * cells added to the returned list are kept.
     */
    public List<TemplateCell> getDescriptionUserCells(Year year)
    {
        List<TemplateCell> userCells = descriptionUserCellsMap.get(year);
        if (userCells == null)
        {
            userCells = new ArrayList<TemplateCell>();
            descriptionUserCellsMap.put(year, userCells);
        }
        return userCells;
    }

    public void setDescriptionUserCellsMap(TreeMap<Year, List<TemplateCell>> descriptionUserCellsMap)
    {
        this.descriptionUserCellsMap = descriptionUserCellsMap;
    }

    public boolean isDescriptionTemplateChanged()
    {
        return descriptionTemplateChanged;
    }

    public void setDescriptionTemplateChanged(boolean descriptionTemplateChanged)
    {
        this.descriptionTemplateChanged = descriptionTemplateChanged;
    }

    /**
     * True when at least one cell for the year is populated. As a side effect, the year gains an
     * empty entry if it had none.
     */
    public boolean isDescription(Year year)
    {
        List<TemplateCell> cells = getDescriptionUserCells(year);
        for(Iterator<TemplateCell> i = cells.iterator(); i.hasNext();)
        {
            TemplateCell cell = i.next();
            if (cell.isPopulated()) return true;
        }
        return false;
    }

    /**
     * Returns the given year itself when no year has a populated cell.
     */
    public Year getFirstDescription(Year year)
    {
        if (isDescription(year)) return year;

        // find the nearest earlier year, then the nearest later year, with a populated description
        Year xyear;
        List<Year> years = new ArrayList<Year>(getDescriptionUserCellsMap().keySet());
        List<Year> before = new ArrayList<Year>();
        List<Year> after = new ArrayList<Year>();

        for(Iterator<Year> i = years.iterator(); i.hasNext();)
        {
            xyear = i.next();
            if (xyear.equals(year)) continue;

            if (xyear.compareTo(year) > 0)
                after.add(xyear);
            else
                before.add(xyear);
        }

        // Keys come from the TreeMap in ascending order, so reversing puts the nearest earlier
        // year first. For example, with keys Y1 < Y2 < Y4, a request for Y3 checks Y2, then Y1,
        // then Y4.
        Collections.reverse(before);

        for(Iterator<Year> i = before.iterator(); i.hasNext();)
        {
            xyear = i.next();
            if (isDescription(xyear)) return xyear;
        }
        for(Iterator<Year> i = after.iterator(); i.hasNext();)
        {
            xyear = i.next();
            if (isDescription(xyear)) return xyear;
        }

        return year;
    }
}
