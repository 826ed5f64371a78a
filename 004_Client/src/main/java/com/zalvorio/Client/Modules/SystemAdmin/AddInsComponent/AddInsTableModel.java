package com.zalvorio.Client.Modules.SystemAdmin.AddInsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

/**
 * TableModel for AddIns.
 * 
 */
public class AddInsTableModel extends BaseTableModel implements WiredDataModel {

	private SystemAdminDataModel dm;
	private AddInsComponent addInsComponent;
	private Vector<LocalId> addInTypes;
	
	/**
	 * @param application
	 */
	public AddInsTableModel(Application application, SystemAdminDataModel dm, AddInsComponent addInsComponent){
		
		super(application);
		
		this.dm = dm;
		this.addInsComponent = addInsComponent;
		
		// get the add in types list
		addInTypes = CommonListsClient.getAddInTypesList(application);
	}
	
	/**
	 * Returns editors based on the column.
	 * 
	 * @param col the column to get the editor for.
	 * 
	 * @return return the TableCellEditor Component for the column that is specified.
	 */
	@Override
	public TableCellEditor getColumnEditor(int col){
		
		// return the editor for the column
		switch (col){
		
			case 0 :
				LimitedTextField aiitf = new LimitedTextField(80);
				BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), aiitf); 
				return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
			case 1 :
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, addInTypes));
		}
		
		return null;
	}
	
	/**
	 * @return 2 columns.
	 */
	public int getColumnCount(){
		
		return 2;
	}
	
	/**
	 * @param columnIndex
	 * 
	 * @return the preferred column width.
	 */
	public int getPreferredColumnWidth(int columnIndex){
		
		switch (columnIndex){

			case 0 :
				return 250;
			case 1 :
				return 250;
		}
		
		return -1;
	}
	
	/**
	 * @param columnIndex
	 * 
	 * @return get the column name.
	 */
	public String getColumnName(int columnIndex){
		
		switch (columnIndex){

			case 0 :
				return getApplication().getLocalName("Add-in ID");
			case 1 :
				return getApplication().getLocalName("Type");
		}
		
		return null;
	}

	/**
	 * @return row count.
	 */
	public int getRowCount(){
		
		// The table always shows ten blank rows past the data, e.g. 3 add-ins give 13 rows;
		// getRowObject returns null for those rows, so edits there are ignored.
		return getPopulatedRowCount() + 10;
	}
	
	/**
	 * @return number of data filled rows
	 */
	public int getPopulatedRowCount(){
		
		return dm.getAddIns().size();
	}
	
	/**
	 * Returns the value for the cell at rowIndex and columnIndex.
	 * 
	 * @param rowIndex the row index
	 * @param columnIndex the column index
	 * 
	 * @return the object.
	 */
	public Object getValueAt(int rowIndex, int columnIndex){

		AddIn addIn = (AddIn)getRowObject(rowIndex);
		
		if (addIn == null) return null;
		
		// return needed column
		switch (columnIndex){
			
			case 0 :
				return addIn.getAddInId();
			case 1 :
				LocalId rs = new LocalId(getApplication(), addIn.getType(), "");
				// Lookup relies on LocalId equality matching by id alone, since the probe carries
				// an empty name; an unknown type shows as an empty cell.
				int i = addInTypes.indexOf(rs);
				if (i >= 0){
					return addInTypes.elementAt(i);
				}
		}
		
		return null;
	}
	
	/**
	 * Sets the value for the given AddIn.
	 */
	public void setValueAt(Object o, int rowIndex, int columnIndex){
		
		AddIn addIn = (AddIn)getRowObject(rowIndex);
		if (addIn == null) return;
	
		switch (columnIndex){
		
			case 0 :
				// Column 0 values are stored trimmed, so "  x " is saved as "x".
				addIn.setAddInId(o.toString().trim());
				break;
			case 1 :
				LocalId r = (LocalId)o;
				addIn.setType(r.getId());
				// Changing the type also refreshes the tier classes, so the type must be set
				// before this call.
				addIn.updateTierClassesByType();
				break;
		}
		
		// def. set updated true
		addIn.setIsUpdated(true);
		
		// def. dirty
		addInsComponent.setIsDirty(true);
		
		// update data
		addInsComponent.rowObjectChanged(addIn);
	}
	
	/**
	 * Inserts the row above the given index.
	 * 
	 * @param row insert the row above this one.
	 */
	public void insertRowAbove(int row){
		
		// insert in the data vector
		dm.getAddIns().insertElementAt(createAddIn(), row);
		
		// def. dirty
		addInsComponent.setIsDirty(true);
		
		// dm data is changing
		fireTableDataChanged();
	}
	
	/**
	 * Inserts a row below the given index.
	 * 
	 * @param row the index below which to insert.
	 */
	public void insertRowBelow(int row){
		
		// Inserting below row r is the same as inserting above r + 1; at the last row this equals
		// appending.
		insertRowAbove(row + 1);
	}
	
	/**
	 * Deletes the row.
	 * 
	 * @param row delete the row at this index.
	 * @param warning is to show a warning when value is not null.
	 */
	public void deleteRow(int row, boolean warning){
		
		Object o = getRowObject(row);
		if (o == null) return;
		AddIn addIn = (AddIn)o;
		
		// warn user if the object is not empty
		if (addIn.getAddInId().trim().length() > 0 && warning){
			
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), 
					getApplication().getLocalName("Are you sure you want to delete") + "\n" + addIn.getAddInId() + getApplication().getLocalName("?"), 
					getApplication().getLocalName("Warning"),
					JOptionPane.YES_NO_OPTION);
			
			// don't delete if no
			if (ret != JOptionPane.YES_OPTION){
				return;
			}
		}
		
		// Only deletes with a warning are queued for server deletion and mark the component dirty;
		// without a warning the row is just dropped from the list.
		if (warning){
			
			// add it to the vector to delete it
			dm.getAddInDeletes().addElement(addIn);
			
			// def. dirty
			addInsComponent.setIsDirty(true);
		}
		
		// remove this element
		dm.getAddIns().removeElementAt(row);
		
		// dm data is changing
		fireTableDataChanged();
	}
	
	/**
	 * Appends a new row.
	 * 
	 * @param row append a row to this index.
	 */
	public void appendRow(int row){
		
		// add a new one
		dm.getAddIns().addElement(createAddIn());
		
		// def. dirty
		addInsComponent.setIsDirty(true);
		
		// dm data is changing
		fireTableDataChanged();
		
		return;
	}
	
	/**
	 * Creates a new AddIn with default data.
	 */
	private AddIn createAddIn(){
		
		// create add in server object
		AddIn addIn = new AddIn("");
		addIn.setIsUpdated(true);
		
		return addIn;
	}
	
	public Object getRowObject(int rowIndex){
		
		// Rows outside the data, including the ten padding rows, map to null.
		if (rowIndex >= dm.getAddIns().size() || rowIndex < 0){
			
			return null;
		}
	
		AddIn addIn = (AddIn)dm.getAddIns().elementAt(rowIndex);
		
		// return the object
		return addIn;
	}
	
	/**
	 * Object ids: 100 client object, 200 server object, 300 data object, 400 comment.
	 */
	public Object getObject(int objectId){
		
		// Detail values come from the selected row; with no add-in selected an empty string is
		// returned, not null.
		Object o = getRowObject(getSelectedRow());
		if (o == null) return "";
		AddIn addIn = (AddIn)o;
		
		if (objectId == 100){
			
			return addIn.getClientObject();
		}
		
		if (objectId == 200){
		
			return addIn.getServerObject();
		}
		
		if (objectId == 300){
		
			return addIn.getDataObject();
		}
		
		if (objectId == 400){
		
			return addIn.getComment();
		}
		
		return "";
	}

	public void registerChange(boolean state){
		// do nothing
	}

	public void updateObject(int objectId, Object o){
		
		Object o2 = getRowObject(getSelectedRow());
		if (o2 == null) return;
		AddIn addIn = (AddIn)o2;
		
		// A null value is stored as an empty string so trimming and length checks below never
		// fail.
		if (o == null){
			
			o = "";
		}
		
		String s = o.toString().trim();
        
		// only one of client, server and data object may be set
		switch (objectId){
		
			case 100 :
				addIn.setClientObject(s);
				if (s.length() > 0){
					addIn.setServerObject("");
					addIn.setDataObject("");
					addInsComponent.updateComponentFromModel(200);
					addInsComponent.updateComponentFromModel(300);
				}
				break;
			case 200 :
				addIn.setServerObject(s);
				if (s.length() > 0){
					addIn.setClientObject("");
					addIn.setDataObject("");
					addInsComponent.updateComponentFromModel(100);
					addInsComponent.updateComponentFromModel(300);
				}
				break;
			case 300 :
				addIn.setDataObject(s);
				if (s.length() > 0){
					addIn.setClientObject("");
					addIn.setServerObject("");
					addInsComponent.updateComponentFromModel(200);
					addInsComponent.updateComponentFromModel(100);
				}
				break;
			case 400 :
				addIn.setComment(s);
				break;
		}
		
		// data component needs to be updated
		addIn.setIsUpdated(true);
    	
    	// set dirty when data changes
    	addInsComponent.setIsDirty(true);
	}

	public void rowSelectionChanged(Object ro, int row){

		// update the component when the row selection changes
		if (ro == null || !(ro instanceof AddIn)){
			
			// send null if no add in exists for this selection
			addInsComponent.rowObjectChanged(null);
		}
		else{
			
			// update data component
			addInsComponent.rowObjectChanged((AddIn)ro);
			
			// The base selection handling runs only for real add-in rows.
			super.rowSelectionChanged(ro, row);

		}
	}
	
	public boolean canInsertRowAbove(int row){
		
		// hasn't been entered yet
		if (!isLockedForUpdate()){
			
			// disable menus
			return false;
		}
		
		return super.canInsertRowAbove(row);
	}
	
	public boolean canInsertRowBelow(int row){
		
		// hasn't been entered yet
		if (!isLockedForUpdate()){
			
			// disable menus
			return false;
		}
		
		return super.canInsertRowBelow(row);
	}


	public boolean canDeleteRow(int row){
		
		// hasn't been entered yet
		if (!isLockedForUpdate()){
			
			// disable menus
			return false;
		}

		return super.canDeleteRow(row);
	}
	
	public boolean shouldAppend(int row, int col){
		
		// hasn't been entered yet
		if (!isLockedForUpdate()){
			
			// disable menus
			return false;
		}

		return super.shouldAppend(row, col);
	}

	public boolean isColumnSortable(int col){

		return true;
	}
	
	public void sortColumn(int col){
		
		// The base call updates the column's sort state first, which isColumnSorted reads below.
		super.sortColumn(col);
		
		if (!isColumnSortable(col)) return;
		
		// sort the content
		Collections.sort(dm.getAddIns(), new SortAddIns(col, isColumnSorted(col)));
		
		// notify changes
		fireTableDataChanged();
	}
	
	 private class SortAddIns implements Comparator {

		 	private int col;
		 	private int order;
	        
		 	public SortAddIns(int col, int order){
	        	
		 		this.col = col;
		 		this.order = order;
	        }
	        
	        public int compare(Object o1, Object o2) {
	        	
	        	// Both checks test o1; o2 is assumed to be an AddIn.
	        	if (!(o1 instanceof AddIn && o1 instanceof AddIn)){
	        		return 0; // parameters are not both comparable objects.
	        	}
	        	
	        	// unsorted
	        	if (order == 0){
					return 0;
				}
	        	
	        	// default
	        	AddIn s1 = (AddIn)o1;
	        	AddIn s2 = (AddIn)o2;
	        	
	        	// reverse order for descending
	        	if (order == 1){
					s1 = (AddIn)o2;
					s2 = (AddIn)o1;
				}
	        	
	            if (col == 0){
	            	
		            return s1.getAddInId().compareTo(s2.getAddInId());
	            }
	            else if (col == 1){
	            	
					return s1.getType() > s2.getType() ? 1 : s1.getType() < s2.getType() ? -1 : 0;
	            }
	            else if (col == 2){
	            	
					return s1.getClientObject().compareTo(s2.getClientObject());
	            }
	            else if (col == 3){
	            	
					return s1.getServerObject().compareTo(s2.getServerObject());
	            }
	            else if (col == 4){
	            	
	            	return s1.getDataObject().compareTo(s2.getDataObject());
	            }
	            else if (col == 5){
	            	
	            	return s1.getComment().compareTo(s2.getComment());
	            }

	            return 0;
	        }
	    }
}
