/*
 * On a cell change in a type 1 table of the Chart of Accounts class, sets the transaction type
 * column to "01" when its text is blank or not all digits. The change is returned as a cloned cell
 * addressed to that row and column. Every other case returns an empty list.
 */
package com.zalvorio.AddIns.Pickering;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;

/*
 * Sets txn type = 01 if it is left blank or not numeric during cell change
 */

public class LineItemAllocation implements AddInViewCellChangedClient {

    public LineItemAllocation() {
    }
    
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
    }

    
    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after){
        ArrayList<Cell> updates = new ArrayList();
        
        // only run on class = Chart of Accounts && table model type 1
        String cs = tableModel.getView().getClassOutline().getClassId();
        // The class id match ignores case.
        if(!cs.equalsIgnoreCase("Chart of Accounts"))
            return updates;
            
        if(tableModel.getType() != 1)
            return updates;
              
        // get txn type column col no, or skip for updates if not visible   
        int txnTypeViewColumnNo = tableModel.classToViewColumn(14);  
        if(txnTypeViewColumnNo < 0)
           return updates;                       
        int txnTypeTableModelColumnNo = tableModel.viewToTableModelColumn(txnTypeViewColumnNo);         
        
        // skip rows without a txn type cell
        Cell txnTypeCell = tableModel.getCellAt(row,txnTypeTableModelColumnNo);
        if(txnTypeCell == null) {
            System.out.println("No txn type");
            return updates;
        }
        
        String txnTypeId = txnTypeCell.getText().trim();
        // For example, text "A1" or blank text is replaced with "01", while "07" is kept.
        if(!CommonUtilities.isAllNumerics(txnTypeId) || txnTypeId.length() == 0){
            Cell cell = tableModel.getCellAt(row,txnTypeTableModelColumnNo);
            // The replacement is a clone carrying the cell's item, with the amount zeroed, the
            // text "01", an explicit row and column and the element item type. It is returned for
            // the caller to apply rather than written into the table here.
            Cell newCell = cell.clone(cell.getCellItem());
            newCell.setAmount(0.0);
            newCell.setText("01");
            newCell.setTableModelColNo(txnTypeTableModelColumnNo);
            newCell.setTableModelRowNo(row);                    
            newCell.setCellType(Cell.CELL_TYPE_ELEMENT_ITEM);
            updates.add(newCell);
        }
        
        return updates;
    }
}
