/*
 * Client side of the request popup. It adds a note about the narrative setup below the inherited
 * setup panel. It also keeps the selectors consistent with one another whenever a selector with a
 * given id changes. The request type enables either the GL department or the job selector. The
 * department choice refills the division list from the server's department-to-divisions map.
 * Capital impact gates "include capital", which in turn gates the capital project selector. A
 * selector that becomes disabled is reset to its first entry.
 */
package com.zalvorio.AddIns.Whitby.PlanRequestPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUISetupParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup.BasePlanRequestUI;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Label.MultiLineLabel;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

public class WhitbyPlanRequestUI extends BasePlanRequestUI {
    /**
     * Set in getSetupPanel and read by setComponentStates for the division map. It is null until
     * the panel is built.
     */
    private BaseUISetupParams params;

    @Override
    protected JPanel getSetupPanel(Application application, BaseUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
        // Assigned before the inherited panel is built, so state updates made while it is built
        // can already see it.
        this.params = params;
        JPanel panel = super.getSetupPanel(application,params,projectElement,mapping,dialog);
        // Filters the division list for the department that is selected at start.
        setComponentStates("01");
        MultiLineLabel label = new MultiLineLabel("Note : Once your request is created, complete the\nnarrative set up by going to the Request Planning tab\nand clicking on Request Details.");
        // Adds six cells, which the two-column grid lays out as three rows. The note lands in the
        // right column of the middle row, with spacers around it.
        panel.add(ComponentFactory.createRA(10, 10));
        panel.add(ComponentFactory.createRA(10, 10));
        panel.add(ComponentFactory.createRA(10, 10));
        panel.add(label);
        panel.add(ComponentFactory.createRA(10, 10));
        panel.add(ComponentFactory.createRA(10, 10));
        SpringUtilities.makeCompactGrid(panel,panel.getComponentCount()/2, 2, 2,2,2,2);
        return panel;
    }
    
    @Override
    protected void setComponentStates(String id) {
        SearchableComboBox type = null;
        SearchableComboBox gldeptList = null;
        SearchableComboBox jobList = null;
        SearchableComboBox divList = null;
        SearchableComboBox deptList = null;
        SearchableComboBox capImpact = null;
        SearchableComboBox inclCap = null;
        SearchableComboBox capProject = null;
        // Selector ids match the attribute ids listed by the server's getIncludedAttributeIds.
        for (SearchableComboBox cb : getElementItemSelectors()) {
            String cid = cb.getId();
            if (cid.equals("01"))
                deptList = cb;
            if (cid.equals("07"))
                divList = cb;
            if (cid.equals("05"))
                type = cb;
            if (cid.equals("13"))
                gldeptList = cb;
            if (cid.equals("14"))
                jobList = cb;
            if (cid.equals("15"))
                capImpact = cb;
            if (cid.equals("16"))
                inclCap = cb;
            if (cid.equals("17"))
                capProject = cb;
        }
        if (type != null && gldeptList != null && jobList != null) {
            // Type index 1 enables the GL department selector, and index 2 enables the job
            // selector. Any other index disables both.
            gldeptList.setEnabled(type.getSelectedIndex() == 1);
            jobList.setEnabled(type.getSelectedIndex() == 2);
        }
        // On a department change, the entry at index 0 is kept and the department's divisions are
        // appended. With exactly one division (size 2), that division is selected. Otherwise index
        // 0 is selected.
        if (id.equals("01") && params != null && params instanceof WhitbyUISetupParams && deptList != null && divList != null && divList.getVector().size() >= 1) {
            Vector<ElementItem> v = divList.getVector();
            ElementItem s = v.get(0);
            v.removeAllElements();
            v.add(s);
            WhitbyUISetupParams wparams = (WhitbyUISetupParams)params;
            ElementItem dept = (ElementItem)deptList.getSelectedItem();
            List<ElementItem> divs = wparams.getDeptToDivisions().get(dept);
            if (divs != null) {
                v.addAll(divs);
                divList.setSelectedIndex(v.size() == 2 ? 1 : 0);
            }
            divList.updateForChangesToModel();
        }
        // "Include capital" is enabled only when capital impact is at index 1. Capital project is
        // enabled only when "include capital" is both enabled and at index 1.
        inclCap.setEnabled(capImpact.getSelectedIndex()==1);
        capProject.setEnabled(inclCap.isEnabled() && inclCap.getSelectedIndex() == 1);
        // Moving capital impact away from index 1 clears both dependent selectors.
        if(id.equals("15") && capImpact.getSelectedIndex() != 1) {
            inclCap.setSelectedIndex(0);
            capProject.setSelectedIndex(0);
        }
        if(id.equals("16") && inclCap.getSelectedIndex() != 1)
            capProject.setSelectedIndex(0);
        // On a type change, the selector that has just been disabled is cleared. If neither is
        // enabled, both are cleared.
        if (id.equals("05")) {
            if (type.getSelectedIndex() == 1)
                jobList.setSelectedIndex(0);
            if (type.getSelectedIndex() == 2)
                gldeptList.setSelectedIndex(0);
            if (type.getSelectedIndex() != 1 && type.getSelectedIndex() != 2) {
                jobList.setSelectedIndex(0);
                gldeptList.setSelectedIndex(0);
            }
        }
        // The inherited state handling runs after these adjustments.
        super.setComponentStates(id);
    }
}
