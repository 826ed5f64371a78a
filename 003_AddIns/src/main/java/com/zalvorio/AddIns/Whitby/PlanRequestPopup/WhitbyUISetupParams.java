/*
 * Setup parameters for the request popup, extended with a department-to-divisions map that the
 * server fills and the client reads to filter the division selector.
 */
package com.zalvorio.AddIns.Whitby.PlanRequestPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.util.List;
import java.util.TreeMap;

public class WhitbyUISetupParams extends BaseUISetupParams {
    private static long serialVersionUID = 50000L;
    /**
     * Keys are departments in TreeMap order, and each list is sorted by the server. The getter
     * returns this live map, and the server fills it through the getter.
     */
    private TreeMap<ElementItem,List<ElementItem>> deptToDivisions = new TreeMap<ElementItem,List<ElementItem>>();

    /**
     * @return the deptToDivisions
     */
    public TreeMap<ElementItem, List<ElementItem>> getDeptToDivisions() {
        return deptToDivisions;
    }

    /**
     * @param deptToDivisions the deptToDivisions to set
     */
    public void setDeptToDivisions(TreeMap<ElementItem, List<ElementItem>> deptToDivisions) {
        this.deptToDivisions = deptToDivisions;
    }
}
