/*
 * Connects the element tree to a wired data model under a fixed id. Each selection change writes
 * the selected ElementTreeLevel to the model, and updateComponentFromModel selects the model's
 * value in the tree.
 */
package com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree;

import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class WiredElementTreeLevelTree implements WiredComponent, TreeSelectionListener{

	private ElementTreeLevelTree elementTreeLevelTree;
	private int id;
	private WiredDataModel dataModel;
	
	public WiredElementTreeLevelTree( ElementTreeLevelTree elementTreeLevelTree, int id, WiredDataModel dataModel){
		this.elementTreeLevelTree = elementTreeLevelTree;
		this.id = id;
		this.dataModel = dataModel;
		// Watch for updates to the tree selection
		this.elementTreeLevelTree.getSelectionModel().addTreeSelectionListener(this);
	}
	
	public JComponent getBaseComponent() {
		return elementTreeLevelTree;
	}

	public int getBaseComponentId() {
		return id;
	}

	public WiredDataModel getDataModel() {
		return dataModel;
	}
	
	public ElementTreeLevelTree getElementTreeLevelTree(){
		return elementTreeLevelTree;
	}
	
	public void updateModelFromComponent() {
		// With nothing selected, getSelectedNode returns null, which is written to the model as it
		// is.
		dataModel.updateObject(id,elementTreeLevelTree.getSelectedNode());
	}

	public void updateComponentFromModel() {
		Object o = dataModel.getObject(id);
		if (o==null) return;
		// A missing value, or one of another type, leaves the tree as it is.
		if (! (o instanceof ElementTreeLevel)) return;
		ElementTreeLevel etl = (ElementTreeLevel)o;
		// Remove the listener, otherwise will get repeated calls..
		elementTreeLevelTree.getSelectionModel().removeTreeSelectionListener(this);
		// Set the selection
		elementTreeLevelTree.setSelectedNode(etl);
		// The listener is added back only after selecting, so the selection events from
		// setSelectedNode are not written back into the model.
		elementTreeLevelTree.getSelectionModel().addTreeSelectionListener(this);
	}

	public void valueChanged(TreeSelectionEvent e) {
		updateModelFromComponent();		
	}
}
