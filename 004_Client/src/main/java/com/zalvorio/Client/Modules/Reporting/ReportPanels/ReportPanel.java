package com.zalvorio.Client.Modules.Reporting.ReportPanels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Abstract class for report display so that the reporting module can use different styles of reports.
 */
public abstract class ReportPanel extends JPanel 
{
    /**
     * Set once in the constructor and never changed; subclasses read them through the getters.
     */
    private Application application;
    private Report report;
    private ReportingDataModel dataModel;
    
    /**
     * Creates a new instance of ReportPanel
     */
    public ReportPanel(Application application, Report report, ReportingDataModel dataModel) 
    {
        // BorderLayout lets subclasses add one main component to the centre.
        super(new BorderLayout());
        this.application = application;                
        this.report = report;
        this.dataModel = dataModel;
    }
   
    
    /**
     * End any editing in progress.
     */
    public abstract void endEditing();
    
    /**
     * Request focus in child component.
     */
    public abstract boolean requestFocusInWindow();
    
    
    /**
     * Called to simulate a window close event.
     */
    public abstract void close();
    
    /**
     * Called before switching out of this report.
     */
    public abstract void exit();
    
    /**
     * Called before switching to this report.
     */
    public abstract void enter();
    
    /**
     * Return reference to the application.
     */
    public Application getApplication()
    {
        return application;
    }
    
    /**
     * Return reference to the report this panel is editing.
     */
    public Report getReport() 
    { 
        return report; 
    }
    
    /**
     * Access reference to data model.
     */
    public ReportingDataModel getDataModel()
    {        
        return dataModel;
    }
}
