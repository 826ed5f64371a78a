/*
 * Shows a list of spreadsheet-style report pages one page at a time, and can print or export them
 * to Excel. Choosing a page in the combo box, directly or through the previous and next buttons,
 * rebuilds the centre area with one fixed-column table per sheet, placed in bottom tabs when the
 * page has more than one sheet. Printing and export both call getPrintableTables, which builds
 * separate tables for a range of pages; printing hands their Printables to a ReportPrintable,
 * while export writes each one into an Apache POI workbook sheet through createExcelSheet. Column
 * widths the user drags are kept in one shared map keyed by model column and passed to every
 * ReportTableModel built afterwards. The constructor calls setup, which creates the controls only
 * when the model list is non-null.
 */
package com.zalvorio.Client.Modules.UIShared.SimpleReport;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.TabbedPane.PPTTabbedPaneUI;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.CellFormat;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Sheet;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.Reporting.File.ReportAsExcelUtilities;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.RowHeightAdjustment;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.RowHeightAdjustmentListener;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Listens to its own navigation controls as an ActionListener, and to the sheet tabs as a
 * ChangeListener so that focus follows the selected tab.
 */
public class ReportPanel extends JPanel implements ActionListener, ChangeListener {
    private Application application;

    /**
     * Pages in display order. The combo box holds the same items in the same order, so a combo
     * index is also an index into this list, and printReport and toExcel rely on that.
     */
    private List<SimpleSpreadsheetModel> models;
    /**
     * The page now on screen. It is compared by identity with the combo selection, so choosing the
     * page already shown does not rebuild the tables.
     */
    private SimpleSpreadsheetModel currentModel;

    private JComboBox pageComboBox;
    private JButton prevButton;
    private JButton nextButton;
    /**
     * Centre container that updateReportPanel empties and refills on every page change.
     */
    private JPanel reportPanel;

    /**
     * Non-null only while the current page has more than one sheet. stateChanged checks it before
     * acting.
     */
    private JTabbedPane tabbedPane;

    /**
     * Table of the first sheet of the current page; it receives keyboard focus after each rebuild.
     */
    private FixedColBaseTable focusedReportTable;

    /**
     * Kept for the life of the panel, so orientation and margins chosen in pageSetup carry into
     * later print dialogs. printReport also writes page ranges into it.
     */
    private PrintRequestAttributeSet printerAttr;
    /**
     * Gathers one Printable per sheet for a single print job and is reset after the job. The
     * setter lets callers supply another instance.
     */
    private ReportPrintable reportPrintable;

    // column widths changed by the user, keyed by model column index
    private TreeMap<Integer, Integer> changedTableWidths = new TreeMap<Integer, Integer>();

    /**
     * Written as the title row of each Excel sheet that has print headers.
     */
    private String reportName;

    /**
     * Base row height in pixels; variable-height rows are never set lower than this.
     */
    private int STD_ROW_HEIGHT = 18;

    /**
     * Default print settings are landscape, with a printable area starting half an inch in on both
     * axes and measuring 7.5 by 10 inches.
     */
    public ReportPanel(Application application, List<SimpleSpreadsheetModel> models, String reportName) {
        super(new BorderLayout(0, 2));
        this.application = application;
        this.models = models;
        this.reportName = reportName;
        //
        printerAttr = new HashPrintRequestAttributeSet();
        printerAttr.add(OrientationRequested.LANDSCAPE);
        printerAttr.add(new MediaPrintableArea(0.5f, 0.5f, 7.5f, 10f, MediaPrintableArea.INCH));

        reportPrintable = new ReportPrintable(application);
        //
        setup();
    }

    /**
     * Builds the navigation bar and the centre panel. The listeners are attached before the first
     * selection, because setSelectedIndex(0) fires the combo's action event, and with currentModel
     * still null that event builds the first page.
     */
    private void setup() {
        if (models == null) {
            return;
        }
        reportPanel = new JPanel(new BorderLayout());

        JLabel pageLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Page") + " ", 100, 20, SwingConstants.RIGHT, false);

        // The combo gets its own Vector copy of the list, so its indexes match the models list.
        pageComboBox = ComponentFactory.createFixedSizeComboBox(400, 20, new Vector<SimpleSpreadsheetModel>(models));
        pageComboBox.setMaximumRowCount(30);
        // Segment widths are measured with the combo box as the reference component, so it must
        // already exist at this point.
        int[] widths = getMultiSegmentWidths();
        MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, widths, pageComboBox);
        pageComboBox.setRenderer(comboRenderer);

        // An image id of -1 gives a button without an icon; the icons are set just below.
        prevButton = createToolBarButton(-1, "Previous page");
        nextButton = createToolBarButton(-1, "Next page");

