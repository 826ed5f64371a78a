/*
 * Groups the element-item security screens under one security-admin component. initialize runs the
 * base setup, then adds a role-security sub-component and a user-security sub-component, each
 * built with the application, module and data model given to the constructor. The component itself
 * supplies only identity and presentation: a localized display name, a fixed id and an icon. Its
 * menu and edit-ending hooks do nothing.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.ElementItemsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.ElementItemsComponent.ElementItemsRoleSecurity.ElementItemsRoleSecuritySubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.ElementItemsComponent.ElementItemsUserSecurity.ElementItemsUserSecuritySubComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ElementItemsComponent extends SecurityComponentBase
{
  public ElementItemsComponent(Application application,
                               SecurityAdminModule module,
                               SecurityAdminDataModel dm,
                               LayoutManager lm)
  {
    super(application, module, dm, lm);
  }

  public void initialize()
  {
    // Base initialization runs before any sub-component is added; role security is added first and
    // user security second.
    super.initialize();

    // create components
    addSubComponent(new ElementItemsRoleSecuritySubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
    addSubComponent(new ElementItemsUserSecuritySubComponent(getApplication(), getSecurityAdminModule(), getSecurityAdminDataModel()));
  }

  // Security implementation
  public String getDisplayName()
  {
    return getApplication().getLocalName("Element Items");
  }

  public String getId()
  {
    // The id is the untranslated text, while getDisplayName passes the same text through
    // getLocalName, so the id stays the same in every language.
    return "Element Items";
  }

  public ImageIcon getImageIcon()              // get the component image
  {
    return getApplication().getImage(UIConstants.ELEMENT);
  }

  public void menuSelected(ActionEvent e, int actionId)
  {
  }

  public void endEditing()
  {
  }

}
