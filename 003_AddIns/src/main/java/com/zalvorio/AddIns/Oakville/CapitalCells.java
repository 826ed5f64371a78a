/*
 * Client add-in that spreads an edit in a Capital Plan table across nearby rows of the same
 * department. It acts only for table type 0 and for edits in physical columns 27 to 29. It reads
 * each row's department from the view column of type 5 that relates Object.Subsidiary to REL-DC
 * Department. The scan covers 25 rows above and below the edited row, and the changes are returned
 * as cloned cells for the caller to apply rather than written to the table.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class CapitalCells implements AddInViewCellChangedClient
{

    public CapitalCells()
    {
    }

    public void loadParameters(Application app, ViewAbstractTableModel tableModel)
    {
    }

    public ArrayList<Cell> processCellChange(Application app, ViewAbstractTableModel tableModel, int row, int column, Cell oldCell, Cell newCell)
    {
        ArrayList<Cell> updates = new ArrayList<Cell>();
        String cs = tableModel.getView().getClassOutline().getClassId();
        if(!cs.equalsIgnoreCase("Capital Plan"))
            return updates;
        if(newCell == null || newCell.getPhysicalColNo() < 27 || newCell.getPhysicalColNo() > 29)
            return updates;
        if(tableModel.getType() != 0)
            return updates;
        int viewColumn = -1;
        for(ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
        {
            if(vc.getColumnType() == 5 && vc.getBaseElement().equals(new Element("Object.Subsidiary")) && vc.getRelatedElement().equals(new Element("REL-DC Department")))
            {
                viewColumn = vc.getSeqNo();
                break;
            }
        }
        // With no department column nothing can be matched, so an empty list is returned.
        if(viewColumn == -1)
            return updates;
        int deptCol = tableModel.viewToTableModelColumn(viewColumn);
        String dept = tableModel.getCellAt(row, deptCol).getText();
        // Y/N flag: nearby rows of the same department follow it, other departments are turned off
        if(newCell.getPhysicalColNo() == 27)
        {
            boolean on = newCell.getText().trim().equalsIgnoreCase("Y");
            // Rows whose department text trims to fewer than two characters are skipped, and the
            // null checks skip rows for which the table returns no cell.
            for(int i = row - 25; i <= row + 25; i++)
            {
                if(i == row)
                    continue;
                Cell ud = tableModel.getCellAt(i, deptCol);
                if(ud != null && ud.getText().trim().length() >= 2)
                {
                    Cell u = tableModel.getCellAt(i, column);
                    if(ud != null && u != null && ud.getText().trim().length() >= 2)
                    {
                        boolean sameDept = ud.getText().equals(dept);
                        String utxt = "";
                        // On Y, same-department rows become Y and others N; on N, same-department
                        // rows become N and other departments stay as they are. For example,
                        // setting a Roads row to Y turns nearby Roads rows to Y and Parks rows to
                        // N.
                        if(on && sameDept)
                            utxt = "Y";
                        else
                        if(on && !sameDept)
                            utxt = "N";
                        else
                        if(!on && sameDept)
                            utxt = "N";
                        else
                            continue;
                        // Rows already at the target are skipped; any text other than Y counts as
                        // N here.
                        if(utxt.equals("Y") && u.getText().equals("Y") || utxt.equals("N") && !u.getText().equals("Y"))
                            continue;
                        // The update is a clone placed at this row and column, with amount 1.0 for
                        // Y or 0.0 for N.
                        Cell newCell1 = u.clone(u.getCellItem());
                        newCell1.setAmount(utxt.equals("Y") ? 1.0D : 0.0D);
                        newCell1.setText(utxt);
                        newCell1.setTableModelColNo(column);
                        newCell1.setTableModelRowNo(i);
                        newCell1.setCellType(Cell.CELL_TYPE_BOOLEAN);
                        updates.add(newCell1);
                    }
                }
            }

        }
        // Values in columns 28/29 are copied to nearby rows of the same department
        if(newCell.getPhysicalColNo() == 28 || newCell.getPhysicalColNo() == 29)
        {
            String txt = newCell.getText();
            double amt = newCell.getAmount();
            for(int i = row - 25; i <= row + 25; i++)
            {
                if(i == row)
                    continue;
                Cell ud = tableModel.getCellAt(i, deptCol);
                if(ud == null || ud.getText().trim().length() < 2)
                    continue;
                boolean sameDept = ud.getText().equals(dept);
                if(!sameDept)
                    continue;
                // Columns 28 and 29 of each matching row both receive the edited cell's text and
                // amount, whichever of the two was edited; class columns are mapped through view
                // columns to table columns.
                for(int c = 28; c <= 29; c++)
                {
                    Cell u = tableModel.getCellAt(i, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(c)));
                    if(u.getText().equals(txt) && u.getAmount() == amt)
                        continue;
                    Cell newCell2 = u.clone(u.getCellItem());
                    newCell2.setAmount(amt);
                    newCell2.setText(txt);
                    newCell2.setTableModelColNo(tableModel.viewToTableModelColumn(tableModel.classToViewColumn(c)));
                    newCell2.setTableModelRowNo(i);
                    // Column 28 updates are boolean cells and column 29 updates are numeric.
                    newCell2.setCellType(c != 28 ? Cell.CELL_TYPE_NUMBER : Cell.CELL_TYPE_BOOLEAN);
                    updates.add(newCell2);
                }

            }

        }
        return updates;
    }
}
