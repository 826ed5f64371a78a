/*
 * Builds and drives the rollover projects panel: two update-method checkboxes above a tab pane
 * holding the inherited project list and attribute filter views. Wired components report edits
 * through updateObject by id; each id copies its value, either from a checkbox or from the
 * inherited params, into the data model's CapitalRollover. After that, registered change listeners
 * are told and the wiring gets the whole rollover under this panel's id. getObject serves the
 * checkbox values back to their wired checkboxes and leaves other ids to the base class, while
 * setComponentList loads the saved project settings into params before display. With "rollover all
 * source data" on, setComponentStates disables every wired component except the two checkboxes,
 * which createUI must have created first.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Rollover;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportUIManager;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProjectsPanelManager extends CapitalReportUIManager implements WiredComponent
{
    private AdministrationWiredDataModel wiring;
    private int id;

    private JCheckBox clearTargetCheckBox;
    private JCheckBox allSourceCheckBox;

    /**
     * Each listener gets a ChangeEvent from this panel after every updateObject that gets past its
     * type checks.
     */
    private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    // +++++++++++++++++++++++++++++++++++++++
    // Constructor
    // +++++++++++++++++++++++++++++++++++++++
    public ProjectsPanelManager(Application app, AdministrationWiredDataModel wiring, int id)
    {
        // application and dataModel are inherited fields; the report data model is taken from the
        // wiring.
        this.application = app;
        this.wiring = wiring;
        this.id = id;
        this.dataModel = wiring.getDataModel();
    }

    // +++++++++++++++++++++++++++++++++++++++
    // Listener management
    // +++++++++++++++++++++++++++++++++++++++
    public void addChangeListener(ChangeListener l)
    {
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        changeListeners.remove(l);
    }

    // +++++++++++++++++++++++++++++++++++++++
    // UI Creation
    // +++++++++++++++++++++++++++++++++++++++
    public JPanel createUI()
    {
        // The method panel is built first because it creates the two checkboxes that
        // setComponentStates compares against.
        JPanel methodPanel  = createMethodPanel();

        JPanel filterPanel  = createFilterPanel();
        JPanel projectsPanel = createProjectsPanel();

        JPanel uiPanel = new JPanel(new SpringLayout());
        uiPanel.add(methodPanel);

        JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
        stp.setTabPlacement(JTabbedPane.TOP);
        stp.add(dataModel.getProjectsTitle(false, true), projectsPanel);
        stp.add(application.getLocalName("Attribute Filters"), filterPanel);

        uiPanel.add(stp);
        // Lays out two rows in one column, method panel above the tabs, with no padding.
        SpringUtilities.makeCompactGrid(uiPanel, 2, 1, 0, 0, 0, 0);

        return uiPanel;
    }

    private JPanel createMethodPanel()
    {
      clearTargetCheckBox = ComponentFactory.createFixedSizeCheckBox(300, 20, application.getLocalName("Clear existing data in target"));
      allSourceCheckBox = ComponentFactory.createFixedSizeCheckBox(300, 20, application.getLocalName("Rollover all source data"));

      // Ids 1000 and 1100 are the cases updateObject and getObject switch on to read and write the
      // two rollover flags.
      components.add(new WiredCheckBox(clearTargetCheckBox, 1000, this));
      components.add(new WiredCheckBox(allSourceCheckBox, 1100, this));

      JPanel methodPanel = new JPanel();
      methodPanel.setLayout(new BoxLayout(methodPanel, BoxLayout.Y_AXIS));
      methodPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Update Method"), Color.BLACK));

      // Add the components with spacing
      methodPanel.add(Box.createVerticalStrut(2));
      methodPanel.add(clearTargetCheckBox);
      methodPanel.add(Box.createVerticalStrut(2));
      methodPanel.add(allSourceCheckBox);
      methodPanel.add(Box.createVerticalStrut(2));

      return methodPanel;
    }

    public void setComponentList()
    {
        // Copies each saved projects setting into the inherited params so the filter and list
        // views open on the stored rollover choices.
        CapitalRollover rollover = dataModel.getModelDataSet().getRollover();
        params.setFilterByAttribute(rollover.getProjectsParams().isFilterByAttribute());
        params.setAttributeFilters(rollover.getProjectsParams().getAttributeFilters());
        params.setItemRelsForAttributes(rollover.getProjectsParams().getItemRelsForAttributes());
        params.setNodeRelsForAttributes(rollover.getProjectsParams().getNodeRelsForAttributes());
        params.setProjects(rollover.getProjectsParams().getProjects());
        params.setWorkflowFilter(rollover.getProjectsParams().getWorkflowFilter());

        // The list offers every item of the project element.
        setProjectListData(dataModel.getProjectElement().getElementItems());

        ListCellRenderer renderer = this.getProjectsList().getCellRenderer();

        // Column widths are applied only when the list uses the multi-segment renderer.
        if(renderer instanceof MultiSegmentComboBoxRenderer)
        {
            MultiSegmentComboBoxRenderer cellRenderer = (MultiSegmentComboBoxRenderer) renderer;
            int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(application, dataModel.getModelDataSet().getCapitalProjects().getElement());
            cellRenderer.setWidths(widths);
        }
    }

    @Override
    protected void resetWorkflow()
    {
        CapitalRollover rollover = dataModel.getModelDataSet().getRollover();
        // Workflow statuses are refreshed for the rollover's source version and year.
        dataModel.updateWorkflowFinalStatus(rollover.getSourceVcy().getVersion(), rollover.getSourceVcy().getYear());
    }

    @Override
    public void updateModelFromComponent()
    {
    }

    @Override
    public void updateComponentFromModel()
    {
        super.updateComponentFromModel();
    }

    @Override
    public JComponent getBaseComponent()
    {
        // A new panel is returned on each call; its setEnabled forwards the flag to each wired
        // component, so enabling or disabling this id toggles the whole set.
        return new JPanel()  // This is a 'fake' component that is used to disable configured components when necessary.
        {
            @Override
            public void setEnabled(boolean enabled)
            {
                for (WiredComponent c : components)
                {
                    c.getBaseComponent().setEnabled(enabled);
                }
            }
        };
    }

    @Override
    public int getBaseComponentId()
    {
        return id;
    }

    @Override
    public WiredDataModel getDataModel()
    {
        return wiring;
    }

    @Override
    public void updateObject(int objectId, Object object)
    {
        // Without a data model there is no rollover to write to, so nothing happens.
        if (dataModel == null) {return;}

        // Base handling runs before any value is copied out of params.
        super.updateObject(objectId, object);

        CapitalRollover rollover = dataModel.getModelDataSet().getRollover();

        switch (objectId)
        {
            case 1100:  // All source data toggle (special case - also disables other components)
                // A non-Boolean value returns at once, so listeners and the wiring are not told.
                if (!(object instanceof Boolean)) {return;}

                rollover.setRolloverAllSourceData((Boolean)object);
                // Enabled states are recomputed at once so the other components follow the new
                // flag.
                setComponentStates();  // Special case - need to disable other components

                break;

            case 1000:  // Clear existing
                if (!(object instanceof Boolean)) {return;}

                rollover.setClearExistingTargetData((Boolean)object);
                break;

            case 500:  // Attribute filter indicator
                rollover.getProjectsParams().setFilterByAttribute(params.isFilterByAttribute());
                break;

            case 600:  // Attribute filter list
                rollover.getProjectsParams().setAttributeFilters(params.getAttributeFilters());
                // Filters and both relation lists are copied together so they stay consistent in
                // the rollover.
                rollover.getProjectsParams().setNodeRelsForAttributes(params.getNodeRelsForAttributes());
                rollover.getProjectsParams().setItemRelsForAttributes(params.getItemRelsForAttributes());
                break;

            case 400:  // Project list
                rollover.getProjectsParams().setProjects(params.getProjects());
                break;

            case 700:  // Workflow filter
                rollover.getProjectsParams().setWorkflowFilter(params.getWorkflowFilter());
                break;

            default: break;
        }

        // Reached for every id, including ones the switch ignores.
        for (ChangeListener l : changeListeners)
        {
            l.stateChanged(new ChangeEvent(this));
        }
        wiring.updateObject(id, rollover);
    }

    @Override
    protected void setComponentStates()
    {
        // Disable any components other than the "clear target" and "all source" checkboxes when rolling over all source data
        if (dataModel == null) {return;}

        CapitalRollover rollover = dataModel.getModelDataSet().getRollover();

        for (WiredComponent c : components)
        {
            JComponent comp = c.getBaseComponent();

            // The two checkboxes stay enabled so the all-source option can be switched off again.
            if (!clearTargetCheckBox.equals(comp) && !allSourceCheckBox.equals(comp))
            {
                comp.setEnabled(!rollover.isRolloverAllSourceData());
            }
        }
        // Base class state handling runs after the all-source rule.
        super.setComponentStates();      
    }

    @Override
    public Object getObject(int objectId)
    {
        if (dataModel == null) {return null;}

        switch (objectId)
        {
            case 1000:  // Clear existing
                // Returns the flag as a boxed Boolean for the wired checkbox.
                return dataModel.getModelDataSet().getRollover().isClearExistingTargetData();

            case 1100:  // All source data toggle
                return dataModel.getModelDataSet().getRollover().isRolloverAllSourceData();
 
            default:
                // Every other id, such as the filter and project list ids, is answered by the base
                // class.
                return super.getObject(objectId);
        }
    }

}
