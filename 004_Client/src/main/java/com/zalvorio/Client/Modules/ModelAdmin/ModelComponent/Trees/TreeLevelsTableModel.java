/*
 * Shows and edits the ordered levels of one tree as table rows, where row 0 is a root level named
 * after the tree id and each later row is a level with optional node id length and mask settings.
 * setTree must be called first; it makes sure the root exists and refreshes the table. Each row is
 * looked up by level number rather than by position, so every delete and move calls renumberLevels
 * to keep level numbers equal to list positions. The up/down toolbar buttons reorder levels, and
 * every change marks the tree dirty in the trees table model owned by treesSubComponent.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.NumberSpinnerCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.MaskInputTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

//------------------------------------------------------------------------
// A table model for the Tree levels.
// Note that the order of Levels is the fundamental thing.
// If we swap levels around.
//    Then we also assign an ordering number.
//    And then renumber them.
//------------------------------------------------------------------------
public class TreeLevelsTableModel extends BaseTableModel
	implements ActionListener {

	/**
	 * Held for the owning component but not read by any method here.
	 */
	private ModelAdminDataModel dm;
	private Module module;
	private TreesSubComponent treesSubComponent;
	/**
	 * Tree whose levels are shown; null disables the table and makes every cell read-only and
	 * blank.
	 */
	private Tree currentTree;
	/**
	 * Toolbar buttons built by createUpDownButtons; they stay null until that is called, and
	 * setUpDownButtons does nothing while they are null.
	 */
	private JButton moveUp, moveDown;

	public TreeLevelsTableModel(Application application, ModelAdminDataModel dm, Module module,
		TreesSubComponent treesSubComponent) {
		super(application);
		this.dm = dm;
		this.module = module;
		this.treesSubComponent = treesSubComponent;
	}

	public void setTree(Tree t) {
		// A null tree disables the whole table before the model is cleared.
		getBaseTable().setEnabled(t != null);
		currentTree = t;
		if (t != null) {
			// Probe for the root level: level number 0, named after the tree id, so the root row
			// always exists before any row is drawn.
			TreeLevel tl = new TreeLevel(t, 0);
			tl.setLevelDescription(t.getTreeId());
			// The match relies on how TreeLevel defines equality, so an existing level 0 blocks
			// the insert and a second root is never added.
			int i = t.getLevels().indexOf(tl);
			if (i < 0)
				t.getLevels().insertElementAt(tl, 0);
		}
		fireTableDataChanged();
	}

	@Override
	public Class getColumnClass(int col) {
		if (col == 1)
			return Boolean.class;
		return super.getColumnClass(col);
	}

	@Override
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
			case 1: // Node Id?
				JCheckBox scb = new JCheckBox();
				scb.setHorizontalAlignment(JLabel.CENTER);
				return new DefaultCellEditor(scb);
			case 2: // Min. Length
			case 3: // Max. Length
				// Both length columns use a spinner limited to the range 1 to 40.
				return new NumberSpinnerCellEditor(getApplication(), 1, 40);
			case 4: // Mask
				MaskInputTextField tf = new MaskInputTextField(40);
				ComponentFactory.createFixedSizeComponent(200, 20, tf);
				BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), tf);
				return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
		}
		return null;
	}

	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		switch (col) {
			case 1:
				return new CheckBoxCellRenderer(getApplication());
			case 2:
			case 3:
				BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
				cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
				return cr;
		}
		return null;
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return 160;
			case 1:
				return 65;
			case 2:
				return 65;
			case 3:
				return 65;
			case 4:
				return 115;
		}
		return -1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return getApplication().getLocalName("Level\nDescription");
			case 1:
				return getApplication().getLocalName("Node Id?");
			case 2:
				return getApplication().getLocalName("Node Id.\nMin. Length");
			case 3:
				return getApplication().getLocalName("Node Id.\nMax. Length");
			case 4:
				return getApplication().getLocalName("Mask");
		}
		return null;
	}

	@Override
	public int getRowCount() {
		// Ten blank rows follow the levels so there is room to type new ones; for example, 3
		// levels give 13 rows.
		return getPopulatedRowCount() + 10;
	}

	@Override
	public int getPopulatedRowCount() {
		if (currentTree == null)
			return 0;
		return currentTree.getLevels().size();
	}

	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		if (currentTree == null)
			return null;

		// The row is found by level number, not by list position, which only works while
		// renumberLevels keeps the two equal.
		TreeLevel tl = new TreeLevel(currentTree, rowIndex);
		int i = currentTree.getLevels().indexOf(tl);
		if (i >= 0) {
			tl = currentTree.getLevels().elementAt(i);
			switch (colIndex) {
				case 0:
					return tl.getLevelDescription();
				case 1:
					return tl.isNodeId();
				case 2:
					// Columns 2 to 4 only matter for node id levels, so they show blank when the
					// flag is off.
					if (!tl.isNodeId())
						return null;
					return tl.getNodeIdMinLength();
				case 3:
					if (!tl.isNodeId())
						return null;
					return tl.getNodeIdMaxLength();
				case 4:
					if (!tl.isNodeId())
						return null;
					return tl.getMask();
			}
			return null;
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		if (currentTree == null)
			return false;
		if (!isEnabled())
			return false;
		// Row 0 is the root created by setTree.
		if (rowIndex == 0)
			return false; // Root cannot be edited.
		if (!treesSubComponent.isCurrentTreeEditable())
			return false;
		TreeLevel tl = getTreeLevel(rowIndex);
		if (tl != null) {
			// Length and mask cells stay locked until the node id box is ticked.
			if (!tl.isNodeId() && colIndex > 1)
				return false;
		}
		if (rowIndex <= getPopulatedRowCount() - 1 && colIndex >= 0)
			return true;
		// Only the description cell of the row where a new level is being typed can be edited: the
		// last populated row while appending, otherwise the first blank row after the levels.
		if (getBaseTable().isAppending()) {
			if (rowIndex == getPopulatedRowCount() - 1 && colIndex == 0)
				return true;
		} else if (rowIndex == getPopulatedRowCount() && colIndex == 0)
			return true;
		if (getBaseTable().isInserting() && getBaseTable().getInsertingRow() == rowIndex && colIndex == 0)
			return true;
		return false;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int colIndex) {
		if (currentTree == null)
			return;
		TreeLevel tl = getTreeLevel(rowIndex);
		if (tl == null)
			return;
		switch (colIndex) {
			case 0:
				tl.setLevelDescription(value.toString().trim());
				break;
			case 1:
				if (value instanceof Boolean) {
					boolean b = (Boolean) value;
					tl.setNodeId(b);
					// Repaints the row so columns 2 to 4 appear or blank out with the flag.
					fireTableRowsUpdated(rowIndex, rowIndex);
				}
				break;
			case 2:
				if (value instanceof Integer) {
					int m = (Integer) value;
					tl.setNodeIdMinLength(m);
					// Keeps min no greater than max: setting min to 5 while max is 3 raises max to
					// 5, and the row is repainted to show it.
					if (tl.getNodeIdMaxLength() < tl.getNodeIdMinLength()) {
						tl.setNodeIdMaxLength(tl.getNodeIdMinLength());
						fireTableRowsUpdated(rowIndex, rowIndex);
					}
				}
				break;
			case 3:
				if (value instanceof Integer) {
					int m = (Integer) value;
					tl.setNodeIdMaxLength(m);
					// The mirror clamp: setting max to 2 while min is 4 lowers min to 2.
					if (tl.getNodeIdMinLength() > tl.getNodeIdMaxLength()) {
						tl.setNodeIdMinLength(tl.getNodeIdMaxLength());
						fireTableRowsUpdated(rowIndex, rowIndex);
					}
				}
				break;
			case 4:
				tl.setMask(value.toString().trim());
				break;
		}
		treesSubComponent.getTreesTableModel().setDirty(currentTree);
	}

	// Helper.
	private boolean canAddDeleteRow() {
		if (currentTree == null)
			return false;
		if (!isEnabled())
			return false;
		if (!treesSubComponent.isCurrentTreeEditable())
			return false;
		return true;
	}

	@Override
	public boolean canDeleteRow(int row) {
		if (!super.canDeleteRow(row))
			return false;
		if (row == 0)
			return false; // Root cannot be deleted.
		return canAddDeleteRow();
	}

	@Override
	public boolean canInsertRowAbove(int row) {
		return false;
	}

	@Override
	public boolean canInsertRowBelow(int row) {
		return false;
	}

	@Override
	public boolean shouldAppend(int row, int col) {
		if (!canAddDeleteRow())
			return false;
		return super.shouldAppend(row, col);
	}

	/**
	 * Runs after a row is edited; a blank description removes the level, and with warning false
	 * the tree is not marked dirty for it.
	 */
	@Override
	public void checkRow(int row) {
		Object o = getValueAt(row, 0);
		if (o == null)
			return;
		if (o.toString().trim().length() == 0) {
			deleteRow(row, false);
			return;
		}
		fireTableDataChanged();
	}

	public void insertRowAbove(int row) {
	}

	public void insertRowBelow(int row) {
	}

	/**
	 * Removing a level shifts the later ones up, so they are renumbered before the refresh; only a
	 * delete with warning marks the tree dirty.
	 */
	@Override
	public void deleteRow(int row, boolean warning) {
		if (currentTree == null)
			return;
		currentTree.getLevels().removeElementAt(row);
		renumberLevels();
		fireTableDataChanged();
		if (warning)
			treesSubComponent.getTreesTableModel().setDirty(currentTree);
	}

	public void appendRow(int row) {
		if (currentTree == null)
			return;
		// The new level's number is the row index passed in, so it matches its list position when
		// appended at the end.
		TreeLevel tl = createTreeLevel(row);
		currentTree.getLevels().addElement(tl);
		fireTableDataChanged();
	}

	private TreeLevel createTreeLevel(int lvl) {
		return new TreeLevel(currentTree, lvl);
	}

	@Override
	public Object getRowObject(int rowIndex) {
		if (currentTree == null)
			return null;
		// Out-of-range rows, including the blank rows and -1, give null, which callers use as "no
		// level here".
		if (rowIndex >= currentTree.getLevels().size() || rowIndex < 0)
			return null;
		TreeLevel treeLevel = currentTree.getLevels().elementAt(rowIndex);
		return treeLevel;
	}

	public TreeLevel getTreeLevel(int rowIndex) {
		Object o = getRowObject(rowIndex);
		if (o == null)
			return null;
		return (TreeLevel) o;
	}

	@Override
	public boolean isColumnSortable(int col) {
		return false;
	}

	@Override
	public void sortColumn(int col) {
		super.sortColumn(col);
	}

	/**
	 * The base table and its assembly must already exist; passing -1 leaves both buttons disabled
	 * until a row is selected.
	 */
	public void createUpDownButtons() {
		setMoveUp(getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Item Up"));
		setMoveDown(getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Item Down"));
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);
		setUpDownButtons(-1);
	}

	public void setUpDownButtons(int row) {
		if (getMoveUp() == null || getMoveDown() == null)
			return;
		boolean up = false, down = false;
		TreeLevel tl = getTreeLevel(row);
		// Moving is blocked for blank or missing rows and while a cell is being edited, appended
		// or inserted, so the level order cannot change under an open edit.
		if (getBaseTable() == null || !canAddDeleteRow() || tl == null || tl.getLevelDescription().trim().length() == 0
			|| getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting()) {
			getMoveUp().setEnabled(up);
			getMoveDown().setEnabled(down);
			return;
		}
		// The root never moves and row 1 never rises above it; with 4 levels, row 1 can only go
		// down, row 2 both ways, and row 3 only up.
		if (row > 0 && row < getPopulatedRowCount() - 1)
			down = true;
		if (row > 1 && row < getPopulatedRowCount())
			up = true;
		getMoveUp().setEnabled(up);
		getMoveDown().setEnabled(down);
	}

	public JButton getMoveUp() {
		return moveUp;
	}

	public void setMoveUp(JButton moveUp) {
		this.moveUp = moveUp;
	}

	public JButton getMoveDown() {
		return moveDown;
	}

	public void setMoveDown(JButton moveDown) {
		this.moveDown = moveDown;
	}

	@Override
	public void rowSelectionChanged(Object ro, int row) {
		setUpDownButtons(row);
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// Commits any open edit first, so the value goes to the level before its position changes.
		if (getBaseTable().isEditing())
			getBaseTable().endEdit();
		int row = getSelectedRow();
		TreeLevel tl = getTreeLevel(row);
		if (tl == null)
			return;
		int newRow = row;
		if (actionEvent.getSource().equals(getMoveUp())) {
			newRow = row - 1;
		} else if (actionEvent.getSource().equals(getMoveDown())) {
			newRow = row + 1;
		} else {
			return;
		}
		if (newRow < 0 || newRow >= currentTree.getLevels().size())
			return;
		TreeLevel ri = getTreeLevel(newRow);
		if (ri == null)
			return;
		// Swaps the two level numbers and moves the level; renumberLevels then rewrites every
		// number from the new list order.
		int ep = tl.getLevelNo();
		int rp = ri.getLevelNo();
		tl.setLevelNo(rp);
		ri.setLevelNo(ep);
		currentTree.getLevels().removeElementAt(row);
		currentTree.getLevels().insertElementAt(tl, newRow);
		renumberLevels();

		treesSubComponent.getTreesTableModel().setDirty(currentTree);

		fireTableDataChanged();
		// Keeps the moved level selected so repeated clicks keep moving it.
		getBaseTable().setSelectedCell(newRow, 0);
		getBaseTable().requestFocusInWindow();
	}

	/**
	 * Gives each level its list position as its level number, so the root stays 0 and the numbers
	 * run without gaps.
	 */
	private void renumberLevels() {
		int i = 0;
		for (TreeLevel lvl : currentTree.getLevels()) {
			lvl.setLevelNo(i);
			i++;
		}
	}
}
