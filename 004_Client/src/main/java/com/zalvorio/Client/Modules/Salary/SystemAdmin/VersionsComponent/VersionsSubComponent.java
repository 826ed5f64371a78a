/*
 * Builds the Versions screen as a vertical split: a versions table on top and, below it, a table
 * of each user's access to the selected version for the year picked in a combo box. Both table
 * models share the same data model and receive this component as their ComponentState. That is how
 * edits reach setDirty and how a version selection reaches rowObjectChanged. The year combo's
 * action events reach actionPerformed, and each path pushes its value into the access model and
 * refreshes it. The access table stays blank until both a version and a year have been set.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.VersionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * The UI for editing the existing Versions and the users' access to each version and year.
 */
public class VersionsSubComponent extends SalaryPlanSubComponentBase implements ComponentState, ActionListener
{
    // INSTANCE VARIABLES -----------------------------------------------------------------------------------------------------------------------------

    private SalaryPlanDataModel dm;
    private JComboBox yearComboBox;
    private VersionsTableModel versionsTableModel;
    /**
     * Holds the selected version and year; it returns null for every cell while either is null.
     */
    private VersionYearAccessTableModel userAccessTableModel;


    // CONSTRUCTOR AND INITIALIZATION -----------------------------------------------------------------------------------------------------------------

    public VersionsSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm)
    {
        super(application, module);

        this.dm = dm;

        // Runs after dm is assigned because the table models and the year combo read this.dm while
        // being built.
        initialize();
    }


    // PUBLIC METHODS ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void initialize()
    {
        // 1) Description and Options
        JPanel versionsPanel = new JPanel(new BorderLayout());

        // Passing this lets the model's rowSelectionChanged call rowObjectChanged, and lets its
        // setValueAt mark the component dirty.
        versionsTableModel = new VersionsTableModel(getApplication(), this.dm, this);

        BaseTable versionsTable = new BaseTable(versionsTableModel);
        versionsTable.setRowHeight(20);
        versionsTable.setHeaderHeight(40);

        BaseTableAssembly versionsTableAssembly = new BaseTableAssembly(getApplication(), versionsTable);
        versionsTableAssembly.setMenuManager(((SalaryPlanModule) getModule()).getMenuManager());

        versionsPanel.add(versionsTableAssembly, BorderLayout.WEST);

        // 2) User Access
        JPanel userAccessPanel = new JPanel(new BorderLayout());
        userAccessPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Version-Year Access")));

        // Shares this.dm with the versions model, so both tables edit the same SalaryPlanVersion
        // objects.
        userAccessTableModel = new VersionYearAccessTableModel(getApplication(), this.dm, this);

        BaseTable userAccessTable = new BaseTable(userAccessTableModel);
        userAccessTable.setRowHeight(20);
        userAccessTable.setHeaderHeight(40);

        BaseTableAssembly accessTableAssembly = new BaseTableAssembly(getApplication(), userAccessTable);
        accessTableAssembly.setMenuManager(((SalaryPlanModule) getModule()).getMenuManager());

        userAccessPanel.add(accessTableAssembly, BorderLayout.WEST);

        // 2 a) Year selector
        JPanel yearPanel = new JPanel(new SpringLayout());

        JLabel yearLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year") + " ", 65, 20, SwingConstants.TRAILING, false);

        yearComboBox = ComponentFactory.createFixedSizeComboBox(90, 20, this.dm.getYears());
        // The listener is attached before setSelectedItem because JComboBox fires an action event
        // from setSelectedItem, which seeds the access model's year on start-up.
        yearComboBox.addActionListener(this);
        yearComboBox.setSelectedItem(this.dm.getSelectedYear());

        yearPanel.add(yearLabel);
        yearPanel.add(yearComboBox);

        // Lays out the label and combo as one row of two cells with 2-pixel gaps.
        SpringUtilities.makeCompactGrid(yearPanel, 1, 2, 0, 0, 2, 2);

        userAccessPanel.add(yearPanel, BorderLayout.NORTH);

        // 3) Splitter
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, versionsPanel, userAccessPanel);
        // Gives each half of the split an equal share of any extra height.
        splitter.setResizeWeight(0.5);
        splitter.setBorder(null);

        add(splitter, BorderLayout.CENTER);
    }

    @Override
    public void enter()
    {
        super.enter();

        // Turn off the year/version selectors
        ((SalaryPlanModule) getModule()).getYearVersionPanel().setYearVersionState(false, false);

        // Set the enablement of components from the system component lock status
        boolean isSystemLocked = ((SalaryPlanModule)getModule()).isSystemComponentLocked();

        // All three are enabled only when isSystemComponentLocked returns true, and disabled
        // otherwise.
        yearComboBox.setEnabled(isSystemLocked);
        versionsTableModel.setEnabled(isSystemLocked);
        userAccessTableModel.setEnabled(isSystemLocked);
    }

    @Override
    public void exit()
    {
        super.exit();
    }

    @Override
    public boolean save()
    {
        if (isDirty())
        {
            // TODO implement
        }

        return true;
    }

    @Override
    public String getDisplayName()
    {
        return getApplication().getLocalName("Versions");
    }

    @Override
    public String getId()
    {
        return "Versions";  // NON-NLS
    }

    @Override
    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.VERSION_SMALL);
    }

    @Override
    public void menuSelected(ActionEvent e, int actionId)
    {
        // TODO implement
    }

    @Override
    public void endEditing()
    {
        // TODO implement
    }

    @Override
    public void setDirty(boolean state)
    {
        // The table models call this with true after each accepted edit, so isDirty reflects
        // unsaved version or access changes.
        super.setIsDirty(state);
    }

    @Override
    public void rowObjectChanged(Object o)
    {
        // A null arrives when the versions table's selected row is not a version, and it blanks
        // the access table.
        if ((o == null) || (o instanceof SalaryPlanVersion))
        {
            // The edit is cancelled and the selection cleared before the swap, because setValueAt
            // writes through the current version field. An edit that finished after the change
            // would land on the newly set version.
            userAccessTableModel.cancelEdit();
            userAccessTableModel.getBaseTable().clearSelection();

            userAccessTableModel.setVersion((SalaryPlanVersion)o);
            // Forces the table to re-query getValueAt. For each user row, that finds or adds the
            // VersionYear and UserAccess entries for the new version and year.
            userAccessTableModel.fireTableDataChanged();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The year combo is the only source registered with this listener in this class.
        if (e.getSource() == yearComboBox)
        {
            userAccessTableModel.cancelEdit();
            userAccessTableModel.getBaseTable().clearSelection();

            // The selected item may be null; that leaves the year unset and the access cells
            // empty.
            userAccessTableModel.setYear((SalaryPlanYear)yearComboBox.getSelectedItem());
            userAccessTableModel.fireTableDataChanged();
        }
    }


    // /PUBLIC METHODS --------------------------------------------------------------------------------------------------------------------------------
}
