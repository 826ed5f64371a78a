/*
 * Shows every add-in available for views as a four-column table and lets the user tick which ones
 * are related to the view being edited. updateComponentFromModel pulls the related add-ins from
 * the wiring under id 104 and setAddIns rebuilds and marks the rows. Each tick in the last column
 * is pushed straight back to the wiring under the same id as a single AddInRelationship. The row
 * set is fixed by the data model's add-in list, so every insert, delete, append and sort hook is
 * switched off.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AddInRelationshipsTableModel
extends BaseTableModel implements WiredComponent {
    /**
     * Source of the full list of add-ins offered as rows.
     */
    private ModelAdminDataModel dm;
    private ImageIcon addInImage;
    private Vector<AddInRelationship> availableAddIns = new Vector<AddInRelationship>();
    private ViewDefinitionWiring wiring;
    /**
     * Localised add-in type names, searched by type in getDescription.
     */
    private Vector<LocalId> addInDescriptions;

    public AddInRelationshipsTableModel(Application application, ViewDefinitionWiring wiring, ModelAdminDataModel dm) {
        super(application);
        addInImage = application.getImage(UIConstants.GEAR_SMALL);
        this.wiring = wiring;
        this.dm = dm;
        addInDescriptions = CommonListsClient.getAddInTypesList(application);
    }

    /**
     * The row list is always rebuilt from the data model, and the argument only marks rows, so a
     * related add-in missing from that list is silently ignored. A null argument disables the
     * table and leaves every row unrelated.
     */
    public void setAddIns(Vector<AddIn> addIns) {
        getBaseTable().setEnabled(addIns != null);
        availableAddIns.removeAllElements();
        for (AddIn addIn : dm.getClassSet().getAddInsForViews()) {
            availableAddIns.addElement(new AddInRelationship(addIn));
        }

        // Sorting before marking fixes the row order by AddIn's own ordering, independent of the
        // order of the related list.
        Collections.sort(availableAddIns);
        //mark the add-ins that are already related
        if (addIns != null) {
            for (AddIn addIn : addIns) {
                // The new wrapper is only a search key: indexOf matches on the add-in, and the
                // flag is set on the stored row, not on this key.
                AddInRelationship ar = new AddInRelationship(addIn);
                int i = availableAddIns.indexOf(ar);
                if (i >= 0) {
                    ar = availableAddIns.elementAt(i);
                    ar.setRelated(true);
                }
            }
        }

        fireTableDataChanged();
    }

    /**
     * Columns: 0 gear icon, 1 add-in id, 2 type description, 3 related check box.
     */
    public Class getColumnClass(int col) {
        if (col == 0)
            return ImageIcon.class;
        if (col == 3)
            return Boolean.class;
        return super.getColumnClass(col);
    }

    /**
     * Only the related column gets an editor; a centred check box matches the check box renderer
     * used for display.
     */
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 3:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(JCheckBox.CENTER);
                return new DefaultCellEditor(cb);
        }
        return null;
    }
    public TableCellRenderer getColumnRenderer(int col) {
        if (col == 0)
            return null;
        if (col == 3)
            return new CheckBoxCellRenderer(getApplication());
        return super.getColumnRenderer(col);
    }

    public int getColumnCount() {
        return 4;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 20;
            case 1:
                return 200;
            case 2:
                return 150;
            case 3:
                return 60;
            default:
                return -1;
        }
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName(" ");
            case 1:
                return getApplication().getLocalName("AddIn");
            case 2:
                return getApplication().getLocalName("Description");
            case 3:
				return getApplication().getLocalName("Related");
            default:
                return null;
        }
    }

    /**
     * Pads the table to at least eight rows so it keeps its height; with three add-ins it reports
     * eight rows, and rows 3 to 7 show nothing and cannot be edited.
     */
    public int getRowCount() {
        if (getPopulatedRowCount() < 8)
            return 8;
        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount() {
        return availableAddIns.size();
    }

    /**
     * Only the related column of a populated row can change, and only while the model is enabled
     * and the wiring is editable.
     */
    public boolean isCellEditable(int row, int col) {
		if (!isEnabled())
			return false;
        if (row >= 0 && row < availableAddIns.size()) {
            AddInRelationship cr = availableAddIns.elementAt(row);
            if (cr == null)
                return false;
            if (col < 3)
                return false;
            //related is editable
            return wiring.isEditable();
        }
        return false;
    }

    /**
     * Builds a LocalId holding just the type as a search key and relies on LocalId equality to
     * find the localised entry; an unknown type returns the key itself rather than null.
     */
    private LocalId getDescription(int addInType) {
        LocalId lid = new LocalId(getApplication(), addInType, "");
        int i = addInDescriptions.indexOf(lid);
        if (i >= 0)
            return addInDescriptions.elementAt(i);
        return lid;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex >= 0 && rowIndex < availableAddIns.size()) {
            AddInRelationship ar = availableAddIns.elementAt(rowIndex);
            if (columnIndex == 0)
                return addInImage;
            if (columnIndex == 1)
                return ar.getAddIn().getAddInId();
            if (columnIndex == 2)
                return getDescription(ar.getAddIn().getType());
            if (columnIndex == 3)
                return ar.isRelated();
            return null;
        }
        return null;
    }

    /**
     * Only a Boolean written to the related column of a real row is accepted. The flag changes
     * first, so the wiring receives the relationship in its new state.
     */
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        if (colIndex == 3 && value instanceof Boolean) {
            if (rowIndex >= 0 && rowIndex < availableAddIns.size()) {
                AddInRelationship ar = availableAddIns.elementAt(rowIndex);
                boolean isRelated = ((Boolean)value).booleanValue();
                ar.setRelated(isRelated);
                wiring.updateObject(getBaseComponentId(), ar);
            }
        }
    }

    /**
     * Rows mirror the data model's add-in list, so none of the row editing hooks below does
     * anything.
     */
    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    public void deleteRow(int row, boolean warning) {
    }

	public void checkRow(int row) {
		super.checkRow(row);
	}

    public void appendRow(int row) {
    }

	public Object getRowObject(int rowIndex) {
		return null;
	}

	public boolean isColumnSortable(int col) {
		return false;
	}

	public void sortColumn(int col){
	}

    /**
     * Edits already reach the wiring from setValueAt, so nothing is copied here.
     */
    public void updateModelFromComponent() {
    }

    /**
     * Null or a Vector is passed on, and null disables the table. Any other object is ignored and
     * leaves the rows as they were.
     */
    public void updateComponentFromModel() {
        Object o = wiring.getObject(getBaseComponentId());
        if (o == null || o instanceof Vector)
            setAddIns((Vector<AddIn>)o);
    }

    public WiredDataModel getDataModel() {
        return wiring;
    }

    /**
     * Must match the id ViewControlsPanel registers this model under and the key passed to
     * updateObject.
     */
    public int getBaseComponentId() {
        return 104;
    }

    public JComponent getBaseComponent() {
        return getBaseTable();
    }
}
