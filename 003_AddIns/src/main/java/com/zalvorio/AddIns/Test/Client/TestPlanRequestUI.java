/*
 * Provides test hooks for plan requests, matching the capital project test UI. The setup panel
 * only asks for confirmation and creates the request gen params. The request item is the first
 * counter-generated code that is not already among the element's items.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.AddIns.Test.ClientServer.TestRequestGenParams;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TestPlanRequestUI implements AddInPlanRequestUI {

    private TestRequestGenParams genParams;

    public TestPlanRequestUI() {
    }


    public JPanel getRequestSetupPanel(Application application, RequestUISetupParams setupParams, Element requestElement, Mapping mapping, StdDialog dlg) {

        // getRequestGenerateParams returns this field, so it stays null until the setup panel has
        // been requested.
        this.genParams = new TestRequestGenParams(requestElement);
        JPanel jPanel = new JPanel();
        JLabel jlb = new JLabel("Create request?");
        jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        jPanel.add(jlb);
        return jPanel;

    }

    public RequestGenParams getRequestGenerateParams(){ return genParams; }

    public RequestUISetupParams getRequestSetupParameters(Application app, RequestUISetupParams setupParams){

        // no further setup parameters
        return null;
    }

    public ElementItem getRequestElementItem(Application app, RequestGenParams genParams){

        // The argument must be a TestRequestGenParams or the cast throws. Its element, read
        // through getProjectElement, supplies both the existing items and the owner of the new
        // item.
        Element e = ((TestRequestGenParams) genParams).getProjectElement();

        // get the allowable element items
         List<ElementItem> list = e.getAllElementItems();

        // Scans counter values 0 to 9999998 through lpad with width 8. It returns the first
        // candidate absent from the list according to List.contains, marked changed and given a
        // description, and null if none is free.
        for (int i = 0; i < 9999999; i++){

            String eiString = CommonUtilities.lpad(Integer.toString(i), "0", 8);
            ElementItem ei = new ElementItem(e, eiString);
            ei.setChanged(true);
            if (list.contains(ei)==false){
                ei.setElementItemDescription("Test - (client)");
                return ei;
            }
        }

        return null;

    }


}
