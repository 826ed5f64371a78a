/*
 * Assembles the Users screen as a vertical split: a table of salary-plan users on top and the
 * selected user's department access table below. Selecting a row in the users table reaches
 * rowObjectChanged here through the ComponentState interface, which hands the user to the
 * department model and retitles its panel. Both table models also report edits back through
 * setDirty. On enter the department list is loaded and the component starts listening for
 * year/version changes; a change reloads that list, and exit stops listening.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.UsersComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class UsersSubComponent extends SalaryPlanSubComponentBase implements ComponentState, YearVersionListener {

    /**
     * Shared data model; both table models read and mark dirty the same instance.
     */
    private SalaryPlanDataModel dm;
    
    private UsersTableModel usersTableModel;
    private DeptAccessTableModel deptAccessTableModel;
    private JPanel deptAccessPanel;
    
    public UsersSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
        super(application, module);
        
        this.dm = dm;
        
        initialize();
    }

    /**
     * Both models receive this component as their ComponentState, which is how selection and edit
     * events travel back up.
     */
    public void initialize() {
        JPanel usersPanel = new JPanel(new BorderLayout());
         
        usersTableModel = new UsersTableModel(getApplication(), dm, this);
        BaseTable usersTable = new BaseTable(usersTableModel);
        usersTable.setRowHeight(20);
        usersTable.setHeaderHeight(40);

        BaseTableAssembly usersTableAssembly = new BaseTableAssembly(getApplication(), usersTable);
        usersTableAssembly.setMenuManager(getModule().getMenuManager());
        usersPanel.add(usersTableAssembly, BorderLayout.WEST);

        deptAccessPanel = new JPanel(new BorderLayout());
        deptAccessPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Department Access")));

        deptAccessTableModel = new DeptAccessTableModel(getApplication(), dm, this);
        BaseTable deptAccessTable = new BaseTable(deptAccessTableModel);
        deptAccessTable.setRowHeight(20);
        deptAccessTable.setHeaderHeight(40);

        BaseTableAssembly accessTableAssembly = new BaseTableAssembly(getApplication(), deptAccessTable);
        accessTableAssembly.setMenuManager(getModule().getMenuManager());
        deptAccessPanel.add(accessTableAssembly, BorderLayout.WEST);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitter.setTopComponent(usersPanel);
        splitter.setBottomComponent(deptAccessPanel);
        // A weight of 0.5 shares extra height equally between the users panel and the department
        // panel.
        splitter.setResizeWeight(0.5);
        splitter.setBorder(null);
        
        add(splitter, BorderLayout.CENTER);
    }
    
    /**
     * Runs each time the screen is shown, so the department list and the enabled state are
     * refreshed from the data model on every visit.
     */
    public void enter() {
        super.enter();
        
        setInitPosition();
        
        ((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(true, true);
        ((SalaryPlanModule)getModule()).getYearVersionPanel().addYearVersionListener(this);
    }
    
    /**
     * Reloads the department rows for the current year and version and sets whether the tables
     * accept edits. The same path runs on enter and on a year/version change.
     */
    private void setInitPosition() {
        deptAccessTableModel.setRangedDepartments(dm.getRangedDepartments());
        deptAccessTableModel.fireTableDataChanged();
        
        boolean isSystemLocked = ((SalaryPlanModule)getModule()).isSystemComponentLocked();
        // Both tables are enabled exactly when the module reports the system component as locked.
        usersTableModel.setEnabled(isSystemLocked);
        deptAccessTableModel.setEnabled(isSystemLocked);
    }

    public void exit() {
        super.exit();
        
        ((SalaryPlanModule)getModule()).getYearVersionPanel().removeYearVersionListener(this);
    }
    
    /**
     * Returns true whether or not the component is dirty.
     */
    public boolean save() {
        if (!isDirty()) return true;
        
        return true;
    }
    
    public String getDisplayName() {
        return getApplication().getLocalName("Users"); 
    }

    public String getId() {        
        return "Users";
    }

    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.USERS_SMALL);
    }

    public void menuSelected(ActionEvent e, int actionId) {
    }

    public void endEditing() {
        
    }
    
    /**
     * Called by both table models after an edit; it passes the flag to the base class's dirty
     * state.
     */
    public void setDirty(boolean state) {
        super.setIsDirty(state);
    }
    
    /**
     * Receives the users table's selection; a non-user or empty selection arrives as null and
     * blanks the department table.
     */
    public void rowObjectChanged(Object o) {
        // Any open editor is cancelled and the selection cleared before the user changes, so a
        // pending edit is not applied to the next user's rows.
        deptAccessTableModel.cancelEdit();
        deptAccessTableModel.getBaseTable().clearSelection();
        
        SalaryPlanUser user = null;
        if (o instanceof SalaryPlanUser) user = (SalaryPlanUser) o;
        
        deptAccessTableModel.setUser(user);
        deptAccessTableModel.fireTableDataChanged();
        
        String title = getApplication().getLocalName("Department Access");
        // For example, a selected user "jdoe" yields the title "Department Access jdoe", and no
        // selection leaves just "Department Access".
        title += (user != null ? " " + user.getUserName() : "");
        deptAccessPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
    }

    /**
     * The department rows depend on the selected year and version, so they are reloaded on each
     * change.
     */
    public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version) {
        setInitPosition();
    }
}
