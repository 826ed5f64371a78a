/*
 * Groups the model-editing sub-components of the model admin module under one component and builds
 * them when it is initialized. The constructor keeps the module and the data model. initialize
 * runs the base initialization first, then adds seven sub-components that share the same
 * application, module and data model. endEditing forwards to every added sub-component by index,
 * save reports success without saving anything itself, and menu selections are ignored.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViews.ViewsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes.ClassesSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements.ElementsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeNodesSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees.TreesSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions.VersionsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class defines the Model Component in the ModelAdminModule.
 *
 */
public class ModelComponent extends ModelComponentBase
{

    /**
     * Returned by getModelAdminModule, which initialize uses to hand each sub-component its
     * module.
     */
    private ModelAdminModule modelAdminModule;

    /**
     * The single data model given to every sub-component, so they all edit the same data.
     */
    private ModelAdminDataModel dm;

    public ModelComponent(Application application,
            ModelAdminModule md, ModelAdminDataModel dm, LayoutManager layout)
    {
        super(application, md, layout);
        this.dm = dm;
        this.modelAdminModule = md;
    }

    @Override
    public ModelAdminModule getModelAdminModule()
    {
        return modelAdminModule;
    }

    @Override
        public void initialize()
        {
            // The base initialization runs before any sub-component is added.
            super.initialize();

            // Each call to initialize builds new instances of all seven sub-components.
            addSubComponent(new ElementsSubComponent(getApplication(), getModelAdminModule(), dm));
            addSubComponent(new TreesSubComponent(getApplication(), getModelAdminModule(), dm));
            addSubComponent(new ClassesSubComponent(getApplication(), getModelAdminModule(), dm));
            addSubComponent(new VersionsSubComponent(getApplication(), getModelAdminModule(), dm));
            addSubComponent(new ElementItemsSubComponent(getApplication(), getModelAdminModule(), dm));
            addSubComponent(new TreeNodesSubComponent(getApplication(), getModelAdminModule(), dm));
            addSubComponent(new ViewsSubComponent(getApplication(), getModelAdminModule(), dm));
        }

    @Override
        public void enter()
        {
            super.enter();
        }

    @Override
        public void endEditing()
        {
            // Visits every sub-component by index, so each one ends its own editing, not just one
            // of them.
            for(int i = 0; i < getSubComponentCount(); i++)
                getSubComponent(i).endEditing();
        }

    @Override
        public boolean canExit()
        {
            return super.canExit();
        }

    @Override
        public void exit()
        {
            super.exit();
        }

    @Override
        public boolean save()
        {
            // Returns true without saving anything, and the sub-components are not asked to save
            // from here.
            return true;
        }

    @Override
        public String getDisplayName()
        {
            return getApplication().getLocalName("Model Components");
        }

    /**
     * A fixed id, unlike the display name, which goes through local name lookup.
     */
    @Override
        public String getId()
        {
            return "Model Components";
        }

    @Override
        public ImageIcon getImageIcon()
        {
            return getApplication().getImage(UIConstants.MODEL_COMPONENTS);
        }

    /**
     * Menu actions are ignored by this component.
     */
    @Override
        public void menuSelected(ActionEvent event, int code)
        {
        }

}
