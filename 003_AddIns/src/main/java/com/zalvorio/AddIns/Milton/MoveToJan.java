package com.zalvorio.AddIns.Milton;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Recomputes the first budget month of a row when a cell changes.
 * 
 * Requirements:
 * (1) Class = 'Operating Budget Entry Dept' or 'Operating Budget Entry Job'
 * (2) Version id not containing 'YTD Act', 'Forecast' or 'Commit'
 * (3) Year after 2007; in 2008 only for version 'Operating Budget Entry'
 * (4) View has a 'Requested Budget' column
 * (5) Table model type 0 only
 * 
 * Action:
 * Amount = 'Requested Budget' - SUM (class columns 33 to 43)
 * Put Amount in class column 32.
 */
public class MoveToJan implements AddInViewCellChangedClient
{
    public MoveToJan()
    {
    }

    @Override
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
        }
    
    /**
     * Returns an empty list whenever a criterion fails or a needed column is absent from the view,
     * so no cell is changed.
     */
    @Override
    public ArrayList<Cell> processCellChange(Application application, 
                                             ViewAbstractTableModel tableModel,
                                             int rowNo, 
                                             int tableModelColNo, 
                                             Cell origCell, 
                                             Cell after) {
        
        ArrayList<Cell> updates = new ArrayList<Cell>();
        
        // criterion 1
        String cs = tableModel.getView().getClassOutline().getClassId();
        if (!cs.equalsIgnoreCase("Operating Budget Entry Dept") && !cs.equalsIgnoreCase("Operating Budget Entry Job"))
            return updates;

        // criterion 2
        String versionId = tableModel.getVersion().getVersionId();
        if (versionId.contains("YTD Act"))
            return updates;
        if (versionId.contains("Forecast"))
            return updates;
        if (versionId.contains("Commit"))
            return updates;
        
        // criterion 3
        String year = tableModel.getSelectedYear().getYear();
        // Years compare as strings, so this relies on four-digit year ids; "2007" and earlier are
        // skipped.
        if (year.compareTo("2007") <= 0)
            return updates;
        // For 2008 the version must equal "Operating Budget Entry" exactly; substrings do not
        // pass.
        if (year.compareTo("2008") <= 0 && versionId.compareTo("Operating Budget Entry") != 0)
            return updates;
            
        // don't want adjustments
        if (tableModel.getType() != 0)
            return updates;
            
        // get 'Requested Budget' column number
        int requestedBudgetViewColumn = -1;
        // If several columns carry the id, the last one found wins.
        for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
            if (vc.getColumnId().equals("Requested Budget"))
                requestedBudgetViewColumn = vc.getSeqNo();
        if (requestedBudgetViewColumn == -1)
            return updates;
            
        // criteria satisfied - budget = requested minus 11 months
        int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
        double requestedBudget = tableModel.getNumberAt(rowNo, requestedBudgetTableModelColumn);
        double jan = requestedBudget;
        // Example: Requested Budget 1200 with class columns 33 to 43 each 100 gives 1200 - 1100 =
        // 100 for column 32.
        for (int classColumnNo = 33; classColumnNo <= 43; classColumnNo++) {
            int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
            if (viewColumnNo == -1)
                return updates;
            int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
            if (tableModelColumnNo == -1)
                return updates;
            double colAmt = tableModel.getNumberAt(rowNo, tableModelColumnNo);
            jan -= colAmt;
            }
            
        // jan amount
        int janViewColumnNo = tableModel.classToViewColumn(32);
        if (janViewColumnNo == -1)
            return updates;
        int tableModelColumnNo = tableModel.viewToTableModelColumn(janViewColumnNo);
        if (tableModelColumnNo == -1)
            return updates;
        // Column 32 is checked for -1 the same way as 33 to 43.
        Cell cell = tableModel.getCellAt(rowNo, tableModelColumnNo);
        Cell newCell = cell.clone(cell.getCellItem());
        newCell.setAmount(jan);
        newCell.setTableModelColNo(tableModelColumnNo);
        newCell.setTableModelRowNo(rowNo);      
        // Cell type 1 is the same type the operating-impact report reads as entered amounts.
        newCell.setCellType(Cell.CELL_TYPE_NUMBER);
        updates.add(newCell);
        
        return updates;
        }

    }
