/*
 * Carries out the expand, collapse and copy actions against a ReportViewCellsTableModel, and
 * answers the can* questions the manager uses to enable controls. Every action first checks that
 * the model has populated rows. expandNextLevel is kept between calls so that repeated expandNext
 * calls open the tree one level at a time. A selection change in the table, or a completed copy,
 * asks the manager to recompute its toolbar.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Tables;

import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellsTableModel;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReportViewActionToolbarResponder implements ListSelectionListener{

	private ReportViewActionToolbarManager manager;
	private ReportViewCellsTableModel tableModel;
	/**
	 * The system clipboard is fetched once at construction; copy writes plain text to it with no
	 * owner.
	 */
	private Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
	/**
	 * Deepest level opened by expandNext: -1 initially and after collapseAll; expandAll sets it to
	 * 9999 so that canExpandNext turns false.
	 */
	private int expandNextLevel = -1;

	public ReportViewActionToolbarResponder(ReportViewActionToolbarManager toolbarManager, ReportViewCellsTableModel tableModel) {
		this.tableModel = tableModel;
		this.manager = toolbarManager;
	}

	// Copy
	public boolean canCopy() {
		if (this.tableModel.getBaseTable() == null) return false;
		if (this.tableModel.getPopulatedRowCount() == 0) return false;
		// Columns are required unless the model selects whole rows only; for example, 3 rows with
		// 0 columns selected passes only in row-selection-only mode.
		if (this.tableModel.getBaseTable().getSelectedColumnCount() == 0 && !this.tableModel.isRowSelectionOnly()) return false;
		if (this.tableModel.getBaseTable().getSelectedRowCount() == 0) return false;
		return true;
	}

	public void copy() {
		if (!canCopy()) return;
		try {
			String data = this.tableModel.getSelectionAsString();
			cb.setContents(new StringSelection(data), null);
		} catch (Exception ex) {}
		resetToolbar();
	}

	// Expand All
	public boolean canExpandAll() {
		if (getTableModel().getPopulatedRowCount() == 0) return false;
		return tableModel.getRoot().isExpandable();
	}

	public void expandAll() {
		if (getTableModel().getPopulatedRowCount() == 0) return;
		tableModel.getRoot().expandAll();
		tableModel.reload(0);
		expandNextLevel = 9999;
	}

	// Expand Node
	public boolean canExpandNode() {
		if (getTableModel().getPopulatedRowCount() == 0) return false;
		List<ReportDataRow> rows = tableModel.getSelectedReportDataRows();
		if (rows.isEmpty()) return false;
		for (ReportDataRow row : rows) {
			// True as soon as any selected row still has something collapsed.
			if (!row.isRowFullyExpanded()) return true;
		}
		return false;
	}

	public void expandNode() {
		if (getTableModel().getPopulatedRowCount() == 0) return;
		List<ReportDataRow> rows = tableModel.getSelectedReportDataRows();
		if (rows.isEmpty()) return;
		for (ReportDataRow row : rows) {
			if (row.isRowFullyExpanded()) continue;
			row.expandAll();
		}
		// The reload passes the selected row index, whereas the whole-tree actions reload from 0.
		tableModel.reload(tableModel.getBaseTable().getSelectedRow());

	}

	// Collapse All
	public boolean canCollapseAll() {
		if (getTableModel().getPopulatedRowCount() == 0) return false;
		return tableModel.getRoot().isCollapsable();
	}

	public void collapseAll() {
		if (getTableModel().getPopulatedRowCount() == 0) return;
		tableModel.getRoot().collapseAll();
		tableModel.reload(0);
		expandNextLevel = -1;
	}

	// Expand Next Level
	public boolean canExpandNext() {
		// Levels count from 0, so a definition with 3 levels gives 2; with a single level this is
		// 0, which rules out next-level expansion.
		int maxLevelNo = tableModel.getReport().getReportDefinition().getReportLevels().size() - 1;
		// With 3 levels, starting from -1, three calls reach levels 0, 1 and 2, and the check then
		// fails because 2 is not below 2.
		return canExpandAll() && maxLevelNo > 0 && expandNextLevel < maxLevelNo;
	}

	public void expandNext() {
		if (getTableModel().getPopulatedRowCount() == 0) return;
		// Starting from a fully collapsed tree, each step shows exactly the levels up to
		// expandNextLevel and drops any individual node expansions.
		tableModel.getRoot().collapseAll();
		expandNextLevel++;
		for (ReportDataRow row : tableModel.getRoot().getAllChildRows()) {
			if (!row.isExpandable()) continue;
			// Deeper rows stay collapsed; for example, after the second call, expandable rows at
			// levels 0 and 1 are open.
			if (row.getReportLevelNo() > expandNextLevel) continue;
			row.setExpanded(true);
		}
		tableModel.reload(0);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// A selection change alters canCopy and canExpandNode, so the toolbar is recomputed.
		getManager().setToolBarState();
	}

	// Getters
	public ReportViewActionToolbarManager getManager() {
		return this.manager;
	}

	public ReportViewCellsTableModel getTableModel() {
		return this.tableModel;
	}

	public void resetToolbar() {
		this.manager.setToolBarState();
	}

}
