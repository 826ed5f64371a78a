/*
 * Wraps a ClassVersionColumnTableModel in a BaseTable and shows it as a small labelled form on the
 * west side of a panel. Wiring calls, action listener registration and the class list all pass
 * straight through to the table model, which keeps the selection in the wired data model. The
 * panel itself holds no state beyond that model.
 */
package com.zalvorio.Client.Modules.UIShared.ClassVersionColumnSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ClassVersionColumnPanel extends JPanel implements WiredComponent {

    private ClassVersionColumnTableModel classVersionColumnTableModel;

    /**
     * The model is built first because the table is created from it. The WEST position keeps the
     * table at its preferred width instead of stretching it across the panel.
     */
    public ClassVersionColumnPanel(Application application, int id, WiredDataModel dataModel) {
        super(new BorderLayout());
        classVersionColumnTableModel = new ClassVersionColumnTableModel(application, id, dataModel);
        BaseTable table = new BaseTable(classVersionColumnTableModel);
        table.setIntercellSpacing(new Dimension(2, 2));
        table.setShowGrid(false);
        table.setOpaque(false);
        table.setRowHeight(22);

        add(table, BorderLayout.WEST);
    }

    /**
     * The model fires listeners after each edit in the value column, including edits it ignores
     * for a wrong type or an unchanged class.
     */
    public void addActionListener(ActionListener list) {
        classVersionColumnTableModel.getListenerManager().addActionListener(list);
    }

    public void removeActionListener(ActionListener list) {
        classVersionColumnTableModel.getListenerManager().removeActionListener(list);
    }

    public void setClasses(Vector<ClassOutline> classes) {
        classVersionColumnTableModel.setClasses(classes);
    }

    @Override
    public void updateModelFromComponent() {
        classVersionColumnTableModel.updateModelFromComponent();
    }

    @Override
    public void updateComponentFromModel() {
        classVersionColumnTableModel.updateComponentFromModel();
    }

    @Override
    public WiredDataModel getDataModel() {
        return classVersionColumnTableModel.getDataModel();
    }

    @Override
    public int getBaseComponentId() {
        return classVersionColumnTableModel.getBaseComponentId();
    }

    @Override
    public JComponent getBaseComponent() {
        return classVersionColumnTableModel.getBaseComponent();
    }

    public ClassVersionColumnTableModel getClassVersionColumnTableModel() {
        return classVersionColumnTableModel;
    }

    /**
     * Switches only the table, not the panel itself. The model's isCellEditable reads the table's
     * enabled state, so a disabled panel blocks all edits.
     */
    @Override
    public void setEnabled(boolean state) {
        classVersionColumnTableModel.getBaseTable().setEnabled(state);
    }


}
