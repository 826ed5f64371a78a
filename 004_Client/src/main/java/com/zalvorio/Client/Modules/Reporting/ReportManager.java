package com.zalvorio.Client.Modules.Reporting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportCoverPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignerPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.ReportViewPanel;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JPanel;

/**
 * Overall container for management and display of reports.
 */
public class ReportManager
    extends JPanel
{
    // Instance Variables ******************************************************

    private Application application;

    private ReportingComponent reportingComponent;

    private ReportingDataModel dataModel;

    private CardLayout stackController;

    /**
     * Reports are keyed in a TreeMap, so Report must be comparable and its ordering must agree
     * with equals, or lookups will miss.
     */
    private TreeMap<Report, ReportPanel> loadedReports
        = new TreeMap<Report, ReportPanel>();

    private ReportPanel currentReportPanel;

    // Constructors ************************************************************

    /**
     * Standard constructor.
     *
     * @param application Main client application.
     * @param reportingComponent Reporting component.
     * @param dataModel  The data model for the reports.
     */
    public ReportManager(Application application,
        ReportingComponent reportingComponent, ReportingDataModel dataModel)
    {
        this.application = application;
        this.reportingComponent = reportingComponent;
        this.dataModel = dataModel;

        // Initialize stack controller.
        stackController = new CardLayout();
        setLayout(stackController);

        // Add initial cover panel.
        add(new ReportCoverPanel(application, null), "");
    }

    // Access Methods **********************************************************

    /**
     * Returns the current report being worked on.
     *
     * @return Report The current report.
     */
    public Report getCurrentReport()
    {
        if(currentReportPanel == null)
        {
            return null;
        }
        return currentReportPanel.getReport();
    }

    /**
     * Displays a new report into a view report panel.
     *
     * @param report The new report to show.
     */
    public void addReport(Report report)
    {
        addReport(report, false);
    }

    /**
     * Displays a new report into a view report panel.
     *
     * @param report The new report to show.
     * @param switchToRender Flag indicating whether to switch to preferred
     *                       render at the outset.
     */
    public void addReport(Report report, boolean switchToRender)
    {
        if(loadedReports.containsKey(report))
        {
            showReportPanel(report);
        }
        else
        {
            // The switchToRender flag only affects a newly created panel. A report that is already
            // loaded is simply brought to the front.
            ReportViewPanel panel = new ReportViewPanel(getApplication(),
                report, dataModel, this, switchToRender);
            loadedReports.put(report, panel);
            // The report id is used as the CardLayout name, so showReportPanel can find this card
            // again by the same id.
            add(panel, report.getReportId());
            showReportPanel(report);
        }
    }

    /**
     * Displays the report in the report designer panel.
     *
     * @param report The designer report.
     */
    public void addDesigner(Report report)
    {
        // A designer request for a report that is already loaded shows the existing panel, even
        // when that panel is a view panel.
        if(loadedReports.containsKey(report))
        {
            showReportPanel(report);
        }
        else
        {
            ReportDesignerPanel panel = new ReportDesignerPanel(getApplication(), report,
                dataModel, this);
            loadedReports.put(report, panel);
            add(panel, report.getReportId());
            showReportPanel(report);
        }
    }

    /**
     * Shows the report panel for the report specified.
     *
     * @param report The appropriate report to show.
     */
    public void showReportPanel(Report report)
    {
        // The outgoing panel finishes editing and exits before the card switch, so the new panel
        // never enters while the old one is still active.
        endEditing();
        releaseMenus();
        
        if(currentReportPanel != null)
        {
            currentReportPanel.exit();
        }
        // Switch to stack controller.
        if(loadedReports.containsKey(report))
        {
            stackController.show(this, report.getReportId());
        }
        else
        {
            // addReport calls back into this method, and the second pass finds the key, so this
            // branch always ends with the report loaded and shown.
            addReport(report);
        }

        currentReportPanel = loadedReports.get(report);
        // After the branch above the report is always in loadedReports, so the panel fetched here
        // is never null.
        currentReportPanel.enter();

        // Set the focus.
        requestFocusInWindow();
    }

    /**
     * Removes the specified report panel.
     *
     * @param report The appropriate report.
     */
    public void removeReportPanel(Report report)
    {
        if(loadedReports.containsKey(report))
        {
            releaseMenus();
            ReportPanel panel = loadedReports.get(report);
            // The panel is removed from the container before it exits and closes. The report data
            // is then cleared so it can be loaded again later.
            remove(panel);
            panel.exit();
            panel.close();
            loadedReports.remove(report);
            // The current pointer is cleared only when the removed panel was the one on show. No
            // other card is shown in its place.
            if(currentReportPanel == panel)
            {
                currentReportPanel = null;
            }
            report.setReportData(null);
        }
    }

    /**
     * Removes all reports from the report manager.
     */
    public void removeAllReportPanels()
    {
        // This also removes the initial cover panel, which is not added back.
        removeAll();
        for(ReportPanel panel : loadedReports.values())
        {
            panel.getReport().setReportData(null);
            panel.exit();
            panel.close();
        }
        loadedReports.clear();
        currentReportPanel = null;

        releaseMenus();
    }

    /**
     * Checks to see whether a report is loaded.
     */
    public boolean isReportLoaded(Report report)
    {
        return (loadedReports.get(report) != null);
    }

    /**
     * Returns the report status for the report, or 99 if it is not loaded.
     */
    public int getReportStatus(Report report)
    {
        // The key set comes out in TreeMap order. indexOf matches with equals, so an equal but
        // different Report object finds the loaded instance.
        ArrayList<Report> reports = new ArrayList<Report>(loadedReports.keySet());
        int i = reports.indexOf(report);
        if(i < 0)
        {
            // 99 marks a report that is not loaded, so it should not be used as a real status
            // value.
            return 99;
        }
        return reports.get(i).getStatus();
    }

    /**
     * Returns the actual loaded report specified by the report object.
     *
     * @return Report The loaded report object if found. Otherwise, the specified
     * report object passed in.
     */
    public Report getLoadedReport(Report report)
    {
        ArrayList<Report> reports = new ArrayList<Report>(loadedReports.keySet());
        int i = reports.indexOf(report);
        if(i < 0)
        {
            // When no loaded match exists, the caller's own object is returned, never null.
            return report;
        }
        return reports.get(i);
    }

    /**
     * Returns the report panel for the report specified. If it does
     * not exist null is returned.
     *
     * @return ReportViewPanel The specified report panel.
     */
    public ReportViewPanel getReportViewPanel(Report report)
    {
        ReportPanel panel = loadedReports.get(report);
        if(panel instanceof ReportViewPanel)
        {
            return (ReportViewPanel)panel;
        }
        return null;
    }

    /**
     * Returns the report designer panel for the report specified. If it does
     * not exist null is returned.
     *
     * @return ReportDesignerPanel The specified report designer panel.
     */
    public ReportDesignerPanel getReportDesignerPanel(Report report)
    {
        ReportPanel panel = loadedReports.get(report);
        if(panel instanceof ReportDesignerPanel)
        {
            return (ReportDesignerPanel)panel;
        }
        return null;
    }

    // Methods *****************************************************************

    /**
     * Overridden to set the focus appropriately.
     */
    public boolean requestFocusInWindow()
    {
        if(currentReportPanel == null)
        {
            return false;
        }
        return currentReportPanel.requestFocusInWindow();
    }

    /**
     * Ends an editing process for the report manager.
     */
    public void endEditing()
    {
        if(currentReportPanel == null)
        {
            return;
        }

        currentReportPanel.endEditing();
    }

    /**
     * Releases appropriate menu items.
     */
    private void releaseMenus()
    {
    }

    // Standard Access Methods *************************************************

    /**
     * Returns the client application.
     *
     * @return Application The client application.
     */
    public Application getApplication()
    {
        return application;
    }

    /**
     * Returns the reporting component associated with the report manager.
     *
     * @return ReportingComponent The reporting component associated with
     * the report manager.
     */
    public ReportingComponent getReportingComponent()
    {
        return reportingComponent;
    }
}
