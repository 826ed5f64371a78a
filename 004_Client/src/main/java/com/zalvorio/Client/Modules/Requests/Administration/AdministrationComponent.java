/*
 * Builds the request module's administration screen as three task-pane groups (system, model and
 * request administration), each filled with sub-components that share this component's
 * application, module and data model. The group fields set by initialize are read again by enter,
 * so initialize is expected to run before the first enter. On enter, when the current user name is
 * not blank, the data model's role number decides which groups are enabled. The menu, editing and
 * module hooks do nothing here.
 */
package com.zalvorio.Client.Modules.Requests.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Attributes.AttributesSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Description.DescriptionSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Events.EventsSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks.GalleryLinksSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Tasks.TasksSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Archiving.ReqArchivingSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Attributes.ReqAttributesTemplateSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Chart.ReqChartTemplateSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Description.ReqDescriptionTemplateSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Mapping.MappingSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Priorities.ReqPrioritiesSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Priorities.ReqPrioritiesTemplateSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Requests.RequestDetailsSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Requests.RequestsSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Rollover.ReqRolloverSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Users.ReqUsersSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestComponentBase;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AdministrationComponent extends RequestComponentBase
{
	/**
	 * Kept as fields because enter enables or disables these same groups after initialize has
	 * built them.
	 */
	private JXTaskPaneGroup systemAdmin, modelAdmin, requestAdmin;

	public AdministrationComponent(Application application, RequestModule module, RequestDataModel dm)
	{
		super(application, module, dm, new BorderLayout());
	}

	public void initialize()
	{
		// The base setup runs first, before any task-pane group or sub-component is added.
		super.initialize();

		// Each addSubComponent call below attaches a new sub-component to the group returned here,
		// so a sub-component belongs to the group created just before it.
		systemAdmin = addTaskPaneGroup("System Administration", getApplication().getImage(UIConstants.APP_SYSADMIN_SMALL));
		addSubComponent(new MappingSubComponent(getApplication(), getModule(), getDataModel()), systemAdmin);
		addSubComponent(new ReqUsersSubComponent(getApplication(), getModule(), getDataModel()), systemAdmin);
		addSubComponent(new ReqRolloverSubComponent(getApplication(), getModule(), getDataModel()), systemAdmin);
		addSubComponent(new ReqArchivingSubComponent(getApplication(), getModule(), getDataModel()), systemAdmin);

		modelAdmin = addTaskPaneGroup("Model Administration", getApplication().getImage(UIConstants.MODEL_COMPONENTS_SMALL));
		addSubComponent(new ReqDescriptionTemplateSubComponent(getApplication(), getModule(), getDataModel()), modelAdmin);
		addSubComponent(new ReqAttributesTemplateSubComponent(getApplication(), getModule(), getDataModel()), modelAdmin);
		addSubComponent(new ReqPrioritiesTemplateSubComponent(getApplication(), getModule(), getDataModel()), modelAdmin);
		addSubComponent(new ReqChartTemplateSubComponent(getApplication(), getModule(), getDataModel()), modelAdmin);
		addSubComponent(new RequestDetailsSubComponent(getApplication(), getModule(), getDataModel()), modelAdmin);

		// This group mixes capital-plan sub-components (description, attributes, gallery links,
		// events, tasks) with request-specific ones; all of them receive the request module and
		// request data model.
		requestAdmin = addTaskPaneGroup("Request Administration", getApplication().getImage(UIConstants.REQUEST_SMALL));
		addSubComponent(new RequestsSubComponent(getApplication(), getModule(), getDataModel()), requestAdmin);
		addSubComponent(new DescriptionSubComponent(getApplication(), getModule(), getDataModel()), requestAdmin);
		addSubComponent(new AttributesSubComponent(getApplication(), getModule(), getDataModel()), requestAdmin);
		addSubComponent(new ReqPrioritiesSubComponent(getApplication(), getModule(), getDataModel()), requestAdmin);
		addSubComponent(new GalleryLinksSubComponent(getApplication(), getModule(), getDataModel()), requestAdmin);
		addSubComponent(new EventsSubComponent(getApplication(), getModule(), getDataModel()), requestAdmin);
		addSubComponent(new TasksSubComponent(getApplication(), getModule(), getDataModel()), requestAdmin);
	}

	public String getDisplayName()
	{
		// The display name is looked up through getLocalName, while getId returns the same key
		// unlocalized as a fixed identifier.
		return getApplication().getLocalName("Administration");
	}

	public String getId()
	{
		return "Administration";
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.APP_SYSADMIN);
	}

	@Override
	public void menuSelected(ActionEvent e, int actionId)
	{

	}

	@Override
	public void endEditing()
	{

	}

	@Override
	public void enter()
	{
		super.enter();

		// The user name is trimmed, so a name of only spaces also skips the role check, and the
		// groups keep whatever enabled state they already had.
		if (!getDataModel().getModelDataSet().getUsers().getCurrentUser().getUser().getUserName().trim().equals(""))
		{
			// lower role values grant access to more groups
			int role = getDataModel().getCapitalPlanRole();
			// For example, role 1 disables system administration but enables model and request
			// administration; role 3 disables all three; role 0 or below enables all three.
			setGroupEnabled(systemAdmin, role <= 0);
			setGroupEnabled(modelAdmin, role <= 1);
			setGroupEnabled(requestAdmin, role <= 2);
		}
	}

	@Override
	public void exit()
	{
		// Nothing beyond the base exit runs, so group enabled states stay as the last enter left
		// them.
		super.exit();
	}

	@Override
	public void enterModule()
	{

	}

	@Override
	public void exitModule()
	{

	}
}
