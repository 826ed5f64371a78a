/*
 * Builds the calculation operations screen: a List/Folders view on top and a details area below,
 * holding an Execute tab and a read-only Note tab, in a vertical split. Selection flows both ways.
 * A table row change arrives in rowObjectChanged, which updates the details title, the note, the
 * execute panel and the tree selection. A tree node selection arrives in
 * navigatorTreeNodeSelected, which moves the table selection. enter() re-sorts the table and
 * reloads the calculation set's navigator tree, which the NavigatorTreeParent methods keep
 * read-only apart from an execute action in the popup.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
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
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Panel for Calculation operations
 */
public class CalculationOpsPanel extends JPanel implements TableRowChangeResponder, NavigatorTreeListener, NavigatorTreeParent {
    private Application application;
    private Module module;
    private ModelAdminDataModel dm;

    private CalculationsTableModel calculationsTableModel;
    private BaseTable calculationsTable;
    private MenuTextArea note;
    private JPanel calculationsDetailsPanel;
    private CalculationExecutePanel calculationExecutePanel;

    private JPanel foldersPanel;
    private NavigatorTreeDiagram foldersDiagram;
    private CalculationTreeExecutionAction executeAction;

    /**
     * Constructor
     */
    public CalculationOpsPanel(Application application, Module module, ModelAdminDataModel dm) {
        super(new BorderLayout());

        this.application = application;
        this.dm = dm;
        this.module = module;

        initialize();
    }

