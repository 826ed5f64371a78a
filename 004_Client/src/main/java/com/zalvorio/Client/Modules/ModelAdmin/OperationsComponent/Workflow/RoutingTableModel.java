/*
 * Shows the workflow set's routings as table rows with four columns: routing ID, final owner
 * (picked from a searchable combo of workflow users), who last updated it and when. Each row maps
 * straight to an element of the routings vector held by `dm`. Inserts, appends, deletes and sorts
 * change that vector in place and then fire table events. Most edits go through `setDirty`, which
 * stamps the routing and marks both the module and `dm` dirty. Edits and selection changes are
 * passed to `RoutingPanel` so its detail and user-levels views follow. Through the wiring
 * interface the selected routing's comment is read and written, and a dialog replaces one user
 * with another across routings.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMappingNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevelUser;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class RoutingTableModel extends BaseTableModel implements WiredDataModel
{
    private ModelAdminDataModel dm;
    private Module module;
    private WorkflowSubComponent workflowSubComponent;
    private RoutingPanel routingPanel;
    private User sessionUser;
    /**
     * When false, `updateObject` still writes the comment but does not stamp the routing or mark
     * anything dirty; it is switched through `registerChange(boolean)`.
     */
    private boolean registerChange = true;
    /**
     * A single combo instance whose items are reset by `update()`; it backs the editor for column
     * 1.
     */
    private SearchableComboBox usersCombo;
    /**
     * Stays null until `createSubUserButton` runs, and `setSubUserButtonState` does nothing while
     * it is null.
     */
    private JButton subUserButton;

    public RoutingTableModel (Application application,
                              ModelAdminDataModel dm,
                              Module module,
                              WorkflowSubComponent workflowSubComponent,
                              RoutingPanel routingPanel)
    {
        super(application);

        this.dm = dm;
        this.module = module;
        this.workflowSubComponent = workflowSubComponent;
        this.routingPanel = routingPanel;

        // The session user is captured once here and used by `createWorkflowRouting`; `setDirty`
        // instead asks the session manager on every call.
        sessionUser = getApplication().getSessionManager().getSession().getUser();

        // The combo starts empty and is filled by `update()` just below, which is why `dm` has to
        // be assigned before this point.
        usersCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());
        
        update();
    }

    /**
     * Rebuilds the owner choices from the workflow set's users and should be called again whenever
     * that list changes. The blank `User` at the front is a real `User`, so choosing it passes the
     * `instanceof` test in `setValueAt` and sets an empty owner.
     */
    public void update()
    {
        Vector<User> users = new Vector<User>();
        users.add(new User("", ""));    // blank entry for nothing
        users.addAll(dm.getWorkflowSet().getUsers());

        usersCombo.setVector(users);
    }
    @Override
    public Class getColumnClass(int col) 
    {
        return super.getColumnClass(col);
    }
    @Override
    public TableCellEditor getColumnEditor(int col)
    {
        // Only the owner column gets a custom editor; every other column returns null.
        if (col == 1)
        {
            // A new editor is built on each call, but each one wraps the same shared combo, so a
            // later `update()` changes the items in all of them.
            return new DefaultCellEditor(usersCombo);
        }
        return null;
    }

    @Override
    public TableCellRenderer getColumnRenderer (int col)
    {
        return null;
    }

    @Override
    public int getColumnCount()
    {
        return 4;
    }

    @Override
    public int getPreferredColumnWidth (int columnIndex)
    {
        switch (columnIndex)
        {
            case 0 : return 200;
            case 1 : return 140;
            case 2 : return 120;
            case 3 : return 110;

            default : return -1;
        }
    }
    @Override
    public String getColumnName (int columnIndex)
    {
        switch (columnIndex)
        {
            case 0 : return getApplication().getLocalName("Routing ID");
            case 1 : return getApplication().getLocalName("Final\nOwner");
            case 2 : return getApplication().getLocalName("Who Last\nUpdated");
            case 3 : return getApplication().getLocalName("Date Last\nUpdated");
        }
        return null;
    }

    @Override
    public int getRowCount()
    {
        // Fifteen empty rows follow the real routings so there is room to type new entries.
        // `getRouting` returns null for these rows, so `getValueAt` shows them blank and
        // `setValueAt` ignores them. For example, 3 routings give 18 rows, and rows 3 to 17 are
        // empty.
        return getPopulatedRowCount() + 15;
    }

    @Override
    public int getPopulatedRowCount()
    {
        return dm.getWorkflowSet().getRoutings().size();
    }

    @Override
    public Object getValueAt (int rowIndex, int columnIndex)
    {
        WorkflowRouting routing = getRouting(rowIndex);
        if (routing == null)
        {
            return null;
        }

        Locale locale = getApplication().getLocaleManager().getLocale();

        switch (columnIndex)
        {
            case 0 : return routing.getRoutingId();
            case 1 :
            {
                return routing.getOwner();
            }
            case 2 :
            {
                return routing.getWhoLastUpdated();
            }
            case 3 :
            {
                if (routing.getWhenLastUpdated() != null)
                {
                    // A new formatter is built on each call, using SHORT date and SHORT time in
                    // the application locale; the column therefore holds a String.
                    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(routing.getWhenLastUpdated());
                }
                else
                {
                    return null;
                }
            }
        }
        return null;
    }
    @Override
    public boolean isCellEditable (int rowIndex, int colIndex)
    {
        if (!isEnabled())
        {
            return false;
        }
        
        // Columns 2 and 3 are audit fields that only `setDirty` and `createWorkflowRouting` set,
        // so the user can never edit them.
        if (colIndex >= 2)
        {
            return false;
        }

        if (rowIndex < dm.getWorkflowSet().getRoutings().size() && rowIndex >= 0 && colIndex > 1)
        {
            return false;   // don't want them editing existing records
        }
        getRouting(rowIndex);

        if (!dm.getWorkflowSet().canMaintainWorkflow()) // one test covers all routings
        {
            return false;
        }

        return super.isCellEditable(rowIndex, colIndex);
    }

    @Override
    public void setValueAt (Object value, int rowIndex, int colIndex)
    {
        // Padding rows have no routing, so edits made in them are dropped here.
        WorkflowRouting routing = getRouting(rowIndex);
        if (routing == null)
        {
            return;
        }

        if (colIndex == 0)
        {
            routing.setRoutingId(value.toString().trim());
            routingPanel.rowObjectChanged(routing);
            // A blank ID clears the changed flag instead of stamping the routing, so an empty new
            // row does not count as an edit; `checkRow` later deletes rows whose ID is blank.
            if (routing.getRoutingId().trim().length() > 0)
            {
                setDirty(routing);
            }
            else
            {
                routing.setChanged(false);
            }

            // The panel is notified a second time, after the changed flag and audit stamp are set,
            // so it sees the routing's final state.
            routingPanel.rowObjectChanged(routing);
            routingPanel.refreshUserLevelsPanel();
        }

        // Only `User` values change the owner; anything else from the editor leaves the owner as
        // it was.
        if (colIndex == 1 && value instanceof User)
        {
            routing.setOwner((User) value);
            setDirty(routing);

            routingPanel.rowObjectChanged(routing);
            routingPanel.refreshUserLevelsPanel();
        }
    }

    @Override
    public boolean canInsertRowAbove (int row)
    {
        if (!dm.getWorkflowSet().canMaintainWorkflow())
        {
            return false;
        }
        
        return super.canInsertRowAbove(row);
    }

    @Override
    public boolean canInsertRowBelow (int row)
    {
        if (!dm.getWorkflowSet().canMaintainWorkflow())
        {
            return false;
        }
        
        return super.canInsertRowBelow(row);
    }

    @Override
    public boolean canDeleteRow (int row)
    {
        // Padding rows have no routing behind them, so they can never be deleted.
        WorkflowRouting routing = getRouting(row);
        if (routing == null)
        {
            return false;
        }
        
        if (!dm.getWorkflowSet().canMaintainWorkflow())
        {
            return false;
        }
        
        return super.canDeleteRow(row);
    }

    @Override
    public boolean shouldAppend (int row, int col)
    {
        if (!dm.getWorkflowSet().canMaintainWorkflow())
        {
            return false;
        }
        
        return super.shouldAppend(row, col);
    }

    /**
     * Validates a row's routing ID once it has been edited. A blank ID deletes the row silently,
     * and an ID already used in another row shows a message and deletes this row; otherwise the
     * whole table is refreshed. Because routings fill rows 0 to n-1 and padding follows, the scan
     * stops at the first row with a null ID. Example: with IDs "A" and "b" and row 2 set to "B",
     * row 1 matches ignoring case, so row 2 is removed.
     */
    @Override
    public void checkRow (int row)
    {
        Object o = getValueAt(row, 0);
        if (o == null)
        {
            return;
        }

        if (o.toString().trim().length() == 0)
        {
            // With warning set to false, the routing is not queued for deletion and the module is
            // not marked dirty.
            deleteRow(row, false);  // no need to ask if they are sure, if blank
            return;
        }

        //--- See if it already exists in another row
        
        new WorkflowRouting(o.toString().trim());

        for (int r = 0; r <= getRowCount() - 1; r++)
        {
            if (r != row)
            {

                Object key = getValueAt(r, 0);
                if( key == null)
                {
                    return;
                }
                // When both values are Strings they are compared trimmed and ignoring case;
                // otherwise `equals` decides.
                if (key instanceof String && o instanceof String)
                {
                    if (key.toString().trim().equalsIgnoreCase(o.toString().trim()))
                    {
                        getApplication().Msg("Duplicate Routing");
                        // The row just edited is the one removed, so the routing that was already
                        // there is kept.
                        deleteRow(row, false);
                        return;
                    }
                }
                else if (key.equals(o))
                {
                        getApplication().Msg("Duplicate Routing");
                        deleteRow(row, false);
                        return;
                }
            }
        }
        
        fireTableDataChanged();
    }
    
    /**
     * Builds a blank routing with an empty ID, stamps it with the session user and the current
     * time, and flags it as changed; both insert and append use it.
     */
    public WorkflowRouting createWorkflowRouting()
    {
        WorkflowRouting routing = new WorkflowRouting("");
        routing.setWhoLastUpdated(sessionUser);
        routing.setWhenLastUpdated(new Date());
        routing.setChanged(true);
        return routing;
    }

    public void insertRowAbove (int row)
    {
        WorkflowRouting WorkflowRouting = createWorkflowRouting();
        // `Vector.insertElementAt` shifts the later routings down by one. An index equal to the
        // size appends, and an index larger than the size throws `ArrayIndexOutOfBoundsException`.
        dm.getWorkflowSet().getRoutings().insertElementAt(WorkflowRouting, row);
        fireTableDataChanged();
    }

    public void insertRowBelow (int row)
    {
        // Inserting below row 2 inserts at index 3, which places the new routing directly after
        // it.
        insertRowAbove(row+1);
    }
    /**
     * Removes the routing at `row`, after a yes/no confirmation when `warning` is set, and strips
     * every node mapping that refers to it. Only a confirmed delete of a routing with a non-blank
     * ID is queued in the deleted routings list and marks the module dirty. Rows that `checkRow`
     * removes are therefore dropped without a record.
     */
    @Override
    public void deleteRow (int row, boolean warning)
    {
        WorkflowRouting routing = getRouting(row);
        if (routing == null)
        {
            return;
        }

        if (warning)
        {
            int ret = JOptionPane.showConfirmDialog(
                    getApplication().getFrame(),
                    getApplication().getLocalName("Are you sure you want to delete") + "\n" + 
                    routing.getRoutingId() + 
                    getApplication().getLocalName("?"),
                    getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);

            if (ret != JOptionPane.YES_OPTION)
            {
                return;
            }
        }

        if (routing.getRoutingId().trim().length() > 0 && warning)
        {
            dm.getWorkflowSet().getDeletedRoutings().addElement(routing);
        }

        dm.getWorkflowSet().getRoutings().removeElementAt(row);

        // Related node mappings are stripped whether or not the delete was confirmed, so no
        // mapping is left pointing at a routing that is no longer in the vector.
        removeRelatedRecords(routing);

        if (routing.getRoutingId().trim().length() > 0 && warning)
        {
            module.setIsDirty(true);
            dm.setWorkflowDirty(true);
        }

        fireTableDataChanged();
        routingPanel.refreshUserLevelsPanel();
    }

    /**
     * Mappings whose nodes are not yet loaded are loaded first, so that they get cleaned too.
     * Matching nodes are gathered into a separate list and removed afterwards, which avoids
     * changing `getNodeMappings()` while it is being iterated. A mapping is flagged as changed
     * only when at least one node was actually removed.
     */
    public void removeRelatedRecords (WorkflowRouting routing)
    {   // remove all node mappings relating to this routing

        for (WorkflowMapping mapping : dm.getWorkflowSet().getMappings())
        {
            if (!mapping.isNodesLoaded())
            {
                dm.loadWorkflowMappingNodes(mapping);
            }

            Vector<WorkflowMappingNode> remove = new Vector<WorkflowMappingNode>();

            for (WorkflowMappingNode nodeMapping : mapping.getNodeMappings())
            {
                if (!nodeMapping.getRouting().equals(routing))
                {
                    continue;
                }
                remove.add(nodeMapping);
            }

            if (remove.size() > 0)
            {
                mapping.setChanged(true);
                mapping.getNodeMappings().removeAll(remove);
            }
        }
    }

    /**
     * The `row` argument is ignored; the new routing always goes at the end of the vector.
     */
    public void appendRow (int row)
    {
        WorkflowRouting routing = createWorkflowRouting();
        dm.getWorkflowSet().getRoutings().addElement(routing);
        fireTableDataChanged();
    }
    @Override
    public Object getRowObject (int rowIndex)
    {
        // Any index outside the routings vector, including padding rows and -1, gives null.
        if (rowIndex < dm.getWorkflowSet().getRoutings().size() && rowIndex >= 0)
        {
            WorkflowRouting routing = dm.getWorkflowSet().getRoutings().elementAt(rowIndex);
            return routing;
        }
        return null;
    }


    public int getRowIndex (Object o)
    {
        // Returns -1, as `Vector.indexOf` does, when the object is not a routing in the set.
        return dm.getWorkflowSet().getRoutings().indexOf(o);
    }

    public WorkflowRouting getRouting (int rowIndex)
    {
        Object ro = getRowObject(rowIndex);
        if (ro == null)
        {
            return null;
        }

        return (WorkflowRouting) ro;
    }

    @Override
    public void rowSelectionChanged (Object ro, int row)
    {
        // A selection that is null or not a routing clears the panel and does not call
        // `super.rowSelectionChanged`.
        if (ro == null || !(ro instanceof WorkflowRouting))
        {
            routingPanel.rowObjectChanged(null);
            setSubUserButtonState();
            return;
        }

        WorkflowRouting routing = (WorkflowRouting) ro;

        routingPanel.rowObjectChanged(routing);
        // The button's state is read from the panel's selected routing, so `rowObjectChanged` has
        // to run before this call.
        setSubUserButtonState();

        super.rowSelectionChanged(ro, row);
    }
    // ============== Functions Required For Wiring (Record Needed for Detail Modules) ==================
    @Override
    public void registerChange(boolean state)
    {
        registerChange = state;
    }

    /**
     * Writes a detail field into the currently selected routing. Only object id 600 (the comment)
     * is handled, and it is stored trimmed. Nothing is written when there is no selected routing.
     */
    @Override
    public void updateObject(int objectId, Object object)
    {
        if (getRowObject(getSelectedRow()) == null)
        {
            return;
        }

        WorkflowRouting routing = getRouting(getSelectedRow());
        if (routing == null)
        {
            return;
        }

        int i = 0;
        boolean b = false;
        String s = "";


        if (object instanceof Number)
        {
            i = ((Number) object).intValue();
        }
        
        if (object instanceof Boolean)
        {
            b = (Boolean) object;
        }

        if (object instanceof String)
        {
            s = object.toString();
        }

        switch (objectId)
        {
            case 600 : // comment

                routing.setComment(object.toString().trim());
                break;
        }

        if (registerChange)
        {
            setDirty(routing);;
        }
    }


    /**
     * Object id 0 gives the selected routing itself, and 600 gives its trimmed comment or null;
     * any other id, or no selection, gives null.
     */
    @Override
    public Object getObject(int objectId)
    {
        int rowIndex = getSelectedRow();
        WorkflowRouting routing = getRouting(rowIndex);

        if (routing == null)
        {
            return null;
        }

        switch (objectId)
        {
            case 0 : return routing;

            case 600 : // Comment

                if (routing.getComment() == null)
                {
                    return null;
                }
                return routing.getComment().trim();
        }
        return null;
    }


    /**
     * Flags the routing as changed, stamps it with the current time and the session manager's
     * user, and marks both the module and `dm` dirty. Cell update events fire for columns 1 and 2
     * only when the routing is still in the vector.
     */
    public void setDirty(WorkflowRouting routing)
    {
        if (routing == null)
        {
            return;
        }

        routing.setChanged(true);
        routing.setWhenLastUpdated(new Date());
        routing.setWhoLastUpdated(getApplication().getSessionManager().getUser());

        module.setIsDirty(true);
        dm.setWorkflowDirty(true);

        int r = dm.getWorkflowSet().getRoutings().indexOf(routing);
        if (r < 0)
        {
            return;
        }

        fireTableCellUpdated(r, 1);
        fireTableCellUpdated(r, 2);
    }

    /**
     * `getBaseTable()` has to be attached before this is called. Each call creates a new button
     * and replaces the field, so only the newest button has its enabled state kept up to date.
     */
    public JButton createSubUserButton()
    {
        subUserButton = getBaseTable().getAssembly().createToolBarButton(UIConstants.EMPLOYEE_SMALL, "Substitute user");
        subUserButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                substituteUser();
            }
        });
        
        return subUserButton;
    }

    private void setSubUserButtonState()
    {
        if (subUserButton == null)
        {
            return;
        }

        subUserButton.setEnabled(routingPanel.getSelectedRouting() != null);
    }

    /**
     * Opens a modal dialog in which a "from" user, a "to" user and their scope are chosen. The
     * scope options are final owner, primary responsibility and other participants, applied either
     * to the selected routing or to every routing. If `setupWindow` fails or the dialog is not
     * confirmed with OK, nothing changes. Each routing that changes is stamped through `setDirty`,
     * and the user-levels panel is refreshed once at the end.
     */
    private void substituteUser()
    {
        StdDialog dlg = new StdDialog(
                getApplication().getAppFrame(),
                getApplication(),
                getApplication().getLocalName("Substitute user"),
                true);

        RoutingSubsituteUserPanel panel = new RoutingSubsituteUserPanel(getApplication(),
                dm, routingPanel.getSelectedRouting());

        if ( getBaseTable() != null)
        {
            dlg.setFocusComponentOnClose(getBaseTable());
        }

        try
        {
            dlg.setupWindow();
        }
        catch (Exception ex)
        {
            return;
        }

        dlg.setUndecorated(true);
        dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
        // The dialog's tabbed pane is swapped out for the substitution panel, so that panel
        // becomes the dialog's only content.
        dlg.getTopPanel().remove(dlg.getTabbedPane());
        dlg.getTopPanel().add(panel);

        Dimension bsize = dlg.getOkButton().getMinimumSize();
        // The OK and Cancel buttons are shrunk to two thirds of their minimum height using integer
        // division; for example, 30 becomes 20 and 25 becomes 16.
        bsize.height = bsize.height * 2 / 3;

        dlg.getOkButton().setMinimumSize(bsize);
        dlg.getOkButton().setMaximumSize(bsize);
        dlg.getOkButton().setPreferredSize(bsize);

        dlg.getCancelButton().setMinimumSize(bsize);
        dlg.getCancelButton().setMaximumSize(bsize);
        dlg.getCancelButton().setPreferredSize(bsize);

        dlg.setDraggable(true);
        dlg.setDragResizeable(false);

        panel.setDialog(dlg);

        dlg.setLocationRelativeTo(subUserButton, 0);
        dlg.setAlwaysOnTop(true);
        dlg.pack();
        dlg.adjustToFrame();
        // The dialog was created as modal, so this call blocks until the dialog closes, and only
        // after that is its status read.
        dlg.setVisible(true);

        if (dlg.getStatus().getCode() != StdDialog.ST_OK)
        {
            return;
        }

        //================ Actually make the recorded substitutions ====================
        
        RoutingSubstituteUser subs = panel.getData();

        List<WorkflowRouting> routings = new ArrayList<WorkflowRouting>();

        if (subs.isCurrentRoutingOnly())
        {
            routings.add(routingPanel.getSelectedRouting());
        }
        else
        {
            routings.addAll(dm.getWorkflowSet().getRoutings());
        }

        for (WorkflowRouting routing : routings)
        {
            boolean changed = false;

            if (subs.isFinalOwner() && subs.getFromUser().equals(routing.getOwner()))
            {
                routing.setOwner(subs.getToUser());
                changed = true;
            }

            // The primary users are recorded before any level is changed, so the "to" user is
            // never made primary on a level when they are already primary on another level of the
            // same routing. Example: primaries [A, B] with A replaced by B stay [A, B].
            List<User> currentPrimaryUsers = new ArrayList<User>();
            for (WorkflowRoutingLevel lvl : routing.getRoutingLevels())
            {
                currentPrimaryUsers.add(lvl.getPrimaryUser());
            }

            for (WorkflowRoutingLevel lvl : routing.getRoutingLevels())
            {
                if (subs.isPrimaryResponsibility() && subs.getFromUser().equals(lvl.getPrimaryUser()))
                {
                    if (!currentPrimaryUsers.contains(subs.getToUser()))
                    {
                        lvl.setPrimaryUser(subs.getToUser());
                        changed = true;
                    }
                }

                // Participants are only substituted when the other-participants option is set; the
                // primary step above has already run for this level.
                if (!subs.isOtherParticipants())
                {
                    continue;
                }

                // skip the substitution if the new user is already a participant of this level

                List<User> currentParticipants = new ArrayList<User>();
                // These participants are recorded before the loop below changes any of them.
                for (WorkflowRoutingLevelUser lu : lvl.getParticipants())
                {
                    currentParticipants.add(lu.getUser());
                }

                
                for (WorkflowRoutingLevelUser lu : lvl.getParticipants())
                {
                    if (subs.getFromUser().equals(lu.getUser()))
                    {
                        if (!currentParticipants.contains(subs.getToUser()))
                        {
                            lu.setUser(subs.getToUser());
                            changed = true;
                        }
                    }
                }
            }

            // Routings that nothing matched keep their audit stamp unchanged.
            if (changed)
            {
                setDirty(routing);
            }
        }

        routingPanel.refreshUserLevelsPanel();
    }
    
    @Override
    public boolean isColumnSortable (int col) {
        // The date column is never sortable because it holds formatted strings.
        if (col >= 3)
        {
            return false;
        }
        return true;
    }
    @Override
    public void sortColumn (int col) {
        super.sortColumn(col);
        // The backing vector itself is sorted, so row indexes now point at different routings. The
        // direction comes from `isColumnSorted`, which `super.sortColumn` has just updated.
        Collections.sort(dm.getWorkflowSet().getRoutings(), new SortWorkflowRoutings(col, isColumnSorted(col)));
        fireTableDataChanged();
    }
    /**
     * An order of 0 makes all routings compare equal, which keeps the current order because
     * `Collections.sort` is stable. An order of 1 swaps the operands to sort descending, and any
     * other value sorts ascending. For columns 1 and 2, if either routing has a null user the two
     * compare as equal. In column 3 a null date counts as the epoch, so it sorts first in
     * ascending order.
     */
    private class SortWorkflowRoutings implements Comparator
    {
        private int col;
        private int order;
        
        public SortWorkflowRoutings(int col, int order){
            this.col = col;
            this.order = order;
        }
        @Override
        public int compare(Object o1, Object o2) {
            
            if (o1 instanceof WorkflowRouting && o2 instanceof WorkflowRouting)
            {
                if (order == 0)
                {
                    return 0;
                }
                WorkflowRouting s1 = (WorkflowRouting)o1;
                WorkflowRouting s2 = (WorkflowRouting)o2;
                if (order == 1)
                {
                    s1 = (WorkflowRouting) o2;
                    s2 = (WorkflowRouting) o1;
                }
                if (col == 0)   { // Routing ID
                    return s1.getRoutingId().compareTo(s2.getRoutingId());
                }
                if (col ==1 && s1.getOwner() != null && s2.getOwner() != null)   { // Final Owner
                    return s1.getOwner().compareTo(s2.getOwner());
                }

                if (col ==2 && s1.getWhoLastUpdated() != null && s2.getWhoLastUpdated() != null)   { // Who Last Updated
                    return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());
                }

                if (col ==3)   {    // Date Last Updated
                    Date s1Date = s1.getWhenLastUpdated();
                    Date s2Date = s2.getWhenLastUpdated();
                    if (s1Date == null) { s1Date = new Date(0); }
                    if (s2Date == null) { s2Date = new Date(0); }
                    return s1Date.compareTo(s2Date);
                }
                return 0;
            }
            return 0;
        }
    }

}
