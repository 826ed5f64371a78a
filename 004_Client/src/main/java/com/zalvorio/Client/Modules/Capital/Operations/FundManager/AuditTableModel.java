package com.zalvorio.Client.Modules.Capital.Operations.FundManager;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLinkRange;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * The audit table model that lists the audit values for a set of cell link ranges.
 *
 */
public class AuditTableModel extends  BaseTableModelStatic implements ActionListener {

    private List<CellLinkRange> cellLinkRanges;

    private List<Pair<CellKey, Double>> auditValues = new ArrayList<Pair<CellKey, Double>>();

    private JButton printButton;
    private JButton toExcelButton;

    /**
     * The constructor.
     *
     * @param application The application object.
     * @param cellLinkRanges The cell link ranges object.
     */
    public AuditTableModel(Application application, List<CellLinkRange> cellLinkRanges) {
        super(application);

        this.cellLinkRanges = cellLinkRanges;

        // The audit rows are copied once here; later changes to the ranges do not show up in the
        // table.
        for (CellLinkRange range : cellLinkRanges) {
            auditValues.addAll(range.getAuditValues());
        }

        printButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Print"), null, 65, 27);
        printButton.addActionListener(this);
        toExcelButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("To Excel"), null, 80, 27);
        toExcelButton.addActionListener(this);
    }

    /**
     * Returns the row count.
     *
     * @return The row count.
     */
    public int getRowCount() {

        return getPopulatedRowCount();
    }

    /**
     * Returns the populated row count.
     *
     * @return The populated row count.
     */
    public int getPopulatedRowCount() {

        // + 1 for the totals row.
        return auditValues.size() + 1;
    }

    /**
     * Returns the column count.
     *
     * @return The column count.  This report has 5 columns.
     */
    public int getColumnCount() {
        return 5;
    }

    /**
     * Returns the preferred column width of the column given.
     *
     * @param columnIndex The column index.
     * @return The preferred column width.
     */
    public int getPreferredColumnWidth(int columnIndex) {

        switch (columnIndex) {
            case 0: return 140;
            case 1: return 140;
            case 2: return 80;
            case 3: return 250;
            case 4: return 100;
            default: return 0;
        }
    }

    /**
     * Returns the column name of the column given.
     *
     * @param columnIndex The column index.
     * @return The column name.
     */
    public String getColumnName(int columnIndex) {

        switch (columnIndex) {
            case 0: return getApplication().getLocalName("Version");
            case 1: return getApplication().getLocalName("Class");
            case 2: return getApplication().getLocalName("Year");
            case 3: return getApplication().getLocalName("Key ID");
            case 4: return getApplication().getLocalName("Amount");
            default: return "";
        }
    }

    /**
     * Returns the renderer for the column index given.
     *
     * @param columnIndex The column index.
     *
     * @return The renderer.
     */
    public TableCellRenderer getColumnRenderer(int columnIndex) {

        if (columnIndex == 4) {

            // Amounts show two decimals with negatives in parentheses, e.g. -1234.5 shows as
            // (1,234.50); the field accepts values within about plus or minus ten billion.
            final DecimalField df = new DecimalField(0.0, 15, new DecimalFormat("#,##0.00;(#,##0.00)"),
                    -9.999999999E09, 9.999999999E09);

            final BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(), df);
            // A white override color keeps the audit grid plain.
            cr.setOverrideColor(Color.WHITE);
            cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
            return cr;

        } else {

            final BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
            cr.setOverrideColor(Color.WHITE);
            return cr;
        }
    }

    private Pair<CellKey, Double> getAuditValue(int rowIndex) {

        // Indexes outside the audit values, including the totals row, give null.
        if (rowIndex >= 0 && rowIndex < auditValues.size()) {
            return auditValues.get(rowIndex);
        } else {
            return null;
        }
    }

    public Object getRowObject(int rowIndex) {
        return getAuditValue(rowIndex);
    }

    /**
     * Returns false to indicate that the cell is not editable.
     *
     * @param rowIndex The row index.
     * @param columnIndex The column index.
     *
     * @return false, always.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Returns the value at the grid cell given.
     *
     * @param rowIndex The row index.
     * @param columnIndex The column index.
     *
     * @return The value at the grid cell.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Totals row.
        if (rowIndex == getPopulatedRowCount() - 1) {

            switch (columnIndex) {
                case 0: {
                    return getApplication().getLocalName("-- Total --");
                }
                case 4: {

                    double total = 0;

                    for (Pair<CellKey, Double> pair : auditValues) {
                        // Each amount is unboxed here, so a null amount in any pair throws.
                        total += pair.getSecondEntry();
                    }

                    return total;
                }
                default: {
                    return null;
                }
            }
        }

        Pair<CellKey, Double> pair = getAuditValue(rowIndex);
        if (pair == null) return null;

        switch (columnIndex) {
            case 0: return pair.getFirstEntry().getVersion();
            case 1: return pair.getFirstEntry().getClassOutline();
            case 2: return pair.getFirstEntry().getYear();
            case 3: return pair.getFirstEntry().getKeyId();
            case 4: return pair.getSecondEntry();
            default: return null;
        }
    }

    /**
     * Opens a modal dialog holding the audit table with OK, Print and To Excel buttons.
     */
    public void showDialog() {

        final BaseTable auditTable = new BaseTable(this);
        final BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), auditTable);

        // Remove the toolbar.
        assembly.removeToolBar();
        assembly.removeRowSelectionIndicator();

        final StdDialog dlg = new StdDialog(getApplication().getAppFrame(), getApplication(),
                getApplication().getLocalName("Audit"), true);

        try {
            dlg.setupWindow();

            // The top panel is cleared and rebuilt so the table sits above the button panel, which
            // is placed at the south edge.
            dlg.getTopPanel().removeAll();
            dlg.getTopPanel().add(assembly);
            dlg.getTopPanel().add(dlg.getButtonPanel(), BorderLayout.SOUTH);

            dlg.getButtonPanel().removeAll();
            dlg.getButtonPanel().add(dlg.getOkButton(), null);
            dlg.getButtonPanel().add(printButton, null);
            dlg.getButtonPanel().add(toExcelButton, null);

            dlg.pack();
            dlg.centerDialog();
            dlg.setVisible(true);

            // After the modal dialog closes, the application panel is repainted.
            getApplication().repaintAppPanelNow();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {

        // Both buttons share this listener; the event source decides the action, and print or
        // export errors are only printed, never shown to the user.
        if (e.getSource().equals(printButton)) {

            try {
                getBaseTable().print();

            } catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }

        if (e.getSource().equals(toExcelButton)) {

            try {
                toExcel("Cell Link Audit");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
