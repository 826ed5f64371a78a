/*
 * Shows the capital projects of one element as table rows and adds a sixth column for choosing
 * each project's description template from a shared combo box. updateComponentFromModel pulls the
 * element from the wiring under this component's id, rebinds the rows and restores the selection,
 * then refills the template combo and reapplies column 0 settings. Every edit made through
 * setValueAt pushes the element back to the wiring via updateModelFromComponent. When the plan is
 * in add-in mode for projects, inserting and appending rows and editing the ID column are all
 * blocked. Users not on standard security are checked against their own add and delete project
 * permissions.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Projects;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemsTableModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemsTableModelParent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ProjectsTableModel extends ElementItemsTableModel implements WiredComponent
{
	private CapitalPlanDataModel capPlanDataModel;
	private int id;
	private WiredDataModel wiring;
	/**
	 * Single combo box behind every column 5 editor; its items are replaced on each
	 * updateComponentFromModel, so all editors see the current template list.
	 */
	private SearchableComboBox templates;
	
	public ProjectsTableModel(Application application, 
							  CapitalPlanDataModel capPlanDataModel,
							  Module module,
							  ElementItemsTableModelParent elementItemsTableModelParent,
							  int id,
							  WiredDataModel wiring)
	{	
		super(application, capPlanDataModel.getModelAdminDataModel(), module, elementItemsTableModelParent, false);
		this.capPlanDataModel = capPlanDataModel;
		this.id = id;
		this.wiring = wiring;
		
		// Starts with no items; the template labels are only filled in by
		// updateComponentFromModel.
		templates = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector<LocalString>());
	}
	
	@Override
	public void updateModelFromComponent() 
	{
		// Publishes the whole current element, not just the edited row, under this component's id.
		wiring.updateObject(getBaseComponentId(), getElement());
	}
	
	@Override
	public void updateComponentFromModel() 
	{
		Object o = wiring.getObject(getBaseComponentId());
		
		// Any other object leaves the rows as they are, but the template list and column 0 setup
		// below still run.
		if(o instanceof Element)
		{
			Element element = (Element)o;
			
			// Clears the created-with-add-in flag on every incoming project, which ends the lock
			// bypass that isCellEditable grants to such projects.
			for(ElementItem item : element.getElementItems())
				if(item instanceof CapitalProject)
					((CapitalProject)item).getCapitalProjectInfo().setCreatedWithAddIn(false);
			
			// Read before setElement and fireTableDataChanged reset the rows, so the same item can
			// be found again afterwards.
			ElementItem currentSelection = getElementItem(getBaseTable().getSelectedRow());
			
			setElement(element);
			fireTableDataChanged();
			
			// Reselects only when the old item belongs to the reloaded element and is still in its
			// item list.
			if(currentSelection != null && getElement().equals(currentSelection.getElement()))
			{
				int i = getElementItems().indexOf(currentSelection);
				if(i >= 0)
					getBaseTable().setRowSelectionInterval(i, i);
			}
		}
		
		Vector<LocalString> templateLabels = new Vector<LocalString>();
				
		for(DescriptionTemplate template : capPlanDataModel.getModelDataSet().getDescriptionTemplates().getTemplatesInit())
		{
			String label = template.getTemplateId();
			LocalString localString = new LocalString(getApplication(), label);
			// A template id of "<Default>", in any letter case, is shown as is; every other id is
			// translated.
			localString.setTranslate(!label.equalsIgnoreCase("<Default>"));
			
			templateLabels.add(localString);
		}		
	
		templates.setVector(templateLabels);
		
		// Column 0 editor, renderer and width are reapplied on each refresh; a null editor or
		// renderer, or a negative width, keeps the current setting.
		TableColumn tc = getBaseTable().getColumnModel().getColumn(0);
		
		TableCellEditor ce = getColumnEditor(0);
		if(ce != null)
			tc.setCellEditor(ce);
		
		TableCellRenderer crd = getColumnRenderer(0);
		if(crd != null)
			tc.setCellRenderer(crd);		
		
		int colWidth = getPreferredColumnWidth(0);
		if(colWidth >= 0)
		{
			tc.setMinWidth(0);
			tc.setPreferredWidth(colWidth);
		}
		
		// Table width is the sum of columns 0, 1 and 5, where column 5 always contributes 80.
		int preferredWidth = getPreferredColumnWidth(0) + getPreferredColumnWidth(1) + getPreferredColumnWidth(5);
				
		getBaseTable().setPreferredWidth(preferredWidth);
		
	}
	
	@Override
	public WiredDataModel getDataModel() 
	{
		return wiring;
	}
	
	@Override
	public int getBaseComponentId() 
	{
		return id;
	}	
	
	@Override
	public JComponent getBaseComponent() 
	{	
		return getBaseTable();
	}
	
	@Override
	public TableCellEditor getColumnEditor(int columnIndex)
	{
		// A new editor is built on each call, but each one wraps the same templates combo box.
		if (columnIndex == 5)
			return new DefaultCellEditor(templates);
		
		return super.getColumnEditor(columnIndex);
	}
	
	@Override
	public TableCellRenderer getColumnRenderer(int col)
	{
		// No custom renderer, so the table's default renderer shows the template id string from
		// getValueAt.
		if(col == 5)
			return null;
		
		return super.getColumnRenderer(col);
	}
	
	@Override
	public int getColumnCount() 
	{
		// Columns other than 0 and 5 take their names, values and widths from the base model.
		return 6;
	}
	
	@Override
	public int getPreferredColumnWidth(int columnIndex) 
	{
		if (columnIndex == 5)
			return 80;
		
		return super.getPreferredColumnWidth(columnIndex);
	}
	
	@Override
	public String getColumnName(int columnIndex) 
	{
		if (columnIndex == 0)
			return getApplication().getLocalName("Project\nID");
		
		if (columnIndex == 5)
			return getApplication().getLocalName("Description\nTemplate");
		
		return super.getColumnName(columnIndex);
	}	
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{	
		// In add-in mode the project ID column is never editable, whatever the lock state.
		if (capPlanDataModel.isUIAddInForProject() && columnIndex == 0)
			return false;		
		
		boolean bypasslocktest = false;
		
		if(capPlanDataModel.isUIAddInForProject())
		{	
			CapitalProject cp = getCapitalProject(rowIndex);
			
			// The lock test is skipped only for projects flagged as created with the add-in, and
			// only for the name-related column 1 and the template column 5.
			if(cp != null && cp.getCapitalProjectInfo().isCreatedWithAddIn() && (columnIndex == 1 || columnIndex == 5))
				bypasslocktest = true;
		}		
		
		// the description template column follows the editability of column 1
		if(columnIndex == 5)
			return super.isCellEditable(rowIndex, 1, bypasslocktest);
		else
			return super.isCellEditable(rowIndex, columnIndex, bypasslocktest);
	}
	
	// return the current user of the capital plan model
	private CapitalPlanUser getCapitalPlanUser()
	{
		return capPlanDataModel.getModelDataSet().getUsers().getCurrentUser();
	}
	
	// if the user uses standard security defer to it, otherwise test the user permission for adding capital projects
	@Override
	protected boolean canCreateItems()
	{
		// Standard security users get the base rule; all others depend only on their add-projects
		// permission.
		if(getCapitalPlanUser().isUseStandardSecurity())
			return super.canCreateItems();
		else
			return getCapitalPlanUser().isCanAddProjects();
	}	
	
		
	public CapitalProject getCapitalProject(int rowIndex)
	{
		// Returns null for rows that have no item or hold an item that is not a CapitalProject.
		ElementItem ei = getElementItem(rowIndex);
		if (ei != null && ei instanceof CapitalProject)
			return (CapitalProject)ei;
		else 
			return null;
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		CapitalProject cp = getCapitalProject(rowIndex);
		// Rows without a project are ignored and nothing is pushed to the wiring.
		if(cp == null)
			return;		
		
		if(columnIndex == 5) // description template column
		{
			// A value that is not a LocalString, such as a null from the editor, changes no
			// template but still triggers the wiring update below.
			if(value instanceof LocalString)
			{
				String templateId = ((LocalString)value).getKey();
				cp.getCapitalProjectInfo().setDescriptionTemplate(templateId);
				// Besides setting the id, the project is flagged so the template change can be
				// told apart from other edits.
				cp.setDescriptionTemplateChanged(true);
				
				setDirty(cp);	
			}
			
			updateModelFromComponent();
		}
		else
		{
			super.setValueAt(value, rowIndex, columnIndex);
			
			updateModelFromComponent();
		}			
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		CapitalProject cp = getCapitalProject(rowIndex);
		if(cp == null)
			return null;
		
		if(columnIndex == 5)
		{
			String templateId = cp.getCapitalProjectInfo().getDescriptionTemplate();
			return templateId;
		}
		else
			return super.getValueAt(rowIndex, columnIndex);			
	}	
	
	@Override
	public boolean canInsertRowAbove(int row)
	{
		// Add-in mode forbids row insertion above or below any row.
		if(capPlanDataModel.isUIAddInForProject())
			return false;
		else
			return super.canInsertRowAbove(row);
	}
	
	@Override
	public boolean canInsertRowBelow(int row)
	{
		if(capPlanDataModel.isUIAddInForProject())
			return false;
		else
			return super.canInsertRowBelow(row);
	}	
	
	@Override
	protected boolean canDeleteElementItem(ElementItem ei)
	{
		// Cleared on every delete check, before and regardless of the permission outcome.
		ei.setCriticalDependencies(false);
				
		if(getCapitalPlanUser().isUseStandardSecurity())
			return super.canDeleteElementItem(ei);
		else
			return getCapitalPlanUser().isCanDeleteProjects();
	}	
	
	@Override
	public boolean shouldAppend(int row, int col)
	{
		// Add-in mode also stops the table from appending new rows.
		if(capPlanDataModel.isUIAddInForProject())
			return false;

		boolean ret  = super.shouldAppend(row, col);
		
		return ret;
	}
	
	@Override
	public void setDirty(ElementItem ei)
	{
		super.setDirty(ei);
		
		// Each dirty item also marks the project collection changed, the whole plan dirty and the
		// view selection list for reload.
		capPlanDataModel.getModelDataSet().getCapitalProjects().setChanged(true);
		capPlanDataModel.setDirty();
		capPlanDataModel.setReloadViewSelectionList(true);
	}
	
	@Override
	public ElementItem createElementItem(int row)
	{
		ElementItem item = super.createElementItem(row);

		// Wrapping the base item means each row created here is a CapitalProject, which
		// getCapitalProject and the column 5 code rely on.
		return new CapitalProject(item);
	}	
	
	// return the currently selected project or null if no project selected
	public CapitalProject getSelectedProject()
	{
		// Returns null when no row is selected or the selected item is not a project.
		ElementItem item = getElementItem(getBaseTable().getSelectedRow());
		if(item != null && item instanceof CapitalProject)
			return (CapitalProject)item;
		else
			return null;
	}
	
}
