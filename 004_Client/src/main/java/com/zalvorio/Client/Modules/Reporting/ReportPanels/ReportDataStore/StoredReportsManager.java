/*
 * Runs the dialog that lists stored reports and lets the user delete, distribute or open them.
 * openStoredReports fetches the list from the data model, builds the dialog around a table panel
 * and shows it, while this same object handles the buttons, table selection and double clicks. The
 * dlg and tableModel fields are shared by those handlers, so createStoredReportsPanel must run
 * inside openStoredReports before any handler can fire. After a confirmed close, selected reports
 * whose status is 2 are dropped with a message, and the rest are loaded through the data model and
 * returned.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDataStore;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportManager;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Manages opening stored reports.
 */
public class StoredReportsManager  extends MouseAdapter implements ActionListener, ListSelectionListener
{
    private Application application;
    private ReportingDataModel dataModel;
    private StoredReportsTableModel tableModel;
    private JButton openButton;
    private JButton deleteButton;
    private JButton distributeButton;    
    /**
     * Set while the dialog is built and shown; cleared after a confirmed close so that double
     * clicks no longer close it.
     */
    private StdDialog dlg;
    private ReportManager reportManager;
    
    public StoredReportsManager(Application application, ReportingDataModel dataModel, ReportManager reportManager)
    {
        this.application = application;
        this.dataModel = dataModel;
        this.reportManager = reportManager;
    }
    
