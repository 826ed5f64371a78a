/*
 * Provides the Swing screen for administering allocations: a list table, with a folder tree as an
 * alternative view, sits above a tabbed details area showing the selected allocation's controls,
 * note, dependencies, security and execution. A table selection arrives in rowObjectChanged, which
 * fans the allocation out to every detail view and to the folders tree. Selecting a node in the
 * tree moves the table selection back, and the notifyFoldersDiagram flag stops each side from
 * echoing the change to the other. enter loads data, positions the selection and registers menu
 * responders 126 and 185; exit clears the views, deregisters them and unlocks allocations. The
 * tree adds and deletes allocations through the NavigatorTreeParent callbacks, which change the
 * allocation set and the table model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.OperationChangeEvent;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Image.VTextIcon;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDNDTransferHandler;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDiagram;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeListener;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeParent;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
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
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own table model and both tabbed panes, and answers row changes from the
 * allocations table. It also acts as both listener and parent of the folders tree diagram.
 */
public class AllocationsSubComponent extends ModelSubComponentBase
    implements ChangeListener, TableRowChangeResponder, 
      NavigatorTreeListener, NavigatorTreeParent {
  private ModelAdminDataModel dm;
  private AllocationsTableModel allocationsTableModel;
  private BaseTable allocationsTable;
  private MenuTextArea note;
  private WiredTextArea wiredNote;
  private JPanel allocationsDetailsPanel;
  private DependenciesTree dependenciesTree;
  private AllocationSecurityRolesTableModel securityRolesTableModel;
  private AllocationSecurityUsersTableModel securityUsersTableModel;
  private JTabbedPane allocationsTabbedPane;
  private JTabbedPane viewTabbedPane;
  private AllocationControlsPanel allocationControlsPanel;
  private AllocationExecutePanel allocationExecutePanel;
  private AllocationWiredDataModel wiring;
  private JPanel foldersPanel;
  private NavigatorTreeDiagram foldersDiagram;
  private LockedIndicator foldersLockIndicator;
  /**
   * Guard flag that starts true. It is set false around table selections and deletions caused by
   * the tree, so that rowObjectChanged and stateChanged do not push the same change back into the
   * tree.
   */
  private boolean notifyFoldersDiagram = true;
  /**
   * Stays null until the tree diagram calls buildAdditionalActions to build its popup menu.
   */
  private AllocationTreeExecutionAction executeAction;

  public AllocationsSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm) {
    super(application, module);
    // dm must be stored before initialize runs, because initialize passes it to every table model
    // and panel it builds.
    this.dm = dm;
    initialize();
  }

  @Override
  public void initialize() {
    JPanel allocationsPanel = new JPanel(new BorderLayout());

    // allocations table
    allocationsTableModel = new AllocationsTableModel(getApplication(), dm, getModule(), this);
    // Routes the table model's change events to stateChanged; those that arrive as
    // OperationChangeEvent are mirrored into the folders tree.
    allocationsTableModel.addChangeListener(this);
    allocationsTable = new BaseTable(allocationsTableModel);
    allocationsTable.setColumnInputLimit(0, 40);
    allocationsTable.setRowHeight(20);
    allocationsTable.setHeaderHeight(40);
    allocationsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    BaseIconHeaderRenderer lkhr = new BaseIconHeaderRenderer(getApplication(), allocationsTable, 
        allocationsTableModel, getApplication().getImage(UIConstants.LOCKED_SMALL), 
        getApplication().getLocalName("Locked by another session"));
    BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), allocationsTable, 
        allocationsTableModel, getApplication().getImage(UIConstants.PROGRESS_1), 
        getApplication().getLocalName("Executing"));
    // Columns 3 and 4 get icon headers for "locked by another session" and "executing", so these
    // indices must match the table model's column order.
    allocationsTable.getColumnModel().getColumn(3).setHeaderRenderer(lkhr);
    allocationsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);

    BaseTableAssembly allocationsAssembly = new BaseTableAssembly(getApplication(), allocationsTable);
    allocationsPanel.add(allocationsAssembly, BorderLayout.WEST);
    allocationsAssembly.setMenuManager(getModule().getMenuManager());
    // The buttons have to exist before getMoveUp and getMoveDown fetch them for the toolbar below.
    allocationsTableModel.createUpDownButtons();
    JToolBar tb = allocationsAssembly.getToolBar();
    tb.add(new ThinSeparator());
    tb.add(allocationsTableModel.getMoveUp());
    tb.add(allocationsTableModel.getMoveDown());

    // Both the note and the controls panel are built with this wiring, so it must be created
    // before them.
    wiring = new AllocationWiredDataModel(dm, allocationsTableModel);

    // note 
    note = new MenuTextArea(getModule().getMenuManager());
    // The note starts read-only; rowObjectChanged enables it only when an editable allocation is
    // selected.
    note.setEditable(false);
    note.setCharLimit(1000);
    note.setFont(new Font("SansSerif", Font.PLAIN, 12));
    // Binds the note to the wiring; rowObjectChanged calls updateComponentFromModel on it to show
    // the current allocation's text.
    wiredNote = new WiredTextArea(note, 600, wiring);
    JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note); 

    // allocation controls
    allocationControlsPanel = new AllocationControlsPanel(getApplication(), wiring, dm);

    // dependencies tree
    dependenciesTree = new DependenciesTree(getApplication());

    // Set up the Security Panel For the Allocations
    securityRolesTableModel = new AllocationSecurityRolesTableModel(getApplication(), dm, getModule(), this);
    BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
    securityRolesTable.setRowHeight(20);
    securityRolesTable.setHeaderHeight(40);
    
    BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
    JPanel securityRolesPanel = new JPanel(new BorderLayout());
    securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);    
    
    // This will be the sharing users table
    securityUsersTableModel = new AllocationSecurityUsersTableModel(getApplication(), dm, getModule(), this);
    BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
    securityUsersTable.setRowHeight(20);
    securityUsersTable.setHeaderHeight(40);
    
    // Create a base table assembly for the table model
    BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
    JPanel securityUsersPanel = new JPanel(new BorderLayout());
    securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);    
     
    JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
    stp.setTabPlacement(JTabbedPane.TOP);
    stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
    stp.add(getApplication().getLocalName("Users"), securityUsersPanel);
    stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
    stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));

    JPanel sp = new JPanel(new BorderLayout(0,0));
    sp.add(stp, BorderLayout.WEST);
    
    // execution
    allocationExecutePanel = new AllocationExecutePanel(getApplication(), dm, getModule(), allocationsTableModel);

    // main panel
    allocationsDetailsPanel = new JPanel(new BorderLayout());

    // tabbed page with allocation details, note, dependencies, security and execution
    allocationsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
    // Tab order below matters: stateChanged treats index 2 as the Dependencies tab.
    allocationsTabbedPane.addChangeListener(this);
    allocationsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    allocationsTabbedPane.setFont(Application.getStandardFont());
    allocationsTabbedPane.add(getApplication().getLocalName("Details"), allocationControlsPanel);
    allocationsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
    allocationsTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
    allocationsTabbedPane.add(getApplication().getLocalName("Security"), sp);
    allocationsTabbedPane.add(getApplication().getLocalName("Execute"), allocationExecutePanel);
    allocationsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
    allocationsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
    allocationsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
    allocationsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.SECURITY_SMALL));
    allocationsTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.PROGRESS_1));
    allocationsDetailsPanel.add(allocationsTabbedPane, BorderLayout.WEST);

    // folders tab
    foldersPanel = new JPanel(new BorderLayout());
    NavigatorTree nt = new NavigatorTree(getApplication().getLocalName("Allocations"));
    foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);
    // Only the handler's effect on the diagram is needed; no reference to it is kept.
    new NavigatorTreeDNDTransferHandler(foldersDiagram);
    // Starts read-only; loadAllocations later sets editability from canChangeNavigatorTree.
    foldersDiagram.setEditable(false);
    foldersDiagram.addNavigatorTreeListener(this);
    // executeAction is set only in buildAdditionalActions, so it is non-null here only if that has
    // already run, and in that case it receives the diagram now.
    if (executeAction != null) {
      executeAction.setFoldersDiagram(foldersDiagram);
    }
    JScrollPane treeScrollPane = new JScrollPane(foldersDiagram);
    treeScrollPane.getViewport().setPreferredSize(new Dimension(400,200));
	treeScrollPane.getViewport().setMaximumSize(new Dimension(400,1000));
	treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    foldersPanel.add(foldersDiagram.getToolBar(), BorderLayout.WEST);
    foldersPanel.add(treeScrollPane, BorderLayout.CENTER);
    foldersPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

    // view tabbed page with allocations list and folders tabs
    Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
    Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
    UIManager.put("TabbedPane.textIconGap", new Integer(0));
    UIManager.put("TabbedPane.tabInsets", new Insets(1,1,1,1));
    
    viewTabbedPane = new JTabbedPane(JTabbedPane.RIGHT);
    viewTabbedPane.addChangeListener(this);
    
    // The saved defaults are restored right away so tabbed panes created later keep the normal
    // spacing.
    UIManager.put("TabbedPane.textIconGap", textGap);
    UIManager.put("TabbedPane.tabInsets", tabInsets);
    
    // Index 0 is the list and index 1 is the folders view; stateChanged relies on index 1.
    viewTabbedPane.add(allocationsPanel);
    viewTabbedPane.add(foldersPanel);
    Font font = new Font("SansSerif", Font.PLAIN, 11);
    viewTabbedPane.setFont(font);
    viewTabbedPane.setForeground(Color.black);
    // The tabs sit on the right edge, so their labels are drawn as vertical text icons rather than
    // tab titles.
    VTextIcon definitionsIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("List"), 4);
    VTextIcon foldersIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Folders"), 4);
    viewTabbedPane.setIconAt(0, definitionsIcon);
    viewTabbedPane.setIconAt(1, foldersIcon);

    JPanel tpPanel = new JPanel(new BorderLayout());
    tpPanel.add(viewTabbedPane, BorderLayout.WEST);

    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, allocationsDetailsPanel);
    // A weight of 0.5 shares extra height equally between the list and the details.
    splitter.setResizeWeight(0.5);
    add(splitter, BorderLayout.CENTER);

    // Puts the details into the empty state: plain "Allocation" title, empty dependencies,
    // read-only note, and every sub-panel cleared.
    rowObjectChanged(null);
  }

  /**
   * Returns null when the table model is not yet built, or when the selected row lies outside the
   * populated rows, such as the blank append row.
   */
  private Allocation getCurrentAllocation() {
    if (allocationsTableModel == null) {
      return null;
    }
    int row = allocationsTableModel.getSelectedRow();
    if (row >= 0 && row < allocationsTableModel.getPopulatedRowCount()) {
      return (Allocation)allocationsTableModel.getRowObject(row);
    } else {
      return null;
    }
  }

  /**
   * False when nothing is selected; otherwise the data model decides.
   */
  public boolean isCurrentAllocationEditable() {
    Allocation allocation = getCurrentAllocation();
    if (allocation == null) {
      return false;
    }
    return dm.isAllocationEditable(allocation);
  }

  // This is called whenever a new row becomes selected in the allocations table
  // Does not know if it a different row or not!
  // Is also called explicitly after initialization and when an allocation is added from the folders tree
  @Override
  public void rowObjectChanged(Object o) {
    // Any argument that is not an Allocation is treated like null, leaving the details empty.
    Allocation allocation = null;
    if (o != null && o instanceof Allocation) {
      allocation = (Allocation)o;
    }
    String title;
    if (allocation == null) {
      title = getApplication().getLocalName("Allocation");
    } else {
      // For example, an allocation with id "A1" gives the title "Allocation A1", with only the
      // word "Allocation" localized.
      title = getApplication().getLocalName("Allocation") + " " + allocation.getAllocationId();
    }
    TitledBorder border = new TitledBorder(
        BorderFactory.createLineBorder(Color.lightGray, 1), title);
    border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
    border.setTitleColor(Color.blue);
    allocationsDetailsPanel.setBorder(border);
    updateDependenciesTree(allocation);
    boolean cEditable = dm.isAllocationEditable(allocation);
    // The note is reset to read-only first, so it becomes editable only when an allocation is
    // selected and the data model allows editing it.
    note.setEditable(false);
    if (allocation != null && note != null && cEditable) {
      note.setEditable(true);
    }
    // Refreshes the note text after its editability is set.
    wiredNote.updateComponentFromModel();
    setAllocation(allocation);
    setMenuStates();
    // Skipped while the flag is off, that is, when the tree itself caused this selection.
    if (getFoldersDiagram() != null && isNotifyFoldersDiagram()) {
      getFoldersDiagram().setNavigatorObjectSelected(allocation);
    }
  }


  private void setMenuStates() {
    boolean state = canDuplicateAllocation();
    // Menu item 185 is Duplicate; it is enabled only when duplication is possible.
    getModule().getMenuManager().setMenuItemState(185, state);
  }

  /**
   * Requires a populated row to be selected and the allocation set to allow creating allocations.
   */
  private boolean canDuplicateAllocation() {
    int row = allocationsTableModel.getSelectedRow();
    if (row < 0 || row >= allocationsTableModel.getPopulatedRowCount()) {
      return false;
    }
    return dm.getAllocationSet().canCreateAllocations();
  }
  
  private void updateDependenciesTree(Allocation allocation) {
    // set dependencies
    if (allocation != null) {
      dependenciesTree.setTreeData("Allocation", allocation.getAllocationId(), allocation.getDependencies());
    } else {
      // With no allocation, an empty id and an empty vector clear the tree.
      dependenciesTree.setTreeData("Allocation", "", new Vector<>());
    }
  }

  public DependenciesTree getDependenciesTree() {
    return dependenciesTree;
  }

  /**
   * Sends the same allocation, or null, to the four views that depend on the selection.
   */
  private void setAllocation(Allocation allocation) {
    allocationControlsPanel.setAllocation(allocation);
    allocationExecutePanel.setAllocation(allocation);
    securityRolesTableModel.setAllocation(allocation);
    securityUsersTableModel.setAllocation(allocation);
  }

  @Override
  public void menuSelected(ActionEvent e, int actionId) {
    switch (actionId) {
      case 126:// Reload
          // canExit first ends any edit in progress and may refuse the reload.
          if (!canExit()) {
            return;
          }
          getApplication().setMessageBarMessage("Reloading Allocations...");
          getApplication().setCursorWait();
          // Drops the dirty flag and pending deletions and releases locks before reloading, so
          // nothing left over from the discarded edits survives the reload.
          dm.setAllocationsDirty(false);
          dm.getAllocationSet().getDeletedAllocations().removeAllElements();
          dm.unlockAllocations();
          loadAllocations();
          setTableInitialPos();
          getApplication().setCursorDefault();
          getApplication().setMessageBarReset();
          break;
      case 185:// Duplicate
          duplicateAllocation();
          break;
      default:
        break;
    }
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == allocationsTabbedPane) {
      // only the dependencies tab needs refreshing
      if (allocationsTabbedPane.getSelectedIndex() != 2) {
        return;
      }
      Allocation allocation = allocationsTableModel.getSelectedAllocation();
      updateDependenciesTree(allocation);
    }
    if (e.getSource() == viewTabbedPane) {
      // Changing to the folders view (index 1) commits any pending table edit first.
      if (viewTabbedPane.getSelectedIndex() != 1) {
        return;
      }
      allocationsTableModel.endEdit();
    }
    // Events arriving while the flag is off came from the tree, so they are not applied to it
    // again.
    if (e instanceof OperationChangeEvent) {
      if (!isNotifyFoldersDiagram()) {
        return;
      }
      OperationChangeEvent changeEvent = (OperationChangeEvent)e;
      if (!(changeEvent.getSource() instanceof NavigatorObject)) {
        return;
      }
      NavigatorObject no = (NavigatorObject)changeEvent.getSource();
      // 0 = created, 1 = deleted, 2 = updated
      switch (changeEvent.getChangeType()) {
        case 0:
          getFoldersDiagram().addNavigatorObject(no);
          break;
        case 1:
          getFoldersDiagram().removeNavigatorObject(no);
          break;
        case 2:
          getFoldersDiagram().updateNavigatorObject(no);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public boolean save() {
    // Reports success without saving anything here.
    return true;
  }

  @Override
  public void enter() {
    getApplication().setMessageBarMessage("Loading Allocations...");
    getApplication().setCursorWait();
    // Data is loaded before super.enter and before the selection is positioned, so the table
    // already holds rows when a cell is selected.
    loadAllocations();
    getApplication().setCursorDefault();
    getApplication().setMessageBarReset();
    super.enter();
    setTableInitialPos();
    // Ids 126 and 185 are Reload and Duplicate, matching the cases in menuSelected.
    getModule().getMenuManager().addMenuItemResponder(126, this, true);
    getModule().getMenuManager().addMenuItemResponder(185, this, true);
    setMenuStates();
  }

  @Override
  public void endEditing() {
    allocationsTable.endEdit();
    allocationControlsPanel.endEditing();
  }

  /**
   * Reloads the allocations, refreshes the controls' lists, binds the freshly loaded folder tree
   * to the diagram and sets whether it may be edited.
   */
  private void loadAllocations() {
    dm.loadAllocations();
    allocationControlsPanel.setComponentLists();
    NavigatorTree nTree = dm.getAllocationSet().getNavigatorTree();
    nTree.setTreeId(getApplication().getLocalName("Allocations"));
    foldersDiagram.setTree(nTree);
    foldersDiagram.reloadTree();
    foldersDiagram.setEditable(canChangeNavigatorTree());
    // Any indicator from an earlier load is removed first, so repeated loads do not stack
    // indicators.
    if (foldersLockIndicator != null) {
      foldersPanel.remove(foldersLockIndicator);
      foldersLockIndicator = null;
    }
    // Shows who holds the navigator lock when another session holds it.
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),
          dm.getAllocationSet().getNavigatorLock())) {
      String lockedBy = dm.getAllocationSet().getNavigatorLock().getLockedBySession().
        getUser().getUserName();
      foldersLockIndicator = new LockedIndicator(lockedBy, getApplication());
      foldersPanel.add(foldersLockIndicator, BorderLayout.NORTH);
    }
  }

  public void setTableInitialPos() {
    // The selection is saved because firing a data change can reset it.
    int sr = allocationsTable.getSelectedRow();
    int sc = allocationsTable.getSelectedColumn();
    allocationsTable.getBaseTableModel().fireTableDataChanged();
    // Restores the old cell if it is still within the populated rows, otherwise selects the first
    // cell. For example, with row 5 selected and only 3 rows after a reload, the selection goes to
    // (0,0).
    if (sr >= 0 && sc >= 0 && sr < allocationsTableModel.getPopulatedRowCount()) {
      allocationsTable.setSelectedCell(sr, sc);
    } else {
      allocationsTable.setSelectedCell(0,0);
    }
    allocationsTable.requestFocusInWindow();
  }

  @Override
  public boolean canExit() {
    // Commits any pending table edit before the base class decides whether leaving is allowed.
    allocationsTable.endEdit();
    // !!! this should check allocations for dirty !!!
    return super.canExit();
  }

  @Override
  public void exit() {
    // Clears the detail views, deregisters both menu responders, discards the dirty flag and
    // releases locks, all before the base class exit runs.
    setAllocation(null);
    getModule().getMenuManager().removeMenuItemResponder(126);
    getModule().getMenuManager().removeMenuItemResponder(185);
    dm.setAllocationsDirty(false);
    unlockAll();
    super.exit();
  }

  private void unlockAll() {
    // unlock locked allocations
    getApplication().setMessageBarMessage("Unlocking Allocations...");
    dm.unlockAllocations();
    dm.getAllocationSet().getDeletedAllocations().removeAllElements();
    getApplication().setMessageBarReset();
  }

  @Override
  public ImageIcon getImageIcon() {
    return getApplication().getImage(UIConstants.ALLOCATION_SMALL);
  }

  @Override
  public String getId() {
    // Fixed identifier; getDisplayName gives the localized label instead.
    return "Allocations";
  }

  @Override
  public String getDisplayName() {
    return getApplication().getLocalName("Allocations");
  }

  public AllocationsTableModel getAllocationsTableModel() {
    return allocationsTableModel;
  }

  /**
   * Asks for a new id in a dialog, then appends a clone of the selected allocation at the end of
   * the list. For example, with 4 allocations the copy gets sequence number 4, and row 4 is
   * refreshed, selected and marked dirty.
   */
  private void  duplicateAllocation() {
    if (!canDuplicateAllocation()) {
      return;
    }
    Allocation sourceAllocation = allocationsTableModel.getAllocation(allocationsTableModel.getSelectedRow());
    DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), getApplication(),
      allocationsTableModel.getBaseTable().getAssembly().getScrollPane().getViewport(),
      getImageIcon(), "Allocation", sourceAllocation, 80, dm.getAllocationSet().getAllAllocations(), true);
    dlg.setVisible(true);
    if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK) {
      return;
    }
    getApplication().repaintAppPanelNow();
    getApplication().setMessageBarMessage("Duplicating Allocation...");
    getApplication().setCursorWait();
    try {
      int r = dm.getAllocationSet().getAllocations().size();
      Allocation copyAllocation = sourceAllocation.clone(dlg.getDuplicateObjectId(), r, getApplication().getSessionManager().getUser());
      dm.getAllocationSet().getAllocations().add(copyAllocation);
      allocationsTableModel.fireTableRowsUpdated(r, r);
      allocationsTableModel.getBaseTable().getSelectionModel().setSelectionInterval(r,r);
      allocationsTableModel.setDirty(copyAllocation);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    getApplication().setCursorDefault();
    getApplication().setMessageBarReset();
  }

  public boolean isNotifyFoldersDiagram() {
	return notifyFoldersDiagram;
  }

  public void setNotifyFoldersDiagram(boolean notifyFoldersDiagram) {
	this.notifyFoldersDiagram = notifyFoldersDiagram;
  }
  
  public NavigatorTreeDiagram getFoldersDiagram() {
	return foldersDiagram;
  }

  // NavigatorTreeListener:
  
  @Override
  public void navigatorTreeChanged(NavigatorTreeNode node) {
	    // something in tree has changed
	    getModule().setIsDirty(true);
	    // The module is always marked dirty; an allocation node is also marked dirty in the table
	    // unless it is already changed.
	    if (node.isNavigatorObject() && node.getNavigatorObject() instanceof Allocation) {
	      Allocation calculation = (Allocation)node.getNavigatorObject();
	      if (!calculation.isChanged()) {
	        getAllocationsTableModel().setDirty(calculation);
	      }
	    }

  }
  
  @Override
  public void navigatorTreeNodeSelected(NavigatorTreeNode node) {
	    // Makes the table follow the tree. A known allocation selects its row, while a folder or
	    // an allocation not in the table moves the selection to the first unpopulated row. For
	    // example, with 3 populated rows that is row 3.
	    Allocation tableSelectedAllocation = allocationsTableModel.getSelectedAllocation();
	    if (node.isNavigatorObject() && node.getNavigatorObject() instanceof Allocation) {
	      Allocation allocation = (Allocation)node.getNavigatorObject();
	      // return if allocation already selected in table
	      if (tableSelectedAllocation != null && tableSelectedAllocation.equals(allocation)) {
	        return;
	      }
	      // find allocation in table
	      int i = allocationsTableModel.getRowIndex(allocation);
	      if (i >= 0) {
	        // The flag is turned off so that the resulting rowObjectChanged does not select the
	        // node in the tree again.
	        setNotifyFoldersDiagram(false);
	        allocationsTableModel.getBaseTable().setSelectedCell(i, 0);
	        setNotifyFoldersDiagram(true);
	        return;
	      }
	    }
	    // deselect by moving to the first unpopulated row
	    if (tableSelectedAllocation == null) {
	      return;
	    }
	    setNotifyFoldersDiagram(false);
	    allocationsTableModel.getBaseTable().setSelectedCell(allocationsTableModel.getPopulatedRowCount(), 0);
	    setNotifyFoldersDiagram(true);
	  }

  @Override
  public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button) {
  }
  
  // NavigatorTreeParent:
  
  @Override
  public boolean canChangeNavigatorTree() {
	// Tree changes need create permission and a navigator lock not held by another session.
	if (!dm.getAllocationSet().canCreateAllocations()) {
	  return false;
	}
	boolean lockedByAnother = CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),
	    dm.getAllocationSet().getNavigatorLock());
	if (lockedByAnother) {
	  return false;
	}
	return true;
  }

  @Override
  public ImageIcon getNavigatorObjectIcon() {
	return getApplication().getImageManager().getImageForObject("Allocation", 0);
  }

  @Override
  public String getNameForObject() {
	return getApplication().getLocalName("Allocation");
  }

  /**
   * The append row sits just past the populated rows; if its first cell is editable, a new
   * allocation can be added there.
   */
  private boolean canAppendAllocation() {
	int appendRow = allocationsTableModel.getPopulatedRowCount();
	return allocationsTableModel.isCellEditable(appendRow, 0);
  }

  @Override
  public boolean canAddNavigatorObjects() {
	return dm.getAllocationSet().canCreateAllocations() && canAppendAllocation();
	}

  @Override
  public boolean canAddNavigatorObject(String objectId) {
	if (!canAddNavigatorObjects()) {
	  return false;
	}
	// A temporary allocation with the requested id checks the id through edit(), then checks for
	// duplicates by indexOf in both the viewable and the non-viewable lists.
	Allocation allocation = new Allocation(objectId);
	if (!allocation.edit()) {
	  return false;
	}
	if (dm.getAllocationSet().getAllocations().indexOf(allocation) < 0 && 
	    dm.getAllocationSet().getNonViewableAllocations().indexOf(allocation) < 0) {
	  return true;
	}
	// The user is told the id is already in use before the add is refused.
	getApplication().Msg("Duplicate Allocation");
	return false;
  }

  @Override
  public NavigatorObject addNavigatorObject(String objectId, int nodeId) {
	if (!canAddNavigatorObject(objectId)) {
	  return null;
	}
	Allocation allocation = getAllocationsTableModel().createAllocation();
	allocation.setFolderId(nodeId);
	allocation.setAllocationId(objectId);
	allocation.setAllocationSeqNo(dm.getAllocationSet().getAllocations().size());
	dm.getAllocationSet().getAllocations().addElement(allocation);
	getAllocationsTableModel().setDirty(allocation);
	int i = dm.getAllocationSet().getAllocations().size()-1;
	// The flag stays off until rowObjectChanged has run, so the new node is not selected back in
	// the tree.
	setNotifyFoldersDiagram(false);
	getAllocationsTableModel().getBaseTable().setSelectedCell(i, 0);
	rowObjectChanged(allocation);
	setNotifyFoldersDiagram(true);
	return allocation;
  }

  @Override
  public NavigatorObject getPlaceholderNavigatorObject() {
	return new Allocation("");
  }

  @Override
  public boolean canDeleteNavigatorObject(NavigatorObject no) {
	if (no == null) {
	  return false;
	}
	int r = getAllocationsTableModel().getRowIndex(no);
	if (r < 0) {
	  return false;
	}
	return getAllocationsTableModel().canDeleteRow(r);
  }

  @Override
  public boolean deleteNavigatorObject(NavigatorObject no) {
	if (!canDeleteNavigatorObject(no)) {
	  return false;
	}
	int r = getAllocationsTableModel().getRowIndex(no);
	if (r < 0) {
	  return false;
	}
	// The deletion started from the tree, so notifications back to it are suppressed while the row
	// is removed.
	setNotifyFoldersDiagram(false);
	getAllocationsTableModel().deleteRow(r, false);
	setNotifyFoldersDiagram(true);
	return true;
  }

  @Override
  public void setNotifyNavigatorTree(boolean state) {
	// Lets the tree diagram switch the same guard flag used for table-to-tree notifications.
	setNotifyFoldersDiagram(state);
  }

  @Override
  public void buildAdditionalActions(JPopupMenu popup, JToolBar toolbar) {
	// Adds the execute action to the popup menu only; the toolbar is left unchanged.
	executeAction = new AllocationTreeExecutionAction(getApplication(), dm, getModule());
	popup.add(executeAction);
  }

  @Override
  public void setAdditionalActionStates(NavigatorTreeNode ntn) {
    // Enabled whenever a node is selected; this relies on buildAdditionalActions having created
    // the action first.
    executeAction.setEnabled(ntn != null);
  }
  
  @Override
  public boolean askPermissionToModifyNavigator() {
    // Always grants the tree permission to change.
    return true;
  }

}
