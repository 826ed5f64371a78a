/*
 * Builds a Swing screen with a table of exports in the top half of a vertical split and tabbed
 * details for the selected export in the bottom half. The table models get this component as their
 * row-change responder, and rowObjectChanged sends the selected Export to the controls, execute
 * and both security panels, the note and the dependencies tree. enter loads exports through the
 * shared data model and registers for menu action 126. menuSelected uses that action to reload.
 * exit clears the selection, deregisters the action, releases this session's locks and drops
 * pending deletions.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Top-level export admin sub-component that listens for tab changes on the details pane and for
 * row changes from its table models.
 */
public class ExportsSubComponent extends ModelSubComponentBase
	implements ChangeListener, TableRowChangeResponder
{
	// data model
	private ModelAdminDataModel dm;
	
	// top section of split pane
	private ExportsTableModel exportsTableModel;
	/**
	 * Main exports table; its model also supplies the wiring shared by the note, the controls
	 * panel and the execute panel.
	 */
	private BaseTable exportsTable;
	private MenuTextArea note;
	/**
	 * Binds the note text area to the exports table model so that it shows the selected export's
	 * note.
	 */
	private WiredTextArea wiredNote;

	// bottom section of split pane
	private JPanel exportsDetailsPanel;
	/**
	 * Shows the dependencies of the selected export, or an empty tree when nothing is selected.
	 */
	private DependenciesTree dependenciesTree;
	// security
	private ExportSecurityRolesTableModel securityRolesTableModel;
	private ExportSecurityUsersTableModel securityUsersTableModel;
	/**
	 * Details tabs; this component listens to it so that switching tabs refreshes the dependencies
	 * tree.
	 */
	private JTabbedPane exportsTabbedPane;
	private ExportControlsPanel exportControlsPanel;
	private ExportExecutePanel exportExecutePanel;
	
	public ExportsSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm)
	{
		super(application, module);
		this.dm = dm;
		
		// initialize runs after dm is assigned because the table models and panels it builds all
		// take dm.
		initialize();
	}
	
	public void initialize()
	{
		JPanel exportsPanel = new JPanel(new BorderLayout());
		
		// Export Table
		exportsTableModel = new ExportsTableModel(getApplication(), dm, getModule(), this);
		exportsTable = new BaseTable(exportsTableModel);
		// Caps input in the first column at 40.
		exportsTable.setColumnInputLimit(0, 40);
		exportsTable.setRowHeight(20);
		exportsTable.setHeaderHeight(40);
		
		BaseIconHeaderRenderer lkhr = new BaseIconHeaderRenderer(getApplication(), exportsTable, exportsTableModel, getApplication().getImage(UIConstants.LOCKED_SMALL), getApplication().getLocalName("Locked by another session"));
		BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), exportsTable, exportsTableModel, getApplication().getImage(UIConstants.PROGRESS_1), getApplication().getLocalName("Executing"));

		// Columns 3 and 4 use icon headers, a lock for "locked by another session" and a progress
		// icon for "executing", instead of text.
		exportsTable.getColumnModel().getColumn(3).setHeaderRenderer(lkhr);
		exportsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);
		
		BaseTableAssembly exportsAssembly = new BaseTableAssembly(getApplication(), exportsTable);
		exportsPanel.add(exportsAssembly, BorderLayout.WEST);
		exportsAssembly.setMenuManager(getModule().getMenuManager());

		// Export note
		note = new MenuTextArea(getModule().getMenuManager());
		note.setEditable(false);
		note.setCharLimit(1000);
		note.setFont(new Font("SansSerif", Font.PLAIN, 12));
		wiredNote = new WiredTextArea(note, 600, exportsTableModel);
		JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);
		
		// Exports Controls panel
		exportControlsPanel = new ExportControlsPanel(getApplication(), exportsTableModel.getWiring(), dm);
		
		// Dependencies tree
		dependenciesTree = new DependenciesTree(getApplication());		
		
		// Security panel
		// Roles
		securityRolesTableModel = new ExportSecurityRolesTableModel(getApplication(), dm, getModule(), this);
		BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
		securityRolesTable.setRowHeight(20);
		securityRolesTable.setHeaderHeight(40);
		BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
		JPanel securityRolesPanel = new JPanel(new BorderLayout());
		securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);
		// Users
		securityUsersTableModel = new ExportSecurityUsersTableModel(getApplication(), dm, getModule(), this);
		BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
		securityUsersTable.setRowHeight(20);
		securityUsersTable.setHeaderHeight(40);
		BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
		JPanel securityUsersPanel = new JPanel(new BorderLayout());
		securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);
		
		// create combined security panel
		JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
		stp.setTabPlacement(JTabbedPane.TOP);
		stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
		stp.add(getApplication().getLocalName("Users"), securityUsersPanel);
		stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
		stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));
		
		JPanel sp = new JPanel(new BorderLayout(0, 0));
		sp.add(stp, BorderLayout.WEST);
		
		// Execute Panel
		exportExecutePanel = new ExportExecutePanel(getApplication(), exportsTableModel.getWiring(), dm, getModule());
				
		// Exports Detail panel
		exportsDetailsPanel = new JPanel(new BorderLayout()); 
		this.exportsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// Adding the first tab can fire stateChanged, so the table model and dependencies tree
		// must already exist before the adds below.
		exportsTabbedPane.addChangeListener(this);
		this.exportsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		this.exportsTabbedPane.setFont(Application.getStandardFont());
		this.exportsTabbedPane.add(getApplication().getLocalName("Details"), exportControlsPanel);
		this.exportsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
		this.exportsTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
		this.exportsTabbedPane.add(getApplication().getLocalName("Security"), sp);
		this.exportsTabbedPane.add(getApplication().getLocalName("Execute"), exportExecutePanel);
		
		// Icon indices follow the order in which the tabs were added, so reordering the tabs means
		// updating these indices too.
		this.exportsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
		this.exportsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
		this.exportsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
		this.exportsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.SECURITY_SMALL));
		this.exportsTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.PROGRESS_1));
		
		exportsDetailsPanel.add(this.exportsTabbedPane, BorderLayout.WEST);
		
		// Assemble combined control panel
		JPanel tpPanel = new JPanel(new BorderLayout());
		tpPanel.add(exportsPanel, BorderLayout.WEST);
		
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, exportsDetailsPanel);
		// A weight of .5 gives each half of the split an equal share of any extra space.
		splitter.setResizeWeight(.5);
		
		add(splitter, BorderLayout.CENTER);

		// Starts in the no-selection state: a plain "Export" title, an empty tree, a read-only
		// note and no export in any sub-panel.
		rowObjectChanged(null);
	}
	
	public boolean save()
	{
		return true;			// never make the user stay on this form so return true
	}
	
	public void endEditing()
	{
		// Discards a pending table edit, unlike canExit, which commits one with endEdit.
		exportsTable.cancelEdit();
	}
	
	public void enter()
	{
		getApplication().setMessageBarMessage("Loading exports...");
		getApplication().setCursorWait();

		// Loads while the wait cursor and message are shown, then restores both.
		loadExports();

		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();

		super.enter();
		
		// set initial field focus position
		setTableInitialPos();

		// Registers for action 126, which menuSelected handles as a refresh; exit removes the same
		// id.
		getModule().getMenuManager().addMenuItemResponder(126, this, true);
	}
	
	private void loadExports()
	{
		dm.loadExports();
		
		exportControlsPanel.setComponentLists();
	}
	
	public void setTableInitialPos()
	{
		// The selection is read first because the sort reset and data-changed event below can
		// clear it.
		int sr = exportsTable.getSelectedRow();
		int sc = exportsTable.getSelectedColumn();
		
        exportsTable.getBaseTableModel().resetSort();
		exportsTable.getBaseTableModel().fireTableDataChanged();
		
		// Restores the old cell only if its row still holds data; for example, row 5 with 3
		// populated rows falls back to cell (0, 0).
		if(sr >= 0 && sc >= 0 && sr < exportsTableModel.getPopulatedRowCount())
			exportsTable.setSelectedCell(sr, sc);
		else
			// select first row, column by default
			exportsTable.setSelectedCell(0, 0);
		
		exportsTable.requestFocusInWindow();
	}
	
	public boolean canExit()
	{
		// finish any pending edit in the exports table
        exportsTable.endEdit();
		
		return super.canExit();
	}
	
	public void exit()
	{
		// Clears the export from every detail panel before the locks are released.
		setExport(null);
		
		getModule().getMenuManager().removeMenuItemResponder(126);

		dm.setExportsDirty(false);
				
		// release this session's exports locks
		unlockAll();
			
		super.exit();
	}
	
	private void unlockAll()
	{
		getApplication().setMessageBarMessage("Unlocking exports...");
		dm.unlockExports();
		// clear pending deletions
		dm.getExportSet().getDeletedExports().removeAllElements();
		getApplication().setMessageBarReset();
	}
	
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.EXPORT_SMALL);
	}
	
	public String getId()
	{
		return "Exports";
	}
	
	public String getDisplayName()
	{
		return getApplication().getLocalName("Exports");
	}
	
	private Export getCurrentExport()
	{
		// Returns null when the table model has not been built yet.
		if(exportsTableModel == null)
			return null;
		
		int row = exportsTableModel.getSelectedRow();
		// A selected row past the populated count, such as an empty trailing row, counts as no
		// export.
		if(row >= 0 && row < exportsTableModel.getPopulatedRowCount())
			return (Export)exportsTableModel.getRowObject(row);
		else
			return null;
	}
	
	public boolean isCurrentExportEditable()
	{
		Export exp = getCurrentExport();
		
		if(exp == null)
			return false;
		
		return dm.isExportEditable(exp);
	}
	
	public void rowObjectChanged(Object o)
	{
		Export exp = null;
		
		// Any non-Export object is treated like null, meaning no selection.
		if(o != null && o instanceof Export)
			exp = (Export)o;
			
        String title;
		if(exp == null)
			title = getApplication().getLocalName("Export");
		else
			title = getApplication().getLocalName("Export") + " " + exp.getExportId();
			
        // The border title becomes "Export" plus the export id, for example "Export 42", or just
        // "Export" when nothing is selected.
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);
        exportsDetailsPanel.setBorder(border);
        
		// update dependencies tree panel
		updateDependenciesTree(exp);
		
		// update current export details
		// compute editability
		boolean cEditable = dm.isExportEditable(exp);
		
		// The note is reset to read-only first, so moving from an editable export to none or to a
		// locked one turns editing off.
		note.setEditable(false);
		if(exp != null && note != null && cEditable)
			note.setEditable(true);
		
		// Refreshes the note text after editability is set so that it shows the new row's value.
		wiredNote.updateComponentFromModel();

		setExport(exp);
	}
	
	private void updateDependenciesTree(Export exp)
	{
		// With no export, an empty id and an empty list clear the tree.
		if(exp != null)
			dependenciesTree.setTreeData("Export", exp.getExportId(), exp.getDependencies());
		else
			dependenciesTree.setTreeData("Export", "", new Vector<>());
	}
	
	public DependenciesTree getDependenciesTree()
	{
		return dependenciesTree;
	}
	
	private void setExport(Export exp)
	{
		exportControlsPanel.setExport(exp);
		exportExecutePanel.setExport(exp);
		securityRolesTableModel.setExport(exp);
		securityUsersTableModel.setExport(exp);
	}
	
	public ExportsTableModel getExportsTableModel()
	{
		return exportsTableModel;
	}
	
	public void menuSelected(ActionEvent e, int actionId)
	{
		// refresh exports
		if(actionId == 126)
		{
			// canExit commits any pending table edit; if the base class refuses the exit, the
			// reload is abandoned.
			if(!canExit())
				return;
			
			getApplication().setMessageBarMessage("Reloading exports...");
			getApplication().setCursorWait();
			
            // The dirty flag and pending deletions are discarded and the locks released before
            // reloading, so unsaved changes are dropped.
            dm.setExportsDirty(false);
			// remove deleted exports from set
			dm.getExportSet().getDeletedExports().removeAllElements();
			
			// release all locks from this session
			dm.unlockExports();
			
			loadExports();

			// Restores the selection on the reloaded rows, or falls back to the first cell.
			setTableInitialPos();
			
			getApplication().setCursorDefault();
			getApplication().setMessageBarReset();
		}
	}
	
	// ChangeListener
	public void stateChanged(ChangeEvent e)
	{
		// Uses the model's selected export rather than getCurrentExport, so it does not apply the
		// populated-row check.
		Export exp = this.exportsTableModel.getSelectedExport();
		updateDependenciesTree(exp);
	}
}
