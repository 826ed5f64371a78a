/*
 * Responds to toolbar actions and mouse and selection events for a balance view table, answering
 * each action's can-query and carrying it out. Row edits, workflow submission, add-in routines and
 * printing go to helper objects that the constructor builds once around the same table model and
 * data model. Expand and collapse change the row tree held in the data model for the table's
 * version, then reload the table at the previously selected row. Note actions branch on the view
 * definition's selection type to an element item or a tree node, check security levels and look
 * the note up in the version's ViewData. Selection changes refresh the toolbar and forward the
 * current cell key to the data model.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes.ViewElementItemNotesPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes.ViewTreeNodeNotesPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.AddInRoutine.ViewAddInRoutineManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewRowManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Workflow.ViewWorkflowManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;

public class ViewBalanceActionToolbarResponder
	extends ViewAbstractActionToolbarResponder
{
	/**
	 * Taken from the view panel at construction and used only to flip to the journal view.
	 */
	private ViewsComponent viewsComponent;

	/**
	 * Supplies the selection state passed along when flipping to the journal.
	 */
	private ViewPanel viewPanel;

	private ViewRowManager viewRowManager;

	private ViewWorkflowManager workflowManager;

	/**
	 * The same object as the base class's table model, kept under its balance type for reload,
	 * expanded-row, column-update and note-permission calls.
	 */
	private ViewBalanceTableModel balanceTableModel;

	private ViewAddInRoutineManager addInRoutineManager;

	/**
	 * Print checks, printer setup and printing are passed straight to this printer.
	 */
	private ViewBalanceTablePrinter viewBalanceTablePrinter;

	public ViewBalanceActionToolbarResponder(ViewBalanceTableModel tableModel,
			ViewBalanceActionToolbarManager manager, ViewPanel viewPanel)
	{
		super(tableModel, manager);

		// The view panel must be non-null because it is dereferenced here.
		this.viewsComponent = viewPanel.getViewsComponent();
		this.viewPanel = viewPanel;
		this.balanceTableModel = tableModel;

		this.viewRowManager = new ViewRowManager(getApplication(), tableModel, getDataModel());
		this.workflowManager = new ViewWorkflowManager(getApplication(), tableModel, getDataModel());
		// The add-in routine manager also gets the toolbar manager's add-in routine button.
		this.addInRoutineManager = new ViewAddInRoutineManager(getApplication(), tableModel,
				getDataModel(), manager.getAddInRoutineButton());
		this.viewBalanceTablePrinter = new ViewBalanceTablePrinter(getApplication(),
				this.balanceTableModel);
	}

	/**
	 * Single clicks with the left button, and any multi-click, go to drillDown instead of the base
	 * handler; drillDown then acts only on exact double-clicks.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Single clicks with a button other than the left one get the default handling
		if (e.getClickCount() == 1 && e.getButton() != MouseEvent.BUTTON1)
		{
			super.mouseClicked(e);

			return;
		}

		drillDown(e);
	}

	/*
	 * Activate base cell edit on double-click
	 */
	private void drillDown(MouseEvent e)
	{
		// Check for double-click
		if (e.getClickCount() != 2)
		{
			return;
		}

		// Convert to model column and check for row header column
		int row = getTable().rowAtPoint(e.getPoint());
		int col = getTable().columnAtPoint(e.getPoint());
		int tcol = getTable().convertColumnIndexToModel(col);

		// The column test uses the view index, not tcol, so columns 0 to 2 in display order never
		// drill down, whatever model column they show.
		if (col < 3)
		{
			return;
		}

		// Only for column 3 or cells that are not editable
		if (col == 3 || !getTableModel().isCellEditable(row, tcol))
		{
			// Check row type
			ViewDataRow vrow = getTableModel().getViewDataRowAt(row);
			if (vrow == null)
				return;
			// Only row types 0 and 1 qualify. For such a row, writing an empty string to model
			// column 1 starts the base cell edit. Example: a double-click on view column 3, or on
			// any read-only column from 4 up, edits column 1 if it is editable; a double-click on
			// an editable column 4 does nothing here.
			if (vrow.getRowType() != 0
					&& vrow.getRowType() != 1)
				return;

			// Check base column is editable
			if (!getTableModel().isCellEditable(row, 1))
				return;

			// Activate cell edit
			getTableModel().setValueAt("", row, 1);
		}
	}

	@Override
	public boolean canInsertRow()
	{
		// Loaded data is checked first, so the model's own insert test is only asked once data
		// exists.
		if (!getTableModel().isDataLoaded())
		{
			return false;
		}

		return getTableModel().canInsertRow();
	}

	@Override
	public void insertRow(JComponent trigger)
	{
		// Ends any cell edit before the row manager changes rows, and resets the toolbar
		// afterwards so button states match the new rows.
		getTableModel().endEdit();

		this.viewRowManager.insertRow(trigger);

		resetToolbar();
	}

	@Override
	public boolean canDeleteRow()
	{
		if (!getTableModel().isDataLoaded())
		{
			return false;
		}

		return getTableModel().canDeleteRow();
	}

	@Override
	public void deleteRow()
	{
		getTableModel().endEdit();

		this.viewRowManager.deleteRow();

		resetToolbar();
	}

	@Override
	public boolean canExpandNode()
	{
		if (!getTableModel().isDataLoaded())
		{
			return false;
		}

		// Like expand all, collapse all and reload, this is refused while a cell is being edited.
		if (isEditing())
		{
			return false;
		}

		ViewDataRow row = getTableModel().getSelectedViewDataRow();

		if (row == null)
		{
			return false;
		}

		// Enabled only while the selected row is not yet fully expanded.
		return !row.isRowFullyExpanded();
	}

	@Override
	public void expandNode()
	{
		ViewDataRow row = getTableModel().getSelectedViewDataRow();

		if (row == null)
		{
			return;
		}

		// The selected row index is read before expanding, so reload can restore the selection at
		// that position.
		int rowNo = getTableModel().getFixedColBaseTable().getSelectedRow();

		row.expandAll();

		balanceTableModel.reload(rowNo);
	}

	@Override
	public boolean canExpandAll()
	{
		if (!getTableModel().isDataLoaded())
		{
			return false;
		}

		if (isEditing())
		{
			return false;
		}

		// Offered while fewer rows are expanded than the version's data holds. For example, 4 of
		// 10 gives true, and 10 of 10 gives false.
		if (balanceTableModel.getExpandedRows().size() < getDataModel()
				.getData(getTableModel().getVersion()).getRowCount())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void expandAll()
	{
		int rowNo = getTableModel().getFixedColBaseTable().getSelectedRow();

		// Expands from the root row of the version's data, so the whole tree opens whatever row is
		// selected.
		getDataModel().getData(getTableModel().getVersion()).getRootRow().expandAll();

		balanceTableModel.reload(rowNo);
	}

	@Override
	public boolean canCollapseAll()
	{
		if (!getTableModel().isDataLoaded())
		{
			return false;
		}

		if (isEditing())
		{
			return false;
		}

		// Offered only when the model reports a maximum expanded level above 0.
		if (balanceTableModel.getMaxExpandedLevel() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void collapseAll()
	{
		int rowNo = getTableModel().getFixedColBaseTable().getSelectedRow();

		// Collapses from the root row, so every node closes, not just the selected one.
		getDataModel().getData(getTableModel().getVersion()).getRootRow().collapseAll();

		balanceTableModel.reload(rowNo);
	}

	@Override
	public boolean canReload()
	{
		if (isEditing())
		{
			return false;
		}

		return getTableModel().isDataLoaded();
	}

	@Override
	public void reload()
	{
		// Reloads the panel's data through the panel reached from the table factory, rather than
		// only redrawing rows.
		balanceTableModel.getViewTableFactory().getViewPanel().reloadData();
	}

	@Override
	public boolean isNotesEnabled()
	{
		// The note target comes from the view definition's selection, not from the selected table
		// row. Type 0 is the selected item, 1 is the related item, and 2 is a tree node, which
		// counts as an item when it is one.
		ViewSelection viewSelection = getTableModel().getView().getViewDefinition()
				.getViewSelection();

		switch (viewSelection.getSelectionType())
		{
			case 0:
				return isNotesAllowedForElementItem(viewSelection.getSelectedElementItem());

			case 1:
				return isNotesAllowedForElementItem(viewSelection.getSelectedRelatedElementItem());

			case 2:

				// A tree-node selection must supply a node, because it is dereferenced without a
				// check.
				TreeNode node = viewSelection.getSelectedTreeNode();

				if (node.isElementItem())
				{
					return isNotesAllowedForElementItem(node.getElementItem());
				}
				else
				{
					return isNotesAllowedForTreeNode(node);
				}

			default:
				return false;
		}
	}

	/**
	 * Requires level 2 or more from the item's security access for context 5 and, when the element
	 * keeps notes per version, also from the table version's access for context 3. Missing access
	 * returns false. Example: item 3 and version 1 with version-specific notes gives false.
	 */
	private boolean isNotesAllowedForElementItem(ElementItem elementItem)
	{
		Version version;

		if (elementItem.getSecurityAccess() == null)
		{
			return false;
		}

		// First check security level on the item
		int sec = elementItem.getSecurityAccess().getContextSecLevel(5);

		if (sec < 2)
		{
			return false;
		}

		// Get version and check version-specific notes
		if (elementItem.getElement().isItemNoteVersionSpecific())
		{
			version = getTableModel().getVersion();

			if (version.getSecurityAccess() == null)
			{
				return false;
			}

			// Security level on version
			sec = version.getSecurityAccess().getContextSecLevel(3);

			if (sec < 2)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Applies the same rules as for element items, but reads the tree's security access and the
	 * tree's version-specific flag.
	 */
	private boolean isNotesAllowedForTreeNode(TreeNode treeNode)
	{
		Version version;

		// Retrieve tree
		Tree tree = treeNode.getTree();

		if (tree.getSecurityAccess() == null)
		{
			return false;
		}

		// First check security level on the tree
		int sec = tree.getSecurityAccess().getContextSecLevel(5);

		if (sec < 2)
		{
			return false;
		}

		// Get version and check version-specific notes
		if (tree.isNodeNoteVersionSpecific())
		{
			version = getTableModel().getVersion();

			if (version.getSecurityAccess() == null)
			{
				return false;
			}

			// Security level on version
			sec = version.getSecurityAccess().getContextSecLevel(3);

			if (sec < 2)
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isNotesAvailable()
	{
		// Uses the same dispatch as isNotesEnabled, but asks whether a non-blank note exists
		// rather than whether notes may be opened.
		ViewSelection viewSelection = getTableModel().getView().getViewDefinition()
				.getViewSelection();

		switch (viewSelection.getSelectionType())
		{
			case 0:
				return isNotesAvailableForElementItem(viewSelection.getSelectedElementItem());

			case 1:
				return isNotesAvailableForElementItem(viewSelection.getSelectedRelatedElementItem());

			case 2:

				TreeNode node = viewSelection.getSelectedTreeNode();

				if (node.isElementItem())
				{
					return isNotesAvailableForElementItem(node.getElementItem());
				}
				else
				{
					return isNotesAvailableForTreeNode(node);
				}

			default:
				return false;
		}
	}

	private boolean isNotesAvailableForElementItem(ElementItem elementItem)
	{
		if (elementItem == null)
		{
			return false;
		}

		// Build the key of the note to look up
		Version version = getTableModel().getVersion();
		Year year = getTableModel().getSelectedYear();

		// When a flag is off, the general version or year replaces the table's, so a note that is
		// year- but not version-specific is sought under the general version and the selected
		// year.
		if (!elementItem.getElement().isItemNoteVersionSpecific())
		{
			version = Version.createGeneralVersion(getApplication().getSessionManager().getUser());
		}

		if (!elementItem.getElement().isItemNoteYearSpecific())
		{
			year = Year.createGeneralYear();
		}

		// A search key with empty text; indexOf compares with equals, so the match depends on how
		// ElementItemNote defines equality.
		ElementItemNote note = new ElementItemNote(elementItem, version, year, "");

		// Get element item notes for view version
		ViewData viewData = getDataModel().getData(getTableModel().getVersion());
		// Notes are always read from the table version's data, even when the key uses the general
		// version.
		ArrayList<ElementItemNote> notes = viewData.getItemNotes()
				.get(elementItem);

		if (notes == null)
		{
			return false;
		}

		// Get note with required key for view selection
		int i = notes.indexOf(note);

		if (i < 0)
		{
			return false;
		}

		// See if there is a note
		if (notes.get(i).getNote() == null || notes.get(i).getNote().trim().length() == 0)
		{
			return false;
		}

		// A note also counts as absent when its plain text length is 0, even if its raw text is
		// not blank.
		if (notes.get(i).getPlainTextLength() == 0)
		{
			return false;
		}

		return true;
	}

	private boolean isNotesAvailableForTreeNode(TreeNode node)
	{
		if (node == null)
		{
			return false;
		}

		// Build the key of the note to look up
		Version version = getTableModel().getVersion();
		Year year = getTableModel().getSelectedYear();

		if (!node.getTree().isNodeNoteVersionSpecific())
		{
			version = Version.createGeneralVersion(getApplication().getSessionManager().getUser());
		}

		if (!node.getTree().isNodeNoteYearSpecific())
		{
			year = Year.createGeneralYear();
		}

		TreeNodeNote note = new TreeNodeNote(node, version, year, "");

		// Get tree node notes for view version
		ViewData viewData = getDataModel().getData(getTableModel().getVersion());
		// Node notes come as one list for the whole data, unlike item notes, which are grouped per
		// element item.
		ArrayList<TreeNodeNote> notes = viewData.getNodeNotes();

		if (notes == null)
		{
			return false;
		}

		// Get note with required key for view selection
		int i = notes.indexOf(note);

		if (i < 0)
		{
			return false;
		}

		// See if there is a note
		if (notes.get(i).getNote() == null || notes.get(i).getNote().trim().length() == 0)
		{
			return false;
		}

		if (notes.get(i).getPlainTextLength() == 0)
		{
			return false;
		}

		return true;
	}

	@Override
	public void notes()
	{
		// Opens the notes dialog for the same target that isNotesEnabled and isNotesAvailable
		// resolve.
		ViewSelection viewSelection = getTableModel().getView().getViewDefinition()
				.getViewSelection();

		switch (viewSelection.getSelectionType())
		{
			case 0:
				notes(viewSelection.getSelectedElementItem());

				break;

			case 1:
				notes(viewSelection.getSelectedRelatedElementItem());

				break;

			case 2:

				TreeNode node = viewSelection.getSelectedTreeNode();

				if (node.isElementItem())
				{
					notes(node.getElementItem());
				}
				else
				{
					notes(node);
				}

				break;

			default:
				break;
		}

		// Column 2 is updated after the branch for every selection type, including types that
		// opened no dialog.
		balanceTableModel.fireTableColumnUpdated(2);
	}

	private void notes(ElementItem elementItem)
	{
		// The panel gets the version, the selected year, the years the data model offers for the
		// element's notes, and the element's version and year flags, the same inputs the
		// availability check keys on.
		ViewElementItemNotesPanel notesPanel = new ViewElementItemNotesPanel(getApplication(),
				getDataModel().getModule(), getTableModel().getVersion(), getTableModel()
						.getSelectedYear(), getDataModel().getYearsForNotes(
						elementItem.getElement()), elementItem.getElement()
						.isItemNoteVersionSpecific(), elementItem.getElement().isItemNoteYearSpecific(), getDataModel(),
				elementItem);

		// Check write access
		if (!balanceTableModel.canEditElementItemNotes(elementItem))
		{
			// Without edit rights the dialog still opens, but read-only.
			notesPanel.setEditable(false);
		}

		notesPanel.showDialog();
	}

	private void notes(TreeNode treeNode)
	{
		ViewTreeNodeNotesPanel notesPanel = new ViewTreeNodeNotesPanel(getApplication(),
				getDataModel().getModule(), getTableModel().getVersion(), getTableModel()
						.getSelectedYear(), getDataModel().getYearsForNotes(treeNode.getTree()),
				treeNode.getTree().isNodeNoteVersionSpecific(), treeNode.getTree()
						.isNodeNoteYearSpecific(), getDataModel(), treeNode);

		// Check write access
		if (!balanceTableModel.canEditTreeNodeNotes(treeNode))
		{
			// Tree node notes follow the same rule: read-only when the balance model denies
			// editing them.
			notesPanel.setEditable(false);
		}

		notesPanel.showDialog();
	}

	@Override
	public boolean canMoveUp()
	{
		// Moving rows up or down is never offered for balance tables, and both move methods do
		// nothing.
		return false;
	}

	@Override
	public void moveUp()
	{
		return;
	}

	@Override
	public boolean canMoveDown()
	{
		return false;
	}

	@Override
	public void moveDown()
	{
		return;
	}

	@Override
	public boolean canSubmitWorkflow()
	{
		return workflowManager.canSubmitWorkflow();
	}

	@Override
	public void submitWorkflow()
	{
		// Rechecks availability, so a direct call while submission is disabled has no effect.
		if (!canSubmitWorkflow())
		{
			return;
		}

		// Entries 0 and 2 of the model selection bounds are the only ones passed on to the
		// workflow manager.
		int[] d = getTable().getModelSelectionBounds();
		int ts = d[0];
		int bs = d[2];

		workflowManager.submitWorkflow(ts, bs);
		// After submission, focus goes back to the locked table.
		getTable().getLockedTable().requestFocusInWindow();
	}

	@Override
	public void executeAddInRoutine()
	{
		if (!canExecuteAddInRoutine())
		{
			return;
		}

		addInRoutineManager.executeAddInRoutine();
	}

	@Override
	public boolean canExecuteAddInRoutine()
	{
		return addInRoutineManager.canExecuteAddInRoutine();
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Events that leave the cell unchanged are ignored. Otherwise the toolbar is refreshed
		// before any cell key notification.
		if (!isCellChanged())
		{
			return;
		}

		getManager().setToolBarState();

		// Notify that selection state has changed for cell key
		ViewDataRow row = getTableModel().getSelectedViewDataRow();

		if (row == null)
		{
			return;
		}

		CellKey cellKey = row.getCurrentCellKey();

		if (cellKey == null)
		{
			return;
		}

		// Only a selected row with a current cell key reaches the data model; otherwise handling
		// stops after the toolbar refresh.
		getDataModel().cellKeySelected(cellKey);
	}

	@Override
	public boolean canPrint()
	{
		return viewBalanceTablePrinter.canPrint();
	}

	@Override
	public void printerSetup()
	{
		viewBalanceTablePrinter.printerSetup();
	}

	@Override
	public void print()
	{
		viewBalanceTablePrinter.print();
	}

	@Override
	public void flipToJournal()
	{
		// The flip carries the table's version and the panel's current selection state to the
		// views component.
		this.viewsComponent.flipToJournal(this.getTableModel().getVersion(), this.viewPanel.getSelectionState());
	}

}