        ImageIcon nextIcon = application.getImage(UIConstants.NAVIGATE_NEXT);
        // The previous icon is made from the next icon through getFlippedIcon, so no second image
        // is needed.
        ImageIcon prevIcon = application.getImageManager().getFlippedIcon(nextIcon, false, true);
        prevButton.setIcon(prevIcon);
        nextButton.setIcon(nextIcon);

        Box pageBox = Box.createHorizontalBox();
        pageBox.add(pageLabel);
        pageBox.add(Box.createHorizontalStrut(2));
        pageBox.add(prevButton);
        pageBox.add(Box.createHorizontalStrut(2));
        pageBox.add(pageComboBox);
        pageBox.add(Box.createHorizontalStrut(2));
        pageBox.add(nextButton);

        JPanel pagePanel = new JPanel(new BorderLayout());
        pagePanel.add(pageBox, BorderLayout.WEST);
        this.add(pagePanel, BorderLayout.NORTH);
        this.add(reportPanel, BorderLayout.CENTER);
        //
        prevButton.addActionListener(this);
        nextButton.addActionListener(this);
        pageComboBox.addActionListener(this);
        //
        if (pageComboBox.getItemCount() > 0) {
            pageComboBox.setSelectedIndex(0);
        }
        setComponentStates();
    }

    public void setReportPrintable(ReportPrintable reportPrintable) {
        this.reportPrintable = reportPrintable;
    }

    /**
     * The combo box is the only place where a page actually gets shown. The buttons only move its
     * selection, which comes back into this method through the combo's own action event. Events
     * from any other source fall through and do nothing.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(pageComboBox)) {
            if (currentModel == null || currentModel != pageComboBox.getSelectedItem()) {
                currentModel = (SimpleSpreadsheetModel) pageComboBox.getSelectedItem();
                updateReportPanel();
                setComponentStates();
            }
            return;
        }
        if (e.getSource().equals(prevButton)) {
            // On the first page the index becomes -1 and nothing happens; the button is disabled
            // there anyway.
            int index = pageComboBox.getSelectedIndex() - 1;
            if (index >= 0) {
                pageComboBox.setSelectedIndex(index);
            }
            return;
        }
        if (e.getSource().equals(nextButton)) {
            int index = pageComboBox.getSelectedIndex() + 1;
            // Stops at the last index. For example, with 3 pages, index 2 + 1 = 3 is rejected.
            if (index <= pageComboBox.getItemCount() - 1) {
                pageComboBox.setSelectedIndex(index);
            }
            return;
        }
        // Lower level (underlying JTables) handle their own stuff
    }

    /**
     * Example: with 3 pages and index 0 selected, previous is disabled, next is enabled (0 < 2)
     * and the combo is enabled. With a single page all three are disabled.
     */
    private void setComponentStates() {
        prevButton.setEnabled(pageComboBox.getItemCount() > 0 && pageComboBox.getSelectedIndex() >= 1);
        nextButton.setEnabled(pageComboBox.getItemCount() > 0 && pageComboBox.getSelectedIndex() < pageComboBox.getItemCount() - 1);
        pageComboBox.setEnabled(pageComboBox.getItemCount() > 1);
    }

    /**
     * Rebuilds the centre area from currentModel. Each sheet gets a new ReportTableModel that
     * receives changedTableWidths, so widths the user set on any earlier page are applied by model
     * column index. Visible columns are then configured, hidden columns are removed, and the table
     * is added either as a tab or directly into the centre.
     */
    @SuppressWarnings("serial")
    private void updateReportPanel() {
        reportPanel.removeAll();
        // Cleared before the model check, so a single-sheet or empty page leaves no stale tabs for
        // stateChanged to act on.
        tabbedPane = null;
        if (currentModel == null) {
            return;
        }

        // Tabs are used only when the page has more than one sheet; with one sheet the table fills
        // the centre directly.
        if (currentModel.getSheets().size() > 1) {
            tabbedPane = new JTabbedPane();
            tabbedPane.setUI(new PPTTabbedPaneUI());
            tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
            tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            tabbedPane.addChangeListener(this);
            reportPanel.add(tabbedPane, BorderLayout.CENTER);
        }

        for (int i = 0; i < currentModel.getSheets().size(); i++) {

            Sheet sheet = Sheet.findSheet(currentModel.getSheets(), i);

            // The third argument is the flag that getPrintableTables calls hideRows. The screen
            // always passes true, while Excel export passes false.
            ReportTableModel reportTableModel = new ReportTableModel(application, sheet, true, changedTableWidths);

            // The sheet's fixed-column count sets how many leading columns stay locked while the
            // rest scroll.
            FixedColBaseTable reportTable = new FixedColBaseTable(application, reportTableModel, sheet.getFixedColumns());
            reportTable.setRowHeight(STD_ROW_HEIGHT);
            reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            reportTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            // Whether Enter moves down follows the user's preference.
            reportTable.setEnterKeyDown(application.getPreferencesManager().isEnterMovesDown());
            reportTable.getScrollTable().setFillsViewportHeight(true);
            reportTable.getLockedTable().setFillsViewportHeight(true);

            // Columns the sheet marks as variable height get a renderer that asks for taller rows.
            // The listener applies that height to this table, never below STD_ROW_HEIGHT.
            for (int c = 0; c < reportTableModel.getColumnCount(); c++) {
                if (sheet.isColumnVariableHeight(c)) {
                    TableColumn tc = reportTable.getColumnModel().getColumn(c);
                    VariableCellRenderer cr = new VariableCellRenderer();
                    tc.setCellRenderer(cr);
                    cr.addRowHeightAdjustmentListener(new VRowHeightAdjustmentListener(reportTable));
                }
            }
            // Every column reports its width changes into the shared map, so the next page or
            // export uses the new width.
            for (TableColumn tc : Collections.list(reportTable.getColumnModel().getColumns())) {
                tc.addPropertyChangeListener(new ColumnWidthChangeListener(tc, changedTableWidths));
            }
            reportTable.setShowGrid(sheet.isShowGrid());
            reportTable.setIntercellSpacing(new Dimension(0, 0));

            // Hidden model columns are split between the two halves of the fixed-column table. For
            // example, with 2 fixed columns, hidden column 5 is view column 3 of the scroll table.
            // All TableColumn objects are looked up before any is removed, so each index still
            // refers to the original layout.
            Vector<TableColumn> removeColumnsFixed = new Vector<TableColumn>();
            Vector<TableColumn> removeColumnsScroll = new Vector<TableColumn>();
            for (Integer column : sheet.getHiddenColumns()) {
                if (column < sheet.getFixedColumns()) {
                    removeColumnsFixed.addElement(reportTable.getLockedTable().getColumnModel().getColumn(column));
                } else {
                    column = column - sheet.getFixedColumns();
                    removeColumnsScroll.addElement(reportTable.getScrollTable().getColumnModel().getColumn(column));
                }
            }
            if (removeColumnsFixed.size() > 0) {
                for (TableColumn tableColumn : removeColumnsFixed) {
                    reportTable.getLockedTable().removeColumn(tableColumn);
                }
                // Turning off automatic column creation keeps a later model structure change from
                // bringing the removed columns back.
                reportTable.getLockedTable().setAutoCreateColumnsFromModel(false);
            }
            if (removeColumnsScroll.size() > 0) {
                for (TableColumn tableColumn : removeColumnsScroll) {
                    reportTable.getScrollTable().removeColumn(tableColumn);
                }
                reportTable.getScrollTable().setAutoCreateColumnsFromModel(false);
            }

            reportTable.setHeaderHeight(sheet.getHeaderHeight());

            if (tabbedPane != null) {
                tabbedPane.add(sheet.getSheetName(), reportTable);
            } else {
                reportPanel.add(reportTable, BorderLayout.CENTER);
            }
            // Only the first sheet's table is remembered for focus.
            if (i == 0) {
                focusedReportTable = reportTable;
            }
        }
        // Focus is requested later on the event thread, after the new components are validated and
        // the current event has finished.
        this.validate();
        Runnable focusRunnable = new Runnable() {
            public void run() {
                if (focusedReportTable != null) {
                    focusedReportTable.requestFocusInWindow();
                }
            }
        };
        SwingUtilities.invokeLater(focusRunnable);
    }

    /**
     * Moves focus to the table on the newly selected tab. The request is deferred until the tab
     * switch has finished.
     */
    public void stateChanged(ChangeEvent e) {
        Runnable focusRunnable = new Runnable() {
            public void run() {
                if (tabbedPane != null) {
                    Component c = tabbedPane.getSelectedComponent();
                    c.requestFocusInWindow();
                }
            }
        };
        SwingUtilities.invokeLater(focusRunnable);
    }

    /**
     * Finds the width of each combo segment as the widest matching string over all pages. The
     * segment count comes from the first page. Every segment except the last is padded with two
     * spaces for spacing. Example: pages {"Region","North"} and {"Area","South-East"} give
     * width[0] = the wider of "Region  " and "Area  ", and width[1] = the wider of "North" and
     * "South-East". An empty list gives a zero-length array.
     */
    private int[] getMultiSegmentWidths() {
        int[] widths = null;
        for (SimpleSpreadsheetModel model : models) {
            String[] multiSegmentStrings = model.getPageMultiSegmentStrings();
            if (widths == null) {
                widths = new int[multiSegmentStrings.length];
            }
            for (int i = 0; i < widths.length; i++) {
                String ss = multiSegmentStrings[i];
                if (i < widths.length - 1) {
                    ss += "  ";
                }
                int width = CommonUtilitiesClient.getDisplayWidthForString(ss, pageComboBox);
                if (widths[i] < width) {
                    widths[i] = width;
                }
            }
        }
        if (widths == null) {
            widths = new int[0];
        }
        return widths;
    }

    /**
     * The dialog works on the shared printerAttr, so the choices made here are used by the next
     * print.
     */
    public void pageSetup() {
        try {
            PrinterJob.getPrinterJob().pageDialog(printerAttr);
            application.setCursorDefault();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any printing failure is shown to the user as a message, and the cursor is reset whether
     * printing succeeds or fails.
     */
    public void print() {
        try {
            printReport();
            application.setCursorDefault();

        } catch (Exception ex) {
            application.setCursorDefault();
            ex.printStackTrace();
            application.Msg("Printing failed");

        }
    }

    /**
     * Opens the print dialog with the current page preselected, 1-based: combo index 2 suggests
     * page 3. The first range chosen is mapped back to 0-based model indexes, so pages 2 to 4
     * become models 1 to 3. Each sheet of each of those pages is laid out as its own table and
     * added to reportPrintable, which is then printed as one job.
     */
    private void printReport() throws PrinterException {
        int selectedPage = getCurrentPageIndex() + 1;
        // When nothing is selected, the index is -1 and the page would be 0, so it falls back to
        // page 1.
        if (selectedPage <= 0) {
            selectedPage = 1;
        }
        printerAttr.add(new PageRanges(selectedPage));
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        if (printerJob.printDialog(printerAttr)) {
            application.setCursorWait();
            PageRanges pageRanges = (PageRanges) printerAttr.get(PageRanges.class);
            // Only the first range is used; each member is a lower and upper bound pair.
            int[] range = pageRanges.getMembers()[0];
            if (range == null || range.length < 2) {
                return;
            }
            Vector<PrintableReportTable> printableTables = getPrintableTables(range[0] - 1, range[1] - 1, true);
            // The chosen range referred to report pages. The job prints the pages that
            // reportPrintable produces, so the range is widened to all of them before printing.
            printerAttr.add(new PageRanges(1, Integer.MAX_VALUE));

            PrintableReportTable table = null;
            // Each table's own header and footer are a single space. The report headers are handed
            // to reportPrintable next to each Printable.
            MessageFormat hdr = new MessageFormat(" ");
            MessageFormat ftr = new MessageFormat(" ");
            if (reportPrintable == null) {
                return;
            }
            Vector<JWindow> windows = new Vector<JWindow>();
            for (PrintableReportTable printableTable : printableTables) {
                if (table == null) {
                    table = printableTable;
                }
                // Each table is packed inside a window that is never shown, so it has a laid-out
                // size when its Printable is made. All these windows are disposed after the job.
                JWindow window = new JWindow();
                window.getContentPane().add(new JScrollPane(printableTable));
                window.pack();
                boolean repack = false;
                // Preparing a renderer for every row of a variable-height column makes it send
                // row-height requests, which set the row heights. The window is then packed again
                // to pick up the new table height.
                for (TableColumn tc : printableTable.getVariableHeightColumns()) {
                    repack = true;
                    TableCellRenderer tcr = tc.getCellRenderer();
                    for (int r = 0; r < printableTable.getRowCount(); r++) {
                        int modelIndex = tc.getModelIndex();
                        printableTable.prepareRenderer(tcr, r, printableTable.convertColumnIndexToView(modelIndex));
                    }
                }
                if (repack) {
                    window.pack();
                }
                Printable printable = printableTable.getPrintable(JTable.PrintMode.FIT_WIDTH, hdr, ftr);
                reportPrintable.addPrintable(printable, printableTable.getHeaders());
                windows.add(window);
            }
            // The footer uses 7-point plain text in the first table's font family.
            if (table != null) {
                reportPrintable.setFooterFont(new Font(CommonUtilities.getFontPlainName(table.getFont()), Font.PLAIN, 7));
            }
            printerJob.setPrintable(reportPrintable);
            printerJob.print(printerAttr);
            for (JWindow window : windows) {
                window.dispose();
            }
            // Clears the collected Printables so the next job starts empty.
            reportPrintable.reset();
            application.setCursorDefault();
        }
    }

    private int getCurrentPageIndex() {
        return pageComboBox.getSelectedIndex();
    }

    /**
     * Clamps the page range to the models list. It then builds one standalone PrintableReportTable
     * per sheet, with the same renderers, grid and header height as the screen, for use by both
     * printing and export. The name is the sheet name followed by the page's strings, e.g.
     * "Summary" with {"North","Q1"} becomes "Summary North Q1". Names longer than 31 characters
     * are cut to their first 30.
     */
    private Vector<PrintableReportTable> getPrintableTables(int startPage, int endPage, boolean hideRows) {
        Vector<PrintableReportTable> printableTables = new Vector<PrintableReportTable>();
        if (startPage < 0) {
            startPage = 0;
        }
        if (endPage >= models.size()) {
            endPage = models.size() - 1;
        }
        for (int i = startPage; i <= endPage; i++) {
            SimpleSpreadsheetModel spreadSheetModel = models.get(i);
            Vector<Sheet> sheets = spreadSheetModel.getSheets();
            for (int j = 0; j < sheets.size(); j++) {
                Sheet sheet = Sheet.findSheet(sheets, j);
                String excelSheetName = sheet.getSheetName();

                for (String string : spreadSheetModel.toStringArray()) {
                    excelSheetName += " "+string;
                }

                if (excelSheetName.length() > 31) {
                    excelSheetName = excelSheetName.substring(0, 30);    // Excel sheet name cannot exceed 31
                }
                // hideRows is true when printing and false for Excel, where hidden rows are kept
                // and given zero height instead.
                ReportTableModel reportTableModel = new ReportTableModel(application, sheet, hideRows, changedTableWidths);
                PrintableReportTable reportTable = new PrintableReportTable(application, reportTableModel, excelSheetName, sheet.getSheetHeadersForPrinting());
                printableTables.add(reportTable);
                reportTable.setRowHeight(STD_ROW_HEIGHT);
                // Variable-height columns are also recorded on the table: printReport uses them to
                // fix row heights, and toExcel uses them to turn on text wrapping.
                for (int c = 0; c < reportTableModel.getColumnCount(); c++) {
                    if (sheet.isColumnVariableHeight(c)) {
                        TableColumn tc = reportTable.getColumnModel().getColumn(c);
                        VariableCellRenderer cr = new VariableCellRenderer();
                        tc.setCellRenderer(cr);
                        cr.addRowHeightAdjustmentListener(new VRowHeightAdjustmentListener(reportTable));
                        reportTable.addVariableHeightColumn(tc);
                    }
                }
                reportTable.setShowGrid(sheet.isShowGrid());
                reportTable.setIntercellSpacing(new Dimension(0, 0));
                // Hidden rows and columns are stored on the table so createExcelSheet can hide
                // them in the sheet. The hidden columns are also removed from this table's view so
                // they do not print. There is no fixed split here, so indexes are used directly.
                reportTable.setHiddenRows(sheet.getHiddenRows());
                reportTable.setHiddenColumns(sheet.getHiddenColumns());
                Vector<TableColumn> removeColumns = new Vector<TableColumn>();
                for (Integer column : sheet.getHiddenColumns()) {
                    removeColumns.addElement(reportTable.getColumnModel().getColumn(column));
                }
                if (removeColumns.size() > 0) {
                    for (TableColumn tableColumn : removeColumns) {
                        reportTable.removeColumn(tableColumn);
                    }
                    reportTable.setAutoCreateColumnsFromModel(false);
                }
                reportTable.setHeaderHeight(sheet.getHeaderHeight());
            }
        }
        return printableTables;
    }

    /**
     * With more than one page the user picks Yes for all pages; No or closing the dialog exports
     * only the current page. Any failure is shown as a message.
     */
    public void saveAsExcel() {
        if (models == null || models.isEmpty()) {
            return;
        }
        boolean allPages = false;
        if (models.size() > 1) {
            int ret = JOptionPane.showConfirmDialog(application.getFrame(), application.getLocalName("Output all pages? Click Yes\nFor Current page only, click No"), application.getLocalName("Excel"), JOptionPane.YES_NO_OPTION);
            allPages = ret == JOptionPane.YES_OPTION;
        }
        try {
            toExcel(allPages);

        } catch (Exception ex) {
            application.setCursorDefault();
            ex.printStackTrace();
            application.Msg("Output to Excel failed - check file is not already opened in Excel");

        }
    }

    /**
     * The workbook type follows the chosen file's extension, compared case-insensitively: ".xlsx"
     * gives an XSSF workbook and anything else an HSSF one. The stream is closed on success and on
     * failure. On failure the exception is rethrown so saveAsExcel can report it. On success the
     * written file is launched.
     */
    private void toExcel(boolean allPages) throws Exception {
        File file = new FileManager(application).chooseFile(0, false);
        application.setCursorDefault();
        if (file == null) {
            return;
        }
        FileOutputStream os = new FileOutputStream(file);
        int startPage = 0;
        int endPage = models.size() - 1;
        if (allPages == false) {
            startPage = endPage = getCurrentPageIndex();
        }
        try {
            application.setCursorWait();
            Workbook o;
            if (file.getPath().toLowerCase().endsWith(".xlsx")) {
                o = new XSSFWorkbook();
            } else {
                o = new HSSFWorkbook();
            }
            for (PrintableReportTable printableTable : getPrintableTables(startPage, endPage, false)) {
                // Model indexes of the variable-height columns; these cells get text wrapping in
                // the sheet.
                List<Integer> wrapTextColumns = new ArrayList<Integer>();
                for (TableColumn tc : printableTable.getVariableHeightColumns()) {
                    wrapTextColumns.add(tc.getModelIndex());
                }
                createExcelSheet(o, printableTable.getExcelSheetName(), printableTable.getBaseTableModel(), printableTable.getHiddenRows(), printableTable.getHiddenColumns(), printableTable.getHeaderHeight(), printableTable.getHeaders(), wrapTextColumns);
            }
            o.write(os);
            os.close();

        } catch (Exception ex) {
            application.setCursorDefault();
            ex.printStackTrace();
            os.close();
            throw ex;
        }
        new FileManager(application).launchFile(file, true);
        application.setCursorDefault();
    }

    /**
     * Writes one table into a new sheet. Row 0 holds the column headings. When print headers
     * exist, row 1 holds the report name and the next rows hold one header line each. Data starts
     * at roffset, so with 2 headers it starts at row 4 (1 + 2 + 1), and with none at row 1.
     * Finally hidden columns and rows are applied and the freeze pane is set.
     */
    @SuppressWarnings("deprecation")
    private void createExcelSheet(Workbook wb, String sheetName, BaseTableModel reportTableModel, List<Integer> hiddenRows, List<Integer> hiddenColumns, int headerHeight, List<Pair<String, FontAndColor>> headers, List<Integer> wrapColumns) throws Exception {
        CreationHelper ch = wb.getCreationHelper();
        String msheetName = CommonUtilities.toExcelSheetName(sheetName, wb);
        org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet(msheetName);
        // Unused label that serves only as the font reference for converting pixels to characters.
        JLabel dummy = ComponentFactory.createFixedSizeLabel("", 20, 20);
        // Default freeze below row 0 and after column 0. For a ReportTableModel this is replaced
        // at the end.
        sheet.createFreezePane(1, 1);
        List<Pair<FontAndColor, org.apache.poi.ss.usermodel.Font>> fonts = new ArrayList<Pair<FontAndColor, org.apache.poi.ss.usermodel.Font>>();
        for (int c = 0; c < reportTableModel.getColumnCount(); c++) {
            // 256 = character width
            float colWidth = CommonUtilities.pixelsToChar(reportTableModel.getPreferredColumnWidth(c), dummy) * 256 * 1.2f;
            sheet.setColumnWidth((short) c, (short) colWidth);
        }
        CellStyle hhs = wb.createCellStyle();
        hhs.setAlignment(CellStyle.ALIGN_CENTER);
        hhs.setWrapText(true);
        org.apache.poi.ss.usermodel.Font hf = ReportAsExcelUtilities.getFont(wb, application.getStandardFontBold(), Color.BLACK);
        hhs.setFont(hf);
        Row hrow = sheet.createRow(0);
        // The heading row height is converted from pixels to twips, and line breaks in column
        // names become spaces.
        hrow.setHeight((short) CommonUtilities.pixelsToTwips(headerHeight));
        for (int c = 0; c < reportTableModel.getColumnCount(); c++) {
            String colName = reportTableModel.getColumnName(c);
            Cell cell = hrow.createCell(c);
            cell.setCellStyle(hhs);
            cell.setCellValue(ch.createRichTextString(colName.replace('\n', ' ')));
        }
        // put in report title row, and page label
        int roffset = 1;
        if (headers.isEmpty() == false) {
            roffset = 1 + headers.size() + 1;
            hhs = wb.createCellStyle();
            hf = ReportAsExcelUtilities.getFont(wb, CommonUtilitiesClient.convertFont(new Font("SansSerif", Font.ITALIC + Font.BOLD, 14)), Color.black);
            hhs.setAlignment(CellStyle.ALIGN_LEFT);
            hhs.setWrapText(false);
            hhs.setFont(hf);
            Row row = sheet.createRow(1);
            // The title row is one and a half times the default row height.
            row.setHeight((short) (row.getHeight() * 1.5f));
            Cell cell = row.createCell(0);
            cell.setCellStyle(hhs);
            cell.setCellValue(ch.createRichTextString(reportName));
            int r = 2;
            for (Pair<String, FontAndColor> header : headers) {
                hhs = wb.createCellStyle();
                hf = ReportAsExcelUtilities.getFont(wb, header.getSecondEntry().getFont(), header.getSecondEntry().getTextColor());
                hhs.setAlignment(CellStyle.ALIGN_LEFT);
                hhs.setWrapText(false);
                hhs.setFont(hf);
                row = sheet.createRow(r);
                cell = row.createCell(0);
                cell.setCellStyle(hhs);
                cell.setCellValue(ch.createRichTextString(header.getFirstEntry()));
                r++;
            }
        }
        // cs is one scratch style that is overwritten for every cell. Each cell receives the style
        // returned by ReportAsExcelUtilities.getCellStyle rather than cs itself, otherwise all
        // cells would share the settings of the last cell. The scratch style's own index is passed
        // along as excludeIndex.
        CellStyle cs = wb.createCellStyle();
        int excludeIndex = cs.getIndex();
        // Only populated rows are written. A value that is not a report Cell leaves an empty,
        // unstyled cell.
        for (int r = 0; r < reportTableModel.getPopulatedRowCount(); r++) {
            Row row = sheet.createRow((short) (r + roffset));
            for (int c = 0; c < reportTableModel.getColumnCount(); c++) {
                Cell cell = row.createCell(c);
                Object value =  reportTableModel.getValueAt(r, c);
                if (value instanceof com.zalvorio.ClientServer.Data.General.SimpleReport.Cell) {
                    com.zalvorio.ClientServer.Data.General.SimpleReport.Cell cellValue = (com.zalvorio.ClientServer.Data.General.SimpleReport.Cell) value;
                    CellFormat cellFormat = cellValue.getCellFormt();
                    // Numbers default to right alignment and everything else to left. Alignment
                    // values other than the three handled below keep that default.
                    cs.setAlignment(cellValue.getCellType() == com.zalvorio.ClientServer.Data.General.SimpleReport.Cell.CELL_TYPE_NUMBER ? CellStyle.ALIGN_RIGHT : CellStyle.ALIGN_LEFT);
                    if (cellFormat.isUseStandardAlignment() == false) {
                        switch (cellFormat.getAlignment()) {
                            case SwingConstants.LEFT :
                                cs.setAlignment(CellStyle.ALIGN_LEFT);
                                break;
                            case SwingConstants.RIGHT :
                                cs.setAlignment(CellStyle.ALIGN_RIGHT);
                                break;
                            case SwingConstants.CENTER :
                                cs.setAlignment(CellStyle.ALIGN_CENTER);
                                break;
                        }
                    }
                    cs.setWrapText(wrapColumns.contains(c));
                    // Fonts are cached per FontAndColor in the fonts list, so repeated formats
                    // reuse one workbook font.
                    org.apache.poi.ss.usermodel.Font cf = getFont(wb, cellFormat.getFontAndColor(), fonts);
                    cs.setFont(cf);
                    // Only non-white backgrounds get a solid fill; white cells are left unfilled.
                    if (cellFormat.getFontAndColor().getBackgroundColor().equals(Color.WHITE) == false) {
                        cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
                        ReportAsExcelUtilities.setFillForegroundColor(wb, cellFormat.getFontAndColor().getBackgroundColor(), cs);
                    } else {
                        cs.setFillPattern(CellStyle.NO_FILL);
                    }
                    if (cellFormat.isLineBelow()) {
                        cs.setBorderBottom(CellStyle.BORDER_THIN);
                    } else {
                        cs.setBorderBottom(CellStyle.BORDER_NONE);
                    }
                    if (cellFormat.isLineAbove()) {
                        cs.setBorderTop(CellStyle.BORDER_THIN);
                    } else {
                        cs.setBorderTop(CellStyle.BORDER_NONE);
                    }
                    // Numeric cells get a number format built from the cell's decimals and
                    // currency sign. A non-empty formula is written as a formula. Otherwise the
                    // value is rounded to the cell's decimals, and with the "%" sign it is divided
                    // by 100, so 12.5 is stored as 0.125.
                    if (cellValue.getCellType() == com.zalvorio.ClientServer.Data.General.SimpleReport.Cell.CELL_TYPE_NUMBER) {
                        DataFormat format = wb.createDataFormat();
                        int noDecimals = cellFormat != null ? cellFormat.getNoDecimals() : 2;
                        String currencySign = cellFormat != null ? cellFormat.getCurrsign() : "$";
                        CurrencyFormat currencyFormat = new CurrencyFormat(noDecimals, currencySign);
                        cs.setDataFormat(format.getFormat(currencyFormat.getFormatString()));
                        String formula = cellValue.getFormula();
                        if (formula != null && formula.length() > 0) {
                            cell.setCellType(Cell.CELL_TYPE_FORMULA);
                            cell.setCellFormula(formula);
                        } else {
                            double number = cellValue.getNumber();
                            number = CommonUtilities.round(number, noDecimals);
                            if (currencySign.equals("%")) {
                                number = number / 100;
                            }
                            cell.setCellValue(number);
                        }
                    } else {
                        cell.setCellValue(ch.createRichTextString(cellValue.toString()));
                    }
                    cell.setCellStyle(ReportAsExcelUtilities.getCellStyle(wb, cs, excludeIndex));
                }
            }
        }
        // Hidden rows are shifted by roffset to skip the heading and title rows and are given zero
        // height. Rows that were never created are skipped.
        for (int hiddenColumn : hiddenColumns) {
            sheet.setColumnHidden(hiddenColumn, true);
        }
        for (int hiddenRow : hiddenRows) {
            Row hssfRow = sheet.getRow(hiddenRow + roffset);
            if (hssfRow == null) {
                continue;
            }
            hssfRow.setHeight((short) 0);
        }
        // Freezes the fixed columns and every row above the data; a negative fixed-column count is
        // treated as 0.
        if (reportTableModel instanceof ReportTableModel) {
            int noFixedCols = ((ReportTableModel) reportTableModel).getNoFixedColumns();
            if (noFixedCols < 0) {
                noFixedCols = 0;
            }
            sheet.createFreezePane(noFixedCols, roffset);
        }
    }

    /**
     * Linear lookup in the per-sheet cache, compared by FontAndColor equality. On a miss it
     * creates a workbook font and adds it to the cache.
     */
    private org.apache.poi.ss.usermodel.Font getFont(Workbook wb, FontAndColor fc, List<Pair<FontAndColor, org.apache.poi.ss.usermodel.Font>> fonts) {
        for (Pair<FontAndColor, org.apache.poi.ss.usermodel.Font> pair : fonts) {
            if (pair.getFirstEntry().equals(fc)) {
                return pair.getSecondEntry();
            }
        }
        org.apache.poi.ss.usermodel.Font font =  ReportAsExcelUtilities.getFont(wb, fc.getFont(), fc.getTextColor());
        fonts.add(new Pair<FontAndColor, org.apache.poi.ss.usermodel.Font>(fc, font));
        return font;
    }

    /**
     * A negative image id gives a plain button. The button cannot take focus, so clicking it
     * leaves focus in the report table. Its size is fixed at 22 by 22 pixels.
     */
    private JButton createToolBarButton(int imageId, String tooltip) {
        JButton btn = new JButton();
        if (imageId >= 0) {
            btn = new JButton(application.getImage(imageId));
        }
        btn.setToolTipText(application.getLocalName(tooltip));
        btn.setBorderPainted(true);
        btn.setRolloverEnabled(true);
        btn.setFocusPainted(true);
        btn.setRequestFocusEnabled(false);
        btn.setFocusable(false);
        btn.setOpaque(false);
        Dimension btnSize = new Dimension(22, 22);
        btn.setMaximumSize(btnSize);
        btn.setPreferredSize(btnSize);
        btn.setMinimumSize(btnSize);
        return btn;
    }

    /**
     * Applies row-height requests from VariableCellRenderer to whichever table was given to the
     * constructor. A request below STD_ROW_HEIGHT is raised to it, e.g. 12 becomes 18 while 40
     * stays 40. Returns false only when no table was given.
     */
    private class VRowHeightAdjustmentListener implements RowHeightAdjustmentListener {
        private JTable table;
        private FixedColBaseTable ftable;

        public VRowHeightAdjustmentListener(JTable table) {
            this.table = table;
        }

        public VRowHeightAdjustmentListener(FixedColBaseTable ftable) {
            this.ftable = ftable;
        }

        public boolean rowHeightAdjustmentRequest(RowHeightAdjustment rha) {
            int rh = rha.getRequestedHeight();
            int rowIndex = rha.getRowIndex();
            if (table != null) {
                table.setRowHeight(rowIndex, Math.max(rh, STD_ROW_HEIGHT));
                return true;
            } else if (ftable != null) {
                ftable.setRowHeight(rowIndex, Math.max(rh, STD_ROW_HEIGHT));
                return true;
            }
            return false;
        }
    }

    /**
     * Wraps a report Cell in a ReportCellFormatter (type 3, the cell's text and its font and
     * colours) before the base renderer draws it. Any other value gets an empty formatter.
     */
    private class VariableCellRenderer extends ReportViewCellRenderer {
        public VariableCellRenderer() {
            super();
            setStdRowHeight(STD_ROW_HEIGHT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
            ReportCellFormatter formatter = new ReportCellFormatter();
            if (value instanceof com.zalvorio.ClientServer.Data.General.SimpleReport.Cell) {
                com.zalvorio.ClientServer.Data.General.SimpleReport.Cell cell = (com.zalvorio.ClientServer.Data.General.SimpleReport.Cell) value;
                formatter.setType(3);
                formatter.setText(cell.toString());
                formatter.setFontAndColor(cell.getCellFormt().getFontAndColor());
            }
            return super.getTableCellRendererComponent(table, formatter, isSelected, hasFocus, rowIndex, columnIndex);
        }
    }

    /**
     * Records widths from one column into the shared map. The map is shared by all sheets and
     * pages, so the last width set for a model index wins everywhere and is used by the models
     * built afterwards.
     */
    private class ColumnWidthChangeListener implements PropertyChangeListener {

        private TableColumn tc;
        private TreeMap<Integer, Integer> tableModelWidths;

        public ColumnWidthChangeListener(TableColumn tc, TreeMap<Integer, Integer> tableModelWidths) {
            this.tc = tc;
            this.tableModelWidths = tableModelWidths;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("width")) {
                int modelColumn = tc.getModelIndex();
                int width = tc.getWidth();
                // store the new width under the model column index
                tableModelWidths.put(modelColumn, width);
            }
        }
    }
}