    /**
     * Initialize
     */
    public void initialize() {
        // Create the component main panel
        JPanel calculationsPanel = new JPanel(new BorderLayout());

        // Create the calculation table
        calculationsTableModel = new CalculationsTableModel(getApplication(), dm, getModule(), this);
        calculationsTable = new BaseTable(calculationsTableModel);
        // The first column accepts at most 40 characters of input.
        calculationsTable.setColumnInputLimit(0, 40);
        calculationsTable.setRowHeight(20);
        calculationsTable.setHeaderHeight(40);
        // Allows one contiguous range of rows to be selected at a time.
        calculationsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), calculationsTable, calculationsTableModel,
                getApplication().getImage(UIConstants.PROGRESS_1), getApplication().getLocalName("Executing"));
        // The header renderer is set on column 4 before column 3 is removed from the view, while
        // view and model column indexes still match; after the removal this column would sit at
        // view index 3.
        calculationsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);

        // Remove column 3 from the view
        calculationsTable.removeColumn(calculationsTable.getColumnModel().getColumn(3));

        // Create and place base assembly
        BaseTableAssembly calculationsAssembly = new BaseTableAssembly(getApplication(), calculationsTable);
        // WEST keeps the table assembly at its preferred width instead of stretching it across the
        // panel.
        calculationsPanel.add(calculationsAssembly, BorderLayout.WEST);

        // Assign menus to action panel
        calculationsAssembly.setMenuManager(getModule().getMenuManager());

        // Calculation note
        note = new MenuTextArea(getModule().getMenuManager());
        // The note only displays the selected calculation's comment; the 1000-character limit caps
        // what it holds.
        note.setEditable(false);
        note.setCharLimit(1000);
        note.setFont(new Font("SansSerif", Font.PLAIN, 12));
        // Wraps the note in a scroller fixed at 527 by 100 pixels.
        JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);

        // Calculation execute panel
        calculationExecutePanel = new CalculationExecutePanel(getApplication(), dm, getModule(), calculationsTableModel);

        // Create details panel to hold calculation details
        calculationsDetailsPanel = new JPanel(new BorderLayout());
        JTabbedPane calculationsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        calculationsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        calculationsTabbedPane.setFont(Application.getStandardFont());
        calculationsTabbedPane.add(getApplication().getLocalName("Execute"), calculationExecutePanel);
        calculationsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);

        // Place tabs sub panel in tabbed panel
        calculationsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.PROGRESS_1));
        // Tab icons go by add order: index 0 is Execute and index 1 is Note.
        calculationsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
        calculationsDetailsPanel.add(calculationsTabbedPane, BorderLayout.WEST);

        // Components assignments
        foldersPanel = new JPanel(new BorderLayout());

        // Create the tree
        NavigatorTree nt = new NavigatorTree(getApplication().getLocalName("Calculations"));

        // Create the diagram
        foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);

        // Create the transfer handler
        new NavigatorTreeDNDTransferHandler(foldersDiagram);

        // We will control navigator tree operations
        foldersDiagram.setEditable(false);
        // The diagram is set non-editable here, and setTableInitialPos sets it again from
        // canChangeNavigatorTree on every entry.
        foldersDiagram.setShowPopupAlways(true);

        // Connect to the navigator tree
        foldersDiagram.addNavigatorTreeListener(this);

        // Connect the folders reference to the CalculationTreeExecutionAction
        if (executeAction != null) executeAction.setFoldersDiagram(foldersDiagram);

        // Create a scroll pane to hold the tree
        JScrollPane treeScrollPane = new JScrollPane(foldersDiagram);
        // The viewport asks for 400 by 200 pixels and is capped at 400 wide, so the tree keeps a
        // steady width while growing vertically.
        treeScrollPane.getViewport().setPreferredSize(new Dimension(400, 200));
        treeScrollPane.getViewport().setMaximumSize(new Dimension(400, 1000));
        treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Place toolbar and scroller
        foldersPanel.add(foldersDiagram.getToolBar(), BorderLayout.WEST);
        foldersPanel.add(treeScrollPane, BorderLayout.CENTER);
        foldersPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        // Adjust tab parameters to make them as small as possible
        Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
        // The current gap and insets are saved so they can be put back once the compact tabbed
        // pane exists.
        Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
        // The zero gap and 1-pixel insets are read from UIManager while the tabbed pane below
        // installs its UI.
        UIManager.put("TabbedPane.textIconGap", new Integer(0));
        UIManager.put("TabbedPane.tabInsets", new Insets(1, 1, 1, 1));

        // Create the tabs panel
        JTabbedPane viewTabbedPane = new JTabbedPane(JTabbedPane.RIGHT);

        // Restore tabs parameters
        UIManager.put("TabbedPane.textIconGap", textGap);
        // After the restore, tabbed panes created later get the original gap and insets again,
        // while viewTabbedPane was built with the compact values.
        UIManager.put("TabbedPane.tabInsets", tabInsets);

        // The two views are added without titles; their labels come from the vertical text icons
        // set below, with index 0 as List and index 1 as Folders.
        viewTabbedPane.add(calculationsPanel);
        viewTabbedPane.add(foldersPanel);
        Font font = new Font("SansSerif", Font.PLAIN, 11);
        viewTabbedPane.setFont(font);
        viewTabbedPane.setForeground(Color.black);

        VTextIcon definitionsIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("List"), 4);
        VTextIcon foldersIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Folders"), 4);

        viewTabbedPane.setIconAt(0, definitionsIcon);
        viewTabbedPane.setIconAt(1, foldersIcon);

        // Create vertical panel
        JPanel tpPanel = new JPanel(new BorderLayout());
        tpPanel.add(viewTabbedPane, BorderLayout.WEST);

        // Create master/details splitter
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, calculationsDetailsPanel);
        // A weight of 0.5 shares extra height equally between the top views and the details panel.
        splitter.setResizeWeight(0.5);

        add(splitter, BorderLayout.CENTER);

        // Starts with no calculation selected, which sets the plain title, empties the note and
        // resets the execute panel; foldersDiagram already exists here, so its selection is
        // cleared as well.
        rowObjectChanged(null);
    }

    /**
     * Entry
     */
    public void enter() {
        // Runs each time the panel is entered, so the table and tree are refreshed from the data
        // model.
        setTableInitialPos();
    }

    /**
     * Set initial position
     */
    public void setTableInitialPos() {
        // The selection is read before the sort reset and data-change event, which can clear it.
        int sr = calculationsTable.getSelectedRow();
        int sc = calculationsTable.getSelectedColumn();

        calculationsTable.getBaseTableModel().resetSort();
        // Returns the rows to their unsorted order and makes the table re-read every row.
        calculationsTable.getBaseTableModel().fireTableDataChanged();

        // Falls back to the first cell when nothing was selected or the old row is past the data,
        // for example row 6 after the list shrank to 5 populated rows.
        if ((sr < 0) || (sc < 0) || (sr >= calculationsTableModel.getPopulatedRowCount())) {
            calculationsTable.setSelectedCell(0, 0);
        } else {
            calculationsTable.setSelectedCell(sr, sc);
        }

        calculationsTable.requestFocusInWindow();

        // The tree is taken from the calculation set on each entry and given the localized
        // "Calculations" id before it is shown.
        NavigatorTree nTree = dm.getCalculationSet().getNavigatorTree();
        nTree.setTreeId(getApplication().getLocalName("Calculations"));

        foldersDiagram.setTree(nTree);
        foldersDiagram.reloadTree();
        // canChangeNavigatorTree returns false, so the tree stays non-editable after every reload.
        foldersDiagram.setEditable(canChangeNavigatorTree());
    }

    /**
     * Sets the calculations executions composite to reflect the current calculation selected.
     * Calculation may be null
     */
    public void rowObjectChanged(Object o) {
        Calculation calculation = null;
        // Null or any non-Calculation object is treated as no selection.
        if ((o == null) || (!(o instanceof Calculation))) {
            calculation = null;
        } else {
            calculation = (Calculation) o;
        }

        // Build the title
        String title;
        if (calculation == null) {
            title = getApplication().getLocalName("Calculation");
        } else {
            // With a selection the title is the localized word followed by the id, for example
            // "Calculation" plus a space plus the calculation id.
            title = getApplication().getLocalName("Calculation") + " " + calculation.getCalculationId();
        }

        // A new titled border is built on each call, so the title always matches the current
        // calculation.
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);
        calculationsDetailsPanel.setBorder(border);

        // Set the calculation explanation
        note.setText((calculation == null) ? null : calculation.getComment());

        // Notify the sub-panes
        calculationExecutePanel.setCalculation(calculation);

        // Set navigator tree position
        if (foldersDiagram != null) foldersDiagram.setNavigatorObjectSelected(calculation);
    }

    /**
     * Get calculation table model
     */
    public CalculationsTableModel getCalculationsTableModel() {
        return (calculationsTableModel);
    }

    /**
     * Return the application reference
     */
    public Application getApplication() {
        return (application);
    }

    /**
     * Return the module reference
     */
    public Module getModule() {
        return (module);
    }


    // Implementation of the NavigatorTreeListener

    // A change was made to the navigator tree. The changed argument specifies the change
    public void navigatorTreeChanged(NavigatorTreeNode node) {
    }

    // A node was selected
    public void navigatorTreeNodeSelected(NavigatorTreeNode node) {
        // The calculation currently selected in the table decides whether the table needs to move.
        Calculation tableSelectedCalculation = calculationsTableModel.getSelectedCalculation();

        // Only nodes that carry a Calculation can be matched to a table row; folder nodes fall
        // through.
        if (node.isNavigatorObject() && node.getNavigatorObject() instanceof Calculation) {
            Calculation calculation = (Calculation) node.getNavigatorObject();
            // Returns early when the table already shows this calculation, leaving its selection
            // untouched.
            if ((tableSelectedCalculation != null) && (tableSelectedCalculation.equals(calculation)))
                return;

            // A row index of -1 means the calculation is not in the table, which falls through to
            // clearing the selection.
            int i = calculationsTableModel.getRowIndex(calculation);
            if (i >= 0) {
                calculationsTableModel.getBaseTable().setSelectedCell(i, 0);
                return;
            }
        }

        // Nothing to clear when the table has no selected calculation.
        if (tableSelectedCalculation == null) return;

        // Clears the selection by moving to the first empty row; with 7 populated rows this
        // selects row 7, just past the data.
        calculationsTableModel.getBaseTable().setSelectedCell(calculationsTableModel.getPopulatedRowCount(), 0);
    }

    // A node was clicked
    public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button) {
    }

    // Tell diagram it cannot change the tree structure
    public boolean canChangeNavigatorTree() {
        // Read by setTableInitialPos to keep the diagram non-editable.
        return (false);
    }

    public ImageIcon getNavigatorObjectIcon() {
        // Calculation nodes use the image manager's "Calculation" image with index 0.
        return (getApplication().getImageManager().getImageForObject("Calculation", 0));
    }

    public String getNameForObject() {
        return (getApplication().getLocalName("Calculation"));
    }

    private boolean canAppendCalculation() {
        return (false);
    }

    // Tell diagram we cannot add objects
    public boolean canAddNavigatorObjects() {
        return (false);
    }

    // Test if we can add this object
    public boolean canAddNavigatorObject(String objectId) {
        return (false);
    }

    // Add the object with the objectId
    public NavigatorObject addNavigatorObject(String objectId, int nodeId) {
        return (null);
    }

    // Get a placeholder object
    public NavigatorObject getPlaceholderNavigatorObject() {
        // Returns a new Calculation on each call.
        return (new Calculation(""));
    }

    // Do not notify
    public void setNotifyNavigatorTree(boolean state) {
    }

    // Cannot delete object
    public boolean canDeleteNavigatorObject(NavigatorObject no) {
        return (false);
    }

    // Delete the object with the objectId
    public boolean deleteNavigatorObject(NavigatorObject no) {
        return (false);
    }

    // Add the execute calculation action
    public void buildAdditionalActions(JPopupMenu popup, JToolBar toolbar) {
        // Each call creates a new action, replaces the field and adds the action to the popup
        // only.
        executeAction = new CalculationTreeExecutionAction(getApplication(), dm, getModule());
        popup.add(executeAction);
    }

    public void setAdditionalActionStates(NavigatorTreeNode ntn) {
        // The execute action is enabled only while a node is selected; buildAdditionalActions must
        // have run first, since it creates the action.
        executeAction.setEnabled(ntn != null);
    }

    // Ask permission to modify the navigator tree
    public boolean askPermissionToModifyNavigator() {
        // Always grants permission.
        return (true);
    }
}