    /**
     * Manages display and entry for stored reports using generic dialog, returning list of selected reports for editing.
     */
    public List<Report> openStoredReports()
    {
        getApplication().setCursorWait();
        List<Report> reports = getDataModel().getStoredReportsList();
        getApplication().setCursorDefault();
        
        // Set up basic dialog...
        dlg = new StdDialog(getApplication().getAppFrame(), getApplication(), application.getLocalName("Scheduled Reports"), true);                                
        // A failure in setupWindow is printed and ignored, so the dialog is still filled and
        // shown.
        try { dlg.setupWindow(); } catch (Exception ex) {ex.printStackTrace();}   
        ComponentFactory.createFixedSizeNoBorderComponent(100, 22, dlg.getCancelButton());
        dlg.getCancelButton().setText(getApplication().getLocalName("Close"));
        // openButton must be assigned before createStoredReportsPanel runs, because that method
        // selects the first row and calls setButtonStates, which enables or disables this button.
        openButton = dlg.getOkButton();                
        openButton.setText(getApplication().getLocalName("Open report(s)"));
        openButton.setIcon(getApplication().getImage(UIConstants.FOLDER_OPEN));
        ComponentFactory.createFixedSizeNoBorderComponent(140, 22, openButton);
        openButton.addActionListener(this);
        JPanel panel = createStoredReportsPanel(reports);
        // The dialog's default tabbed pane is swapped out for the stored reports panel.
        dlg.getTopPanel().remove(dlg.getTabbedPane());
        dlg.getTopPanel().add(panel, BorderLayout.CENTER);
        // With at least one report the first row is already selected, so focus goes to the open
        // button; with an empty list it goes to the table.
        dlg.setFocusComponentOnOpen(reports.size() > 0 ? openButton : tableModel.getBaseTable());
        dlg.pack();
        dlg.centerDialog();    
        // The code below reads the dialog status and the table selection once this call returns,
        // so it depends on the call returning only after the dialog is closed.
        dlg.setVisible(true);    
        
        // Determine reports selected and return list of selected reports.  If dialog not confirmed, return empty list.
        if (dlg.getStatus().getCode() != StdDialog.ST_OK)
            return new ArrayList();
            
        dlg = null;            
        getApplication().repaintAppPanelNow();                                        
        // getSelectedReports builds a fresh list, so removing executing reports from it leaves the
        // table model's own list intact.
        List<Report> selectedReportsList = tableModel.getSelectedReports();  
    	    	    	    	
    	// Filter out any scheduled reports that are currently executing (get report detail and test status).
    	List<Report> executingReports = new ArrayList();
    	StringBuffer exReports = new StringBuffer();
    	for (Report report : selectedReportsList)   // Collect those executing...and construct messsage. 
    	{    		    
    		// Only a status of exactly 2 is collected, and each collected id is added to the
    		// message on its own line.
    		if (reportManager.getReportStatus(report) != 2)
    			continue;
    		executingReports.add(report);
    		exReports.append(report.getReportId() + "\n");
    	}

    	if (executingReports.size() > 0) // Remove those executing and display message
    	{
    		// The localised heading is inserted in front of the collected ids, so the message
    		// reads as the heading followed by one id per line.
    		exReports.insert(0, application.getLocalName("Executing reports will not be retrieved from scheduled list") + "\n");
    		getApplication().Msg(exReports.toString());
    		selectedReportsList.removeAll(executingReports);
    	}
    	
    	// If every selected report was executing, the empty list is returned without calling the
    	// loader.
    	if (selectedReportsList.size() == 0) // Nothing left to load.
    	    return selectedReportsList;    
    	    
    	// Load the selected reports.    
        return loadReports(selectedReportsList);    	    	
    }
    
    
    // Return a complete stored report management panel initialized with the given list of stored reports.  Sets up buttons and listeners. 
    private JPanel createStoredReportsPanel(List<Report> reports)
    {
        // A 2-pixel vertical gap separates the button row at the top from the table below it.
        JPanel panel = new JPanel(new BorderLayout(0, 2));        
        tableModel = new StoredReportsTableModel(getApplication(), reports);
        BaseTable table = new BaseTable(tableModel);   
        table.setRowHeight(20);
        table.setHeaderHeight(20);                
        table.setPreferredHeight(300);        
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0,0));                
        // Several rows can be picked at once, but only whole rows, never single cells or columns.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);     
        table.setRowSelectionAllowed(true); 
        table.setColumnSelectionAllowed(false);          
        table.setFillsViewportHeight(true);                              
        // The first column holds only the icon and keeps its fixed width.
        table.getColumnModel().getColumn(0).setResizable(false);
        
        BaseTableAssembly assembly = new BaseTableAssembly(application, table);
        assembly.removeToolBar();
        assembly.removeRowSelectionIndicator();
        
        panel.add(assembly, BorderLayout.CENTER);
        
        int bh = 22, bw = 120;
        deleteButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Delete"), getApplication().getImage(UIConstants.DELETE_SMALL), bw, bh);
        distributeButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Distribute"), getApplication().getImage(UIConstants.DISTRIBUTE), bw, bh);
        
        JPanel buttonPanel = new JPanel(new SpringLayout());
        panel.add(buttonPanel, BorderLayout.NORTH);
        buttonPanel.add(deleteButton);
        buttonPanel.add(distributeButton);        
        SpringUtilities.makeCompactGrid(buttonPanel, 1, 2, 0, 4, 2, 0);
        
        // Listeners are attached before the first row is selected, so that first selection also
        // passes through valueChanged.
        table.getSelectionModel().addListSelectionListener(this);
        table.addMouseListener(this);
        deleteButton.addActionListener(this);
        distributeButton.addActionListener(this);
        
        // An empty list leaves nothing selected, so setButtonStates disables all three buttons.
        if (reports.size() > 0)
            table.setRowSelectionInterval(0, 0);
        setButtonStates();
            
        return panel;
    }
    
    
    public void actionPerformed(ActionEvent e) 
    {
        // The open button also sends its events here but matches neither branch; a click with no
        // selected row is ignored entirely.
        List<Report> reports = tableModel.getSelectedReports();
        if (reports.size() == 0)
            return;
            
        if (e.getSource().equals(deleteButton))
            delete(reports);
        if (e.getSource().equals(distributeButton))
            distribute(reports);        
    }
    
    
    // Deletes the selected stored reports and removes them from the list.
    private void delete(List<Report> reports)
    {                
        if (tableModel == null)
            return;
        if (reports.size() == 0)
            return;
        getApplication().setCursorWait();
        // Both the application and the dialog show the wait cursor while the data model deletes
        // the reports.
        dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        getDataModel().deleteStoredReports(reports);
        
        // The first selected row index is remembered before removal, so the selection can stay at
        // the same position afterwards.
        int selRow = tableModel.getBaseTable().getSelectedRow();
        for (Report dreport : reports)
        {
	        // Each deleted report is found by content rather than by position, and one that is no
	        // longer in the list is skipped.
	        int i = indexOfStoredReport(tableModel.getReports(), dreport);
	        if (i < 0)
	            continue;                    
	        tableModel.getReports().remove(i);
        }
        tableModel.fireTableDataChanged();
        // The old index is reselected only if it still exists. With five rows and rows 1 and 2
        // selected, two rows are removed and index 1 now selects the row that was 3. With rows 3
        // and 4 selected, selRow 3 is out of range among the three rows left, so nothing is
        // reselected.
        if ((selRow >= 0) && (selRow < tableModel.getReports().size()))
        {
            tableModel.getBaseTable().setRowSelectionInterval(selRow, selRow);
            tableModel.getBaseTable().setRowVisible(selRow);
        }
        
        tableModel.getBaseTable().requestFocusInWindow();
        getApplication().setCursorDefault();
        dlg.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    // Return the index of the stored report in the stored list given.
    private int indexOfStoredReport(List<Report> reports, Report report)
    {
        // A row matches only when extract type, equals, target user and run-time date all agree;
        // the index of the first match is returned, or -1 if none matches.
        int i = 0;
        for (Report lreport : reports)
        {            
            if (lreport.getExtractType() != report.getExtractType())
                { i++; continue; }                    
            if (! lreport.equals(report))
                { i++; continue; }
            if (! lreport.getReportDefinition().getReportPage().getReportPageSelection().getTargetUser().equals(report.getReportDefinition().getReportPage().getReportPageSelection().getTargetUser()))
                { i++; continue; }
            // Objects.equals lets two missing run dates count as equal.
            if (! Objects.equals(lreport.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate(), report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate()))
                { i++; continue; }
            return i;
        }            
        return -1;
    }
    
    
    // Distribute the selected stored reports.
    private void distribute(List<Report> reports)
    {
    	getApplication().setCursorWait();
    	dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	// The message bar shows progress during distribution and is reset to a single space
    	// afterwards.
    	getApplication().setMessageBarMessage(getApplication().getLocalName("Distributing stored report(s)..."));
    	getDataModel().distributeStoredReports(reports);
    	getApplication().setCursorDefault();
    	dlg.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	getApplication().setMessageBarMessage(" ");
    }
    
    
    // Load the selected stored reports.
    private List<Report> loadReports(List<Report> reports)
    {
    	getApplication().setCursorWait();
    	getApplication().setMessageBarMessage(getApplication().getLocalName("Loading stored report(s)..."));
    	// The application panel is repainted at once so the loading message is drawn before the
    	// load call runs.
    	getApplication().repaintAppPanelNow();
    	List<Report> loadedReports = getDataModel().loadStoredReports(reports);    	
    	getApplication().setCursorDefault();
    	return loadedReports;
    }
    
    
    /**
     * Watch for changes in selection to update button key gadgets.
     */
    public void valueChanged(ListSelectionEvent e) 
    {
        setButtonStates();
    }
    
    /**
     * Open selected reports on double click while the dialog is open.
     */
    public void mouseClicked(MouseEvent e) 
    {
        // Single clicks only change the selection; a double click closes the dialog through
        // closeOK, but only while the dialog is still being shown.
        if (e.getClickCount() < 2)
            return;    
        if (dlg == null)
            return;
        dlg.closeOK();
    }
    
    public void setButtonStates()
    {
        // All three buttons are enabled together when at least one row is selected and disabled
        // together otherwise.
        boolean state = tableModel.getSelectedReports().size() > 0;
        openButton.setEnabled(state);
        deleteButton.setEnabled(state);
        distributeButton.setEnabled(state);        
    }
    
    public Application getApplication()
    {
        return application;
    }
    
    public ReportingDataModel getDataModel()
    {
        return dataModel;
    }
    
}
