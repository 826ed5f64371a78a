/*
 * Presents five date settings of a UCOPInterfaceParams object as a fixed table of five rows and
 * two columns: a label in column 0 and an editable date in column 1. Reads and writes go straight
 * to the shared params object. UCOPInterfaceUtilities converts between the strings the params
 * store and the Date values the table edits. Rows cannot be inserted, deleted or appended, so the
 * table's shape never changes.
 */
package com.zalvorio.AddIns.UCSC.UCOPInterface;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;

import java.util.Date;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UCOPInterfaceCycleTableModel extends BaseTableModel {
    /**
     * Shared with the caller, so edits made in the table land in this object, not in a copy.
     */
    private UCOPInterfaceParams params;

    public UCOPInterfaceCycleTableModel(Application application,UCOPInterfaceParams params){
        super(application);

        this.params = params;
    }

    public TableCellEditor getColumnEditor(int col){
        // The date column opens a date-picker dialog on a single click, with no separate start
        // gesture.
        if(col==1){
            final DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(getApplication());
            final DialogCellEditor dlg = new DialogCellEditor(getApplication(),panel);
            dlg.setClickCountToStart(1);
            dlg.setInvokeDialogImmediately(true);

            return dlg;
        }

        return super.getColumnEditor(col);
    }

    public TableCellRenderer getColumnRenderer(int col){
        if(col==1){
            return new UCOPInterfaceDateRenderer(getApplication());
        }

        return super.getColumnRenderer(col);
    }

    public boolean isCellEditable(int rowIndex,int colIndex){
        // Only the date column is editable; the labels are read-only.
        if(colIndex==1){
            return true;
        }

        return false;
    }

    /**
     * Row edits are ignored, and the can* checks below all return false, which keeps the five rows
     * fixed.
     */
    public void insertRowAbove(int row){
    }

    public void insertRowBelow(int row){
    }

    public void deleteRow(int row,boolean warning){
    }

    public void appendRow(int row){
    }

    public boolean canInsertRowAbove(int row){
        return false;
    }

    public boolean canInsertRowBelow(int row){
        return false;
    }

    public boolean canDeleteRow(int row){
        return false;
    }

    public boolean shouldAppend(int row,int col){
        return false;
    }

    public int getColumnCount(){
        return 2;
    }

    public int getPreferredColumnWidth(int columnIndex){
        switch (columnIndex) {
            case 0: return 150;
            case 1: return 90;
        }

        // Any column past the two defined ones gets -1.
        return -1;
    }

    public String getColumnName(int columnIndex){
        switch (columnIndex) {
            case 0: return getApplication().getLocalName("Category");
            case 1: return getApplication().getLocalName("Date");
        }

        return null;
    }

    public Object getRowObject(int rowNo){
        return null;
    }

    /**
     * Both counts are fixed at five, one for each date setting handled in getValueAt.
     */
    public int getPopulatedRowCount(){
        return 5;
    }

    public int getRowCount(){
        return 5;
    }

    public Object getValueAt(int rowIndex, int columnIndex){
        // Row order maps to the params fields: current control, previous control, current detail,
        // previous detail, then cutoff date. Cells outside rows 0-4 or columns 0-1 fall through to
        // null.
        switch(rowIndex){
            case 0:
                if(columnIndex==0)return "Current Control Trans. Date";
                else if(columnIndex==1)return UCOPInterfaceUtilities.getDate(this.params.getCurrCtlTransDate());
                break;

            case 1:
                if(columnIndex==0)return "Previous Control Trans. Date";
                else if(columnIndex==1)return UCOPInterfaceUtilities.getDate(this.params.getPrevCtlTransDate());
                break;

            case 2:
                if(columnIndex==0)return "Current Detail Trans. Date";
                else if(columnIndex==1)return UCOPInterfaceUtilities.getDate(this.params.getCurrDetTransDate());
                break;

            case 3:
                if(columnIndex==0)return "Previous Detail Trans. Date";
                else if(columnIndex==1)return UCOPInterfaceUtilities.getDate(this.params.getPrevDetTransDate());
                break;

            case 4:
                if(columnIndex==0)return "Transaction Cutoff Date";
                else if(columnIndex==1)return UCOPInterfaceUtilities.getDate(this.params.getCutOffDate());
                break;

        }

        return null;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
        // Writes to the label column or past the last row are dropped. The value is cast to Date,
        // so the editor must supply a Date.
        if(columnIndex!=1||rowIndex>4)return;

        switch(rowIndex){
            // Each case follows the same row order as getValueAt, so a value edited in row 2 lands
            // in currDetTransDate.
            case 0: this.params.setCurrCtlTransDate(UCOPInterfaceUtilities.getDateAsString((Date)aValue));break;
            case 1: this.params.setPrevCtlTransDate(UCOPInterfaceUtilities.getDateAsString((Date)aValue));break;
            case 2: this.params.setCurrDetTransDate(UCOPInterfaceUtilities.getDateAsString((Date)aValue));break;
            case 3: this.params.setPrevDetTransDate(UCOPInterfaceUtilities.getDateAsString((Date)aValue));break;
            case 4: this.params.setCutOffDate(UCOPInterfaceUtilities.getDateAsString((Date)aValue));break;

        }
    }


}
