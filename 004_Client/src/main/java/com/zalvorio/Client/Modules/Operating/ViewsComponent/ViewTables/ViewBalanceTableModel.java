/*
 * Backs a Swing table that shows one view's balance data as a flat list of expanded data rows.
 * Each row has four fixed leading columns (row header, expand/collapse button, notes button,
 * title), then one column per view column, then a trailing lock-message column. reload rebuilds
 * the row list from the operating data model, drops unmatched pivot rows, sizes the expand column
 * and title header, and fires a full data change. Edits pass through isCellEditable, which layers
 * view, class, version, row-lock and cell-lock checks. setValueAt writes the value, recalculates
 * related cells and reports every change to the data model inside one undo group. Insert, delete
 * and notes permissions combine security levels with version-class-year controls.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes.ViewElementItemNotesPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewCheckBoxCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewDatePickerCellEditorPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewElementItemCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewExpandCollapseEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewMaskedTextCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewNumberCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewStandardTextCellEditorPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewCheckBoxCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewDateCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewElementItemCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewExpandCollapseRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewMaskedTextCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewNumberCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewStandardTextCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewTitleCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.RowHeaderEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowHeaderRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Column indexes are fixed: data column c maps to view column c - 4, and the last column holds the
 * lock message, so every index conversion in this class relies on that offset of 4.
 */
public class ViewBalanceTableModel extends ViewAbstractTableModel {
    private View view;
    private OperatingDataModel dataModel;
    private Version version;
    /**
     * Visible rows in display order, where table row index equals list index. reload replaces the
     * reference and adjustPivotRows removes entries from it.
     */
    private ArrayList<ViewDataRow> expandedRows;
    private ImageIcon expandIcon, collapseIcon, notesIcon;
    /**
     * Both come from the view definition's header positions. noHeaderRows controls how many title
     * levels go on separate header lines, and startHeaderRow is passed into each data column's
     * description.
     */
    private int startHeaderRow = 0, noHeaderRows = 0;
    /**
     * Set from outside through the setters and null until then. They feed the column heading
     * tokens, the version column-lock test and every version-class-year lookup.
     */
    private Year selectedYear, currentYear;
    private ClassColumn currentPeriod;
    /**
     * Set true only at the end of reload; canInsertRow refuses until the first reload has run.
     */
    private boolean dataLoaded = false;
    private ViewTableFactory viewTableFactory;

    // stripped copies of the version and class outline used when cloning cells
    private Version clonedVersion;
    /**
     * Built once in the constructor, so each prior/current cell snapshot taken in setValueAt is
     * keyed to these copies rather than to the live version and outline.
     */
    private ClassOutline clonedClassOutline;

    /**
     * maxExpandedLevel is the deepest display level found by adjustExpandCollapseColumn.
     * buttonWidth is the base pixel width of the expand and notes button columns.
     */
    private int maxExpandedLevel = 0, buttonWidth = 18;

    /**
     * Maps each element to the longest item code length seen among expanded rows of type 0 or 1,
     * for the title formatter. As a TreeMap without a comparator, its keys must be Comparable.
     */
    private TreeMap<Element, Integer> maxWidths = new TreeMap<>();

    /**
     * Values returned by getRowLockType, where only ROW_LOCK_NOT_LOCKED means the row may be
     * edited. The checks run in a fixed order that does not follow these numbers: ops process,
     * workflow, key element security, other session, class security, version security, version
     * controls, then class controls.
     */
    public static final int ROW_LOCK_NOT_LOCKED = 0,
                            ROW_LOCK_WORKFLOW = 1,
                            ROW_LOCK_SECURITY_ELEMENT_ITEM = 2,
                            ROW_LOCK_LOCKED_OTHER_USER = 3,
                            ROW_LOCK_SECURITY_CLASS = 4,
                            ROW_LOCK_CLASS_CONTROLS = 5,
                            ROW_LOCK_SECURITY_VERSION = 6,
                            ROW_LOCK_VERSION_CONTROLS = 7,
                            ROW_LOCK_OPS_PROCESS = 8,
                            ROW_LOCK_OTHER = 99;
    /**
     * Read once in the constructor and never changed. While it is false, isLockedDataFormula never
     * reports a lock.
     */
    private boolean allowCalcedDataRows = false;

    /**
     * Only data needed before the first reload is prepared here. Rows are loaded so getRowCount
     * works at once, but pivot trimming, item widths, the expand column width and the title header
     * wait for reload.
     */
    public ViewBalanceTableModel(Application application,
                                 View view,
                                 OperatingDataModel dataModel,
                                 Version version,
                                 ViewTableFactory viewTableFactory) {
        super(application);
        this.view = view;
        this.dataModel = dataModel;
        this.version = version;
        this.viewTableFactory = viewTableFactory;
        // The setting counts as on when its localized text equals the localized word for Yes,
        // ignoring case.
        allowCalcedDataRows = application.getLocalName("ALLOW_CALCED_DATA_ROWS").equalsIgnoreCase(
            application.getLocalName("Yes"));

        // Each icon is loaded and then replaced by a copy scaled with 80f through the image
        // manager. The same icons are shared by the editors and renderers of columns 1 and 2.
        expandIcon = application.getImage(UIConstants.DRILL_DOWN);
        expandIcon = application.getImageManager().getScaledIcon(expandIcon, 80f);

        collapseIcon = application.getImage(UIConstants.DEPENDENT_ON_THIS_CRIT);
        collapseIcon = application.getImageManager().getScaledIcon(collapseIcon, 80f);

        notesIcon = application.getImage(UIConstants.NOTE);
        notesIcon = application.getImageManager().getScaledIcon(notesIcon, 80f);

        // Takes the root row's expanded descendants for this version as the initial visible rows.
        setExpandedRows(dataModel.getData(version).getRootRow().getAllExpandedChildRows());

        // Element 0 of the returned array is the header row count and element 1 the start header
        // row.
        int[] i = view.getViewDefinition().getHeaderPositions();
        noHeaderRows = i[0];
        startHeaderRow = i[1];

        // make separate copies of these objects
        clonedVersion = version.cloneStripped();
        clonedClassOutline = view.getClassOutline().cloneStripped();
    }

    /**
     * Always 0. getRowLockType applies the two header-level control checks only when its type
     * argument equals this value, and this class always passes getType(), so those checks always
     * apply here.
     */
    public int getType() {
        return 0;
    }

    /**
     * Rebuilds the table after data or expansion changes. fromRow is the row to reselect
     * afterwards; a negative or out-of-range value skips reselection.
     */
    public void reload(int fromRow) {
        // refresh data from data model
        setExpandedRows(dataModel.getData(getVersion()).getRootRow().getAllExpandedChildRows());
        // The max level has to be computed after the new rows are set, because it feeds both the
        // expand column width and the title header below.
        maxExpandedLevel = adjustExpandCollapseColumn();
        adjustPivotRows();

        // refreshHeaders resets the title header to level 0, so setTitleHeader must run after it
        // to show every expanded level.
        refreshHeaders();
        setTitleHeader(getMaxExpandedLevel());
        // Widths must be current before the data-changed event, because title cells are formatted
        // with maxWidths when the table repaints.
        calcMaxItemWidths();
        fireTableDataChanged();
        setDataLoaded(true);

        // reset select of row prior to reload
        if (fromRow >= 0 && fromRow < getRowCount()) {
            getFixedColBaseTable().getSelectionModel().setSelectionInterval(fromRow, fromRow);

            // select the title column
            getFixedColBaseTable().getColumnModel().getSelectionModel().setSelectionInterval(3, 3);
        }
        getFixedColBaseTable().getLockedTable().requestFocusInWindow();
    }

