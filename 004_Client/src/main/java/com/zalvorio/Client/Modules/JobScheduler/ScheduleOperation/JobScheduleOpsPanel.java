/*
 * Builds the job schedule operations screen. A table of schedules sits above a vertical split,
 * with a tabbed details area below it holding an Execute tab and a read-only Note tab. The panel
 * is the table's row-change responder, so selecting a row calls rowObjectChanged. That call
 * retitles the details border, shows the schedule's comment and passes the schedule to the execute
 * panel. enter resets the table's sort and then restores its selection.
 */
package com.zalvorio.Client.Modules.JobScheduler.ScheduleOperation;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class JobScheduleOpsPanel extends JPanel implements TableRowChangeResponder
{
    private Application application;
    private Module module;
    private ModelAdminDataModel dm;
    private JobScheduleOpsTableModel jobScheduleOpsTableModel;
    private BaseTable JobSchedulesTable;
    private MenuTextArea note;
    private JPanel JobSchedulesDetailsPanel;
    private JobScheduleExecutePanel jobScheduleExecutePanel;

    public JobScheduleOpsPanel(Application application, Module module, ModelAdminDataModel dm)
    {
        super(new BorderLayout());
        this.application = application;
        this.dm = dm;
        this.module = module;
        initialize();
    }

    public void initialize()
    {
        // Table of job schedules
        JPanel JobSchedulesPanel = new JPanel(new BorderLayout());
        jobScheduleOpsTableModel = new JobScheduleOpsTableModel(getApplication(), dm, this);
        JobSchedulesTable = new BaseTable(jobScheduleOpsTableModel);
        JobSchedulesTable.setColumnInputLimit(0, 40);
        JobSchedulesTable.setRowHeight(20);
        JobSchedulesTable.setHeaderHeight(40);
        // Register the renderers on the tables
        BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), JobSchedulesTable, jobScheduleOpsTableModel, getApplication().getImage(UIConstants.PROGRESS_1), getApplication().getLocalName("Executing"));
        // Column 5 gets an icon header with the progress image and the localized "Executing"
        // label; this index requires the table model to have at least six columns.
        JobSchedulesTable.getColumnModel().getColumn(5).setHeaderRenderer(exhr);
        // JobSchedules Table Assembly
        BaseTableAssembly JobSchedulesAssembly = new BaseTableAssembly(getApplication(), JobSchedulesTable);
        JobSchedulesPanel.add(JobSchedulesAssembly, BorderLayout.WEST);
        JobSchedulesAssembly.setMenuManager(getModule().getMenuManager());

        // Setup field component.
        note = new MenuTextArea(getModule().getMenuManager());
        note.setEditable(false);
        note.setCharLimit(1000);
        note.setFont(new Font("SansSerif", Font.PLAIN, 12));
        JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);

        // Built on the same data model so it can listen for the model's process events; it must
        // exist before rowObjectChanged runs at the end of initialize.
        jobScheduleExecutePanel = new JobScheduleExecutePanel(getApplication(), dm);

        // Details Panel, will contain tab panel 
        JobSchedulesDetailsPanel = new JPanel(new BorderLayout());

        // JobSchedules Table Details panel 
        JTabbedPane JobSchedulesTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        JobSchedulesTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        JobSchedulesTabbedPane.setFont(Application.getStandardFont());

        JobSchedulesTabbedPane.add(getApplication().getLocalName("Execute"), jobScheduleExecutePanel);
        JobSchedulesTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);

        // Icon indices follow the order the tabs were added: 0 is Execute and 1 is Note.
        JobSchedulesTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.PROGRESS_1));
        JobSchedulesTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));

        // to the details panel 
        JobSchedulesDetailsPanel.add(JobSchedulesTabbedPane, BorderLayout.WEST);

        // Table panel above the details panel
        JPanel tpPanel = new JPanel(new BorderLayout());
        tpPanel.add(JobSchedulesPanel, BorderLayout.WEST);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, JobSchedulesDetailsPanel);
        // Extra height is shared equally between the table side and the details side of the split.
        splitter.setResizeWeight(.5);
        add(splitter, BorderLayout.CENTER);

        // do this as a start up action
        rowObjectChanged(null);
    }

    public void enter()
    {
        // Set first position info
        setTableInitialPos();
    }

    public void setTableInitialPos()
    {
        // The selection is captured before the sort reset and the data-change event, which can
        // clear it, so that it can be restored afterwards.
        int sr = JobSchedulesTable.getSelectedRow();
        int sc = JobSchedulesTable.getSelectedColumn();
        JobSchedulesTable.getBaseTableModel().resetSort();
        JobSchedulesTable.getBaseTableModel().fireTableDataChanged();
        // The old cell is reused only if both indices were valid and the row is still below the
        // populated row count; for example, a saved row 7 with 5 populated rows falls back to cell
        // (0, 0).
        if ((sr >= 0) && (sc >= 0) && (sr < jobScheduleOpsTableModel.getPopulatedRowCount()))
        {
            JobSchedulesTable.setSelectedCell(sr, sc);
        }
        else
        {
            JobSchedulesTable.setSelectedCell(0, 0);
        }
        // Focus moves to the table so keyboard navigation starts from the restored cell.
        JobSchedulesTable.requestFocusInWindow();
    }

    public void rowObjectChanged(Object o)
    {
        JobSchedule jobSchedule = null;
        // Anything that is not a JobSchedule, including null, is treated as no selection.
        if (o != null)
        {
            if (o instanceof JobSchedule)
            {
                jobSchedule = (JobSchedule) o;
            }
        }

        String title;
        if (jobSchedule == null)
        {
            title = getApplication().getLocalName("Job Schedule");
        }
        else
        {
            // Example: schedule id 12 gives the localized "Job Schedule" followed by " 12".
            title = getApplication().getLocalName("Job Schedule") + " " + jobSchedule.getScheduleId();
        }

        // A new border is built on every change so the title always matches the current selection.
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);
        JobSchedulesDetailsPanel.setBorder(border);
        note.setText(jobSchedule == null ? null : jobSchedule.getComment());
        // Passing null resets the execute panel's status, progress and output and leaves Execute
        // disabled.
        jobScheduleExecutePanel.setJobSchedule(jobSchedule);
    }

    public JobScheduleOpsTableModel getJobScheduleOpsTableModel()
    {
        return jobScheduleOpsTableModel;
    }

    public Application getApplication()
    {
        return application;
    }

    public Module getModule()
    {
        return module;
    }
}
