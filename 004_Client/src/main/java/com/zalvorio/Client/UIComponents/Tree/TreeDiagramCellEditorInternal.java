/*
 * Edits a tree diagram node in place, showing either a description field alone or, for nodes that
 * carry an ID, an ID field followed by the description field in one horizontal panel.
 * getTreeCellEditorComponent records the container being edited in treeNodeContainer, and
 * stopCellEditing later writes both fields back into that container's TreeNode through
 * updateTreeNode. Pressing Enter in either field, or moving focus anywhere other than the two
 * fields, asks the diagram to stop editing. getCellEditorValue hands back the same TreeNode object
 * that was modified, not a copy of the typed text.
 */
package com.zalvorio.Client.UIComponents.Tree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.text.MaskFormatter;

public class TreeDiagramCellEditorInternal extends DefaultCellEditor implements ActionListener, FocusListener
{
	private Application application;
	private JTextField idField = new JTextField();
	/**
	 * Capped at 256 characters in the constructor, the same limit updateTreeNode enforces when it
	 * truncates the stored description.
	 */
	private LimitedTextField descField = new LimitedTextField(0);
	private TreeNodeContainer treeNodeContainer;
	private TreeDiagram treeDiagram;
	private Border cellBorder = BorderFactory.createLineBorder(new Color(96, 184, 250));
	
	public TreeDiagramCellEditorInternal(Application application, TreeDiagram treeDiagram)
	{
		// The text field given to the superclass is never returned as the editor component; only
		// descField or the ID panel are.
		super(new JTextField());
		
		this.application = application;
		this.treeDiagram = treeDiagram;
		
		descField.setFont(Application.getStandardFont());

		descField.addActionListener(this);
		descField.addFocusListener(this);
		descField.setMaxChars(256);
		
		idField.addActionListener(this);
		idField.addFocusListener(this);
		
		idField.setBorder(cellBorder);
		descField.setBorder(cellBorder);
	}

