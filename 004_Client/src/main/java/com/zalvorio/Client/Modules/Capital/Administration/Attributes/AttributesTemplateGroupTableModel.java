/*
 * Shows the attribute groups of an Attributes object as a two-column table (ID and description).
 * The table is bound to a shared administration data model under an integer key.
 * updateComponentFromModel pulls the Attributes object from that model and refreshes the table.
 * Cell edits, deletes and moves push the group list back through updateModelFromComponent. Every
 * structural change renumbers each group's seqNo to its list position. Optional up/down buttons,
 * made by createUpDownButtons, move the selected group one place and are re-enabled on each
 * selection change.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

public class AttributesTemplateGroupTableModel extends BaseTableModel implements WiredComponent, ActionListener {
    private AdministrationWiredDataModel wiredModel;
    /**
     * Starts with an empty Attributes so the table has an object to read before
     * updateComponentFromModel supplies one.
     */
    private Attributes attributes = new Attributes();
    /**
     * Key under which the wired model stores this table's value; getBaseComponentId returns it.
     */
    private int id; // field id
    private boolean editable = true;
    private JButton moveUp;
    private JButton moveDown;

    public AttributesTemplateGroupTableModel(Application application, AdministrationWiredDataModel wiredModel, int id) {
        super(application);
        this.wiredModel = wiredModel;
        this.id = id;
    }

    public List<AttributeGroup> getAttributeGroups() {
        return attributes.getAttributeGroups();
    }

    private void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public void updateModelFromComponent() {
        // Stores the group list under this id, not the whole Attributes object.
        wiredModel.updateObject(getBaseComponentId(), getAttributeGroups());
    }

    public void updateComponentFromModel() {
        Object o = wiredModel.getObject(getBaseComponentId());
        // Any other stored value, including null, leaves the current attributes in place, but the
        // table is still refreshed.
        if (o instanceof Attributes) {
            setAttributes((Attributes)o);
        }
        fireTableDataChanged();
    }

    public int getBaseComponentId() {
        return this.id;
    }

    public JComponent getBaseComponent() {
        return getBaseTable();
    }

    public WiredDataModel getDataModel() {
        return wiredModel;
    }

    public int getPopulatedRowCount() {
        return getAttributeGroups().size();
    }

    public int getRowCount() {
        // Pads the table with blank rows: there are at least 30 rows and always five beyond the
        // populated ones. For example, 10 groups give max(30, 15) = 30 rows and 28 groups give
        // max(30, 33) = 33.
        return Math.max(30, getPopulatedRowCount() + 5);
    }

    public int getColumnCount() {
        return 2;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0: return 50;
            case 1: return 250;
        }
        return -1;
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return getApplication().getLocalName("ID");
            case 1: return getApplication().getLocalName("Description");
        }
        return null;
    }

    public TableCellEditor getColumnEditor(int columnIndex) {
        switch (columnIndex) {
            case 0: {
                
                // Only the ID column gets this editor, which accepts at most 20 characters in
                // upper case.
                LimitedTextField tf = new LimitedTextField(20);
                tf.setUpperOnly(true);
                BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), tf);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
            }
            
        }
        return null;
    }

    public Object getRowObject(int rowIndex) {
        return getAttributeGroupAt(rowIndex);
    }

    public AttributeGroup getAttributeGroupAt(int rowIndex) {
        // Padding rows and a -1 selection fall outside the list and yield null, which callers use
        // to skip them.
        if (rowIndex >= 0 && rowIndex < getAttributeGroups().size()) {
            return getAttributeGroups().get(rowIndex);
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Editing needs both the inherited enabled state and this model's own editable flag.
        if (!isEnabled() || !isEditable()) {
            return false;
        }
        return super.isCellEditable(rowIndex, columnIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        AttributeGroup attributeGroup = getAttributeGroupAt(rowIndex);
        // Padding rows display as empty cells.
        if (attributeGroup == null) 
            return null;
        switch (columnIndex) {                                  
            case 0: return attributeGroup.getId();
            case 1: return attributeGroup.getDescription();
        }
        return null;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        AttributeGroup attributeGroup = getAttributeGroupAt(rowIndex);
        // Edits typed into padding rows are dropped.
        if (attributeGroup == null)
            return;
        switch (columnIndex) {
            case 0: {
                attributeGroup.setId(value.toString());
                break;
            }
            case 1: {
                attributeGroup.setDescription(value.toString());
                
                break;
            }
        }
        // Each accepted edit pushes the whole list back to the wired model.
        updateModelFromComponent();
   }

    private AttributeGroup createAttributeGroup() {
        AttributeGroup attributeGroup = new AttributeGroup("");
        return attributeGroup;
    }

    /**
     * Makes seqNo equal the list index. For example, inserting at 1 into [A, B] gives [A, new, B]
     * with seqNos 0, 1, 2.
     */
    private void resequence() {
        int i = 0;
        for (AttributeGroup group : getAttributeGroups()) {
            group.setSeqNo(i);
            i++;
        }
    }

    /**
     * rowIndex is ignored, so the new group, with an empty id, always goes at the end.
     */
    public void appendRow(int rowIndex) {
        getAttributeGroups().add(createAttributeGroup());
        resequence();
        fireTableDataChanged();
    }

    public void deleteRow(int rowIndex, boolean warning) {
        AttributeGroup group = getAttributeGroupAt(rowIndex);
        if (group == null)
            return;
        if (warning) {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), 
                                                    getApplication().getLocalName("Are you sure you want to delete") + "\n" + group.getId() + getApplication().getLocalName("?"),
                                                    getApplication().getLocalName("Warning"), 
                                                    JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION)
                return;
        }
        updateModelFromComponent();
        getAttributeGroups().remove(rowIndex);
        resequence();
        // Attributes of the deleted group move to the placeholder. If the list holds a group equal
        // to the placeholder, that list instance is used, so the attributes point at the object
        // the table shows. Otherwise the shared static placeholder is used.
        AttributeGroup defaultGroup = AttributeGroup.placeHolderAttributeGroup;
        int i = getAttributeGroups().indexOf(defaultGroup);
        if (i >= 0)
            defaultGroup = getAttributeGroups().get(i);
        for (Attribute attribute : attributes.getAttributes()) {
            if (attribute.getGroup().equals(group))
                attribute.setGroup(defaultGroup);
        }
        fireTableDataChanged();
    }

    public void insertRowBelow(int rowIndex) {
        // Inserting below row r is inserting above r + 1. For example, row 2 puts the new group at
        // index 3.
        insertRowAbove(rowIndex + 1);
    }

    public void insertRowAbove(int rowIndex) {
        getAttributeGroups().add(rowIndex, createAttributeGroup());
        resequence();
        fireTableDataChanged();
    }

    public void rowSelectionChanged(Object ro, int rowIndex) {
        super.rowSelectionChanged(ro, rowIndex);
        setUpDownButtons(rowIndex);
    }

    public void checkRow(int row) {
        super.checkRow(row);
    }

    public boolean canInsertRowBelow(int row) {
        if (!isEnabled() || !isEditable()) {
            return false;
        }
        return super.canInsertRowBelow(row);
    }

    public boolean canInsertRowAbove(int row) {
        if (!isEnabled() || !isEditable()) {
            return false;
        }
        return super.canInsertRowAbove(row);
    }

    public boolean canDeleteRow(int row) {
        // Deletion is refused while a cell is being edited. It is also refused for the placeholder
        // group, which deleteRow uses to re-home orphaned attributes.
        if (!isEnabled() || !isEditable() || getBaseTable().isEditing()) {
            return false;
        }
        AttributeGroup group = getAttributeGroupAt(row);
        if (group != null && group.equals(AttributeGroup.placeHolderAttributeGroup))
            return false;
        return super.canDeleteRow(row);
    }    

    public boolean shouldAppend(int row, int col) {
        if (!isEnabled() || !isEditable()) {
            return false;
        }
        return super.shouldAppend(row, col);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void createUpDownButtons() {
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Atrribute Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Attribute Down");
        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        // -1 starts both buttons disabled until a row is selected.
        setUpDownButtons(-1);
    }

    public void setUpDownButtons(int rowIndex) {
        // Nothing to update until createUpDownButtons has run.
        if (getMoveUp() == null || getMoveDown() == null) 
            return;
        boolean up = false;
        boolean down = false;
        // Both buttons are disabled during any edit, append or insert, or when nothing is
        // selected.
        if (rowIndex < 0 || getBaseTable() == null || !getBaseTable().isEnabled() || !isEditable() || 
                getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting()) {
            getMoveUp().setEnabled(up);
            getMoveDown().setEnabled(down);
            return;
        }
        // With 4 groups, row 0 can only move down and row 3 only up. Padding row 5 gets neither
        // because it fails both checks.
        if (rowIndex < getPopulatedRowCount() - 1) {
            down = true;
        }
        if (rowIndex > 0 && rowIndex < getPopulatedRowCount()) {
            up = true;
        }
        getMoveUp().setEnabled(up);
        getMoveDown().setEnabled(down);
    }

    public JButton getMoveUp() {
        return moveUp;
    }

    public JButton getMoveDown() {
        return moveDown;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Moves the selected group one place up or down, depending on which button fired.
        int rowIndex = getSelectedRow();
        AttributeGroup group = getAttributeGroupAt(rowIndex);
        if (group == null)
            return;

        int newRow = rowIndex;
        
        if (actionEvent.getSource().equals(getMoveUp())) {
            newRow = rowIndex - 1;
        } else if (actionEvent.getSource().equals(getMoveDown())) {
            newRow = rowIndex + 1;
        } else return;

        // Keeps the target inside the populated rows, so a group never moves into padding.
        if (newRow < 0 || newRow >= getPopulatedRowCount())
            return;
            
        AttributeGroup ri = getAttributeGroupAt(newRow);
        if (ri == null)
            return;

        // Removing first and then adding at newRow swaps neighbours. For example, moving B down in
        // [A, B, C] removes index 1 to give [A, C], then adds at 2 to give [A, C, B].
        getAttributeGroups().remove(rowIndex);
        getAttributeGroups().add(newRow, group);
        resequence();
        updateModelFromComponent();
        fireTableDataChanged();
        // Keeps the moved group selected so it can be moved again straight away.
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();
    }
}
