/*
 * Manages the model's list of description templates. A combo box picks the current template, add
 * and delete buttons change the list, and a template designer wired under id 50100 edits the
 * chosen template. enter has to run before the other methods, because it loads
 * descriptionTemplates, which every later step reads or changes. Adding or deleting marks the
 * templates changed, notifies the wiring with id 9999 and reloads the combo box. The panel is
 * disabled unless the owning subcomponent is locked by the current user.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Description;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.UIShared.Template.Designer.TemplateDesigner;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialogButton;
import com.zalvorio.Client.UIComponents.Misc.LocalObject;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class DescriptionTemplatePanel extends AdministrationAbstractWiredPanel
{
	/**
	 * Loaded on each enter from the model data set and null until then. The inner action and
	 * dialog classes reach it through getDescriptionTemplates.
	 */
	private DescriptionTemplates  descriptionTemplates;
	private SearchableComboBox	  templateComboBox;
	private JButton               deleteButton;
	/**
	 * The owning subcomponent. setComponentStates reads its lock state, and the combo renderer
	 * shows its icon beside each entry.
	 */
	private CapitalPlanSubComponentBase subComponent;
	
	public DescriptionTemplatePanel(Application application, AdministrationWiredDataModel wiring, Module parentModule, CapitalPlanSubComponentBase subComponent)
	{
		super(application, wiring, parentModule);
		this.subComponent = subComponent;
	}
	
    @Override
    public void enter()
    {
        // Reloads the templates on every entry, then fills the combo box, refreshes the wired
        // designer and applies enablement, in that order. Enablement comes last because it reads
        // the current template.
        descriptionTemplates = getWiring().getDataModel().getModelDataSet().getDescriptionTemplates();
        setComponentLists();
        updateWiredComponents();
        setComponentStates();
    }

    @Override
    public void exit()
    {
    }

	@Override
	protected void setupPanel()
	{
	  	//Setup tool bar
    	JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setOrientation(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);
                
        // create the edit area panel
        JLabel templateLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Template"), 60, 24, JLabel.RIGHT, false);
        // Starts empty and is filled with LocalTemplate wrappers by setComponentLists. The panel
        // listens to it, so a selection arrives in actionPerformed.
        templateComboBox = ComponentFactory.createFixedSizeComboBox(300, 24, new Vector());
        templateComboBox.setRenderer(new TemplateListCellRenderer());
        templateComboBox.addActionListener(this);

        AddTemplateDialogButton addButton = new AddTemplateDialogButton(getApplication());
        // Sizes the add button to 24 by 24. Its dialog is built in createDialog and handled in
        // closedDialog below.
        ComponentFactory.createFixedSizeButton(addButton, 24, 24);
        
        deleteButton = new JButton(new DeleteAction(getApplication().getImage(UIConstants.CANCEL_SMALL)));
        deleteButton.setToolTipText(getApplication().getLocalName("Delete template"));
        ComponentFactory.createFixedSizeButton(deleteButton, 24, 24);
        
        toolBar.add(templateLabel);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(templateComboBox);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(addButton);
        toolBar.add(deleteButton);
        	
        // create the TemplateDesigner panel
        TemplateDesigner templateDesigner = new TemplateDesigner(getApplication(), getModule(), 50100, getWiring());
        // Registering the designer with the wiring lets updateWiredComponents refresh it after the
        // current template changes.
        addWiredComponent(templateDesigner, templateDesigner.getBaseComponentId());
        
        Vector components = new Vector();
        components.add(addButton);
        components.add(deleteButton);
        components.add(templateDesigner);
        setPanelComponents(components);
        
        // create the description panel    	
        JPanel descriptionPanel = new JPanel(new BorderLayout(2,5));
        descriptionPanel.add(ComponentFactory.createLeftPanel(toolBar), BorderLayout.NORTH);
        descriptionPanel.add(templateDesigner, BorderLayout.CENTER);

        add(ComponentFactory.createRA(2, 5), BorderLayout.NORTH);
        add(descriptionPanel, BorderLayout.CENTER);
    }
    
	@Override
	protected void setComponentLists()
	{
        List<DescriptionTemplate> templates = descriptionTemplates.getTemplates();
        
        // ensure we have the default at the top of the list
        String defaultTemplateName = "<Default>";
        DescriptionTemplate defaultTemplate = createDescriptionTemplate(defaultTemplateName);
        // The default entry is detected with contains, which depends on DescriptionTemplate
        // equality matching a freshly built template of the same name. If the default is missing
        // it is inserted at index 0.
        if (!templates.contains(defaultTemplate))
        {
            templates.add(0, defaultTemplate);
        }
        
        // reset the selection if the current template is no longer in the list
        int selectedIndex = templateComboBox.getSelectedIndex();
	    // The previous index is kept unless it is out of range; in that case it falls back to the
	    // current template, or to 0, the default entry, if the current template is missing.
	    if (selectedIndex < 0 || selectedIndex >= templates.size())
	    	selectedIndex = Math.max(templates.indexOf(descriptionTemplates.getCurrentTemplate()), 0);

        // load the combo box
        Vector<LocalTemplate> templateList = new Vector<LocalTemplate>();
        // Every item is wrapped in a LocalTemplate, and actionPerformed relies on that when it
        // casts the selection.
        for (DescriptionTemplate template : templates)
        {
            templateList.add(new LocalTemplate(template));
        }
        templateComboBox.setVector(templateList);
        // For example, if a delete leaves three entries while index 3 was selected, the index is
        // out of range. It then becomes the current template's position, or 0 when indexOf returns
        // -1 for a template that is missing.
        templateComboBox.setSelectedIndex(selectedIndex);
	}

    @Override
    protected void setComponentStates()
    {
    	// Without the lock held by this user, the whole panel is disabled and the delete rule is
    	// not evaluated.
    	if (!subComponent.isComponentLockedByMe())
	    {
    		setEnabled(false);
    		return;
	    }
    	setEnabled(true);
        String defaultTemplateName = "<Default>";
        DescriptionTemplate defaultTemplate = new DescriptionTemplate(defaultTemplateName);
        // Delete is blocked for the default entry. The check compares the current template with a
        // new "<Default>" template, so it depends on DescriptionTemplate equality.
        deleteButton.setEnabled(!descriptionTemplates.getCurrentTemplate().equals(defaultTemplate));
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(templateComboBox))
        {
            //Make the selected template the current one
            LocalTemplate selectedItem = (LocalTemplate)templateComboBox.getSelectedItem();
            descriptionTemplates.setCurrentTemplate((DescriptionTemplate)selectedItem.getKey());
            
            // States are set first so the delete button matches the new template, and then the
            // designer is refreshed to show that template.
            setComponentStates();
            updateWiredComponents();
        }
        else
        {
            super.actionPerformed(e);
        }
    }
    
    public DescriptionTemplates getDescriptionTemplates()
    {
    	// Returns null until enter has loaded the templates.
    	return descriptionTemplates;
    }
    
    private class TemplateListCellRenderer extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // DefaultListCellRenderer returns itself, a JLabel, so the cast holds. The default
            // text and selection colours are kept, and only the subcomponent's icon is added to
            // every entry.
            JLabel c = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            c.setIcon(subComponent.getImageIcon());
            return c;
        }
    }
    
    private class LocalTemplate extends LocalObject
	{
	    public LocalTemplate(Object key)
	    {
	        super(DescriptionTemplatePanel.this.getApplication(), key);
	    }

	    @Override
	    public String toString()
	    {
	        // The stored "<Default>" name is shown as the localized word wrapped in angle
	        // brackets. Any other template shows its own text.
	        if ((getKey().toString()).equals("<Default>"))
            {
                return ("<" + DescriptionTemplatePanel.this.getApplication().getLocalName("Default") + ">");
            }
            else
            {
                return getKey().toString();
            }
	    }
	}
    
    private class DeleteAction extends AbstractAction
    {
        public DeleteAction(Icon icon)
        {
            super(null, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Acts on the current template, which cannot be the default here because
            // setComponentStates disables this button for the default.
            DescriptionTemplate template = getDescriptionTemplates().getCurrentTemplate();
            
            // ask if they want to delete
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                    getApplication().getLocalName("Are you sure you want to delete") + "\n" + template.getTemplateId() + getApplication().getLocalName("?"),
                    getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION)
            {
                return;
            }
            
            // The template is removed from the template list, added to the deletes list and
            // flagged changed. setComponentLists then rebuilds the combo box, restores the default
            // if it is missing and resets a selection left out of range.
            getDescriptionTemplates().getTemplates().remove(template);
            getDescriptionTemplates().getTemplateDeletes().add(template);
            getDescriptionTemplates().setChanged(true);
            getWiring().updateObject(9999, null);
            setComponentLists();
        }
    }
    
    private class AddTemplateDialogButton extends StdDialogButton
    {
    	TemplateNameDialog nameDialog;
    	
        public AddTemplateDialogButton(Application application)
        {
            super(application, application.getImage(UIConstants.ADD_SMALL), "Add a new template");
        }

        @Override
        public StdDialog createDialog()
        {
        	// The dialog receives the templates in a new Vector, so adding to or removing from
        	// that Vector leaves the template list itself unchanged.
        	Vector<DescriptionTemplate> existingTemplates = new Vector<DescriptionTemplate>();
        	existingTemplates.addAll(getDescriptionTemplates().getTemplates());
            nameDialog = new TemplateNameDialog(getApplication(), this, existingTemplates); 
            return nameDialog;
        }

        @Override
        public void closedDialog(StdDialog.Status status)
        {
            //If they closed or cancelled the dialog
            if (status.getCode() != StdDialog.ST_OK)	return;
            
            // New templates get the same one-cell layout as the default entry.
            DescriptionTemplate newTemplate = createDescriptionTemplate(nameDialog.getName());
            getDescriptionTemplates().getTemplates().add(newTemplate);
            // The list is sorted by DescriptionTemplate's natural ordering before the combo box is
            // reloaded from it.
            Collections.sort(getDescriptionTemplates().getTemplates());

            //Update combobox with new template
            Vector<LocalTemplate> templateList = new Vector<LocalTemplate>();
            for (DescriptionTemplate template: getDescriptionTemplates().getTemplates())
            {
                templateList.add(new LocalTemplate(template));
            }
            templateComboBox.setVector(templateList);
            // The new item is selected through a fresh LocalTemplate wrapper, so finding the match
            // relies on LocalObject equality by key.
            templateComboBox.setSelectedItem(new LocalTemplate(newTemplate));
            getDescriptionTemplates().setChanged(true);
            DescriptionTemplatePanel.this.getWiring().updateObject(9999, null);
        }
    }
    
    /**
     * Builds a template with one row and one column: row height 90, column width 500 and cell type
     * 1, marked as changed. It is used both for the default entry and for templates added through
     * the dialog.
     */
    private DescriptionTemplate createDescriptionTemplate(String name)
    {
        DescriptionTemplate template = new DescriptionTemplate(name, new TemplateDefinition(1,1));
        template.getTemplateDefinition().getRow(0).setRowHeight(90);
        template.getTemplateDefinition().getRow(0).getCell(0).setCellType(1);
        template.getTemplateDefinition().getColumn(0).setColumnWidth(500);
        template.setChanged(true);
        return template;
    }
    
    /**
     * Name prompt for new templates, built on DuplicateDialog and given the existing templates.
     */
    private class TemplateNameDialog extends DuplicateDialog
    {
    	public TemplateNameDialog(Application application, Component centerOnComponent, Vector<DescriptionTemplate> existingTemplates)
    	{
            super(application.getAppFrame(), application, centerOnComponent, null, "", null, 80, existingTemplates);
    	}
    	
        @Override
        protected JPanel createPanel()
        {
            // name label stuff
            JLabel nameLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Template Name"), 100, 20, JLabel.RIGHT, false);

            // name text stuff
            LimitedTextField duplicateObjectIdTF = new LimitedTextField(30);
            // The character limit comes from maxIDLength, which DuplicateDialog holds.
            duplicateObjectIdTF.setMaxChars(maxIDLength);
            ComponentFactory.createFixedSizeComponent(200, 20, duplicateObjectIdTF);
            setDuplicateObjectIdTF(duplicateObjectIdTF);

            // create the panel and center it
            JPanel namePanel = new JPanel();
        	namePanel.add(nameLabel);
        	namePanel.add(duplicateObjectIdTF);
	
            // The button state is set once for the empty field, and the document listener
            // registered next keeps it in step with typing.
            setButtonState();
            getDuplicateObjectIdTF().getDocument().addDocumentListener(this);
            return namePanel;
        }
        
        @Override
        public String getName()
        {
        	// Returns the text entered as the object id. closedDialog uses it as the new
        	// template's name.
        	return getDuplicateObjectId();
        }
    }

}
