/*
 * Supplies the client side of the overtime allocation operation. getInstance creates and
 * initialises a fresh copy, and getUIPanel builds a single OTAllocationPanel on first use and
 * caches it. setInitState enables that panel only when the user has enough access to both the
 * selected year-version and the version. getRunTimeParams packs the panel's employees, OT type and
 * hours, together with the selected year and version, into the parameters that the server side
 * checks and runs.
 */
package com.zalvorio.AddIns.GrandPrarie.OTAllocation;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUIStd;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;

import java.util.ArrayList;

import javax.swing.JPanel;

public class OTAllocationUI extends SPOperationUIStd
{

    private OTAllocationPanel panel;

    public OTAllocationUI()
    {
    }

    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState)
    {
        // Each call returns a new, separately initialised copy rather than reusing this one.
        return (new OTAllocationUI()).init(application, operation, dataModel, componentState);
    }

    public JPanel getUIPanel()
    {
        // Before init, a throwaway empty panel is returned and not cached, so a later call still
        // builds the real one.
        if(!isInitialized())
            return new JPanel();
        if(panel != null)
        {
            return panel;
        } else
        {
            panel = new OTAllocationPanel(getApplication(), getDataModel(), getComponentState());
            return panel;
        }
    }

    public boolean isInitData()
    {
        return false;
    }

    public void setInitData(SPOperationParameters data)
    {
    }

    public void setInitState()
    {
        // Does nothing until getUIPanel has built the panel.
        if(!isInitialized() || panel == null) return;
        // Both the year-version level and the version's context level 2 must reach 4; for example,
        // levels 4 and 3 leave the panel disabled.
        boolean access = getDataModel().getSelectedYearVersionAccess() >= 4;
        boolean vaccess = getDataModel().getSelectedVersion().getVersion().getSecurityAccess().getContextSecLevel(2) >= 4;
        panel.setInitPosition(access && vaccess);        
    }

    public SPOperationParameters getRunTimeParams()
    {
        // Without a panel, the employee list is empty and the OT type is null, so the server
        // returns a failed status.
        if(panel == null) return new OTAllocationParameters(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), new ArrayList<>(), null, 0.0D);
        else
            return new OTAllocationParameters(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), panel.getSelectedEmployees(), panel.getOTType(), panel.getHours());
    }

    public void exit()
    {
        if(panel != null)
            panel.exit();
    }

}
