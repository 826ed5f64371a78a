/*
 * Table model that shows a list of stored reports in five columns: a shared icon, the extract type
 * as On-line or Scheduled, the report id, the target user and the localised run date. It keeps the
 * list it is given rather than a copy, so sorting and the manager's row removals change that same
 * list. The selection is read back from the attached base table and mapped to reports by row
 * index. A column click re-sorts the list with a comparator built from the column and its current
 * sort order.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDataStore;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Renderers.ListRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellRenderer;

/**
 * Model for stored reports table.
 */
public class StoredReportsTableModel extends BaseTableModelStatic
{
    private List<Report> reports;        
    /**
     * One composite icon is built once from the report image and a scaled workflow image, and
     * every row returns this same instance.
     */
    private ImageIcon schedReportIcon;        
    
    /*
     * Creates a new instance of StoredReportsTableModel
     */
    public StoredReportsTableModel(Application application, List<Report> reports)
    {
        super(application);        
        this.reports = reports;        
        schedReportIcon = new CompositeIcon(getApplication().getImage(UIConstants.REPORT_SMALL), CommonUtilitiesClient.scaleIcon(getApplication().getImage(UIConstants.WORKFLOW_CURRENT), 65.0F), 8);        
    }
    
    public int getPopulatedRowCount()
    {
        return reports.size();
    }
    
    public int getRowCount()
    {
        return getPopulatedRowCount();
    }    
    
    public int getPreferredColumnWidth(int columnIndex)
    {        
        // Pixel widths for the five columns; any other index gets 0.
        switch(columnIndex)
        {
        case 0:
            return 20;

        case 1:
            return 70;

        case 2:
            return 250;

        case 3:
            return 100;
            
        case 4:
            return 150;
        }
        return 0;    
    }
    
    public int getColumnCount()
    {
        return 5;
    }
    
    public String getColumnName(int columnIndex)
    {         
        switch(columnIndex)
        {
        case 0:
            return "";

        case 1:
            return getApplication().getLocalName("Type");

        case 2:
            return getApplication().getLocalName("Report");
            
        case 3:
            return getApplication().getLocalName("User");

        case 4:
            return getApplication().getLocalName("Run date");
        }
        
        return "";                        
    }
    
    public TableCellRenderer getColumnRenderer(int col)
    {
        // Each call builds a new ListRenderer, whatever the column.
        ListRenderer cr = new ListRenderer(getApplication());                     
        return cr;        
    }
    
    public Class getColumnClass(int col)
    {
        if (col == 0)
            return ImageIcon.class;
        return super.getColumnClass(col);
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Report report = getReportAt(rowIndex);                        
        // Rows outside the list yield null for every column.
        if (report == null)
            return null;
            
        switch(columnIndex)
        {
        case 0:
            return schedReportIcon;
            
        case 1:
            // Extract type 0 shows as On-line, and every other value shows as Scheduled.
            if (report.getExtractType() == 0)
                return getApplication().getLocalName("On-line");
            return getApplication().getLocalName("Scheduled");        

        case 2:
            return report.getReportId();
            
        case 3:
            return report.getReportDefinition().getReportPage().getReportPageSelection().getTargetUser().toString();
            
        case 4:
             Date date = report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate();         
             // A missing run date shows as an empty cell; otherwise the date is medium length and
             // the time is short, in the application's locale.
             if (date == null) return "";
             return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getApplication().getLocaleManager().getLocale()).format(date);
        }
        return null;
    }
    
    /**
     * Return the scheduled report for a row.
     */
    public Report getReportAt(int rowIndex) 
    {        
        // Negative or too-large indexes return null instead of throwing.
        if ((rowIndex < 0) || (rowIndex >= getReports().size()))
            return null;
        return getReports().get(rowIndex);
    }
    
    /**
     * Return the object at the given row.
     */
    public Object getRowObject(int rowIndex)
    {
        return getReportAt(rowIndex);
    }
    
    /**
     * Return the selected reports only.
     */
    public List<Report> getSelectedReports()
    {
        List<Report> selectedReports = new ArrayList();
        // Without an attached table the result is null rather than an empty list.
        if (getBaseTable() == null)
            return null;
        if (getBaseTable().getSelectedRowCount() == 0)
            return selectedReports;
        // Rows come back in the order getSelectedRows gives them, and indexes that no longer map
        // to a report are skipped.
        int[] selectedRows = getBaseTable().getSelectedRows();            
        for (int i = 0; i < selectedRows.length; i++)
        {
            Report report = getReportAt(selectedRows[i]);
            if (report != null)            
                selectedReports.add(report);            
        }                    
        return selectedReports;
    }
    
            
    /**
     * Sort reports based on column clicked.
     */
    public void sortColumn(int col)
    {
        // The base class is called first, and the order passed to the comparator is read from
        // isColumnSorted after that call.
        super.sortColumn(col);
        // The shared list is sorted in place, and the table is then told that all rows have
        // changed.
        Collections.sort(reports, new SortStoredReports(col, isColumnSorted(col)));
        fireTableDataChanged();
    }
    
    public boolean isColumnSortable(int col)
    {
        // The icon column is the same on every row, so it is never sortable.
        if (col == 0)
            return false;
        return true;
    }
    
    /**
     * Supports sorting reports based on any column in the list.
     */
    private class SortStoredReports implements Comparator
    {
        /**
         * col picks the field to compare, and order is the value isColumnSorted gave for that
         * column.
         */
        private int col, order;
        
        public SortStoredReports(int col, int order)
        {
            this.col = col; this.order = order;            
        }
                        
        public int compare(Object o1, Object o2)
        {                
            // Elements that are not reports compare as equal and keep their place.
            if ((! (o1 instanceof Report)) || (! (o2 instanceof Report)))
                return 0;                                             
            // Order 0 leaves the list unsorted; order 1 reverses the comparison.
            if (order == 0)
                return 0;
            Report s1 = (Report)o1;
            Report s2 = (Report)o2;
            if (order == 1)
            {
                s1 = (Report)o2;
                s2 = (Report)o1;
            }
            if (col == 0)
                return 0;
            if (col == 1)
                return s1.getExtractType() - s2.getExtractType();
            if (col == 2)
                return s1.compareTo(s2);
            if (col == 3)
                return s1.getReportDefinition().getReportPage().getReportPageSelection().getTargetUser().compareTo(s2.getReportDefinition().getReportPage().getReportPageSelection().getTargetUser());
            if (col == 4)
            {
                Date s1Date = s1.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate();          
                Date s2Date = s2.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate(); 
                // A missing run date is treated as the epoch, so it sorts before any later date.
                if (s1Date == null) 
                	s1Date = new Date(0);
                if (s2Date == null)
                	s2Date = new Date(0);
	            return s1Date.compareTo(s2Date);
            }
            return 0;
        }
    }

    /**
     * Return list used in model.
     */
    public List<Report> getReports()
    {
        return reports;
    }
}
