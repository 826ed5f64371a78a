package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.util.ArrayList;

/**
 * On the "Priority" view, selecting a priority sets the others under the same parent to "N" and
 * manages the comment prompt.
 */
public class PrioritiesCheckBox implements AddInViewCellChangedClient
{
  public void loadParameters(Application application, ViewAbstractTableModel tableModel) {}
  private static  String   commentPrompt      = "<Please enter comment>";
  public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after)
  {
    ArrayList<Cell> cells = new ArrayList<Cell> ();
    // Only table model type 0 and changes to physical column 0 are handled; otherwise nothing
    // changes.
    if (tableModel.getType() != 0)
      return cells;
    
    ClassOutline classOutline = tableModel.getView().getClassOutline();
    if (!classOutline.getClassId().equals("Priority"))
      return cells;
    
    if( after.getPhysicalColNo () != 0)
    	return cells;
    
    //If score is set to zero then clear the comment prompt
    if( after.getAmount() == 0.0)
    {
	    // A zero score removes the prompt but leaves any real comment.
	    int tableModelColumnNo = tableModel.viewToTableModelColumn (tableModel.classToViewColumn (3));// get the comment table model column
        Cell tcell = tableModel.getCellAt (row,tableModelColumnNo);
        if(tcell.getText ().equals (commentPrompt))
        {
            tcell = Utilities.updateCell (tableModel,row,3,-99.00,cells);
            tcell.setCellType (2);
            tcell.setText (" ");
            tcell.setAmount(0.0);
        }// comment
    	return cells;
    }
    
    // get the row and check it is the select level
    ViewDataRow currentRow = tableModel.getViewDataRowAt (row);
    // Only rows at the "Priority Selection Code" element take part in the selection logic.
    if (currentRow.getElementItem () == null || !currentRow.getElementItem ().getElement ().getElementId ().equals ("Priority Selection Code"))
      return cells;
    ViewDataRow parentRow = currentRow.getParentRow ();// get the priority row
    
    // make sure the comments column is mandatory - both explanatory and non-explanatory priorities
    ViewDataCell comment = currentRow.getViewCell (tableModel.classToViewColumn (3));// get the comment view column
    // An empty comment gets the prompt text so the user is asked to enter one.
    if (comment == null || comment.getDataCell () == null || comment.getDataCell ().getText ().trim ().length () == 0)
    {
        Cell cell = Utilities.updateCell (tableModel,row,3,-99.00,cells);
        cell.setCellType (2);
        cell.setText (commentPrompt);
        cell.setAmount(0.0);
    }// comment

    // update the left side columns
    for (ViewDataRow child:parentRow.getAllChildBalanceRows ())
    {
      // Skips the changed row, rows that are not type 1, rows without a cell item and rows already
      // zero.
      if (child.equals (currentRow))
        continue;
      if (child.getRowType () != 1)
        continue;
      if (child.getCellItem () == null)
        continue;
      
      int viewColumnNo = tableModel.classToViewColumn (0);
      ViewDataCell vc = child.getViewCell (viewColumnNo);
      if (vc != null && vc.getDataCell () != null && vc.getDataCell().getAmount() == 0)
        continue; // already zero
  
      int cr = ((ViewBalanceTableModel) tableModel).getRowIndexOf (child);// get the last level row
      // Rows not in the table model at present are skipped.
      if (cr < 0)
        continue; // refresh
  
      // level priority - set value to zero
      Cell cell = Utilities.updateCell (tableModel,cr,0,0.00,cells);
      cell.setCellType (4);
      cell.setText ("N");
      
      //Also clear the comment prompt of the deselected row
      
      int tableModelColumnNo = tableModel.viewToTableModelColumn (tableModel.classToViewColumn (3));// get the comment table model column
      Cell tcell = tableModel.getCellAt (cr,tableModelColumnNo);
      // A deselected row loses the prompt but keeps a real comment.
      if(tcell.getText ().equals (commentPrompt))
      {
          tcell = Utilities.updateCell (tableModel,cr,3,-99.00,cells);
          tcell.setCellType (2);
          tcell.setText (" ");
          tcell.setAmount(0.0);
      }// comment
    }// balance row

    return cells;
  }// processCellChange
}// class
