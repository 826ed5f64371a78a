/*
 * Abstract table model with a name column, a Source column, then one column per security context
 * of the current object type. It always reports at least ten rows. Context columns are edited with
 * combo boxes of the allowed levels. These are built lazily per column and cached until
 * setObjectType changes the type. Turning multi-cell mode on switches every cached editor to start
 * on a double click.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

public abstract class SecurityTableModel extends BaseTableModel {

    protected SecurityAdminDataModel dm;
    protected ComponentState component;
    protected String objectType;
    /**
     * Replaced by setObjectType; getColumnCount is its size plus two.
     */
    protected Vector<LocalId> contexts = new Vector<LocalId>();
    protected SecurityUtilities securityUtilities;
    protected boolean multiCellSelectionEnabled = false;

	/**
	 * Keyed by context index col-2, not by table column; cleared on setObjectType because the
	 * allowed levels depend on the type.
	 */
	protected HashMap<Integer, DefaultCellEditor> columnEditors = new HashMap<Integer, DefaultCellEditor>();

    public SecurityTableModel(Application application, SecurityAdminDataModel dm, ComponentState component) {
        super(application);
        this.dm = dm;
        this.component = component;
        securityUtilities = new SecurityUtilities(application);
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
        contexts = securityUtilities.getContextsForObjectType(objectType);
        columnEditors.clear();
    }

    public String getObjectType() {
        return objectType;
    }

    public void setMultiCellSelectionEnabled(boolean multiCellSelectionEnabled)
    {
    	this.multiCellSelectionEnabled=multiCellSelectionEnabled;
    	for (DefaultCellEditor editor : columnEditors.values()) {
    		// Two clicks in multi-cell mode, so single clicks can select a range.
    		editor.setClickCountToStart(multiCellSelectionEnabled==true ? 2:1);
    	}
    }
    
	public SecurityTable getBaseTable()
	{
		return (SecurityTable)super.getBaseTable();
	}
	
	public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 0: return null;
            case 1: return null;
            default:
            {
            	if( columnEditors.get(col-2)!=null)
            		return columnEditors.get(col-2);

            	DefaultCellEditor cellEditor=new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col-2)));
            	// New editors pick up the current mode, so a column first opened after a toggle
            	// still matches.
            	cellEditor.setClickCountToStart(multiCellSelectionEnabled==true?2:1);
            	columnEditors.put(col-2, cellEditor);
            	return cellEditor;
            }
        }
    }
    
    public int getColumnCount() {
        return contexts.size() + 2;
    }

    public int getPreferredColumnWidth(int col) {
        if (col == 0) return 150;
        if (col == 1) return 50;
        return 55;
    }

    public String getColumnName(int c) {
        switch (c) {
            case 0:
                return objectType;
            case 1:
                return getApplication().getLocalName("Source");
            default:
 				// The first space in the context name becomes a newline, giving a two-line header
 				// that fits the 40-pixel header height, for example "Read Access" becomes
 				// "Read\nAccess"; the changed string is then localized.
 				String columnName = contexts.get(c - 2).getStandardString();
				int index = columnName.indexOf(" ");
				if (index >0) columnName = columnName.replaceFirst(" ", "\n");
                return getApplication().getLocalName(columnName);
        }
    }

    public int getRowCount() {
        // Padded to ten rows; padding rows fall outside getPopulatedRowCount, so isCellEditable
        // rejects them.
        if (getPopulatedRowCount() < 10) return 10;
        else return getPopulatedRowCount();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	if( objectType==null)
            return false;

        if (!isEnabled()) return false;

        if (rowIndex < 0 || rowIndex >= getPopulatedRowCount()) {
            return false;
        } else if (columnIndex < 3) {
            return false;
        }

        int len = securityUtilities.getSecurityLevelsForObjectTypeContext(objectType,columnIndex - 2).size();
        // A context with no allowed levels is read-only.
        if (len == 0) return false;

        // A user whose major role is above 1 can edit no cell.
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1) {
            return false;
        }

        return true;
    }

    /**
     * Row structure is fixed: nothing can be inserted or appended.
     */
    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean shouldAppend(int row, int column) {
        return false;
    }

    public void insertRowAbove(int row) {}

    public void insertRowBelow(int row) {}

    public void appendRow(int row) {}

    public Object getRowObject(int rowIndex)
	{
		// There are no row objects available in this table model
		return null;
	}

	public boolean isColumnSortable(int columnIndex)
	{
		return true;
	}
}
