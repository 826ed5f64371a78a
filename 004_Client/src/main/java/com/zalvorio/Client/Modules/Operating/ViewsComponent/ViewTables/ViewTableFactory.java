/*
 * Builds and manages the Swing tables for one operating view. The balance table sits in the top
 * half of a vertical split pane, and on request a line-item panel fills the bottom half; that
 * panel has a line-item table with its toolbar, key notes and a trend chart. createViewTable must
 * run first, because it creates the balance model and the splitter that the other methods use.
 * While the line-item panel is open, the balance table and view panel are disabled. Closing the
 * panel saves its column widths and divider location, and the next open restores them.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Chart.ViewChart;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes.ViewKeyNotesPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewLineItemPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewBalanceActionToolbarManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewBalanceActionToolbarResponder;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewLineItemActionToolbarManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewLineItemActionToolbarResponder;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewTableTransferHandler;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Table.Headers.SelectionSensitiveHeaderRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Holds the view context given to the constructor and the state shared between the balance table
 * and the line-item panel across open and close cycles.
 */
public class ViewTableFactory {
    private Application application = null;
    private Module module = null;
    private View view = null;
    private OperatingDataModel dataModel = null;
    private Version version = null;
    private Year selectedYear = null;
    private Year currentYear = null;
    private ClassColumn currentPeriod = null;
    private ViewBalanceActionToolbarManager balanceActionToolbarManager = null;
    private ViewLineItemActionToolbarManager lineItemActionToolbarManager = null;
    private ViewBalanceTableModel balanceModel = null;
    private ViewLineItemTableModel lineItemModel = null;
    private JSplitPane splitter = null;
    private ViewPanel viewPanel = null;
    /**
     * Line-item column widths keyed by column-model index from 1 up, recorded on close and
     * reapplied on the next open; column 0 is never stored.
     */
    private TreeMap<Integer, Integer> lineItemColumnWidths = new TreeMap<Integer, Integer>();
    /**
     * Divider location saved on close; -1 means none has been saved yet, so the splitter's own
     * placement is kept.
     */
    private int splitterLoc = -1;
    /**
     * Guards openLineItemsPanel and closeLineItemsPanel so each runs only from the opposite state.
     */
    private boolean lineItemsOpen = false;
    /**
     * Only stored and returned here; defaults to 0 until setModelRoundingFactor is called.
     */
    private int modelRoundingFactor = 0;
    /**
     * Sequence numbers of view columns hidden at runtime; replaced by createViewTable and reused
     * when the line-item table is built.
     */
    private List<Integer> dynamicHiddenColumns = new ArrayList<Integer>();

    /**
     * Only stores references; no component is created until createViewTable.
     * balanceActionToolbarManager must be non-null, because createViewTable and the line-item
     * methods call it directly.
     */
    public ViewTableFactory(Application application, Module module, ViewPanel viewPanel, View view, OperatingDataModel dataModel,
        Version version, Year selectedYear, Year currentYear, ClassColumn currentPeriod, ViewBalanceActionToolbarManager balanceActionToolbarManager) {
        super();
        this.application = application;
        this.module = module;
        this.viewPanel = viewPanel;
        this.view = view;
        this.dataModel = dataModel;
        this.version = version;
        this.selectedYear = selectedYear;
        this.currentYear = currentYear;
        this.currentPeriod = currentPeriod;
        this.balanceActionToolbarManager = balanceActionToolbarManager;
    }

    public List<Integer> getDynamicHiddenColumns() {
        return dynamicHiddenColumns;
    }

    public JComponent createViewTable() {
        // An empty list means no runtime-hidden columns, so only the view's own hide settings
        // apply.
        return createViewTable(new ArrayList<Integer>());
    }

