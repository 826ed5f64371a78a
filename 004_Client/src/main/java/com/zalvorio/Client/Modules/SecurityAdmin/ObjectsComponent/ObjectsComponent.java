/*
 * Groups the object security screens of the security admin module under one "Objects" entry. Two
 * sub-components share the module and data model it was given: role security first, then user
 * security. Menu selections and endEditing are ignored here.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.ObjectsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.ObjectsComponent.ObjectRoleSecurity.ObjectRoleSecuritySubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.ObjectsComponent.ObjectUserSecurity.ObjectUserSecuritySubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ObjectsComponent extends SecurityComponentBase
{
	public ObjectsComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm, LayoutManager lm)
	{
		super(application, module, dm, lm);
	}

    public void initialize()
	{
		// The base initialize runs before any sub-component is added, and the role view is added
		// before the user view.
		super.initialize();

		addSubComponent(new ObjectRoleSecuritySubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
		addSubComponent(new ObjectUserSecuritySubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
	}

	public String getDisplayName()
	{
		return getApplication().getLocalName("Objects");
	}

	public String getId()
	{
		// The fixed id stays the same in every locale, while getDisplayName is localized.
		return "Objects";
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.OBJECTS);
	}

	public void menuSelected(ActionEvent e, int actionId)
	{
	}

	public void endEditing()
	{
	}

}
