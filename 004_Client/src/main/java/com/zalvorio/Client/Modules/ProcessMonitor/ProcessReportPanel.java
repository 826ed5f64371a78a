/*
 * Shows a ProcessReport as a read-only table inside a dialog cell editor, with a toolbar to print
 * it or export it to Excel. The table comes from ProcessReportTableModel inside a
 * BaseTableAssembly whose own toolbar is removed in favour of this panel's one. When the dialog is
 * attached, it gets focus on the table, loses its Cancel button and becomes resizable for reports
 * longer than 30 rows. The report is fixed at construction; setData and getData do nothing.
 */
package com.zalvorio.Client.Modules.ProcessMonitor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog panel to show the results of a process.
 */
public class ProcessReportPanel extends DialogCellEditorPanel implements FocusListener,
        ListSelectionListener {
    private BaseTable table;
    private ProcessReport report;

    public ProcessReportPanel(Application application, ProcessReport report) {
        super(application);
        this.report = report;
        setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
        setLayout(new BorderLayout());

        JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
        toolbar.setFocusable(false);
        toolbar.setBorderPainted(true);
        toolbar.setRollover(true);
        toolbar.setFloatable(false);
        JButton printButton = BaseTableAssembly.createToolBarButton(application, UIConstants.PRINT_SMALL, application.getLocalName("Print"));
        JButton excelButton = BaseTableAssembly.createToolBarButton(application, UIConstants.EXCEL_SMALL, application.getLocalName("To Excel"));
        toolbar.add(printButton);
        toolbar.add(excelButton);
        add(toolbar, BorderLayout.NORTH);

        ProcessReportTableModel tableModel = new ProcessReportTableModel(application, report);
        table = new BaseTable(tableModel);
        BaseTableAssembly assembly = new BaseTableAssembly(application, table);
        // Removes the assembly's built-in toolbar so only the Print and To Excel buttons appear
        // above the table.
        assembly.remove(assembly.getToolBar());

        // One cell at a time can be selected; focusGained selects the first cell.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setRowHeight(20);
        table.setPreferredHeight(300);
        table.getSelectionModel().addListSelectionListener(this);
        table.addFocusListener(this);

        add(assembly, BorderLayout.CENTER);

        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Print or export failures are only printed to the error stream; the dialog
                    // stays open.
                    table.print();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        excelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    tableModel.toExcel("Process report");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void setData(Object data) {
    }

    public void updateData() {
    }

    public String getToolTip() {
        return (getApplication().getLocalName("Process Report"));
    }

    public Object getData() {
        return (null);
    }

    public String toString() {
        return ("");
    }

    public void setDialog(StdDialog dlg) {
        super.setDialog(dlg);

        dlg.setFocusComponentOnOpen(table);

        // Only the remaining buttons are left, since the report is view-only with nothing to
        // cancel.
        dlg.getButtonPanel().remove(dlg.getCancelButton());
        // Reports over 30 rows get a resizable, decorated dialog so the user can enlarge the
        // 300-pixel table area.
        if (report.getNoRows() > 30 ) {
            dlg.setResizable(true);
            dlg.setUndecorated(false);
        }
    }

    //
    // Table events
    //
    public void focusGained(FocusEvent e) {
        // Selects cell 0,0 on every focus gain, so returning to the table resets the selection to
        // the top-left cell.
        table.setSelectedCell(0, 0);
        setDialogButtons();
    }

    public void focusLost(FocusEvent e) {
    }

    private void setDialogButtons() {
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        setDialogButtons();
    }
}
