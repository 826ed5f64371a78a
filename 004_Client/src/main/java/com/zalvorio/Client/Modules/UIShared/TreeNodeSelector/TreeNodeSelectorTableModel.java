/*
 * Backs a three-row, two-column table whose rows pick a tree, an element and a tree node. Column 0
 * shows localized labels and column 1 uses a different combo editor on each row. The selection
 * itself is a TreeNodeSelection stored in the WiredDataModel under this component's id. Every read
 * goes through getTreeNodeSelectionFromModel, and every edit is written back at once with
 * updateObject and announced through the listener manager. The chosen tree is not stored on its
 * own: it is the tree of the stored node, mapped by getRealTree to the matching instance in the
 * trees list. Nodes are loaded through the TreeNodeLoader on first use.
 */
package com.zalvorio.Client.Modules.UIShared.TreeNodeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagramParent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeNodeDisplay;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewTreeComboBoxModel;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.TreeComboBox.JTreeComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleComboBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleLabelCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.VariableRowRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as the table model and also as the parent of a read-only TreeDiagram that supplies the tree
 * node combo's contents.
 */
public class TreeNodeSelectorTableModel extends BaseTableModelStatic implements WiredComponent, TreeDiagramParent {

    /**
     * Key under which the TreeNodeSelection is stored in dataModel, also returned as the base
     * component id.
     */
    private int id;
    private WiredDataModel dataModel;

    /**
     * Trees offered in row 0; getRealTree resolves each tree against this list.
     */
    private Vector<Tree> trees;
    /**
     * getColumnEditor replaces all three combos with fresh instances that it wires into the cell
     * editor, so later calls to setTrees and syncCombos fill those.
     */
    private SearchableComboBox treesCombo;
    private SearchableComboBox elementsCombo;
    private JTreeComboBox treeNodesCombo;
    /**
     * isCellEditable checks these three flags, one per row.
     */
    private boolean treesEditable;
    private boolean elementsEditable;
    private boolean treeNodesEditable;

    private TreeNodeLoader treeNodeLoader;
    /**
     * Built on an empty tree and reset by syncCombos to the current tree before it backs the tree
     * node combo.
     */
    private TreeDiagram treeDiagram;

    /**
     * Fires after every change to the stored element or tree node.
     */
    private ActionListenerManager listenerManager;

    // ********************************************************************************
    // Constructor()
    // ********************************************************************************

    public TreeNodeSelectorTableModel(Application app, int id, WiredDataModel dataModel, TreeNodeLoader treeNodeLoader) {
        super(app);

        this.trees = new Vector<Tree>();
        this.treesCombo = new SearchableComboBox(new Vector<Tree>());
        this.elementsCombo = new SearchableComboBox(new Vector<Element>());
        this.treeNodesCombo = new JTreeComboBox(new JTree());
        this.treesEditable = true;
        this.elementsEditable = true;
        this.treeNodesEditable = true;

        this.id = id;
        this.dataModel = dataModel;
        this.treeNodeLoader = treeNodeLoader;
        // Editing and dragging are turned off below, and every permission check this class answers
        // as the diagram's parent returns false.
        this.treeDiagram = new TreeDiagram(app, this, new Tree(""));
        treeDiagram.setEditable(false);
        treeDiagram.setDragEnabled(false);
        this.listenerManager = new ActionListenerManager(this);
    }

    // ********************************************************************************
    // fireTableDataChanged()
    // ********************************************************************************

    public void fireTableDataChanged() {
        // A full data change makes a JTable drop per-row heights, so the tree node row's 27-pixel
        // height has to be set again after each one.
        super.fireTableDataChanged();
        getBaseTable().setRowHeight(2, 27);
    }

    // ********************************************************************************
    // setTreeSelectionUsed(boolean state)
    // ********************************************************************************

    public void setTreeSelectionUsed(boolean state) {
        // If nothing is stored yet, this gets a new selection, and the updateObject call below
        // stores it.
        TreeNodeSelection tns = getTreeNodeSelectionFromModel();
        tns.setTreeSelectionUsed(state);
        dataModel.updateObject(getBaseComponentId(), tns);
        fireTableDataChanged();
    }

    // ********************************************************************************
    // isTreeSelectionUsed()
    // ********************************************************************************

    public boolean isTreeSelectionUsed() {
        // Reading can also trigger node loading, through getTreeNodeSelectionFromModel.
        TreeNodeSelection tns = getTreeNodeSelectionFromModel();
        return tns.isTreeSelectionUsed();
    }

    // ********************************************************************************
    // setTrees(Vector trees)
    // ********************************************************************************

