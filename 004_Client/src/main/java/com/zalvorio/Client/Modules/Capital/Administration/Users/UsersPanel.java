/*
 * Shows the capital plan users in an editable table and registers its model with the shared
 * wiring, so that edits reach the data model. enter reloads the table from the data with change
 * handling paused. It then enables the panel only while this session holds the owning sub
 * component's lock. exit closes any open cell edit.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Users;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTable;

public class UsersPanel extends AdministrationAbstractWiredPanel {
    private UsersTableModel usersTableModel;

    private CapitalPlanSubComponentBase subComponent;

    public UsersPanel(Application application, AdministrationWiredDataModel wiring, CapitalPlanSubComponentBase subComponent) {
        super(application, wiring, subComponent.getModule());
        this.subComponent = subComponent;
    }

    protected void setupPanel() {

        // Uses the same id, 20000, as the addWiredComponent call below, and the model passes that
        // id to the wiring with every update.
        usersTableModel = new UsersTableModel(getApplication(), 20000, getWiring());


        BaseTable table = new BaseTable(usersTableModel);
        table.setRowHeight(20);
        table.setHeaderHeight(40);
        // Hides model column 6 from the view only, so the model still answers for its values.
        table.removeColumn(table.getColumnModel().getColumn(6));

        // Turned off after the removal so that a structure change cannot rebuild the columns from
        // the model and bring the hidden column back.
        table.setAutoCreateColumnsFromModel(false);

        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(assembly);
		add(new JPanel());

        addWiredComponent(usersTableModel, 20000);
	}

    /**
     * The panel is editable only while the sub component's lock belongs to this session.
     */
    protected void setComponentStates() {
        if (!subComponent.isComponentLockedByMe()) {
            setEnabled(false);
            return;
        }

        setEnabled(true);
    }

    protected void setComponentLists() {
    }

    public void exit() {
        usersTableModel.getBaseTable().endEdit();
    }

    /**
     * Change processing and registration are switched off while the components reload from the
     * data model, then switched on again before the editable state is set.
     */
    public void enter() {
        getWiring().processChange(false);
        getWiring().registerChange(false);

        updateWiredComponents();

        getWiring().processChange(true);
        getWiring().registerChange(true);

        setComponentStates();
    }

    public UsersTableModel getUsersTableModel() {
        return usersTableModel;
    }

}
