/*
 * Registers a capital plan sub-component under the id "Modeling", with a localized display name
 * and the small operations icon. Entering and leaving only run the base class behaviour, and the
 * initialize, endEditing and menuSelected hooks are empty, so it holds no state of its own.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Modeling;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ModelingSubComponent extends CapitalPlanSubComponentBase 
{
    public ModelingSubComponent(Application application,
            CapitalPlanModule module, CapitalPlanDataModel dataModel)
    {
        super(application, module, dataModel);
        
        initialize();                
    }
    
    public void enter()
    {
        super.enter();
    }
    
    public void exit()
    {
        super.exit();
    }
    
    public boolean save()
    {
        // Nothing is edited in this component, so there is never anything to write and the caller
        // always sees a successful save.
        return true;
    }
    
    public void initialize() 
    {

    }
    
    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.OPERATIONS_SMALL);
    }
    
    public String getId()
    {
        return "Modeling";
    }
    
    public String getDisplayName()
    {
        return getApplication().getLocalName("Modeling");
    }
    
    public void endEditing()
    {
        
    }
    
    public void menuSelected(ActionEvent e, int actionId)
    {
        
    }
}
