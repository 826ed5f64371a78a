/*
 * Answers toolbar queries and commands for the line-item table by delegating row deletion and row
 * moving to its ViewLineItemTableModel. The insert-row, notes, expand and collapse, reload,
 * workflow, add-in routine and print checks all return false. The matching actions, plus
 * flipToJournal, do nothing. Undo is passed to the superclass, and then the balance table model
 * from the same view table factory is told its data changed.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;

import javax.swing.JComponent;

public class ViewLineItemActionToolbarResponder extends ViewAbstractActionToolbarResponder {

    private ViewLineItemTableModel linesTableModel;

    public ViewLineItemActionToolbarResponder(ViewLineItemTableModel tableModel, ViewLineItemActionToolbarManager toolbarManager) {
        super(tableModel, toolbarManager);
        // The model is kept typed as ViewLineItemTableModel so the delete and move calls below can
        // reach its methods.
        linesTableModel = tableModel;
    }

    public void notes() {
    }

    /**
     * Returning false matches the manager removing the insert-row button from this table's
     * toolbar.
     */
    public boolean canInsertRow() {
        return false;
    }

    public void insertRow(JComponent trigger) {
        // Do nothing.
    }

    public boolean canDeleteRow() {
        return linesTableModel.canDeleteRows();
    }

    public void deleteRow() {
        linesTableModel.deleteRows();
    }

    public boolean isNotesAvailable() {
        return false;
    }

    public boolean isNotesEnabled() {
        return false;
    }

    public void moveUp() {
        linesTableModel.moveRowUp();
    }

    public void moveDown() {
        linesTableModel.moveRowDown();
    }

    public boolean canMoveUp() {
        return linesTableModel.canMoveRowUp();
    }

    public boolean canMoveDown() {
        return linesTableModel.canMoveRowDown();
    }

    public void expandNode() {
        // Do nothing.
    }

    public void collapseAll() {
        // Do nothing.
    }

    public boolean canExpandNode() {
        return false;
    }

    public boolean canExpandAll() {
        return false;
    }

    public boolean canCollapseAll() {
        return false;
    }

    public void expandAll() {
        // Do nothing.
    }

    public void reload() {
        // Do nothing.
    }

    public boolean canReload() {
        return false;
    }

    /**
     * Override the undo functionality to tell the viewBalanceTableModel to fire
     * data changed to update the viewBalanceTable for changes in the
     * viewLinesTable.
     */
    public void undo() {
        // The superclass undo runs first, so the balance table refreshes after the undo has been
        // applied.
        super.undo();
        this.linesTableModel.getViewTableFactory().getBalanceModel().fireTableDataChanged();
    }

    public boolean canSubmitWorkflow() {
        return false;
    }

    public void submitWorkflow() {
        // Do nothing.
    }

    public void executeAddInRoutine() {
        // Do nothing.
    }

    public boolean canExecuteAddInRoutine() {
        return false;
    }

    public void flipToJournal() {
        // Do nothing.
    }

    public boolean canPrint() {
        return false;
    }
}
