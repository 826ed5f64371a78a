package com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;

/**
 * This is the panel that holds all components in the "Administration / Document
 * Links & Gallery"
 * 
 */
public class GalleryLinksPanel extends ProjectSelectorPanel {

  private DocumentLinksPanel documentLinksPanel;

  private GalleryPanel galleryPanel;

  public GalleryLinksPanel(Application application,
      AdministrationWiredDataModel wiring, Module module) {
    super(application, wiring, module, false);
  }

  @Override
  protected void setupPanel() {
    super.setupPanel();

    // create the panels
    documentLinksPanel = new DocumentLinksPanel(getApplication(),
        getWiring().getDataModel(), getWiring(), getModule(), 50300);
    addWiredComponent(documentLinksPanel, documentLinksPanel.getBaseComponentId());

    galleryPanel = new GalleryPanel(getApplication(),
        getWiring().getDataModel(), getWiring(), getModule(), 50400);
    // The gallery is registered under its own id (50400).
    addWiredComponent(galleryPanel, galleryPanel.getBaseComponentId());

    // layout the panel
    JTabbedPane stp = ComponentFactory.createStandardTabbedPane();

    stp.setTabPlacement(JTabbedPane.TOP);
    stp.add(getApplication().getLocalName("Document Links"), documentLinksPanel);
    stp.add(getApplication().getLocalName("Images"), galleryPanel);
    stp.setIconAt(0, getApplication().getImage(UIConstants.LINKS));
    stp.setIconAt(1, getApplication().getImage(UIConstants.GALLERY));

    add(stp, BorderLayout.CENTER);
  }

  @Override
  protected void setComponentStates() {
    super.setComponentStates();

    documentLinksPanel.setComponentStates();
    galleryPanel.setComponentStates();
  }

  @Override
  public void updateWiredComponents() {
    // make sure to load the project data
    getDataModel().loadProjectInfo(getDataModel().getCurrentProject());

    super.updateWiredComponents();
  }

  @Override
  public void dataModelChanged(ActionEvent e) {
    // current project has changed, so update the project data
    if (e.getActionCommand().equalsIgnoreCase("current-project")) {
      getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
      documentLinksPanel.updateComponentFromModel();
      // show the first image of the new project
      galleryPanel.setCurrentImageIndex(0);
      setComponentStates();
    }
  }
}
