/*
 * Security-admin component for roles. It shows under the localized "Roles" name with the ROLES
 * image and the fixed id "Roles". After base initialization it adds five subcomponents: role
 * management, role-user relationships, object security, element item security and element item
 * links. All five share the same application, module and data model. Menu selections and
 * end-of-editing requests do nothing here.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks.RoleElementItemsLinksSubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsSecurity.RoleElementItemsSecuritySubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleManagement.RoleManagementSubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleObjectSecurity.RoleObjectSecuritySubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleUserRelationships.RoleUserRelationshipsSubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * <p>Description: User Roles management component</p>
 */

public class RolesComponent extends SecurityComponentBase {

  public RolesComponent(Application application,SecurityAdminModule module, SecurityAdminDataModel dm, LayoutManager lm) {
    super(application, module, dm, lm);
  }

  public void initialize() {
    // The base class is initialized first, so its setup is done before any subcomponent is added.
    super.initialize();
    // The subcomponents are registered in this order.
    addSubComponent(new RoleManagementSubComponent(getApplication(),getSecurityAdminModule(), getSecurityAdminDataModel()));
    addSubComponent(new RoleUserRelationshipsSubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
    addSubComponent(new RoleObjectSecuritySubComponent(getApplication(),getSecurityAdminModule(), getSecurityAdminDataModel()));
    addSubComponent(new RoleElementItemsSecuritySubComponent(getApplication(),getSecurityAdminModule(), getSecurityAdminDataModel()));
    addSubComponent(new RoleElementItemsLinksSubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
  }

  public String getDisplayName() {
    return getApplication().getLocalName("Roles");
  }

  public String getId() {
		// The id is a fixed string and is not localized, unlike the display name.
		return "Roles";
  }

  public ImageIcon getImageIcon() {
    return getApplication().getImage(UIConstants.ROLES);
  }

  @Override
  public void menuSelected(ActionEvent e, int actionId) {
  }

  @Override
  public void endEditing() {
  }

}
