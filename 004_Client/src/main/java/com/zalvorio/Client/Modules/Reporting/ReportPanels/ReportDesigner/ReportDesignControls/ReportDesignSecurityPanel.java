/*
 * Builds the security tab of the report designer as a tabbed pane with a Roles table and a Users
 * table. Each table's model is created once in setupPanel from the wiring's data model and report.
 * This panel keeps no state of its own: editability and what the tables show are decided inside
 * those table models.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignControls;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ReportDesignSecurityPanel extends ReportAbstractDesignComponentPanel {

    public ReportDesignSecurityPanel(Application application, ReportDesignWiredDataModel wiring) {
        super(application, wiring);
    }

    /**
     * Both tables use the same row height of 20 and header height of 40, and each is wrapped in a
     * BaseTableAssembly.
     */
    protected void setupPanel() {

        BaseTableModel securityRolesTableModel = new ReportSecurityRolesTableModel(getApplication(), getWiring().getDataModel(), getWiring().getReport());
        BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
        securityRolesTable.setRowHeight(20);
        securityRolesTable.setHeaderHeight(40);
        BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
        JPanel securityRolesPanel = new JPanel(new BorderLayout());
        // Placing the assembly at WEST gives it its preferred width, instead of stretching it
        // across the tab.
        securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);

        BaseTableModel securityUsersTableModel = new ReportSecurityUsersTableModel(getApplication(), getWiring().getDataModel(), getWiring().getReport());
        BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
        securityUsersTable.setRowHeight(20);
        securityUsersTable.setHeaderHeight(40);
        BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
        JPanel securityUsersPanel = new JPanel(new BorderLayout());
        securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);

        JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
        stp.setTabPlacement(JTabbedPane.TOP);

        stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
        stp.add(getApplication().getLocalName("Users"), securityUsersPanel);

        // Icon indexes 0 and 1 follow the order in which the Roles and Users tabs were added;
        // reordering the adds requires changing these indexes.
        stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
        stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));

        JPanel sp = new JPanel(new BorderLayout(0, 0));
        sp.add(stp, BorderLayout.WEST);

        add(sp, BorderLayout.CENTER);
    }

    /**
     * Nothing is toggled here, because each table model decides for itself whether cells are
     * editable (for example, the roles model checks canDesignReport and the user's major role).
     */
    protected void setComponentStates() {
    }

    protected void setComponentLists() {
    }

    public int getIndex() {
        return 1;
    }

    public void enter() {
        setComponentStates();
    }

    public void exit() {
    }
}
