package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.AddIns.Test.ClientServer.TestCapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.List;

/**
 * Creates the next free eight-digit project item under the element passed in the parameters.
 */
public class TestCapitalProjectServer implements AddInCapitalProjectServer {
    
    @Override
    public CapitalProjectUISetupParams getProjectSetupParameters(Application app, DBConnection dbc, Session session, CapitalProjectUISetupParams params) throws Exception {
        // No setup parameters are supplied; the method returns null.
        return null;
    }
    
    /**
     * Parameters must be TestCapitalProjectGenParams, or the cast throws ClassCastException.
     */
    @Override
    public ElementItem getProjectElementItem(Application app, DBConnection dbc, Session session, CapitalProjectGenParams params) throws Exception {

        //get the required element to create the new element item within
        Element element=((TestCapitalProjectGenParams)params).getProjectElement();
        
        //get all the existing element items from under the element to find the next gap
        List<ElementItem> items=element.getAllElementItems();
        
        //get next project id - works with a loop
        for (int i=0;i<9999999;i++){
            
            //for example
            String item=CommonUtilities.lpad(Integer.toString(i), "0", 8);
            // The code is i padded with zeros to eight digits, so 42 becomes "00000042". The
            // lowest unused code wins.
            ElementItem elementItem=new ElementItem(element, item);
            elementItem.setChanged(true);
            
            //if element item already exists try next
            if (items.contains(elementItem)){
                // The existence check relies on ElementItem equality within the items already
                // loaded.
                continue;
            }
            
            //set desc, and required security - always save this for capital projects and give user read/write security
            elementItem.setElementItemDescription("Test" + " - (server)");
            // The requesting user is given unlimited access, and that access is added to the
            // item's user security.
            elementItem.setSecurityUnlimited(session.getUser());
            elementItem.getUserSecurity().add(elementItem.getSecurityAccess());
            elementItem.setSecurityChanged(true);
            
            //save
            app.getCoreDataSource().updateElementItem(app, dbc, elementItem, session.getUser(), true);
            
            //reset changed now saved
            elementItem.setChanged(false);
            // The flags are cleared only after a successful save; a failed save throws to the
            // caller.
            elementItem.setSecurityChanged(false);
            
            //return new element item
            return elementItem;

        }
        
        // Reached only if all 9,999,999 codes are taken.
        return null;
    }
    
    

}
