/*
 * Shows the report's pages as a tree table whose second column is a check box marking the pages
 * that go to the currently selected distribution target. setDistributionTarget forwards the target
 * to the model built by createTableModel, expands the tree to the pages already assigned, and
 * enables editing only while a target is set. It does nothing until that model exists.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByTarget;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionAbstractTreeTable;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionAbstractTreeTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.util.Vector;

import javax.swing.tree.TreePath;

public class DistributionByTargetTreeTable extends DistributionAbstractTreeTable
{
    private DistributionByTargetTreeTableModel targetTableModel;
    private ReportDesignWiredDataModel wiring;

    public DistributionByTargetTreeTable(Application application, Report report, ReportDesignWiredDataModel wiring)
    {
        // The model handed to the superclass is built over an empty Tree("").
        super(application, report, new DistributionByTargetTreeTableModel(application, report, new Tree(""), wiring));
        this.wiring = wiring;
    }

    protected DistributionAbstractTreeTableModel createTableModel()
    {
        this.targetTableModel = new DistributionByTargetTreeTableModel(getApplication(), getReport(), getTree(), wiring);
        return targetTableModel;
    }

    protected void setupTable()
    {
        super.setupTable();
        // Column 1 holds the Boolean inclusion flag, and the model's setValueAt ignores values
        // that are not Boolean.
        getColumnModel().getColumn(1).setCellEditor(new CheckBoxCellEditor());
    }

    public void setDistributionTarget(ReportDistributionTarget target)
    {
        if(targetTableModel == null)
            return;

        targetTableModel.setDistributionTarget(target);
        if(target != null)
        {
            // find the paths for the target and expand them
            Vector<TreePath> paths = targetTableModel.getTargetPaths();
            boolean expandedfirst = false;
            // For each assigned page, the parent path is expanded so the page row becomes visible.
            // The row is looked up before expanding, and the first path with a parent sets
            // expandedfirst even when its row was negative, so at most one scroll is attempted.
            for(TreePath path : paths)
            {
                int row = getRowForPath(path);
                path = path.getParentPath();
                if(path.getPathCount() > 0)
                {
                    expandPath(path);
                    if(!expandedfirst)
                    {
                        if(row >= 0)
                            scrollRectToVisible(getCellRect(row, 0, false));
                        expandedfirst = true;
                    }
                }
            }
        }
        // Repaints the check-box column and disables the table when there is no target, matching
        // the model's isCellEditable.
        updateColumn(1);
        setEnabled(target != null);
    }
}
