/*
 * Read-only table model over a vector of PayCyclePeriodWorkDay supplied through setWorkDays. Each
 * row shows the year, the month name, the day of the month and the weekday name, all formatted
 * from the day's date. Every editing and row-changing hook is refused or does nothing, and with no
 * vector set the table has no rows.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.PayCyclesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriodWorkDay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The work days table model
 */
public class WorkDaysTableModel extends BaseTableModel {
    /**
     * Null until setWorkDays is called; stored as given rather than copied.
     */
    private Vector<PayCyclePeriodWorkDay> workDays;
    /**
     * Creates and initializes the table model
     *
     * @param application The application module
     */
    public WorkDaysTableModel(Application application) {
        super(application);
    }

    public void setWorkDays(Vector<PayCyclePeriodWorkDay> workDays){
        // Does not fire a table change itself.
        this.workDays = workDays;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex){
        //Do not enable any cell editing
        return false;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        switch(columnIndex){
            case 0: return 30;
            case 1: return 50;
            case 2: return 30;
            case 3: return 30;
            default: return -1;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch(columnIndex){
            case 0: return this.getApplication().getLocalName("Year");
            case 1: return this.getApplication().getLocalName("Month");
            case 2: return this.getApplication().getLocalName("Work\nDay");
            case 3: return this.getApplication().getLocalName("Day of\nweek");
            default: return null;
        }
    }

    @Override
    public int getPopulatedRowCount() {
        // A null vector counts as zero rows rather than failing.
        return this.workDays == null ? 0 : this.workDays.size();
    }

    @Override
    public int getRowCount(){
        // Matches the populated count, so no blank trailing rows are shown.
        return this.getPopulatedRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PayCyclePeriodWorkDay workDay = (PayCyclePeriodWorkDay)this.getRowObject(rowIndex);
        if(workDay == null){
            return null;
        }

        // A fresh SimpleDateFormat is built for each cell. "dd" pads to two digits, so day 5 shows
        // as "05", while "MMMM" and "E" give the full month and short weekday names in the default
        // locale.
        Date day = workDay.getDay();
        switch(columnIndex){
            //Year
            case 0: return (new SimpleDateFormat("yyyy")).format(day);
            //Month
            case 1: return (new SimpleDateFormat("MMMM")).format(day);
            //Work Day
            case 2: return (new SimpleDateFormat("dd")).format(day);
            //Day of week
            case 3: return (new SimpleDateFormat("E")).format(day);
            default: return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

    }

    @Override
    public boolean canInsertRowAbove(int row){
        //Do not insert
        return false;
    }

    @Override
    public boolean canInsertRowBelow(int row){
        //Do not insert
        return false;
    }

    @Override
    public boolean canDeleteRow(int row){
        //Do not delete
        return false;
    }

    @Override
    public boolean shouldAppend(int row, int col){
        //Do not allow append
        return false;
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    @Override
    public void deleteRow(int row, boolean warning) {
    }

    public void appendRow(int row) {
    }

    @Override
    public Object getRowObject(int rowNo) {
        // Checks for null as well as both bounds, so a missing vector or an out-of-range row
        // yields null.
        if(rowNo >= 0 && this.workDays != null && rowNo < this.workDays.size()){
            return this.workDays.get(rowNo);
        }
        return null;
    }

}
