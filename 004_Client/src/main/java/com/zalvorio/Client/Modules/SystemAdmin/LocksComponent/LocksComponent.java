package com.zalvorio.Client.Modules.SystemAdmin.LocksComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Locking.Lock;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The UI for viewing locks and marking them for release
 */
public class LocksComponent
	extends ModuleComponentBase
	implements ActionListener
{
	/**
	 * Construct an instance of this class.
	 * @param application
	 * @param module
	 * @param dm
	 * @param layout
	 */
	public LocksComponent(Application application, Module module, SystemAdminDataModel dm, LayoutManager layout)
	{
		// The layout is passed through to the base component. The center position used in
		// initialize assumes it honours BorderLayout constraints.
		super(application, module, layout);
		this.dm       = dm;
		this.module = module;
	}  // end of LocksComponent() constructor

	/**
	 * Initialize the UI
	 */
	public void initialize()
	{
		// Create the panel to contain the table
		// ------------------------------------------------
		JPanel tablePanel = new JPanel(new BorderLayout());

		// Create the Lock table
		// ------------------------------------------------
		LocksTableModel tm = new LocksTableModel(getApplication(),dm, this);
		// The model keeps this component so checkbox edits can refresh the select buttons and set
		// the dirty flag.
		locksTable = new BaseTable(tm);
		locksTable.setRowHeight(20);
		locksTable.setHeaderHeight(40);

		// Create the scrollpane/toolbar
		// ------------------------------------------------
        BaseTableAssembly locksAssembly = new BaseTableAssembly(getApplication(), locksTable);
		// The table assembly sits on the WEST side, so it keeps its preferred width instead of
		// stretching across the panel.
		tablePanel.add(locksAssembly,BorderLayout.WEST);
		locksAssembly.setMenuManager(module.getMenuManager());
		add(tablePanel,BorderLayout.CENTER);


		// Create the toolbar buttons
		// ------------------------------------------------
		selectAll     = locksAssembly.createToolBarButton(UIConstants.SELECT_ALL_SMALL, "Select All");
		selectNone    = locksAssembly.createToolBarButton(UIConstants.SELECT_ALL_OFF_SMALL, "Select None");
		// Each insert at index 0 pushes the earlier ones right. The final order is Select All,
		// Select None, separator, then the assembly's own buttons.
		JToolBar tb   = locksAssembly.getToolBar(); 
		tb.add(new javax.swing.JToolBar.Separator(),0);
		tb.add(selectNone,0);
		tb.add(selectAll,0);

        // Runs once the buttons exist, because setExtraButtonState dereferences both of them.
        setExtraButtonState();
		selectNone.addActionListener(this);
		selectAll.addActionListener(this);

		// Bring the focus to the table
		// ------------------------------------------------
		locksTable.setSelectedCell(0,0);
		// Row 0 is a padding row when there are no locks, since the model always reports at least
		// 30 rows.
		locksTable.requestFocusInWindow();

	} // end of initialize()
	

	
    /**
     * Enable the select buttons according to the release state of the locks
     */
    public void setExtraButtonState()
	{
    	// Called after every load, edit and bulk change, so the buttons always reflect the current
    	// release flags.
    	Vector locks = dm.getLocks();
    	// With no locks, or with the component disabled, both buttons are greyed out. This avoids
    	// a bulk change that has nothing to act on or is not allowed.
    	if(locks.size()==0 || isEnabled()==false)
    	{
    		selectAll.setEnabled(false);
    		selectNone.setEnabled(false);
    		return;
    	}
    	
    	// After the loop, allButtonsOn means every lock is marked for release and allButtonsOff
    	// means none is. For a non-empty list, at most one of them can be true.
    	boolean allButtonsOn = true;
    	boolean allButtonsOff = true;
    	
		// Check all the locks
		// ------------------------------------------------
    	for(Enumeration e=locks.elements(); e.hasMoreElements(); )
    	{
    		Lock lock = (Lock)e.nextElement();
    		
    		if(lock.isReleaseLock()) allButtonsOff = false;
    		else                     allButtonsOn  = false;
    	}

		// Set the state of the buttons
		// ------------------------------------------------
		if(allButtonsOn)
		{
			// Everything is already marked, so only Select None would change anything.
			selectAll.setEnabled(false);
			selectNone.setEnabled(true);
		}
		else if(allButtonsOff)
	    {	
			// Nothing is marked, so only Select All would change anything.
			selectAll.setEnabled(true);
			selectNone.setEnabled(false);
	    }		
		else
		{
			// A mixed selection: either bulk action would change something.
			selectAll.setEnabled(true);
			selectNone.setEnabled(true);
		}		
	}

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.ModuleComponent#enter()
     */
    public void enter()
    {
        // Reloading replaces the lock list, so the dirty flag is cleared before the table is shown
        // again.
        dm.loadLocksComponent(this);
        setIsDirty(false);
        super.enter();
        if(locksTable!=null)
        {
            // The sort is reset because the reloaded list is in load order, not in the order the
            // previous sort produced.
            locksTable.getBaseTableModel().resetSort();
        	locksTable.getBaseTableModel().fireTableDataChanged();
        	if(locksTable.getSelectedColumn()<0 || locksTable.getSelectedRow()<0)
        		locksTable.setSelectedCell(0,0);
        	setExtraButtonState();
        	locksTable.requestFocusInWindow();
        }
        
        // Registers this component for menu action 126 only while it is entered. exit removes it
        // again.
        module.getMenuManager().addMenuItemResponder(126, this, true);
    }  // end of enter()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.ModuleComponent#endEditing()
     */
    public void endEditing()
    {
    	
    }  // end of endEditing()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.ModuleComponent#exit()
     */
    public void exit()
    {
	    // Ends any checkbox edit in progress so that a pending value reaches setValueAt before
	    // leaving.
	    if(locksTable!=null)
	    	locksTable.endEdit();
	    // Pairs with the registration in enter, so the action does not reach this component while
	    // it is hidden.
	    module.getMenuManager().removeMenuItemResponder(126);
        super.exit();
    }  // end of exit()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.ModuleComponent#getDisplayName()
     */
    public String getDisplayName()
	{
		return getApplication().getLocalName("Locks");
	}  // end of getDisplayName()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.ModuleComponent#getId()
     */
    public String getId()
	{
		return "Locks";
	}  // end of getId()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.ModuleComponent#getImageIcon()
     */
    public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.SYSADMIN_LOCKS);
	}

    /* (non-Javadoc)
     * @see com.zalvorio.Client.UIComponents.Menubar.MenuItemResponder#menuSelected(java.awt.event.ActionEvent, int)
     */
    public void menuSelected(ActionEvent event, int actionId)
    {
        // Does the same refresh as enter, without re-registering or calling super.enter.
        if(actionId==126)
        {
            dm.loadLocksComponent(this);
            setIsDirty(false);
            if(locksTable!=null)
            {
                locksTable.getBaseTableModel().resetSort();
                locksTable.getBaseTableModel().fireTableDataChanged();
                if(locksTable.getSelectedColumn()<0 || locksTable.getSelectedRow()<0)
                    locksTable.setSelectedCell(0,0);
                setExtraButtonState();
                locksTable.requestFocusInWindow();
            }
        }
    }  // end of menuSelected()

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.ModuleComponent#save()
     */
    public boolean save()
	{
		// Check if the data has been modified
		// ------------------------------------------------
    	if(isDirty()==true)
    	{
            // On failure the dirty flag stays set, so the marked locks remain pending. This method
            // returns false in that case, without reloading the list.
            boolean ret = dm.releaseLocks();
            if(ret==true)
            {
                setIsDirty(false);
            }
            else
            {
                return false;
            }
    	} // end of if(isDirty()==true)
        // The list is reloaded only when this component is the selected one. Otherwise the refresh
        // waits for enter.
        if(isSelected()==true)
        {
            dm.loadLocksComponent(this);
        } 

		// Refresh the table
	    // ------------------------------------------------
		if(locksTable!=null)
		{
            locksTable.getBaseTableModel().resetSort();
			locksTable.getBaseTableModel().fireTableDataChanged();
			if(locksTable.getSelectedColumn()<0 || locksTable.getSelectedRow()<0)
				locksTable.setSelectedCell(0,0);
			locksTable.requestFocusInWindow();
			setExtraButtonState();
		}

		// Everything seems to have gone fine
		// ------------------------------------------------
		return true;
	} // end of save()
    
    
    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.ModuleComponent#setIsDirty(boolean)
     */
    public void setIsDirty(boolean state)
	{
		// Only a true state is passed to the data model. Clearing this flag leaves the model's
		// locks-updated flag as it was.
		super.setIsDirty(state);
		if(state==true)
			dm.setIsLocksUpdated(true);
	} // end of setIsDirty()

    
    /**
     * ActionListener for the select buttons.
     * Marks all the locks for release (or none of them),
     * and updates the buttons and the table.
     * @param event the event that took place
     */
	public void actionPerformed(ActionEvent event)
	{
		// Any source other than Select All is treated as Select None and clears every release
		// flag.
		boolean state = false;
		
	    if(event.getSource().equals(selectAll))
	    	state = true;
	    
        Vector locks = dm.getLocks();
        
	    // Run through each lock and set its release state
	    // -------------------------------------------------------------------
	    for(Enumeration le = locks.elements(); le.hasMoreElements(); )
        {
            Lock lock = (Lock) le.nextElement();
            lock.setReleaseLock(state);
        }
		

		// Set the state of the table
		// ------------------------------------------------
		setExtraButtonState();
		// The whole table is redrawn because every row's checkbox may have changed.
		setIsDirty(true);
		locksTable.getBaseTableModel().fireTableDataChanged();
		
	} // end of actionPerformed()

	

	/**
	 * Variables
	 */
	private SystemAdminDataModel dm       = null;
	private Module               module   = null;
	private BaseTable            locksTable = null;

	/**
	 * Buttons
	 */
	private JButton               selectAll     = null;
	private JButton               selectNone    = null;
} // end of LocksComponent class
