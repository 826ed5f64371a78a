package com.zalvorio.Client.Modules.SystemAdmin.CacheComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class CacheComponent extends ModuleComponentBase implements ActionListener {
    
	private SystemAdminDataModel dm;
	private Module module;
	private BaseTable cacheTable;
	private JButton selectAll;
	private JButton selectNone;

    public CacheComponent(Application application, Module module, SystemAdminDataModel dm, LayoutManager layout) {
        
    	super(application, module, layout);
    	
    	this.dm = dm;
    	this.module = module;
    }
    
    public void initialize() {
    	
		// create the panel for the table
		JPanel tablePanel = new JPanel(new BorderLayout());
        
		// create the table model
		CacheTableModel tm = new CacheTableModel(getApplication(), dm, this);

		// create the table and assembly
		cacheTable = new BaseTable(tm);
		// The taller header holds the two-line column titles, which use a newline.
		cacheTable.setRowHeight(20);
		cacheTable.setHeaderHeight(40);
		BaseTableAssembly cacheAssembly = new BaseTableAssembly(getApplication(), cacheTable);
		
	    // add the assembly to the table panel
        tablePanel.add(cacheAssembly, BorderLayout.WEST);
        // The menu manager must be set before toolbar buttons are created from the assembly.
        cacheAssembly.setMenuManager(module.getMenuManager());
         
        // add the table panel
        this.add(tablePanel, BorderLayout.CENTER);
        
        // 59 and 60 are the select all and select none toolbar buttons
	    selectAll = cacheAssembly.createToolBarButton(UIConstants.SELECT_ALL_SMALL, "Select All");
        selectNone = cacheAssembly.createToolBarButton(UIConstants.SELECT_ALL_OFF_SMALL, "Select None");
		
		// add the quick buttons to the toolbar
		JToolBar tb = cacheAssembly.getToolBar();
		// Inserting each item at index 0 puts them in reverse order: Select All, Select None,
		// separator, then the existing buttons.
		tb.add(new ThinSeparator(), 0);
        tb.add(selectNone, 0);
        tb.add(selectAll, 0);
        
        // enable buttons based on the cache items
		setExtraButtonState();
		
		// add listener
		selectNone.addActionListener(this);
		selectAll.addActionListener(this);
		
		// default to the first cell of table
		cacheTable.setSelectedCell(0, 0);

		// set focus to the table
		cacheTable.requestFocusInWindow();
    }
    
    public void setExtraButtonState(){
    	
    	Vector<CachedItemWrapper> cache = dm.getCache();
    	
    	// With no cached items, or while the component is disabled, both buttons stay off.
    	if (cache.size() == 0 || !isEnabled()){
    		
    		selectAll.setEnabled(false);
    		selectNone.setEnabled(false);
    	}
    	else{
    		
    		boolean allButtonsOn = true;
    		boolean allButtonsOff = true;
    		
    		for (CachedItemWrapper cachedItemWrapper : cache){
				
    			if (cachedItemWrapper.getCachedItem().isRelease()){
    				
    				allButtonsOff = false;
    			}
    			else{
    				
    				allButtonsOn = false;
    			}
			}
    		
    		// Only the button that would change something is enabled: all released turns off
    		// Select All, none released turns off Select None, a mix enables both.
    		if (allButtonsOn){
    			
    			selectAll.setEnabled(false);
    			selectNone.setEnabled(true);
    		}
    		else if (allButtonsOff){
    			
    			selectAll.setEnabled(true);
    			selectNone.setEnabled(false);
    		}
    		else{
    		
    			selectAll.setEnabled(true);
    			selectNone.setEnabled(true);
    		}
    	}
    }

	public void enter(){

		// A dirty component keeps its unsaved release flags instead of reloading from the server.
		if (!isDirty()){
			
			dm.loadCacheComponent(this);
		}
		
		super.enter();

		updateTable();
		
		// enable the release global cache menu item (126)
		module.getMenuManager().addMenuItemResponder(126, this, true);		
	}

	public void endEditing() {}
	
	public void exit() {
		
		// end edits
		if (cacheTable != null){
			
			// Pending cell edits are committed before leaving so they are not lost.
			cacheTable.endEdit();
		}

		// disable the release global cache menu item
		module.getMenuManager().removeMenuItemResponder(126);
		
		super.exit();
	}

	public String getDisplayName() {
	    
		return getApplication().getLocalName("Cache");
	}

	public String getId() {
		
		return "Cache";
	}

	public ImageIcon getImageIcon() {
	    
		return getApplication().getImage(UIConstants.CACHE);
	}

	public void menuSelected(ActionEvent event, int menuItemId){
		
		// release global cache menu item
		if (menuItemId == 126){
			
			// Reloading discards any unsaved release selections.
			dm.loadCacheComponent(this);
			
			// is not dirty anymore since loaded from server
			setIsDirty(false);
			
			updateTable();
		}
	}
	
	public boolean save(){
		
		if (isDirty()){
			
    		// The dirty flag stays set if the release fails, so it can be retried.
    		boolean ret = dm.releaseCacheItems();
			
    		if (ret){
    			
    			// set not dirty
    			setIsDirty(false);
    		}
		}
		
		// update local data if needed
		if (isSelected()){
			
			dm.loadCacheComponent(this);
		}
		
		updateTable();
		
		return true;
	}
	
	/**
	 * Marks the dirty flag of the data model to true.
	 * 
	 * @param state
	 */
	public void setIsDirty(boolean state){

		super.setIsDirty(state);
		
		// Clearing the flag never resets the data model's cache-updated flag.
		if (state){
			
			dm.setIsCacheUpdated(true);
		}
	}
	
	/**
	 * Updates the table.
	 */
	private void updateTable(){
		
		if (cacheTable != null){
			
			// Sorting is reset because the reloaded list is in server order.
			cacheTable.getBaseTableModel().resetSort();
			cacheTable.getBaseTableModel().fireTableDataChanged();
			
			// make sure has one selected so selection has initial values
			if (cacheTable.getSelectedColumn() < 0 || cacheTable.getSelectedRow() < 0){
				
				cacheTable.setSelectedCell(0, 0);
			}
			
			setExtraButtonState();
			
			cacheTable.requestFocusInWindow();
		}
	}

	public void actionPerformed(ActionEvent e){
		
		boolean state = false;
		
		// Any source other than Select All is treated as Select None.
		if (e.getSource().equals(selectAll)){
			
			state = true;
		}
		
		Vector<CachedItemWrapper> cache = dm.getCache();
		for (CachedItemWrapper wrapper : cache){
			
			wrapper.getCachedItem().setRelease(state);
		}
		
		// update buttons
		setExtraButtonState();
		
		// def. dirty
		setIsDirty(true);
		
		cacheTable.getBaseTableModel().fireTableDataChanged();
	}
}
