/*
 * Base class for smaller designer sub-panels: it copies the report and data model out of the
 * wiring, then sets focus traversal and calls setupPanel, so subclasses can use getReport and
 * getDataModel while building.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.Reporting.Report;

public abstract class ReportAbstractDesignSubComponentPanel extends AbstractWiredPanel
{
    private Report report;
    private ReportingDataModel dataModel;
    
    public ReportAbstractDesignSubComponentPanel(Application application, ReportDesignWiredDataModel wiring)
    {
        super(application, wiring);

        report = wiring.getReport();
        dataModel = wiring.getDataModel();
        
        setFocusTraversal();
        // Subclass fields with initializers are not yet set when this runs.
        setupPanel();
    }

    public ReportDesignWiredDataModel getWiring()
    {
        return (ReportDesignWiredDataModel)super.getWiring();
    }
    
    /**
     * No-op default for subclasses that have no lists to fill.
     */
    protected void setComponentLists()
    {
    }
    
    public Report getReport()
    {
        return report;
    }
    
    public ReportingDataModel getDataModel()
    {
        return dataModel;
    }
    
    public abstract void setupPanel();
     
    public abstract void setComponentStates();
}
