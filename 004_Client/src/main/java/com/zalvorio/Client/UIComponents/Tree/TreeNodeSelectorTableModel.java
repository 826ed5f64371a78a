/*
 * Shows and edits a single node chosen from a Tree as a table of one row and one column. The cell
 * opens a dialog editor at once, and the value written back is kept as a stripped clone before
 * change listeners are told. setTree and setSelectedNode swap a selected node that equals one in
 * the tree's node list for the tree's own instance. When nothing is selected, the cell shows a
 * placeholder node with a prompt text, and listeners receive a placeholder node instead of null.
 */
package com.zalvorio.Client.UIComponents.Tree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeNodeDisplay;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.MultiSegmentCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.awt.Color;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TreeNodeSelectorTableModel extends BaseTableModel {

    private Tree tree = null;
    private TreeNode selectedNode = null;
    /**
     * The constructor creates this panel, and getColumnEditor replaces it with a fresh one on
     * every call; setTree passes the tree to whichever panel is held at that moment.
     */
    private TreeNodeSelectorEditorPanel ep;
    private Vector<ChangeListener> changeListeners = new Vector<ChangeListener>();

    /**
     * Returned as the preferred width of column 0; setWidth changes only what later calls report.
     */
    private int width = 200;

    public TreeNodeSelectorTableModel(Application application) {
        super(application);
        ep = new TreeNodeSelectorEditorPanel(getApplication(), null);
    }

    public void setTree(Tree tree) {
        // Any edit in progress is ended first, so it is not left open while the tree under it is
        // replaced.
        endEdit();
        // The selection survives only when the new tree equals the current one. Setting the first
        // tree, switching to a different tree or passing null all clear it.
        if (this.tree == null || !this.tree.equals(tree))
            selectedNode = null;
        this.tree = tree;
        ep.setTree(tree);
        // A kept selection is re-pointed at the matching node object of the tree just set.
        replaceTreeNodeWithActualNode(selectedNode);
        fireTableDataChanged();
    }

    @Override
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 0 -> {
                ep = new TreeNodeSelectorEditorPanel(getApplication(), null);
                DialogCellEditor ce = new DialogCellEditor(getApplication(), ep);
                // The cell cannot be typed into, and the dialog opens as soon as editing starts,
                // so a click goes straight to the node selector.
                ce.setIsEditable(false);
                ce.setInvokeDialogImmediately(true);
                ce.getEditorComponent().setBorder(null);
                return ce;
            }
        }

        return null;
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        if (col == 0) {
            int[] widths = new int[2];
            widths[0] = 10;
            widths[1] = 10;
            MultiSegmentCellRenderer mscr = new MultiSegmentCellRenderer(getApplication(), widths, false);
            mscr.setNoBorder(true);
            mscr.setConstantBackgroundColor(Color.white);
            return mscr;
        }
        return super.getColumnRenderer(col);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return width;
        }

        return -1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Rollup\nTree");
        }

        return null;
    }

    @Override
    public int getRowCount() {
        // There is always exactly one row.
        return getPopulatedRowCount();
    }

    @Override
    public int getPopulatedRowCount() {
        return 1;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // The cell is editable only when a tree is set and both this model and its table are
        // enabled.
        if (tree == null)
            return false;
        if (isEnabled() && getBaseTable().isEnabled())
            return true;
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getPopulatedRowCount())
            return null;

        // This test comes before the column check, so with no selection every in-range row and
        // column returns the placeholder. The placeholder is a throwaway node in an empty-named
        // tree, carrying the localized prompt as its description.
        if (selectedNode == null) {
            TreeNode dummy = new TreeNode(new Tree(""), 1);
            dummy.setNodeDescription(getApplication().getLocalName("<Click to select node>"));
            return new TreeNodeDisplay(getApplication(), dummy);
        }

        if (columnIndex == 0) {
            if (rowIndex == 0)
                return new TreeNodeDisplay(getApplication(), selectedNode);
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        // Only a call with both indices non-zero is ignored; for example (row 3, column 0) still
        // goes on.
        if (colIndex != 0 && rowIndex != 0)
            return;

        if (value == null)
            return;
        // Values that are not TreeNodes are dropped silently, and no listener is called.
        if (!(value instanceof TreeNode))
            return;

        selectedNode = (TreeNode) value;
        // The stripped clone is stored, not the caller's object. Unlike setSelectedNode, this path
        // neither maps the node to the tree's instance nor fires a table refresh.
        selectedNode = selectedNode.cloneStripped();


        // now notify listeners that node has changed
        notifyChangeListeners();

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
    public boolean canDeleteRow(int row) {
        return false;
    }

    @Override
    public boolean shouldAppend(int row, int col) {
        return false;
    }

    @Override
    public void checkRow(int row) {
        super.checkRow(row);
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    @Override
    public void deleteRow(int row, boolean warning) {
    }

    public void appendRow(int row) {
    }

    @Override
    public Object getRowObject(int rowIndex) {
        return null;
    }

    @Override
    public boolean isColumnSortable(int col) {
        return false;
    }

    @Override
    public void sortColumn(int col) {
    }

    public TreeNode getSelectedNode() {
        return selectedNode;
    }

    public void setSelectedNode(TreeNode node)
    {
        // Listeners are notified even when node is null, and they then receive the placeholder
        // node.
        this.selectedNode = node;
        replaceTreeNodeWithActualNode(node);
        fireTableDataChanged();
        notifyChangeListeners();
    }

    /**
     * Uses indexOf, and so equals, over the tree's node list. On a hit selectedNode becomes that
     * list element; on a miss, or with no tree, selectedNode keeps its current value.
     */
    private void replaceTreeNodeWithActualNode(TreeNode node)
    {
        if (tree == null)
            return;
        if (node == null)
            return;
        int i = tree.getNodes().indexOf(node);
        if (i >= 0)
            selectedNode = tree.getNodes().get(i);
    }

    public void addChangeListener(ChangeListener list) {
        changeListeners.addElement(list);
    }

    public void removeChangeListener(ChangeListener list) {
        changeListeners.removeElement(list);
    }

    public void notifyChangeListeners() {
        // A ChangeEvent cannot have a null source because EventObject rejects it, hence the
        // placeholder node with id -1 when nothing is selected.
        ChangeEvent ce = null;
        if (getSelectedNode() != null)
            ce = new ChangeEvent(getSelectedNode());
        else
            ce = new ChangeEvent(new TreeNode(new Tree(""), -1));
        // Listeners run synchronously on the calling thread, in the order they were added.
        for (ChangeListener list : changeListeners)
            list.stateChanged(ce);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


}