	@Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
														boolean expanded, boolean leaf, int row)
	{
		if (!(value instanceof TreeNodeContainer))
		{
			// Values that are not containers get the description field as it stands, and
			// treeNodeContainer keeps its previous value.
			return descField;
		}
		
		TreeNodeContainer tnc = (TreeNodeContainer)value;
		this.treeNodeContainer = tnc;
		TreeNode tn = tnc.getTreeNode();
		
		treeDiagram.setActionStates(null);
		
		// Row height is floored at 16, so a tree with 12-pixel rows still gets 16-pixel fields.
		int height = tree != null ? tree.getRowHeight() : 16;
		
		if (height < 16)
		{
			height = 16;
		}
	
		descField.setText(tn.getNodeDescription());

		// Descriptions of 30 to 50 characters keep whatever preferred size an earlier edit left;
		// for example, a 40-character text after a 20-character one stays 190 wide.
		if (descField.getText().length() < 30)
		{
			descField.setPreferredSize(new Dimension(190, height));
		}
		else if (descField.getText().length() > 50)
		{
			descField.setPreferredSize(new Dimension(220, height));
		}
		
		if (!tn.isNodeId())
		{
			return descField;
		}
		
		JPanel panel = new JPanel();
		BoxLayout bl = new BoxLayout(panel, BoxLayout.X_AXIS);
		panel.setLayout(bl);
		
		// The old field's listeners are removed before it is replaced, so only the current field
		// can stop editing; the new field is built for this node's level mask and maximum length.
		idField.removeActionListener(this);
		idField.removeFocusListener(this);
		idField = createIdField(tn);
		idField.addActionListener(this);
		idField.addFocusListener(this);
		idField.setText(tn.getMaskedNodeId(false));
		
		panel.add(idField);
		panel.add(ComponentFactory.createRA(1, 1));
		panel.add(descField);
		idField.setFocusable(true);
		idField.requestFocusInWindow();
		
		panel.doLayout();
		
		return panel;
	}//getTreeCellEditorComponent

	@Override
	public boolean stopCellEditing()
	{
		// The node is updated before the superclass notifies listeners, so anyone reading
		// getCellEditorValue then sees the new values.
		updateTreeNode();
		
		return super.stopCellEditing();
	}
	
	@Override
	public Object getCellEditorValue()
	{
		// Null until a TreeNodeContainer has been edited.
		if (treeNodeContainer == null)
		{
			return null;
		}
		
		TreeNode tn = treeNodeContainer.getTreeNode();
		
		return tn;
	}//getCellEditorValue
	
	private void updateTreeNode()
	{
		if (treeNodeContainer == null)
		{
			return;
		}
		
		TreeNode tn = treeNodeContainer.getTreeNode();
		
		String oldNodeId = tn.getNodeId();
		String oldDescription = tn.getNodeDescription();
		
		if (tn.isNodeId() && !tn.getTreeLevel().isMasked())
		{
			String id = idField.getText();
			
			// Unmasked IDs outside the level's length range are dropped silently and the old ID
			// stays; with min 2 and max 4, "ABCDE" is ignored.
			if (id.length() >= tn.getTreeLevel().getNodeIdMinLength() &&
					id.length() <= tn.getTreeLevel().getNodeIdMaxLength())
			{
				tn.setNodeId(idField.getText());
			}
		}
		else if (tn.isNodeId() && idField instanceof JFormattedTextField)
		{
			try
			{
				// With literal characters excluded, stringToValue strips the mask's literals, so
				// mask "##-##" and text "12-34" store "1234"; a parse failure leaves the old ID.
				MaskFormatter mf = new MaskFormatter(tn.getTreeLevel().getMask().trim());
				mf.setValueContainsLiteralCharacters(false);
				tn.setNodeId(mf.stringToValue(idField.getText()).toString().trim());
			}
			catch (Exception ex)
			{
				//ignore
			}
		}
		else if (tn.isNodeId())
		{
			// Reached when the level is masked but createIdField fell back to a plain text field,
			// so the text is stored unchanged.
			tn.setNodeId(idField.getText());
		}
		
		tn.setNodeDescription(descField.getText().trim());
		
		if (tn.getNodeDescription().length() > 256)
		{
			tn.setNodeDescription(tn.getNodeDescription().substring(0, 256));
		}
		
		// The changed flag is only ever raised here, never cleared.
		if (!tn.getNodeDescription().equals(oldDescription) ||
				!tn.getNodeId().equals(oldNodeId))
		{
			tn.setChanged(true);
		}
	}
	
	private JTextField createIdField(TreeNode tn)
	{
		int height = treeDiagram != null ? treeDiagram.getRowHeight() : 16;
		
		if (height < 16)
		{
			height = 16;
		}
		
		JTextField tf = null;
		
		// Nodes without an ID get no field; the caller only calls this for nodes with an ID.
		if (!tn.isNodeId())
		{
			return null;
		}
		
		int maxWidth =  tn.getTreeLevel().getNodeIdMaxLength();
		int displayWidth = CommonUtilitiesClient.getDisplayWidthForMaskedString(
				maxWidth, Application.getStandardFont(), 
			tn.getTreeLevel().isMasked(), tn.getTreeLevel().getMask());

		if (!tn.getTreeLevel().isMasked())
		{	
			LimitedTextField ltf = new LimitedTextField(0);
			ltf.setMaxChars(tn.getTreeLevel().getNodeIdMaxLength());
			tf = ComponentFactory.createFixedSizeTextField(displayWidth, height, ltf);
			
			tf.setMaximumSize(null);
			tf.setBorder(cellBorder);
		}
		else
		{
			try
			{
				MaskFormatter mf = new MaskFormatter(tn.getTreeLevel().getMask().trim());
				mf.setValueContainsLiteralCharacters(false);
				// Trial-formats the current ID with the mask; if it does not fit, or the mask is
				// invalid, the catch below falls back to an unmasked field.
				mf.valueToString(tn.getNodeId());
				// A fresh formatter with default settings backs the field itself.
				mf = new MaskFormatter(tn.getTreeLevel().getMask().trim());
				
				tf = new JFormattedTextField(mf);

				ComponentFactory.createFixedSizeComponent(displayWidth, height, tf);
				tf.setMaximumSize(null);
				tf.setBorder(cellBorder);
			}
			catch (Exception ex)
			{
				tf = ComponentFactory.createFixedSizeTextField(displayWidth, height);
				tf.setBorder(cellBorder);
			}
		}
		
		return tf;
	}

	public void actionPerformed(ActionEvent e)
	{
		treeDiagram.stopEditing();
		treeDiagram.requestFocusInWindow();
	}
	
	@Override
	public boolean shouldSelectCell(EventObject anEvent)
	{
		return true;
	}
	
	@Override
	public boolean isCellEditable(EventObject anEvent)
	{
		return true;
	}	

	public void focusGained(FocusEvent e) {}

	public void focusLost(FocusEvent e)
	{
		// Moving between the ID and description fields keeps the edit open; a null opposite
		// component, such as focus leaving the window, stops it.
		if (e.getOppositeComponent() != null && 
				(e.getOppositeComponent().equals(idField) ||
						e.getOppositeComponent().equals(descField)))
		{
			return;
		}
		
		treeDiagram.stopEditing();
	}
}//class