    /**
     * Example: if one element has items "A1" and "B100" among type 0/1 rows, its entry ends as 4.
     * The first row for an element stores its width directly, and later rows replace it only when
     * longer.
     */
    private void calcMaxItemWidths() {
        maxWidths.clear();
        for (ViewDataRow viewDataRow : getExpandedRows()) {
            if (viewDataRow.getRowType() != 0 &&
                viewDataRow.getRowType() != 1)
                continue;
            Element element = viewDataRow.getElementItem().getElement();
            int width = viewDataRow.getElementItem().getElementItem().length();
            if (!maxWidths.containsKey(element)) {
                maxWidths.put(element, width);
                continue;
            }
            int cwidth = maxWidths.get(element);
            if (width > cwidth)
                maxWidths.put(element, width);
        }
    }

    // removes pivot level rows whose dependent rows are not present under the same parent row
    private void adjustPivotRows() {
        // Runs only when the view definition uses dependent rows. It looks at level rows of type
        // 3, 4 or 5 that sit at the pivot level.
        if (!view.getViewDefinition().isDependentRows())
            return;
        ViewLevel pivot = view.getViewDefinition().getPivot();
        Vector<ViewDataRow> deleteDataRows = new Vector<>();
        for (ViewDataRow viewDataRow : getExpandedRows()) {
            if ((viewDataRow.getRowType() != 4 &&
                viewDataRow.getRowType() != 3 &&
                viewDataRow.getRowType() != 5))
                continue;
            if (viewDataRow.getLevelNo() != pivot.getSeqNo())
                continue;
            ViewRow viewRow = pivot.getViewRow(viewDataRow.getLevelRowNo());
            if (viewRow == null)
                continue;
            // A view row with no dependent rows is never removed. One with dependents is removed
            // unless at least one dependent appears under the same parent.
            boolean remove = viewRow.getDependentRows().size() > 0;
            for (ViewRow dependentRow : viewRow.getDependentRows()) {
                if (findViewDataRow(dependentRow, viewDataRow.getParentRow())) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                deleteDataRows.add(viewDataRow);
            }
        }
        // Rows are collected first and removed afterwards, because removing from an ArrayList
        // while a for-each loop walks it throws ConcurrentModificationException.
        if (deleteDataRows.size() > 0) {
            getExpandedRows().removeAll(deleteDataRows);
        }
    }

    /**
     * Searches only the direct children of parentRow. It matches rows of type 0 or 1 whose level
     * row number equals the dependent view row's sequence number.
     */
    private boolean findViewDataRow(ViewRow dependentViewRow, ViewDataRow parentRow) {
        for (ViewDataRow viewDataRow : parentRow.getChildRows().values()) {
            if (viewDataRow.getRowType() != 0 &&
                viewDataRow.getRowType() != 1)
                continue;
            if (viewDataRow.getLevelRowNo() != dependentViewRow.getSeqNo())
                continue;
            return true;
        }
        return false;
    }

    // need to adjust width of expand / collapse column based on level of current data.
    private int adjustExpandCollapseColumn() {
        int maxLevel = 0;
        for (ViewDataRow row : getExpandedRows()) {
            if (row.getDisplayLevelNo() > maxLevel)
                maxLevel = row.getDisplayLevelNo();
        }
        int width = buttonWidth;
        if (maxLevel > 0)
            width = width + (maxLevel * 6);
        // The minimum is dropped to 0 first, because TableColumn keeps the maximum at no less than
        // the minimum; an older, larger minimum would otherwise block a smaller maximum. Setting
        // the minimum last pins the column at exactly this width.
        getTableColumn(1).setMinWidth(0);
        getTableColumn(1).setMaxWidth(width);
        getTableColumn(1).setPreferredWidth(width);
        getTableColumn(1).setMinWidth(width);
        return maxLevel;
    }

    /**
     * Columns 0 to 3 and the lock column have no model name. The title header is set directly by
     * setTitleHeader.
     */
    public String getColumnName(int column) {
        if (column <= 2)
            return null;
        if (isDataColumn(column)) {
            ViewColumn viewColumn = getViewColumn(column);
            // The localized token strings are handed to the column so its description can put the
            // selected year, current year and current period in their place.
            String selectedYearToken = getApplication().getLocalName("<year>");
            String currentYearToken = getApplication().getLocalName("<cyear>");
            String currentPeriodToken = getApplication().getLocalName("<cperiod>");
            return viewColumn.getColumnDescriptionForTable(startHeaderRow,
                                                   getSelectedYear(), getCurrentYear(), getCurrentPeriod(),
                                                   selectedYearToken, currentYearToken, currentPeriodToken);
        }
        return null;
    }

    // build the title column header from the displayed levels up to the given level
    private void setTitleHeader(int maxLevel) {
        // Example with displayed levels A, B, C, maxLevel 2 and noHeaderRows 2: i=0 appends A, and
        // h becomes 1 (< 2) so a newline and lpad indent of 3 follow. i=1 appends B, and h becomes
        // 2 so " - " follows. i=2 appends C and stops, giving "A", "   B - C".
        StringBuilder title = new StringBuilder();
        Vector<ViewLevel> displayedLevels = getView().getViewDefinition().getDisplayedViewLevels();
        for (int i=0, h=0; i<=maxLevel && i<=maxLevel && i<displayedLevels.size(); i++) {
            ViewLevel vl = displayedLevels.elementAt(i);
            title.append(vl.getElement().getElementId());
            if (i == maxLevel)
                break;
            if (++h < noHeaderRows)
                title.append("\n").append(CommonUtilities.lpad("", " ", 3 * (i + 1)));
            else
                title.append(" - ");
        }
        getTableColumn(3).setHeaderValue(title.toString());
    }

