package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Image.VTextIcon;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDNDTransferHandler;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDiagram;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeListener;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeParent;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

/*
 * This displays versions that can be defined, deleted, and selected.
 * It also manages a single view of a DependencyTree for the data in the selected Version.
 * Security and General tabs are managed on this page.
 */
public class VersionsSubComponent extends ModelSubComponentBase implements ChangeListener, NavigatorTreeListener, NavigatorTreeParent
{

	/// <summary>Parent data model.</summary>
	private ModelAdminDataModel dm;

	// ui components

	private JTabbedPane viewTabbedPane;

	private VersionsTableModel versionsTableModel;
	private BaseTable versionsTable;

	private MenuTextArea note;
	private WiredTextArea wiredNote;
	private JPanel versionsDetailsPanel;

	private ClassRelationshipsTableModel classRelationshipsTableModel;
	private ViewRelationshipsTableModel viewRelationshipsTableModel;
	private DependenciesTree dependenciesTree;
	private VersionSecurityRolesTableModel securityRolesTableModel;
	private VersionSecurityUsersTableModel securityUsersTableModel;
	private VersionStatsTableModel versionStatsTableModel;

	private JTabbedPane versionsTabbedPane;

	private JPanel foldersPanel;
	private NavigatorTreeDiagram foldersDiagram;
	private LockedIndicator foldersLockIndicator;