    /**
     * Returns the split pane with the balance table on top and an empty bottom; the balance model
     * and splitter created here are what every later call relies on.
     */
    public JComponent createViewTable(List<Integer> dynamicHiddenColumns) {
        // Balance sheet view
        balanceModel = new ViewBalanceTableModel(application, view, dataModel, version, this);
        getBalanceModel().setSelectedYear(selectedYear);
        getBalanceModel().setCurrentYear(currentYear);
        getBalanceModel().setCurrentPeriod(currentPeriod);

        // The first 4 model columns are fixed in the locked table, so view column sequence numbers
        // map to model indices offset by 4 below.
        FixedColBaseTable table = new FixedColBaseTable(application, getBalanceModel(), 4);
        table.setRowHeight(18);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.setEnterKeyDown(application.getPreferencesManager().isEnterMovesDown());
        table.setTransferHandler(new ViewTableTransferHandler(application, module));
        table.setShowGrid(view.getViewDefinition().getViewControl().isShowGrid());
        table.setIntercellSpacing(new Dimension(0, 0));
        // Set header display
        int[] hpos = view.getViewDefinition().getHeaderPositions();
        // Header height is 20 pixels per unit of the first header position; for example, a value
        // of 3 gives a 60-pixel header.
        table.setHeaderHeight(hpos[0] * 20);
        //balances
        BaseIconHeaderRenderer bihr = new BaseIconHeaderRenderer(application, table.getScrollTable(), getBalanceModel(), application.getImage(UIConstants.LOCKED_SMALL),
            application.getLocalName("Locked by another session or Viewable only"));
        // The last column gets the header renderer that shows the small locked icon.
        TableColumn tc = table.getColumnModel().getColumn(getBalanceModel().getColumnCount() - 1);
        tc.setHeaderRenderer(bihr);
        // Need this line to render Descriptions column head properly
        SelectionSensitiveHeaderRenderer titleRenderer = new SelectionSensitiveHeaderRenderer(application, table.getLockedTable(), JLabel.LEFT);
        table.getColumnModel().getColumn(3).setHeaderRenderer(titleRenderer);

        // Remove fixed and certain check columns that have prefs hide set
        this.dynamicHiddenColumns = dynamicHiddenColumns;
        // Columns are collected first and removed afterwards, because removing inside the loop
        // would shift the column-model indices that seqNo + offset relies on.
        Vector<TableColumn> removeColumns = new Vector<TableColumn>();
        for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
            if (viewColumn.isColumnHideForBalance()) {
                // For example, a view column with seqNo 0 is column 4, the first column after the
                // fixed ones.
                removeColumns.addElement(table.getColumnModel().getColumn(viewColumn.getSeqNo() + 4));
            }
        }

        // dynamic columns
        for (int viewColumnSeqNo : dynamicHiddenColumns) {
            ViewColumn viewColumn = view.getViewDefinition().getViewColumnAt(viewColumnSeqNo);
            if (viewColumn == null) {
                continue;
            }
            // Columns already collected because they are hidden for the balance table are skipped
            // so they are not queued twice.
            if (viewColumn.isColumnHideForBalance() || removeColumns.contains(viewColumn)) {
                continue;
            }
            removeColumns.addElement(table.getColumnModel().getColumn(viewColumn.getSeqNo() + 4));
        }

        for (TableColumn tableColumn : removeColumns) {
            table.removeColumn(tableColumn);
        }
        // Keeps the column model from being rebuilt from the table model when its structure
        // changes, which would bring the removed columns back.
        table.setAutoCreateColumnsFromModel(false);

        ViewBalanceActionToolbarResponder responder = new ViewBalanceActionToolbarResponder(getBalanceModel(),
            balanceActionToolbarManager, viewPanel);
        // The responder is registered on both the locked and the scrolling halves, so focus,
        // selection, mouse, key and edit events from either side keep the toolbar state current.
        balanceActionToolbarManager.setViewActionToolbarResponder(responder);
        table.getScrollTable().addFocusListener(balanceActionToolbarManager);
        table.getLockedTable().addFocusListener(balanceActionToolbarManager);
        table.getScrollTable().getSelectionModel().addListSelectionListener(responder);
        table.getLockedTable().getSelectionModel().addListSelectionListener(responder);
        table.getScrollTable().getColumnModel().getSelectionModel().addListSelectionListener(responder);
        table.getLockedTable().getColumnModel().getSelectionModel().addListSelectionListener(responder);
        table.addMouseListener(responder);
        table.getScrollTable().addKeyListener(responder);
        table.addTableEditingListener(responder);

        // The bottom stays null until openLineItemsPanel adds the line-item panel.
        splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        splitter.setTopComponent(table);
        splitter.setBottomComponent(null);
        splitter.setBorder(null);

