/*
 * Base for the view-definition panels: it keeps the shared model-admin data model and the colour
 * icon used by colour combo boxes, and narrows the wiring to ViewDefinitionWiring.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;

import javax.swing.ImageIcon;

public abstract class ViewAbstractPanel extends AbstractWiredPanel {
    private ModelAdminDataModel dataModel;
    private ImageIcon colorComboIcon;

    public ViewAbstractPanel(Application application, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel) {
        super(application, wiring);
        this.dataModel = dataModel;
        colorComboIcon = application.getImage(UIConstants.COLOR_FILL);
        // Runs after both fields are set, so a subclass's setupPanel can already use getDataModel
        // and getColorComboIcon, but it runs before the subclass constructor body.
        setupPanel();
    }

    /**
     * The constructor only hands a ViewDefinitionWiring to the superclass, which this cast depends
     * on.
     */
    public ViewDefinitionWiring getWiring() {
        return (ViewDefinitionWiring)super.getWiring();
    }

    public ModelAdminDataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(ModelAdminDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public ImageIcon getColorComboIcon() {
        return colorComboIcon;
    }

    public void setColorComboIcon(ImageIcon colorComboIcon) {
        this.colorComboIcon = colorComboIcon;
    }

}
