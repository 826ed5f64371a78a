/*
 * Serves a list of project priorities to a JasperReports report, one priority per record. next()
 * advances a cursor and moveFirst resets it. getFieldValue reads the priority at the cursor.
 * TotalWeight sums the weights of the whole list, so every record reports the same total.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectDetailsPrioritiesDatasource extends FreeFormReportDatasource
{
    /**
     * Stays at -1 until the first next().
     */
    private int index = -1;
    private List<ProjectPriority> priorities;

    public ProjectDetailsPrioritiesDatasource(Application application, Locale locale, List<ProjectPriority> priorities)
    {
        super(application, locale);
        this.priorities = priorities;
    }

    public boolean next() throws JRException
    {
        index++;
        return getIndex() < getPriorities().size();
    }

    /**
     * Rewinds to -1 so the following next() lands on the first priority.
     */
    public void moveFirst() throws JRException
    {
        index = -1;
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException
    {
        // When the cursor is outside the list, every field yields null, including names the
        // superclass would handle. Only in-range records reach the name checks.
        if(getIndex() < 0 || getIndex() >= getPriorities().size())
            return null;
        ProjectPriority priority = getPriorities().get(getIndex());
        if(field.getName().equalsIgnoreCase("ID"))
        {
            // ID and Description come from the priority definition, while Weight, Comment and
            // Value come from this project's own entry.
            return priority.getPriority().getId();
        }
        else if(field.getName().equalsIgnoreCase("Description"))
        {
            return priority.getPriority().getDescription();
        }
        else if(field.getName().equalsIgnoreCase("Weight"))
        {
            return priority.getWeight();
        }
        else if(field.getName().equalsIgnoreCase("Comment"))
        {
            return priority.getComment();
        }
        else if(field.getName().equalsIgnoreCase("Value"))
        {
            return priority.getValue();
        }
        else if(field.getName().equalsIgnoreCase("TotalWeight"))
        {
            // The total is recomputed on each request; with weights 3, 5 and 2, every record
            // returns 10.
            int w = 0;
            for(ProjectPriority p : getPriorities())
                w += p.getWeight();
            return w;
        }
        return super.getFieldValue(field);
    }

    public List<ProjectPriority> getPriorities()
    {
        return priorities;
    }

    public int getIndex()
    {
        return index;
    }
}
