/*
 * Table model for the list of distribution targets, which also registers as a wired component
 * under the id the panel gives it. Its rows are the report distribution's targets, and it reports
 * selection changes and added rows back to DistributeByTargetPanel. The sync hooks keep pages
 * consistent: removing a target strips it from every page, and adding one increments its instance
 * count. Both wiring update methods are empty, so wired refreshes move no data through this model.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByTarget;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionTargetAbstractTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;

import java.util.Vector;

import javax.swing.JComponent;

public class DistributionTargetByTargetTableModel extends DistributionTargetAbstractTableModel implements WiredComponent
{
    private DistributeByTargetPanel panel;
    private int id;

    public DistributionTargetByTargetTableModel(Application application, ReportDesignWiredDataModel wiring,
            DistributeByTargetPanel panel, int id)
    {
        super(application, wiring);
        this.panel = panel;
        this.id = id;
    }

    protected Vector<ReportDistributionTarget> getPageTargets()
    {
        return getWiring().getReport().getReportDefinition().getReportDistribution().getTargets();
    }

    protected void setDirty()
    {
        // Uses the same id, 9999, that the page tree model sends after an edit.
        getWiring().updateObject(9999, "");
    }

    protected void addPage()
    {
        // Rereads the selected row's target and shows its pages, so a new row gets an up-to-date
        // page tree.
        ReportDistributionTarget target = getTarget(getBaseTable().getSelectedRow());
        panel.rowObjectChanged(target);
    }

    protected void syncRemovedTarget(ReportDistributionTarget target, int rowIndex)
    {
        // remove the target from every page of the report
        for(ReportDistributionPage page : getWiring().getReport().getReportDefinition().getReportDistribution().getPages())
            page.getPageTargets().remove(target);
    }

    protected void syncAddedTarget(ReportDistributionTarget target, int rowIndex)
    {
        target.incrementNoInstances();
    }

    public void rowSelectionChanged(Object o, int row)
    {
        // Any row object that is not a target clears the page area.
        if (o == null || !(o instanceof ReportDistributionTarget))
        {
            panel.rowObjectChanged(null);
            return;
        }
        panel.rowObjectChanged((ReportDistributionTarget)o);
    }

    public void updateModelFromComponent()
    {
    }

    public void updateComponentFromModel()
    {
    }

    public WiredDataModel getDataModel()
    {
        return getWiring();
    }

    public int getBaseComponentId()
    {
        // Returns the id passed in by the panel, 3700.
        return id;
    }

    public JComponent getBaseComponent()
    {
        return getBaseTable();
    }
}
