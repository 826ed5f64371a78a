/*
 * Shows and edits the ordered levels of one workflow routing, one row per level, with columns for
 * the primary user, e-mail and Messenger notification flags, other participants and a comment.
 * RoutingPanel hands in the routing through setRouting. All reads and writes then go straight to
 * that routing's level vector, and each accepted edit goes through setDirty to flag the routing,
 * the module and the data model. Row inserts, appends, deletes and up/down moves change the vector
 * and then call reorder, which renumbers and sorts the levels. createUpDownButtons must run before
 * the move buttons exist, and until then setUpDownButtons does nothing.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class RoutingLevelsTableModel extends BaseTableModel implements ActionListener {
    private ModelAdminDataModel dm;
    private Module module;
    private WorkflowSubComponent workflowSubComponent;
    private RoutingPanel routingPanel;
    private User sessionUser;
    /**
     * Null while no routing is selected, and many methods test for it before touching the level
     * vector.
     */
    private WorkflowRouting currentRouting;
    private JButton moveUp;
    private JButton moveDown;
    /**
     * One shared combo serves as the column 0 editor for every row and is refilled from the
     * workflow set's users on each setRouting.
     */
    private SearchableComboBox usersCombo;

    public RoutingLevelsTableModel(Application application, ModelAdminDataModel dm,
        Module module, WorkflowSubComponent workflowSubComponent, RoutingPanel routingPanel) {
        super(application);
        this.dm = dm;
        this.module = module;
        this.workflowSubComponent = workflowSubComponent;
        this.routingPanel = routingPanel;
        this.sessionUser = getApplication().getSessionManager().getSession().getUser();
        this.usersCombo = ComponentFactory.createFixedSizeComboBox(10, 10, dm.getWorkflowSet().getUsers());
    }

    public void setRouting(WorkflowRouting routing) {
        // A null routing disables the table, and canEdit depends on that enabled flag, so every
        // edit, insert and move is blocked.
        getBaseTable().setEnabled(routing != null);
        currentRouting = routing;
        // Refills the shared editor combo so column 0 offers the workflow set's current users.
        usersCombo.setVector(dm.getWorkflowSet().getUsers());
        usersCombo.updateForChangesToModel();
        fireTableDataChanged();
    }

    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }

    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 0:
                // Each call builds a new editor, but all of them wrap the same usersCombo
                // instance.
                return new DefaultCellEditor(usersCombo);

            case 1:
            case 2:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(JCheckBox.CENTER);
                return new DefaultCellEditor(cb);

            case 3:
                // Participants are edited in a dialog panel rather than as text: getValueAt hands
                // the whole level to the editor, and setValueAt expects a Vector back.
                DialogCellEditor dce = new DialogCellEditor(getApplication(),
                    new RoutingLevelUsersCellEditorPanel(getApplication(), dm));
                dce.setIsEditable(false);
                dce.setInvokeDialogImmediately(true);
                return dce;

            default:
                return null;
        }
    }

    public TableCellRenderer getColumnRenderer(int col) {
        switch (col) {
            case 1:
            case 2:
                return new CheckBoxCellRenderer(getApplication());

            case 3:
                BaseTextFieldCellRenderer r = new BaseTextFieldCellRenderer(getApplication());
                // Column 3's value is the level object itself, so this renderer shows it as
                // localized text.
                r.setLocalizeObject(true);
                return r;

            default:
                return super.getColumnRenderer(col);
        }
    }

    public int getColumnCount() {
        return 5;
    }

    public int getPreferredColumnWidth(int col) {
        if (col == 0) return 170;
        if (col == 4) return 210;
        return 60;
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Primary\nResponsibility");

            case 1:
                return getApplication().getLocalName("Notify by\ne-mail");

            case 2:
                return getApplication().getLocalName("Notify by\nMessenger");

            case 3:
                return getApplication().getLocalName("Other\nParticipants");

            case 4:
                return getApplication().getLocalName("Comment");

            default:
                return null;
        }
    }

    public int getRowCount() {
        // Ten blank rows follow the real levels so the user can type into or append below them, so
        // 3 levels give 13 rows, with rows 3 to 12 empty.
        return (getPopulatedRowCount() + 10);
    }

    public int getPopulatedRowCount() {
        if (currentRouting == null) return 0;
        return currentRouting.getRoutingLevels().size();
    }

    public Object getValueAt(int row, int col) {
        WorkflowRoutingLevel level = getRoutingLevel(row);
        // Blank padding rows and out-of-range rows have no level and show as empty cells.
        if (level == null) return null;

        switch (col) {
            case 0:
                // The text is shown here, while the combo editor returns a User object, which
                // setValueAt checks for.
                return level.getPrimaryUser().toString();

            case 1:
                return level.isNotifyByEMail();

            case 2:
                return level.isNotifyByMessenger();

            case 3:
                return level;

            case 4:
                return level.getComment();

            default:
                return null;
        }
    }

    public boolean isCellEditable(int row, int col) {
        if (!canEdit()) return false;
        // Without the workflow-maintenance permission only the participants column (3) can still
        // be edited, if the base class allows it.
        if (!dm.getWorkflowSet().canMaintainWorkflow() && (col != 3)) return false;
        return super.isCellEditable(row, col);
    }

    public void setValueAt(Object value, int row, int col) {
        // Writes to blank padding rows are dropped, so typing there adds no level.
        if ((row < 0) || (row >= getPopulatedRowCount())) return;
        WorkflowRoutingLevel level = getRoutingLevel(row);
        if (level == null) return;

        switch (col) {
            case 0:
                // A value of the wrong type returns before setDirty, so nothing is flagged
                // changed.
                if ((value == null) || !(value instanceof User)) {
                    return;
                } else {
                    level.setPrimaryUser((User) value);
                }
                break;

            case 1:
                if ((value == null) || !(value instanceof Boolean)) {
                    return;
                } else {
                    level.setNotifyByEMail(((Boolean) value).booleanValue());
                }
                break;

            case 2:
                if ((value == null) || !(value instanceof Boolean)) {
                    return;
                } else {
                    level.setNotifyByMessenger(((Boolean) value).booleanValue());
                }
                break;

            case 3:
                if ((value == null) || !(value instanceof Vector)) {
                    return;
                } else {
                    level.setParticipants((Vector) value);
                }
                break;

            case 4:
                if (value == null) return;
                String comment = value.toString().trim();
                // Trimmed and cut to 1000 characters, so a 1200-character entry keeps its first
                // 1000.
                if (comment.length() > 1000) comment = comment.substring(0, 1000);
                level.setComment(comment);
                break;

        }

        // Reached once a value has been stored, and marks the change so it is saved.
        setDirty();
    }

    /**
     * Flags the routing as changed, stamps it with the current time and session user, then marks
     * the module and data model dirty; it does nothing without a routing.
     */
    public void setDirty() {
        if (currentRouting == null) return;
        currentRouting.setChanged(true);
        currentRouting.setWhenLastUpdated(new Date());
        currentRouting.setWhoLastUpdated(getApplication().getSessionManager().getUser());
        module.setIsDirty(true);
        dm.setWorkflowDirty(true);
    }

    public boolean canEdit() {
        if (currentRouting == null) return false;
        return (getBaseTable().isEnabled());
    }

    /**
     * Row structure changes need both an editable routing and the workflow-maintenance permission
     * before the base class rules apply.
     */
    public boolean canInsertRowAbove(int row) {
        if (!canEdit()) return false;
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        return super.canInsertRowAbove(row);
    }

    public boolean canInsertRowBelow(int row) {
        if (!canEdit()) return false;
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        return super.canInsertRowBelow(row);
    }

    public boolean canDeleteRow(int row) {
        if (!canEdit()) return false;
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        return super.canDeleteRow(row);
    }

    public boolean shouldAppend(int row, int col) {
        if (!canEdit()) return false;
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        return super.shouldAppend(row, col);
    }

    public void checkRow(int row) {
        super.checkRow(row);
        // Repaints the whole table after the base class has checked the row.
        fireTableDataChanged();
    }

    private WorkflowRoutingLevel createRoutingLevel() {
        // New levels start with number 0, and the reorder that follows gives them their real
        // position number.
        return new WorkflowRoutingLevel(currentRouting, 0);
    }

    public void insertRowAbove(int row) {
        currentRouting.getRoutingLevels().insertElementAt(createRoutingLevel(), row);
        reorder();
    }

    public void insertRowBelow(int row) {
        // Inserting below row r is the same as inserting above row r + 1.
        insertRowAbove(row + 1);
    }

    public void appendRow(int row) {
        // The row argument is ignored, and the new level always goes at the end of the vector.
        currentRouting.getRoutingLevels().addElement(createRoutingLevel());
        reorder();
    }

    public void deleteRow(int row, boolean warning) {
        WorkflowRoutingLevel level = getRoutingLevel(row);
        if (level == null) return;
        if (warning) {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                getApplication().getLocalName("Are you sure you want to delete") +
                "\n" + level.toString() + getApplication().getLocalName("?"),
                getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the dialog, cancels the delete.
            if (ret != JOptionPane.YES_OPTION) return;
        }
        currentRouting.getRoutingLevels().removeElementAt(row);
        reorder();
        // The routing is marked dirty only for a confirmed delete of a level whose primary user
        // has a non-blank user name, so removing an empty level or deleting without the warning
        // leaves the dirty flags untouched.
        if ((level.getPrimaryUser() != null) &&
            (level.getPrimaryUser().getUserName().trim().length() > 0)) {
            if (warning) setDirty();
        }

        fireTableDataChanged();
    }

    /**
     * Numbers each level 0..n-1 by its current place in the vector, then sorts the vector by the
     * levels' own ordering and redraws the table.
     */
    private void reorder() {
        int i = 0;
        for (WorkflowRoutingLevel level : currentRouting.getRoutingLevels()) {
            level.setLevelNo(i);
            i++;
        }
        Collections.sort(currentRouting.getRoutingLevels());
        fireTableDataChanged();
    }

    public Object getRowObject(int row) {
        // Padding rows and out-of-range indexes give null, which callers treat as no level.
        if ((row < 0) || (row >= getPopulatedRowCount())) return null;
        if (currentRouting == null) return null;
        return currentRouting.getRoutingLevels().elementAt(row);
    }

    private WorkflowRoutingLevel getRoutingLevel(int row) {
        return((WorkflowRoutingLevel) getRowObject(row));
    }

    public boolean isColumnSortable(int col) {
        // Row order is the level order kept by reorder, so sorting by column is turned off.
        return false;
    }

    public void sortColumn(int col) {
        return;
    }

    // Override this, to be aware of changes to the selected row.
    public void rowSelectionChanged(Object ro, int row) {
        super.rowSelectionChanged(ro, row);
        // Keeps the move buttons in step with the selected row.
        setUpDownButtons(row);
    }

    public void createUpDownButtons() {
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");
        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        // Passing -1 starts both buttons disabled until a row is selected.
        setUpDownButtons(-1);
    }

    public JButton getMoveUp() {
        return moveUp;
    }

    public JButton getMoveDown() {
        return moveDown;
    }

    public void setUpDownButtons(int row) {
        if ((getMoveUp() == null) || (getMoveDown() == null)) return;
        boolean up = false;
        boolean down = false;

        // Both buttons are disabled when there is no selection or table, the routing can't be
        // edited, or the table is busy editing, appending or inserting.
        if ((row < 0) || (getBaseTable() == null) || !canEdit() || getBaseTable().isEditing() ||
            getBaseTable().isAppending() || getBaseTable().isInserting()) {
            getMoveUp().setEnabled(up);
            getMoveDown().setEnabled(down);
            return;
        }

        // Without the maintenance permission the buttons are left in whatever state they already
        // had.
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return;

        // Uses the base class checks directly. Up also needs row > 0, and the last real row may
        // show Down enabled, but actionPerformed rejects that move.
        if (super.canDeleteRow(row) && super.canInsertRowBelow(row)) down = true;
        if (super.canDeleteRow(row) && super.canInsertRowAbove(row) && (row > 0)) up = true;
        getMoveUp().setEnabled(up);
        getMoveDown().setEnabled(down);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Moves the selected level one place up or down by swapping it with its neighbour.
        int row = getSelectedRow();
        WorkflowRoutingLevel level = getRoutingLevel(row);
        if (level == null) return;
        int newRow = -1;

        if (actionEvent.getSource().equals(getMoveUp())) {
            newRow = row - 1;
        } else if (actionEvent.getSource().equals(getMoveDown())) {
            newRow = row + 1;
        } else
            return;
        // The target must be a real level, so with 3 levels, Up on row 0 (target -1) and Down on
        // row 2 (target 3) both do nothing.
        if ((newRow < 0) || (newRow >= getPopulatedRowCount())) return;
        WorkflowRoutingLevel ri = getRoutingLevel(newRow);
        if (ri == null) return;

        // Because the target is next to the source, removing first and inserting at newRow swaps
        // the two; for example, Down on row 1 removes index 1 and reinserts at index 2.
        currentRouting.getRoutingLevels().removeElementAt(row);
        currentRouting.getRoutingLevels().insertElementAt(level, newRow);

        // Renumbers the levels to match their new positions, marks the change, then reselects the
        // moved level and gives the table focus.
        reorder();
        setDirty();
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();
    }
}
