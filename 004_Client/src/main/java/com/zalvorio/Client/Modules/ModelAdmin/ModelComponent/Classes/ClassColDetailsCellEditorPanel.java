/*
 * Lets a user edit one class column inside a dialog. setData copies a ClassColumnDetails' column
 * into the combos, spinner and check boxes, and updateData writes the widgets back into that same
 * column, but only while the details are editable. setComponentStates first disables every input
 * and then re-enables only those that apply to the selected column type. It also enables or
 * disables the dialog's OK button. actionPerformed handles changes to the type, the tree and YTD,
 * then re-runs setComponentStates. The element, add-in and tree lists start empty and are refilled
 * from the details object on every setData.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.Text.MaskInputTextField;
import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorPanel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ClassColDetailsCellEditorPanel extends DialogCellEditorPanel implements ActionListener {

	/**
	 * Filled by the constructor before setupPanel builds typesCombo from it. The combo index
	 * doubles as the stored column type code: setData selects by cc.getColType() and updateData
	 * stores getSelectedIndex().
	 */
	private Vector<LocalId> colTypes = new Vector<LocalId>();
	/**
	 * Stays null until setData receives a ClassColumnDetails. While it is null, every input and
	 * the OK button are disabled and updateData does nothing.
	 */
	private ClassColumnDetails classColumnDetails;
	
	private SearchableComboBox typesCombo, addInsCombo, addInsReturnsCombo, elementsCombo;
	private MaskInputTextField maskField;
	private JSpinner decimalsSpinner;
	/**
	 * Ten boxes whose array positions are tied to fixed ClassColumn flags in setData and
	 * updateData. setComponentStates also treats index 1, 2, 3, 8 and 9 specially, so reordering
	 * them breaks all three methods.
	 */
	private JCheckBox[] controlsCB;

	/**
	 * calInPYCB and exOffsetCB depend on ytdCB: they can only be enabled, checked or stored while
	 * ytdCB is checked.
	 */
	private JCheckBox ytdCB, calInPYCB, exOffsetCB;

	private SearchableComboBox treesCombo;
	private TreeNodeSelectorPanel treeNodeSelector; 
	
	public ClassColDetailsCellEditorPanel(Application application) {
		super(application);
		// This must run before setupPanel, because the types combo is built from this list.
		colTypes = CommonListsClient.getColumnTypeList(application);
		setupPanel();
	}

	private void setupPanel() {
		
		// This panel gets four section children, and the makeCompactGrid(this, 4, 1, ...) call at
		// the end of this method must match that count.
		setLayout(new SpringLayout());
		
		//column type
		Box typesPanel = new Box(BoxLayout.Y_AXIS);
		add(typesPanel);
		typesPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Column Type")));
		typesCombo = ComponentFactory.createFixedSizeComboBox(250, 20, colTypes);
		typesPanel.add(typesCombo);
		// This selection happens before any listener is attached, so it does not reach
		// actionPerformed. It assumes the type list has at least one entry.
		typesCombo.setSelectedIndex(0);
		
		//type details
		JPanel typeDetailsPanel = new JPanel(new SpringLayout());
		add(typeDetailsPanel);
		typeDetailsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Type Details")));

		JLabel elementsLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Element "), 75, 20, SwingConstants.RIGHT, false); 
		elementsCombo = ComponentFactory.createFixedSizeComboBox(173, 20, new Vector<Element>());
		typeDetailsPanel.add(elementsLabel);
		typeDetailsPanel.add(elementsCombo);
		
		JLabel addInsLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Add Ins "), 75, 20, SwingConstants.RIGHT, false);
		addInsCombo = ComponentFactory.createFixedSizeComboBox(110, 20, new Vector<AddIn>());
		addInsReturnsCombo = ComponentFactory.createFixedSizeComboBox(70, 20, CommonListsClient.getAddinReturnTypesList(getApplication()));
		Box addInsBox = new Box(BoxLayout.X_AXIS);
		addInsBox.add(addInsCombo);
		addInsBox.add(Box.createHorizontalStrut(1));
		addInsBox.add(addInsReturnsCombo);
		typeDetailsPanel.add(addInsLabel);
		typeDetailsPanel.add(addInsBox);
		
		JLabel maskLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Text Mask "), 75, 20, SwingConstants.RIGHT, false);
		maskField = new MaskInputTextField(80);
		// createFixedSizeComponent returns the sized component, so the field is reassigned to its
		// result.
		maskField = ComponentFactory.createFixedSizeComponent(175, 20, maskField);
		typeDetailsPanel.add(maskLabel);
		typeDetailsPanel.add(maskField);

		JLabel decimalsLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Decimals "), 75, 20, SwingConstants.RIGHT, false);
		decimalsSpinner = ComponentFactory.createFixedSizeSpinner(40, 20);
		// Decimals range from -6 to 10 in steps of 1 and start at 0, so negative values are
		// accepted.
		decimalsSpinner.setModel(new SpinnerNumberModel(0, -6, 10, 1));
		JPanel decimalsSpinnerPanel = new JPanel(new BorderLayout());
		decimalsSpinnerPanel.add(decimalsSpinner, BorderLayout.WEST);
		typeDetailsPanel.add(decimalsLabel);
		typeDetailsPanel.add(decimalsSpinnerPanel);

		// There are 4 rows of label/field pairs; the row count must equal the number of pairs
		// added above.
		SpringUtilities.makeCompactGrid(typeDetailsPanel, 4, 2, 0, 0, 2, 2);
		
		
		//controls
		Box controlsPanel = new Box(BoxLayout.Y_AXIS);
		add(controlsPanel);
		controlsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Controls")));
		
		// The indices follow the label order here, and the same indices are used when reading and
		// writing the column flags.
		controlsCB = new JCheckBox[10];
		controlsCB[0] = new JCheckBox(getApplication().getLocalName("Allow column update by J/E"), true);
		controlsCB[1] = new JCheckBox(getApplication().getLocalName("Extra J/E column"), true);
		controlsCB[2] = new JCheckBox(getApplication().getLocalName("Allow column update at Balances level"), true);
		controlsCB[3] = new JCheckBox(getApplication().getLocalName("Allow column update at Line-item level"), true);
		controlsCB[4] = new JCheckBox(getApplication().getLocalName("Allow column update by Allocation"), true);
		controlsCB[5] = new JCheckBox(getApplication().getLocalName("Allow column update by Reforecast"), true);
		controlsCB[6] = new JCheckBox(getApplication().getLocalName("Allow column update by Add-in"), true);
		controlsCB[7] = new JCheckBox(getApplication().getLocalName("Allow column update by Calculation"), true);
		controlsCB[8] = new JCheckBox(getApplication().getLocalName("Include in modeling operations"), true);
		controlsCB[9] = new JCheckBox(getApplication().getLocalName("Display element item with description"), true);
		
		// The return value is ignored; each box is sized in place and added in index order.
		for(int i = 0; i <= controlsCB.length - 1; i++) {
			ComponentFactory.createFixedSizeComponent(250, 20, controlsCB[i]);
			controlsPanel.add(controlsCB[i]);
		}
		
		//rollups
		JPanel rollupsPanel = new JPanel(new SpringLayout());
		add(rollupsPanel);
		rollupsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Period / Column Rollups")));
		
		ytdCB = new JCheckBox(getApplication().getLocalName("Include in YTD"), true);
		ComponentFactory.createFixedSizeComponent(250, 20, ytdCB);
		rollupsPanel.add(ytdCB);
		
		calInPYCB = new JCheckBox(getApplication().getLocalName("Calendar month in prior year"), true);
		ComponentFactory.createFixedSizeComponent(250, 20, calInPYCB);
		rollupsPanel.add(calInPYCB);
		
		exOffsetCB = new JCheckBox(getApplication().getLocalName("Exclude from offsets"), true);
		ComponentFactory.createFixedSizeComponent(250, 20, exOffsetCB);
		rollupsPanel.add(exOffsetCB);
		
		treesCombo = ComponentFactory.createFixedSizeComboBox(250, 20, new Vector<Tree>());
		treesCombo.setToolTipText(getApplication().getLocalName("Period Rollup Tree"));
		rollupsPanel.add(treesCombo);
		
		treeNodeSelector = new TreeNodeSelectorPanel(getApplication());
		rollupsPanel.add(treeNodeSelector);

		// There are five single-column rows: three check boxes, the trees combo and the node
		// selector.
		SpringUtilities.makeCompactGrid(rollupsPanel, 5, 1, 0, 0, 2, 2);
		
		//lay out main panel
		SpringUtilities.makeCompactGrid(this, 4, 1, 0, 0, 1, 1);
		
        // add listeners
        typesCombo.addActionListener(this);
        treesCombo.addActionListener(this);
        ytdCB.addActionListener(this);
	}

	public void setData(Object data) {

		// Anything other than a ClassColumnDetails, including null, goes to the else branch, which
		// clears the state and disables the inputs.
		if(data != null && data instanceof ClassColumnDetails) {
			classColumnDetails = (ClassColumnDetails)data;
			ClassColumn cc = classColumnDetails.getClassColumn();
			ClassOutline classOutline = cc.getClassOutline();
			
			// This fires actionPerformed once classColumnDetails is already replaced, but the
			// other widgets still show the previous column. The setComponentStates call at the end
			// recomputes the states once every widget is loaded.
			typesCombo.setSelectedIndex(cc.getColType());
			
			// The stored add-in is selected if there is one. Otherwise the first list entry is
			// selected, and an empty list leaves no selection.
			addInsCombo.setVector(classColumnDetails.getAddIns());
			addInsCombo.updateForChangesToModel();
			AddIn addIn = cc.getAddin();
			if(addIn != null) {
				addInsCombo.setSelectedItem(addIn);
			} else {
				if(addInsCombo.getItemCount() > 0)
					addInsCombo.setSelectedIndex(0);
			}

			// A LocalId is built from the stored data type id. It is selected only when
			// getIndexOfObject finds it in the return-type list; otherwise the earlier selection
			// stays.
			LocalId at = new LocalId(getApplication(), cc.getAddinDataType(), "");
			if(CommonUtilitiesClient.getIndexOfObject(addInsReturnsCombo, at) >= 0) {
				addInsReturnsCombo.setSelectedItem(at);
			}
			
			treesCombo.setVector(classColumnDetails.getTrees());
			treesCombo.updateForChangesToModel();
			TreeNode treeNode = cc.getPeriodRollupTreeNode();
			// The node's tree is looked up in the trees list, and the list's own instance is
			// selected. The node is applied after setTree, so it ends up on the newly loaded tree.
			if(treeNode != null && treesCombo.getVector().indexOf(treeNode.getTree()) >= 0) {

				int t = treesCombo.getVector().indexOf(treeNode.getTree());
				Tree tree = (Tree)treesCombo.getVector().elementAt(t);

				treesCombo.setSelectedItem(tree);
				
				treeNodeSelector.setTree(tree);
				treeNodeSelector.setSelectedTreeNode(treeNode);
			} else {
				// With no matching node, the first tree is selected after the node is cleared.
				// setTree is called explicitly because setSelectedIndex fires no event when the
				// index is already 0.
				if(treesCombo.getItemCount() > 0) {
					treeNodeSelector.setSelectedTreeNode(null);
					treesCombo.setSelectedIndex(0);
					treeNodeSelector.setTree((Tree)treesCombo.getSelectedItem());
				}
			}
			
			elementsCombo.setVector(classColumnDetails.getElements());
			elementsCombo.updateForChangesToModel();
			Element element = cc.getElement();
			if(element != null) {
				elementsCombo.setSelectedItem(element);
			} else {
				if(elementsCombo.getItemCount() > 0)
					elementsCombo.setSelectedIndex(0);
			}
			
			maskField.setText(cc.getTextMask());
			decimalsSpinner.setValue(new Integer(cc.getNoDecimals()));
			
			controlsCB[0].setSelected(cc.isAllowJE());
			controlsCB[1].setSelected(cc.isExtraJEColumn());
			controlsCB[2].setSelected(cc.isAllowUpdateHeader());
			controlsCB[3].setSelected(cc.isAllowUpdateLines());
			controlsCB[4].setSelected(cc.isAllowUpdateAllocations());
			controlsCB[5].setSelected(cc.isAllowUpdateReforecasts());
			controlsCB[6].setSelected(cc.isAllowUpdateAddIn());
			controlsCB[7].setSelected(cc.isAllowUpdateCalculation());
			controlsCB[8].setSelected(cc.isIncludeInModeling());
			// This box is checked only for type 2. For example, a stored flag of true on a type 0
			// column shows as unchecked, and updateData would then save it as false.
			controlsCB[9].setSelected(cc.isShowItemForElement() && cc.getColType() == 2);
			
			// The outline's header and line permissions override the column's own flags, so these
			// boxes show unchecked whenever the outline forbids those updates.
			if(!classOutline.isAllowUpdateHeader()) controlsCB[2].setSelected(false);
			if(!classOutline.isAllowUpdateLines()) controlsCB[3].setSelected(false);
			
			ytdCB.setSelected(cc.isIncludeInYTD());
			// The dependent rollup boxes show checked only when YTD is checked.
			calInPYCB.setSelected(cc.isCalendarPriorYear() && ytdCB.isSelected());
			exOffsetCB.setSelected(cc.isExcludeFromOffset() && ytdCB.isSelected());

			setComponentStates();
	
		} else {
			classColumnDetails = null;
			setComponentStates();
		}
	}

	/**
	 * The OK button belongs to the dialog, so the states are recomputed once a dialog is attached.
	 */
	public void setDialog(StdDialog dlg) {
		super.setDialog(dlg);
		setComponentStates();
	}

	public Object getData() {
		return classColumnDetails;
	}

	public void updateData() {
		
		// Nothing is written without details or while they are read-only, so the column keeps its
		// values.
		if(classColumnDetails == null) return;
		if(!classColumnDetails.isEditable()) return;
		
		ClassColumn cc = classColumnDetails.getClassColumn();
		
		cc.setColType(typesCombo.getSelectedIndex());
		// When nothing is selected, a new Element("") is stored instead of keeping the previous
		// element. The add-in below is handled the same way.
		if(elementsCombo.getSelectedIndex() >= 0)
			cc.setElement((Element) elementsCombo.getSelectedItem());
		else
			cc.setElement(new Element(""));
		
		if(addInsCombo.getSelectedIndex() >= 0)
			cc.setAddin((AddIn) addInsCombo.getSelectedItem());
		else
			cc.setAddin(new AddIn(""));
		
		if(addInsReturnsCombo.getSelectedIndex() >= 0) {
			LocalId at = (LocalId) addInsReturnsCombo.getSelectedItem();
			cc.setAddinDataType(at.getId());
		} else {
			cc.setAddinDataType(0);
		} 
		cc.setTextMask(maskField.getText().trim());
		// Any spinner value that is not an Integer is saved as 0 decimals.
		if(decimalsSpinner.getValue() instanceof Integer) {
			int d = ((Integer)decimalsSpinner.getValue()).intValue();
			cc.setNoDecimals(d);
		} else {
			cc.setNoDecimals(0);
		}
		cc.setAllowJE(controlsCB[0].isSelected());
		cc.setExtraJEColumn(controlsCB[1].isSelected());
		cc.setAllowUpdateHeader(controlsCB[2].isSelected());
		cc.setAllowUpdateLines(controlsCB[3].isSelected());
		cc.setAllowUpdateAllocations(controlsCB[4].isSelected());
		cc.setAllowUpdateReforecasts(controlsCB[5].isSelected());
		cc.setAllowUpdateAddIn(controlsCB[6].isSelected());
		cc.setAllowUpdateCalculation(controlsCB[7].isSelected());
		cc.setIncludeInModeling(controlsCB[8].isSelected());
		// Flags are written from the boxes whether those boxes are enabled or not.
		cc.setShowItemForElement(controlsCB[9].isSelected());
		
		cc.setIncludeInYTD(ytdCB.isSelected());
		// These two flags are stored as true only when YTD is also selected, matching the rule
		// applied in setData.
		cc.setCalendarPriorYear(calInPYCB.isSelected() && ytdCB.isSelected());
		cc.setExcludeFromOffset(exOffsetCB.isSelected() && ytdCB.isSelected());
		// The selector's node, which may be null, is stored only when a tree is selected;
		// otherwise the rollup node is cleared.
		if(treesCombo.getSelectedIndex() >= 0)
			cc.setPeriodRollupTreeNode(treeNodeSelector.getSelectedTreeNode());
		else
			cc.setPeriodRollupTreeNode(null);

	}
	
	public String toString() {
		return "";
	}

	public String getToolTip() {
		return "Class Column details";
	}
	
    /**
     * A tree change loads that tree into the node selector, and unchecking YTD clears both
     * dependent boxes. Every event, including a type change, ends by recomputing the enabled
     * states.
     */
    public void actionPerformed(ActionEvent e) {

    	if(e.getSource().equals(treesCombo)) {
    		int i = treesCombo.getSelectedIndex();
    		if(i >= 0) {
    			Tree selectedTree = (Tree)treesCombo.getSelectedItem();
    			
    			treeNodeSelector.setTree(selectedTree); 
    		}
    	}
    	if(e.getSource().equals(ytdCB) && !ytdCB.isSelected()) {
    		calInPYCB.setSelected(false);
    		exOffsetCB.setSelected(false);
    	}
    	
    	setComponentStates();
    	
    }
	
    /**
     * Every dependent input is disabled first, so each case only has to enable what it needs. A
     * type code outside 0–5 leaves only the type combo enabled.
     */
    private void setComponentStates() {

    	addInsCombo.setEnabled(false);
    	addInsReturnsCombo.setEnabled(false);
    	elementsCombo.setEnabled(false);
    	maskField.setEnabled(false);
    	decimalsSpinner.setEnabled(false);
    	for(int i = 0; i < controlsCB.length; i++) {
    		controlsCB[i].setEnabled(false);
    	}
    	ytdCB.setEnabled(false);
    	calInPYCB.setEnabled(false);
    	exOffsetCB.setEnabled(false);
        treesCombo.setEnabled(false);
        treeNodeSelector.setEnabled(false);

    	if(classColumnDetails != null && classColumnDetails.isEditable()) {
    		if(getDialog() != null) getDialog().getOkButton().setEnabled(true);
    		typesCombo.setEnabled(true);
    		
    		ClassOutline classOutline = classColumnDetails.getClassColumn().getClassOutline();
    		int type = typesCombo.getSelectedIndex();
	    	switch(type) {
	    	// Types 0 and 4 get all control boxes except index 9, plus the rollup tree. Only type
	    	// 0 gets decimals and YTD, and type 4 loses index 8. The outline's header and line
	    	// permissions still disable indices 2 and 3.
	    	case 0:
	    	case 4:
	    		decimalsSpinner.setEnabled(type == 0);
		    	for(int i = 0; i < controlsCB.length; i++) {
		    		controlsCB[i].setEnabled(true);
		    	}
		    	if(type == 0) ytdCB.setEnabled(true);
		    	if(type == 4) controlsCB[8].setEnabled(false);	//type 4 is kept out of modeling operations
		    	if(!classOutline.isAllowUpdateHeader()) controlsCB[2].setEnabled(false);
		    	if(!classOutline.isAllowUpdateLines()) controlsCB[3].setEnabled(false);
		    	controlsCB[9].setEnabled(false);
		    	treesCombo.setEnabled(true);
		    	treeNodeSelector.setEnabled(true);
	    		break;
	    	case 1:
	    		maskField.setEnabled(true);
		    	controlsCB[1].setEnabled(true);
	    		break;
	    	case 2:
	    		elementsCombo.setEnabled(true);
		    	controlsCB[1].setEnabled(true);
		    	controlsCB[9].setEnabled(true);
	    		break;
	    	// Add-in combos are enabled only if the list has entries. For example, type 5 with no
	    	// add-ins still gets the extra J/E box and YTD, like type 3.
	    	case 5:
		    	if(addInsCombo.getItemCount() > 0) {
		    		addInsCombo.setEnabled(true);
		    		addInsReturnsCombo.setEnabled(true);
		    	}
		    	// falls through
	    	case 3:
		    	controlsCB[1].setEnabled(true);
	    		ytdCB.setEnabled(true);
	    		break;
	    	}
	    	
	    	// For types 1 and 2, YTD stays disabled, so both dependent boxes are disabled as well.
	    	calInPYCB.setEnabled(ytdCB.isEnabled() && ytdCB.isSelected());
	    	exOffsetCB.setEnabled(ytdCB.isEnabled() && ytdCB.isSelected());
	    	
    	}
    	else {
    		typesCombo.setEnabled(false);
    		if(getDialog() != null) getDialog().getOkButton().setEnabled(false);
    	}
    	
    }
}
