/*
 * Builds and runs the Calculations screen of the model admin module: a vertical split with a list
 * or folder tree on top and a tabbed details area below. The calculations table model is the hub:
 * its row changes reach rowObjectChanged, which pushes the selected calculation into the note,
 * dependencies, controls, security and execute panels. Its change events reach stateChanged, which
 * mirrors adds, removes, updates and reorders into the folders diagram. Selections made in either
 * the list or the tree are copied to the other, and the notifyFoldersDiagram flag is switched off
 * around those copies so they do not bounce back. enter loads data and registers the reload and
 * duplicate menu responders, and exit removes them and releases the calculation locks.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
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
 * 
 * Calculations list and details
 * 
 */

public class CalculationsSubComponent extends ModelSubComponentBase implements ChangeListener, TableRowChangeResponder,
        NavigatorTreeListener, NavigatorTreeParent {
    /**
     * Shared model admin data that holds the calculation set, the lock state and the dirty flag.
     * Every load, edit check and unlock in this class goes through it.
     */
    private ModelAdminDataModel dm;

    /**
     * Backs the main list and is the single source for the current selection. The table, wiring,
     * execute panel and folder callbacks all read and write rows through it.
     */
    private CalculationsTableModel calculationsTableModel;
    private BaseTable calculationsTable;
    private MenuTextArea note;
    private WiredTextArea wiredNote;

    // layout
    private JPanel calculationsDetailsPanel;
    private DependenciesTree dependenciesTree;
    private CalculationSecurityRolesTableModel securityRolesTableModel;
    private CalculationSecurityUsersTableModel securityUsersTableModel;
    private JTabbedPane calculationsTabbedPane;
    private JTabbedPane viewTabbedPane;
    private CalculationControlsPanel calculationControlsPanel;
    private CalculationExecutePanel calculationExecutePanel;

    // folders
    private CalculationWiredDataModel wiring;
    private JPanel foldersPanel;
    private NavigatorTreeDiagram foldersDiagram;
    private LockedIndicator foldersLockIndicator;
    /**
     * When false, list selection and table change events are not passed to the folders diagram. It
     * is cleared only briefly while the tree itself drives the table, and set back to true
     * straight after.
     */
    private boolean notifyFoldersDiagram = true;
    /**
     * Created in buildAdditionalActions, so it stays null until the folders diagram asks for its
     * extra popup actions.
     */
    private CalculationTreeExecutionAction executeAction;

    /**
     * Builds the whole component tree at construction time. The data itself is loaded later, in
     * enter.
     */
    public CalculationsSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm) {
        super(application, module);
        this.dm = dm;
        initialize();
    }

    @Override
    public void initialize() {
        // main calculations list ---------------------------------------------------------------------------------------

        // calculations list
        JPanel calculationsPanel = new JPanel(new BorderLayout());
        // The model is given this sub component so it can call back into it, for example through
        // rowObjectChanged when the selected row changes.
        calculationsTableModel = new CalculationsTableModel(getApplication(), dm, getModule(), this);

        // Change events from the table model arrive in stateChanged. Its OperationChangeEvent
        // branch copies them into the folders tree.
        calculationsTableModel.addChangeListener(this);
        calculationsTable = new BaseTable(calculationsTableModel);
        // Column 0 accepts at most 40 characters of input.
        calculationsTable.setColumnInputLimit(0, 40);
        calculationsTable.setRowHeight(20);
        calculationsTable.setHeaderHeight(40);
        // Single interval selection still allows a run of rows. Yet getCurrentCalculation and
        // canDuplicateCalculation use only the selected row that the model reports.
        calculationsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        BaseIconHeaderRenderer lkhr = new BaseIconHeaderRenderer(getApplication(), calculationsTable,
                calculationsTableModel, getApplication().getImage(UIConstants.LOCKED_SMALL), getApplication()
                        .getLocalName("Locked by another session"));

        BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), calculationsTable,
                calculationsTableModel,
                getApplication().getImage(UIConstants.PROGRESS_1), getApplication()
                        .getLocalName("Executing"));

        // Columns 3 and 4 get icon headers in place of text: a lock icon for "locked by another
        // session" and a progress icon for "executing".
        calculationsTable.getColumnModel().getColumn(3).setHeaderRenderer(lkhr);
        calculationsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);

        BaseTableAssembly calculationsAssembly = new BaseTableAssembly(getApplication(), calculationsTable);
        calculationsPanel.add(calculationsAssembly, BorderLayout.WEST);
        calculationsAssembly.setMenuManager(getModule().getMenuManager());

        // The up and down buttons must exist before they can be read back and added to the toolbar
        // after a separator.
        calculationsTableModel.createUpDownButtons();
        JToolBar tb = calculationsAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(calculationsTableModel.getMoveUp());
        tb.add(calculationsTableModel.getMoveDown());

        // create an invisible data model to pass values from the list to the details panel (mainly used to trigger changes
        // to a calculation's note)
        wiring = new CalculationWiredDataModel(dm, calculationsTableModel);

        // calculation notes widget - this is passed values from the details panel and automatically detects changes (this
        // should ideally be done by a data model...)
        note = new MenuTextArea(getModule().getMenuManager());
        note.setEditable(false);
        note.setCharLimit(1000);
        note.setFont(new Font("SansSerif", Font.PLAIN, 12));
        // Binds the note text area to the wiring model, so that updateComponentFromModel in
        // rowObjectChanged can refresh the text when the selection changes.
        wiredNote = new WiredTextArea(note, 600, wiring);
        // Keeps the note at a fixed 527 by 100 size inside its scroller.
        JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);

        // calculation details panel -------------------------------------------------------------------------------------

        // calculation controls and general details
        calculationControlsPanel = new CalculationControlsPanel(getApplication(), wiring, dm);

        // dependencies
        dependenciesTree = new DependenciesTree(getApplication());

        // security panels
        securityRolesTableModel = new CalculationSecurityRolesTableModel(getApplication(), dm, getModule(), this);
        BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
        securityRolesTable.setRowHeight(20);
        securityRolesTable.setHeaderHeight(40);
        BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
        JPanel securityRolesPanel = new JPanel(new BorderLayout());
        securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);

        securityUsersTableModel = new CalculationSecurityUsersTableModel(getApplication(), dm, getModule(), this);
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
        stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
        stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));

        JPanel sp = new JPanel(new BorderLayout(0, 0));
        sp.add(stp, BorderLayout.WEST);

        // The execute panel gets the table model as well as dm, so it can work against the list's
        // rows.
        calculationExecutePanel = new CalculationExecutePanel(getApplication(), dm, getModule(), calculationsTableModel);

        // tabs containing the above items

        calculationsDetailsPanel = new JPanel(new BorderLayout());
        // Listens to itself so that stateChanged can refresh the dependencies tree when that tab
        // is picked. The tab order that follows sets the indexes stateChanged relies on: 0
        // Details, 1 Note, 2 Dependencies, 3 Security, 4 Execute.
        calculationsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        calculationsTabbedPane.addChangeListener(this);
        calculationsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        calculationsTabbedPane.setFont(Application.getStandardFont());
        calculationsTabbedPane.add(getApplication().getLocalName("Details"), calculationControlsPanel);
        calculationsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
        calculationsTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
        calculationsTabbedPane.add(getApplication().getLocalName("Security"), sp);
        calculationsTabbedPane.add(getApplication().getLocalName("Execute"), calculationExecutePanel);
        calculationsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
        calculationsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
        calculationsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
        calculationsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.SECURITY_SMALL));
        calculationsTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.PROGRESS_1));
        calculationsDetailsPanel.add(calculationsTabbedPane, BorderLayout.WEST);

        // calculation folders ----------------------------------------------------------------------------------------------

        foldersPanel = new JPanel(new BorderLayout());
        // A tree holding only a title, used until loadCalculations swaps in the calculation set's
        // own navigator tree.
        NavigatorTree nt = new NavigatorTree(getApplication().getLocalName("Calculations"));
        // Passes this as the navigator parent, so the diagram asks this class whether nodes can be
        // added or deleted, and asks it to add or delete them.
        foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);
        new NavigatorTreeDNDTransferHandler(foldersDiagram);
        // Starts read only; loadCalculations later turns editing on when canChangeNavigatorTree
        // allows it.
        foldersDiagram.setEditable(false);
        foldersDiagram.addNavigatorTreeListener(this);

        // executeAction is only assigned in buildAdditionalActions, so the diagram is handed over
        // here only if that method has already run by this point.
        if (executeAction != null) {
            executeAction.setFoldersDiagram(foldersDiagram);
        }

        JScrollPane treeScrollPane = new JScrollPane(foldersDiagram);
        // The tree viewport prefers 400 by 200 and never grows past 400 wide. The vertical
        // scrollbar is always shown.
        treeScrollPane.getViewport().setPreferredSize(new Dimension(400, 200));
        treeScrollPane.getViewport().setMaximumSize(new Dimension(400, 1000));
        treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        foldersPanel.add(foldersDiagram.getToolBar(), BorderLayout.WEST);
        foldersPanel.add(treeScrollPane, BorderLayout.CENTER);
        foldersPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        // --------------------------------------------------------------------------------------------------------------------------
        // layout magic
        // --------------------------------------------------------------------------------------------------------------------------

        Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
        // The tab UI reads these look-and-feel defaults as the pane is created. Swapping them in
        // just around the construction at 229 gives the vertical view tabs no text gap and 1 pixel
        // insets. The old values are saved first so they can be put back.
        Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
        UIManager.put("TabbedPane.textIconGap", new Integer(0));
        UIManager.put("TabbedPane.tabInsets", new Insets(1, 1, 1, 1));

        viewTabbedPane = new JTabbedPane(JTabbedPane.RIGHT);
        viewTabbedPane.addChangeListener(this);

        // Restoring the saved defaults right after construction stops other tabbed panes, made
        // later, from getting the tight spacing.
        UIManager.put("TabbedPane.textIconGap", textGap);
        UIManager.put("TabbedPane.tabInsets", tabInsets);

        // Index 0 is the list and index 1 is the folders view. stateChanged tests for index 1 to
        // tell when the folders view is chosen.
        viewTabbedPane.add(calculationsPanel);
        viewTabbedPane.add(foldersPanel);

        Font font = new Font("SansSerif", Font.PLAIN, 11);
        viewTabbedPane.setFont(font);
        viewTabbedPane.setForeground(Color.black);
        // The tabs sit on the right, so their labels are drawn as vertical text icons rather than
        // tab titles.
        VTextIcon definitionsIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("List"),
                4);
        VTextIcon foldersIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Folders"),
                4);

        viewTabbedPane.setIconAt(0, definitionsIcon);
        viewTabbedPane.setIconAt(1, foldersIcon);

        JPanel tpPanel = new JPanel(new BorderLayout());
        tpPanel.add(viewTabbedPane, BorderLayout.WEST);

        // The top half holds the list or folders view and the bottom half the details tabs. A
        // resize weight of 0.5 shares any extra height equally between them.
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, calculationsDetailsPanel);
        splitter.setResizeWeight(0.5);

        add(splitter, BorderLayout.CENTER);
    }

    // Table

    private Calculation getCurrentCalculation() {
        // Guards the window before initialize has built the table model.
        if (calculationsTableModel == null) {
            return null;
        }

        int row = calculationsTableModel.getSelectedRow();
        // Rows at or past the populated count hold no calculation. For example, with 3
        // calculations a selected row of 3 gives null, as does -1 when nothing is selected.
        if ((row < 0) || (row >= calculationsTableModel.getPopulatedRowCount())) {
            return null;
        }

        return (Calculation) calculationsTableModel.getRowObject(row);
    }

    /**
     * False when nothing is selected; otherwise the decision is left to the data model.
     */
    public boolean isCurrentCalculationEditable() {
        Calculation calculation = getCurrentCalculation();
        if (calculation == null) {
            return false;
        }

        return dm.isCalculationEditable(calculation);
    }

    // This is triggered by us or by the table - calculation may be null, since the table may become unselected
    public void rowObjectChanged(Object o) {
        // Anything that is not a Calculation, including null, is treated as no selection, and the
        // details show a blank calculation.
        Calculation calculation = null;
        if ((o != null) && (o instanceof Calculation)) {
            calculation = (Calculation) o;
        }

        String title;
        if (calculation == null) {
            title = getApplication().getLocalName("Calculation");
        } else {
            // The border title shows the calculation id after the word Calculation, or the word
            // alone when nothing is selected.
            title = getApplication().getLocalName("Calculation") + " " + calculation.getCalculationId();
        }
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);
        calculationsDetailsPanel.setBorder(border);

        updateDependenciesTree(calculation);

        boolean cEditable = dm.isCalculationEditable(calculation);

        // The note is reset to read only first, so moving from an editable calculation to a locked
        // one, or to none, cannot leave it writable.
        note.setEditable(false);
        if ((calculation != null) && (note != null) && cEditable) {
            note.setEditable(true);
        }

        // The note text is refreshed from the wiring model before setCalculation hands the
        // calculation to the other detail panels.
        wiredNote.updateComponentFromModel();
        setCalculation(calculation);

        // keep the folders view selection in step with the list selection
        if ((getFoldersDiagram() != null) && isNotifyFoldersDiagram()) {
            getFoldersDiagram().setNavigatorObjectSelected(calculation);
        }

        // The duplicate menu item depends on the new selection, so it is refreshed last.
        setMenuStates();
    }

    private void updateDependenciesTree(Calculation calculation) {
        // this is on a tab panel in the lower window
        if (calculation != null) {
            // With no calculation, the tree is cleared to an empty id and an empty dependency list
            // rather than left showing the previous calculation.
            dependenciesTree.setTreeData("Calculation", calculation.getCalculationId(), calculation.getDependencies());
        } else {
            dependenciesTree.setTreeData("Calculation", "", new Vector());
        }
    }

    public DependenciesTree getDependenciesTree() {
        return dependenciesTree;
    }

    /**
     * Pushes the same calculation, or null, into the controls, execute and both security table
     * models. exit uses null to clear them all.
     */
    private void setCalculation(Calculation calculation) {
        // seem to use this for panel updates rather than the more normal listener handling - keep this until things settle
        // and I can decide what's the best way to do all of this
        calculationControlsPanel.setCalculation(calculation);
        calculationExecutePanel.setCalculation(calculation);

        securityRolesTableModel.setCalculation(calculation);
        securityUsersTableModel.setCalculation(calculation);
    }

    public void menuSelected(ActionEvent e, int actionId) {
        switch (actionId) {
            // Reload: canExit first ends the table edit and lets the base class refuse. Pending
            // changes are then discarded by clearing the dirty flag and the deleted list and
            // releasing the locks, before the data is loaded again.
            case 126:
                if (!canExit()) {
                    return;
                }

                getApplication().setMessageBarMessage("Reloading Calculations...");
                getApplication().setCursorWait();

                dm.setCalculationsDirty(false);
                dm.getCalculationSet().getDeletedCalculations().removeAllElements();
                dm.unlockCalculations();
                loadCalculations();
                // Restores the previous cell if it still exists after the reload, or falls back to
                // the first cell.
                setTableInitialPos();

                getApplication().setCursorDefault();
                getApplication().setMessageBarReset();
                break;
            case 185:
                // Duplicate; duplicateCalculation checks canDuplicateCalculation itself, so it is
                // harmless when the menu item should have been disabled.
                duplicateCalculation();
                break;
            default:
                break;
        }
    }

    /**
     * Events can come from the details tabs, the view tabs or the table model. The sections below
     * are checked in that order, and the first two return early when their tab does not match.
     */
    public void stateChanged(ChangeEvent e) {
        // bottom tab changed - update dependencies if that's the one that's now selected
        if (e.getSource() == calculationsTabbedPane) {
            // Only the Dependencies tab, index 2, needs the tree rebuilt. This keeps it current if
            // the calculation changed while another tab was showing.
            if (calculationsTabbedPane.getSelectedIndex() != 2) {
                return;
            }
            Calculation calculation = calculationsTableModel.getSelectedCalculation();
            updateDependenciesTree(calculation);
        }

        // top tab set changed - stop any current edit if we're swapping to the folders view
        if (e.getSource() == viewTabbedPane) {
            // Index 1 is the folders view. Any table edit is ended before the list is hidden.
            if (viewTabbedPane.getSelectedIndex() != 1) {
                return;
            }
            calculationsTableModel.endEdit();
        }

        // TODO - maybe handle this in the table model, rather than here
        if (e instanceof OperationChangeEvent) {
            // Off while the tree itself started the change, for example in deleteNavigatorObject,
            // so the diagram is not asked to repeat its own add or remove.
            if (!isNotifyFoldersDiagram()) {
                return;
            }
            OperationChangeEvent changeEvent = (OperationChangeEvent) e;
            if (!(changeEvent.getSource() instanceof NavigatorObject)) {
                return;
            }
            NavigatorObject no = (NavigatorObject) changeEvent.getSource();

            // 0 = add, 1 = remove, 2 = update, 3 = reorder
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
                case 3:
                    getFoldersDiagram().sortSiblings(no);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports success without doing any work.
     */
    public boolean save() {
        return true;
    }

    // cursor management and this menu item response don't belong here <<<

    public void enter() {
        // The data is loaded before super.enter runs, and the table position is set after it.
        getApplication().setMessageBarMessage("Loading Calculations...");
        getApplication().setCursorWait();
        loadCalculations();
        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();

        super.enter();
        setTableInitialPos();

        // Responders for reload and duplicate are registered on each entry, and exit removes them
        // again.
        getModule().getMenuManager().addMenuItemResponder(126, this, true);
        getModule().getMenuManager().addMenuItemResponder(185, this, true);

        setMenuStates();
    }

    /**
     * Ends both the list's cell edit and any edit in the details controls.
     */
    public void endEditing() {
        calculationsTable.endEdit();
        calculationControlsPanel.endEditing();
    }

    private void loadCalculations() {
        dm.loadCalculations();
        // The controls panel rebuilds its component lists from the freshly loaded data.
        calculationControlsPanel.setComponentLists();

        // Each reload replaces the diagram's tree with the calculation set's own navigator tree.
        // Its id is set to the local name so the root reads "Calculations".
        NavigatorTree nTree = dm.getCalculationSet().getNavigatorTree();
        nTree.setTreeId(getApplication().getLocalName("Calculations"));
        foldersDiagram.setTree(nTree);
        foldersDiagram.reloadTree();
        // Tree editing is allowed only when the user may create calculations and no other session
        // holds the navigator lock.
        foldersDiagram.setEditable(canChangeNavigatorTree());

        // Any old lock indicator is removed before the check, so a reload never stacks two, and it
        // drops out once the lock is gone.
        if (foldersLockIndicator != null) {
            foldersPanel.remove(foldersLockIndicator);
            foldersLockIndicator = null;
        }

        if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), dm.getCalculationSet()
                .getNavigatorLock())) {
            // Shows the user name of the session holding the navigator lock above the tree.
            String lockedBy = dm.getCalculationSet().getNavigatorLock().getLockedBySession().getUser().getUserName();
            foldersLockIndicator = new LockedIndicator(lockedBy, getApplication());
            foldersPanel.add(foldersLockIndicator, BorderLayout.NORTH);
        }
    }

    public void setTableInitialPos() {
        // Selection is read before fireTableDataChanged, because that call can clear it.
        int sr = calculationsTable.getSelectedRow();
        int sc = calculationsTable.getSelectedColumn();
        calculationsTable.getBaseTableModel().fireTableDataChanged();

        // Falls back to cell (0, 0) when nothing was selected or the old row is past the data. For
        // example, row 5 after a reload that leaves 3 calculations goes to (0, 0).
        if (sr >= 0 && sc >= 0 && sr < calculationsTableModel.getPopulatedRowCount()) {
            calculationsTable.setSelectedCell(sr, sc);
        } else {
            calculationsTable.setSelectedCell(0, 0);
        }

        calculationsTable.requestFocusInWindow();
    }

    public boolean canExit() {
        // The cell edit is committed before the base class decides whether leaving is allowed.
        calculationsTable.endEdit();
        return super.canExit();
    }

    public void exit() {
        // The panels are cleared before unlocking, so none keep showing a calculation whose lock
        // is about to be released.
        setCalculation(null);
        getModule().getMenuManager().removeMenuItemResponder(126);
        getModule().getMenuManager().removeMenuItemResponder(185);
        // Unsaved changes are dropped rather than kept, since the locks are released next.
        dm.setCalculationsDirty(false);
        unlockAll();
        super.exit();
    }

    /**
     * Releases the calculation locks and empties the deleted list, with a status message shown
     * while it runs.
     */
    private void unlockAll() {
        getApplication().setMessageBarMessage("Unlocking Calculations...");
        dm.unlockCalculations();
        dm.getCalculationSet().getDeletedCalculations().removeAllElements();
        getApplication().setMessageBarReset();
    }

    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.CALCULATION_SMALL);
    }

    public String getId() {
        return "Calculations";
    }

    public String getDisplayName() {
        return getApplication().getLocalName("Calculations");
    }

    public CalculationsTableModel getCalculationsTableModel() {
        return calculationsTableModel;
    }

    private void setMenuStates() {
        // Enables or disables the duplicate item to match the current selection and permissions.
        boolean state = canDuplicateCalculation();
        getModule().getMenuManager().setMenuItemState(185, state);
    }

    private boolean canDuplicateCalculation() {
        int row = calculationsTableModel.getSelectedRow();
        // Needs a populated row selected and permission on the set to create calculations.
        return (row >= 0) && (row < calculationsTableModel.getPopulatedRowCount()) && dm.getCalculationSet().canCreateCalculations();
    }

    private void duplicateCalculation() {
        if (!canDuplicateCalculation()) {
            return;
        }

        Calculation sourceCalculation = calculationsTableModel.getCalculation(calculationsTableModel.getSelectedRow());

        // The dialog is given the source calculation and the full list of calculations, and is
        // shown over the list's viewport.
        DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), getApplication(), calculationsTableModel
                .getBaseTable().getAssembly().getScrollPane().getViewport(), getImageIcon(), "Calculation", sourceCalculation,
                80, dm.getCalculationSet().getAllCalculations(), true);

        dlg.setVisible(true);

        // Anything other than OK, such as a cancel, leaves the data untouched.
        if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK) {
            return;
        }

        // Repaints at once so the closed dialog's area is redrawn before the wait cursor work
        // begins.
        getApplication().repaintAppPanelNow();
        getApplication().setMessageBarMessage("Duplicating Calculation...");
        getApplication().setCursorWait();

        try {
            // append the new Calculation to the end of the list
            int r = dm.getCalculationSet().getCalculations().size();

            Calculation copyCalculation = sourceCalculation.clone(dlg.getDuplicateObjectId(), r, getApplication()
                    .getSessionManager().getUser());
            dm.getCalculationSet().getCalculations().add(copyCalculation);
            // The new row is announced, selected and marked dirty, so the details pick it up and
            // it is saved with the other changes.
            calculationsTableModel.fireTableRowsUpdated(r, r);
            calculationsTableModel.getBaseTable().getSelectionModel().setSelectionInterval(r, r);
            calculationsTableModel.setDirty(copyCalculation);
        } catch (Exception ex) {
            // Any failure in cloning or adding is only printed, and the cursor and message bar are
            // still reset below.
            ex.printStackTrace();
        }

        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();
    }

    /** Returns whether the details table should notify the navigator tree when a selection change occurs */
    public boolean isNotifyFoldersDiagram() {
        return notifyFoldersDiagram;
    }

    /**
     * Sets whether the details table should notify the navigator tree when a selection change occurs; set to false
     * temporarily when setting the details table selection (see navigatorTreeNodeSelected method)
     */
    public void setNotifyFoldersDiagram(boolean notifyFoldersDiagram) {
        this.notifyFoldersDiagram = notifyFoldersDiagram;
    }

    public NavigatorTreeDiagram getFoldersDiagram() {
        return foldersDiagram;
    }

    // NavigatorTreeListener implementation

    @Override
    public void navigatorTreeChanged(NavigatorTreeNode node) {
        // Any tree change, such as a move between folders, marks the whole module dirty.
        getModule().setIsDirty(true);
        if (node.isNavigatorObject() && node.getNavigatorObject() instanceof Calculation) {
            Calculation calculation = (Calculation) node.getNavigatorObject();
            // Only calculations not already changed are flagged, so one that is already dirty is
            // not passed to setDirty again.
            if (!calculation.isChanged()) {
                getCalculationsTableModel().setDirty(calculation);
            }
        }
    }

    @Override
    public void navigatorTreeNodeSelected(NavigatorTreeNode node) {
        // Copies a tree selection into the list, with notifications off so rowObjectChanged does
        // not push the selection back to the tree.
        Calculation tableSelectedCalculation = calculationsTableModel.getSelectedCalculation();

        if (node.isNavigatorObject() && node.getNavigatorObject() instanceof Calculation) {
            Calculation calculation = (Calculation) node.getNavigatorObject();
            // Already selected in the list, so nothing needs to change.
            if (tableSelectedCalculation != null && tableSelectedCalculation.equals(calculation)) {
                return;
            }

            int i = calculationsTableModel.getRowIndex(calculation);
            if (i >= 0) {
                setNotifyFoldersDiagram(false);
                calculationsTableModel.getBaseTable().setSelectedCell(i, 0);
                setNotifyFoldersDiagram(true);
                return;
            }
        }

        // A folder, or a calculation not in the list, was picked. If the list has a calculation
        // selected, the selection is moved off it.
        if (tableSelectedCalculation == null) {
            return;
        }

        setNotifyFoldersDiagram(false);
        // Selects the row just past the populated ones, which getCurrentCalculation treats as no
        // calculation.
        calculationsTableModel.getBaseTable().setSelectedCell(calculationsTableModel.getPopulatedRowCount(), 0);
        setNotifyFoldersDiagram(true);
    }

    @Override
    public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button) {
    }

    @Override
    public boolean canChangeNavigatorTree() {
        // The same two conditions that loadCalculations uses to decide whether the tree is
        // editable.
        if (!dm.getCalculationSet().canCreateCalculations())
            return false;

        boolean lockedByAnother = CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), dm
                .getCalculationSet().getNavigatorLock());
        if (lockedByAnother)
            return false;

        return true;
    }

    @Override
    public ImageIcon getNavigatorObjectIcon() {
        // TODO - different images based on whether it's active or not - user includes/excludes rows etc
        return getApplication().getImageManager().getImageForObject("Calculation", 0);
    }

    @Override
    public String getNameForObject() {
        return getApplication().getLocalName("Calculation");
    }

    private boolean canAppendCalculation() {
        // Asks whether the first cell of the row just after the data can be edited. For example,
        // with 5 calculations that is row 5, column 0.
        int appendRow = calculationsTableModel.getPopulatedRowCount();
        return calculationsTableModel.isCellEditable(appendRow, 0);
    }

    @Override
    public boolean canAddNavigatorObjects() {
        return dm.getCalculationSet().canCreateCalculations() && canAppendCalculation();
    }

    @Override
    public boolean canAddNavigatorObject(String objectId) {
        if (!canAddNavigatorObjects())
            return false;

        // A throwaway Calculation runs the id through edit() before any duplicate check. A
        // rejected id stops here without a message.
        Calculation calculation = new Calculation(objectId);
        if (!calculation.edit())
            return false;

        // Both the viewable and the non-viewable lists are searched, so an id the user cannot see
        // still counts as a duplicate, as judged by Calculation's equals.
        if (dm.getCalculationSet().getCalculations().indexOf(calculation) >= 0) {
            getApplication().Msg("Duplicate Calculation");
        } else if (dm.getCalculationSet().getNonViewableCalculations().indexOf(calculation) >= 0) {
            getApplication().Msg("Duplicate Calculation");
        } else {
            return true;
        }

        return false;
    }

    @Override
    public NavigatorObject addNavigatorObject(String objectId, int nodeId) {
        if (!canAddNavigatorObject(objectId))
            return null;

        // The new calculation goes into the given folder, with a sequence number equal to the list
        // size before it is appended, so it becomes the last row.
        Calculation calculation = getCalculationsTableModel().createCalculation();
        calculation.setFolderId(nodeId);
        calculation.setCalculationId(objectId);
        calculation.setSeqNo(dm.getCalculationSet().getCalculations().size());
        dm.getCalculationSet().getCalculations().addElement(calculation);
        getCalculationsTableModel().setDirty(calculation);

        // The index of the row just appended.
        int i = dm.getCalculationSet().getCalculations().size() - 1;

        // The tree already holds the new node, so notifications stay off while the list selects it
        // and the details are refreshed directly.
        setNotifyFoldersDiagram(false);
        getCalculationsTableModel().getBaseTable().setSelectedCell(i, 0);
        rowObjectChanged(calculation);
        setNotifyFoldersDiagram(true);

        return calculation;
    }

    @Override
    public NavigatorObject getPlaceholderNavigatorObject() {
        // A new calculation that is not added to any list of the set.
        return new Calculation("");
    }

    @Override
    public boolean canDeleteNavigatorObject(NavigatorObject no) {
        if (no == null)
            return false;

        // Calculations missing from the table cannot be deleted.
        int r = getCalculationsTableModel().getRowIndex(no);
        if (r < 0)
            return false;

        return getCalculationsTableModel().canDeleteRow(r);
    }

    @Override
    public boolean deleteNavigatorObject(NavigatorObject no) {
        if (!canDeleteNavigatorObject(no))
            return false;

        int r = getCalculationsTableModel().getRowIndex(no);
        if (r < 0)
            return false;

        // The tree already removed the node, so the table model's delete event is kept from being
        // passed back to the diagram.
        setNotifyFoldersDiagram(false);
        getCalculationsTableModel().deleteRow(r, false);
        setNotifyFoldersDiagram(true);
        return true;
    }

    @Override
    public void setNotifyNavigatorTree(boolean state) {
        // Lets the diagram switch the same flag that this class uses around its own tree-driven
        // changes.
        setNotifyFoldersDiagram(state);
    }

    @Override
    public void buildAdditionalActions(JPopupMenu popup, JToolBar toolbar) {
        // A new execute action is created each time this is called and then added to the popup.
        executeAction = new CalculationTreeExecutionAction(getApplication(), dm, getModule());
        popup.add(executeAction);
    }

    @Override
    public void setAdditionalActionStates(NavigatorTreeNode ntn) {
        // Execution is enabled only while a tree node is given.
        executeAction.setEnabled(ntn != null);
    }

    @Override
    public boolean askPermissionToModifyNavigator() {
        // Always grants the request.
        return true;
    }
}
