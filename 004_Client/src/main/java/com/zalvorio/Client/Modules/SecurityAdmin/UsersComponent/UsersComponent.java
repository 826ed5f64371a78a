/*
 * Top-level "Users" area of security administration, which groups four sub-components for user
 * management, user-role relationships, user object security and user element items security. Each
 * sub-component is built with the same application, module and data model that this component was
 * given, so they all work against one data model. Display name, id and icon identify this area,
 * and the menu and edit hooks do nothing here.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityComponentBase;
import com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserElementItemsSecurity.UserElementItemsSecuritySubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserManagement.UserManagementSubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserObjectSecurity.UserObjectSecuritySubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserRoleRelationships.UserRoleRelationshipsSubComponent;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

//***************************************************
//Base component for users subcomponents
//***************************************************
public class UsersComponent extends SecurityComponentBase
{
	public UsersComponent(Application application, SecurityAdminModule securityAdminModule, SecurityAdminDataModel securityAdminDataModel, LayoutManager layout)
	{
		super(application, securityAdminModule, securityAdminDataModel, layout);
	}
	
	
	//***************************************************
	//Initialize subcomponents
	//***************************************************
	public void initialize()
	{
		// The base initialize runs first. Sub-components are then added in a fixed order:
		// management, role relationships, object security, element items security.
		super.initialize();
		
		// Every sub-component receives the object returned by getSecurityAdminDataModel, so data
		// loaded or edited in one is visible to the others.
		addSubComponent(new UserManagementSubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
		addSubComponent(new UserRoleRelationshipsSubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
		addSubComponent(new UserObjectSecuritySubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
		addSubComponent(new UserElementItemsSecuritySubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));

	}

	
	//******************************************************
	//Object specific methods
	//******************************************************
	public String getDisplayName()
	{
		// The display name is localized, while getId returns the fixed, unlocalized "Users".
		return getApplication().getLocalName("Users");
	}

	public String getId()
	{
		return "Users";
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.USERS);
	}
	
	/**
	 * Menu actions are not handled at this level.
	 */
	public void menuSelected(ActionEvent actionEvent, int actionId)
	{
		
	}
	
	public void endEditing()
	{
		
	}

}
