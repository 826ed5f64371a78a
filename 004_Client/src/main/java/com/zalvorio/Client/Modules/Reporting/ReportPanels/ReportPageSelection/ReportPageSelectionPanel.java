/*
 * Builds a panel where the user picks element items or tree nodes for one report page selection,
 * and writes those picks back into it as either its run-time lists or its static lists. A
 * CardLayout stack holds four cards: "none", "items", "nodes" and "tree". The constructor builds
 * only empty cards, and enter() fills one card and shows it according to the selection type. List
 * and tree selection events lead to getSelections(), which stores stripped clones of the picks and
 * then notifies the registered listeners. The recordSelections flag stops this recording while
 * code changes selections itself, and one ListSearcher is pointed at whichever card is showing.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPageSelection;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagramParent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.Modules.UIShared.ViewReportLimitTreeSelectionModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.TreeNodeComboDisplay;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.Client.UIComponents.Panel.MessageLabelPanel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Serves as its own TreeDiagramParent, so the tree diagram asks this panel for permissions and
 * callbacks. Every permission hook answers false, which leaves the diagram read-only apart from
 * selection.
 */
public class ReportPageSelectionPanel extends JPanel implements TreeDiagramParent, TreeWillExpandListener,
                                                                ListSelectionListener, TreeSelectionListener {
    // constants
    public static final int RUN_TIME_LIST= 0;
    /**
     * Chooses which family of lists getSelections() writes and loadSelections() reads.
     * RUN_TIME_LIST means the run-time lists and STATIC_LIST means the static lists, and
     * STATIC_LIST is the default.
     */
    public static final int STATIC_LIST= 1;

    // variables
    private int selectionListType= STATIC_LIST;
    private Application application;
    private ReportPageSelection reportPageSelection;
    private CardLayout stackController;
    /**
     * While false, getSelections() returns at once, so selection events change nothing in the
     * report page selection and no listener is notified.
     */
    private boolean recordSelections= true;
    /**
     * Captured when the pop-up menu opens and read later by the menu actions, since the pointer
     * may have moved by the time an item is chosen.
     */
    private TreeNodeContainer treeNodeUnderMouse;
    private JPanel containerPanel;
    private ListSearcher searcher;
    private JPanel elementItemsPanel;
    private SearchableListBox elementItemsList;
    private MultiSegmentComboBoxRenderer elementItemsListRenderer;
    private JPanel treeNodesPanel;
    private SearchableListBox treeNodesList;
    private MultiSegmentComboBoxRenderer treeNodesListRenderer;
    private JPanel treePanel;
    private TreeDiagram treeDiagram;
    /**
     * Installed on the tree diagram and given the report page selection; that model decides which
     * paths may be selected.
     */
    private ViewReportLimitTreeSelectionModel limitedTreeSelectionModel;
    /**
     * Outside listeners told after each recorded change; addListSelectionListener keeps out
     * duplicates.
     */
    private Vector<ListSelectionListener> listeners= new Vector<ListSelectionListener>();


    /**
     * Builds the cards empty; enter() must run before any items, nodes or tree show up.
     */
    public ReportPageSelectionPanel(Application application, ReportPageSelection reportPageSelection) {
        // set the application
        this.application= application;

        // Must come before setupPanel(), because createTreePanel() hands getReportPageSelection()
        // to the limited selection model; in the other order that model would receive null.
        setReportPageSelection(reportPageSelection);

        // setup the panel
        setupPanel();
    }


    /**
     * The card names added here are the keys that showPanel() later passes to the CardLayout, so
     * the two must match exactly.
     */
    private void setupPanel() {
        // Recording is off while the lists are created, so that no selection event during setup
        // reaches the report page selection.
        setRecordSelections(false);

        this.containerPanel= new JPanel();
        this.stackController= new CardLayout();
        getContainerPanel().setLayout(this.stackController);
        MessageLabelPanel nonePanel= new MessageLabelPanel(getApplication());
        nonePanel.setMessageText("No valid selections");
        nonePanel.setBorderText(null);

        getContainerPanel().add(nonePanel, "none");
        getContainerPanel().add(createElementItemListPanel(), "items");
        getContainerPanel().add(createTreeNodeListPanel(), "nodes");
        getContainerPanel().add(createTreePanel(), "tree");

        setLayout(new BorderLayout());
        this.add(getContainerPanel(), BorderLayout.CENTER);

        Box searcherBox= new Box(BoxLayout.X_AXIS);
        this.searcher= new ListSearcher(getApplication());
        getSearcher().setCloseOnSelect(false);
        getSearcher().setDraggable(true);
        // The searcher is fixed at 50 by 18 pixels by giving it the same minimum, maximum and
        // preferred size.
        Dimension dim= new Dimension(50, 18);
        getSearcher().setMaximumSize(dim);
        getSearcher().setMinimumSize(dim);
        getSearcher().setPreferredSize(dim);
        getSearcher().setDialogLocation(1);
        searcherBox.add(getSearcher());
        this.add(searcherBox, BorderLayout.NORTH);

        setRecordSelections(true);
    }

    /**
     * Refills the card that fits the current selection type and shows it, then restores the stored
     * selections into it. Selection type 0 lists the items of the element, 1 lists the items of
     * the related element, 2 shows the tree, and 3 shows only the "none" card.
     */
    public void enter() {
        setRecordSelections(false);
	
        switch (getReportPageSelection().getSelectionType()) {
            case(0):
            case(1): {
                // set the element list
                Element element;
                // Types 0 and 1 share this branch and differ only in which element supplies the
                // items.
                if (getReportPageSelection().getSelectionType()==0) {
                    element= getReportPageSelection().getElement();
                } else {
                    element= getReportPageSelection().getRelatedElement();
                }

                // A missing element, or one whose id is blank after trimming, shows the "none"
                // card and leaves the old list contents in place.
                if ((element!=null) && (element.getElementId().trim().length()!=0)) {
                    // The column widths are measured once from the element and the standard font,
                    // and every display then receives the same array so that all rows line up.
                    int[] widths= CommonUtilitiesClient.getCellWidthsElementItems(element,
                                                                                  getApplication().getStandardFont());
                    Vector<ElementItemComboDisplay> elementItems= new Vector<ElementItemComboDisplay>();
                    Iterator<ElementItem> iter= element.getElementItems().iterator();
                    while (iter.hasNext()) {
                        ElementItem item= iter.next();
                        ElementItemComboDisplay cd= new ElementItemComboDisplay(getApplication(), item);
                        cd.setWidths(widths);
                        elementItems.addElement(cd);
                    }
                    getElementItemsList().setVector(elementItems);
                    // Pointing the searcher at this list is what lets a find run over the items
                    // just loaded.
                    getSearcher().setSearchableList(getElementItemsList());

                    showPanel("items");
                } else {
                    showPanel("none");
                }
                break;
            }
            // Type 2 needs a tree with a non-blank id. With one-level mode on it fills the flat
            // node list; otherwise it loads the whole tree into the diagram.
            case(2): {
                // set the tree list
                if ((getReportPageSelection().getTree()!=null) && (getReportPageSelection().getTree().getTreeId().trim().length()!=0)) {
                    if (getReportPageSelection().isShowOneLevelOnly()) {
                        // set the values
                        ArrayList<TreeNode> nodes= getReportPageSelection().getTree().getOneLevelNodes();

                        // Whether any node is an element item is passed to the width calculation
                        // for the tree node columns.
                        boolean isItems= isElementItemsInList(nodes);
                        Element treeElement= getReportPageSelection().getTreeElement();
                        int[] ew= CommonUtilitiesClient.getCellWidthsElementItems(treeElement, getApplication().getStandardFont());
                        TreeLevel treeLevel= getReportPageSelection().getShowTreeLevelOnly();
                        int[] nw= CommonUtilitiesClient.getCellWidthsTreeNodes(isItems,
                                                                               ew,
                                                                               treeLevel,
                                                                               getApplication().getStandardFont());

                        // Each display gets both width arrays, the element item widths and the
                        // tree node widths, because a node row can show either kind.
                        Vector<TreeNodeComboDisplay> nodesList= new Vector<TreeNodeComboDisplay>();
                        Iterator<TreeNode> iter= nodes.iterator();
                        while (iter.hasNext()) {
                            TreeNode node= iter.next();
                            TreeNodeComboDisplay cd= new TreeNodeComboDisplay(getApplication(), node);
                            cd.setWidthsElementItem(ew);
                            cd.setWidthsTreeNode(nw);
                            nodesList.addElement(cd);
                        }
                        getTreeNodesList().setVector(nodesList);
                        getSearcher().setSearchableList(getTreeNodesList());
                        showPanel("nodes");
                    } else {
                        getTreeDiagram().setTree(getReportPageSelection().getTree());

                        // An initial expand state of 0 expands everything and 1 expands nodes
                        // only; any other value leaves the tree as setTree left it.
                        if (getReportPageSelection().getInitialExpandState()==0) {
                            getTreeDiagram().expandAll();
                        } else if (getReportPageSelection().getInitialExpandState()==1) {
                            getTreeDiagram().expandNodesOnly();
                        }

                        // In tree mode the searcher works on the diagram's own tree searcher
                        // instead of a list.
                        getSearcher().setSearchableList(getTreeDiagram().getTreeSearcher());
                        showPanel("tree");
                    }
                } else {
                    showPanel("none");
                }
                break;
            }
            // Type 3 offers nothing to pick, so it shows the "none" card.
            case(3): {
                showPanel("none");
                break;
            }
        }
        // loadSelections() runs with recording still off, so restoring the stored picks does not
        // write them back or fire listeners; recording resumes only afterwards.
        loadSelections();
        setRecordSelections(true);
    }


    /**
     * Returns true as soon as one node is an element item; an empty list yields false.
     */
    private boolean isElementItemsInList(ArrayList<TreeNode> nodes) {
        Iterator<TreeNode> iter= nodes.iterator();
        while (iter.hasNext()) {
            TreeNode node= iter.next();
            if (node.isElementItem()) return true;
        }
        return false;
    }

    /**
     * Creates the items list with an empty vector; enter() later replaces its contents with
     * setVector.
     */
    private JPanel createElementItemListPanel() {
        JPanel panel= new JPanel();
        panel.setLayout(new BorderLayout());

        this.elementItemsList= new SearchableListBox(new Vector<ElementItemComboDisplay>());
        getElementItemsList().setVisibleRowCount(12);
        getElementItemsList().addListSelectionListener(this);
        // Starting segment widths for the renderer: 40 and 260 pixels.
        int[] widths= new int[]{40, 260};

        this.elementItemsListRenderer= new MultiSegmentComboBoxRenderer(getApplication(), widths);
        getElementItemsList().setCellRenderer(elementItemsListRenderer);
        // Multiple-interval selection lets the user pick any set of rows, and getSelections() then
        // reads all of them.
        getElementItemsList().setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getElementItemsList().setVisibleRowCount(12);

        JScrollPane sp= new JScrollPane(getElementItemsList());
        panel.add(sp, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(500, 20));

        this.elementItemsPanel= panel;
        return panel;
    }

    /**
     * Works like createElementItemListPanel() but for the flat one-level node list used by type 2.
     */
    private JPanel createTreeNodeListPanel() {
        JPanel panel= new JPanel();
        panel.setLayout(new BorderLayout());

        this.treeNodesList= new SearchableListBox(new Vector<TreeNodeComboDisplay>());
        getTreeNodesList().setVisibleRowCount(12);
        getTreeNodesList().addListSelectionListener(this);
        int[] widths= new int[]{40, 260};

        this.treeNodesListRenderer= new MultiSegmentComboBoxRenderer(getApplication(), widths);
        getTreeNodesList().setCellRenderer(treeNodesListRenderer);
        getTreeNodesList().setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTreeNodesList().setVisibleRowCount(12);

        JScrollPane sp= new JScrollPane(getTreeNodesList());
        panel.add(sp, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(500, 20));

        this.treeNodesPanel= panel;
        return panel;
    }

    /**
     * Creates the diagram with a placeholder tree, which enter() replaces through setTree.
     */
    private JPanel createTreePanel() {
        JPanel panel= new JPanel(new BorderLayout());

        this.treeDiagram= new SelectionTreeDiagram(getApplication(), this, new Tree(""));
        getTreeDiagram().setEditable(false);
        getTreeDiagram().setDragEnabled(false);

        // The limited selection model shares this panel's report page selection object, so it sees
        // the same selection type and settings.
        this.limitedTreeSelectionModel= new ViewReportLimitTreeSelectionModel();
        limitedTreeSelectionModel.setViewReportSelection(getReportPageSelection());
        getTreeDiagram().setSelectionModel(limitedTreeSelectionModel);
        // The listener is added after setSelectionModel, so it sits on the model actually in use;
        // adding it earlier would attach it to the model that was just replaced.
        getTreeDiagram().getSelectionModel().addTreeSelectionListener(this);
        getTreeDiagram().addTreeWillExpandListener(this);
        getTreeDiagram().setRolloverEffects(true);
        // Discontiguous selection allows nodes from separate branches to be picked together.
        getTreeDiagram().getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        getTreeDiagram().setVisibleRowCount(12);

        JScrollPane sp= new JScrollPane(getTreeDiagram());
        panel.add(sp, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(500, 20));

        this.treePanel= panel;
        return panel;
    }

    /**
     * The panel has no tree table and no module to offer its diagram, so both hooks return null.
     */
    public BaseTable getTreeDiagramTable() {
        return null;
    }

    public TreeDiagram getTreeDiagram() {
        return this.treeDiagram;
    }

    public Module getModule() {
        return null;
    }

    /**
     * Each permission hook returns false, so nodes and notes can't be viewed, changed, added or
     * deleted from here.
     */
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
     * Nothing is edited here, so change callbacks from the diagram are ignored.
     */
    public void setDirty(TreeNode tn) {
    }

    public void rowObjectChanged(TreeNodeContainer tnc) {
    }

    /**
     * Expansion is never vetoed.
     */
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
    }

    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // a node may not be collapsed while the selection lies below it
        TreePath path= event.getPath();
        // Only the first selected path is checked, so other selected paths may still end up hidden
        // under a collapsed node.
        TreePath selPath= getTreeDiagram().getSelectionModel().getSelectionPath();
        if ((selPath==null) || (selPath.getPathCount()==0)) return;
        // Collapsing the selected node itself is allowed. With A/B/C selected, collapsing A or A/B
        // is vetoed while collapsing A/B/C goes ahead.
        if (selPath.equals(path)) return;
        else if (path.isDescendant(selPath)) throw new ExpandVetoException(event);
    }


    /**
     * Adds pop-up handling for button presses other than the primary one and passes all other
     * presses to the base diagram.
     */
    private class SelectionTreeDiagram extends TreeDiagram {
        public SelectionTreeDiagram(Application application, TreeDiagramParent treeDiagramParent, Tree tree) {
            super(application, treeDiagramParent, tree);
        }
	    
        public void mousePressed(MouseEvent e) {
            TreePath selPath= getPathForLocation(e.getX(), e.getY());
            // A single press of any button other than BUTTON1 opens the menu.
            if ( (e.getClickCount()==1) && (e.getButton()!=1) ) {
                // The path under the pointer is added to the current selection rather than
                // replacing it; with no node under the pointer the selection stays the same.
                if (selPath!=null) getSelectionModel().addSelectionPath(selPath);
                // non-primary mouse button pressed - show pop-up menu
                ReportPageSelectionPanel.this.treeNodeUnderMouse= getTreeNodeContainerUnderMouse();
                // A new menu is built for each press, so its enabled states match the selection
                // and the cached node at that moment.
                ReportPageSelectionPanel.this.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
            } else {
                // Other presses, including every press of the primary button, keep the base
                // diagram's behaviour.
                super.mousePressed(e);
            }    
        }
    }


    public int getSelectionListType() {
        return selectionListType;
    }

    /**
     * Changing this only affects later calls to getSelections() and loadSelections(); the setter
     * itself reloads nothing.
     */
    public void setSelectionListType(int selectionListType) {
        this.selectionListType = selectionListType;
    }

    /**
     * List and tree selection changes both lead to the same full rebuild in getSelections().
     */
    public void valueChanged(ListSelectionEvent e) {
        getSelections();
    }

    public void valueChanged(TreeSelectionEvent e) {
        getSelections();
    }

    /**
     * Rebuilds the stored selection from what is on screen each time instead of applying the
     * single change, then notifies listeners. Each picked item or node is stored as a stripped
     * clone, never as the displayed object.
     */
    private void getSelections() {
        if (!isRecordSelections()) return;

        Vector<ElementItem> elementItems= new Vector<ElementItem>();
        Vector<TreeNode> treeNodes= new Vector<TreeNode>();
        switch (getReportPageSelection().getSelectionType()) {
            case(0):
            case(1): {
                Object[] os= getElementItemsList().getSelectedValues();
                // The loop is bounded by the selected item count, and the instanceof check skips
                // any value that is not an item display.
                for (int i= 0; i<getElementItemsList().getSelectedItemCount(); i++) {
                    if (os[i] instanceof ElementItemComboDisplay) {
                        ElementItem elementItem= ((ElementItemComboDisplay)os[i]).getElementItem();
                        elementItems.add(elementItem.cloneStripped());
                    }
                }
                break;
            }
            case(2): {
                // In one-level mode the picks come from the flat list; otherwise they come from
                // the diagram's selected paths.
                if (getReportPageSelection().isShowOneLevelOnly()) {
                    // convert to tree nodes
                    Object[] on= getTreeNodesList().getSelectedValues();
                    for (int i= 0; i<getTreeNodesList().getSelectedItemCount(); i++) {
                        if (on[i] instanceof TreeNodeComboDisplay) {
                            TreeNode treeNode= ((TreeNodeComboDisplay)on[i]).getTreeNode();
                            treeNodes.add(treeNode.cloneStripped());
                        }
                    }
                } else {
                    // convert to tree nodes
                    TreePath[] paths= getTreeDiagram().getSelectionPaths();
                    // A null path array, meaning nothing is selected, simply yields no nodes. Path
                    // ends that are not TreeNodeContainer are skipped.
                    for (int i= 0; (paths!=null) && (i<paths.length); i++) {
                        Object o= paths[i].getLastPathComponent();
                        if (o instanceof TreeNodeContainer) {
                            TreeNode treeNode= ((TreeNodeContainer)o).getTreeNode();
                            treeNodes.add(treeNode.cloneStripped());
                        }
                    }
                }
                break;
            }
        }
        // All three lists of the chosen family are cleared and only the one matching the selection
        // type is refilled. For example, type 1 with STATIC_LIST leaves the static item and tree
        // node lists empty and holds the picks only in the related item list. Type 3 clears all
        // three and adds nothing. The other family is left untouched, and listeners are notified
        // even when nothing changed.
        switch (getSelectionListType()) {
            case (RUN_TIME_LIST): {
                getReportPageSelection().getRunTimeElementItemSelections().removeAllElements();
                getReportPageSelection().getRunTimeRelatedElementItemSelections().removeAllElements();
                getReportPageSelection().getRunTimeTreeNodeSelections().removeAllElements();

                switch (getReportPageSelection().getSelectionType()) {
                    case(0): {
                        getReportPageSelection().getRunTimeElementItemSelections().addAll(elementItems);
                        break;
                    }
                    case(1): {
                        getReportPageSelection().getRunTimeRelatedElementItemSelections().addAll(elementItems);
                        break;
                    }
                    case(2): {
                        getReportPageSelection().getRunTimeTreeNodeSelections().addAll(treeNodes);
                        break;
                    }
                }
                break;
            }
            case (STATIC_LIST): {
                getReportPageSelection().getStaticElementItemSelections().removeAllElements();
                getReportPageSelection().getStaticElementRelatedItemSelections().removeAllElements();
                getReportPageSelection().getStaticTreeNodeSelections().removeAllElements();

                switch (getReportPageSelection().getSelectionType()) {
                    case(0): {
                        getReportPageSelection().getStaticElementItemSelections().addAll(elementItems);
                        break;
                    }
                    case(1): {
                        getReportPageSelection().getStaticElementRelatedItemSelections().addAll(elementItems);
                        break;
                    }
                    case(2): {
                        getReportPageSelection().getStaticTreeNodeSelections().addAll(treeNodes);
                        break;
                    }
                }
                break;
            }
        }

        // fire the change
        fireListSelectionChanged();
    }

    /**
     * Reverses getSelections(): it reads the stored picks for the current type and list family and
     * selects the matching rows or paths. Stored entries with no match on screen are skipped.
     * Callers turn recording off first, because adding selections fires selection events.
     */
    @SuppressWarnings("unchecked")
	private void loadSelections() {
        switch (getReportPageSelection().getSelectionType()) {
            case(0):
            case(1): {
                Vector<ElementItem> items= new Vector<ElementItem>();
                // The run-time list is the default, and STATIC_LIST swaps it for the static one.
                if (getReportPageSelection().getSelectionType()==0) {
                    items= getReportPageSelection().getRunTimeElementItemSelections();
                    if (getSelectionListType()==STATIC_LIST) items= getReportPageSelection().getStaticElementItemSelections();
                } else if (getReportPageSelection().getSelectionType()==1) {
                    items= getReportPageSelection().getRunTimeRelatedElementItemSelections();
                    if (getSelectionListType()==STATIC_LIST) items= getReportPageSelection().getStaticElementRelatedItemSelections();
                }

                ListSelectionModel sm= getElementItemsList().getSelectionModel();
                sm.clearSelection();
                Iterator<ElementItem> iter= items.iterator();
                while (iter.hasNext()) {
                    ElementItem item= iter.next();
                    ElementItemComboDisplay cd= new ElementItemComboDisplay(getApplication(), item);
                    // Matching relies on the equality of a new display built around the stored
                    // item, since the stored clone is not the object held in the list.
                    int i= getElementItemsList().indexOf(cd);

                    if (i<0) continue;
                    sm.addSelectionInterval(i, i);
                }
                break;
            }
            case(2): {
                // For type 2 only the tree node lists are read, whichever mode is showing.
                Vector<TreeNode> nodes= getReportPageSelection().getRunTimeTreeNodeSelections();
                if (getSelectionListType()==STATIC_LIST) nodes= getReportPageSelection().getStaticTreeNodeSelections();
                if (getReportPageSelection().isShowOneLevelOnly()) {
                    ListSelectionModel smn= getTreeNodesList().getSelectionModel();
                    smn.clearSelection();
                    Iterator<TreeNode> iter= nodes.iterator();
                    while (iter.hasNext()) {
                        TreeNode node= iter.next();
                        TreeNodeComboDisplay cdn= new TreeNodeComboDisplay(getApplication(), node);
                        int i= getTreeNodesList().indexOf(cdn);
                        if (i<0) continue;
                        smn.addSelectionInterval(i, i);
                    }
                } else {
                    getTreeDiagram().getSelectionModel().clearSelection();
                    // A new container around the stored node is not part of the displayed tree.
                    // The equal container found among all the diagram's nodes supplies the real
                    // path to select.
                    Vector<DefaultMutableTreeNode> anodes= TreeUtilities.getAllNodes(getTreeDiagram());
                    Iterator<TreeNode> iter= nodes.iterator();
                    while (iter.hasNext()) {
                        TreeNode node= iter.next();
                        TreeNodeContainer tnc= new TreeNodeContainer(node);
                        int ni= anodes.indexOf(tnc);
                        if (ni<0) continue;
                        tnc= (TreeNodeContainer)anodes.elementAt(ni);
                        TreePath path= new TreePath(tnc.getPath());
                        getTreeDiagram().getSelectionModel().addSelectionPath(path);
                    }
                }
                break;
            }
        }
    }


    /**
     * Adding the same listener twice has no effect, so each listener is called once per change.
     */
    public void addListSelectionListener(ListSelectionListener list) {
        if (listeners.contains(list)) return;
        listeners.add(list);
    }

    public void removeListSelectionListener(ListSelectionListener list) {
        listeners.remove(list);
    }

    /**
     * Each listener gets a new event whose source is this panel and whose first and last index are
     * -1. The event names no rows, so the picks themselves have to be read from the report page
     * selection.
     */
    private void fireListSelectionChanged() {
        Iterator<ListSelectionListener> iter= listeners.iterator();
        while (iter.hasNext()) {
            ListSelectionListener list= iter.next();
            list.valueChanged(new ListSelectionEvent(this, -1, -1, false));
        }
    }


    /**
     * A pop-up menu action whose label and tooltip are localised from the menu string. The command
     * key decides what actionPerformed does.
     */
    private class SelectionTreeDiagramAction extends AbstractAction {
        public SelectionTreeDiagramAction(String menuString, String commandKey, ImageIcon icon) {
            putValue(Action.NAME, getApplication().getLocalName(menuString));
            if (icon!=null) putValue(Action.SMALL_ICON, icon);
            putValue(Action.ACTION_COMMAND_KEY, commandKey);
            setToolTipText(menuString);
        }

        public void setToolTipText(String tt) {
            putValue(Action.SHORT_DESCRIPTION, getApplication().getLocalName(tt));
        }

        public void actionPerformed(ActionEvent e) {
            // note: TreeNodeContainer is cached at onset of pop-up
            TreeNodeContainer tnc= treeNodeUnderMouse;
            // The two select commands need a cached node and do nothing without one. "deselectAll"
            // works without one.
            String cmd= e.getActionCommand();
            if (cmd.equals("selectAllOnNode") && (tnc!=null)) {
                selectAllChildren(tnc);
            } else if (cmd.equals("selectAllOnLevel") && (tnc!=null)) {
                selectAllOnLevel(tnc);
            } else if (cmd.equals("deselectAll")) {
                deselectAll();
            }
        }
    }

    /**
     * Builds the pop-up with three actions. Both select actions are disabled when no node was
     * under the pointer, and the de-select action is disabled when nothing is selected.
     */
    private JPopupMenu getPopupMenu() {
        JPopupMenu menu= new JPopupMenu();

        // menu items
        SelectionTreeDiagramAction insertTreeNodeAction= new SelectionTreeDiagramAction("Select all children", "selectAllOnNode", null);
        SelectionTreeDiagramAction addTreeNodeAction= new SelectionTreeDiagramAction("Select all nodes on this level", "selectAllOnLevel", null);
        SelectionTreeDiagramAction appendTreeNodeAction= new SelectionTreeDiagramAction("De-select all nodes", "deselectAll", null);

        menu.add(insertTreeNodeAction);
        menu.add(addTreeNodeAction);
        menu.add(appendTreeNodeAction);

        // set the state of the menu items
        if (treeNodeUnderMouse==null) {
            insertTreeNodeAction.setEnabled(false);
            addTreeNodeAction.setEnabled(false);
        }
        if (getTreeDiagram().getSelectionCount()==0) {
            appendTreeNodeAction.setEnabled(false);
        }

        return menu;
    }

    /**
     * Turns recording off while adding each descendant path one at a time, then records once and
     * notifies listeners once. The node itself is not added, only the nodes below it.
     */
    private void selectAllChildren(TreeNodeContainer tnc) {
        getApplication().setCursorWait();
        setRecordSelections(false);
        selectAllOnNode(tnc);
        setRecordSelections(true);
        getSelections();
        getApplication().setCursorDefault();
    }

    /**
     * Recurses into every child returned, so nodes below the first level of children are added as
     * well, depth first.
     */
    private void selectAllOnNode(TreeNodeContainer tnc) {
        Iterator<TreeNodeContainer> iter= tnc.getAllChildren().iterator();
        while (iter.hasNext()) {
            TreeNodeContainer ch= iter.next();
            TreePath path= new TreePath(ch.getPath());
            getTreeDiagram().getSelectionModel().addSelectionPath(path);
            selectAllOnNode(ch);
        }
    }

    /**
     * Selects every container at the same depth from the root as the given node, across all
     * branches, and adds them to the existing selection. A node at level 2, for example, adds
     * every level-2 node in the tree.
     */
    private void selectAllOnLevel(TreeNodeContainer tnc) {
        getApplication().setCursorWait();
        setRecordSelections(false);

        ArrayList<TreePath> paths= new ArrayList<TreePath>();
        Iterator<DefaultMutableTreeNode> iter= TreeUtilities.getAllNodes(getTreeDiagram()).iterator();
        while (iter.hasNext()) {
            DefaultMutableTreeNode mtn= iter.next();
            if (!(mtn instanceof TreeNodeContainer)) continue;
            TreeNodeContainer ch= (TreeNodeContainer)mtn;
            if (ch.getLevel()!=tnc.getLevel()) continue;
            TreePath path= new TreePath(ch.getPath());
            paths.add(path);
        }

        // With no matches nothing is added, but recording still resumes and getSelections() still
        // runs.
        if (paths.size()>0) {
            TreePath[] a= new TreePath[paths.size()];
            int i= 0;
            Iterator<TreePath> p= paths.iterator();
            while (p.hasNext()) {
                a[i]= p.next();
                i++;
            }
            // All the paths go to the model in one call, unlike selectAllOnNode(), which adds them
            // one at a time.
            getTreeDiagram().getSelectionModel().addSelectionPaths(a);
        }

        setRecordSelections(true);
        getSelections();
        getApplication().setCursorDefault();
    }

    /**
     * The searcher is usable on every card except "none".
     */
    private void showPanel(String panel) {
        this.stackController.show(getContainerPanel(), panel);
        getSearcher().setEnabled(!panel.equals("none"));
    }

    /**
     * Only the diagram is cleared; no getSelections() call follows, so the cleared state is
     * recorded only if the selection model reports it to this panel's listener.
     */
    private void deselectAll() {
        getTreeDiagram().getSelectionModel().clearSelection();
    }

    public SearchableListBox getElementItemsList() {
        return elementItemsList;
    }

    public SearchableListBox getTreeNodesList() {
        return treeNodesList;
    }

    public JPanel getElementItemsPanel() {
        return elementItemsPanel;
    }

    public JPanel getTreeNodesPanel() {
        return treeNodesPanel;
    }

    public JPanel getTreePanel() {
        return treePanel;
    }

    public boolean isRecordSelections() {
        return recordSelections;
    }

    public void setRecordSelections(boolean recordSelections) {
        this.recordSelections = recordSelections;
    }

    public JPanel getContainerPanel() {
        return containerPanel;
    }

    public ListSearcher getSearcher() {
        return searcher;
    }

    /**
     * Loads the selectable items through the data model once per report page selection. The loaded
     * flag makes later calls return at once, and the message bar is reset to a single space
     * afterwards.
     */
    public void loadSelectionItems(ReportingDataModel dataModel) {
        if (getReportPageSelection().isSelectionItemsLoaded()) return;
        getApplication().setCursorWait();
        getApplication().setMessageBarMessage(getApplication().getLocalName("Loading selection items..."));
        dataModel.loadReportPageSelectionItems(getReportPageSelection());
        getReportPageSelection().setSelectionItemsLoaded(true);
        getApplication().setMessageBarMessage(" ");
        getApplication().setCursorDefault();
    }

    public ReportPageSelection getReportPageSelection() {
        return reportPageSelection;
    }

    public void setReportPageSelection(ReportPageSelection reportPageSelection) {
        this.reportPageSelection = reportPageSelection;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Passes the state to all three selection components at once. On enabling, the searcher stays
     * off for selection type 3, which has nothing to search.
     */
    public void setEnabled(boolean state) {
        super.setEnabled(state);

        this.elementItemsList.setEnabled(state);
        this.treeNodesList.setEnabled(state);
        this.treeDiagram.setEnabled(state);

        if (state) {
            getSearcher().setEnabled(getReportPageSelection().getSelectionType()!=3);
        } else {
            this.searcher.setEnabled(false);
        }
    }

}