    /**
     * Does nothing until the table has been attached. Only scroll-table columns with model index
     * above 3 are relabeled, and the lock column receives null from getColumnName.
     */
    public void refreshHeaders() {
        if (getFixedColBaseTable() == null)
            return;
        JTable table = getFixedColBaseTable().getScrollTable();
        if (table.getColumnModel() == null)
            return;
        Enumeration<TableColumn> e = table.getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            TableColumn tc = e.nextElement();
            if (tc.getModelIndex() <= 3)
                continue;
            final int modelIndex = tc.getModelIndex();
            tc.setHeaderValue(getColumnName(modelIndex));
        }
        setTitleHeader(0); // reset the title column
    }

    /*
     * Columns: 0 - Locked segment (row number) 1 - Expand / Collapse 2 - Notes icon 3 - Title / Description 4-N - Data Columns N - Lock Message
     */
    public int getColumnCount() {
        // Example: 6 view columns give 4 + 6 + 1 = 11 columns, with data columns 4 to 9 and the
        // lock column at 10.
        return 4 + getView().getViewDefinition().getViewColumns().size() + 1;
    }

    public boolean isDataColumn(int column) {
        // True only for model indexes 4 to view-column-count + 3, which excludes the four fixed
        // columns and the trailing lock column.
        if (column >= 4 &&
            column < (getView().getViewDefinition().getViewColumns().size() + 4))
            return true;
        return false;
    }

    /**
     * Besides returning a width, this pins columns 0 to 2 by setting their min and max widths.
     * Data columns default to 65, or the view's standard width when overridden, and a column with
     * its own formatting override wins over both. Any other column, such as the lock column, gets
     * 20.
     */
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
        case 0:
            getTableColumn(0).setMaxWidth(9);
            getTableColumn(0).setMinWidth(9);
            return 9;
        case 1:
            getTableColumn(1).setMaxWidth(buttonWidth);
            getTableColumn(1).setMinWidth(buttonWidth);
            return buttonWidth;
        case 2:
            getTableColumn(2).setMaxWidth(buttonWidth);
            getTableColumn(2).setMinWidth(buttonWidth);
            return buttonWidth;
        case 3:
            ViewControl viewControl = getView().getViewDefinition().getViewControl();
            int w = 250;
            if (viewControl.isOverrideStandardWidths())
                w = viewControl.getElementIdColWidth() + viewControl.getElementDescColWidth();
            return w;
        default:
            if (isDataColumn(columnIndex)) {
                viewControl = getView().getViewDefinition().getViewControl();
                w = 65;
                if (viewControl.isOverrideStandardWidths())
                    w = viewControl.getStdColWidth();
                ViewColumn viewColumn = getViewColumn(columnIndex);
                if (viewColumn.isOverrideStandardFormatting())
                    w = viewColumn.getColumnWidth();
                return w;
            }
            return 20;
        }
    }

    public TableCellEditor getColumnEditor(int col) {
        // A new editor is built on each call. Column 1 toggles between the expand and collapse
        // icons without taking table focus. Column 2 uses the notes icon for both states and keeps
        // focus on the table.
        switch (col) {
        case 0:
            RowHeaderEditor rhe = new RowHeaderEditor();
            return rhe;
        case 1:
            ViewExpandCollapseEditor tbe = new ViewExpandCollapseEditor(expandIcon, collapseIcon);
            tbe.setFocusOnTable(false);
            return tbe;
        case 2:
            ViewExpandCollapseEditor be = new ViewExpandCollapseEditor(notesIcon, notesIcon);
            be.setFocusOnTable(true);
            return be;
        default:
            if (isDataColumn(col)) {
                ViewColumn viewColumn = getViewColumn(col);
                if (viewColumn == null)
                    return null;
                // Add-in columns try the add-in's editor first. They fall back to a number editor
                // when no add-in editor object or no cell editor comes back.
                if (viewColumn.isAddInColumn()) {
                    AddIn addIn = viewColumn.getClassColumn().getAddin();
                    AddInViewCellEditor avce = getApplication().getAddInManager().createAddInViewCellEditor(addIn);
                    if (avce == null)
                        return new ViewNumberCellEditor(getApplication());
                    TableCellEditor editor = avce.getCellEditor(getApplication(), this, col);
                    if (editor == null)
                        return new ViewNumberCellEditor(getApplication());
                    return editor;
                }
                if (viewColumn.isNumericColumn())
                    return new ViewNumberCellEditor(getApplication());
                if (viewColumn.isBooleanColumn())
                    return new ViewCheckBoxCellEditor(getApplication(), new JCheckBox());
                // Date and standard-text columns edit in a dialog opened by a double click. The
                // text dialog is editable and resizable.
                if (viewColumn.isDateColumn()) {
                    ViewDatePickerCellEditorPanel panel = new ViewDatePickerCellEditorPanel(getApplication());
                    DialogCellEditor dlg = new DialogCellEditor(getApplication(), panel);
                    dlg.setClickCountToStart(2);
                    return dlg;
                }
                if (viewColumn.isElementItemSelectionColumn()) {
                    Element element = viewColumn.getClassColumn().getElement();
                    ViewElementItemCellEditor cce = new ViewElementItemCellEditor(getApplication(), element);
                    return cce;
                }
                if (viewColumn.isMaskedTextColumn())
                    return new ViewMaskedTextCellEditor(getApplication(), viewColumn.getClassColumn().getTextMask());
                if (viewColumn.isStandardTextColumn()) {
                    ViewStandardTextCellEditorPanel panel = new ViewStandardTextCellEditorPanel(getApplication());
                    DialogCellEditor dlg = new DialogCellEditor(getApplication(), panel);
                    dlg.setIsEditable(true);
                    dlg.setClickCountToStart(2);
                    dlg.setResizeable(true);
                    return dlg;
                }
            }

            // Returned for the title column, the lock column and any data column matching none of
            // the kinds above, including tree and element relation columns.
            return null;
        }
    }

    /**
     * Renderers follow the same kind order as getColumnEditor. Tree and element relation columns,
     * which get no editor, are rendered as standard text.
     */
    public TableCellRenderer getColumnRenderer(int col) {
        switch (col) {
        case 0:
            return new RowHeaderRenderer(getFixedColBaseTable().getLockedTable(), this);
        case 1:
            ViewExpandCollapseRenderer tbr = new ViewExpandCollapseRenderer(getApplication(),
                                                                            expandIcon, collapseIcon);
            tbr.setTooltipText(getApplication().getLocalName("Expand / Collapse row"));
            return tbr;
        case 2:
            ViewExpandCollapseRenderer be = new ViewExpandCollapseRenderer(getApplication(), notesIcon,
                                                                           notesIcon);
            be.setTooltipText(getApplication().getLocalName("Notes"));
            return be;
        case 3:
            return new ViewTitleCellRenderer(getApplication());
        default:
            if (isDataColumn(col)) {
                ViewColumn viewColumn = getViewColumn(col);
                if (viewColumn == null)
                    return null;
                if (viewColumn.isAddInColumn()) {
                    AddIn addIn = viewColumn.getClassColumn().getAddin();
                    AddInViewCellEditor avcr = getApplication().getAddInManager().createAddInViewCellEditor(addIn);
                    if (avcr == null)
                        return new ViewNumberCellRenderer(getApplication());
                    TableCellRenderer renderer = avcr.getCellRenderer(getApplication(), this, col);
                    if (renderer == null)
                        return new ViewNumberCellRenderer(getApplication());
                    return renderer;
                }
                if (viewColumn.isNumericColumn())
                    return new ViewNumberCellRenderer(getApplication());
                if (viewColumn.isBooleanColumn())
                    return new ViewCheckBoxCellRenderer(getApplication());
                if (viewColumn.isDateColumn())
                    return new ViewDateCellRenderer(getApplication());
                if (viewColumn.isElementItemSelectionColumn()) {
                    Element element = viewColumn.getClassColumn().getElement();
                    boolean isDisplayItem = viewColumn.getClassColumn().isShowItemForElement();
                    // For a column of type 2 with comparative type 2, the element and its
                    // show-item flag come from the comparative class column instead of the class
                    // column.
                    if (viewColumn.getColumnType() == 2 && viewColumn.getComparativeType() == 2) {
                        element = viewColumn.getCompClassColumn().getElement();
                        isDisplayItem = viewColumn.getCompClassColumn().isShowItemForElement();
                    }
                    return new ViewElementItemCellRenderer(getApplication(), element, isDisplayItem);
                }
                if (viewColumn.isMaskedTextColumn())
                    return new ViewMaskedTextCellRenderer(getApplication());
                if (viewColumn.isStandardTextColumn())
                    return new ViewStandardTextCellRenderer(getApplication());
                if (viewColumn.isTreeRelColumn())
                    return new ViewStandardTextCellRenderer(getApplication());
                if (viewColumn.isElementRelColumn())
                    return new ViewStandardTextCellRenderer(getApplication());
            }
            // The lock column is not a data column, so it reaches this check and shows the message
            // built by getValueAt.
            if (col == getColumnCount() - 1)
                return new RowLockCellRenderer(getApplication());
            return null;
        }
    }

    /**
     * Returns null outside 0 to getRowCount() - 1, so callers can pass indexes from selection
     * models unchecked.
     */
    public ViewDataRow getViewDataRowAt(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount())
            return null;
        return getExpandedRows().get(rowIndex);
    }

    /**
     * Returns -1 when the row is not among the visible rows, for example when its parent is
     * collapsed.
     */
    public int getRowIndexOf(ViewDataRow row) {
        return getExpandedRows().indexOf(row);
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (rowIndex < 0 || rowIndex >= getPopulatedRowCount())
            return false;
        ViewDataRow row = getViewDataRowAt(rowIndex);
        if (row == null)
            return false;
        return isCellEditable(row, colIndex);
    }

    /**
     * Column 0 is always editable so a click reaches setValueAt, which selects the row. Columns 1
     * and 2 are button columns with their own rules. Data cells must pass every view, class,
     * version, lock and exception test in turn.
     */
    public boolean isCellEditable(ViewDataRow row, int colIndex) {
        if (colIndex < 0 ||
            colIndex >= (getColumnCount() - 1)) // discount lock column
            return false;
        ViewColumn viewColumn = getViewColumn(colIndex);
        if (row == null)
            return false;
        if (colIndex == 0) {
            return true;
        }
        // Rows other than line items open when they have children. Line-item rows (type 1) pass
        // only under the condition in the comment below.
        if (colIndex == 1) {
            if (row.getRowType() != 1 &&
                row.getChildCount() > 0) {
                return true;
            }
            // line item rows open their lines when the view is not summarized and shows line items
            if (row.getRowType() == 1 &&
                !getView().getViewDefinition().getViewControl().isSummarized() &&
                getView().getViewDefinition().getLowestLevel().isShowLineItems()) {
                return true;
            }
            return false;
        }
        if (colIndex == 2) {
            // Notes open for rows of type 0 or 1 at element-item security of 2 or more. A level of
            // exactly 2 makes the button clickable, yet canEditElementItemNotes needs more than 2,
            // so the panel then opens read-only.
            if ((row.getRowType() == 0 ||
                 row.getRowType() == 1)) {
                ElementItem elementItem = row.getElementItem();
                int sec = elementItem.getSecurityAccess().getContextSecLevel(5);
                if (sec < 2)
                    return false;
                if (elementItem.getElement().isItemNoteVersionSpecific()) {
                    sec = getVersion().getSecurityAccess().getContextSecLevel(3);
                    if (sec < 2)
                        return false;
                }
                return true;
            }
            return false;
        }
        if (colIndex == getColumnCount() - 1)
            return false;

        if (getView().getViewDefinition().getViewControl().isSummarized())
            return false;

        // class does not allow updates at header level
        if (!getView().getClassOutline().isAllowUpdateHeader())
            return false;

        // class allows updates at header level but view does not
        if (!getView().getViewDefinition().getViewControl().isAllowBalanceEdits())
            return false;

        if (!isDataColumn(colIndex))
            return false;
        // only basis columns can be edited
        if (viewColumn != null && viewColumn.getColumnType() == 0) {
            if (!viewColumn.isUpdateableBalance())
                return false;
            if (viewColumn.isColumnHideForBalance())
                return false;

            // check column security for update access
            if (!viewColumn.getClassColumn().isAllowUpdateHeader())
                return false;

            // The lock message is not needed here, so a throwaway buffer is passed.
            if (getRowLockType(row, new StringBuffer(), getType()) != ROW_LOCK_NOT_LOCKED) {
                return false;
            }

            // A view cell that already exists can veto editing. A missing cell does not block,
            // because setValueAt creates one on the first edit.
            ViewDataCell cell = row.getViewCell(colIndex - 4);
            if (cell != null && !cell.isEditable())
                return false;

            // Cell-level locks in the data model are keyed by the physical class column number,
            // not the view column index.
            int classColumnNo = viewColumn.getClassColumn().getPhysicalColNo();

            // check for locked data cell - uses data cell lock attributes
            if (row.getRowType() == 1 &&
                getDataModel().isCellLocked(row.getCellItem().getCellKey(), classColumnNo))
                return false;

            if (getVersion().isColumnLocked(getView().getClassOutline(), getSelectedYear(), viewColumn.getClassColumn()))
                return false;

            // data locked by a row formula
            if (isLockedDataFormula(row, viewColumn))
                return false;

            // data locked by a view cell exception on the pivot row
            if (isLockedCellException(row, viewColumn))
                return false;

            // only line item rows of data columns are editable
            if (colIndex >= 4 &&
                row.getRowType() == 1)
                return true;

            return false;
        }

        return false;
    }

    /**
     * Locks a line-item cell in a numeric class column when calculated data rows are allowed and
     * the row's view row has a non-blank formula. A view cell exception for that row and column
     * that ignores calculations lifts the lock. A missing exception keeps it locked.
     */
    public boolean isLockedDataFormula(ViewDataRow row, ViewColumn viewColumn) {
        if (!allowCalcedDataRows)
            return false;
        // this only applies to the lowest line item level rows
        if (row.getRowType() != 1)
            return false;
        // this only applies to numeric columns
        if (!viewColumn.isNumericColumn())
            return false;
        // this only applies to class columns
        if (!viewColumn.isClassColumn())
            return false;
        // The line-item row itself must sit at the pivot level to map to a view row; otherwise
        // getViewRow returns null and nothing is locked.
        ViewRow viewRow = getViewRow(row);
        if (viewRow == null)
            return false;
        // rows without a formula are not locked
        if (viewRow.getFormula().trim().length() == 0)
            return false;

        ViewCell viewExCell = null;
        viewExCell = getView().getViewDefinition().getViewCell(viewRow, viewColumn);
        if (viewExCell == null)
            return true;
        // if the user wants to ignore any calculations and set the value then cannot be locked
        if (viewExCell.isIgnoreCalculations())
            return false;
        return true;
    }

    /**
     * Unlike isLockedDataFormula, this looks up the view row through the row's pivot row. A cell
     * is locked only when a view cell exists for that view row and column and is marked locked.
     */
    public boolean isLockedCellException(ViewDataRow row, ViewColumn viewColumn) {
        // this only applies to the lowest line item level rows
        if (row.getRowType() != 1)
            return false;
        // this only applies to class columns
        if (!viewColumn.isClassColumn())
            return false;
        // no view cells means no exceptions
        if (getView().getViewDefinition().getViewCells().isEmpty())
            return false;
        ViewDataRow pivotRow = row.getPivotRow();
        if (pivotRow == null)
            return false;
        ViewRow viewRow = getViewRow(pivotRow);
        if (viewRow == null)
            return false;

        ViewCell viewExCell = null;
        // try and find a cell for the pivot row and column
        viewExCell = getView().getViewDefinition().getViewCell(viewRow, viewColumn);
        if (viewExCell == null)
            return false;
        if (viewExCell.isLocked())
            return true;
        return false;
    }

    /**
     * Returns null for rows that are not at the pivot level. Otherwise it returns the pivot's view
     * row for the row's level row number, which may itself be null.
     */
    private ViewRow getViewRow(ViewDataRow viewDataRow) {
        ViewLevel pivot = getView().getViewDefinition().getPivot();
        // only data rows at the pivot level map to view rows
        if (viewDataRow.getLevelNo() != pivot.getSeqNo())
            return null;

        ViewRow viewRow = pivot.getViewRow(viewDataRow.getLevelRowNo());
        return viewRow;
    }

    /*
     Returns the lock type of a row and appends the reason to lockMessage.
     */
    public int getRowLockType(int rowIndex, StringBuffer lockMessage, int type) {
        // Resolves the table index to a row and uses the full check.
        ViewDataRow row = getViewDataRowAt(rowIndex);
        return getRowLockType(row, lockMessage, type);
    }

    public int getRowLockType(ViewDataRow row, StringBuffer lockMessage, int type) {
        // Stops at the first lock found. The list of lock types is discarded.
        return getRowLockType(row, lockMessage, type, false, new ArrayList());
    }

    // when evaluateAll is set every lock type found is collected in returns and the first one is returned
    public int getRowLockType(ViewDataRow row, StringBuffer lockMessage, int type, boolean evaluateAll, List<Integer> returns) {
        if (row.getRowType() != 1) {
            returns.add(ROW_LOCK_NOT_LOCKED);
            return ROW_LOCK_NOT_LOCKED;
        }

        CellKey cellKey = row.getCellItem().getCellKey();
        if (cellKey == null) {
            returns.add(ROW_LOCK_OTHER);
            return ROW_LOCK_OTHER;
        }
        // Checked first, so a running operations process hides every other reason in the
        // non-evaluateAll case.
        if (getDataModel().isOpsProcessRunning(getVersion())) {
            lockMessage.append(getApplication().getLocalName("Process running that updates this data"));
            if (!evaluateAll)
                return ROW_LOCK_OPS_PROCESS;
            returns.add(ROW_LOCK_OPS_PROCESS);
        }
        if (cellKey.isLockedForWorkflow()) {
            lockMessage.append(getApplication().getLocalName("Locked for workflow"));
            if (cellKey.getWorkflowRouting() != null) {
                String routingId = cellKey.getWorkflowRouting().getRoutingId().trim();
                // A blank routing id is shown as the localized "<No Routing>", any other id as "
                // <id> ". The workflow level is shown one-based, so level 0 reads "<1>".
                if (routingId.length() == 0)
                    lockMessage.append(" ").append(getApplication().getLocalName("<No Routing>"));
                else
                    lockMessage.append(" <").append(routingId).append("> ");
            }
            if (cellKey.getWorkflowLevel() != null) {
                int level = cellKey.getWorkflowLevel().getLevelNo();
                lockMessage.append(" <").append(level + 1).append(">");
            }
            if (!evaluateAll)
                return ROW_LOCK_WORKFLOW;
            returns.add(ROW_LOCK_WORKFLOW);
        }

        // check key element security
        Vector<ElementItem> failures = new Vector<ElementItem>();
        // isDataEditable fills failures with the key items whose security blocks the update, and
        // each failure is listed as element id and masked item.
        if (!cellKey.isDataEditable(failures)) {
            lockMessage.append(getApplication().getLocalName("Security on key elements disallows update"));
            for (ElementItem item : failures) {
                lockMessage.append(" ");
                lockMessage.append(item.getElement().getElementId()).append(" ").append(item.getMaskedElementItem());
            }
            // The cap applies to the whole buffer, including text added by earlier checks.
            // Example: a 90-character message is cut to 75 characters plus "...", giving 78.
            if (lockMessage.length() > 75) {
                lockMessage.setLength(75);
                lockMessage.append("...");
            }
            if (!evaluateAll)
                return ROW_LOCK_SECURITY_ELEMENT_ITEM;
            returns.add(ROW_LOCK_SECURITY_ELEMENT_ITEM);
        }

        // locked only if another session holds the key
        boolean lockedByAnother = CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), cellKey);
        if (lockedByAnother) {
            lockMessage.append(getApplication().getLocalName("Locked by another session")).append(" - ").append(
                cellKey.getLockedBySession().getUser().getUserName());
            if (!evaluateAll)
                return ROW_LOCK_LOCKED_OTHER_USER;
            returns.add(ROW_LOCK_LOCKED_OTHER_USER);
        }

        // check class security
        ObjectSecurity os = getView().getClassOutline().getSecurityAccess();
        // Missing class security counts as locked. Data update needs context level 4 or more,
        // against 5 for inserts and 7 for deletes.
        if (os == null || os.getContextSecLevel(4) < 4) {
            lockMessage.append(getApplication().getLocalName("Data security on Class disallows update"));
            if (!evaluateAll)
                return ROW_LOCK_SECURITY_CLASS;
            returns.add(ROW_LOCK_SECURITY_CLASS);
        }

        // check version security
        os = getVersion().getSecurityAccess();
        if (os == null || os.getContextSecLevel(2) < 4) {
            lockMessage.append(getApplication().getLocalName("Data security on Version disallows update"));
            if (!evaluateAll)
                return ROW_LOCK_SECURITY_VERSION;
            returns.add(ROW_LOCK_SECURITY_VERSION);
        }

        // check if version controls prevent updates at header level
        VersionClassYear vcy = getVersion().getVersionClassYear(getView().getClassOutline(), getSelectedYear());
        // A missing version-class-year record places no restriction here. Both header-level
        // control checks apply only when the caller's type matches this model's type.
        if (vcy != null && !vcy.isAllowBalancesUpdate() && type == getType()) {
            lockMessage.append(getApplication().getLocalName("Version controls disallows update at header level"));
            if (!evaluateAll)
                return ROW_LOCK_VERSION_CONTROLS;
            returns.add(ROW_LOCK_VERSION_CONTROLS);
        }

        // check class and view controls at header level
        if ((!getView().getClassOutline().isAllowUpdateHeader() || !getView().getViewDefinition().getViewControl().isAllowBalanceEdits()) && type == getType()) {
            lockMessage.append(getApplication().getLocalName("Class or view controls do not allow update at header level"));
            if (!evaluateAll)
                return ROW_LOCK_CLASS_CONTROLS;
            returns.add(ROW_LOCK_CLASS_CONTROLS);
        }

        // Only reached in evaluateAll mode when at least one lock was added. In the
        // non-evaluateAll mode every lock has already returned.
        if (evaluateAll && !returns.isEmpty()) {
            // report on the first lock found
            return returns.get(0);
        }

        return ROW_LOCK_NOT_LOCKED;
    }

    /**
     * All conditions must hold: table enabled, data loaded, view not summarized, no operations
     * process, class and version context security of at least 5, and class, version-class-year and
     * view controls each allowing either balance or line updates. A missing version-class-year
     * record does not block.
     */
    public boolean canInsertRow() {

        if (!isEnabled())
            return false;

        if (!isDataLoaded())
            return false;

        if (getView().getViewDefinition().getViewControl().isSummarized())
            return false;

        if (getDataModel().isOpsProcessRunning(getVersion()))
            return false;

        ObjectSecurity os = getView().getClassOutline().getSecurityAccess();
        if (os == null || os.getContextSecLevel(4) < 5)
            return false;

        if (!getView().getClassOutline().isAllowUpdateHeader() && !getView().getClassOutline().isAllowUpdateLines())
            return false;

        VersionClassYear vcy = getVersion().getVersionClassYear(getView().getClassOutline(), getSelectedYear());
        if (vcy != null && !vcy.isAllowBalancesUpdate() && !vcy.isAllowLinesUpdate())
            return false;

        if (!getView().getViewDefinition().getViewControl().isAllowBalanceEdits() &&
            !getView().getViewDefinition().getViewControl().isAllowLineItemEdits())
            return false;

        os = getVersion().getSecurityAccess();
        if (os == null || os.getContextSecLevel(2) < 5)
            return false;

        return true;
    }

    /**
     * Checks the span from the lowest to the highest selected index. With a multi-interval
     * selection, unselected rows between them are checked as well. Delete needs context security 7
     * on both class and version.
     */
    public boolean canDeleteRow() {

        if (!isEnabled())
            return false;

        if (getDataModel().isOpsProcessRunning(getVersion()))
            return false;

        ObjectSecurity os = getView().getClassOutline().getSecurityAccess();
        if (os == null || os.getContextSecLevel(4) < 7)
            return false;

        os = getVersion().getSecurityAccess();
        if (os == null || os.getContextSecLevel(2) < 7)
            return false;

        int r1 = getFixedColBaseTable().getSelectionModel().getMinSelectionIndex();
        int r2 = getFixedColBaseTable().getSelectionModel().getMaxSelectionIndex();
        if (r1 < 0 || r2 < 0 || r1 > r2)
            return false;

        // When balance-level updates are blocked, a delete is allowed only if every row in the
        // span holds no data.
        if (!canUpdateAtBalanceLevel() && // without balance level updates only empty rows can be deleted
            !isAllRowsEmpty(getView(), r1, r2))
            return false;

        for (int r = r1; r <= r2; r++) {
            if (!canDeleteRow(r))
                return false;
        }

        return true;
    }

    // test whether updates are allowed at balance level
    private boolean canUpdateAtBalanceLevel() {

        if (!getView().getClassOutline().isAllowUpdateHeader())
            return false;

        if (!getView().getViewDefinition().getViewControl().isAllowBalanceEdits())
            return false;

        VersionClassYear vcy = getVersion().getVersionClassYear(getView().getClassOutline(), getSelectedYear());
        if (vcy != null && !vcy.isAllowBalancesUpdate())
            return false;

        return true;
    }

    /**
     * Line-item rows are tested directly, and rows of type 0 are tested through all their child
     * balance rows. Other row types and null rows are skipped, so a span of only skipped rows
     * counts as empty. An invalid span returns false.
     */
    private boolean isAllRowsEmpty(View view, int r1, int r2) {

        if (r1 < 0 || r2 < 0 || r1 > r2)
            return false;

        for (int r=r1; r<=r2; r++) {
            ViewDataRow row = getViewDataRowAt(r);
            if (row == null)
                continue;
            if (!(row.getRowType() == 0 || row.getRowType() == 1))
                continue;

            if (row.getRowType() == 1) {
                if (!row.isRowEmpty(view))
                    return false;
            } else {
                ArrayList<ViewDataRow> balRows = row.getAllChildBalanceRows();
                for (ViewDataRow balRow : balRows) {
                    if (!balRow.isRowEmpty(view))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * A row of type 0 stands for all of its child balance rows and a line-item row for itself.
     * Every such balance row has to pass the key, security, workflow, data-lock and row-lock
     * checks, and one failure refuses the whole delete.
     */
    public boolean canDeleteRow(int rowIndex) {
        // no deletes while an operations process is running
        if (getDataModel().isOpsProcessRunning(getVersion()))
            return false;

        ViewDataRow row = getViewDataRowAt(rowIndex);
        if (row == null || getView() == null)
            return false;

        if (!(row.getRowType() == 0 ||
              row.getRowType() == 1))
            return false;

        // If the view is summarized then not allowed to delete
        if (getView().getViewDefinition().getViewControl().isSummarized())
            return false;

        // get balance rows for deletion
        ArrayList<ViewDataRow> balRows = new ArrayList<>();
        if (row.getRowType() == 1) {
            balRows.add(row);
        } else {
            // A row of type 0 with no child balance rows leaves this list empty, which refuses the
            // delete.
            balRows = row.getAllChildBalanceRows(); // start with all possible records for delete
        }
        if (balRows.isEmpty())
            return false;

        for (ViewDataRow balRow : balRows) {

            // check to see if a valid record key and security
            if (balRow.getCellItem() == null || balRow.getCellItem().getCellKey() == null)
                return false;

            CellKey cellKey = balRow.getCellItem().getCellKey();
            // The delete threshold of 7 is read from the cell key's own data security level, in
            // addition to the class and version checks in canDeleteRow().
            if (cellKey.getDataSecurityLevel() < 7)
                return false;

            // workflow lock
            if (cellKey.isLockedForWorkflow())
                return false;

            // data protected / locked
            if (!getView().getViewDefinition().getViewControl().isAllowRowDeleteForLockedColumns() &&
                balRow.isLockedData(getView()))
                return false;
            if (getRowLockType(balRow, new StringBuffer(), getType()) != ROW_LOCK_NOT_LOCKED)
                return false;
        }
        return true;
    }

    /**
     * Non-line rows toggle their expanded flag and then reload, passing rowIndex so the same
     * position stays selected. Line-item rows open their line items panel through the table
     * factory.
     */
    public void drillDown(ViewDataRow row, int rowIndex) {
        if (row == null)
            return;
        // level key or data row
        if (row.getRowType() != 1) {
            row.setExpanded(!row.isExpanded());
            reload(rowIndex);
        } else {
            // this opens the lower level lines
            getViewTableFactory().openLineItemsPanel(row, rowIndex);
        }
    }

    /**
     * The editor is removed from the locked table before the dialog is built, so the button editor
     * is finished first. The notes panel becomes read-only when canEditElementItemNotes refuses.
     * The notes cell is repainted once showDialog returns.
     */
    private void notes(ViewDataRow row, int rowIndex, int colIndex) {
        getFixedColBaseTable().getLockedTable().removeEditor();
        ElementItem elementItem = row.getElementItem();

        ViewElementItemNotesPanel notesPanel = new ViewElementItemNotesPanel(getApplication(),
            getDataModel().getModule(),
            getVersion(),
            getSelectedYear(),
            getDataModel().getYearsForNotes(elementItem.getElement()),
            elementItem.getElement().isItemNoteVersionSpecific(),
            elementItem.getElement().isItemNoteYearSpecific(),
            getDataModel(),
            elementItem);

        if (!canEditElementItemNotes(elementItem))
            notesPanel.setEditable(false);
        notesPanel.showDialog();
        fireTableCellUpdated(rowIndex, colIndex);
    }

    /**
     * Needs element-item security above 2, and version security above 2 when notes are
     * version-specific. Editing is refused when every balance row for this item is workflow-locked
     * or the version-class-year blocks both balance and line updates.
     */
    public boolean canEditElementItemNotes(ElementItem elementItem) {
        // security
        if (elementItem.getSecurityAccess() == null ||
            elementItem.getSecurityAccess().getContextSecLevel(5) <= 2)
            return false;
        if (elementItem.getElement().isItemNoteVersionSpecific()) {
            Version version = getVersion();
            if (version.getSecurityAccess() == null ||
                version.getSecurityAccess().getContextSecLevel(3) <= 2)
                return false;
        }

        // data locked by workflow
        if (!getApplication().getLocalName("IGNORE_WORKFLOW_FOR_NOTES").equalsIgnoreCase("Yes")) {
            List<ViewDataRow> balRows = getDataModel().getData(getVersion()).getBalanceRows();
            if (balRows.size() > 0) {
                // The flag stays false when no balance row carries this item. Example: three
                // matching rows with two locked and one unlocked end as false, so editing is
                // allowed.
                boolean allRowsForItemLockedForWorkflow = false;

                for (ViewDataRow row : balRows) {
                    if (!row.getCellItem().getCellKey().getSegmentItem(elementItem.getElement()).equals(elementItem))
                        continue;
                    allRowsForItemLockedForWorkflow = true;
                    if (!row.getCellItem().getCellKey().isLockedForWorkflow()) {
                        allRowsForItemLockedForWorkflow = false;
                        break;
                    }
                }
                if (allRowsForItemLockedForWorkflow)
                    return false;
            }
        }

        // data locked by controls
        VersionClassYear vcy = getVersion().getVersionClassYear(getView().getClassOutline(), getSelectedYear());
        if (vcy != null && !vcy.isAllowBalancesUpdate() && !vcy.isAllowLinesUpdate())
            return false;

        return true;
    }

    /**
     * Same rules as for element items, but the workflow test covers all balance rows of the
     * version regardless of the node. Editing is refused only if every one of them is
     * workflow-locked.
     */
    public boolean canEditTreeNodeNotes(TreeNode treeNode) {
        // security
        Tree tree = treeNode.getTree();
        if (tree.getSecurityAccess() == null ||
            tree.getSecurityAccess().getContextSecLevel(5) <= 2)
            return false;
        if (treeNode.getTree().isNodeNoteVersionSpecific()) {
            Version version = getVersion();
            if (version.getSecurityAccess() == null ||
                version.getSecurityAccess().getContextSecLevel(3) <= 2)
                return false;
        }

        // data locked by workflow
        if (!getApplication().getLocalName("IGNORE_WORKFLOW_FOR_NOTES").equalsIgnoreCase("Yes")) {
            List<ViewDataRow> balRows = getDataModel().getData(getVersion()).getBalanceRows();
            if (balRows.size() > 0) {
                boolean allRowsForItemLockedForWorkflow = true;
                for (ViewDataRow row : balRows) {
                    if (!row.getCellItem().getCellKey().isLockedForWorkflow()) {
                        allRowsForItemLockedForWorkflow = false;
                        break;
                    }
                }
                if (allRowsForItemLockedForWorkflow)
                    return false;
            }
        }

        // data locked by controls
        VersionClassYear vcy = getVersion().getVersionClassYear(getView().getClassOutline(), getSelectedYear());
        if (vcy != null && !vcy.isAllowBalancesUpdate() && !vcy.isAllowLinesUpdate())
            return false;

        return true;
    }

    /**
     * Version security above 2 is needed only when the class has version-specific combination
     * descriptions. After that, only the key's own workflow lock and the version-class-year
     * controls are checked.
     */
    public boolean canEditKeyNotes(CellKey key) {
        // class version-specific comments need permission
        if (view.getClassOutline().isComboDescVersionSpecific()) {
            if (getVersion().getSecurityAccess() == null ||
                getVersion().getSecurityAccess().getContextSecLevel(3) <= 2)
                return false;
        }

        // data locked by workflow
        if (key.isLockedForWorkflow())
            return false;


        // data locked by controls
        VersionClassYear vcy = getVersion().getVersionClassYear(getView().getClassOutline(), getSelectedYear());
        if (vcy != null && !vcy.isAllowBalancesUpdate() && !vcy.isAllowLinesUpdate())
            return false;

        return true;
    }

    /**
     * Used by the table editors. The transaction source is the localized "View - Change Balance
     * Cell" label and the description is the view id.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        setValueAt(value, rowIndex, columnIndex,
                   getApplication().getLocalName("View - Change Balance Cell"), getView().getViewId());
    }

    /**
     * Columns 0 to 3 act as buttons and write no data. A data value is stored in the row's view
     * cell, related cells are recalculated, and the primary change plus each changed related
     * line-item cell are registered with the data model, then add-ins are told of the primary
     * change.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex, String txnSource, String txnDescription) {
        final ViewDataRow row = getViewDataRowAt(rowIndex);
        if (row == null)
             return;

        // the non-data columns act as buttons
        switch(columnIndex) {
        case 0:
            // A row-header click selects the row with the focus on the title column, 3.
            getFixedColBaseTable().setSelectedRow(rowIndex, 3);
            return;
        case 1:
            final int r = rowIndex;
            // Drill-down and notes run later on the event thread, after this call returns. The
            // reload or dialog therefore does not happen inside the table's own edit handling.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    drillDown(row, r);
                }
            });
            return;
        case 2:
            final int rr = rowIndex;
            final int cc = columnIndex;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    notes(row, rr, cc);
                }
            });
            return;
        case 3:
            return;
        }

        // catch data update only

        ViewColumn viewColumn = getViewColumn(columnIndex);
        if (viewColumn == null)
            return;
        if (!isDataColumn(columnIndex))
            return;
        // cannot be a calculation column
        if (viewColumn.getColumnType() != 0)
            return;
        // column represents class column data so retrieve it
        ClassColumn classColumn = viewColumn.getClassColumn();

        // remember whether the undo group was already anchored
        boolean isUndoGroupAnchored = getDataModel().isAnchorUndoGroupId();

        // do data change for user cell
        ViewDataCell cell = row.getViewCell(columnIndex - 4);

        // figure out which underlying amount column to apply the value to
        int physicalClassCol = classColumn.getPhysicalColNo();

        // if no cell exists then create one in the model
        if (cell == null) {
            // only rows backed by a cell item can hold new cells
            if (!row.isCellItem())
                return;
            boolean addRollupReferences = viewColumn.isRollupColumnAmts() &&
                                          viewColumn.isNumericColumn();
            cell = new ViewDataCell(row, viewColumn.getSeqNo());
            cell.getDataCell(physicalClassCol);
            row.addViewCell(cell, addRollupReferences);
        }

        // prior cell for change tracking
        Cell priorCell = extractClonedCell(cell);

        List<Pair<ViewDataCell, Double>> relatedCellsForUpdate = new ArrayList<Pair<ViewDataCell, Double>>();

        // null value -- clear the cell
        if (value == null) {
            cell.getDataCell().setText(null);
            cell.getDataCell().setDate(null);
            cell.setValue(0d, physicalClassCol);
            relatedCellsForUpdate = getCurrentValues(cell.setRelatedCellsToRecalc());
            // repaint dependent cells
            fireTableDataChanged(rowIndex, columnIndex, row);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
        // numeric value
        if (value instanceof Double) {
            double v = ((Double) value).doubleValue();
            // When setValue reports no change, the method returns before the undo group is
            // anchored and before anything is registered.
            boolean updated = cell.setValue(v, physicalClassCol);
            if (updated) {
                relatedCellsForUpdate = getCurrentValues(cell.setRelatedCellsToRecalc());
                // repaint dependent cells
                fireTableDataChanged(rowIndex, columnIndex, row);
            } else
                return;
        }
        // boolean value
        if (value instanceof Boolean) {
            boolean b = ((Boolean) value).booleanValue();
            // Booleans are stored both as text "Y"/"N" and as amount 1 or 0.
            cell.getDataCell().setText(b ? "Y" : "N");
            cell.setValue(b ? 1d : 0d, physicalClassCol);
            relatedCellsForUpdate = getCurrentValues(cell.setRelatedCellsToRecalc());
            // repaint dependent cells
            fireTableDataChanged(rowIndex, columnIndex, row);
        }
        // date value
        if (value instanceof Date) {
            Date d = ((Date) value);
            cell.getDataCell().setDate(d);
            // Dates are also stored as an amount, the millisecond value from Date.getTime.
            cell.setValue(((Date) value).getTime(), physicalClassCol);
            relatedCellsForUpdate = getCurrentValues(cell.setRelatedCellsToRecalc());
            // repaint dependent cells
            fireTableDataChanged(rowIndex, columnIndex, row);
        }
        // element item value
        if (value instanceof ElementItem) {
            // Element items and plain strings change only the text. No related cells are collected
            // for them, so the loop below does nothing.
            ElementItem item = ((ElementItem) value);
            cell.getDataCell().setText(item.getElementItem());
        }
        // text value
        if (value instanceof String) {
            cell.getDataCell().setText(((String) value));
        }

        if (!isUndoGroupAnchored)
            getDataModel().setAnchorUndoGroupId(true);

        // register the change with the data model
        Cell currentCell = cell.getDataCell().clone(priorCell.getCellItem());
        getDataModel().changeBalanceCell(getView(), version, priorCell, currentCell, txnSource, txnDescription, row, cell.getDataCell());

        for (Pair<ViewDataCell, Double> pair : relatedCellsForUpdate) {

            ViewDataCell rmodelCell = pair.getFirstEntry();
            double previousValue = pair.getSecondEntry().doubleValue();
            // A related cell whose value did not move is skipped, so only real changes are
            // repainted or registered.
            if (rmodelCell.getValue() == previousValue)
                continue;

            ViewDataRow rr = rmodelCell.getViewRow();
            int rrowIndex = getRowIndexOf(rr);// find the row index of this view data row
            int vviewColumn = rmodelCell.getViewColumn();
            // Related rows that are not visible have index -1 and are not repainted, but they are
            // still registered when they are line items.
            if (rrowIndex >= 0)
                fireTableCellUpdated(rrowIndex, viewToTableModelColumn(vviewColumn));
            // Only line-item rows hold stored balances, so related cells on summary rows are
            // repainted but not registered.
            if (rr.getRowType() != 1)
                continue;
            Cell rpriorCell = extractClonedCell(rmodelCell);

            if (rpriorCell == null)
                continue;

            // the clone already holds the recalculated amount so restore the previous one
            rpriorCell.setAmount(previousValue);

            final Cell rcurrentCell = extractClonedCell(rmodelCell);
            getDataModel().changeBalanceCell(getView(), version, rpriorCell, rcurrentCell, txnSource, txnDescription, row, rmodelCell.getDataCell());
        }

        // Add-ins see only the primary edited cell, not the related recalculated cells.
        processCellChangedAddIns(rowIndex, columnIndex, priorCell, currentCell);

        if (!isUndoGroupAnchored)
            getDataModel().setAnchorUndoGroupId(false);
    }

    /**
     * Returns null when the view cell has no data cell. Otherwise the key is cloned against the
     * stripped version and outline, then the cell item, then the cell, so the snapshot carries no
     * reference to the live key.
     */
    private Cell extractClonedCell(ViewDataCell cell) {
        if (cell.getDataCell() == null)
            return null;
        CellKey clonedCellKey = cell.getDataCell().getCellItem().getCellKey().clone(clonedVersion, clonedClassOutline);
        CellItem clonedCellItem = cell.getDataCell().getCellItem().clone(clonedCellKey);
        return cell.getDataCell().clone(clonedCellItem);
    }

    /**
     * Pairs each cell with the value it holds when collected. Cells whose view column maps to no
     * class column (index below 0) are left out. setValueAt later compares these values with
     * getValue to find the cells that changed.
     */
    private List<Pair<ViewDataCell, Double>> getCurrentValues(List<ViewDataCell> cells) {
        List<Pair<ViewDataCell, Double>> values = new ArrayList<Pair<ViewDataCell, Double>>();
        for (ViewDataCell cell : cells) {
            int physicalClassCol = viewToClassColumn(cell.getViewColumn());
            if (physicalClassCol < 0)
                continue;// not a data column
            values.add(new Pair(cell, cell.getCurrentValue()));

        }
        return values;
    }

    /**
     * Repaints, on the edited row, each data column except the edited one whose cell has a
     * non-zero formula type, along with that column on every other row. Then it repaints the
     * edited column on all other rows. Example: with 11 columns, c runs from 4 to 9.
     */
    public void fireTableDataChanged(int rowIndex, int colIndex, ViewDataRow row) {
        for (int c=4; c<getColumnCount()-1; c++) {
            // don't fire for the current column which is being drawn
            if (c == colIndex)
                continue;
            ViewDataCell cell = row.getViewCell(c - 4);
            // find the formula cells on the current row
            if (cell != null && cell.getFormulaType() != 0) {
                fireTableCellUpdated(rowIndex, c);
                fireTableColChanged(rowIndex, c);
            }
        }
        // update the other rows of the edited column
        fireTableColChanged(rowIndex, colIndex);
    }

    /**
     * Fires one cell event per row, skipping the edited row, so the cost grows with the number of
     * visible rows.
     */
    private void fireTableColChanged(int rowIndex, int colIndex) {
        for (int r = 0; r < getPopulatedRowCount(); r++) {
            // skip the row being edited
            if (r == rowIndex)
                continue;
            fireTableCellUpdated(r, colIndex);
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        ViewDataRow row = getViewDataRowAt(rowIndex);

        if (row == null)
            return null;

        ViewControl viewControl = getView().getViewDefinition().getViewControl();
        switch (columnIndex) {
        case 0:
            // Column 0 always reports true, which the row-header renderer and editor receive as
            // their value.
            return Boolean.TRUE;
        case 1:
            return ViewFormatFactory.formatDrillDownCell(getApplication(), viewControl, row, getDataModel(),
                                                         getDataModel().getData(getVersion()),
                                                         getVersion(), getSelectedYear());
        case 2:
            return ViewFormatFactory.formatNotesCell(getApplication(), viewControl, row,
                                                         getDataModel().getData(getVersion()),
                                                         getVersion(), getSelectedYear());
        case 3:
            return ViewFormatFactory.formatRowTitleCell(getApplication(), viewControl, row, maxWidths);
        default:
            if (isDataColumn(columnIndex)) {
                ViewColumn viewColumn = getViewColumn(columnIndex);
                ViewDataCell cell = row.getViewCell(columnIndex - 4);
                // Editability is computed on every call so the formatter can style editable cells
                // differently. This runs the full isCellEditable chain, row-lock checks included,
                // for each data cell drawn.
                boolean isEditable = isCellEditable(rowIndex, columnIndex);
                return ViewFormatFactory.formatDataCell(getApplication(), getView(),
                    viewControl, viewColumn,
                    row, row, cell,
                    isEditable);
            }
            if (columnIndex == getColumnCount() - 1) {
                // The lock column shows the first lock reason, or null for unlocked rows and rows
                // other than line items.
                StringBuffer message = new StringBuffer();
                if (getRowLockType(rowIndex, message, getType()) != ROW_LOCK_NOT_LOCKED)
                    return message.toString();
                return null;
            }
            return null;
        }
    }

    /**
     * Relies on expandedRows being non-null, which the constructor guarantees.
     */
    public int getRowCount() {
        return getExpandedRows().size();
    }

    public ArrayList<ViewDataRow> getExpandedRows() {
        return expandedRows;
    }

    /**
     * Stores the list reference as given and fires no event. reload fires the change after its
     * other adjustments.
     */
    public void setExpandedRows(ArrayList<ViewDataRow> expandedRows) {
        this.expandedRows = expandedRows;
    }

    /**
     * Always false, so rows stay in their expanded hierarchy order.
     */
    public boolean isColumnSortable(int col) {
        return false;
    }

    public Object getRowObject(int rowIndex) {
        return getViewDataRowAt(rowIndex);
    }

    /**
     * Same as getRowCount here. isCellEditable and fireTableColChanged bound their loops with it.
     */
    public int getPopulatedRowCount() {
        return getRowCount();
    }

    /**
     * Returns null for the four fixed columns and for the lock column.
     */
    public ViewColumn getViewColumn(int colIndex) {
        int viewColIndex = colIndex - 4;
        if (viewColIndex < 0 || viewColIndex >= getView().getViewDefinition().getViewColumns().size())
            return null;
        return getView().getViewDefinition().getViewColumns().elementAt(viewColIndex);
    }

    /**
     * Only data columns can be hidden, using the view column's balance hide flag.
     */
    public boolean isColumnHidden(int colIndex) {
        ViewColumn viewColumn = getViewColumn(colIndex);
        if (viewColumn == null)
            return false;
        return viewColumn.isColumnHideForBalance();
    }

    public Year getSelectedYear() {
        return selectedYear;
    }

    /**
     * The year setters fire no events. Column headings change only when refreshHeaders next runs,
     * although lock and control checks read the new value at once.
     */
    public void setSelectedYear(Year selectedYear) {
        this.selectedYear = selectedYear;
    }

    public Year getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(Year currentYear) {
        this.currentYear = currentYear;
    }

    public ClassColumn getCurrentPeriod() {
        return currentPeriod;
    }

    public void setCurrentPeriod(ClassColumn currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public View getView() {
        return view;
    }

    public OperatingDataModel getDataModel() {
        return dataModel;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * Expose the shared stripped copies that extractClonedCell uses for snapshots.
     */
    public Version getClonedVersion() {
        return clonedVersion;
    }

    public ClassOutline getClonedClassOutline() {
        return clonedClassOutline;
    }

    public int getMaxExpandedLevel() {
        return maxExpandedLevel;
    }

    public ViewTableFactory getViewTableFactory() {
        return viewTableFactory;
    }

    /**
     * Repaints from the current rows only. It does not rebuild the expanded rows, headers or item
     * widths the way reload does.
     */
    public void refreshAfterUndo() {
        fireTableDataChanged();
    }

    /**
     * Writes the view definition's levels and rows, then each expanded data row, to standard
     * output.
     */
    private void print() {
        System.out.println("View Rows: ");
        for (ViewLevel viewLevel : view.getViewDefinition().getViewLevels()) {
            System.out.println("viewLevel seqNo = " + viewLevel.getSeqNo() +
                               " element = " + viewLevel.getElement());
            for (ViewRow viewRow : viewLevel.getRows()) {
                System.out.print("seqNo = " + viewRow.getSeqNo() + " ");
                System.out.print("rowType = " + viewRow.getRowType() + " ");
                System.out.print("rowId = " + viewRow.getRowId() + " ");
                System.out.println("rowTitle = " + viewRow.getRowTitle() + " ");
            }
        }
        System.out.println("View Data Rows: ");
        for (ViewDataRow viewDataRow : getExpandedRows()) {
            System.out.print("rowType = " + viewDataRow.getRowType() + " ");
            System.out.print("seqNo = " + viewDataRow.getSeqNo() + " ");
            System.out.print("subSeqNo = " + viewDataRow.getSubSeqNo() + " ");
            System.out.print("title = " + viewDataRow.getTitle() + " ");
            System.out.print("description = " + viewDataRow.getDescription() + " ");
            System.out.print("elementItem = " + viewDataRow.getElementItem() + " ");
            System.out.print("getItem() = " + viewDataRow.getItem() + " ");
            System.out.print("levelNo = " + viewDataRow.getLevelNo() + " ");
            System.out.print("levelRowNo = " + viewDataRow.getLevelRowNo() + " ");
            System.out.println("levelType = " + viewDataRow.getLevelType() + " ");
        }
        System.out.println();
    }
}
