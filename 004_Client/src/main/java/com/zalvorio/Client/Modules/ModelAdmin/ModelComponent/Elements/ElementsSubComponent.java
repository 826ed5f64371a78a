/*
 * Builds the Elements screen of the model admin module. An elements table sits on top of a
 * vertical split, and below it a tabbed detail area shows details, note, related elements, related
 * trees, dependencies and security roles and users for the selected element. rowObjectChanged is
 * the hub: it retitles the detail border and pushes the given element, or null, into every detail
 * view. enter loads elements through the shared data model and registers this component for menu
 * action 126, which menuSelected handles as a reload. exit unregisters that action, clears the
 * dirty flag and unlocks elements. Reload and switchElementItems both call canExit first and stop
 * if it refuses.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

public class ElementsSubComponent extends ModelSubComponentBase {
    /**
     * Shared data model used for loading, unlocking, editability checks and the deleted-element
     * list; every table model built in initialize receives it.
     */
    private ModelAdminDataModel dm;
    private ElementsTableModel elementsTableModel;
    private BaseTable elementsTable;
    private MenuTextArea note;
    private WiredTextArea wiredNote;
    /**
     * Holds the detail tabs and carries the titled border that rowObjectChanged replaces on each
     * call.
     */
    private JPanel elementsDetailsPanel;
    private ElementDetailsPanel elementDetailsPanel;
    private ElementRelationshipsTableModel elementRelationshipsTableModel;
    private TreeRelationshipsTableModel treeRelationshipsTableModel;
    private DependenciesTree dependenciesTree;
    private ElementSecurityRolesTableModel securityRolesTableModel;
    private ElementSecurityUsersTableModel securityUsersTableModel;

    /**
     * dm is assigned before initialize because initialize passes it to every table model; swapping
     * the two lines would hand them null.
     */
    public ElementsSubComponent( Application app, ModelAdminModule module, ModelAdminDataModel dm ) {
        super( app, module );
        this.dm = dm;
        initialize();
    }

    /**
     * Does no work and always reports success.
     */
    public boolean save() {
        return true;
    }

    public void initialize() {
        // Main components
        JPanel elementsPanel = new JPanel( new BorderLayout() );

        elementsTableModel = new ElementsTableModel( getApplication(), dm, getModule(), this );
        elementsTable = new BaseTable( elementsTableModel );
        elementsTable.setColumnInputLimit( 0, 40 );
        elementsTable.setRowHeight( 20 );
        elementsTable.setHeaderHeight( 40 );

        BaseIconHeaderRenderer bihr =
                new BaseIconHeaderRenderer( getApplication(), elementsTable, elementsTableModel,
                        getApplication().getImage( UIConstants.LOCKED_SMALL ),
                        getApplication().getLocalName( "Locked by another session" ) );
        // Puts the locked-icon header on column index 5, so the elements model must expose at
        // least six columns.
        TableColumn tc = elementsTable.getColumnModel().getColumn( 5 );
        tc.setHeaderRenderer( bihr );

        BaseTableAssembly elementsAssembly = new BaseTableAssembly( getApplication(), elementsTable );
        elementsPanel.add( elementsAssembly, BorderLayout.WEST );
        elementsAssembly.setMenuManager( getModule().getMenuManager() );

        // Element relationship.
        elementRelationshipsTableModel =
                new ElementRelationshipsTableModel( getApplication(), dm, getModule(), this );
        BaseTable elementRelationshipsTable = new BaseTable( elementRelationshipsTableModel );
        elementRelationshipsTable.setRowHeight( 20 );
        elementRelationshipsTable.setHeaderHeight( 40 );
        // A null renderer makes JTable fall back to its default renderer for the column's class.
        elementRelationshipsTable.getColumnModel().getColumn( 0 ).setCellRenderer( null );
        BaseTableAssembly elementRelationshipsAssembly =
                new BaseTableAssembly( getApplication(), elementRelationshipsTable );
        // Unlike the elements and security assemblies, the two relationship assemblies show no
        // toolbar.
        elementRelationshipsAssembly.removeToolBar();

        JPanel elementRelationshipsPanel = new JPanel( new BorderLayout() );
        elementRelationshipsPanel.add( elementRelationshipsAssembly, BorderLayout.WEST );

        // Tree relationship.
        treeRelationshipsTableModel =
                new TreeRelationshipsTableModel( getApplication(), dm, getModule(), this );
        BaseTable treeRelationshipsTable = new BaseTable( treeRelationshipsTableModel );
        treeRelationshipsTable.setRowHeight( 20 );
        treeRelationshipsTable.setHeaderHeight( 40 );
        treeRelationshipsTable.getColumnModel().getColumn( 0 ).setCellRenderer( null );
        BaseTableAssembly treeRelationshipsAssembly =
                new BaseTableAssembly( getApplication(), treeRelationshipsTable );
        treeRelationshipsAssembly.removeToolBar();

        JPanel treeRelationshipsPanel = new JPanel( new BorderLayout() );
        treeRelationshipsPanel.add( treeRelationshipsAssembly, BorderLayout.WEST );

        // Element detail panel.
        note = new MenuTextArea( getModule().getMenuManager() );
        // The note starts read-only; rowObjectChanged makes it editable only when the element is
        // non-null and editable.
        note.setEditable( false );
        note.setCharLimit( 1000 );
        note.setFont( new Font( "SansSerif", Font.PLAIN, 12 ) );
        wiredNote = new WiredTextArea( note, 600, elementsTableModel );
        // Wraps the note in a scroller with a fixed size of 527 by 150.
        JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea( 527, 150, note );

        dependenciesTree = new DependenciesTree( getApplication() );

        // Add security panels
        securityRolesTableModel = new ElementSecurityRolesTableModel( getApplication(), dm, getModule(), this );
        BaseTable securityRolesTable = new BaseTable( securityRolesTableModel );
        securityRolesTable.setRowHeight(20);
        securityRolesTable.setHeaderHeight(40);
        BaseTableAssembly securityRolesAssembly = new BaseTableAssembly( getApplication(), securityRolesTable );
        JPanel securityRolesPanel = new JPanel( new BorderLayout() );
        securityRolesPanel.add( securityRolesAssembly, BorderLayout.WEST );

        securityUsersTableModel = new ElementSecurityUsersTableModel( getApplication(), dm, getModule(), this );
        BaseTable securityUsersTable = new BaseTable( securityUsersTableModel );
        securityUsersTable.setRowHeight(20);
        securityUsersTable.setHeaderHeight(40);
        BaseTableAssembly securityUsersAssembly = new BaseTableAssembly( getApplication(), securityUsersTable );
        JPanel securityUsersPanel = new JPanel( new BorderLayout() );
        securityUsersPanel.add( securityUsersAssembly, BorderLayout.WEST );

        JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
        stp.setTabPlacement(SwingConstants.TOP );
        stp.add( getApplication().getLocalName( "Roles" ), securityRolesPanel );
        stp.add( getApplication().getLocalName( "Users" ), securityUsersPanel );

        // Icon indices follow the add order above, 0 for Roles and 1 for Users.
        stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
        stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));

        JPanel sp = new JPanel( new BorderLayout(0, 0) );
        sp.add( stp, BorderLayout.WEST );

        elementsDetailsPanel = new JPanel( new BorderLayout() );
        // Scroll tab layout keeps the six tabs in a single row instead of wrapping them.
        JTabbedPane elementsTabbedPane = new JTabbedPane( SwingConstants.TOP );
        elementsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        // Use the application's standard font for the tab labels.
        elementsTabbedPane.setFont( Application.getStandardFont() );

        elementDetailsPanel = new ElementDetailsPanel(getApplication(), elementsTableModel );
        elementsTabbedPane.add( getApplication().getLocalName( "Details" ), new JScrollPane( elementDetailsPanel ) );
        elementsTabbedPane.add( getApplication().getLocalName( "Note" ), noteScroller );
        elementsTabbedPane.add( getApplication().getLocalName( "Related Elements" ), elementRelationshipsPanel );
        elementsTabbedPane.add( getApplication().getLocalName( "Related Trees" ), treeRelationshipsPanel );
        elementsTabbedPane.add( getApplication().getLocalName( "Dependencies" ), new JScrollPane( dependenciesTree ) );
        elementsTabbedPane.add( getApplication().getLocalName( "Security" ), sp );

        // Indices 0 to 5 match the six tabs in the order they were added, so inserting or
        // reordering a tab means renumbering these calls.
        elementsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
        elementsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
        elementsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.ELEMENT_RELATED_SMALL));
        elementsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.TREE_SMALL));
        elementsTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
        elementsTabbedPane.setIconAt(5, getApplication().getImage(UIConstants.SECURITY_SMALL));

        elementsDetailsPanel.add( elementsTabbedPane, BorderLayout.WEST );

        // Update elements detail panel and security
        rowObjectChanged( null );
        JSplitPane splitter = new JSplitPane( JSplitPane.VERTICAL_SPLIT, elementsPanel, elementsDetailsPanel );
        // A weight of 0.5 gives the table and the detail area equal shares of any extra height.
        splitter.setResizeWeight( 0.5 );
        this.add( splitter, BorderLayout.CENTER );
    }

    public void endEditing() {
        // Discards an edit in progress; canExit uses endEdit instead, which commits it.
        elementsTable.cancelEdit();
    }

    /**
     *  Load Elements.
     */
    public void enter() {
        // The data load runs between the wait cursor and the message-bar reset, so the user sees
        // feedback for its whole duration.
        getApplication().setMessageBarMessage( "Loading elements..." );
        getApplication().setCursorWait();
        dm.loadElements();
        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();

        super.enter();
        // Runs after the base enter and after the fresh load, so the selection is placed on the
        // newly loaded rows.
        setTableInitialPos();
        // Register for the reload menu action.
        getModule().getMenuManager().addMenuItemResponder( 126, this, true );
    }

    /**
     *  Set Table cursor to initial position.
     */
    public void setTableInitialPos() {
        // Preserve and restore table row and cell positions.
        int sr = elementsTable.getSelectedRow();
        // Only a position is kept, not an element: after resetSort and the data refresh, row sr
        // may hold a different element.
        int sc = elementsTable.getSelectedColumn();
        elementsTable.getBaseTableModel().resetSort();
        elementsTable.getBaseTableModel().fireTableDataChanged();

        // For example, a saved selection at row 7, column 2 with only 5 populated rows fails sr <
        // 5 and falls back to 0, 0; no selection (-1) also falls back.
        if ( sr >= 0 && sc >= 0 && sr < elementsTableModel.getPopulatedRowCount() ) {
            elementsTable.setSelectedCell( sr, sc );
        } else {
            elementsTable.setSelectedCell( 0, 0 );
        }

        // Focus returns to the table so keyboard navigation works right after a load or reload.
        elementsTable.requestFocusInWindow();
    }

    public boolean canExit() {
        // Force any currently editing fields to update model.
        elementsTable.endEdit();

        // The base check runs only after endEdit, so it sees the committed value of any edit that
        // was in progress.
        boolean can = super.canExit();

        return can;
    }

    public void exit() {
        // Removes the responder for action 126 that enter registered, so a reload cannot fire
        // after leaving.
        getModule().getMenuManager().removeMenuItemResponder( 126 );

        // Pending changes are dropped here rather than saved; save does nothing.
        dm.setElementsDirty( false );

        // Releases element locks and empties the deleted-element list on leaving.
        unlockAll();
        super.exit();
    }

    private void unlockAll() {
        getApplication().setMessageBarMessage( "Unlocking elements..." );
        // Unlocks before the deleted list is emptied, so deleted elements are still in the list
        // while unlocking runs.
        dm.unlockElements();

        // Clean up deleted elements.
        dm.getElementSet().getDeletedElements().removeAllElements();

        getApplication().setMessageBarReset();
    }

    public ImageIcon getImageIcon() {
        return getApplication().getImage( UIConstants.ELEMENT_SMALL );
    }

    public String getId() {
        // A fixed, unlocalized key, unlike getDisplayName which passes the same word through
        // getLocalName.
        return "Elements";
    }

    public String getDisplayName() {
        return getApplication().getLocalName( "Elements" );
    }

    public boolean isCurrentElementEditable() {
        // Returns false when the table model does not exist yet.
        if (elementsTableModel == null) return false;

        int row = elementsTableModel.getSelectedRow();
        // For example, with 4 populated rows, selected row 4 or -1 gives false without reading a
        // row object.
        if ( row < 0 || row >= elementsTableModel.getPopulatedRowCount()) return false;

        // Get element from row.
        Element el = ( Element ) elementsTableModel.getRowObject( row );
        if ( el == null ) return false;

        // Editable Status.
        return dm.isElementEditable( el );
    }

    public void rowObjectChanged( Element el ) {
        // Update Element detail panel.
        String title;
        // A null element gives the bare localized word; an element whose id is E12 gives that word
        // followed by " E12".
        if ( el == null ) {
            title = getApplication().getLocalName( "Element" );
        } else {
            title = getApplication().getLocalName( "Element" ) + " " + el.getElementId();
        }

        TitledBorder border = new TitledBorder(
                BorderFactory.createLineBorder( Color.lightGray, 1 ), title );
        border.setTitleFont( new Font( "SansSerif", Font.PLAIN, 11 ) );
        border.setTitleColor( Color.blue );
        elementsDetailsPanel.setBorder(border);

        // Change registration is switched off while the detail panel is refilled from the model
        // and back on afterwards; keep the refill between the two calls.
        elementsTableModel.registerChange( false );
        elementDetailsPanel.updateComponentsFromModel();
        elementDetailsPanel.setComponentStates( null );
        elementsTableModel.registerChange( true );

        // Called even for a null element; the result is used only in the non-null branch below.
        boolean elEditable = dm.isElementEditable( el );

        elementRelationshipsTableModel.setElement( el );
        treeRelationshipsTableModel.setElement( el );

        if (el != null){
            // With no element, the dependency tree gets an empty id and an empty vector, leaving
            // it blank.
            dependenciesTree.setTreeData("Element", el.getElementId(), el.getDependencies());
        } else {
            dependenciesTree.setTreeData("Element", "", new Vector<>());
        }

        // The note is first reset to read-only, so moving from an editable element to a read-only
        // one or to null leaves it locked.
        note.setEditable(false);

        if (el != null) {
            if (note != null) {
                if (elEditable) {
                    note.setEditable(true);
                }
            }
        }
        // Refreshed after editability is set, so the note shows the new element's text with the
        // right editable state.
        wiredNote.updateComponentFromModel();

        // Check for display security
        securityRolesTableModel.setElement( el );
        // Both security models receive the same element as the other views, including null.
        securityUsersTableModel.setElement( el );
    }

    public ElementsTableModel getElementsTableModel() {
        return elementsTableModel;
    }

    public DependenciesTree getDependenciesTree (){
        return dependenciesTree;
    }

    public void menuSelected( ActionEvent e, int actionId ) {
        // 126 is the same action id that enter registers and exit removes.
        if ( actionId == 126 ) {
            // Save any edits and update changes from table to model.
            if (!canExit()) {
                // If the base check refuses, the reload is abandoned before anything is cleared,
                // unlocked or loaded.
                return;
            }
            getApplication().setMessageBarMessage("Reloading elements...");
            getApplication().setCursorWait();

            // Mirrors exit and then enter: the dirty flag and deleted list are cleared and locks
            // released before fresh data is loaded and the selection restored.
            dm.setElementsDirty(false);

            // Clean up deleted elements.
            dm.getElementSet().getDeletedElements().removeAllElements();

            // Unlock and reload.
            dm.unlockElements();
            dm.loadElements();
            setTableInitialPos();

            getApplication().setCursorDefault();
            getApplication().setMessageBarReset();
        }
    }

    /**
     * Change the Element object for Element Items.
     * @param el The element.
     */
    public void switchElementItems( Element el ) {
        // Null or changed elements are ignored, so unsaved edits are never carried into the items
        // view.
        if ( el == null || el.isChanged() ) {
            return; // Can't switch Items for a changed element.
        }

        // Check we can exit first.
        if (!canExit()) {
            return;
        }

        // Set Element Items if necessary.
        int i = dm.getElementSet().getElements().indexOf(el);

        // Element may not be in the loaded set.
        if ( i < 0 ) {
            return;
        }

        // Retain-lock is set on this instance while its items load and the module switches tasks,
        // then cleared at the end of the method.
        Element elementForItems = dm.getElementSet().getElements().elementAt(i);
        elementForItems.setRetainLock(true);
        dm.setElementForItems(elementForItems);

        getApplication().setMessageBarMessage( "Loading element items..." );
        getApplication().setCursorWait();

        elementForItems.setLoadDependenciesForItems( true );
        dm.loadElementItems( elementForItems, true, 3 );

        // Called while the wait cursor is still shown; the cursor and message bar are reset only
        // after it returns.
        getModelAdminModule().taskMenuSelected( 0, 4, null );

        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();

        elementForItems.setRetainLock(false);
    }
}