    public void setTrees(Vector<Tree> trees) {
        // The caller's vector is kept, not copied; getRealTree below already searches it.
        this.trees = trees;
        treesCombo.setVector((Vector) trees);
        // Reselects the current tree so that its element and node are checked against it. For
        // example, with trees [A, B] and a stored node from tree C, A is passed to setValueAt,
        // which moves the element and node onto A. If the list is empty, an empty Tree is passed
        // instead.
        Tree tree = getRealTree(getTreeNodeSelectionFromModel().getTreeNode());
        if (!trees.contains(tree)) {
            if (trees.size() > 0)
                setValueAt(trees.elementAt(0), 0, 1);
            else
                setValueAt(new Tree(""), 0, 1);
        } else
            setValueAt(tree, 0, 1);
        fireTableDataChanged();
    }

    // ********************************************************************************
    // loadTreeNodes()
    // ********************************************************************************

    private void loadTreeNodes(Tree tree) {
        // Nodes that are already built are never loaded a second time.
        if (tree.isNodesBuilt())
            return;

        // The wait cursor is shown only while the loader runs.
        getApplication().setCursorWait();
        treeNodeLoader.loadTreeNodes(tree);
        getApplication().setCursorDefault();
    }

    // ********************************************************************************
    // syncCombos()
    // ********************************************************************************

    public void syncCombos() {
        // With no trees, both dependent combos are emptied and the diagram is left untouched.
        if (trees.isEmpty()) {
            elementsCombo.setVector(new Vector<Element>());
            treeNodesCombo.setTree(new JTree());
            return;
        }

        TreeNodeSelection tns = getTreeNodeSelectionFromModel();
        Tree tree = getRealTree(tns.getTreeNode());

        // The element choices are the current tree's element relationships, and the node choices
        // come from the diagram resynced to that tree.
        elementsCombo.setVector(tree.getElementRelationships());
        treeDiagram.syncTreeDiagram(tree);
        treeNodesCombo.setTree(treeDiagram);
        treeNodesCombo.setModel(new ViewTreeComboBoxModel(treeDiagram));
        // Open only the first level of the tree.
        treeDiagram.openFirstLevel();
        // Two segments of 40 and 260 pixels, adding up to the combo's 300-pixel width and matching
        // the row 2 renderer in getColumnRenderer.
        int[] widths = { 40, 260 };
        treeNodesCombo.setMaximumRowCount(15);
        treeNodesCombo.setPreferredSize(new Dimension(300, 0));
        treeNodesCombo.setMinimumSize(new Dimension(300, 0));
        MultiSegmentComboBoxRenderer treeNodesDiagramComboRenderer = new MultiSegmentComboBoxRenderer(getApplication(),
                widths, treeNodesCombo);
        treeNodesCombo.setRenderer(treeNodesDiagramComboRenderer);
        treeNodesCombo.setFocusable(false);
    }

    // ********************************************************************************
    // BaseTableModelStatic:: Implementations
    // ********************************************************************************

    public int getPopulatedRowCount() {
        // The row count is fixed at three: tree, element, tree node.
        return 3;
    }

    public int getRowCount() {
        return 3;
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * The rows hold no objects; values come from the stored selection in getValueAt.
     */
    public Object getRowObject(int rowNo) {
        return null;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        // 80 pixels for the labels and 220 for the combos.
        if (columnIndex == 0)
            return 80;
        else if (columnIndex == 1)
            return 220;
        return 0;
    }

    public String getColumnName(int columnIndex) {
        return "";
    }

    public TableCellEditor getColumnEditor(int col) {
        // Each call makes new combos and stores them in the fields, so setTrees and syncCombos
        // only reach the editor's combos if they run after the table has asked for this editor.
        // Rows 0 to 2 get the tree, element and tree node combos in that order.
        if (col == 1) {
            treesCombo = ComponentFactory.createFixedSizeComboBox(10, 10, (Vector) new Vector<Tree>());
            elementsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, (Vector) new Vector<Tree>());
            treeNodesCombo = new JTreeComboBox(new JTree());
            ComponentFactory.createFixedSizeComponent(10, 10, treeNodesCombo);
            VariableRowEditor ed = new VariableRowEditor(getBaseTable());
            ed.setEditorAt(0, new DefaultCellEditor(treesCombo));
            ed.setEditorAt(1, new DefaultCellEditor(elementsCombo));
            ed.setEditorAt(2, new DefaultCellEditor(treeNodesCombo));
            return ed;
        }
        return null;
    }

