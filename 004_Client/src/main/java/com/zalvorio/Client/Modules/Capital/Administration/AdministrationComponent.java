/*
 * Builds the capital plan administration screen as three task pane groups (system, model and
 * project administration), each filled with its own sub components. On entry, the user's capital
 * plan role decides which groups are enabled. Every sub component shares this component's
 * application, module and data model. Menu actions and the module enter and exit hooks do nothing
 * here.
 */
package com.zalvorio.Client.Modules.Capital.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Archiving.ArchivingSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Attributes.AttributesSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Attributes.AttributesTemplateSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ChartTemplateSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Description.DescriptionSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Description.DescriptionTemplateSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Events.EventsSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks.GalleryLinksSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Mapping.MappingSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Priorities.PrioritiesSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Priorities.PrioritiesTemplateSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectDetailsSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectsSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Rollover.RolloverSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Tasks.TasksSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Users.UsersSubComponent;
import com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AdministrationComponent extends CapitalPlanComponentBase {
	/**
	 * The three groups are kept as fields so that enter can enable or disable each one by role
	 * after initialize has built them.
	 */
	private JXTaskPaneGroup systemAdmin;
	private JXTaskPaneGroup modelAdmin;
	private JXTaskPaneGroup projectAdmin;

	public AdministrationComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dm) {
		super(application, module, dm, new BorderLayout());
	}

	public void initialize() {
		// The base initialize runs first. The groups are then created one at a time, and each sub
		// component is added to the group created just before it.
		super.initialize();

		systemAdmin = addTaskPaneGroup("System Administration", getApplication().getImage(UIConstants.APP_SYSADMIN_SMALL));

		addSubComponent(new MappingSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), systemAdmin);
		addSubComponent(new UsersSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), systemAdmin);
		addSubComponent(new RolloverSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				systemAdmin);
		addSubComponent(new ArchivingSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				systemAdmin);

		modelAdmin = addTaskPaneGroup("Model Administration", getApplication().getImage(UIConstants.MODEL_COMPONENTS_SMALL));

		addSubComponent(new DescriptionTemplateSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				modelAdmin);
		addSubComponent(new AttributesTemplateSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				modelAdmin);
		addSubComponent(new PrioritiesTemplateSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				modelAdmin);
		addSubComponent(new ChartTemplateSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				modelAdmin);

		// Project details are placed in the model administration group, so they follow the model
		// role limit rather than the project one.
		addSubComponent(new ProjectDetailsSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				modelAdmin);

		// Project-level screens form the widest group, which enter enables for roles up to 2.
		projectAdmin = addTaskPaneGroup("Project Administration", getApplication().getImage(UIConstants.PROJECT_SMALL));

		addSubComponent(new ProjectsSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				projectAdmin);
		addSubComponent(new DescriptionSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				projectAdmin);
		addSubComponent(new AttributesSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				projectAdmin);
		addSubComponent(new PrioritiesSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				projectAdmin);
		addSubComponent(new GalleryLinksSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()),
				projectAdmin);
		addSubComponent(new EventsSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), projectAdmin);
		addSubComponent(new TasksSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), projectAdmin);
	}

	public String getDisplayName() {
		// The shown name is localized, while getId below always returns the fixed key.
		return getApplication().getLocalName("Administration");

	}

	public String getId() {
		return "Administration";
	}

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.APP_SYSADMIN);
	}

	/**
	 * No menu actions are handled by this component.
	 */
	public void menuSelected(ActionEvent e, int actionId) {

	}

	public void endEditing() {
		return;
	}

	public void enterModule() {
	}

	public void exitModule() {
	}

	public void enter() {
		// The base enter runs before the role check, so any enabling it does is overridden here.
		super.enter();
		// The check is skipped when the current user name is empty or only spaces, which leaves
		// the groups enabled or disabled as they already were.
		if (!getDataModel().getModelDataSet().getUsers().getCurrentUser().getUser().getUserName().trim().equals("")) {
			// For example, role 1 disables System Administration but enables Model and Project
			// Administration. Role 0 enables all three, and any role above 2 enables none.
			int role = getDataModel().getCapitalPlanRole();

			// lower role values grant wider access
			setGroupEnabled(systemAdmin, role <= 0);
			setGroupEnabled(modelAdmin, role <= 1);
			setGroupEnabled(projectAdmin, role <= 2);
		}
	}

	public void exit() {
		// Leaving the component changes no group state, so the role-based enabling is only redone
		// on the next enter.
		super.exit();
	}
}