	/// <summary>Creates new VersionsSubComponent.</summary>
	public VersionsSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm)
	{
		super(application, module);
		this.dm = dm;
		initialize();
	}

	@Override
    public boolean save()
	{

		return true;
	}

	/// <summary>Call to initialize module.</summary>
	@Override
	public void initialize() {

		JPanel versionsPanel = new JPanel(new BorderLayout());
		// the def'n list with toolbar/panel
		versionsTableModel = new VersionsTableModel(getApplication(), dm, getModule(), this);
		versionsTable = new BaseTable(versionsTableModel);
		versionsTable.setColumnInputLimit(0, 40);
		versionsTable.setRowHeight(20);
        versionsTable.setHeaderHeight(40);
		/// icon header for the lock column
		BaseIconHeaderRenderer bihr = new BaseIconHeaderRenderer(getApplication(), versionsTable, versionsTableModel,
				getApplication().getImage(UIConstants.LOCKED_SMALL),
				getApplication().getLocalName("Locked by another session"));
		// Column 3 is the lock column; its header shows an icon instead of text.
		TableColumn tc = versionsTable.getColumnModel().getColumn(3);
		tc.setHeaderRenderer(bihr);
		BaseTableAssembly versionsAssembly = new BaseTableAssembly(getApplication(), versionsTable);
		versionsPanel.add(versionsAssembly, BorderLayout.WEST);

		versionsAssembly.setMenuManager(getModule().getMenuManager());

		// build related classes

		// the related classes table
		classRelationshipsTableModel = new ClassRelationshipsTableModel(getApplication(), dm, getModule(), this);
		BaseTable classRelationshipsTable = new BaseTable(classRelationshipsTableModel);
		classRelationshipsTable.setRowHeight(20);
        classRelationshipsTable.setHeaderHeight(40);
		// A null renderer makes column 0 fall back to the table's default renderer.
		classRelationshipsTable.getColumnModel().getColumn(0).setCellRenderer(null);
		BaseTableAssembly classRelationshipsAssembly = new BaseTableAssembly(getApplication(), classRelationshipsTable);
		classRelationshipsAssembly.removeToolBar();
		JPanel classRelationshipsPanel = new JPanel(new BorderLayout());
		classRelationshipsPanel.add(classRelationshipsAssembly, BorderLayout.WEST);

		// build related views

		// the related views table
		viewRelationshipsTableModel = new ViewRelationshipsTableModel(getApplication(), dm, getModule(), this);
		BaseTable viewRelationshipsTable = new BaseTable(viewRelationshipsTableModel);
		viewRelationshipsTable.setRowHeight(20);
		viewRelationshipsTable.getColumnModel().getColumn(0).setCellRenderer(null);
		BaseTableAssembly viewRelationshipsAssembly = new BaseTableAssembly(getApplication(), viewRelationshipsTable);
		viewRelationshipsAssembly.removeToolBar();
		JPanel viewRelationshipsPanel = new JPanel(new BorderLayout());
		viewRelationshipsPanel.add(viewRelationshipsAssembly, BorderLayout.WEST);

		// the note
		note = new MenuTextArea(getModule().getMenuManager());
		note.setEditable(false);
		note.setCharLimit(1000);
		note.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// 600 is the value passed to WiredTextArea along with the note and the table model that
		// the note is wired to.
		wiredNote = new WiredTextArea(note, 600, versionsTableModel);
		// The width adds a 25-pixel allowance and a 2-pixel allowance to the 500-pixel text area,
		// giving 527 by 100.
		JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(500 + 25 + 2, 100, note); // 527 wide 100 tall

		// the dependency tree
		dependenciesTree = new DependenciesTree(getApplication());

		// the security roles
		securityRolesTableModel = new VersionSecurityRolesTableModel(getApplication(), dm, getModule(), this);
		BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
		securityRolesTable.setRowHeight(20);
        securityRolesTable.setHeaderHeight(40);
		BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
		JPanel securityRolesPanel = new JPanel(new BorderLayout());
		securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);

		// the security users
		securityUsersTableModel = new VersionSecurityUsersTableModel(getApplication(), dm, getModule(), this);
		BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
		securityUsersTable.setRowHeight(20);
        securityUsersTable.setHeaderHeight(40);
		BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
		JPanel securityUsersPanel = new JPanel(new BorderLayout());
		securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);

		// build the security tabs
		JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
		stp.setTabPlacement(JTabbedPane.TOP);

		stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
		stp.add(getApplication().getLocalName("Users"), securityUsersPanel);

		stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
		stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));

		JPanel sp = new JPanel(new BorderLayout(0, 0));
		sp.add(stp, BorderLayout.WEST);

		// build the statistics pane
		versionStatsTableModel = new VersionStatsTableModel(getApplication());
		BaseTable versionStatsTable = new BaseTable(versionStatsTableModel);
		versionStatsTable.setRowHeight(20);
        versionStatsTable.setHeaderHeight(40);
		BaseTableAssembly versionStatsAssembly = new BaseTableAssembly(getApplication(), versionStatsTable);
		versionStatsAssembly.removeToolBar();
		versionStatsAssembly.removeRowSelectionIndicator();
		JPanel versionStatsPanel = new JPanel(new BorderLayout());
		versionStatsPanel.add(versionStatsAssembly, BorderLayout.WEST);

		// build the version detail tab pane

		versionsDetailsPanel = new JPanel(new BorderLayout());
		versionsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		versionsTabbedPane.addChangeListener(this);   // stateChanged is called when the tab changes
		versionsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		versionsTabbedPane.setFont(Application.getStandardFont());

		versionsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
		versionsTabbedPane.add(getApplication().getLocalName("Related Classes"), classRelationshipsPanel);
		versionsTabbedPane.add(getApplication().getLocalName("Related Views"), viewRelationshipsPanel);
		versionsTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
		versionsTabbedPane.add(getApplication().getLocalName("Security"), sp);
		versionsTabbedPane.add(getApplication().getLocalName("Data Stats"), versionStatsPanel);

		versionsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.NOTE));
		versionsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.CLASS_SMALL));
		versionsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL));
		versionsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
		versionsTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.SECURITY_SMALL));
		versionsTabbedPane.setIconAt(5, getApplication().getImage(UIConstants.STATS));

		versionsDetailsPanel.add(versionsTabbedPane, BorderLayout.WEST);

		// build the folders panel
		foldersPanel = new JPanel(new BorderLayout());
		NavigatorTree nt = new NavigatorTree(getApplication().getLocalName("Versions"));
		foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);
		// The handler is built for its effect on the diagram; no reference to it is kept.
		new NavigatorTreeDNDTransferHandler(foldersDiagram);
		foldersDiagram.setEditable(false);
		foldersDiagram.addNavigatorTreeListener(this);

		JScrollPane treeScrollPane = new JScrollPane(foldersDiagram);
		treeScrollPane.getViewport().setPreferredSize(new Dimension(400, 200));
		treeScrollPane.getViewport().setMaximumSize(new Dimension(400, 1000));
		treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		foldersPanel.add(foldersDiagram.getToolBar(), BorderLayout.WEST);
		foldersPanel.add(treeScrollPane, BorderLayout.CENTER);
		foldersPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		//Tab Space Definitions
		Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
		Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
		// Make the tab hug the text as close as possible
		UIManager.put("TabbedPane.textIconGap", new Integer(0));
		UIManager.put("TabbedPane.tabInsets", new Insets(1, 1, 1, 1));

		viewTabbedPane = new JTabbedPane(JTabbedPane.RIGHT);

		// Puts back the global values read above, so only viewTabbedPane gets the tight tab
		// spacing.
		UIManager.put("TabbedPane.textIconGap", textGap);
		UIManager.put("TabbedPane.tabInsets", tabInsets);

		viewTabbedPane.add(versionsPanel);
		viewTabbedPane.add(foldersPanel);

		Font font = new Font("SansSerif", Font.PLAIN, 11);
		viewTabbedPane.setFont(font);
		viewTabbedPane.setForeground(Color.black);

		//Definition Vertical Text Tab
		VTextIcon definitionsIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("List"), 4);
		VTextIcon foldersIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Folders"), 4);
		viewTabbedPane.setIconAt(0, definitionsIcon);
		viewTabbedPane.setIconAt(1, foldersIcon);

		JPanel tpPanel = new JPanel(new BorderLayout());
		tpPanel.add(viewTabbedPane, BorderLayout.WEST);

		// JSplitPane
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, versionsDetailsPanel);
		splitter.setResizeWeight(0.5);	// make sure both land in here at .5
		this.add(splitter, BorderLayout.CENTER);

		// Called with null so every detail pane starts empty and the note starts read-only before
		// any version is loaded.
		rowObjectChanged(null);   // will set all panes to empty, disabled

	}

	@Override
	public void endEditing() {
		versionsTable.cancelEdit();
	}

	@Override
	public void enter() {

		// force reload.  We'll reset to the same node.
		getApplication().setMessageBarMessage("Loading versions...");
		getApplication().setCursorWait();
		// Repainting stays off from the load until the selection is set again, so the table does
		// not redraw half-loaded rows.
		versionsTable.setRepaint(false);
		loadVersions();
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();

		// call inherited method to display menu options etc.
		super.enter();

		// This runs after super.enter() so the reselected row is the one that shows once the menus
		// are in place.
		setTableInitialPos();
		versionsTable.setRepaint(true);

		// add to menu manager listener list, avoid if already exists
		getModule().getMenuManager().addMenuItemResponder(126, this, true);
	}

	/**
	 * Load versions and folders
	 */
	private void loadVersions() {

		dm.loadVersions();
		// load the folders diagram
		NavigatorTree nTree = dm.getVersionSet().getNavigatorTree();
		nTree.setTreeId(getApplication().getLocalName("Versions"));
		foldersDiagram.setTree(nTree);
		foldersDiagram.reloadTree();
		// The folders tree can be edited only when versions may be created and no other session
		// holds the navigator lock.
		foldersDiagram.setEditable(canChangeNavigatorTree());
		// Any earlier lock indicator is removed first, so reloading never stacks a second
		// indicator onto the panel.
		if (foldersLockIndicator != null) {
			foldersPanel.remove(foldersLockIndicator);
			foldersLockIndicator = null;
		}
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), dm.getVersionSet().getVersionsNavigatorLock())) {
			String lockedBy = dm.getVersionSet().getVersionsNavigatorLock().getLockedBySession().getUser().getUserName();
			foldersLockIndicator = new LockedIndicator(lockedBy, getApplication());
			foldersPanel.add(foldersLockIndicator, BorderLayout.NORTH);
		}
	}

	public void setTableInitialPos() {
		// if we can still see it select the same one in UI table
		int sr = versionsTable.getSelectedRow();
		int sc = versionsTable.getSelectedColumn();
		// The sort is reset before the data-changed event so row indices line up with the freshly
		// loaded version order.
		versionsTable.getBaseTableModel().resetSort();
		versionsTable.getBaseTableModel().fireTableDataChanged();
		// The old cell is selected again only if it still falls inside the reloaded rows;
		// otherwise the selection falls back to the first cell.
		if (sr >= 0 && sc >= 0 && sr < versionsTableModel.getPopulatedRowCount()) {
			versionsTable.setSelectedCell(sr, sc);
		} else {
			versionsTable.setSelectedCell(0, 0);
		}
		versionsTable.requestFocusInWindow();
	}

	@Override
	public boolean canExit() {
		// End editing if needed.
		versionsTable.endEdit();
		return super.canExit();
	}

	@Override
	public void exit() {
		// remove menu manager listener from list
		getModule().getMenuManager().removeMenuItemResponder(126);
		// Pending edits are dropped when leaving, and the locks and deleted list are cleared in
		// unlockAll.
		dm.setVersionsDirty(false);  // don't worry about changes
		unlockAll();
		super.exit();
	}

	private void unlockAll() {
		getApplication().setMessageBarMessage("Unlocking versions...");
		dm.unlockVersions();
		// forget any deleted
		dm.getVersionSet().getDeletedVersions().removeAllElements();
		getApplication().setMessageBarReset();
	}

	// INHERITED METHODS OVERIDDEN BY SUB-CLASS
	/**
	 * Method getImageIcon.
	 * @return ImageIcon
	 */
	@Override
    public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.VERSION_SMALL);
	}

	@Override
    public String getId() {
		return "Versions";
	}

	/// <summary>Returns the displayable name of this subcomponent.</summary>
	/// <returns>The string name of this component.</returns>
	@Override
    public String getDisplayName() {
		return getApplication().getLocalName("Versions");
	}
	/// <summary>Returns the currently-selected Version</summary>
	/// <returns>The selected Version, or null if none.</returns>
	private Version getCurrentVersion() {

		if (versionsTableModel == null) {
			return null;
		}
		int row = versionsTableModel.getSelectedRow();
		// Rows at or past the populated count are the blank entry row, so there is no version to
		// return for them.
		if (row >= 0 && row < versionsTableModel.getPopulatedRowCount()) {
			return (Version) versionsTableModel.getRowObject(row);
		}
		return null;
	}

	/// <summary>Returns true if the selected Version is editable.</summary>
	/// <returns></returns>
	public boolean isCurrentVersionEditable() {

		if (versionsTableModel == null) {
			return false;   // not init'ed yet
		}
		// see if this is a version we can view and edit
		int row = versionsTableModel.getSelectedRow();
		if (row >= 0 && row < versionsTableModel.getPopulatedRowCount()) {
			Version v = (Version) versionsTableModel.getRowObject(row);
			if (v == null) {
				return false;
			}
			return dm.isVersionEditable(v);
		}
		return false;
	}

	/// <summary>Called when a new Version is selected, or whenever we need
	/// to update the detail panel based on the selected Version.</summary>
	public void rowObjectChanged(Version v) {

		String title;
		if (v == null) {
			title = getApplication().getLocalName("Version");
		} else {
			title = getApplication().getLocalName("Version") + " " + v.getVersionId();
		}

		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(Color.blue);
		versionsDetailsPanel.setBorder(border);

		classRelationshipsTableModel.setVersion(v);
		viewRelationshipsTableModel.setVersion(v);

		if (v != null) {
			dependenciesTree.setTreeData("Version", v.getVersionId(), v.getDependencies());
		} else {
			// want to clear it out, not just leave bare root node
			dependenciesTree.setTreeData("Version", "", new Vector<>());
		}

		// set note editable flag
		boolean cEditable = dm.isVersionEditable(v);
		// The note is made read-only first and made editable again only when a version is selected
		// and that version is editable, so a null or locked version never leaves the note open for
		// editing.
		note.setEditable(false);
		if (v != null && note != null && cEditable) {
			note.setEditable(true);
		}
		wiredNote.updateComponentFromModel();

		// build the security tables
		securityRolesTableModel.setVersion(v);
		securityUsersTableModel.setVersion(v);

		// Index 5 is the Data Stats tab, the last one added in initialize; statistics load only
		// while that tab is showing, because loading them can be slow.
		if (versionsTabbedPane.getSelectedIndex() == 5) {   // user selected stats tab

			loadStatistics(v); // will build if needed -- may take a while
		}
		versionStatsTableModel.setVersion(v);

		// tell the folder diagram that something selected
		// unless the version that is being selected has been set there-in
		if (getFoldersDiagram() != null && isNotifyFoldersDiagram()) {
			getFoldersDiagram().setNavigatorObjectSelected(v);
		}
	}

	public VersionsTableModel getVersionsTableModel() {
		return versionsTableModel;
	}

	public DependenciesTree getDependenciesTree() {
		return dependenciesTree;
	}

	public NavigatorTreeDiagram getFoldersDiagram() {
		return foldersDiagram;
	}

	/**
	 * Handles the refresh menu action.
	 */
	@Override
    public void menuSelected(ActionEvent e, int actionId) {

		if (actionId == 126) {

			// canExit ends any edit in progress first; if the refresh may not go ahead, nothing is
			// reloaded.
			if (!canExit()) {
				return; // done if can't refresh
			}

			getApplication().setMessageBarMessage("Reloading versions...");
			getApplication().setCursorWait();
			// Marking the data clean here means the reload throws away any unsaved changes.
			dm.setVersionsDirty(false);  // reload to clear changes
			dm.getVersionSet().getDeletedVersions().removeAllElements();
			dm.unlockVersions();
			loadVersions();
			setTableInitialPos();
			getApplication().setCursorDefault();
			getApplication().setMessageBarReset();
		}
	}

	/// <summary>Loads the statistics for the version if not loaded yet.</summary>
	public void loadStatistics(Version version) {

		if (version == null) {
			return;
		}
		if (version.isStatsLoaded()) {
			return;
		}

		getApplication().setMessageBarMessage("Loading statistics...");
		getApplication().setCursorWait();
		dm.loadStatistics(version);
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
	}

	// <summary>ChangeEvent handler so we know the user made a selection</summary>
	@Override
    public void stateChanged(ChangeEvent e) {

		if (e.getSource().equals(versionsTabbedPane)) {

			// figure out version
			Version version = getCurrentVersion();

			// if just selected the statistics pane, load it

			if (versionsTabbedPane.getSelectedIndex() == 5) {   // user selected stats tab

				// Change events can arrive while initialize is still adding tabs, before the stats
				// model exists.
				if (versionStatsTableModel == null) {
					return;
				}
				if (version != null) {
					loadStatistics(version);
				}
				versionStatsTableModel.resetSort();
				versionStatsTableModel.fireTableDataChanged();
			}

			// select the version again so the tab that was hit can refresh accordingly
			if (versionsTabbedPane.getSelectedIndex() == 2) {   // user selected related views tab
				viewRelationshipsTableModel.setVersion(version);
			}
		}
	}

	// NOTIFY NAVIGATOR TREE HANDLING
	private boolean notifyFoldersDiagram = true;

	public boolean isNotifyFoldersDiagram() {
		return notifyFoldersDiagram;
	}

	public void setNotifyFoldersDiagram(boolean notifyFoldersDiagram) {
		this.notifyFoldersDiagram = notifyFoldersDiagram;
	}

	// <summary>Implement NavigatorTreeListener</summary>
	/**
   Notification from the navigator diagram 
		 */
	@Override
    public void navigatorTreeChanged(NavigatorTreeNode node) {
		// Only the module is marked dirty here; versions stay unchanged, and the navigator is
		// flagged separately.
		getModule().setIsDirty(true); // this runs module dirty only
		dm.setVersionNavigatorDirty(true);
	}

	@Override
    public void navigatorTreeNodeSelected(NavigatorTreeNode node) {

		// find the selected node in table and select it
		// ONLY if it is a version node and not versions, folders, etc
		if (node.isNavigatorObject() && node.getNavigatorObject() instanceof Version) {
			Version version = (Version) node.getNavigatorObject();
			// could be new one -- need to find it in list
			int i = getVersionsTableModel().getRowIndex(version);
			if (i >= 0) { // check the range
				// Turns off folder notification while the table selection moves, so
				// rowObjectChanged does not push the same version back into the diagram and start
				// a selection loop; it is turned back on before returning.
				setNotifyFoldersDiagram(false);  // prevent feedback loop
				getVersionsTableModel().getBaseTable().setSelectedCell(i, 0);
				rowObjectChanged(version);   // handle update to panels
				setNotifyFoldersDiagram(true);
				return;
			}
		}
		// no version matched - move the selection to the empty row after the populated ones
		setNotifyFoldersDiagram(false);  // prevent feedback loop
		// The populated row count is the index of the empty row just after the last version, so a
		// folder or root node leaves the table with no version selected.
		getVersionsTableModel().getBaseTable().setSelectedCell(getVersionsTableModel().getPopulatedRowCount(), 0);
		rowObjectChanged(null);   // handle update to panels
		setNotifyFoldersDiagram(true);
	}

	@Override
    public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button) {
	}

	@Override
    public boolean canChangeNavigatorTree() {

		if (!dm.getVersionSet().canCreateVersions()) {
			return false; // if can't create, can't update
		}
		boolean lockedByAnother = CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), dm.getVersionSet().getVersionsNavigatorLock());
		if (lockedByAnother) {
			return false;
		}
		return true;
	}

	@Override
    public boolean askPermissionToModifyNavigator() {
		// Changes to the navigator need no confirmation in this component.
		return true; // no permission needed here
	}

	// NAVIGATOR ADAPTER METHODS
	@Override
	public ImageIcon getNavigatorObjectIcon() {
		return getApplication().getImageManager().getImageForObject("Version", 0);
	}

	@Override
	public String getNameForObject() {
		return getApplication().getLocalName("Version");
	}

	private boolean canAppendVersion() {
		int appendRow = getVersionsTableModel().getPopulatedRowCount();
		// A version can be added only when the empty row just past the populated ones accepts
		// input.
		return getVersionsTableModel().isCellEditable(appendRow, 0);
	}

	@Override
    public boolean canAddNavigatorObjects() {
		return dm.getVersionSet().canCreateVersions() && canAppendVersion();
	}

	@Override
    public boolean canAddNavigatorObject(String objectId) {
		if (!canAddNavigatorObjects()) {
			return false;
		}
		Version version = new Version(objectId);
		// The new id must pass Version.edit(); otherwise no object is added.
		if (!version.edit()) {
			return false;
		}
		// Duplicates are checked against both viewable and non-viewable versions, so an id hidden
		// from this user still cannot be reused.
		if (dm.getVersionSet().getVersions().indexOf(version) >= 0 || dm.getVersionSet().getNonViewableVersions().indexOf(version) >= 0) {
			getApplication().Msg("Duplicate Version");
			return false;
		}
		return true;
	}

	@Override
    public NavigatorObject addNavigatorObject(String objectId, int nodeId) {

		if (!canAddNavigatorObject(objectId)) {
			return null;
		}
		// pick up id to assign to folder
		Version version = getVersionsTableModel().createVersion();
		version.setFolderId(nodeId);
		version.setVersionId(objectId);
		// add to the list
		dm.getVersionSet().getVersions().addElement(version);
		// A folder id of 0 means the version goes in no folder, so the navigator is marked dirty
		// only when the version is placed inside one.
		if (nodeId != 0) {
			dm.setVersionNavigatorDirty(true);
		}
		getVersionsTableModel().setDirty(version);
		// scoot to new row pos
		int i = dm.getVersionSet().getVersions().size() - 1;

		setNotifyFoldersDiagram(false);  // prevent feedback loop
		getVersionsTableModel().getBaseTable().setSelectedCell(i, 0);
		rowObjectChanged(version);
		setNotifyFoldersDiagram(true);

		return version;
	}

	@Override
    public NavigatorObject getPlaceholderNavigatorObject() {
		return new Version("");
	}

	@Override
    public boolean canDeleteNavigatorObject(NavigatorObject no) {
		if (no == null) {
			return false;
		}
		int r = getVersionsTableModel().getRowIndex(no);
		if (r < 0) {
			return false;
		}
		return getVersionsTableModel().canDeleteRow(r);
	}

	@Override
    public boolean deleteNavigatorObject(NavigatorObject no) {
		if (!canDeleteNavigatorObject(no)) {
			return false;
		}
		// The row is looked up again after the permission check so the delete uses the current
		// index.
		int r = getVersionsTableModel().getRowIndex(no);
		if (r < 0) {
			return false;
		}

		setNotifyFoldersDiagram(false);  // prevent feedback loop
		getVersionsTableModel().deleteRow(r, false);
		setNotifyFoldersDiagram(true);

		return true;
	}

	/**
	 * Method setNotifyNavigatorTree.
	 * @param state boolean
	 */
	@Override
    public void setNotifyNavigatorTree(boolean state) {
		setNotifyFoldersDiagram(state);
	}

	/// <summary>No additional actions for versions.</summary>
	@Override
	public void buildAdditionalActions(JPopupMenu popup, JToolBar toolbar) {
	}

	/**
	 * Method setAdditionalActionStates.
	 * @param ntn NavigatorTreeNode
	 */
	@Override
	public void setAdditionalActionStates(NavigatorTreeNode ntn) {
	}
}
