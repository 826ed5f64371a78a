package com.zalvorio.Client.Modules.SystemAdmin.LocksComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.Locking.Lock;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * LocksTableModel is the TableModel object
 * used to display lock information in a spreadsheet like
 * format
 * It has functionality to handle sorting.
 *
 */

public class LocksTableModel
    extends BaseTableModel
{
    /**
     * Construct an instance of this class.
     * @param application
     * @param dm
     * @param locks_UI the component showing this table
     */
    public LocksTableModel(Application application, SystemAdminDataModel dm, LocksComponent locks_UI)
    {
        // The lock list is read live from dm on every call, so this model holds no copy that could
        // go stale.
        super(application);
        this.dm   = dm;
        locksComponent = locks_UI;
    }  // end of LocksTableModel()

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    public Class getColumnClass(int col)
    {
        // Boolean for column 0 matches the checkbox editor and renderer, and the value getValueAt
        // returns there.
        if(col==0) return Boolean.class;

        return super.getColumnClass(col);
    }  // end of getColumnClass()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnEditor(int)
     */
    public TableCellEditor getColumnEditor(int col)
    {
        switch(col)
        {
            case 0:
            {
                JCheckBox cb = new JCheckBox();
    			cb.setHorizontalAlignment(SwingConstants.CENTER);
                return new DefaultCellEditor(cb);
            }
        }

        return null;
    }  // end of getColumnEditor()


    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnRenderer(int)
     */
    public TableCellRenderer getColumnRenderer(int col)
    {
        if(col==0)
        {
            return new CheckBoxCellRenderer(getApplication());
        }
        
        BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
        return cr;
        
    }  // end of getColumnRenderer()

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        // Must agree with the cases in getColumnName, getValueAt, getPreferredColumnWidth and the
        // sort comparator, which all cover columns 0 to 7.
        return 8;
    }  // end of getColumnCount()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getPreferredColumnWidth(int)
     */
    public int getPreferredColumnWidth(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return 50;

            case 1:
                return 92;

            case 2:
                return 92;

            case 3:
                return 92;

            case 4:
                return 92;
                
            case 5:
                return 92;
                
            case 6:
                return 110;
                
            case 7:
                return 50;
        }

        // -1 is returned for any column outside 0 to 7.
        return -1;
    }  // end of getPreferredColumnWidth()



    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return getApplication().getLocalName("Release");

            case 1:
                return getApplication().getLocalName("Object\nType");

            case 2:
                return getApplication().getLocalName("Object\nID ");

            case 3:
                return getApplication().getLocalName("Object\nContext");

            case 4:
                return getApplication().getLocalName("Object\nItem");
                
            case 5:
                return getApplication().getLocalName("Date / Time\nLocked");
                
            case 6:
                return getApplication().getLocalName("User\nName");
                
            case 7:
                return getApplication().getLocalName("Session\nNo.");
        }

        return null;
    }  // end of getColumnName()

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        // The table is padded with blank rows: fewer than 20 locks gives 30 rows, and 25 locks
        // gives 35. Padding rows return null from getValueAt and are not editable.
        if(getPopulatedRowCount()<20)	return 30;
        else							return getPopulatedRowCount()+10;

    }  // end of getRowCount()


    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getPopulatedRowCount()
     */
    public int getPopulatedRowCount()
    {
        return dm.getLocks().size();
    }  // end of getPopulatedRowCount()

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Get out of here as quick as possible if out of bounds
        // -----------------------------------------------------
        if(rowIndex>=dm.getLocks().size() || rowIndex<0)  return null;

        // Get the lock record
        // ---------------------------------------------------------------
        Lock lock = (Lock)dm.getLocks().elementAt(rowIndex);

        switch(columnIndex)
        {
            case 0:
                // The boxed flag matches the Boolean class declared for column 0.
                return new Boolean(lock.isReleaseLock());

            case 1:
                return lock.getLockedObject().getObjectType();

            case 2:
                return lock.getLockedObject().getObjectId();

            case 3:
                return lock.getLockedObject().getObjectContext();

            case 4:
                return lock.getLockedObject().getObjectItem();

            case 5:
                // Short date and time in the default locale. Sorting on this column uses the
                // underlying date, not this text.
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).
                        format(lock.getDateLocked());

            case 6:
                return lock.getSession().getUser().toString();
                
            case 7:
                // Shown as text, but the comparator orders it numerically, so session 10 sorts
                // after session 9 rather than after session 1.
                return Integer.toString(lock.getSession().getSessionNo());
        }

        return null;
    }  // end of getValueAt()

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        // Only the release checkbox on a populated row can be edited, and only while the model is
        // enabled.
        if(isEnabled()==false)   return false;
        if(colIndex>0)   return false;
        if(rowIndex>=dm.getLocks().size())         return false;

        return true;
    }  // end of isCellEditable()

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int rowIndex, int colIndex)
    {
        // Get out of here as quick as possible
        // -----------------------------------------------------
        if(rowIndex>=dm.getLocks().size() || rowIndex<0)
        {
            return;
        }

        // Get the lock to work on
        // -----------------------------------------------------
        Lock lock = (Lock)dm.getLocks().elementAt(rowIndex);
        if(colIndex==0 && value instanceof Boolean)
        {
            lock.setReleaseLock(((Boolean)value).booleanValue());
        }
		// The buttons are recomputed after every edit, since a single checkbox can turn an all-on
		// or all-off state into a mixed one.
		locksComponent.setExtraButtonState();
		locksComponent.setIsDirty(true);
    }  // end of setValueAt()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#canInsertRowAbove(int)
     */
    public boolean canInsertRowAbove(int row)
    {
        // The lock list only comes from the data model, so rows are never inserted, appended or
        // deleted here.
        return false;
    }  // end of canInsertRowAbove()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#canInsertRowBelow(int)
     */
    public boolean canInsertRowBelow(int row)
    {
        return false;
    }  // end of canInsertRowBelow()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#canDeleteRow(int)
     */
    public boolean canDeleteRow(int row)
    {
        return false;
    }  // end of canDeleteRow()

    /* (non-Javadoc)
     *
     * @return true if should append the row below 'row', false otherwise
     */
    public boolean shouldAppend(int row, int col)
    {
        return false;
    }  // end of shouldAppend()


    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#checkRow(int)
     */
    public void checkRow(int row)
	{
        super.checkRow(row);

	} // end of checkRow()

    /**
     * Rows are not inserted in the lock table
     */
    public void insertRowAbove(int row)
    {
    }  // end of insertRowAbove()

    /**
     * Rows are not inserted in the lock table
     */
    public void insertRowBelow(int row)
    {
    }  // end of insertRowBelow()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#deleteRow(int, boolean)
     */
    public void deleteRow(int row, boolean warning)
    {
    }  // end of deleteRow()

    /**
     * Rows are not appended to the lock table
     */
    public void appendRow(int row)
    {
    }  // end of appendRow()

    /**
	 * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getRowObject(int)
	 */
	public Object getRowObject(int rowIndex)
	{
	// Get out of here as quick as possible if out of bounds
        // -----------------------------------------------------
        if(rowIndex>=dm.getLocks().size() || rowIndex<0)  return null;

        // Get the lock record
        // ---------------------------------------------------------------
        Lock lock = (Lock)dm.getLocks().elementAt(rowIndex);
        return lock;
	} // end of getRowObject()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#isColumnSortable(int)
     */
    public boolean isColumnSortable(int col)
	{
		return true;
	}
    

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#sortColumn(int)
     */
    public void sortColumn(int col)
	{
	// Let the parent sort it if they need to
		// -----------------------------------------------------
    	super.sortColumn(col);
		// This sorts the data model's own list in place, so row indexes in getValueAt and
		// setValueAt follow the new order. enter and save call resetSort after reloading.
		Collections.sort(dm.getLocks(), new SortLocks(col, isColumnSorted(col)));
		fireTableDataChanged();
	}
    
	// Sort class is sorted using the column specified
	// -----------------------------------------------------
	private class SortLocks
	implements Comparator
	{
		/**
		 * An order of 0 makes every pair compare equal, so the list is left as it is. An order of
		 * 1 swaps the operands, which reverses the sort.
		 */
		public SortLocks(int col, int order)
		{
			super();
			this.col   = col;
			this.order = order;
		}

		public int compare(Object o1, Object o2)
		{
			// Check the objects we have
			// -----------------------------------------------------
			if(o1 instanceof Lock == false   || o1 instanceof Lock == false) return 0;

			// Check the order we are sorting - Sanity checks
			// -----------------------------------------------------
			if(order==0) return 0;

    		Lock s1 = (Lock)o1;
    		Lock s2 = (Lock)o2;
    		
			// Check order
    		// ---------------------------------------------------
    		if(order==1)
    		{
    			Lock temp = s2;
    			s2 = s1;
    			s1 = temp;
    		}

			// Check the column - Sorting criteria
    		// ---------------------------------------------------
    		if(col == 0)
    		{
                // For column 0, locks marked for release sort before unmarked ones in the
                // unswapped order. Two unmarked locks fall through to the final return 0.
                if(s1.isReleaseLock() && s2.isReleaseLock())
                    return 0;
                if(s1.isReleaseLock() == false && s2.isReleaseLock())
                    return 1;
                if(s1.isReleaseLock() && s2.isReleaseLock() == false)
                    return -1;
    		} 
    		
    		if(col == 1)
    		{
                return s1.getLockedObject().getObjectType().compareTo(s2.getLockedObject().getObjectType());
    		} // end of if(col == 1)

        	if(col == 2)
            {
                return s1.getLockedObject().getObjectId().compareTo(s2.getLockedObject().getObjectId());
    		} // end of if(col == 2)

        	if(col == 3)
    		{
                return s1.getLockedObject().getObjectContext().compareTo(s2.getLockedObject().getObjectContext());
    		} // end of if(col == 3)

        	if(col == 4)
            {
            	return s1.getLockedObject().getObjectItem().compareTo(s2.getLockedObject().getObjectItem());
    		} // end of if(col == 4)

        	if(col == 5)
            {
                return s1.getDateLocked().compareTo(s2.getDateLocked());
    		} // end of if(col == 5)

        	if(col == 6)
            {
                // Ordered by user name, while the cell shows the user's toString value, so the
                // displayed text may not follow this order.
                return s1.getSession().getUser().getUserName().compareTo(s2.getSession().getUser().getUserName());
    		} // end of if(col == 6)

    		if(col == 7)
            {
    		    // Compared numerically with an explicit three-way test, giving -1, 0 or 1.
    		    return s1.getSession().getSessionNo()>s2.getSession().getSessionNo()?1:s1.getSession().getSessionNo()<s2.getSession().getSessionNo()?-1:0;
    		} // end of if(col == 7)

    		// Sorting had no effect
			// -----------------------------------------------------
    		return 0;
		}
		
        /**
		 * Variables 
		 */
		private int col   = 0;
		private int order = 0;
	}

    /**
     * Variables
     */

    private SystemAdminDataModel    dm       = null;
    private LocksComponent locksComponent  = null; 
}  // end of LocksTableModel class
