/*
 * Supplies the Swing table model for viewing and editing one role's security levels on the items
 * of one element. Rows come either from all of the element's items (sourceAll) or only from
 * securedElementItems, the items carrying their own ObjectSecurity for the role, which is rebuilt
 * whenever the element or role changes. Each row shows the item, its description, where its
 * effective levels come from (item entry, element entry, role default, or none) and one column per
 * security context. Editing a context cell on an inheriting item first creates an item-level entry
 * copied from the inherited levels, and deleting rows removes item entries and queues them in the
 * data model. The inner renderer tints rows with their own entry, and the inner comparator sorts
 * the active row list using the same fallback chain as the displayed values.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class RoleElementItemsTableModel extends SecurityTableModel {

    /**
     * Both role and element must be set before any rows, values or edits are produced.
     */
    private Role role;
    private Element element;
    /**
     * Chooses the row source: true lists every item of the element, false only
     * securedElementItems; the constructor starts it as true.
     */
    private boolean sourceAll;
    /**
     * One renderer instance shared by every column, handed out only in the all-items view.
     */
    private TableCellRenderer cellRenderer;
    /**
     * Items with their own security entry for the role; rebuilt by resetSecuredElementItems and
     * kept in step by setValueAt and deleteRow.
     */
    private Vector<ElementItem> securedElementItems = new Vector<ElementItem>();

    public RoleElementItemsTableModel(Application application, SecurityAdminDataModel dm, ComponentState component) {
        super(application, dm, component);
        cellRenderer = new TableCellRenderer(application);
        sourceAll = true;
    }

    public void setElement(Element element) {
        this.element = element;
        resetSecuredElementItems();
    }

    public void setRole(Role role) {
        this.role = role;
        resetSecuredElementItems();
    }

    /**
     * Only stores the flag; it neither rebuilds securedElementItems nor fires a table event.
     */
    public void setSourceAll(boolean sourceAll) {
        this.sourceAll = sourceAll;
    }

    /**
     * Called by setElement and setRole; once both an element and a role are
     * set, rebuilds the list of element items that have their own security
     * for the role.
     */
    private void resetSecuredElementItems() {
        // The clear comes after this check, so while either is null the list keeps its earlier
        // contents.
        if (element == null || role == null) {
            return;
        }
        securedElementItems.clear();
        for (ElementItem ei : element.getElementItems()) {
            // The probe has an empty level array; contains matches it through ObjectSecurity's
            // equals against the item's existing role entries.
            ObjectSecurity testObjectSecurity = new ObjectSecurity(role, ei, new int[]{});
            if (!ei.getRoleSecurity().contains(testObjectSecurity)) {
                continue;
            }
            securedElementItems.add(ei);
        }
    }

    @Override
    public TableCellEditor getColumnEditor(int col) {
        // Columns 0 to 2 (item, description, source) are read-only and get no editor.
        switch (col) {
            case 0:
            case 1:
            case 2:
                return null;
        }
        // Are there already editors for this column?
        if (columnEditors.get(col) != null) {
            return columnEditors.get(col);
        }
        // The combo lists the levels valid for this object type in the context of this column; the
        // editor is cached per column so later calls reuse it.
        DefaultCellEditor cellEditor = new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col)));
        // With multi-cell selection a double click starts editing, leaving a single click free for
        // selecting cells.
        cellEditor.setClickCountToStart(multiCellSelectionEnabled ? 2 : 1);
        columnEditors.put(col, cellEditor);
        return cellEditor;
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        // Only the all-items view gets the tinting renderer; the filtered view returns null.
        return sourceAll ? cellRenderer : null;
    }

    @Override
    public int getColumnCount() {
        // One column per context, and the column index is used directly as the index into contexts
        // and into each row's context-level array.
        return contexts.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Element Item");
            case 1:
                return getApplication().getLocalName("Description");
            case 2:
                return getApplication().getLocalName("Source");
            default:
                // The first space becomes a line break before localization, e.g. "Read Access"
                // becomes "Read\nAccess"; a name whose only space is at index 0 is left unchanged.
                String columnName = contexts.get(columnIndex).getStandardString();
                int index = columnName.indexOf(" ");
                if (index > 0) {
                    columnName = columnName.replaceFirst(" ", "\n");
                }
                return getApplication().getLocalName(columnName);
        }
    }

    @Override
    public int getPreferredColumnWidth(int col) {
        // Fixed widths for the three descriptive columns; every context column is 60.
        if (col == 0) {
            return 80;
        }
        if (col == 1) {
            return 190;
        }
        if (col == 2) {
            return 75;
        }
        return 60;
    }

    @Override
    public int getPopulatedRowCount() {
        if (sourceAll) {
            // With no element the all-items view has zero rows.
            return (element == null ? 0 : element.getElementItems().size());
        } else {
            return securedElementItems.size();
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (row < 0 || row >= getPopulatedRowCount()) {
            return null;
        }

        if (element == null || role == null || objectType == null) {
            return null;
        }

        // The row index selects from whichever list is active, matching getPopulatedRowCount.
        ElementItem currentItem = sourceAll ? element.getElementItems().get(row) : securedElementItems.get(row);

        // What is the source this permission is being obtained from?
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentItem, role);
        LocalString source;
        int[] contextLevels;
        // Fallback order: the item's own entry, then the element's entry for the role, then the
        // role's defaults for the object type, then freshly created default levels; the first hit
        // fixes both the source label and the levels.
        if (sec != null) {
            source = new LocalString(getApplication(), "Role-Item");
            contextLevels = sec.getContextSecLevels();
        }
        else if ((sec = securityUtilities.getRoleSecurity(currentItem.getElement(), role)) != null) {
            source = new LocalString(getApplication(), "Role-Element");
            contextLevels = sec.getContextSecLevels();
        }
        else if ((sec = role.getDefaultsForObjectType(objectType)) != null) {
            source = new LocalString(getApplication(), "Default");
            contextLevels = sec.getContextSecLevels();
        }
        else {
            source = new LocalString(getApplication(), "None");
            contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
        }

        switch (col) {
            case 0:
                return currentItem;
            case 1:
                return currentItem.getDescription();
            case 2:
                return source;
            default:
                // Context columns show the description of the level stored at the column's own
                // index in the chosen level array.
                return securityUtilities.getDescriptionForSecurityLevel(contextLevels[col]);
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if (element == null || role == null || objectType == null) {
            return false;
        }
        if (!isEnabled()) {
            return false;
        }
        if (row < 0 || row >= getPopulatedRowCount()) {
            return false;
        }
        if (col < 3) {
            return false;
        }
        // Only users whose major role value is 0 or 1 may edit; any higher value makes every cell
        // read-only.
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1) {
            return false;
        }
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (row < 0 || row >= getPopulatedRowCount()) {
            return;
        }

        if (col < 3) {
            return;
        }

        // The combo editor delivers a LocalId; any other value is ignored.
        if (value == null || (!(value instanceof LocalId))) {
            return;
        }

        // Choosing the value already shown leaves the item untouched and the component not dirty.
        if (getValueAt(row, col).equals(value)) {
            return;
        }

        LocalId id = (LocalId) value;

        ElementItem currentItem = sourceAll ? element.getElementItems().get(row) : securedElementItems.get(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentItem, role);
        // First edit of an inheriting row: start from default levels, then overwrite them with the
        // element entry or else the role defaults, so the new item entry differs only in the
        // edited context.
        if (sec == null) {
            int[] contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
            if ((sec = securityUtilities.getRoleSecurity(currentItem.getElement(), role)) != null) {
                // Copies contextLevels.length slots, so the source array must be at least as long
                // as the default array for the object type.
                System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
            }
            else if ((sec = role.getDefaultsForObjectType(objectType)) != null) {
                System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
            }
            sec = new ObjectSecurity(role, currentItem, contextLevels);
            // The new entry is attached to the item and the item joins securedElementItems, so the
            // filtered view gains it and the source column now reads Role-Item.
            currentItem.getRoleSecurity().addElement(sec);
            securedElementItems.add(currentItem);
            fireTableRowsUpdated(row, row);
        }

        // Writes the chosen level into this column's slot; setChanged flags the entry and setDirty
        // marks the component as holding unsaved edits.
        sec.getContextSecLevels()[col] = id.getId();
        sec.setChanged(true);
        component.setDirty(true);
    }

    @Override
    public boolean canDeleteRow(int row) {
        if (!super.canDeleteRow(row)) {
            return false;
        }
        // In the filtered view every row already has its own entry, so no further check is needed.
        if (!sourceAll) {
            return true;
        }
        // We need to make sure all the elements have a security set
        // associated with them. If not, return false.
        int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
        // Checks every row from this one to the last selected index; e.g. with rows 2 to 4
        // selected and row 3 only inheriting, the delete is refused.
        for (int rowIndex = row; rowIndex <= rowMax; rowIndex++) {
            ObjectSecurity sec = securityUtilities.getRoleSecurity((Secureable) element.getElementItems().get(rowIndex), role);
            if (sec == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void deleteRow(int row, boolean warning) {
        // Deletes the range from this row to the highest selected index, skipping rows that only
        // inherit.
        int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
        boolean deleted = false;
        List<ElementItem> deletes = new ArrayList<ElementItem>();
        for (int rowIndex = row; rowIndex <= rowMax; rowIndex++) {

            ElementItem currentItem = sourceAll ? element.getElementItems().get(rowIndex) : securedElementItems.get(rowIndex);
            ObjectSecurity sec = securityUtilities.getRoleSecurity(currentItem, role);

            // Skip items that have no security of their own for this role.
            if (sec == null) {
                continue;
            }

            // The entry is detached from the item and queued in the data model's role element item
            // deletes.
            currentItem.getRoleSecurity().removeElement(sec);
            dm.getRoleElementItemSet().getRoleElementItemDeletes().add(sec);
            deletes.add(currentItem);
            deleted = true;
        }

        // Nothing removed means no table events and no dirty flag.
        if (!deleted) {
            return;
        }

        // Removal happens after the loop so indices into securedElementItems stay valid while the
        // range is walked.
        securedElementItems.removeAll(deletes);
        getBaseTable().getAssembly().setToolBarState(row, 0);
        // In the all-items view the rows stay and now show inherited levels, so they are updated;
        // in the filtered view they disappear.
        if (sourceAll) {
            fireTableRowsUpdated(row, rowMax);
        }
        else {
            fireTableRowsDeleted(row, rowMax);
        }

        component.setDirty(true);
    }

    @Override
    public void sortColumn(int col) {
        // The superclass call comes first; isColumnSorted then supplies the order handed to the
        // comparator.
        super.sortColumn(col);
        if (!isColumnSortable(col)) {
            return;
        }
        // Sorts the active list in place, so in the all-items view the element's own item list is
        // reordered.
        Collections.sort((sourceAll ? element.getElementItems() : securedElementItems), new SortRoleObjects(col, isColumnSorted(col)));
        fireTableDataChanged();
    }

    private class TableCellRenderer extends BaseTextFieldCellRenderer {

        public TableCellRenderer(Application application) {
            super(application);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Without both an element and a role the plain component is returned untinted.
            if (element == null || role == null) {
                return c;
            }

            // Rows past the end of the active list, such as empty filler rows, keep the default
            // look.
            if (sourceAll ? (element.getElementItems().size() <= row) : (securedElementItems.size() <= row)) {
                return c;
            }

            ElementItem elementItem = sourceAll ? element.getElementItems().get(row) : securedElementItems.get(row);
            // Same probe as resetSecuredElementItems: only items with their own entry for the role
            // are tinted.
            if (elementItem.getRoleSecurity().contains(new ObjectSecurity(role, elementItem, new int[]{}))) {
                Color color = getApplication().getPreferencesManager().getAltRowLockColor();
                if (column < 3) {
                    c.setBackground(color);
                }
                else {
                    // Context cells get a lighter shade, each channel raised by 30 and capped at
                    // 255, e.g. (240, 200, 100) becomes (255, 230, 130).
                    c.setBackground(new Color(Math.min(color.getRed() + 30, 255), Math.min(color.getGreen() + 30, 255), Math.min(color.getBlue() + 30, 255)));
                }
            }

            return c;
        }
    }

    private class SortRoleObjects implements Comparator {

        private int col;
        private int order;

        public SortRoleObjects(int col, int order) {
            this.col = col;
            this.order = order;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Objects that are not element items compare as equal.
            if (!(o1 instanceof ElementItem && o1 instanceof ElementItem)) {
                return 0;
            }
            // 0: not sorted, 1: descending
            if (order == 0) {
                return 0;
            }
            ElementItem s1 = (ElementItem) o1;
            ElementItem s2 = (ElementItem) o2;
            // Swapping the operands reverses the order for descending; any other non-zero order
            // sorts ascending.
            if (order == 1) {
                s1 = (ElementItem) o2;
                s2 = (ElementItem) o1;
            }
            ObjectSecurity sec;
            switch (col) {
                case 0:
                    return (s1.getItem().compareTo(s2.getItem()));
                case 1:
                    return (s1.getDescription().compareTo(s2.getDescription()));
                case 2:
                    // In the filtered view every row has its own entry, so all sources are equal.
                    if (!sourceAll) {
                        return 0;
                    }
                    String source1;
                    sec = securityUtilities.getRoleSecurity(s1, role);
                    if (sec != null) {
                        source1 = "Role-Item";
                    }
                    else if (securityUtilities.getRoleSecurity(s1.getElement(), role) != null) {
                        source1 = "Role-Element";
                    }
                    else if (role.getDefaultsForObjectType(objectType) != null) {
                        source1 = "Default";
                    }
                    else {
                        source1 = "None";
                    }
                    String source2;
                    sec = securityUtilities.getRoleSecurity(s2, role);
                    if (sec != null) {
                        source2 = "Role-Item";
                    }
                    else if (securityUtilities.getRoleSecurity(s2.getElement(), role) != null) {
                        source2 = "Role-Element";
                    }
                    else if (role.getDefaultsForObjectType(objectType) != null) {
                        source2 = "Default";
                    }
                    else {
                        source2 = "None";
                    }
                    // Compares the untranslated labels, so ascending order is Default, None,
                    // Role-Element, Role-Item.
                    return (source1.compareTo(source2));
                default:
                    // If there are no context possibilities, don't sort
                    // since sorting wouldn't change anything anyway.
                    if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col).size() == 0) {
                        return 0;
                    }
                    // Resolves each item's levels through the same fallback chain as getValueAt.
                    int[] levels1;
                    sec = securityUtilities.getRoleSecurity(s1, role);
                    if (sec != null) {
                        levels1 = sec.getContextSecLevels();
                    }
                    else {
                        if ((sec = securityUtilities.getRoleSecurity(s1.getElement(), role)) != null) {
                            levels1 = sec.getContextSecLevels();
                        }
                        else if ((sec = role.getDefaultsForObjectType(objectType)) != null) {
                            levels1 = sec.getContextSecLevels();
                        }
                        else {
                            levels1 = securityUtilities.createDefaultContextSecLevels(objectType);
                        }
                    }
                    int[] levels2;
                    sec = securityUtilities.getRoleSecurity(s2, role);
                    if (sec != null) {
                        levels2 = sec.getContextSecLevels();
                    }
                    else {
                        if ((sec = securityUtilities.getRoleSecurity(s2.getElement(), role)) != null) {
                            levels2 = sec.getContextSecLevels();
                        }
                        else if ((sec = role.getDefaultsForObjectType(objectType)) != null) {
                            levels2 = sec.getContextSecLevels();
                        }
                        else {
                            levels2 = securityUtilities.createDefaultContextSecLevels(objectType);
                        }
                    }
                    // Compares the standard level descriptions, so context columns sort
                    // alphabetically by description, not by numeric level.
                    String item1 = securityUtilities.getDescriptionForSecurityLevel(levels1[col]).getStandardString();
                    String item2 = securityUtilities.getDescriptionForSecurityLevel(levels2[col]).getStandardString();
                    return (item1.compareTo(item2));
            }
        }
    }
}
