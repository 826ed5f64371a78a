package com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This is the sub component for the administration/gallery/documentlinks panel
 * At this level, the panel requires very little functionality. All the hooks
 * are implemented, such as enter,exit,menuSelected events, etc
 * 
 */
public class GalleryLinksSubComponent extends CapitalPlanSubComponentBase {

  private GalleryLinksPanel galleryLinksPanel;

  public GalleryLinksSubComponent(Application application,
      CapitalPlanModule module, CapitalPlanDataModel dataModel) {
    super(application, module, dataModel);
    initialize();
  }

  @Override
  public void enter() {
    // The base enter runs before the panel's enter, and on exit the panel leaves before the base.
    super.enter();
    galleryLinksPanel.enter();
  }

  @Override
  public void exit() {
    galleryLinksPanel.exit();
    super.exit();
  }

  @Override
  public boolean save() {
    // not implemented at this level
    return true;
  }

  @Override
  public void initialize() {
    // init panel
    galleryLinksPanel = new GalleryLinksPanel(getApplication(),
        new AdministrationWiredDataModel(getApplication(), getDataModel()),
        getModule());

    // add panel
    add(galleryLinksPanel, BorderLayout.CENTER);
  }

  @Override
  public ImageIcon getImageIcon() {
    return getApplication().getImage(UIConstants.GALLERY);
  }

  @Override
  public String getId() {
    // The id is a fixed key; the display name below is the localized label.
    return "Gallery";
  }

  @Override
  public String getDisplayName() {
    return getApplication().getLocalName("Gallery");
  }

  @Override
  public void endEditing() {
    // not used at this level
  }

  @Override
  public void menuSelected(ActionEvent e, int actionId) {
    // no menu
  }
}
