/*
 * Serves a list of project tasks to JasperReports as a rewindable cursor. next() moves the index
 * forward and moveFirst() sets it back before the first task. getFieldValue maps field names,
 * ignoring case, to task properties for the current index and passes any other name to the
 * superclass.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectTask;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectTasksSubReportDatasource extends FreeFormReportDatasource {

    private List<ProjectTask> projectTasks;
    /**
     * A value of -1 means the cursor is before the first task.
     */
    private int index = -1;

    public ProjectTasksSubReportDatasource(Application application, Locale locale,
                                           List<ProjectTask> projectTasks) {
        super(application, locale);
        this.projectTasks = projectTasks;
    }

    public boolean next() throws JRException {
        index++;
        // Returns false once the index passes the end, so an empty task list yields false on the
        // first call.
        return ((index < projectTasks.size()));
    }

    public void moveFirst() throws JRException {
        // position before the first task so the next call to next() lands on it
        index = -1;
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException {
        // Returns null when no task is current, for example before the first next() or after the
        // cursor has run off the end.
        if (index < 0 || index >= projectTasks.size())
            return null;
        ProjectTask task = projectTasks.get(index);

        // Each name is matched ignoring case. The date is formatted as a medium date in the report
        // locale, or an empty string when the task has none.
        if (field.getName().equalsIgnoreCase("Responsibility"))
            return task.getResponsibility();
        else if (field.getName().equalsIgnoreCase("Date"))
            return task.getDate() == null? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale()).format(task.getDate());
        else if (field.getName().equalsIgnoreCase("Comment"))
            return task.getComment();
        else if (field.getName().equalsIgnoreCase("Description"))
            return task.getDescription();
        else if (field.getName().equalsIgnoreCase("No."))
            return task.getTaskNo();
        return super.getFieldValue(field);
    }
}
