package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.DateTime.DateSelectorList;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.Wiring.WiredDateSelectorList;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

/**
 * The Job Scheduler module.
 */
public class JobSchedulerModule extends ModuleBase implements ActionListener
{
  // Toolbar as seen in the module
  private ToolbarButton startSchedulerButton;
  private ToolbarButton stopSchedulerButton;

  // Main data model
  private JobSchedulerDataModel dm;

  private JLabel statusLabel;
  private BaseTable jobSchedulesTable;
  private BaseTable jobStepsTable;
  private JPanel jobSchedulesDetailsPanel;

  // The Job Schedule Steps table model
  private JobScheduleStepsTableModel jobScheduleStepsTableModel;

  // The Job Schedule Frequency panel (Timing tab)
  private JobScheduleFrequencyPanel jobScheduleFrequencyPanel;

  // The Job Schedule Exclude Days panel (Excluded Days tab)
  private JobScheduleExcludeDaysPanel jobScheduleExcludeDaysPanel;

  // The Job Schedule Exclude Dates panel (Excluded Dates tab)
  private DateSelectorList jobScheduleExcludeDatesPanel;

  // The Job Schedule E-Mail Notifications table model (Notifications tab)
  private JobScheduleNotificationsTableModel jobScheduleNotificationsTableModel;

  // The Job Schedule Note text area with its wired version
  private MenuTextArea note;
  private WiredTextArea wiredNote;

  private JobSchedulesTableModel jobSchedulesTableModel;

  public JobSchedulerModule(Application application)
  {
    super(application);
  }

  /** Enter the module. */
  public void enter()
  {
    super.enter();
    
    // Load data
    if (!isDirty())
    {
      // A reload happens only when there are no unsaved edits. Reloading while edits exist would
      // replace the schedules and lose them.
      dm.load();
      jobSchedulesTable.getBaseTableModel().resetSort();
      jobSchedulesTable.getBaseTableModel().fireTableDataChanged();
      // Cell (0,0) is selected only when nothing is selected, so an existing selection survives
      // re-entry.
      if (jobSchedulesTable.getSelectedColumn() < 0 || jobSchedulesTable.getSelectedRow() < 0)
      { jobSchedulesTable.setSelectedCell(0,0); }
      jobSchedulesTable.requestFocusInWindow();
    }
    
    // Load E-Mail list
    dm.loadEMailList();  
    // The email list is refreshed on every entry, even when unsaved edits stop the schedules from
    // reloading.
    jobScheduleNotificationsTableModel.getEMailListPanel().setUsers(dm.getEmailList());
  }

  /** Exit the module. */
  public void exit()
  {
    // Release the locks unless there are unsaved changes
    if (!isDirty()) { dm.unLock(); }

    super.exit();
  }

  /** Return the unique module id. */
  public String getId()
  {
    return "Scheduler";
  }    

  /** Return the module name. */
  public String getDisplayName()
  {
    return application.getLocalName("Job Scheduler");
  }

  /** Get the large module icon. */
  public ImageIcon getImageIconLarge()
  {
    return application.getImage(APP_SCHEDULER);
  }

  /** Get the small module icon. */
  public ImageIcon getImageIconSmall()
  {
    return null;
  }

  /** Get the component to request focus to after entering the module. */
  public JComponent getInitialFocusComponent()
  {
    return jobSchedulesTable;
  }
  
  /** Get the menu manager. */
  public MenuManager getMenuManager()
  {
    return super.getMenuManager();
  }

  /** Return the app id. */
  public int getAppId()
  {
    return 8;
  }

