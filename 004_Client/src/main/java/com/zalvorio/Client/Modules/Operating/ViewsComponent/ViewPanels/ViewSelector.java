/*
 * A fixed-size panel that lets the user pick the selection value for a view. It stacks four combos
 * in a CardLayout (a disabled placeholder, a flat element-item list, a flat one-level tree-node
 * list and a tree popup) and shows the one that matches the view's selection type. setView
 * rebuilds the lists and picks the card, detaching action listeners while it repopulates. A user
 * pick flows through actionPerformed, which unwraps the display object, stores a stripped clone in
 * the view's ViewSelection and notifies ViewSelectorListeners. Listeners are also asked before a
 * change through canChangeSelection, and lastSelection stops repeated notifications.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagramParent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeNodeDisplay;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.UIShared.ViewReportLimitTreeSelectionModel;
import com.zalvorio.Client.UIComponents.ComboBox.AllowChangeSelectionListener;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.TreeComboBox.JTreeComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.TreeNodeComboDisplay;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class ViewSelector extends JPanel implements ActionListener, TreeDiagramParent, TreeWillExpandListener, AllowChangeSelectionListener, PopupMenuListener
{
	/**
	 * Values of currentSelection double as card names: 1 shows the element-item combo, 2 the
	 * one-level node combo and 3 the tree combo. TREE_NODE (0) stays only until the first setView,
	 * and the switch cases spell 2 and 3 as TREE_NODE + 2 and TREE_NODE + 3.
	 */
	public static final int TREE_NODE = 0;
	public static final int ELEMENT_ITEM = 1;

	private Application application;
	private Module module;				//what module owns this component
	private ViewPanel viewPanel;
	private ListSearcher listSearcher;
	/**
	 * The two searchable combos are built directly over these Vectors, so setView fills them in
	 * place and then refreshes the combo with updateForChangesToModel.
	 */
	private Vector<ElementItemComboDisplay>  elementItemsList = new Vector<ElementItemComboDisplay>();
	private Vector<TreeNodeComboDisplay> 	 treeNodesList = new Vector<TreeNodeComboDisplay>();

	/**
	 * Empty tree handed to the diagram at construction; setView gives the diagram the selection's
	 * tree directly and leaves this field alone.
	 */
	private Tree					tree = new Tree("");				//tree to work off of
	private JComboBox				dummyCombo;							//used when nothing is in ViewSelection
	private SearchableComboBox		elementItemsCombo;
	private SearchableComboBox		treeNodesCombo;
	private JTreeComboBox			treeCombo;
	private TreeDiagram				treeDiagram;
	private MultiSegmentComboBoxRenderer	elementItemsComboRenderer;
	private MultiSegmentComboBoxRenderer	treeNodesComboRenderer;
	private MultiSegmentComboBoxRenderer	treeNodesDiagramComboRenderer;

	private CardLayout 	 	stackController;
	private int				currentSelection = TREE_NODE;
	private Vector<ViewSelectorListener> listeners = new Vector<ViewSelectorListener>();
	private View			 	view;
	/**
	 * These flags record whether the "<Select>" row at index 0 has already been removed by the
	 * first real pick; setView resets them when it inserts a fresh placeholder.
	 */
	private	boolean				selectItemRemoved = false;
	private	boolean				selectNodeRemoved = false;
	/**
	 * Last notification sent to listeners, either the string "init" or the selected model object;
	 * processListeners compares against it to drop repeats.
	 */
	private Object				lastSelection = null;
	private ViewReportLimitTreeSelectionModel limitedTreeSelectionModel;
	private boolean				validSelection = false;
	/**
	 * Raw combo item (a display wrapper) of the current pick; "" means nothing has been picked
	 * since the last setView.
	 */
	private Object				selectedObject = "";
	/**
	 * While true, processListeners returns true at once and calls no listener, so selections
	 * restored programmatically stay silent.
	 */
	private boolean				stopListenerProcessing = false;

	public ViewSelector(Application application, ViewPanel	viewPanel, int width)
	{
		this.application = application;
		this.module = viewPanel.getViewsComponent().getModule();
		this.viewPanel = viewPanel;

		// The search dialog is pointed at whichever combo setView makes current, and it is closed
		// whenever a pick is made or a popup closes.
		listSearcher = new ListSearcher(application, false);
		listSearcher.setDraggable(true);
		listSearcher.setHopenOffset(110);

		// Shown on card "0", for example before any view is set; it is disabled here, and
		// setEnabled(true) never enables it.
		dummyCombo = new JComboBox();
		dummyCombo.setFocusable(false);
		dummyCombo.setEnabled(false);

		elementItemsCombo = new SearchableComboBox(elementItemsList);
		elementItemsCombo.setFocusable(false);
		// Before a pick is accepted, the combo asks canChangeSelection, which in turn polls every
		// listener.
		elementItemsCombo.addAllowChangeSelectionListener(this);
		elementItemsCombo.addPopupMenuListener(this);
		elementItemsCombo.setWidePopup(true);
		elementItemsCombo.setPopupWidth(width + 200);				//widen popup

		treeNodesCombo = new SearchableComboBox(treeNodesList);
		treeNodesCombo.setFocusable(false);
		treeNodesCombo.addAllowChangeSelectionListener(this);
		treeNodesCombo.addPopupMenuListener(this);
		treeNodesCombo.setWidePopup(true);
		treeNodesCombo.setPopupWidth(width + 200);				//widen popup

		treeDiagram = new SelectionTreeDiagram(application, this, tree);
		treeDiagram.setEditable(false);
		treeDiagram.setDragEnabled(false);
		// The diagram only serves as a chooser: editing and drag are off, and only the selection
		// may change.
		treeDiagram.setSelectionOnly(true);							//only selection can be changed

		// The custom selection model is given the view's selection rules in setView, and it also
		// consults canChangeSelection before changing.
		limitedTreeSelectionModel = new ViewReportLimitTreeSelectionModel();
		limitedTreeSelectionModel.addAllowChangeSelectionListener(this);
		treeDiagram.setSelectionModel(limitedTreeSelectionModel);
 		treeDiagram.addTreeWillExpandListener(this);
 		treeDiagram.setRolloverEffects(true);
 		
		treeCombo = new JTreeComboBox(treeDiagram);					//create tree combo box
		treeCombo.setFocusable(false);
		treeCombo.setModel(new ViewTreeComboBoxModel(treeDiagram));

		elementItemsCombo.setMaximumRowCount(20);
		treeNodesCombo.setMaximumRowCount(20);
		treeCombo.setMaximumRowCount(20);
		treeCombo.setWidePopup(true);
		treeCombo.setPopupWidth(width + 200);						//widen the popup
		treeCombo.addPopupMenuListener(this);

		// The three renderers share these two segment widths.
		int[] widths = new int[2];
		widths[0] = 40;
		widths[1] = 260;

		elementItemsComboRenderer = new MultiSegmentComboBoxRenderer(application, widths, elementItemsCombo);
		elementItemsCombo.setRenderer(elementItemsComboRenderer);

		treeNodesComboRenderer = new MultiSegmentComboBoxRenderer(application, widths, treeNodesCombo);
		treeNodesCombo.setRenderer(treeNodesComboRenderer);

		treeNodesDiagramComboRenderer = new MultiSegmentComboBoxRenderer(application, widths, treeCombo);
		treeCombo.setRenderer(treeNodesDiagramComboRenderer);

		stackController = new CardLayout();
		setLayout(stackController);

		// Card names "0" to "3" match the values of currentSelection, which is why setView shows
		// cards with the same numbers.
		add(dummyCombo, "0");
		add(elementItemsCombo, "1");
		add(treeNodesCombo, "2");
		add(treeCombo, "3");

		setToolTipText(application.getLocalName("Selection"));
		// Fixes the panel at the given width and a height of 24.
		ComponentFactory.createFixedSizeComponent(width, 24, this);
	}
	public void setView(View view)
	{
		this.view = view;

		// Clears the previous pick so that isValidSelection and getSelectedObject report nothing
		// until the user chooses again.
		setValidSelection(false);
		setSelectedObject("");

		// The listeners are removed so that setSelectedIndex during the rebuild does not call
		// actionPerformed and send a premature change. Each handled case reattaches only its own
		// combo's listener at the end.
		elementItemsCombo.removeActionListener(this);				//remove the action listener temporarily
		treeNodesCombo.removeActionListener(this);
		treeCombo.removeActionListener(this);

		lastSelection = null;
		elementItemsList.removeAllElements();
		treeNodesList.removeAllElements();

		String selectIndicator = "<" + application.getLocalName("Select") + ">";
		selectItemRemoved = false;
		selectNodeRemoved = false;

		//set selection info on tree model
		limitedTreeSelectionModel.setViewReportSelection(view.getViewDefinition().getViewSelection());
		// Detaches and closes the searcher so that it never searches a list that is being rebuilt.
		listSearcher.setSearchableList(null);
		listSearcher.closeDialog();

		ViewSelection viewSelection = view.getViewDefinition().getViewSelection();

		// Types 0 and 1 pick element items, from the selection's element or from its related
		// element, and type 2 picks tree nodes. Any other type matches no case, so the lists stay
		// empty and no action listener is reattached.
		switch(viewSelection.getSelectionType())
		{
			case 0:
			case 1:
			{
				currentSelection = ELEMENT_ITEM;
				Element element;
				if (viewSelection.getSelectionType() == 0)
					element = viewSelection.getElement();
				else
					element = viewSelection.getRelatedElement();

				// Column widths are computed once from the element's items in the standard font
				// and shared by every row, including the placeholder.
				int widths[] = CommonUtilitiesClient.getCellWidthsElementItems(element, Application.getStandardFont());

				for (ElementItem item : element.getElementItems())
				{
					ElementItemComboDisplay cd = new ElementItemComboDisplay(application, item);
					cd.setWidths(widths);
					elementItemsList.addElement(cd);
				}

				// A placeholder item labelled "<Select>" is inserted at index 0 and selected, so
				// the combo opens on it and the user's first choice is always a real change.
				ElementItem selectItem = new ElementItem(element, "");
				selectItem.setElementItemDescription(selectIndicator);
				ElementItemComboDisplay sd = new ElementItemComboDisplay(application, selectItem);
				sd.setWidths(widths);
				elementItemsList.insertElementAt(sd, 0);

				elementItemsCombo.setSelectedIndex(0);
				elementItemsCombo.updateForChangesToModel();			//init the popup list

				// With only the placeholder present, there is nothing to choose, so the combo is
				// disabled.
				if (elementItemsList.size() <= 1)
					elementItemsCombo.setEnabled(false);
				else
					elementItemsCombo.setEnabled(true);

				stackController.show(this, "1");
				elementItemsCombo.addActionListener(this);
				// The net value is the placeholder item, not "init", so a later "init"
				// notification is still sent, and a pick of any real item differs from it and is
				// delivered.
				lastSelection = "init";
				lastSelection = selectItem;
				listSearcher.setSearchableList(elementItemsCombo);
			}
			break;

			case 2:
			{
				// A one-level selection is shown as a flat list on card 2; otherwise the full tree
				// is shown in a popup on card 3.
				if (viewSelection.isShowOneLevelOnly())
				{
					currentSelection = 2;

					ArrayList<TreeNode> nodes = viewSelection.getTree().getOneLevelNodes();
					// Whether any node wraps an element item changes how the node column widths
					// are computed.
					boolean isItems = isElementItemsInList(nodes);
					Tree selectionTree = viewSelection.getTree();

					Element treeElement = viewSelection.getTreeElement();
					int[] ew = CommonUtilitiesClient.getCellWidthsElementItems(treeElement, Application.getStandardFont());

					TreeLevel treeLevel = viewSelection.getShowTreeLevelOnly();
					int[] nw = CommonUtilitiesClient.getCellWidthsTreeNodes(isItems, ew, treeLevel, Application.getStandardFont());

					for (TreeNode node : nodes)
					{
						TreeNodeComboDisplay cd = new TreeNodeComboDisplay(application, node);
						cd.setWidthsElementItem(ew);
						cd.setWidthsTreeNode(nw);
						treeNodesList.addElement(cd);
					}

					// A placeholder node carries the "<Select>" label and is inserted first, just
					// like the placeholder item in the element branch.
					TreeNode selectNode = new TreeNode(selectionTree, 9999999);
					selectNode.setNodeDescription(selectIndicator);
					selectNode.setLevelNo(-1);

					TreeNodeComboDisplay sn = new TreeNodeComboDisplay(application, selectNode);
					sn.setWidthsElementItem(ew);
					sn.setWidthsTreeNode(nw);
					treeNodesList.insertElementAt(sn, 0);

					treeNodesCombo.updateForChangesToModel();
					treeNodesCombo.setSelectedIndex(0);

					if (treeNodesList.size() <= 1)
						treeNodesCombo.setEnabled(false);
					else
						treeNodesCombo.setEnabled(true);

					stackController.show(this, "2");
					treeNodesCombo.addActionListener(this);
					lastSelection = "init";
					lastSelection = selectNode;
					listSearcher.setSearchableList(treeNodesCombo);
				}
				else
				{
					currentSelection = 3;
					// Clears the old selection before the new tree replaces the diagram's
					// contents.
					treeCombo.setSelectedItem(null);
					treeDiagram.setTree(viewSelection.getTree());

					// Initial expand state 0 expands everything and 1 expands only nodes; any
					// other value leaves the diagram as setTree left it.
					if (viewSelection.getInitialExpandState() == 0)
						treeDiagram.expandAll();
					else if (viewSelection.getInitialExpandState() == 1)
						treeDiagram.expandNodesOnly();

					// An empty tree leaves nothing to pick, so the combo is disabled. Otherwise
					// the first row is preselected while the listener is still detached.
					if (treeDiagram.getRowCount() <= 0)
						treeCombo.setEnabled(false);
					else
					{
						treeCombo.setSelectedIndex(0);
						treeCombo.setEnabled(true);
					}

					stackController.show(this, "3");
					treeCombo.addActionListener(this);
					// There is no placeholder row in this branch. Setting "init" here suppresses
					// the next "init" notification until a real change has been sent.
					lastSelection = "init";
					listSearcher.setSearchableList(treeCombo);
				}
			}
			break;
		}
	}
	/**
	 * Returns true at the first node that wraps an element item; an empty list gives false.
	 */
	private boolean	isElementItemsInList(ArrayList<TreeNode> nodes)
	{
		for (TreeNode node : nodes)
			if (node.isElementItem())
				return true;

		return false;
	}
	public void	addViewSelectorListener(ViewSelectorListener listener)
	{
		listeners.addElement(listener);
	}
	public void	removeViewSelectorListener(ViewSelectorListener listener)
	{
		listeners.removeElement(listener);
	}
	public void setPreferredSize(Dimension size)
	{
		super.setPreferredSize(size);

		dummyCombo.setPreferredSize(size);
		elementItemsCombo.setPreferredSize(size);
		treeNodesCombo.setPreferredSize(size);
		treeCombo.setPreferredSize(size);
	}
	public void setMinimumSize(Dimension size)
	{
		super.setMinimumSize(size);

		dummyCombo.setMinimumSize(size);
		elementItemsCombo.setMinimumSize(size);
		treeNodesCombo.setMinimumSize(size);
		treeCombo.setMinimumSize(size);
	}
	public void setMaximumSize(Dimension size)
	{
		super.setMaximumSize(size);

		dummyCombo.setMaximumSize(size);
		elementItemsCombo.setMaximumSize(size);
		treeNodesCombo.setMaximumSize(size);
		treeCombo.setMaximumSize(size);
	}
	public void actionPerformed(ActionEvent e)
	{
		// Closes search, repaints and ends any edit in the view panel before the new selection is
		// processed.
		listSearcher.closeDialog();
		application.repaintAppPanelNow();
		viewPanel.endEditing();

		//get list item selected
		setSelectedObject("");

		switch (currentSelection)
		{
			case TREE_NODE:
				// currentSelection is still TREE_NODE only before the first setView, so a stray
				// event then notifies no one.
				return;

			case ELEMENT_ITEM:
				setSelectedObject(elementItemsCombo.getSelectedItem());

				// The first real pick removes the "<Select>" row so that it can't be chosen again.
				// The flag keeps later picks from removing a real item at index 0.
				if (!selectItemRemoved)
				{
					elementItemsCombo.removeItemAt(0);
					selectItemRemoved = true;
				}
				break;

			case TREE_NODE + 2:
				setSelectedObject(treeNodesCombo.getSelectedItem());

				if (!selectNodeRemoved)
				{
					treeNodesCombo.removeItemAt(0);
					selectNodeRemoved = true;
				}
				break;

			case TREE_NODE + 3:
				setSelectedObject(treeCombo.getSelectedItem());
				break;
		}

		// A null item sends "init". Otherwise the item is unwrapped, stored in the ViewSelection
		// and sent as "change". If extractObject returns null for an unknown item type, the
		// ViewSelection is cleared and processListeners sends nothing.
		if (getSelectedObject() == null)
		{
			setValidSelection(false);
			processListeners("init", null);
		}
		else
		{
			setValidSelection(true);
			Object extractedObject = extractObject(getSelectedObject());
			updateSelection(extractedObject);
			processListeners("change", extractedObject);
		}
	}
	/**
	 * Returns false as soon as one listener refuses. It returns true when there are no listeners
	 * or while notifications are suppressed.
	 */
	public boolean canChangeSelection(ActionEvent event)
	{
		if (!processListeners("canchange", null))
			return false;

		return true;
	}
	/**
	 * All three selected fields are cleared first, so only the one that fits the selection type is
	 * set. Its value is a cloneStripped copy, not the listed object. An object of the wrong kind
	 * for the type leaves all three null.
	 */
	private void updateSelection(Object o)
	{
		if (view == null)
			return;

		ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
		viewSelection.setSelectedElementItem(null);
		viewSelection.setSelectedTreeNode(null);
		viewSelection.setSelectedRelatedElementItem(null);

		TreeNode tn = null;
		ElementItem ei = null;

		if (o instanceof TreeNode)
			tn = (TreeNode) o;

		if (o instanceof ElementItem)
			ei = (ElementItem) o;

		switch(viewSelection.getSelectionType())
		{
			case 0:
				if (ei != null)
					viewSelection.setSelectedElementItem(ei.cloneStripped());
				break;

			case 1:
				if (ei != null)
					viewSelection.setSelectedRelatedElementItem(ei.cloneStripped());
				break;

			case 2:
				if (tn != null)
					viewSelection.setSelectedTreeNode(tn.cloneStripped());
				break;
		}
	}
	/**
	 * Example: with lastSelection = item A, a "change" with A calls no one, while a "change" with
	 * B stores B and gives each listener elementItemSelected(view, B). Two "init" calls in a row
	 * reach listeners only once. For "canchange", the first refusing listener stops the loop, so
	 * later listeners are not asked.
	 */
	private boolean processListeners(String type, Object eo)
	{
		if (stopListenerProcessing)
			return true;

		// Decided once before the loop so that every listener receives the same event.
		boolean sendInit = type.equalsIgnoreCase("init") && (lastSelection == null || !lastSelection.equals("init"));
		boolean sendChange = type.equalsIgnoreCase("change") && eo != null && (lastSelection == null || !lastSelection.equals(eo));

		if (sendInit)
			lastSelection = "init";
		if (sendChange)
			lastSelection = eo;

		for (ViewSelectorListener list : listeners)
		{
			if (type.equalsIgnoreCase("init"))
			{
				if (sendInit)
					list.initializeView();
			}
			else if (type.equalsIgnoreCase("change"))
			{
				if (!sendChange)
					continue;

				if (eo instanceof ElementItem)
					list.elementItemSelected(view, (ElementItem)eo);
				else if (eo instanceof TreeNode)
					list.treeNodeSelected(view, (TreeNode)eo);
			}
			else if (type.equalsIgnoreCase("canchange"))
				if (!list.canChangeSelection(new ActionEvent(this, 0, "canchange")))
					return false;
		}
		return true;
	}
	/**
	 * Unwraps the four display or container types that the combos and the tree can hold; anything
	 * else yields null.
	 */
	private Object extractObject(Object o)
	{
		if (o instanceof ElementItemComboDisplay)
			return ((ElementItemComboDisplay) o).getElementItem();
		else if (o instanceof TreeNodeComboDisplay)
			return ((TreeNodeComboDisplay) o).getTreeNode();
		else if (o instanceof TreeNodeDisplay)
			return ((TreeNodeDisplay) o).getTreeNode();
		else if (o instanceof TreeNodeContainer)
			return ((TreeNodeContainer) o).getTreeNode();
		else
			return null;
	}
	public Vector<ElementItemComboDisplay> getElementItemsList()
	{
		return elementItemsList;
	}
	public Vector<TreeNodeComboDisplay> getTreeNodesList()
	{
		return treeNodesList;
	}
	public void setTreeNodesList(Vector<TreeNodeComboDisplay> treeNodesList)
	{
		this.treeNodesList = treeNodesList;
	}
	public Tree getTree()
	{
		return tree;
	}
	public void setTree(Tree tree)
	{
		this.tree = tree;
	}
	public JComboBox getDummyCombo()
	{
		return dummyCombo;
	}
	public SearchableComboBox getElementItemsCombo()
	{
		return elementItemsCombo;
	}
	public SearchableComboBox getTreeNodesCombo()
	{
		return treeNodesCombo;
	}
	public JTreeComboBox getTreeCombo()
	{
		return treeCombo;
	}
	/**
	 * Ignores the argument and always clears the border, so the panel draws none and each combo
	 * keeps its own.
	 */
	public void setBorder(Border border)
	{
		super.setBorder(null);
	}
	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		dummyCombo.setToolTipText(text);
		elementItemsCombo.setToolTipText(text);
		treeNodesCombo.setToolTipText(text);
		treeCombo.setToolTipText(text);
	}
	/**
	 * The null checks are needed because JPanel's constructor installs the look-and-feel font
	 * through this override before the combo fields are assigned.
	 */
	public void setFont(Font font)
	{
		super.setFont(font);
		
		if (dummyCombo != null)
			dummyCombo.setFont(font);
		
		if (elementItemsCombo != null)
			elementItemsCombo.setFont(font);
		
		if (treeNodesCombo != null)
			treeNodesCombo.setFont(font);
		
		if (treeCombo != null)
			treeCombo.setFont(font);	
	}
	/**
	 * TreeDiagramParent callbacks for a read-only chooser: nothing is edited, no table is
	 * provided, and every permission check returns false.
	 */
	public void setDirty(TreeNode tn)
	{
	}
	public void rowObjectChanged(TreeNodeContainer tnc)
	{
	}
	public BaseTable getTreeDiagramTable()
	{
		return null;
	}
	public TreeDiagram getTreeDiagram()
	{
		return treeDiagram;
	}
	public Module getModule()
	{
		return module;
	}
	public boolean canViewTreeNodeNotes()
	{
		return false;
	}
	public boolean canModifyTreeNodes()
	{
		return false;
	}
	public boolean canModifyTreeNodeNotes()
	{
		return false;
	}
	public boolean canAddTreeNodes()
 	{
 		return false;
 	}
 	public boolean canDeleteTreeNodes()
 	{
 		return false;
 	}
 	/**
 	 * Every expansion is allowed.
 	 */
 	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
	{
	}
	/**
	 * Example: with root/A/B selected, collapsing root/A is vetoed because A is an ancestor.
	 * Collapsing root/A/B itself, or an unrelated root/C, is allowed. The equality test must come
	 * first, because isDescendant is also true for equal paths.
	 */
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
		//can't collapse an ancestor of the selected node
		TreePath path = event.getPath();
				
		TreePath selPath = treeDiagram.getSelectionModel().getSelectionPath();
		if (selPath == null)
			return;
		
		if (selPath.getPathCount() == 0)
			return;
				
		if (selPath.equals(path))
			return;							//the selected node itself may collapse
		
		if (path.isDescendant(selPath))		//is the path a subpath
			throw new ExpandVetoException(event);
	}
	public ListSearcher getListSearcher()
	{
		return listSearcher;
	}
	public boolean isValidSelection()
	{
		return validSelection;
	}

	public void setValidSelection(boolean validSelection)
	{
		this.validSelection = validSelection;
	}
	/**
	 * Enabling mirrors setView's rules: each list combo comes back only if it holds more than the
	 * placeholder, and the tree combo only if it has rows. Search comes back only when its current
	 * list has items. Disabling turns off all but the dummy, which stays disabled from
	 * construction.
	 */
	public void setEnabled(boolean state)
	{
		if (state)
		{
			super.setEnabled(true);

			if (elementItemsList.size() > 1)
				elementItemsCombo.setEnabled(true);

			if (treeNodesList.size() > 1)
				treeNodesCombo.setEnabled(true);

			if (treeDiagram.getRowCount() > 0)
				treeCombo.setEnabled(true);
			
			if (listSearcher.getSearchableList() != null && listSearcher.getSearchableList().getItemCount() > 0)
				listSearcher.setEnabled(true);
		}
		else
		{
			super.setEnabled(false);
			elementItemsCombo.setEnabled(false);
			treeNodesCombo.setEnabled(false);
			treeCombo.setEnabled(false);
			listSearcher.setEnabled(false);
		}
	}
	/**
	 * Saves the raw picked item, rebuilds through setView (which resets selectedObject to ""),
	 * then puts the old pick back with listeners silenced. If a combo accepts the item, the
	 * resulting actionPerformed updates selectedObject and the ViewSelection without notifying
	 * anyone.
	 */
	public void updateForChangesToSelectionLists(View view)
	{
		Object so = getSelectedObject();
		setView(view);
		stopListenerProcessing = true;
		
		switch (currentSelection)
		{
			case ELEMENT_ITEM:
				if(so == null || so.equals(""))
					break;
				
				elementItemsCombo.setSelectedItem(so);
				break;
				
			case TREE_NODE + 2:				
				if(so == null || so.equals(""))
					break;
				
				treeNodesCombo.setSelectedItem(so);
				break;
				
			case TREE_NODE + 3:
				if(so == null || so.equals(""))
					break;
				
				// The tree combo needs the model node: it is unwrapped, and the path to it is
				// opened from the root. It is selected only when openNodeWithObject finds it, that
				// is, returns non-null.
				TreeNode treeNode = null;
				if (so instanceof TreeNodeDisplay)
					treeNode = ((TreeNodeDisplay)so).getTreeNode();
				else if (so instanceof TreeNode)
					treeNode = (TreeNode)so; 
				else if (so instanceof TreeNodeContainer)
					treeNode = ((TreeNodeContainer)so).getTreeNode();
				
				if (treeNode != null)
				{
					Object o = TreeUtilities.openNodeWithObject(treeDiagram, treeDiagram.getTree().getRoot(), treeNode);
					if (o != null)
						treeCombo.setSelectedItem(so);
				}
				break;
		}
		
		stopListenerProcessing = false;
	}
	public Object getSelectedObject()
	{
		return selectedObject;
	}
	public void setSelectedObject(Object selectedObject)
	{
		this.selectedObject = selectedObject;
	}
	public int getCurrentSelection()
	{
		return currentSelection;
	}
	/**
	 * Converts a pick made in another kind of selector into this combo's kind. A tree-node display
	 * that wraps an element item becomes an ElementItemComboDisplay, and an
	 * ElementItemComboDisplay becomes a TreeNodeDisplay for the tree. Listeners are not silenced
	 * here, so any action event the selection raises is handled as usual.
	 */
	public void reselectObject(Object so)
	{
		switch (currentSelection)
		{
			case ELEMENT_ITEM:
			{
				if (so != null && so instanceof TreeNodeDisplay)
				{
					TreeNode tn = ((TreeNodeDisplay)so).getTreeNode();
					if (tn.isElementItem())
						so = new ElementItemComboDisplay(application, tn.getElementItem()); 
				}
				
				if (so == null || so.equals(""))
					break;

				// Selects only when the combo already holds an equal entry; otherwise the current
				// pick is kept.
				int index = elementItemsCombo.indexOf(so);
				if (index >= 0)
					elementItemsCombo.setSelectedItem(so);
				break;
			}
			case TREE_NODE + 2:
			{
				if (so != null && so instanceof TreeNodeDisplay)
				{
					TreeNode tn = ((TreeNodeDisplay)so).getTreeNode();
					if (tn.isElementItem())
						so = new ElementItemComboDisplay(application, tn.getElementItem()); 
				}
	 
				if (so == null || so.equals(""))
					break;

				int index = treeNodesCombo.indexOf(so);
				if (index >= 0)
					treeNodesCombo.setSelectedItem(so);
				break;
			}
			case TREE_NODE + 3:
			{
				if (so != null && so instanceof ElementItemComboDisplay && treeDiagram != null)
				{
					ElementItem ei = ((ElementItemComboDisplay)so).getElementItem();
					TreeNode tn = new TreeNode(treeDiagram.getTree(), ei);
					so = new TreeNodeDisplay(application,tn); 
				}
				
				if (so == null || so.equals(""))
					break;
				
				if (so instanceof TreeNodeDisplay)
				{
					TreeNode tn = ((TreeNodeDisplay)so).getTreeNode(); 
					// The node is selected only if the diagram's tree holds an equal node. Its row
					// is then found through a container wrapper and highlighted before the combo's
					// item is set.
					if (treeDiagram != null && treeDiagram.getTree().getNodes().contains(tn))
					{
						TreeNodeContainer tnc = new TreeNodeContainer(tn);
						DefaultMutableTreeNode mtn = TreeUtilities.findNode(treeDiagram, tnc);
						treeCombo.highlightRow(mtn);
						treeCombo.setSelectedItem(so);
					}
				}
				break;
			}
		}
	}
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}
	/**
	 * Closing or cancelling any of the popups also closes the search dialog.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		listSearcher.closeDialog();		
	}
	public void popupMenuCanceled(PopupMenuEvent e)
	{
		listSearcher.closeDialog();
	}
	/**
	 * Returns the combo on the visible card, or the dummy before any view has been set.
	 */
	public JComboBox getCurrentCombo()
	{
		switch (currentSelection)
		{
			case ELEMENT_ITEM:
				return elementItemsCombo;
			case TREE_NODE + 2:
				return treeNodesCombo;
			case TREE_NODE + 3:
				return treeCombo;
			default:
				return dummyCombo;
		}
	}

	//Inner classes

	private class SelectionTreeDiagram extends TreeDiagram
	{
		public SelectionTreeDiagram(Application application, TreeDiagramParent treeDiagramParent, Tree tree)
		{
			super(application, treeDiagramParent, tree);
		}
		/**
		 * A single click with any button other than the left toggles expansion of the clicked row
		 * before the normal press handling runs.
		 */
		public void mousePressed(MouseEvent e)
		{
			getRowForLocation(e.getX(), e.getY());
			TreePath selPath = getPathForLocation(e.getX(), e.getY());
			
			if (e.getClickCount() == 1 && e.getButton() != MouseEvent.BUTTON1)
			{
				if (!isExpanded(selPath))
					expandPath(selPath);
				else
					collapsePath(selPath);
			}
			super.mousePressed(e);
		}
	}
}
