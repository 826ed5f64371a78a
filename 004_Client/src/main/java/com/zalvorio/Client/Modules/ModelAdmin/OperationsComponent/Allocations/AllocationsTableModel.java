package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.OperationChangeEvent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Renderers.ImageCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class AllocationsTableModel extends BaseTableModel implements ActionListener, DataModelListener {
	
	// ==========================================================
	// Private
	// ==========================================================
	
    private ModelAdminDataModel dm;
    private Module module;	
    private TableRowChangeResponder allocationsSubComponent;	
    private User sessionUser;	
	private JButton moveUp;
	private JButton moveDown;
	private boolean registerChange = true;
	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();  
	
	// ==========================================================
	// Construction
	// ==========================================================
	
	public AllocationsTableModel(Application application, ModelAdminDataModel dm, Module modelAdminModule, TableRowChangeResponder allocationsSubComponent) {

		super(application);
		this.dm = dm;
		this.module = modelAdminModule;
		this.allocationsSubComponent = allocationsSubComponent;
		this.sessionUser = getApplication().getSessionManager().getSession().getUser();
		
		// Register for image changes
		dm.getImageRotator().addActionListener(this);		
		dm.addDataModelListener(this);
		
	}
   
	// ==========================================================
	// Table structure operations
	// ==========================================================
	
	/**
	 * Get the class for the specified column.
	 */
    public Class getColumnClass(int col) {
    	return super.getColumnClass(col);
    }
    
	/**
	 * Get the relevant editor for the specified column.
	 */
    public TableCellEditor getColumnEditor(int col) {
    	return null;
    }    

	/**
	 * Get the relevant renderer for the specified column.
	 */
    public TableCellRenderer getColumnRenderer(int col) {
    	
    	// Column 3 shows who holds the row lock and column 4 the executing image; other columns
    	// use the default renderer.
    	if(col == 3) {
            return new RowLockCellRenderer(getApplication());
    	} else if(col == 4) {
    		return new ImageCellRenderer(getApplication());
    	} else {
    		return null;
    	}
    	
    }

    /**
	 * Get the number of columns
	 */
	public int getColumnCount() {
		return 5;
	} 
   
	/**
	 * Get the preferred column widths for the column.
	 */
	public int getPreferredColumnWidth(int columnIndex) {
		
		switch(columnIndex) {

			case 0:	return 217;
			case 1:	return 110;
			case 2: return 95;
			case 3:	return 24;
			case 4: return 24;

			// Unknown columns return -1.
			default: return -1;
		}
		
	}

	/**
	 * Get the name of the column.
	 */
    public String getColumnName(int columnIndex) {

    	switch(columnIndex) {
    	
	    	case 0: return getApplication().getLocalName("Allocation ID");
	    	case 1: return getApplication().getLocalName("Who Last\nUpdated");
			case 2:	return getApplication().getLocalName("Date Last\nUpdated");
			
			default: return "";
    	}
    	
    }
    
	// ==========================================================
	// Table data state
	// ==========================================================
    
    /**
     * The number of used rows plus 15
     */
    public int getRowCount() {
    	// Fifteen blank rows always follow the populated ones so the user can type new
    	// allocations; rows at or beyond getPopulatedRowCount() have no backing object and render
    	// as null. Example: 4 allocations give 19 table rows.
    	return getPopulatedRowCount() + 15;
    }
    
    public int getPopulatedRowCount() {
    	return dm.getAllocationSet().getAllocations().size();
    }  
    
    /**
     * Get the value from the table
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

    	Allocation allocation = getAllocation(rowIndex);
    	
    	if(allocation == null) {
    		return null;
    	}
    	
    	// Locale
    	Locale locale = getApplication().getLocaleManager().getLocale();

    	switch(columnIndex) {

	    	case 0: return allocation.getAllocationId();
	    	case 1: return allocation.getWhoLastUpdated();
			case 2: 
				if(allocation.getWhenLastUpdated() != null) {
					return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(allocation.getWhenLastUpdated());
				} else {
					return null;
				}
			case 3: 
				// Row lock
				if(allocation.isLocked() && !allocation.isLockedBy(getApplication().getSessionManager().getSession())) {
					return allocation.whoHasLock().getUser().toString(); 
				} else {
					return null;
				}
   			case 4: 
   				// Executing
   				if(allocation.isExecuting()) {
   					return dm.getImageRotator().getCurrentImage();
   				} else {
   					return null;
   				}
	    	default: return null;
    	}

    }
    
    /**
     * Permit or deny edits
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
    	
		/*
		 *  General   
		 */
    	
    	// Check that this component is enabled
    	if(!isEnabled()) {
    		return false;
    	}
    	
    	// If we are in Execute Only mode we can't create or change any details
    	if(dm.isExecuteOnlyMode()) {
    		return false;
    	}
    	
    	// Lock and executing columns are not editable
    	if(colIndex >= 3) {
    		return false;
    	}
        
        /*
         * Object to be edited checks
         */
        
    	// Check if the object is locked by another session
        if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable)getRowObject(rowIndex))) {
        	return false;
        }

        /*
         *  General  
         */
        
        // If this is not a new row we cannot edit most fields
        if(	rowIndex < dm.getAllocationSet().getAllocations().size() && rowIndex >= 0) {
	        if(	colIndex > 0) {
	        	return false;
	        }
        }

        /*
         * Cell specific checks
         */

        // Get the row object
        Allocation allocation = getAllocation(rowIndex);

        /*
         * Security checks
         */
        
        // If in some circumstance we couldn't read the security on this object we don't allow the component to be updated
        if(allocation != null && allocation.getSecurityAccess() == null) {
        	return false;
        }        
        
        // Security check - The user requires change data access to edit any of the object details
        if(allocation != null && allocation.getSecurityAccess().getContextSecLevel(1) <= 2) {
        	return false;
        }
        
        // Create security check - User needs create access to create a new object
        if(colIndex == 0 && !dm.getAllocationSet().canCreateAllocations()) {
            return false;
        }
        
        // Return the normal behaviour of the super class
        return super.isCellEditable(rowIndex, colIndex);
    }
    
    /**
     * Set a value in the table.
     */
    public void setValueAt(Object value, int rowIndex, int colIndex) {
    	
    	Allocation allocation = getAllocation(rowIndex);
    	if(allocation == null) {
    		return;
    	}
    	
    	switch(colIndex) {
    	case 0: 
    		// The value is trimmed before storing so the blank check below and duplicate checks
    		// see the same text.
    		allocation.setAllocationId(value.toString().trim());

		    allocationsSubComponent.rowObjectChanged(allocation);

    		// Clearing an ID to blank resets the changed flag instead of marking the module dirty;
    		// checkRow later removes such a row.
    		if(allocation.getAllocationId().trim().length() > 0) {
    			setDirty(allocation);
    		} else {
    			allocation.setChanged(false);
    		}

    		setUpDownButtons();

    		// Notify the table model listeners
    		notifyChangeListeners(2, allocation);

    		break;
    	}
    	
    }
    
	// ==========================================================
	// Table operations
	// ==========================================================
   
    public boolean canInsertRowAbove(int row) {
    	
    	// Create security check - User needs create access to create a new object
        if(!dm.getAllocationSet().canCreateAllocations()) {
            return false;
        }
        
        // If we are in Execute Only mode we can't create or change any details
        if(dm.isExecuteOnlyMode()) {
        	return false;
        }
        
        return super.canInsertRowAbove(row);
    }
    
    public boolean canInsertRowBelow(int row) {
    	
    	// Create security check - User needs create access to create a new object
        if(!dm.getAllocationSet().canCreateAllocations()) {
            return false;
        }
        
        // If we are in Execute Only mode we can't create or change any details
        if(dm.isExecuteOnlyMode()) {
        	return false;
        }
        
        return super.canInsertRowBelow(row);
    }    
    
    public boolean canDeleteRow(int row) {

		// Only can delete one row at a time
		if(getBaseTable().getSelectedRowCount() != 1) {
			return false;
		}

    	// If we are in Execute Only mode we can't create or change any details
    	if(dm.isExecuteOnlyMode()) {
    		return false;
    	}

        // Get the object
        Allocation allocation = getAllocation(row);
        if(allocation == null) {
        	return false;
        }

        // Are we deleting some critical dependencies?
    	if(allocation.isCriticalDependencies()) {
    		return false;
    	}

        // Security check        
        if(allocation.getSecurityAccess() == null || allocation.getSecurityAccess().getContextSecLevel(1) < 7) {
        	return false;
        }
        
    	// Check if the object is locked by another session
        if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable)getRowObject(row))) {
        	return false;
        }    	
    	
    	return super.canDeleteRow(row);
    }
	
    /**
     * Check if we can append a row
     */
    public boolean shouldAppend(int row, int col) {
    	
    	// Create security check - User needs create access to create a new object
        if(!dm.getAllocationSet().canCreateAllocations()) {
            return false;
        }
        
        // If we are in Execute Only mode we can't create or change any details
        if(dm.isExecuteOnlyMode()) {
        	return false;
        }
        
    	return super.shouldAppend(row, col);
    }

	/**
	 * Check that this is a valid row
	 */
    public void checkRow(int row) {

    	Object o = getValueAt(row, 0);
    	if(o == null) {
    		return;
    	}

    	// Can't allow blank allocation names 
    	if(o.toString().trim().length() == 0) {
    		// A row whose ID is blank is dropped silently; warning false keeps it off the deleted
    		// list and leaves the module clean.
    		deleteRow(row, false);
    		return;
    	}
    	
    	// Check if this allocation has been added previously but the user has no context access to it
    	Allocation allocation = new Allocation(o.toString().trim());
    	// The ID must also be unique against allocations the user cannot see, otherwise a save
    	// would collide with one of them.
    	if(dm.getAllocationSet().getNonViewableAllocations().indexOf(allocation) >= 0) {
    		getApplication().Msg("allocation already exists but is not viewable by you");   	
    		deleteRow(row, false);
    		return;
        }   

    	// Check for duplication of allocation names
    	for(int r=0; r<=getRowCount()-1; r++) {

    		// We don't check the row being edited 
    		if(r == row) {
    			continue;
    		}

    		// If there are no more rows to check
    		Object key = getValueAt(r, 0);
    		// Populated rows come first and blank rows return null, so the first null ends the
    		// scan.
    		if(key == null) {
    			return;
    		}
    		
    		// Is this a duplicate entry?
    		if((key instanceof String && o instanceof String) && key.toString().trim().equalsIgnoreCase(o.toString().trim()) || key.equals(o)) {
    			getApplication().Msg("Duplicate allocation");
    			deleteRow(row, false);
    			return;
    		}

    	}
    	
    	// Refresh the table
    	fireTableDataChanged();

    }
    
	// ==========================================================
	// Create, Delete allocations
	// ==========================================================
    
	/**
	 * Create a new allocation
	 */
	public Allocation createAllocation() {
		
		Allocation allocation = new Allocation("");
		
        int [] sc = new int [10];
		// Only the first nine of the ten context levels are filled; index 9 stays 0. Contexts 0
		// and 2 get 6, the rest 7.
		for(int i=0; i<9; i++) {
			sc[i] = 7;
			if(i == 0 || i == 2) {
				sc[i] = 6;
			}
		}
    	 
        // The creating user gets an ObjectSecurity entry on the new allocation so the security
        // checks in isCellEditable and canDeleteRow find an access object.
        ObjectSecurity os = new ObjectSecurity(sessionUser, allocation, sc);  
        allocation.setSecurityAccess(os);    

        allocation.getUserSecurity().addElement(os);
        
        // Source version and class default to the first version and its first class relationship
        // when present.
        if(dm.getAllocationSet().getAllVersions().size() > 0) {
    		Version version = dm.getAllocationSet().getAllVersions().elementAt(0);
    		allocation.getSourceVersionClassYear().setVersion(version);
    		if(version.getClassRelationships().size() > 0) {
    			allocation.getSourceVersionClassYear().setClassOutline(version.getClassRelationships().elementAt(0));
    		}
    	}
    	
    	allocation.getSourceVersionClassYear().setYear(Year.getCurrentYear(dm.getAllocationSet().getAllYears()));
    	try {
			// The target starts as a copy of the source, so editing one afterwards does not change
			// the other.
			allocation.setTargetVersionClassYear(allocation.getSourceVersionClassYear().clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		allocation.setWhoLastUpdated(sessionUser);
		allocation.setWhenLastUpdated(new Date());

		// A new allocation is marked changed right away, before it has an ID.
		allocation.setChanged(true);
         
        return allocation;		
	}
	
	/**
	 * Insert a row above the line selected
	 */
	public void insertRowAbove(int row) {

		Allocation allocation = createAllocation();
		dm.getAllocationSet().getAllocations().insertElementAt(allocation, row); 
		
		// Renumbering starts one row earlier; reorderSeqNo clamps a negative start to 0 when
		// inserting at the top.
		reorderSeqNo(row-1);

		// Notify the table model listeners
		notifyChangeListeners(0, allocation);
		
        fireTableDataChanged();

	}
	
	/**
	 * Insert a row below the line selected
	 */
	public void insertRowBelow(int row) {
		// Inserting below row n is the same as inserting above row n+1.
		insertRowAbove(row + 1);
	}	
	
	/**
	 * Delete a row
	 */
	public void deleteRow(int row, boolean warning) {
		
        Allocation allocation = getAllocation(row);
        if(allocation == null) {
        	return;
        }
        
		if(warning) {

			// Ask the user to confirm deletion
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + allocation.getAllocationId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
			if(ret != JOptionPane.YES_OPTION) {
			    return;
			}

		}
		
		// Add this allocation to the deleted list, if it has previously been in the allocation set
		if(allocation.getAllocationId().trim().length() > 0 && warning) {
			dm.getAllocationSet().getDeletedAllocations().addElement(allocation);
		}

		// Delete the allocation row
        dm.getAllocationSet().getAllocations().removeElementAt(row);

        //A change has been made by the user meaning the module is dirty
		if(allocation.getAllocationId().trim().length() > 0 && warning) {
			module.setIsDirty(true);
			dm.setAllocationsDirty(true);
		}
        
		// Every row from the removed index onward is renumbered so sequence numbers stay equal to
		// list positions.
		reorderSeqNo(row);

		// Notify the table model listeners
		notifyChangeListeners(1, allocation);

		fireTableDataChanged();
		
	}
   
	/**
	 * Append an element
	 */
	public void appendRow(int row) {

		// Create a new allocation
		Allocation allocation = createAllocation();
		
		// Add the allocation to the allocation list
		dm.getAllocationSet().getAllocations().addElement(allocation); 
		
		// Reorder the sequence numbers
		reorderSeqNo(row);
		
		// Notify the table model listeners
		notifyChangeListeners(0, allocation);
		
	    // Fire table data changed event
		fireTableDataChanged();

	}
	
	// ==========================================================
	// Getters and setters
	// ==========================================================
	
	public Object getRowObject(int rowIndex) {
		if(rowIndex < dm.getAllocationSet().getAllocations().size() && rowIndex >= 0) {
			Allocation allocation = dm.getAllocationSet().getAllocations().elementAt(rowIndex);
			return allocation;
		} else {
			return null;
		}
	}

	/**
	 * Get the row index for the object
	 */
	public int getRowIndex(Object o) {
		return dm.getAllocationSet().getAllocations().indexOf(o);
	}	

	public Allocation getAllocation(int rowIndex) {
		Object ro = getRowObject(rowIndex);
		if(ro == null) {
			return null;
		}
		else {
			return (Allocation)ro;
		}
	}
	
	/**
	 * Get the selected allocation
	 */
	public Allocation getSelectedAllocation() {
		return getAllocation(getBaseTable().getSelectedRow());
	}
	
	// ==========================================================
	// Overrides
	// ==========================================================
	
	/**
	 * Update the move buttons and pass the selected allocation to the sub component.
	 */
	public void rowSelectionChanged(Object ro, int row) {

		setUpDownButtons();
		
		if(ro != null && ro instanceof Allocation) {
			allocationsSubComponent.rowObjectChanged((Allocation)ro);
			super.rowSelectionChanged(ro, row);
		} else {
			allocationsSubComponent.rowObjectChanged(null);
		}

	}
	
	// ==========================================================
	// Edit methods
	// ==========================================================

    /**
     * Dirty methods
     */
    public void setDirty(Allocation allocation) {
    	setDirty(allocation, false);
    }
    
    /**
     * Dirty methods
     */
    public void setDirty(Allocation allocation, boolean seqNoChanged) {

    	// Return if parameters are invalid
		if(allocation == null) {
    		return;
    	}
		
		// Update various fields in the allocation
    	if(seqNoChanged) {
    		allocation.setSeqNoChanged(true);
    	} else {
    		allocation.setChanged(true);
    	}
    	
    	allocation.setWhenLastUpdated(new Date());
		allocation.setWhoLastUpdated(getApplication().getSessionManager().getUser());

		//A change has been made by the user meaning the module is dirty
		module.setIsDirty(true);
		dm.setAllocationsDirty(true);
		
		int r = dm.getAllocationSet().getAllocations().indexOf(allocation);
		// The allocation may not be in the list yet, in which case there are no cells to refresh.
		if(r < 0) return;
		
		// Fire update events on the updated cells
		fireTableCellUpdated(r, 1);
		fireTableCellUpdated(r, 2);
		fireTableCellUpdated(r, 3);
		
    }

	// ==========================================================
	// Notifications
	// ==========================================================
	
	public void actionPerformed(ActionEvent e) {

		// Refresh image cells for executing allocations
		if(e.getSource() == dm.getImageRotator()) {

			// Are there any executing
			if(dm.getRunningAllocationCount() == 0) {
				return;
			}

			for(int r=0; r<getPopulatedRowCount(); r++) {
            	// Only column 4 shows the rotating image, so only those cells are refreshed.
            	fireTableCellUpdated(r, 4);
			}
		}

		if( e.getSource() == getMoveUp()) {
			int lastRow = 0;
			// Moving up assumes a contiguous selection starting at firstRow; the single row above
			// it is rotated to below the last selected row.
			int firstRow = getSelectedRow();
			
			// Get an allocation object
			Allocation allocation = getAllocation(firstRow); 
			if(allocation == null) {
				return;
			}

			// Iterate through all the selected rows
			for(int rowIndex : getBaseTable().getSelectedRows()) {
				allocation = getAllocation(rowIndex); 
				if(allocation != null) {
					allocation.setAllocationSeqNo(rowIndex-1);
					setDirty(allocation, true);
					lastRow = rowIndex;
				}				
			}

			// The lastRow variable now holds the last row id
			
			// Get the allocation to be moved
			allocation  = getAllocation(firstRow - 1); 
			if(allocation == null) {
				return;
			}
			allocation.setAllocationSeqNo(lastRow);
			setDirty(allocation, true);
			dm.getAllocationSet().getAllocations().remove(allocation);
			
			// After the remove, indices above the removed element have shifted down by one, so
			// lastRow is now the slot directly below the moved block.
			dm.getAllocationSet().getAllocations().insertElementAt(allocation, lastRow);
			
			fireTableRowsUpdated(firstRow-1, lastRow);
			// The selection follows the moved block, one row higher than before.
			getBaseTable().getSelectionModel().setSelectionInterval(firstRow-1, lastRow-1);
			
			// Notify the table model listeners
			notifyChangeListeners(2, allocation);
		}

		if( e.getSource() == getMoveDown()) {
			int[] selectedRows = getBaseTable().getSelectedRows();
			if(selectedRows.length <= 0) {
				return;
			}
			int firstRow = selectedRows[0];
			int lastRow = selectedRows[selectedRows.length - 1];
			// Moving down needs a populated row below the selection to swap with; a selection
			// touching the last allocation or the blank rows does nothing.
			if(lastRow >= dm.getAllocationSet().getAllocations().size() - 1) {
				return;
			}
			
			// Get an allocation object
			Allocation allocation = null;

			for(int rowIndex=firstRow; rowIndex<=lastRow; rowIndex++) {
				allocation = getAllocation(rowIndex); 
				if(allocation != null) {
					allocation.setAllocationSeqNo(rowIndex+1);
					setDirty(allocation, true);
				}				
			}	

			allocation  = getAllocation(lastRow + 1); 
			if(allocation == null) {
				return;
			}
			
			allocation.setAllocationSeqNo(firstRow);
			setDirty(allocation, true);
			dm.getAllocationSet().getAllocations().remove(allocation);

			// The row below the block is reinserted at firstRow, so the selected rows each move
			// down by one and it takes their old first position.
			dm.getAllocationSet().getAllocations().insertElementAt(allocation, firstRow);

			fireTableRowsUpdated(firstRow, lastRow+1);
			// The selection follows the block, now one row lower.
			getBaseTable().getSelectionModel().setSelectionInterval(firstRow+1, lastRow+1);
			
			// Notify the table model listeners
			notifyChangeListeners(2, allocation);
		}
	}

	// ==========================================================
	// Data model listeners
	// ==========================================================
	
	public void dataModelChanged(ActionEvent e) {
		// When an allocation finishes processing, the executing column is refreshed so its image
		// is cleared.
		if(e.getSource() instanceof Allocation && e.getActionCommand().equals("processcomplete")) {
			for(int r=0; r<getPopulatedRowCount(); r++) {
            	fireTableCellUpdated(r, 4);
			}
		}
	}	
	
	// ==========================================================
	// Up and down
	// ==========================================================
	
	/**
	 * Create the move buttons
	 */
	public void createUpDownButtons() {
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Allocation Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Allocation Down");
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);	
		
		setUpDownButtons();
	}
	
	/**
	 * Set up move up/down buttons
	 */
	public void setUpDownButtons() {
		
		// The buttons exist only after createUpDownButtons, so this is a no-op before then.
		if(getMoveUp() == null || getMoveDown() == null) {
			return;
		}
		
		// Set move up/move down buttons to disabled
		getMoveUp().setEnabled(false);
		getMoveDown().setEnabled(false);

		// Create security check - User needs create access to create a new object
        if(!dm.getAllocationSet().canCreateAllocations()) {
            return;
        }
		
        // If we are in Execute Only mode we can't create or change any details
        if(dm.isExecuteOnlyMode()) {
        	return;
        }
        
		// Ignore editing
		if(getBaseTable() == null || getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting()) {
			return;
		}	
		
		// Reordering is disabled while some allocations are hidden from the user, since their
		// sequence positions cannot be shown.
		if(dm.getAllocationSet().getNonViewableAllocations().size() > 0) {
			return;
		}
		
		boolean up = false, down = false;
		
		// Are any rows selected?
		int[] selectedRows = getBaseTable().getSelectedRows();
		if(selectedRows.length <= 0) {
			return;
		}	
		
		int firstRow = selectedRows[0];
		int lastRow = selectedRows[selectedRows.length - 1];	
		
		// Up needs a populated first row with a row above it; down needs the last selected row to
		// have a populated row below.
		if(firstRow < dm.getAllocationSet().getAllocations().size() && firstRow > 0) { 
			up = true;
		}
		if(lastRow < dm.getAllocationSet().getAllocations().size() - 1 && lastRow >= 0) { 
			down = true;
		}

		// Up down button status
		getMoveUp().setEnabled(up);
		getMoveDown().setEnabled(down);		
		
	}
	
	public JButton getMoveUp() {
		return moveUp;
	}

	public void setMoveUp(JButton jButton) {
		this.moveUp = jButton;
	}

	public JButton getMoveDown() {
		return moveDown;
	}

	/**
	 * Each allocation at or after from gets its list index as sequence number and is marked
	 * sequence-dirty.
	 */
	private void reorderSeqNo(int from) {
		
		// Make sure from is >= 0
		if(from < 0) {
			from = 0;
		}
		
		// Iterate through the allocations
		for(int index=from; index<dm.getAllocationSet().getAllocations().size(); index++) {
			
			Allocation allocation = dm.getAllocationSet().getAllocations().get(index);
			allocation.setAllocationSeqNo(index);
			setDirty(allocation, true);
			
		}
		
	}
	
	// ==========================================================
	// Change listeners
	// ==========================================================
	
	/**
	 * Add an operation change listener
	 */
	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	/**
	 * Remove a change listener
	 */
	public void removeChangeListener(ChangeListener l) {
		changeListeners.remove(l);
	}

	/**
	 * Notify the change listeners
	 */
	public void notifyChangeListeners(int type, Allocation allocation) {
		// Listeners are called in registration order on the calling thread.
		OperationChangeEvent changeEvent = new OperationChangeEvent(type, allocation);
		for(ChangeListener l : changeListeners) {
			l.stateChanged(changeEvent);
		}
	}
	
}
