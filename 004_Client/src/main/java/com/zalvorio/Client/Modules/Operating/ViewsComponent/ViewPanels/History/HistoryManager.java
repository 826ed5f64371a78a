/*
 * Shows a cell's transaction history in a modal dialog and saves edited change descriptions.
 * showTransactions fetches the transactions from the operating data model and sizes the table to
 * the column type. It hands the same vector to HistoryTableModel, which may append a pending entry
 * to it. Edits in the table fire the model's action listeners, which ButtonManager turns into an
 * enabled OK button. Only after OK are the transactions flagged as changed sent back to the data
 * model, in one update call.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.History;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.table.TableCellRenderer;

/**
 * 
 * Share history-related code.
 * 
 */
public class HistoryManager {

	/**
	 * Show the Transactions associated with this cell.
	 * 
	 * @param application
	 * @param incell
	 * @param dmodel
	 * @param tcr
	 * @param vdcf
	 * @param canEdit
	 * @param longTitle
	 * @param cellTitle
	 * @param viewColumn
	 *            may be null if not a data column clicked
	 */
	public void showTransactions(Application application, Cell incell,
			OperatingDataModel dmodel, TableCellRenderer tcr, ViewDataCellFormatter vdcf,
			boolean canEdit, String longTitle, String cellTitle, ViewColumn viewColumn) {
		application.setCursorWait();
		application.setMessageBarMessage(application
				.getLocalName("Retrieving history..."));
		// The fetch runs on the calling thread between setting the wait cursor and resetting it,
		// so the busy state shows until it returns.
		Vector<CellTransaction> transactions = dmodel
				.getCellTransactions(incell);
		application.setMessageBarReset();
		application.setCursorDefault();

		// column type
		boolean isNumeric = false;
		// A null viewColumn leaves the history treated as non-numeric.
		if (viewColumn != null) {
			isNumeric = viewColumn.isNumericColumn();
			if (viewColumn.isAddInColumn()) {
				AddIn addIn = viewColumn.getClassColumn().getAddin();
				AddInViewCellEditor avce = application
						.getAddInManager().createAddInViewCellEditor(addIn);
				// add-ins with their own cell editor are not treated as numeric
				if ((avce != null)
						&& !addIn.getClass().isInstance(new Double(0.0)))
					isNumeric = false;
			}
		}

		// table
		HistoryTableModel tableModel = new HistoryTableModel(application,
				transactions, tcr, vdcf, canEdit, cellTitle, isNumeric, incell);
		BaseTable table = new BaseTable(tableModel);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setRowHeight(20);
		table.setHeaderHeight(40);
		BaseTableAssembly assembly = new BaseTableAssembly(application, table);

		// remove if not numeric columns
		if (!isNumeric) {
			// Removing index 0 twice drops the first two model columns, the previous amount and
			// the change, because the second one shifts into index 0 after the first removal. The
			// cell value column then becomes index 0.
			table.removeColumn(table.getColumnModel().getColumn(0));
			table.removeColumn(table.getColumnModel().getColumn(0));

			// widen the remaining first column to three times its current width
			int w = table.getColumnModel().getColumn(0).getWidth() * 3;

			// boolean columns keep their width
			if ((viewColumn != null) && (!viewColumn.isBooleanColumn())) {
				// For example, a 78-pixel column becomes 234 pixels wide. A null viewColumn also
				// leaves the width unchanged.
				table.getColumnModel().getColumn(0).setPreferredWidth(w);
				table.getColumnModel().getColumn(0).setWidth(w);
			}
		}

		// dialog
		StdDialog dlg = new StdDialog(application.getAppFrame(), application,
				longTitle, true);
		dlg.setDraggable(false);
		dlg.setUndecorated(false);
		try {
			// A failure in window setup is only printed, and the dialog is still built and shown.
			dlg.setupWindow();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The dialog's tabbed pane is replaced by the table assembly, which fills the centre of
		// the top panel.
		dlg.getTopPanel().remove(dlg.getTabbedPane());
		dlg.getTopPanel().add(assembly, java.awt.BorderLayout.CENTER);
		dlg.getTopPanel().setBorder(
				BorderFactory.createLineBorder(Color.blue));
		ComponentFactory.createFixedSizeButton(dlg.getOkButton(), 70, 20);
		ComponentFactory.createFixedSizeButton(dlg.getCancelButton(), 70, 20);
		dlg.setFocusComponentOnOpen(table);

		// sign-up to listen for update of dialog
		dlg.getOkButton().setEnabled(false);
		// OK starts disabled and Cancel reads Close, so a dialog with no edits can only be closed.
		// ButtonManager reverses both on the first edit.
		dlg.getCancelButton().setText(application.getLocalName("Close"));
		tableModel.addActionListener(new ButtonManager(application, dlg
				.getOkButton(), dlg.getCancelButton()));

		// open dialog and return if cancelled
		dlg.pack();
		dlg.centerDialog();
		// The dialog is modal, so this call blocks until it closes. Any status other than OK
		// returns without saving.
		dlg.setVisible(true);
		if (dlg.getStatus().getCode() != StdDialog.ST_OK)
			return;

		// stop edit
		table.endEdit();

		// anything to update?
		Vector<CellTransaction> changes = new Vector<CellTransaction>();
		// Only rows whose description was edited carry the changed flag, because the table model
		// sets it only in setValueAt for the description column. Pending rows are not editable in
		// the table.
		for (CellTransaction txn : transactions)
			if (txn.isChanged())
				changes.addElement(txn);
		// When nothing changed, no update call is made even though OK was pressed.
		if (changes.size() == 0)
			return;

		// repaint and wait
		application.repaintAppPanelNow();
		application.setCursorWait();

		// save changes
		dmodel.updateCellTransactions(changes);
		application.setCursorDefault();

	}

	/**
	 * This listener is registered on the table model, and each description edit fires it. Firing
	 * it again only re-applies the same button state.
	 */
	private class ButtonManager implements ActionListener {
		private JButton ok, cancel;
		private Application application;

		public ButtonManager(Application application, JButton ok,
				JButton cancel) {
			this.application = application;
			this.ok = ok;
			this.cancel = cancel;
		}

		public void actionPerformed(ActionEvent e) {
			ok.setEnabled(true);
			cancel.setText(application.getLocalName("Cancel"));
		}
	}
}
