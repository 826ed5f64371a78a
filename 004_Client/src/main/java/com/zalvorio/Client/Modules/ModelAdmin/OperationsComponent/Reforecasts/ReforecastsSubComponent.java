/*
 * Builds and drives the reforecasts screen of the model admin module: a reforecast table on top
 * and a tabbed details area below, split vertically. Row selection arrives through
 * rowObjectChanged, which retitles the details border, refreshes the dependencies tree, sets
 * whether the note can be edited and pushes the reforecast to the controls, execute and security
 * tabs. enter loads reforecasts, positions the table and registers menu action 126 for reloading.
 * exit clears the tabs, drops that responder, clears the dirty flag and unlocks. The
 * ModelAdminDataModel given to the constructor is shared with the table models, the wiring and the
 * controls and execute panels.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;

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
 * Passes itself to the table models as their TableRowChangeResponder for row selection, and
 * listens to the details tab pane as a ChangeListener.
 */
public class ReforecastsSubComponent
	extends ModelSubComponentBase
	implements ChangeListener, TableRowChangeResponder {
	
	/**
	 * Shared data model; it supplies the loaded reforecasts, the editability rule, the dirty flag,
	 * locks and the deleted list.
	 */
	private ModelAdminDataModel dm;

	private ReforecastsTableModel reforecastsTableModel;

	private BaseTable reforecastsTable;
	
	private MenuTextArea note;
	/**
	 * Binds the note text area to the wiring, so updateComponentFromModel pulls the selected
	 * reforecast's note into it.
	 */
	private WiredTextArea wiredNote;
	
	private JPanel reforecastsDetailsPanel;
	
	private DependenciesTree dependenciesTree;
	
	private ReforecastSecurityRolesTableModel securityRolesTableModel;
	
	private ReforecastSecurityUsersTableModel securityUsersTableModel;

	private JTabbedPane reforecastsTabbedPane;
	
	private ReforecastControlsPanel reforecastControlsPanel;
	
	private ReforecastExecutePanel reforecastExecutePanel;

	/**
	 * Connects the note and the controls panel to the row currently selected in
	 * reforecastsTableModel.
	 */
	private ReforecastWiredDataModel wiring;

	public ReforecastsSubComponent(Application app, ModelAdminModule module, ModelAdminDataModel dm) {
		super(app, module);
		this.dm = dm;
		// dm must be assigned before this call, since initialize hands it to every table model and
		// panel it builds.
		initialize();
	}

	public void initialize() {
		 
		JPanel reforecastsPanel = new JPanel(new BorderLayout());
		reforecastsTableModel = new ReforecastsTableModel(getApplication(), dm, getModule(), this);
		reforecastsTable = new BaseTable(reforecastsTableModel);
		// Limits input in column 0 to 40 characters.
		reforecastsTable.setColumnInputLimit(0, 40);
		reforecastsTable.setRowHeight(20);
		reforecastsTable.setHeaderHeight(40);

		// set icon headers on lock and processing columns
		BaseIconHeaderRenderer lkhr = new BaseIconHeaderRenderer(
			getApplication(),
			reforecastsTable,
			reforecastsTableModel,
			getApplication().getImage(UIConstants.LOCKED_SMALL),
			getApplication().getLocalName("Locked by another session"));
		BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(
			getApplication(),
			reforecastsTable,
			reforecastsTableModel,
			getApplication().getImage(UIConstants.PROGRESS_1),
			getApplication().getLocalName("Executing"));
		// Columns 3 and 4 get icon headers instead of text, so these indices must follow the
		// column order of ReforecastsTableModel.
		reforecastsTable.getColumnModel().getColumn(3).setHeaderRenderer(lkhr);
		reforecastsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);

		BaseTableAssembly reforecastsAssembly = new BaseTableAssembly(getApplication(), reforecastsTable);
		reforecastsPanel.add(reforecastsAssembly, BorderLayout.WEST);
		reforecastsAssembly.setMenuManager(getModule().getMenuManager());
		
		// Built after the table model it reads from and before the note and controls panel that
		// use it.
		wiring = new ReforecastWiredDataModel(dm, reforecastsTableModel);
		
		// reforecast note controls
		note = new MenuTextArea(getModule().getMenuManager());
		// The note starts read-only; rowObjectChanged enables it only for an editable selected
		// reforecast.
		note.setEditable(false);
		note.setCharLimit(1000);
		note.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
		wiredNote = new WiredTextArea(note, 600, wiring);
		JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);
		
		// reforecast controls
		reforecastControlsPanel = new ReforecastControlsPanel(getApplication(), wiring, dm);
		
		// reforecast dependencies tree
		dependenciesTree = new DependenciesTree(getApplication());
		
		// reforecast security roles table
		securityRolesTableModel = new ReforecastSecurityRolesTableModel(getApplication(), dm, getModule(), this);
		BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
		securityRolesTable.setRowHeight(20);
		securityRolesTable.setHeaderHeight(40);
		BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
		JPanel securityRolesPanel = new JPanel(new BorderLayout());
		securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);

		// reforecast security users table
		securityUsersTableModel = new ReforecastSecurityUsersTableModel(getApplication(), dm, getModule(), this);
		BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
		securityUsersTable.setRowHeight(20);
		securityUsersTable.setHeaderHeight(40);
		BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
		JPanel securityUsersPanel = new JPanel(new BorderLayout());
		securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);
		
		JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
		stp.setTabPlacement(JTabbedPane.TOP);
		stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
		stp.add(getApplication().getLocalName("Users"), securityUsersPanel);
		
		// Icon indices follow the order the tabs were added: 0 is Roles, 1 is Users.
		stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
		stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));
		
		JPanel sp = new JPanel(new BorderLayout(0, 0));
		sp.add(stp, BorderLayout.WEST);
		
		reforecastExecutePanel = new ReforecastExecutePanel(getApplication(), dm, getModule());
		
		reforecastsDetailsPanel = new JPanel(new BorderLayout());
		
		reforecastsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// Each tab switch calls stateChanged, which rebuilds the dependencies tree for the
		// selected reforecast.
		reforecastsTabbedPane.addChangeListener(this);
		reforecastsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		reforecastsTabbedPane.setFont(Application.getStandardFont());
		reforecastsTabbedPane.add(getApplication().getLocalName("Details"), reforecastControlsPanel);
		reforecastsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
		reforecastsTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
		reforecastsTabbedPane.add(getApplication().getLocalName("Security"), sp);
		reforecastsTabbedPane.add(getApplication().getLocalName("Execute"), reforecastExecutePanel);
		
		// Indices 0 to 4 match the add order above (Details, Note, Dependencies, Security,
		// Execute); reorder tabs and icons together.
		reforecastsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
		reforecastsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
		reforecastsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
		reforecastsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.SECURITY_SMALL));
		reforecastsTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.PROGRESS_1));
		
		reforecastsDetailsPanel.add(reforecastsTabbedPane, BorderLayout.WEST);

		JPanel tpPanel = new JPanel(new BorderLayout());
		tpPanel.add(reforecastsPanel, BorderLayout.WEST);
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, reforecastsDetailsPanel);
		// A weight of 0.5 gives extra height to the table and the details area in equal shares.
		splitter.setResizeWeight(.5);

		add(splitter, BorderLayout.CENTER);
	}
	
	/**
	 * Returns null when no row is selected or when the selection lies past the populated rows;
	 * with 3 populated rows, a selected row 3 gives null.
	 */
	private Reforecast getCurrentReforecast() {
		if (reforecastsTableModel == null) return null;
		int row = reforecastsTableModel.getSelectedRow();
		if (row < 0 || row >= reforecastsTableModel.getPopulatedRowCount()) return null;
		return (Reforecast)reforecastsTableModel.getRowObject(row);
	}

	/**
	 * False when nothing valid is selected; otherwise the data model decides.
	 */
	public boolean isCurrentReforecastEditable() {
		Reforecast exp = getCurrentReforecast();
		if (exp == null) return false;
		return dm.isReforecastEditable(exp);
	}

	/**
	 * A null or non-Reforecast row object is handled as no selection, so every tab is cleared
	 * rather than left showing the previous reforecast.
	 */
	public void rowObjectChanged(Object rowObject) {
		Reforecast ref = null;
		if (rowObject != null && rowObject instanceof Reforecast) {
			ref = (Reforecast)rowObject;
		}
		String title;
		// The border title becomes the localized word alone, or that word, a space and the
		// reforecast id.
		if (ref == null) title = getApplication().getLocalName("Reforecast");
		else title = getApplication().getLocalName("Reforecast") + " " + ref.getReforecastId();
		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(java.awt.Color.blue);
		reforecastsDetailsPanel.setBorder(border);
		updateDependenciesTree(ref);

		boolean cEditable = dm.isReforecastEditable(ref);
		// Reset to read-only first so a previous editable selection cannot carry over; it is
		// enabled only for a non-null, editable reforecast.
		note.setEditable(false);
		if (ref != null && note != null && cEditable) {
			note.setEditable(true);
		}
		// Refreshes the note text after its editability is set.
		wiredNote.updateComponentFromModel();
		
		// push selected reforecast to tabs
		setReforecast(ref);
	}
	
	/**
	 * With no reforecast the tree gets an empty id and an empty vector, which clears any
	 * dependencies shown before.
	 */
	private void updateDependenciesTree(Reforecast ref) {
		if (ref != null) {
			dependenciesTree.setTreeData("Reforecast", ref.getReforecastId(), ref.getDependencies());
		} else {
			dependenciesTree.setTreeData("Reforecast", "", new Vector<>());
		}
	}
	
	public DependenciesTree getDependenciesTree() {
		return dependenciesTree;
	}
	
	/**
	 * Passing null clears the controls, execute and both security tabs.
	 */
	private void setReforecast(Reforecast ref) {
		reforecastControlsPanel.setReforecast(ref);
		reforecastExecutePanel.setReforecast(ref);
		securityRolesTableModel.setReforecast(ref);
		securityUsersTableModel.setReforecast(ref);
	}
		
	public void menuSelected(ActionEvent e, int action) {
		// reload reforecasts
		if (action == 126) {
			// canExit ends the table edit and asks the base class; if it refuses, the reload is
			// abandoned.
			if (!canExit()) return;
			getApplication().setMessageBarMessage("Reloading reforecasts...");
			getApplication().setCursorWait();
			// Pending changes are discarded before reloading: the dirty flag is cleared, recorded
			// deletions are emptied and locks are released.
			dm.setReforecastsDirty(false);
			dm.getReforecastSet().getDeletedReforecasts().removeAllElements();
			dm.unlockReforecasts();
			loadReforecasts();
			// Restores the previous cell if it is still within the reloaded rows.
			setTableInitialPos();
			getApplication().setCursorDefault();
			getApplication().setMessageBarReset();
		}
	}

	public void stateChanged(ChangeEvent e) {
		// Reads the selection from the table model's getSelectedReforecast, not from
		// getCurrentReforecast.
		Reforecast exp = reforecastsTableModel.getSelectedReforecast();
		updateDependenciesTree(exp);
	}

	public boolean save() {
		// Returns true unconditionally; this class performs no save step of its own.
		return true;
	}

	public void enter() {
		getApplication().setMessageBarMessage("Loading reforecasts...");
		getApplication().setCursorWait();
		loadReforecasts();
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
		// Runs after loading, so the base class enters with the data already in place, and before
		// the table is positioned.
		super.enter();
		setTableInitialPos();

		// Reload (action 126) is only routed here while the screen is entered; exit removes it.
		getModule().getMenuManager().addMenuItemResponder(126, this, true);
	}

	public void endEditing() {
		// Uses cancelEdit, whereas canExit calls endEdit.
		reforecastsTable.cancelEdit();
	}
	
	private void loadReforecasts() {
		dm.loadReforecasts();
		// Refreshes the controls panel's lists after each load so they match the newly loaded
		// data.
		reforecastControlsPanel.setComponentLists();
	}

	// table positioning methods

	public void setTableInitialPos() {
		// Selection is read before resetSort and fireTableDataChanged, which can clear it; if row
		// 5 was selected and only 3 rows remain, the cursor goes to cell 0,0.
		int sr = reforecastsTable.getSelectedRow();
		int sc = reforecastsTable.getSelectedColumn();
		reforecastsTable.getBaseTableModel().resetSort();
		reforecastsTable.getBaseTableModel().fireTableDataChanged();
		if (sr >= 0 && sc >= 0 && sr < reforecastsTableModel.getPopulatedRowCount()) {
			reforecastsTable.setSelectedCell(sr, sc);
		} else {
			reforecastsTable.setSelectedCell(0, 0);
		}
		reforecastsTable.requestFocusInWindow();
	}

	public boolean canExit() {
		reforecastsTable.endEdit();
		return super.canExit();
	 }

	public void exit() {
		// Tabs are cleared before unlocking so no panel keeps a reforecast whose lock is released.
		setReforecast(null);
		getModule().getMenuManager().removeMenuItemResponder(126);
		dm.setReforecastsDirty(false);
		unlockAll();
		super.exit();
	}
	
	/**
	 * Shared by exit; it releases locks and forgets recorded deletions without reloading.
	 */
	private void unlockAll() {
		getApplication().setMessageBarMessage("Unlocking reforecasts...");
		dm.unlockReforecasts();
		dm.getReforecastSet().getDeletedReforecasts().removeAllElements();
		getApplication().setMessageBarReset();
	}

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.REFORECAST_SMALL);
	}
	
	public String getId() {
		// A fixed identifier that is not localized, unlike getDisplayName.
		return "Reforecasts";
	}

	public String getDisplayName() {
		return getApplication().getLocalName("Reforecasts");
	}

	public ReforecastsTableModel getReforecastsTableModel() { return reforecastsTableModel; }

}
