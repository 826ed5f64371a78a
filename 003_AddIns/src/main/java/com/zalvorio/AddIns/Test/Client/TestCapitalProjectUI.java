/*
 * Implements the capital project hooks for testing. The setup panel is only a confirmation label,
 * and project items are generated by counting upward until an unused item code is found.
 * getProjectSetupPanel has to run first, because it creates the gen params that
 * getProjectGenerateParams hands back.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.AddIns.Test.ClientServer.TestCapitalProjectGenParams;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TestCapitalProjectUI implements AddInCapitalProjectUI {

    private TestCapitalProjectGenParams genParams;

    public TestCapitalProjectUI() {
    }

    public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams setupParams, Element projectElement, Mapping mapping, StdDialog dlg) {

        // Replaced on each setup-panel call, so getProjectGenerateParams returns null before the
        // first one.
        this.genParams = new TestCapitalProjectGenParams(projectElement);
        JPanel jPanel = new JPanel();
        JLabel jlb = new JLabel("Create project?");
        jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        jPanel.add(jlb);
        return jPanel;

    }

    public CapitalProjectUISetupParams getProjectSetupParameters(Application app, CapitalProjectUISetupParams setupParams){

        // no further setup parameters
        return null;
    }

    public CapitalProjectGenParams getProjectGenerateParams() {

        return this.genParams;
    }

    /**
     * The passed params must be a TestCapitalProjectGenParams or the cast throws
     * ClassCastException; the genParams field is not used here.
     */
    public ElementItem getProjectElementItem(Application app, CapitalProjectGenParams genParams) {

        // implemented here to generate test elements only
        Element e = ((TestCapitalProjectGenParams) genParams).getProjectElement();

        // get the allowable element items
         List<ElementItem> list = e.getAllElementItems();

        // Tries counter values from 0 upward, each formatted through CommonUtilities.lpad with "0"
        // and width 8. It returns the first candidate that List.contains does not find among the
        // element's existing items, and null only if every candidate up to 9999998 is taken.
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
