package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Find.FindDialog;
import com.zalvorio.Client.UIComponents.Find.FindStatus;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

public class TreeNodesSubComponent extends ModelSubComponentBase implements ActionListener, TreeDiagramParent {
	private ModelAdminDataModel dm; //a reference to global data model for this module
	private JLabel treeNameLabel;
    private LockedIndicator lockedLabel = null;

	private JToolBar topToolBar;
	private Tree tree;
	private FindStatus findStatus;
    private JButton backButton; // button for returning to tree definitions
	private JPanel componentPanel = null;
	private SearchableComboBox elementsComboBox; //combo box listing elements defined for tree
	private TreeDiagram treeDiagram; //the main tree diagram JTree
	private TreeDiagramTableModel treeDiagramTableModel; //the right hand tree diagram info table model
	private BaseTable treeDiagramTable; //the tree diagram info table
	private Element lastElementSelected; //tracks the last single element that was being used.
	
	private PrintRequestAttributeSet printerAttr;

	//instantiates this sub component
	public TreeNodesSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm) {
		super(application, module);
		this.dm = dm;

		topToolBar = new JToolBar();
		topToolBar.setRollover(true);
		topToolBar.setOrientation(JToolBar.HORIZONTAL);
		topToolBar.setFloatable(false);

        Dimension buttonDim = new Dimension(20,20);
        ImageIcon backIcon = application.getImage(UIConstants.ARROW_PREV_SMALL); //back button image
        backButton = new ToolbarButton(backIcon);
        backButton.setRequestFocusEnabled(false);
        backButton.setMaximumSize(buttonDim);
        backButton.setMinimumSize(buttonDim);
        backButton.setPreferredSize(buttonDim);
        backButton.setToolTipText(application.getLocalName("Back to Tree Definitions"));

        topToolBar.add(backButton);

		//create a dummy element
		lastElementSelected = new Element(application.getLocalName("<None>"));


		//indicator showing status (ie readonly, add, copy, edit etc)
		//NOTE: removing from ComponentBase (defaulted there) and adding back on here

		remove(getIndicatorPanel());
		// The indicator panel is moved out of the base layout into this toolbar, so it sits in
		// line with the back button at a fixed 150 by 20 size.
		topToolBar.add(ComponentFactory.createFixedSizeComponent(150, 20, getIndicatorPanel()));
		getIndicatorPanel().setBorder(null);

		//a label indicating tree name
		treeNameLabel = ComponentFactory.createFixedSizeLabel("", 350, 20);
		treeNameLabel.setHorizontalAlignment(JLabel.LEFT);
		Font font = new Font("SansSerif", Font.BOLD, 14);
		treeNameLabel.setFont(font);
		treeNameLabel.setBorder(null);
		treeNameLabel.setForeground(Color.gray);

		topToolBar.add(treeNameLabel);

		add(topToolBar, BorderLayout.NORTH);

        backButton.addActionListener(this);

		//create printer attributes
		printerAttr = new HashPrintRequestAttributeSet();
		printerAttr.add(OrientationRequested.LANDSCAPE);
		printerAttr.add(MediaSizeName.NA_LETTER);
		// The margins are half an inch with a 7.5 by 10 inch area, which fits US letter at 8.5 by
		// 11 inches; landscape is applied through the orientation attribute.
		MediaPrintableArea pa = new MediaPrintableArea(0.5f, 0.5f, 7.5f, 10f, MediaPrintableArea.INCH); //x, y, w, h
		printerAttr.add(pa);

	}
	

	//called when user saves their changes to this object
	public boolean save() {
		return true;
	}

	//called when user goes into component
	public void enter() {


		//load in the tree nodes
		tree = dm.getTreeForNodes();
		
		//if the tree nodes are not already built, then load them
		if(!getTree().isNodesBuilt()) {
			//load in the tree nodes
			getApplication().setMessageBarMessage("Loading tree nodes...");
			
			//if default element defined, load tree with it considered
			Element defElement = getTree().getDefaultElement();
			// An element whose id is blank after trimming counts as no element, and the tree is
			// then loaded without one.
			if(defElement != null && defElement.getElementId().trim().length() != 0) {
				dm.loadTreeNodes(getTree(), true, defElement);
				lastElementSelected = defElement;
			}
			else {
				dm.loadTreeNodes(getTree(), false, null);
				lastElementSelected = new Element(getApplication().getLocalName("<None>"));
			}
			getApplication().setMessageBarReset();
		}

		//show tree id, then the locked by indicator if another session holds the lock
		treeNameLabel.setText("(" + getTree().getTreeId() + ")");
		
        // The lockedLabel null check keeps a second indicator off the toolbar when enter() runs
        // again; exit() removes the label and clears the field so the check can pass on the next
        // entry.
        if ((lockedLabel == null) && CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), dm.getTreeForNodes())) {
            lockedLabel = new LockedIndicator(getTree().whoHasLock().getUser().toString(), getApplication());
            topToolBar.add(lockedLabel);
        }

		// The tree must be set and its nodes loaded before this point, because initialize() builds
		// the diagram and element list from getTree().
		super.enter();

		initialize();

		//setup menu items responders
		//NOTE: need to ensure they get removed in exit()
		getModule().getMenuManager().addMenuItemResponder(126, this, true); //reload tree
		// Each responder registered here must be removed in exit() by the same id, so an added id
		// needs a matching remove there.
		getModule().getMenuManager().addMenuItemResponder(129, this, true); //find
		getModule().getMenuManager().addMenuItemResponder(131, this, false); //find again
		getModule().getMenuManager().addMenuItemResponder(47, this, true); //page setup
		getModule().getMenuManager().addMenuItemResponder(38, this, true); //print
		getModule().getMenuManager().addMenuItemResponder(133, this, true); //send to Excel
		getModule().getMenuManager().addMenuItemResponder(168, this, true); //expand all
		getModule().getMenuManager().addMenuItemResponder(170, this, true); //collapse all

		//setup find status
		findStatus = new FindStatus();

		treeDiagram.requestFocusInWindow();
	}

	//called when user enters subcomponent
	public void initialize() {

		// initialize() can run more than once, so the old panel is removed first to keep two
		// center panels from stacking up in the layout.
		if(componentPanel != null) {
			remove(componentPanel);
		}
		componentPanel = new JPanel(new BorderLayout(0,0));
		add(componentPanel, BorderLayout.CENTER);

		//setup tree diagram toolbar
		JToolBar treeToolBar = new JToolBar();
		treeToolBar.setRollover(true);
		treeToolBar.setOrientation(JToolBar.HORIZONTAL);
		treeToolBar.setFloatable(false);
		componentPanel.add(treeToolBar, BorderLayout.NORTH);
		treeToolBar.setBorder(BorderFactory.createLineBorder(Color.lightGray));

		//add toolbar items
		treeToolBar.add(ComponentFactory.createRA(0, 24));
		// The dummy None entry must stay first; reloadTree() and the index check there treat index
		// 0 as "no element".
		Vector<Element> elements = new Vector<Element>();
		
		//add a 'None' - dummy element to the head of the elements combo box
		elements.addElement(new Element(getApplication().getLocalName("<None>")));
		elements.addAll(getTree().getElementRelationships());
		
		elementsComboBox = ComponentFactory.createFixedSizeComboBox(250, 20, elements);
		elementsComboBox.setToolTipText(getApplication().getLocalName("Elements rolled into tree"));
		
		Element defElement = getTree().getDefaultElement(); 
		if(defElement != null) {
			// indexOf relies on the equality of Element; when the default element is not among the
			// relationships, the combo box keeps index 0, the None entry.
			int i = elements.indexOf(defElement);
			if (i >= 0) {
				elementsComboBox.setSelectedIndex(i);
			}
		}
		// lastElementSelected must hold what the combo box really shows, because a refused reload
		// puts exactly this value back; if the default element is not in the list, this stays on
		// the None entry.
		lastElementSelected = (Element)elementsComboBox.getSelectedItem();
		elementsComboBox.addActionListener(this); //must add action listener *after* setting initial element
													//to show
		
		treeToolBar.add(elementsComboBox);

		//setup tree diagram
        treeDiagram = new TreeDiagram(getApplication(), this, getTree(), true);
        treeDiagram.setRolloverEffects(true);

		//create the Tree Diagram panel
		JScrollPane treeScrollPane = new JScrollPane(treeDiagram);

		//create common heading for tree diagram
		JLabel treeHdr = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Tree Nodes"), 50, 20);
		treeHdr.setHorizontalAlignment(JLabel.CENTER);
		treeHdr.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		treeScrollPane.setColumnHeaderView(treeHdr);

		treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		treeScrollPane.getViewport().setPreferredSize(new Dimension(1000, 500));

		JPanel treeDiagramPanel = new JPanel(new BorderLayout());
		treeDiagramPanel.add(treeDiagram.getToolBar(), BorderLayout.WEST);
		treeDiagramPanel.add(treeScrollPane, BorderLayout.CENTER);


		//setup right hand table - info on selected node in the tree
		treeDiagramTableModel = new TreeDiagramTableModel(getApplication(), dm, getModule(), this);

		treeDiagramTable = new BaseTable(treeDiagramTableModel);
		treeDiagramTable.setRowHeight(16);
		treeDiagramTable.setHeaderHeight(20);
		treeDiagramTable.setShowGrid(false);
		treeDiagramTable.setRowSelectionAllowed(true);
		treeDiagramTable.setColumnSelectionAllowed(false);
		treeDiagramTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		treeDiagramTable.setIntercellSpacing(new Dimension(2,0));

		BaseTableAssembly treeDiagramTableAssembly = new BaseTableAssembly(getApplication(), treeDiagramTable);

		treeDiagramTableAssembly.getScrollPane().getViewport().setBackground(Color.white);
		treeDiagramTableAssembly.removeToolBar();
		treeDiagramTableAssembly.removeRowSelectionIndicator();
		treeDiagramTableAssembly.setMenuManager(getModule().getMenuManager());

		treeDiagramTableAssembly.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		treeDiagramTableAssembly.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		treeDiagramTableAssembly.getScrollPane().getViewport().setPreferredSize(new Dimension(1000, 500));

		JPanel treeDiagramTablePanel = new JPanel(new BorderLayout());

		treeDiagramTablePanel.add(treeDiagramTableAssembly, BorderLayout.CENTER);

		//set table transferhandler - user can drag from table into tree diagram
		//only if they can modify the tree nodes
		if (canModifyTreeNodes()) {
			//set tree transfer handler
			TreeDiagramDNDTransferHandler tth = new TreeDiagramDNDTransferHandler(treeDiagram);
			
			//make tree diagram editable
			treeDiagram.setEditable(true);
			treeDiagram.setTransferHandler(tth);

			// The table handler gets the diagram handler, so a drop from a table row goes through
			// the same diagram import logic.
			TransferHandler th = new TableToTreeDiagramTransferHandler(treeDiagramTableModel, tth);
			treeDiagramTable.setTransferHandler(th);
			treeDiagramTable.setDragEnabled(true);
			
		}
		else {
			treeDiagram.setEditable(false);
			treeDiagram.setDragEnabled(false);
		}

		//put the two components together and add to component panel
		JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeDiagramPanel, treeDiagramTablePanel);
		splitter.setResizeWeight(0.5);
		componentPanel.add(splitter, BorderLayout.CENTER);

		//setup find status
		findStatus = new FindStatus();

		//reset the Find Again menu item
		getModule().getMenuManager().setMenuItemState(131, false);
		
		//Since a data load may have occurred (eg tree nodes), need to reset header etc
		rowObjectChanged(treeDiagram.getSelectedTreeNodeContainer());
	}

	//called when user puts a new tree node container into focus
	public void rowObjectChanged(TreeNodeContainer tnc) {
		treeDiagramTableModel.setTreeNodeContainer(tnc);
	}

	public void endEditing() {
		if(getTreeDiagram() == null) {
			return;
		}
		getTreeDiagram().stopEditing();
	}

	//called when subcomponent is about to be changed by the user. Object is responsible for
	//implementing the user action. Return value tells the Module if the action can proceed
	public boolean canExit() {
		endEditing();
		
		return super.canExit();
	}

	//called when the user is going to exit the component
	public void exit() {

		if(lockedLabel != null) {
			topToolBar.remove(lockedLabel);
			lockedLabel = null;
		}

		getModule().getMenuManager().removeMenuItemResponder(126);
		getModule().getMenuManager().removeMenuItemResponder(129);
		getModule().getMenuManager().removeMenuItemResponder(131);
		getModule().getMenuManager().removeMenuItemResponder(47);
		getModule().getMenuManager().removeMenuItemResponder(38);
		getModule().getMenuManager().removeMenuItemResponder(133);
		getModule().getMenuManager().removeMenuItemResponder(168);
		getModule().getMenuManager().removeMenuItemResponder(170);

		super.exit();

		// The dirty flag is cleared and the tree unlocked on exit, and setting nodes-built to
		// false makes the next enter() reload from the data model.
		dm.setTreeNodesDirty(false);

		//unlock tree def
		getApplication().setMessageBarMessage("Unlocking tree...");
		dm.unlockTree(getTree());
		getTree().setNodesBuilt(false); //so it gets reloaded later
		getApplication().setMessageBarReset();

		super.exit();
	}

	public void menuSelected(ActionEvent e, int actionId)	{

		switch (actionId) {

			case 133: //send to Excel
				try {
					getApplication().setMessageBarMessage("Creating Excel file...");
					// A failure usually means the target file is already open in Excel, so the
					// message and cursor are reset before the user is told.
					TreeDiagramExcelWriter.toExcel(getApplication(), tree, lastElementSelected, getTreeDiagram());
					getApplication().setMessageBarReset();
				}
				catch (Exception ex) {
					getApplication().setCursorDefault();
					getApplication().setMessageBarReset();
					ex.printStackTrace();
					getApplication().Msg("Output to Excel failed - check file is not already opened in Excel");
				}

				break;


			case 47: //page setup
				try {
					// Page setup changes printerAttr in place, so the chosen settings carry over
					// to later print requests.
					PrinterJob.getPrinterJob().pageDialog(printerAttr);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;


			case 38: //print
				
				try {
					TreeDiagramPrinter printer = new TreeDiagramPrinter(getApplication());
					printer.print(printerAttr, tree, treeDiagram, lastElementSelected);
					getApplication().setCursorDefault();
				} catch (Exception ex) {
					getApplication().setCursorDefault();
					ex.printStackTrace();
					getApplication().Msg("Printing failed");
				}
				break;

			case 126: //reload tree
				reloadTree();
				break;

			case 129: //find
				FindDialog dlg = new FindDialog(getApplication().getAppFrame(), getApplication(), componentPanel, findStatus);
				dlg.setVisible(true); //we are waiting for user to set search flags...
				if(dlg.getStatus().getCode() == StdDialog.ST_OK) { //user chose OK button
					// Find Again is turned off before searching and turned back on only if this
					// search found something, so it is never left on after a failed search.
					getModule().getMenuManager().setMenuItemState(131, false);
					treeDiagram.find(findStatus);

					if (findStatus.getLastFoundObject() != null) {
						getModule().getMenuManager().setMenuItemState(131, true);
					}
				}
				break;

			case 131: //find again
				getModule().getMenuManager().setMenuItemState(131, false);
				treeDiagram.find(findStatus);
				if (findStatus.getLastFoundObject() != null) {
					getModule().getMenuManager().setMenuItemState(131, true);
				}
				break;

			case 168: //expand all
				getApplication().setCursorWait();
				// Repaints are held off while many nodes change, so the diagram redraws once
				// instead of once per node.
				treeDiagram.setIgnoreRepaint(true);
				TreeUtilities.expandAll(treeDiagram, tree.getRoot());
				treeDiagram.setIgnoreRepaint(false);
				getApplication().setCursorDefault();
				break;
			case 170: //collapse all
				getApplication().setCursorWait();
				treeDiagram.setIgnoreRepaint(true);
				TreeUtilities.collapseAll(treeDiagram);
				// After collapsing everything the first level is opened again, so the root's
				// children stay visible.
				treeDiagram.openFirstLevel();
				treeDiagram.setIgnoreRepaint(false);
				getApplication().setCursorDefault();
				break;
		}
	}

	//Reload the tree - implies that you want to selectively reload based on passed element
	private boolean reloadTree() {
		
		if(getTree() == null) {
			return false;
		}
		
		// canExit() stops any edit in progress before the reload, and a refusal returns false, so
		// the caller puts the previous combo box selection back.
		if (!canExit()) {
			return false; // cannot continue
		}
		
		getApplication().setMessageBarMessage("Reloading tree...");
		getApplication().setCursorWait();
		
		//clear the dirty flag before reloading
		dm.setTreeNodesDirty(false);

		Element selElement = (Element)elementsComboBox.getSelectedItem();
		// Index 0 is always the dummy None element added in initialize(), so a selection there
		// reloads the tree without an element even though that item is non-null.
		if(elementsComboBox.getSelectedIndex() > 0 //user did not select the dummy None element 
				&& selElement != null
				&& selElement.getElementId().trim().length() != 0) {
			dm.loadTreeNodes(getTree(), true, selElement);
		}
		else { //user selected dummy None element
			dm.loadTreeNodes(getTree(), false, null);
		}

		getTreeDiagram().reloadTree();
		
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();

		// A new FindStatus makes the next find start from the beginning, since the previous
		// last-found object may no longer exist in the reloaded tree.
		findStatus = new FindStatus();
		//reset the Find Again menu item
		getModule().getMenuManager().setMenuItemState(131, false);
		
		return true;

	}

	//for tabbed pane look and feel
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.TREE_SMALL); 
	}
	
	//for tabbed pane look and feel
	public String getId() {
		return "Tree Model"; // tag
	}
	
	public String getDisplayName() {
		return getApplication().getLocalName("Tree Model"); // name for display
	}

	//handles the back button and element selection changes
	public void actionPerformed(ActionEvent actionEvent) {
		// Both source checks run independently, so a back-button event whose exit is refused
		// returns before the combo box branch is reached.
		if (actionEvent.getSource().equals(backButton)) {
			if (!canExit()) {
				return;
			}
			// The back button leaves only when canExit() allows it, and then goes back to the tree
			// definitions task.
			getModelAdminModule().taskMenuSelected(0, 1, null);
		}
		// The combo box listener is attached only at the end of initialize(), so setting the
		// default element there never reaches this branch or reloads the tree.
		if (actionEvent.getSource().equals(elementsComboBox)) {
			boolean ret = reloadTree();
			if (ret) {
				lastElementSelected = (Element)elementsComboBox.getSelectedItem();
			}
			else {
				//restore previous selection without triggering another reload
				elementsComboBox.removeActionListener(this);
				elementsComboBox.setSelectedItem(lastElementSelected);
				elementsComboBox.addActionListener(this);
			}
			treeDiagram.requestFocusInWindow();
		}
	}

	//tells whether the given user can make edits to the dm
	public boolean canModifyTreeNodes() {
		if(getTree() == null) {
			return false;
		}
		//if tree is locked by someone, then cannot modify tree
		if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), getTree())) {
			return false;
		}
		
		//validate security
		if (getTree().getSecurityAccess() == null) {
			return false;
		}
		// Edit rights need a level above 2 in context 3; deleting needs at least 7 in that same
		// context.
		if (getTree().getSecurityAccess().getContextSecLevel(3) <= 2) {
			return false;
		}
		
		return true;
	}
	
    //tells whether the given user can make edits to tree node notes
    public boolean canModifyTreeNodeNotes() {
        if(getTree() == null) {
            return false;
        }
        //if tree is locked by someone, then cannot modify tree
        if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), getTree())) {
            return false;
        }
        
        //validate security
        if (getTree().getSecurityAccess() == null) {
            return false;
        }
        if (getTree().getSecurityAccess().getContextSecLevel(5) <= 2) {
            return false;
        }
        
        return true;
    }
    
    //tells whether the given user can view tree node notes
    public boolean canViewTreeNodeNotes() {
        if(getTree() == null) {
            return false;
        }
        //if tree is locked by someone, then cannot modify tree
        if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), getTree())) {
            return false;
        }
        
        //validate security
        if (getTree().getSecurityAccess() == null) {
            return false;
        }
        // Viewing notes takes level 2 or more in context 5, while editing them needs more than 2,
        // so level 2 exactly allows read-only notes.
        if (getTree().getSecurityAccess().getContextSecLevel(5) < 2) {
            return false;
        }
        
        return true;
    }	

	//tells whether the given user can delete objects from tree 
	public boolean canDeleteTreeNodes() {
		if(getTree() == null) {
			return false;
		}
		//if tree is locked by someone, then cannot modify tree
		if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), getTree())) {
			return false;
		}
		
		//validate security
		if (getTree().getSecurityAccess() == null) {
			return false;
		}
		// Deleting checks the level directly, not through canModifyTreeNodes(), so it has its own
		// null and lock checks.
		if (getTree().getSecurityAccess().getContextSecLevel(3) < 7) {
			return false;
		}
		
		return true;
	}
	
	//tells whether the given user can add objects to the tree 
	public boolean canAddTreeNodes() {
		
		// Adding first needs modify rights, which also ensures getSecurityAccess() is not null for
		// the next check.
		if (!canModifyTreeNodes()) {
			return false;
		}
		
		// Adding also needs level 6 or more in context 2.
		if (getTree().getSecurityAccess().getContextSecLevel(2) < 6) {
			return false;
		}
		
		return true;
	}	

	/**
	 * Flags the selected node as dirty - whether it is the node itself or a parameter that has changed.
	 **/
	public void setDirty(TreeNode tn) {
		
		// A null node is ignored, so nothing is marked dirty.
		if (tn == null) {
			return;
		}
		
		// The node, the module and the data model are all flagged, so both the save prompt and the
		// reload logic see the change.
		tn.setChanged(true);
		getModule().setIsDirty(true);
		dm.setTreeNodesDirty(true);
	}

	public ModelAdminDataModel getDm() {
		return dm;
	}

	public Tree getTree() {
		return tree;
	}

	public TreeDiagram getTreeDiagram() {
		return treeDiagram;
	}

	public TreeDiagramTableModel getTreeDiagramTableModel() {
		return treeDiagramTableModel;
	}

	public BaseTable getTreeDiagramTable() {
		return treeDiagramTable;
	}

}
