/*
 * Hosts a test bench that swaps between a TemplateDesigner and a TemplateEditor working on a
 * one-by-one TemplateDefinition. The first call to enter builds both views and a panel of three
 * check boxes, and shows the designer; later calls show whichever view the switch box selects.
 * Each switch removes one view from this panel, hands the other the current definition and the
 * check box panel, and adds it. The check boxes let a tester switch views, replace the definition
 * with a fresh one, and push an empty user data list into the editor.
 */
package com.zalvorio.Client.Modules.UIShared.Template;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.UIShared.Template.Designer.TemplateDesigner;
import com.zalvorio.Client.Modules.UIShared.Template.Editor.TemplateEditor;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class TemplateTestPanel extends JPanel implements ActionListener
{
	private Application application;
	private Module module;
	MenuManager menuManager;
	/**
	 * Shared by both views; replaced by the change template box, and passed again to a view each
	 * time it is shown.
	 */
	TemplateDefinition templateDefinition;
	TemplateDesigner designerPanel;
	TemplateEditor editorPanel;
	JCheckBox switchCheckBox;
	JCheckBox changeTemplateCheckBox;
	JCheckBox changeUserCellCheckBox;

	/**
	 * A Swing component has only one parent, so adding this panel to one view takes it out of the
	 * other.
	 */
	JPanel checkBoxPanel;


	public TemplateTestPanel(Application application, Module module)
	{
		this.application = application;
		this.module = module;
	}


	public void enter()
	{		
		// Building happens only once; enter has to run before any check box event, since the
		// handlers use the fields created here.
		if (templateDefinition == null)
		{		
			templateDefinition = new TemplateDefinition(1, 1);

			// The designer is initialized with a placeholder wiredDataModel
			// This WiredDataModel implementation is just a no-op, used for testing
			TemplatePlaceholderWiredDataModel wiring = new TemplatePlaceholderWiredDataModel();

			designerPanel = new TemplateDesigner(getApplication(), templateDefinition, module, 600, wiring);
			editorPanel = new TemplateEditor(getApplication());
			editorPanel.setHTMLEditorMenuVisible(false);

			switchCheckBox = new JCheckBox("switch between designer and editor");
			switchCheckBox.setSelected(false);
			switchCheckBox.addActionListener(this);
			
			changeTemplateCheckBox = new JCheckBox("change template");
			changeTemplateCheckBox.addActionListener(this);

			changeUserCellCheckBox = new JCheckBox("change user data");
			changeUserCellCheckBox.addActionListener(this);

			checkBoxPanel = new JPanel();
			checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));
			checkBoxPanel.add(switchCheckBox);
			checkBoxPanel.add(changeTemplateCheckBox);
			checkBoxPanel.add(changeUserCellCheckBox);

			designerPanel.add(checkBoxPanel, BorderLayout.SOUTH);

			this.add(designerPanel);
		}
		else
			setupTestPanel();
	}


	public Application getApplication()
	{
		return application;
	}
	
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == switchCheckBox)
			setupTestPanel();

		if (e.getSource() == changeTemplateCheckBox)
		{
			// A test scenario solely for the test that the correct templateDefinitions 
			// are handled by the corresponding editor/designer
			templateDefinition = new TemplateDefinition(1, 1);
			// The new definition goes only to the view on show; the other view receives it when
			// setupTestPanel next switches to it.
			if (switchCheckBox.isSelected())
			{
				// cell type 1 = user cell
				templateDefinition.getCell(0, 0).setCellType(1);
				editorPanel.setTemplateDefinition(templateDefinition);
				editorPanel.add(checkBoxPanel, BorderLayout.SOUTH);
				validate();
			}
			else
			{
				designerPanel.setTemplateDefinition(templateDefinition);
				designerPanel.add(checkBoxPanel, BorderLayout.SOUTH);
				validate();
			}
		}

		if (e.getSource() == changeUserCellCheckBox)
		{
			// User data applies only to the editor, so the event is ignored while the designer is
			// showing.
			if (!switchCheckBox.isSelected())
				return;

			editorPanel.setUserCells(new ArrayList());
		}

		
	}

	private void setupTestPanel()
	{
		// Selected means the editor view, cleared means the designer.
		if (switchCheckBox.isSelected())
			switchToUserEditor();
		else
			switchToDesigner();
	}


	private void switchToDesigner()
	{
		this.remove(editorPanel);
		designerPanel.setTemplateDefinition(templateDefinition);
		designerPanel.add(checkBoxPanel, BorderLayout.SOUTH);
		this.add(designerPanel);
		// Validate then repaint, so the swapped-in view is laid out and drawn.
		validate();
		repaint();
	}


	private void switchToUserEditor()
	{
		this.remove(designerPanel);
		editorPanel.setTemplateDefinition(templateDefinition);
		editorPanel.add(checkBoxPanel, BorderLayout.SOUTH);
		this.add(editorPanel);
		validate();
		repaint();
	}
}
