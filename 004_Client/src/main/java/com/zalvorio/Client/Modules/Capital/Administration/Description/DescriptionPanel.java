/*
 * Shows and edits a capital project's description for each year in a template editor wired under
 * id 50200, inside a project selector panel whose toolbar also gets a duplicate button. When the
 * model reports a project or year change, the panel ends editing, reloads project info if workflow
 * locking is on, refreshes the editor and recomputes which controls are enabled. On entry, and
 * when the project changes, the panel may jump to the first year that has a valid description. It
 * keeps the year it left in exitYear so that exit can restore it. The duplicate button copies
 * description cells from a year picked in a dialog into the current year.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Description;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.CopyYearDialog;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.UIShared.Template.Editor.TemplateEditor;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DescriptionPanel extends ProjectSelectorPanel
{
	private TemplateEditor templateEditor;
	private JButton        copyButton;
	/**
	 * Holds the year that was current before switchToFirstValidDescription jumped away, or null
	 * when no jump is pending. exit restores this year, and enter or a user year change clears it.
	 */
	private Year		   exitYear;
	
	public DescriptionPanel(Application application, AdministrationWiredDataModel wiring, Module parentModule)
	{
		super(application, wiring, parentModule);
		getToolBar().add(Box.createHorizontalStrut(2));
		getToolBar().add(createCopyButton());
	}
	
	private JButton createCopyButton()
	{
		// This is an icon-only 24 by 24 button. Its clicks come back to this panel's
		// actionPerformed, which tells it apart from other controls by the event source.
		copyButton = ComponentFactory.createFixedSizeButton("", getApplication().getImage(UIConstants.DUPLICATE_SMALL), 24, 24);
		copyButton.setToolTipText(getApplication().getLocalName("Duplicate Descriptions"));
		copyButton.addActionListener(this);
		return copyButton;
	}
	
	@Override
	protected void setupPanel()
	{
        super.setupPanel();
    
        // create the template editor
        templateEditor = new TemplateEditor(getApplication(), 50200, getWiring());
        // Registers the editor with the wiring under its own base id, so that wiring updates can
        // reach it.
        addWiredComponent(templateEditor, templateEditor.getBaseComponentId());
        add(templateEditor, BorderLayout.CENTER);
    }
    
    @Override
    protected void setComponentStates()
    {
        super.setComponentStates();

        // The editor and the duplicate button share one rule. Each is enabled only when the
        // current project is editable, the current year is not the placeholder year, and the
        // project details are not locked by an attribute.
        templateEditor.setEnabled(getDataModel().canEditDataCurrentProject() && !getDataModel().getCurrentYear().equals(Year.placeHolderYear) &&
        		 				  !getDataModel().isProjectDetailsLockedByAttribute());
        						  
        copyButton.setEnabled(getDataModel().canEditDataCurrentProject() && !getDataModel().getCurrentYear().equals(Year.placeHolderYear) && 
        					  !getDataModel().isProjectDetailsLockedByAttribute());
    }

    @Override
    public void updateWiredComponents()
    {
    	// With workflow locking on, project info is reloaded before the wired components refresh,
    	// so they show the newly loaded project data.
    	if (getDataModel().getModelDataSet().getMapping().isLockComponentsForWorkflowContext())
    	{
    		// locked mode
        	getDataModel().loadProjectInfo(getDataModel().getCurrentProject());	
    	}
        super.updateWiredComponents();
    }

    @Override
    public void dataModelChanged(ActionEvent e)
    {
        if (e.getActionCommand().equalsIgnoreCase("prior-project"))
        {
       		templateEditor.endEditing();
        }
        // A project change and a year change both put different description cells in front of the
        // user. Each one ends editing, reloads in locked mode and refreshes the editor, and only
        // the final steps differ by event. Commands are matched without regard to case.
        if (e.getActionCommand().equalsIgnoreCase("current-project") ||
            e.getActionCommand().equalsIgnoreCase("current-year"))
        {
       		templateEditor.endEditing();
        
        	if (getDataModel().getModelDataSet().getMapping().isLockComponentsForWorkflowContext())
        	{
        		// locked mode
            	getDataModel().loadProjectInfo(getDataModel().getCurrentProject());	
        	}
        	
        	getWiring().updateWiredComponent(50200);
    		if (e.getActionCommand().equalsIgnoreCase("current-project"))
    		{
    			// switch to the first valid description tab when project changes
    			this.switchToFirstValidDescription();
    		}
    		if (e.getActionCommand().equalsIgnoreCase("current-year"))
    		{
    			// reset exitYear when the year changes
    			exitYear = null;
    		}
        	// Enablement is recomputed last, after any jump to another year, so it is checked
        	// against the year that ends up current.
        	setComponentStates();
        }
    }
    
    /**
     * Looks up the first description year, starting from exitYear when a jump is pending and
     * otherwise from the current year, and moves the model there. For example, with current year
     * A, no pending exitYear, and a lookup that returns B, which is one of the model's years: the
     * current year becomes B, wired component 99100 is refreshed, and exitYear becomes A. A lookup
     * that returns A, or a year outside the model, changes nothing.
     */
    public void switchToFirstValidDescription()
    {
    	CapitalProject  project = getDataModel().getCurrentProject();
    	Year			year    = getDataModel().getCurrentYear();
    	// Starting from exitYear anchors the search on the year the user was on before an earlier
    	// jump, not on a year this method chose itself.
    	Year			valid   = project.getCapitalProjectInfo().getProjectDescriptionInfo().getFirstDescription(exitYear != null ? exitYear : year);
    	
		if (valid.equals(year))
		{
			// current description is valid
			return;
		}
		
		// skip if the valid description year is not part of the model
		if (!getDataModel().getModelDataSet().getYears().contains(valid))
		{
			return;
		}
		
		// current year is not valid as description year, jump to valid description tab
		getDataModel().setCurrentYear(valid);
		getWiring().updateWiredComponent(99100);
		
		// Assigned after setCurrentYear on purpose. If that call raises a current-year event,
		// dataModelChanged clears exitYear, and assigning afterwards keeps the saved year.
		exitYear = year;
    }
    
    @Override
    public void enter()
    {
    	
    	if (getDataModel().getModelDataSet().getMapping().isLockComponentsForWorkflowContext())
    	{
    		// locked mode
        	getDataModel().loadProjectInfo(getDataModel().getCurrentProject());	
    	}
        super.enter();
        
        // Cleared before the lookup so the search starts from the current year, not from a year
        // left over from an earlier visit.
        exitYear = null;
        switchToFirstValidDescription();
    }
    
    @Override
    public void exit()
    {
        // Editing ends before the year is restored, so an open edit is not carried over onto a
        // different year.
        templateEditor.endEditing();
        
        // exitYear is only set when this panel jumped years, so a year the user picked directly is
        // left as it is.
        if (exitYear != null)
        {
        	// restore the year that was current before switching
        	getDataModel().setCurrentYear(exitYear);
        }
        
        super.exit();
    }
    
    public void endEditing()
    {
        templateEditor.endEditing();
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(copyButton))
        {
            // Editing ends first so the copy works on cells with no edit still open in the editor.
            endEditing();
            copyDescription();
        }
        else
        {
            super.actionPerformed(e);
        }
    }

    private void copyDescription()
    {
       	if (!canDuplicateDescription()) return;
       	
        try
        {
            // get parameters from user
            CopyYearDialog dlg = new CopyYearDialog(getApplication().getAppFrame(), getApplication(), copyButton, getDataModel());
            // Any status other than OK, including a closed dialog, abandons the copy. These early
            // returns come before the wait cursor is set, so nothing needs resetting.
            if (dlg.getStatus().getCode() != CopyYearDialog.ST_OK)
            {
                return;
            }
            getApplication().repaintAppPanelNow();

    		// check for existing descriptions in the target year
    		Year targetYear = getDataModel().getCurrentYear();
    		// The target is always the current year; the dialog only supplies the source year.
    		List<TemplateCell> targetUserCells = getDataModel().getCurrentProject().getCapitalProjectInfo().getProjectDescriptionInfo().getDescriptionUserCells(targetYear);
    		// If the target already has user cells, the user must confirm. On yes the list is
    		// emptied and then refilled below, so the copy replaces the cells rather than
    		// appending to them.
    		if (targetUserCells.size() > 0)
    		{
                // ask if they want to overwrite
                int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                	getApplication().getLocalName("Are you sure you want to overwrite the descriptions?"),
                	getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
                if (ret != JOptionPane.YES_OPTION)
                {
                    return;
                }
                targetUserCells.clear();
    		}
    		   
            // message stuff
            getApplication().setMessageBarMessage("Duplicating Description...");
            getApplication().setCursorWait();
      
            // get source cells
            List<TemplateCell> sourceUserCells = getDataModel().getCurrentProject().getCapitalProjectInfo().getProjectDescriptionInfo().getDescriptionUserCells(dlg.getSourceYear());
           
            // copy the cells to the new year description
        	for (TemplateCell cell : sourceUserCells)
        	{
        		// Each cell is cloned so the source and target years hold separate cell objects.
        		targetUserCells.add(cell.cloneCell());
        	}
        	// Stores the refilled list under the target year in the project's description cell
        	// map.
        	getDataModel().getCurrentProject().getCapitalProjectInfo().getDescriptionUserCellsMap().put(targetYear, targetUserCells);
           	
           // notify components and editors
        	getWiring().updateObject(50200, "");
        	// update editors
            templateEditor.updateComponentFromModel();
        }
        catch (Exception ex)
        {
            // A failure is only printed. The cursor and message bar resets below still run after
            // both success and failure.
            ex.printStackTrace();
        }
        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();
    }
 
    /**
     * At least two model years are needed, because a single year leaves no other year to copy
     * from.
     */
    private boolean canDuplicateDescription()
    {
    	return (getDataModel().getModelDataSet().getYears().size() > 1);
    }
}
