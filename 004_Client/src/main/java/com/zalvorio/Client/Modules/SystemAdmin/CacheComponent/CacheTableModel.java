package com.zalvorio.Client.Modules.SystemAdmin.CacheComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SystemAdmin.CachedItem;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * TableModel for the cache.
 * 
 */
public class CacheTableModel extends BaseTableModel {

	private SystemAdminDataModel dm;
	private CacheComponent cacheComponent;
	
	/**
	 * @param application
	 */
	public CacheTableModel(Application application, SystemAdminDataModel dm, CacheComponent cacheComponent){
		
		super(application);
		
		this.dm = dm;
		this.cacheComponent = cacheComponent;
	}

	/*
	 * Used by the table view to know what kind of class a table model column is.
	 */
	public Class getColumnClass(int col){
		
		// check and return boolean class 
		if (col == 0){
			
			return Boolean.class;
		}
		
		return super.getColumnClass(col);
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
				JCheckBox cb = new JCheckBox();
				cb.setHorizontalAlignment(SwingConstants.CENTER);
				return new DefaultCellEditor(cb);
		}
		
		return null;
	}
	
	public TableCellRenderer getColumnRenderer(int col){

		if (col == 0){
			
			return new CheckBoxCellRenderer(getApplication());
		}
		else{
			
			// need to alter this from the default
			BaseTextFieldCellRenderer cr = new  BaseTextFieldCellRenderer(getApplication());
			
			// make bytes column right aligned
			if (col == 5){
				
				cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			}
			
			return cr;
		}
	}
	
	/**
	 * @return 6 columns.
	 */
	public int getColumnCount(){
		
		return 6;
	}
	
	/**
	 * @param columnIndex
	 * 
	 * @return the preferred column width.
	 */
	public int getPreferredColumnWidth(int columnIndex){
		
		switch (columnIndex){
		
			case 0 :
				return 80;
			case 1 :
				return 120;
			case 2 :
				return 80;
			case 3 :
				return 150;
			case 4 :
				return 150;
			case 5 :
				return 80;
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
				return getApplication().getLocalName("Release\nfrom Cache");
			case 1 :
				return getApplication().getLocalName("User\nName");
			case 2 :
				return getApplication().getLocalName("Session\nID ");
			case 3 :
				return getApplication().getLocalName("Context");
			case 4 :
				return getApplication().getLocalName("Sub\nContext");
			case 5 :
				return getApplication().getLocalName("Size\n(in Bytes)");
		}
		
		return null;
	}

	/**
	 * @return row count.
	 */
	public int getRowCount(){
		
		// At least 30 rows are shown; from 20 items on, ten blank rows follow the data, e.g. 25
		// items give 35 rows.
		if (getPopulatedRowCount() < 20){
			
			return 30;
		}
		else{
			return getPopulatedRowCount() + 10;
		}
	}
	
	/**
	 * @return number of data filled rows
	 */
	public int getPopulatedRowCount(){
		
		return dm.getCache().size();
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
		
		// out of bounds
		if (rowIndex >= dm.getCache().size() || rowIndex < 0){
			
			return null;
		}
    	
		CachedItemWrapper wrapper = dm.getCache().get(rowIndex);
    	
		if (wrapper == null) return null;
			
		// return needed column
		switch (columnIndex){
		
			case 0 :
				// return as Boolean class to display the check box
				return new Boolean(wrapper.getCachedItem().isRelease());
			case 1 :
				return wrapper.getSession().getUser().toString();
			case 2 :
				return Integer.toString(wrapper.getSession().getSessionNo());
			case 3 :
				return getApplication().getLocalName(wrapper.getCachedItem().getContext().toString());
			case 4 :
				return getApplication().getLocalName(wrapper.getCachedItem().getSubContext().toString());
			case 5 :
				// grouped formatting for bytes
				DecimalFormat df = new DecimalFormat("#,###,##0");
		   	    df.setParseIntegerOnly(true);
		   	    String size = df.format(new Integer(wrapper.getCachedItem().getSize()));
		        return size;
		}
		
		return null;
	}
	
	/**
	 * @param rowIndex
	 * @param colIndex
	 */
	public boolean isCellEditable(int rowIndex, int colIndex){
		
		// data component locked for edit?
		if (!isEnabled()){
			
			return false;
		}
		
		// only first column is editable
		if (colIndex > 0){
			
			return false;
		}
		
		// out of bounds
		if (rowIndex >= getPopulatedRowCount() || rowIndex < 0){
			
			return false;
		}	

		return true;
	}
	
	/**
	 * Sets the value at the row and column.
	 * 
	 * @param o the value to set the object to.
	 * @param rowIndex the row to set the value.
	 * @param colIndex the column to set the value.
	 */
	public void setValueAt(Object o, int rowIndex, int colIndex){
		
		if (rowIndex >= dm.getCache().size() || rowIndex < 0){
			
			return;
		}
		
		CachedItem cachedItem = dm.getCache().get(rowIndex).getCachedItem();
		
		// set the value depending on column
		if (colIndex == 0 && o instanceof Boolean){
			
			cachedItem.setRelease(((Boolean)o).booleanValue());
		}
		
		// update the select buttons
		cacheComponent.setExtraButtonState();
		
		cacheComponent.setIsDirty(true);
	}
	
	/**
	 * Cache rows come only from the server, so rows cannot be added or removed here.
	 */
	public boolean canInsertRowAbove(int row){
		
		return false;
	}
	
	public boolean canInsertRowBelow(int row){
		
		return false;
	}

	public boolean canDeleteRow(int row){
		
		return false;
	}
	
	public boolean shouldAppend(int row, int col){
		
		return false;
	}
	
	public void checkRow(int row){
		
		super.checkRow(row);
	}
	
	/**
	 * Inserts the row above the given index.
	 * 
	 * @param row insert the row above this one.
	 */
	public void insertRowAbove(int row){

	}
	
	/**
	 * Inserts a row below the given index.
	 * 
	 * @param row the index below which to insert.
	 */
	public void insertRowBelow(int row){
		
	}
	
	/**
	 * Deletes the row.
	 * 
	 * @param row delete the row at this index.
	 * @param warning is to show a warning when value is not null.
	 */
	public void deleteRow(int row, boolean warning){
		
	}
	
	/**
	 * Appends a new row.
	 * 
	 * @param row append a row to this index.
	 */
	public void appendRow(int row){
		
		return;
	}

	public Object getRowObject(int rowIndex){

		if (rowIndex >= dm.getCache().size() || rowIndex < 0){
			
			return null;
		}
	
		return dm.getCache().get(rowIndex);
	}

	public boolean isColumnSortable(int col){
		
		return true;
	}
	
	public void sortColumn(int col){
		
		super.sortColumn(col);
		
		// sort the content
		Collections.sort(dm.getCache(), new SortCache(col, isColumnSorted(col)));
		
		// notify changes
		fireTableDataChanged();
	}
	
	 private class SortCache implements Comparator {
		 
		    private int col;
		    private int order;
	        
		    public SortCache(int col, int order){
	        	
		    	this.col = col;
		    	this.order = order;
	        }
	        
	        public int compare(Object o1, Object o2) {
	        	
	        	// Both checks test o1; o2 is assumed to be a wrapper.
	        	if (!(o1 instanceof CachedItemWrapper && o1 instanceof CachedItemWrapper)){
	        		return 0; // parameters are not both comparable objects.
	        	}
	        	
	        	// unsorted
	        	if (order == 0){
					return 0;
				}
	        	
	        	// default
	        	CachedItemWrapper c1 = (CachedItemWrapper)o1;
	        	CachedItemWrapper c2 = (CachedItemWrapper)o2;
	        	
	        	// reverse order for descending
	        	if (order == 1){
					c1 = (CachedItemWrapper)o2;
					c2 = (CachedItemWrapper)o1;
				}

	        	if (col == 0){
	            	
	        		// Released items sort first; two unreleased items fall through to return 0 at
	        		// the end.
	        		if (c1.getCachedItem().isRelease() && c2.getCachedItem().isRelease()) return 0;
	        		else if (!c1.getCachedItem().isRelease() && c2.getCachedItem().isRelease()) return 1;
	        		else if (c1.getCachedItem().isRelease() && !c2.getCachedItem().isRelease()) return -1;
	        	}

	        	if (col == 1){
	            	
		            // Sorting uses the user name, while the cell shows the user's toString.
		            return c1.getSession().getUser().getUserName().compareTo(c2.getSession().getUser().getUserName());
	            }
	        	else if (col == 2){
	            	
	        		return c1.getSession().getSessionNo() > c2.getSession().getSessionNo() ? 1 : c1.getSession().getSessionNo() < c2.getSession().getSessionNo() ? -1 : 0;
	            }
	        	else if (col == 3){
	            	
		            // Sorting uses the raw context text, not the localized name shown in the cell.
		            return c1.getCachedItem().getContext().toString().compareTo(c2.getCachedItem().getContext().toString());
	            }
	        	else if (col == 4){
	            	
	        		return c1.getCachedItem().getSubContext().toString().compareTo(c2.getCachedItem().getSubContext().toString());
	            }
	        	else if (col == 5){
	            	
	        		return  c1.getCachedItem().getSize() > c2.getCachedItem().getSize() ? 1 : c1.getCachedItem().getSize() < c2.getCachedItem().getSize() ? -1 : 0;
	            }
	            
	            return 0;
	        }
	    }
}
