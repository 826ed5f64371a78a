/*
 * Plugs the events panel into the capital-plan module as the sub-component with id "Events", its
 * own icon and a localized name. The constructor builds the panel over a new administration wiring
 * wrapped around the plan data model. enter and exit pass through to the panel, so it loads
 * project info on entry and ends cell editing on exit.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Events;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class EventsSubComponent extends CapitalPlanSubComponentBase
{
  private EventsPanel eventsPanel;

  public EventsSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel)
  {
    super(application,module,dataModel);

    initialize();
  }

  //================================================================================
  // SubComponent overrides
  //================================================================================
  public void enter()
  {
    super.enter();

    eventsPanel.enter();
  }

  public void exit()
  {
    // The panel ends its cell edit before the base exit runs, the reverse of the order in enter.
    eventsPanel.exit();

    super.exit();
  }

  public boolean save()
  {
    // Reports success without saving anything here; the events table pushes its list to the wiring
    // after each change.
    return true;
  }

  public void endEditing()
  {
  }

  public void menuSelected(ActionEvent e, int actionId)
  {

  }


  //================================================================================
  // CapitalPlanSubComponentBase methods
  //================================================================================
  public void initialize()
  {
    // Each instance gets its own AdministrationWiredDataModel around the shared plan data model.
    eventsPanel = new EventsPanel(getApplication(),new AdministrationWiredDataModel(getApplication(),getDataModel()),getModule());
    add(eventsPanel,BorderLayout.CENTER);
  }

  public ImageIcon getImageIcon()
  {
    return getApplication().getImage(UIConstants.EVENTS);
  }

  public String getId()
  {
    return "Events";
  }

  public String getDisplayName()
  {
    return getApplication().getLocalName("Events");
  }


}
