package com.zalvorio.Client.Modules.ProcessMonitor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * This is the component that houses the processes monitor.
 */
public class ProcessesMonitorModule
    extends ModuleBase
{
    private ProcessMonitorDataModel dm;
    private ProcessMonitorTableModel processesTableModel;

    public ProcessesMonitorModule(Application application)
    {
        super(application);
    }

    /**
     * Builds the module's components once.
     *
     * @return boolean
     */
    public boolean initialize()
    {
        // initialize is idempotent, and a second call returns straight away without building the
        // components again.
        if (isInitialized()) return true;

        application.setMessageBarMessage("Creating Process Monitor components...");

        super.initialize();

        dm = new ProcessMonitorDataModel(application);
        
        JPanel processesPanel = new JPanel(new BorderLayout());
        processesPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
        getPanel().add(processesPanel, BorderLayout.CENTER);

        // Build processes table panel.
        processesTableModel = new ProcessMonitorTableModel(getApplication(), dm);
        BaseTable processesTable = new BaseTable(processesTableModel);
        processesTable.setAltRowColor(true);
        processesTable.setRowHeight(20);
        processesTable.setHeaderHeight(30);
        processesTable.setAutoResizeMode(BaseTable.AUTO_RESIZE_LAST_COLUMN);
        processesTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        
        //set min+max for the first 2 icon columns to their preferred widths
        for(int c=0;c<=1;c++)
        {
            // The first two columns are fixed to their preferred width by setting both min and
            // max.
            TableColumn tc = processesTable.getColumnModel().getColumn(c);
            tc.setMaxWidth(tc.getPreferredWidth());
            tc.setMinWidth(tc.getPreferredWidth());
        }
        
        //cap max width of columns 5-8 at their preferred widths;
        //released again in adjustColumnWidths()
        for(int c=5;c<=8;c++)
        {
            // Only the max is capped here, so these columns can still shrink.
            TableColumn tc = processesTable.getColumnModel().getColumn(c);
            tc.setMaxWidth(tc.getPreferredWidth());
        }
        
        // Wrap table panel with table assembly.
        BaseTableAssembly processesAssembly = new BaseTableAssembly(getApplication(), processesTable);
        processesAssembly.setMenuManager(getMenuManager());
        processesPanel.add(processesAssembly, BorderLayout.CENTER);
        
        application.setMessageBarReset();

        isInitialized = true;
        
        return true;
    }

    public void enter()
    {
        application.setCursorWait();

        super.enter();

        application.setMessageBarMessage("Loading process monitor...");
        
        // Records are loaded and then sorted before the widths are fitted, so the table shows
        // sorted data when it first appears.
        dm.setProcessRecords(dm.load());

        dm.sort(dm.getProcessRecords());

        adjustColumnWidths();
        
        // Set the default selection.
        processesTableModel.getBaseTable().setSelectedCell(0, 2);

        application.setMessageBarReset();
        application.setCursorDefault();
    }

    public void display()
    {
        super.display();
        // Widths are applied again once the module is on screen. Polling starts only after that,
        // and it is stopped in exit.
        adjustColumnWidths();
        dm.startPolling(processesTableModel);
    }
    
    /**
     * Lays the table out at the model's preferred column widths, then lets
     * columns 2-8 grow again.
     */
    private void adjustColumnWidths()
    {
        JTable table=processesTableModel.getBaseTable();
        // Repaint is suppressed while the widths change one by one, and turned back on after the
        // layout pass.
        table.setIgnoreRepaint(true);
        
        //set width:=preferred+max for the first nine columns
        for(int c=0;c<=8;c++)
        {
            // Width is set from the model, then max is pinned to that width so that doLayout
            // cannot stretch these columns away from it.
            TableColumn tc = table.getColumnModel().getColumn(c);
            tc.setWidth(processesTableModel.getPreferredColumnWidth(c));
            tc.setMaxWidth(tc.getWidth());
        }
        
        table.doLayout();
        table.setIgnoreRepaint(false);
        
        //change max dimension to something big for columns 2-8 (keep min unchanged!)
        for(int c=2;c<=8;c++)
        {
            TableColumn tc = table.getColumnModel().getColumn(c);
            // Max is widened only after doLayout, so the preferred widths are already applied and
            // columns 2-8 can then grow with user resizing. Columns 0 and 1 keep the fixed max set
            // in initialize.
            tc.setMaxWidth(99999);
        }
    }

    public void endEditing()
    {
        // No editable components.
    }
 
    public void exit()
    {
        // Polling is stopped before the base exit runs, so no updates reach the table model after
        // the module is left.
        dm.stopPolling();
        super.exit();
    }
    
    // Implementation of ModuleBase abstract methods ***************************

    /**
     * Returns the unique identifier for this module.
     *
     * @return String The Id value.
     */
    public String getId()
    {
        return "ProcessMonitor";
    }

    /**
     * This method returns the display name (localized) for this module.
     *
     * @return String The display name.
     */
    public String getDisplayName()
    {
        return application.getLocalName("Process Monitor");
    }

    /**
     * This method returns the large icon associated with this module.
     *
     * @return ImageIcon The large icon for the module.
     */
    public ImageIcon getImageIconLarge()
    {
        return application.getImage(APP_PROCESSES);
    }

    /**
     *  This method returns the small icon associated with the module.
     *
     * @return ImageIcon The small icon for the module.
     */
    public ImageIcon getImageIconSmall()
    {
        return null;
    }

    public JComponent getInitialFocusComponent()
    {
        // Before initialize runs, the table model does not exist and there is no focus component.
        if(processesTableModel==null)
        {
            return null;
        }
        return processesTableModel.getBaseTable();
    }

    public MenuManager getMenuManager()
    {
        return super.getMenuManager();
    }

    public boolean save()
    {
        return true;
    }

    public void setInitialFocusComponent(JComponent comp) { }

    /**
     * This method returns true indicating that the module can be exited.
     *
     * @return boolean True.
     */
    public boolean canExit()
    {
        return true;
    }

    /**
     * Deinitializes the module.
     */
    public void deInitialize()
    {
        super.deInitialize();
    }

    public int getAppId()
    {
        return 9;
    }
}