    public TableCellRenderer getColumnRenderer(int col) {
        // Column 0 shows right-aligned labels next to the combos.
        if (col == 0)
            return new SimpleLabelCellRenderer(getApplication(), JLabel.RIGHT);
        else if (col == 1) {
            VariableRowRenderer rr = new VariableRowRenderer();
            rr.add(0, new SimpleComboBoxCellRenderer(getApplication()));
            rr.add(1, new SimpleComboBoxCellRenderer(getApplication()));
            int[] widths = { 40, 260 };
            SimpleComboBoxCellRenderer cr = new SimpleComboBoxCellRenderer(getApplication());
            // The row 2 renderer splits each item into the same 40- and 260-pixel segments that
            // syncCombos gives the editor combo.
            MultiSegmentComboBoxRenderer treeNodesDiagramComboRenderer = new MultiSegmentComboBoxRenderer(
                    getApplication(), widths, cr.getComboBox());
            cr.getComboBox().setRenderer(treeNodesDiagramComboRenderer);
            rr.add(2, cr);
            return rr;
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Column 0 labels are never editable, and nothing is editable while the table or the model
        // is disabled.
        if (!getBaseTable().isEnabled() || !isEnabled())
            return false;
        if (colIndex == 0)
            return false;

        TreeNodeSelection tns = getTreeNodeSelectionFromModel();

        // A row can be edited only when its combo has items, its editable flag is set and limiting
        // by tree node is switched on. With the check box cleared, all three rows are read-only.
        if (rowIndex == 0 && (treesCombo.getItemCount() == 0 || !isTreesEditable() || !tns.isTreeSelectionUsed()))
            return false;
        if (rowIndex == 1 && (elementsCombo.getItemCount() == 0 || !isElementsEditable() || !tns.isTreeSelectionUsed()))
            return false;
        if (rowIndex == 2
                && (treeNodesCombo.getItemCount() == 0 || !isTreeNodesEditable() || !tns.isTreeSelectionUsed()))
            return false;

        return true;
    }

    public void setValueAt(Object o, int rowIndex, int columnIndex) {
        // Only column 1 takes values, and a null value is ignored.
        if (columnIndex != 1)
            return;

        if (o == null)
            return;

        TreeNodeSelection tns = getTreeNodeSelectionFromModel();
        if (tns == null)
            return;

        switch (rowIndex) {
        case 0:
            // Trees.
            if (o instanceof Tree) {
                // Picking a tree stores nothing by itself, since the tree is derived from the
                // stored node. It takes effect only when the current element or node is missing
                // from the new tree and is replaced. For example, with a node from tree A stored,
                // picking B sets the node to B's first node and row 0 then shows B.
                Tree tree = (Tree) o;

                // The tree's nodes must be loaded before its node list can be checked below.
                if (!tree.isNodesBuilt())
                    loadTreeNodes(tree);

                // Element.
                if (!tree.getElementRelationships().contains(tns.getElement())) {
                    // The first element relationship is used, or an empty Element when the tree
                    // has none.
                    if (tree.getElementRelationships().size() > 0)
                        tns.setElement(tree.getElementRelationships().get(0));
                    else
                        tns.setElement(new Element(""));

                    dataModel.updateObject(getBaseComponentId(), tns);
                    getListenerManager().fireActionListeners();
                }

                // TreeNode.
                if (!tree.getNodes().contains(tns.getTreeNode())) {
                    // The first node is used, or a new node built for this tree with -1 when the
                    // tree has no nodes. A stripped clone is stored either way.
                    if (tree.getNodes().size() > 0)
                        tns.setTreeNode(tree.getNodes().get(0).cloneStripped());
                    else
                        tns.setTreeNode(new TreeNode(tree, -1).cloneStripped());

                    dataModel.updateObject(getBaseComponentId(), tns);
                    getListenerManager().fireActionListeners();
                }

                // The element and node combos are rebuilt for the newly chosen tree, and rows 1
                // and 2 are repainted.
                syncCombos();
                fireTableCellUpdated(1, 1);
                fireTableCellUpdated(2, 1);
            }
            break;

        case 1:
            // Element.
            if (o instanceof Element) {
                Element element = (Element) o;
                tns.setElement(element);
                dataModel.updateObject(getBaseComponentId(), tns);
                getListenerManager().fireActionListeners();
            }
            break;

        case 2:
            // Tree node.
            if (o instanceof TreeNodeDisplay) {
                // The row 2 combo yields TreeNodeDisplay wrappers, the same type getValueAt
                // returns for this row, so the node is unwrapped before being stored.
                TreeNode treeNode = ((TreeNodeDisplay) o).getTreeNode();
                tns.setTreeNode(treeNode.cloneStripped());
                dataModel.updateObject(getBaseComponentId(), tns);
                getListenerManager().fireActionListeners();
            }
            break;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
        case 0:
            // Labels are looked up through the application's localization.
            if (rowIndex == 0)
                return getApplication().getLocalName("Tree");
            else if (rowIndex == 1)
                return getApplication().getLocalName("Element");
            else if (rowIndex == 2)
                return getApplication().getLocalName("Tree Node");
            else
                return null;

        case 1:
            TreeNodeSelection tns = getTreeNodeSelectionFromModel();
            if (tns == null)
                return null;

            switch (rowIndex) {
            case 0:
                // The tree is read from the stored node, not stored separately.
                return getRealTree(tns.getTreeNode());
            case 1:
                return tns.getElement();
            case 2:
                // The stored node is a stripped clone; the matching node from the loaded tree is
                // shown when one exists.
                TreeNode treeNode = getRealTreeNode(tns.getTreeNode());
                return new TreeNodeDisplay(getApplication(), treeNode);
            }

            return null;
        }

        return null;
    }

    // ********************************************************************************
    // getTreeNodeSelectionFromModel()
    // ********************************************************************************

    private TreeNodeSelection getTreeNodeSelectionFromModel() {
        // Anything other than a TreeNodeSelection, null included, gives a fresh selection that is
        // not stored.
        Object o = dataModel.getObject(getBaseComponentId());
        if (!(o instanceof TreeNodeSelection))
            return new TreeNodeSelection();

        TreeNodeSelection mtns = (TreeNodeSelection) o;

        // Ensure tree nodes have been built.
        Tree tree = getRealTree(mtns.getTreeNode());
        // Nodes of the selection's tree are loaded on read, unless the tree id is blank.
        if (tree.getTreeId().trim().length() > 0 && !tree.isNodesBuilt())
            loadTreeNodes(tree);

        return mtns;
    }

    // ********************************************************************************
    // getRealTreeNode(TreeNode treeNode)
    // ********************************************************************************

    private TreeNode getRealTreeNode(TreeNode treeNode) {
        Tree tree = getRealTree(treeNode);
        // Matches by equals against the loaded tree's nodes and falls back to the stored node when
        // there is no match.
        int i = tree.getNodes().indexOf(treeNode);
        if (i < 0)
            return treeNode;
        else
            return tree.getNodes().get(i);
    }

    // ********************************************************************************
    // getRealTree(TreeNode treeNode)
    // ********************************************************************************

    private Tree getRealTree(TreeNode treeNode) {
        Tree tree = treeNode.getTree();
        // Returns the equal instance from the trees list, which holds loaded nodes and element
        // relationships, or the node's own tree when the list has no equal.
        int i = trees.indexOf(tree);
        if (i < 0)
            return tree;
        else
            return trees.get(i);
    }

    // ********************************************************************************
    // WiredComponent:: Implementations
    // ********************************************************************************

    public void updateModelFromComponent() {
    }

    public void updateComponentFromModel() {
        // Edits are written to the data model as soon as they are made in setValueAt, so only this
        // direction needs work, and updateModelFromComponent is left empty.
        syncCombos();
        fireTableDataChanged();
    }

    public WiredDataModel getDataModel() {
        return dataModel;
    }

    public int getBaseComponentId() {
        return id;
    }

    public JComponent getBaseComponent() {
        // The wired component is the table that displays this model.
        return getBaseTable();
    }

    // ********************************************************************************
    // Get/Set methods
    // ********************************************************************************

    public boolean isTreesEditable() {
        return treesEditable;
    }

    public void setTreesEditable(boolean treesEditable) {
        this.treesEditable = treesEditable;
    }

    public boolean isElementsEditable() {
        return elementsEditable;
    }

    public void setElementsEditable(boolean elementsEditable) {
        this.elementsEditable = elementsEditable;
    }

    public boolean isTreeNodesEditable() {
        return treeNodesEditable;
    }

    public void setTreeNodesEditable(boolean treeNodesEditable) {
        this.treeNodesEditable = treeNodesEditable;
    }

    // ********************************************************************************
    // getTreeDiagramTable() -- TreeDiagramParent implementation
    // ********************************************************************************

    public BaseTable getTreeDiagramTable() {
        // No diagram table or module is given, and every permission check returns false, so the
        // diagram used by the node combo stays read-only.
        return null;
    }

    public TreeDiagram getTreeDiagram() {
        return treeDiagram;
    }

    public Module getModule() {
        return null;
    }

    public boolean canViewTreeNodeNotes() {
        return false;
    }

    public boolean canModifyTreeNodes() {
        return false;
    }

    public boolean canModifyTreeNodeNotes() {
        return false;
    }

    public boolean canAddTreeNodes() {
        return false;
    }

    public boolean canDeleteTreeNodes() {
        return false;
    }

    /**
     * Changes to the diagram are ignored here, since it is never edited.
     */
    public void setDirty(TreeNode tn) {
    }

    public void rowObjectChanged(TreeNodeContainer tnc) {
    }

    // ********************************************************************************
    // getListenerManager()
    // ********************************************************************************

    public ActionListenerManager getListenerManager() {
        // The panel registers outside listeners here; setValueAt fires them.
        return listenerManager;
    }

}
