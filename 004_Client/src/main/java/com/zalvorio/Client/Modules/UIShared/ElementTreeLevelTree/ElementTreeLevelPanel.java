/*
 * Shows the element/tree/level tree beside three read-only labels that echo the current selection.
 * The panel listens on the tree's selection model, so each selection change runs valueChanged.
 * valueChanged reads the selection back from the tree as an ElementTreeLevel and fills the labels.
 * A selection with an element and a tree but no level is shown as the lowest level. Anything less
 * is marked undefined with an invalid icon.
 */
package com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ElementTreeLevelPanel extends JPanel implements
		TreeSelectionListener {
	private ElementTreeLevelTree elementTreeLevelTree;

	private JLabel elementV;
	private JLabel treeV;
	private JLabel treeLevelV;
	private Application application;
	
	public ElementTreeLevelPanel(Application application) {
		super(new SpringLayout());
		
		this.application = application;
		
		setElementTreeLevelTree(new ElementTreeLevelTree(application));
		getElementTreeLevelTree().getSelectionModel().addTreeSelectionListener(this);
		JScrollPane sp = new JScrollPane(getElementTreeLevelTree());
        // Fixes the visible tree area at 180 by 180 pixels; the scroll pane shows bars when the
        // expanded tree is larger.
        Dimension spSize = new Dimension(180,180);
        sp.getViewport().setPreferredSize(spSize);
        
        this.add(sp);
        
        // Add the result fields
        JPanel labels = new JPanel(new SpringLayout());
        JLabel element = ComponentFactory.createFixedSizeLabel(application.getLocalName("Element"),70,20,JLabel.RIGHT,false);
        element.setFont(Application.getStandardFontBold());
        labels.add(element);
        elementV = ComponentFactory.createFixedSizeLabel("",150,20,JLabel.LEFT,false);
        labels.add(elementV);
        JLabel tree = ComponentFactory.createFixedSizeLabel(application.getLocalName("Tree"),70,20,JLabel.RIGHT,false);
        tree.setFont(Application.getStandardFontBold());
        labels.add(tree);
        treeV = ComponentFactory.createFixedSizeLabel("",150,20,JLabel.LEFT,false);
        labels.add(treeV);
        JLabel treeLevel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Tree Level"),70,20,JLabel.RIGHT,false);
        treeLevel.setFont(Application.getStandardFontBold());
        labels.add(treeLevel);
        treeLevelV = ComponentFactory.createFixedSizeLabel("",150,20,JLabel.LEFT,false);
        labels.add(treeLevelV);
        
        // Lay out the panel.
        SpringUtilities.makeCompactGrid(labels,
        		3, 2, //rows, cols
                           0, 0,        //initX, initY
                           1, 1);       //xPad, yPad

        // Both grids need all their children in place before makeCompactGrid runs: six labels fill
        // the 3×2 label grid, and the scroll pane plus this label panel fill the 1×2 outer grid.
        this.add(labels);
        
	    // Lay out the panel.
        SpringUtilities.makeCompactGrid(this,
                                        1, 2, //rows, cols
                                        0, 0,        //initX, initY
                                        1, 1);       //xPad, yPad
	}

	
	public ElementTreeLevelTree getElementTreeLevelTree() {
		return elementTreeLevelTree;
	}

	public void setElementTreeLevelTree(ElementTreeLevelTree elementTreeLevelTree) {
		this.elementTreeLevelTree = elementTreeLevelTree;
	}

	public void valueChanged(TreeSelectionEvent e) {
		ElementTreeLevel etl = getElementTreeLevelTree().getSelectedNode();
		// Clearing the icon first stops an invalid marker from an earlier selection staying on a
		// row that is now valid.
		treeLevelV.setIcon(null);
		// No selection at all, for example after the selection is cleared.
		if (etl==null){
			elementV.setText("");
			treeV.setText("");
			treeLevelV.setText("<Undefined>");
			treeLevelV.setIcon(application.getImage(UIConstants.INVALID));
			return;
		}
		
		elementV.setText(etl.getElement().getObjectId());
		treeV.setText(etl.getTree().getObjectId());
		treeLevelV.setText(etl.getTreeLevel().getObjectId());
		// Selecting a tree node sets the element and the tree but leaves the level at -1. That
		// pick is not complete, and the next test shows it as the lowest level. Selecting an
		// element node or the root leaves the tree id empty, so it falls to undefined.
		if (etl.isComplete()) return;
		
		if (etl.getElement().getElementId().trim().length()>0 && etl.getTree().getTreeId().trim().length()>0){
			treeLevelV.setText(application.getLocalName("<Lowest Level>"));
		}else{
			treeLevelV.setText(application.getLocalName("<Undefined>"));
			treeLevelV.setIcon(application.getImage(UIConstants.INVALID));
		}
	}

	/**
	 * Only the tree is enabled or disabled; the labels and the panel's own enabled flag stay
	 * unchanged.
	 */
	public void setEnabled(boolean state) {
		getElementTreeLevelTree().setEnabled(state);
	}
}