        return splitter;
    }

    public void setSelectionYear(Year selectedYear) {
        // Does nothing before createViewTable; otherwise it updates the model, then redraws its
        // headers for the new year.
        if (getBalanceModel() == null) {
            return;
        }

        getBalanceModel().setSelectedYear(selectedYear);
        getBalanceModel().refreshHeaders();

        this.selectedYear = selectedYear;
    }

    /**
     * Reloads the balance data. When any row exists, it selects row 0 at column 4, the first
     * non-fixed column, and focuses the scrolling half, then loads the add-in parameters against
     * the refreshed model.
     */
    public void updateViewTable() {
        if (getBalanceModel() == null) {
            return;
        }

        getBalanceModel().reload(-1);

        if (getBalanceModel().getRowCount() > 0) {
            getBalanceModel().getFixedColBaseTable().setSelectedCell(0, 4);
            getBalanceModel().getFixedColBaseTable().getScrollTable().requestFocusInWindow();
        }

        // Load addin parameters (for cell change and custom view)
        loadCellChangedAddInParameters(getBalanceModel());
        loadCustomViewAddInParameters(getBalanceModel());
    }

    public ViewBalanceTableModel getBalanceModel() {
        return balanceModel;
    }

    /**
     * Requires createViewTable to have run, since it uses the balance model and the splitter
     * without null checks. Repeated calls while the panel is open return at once.
     */
    public void openLineItemsPanel(ViewDataRow parentRow, int parentRowIndex) {
        if (isLineItemsOpen()) {
            return;
        }

        application.setCursorWait();
        // disallow edit in balance table
        getBalanceModel().getFixedColBaseTable().setEnabled(false);
        viewPanel.setEnabled(false);
        getBalanceModel().fireTableDataChanged();
        balanceActionToolbarManager.setToolBarState();
        ViewLineItemPanel panel = new ViewLineItemPanel(application, parentRow, this);
        JPanel liPanel = new JPanel(new BorderLayout());

        lineItemModel = new ViewLineItemTableModel(application, this, getBalanceModel(), parentRow, parentRowIndex);
        // This table fixes only 2 columns, so view columns map to model indices offset by 2 here.
        FixedColBaseTable table = new FixedColBaseTable(application, getLineItemModel(), 2);
        table.setRowHeight(18);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.setEnterKeyDown(application.getPreferencesManager().isEnterMovesDown());
        table.setTransferHandler(new ViewTableTransferHandler(application, module));
        table.setShowGrid(view.getViewDefinition().getViewControl().isShowGrid());
        table.setIntercellSpacing(new Dimension(0, 0));
        // Set header display
        int[] hpos = view.getViewDefinition().getHeaderPositions();
        table.setHeaderHeight(hpos[0] * 20);

        // Remove certain check columns that have prefs hide set
        Vector<TableColumn> removeColumns = new Vector<TableColumn>();
        for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
            // Compares two localized strings case-insensitively; comparative columns are removed
            // unless VIEW_SHOW_COMP_LINE_ITEMS localizes to the same text as Yes.
            boolean showCompLineItems = (application.getLocalName("VIEW_SHOW_COMP_LINE_ITEMS").equalsIgnoreCase(application.getLocalName("Yes"))) ? true : false;
            if (viewColumn.isColumnHideForLine() || (viewColumn.isComparativeColumn() && (!showCompLineItems))) {
                removeColumns.addElement(table.getColumnModel().getColumn(viewColumn.getSeqNo() + 2));
            }
        }

        // dynamic columns
        for (int viewColumnSeqNo : this.dynamicHiddenColumns) {
            ViewColumn viewColumn = view.getViewDefinition().getViewColumnAt(viewColumnSeqNo);
            if (viewColumn == null) {
                continue;
            }
            if (removeColumns.contains(viewColumn)) {
                continue;
            }
            removeColumns.addElement(table.getColumnModel().getColumn(viewColumn.getSeqNo() + 2));
        }

        for (TableColumn tableColumn : removeColumns) {
            table.removeColumn(tableColumn);
        }
        table.setAutoCreateColumnsFromModel(false);

        liPanel.add(table, BorderLayout.CENTER);
        lineItemActionToolbarManager = new ViewLineItemActionToolbarManager(application);
        ViewLineItemActionToolbarResponder responder = new ViewLineItemActionToolbarResponder(getLineItemModel(), lineItemActionToolbarManager);
        lineItemActionToolbarManager.setViewActionToolbarResponder(responder);
        // The listener added here is removed in closeLineItemsPanel, so each open must be paired
        // with a close.
        dataModel.addDataModelListener(lineItemActionToolbarManager);
        lineItemActionToolbarManager.setMenuManager(module.getMenuManager());
        table.getScrollTable().addFocusListener(lineItemActionToolbarManager);
        table.getLockedTable().addFocusListener(lineItemActionToolbarManager);
        table.getScrollTable().getSelectionModel().addListSelectionListener(responder);
        table.getLockedTable().getSelectionModel().addListSelectionListener(responder);
        table.getScrollTable().getColumnModel().getSelectionModel().addListSelectionListener(responder);
        table.getLockedTable().getColumnModel().getSelectionModel().addListSelectionListener(responder);
        table.addTableEditingListener(responder);
        table.addMouseListener(responder);
        table.getScrollTable().addKeyListener(responder);
        liPanel.add(lineItemActionToolbarManager.getToolBar(), BorderLayout.WEST);

        // Line-item column 1 is sized to the balance widths of columns 1 to 3 minus the toolbar
        // width; for example, 100 + 150 + 250 − 30 gives 470. Widths saved from an earlier close,
        // column 1 included, then override it.
        int w = getBalanceModel().getFixedColBaseTable().getColumnModel().getColumn(1).getWidth();
        w += getBalanceModel().getFixedColBaseTable().getColumnModel().getColumn(2).getWidth();
        w += getBalanceModel().getFixedColBaseTable().getColumnModel().getColumn(3).getWidth();
        w -= lineItemActionToolbarManager.getToolBar().getPreferredSize().width;
        table.getColumnModel().getColumn(1).setPreferredWidth(w);
        for (int c = 1; c < table.getColumnModel().getColumnCount(); c++) {
            if (this.lineItemColumnWidths.containsKey(c)) {
                w = this.lineItemColumnWidths.get(c);
                table.getColumnModel().getColumn(c).setPreferredWidth(w);
            }
        }

        ViewKeyNotesPanel notesPanel = new ViewKeyNotesPanel(application, module, this.version, this.selectedYear, dataModel.getYearsForNotes(this.view.getClassOutline()),
            this.view.getClassOutline().isComboDescVersionSpecific(), this.view.getClassOutline().isComboDescYearSpecific(), dataModel, parentRow
            .getCellItem().getCellKey());
        // Key notes are editable only when the balance model allows edits for the parent row's
        // cell key.
        if (!getBalanceModel().canEditKeyNotes(parentRow.getCellItem().getCellKey())) {
            notesPanel.setEditable(false);
        } else {
            notesPanel.setEditable(true);
        }

        ViewChart trendPanel = new ViewChart(application, view, parentRow, getBalanceModel(), dataModel, this);
        panel.addTabComponents(liPanel, notesPanel, trendPanel);
        splitter.setBottomComponent(panel);
        // With a weight of 0.8, the top side takes 80% of any extra space; a divider location
        // saved on an earlier close overrides the initial placement.
        splitter.setResizeWeight(.8); // 80% top
        if (splitterLoc != -1) {
            splitter.setDividerLocation(splitterLoc);
        }

        // The flag is set before the first cell is selected and the toolbar state is computed.
        setLineItemsOpen(true);

        if (getLineItemModel().getRowCount() > 0) {
            // Selects row 0, column 1, when the parent has any line items.
            getLineItemModel().getFixedColBaseTable().setSelectedCell(0, 1);
        }

        lineItemActionToolbarManager.setToolBarState();

        application.setCursorDefault();

        // Focus is requested later on the event thread, after the current event work has finished
        // with the newly added panel.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getLineItemModel().getFixedColBaseTable().getLockedTable().requestFocusInWindow();
            }
        });
    }

    /**
     * Reverses openLineItemsPanel. Before discarding the line-item model, it saves the column
     * widths and divider location for the next open.
     */
    public void closeLineItemsPanel(ViewDataRow parent) {
        if (!isLineItemsOpen()) {
            return;
        }

        dataModel.removeDataModelListener(lineItemActionToolbarManager);
        // Pending edits end before the table is detached and the model is dropped.
        getLineItemModel().endEdit();
        FixedColBaseTable table = getLineItemModel().getFixedColBaseTable();
        // Cleared first so that only the widths of the current column set are kept.
        this.lineItemColumnWidths.clear();
        for (int c = 1; c < table.getColumnModel().getColumnCount(); c++) {
            int w = table.getColumnModel().getColumn(c).getWidth();
            this.lineItemColumnWidths.put(c, w);
        }
        // Read before the bottom component is removed, while the divider still reflects the user's
        // layout.
        this.splitterLoc = splitter.getDividerLocation();
        splitter.setBottomComponent(null);
        viewPanel.setEnabled(true);
        getBalanceModel().getFixedColBaseTable().setEnabled(true);
        getBalanceModel().getFixedColBaseTable().getLockedTable().requestFocusInWindow();
        getBalanceModel().fireTableDataChanged();
        balanceActionToolbarManager.setToolBarState();

        // Nulling the model makes getLineItemModel return null while closed; endEditing and
        // requestFocusInWindow check for that.
        lineItemModel = null;

        setLineItemsOpen(false);
    }

    /**
     * Ends editing in whichever table is active. When line items are open, an editor still active
     * in the locked half is stopped after endEdit.
     */
    public void endEditing() {
        if (isLineItemsOpen() && getLineItemModel() != null) {
            getLineItemModel().endEdit();

            JTable lockedTable = getLineItemModel().getFixedColBaseTable().getLockedTable();
            if (lockedTable.isEditing() && lockedTable.getCellEditor() != null) {
                lockedTable.getCellEditor().stopCellEditing();
            }
        } else if (getBalanceModel() != null) {
            getBalanceModel().endEdit();
        }
    }

    /**
     * Focuses the line-item locked half when open, otherwise the balance scrolling half; returns
     * true when neither table exists.
     */
    public boolean requestFocusInWindow() {
        if (isLineItemsOpen() && getLineItemModel() != null) {
            return getLineItemModel().getFixedColBaseTable().getLockedTable().requestFocusInWindow();
        } else if (getBalanceModel() != null) {
            return getBalanceModel().getFixedColBaseTable().getScrollTable().requestFocusInWindow();
        }
        return true;
    }

    public boolean isLineItemsOpen() {
        return lineItemsOpen;
    }

    public void setLineItemsOpen(boolean lineItemsOpen) {
        this.lineItemsOpen = lineItemsOpen;
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    public ViewLineItemTableModel getLineItemModel() {
        return lineItemModel;
    }

    public int getModelRoundingFactor() {
        return this.modelRoundingFactor;
    }

    public void setModelRoundingFactor(int modelRoundingFactor) {
        this.modelRoundingFactor = modelRoundingFactor;
    }

    /**
     * Load the add-in parameters for any cell changed add-ins.
     *
     * @param tableModel - the tablemodel
     */
    private void loadCellChangedAddInParameters(ViewAbstractTableModel tableModel) {
        // Any cell changed add-ins?
        for (AddIn addIn : view.getViewDefinition().getViewControl().getAddIns()) {
            // Only add-ins of type 3 have their cell-changed parameters loaded.
            if (addIn.getType() != 3) {
                continue;
            }
            application.getAddInManager().processCellChangedLoadParameters(application, addIn, tableModel);
        }
    }

    /**
     * Load the add-in parameters for any custom view cell editor add-ins.
     *
     * @param tableModel - the tablemodel
     */
    private void loadCustomViewAddInParameters(ViewAbstractTableModel tableModel) {
        // Any view column assigned to an add-in?
        for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
            // Only view columns flagged as add-in columns are considered; for those, the class
            // column's add-in is read and used without a null check.
            if (!viewColumn.isAddInColumn()) {
                continue;
            }
            AddIn addIn = viewColumn.getClassColumn().getAddin();
            // Only add-ins of type 0 have their custom cell-editor parameters loaded.
            if (addIn.getType() != 0) {
                continue;
            }
            application.getAddInManager().processCustomViewCellEditorLoadParameters(application, addIn, tableModel);
        }
    }

}
