package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.AddIns.Test.ClientServer.TestRequestGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer;

import java.util.List;

/**
 * Creates the next free eight-digit request item, the same way as TestCapitalProjectServer.
 */
public class TestPlanRequestServer implements AddInPlanRequestServer {

    @Override
    public RequestUISetupParams getRequestSetupParameters(Application app, DBConnection dbc, Session session, RequestUISetupParams reqUIParams) throws Exception {
        // No setup parameters are supplied; the method returns null.
        return null;
    }

    /**
     * Parameters must be TestRequestGenParams, or the cast throws.
     */
    @Override
    public ElementItem getRequestElementItem(Application app, DBConnection dbc, Session session, RequestGenParams reqGenParams) throws Exception {
        //get the required element to create the new request item within
        Element element = ((TestRequestGenParams) reqGenParams).getProjectElement();

        //get all the existing element items from under the element to find the next gap
        List<ElementItem> items = element.getAllElementItems();

        //get next request id - works with a loop
        for (int i = 0; i < 9999999; i++) {

            //for example
            String item = CommonUtilities.lpad(Integer.toString(i), "0", 8);
            // The code is i zero-padded to eight digits, so 7 becomes "00000007".
            ElementItem elementItem = new ElementItem(element, item);
            elementItem.setChanged(true);

            //if element item already exists try next
            if (items.contains(elementItem)) {
                // Codes already present under the element are skipped.
                continue;
            }

            //set desc, and required security - always save this for requests and give user read/write security
            elementItem.setElementItemDescription("Test" + " - (server)");
            // The creating user is given unlimited access to the new request.
            elementItem.setSecurityUnlimited(session.getUser());
            elementItem.getUserSecurity().add(elementItem.getSecurityAccess());
            elementItem.setSecurityChanged(true);

            //save
            try {
                // A failed save is only printed, and the unsaved item is still returned.
                app.getCoreDataSource().updateElementItem(app, dbc, elementItem, session.getUser(), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //reset changed now saved
            elementItem.setChanged(false);
            // The flags are cleared so the item is not treated as still unsaved.
            elementItem.setSecurityChanged(false);

            //return new element item
            return elementItem;

        }

        // Reached only if all 9,999,999 codes are taken.
        return null;
    }

}
