/*
 * Outer designer view: a toolbar with a run-time button and the report's indicator label sits
 * above a ReportDesignerDetailsPanel, which receives enter, exit, close, focus and endEditing in
 * turn. Both the toolbar button and the details panel's execute action end in
 * switchToRunTimePanel. That method saves the report, swaps this designer view for a run-time one
 * through the ReportManager, and refreshes the navigator list.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Modules.Reporting.ReportManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportIndicatorPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPanel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class ReportDesignerPanel extends ReportPanel 
                                    implements ActionListener
{
    private ReportDesignerDetailsPanel detailsPanel;
    private ReportManager reportManager;
    private JButton runTime;
    
    public ReportDesignerPanel(Application application, Report report, ReportingDataModel dataModel, ReportManager reportManager)
    {
        super(application, report, dataModel);
        this.reportManager = reportManager;
        
        setLayout(new BorderLayout());
        init();
    }
    
    private void init()
    {
        JLabel reportId = new ReportIndicatorPanel(getApplication(), getReport(), false).getIndicatorLabel();
        
        JToolBar toolbar = new JToolBar();
        toolbar.setFocusable(false);
        toolbar.setBorderPainted(true);
        toolbar.setRollover(true);
        toolbar.setFloatable(false);

        ImageIcon image = getApplication().getImage(UIConstants.SELECTIONS);
        // Selection image overlaid with a half-size previous arrow, the same composite scheme the
        // descriptors use for the execute entry.
        ImageIcon ri = new CompositeIcon(image, ImageManager.getScaledIcon(getApplication().getImage(UIConstants.ARROW_PREV_SMALL), 50.0F), 8);
        
        runTime = new ToolbarButton(ri);
        runTime.setToolTipText(getApplication().getLocalName("Save and switch to run-time selections"));
        
        toolbar.add(runTime);
        toolbar.add(ComponentFactory.createRA(2, 0));
        toolbar.add(reportId);
  
        add(toolbar, BorderLayout.NORTH);
        
        // detailsPanel
        detailsPanel = new ReportDesignerDetailsPanel(getApplication(), getReport(), getDataModel(), this);
        add(detailsPanel, BorderLayout.CENTER);
        
        runTime.addActionListener(this);
    }
    
    public void exit()
    {
        detailsPanel.exit();
    }
    
    public void enter()
    {
        detailsPanel.enter();
        // The button's enabled state is refreshed only here, unlike the execute action, which also
        // follows data model changes.
        runTime.setEnabled(getDataModel().canExecuteReport(getReport()));
    }
    
    public void close()
    {
        detailsPanel.close();
    }
    
    public boolean requestFocusInWindow()
    {
        detailsPanel.requestFocusInWindow();
        return true;
    }
    
    public void endEditing()
    {
        detailsPanel.endEditing();
    }

    public void actionPerformed(ActionEvent e)
    {
        switchToRunTimePanel();
    }
    
    public void switchToRunTimePanel()
    {
        // Checked again on every call, since the button can stay enabled after canExecuteReport
        // turns false, and the execute action calls here directly.
        if (!getDataModel().canExecuteReport(getReport()))
            return;

        getApplication().setCursorWait();
        
        getApplication().setMessageBarMessage("Saving report definition...");
        
        // The report is saved while this designer panel is still registered and the report still
        // locked; removal and unlock follow.
        getDataModel().save(getReport());
        
        reportManager.removeReportPanel(getReport());
        
        getDataModel().unlockReport(getReport());
        
        getApplication().setMessageBarMessage("Creating report view...");
        
        // Set before addReport, so the manager receives the report with its new status.
        getReport().setStatus(1);
        
        reportManager.addReport(getReport());
        reportManager.getReportingComponent().getReportNavigator().refreshList();

        // A single space replaces the progress text in the message bar.
        getApplication().setMessageBarMessage(" ");
        getApplication().setCursorDefault();
    }
}
