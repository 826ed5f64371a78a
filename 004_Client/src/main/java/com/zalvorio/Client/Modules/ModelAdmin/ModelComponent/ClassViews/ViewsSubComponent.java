/*
 * Builds and runs the views editor for one class. A header toolbar holds a back button, the
 * indicator panel and the class id. Below it, a card panel switches between two cards: a list
 * card, where a views table sits above tabs for note, related versions, dependencies and role/user
 * security, and a definition card. enter() reads the class from the data model, rebuilds the
 * component tree through initialize(), picks a start cell and registers the reload and duplicate
 * menu responders. exit() removes those responders, clears pending view state and unlocks the
 * class. Row changes feed rowObjectChanged, which pushes the chosen view into every detail model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViews;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * ==============================================================================
 * ViewsSubComponent.java
 * 
 * Provides a UI for browsing and editing of Views associated with a class of
 * objects. It contains both a list view of the Views and a view definition
 * editor.
 * ==============================================================================
 */
@SuppressWarnings("serial")
public class ViewsSubComponent extends ModelSubComponentBase implements ActionListener {
  /**
   * Shared data model that names the class whose views are edited and that does the locking,
   * unlocking and reloading of views.
   */
  private ModelAdminDataModel dm;

  // top level components
  private JLabel classNameLabel;
  /**
   * Created only when enter() finds another session holding the lock. A non-null value means the
   * indicator is already on the toolbar, which stops a second one from being added. exit() removes
   * it and resets it to null.
   */
  private LockedIndicator lockedLabel = null;
  private JToolBar topToolBar;
  /**
   * Tracks whether topToolBar is in the NORTH slot. switchDefinition removes the toolbar, and
   * enter() or a return to the list re-adds it only when this is false, so it is never added
   * twice.
   */
  private boolean topToolBarAttached = false;
  private JButton backButton;
  /**
   * Reassigned from dm.getClassForViews() on every enter(). rowObjectChanged reads it to decide
   * whether the note may be edited.
   */
  private ClassOutline selectedClass;

  // remaining class objects
  private JPanel componentPanel = null;
  private JPanel cardPanel;
  private JPanel viewsDetailsPanel;

  /**
   * Has two cards, "list" and "definitions". The names passed to show() in switchDefinition must
   * match those used in initialize().
   */
  private CardLayout cardController;
  /**
   * Recreated, along with the other table models and viewsTable, on every initialize(). References
   * obtained from an earlier call point at components that are no longer shown.
   */
  private ViewsTableModel viewsTableModel;
  private BaseTable viewsTable;
  private MenuTextArea note;
  private WiredTextArea wiredNote;
  private DependenciesTree dependenciesTree;
  private ViewDefinitionPanel viewDefinitionPanel;
  private VersionRelationshipsTableModel versionRelationshipsTableModel;
  private ViewSecurityRolesTableModel securityRolesTableModel;
  private ViewSecurityUsersTableModel securityUsersTableModel;

  /**
   * Constructor using application framework and parent module
   * 
   * @param application
   * @param modelAdminModule
   * @param dm
   */
  public ViewsSubComponent(Application application, ModelAdminModule modelAdminModule, ModelAdminDataModel dm) {
    super(application, modelAdminModule);
    this.dm = dm;

    // create the top level components
    topToolBar = new JToolBar();
    topToolBar.setRollover(true);
    topToolBar.setOrientation(SwingConstants.HORIZONTAL);
    topToolBar.setFloatable(false);

    // Setting minimum, maximum and preferred size to the same 20x20 keeps the toolbar layout from
    // stretching or shrinking the back button.
    Dimension buttonDim = new Dimension(20, 20);

    // create return (back) button
    ImageIcon backIcon = application.getImage(UIConstants.ARROW_PREV_SMALL);
    backButton = new ToolbarButton(backIcon);
    backButton.setRequestFocusEnabled(false);
    backButton.setMaximumSize(buttonDim);
    backButton.setMinimumSize(buttonDim);
    backButton.setPreferredSize(buttonDim);
    backButton.setToolTipText(application.getLocalName("Back to Class Definitions"));
    topToolBar.add(backButton);

    // indicators
    remove(getIndicatorPanel());
    topToolBar.add(ComponentFactory.createFixedSizeComponent(100, 20, getIndicatorPanel()));
    getIndicatorPanel().setBorder(null);

    // class name
    classNameLabel = ComponentFactory.createFixedSizeLabel("", 150, 20);
    classNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
    Font font = new Font("SansSerif", Font.BOLD, 14);
    classNameLabel.setFont(font);
    classNameLabel.setBorder(null);
    classNameLabel.setForeground(Color.gray);
    topToolBar.add(classNameLabel);

    // add the static components
    add(topToolBar, BorderLayout.NORTH);
    topToolBarAttached = true;

    // The back button is the only source that actionPerformed reacts to.
    backButton.addActionListener(this);
  }

