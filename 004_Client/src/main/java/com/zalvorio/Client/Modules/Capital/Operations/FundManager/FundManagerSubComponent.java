/*
 * Hosts a FundManagerPanel, built over an AdministrationWiredDataModel of the plan data, as a
 * capital plan sub-component and forwards enter, exit, canExit, endEditing and locking to it. On
 * enter it registers menu responders 133 and 126, and exit removes them before the base exit, so
 * they live only while the component is entered. menuSelected sends 126 to reload and 133 to the
 * Excel export.
 */
package com.zalvorio.Client.Modules.Capital.Operations.FundManager;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class FundManagerSubComponent extends CapitalPlanSubComponentBase {

  private FundManagerPanel fundManagerPanel;

  public FundManagerSubComponent(Application application,
      CapitalPlanModule module, CapitalPlanDataModel dataModel) {
    super(application, module, dataModel);
    initialize();
  }

  public Lockable getLockable() {
    return fundManagerPanel.getLock();
  }

  /**
   * The responders are added after the panel's enter, with enabled flags read from the panel at
   * that moment.
   */
  public void enter() {
    super.enter();
    fundManagerPanel.enter();
    getModule().getMenuManager().addMenuItemResponder(133, this,
        fundManagerPanel.isEligibleFunds());
    getModule().getMenuManager().addMenuItemResponder(126, this,
        fundManagerPanel.isFundSelected());
  }

  public boolean canExit() {
    return fundManagerPanel.canExit();
  }

  public void exit() {
    fundManagerPanel.exit();
    getModule().getMenuManager().removeMenuItemResponder(133);
    getModule().getMenuManager().removeMenuItemResponder(126);
    super.exit();
  }

  /**
   * Reports success without doing any work here.
   */
  public boolean save() {
    return true;
  }

  public void initialize() {
    fundManagerPanel = new FundManagerPanel(getApplication(),
        new AdministrationWiredDataModel(getApplication(), getDataModel()),
        getModule(), this);
    add(fundManagerPanel, BorderLayout.CENTER);
  }

  public ImageIcon getImageIcon() {
    return getApplication().getImage(UIConstants.FUNDS);
  }

  public String getId() {
    return "Fund Manager";
  }

  public String getDisplayName() {
    return getApplication().getLocalName("Fund Manager");
  }

  public void endEditing() {
    fundManagerPanel.endEditing();
  }

  public void menuSelected(ActionEvent e, int actionId) {
    switch (actionId) {
    case 126:
      // Reload
      fundManagerPanel.reload();
      break;
    case 133:
      // Output to Excel
      try {
        fundManagerPanel.toExcel();
      } catch (Exception ex) {
        getApplication().setCursorDefault();
        ex.printStackTrace();
        getApplication()
            .Msg(
                "Output to Excel failed - check file is not already opened in Excel");
      }
      break;
    }
  }
}