  /** Initialize the module. */
  public boolean initialize()
  {
    if (isInitialized()) {return true;}    
    application.setCursorWait();
    application.setMessageBarMessage("Creating Job Scheduler components...");

    super.initialize();
    dm = new JobSchedulerDataModel(application);

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray,1));
    getPanel().add(mainPanel, BorderLayout.CENTER);

    // The available functions toolbar
    JToolBar controlToolBar = new JToolBar();
    controlToolBar.setRollover(true);
    controlToolBar.setFloatable(false);
    controlToolBar.setFocusable(false);
    controlToolBar.add(ComponentFactory.createRA(2,25));
    mainPanel.add(controlToolBar, BorderLayout.NORTH);
    startSchedulerButton = new ToolbarButton(getApplication().getImage(START));
    startSchedulerButton.setRequestFocusEnabled(false);
    startSchedulerButton.setToolTipText(getApplication().getLocalName("Start Scheduler"));
    controlToolBar.add(startSchedulerButton);
    startSchedulerButton.addActionListener(this);
    stopSchedulerButton = new ToolbarButton(getApplication().getImage(STOP));
    stopSchedulerButton.setRequestFocusEnabled(false);
    stopSchedulerButton.setToolTipText(getApplication().getLocalName("Stop Scheduler"));
    controlToolBar.add(stopSchedulerButton);
    stopSchedulerButton.addActionListener(this);
    statusLabel = ComponentFactory.createFixedSizeLabel("", 150, 20);
    statusLabel.setBorder(BorderFactory.createLineBorder(Color.lightGray,1));
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    controlToolBar.add(statusLabel);

    // Create the job schedules table
    JPanel jobSchedulesPanel = new JPanel(new BorderLayout());
    jobSchedulesTableModel = new JobSchedulesTableModel(getApplication(), dm, this);
    jobSchedulesTable = new BaseTable(jobSchedulesTableModel);
    jobSchedulesTable.setColumnInputLimit(0, 80);
    jobSchedulesTable.setColumnInputLimit(1, 2000);
    jobSchedulesTable.setRowHeight(20);
    jobSchedulesTable.setHeaderHeight(40);
    BaseIconHeaderRenderer bihr = new BaseIconHeaderRenderer(getApplication(),
                                                             jobSchedulesTable,
                                                             jobSchedulesTableModel,
                                                             application.getImage(LOCKED_SMALL),
                                                             application.getLocalName("Locked by another session"));
    // Column 6 gets the lock icon header. This index must follow the column layout of
    // JobSchedulesTableModel.
    TableColumn tc = jobSchedulesTable.getColumnModel().getColumn(6);
    tc.setHeaderRenderer(bihr);
    BaseTableAssembly jobSchedulesAssembly = new BaseTableAssembly(getApplication(), jobSchedulesTable);
    jobSchedulesPanel.add(jobSchedulesAssembly, BorderLayout.WEST);
    jobSchedulesAssembly.setMenuManager(getMenuManager());    

    // Create the job schedule steps table
    jobScheduleStepsTableModel = new JobScheduleStepsTableModel(getApplication(), dm, this);
    jobStepsTable = new BaseTable(jobScheduleStepsTableModel);
    jobStepsTable.setPreferredHeight(200);
    jobStepsTable.setRowHeight(20);
    jobStepsTable.setHeaderHeight(40);
    BaseTableAssembly jobStepsAssembly = new BaseTableAssembly(getApplication(), jobStepsTable);
    jobStepsAssembly.setMenuManager(getMenuManager());
    // The up and down buttons must exist before they are fetched and added to the steps toolbar.
    jobScheduleStepsTableModel.createUpDownButtons();
    JToolBar tb = jobStepsAssembly.getToolBar();
    tb.add(new ThinSeparator());
    tb.add(jobScheduleStepsTableModel.getMoveUp());
    tb.add(jobScheduleStepsTableModel.getMoveDown());

    // Create the job schedule timings and date selectors tab
    JTabbedPane freqTabbedPane = ComponentFactory.createStandardTabbedPane();
    jobScheduleFrequencyPanel = new JobScheduleFrequencyPanel(application, jobSchedulesTableModel);
    jobScheduleExcludeDaysPanel = new JobScheduleExcludeDaysPanel(application, jobSchedulesTableModel);
    jobScheduleExcludeDatesPanel = new DateSelectorList(application, "Exclude dates from schedule");
    new WiredDateSelectorList(jobScheduleExcludeDatesPanel, 300, jobSchedulesTableModel);
    freqTabbedPane.add(getApplication().getLocalName("Timing"), jobScheduleFrequencyPanel);
    freqTabbedPane.add(getApplication().getLocalName("Excluded Days"), jobScheduleExcludeDaysPanel);
    freqTabbedPane.add(getApplication().getLocalName("Excluded Dates"), jobScheduleExcludeDatesPanel);

    // Create the e-mail notifications table
    jobScheduleNotificationsTableModel = new JobScheduleNotificationsTableModel(application, jobSchedulesTableModel);
    BaseTable jsnTable = new BaseTable(jobScheduleNotificationsTableModel);
    jsnTable.setRowHeight(20);
    BaseTableAssembly jsnAssembly = new BaseTableAssembly(application, jsnTable);

    // Create the notes panel
    note = new MenuTextArea(getMenuManager());
    note.setEditable(false);
    note.setCharLimit(1000);
    note.setFont(new Font("SansSerif", Font.PLAIN, 12));
    wiredNote = new WiredTextArea(note, 500, jobSchedulesTableModel);
    JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(150, 150, note);

    // Assemble the main detail panel
    jobSchedulesDetailsPanel = new JPanel(new BorderLayout());
    // The details panel has to exist before rowObjectChanged sets its border. The call is repeated
    // below once every wired component is built.
    rowObjectChanged(null);
    JTabbedPane jobSchedulesTabbedPane = new JTabbedPane(SwingConstants.TOP);
    jobSchedulesTabbedPane.setFont(Application.getStandardFont());
    jobSchedulesTabbedPane.add(getApplication().getLocalName("Steps"), jobStepsAssembly);
    jobSchedulesTabbedPane.add(getApplication().getLocalName("Frequency"), freqTabbedPane);
    jobSchedulesTabbedPane.add(getApplication().getLocalName("Notifications"), jsnAssembly);
    jobSchedulesTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
    jobSchedulesTabbedPane.setIconAt(0, application.getImage(STEPS));
    jobSchedulesTabbedPane.setIconAt(1, application.getImage(FREQUENCY));
    jobSchedulesTabbedPane.setIconAt(2, application.getImage(NOTIFICATIONS));
    jobSchedulesTabbedPane.setIconAt(3, application.getImage(NOTE));
    jobSchedulesDetailsPanel.add(jobSchedulesTabbedPane, BorderLayout.WEST);

    // Add all the splitters
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jobSchedulesPanel, jobSchedulesDetailsPanel);
    splitter.setResizeWeight(0.6);
    mainPanel.add(splitter, BorderLayout.CENTER);

    // Configure the components
    setSchedulerButtons();
    rowObjectChanged(null);
    application.setMessageBarReset();
    application.setCursorDefault();
    isInitialized = true;
    return true;
  }

  /** Set the scheduler buttons. */
  private void setSchedulerButtons()
  {
    // Set the start and stop buttons according to whether the scheduler is started
    boolean isStarted = dm.checkSchedulerStarted();
    startSchedulerButton.setEnabled(!isStarted);
    stopSchedulerButton.setEnabled(isStarted);
    if (isStarted)
    { statusLabel.setText(getApplication().getLocalName("Job Scheduler Running")); }
    else
    { statusLabel.setText(getApplication().getLocalName("Job Scheduler Stopped")); }

    // Disable the start and stop buttons for users without major role 0
    if (getApplication().getSessionManager().getUser().getMajorRole() != 0)
    {
      startSchedulerButton.setEnabled(false);
      stopSchedulerButton.setEnabled(false);
    }
    
    // Reset the table models
    int col = jobSchedulesTable.getSelectedColumn();
    int row = jobSchedulesTable.getSelectedRow();
    jobSchedulesTable.getBaseTableModel().fireTableDataChanged();
    jobStepsTable.getBaseTableModel().fireTableDataChanged();
    // A cell is selected only when schedules exist. Selecting (0,0) on an empty table would point
    // at a missing row.
    if(dm.getJobSchedules().size() > 0)
    {
      if (col >= 0 && row >= 0) { jobSchedulesTable.setSelectedCell(row,col); }
      else {jobSchedulesTable.setSelectedCell(0,0);}
    }
  }

  /** Finish the editing. */
  public void endEditing()
  {
    jobSchedulesTable.cancelEdit();
  }  

  /** Save the data. */
  public boolean save()
  {
    application.setMessageBarMessage("Saving Job Scheduler module ...");
    application.setCursorWait();
    // Edits still in progress are cancelled rather than committed, so uncommitted cell input is
    // not saved.
    endEditing();
    boolean ret = dm.save();       // save whatever changed and re-load whatever needs to be changed in the DM
    if (ret)                      
    {
      // When the save fails, the module stays dirty, and the stop-scheduler path treats that as a
      // reason to abort.
      setIsDirty(false);           // reset the dirty flag
    }
    
    // Release the locks if the module is not selected, otherwise refresh the table
    if (!isSelected())
    {
      // When the module is not shown, the locks are released right after the save. When it is
      // shown, they stay held while the user keeps editing.
      dm.unLock();
    }
    else
    {
      int selRow = jobSchedulesTable.getSelectedRow();
      int sortOrder = jobSchedulesTableModel.getSortColOrder();
      int sortCol = jobSchedulesTableModel.getSortedCol();
      if (sortCol >= 0)
      {
        // Flipping the sign before sortColumn looks intended to make sortColumn flip it back,
        // re-sorting in the same direction the user had chosen.
        jobSchedulesTableModel.setSortColOrder(-sortOrder);     // invert the sort order before re-sorting
        jobSchedulesTableModel.setSortedCol(sortCol);
        jobSchedulesTableModel.sortColumn(sortCol);             // re-sort the table with the saved data
      }
      else
      {
        jobSchedulesTableModel.fireTableDataChanged();
      }
      
      // The old row index is checked against the new row count because the re-sort can change the
      // row count.
      if (selRow >= 0 && selRow < jobSchedulesTableModel.getRowCount())
      {
          jobSchedulesTable.setSelectedCell(selRow, 0);
      }
    }
    application.setCursorDefault();
    application.setMessageBarReset();
    application.repaintAppPanelNow();
    return ret;
  }

  /** Set the initial focus component. */
  public void setInitialFocusComponent(JComponent comp)
  {
    // Do nothing for this module.
  }

  /** Check if the module can be exited. */
  public boolean canExit()
  {
    return super.canExit();
  }
  
  /** Deinitialize the module. */
  public void deInitialize()
  {
    super.deInitialize();
  }

  /** Handle an action event. */
  public void actionPerformed(ActionEvent e)
  {
    // Start scheduler button
    if (e.getSource().equals(startSchedulerButton))
    {
      getApplication().setCursorWait();
      getApplication().setMessageBarMessage("Starting Job Scheduler...");
      dm.startScheduler();
      setSchedulerButtons();
      getApplication().setCursorDefault();
      getApplication().setMessageBarReset();
    }

    // Stop scheduler button
    else if (e.getSource().equals(stopSchedulerButton))
    {
      // First save before shutting down
      if (isDirty()) { save(); }
      // A save that failed leaves the module dirty. Stopping is then abandoned so the scheduler is
      // not stopped with unsaved changes pending.
      if (isDirty()) { return; }

      getApplication().setCursorWait();
      getApplication().setMessageBarMessage("Stopping Job Scheduler...");
      dm.stopScheduler();
      setSchedulerButtons();
      getApplication().setCursorDefault();
      getApplication().setMessageBarReset();
    }
  }

  /** Object being changed in table - reset all the components. */
  public void rowObjectChanged(JobSchedule js)
  {
    // End editing on the steps table
    jobStepsTable.endEdit();

    // Reset the border title
    String title;
    if (js == null)
    {
      title = getApplication().getLocalName("Job Schedule");
    }
    else
    {
      title = getApplication().getLocalName("Job Schedule") + " " + js.getScheduleId();
    }
    TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray,1), title);
    border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
    border.setTitleColor(Color.blue);
    jobSchedulesDetailsPanel.setBorder(border);

    // Reset all the data in the wired components
    jobScheduleStepsTableModel.setJobSchedule(js);
    jobScheduleFrequencyPanel.updateComponentsFromModel();
    jobScheduleFrequencyPanel.setComponentStates();
    jobScheduleExcludeDaysPanel.updateComponentsFromModel();
    jobScheduleExcludeDaysPanel.setComponentStates();
    // The exclude-dates panel and the note become editable only for a non-null schedule that the
    // table model reports as editable. With null, the dates are cleared and the note stays
    // read-only.
    boolean jsEditable = jobSchedulesTableModel.isJobScheduleEditable(js);
    if (js != null)
    {
      jobScheduleExcludeDatesPanel.setDates(js.getJobScheduleFrequency().getExcludedDays());
      jobScheduleExcludeDatesPanel.setEnabled(jsEditable);
    }
    else
    {
      jobScheduleExcludeDatesPanel.setDates(null);
    }
    jobScheduleNotificationsTableModel.setJobSchedule(js);
    note.setEditable(false);
    if (js != null)
    {
      if (note != null && jsEditable) { note.setEditable(true); }
    }
    wiredNote.updateComponentFromModel();
  }
}