  @Override
  public boolean save() {
    // Reports success without doing any work.
    return true;
  }

  /**
   * Called when the sub-component is entered
   */
  @Override
  public void enter() {
    // The toolbar can still be detached if the component was left while the definition card was
    // showing.
    if (!topToolBarAttached) {
      add(topToolBar, BorderLayout.NORTH);
      topToolBarAttached = true;
    }

    // The class is read again on each entry, so the label and lock check follow whatever class dm
    // currently names. getClassId is called on it directly, so it must not be null here.
    setSelectedClass(dm.getClassForViews());
    classNameLabel.setText("(" + getSelectedClass().getClassId() + ")");

    // Show who has the locked if another user has the lock before proceeding
    if (lockedLabel == null && CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), getSelectedClass())) {
      lockedLabel = new LockedIndicator(getSelectedClass().whoHasLock().getUser().toString(), getApplication());
      topToolBar.add(lockedLabel);
    }

    // Order matters here: initialize() creates viewsTable, and setTableInitialPos dereferences it,
    // so the table must exist before its position is set.
    super.enter();
    initialize();

    setTableInitialPos();

    // register the menu actions
    getModule().getMenuManager().addMenuItemResponder(126, this, true);

    // register duplicate
    getModule().getMenuManager().addMenuItemResponder(185, this, true);
  }

  /**
   * Initializes this sub panel
   */
  @Override
  public void initialize() {
    // initialize() discards and rebuilds the whole list and definition UI, so any unsaved state
    // held only in the old components is dropped.
    if (componentPanel != null) {
      remove(componentPanel);
    }

    componentPanel = new JPanel(new BorderLayout(0, 0));
    add(componentPanel, BorderLayout.CENTER);

    cardController = new CardLayout();
    cardPanel = new JPanel(cardController);
    componentPanel.add(cardPanel, BorderLayout.CENTER);

    JPanel viewsPanel = new JPanel(new BorderLayout());

    viewsTableModel = new ViewsTableModel(getApplication(), dm, getModule(), this);
    viewsTable = new BaseTable(viewsTableModel);
    // Limits input in column 0 to 80 characters and fixes row and header heights, matching the
    // other tables built below.
    viewsTable.setColumnInputLimit(0, 80);
    viewsTable.setRowHeight(20);
    viewsTable.setHeaderHeight(40);

    BaseTableAssembly viewsAssembly = new BaseTableAssembly(getApplication(), viewsTable);
    viewsPanel.add(viewsAssembly, BorderLayout.WEST);

    viewsAssembly.setMenuManager(getModule().getMenuManager());

    // The note starts read-only. rowObjectChanged makes it editable only for a selected view in an
    // editable class. Text is capped at 1000 characters.
    note = new MenuTextArea(getModule().getMenuManager());
    note.setEditable(false);
    note.setCharLimit(1000);
    note.setFont(new Font("SansSerif", Font.PLAIN, 12));
    // Binds the note to viewsTableModel, so updateComponentFromModel refreshes its text from the
    // model.
    wiredNote = new WiredTextArea(note, 600, viewsTableModel);

    JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 50, note);

    versionRelationshipsTableModel = new VersionRelationshipsTableModel(getApplication(), dm, getModule(), this);
    BaseTable versionRelationshipsTable = new BaseTable(versionRelationshipsTableModel);
    versionRelationshipsTable.setRowHeight(20);
    versionRelationshipsTable.setHeaderHeight(40);
    // With a null renderer, JTable falls back to its default renderer for the column's class in
    // column 0.
    versionRelationshipsTable.getColumnModel().getColumn(0).setCellRenderer(null);

    BaseTableAssembly versionRelationshipsAssembly = new BaseTableAssembly(getApplication(), versionRelationshipsTable);
    // Only the related-versions assembly drops its toolbar. The security assemblies keep theirs.
    versionRelationshipsAssembly.removeToolBar();
    JPanel versionRelationshipsPanel = new JPanel(new BorderLayout());
    versionRelationshipsPanel.add(versionRelationshipsAssembly, BorderLayout.WEST);

    dependenciesTree = new DependenciesTree(getApplication());

    securityRolesTableModel = new ViewSecurityRolesTableModel(getApplication(), dm, getModule(), this);
    BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
    securityRolesTable.setRowHeight(20);
    securityRolesTable.setHeaderHeight(40);

    BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
    JPanel securityRolesPanel = new JPanel(new BorderLayout());
    securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);

    securityUsersTableModel = new ViewSecurityUsersTableModel(getApplication(), dm, getModule(), this);
    BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
    securityUsersTable.setRowHeight(20);
    securityUsersTable.setHeaderHeight(40);

    BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
    JPanel securityUsersPanel = new JPanel(new BorderLayout());
    securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);

    // Tabs are added Roles first and Users second, and the setIconAt indices 0 and 1 rely on that
    // order.
    JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
    stp.setTabPlacement(JTabbedPane.TOP);
    stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
    stp.add(getApplication().getLocalName("Users"), securityUsersPanel);
    stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
    stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));
    
    JPanel sp = new JPanel(new BorderLayout(0, 0));
    sp.add(stp, BorderLayout.WEST);

    viewsDetailsPanel = new JPanel(new BorderLayout());

	JTabbedPane viewsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
	viewsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
	viewsTabbedPane.setFont(getApplication().getStandardFont());

	viewsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
	viewsTabbedPane.add(getApplication().getLocalName("Related Versions"), versionRelationshipsPanel);
	viewsTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
	viewsTabbedPane.add(getApplication().getLocalName("Security"), sp);

	// Icon indices 0 to 3 follow the add order above. Reordering the tabs means reordering these
	// calls too.
	viewsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.NOTE)); // Note
	viewsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.VERSION_SMALL)); // Related versions
	viewsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL)); // Dependencies
	viewsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.SECURITY_SMALL)); // Security

	viewsDetailsPanel.add(viewsTabbedPane, BorderLayout.WEST);

    // The views table is on top and the details are below. A resize weight of 1 gives all extra
    // height to the table.
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewsPanel, viewsDetailsPanel);
    splitter.setResizeWeight(1.d);

    viewDefinitionPanel = new ViewDefinitionPanel(getApplication(), this, dm);

    // The names given here are the ones that switchDefinition passes to the card layout.
    cardPanel.add(splitter, "list");
    cardPanel.add(viewDefinitionPanel, "definitions");

    // Puts the details into the empty state until a row is chosen: title "View", read-only note,
    // empty dependency tree and no view in the detail models.
    rowObjectChanged(null);
  }

  /**
   * Called when the selected class view changes
   * 
   * @param view
   */
  public void rowObjectChanged(View view) {
    // For example, a view whose id is "Summary" gives the border title "View Summary", with the
    // first word localized.
    String title;
    if (view == null) {
      title = getApplication().getLocalName("View");
    } else {
      title = getApplication().getLocalName("View") + " " + view.getViewId();
    }
    TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
    border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
    border.setTitleColor(Color.blue);
    viewsDetailsPanel.setBorder(border);

    // can only edit note if class is editable and can modify views
    boolean cEditable = dm.isClassEditable(getSelectedClass()) && getSelectedClass().canModifyViews();
    // Editing is reset to off first, so switching from an editable row to none or to a locked
    // class leaves the note read-only.
    note.setEditable(false);
    if (view != null && note != null && cEditable) {
      note.setEditable(true);
    }
    // Refreshes the note text from the model for the newly selected row.
    wiredNote.updateComponentFromModel();

    versionRelationshipsTableModel.setView(view);

    // With no view, an empty id and an empty vector clear the tree instead of leaving the previous
    // view's dependencies.
    if (view != null) {
      dependenciesTree.setTreeData("View", view.getViewId(), view.getDependencies());
    } else {
      dependenciesTree.setTreeData("View", "", new Vector<>());
    }
    securityRolesTableModel.setView(view);
    securityUsersTableModel.setView(view);

    // set menu states
    setMenuStates();
  }

  /**
   * Switches the editing pane between list and view definitions
   * 
   * @param view
   */
  public void switchDefinition(View view) {
    // Finishes any cell edit in progress in the views table before the visible card changes.
    viewsTableModel.getBaseTable().endEdit();

    // A null view means return to the list card. A non-null view opens the definition editor for
    // that view.
    if (view == null) {

      // add the toolbar back
      if (!topToolBarAttached) {
        add(topToolBar, BorderLayout.NORTH);
        topToolBarAttached = true;
      }

      // add the toolbar menu items
      getModule().getMenuManager().addMenuItemResponder(126, this, true);
      cardController.show(cardPanel, "list");
    } else {

      // remove the refresh menu item
      getModule().getMenuManager().removeMenuItemResponder(126);

      getApplication().setCursorWait();

      // remove the toolbar, the view panel will provide it's own
      remove(topToolBar);
      topToolBarAttached = false;

      // The wait cursor stays on while the card switches and the definition panel loads the view.
      cardController.show(cardPanel, "definitions");
      viewDefinitionPanel.setView(view);

      getApplication().setCursorDefault();
    }
  }

  /**
   * Called to end editing of a table cell
   */
  @Override
  public void endEditing() {
    // viewsTable exists only after the first initialize(), hence the null guard. cancelEdit drops
    // the value being typed rather than keeping it.
    if (viewsTable != null) {
      viewsTable.cancelEdit();
    }
  }

  /**
   * @see com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ModelSubComponent#canExit()
   */
  @Override
  public boolean canExit() {
    // Cancels any cell edit before the base class decides whether leaving is allowed.
    endEditing();
    return super.canExit();
  }

  /**
   * Called prior to exiting the sub-panel, this method unregisters the panel's
   * menu responders, calls the super and unlocks the class.
   */
  @Override
  public void exit() {
    // Removing the indicator lets the next enter() check the lock again for whichever class is
    // current then.
    if(lockedLabel != null) {
      topToolBar.remove(lockedLabel);
      lockedLabel = null;    
    }

    // Unregisters both reload (126) and duplicate (185), matching the two registrations in
    // enter().
    getModule().getMenuManager().removeMenuItemResponder(126);
    getModule().getMenuManager().removeMenuItemResponder(185);
    super.exit();

    // Pending changes are abandoned on exit: the dirty flag is cleared here and the list of
    // deleted views is emptied after the unlock.
    dm.setViewsDirty(false);

    // unlock the class
    getApplication().setMessageBarMessage("Unlocking class for Views...");
    getApplication().setCursorWait();
    dm.unlockClass(dm.getClassForViews());
    dm.getClassForViews().getDeletedViews().removeAllElements();
    getApplication().setCursorDefault();
    getApplication().setMessageBarReset();
    super.exit();
  }

  /**
   * Implementation of MenuItemResponder
   * 
   * @see com.zalvorio.Client.Modules.MenuItemResponder#menuSelected(java.awt.event.ActionEvent,
   *      int)
   */
  @Override
  public void menuSelected(ActionEvent e, int actionId) {
    switch (actionId) {
    // Reload: if canExit() refuses, nothing changes. Otherwise the dirty flag and deleted views
    // are cleared, the class is unlocked, its views are loaded again from dm, and the table
    // selection is re-established.
    case 126:

      // make the user report any unsaved changes
      if (!canExit()) {
        return;
      }

      // load the class views
      getApplication().setMessageBarMessage("Reloading views...");
      getApplication().setCursorWait();
      dm.setViewsDirty(false);
      dm.getClassForViews().getDeletedViews().removeAllElements();

      dm.unlockClass(dm.getClassForViews());
      dm.loadViews(dm.getClassForViews());

      setTableInitialPos();

      getApplication().setCursorDefault();
      getApplication().setMessageBarReset();
      break;
    // Duplicates the selected view. setMenuStates enables this item only when canDuplicateView()
    // is true.
    case 185:
      duplicateView();
      break;
    default:
    }
  }

  /**
   * Initializes the table model with the table positon reset
   */
  public void setTableInitialPos() {
	// The selection is captured before the sort reset and data-change event, which can disturb it.
	int sr = viewsTable.getSelectedRow();
	int sc = viewsTable.getSelectedColumn();

	viewsTable.getBaseTableModel().resetSort();
	viewsTable.getBaseTableModel().fireTableDataChanged();

	// Falls back to cell (0,0) when there was no selection or the old row is past the populated
	// rows. For example, a saved row 5 with 3 populated rows gives (0,0), while a saved (1,2) with
	// 3 populated rows is restored as (1,2).
	if (sr < 0 || sc < 0 || sr >= viewsTableModel.getPopulatedRowCount()) {
		viewsTable.setSelectedCell(0, 0);
	} else {
		viewsTable.setSelectedCell(sr, sc);
	}

	// Gives the table keyboard focus so navigation works straight after entry or reload.
	viewsTable.requestFocusInWindow();
  }

  /**
   * Returns the Icon for this component
   * 
   * @return ImageIcon
   */
  @Override
  public ImageIcon getImageIcon() {
    return getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL);
  }

  /**
   * Returns the ID of this component
   * 
   * @return String
   */
  @Override
  public String getId() {
    // A fixed, unlocalized id, unlike getDisplayName, which goes through getLocalName.
    return "Views";
  }

  /**
   * Returns the DisplayName of this component
   * 
   * @return String
   */
  @Override
  public String getDisplayName() {
    return getApplication().getLocalName("Views");
  }

  /**
   * Implementation of ActionListener
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // If canExit() refuses, the user stays here. Otherwise control passes to the module's task
    // switch, which the tooltip describes as going back to class definitions.
    if (actionEvent.getSource().equals(backButton)) {
      if (!canExit())
        return;
      getModelAdminModule().taskMenuSelected(0, 2, null);
    }
  }

  /**
   * @return the dm
   */
  public ModelAdminDataModel getDm() {
    return dm;
  }

  /**
   * @return the selectedClass
   */
  public ClassOutline getSelectedClass() {
    return selectedClass;
  }

  /**
   * @param selectedClass
   *          the selectedClass to set
   */
  public void setSelectedClass(ClassOutline selectedClass) {
    this.selectedClass = selectedClass;
  }

  /**
   * @return the viewsTableModel
   */
  public ViewsTableModel getViewsTableModel() {
    return viewsTableModel;
  }

  /**
   * @return the dependencies Tree
   */
  public DependenciesTree getDependenciesTree() {
    return dependenciesTree;
  }
  
  /*
   * Sets the state of menus
   */
  private void setMenuStates() {
    // The duplicate item is enabled exactly when canDuplicateView() allows it.
    boolean state = canDuplicateView();
    getModule().getMenuManager().setMenuItemState(185, state);
  }

  /**
   * Duplicate is only possible when a populated row is selected.
   * 
   * @return true if the selected row can be duplicated
   */
  private boolean canDuplicateView() {

    // must have a row selected
    int row = viewsTableModel.getSelectedRow();
    // Rows at or beyond getPopulatedRowCount hold no view. With 4 populated rows, a selected row
    // of 4 or -1 returns false and row 3 returns true.
    if (row < 0 || row >= viewsTableModel.getPopulatedRowCount()) {
      return false;
    }
    return true;
  }

  /**
   * Duplicates view selected in views table. Note this is triggered from the menu item and not from this class.
   */
  private void duplicateView() {
    if (!canDuplicateView()) {
      return;
    }

    // The selected row's object is cast to View to serve as the source for the copy.
    View sourceView = (View) viewsTableModel.getRowObject(viewsTableModel.getSelectedRow());

    // determine existing class views
    Vector<View> existingViews = new Vector<View>();
    if (dm.getClassForViews() != null) {
      existingViews.addAll(dm.getClassForViews().getViews());
    }

    // create the dialog
    DuplicateDialog dlg =
        new DuplicateDialog(
            getApplication().getAppFrame(), 
            getApplication(), 
            viewsTableModel.getBaseTable().getAssembly().getScrollPane().getViewport(), 
            getImageIcon(),
            "View", 
            sourceView, 
            80, 
            existingViews, 
            true);
    dlg.setVisible(true);

    // check for cancelation
    if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK) {
      return;
    }

    // paint now
    getApplication().repaintAppPanelNow();

    // do the duplication
    getApplication().setMessageBarMessage("Duplicating View...");
    getApplication().setCursorWait();

    // create a new view
    View newView = viewsTableModel.createView();
    newView.setViewId(dlg.getDuplicateObjectId());
    // Version relationships and dependencies are added by reference, so both views share those
    // element objects. Only the list holding them is separate.
    newView.getVersionRelationships().addAll(sourceView.getVersionRelationships());
    newView.setComment(new String(sourceView.getComment()));
    newView.getDependencies().addAll(sourceView.getDependencies());
    try {
		// Each security entry is cloned and bound to newView, and an entry equal to one already
		// present is skipped, so the copy has no duplicate entries.
		for (ObjectSecurity os : sourceView.getRoleSecurity()) {
			ObjectSecurity osn = os.clone(newView);
			if (!newView.getRoleSecurity().contains(osn))
				newView.getRoleSecurity().add(osn);
		}
		for (ObjectSecurity os : sourceView.getUserSecurity()) {
			ObjectSecurity osn = os.clone(newView);
			if (!newView.getUserSecurity().contains(osn))
				newView.getUserSecurity().add(os.clone(newView));
		}
        // The view definition is cloned for newView. If cloning throws, the trace is printed and
        // newView is still added with whatever was copied before the exception.
        newView.setViewDefinition(sourceView.getViewDefinition().clone(newView));
    } catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
    }

    // add the new list to the view list
    sourceView.getClassOutline().getViews().add(newView);
    Collections.sort(sourceView.getClassOutline().getViews());

    viewsTableModel.fireTableDataChanged();
    // The index is looked up after sorting and the data-change event, then used to select that
    // row.
    int i = sourceView.getClassOutline().getViews().indexOf(newView);
    viewsTableModel.getBaseTable().getSelectionModel().setSelectionInterval(i, i);
    // Marks the new view as dirty so it counts as a pending change.
    viewsTableModel.setDirty(newView);

    // Scrolls the table so the new row's first cell is visible.
    Rectangle rc = viewsTableModel.getBaseTable().getCellRect(i, 0, false);
    viewsTableModel.getBaseTable().scrollRectToVisible(rc);

    getApplication().setCursorDefault();
    getApplication().setMessageBarReset();
  }
}
