/*
 * Declares what a view table supplies to ViewActionToolbarManager: the commands its buttons, popup
 * items and shared menu ids run, and the boolean checks it reads to enable each control. The
 * manager calls these checks on every refresh and focus event, so they are read many times between
 * commands.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import javax.swing.JComponent;

public interface ViewActionToolbarResponder {

	/**
	 * Receives the toolbar button that was clicked as its argument.
	 */
	public void insertRow(JComponent parent);
	public void deleteRow();
	public void cut();
	public void copy();
	public void paste();
	public void moveUp();
	public void moveDown();
	public void notes();
	public void expandAll();
	public void expandNode();
	public void collapseAll();
	public void reload();
	public void undo();
	public void modelReplicate();
	public void modelZero();
	public void modelIncrease();
	public void modelCompound();
	public void modelSpreadRows();
	public void modelSpreadCells();
	public void modelSpreadComparative();
	public void modelPushPull();
	public void transactions();
	public void submitWorkflow();
	public void executeAddInRoutine();
	public void printerSetup();
	public void print();
	public void flipToJournal();

	public boolean canInsertRow();
	public boolean canDeleteRow();
	public boolean canCut();
	public boolean canCopy();
	public boolean canPaste();
	public boolean canMoveUp();
	public boolean canMoveDown();
	/**
	 * When true, the manager's focusLost keeps the table's focused state and only refreshes cut,
	 * copy and paste.
	 */
	public boolean isEditing();
	public boolean isNotesEnabled();
	/**
	 * Picks the notes icon, while isNotesEnabled decides whether the button can be clicked.
	 */
	public boolean isNotesAvailable();
	public boolean canExpandAll();
	public boolean canExpandNode();
	public boolean canCollapseAll();
	public boolean canReload();
	public boolean canUndo();
	public boolean canModelReplicate();
	public boolean canModelZero();
	public boolean canModelIncrease();
	public boolean canModelCompound();
	public boolean canModelSpreadRows();
	public boolean canModelSpreadCells();
	public boolean canModelSpreadComparative();
	public boolean canModelPushPull();
	public boolean isTransactions();
	public boolean canSubmitWorkflow();
	public boolean canExecuteAddInRoutine();
	/**
	 * One check governs both the printer setup and print menu ids.
	 */
	public boolean canPrint();

	public void resetCutCopyPasteToolbar();
	public void resetToolbar();

}
