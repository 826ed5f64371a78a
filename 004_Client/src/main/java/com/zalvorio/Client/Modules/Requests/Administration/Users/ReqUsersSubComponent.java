/*
 * Reuses the capital plan users sub component for plan requests. After the inherited initialize
 * builds the users table, it relabels columns two to six with localized request titles and swaps
 * in the plan request roles list. Locks go through a plan request lock keyed by the component id.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Users;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Users.UsersSubComponent;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.util.Vector;

public class ReqUsersSubComponent
	extends UsersSubComponent
{
	//CONSTRUCTORS
	public ReqUsersSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dm)
	{
		super(application, module, dm);
	}

	//METHODS
	//get lockable object for this component
	public Lockable getLockable()
	{
		return new PlanRequestComponentLock(getId());
	}

	//initialize panel
	public void initialize()
	{
		// Must run before the lines below, which reach into usersPanel and its table model.
		super.initialize();
		//get base table and set column header titles
		BaseTable usersTable = usersPanel.getUsersTableModel().getBaseTable();
		// Columns 2 through 6 are addressed by position, so these titles depend on the inherited
		// table's column order and need at least seven columns.
		usersTable.getColumnModel().getColumn(2).setHeaderValue(getApplication().getLocalName("Plan Request\nRole"));
		usersTable.getColumnModel().getColumn(3).setHeaderValue(getApplication().getLocalName("Apply request\nelement security"));
		usersTable.getColumnModel().getColumn(4).setHeaderValue(getApplication().getLocalName("Can add\nrequests"));
		usersTable.getColumnModel().getColumn(5).setHeaderValue(getApplication().getLocalName("Can delete\nrequests"));
		usersTable.getColumnModel().getColumn(6).setHeaderValue(getApplication().getLocalName("Can copy\nrequests"));
		//get the list of plan request roles and set them into the table model
		Vector roles = CommonListsClient.getPlanRequestRoles(getApplication());
		// Replaces the roles list the inherited setup supplied, so the role column offers plan
		// request roles.
		usersPanel.getUsersTableModel().setRolesList(roles);
	}
}
