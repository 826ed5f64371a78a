/*
 * Shows the chosen tree node as a one-row, headerless table framed with a combo box's border,
 * followed by a 50-pixel Clear button. All selection state lives in the
 * TreeNodeSelectorTableModel, and the panel's getters, setters and change-listener methods pass
 * straight through to it. Clear sets the selection to null through the same path as
 * setSelectedTreeNode.
 */
package com.zalvorio.Client.UIComponents.Tree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class TreeNodeSelectorPanel extends JPanel implements ActionListener 
{
	private TreeNodeSelectorTableModel model;
	private JButton clearButton;
	private BaseTable table;
	
	public TreeNodeSelectorPanel(Application application)
	{
		this(application, 250);
	}
	
	public TreeNodeSelectorPanel(Application application, int width)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		model = new TreeNodeSelectorTableModel(application);
		// Leaves 50 pixels for the Clear button, so the default width of 250 gives the model 200.
		model.setWidth(width - 50);
		table = new BaseTable(model);
		table.setRowHeight(18);
		table.setHeaderHeight(0);
		table.setPreferredHeight(18);

		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setToolTipText(application.getLocalName("Click to select rollup node"));

		Box tableBox = new Box(BoxLayout.X_AXIS);
		tableBox.add(table);

		// give the table box the look of a combo box
		Border b = new JComboBox<>().getBorder();
		tableBox.setBorder(b);
		add(tableBox);

		clearButton = new JButton(application.getLocalName("Clear"));
		clearButton.addActionListener(this);
		ComponentFactory.createFixedSizeComponent(50, 20, clearButton);
		add(clearButton);
	}// constructor
	
	@Override
	public void setEnabled(boolean state)
	{
		model.setEnabled(state);
		model.getBaseTable().setEnabled(state);
		clearButton.setEnabled(state);
		// Fired so the table repaints the cell with the new enabled state.
		model.fireTableDataChanged();
	}
	
	public void setTree(Tree tree)
	{
		model.setTree(tree);
	}
	
	public TreeNode getSelectedTreeNode()
	{
		return model.getSelectedNode();
	}
	
	public void setSelectedTreeNode(TreeNode node)
	{
		model.setSelectedNode(node);
	}

	public void actionPerformed(ActionEvent e)
	{
		setSelectedTreeNode(null);
	}
	
	public void addChangeListener(ChangeListener list)
	{
		model.addChangeListener(list);
	}
	
	public void removeChangeListener(ChangeListener list)
	{
		model.removeChangeListener(list);
	}
}//class
