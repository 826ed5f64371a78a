/*
 * Holds the run-time selection panel and the rendered report panel for one report as two cards,
 * and switches between them or hands the report over to the designer through the ReportManager.
 * Each switch exits whichever panel was shown last, sets a report status, enters the new panel and
 * refreshes the navigator list. The exit, enter and focus calls this panel receives are forwarded
 * only to the panel shown last.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPanel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ReportViewPanel extends ReportPanel {

    private ReportViewRunTimePanel runTimePanel;
    private ReportViewRenderPanel renderPanel;

    private CardLayout stackController;
    private JPanel container;
    /**
     * Null only until the constructor's first switch, which is why every use checks it before
     * calling exit or enter.
     */
    private ReportPanel lastVisiblePanel;

    private ReportManager reportManager;

    public ReportViewPanel(Application application, Report report, ReportingDataModel dataModel,
                           ReportManager reportManager, boolean switchToRender) {
        super(application, report, dataModel);

        this.reportManager = reportManager;

        container = new JPanel();
        stackController = new CardLayout();
        container.setLayout(stackController);

        add(container, BorderLayout.CENTER);

        runTimePanel = new ReportViewRunTimePanel(getApplication(), getReport(), getDataModel(), this);
        // The card names "runtime" and "render" must match the names passed to
        // stackController.show in the switch methods.
        container.add((ReportPanel) runTimePanel, "runtime");

        renderPanel = new ReportViewRenderPanel(getApplication(), getReport(), getDataModel(), this);
        container.add((ReportPanel) renderPanel, "render");

        // At this point lastVisiblePanel is still null, so the first switch exits nothing.
        if (switchToRender)
            switchToRenderPanel();
        else
            switchToRunTimePanel();

    }

    public void switchToRenderPanel() {
        if (lastVisiblePanel != null)
            lastVisiblePanel.exit();
        getReport().setStatus(3);
        renderPanel.enter();
        stackController.show(container, "render");
        this.lastVisiblePanel = (ReportPanel) renderPanel;
        // The navigator list is refreshed after the status change so its entries reflect the new
        // status.
        this.getReportManager().getReportingComponent().getReportNavigator().refreshList();

        // Auto-print runs only after the render card is shown and entered, using the page
        // selection stored in the report definition.
        if (getReport().getReportDefinition().getReportPage().getReportPageSelection().isAutoPrint()) {
            renderPanel.printToDefaultPrinter();
        }
    }

    public void switchToRunTimePanel() {

        // Wait cursor and message are set here and reset at the end of the method.
        getApplication().setCursorWait();
        getApplication().setMessageBarMessage("Creating selections...");

        if (lastVisiblePanel != null)
            lastVisiblePanel.exit();

        // a report still opened for the designer holds a lock that must be released
        if (getReport().getStatus() == 0) {
            getDataModel().unlockReport(getReport());
        }

        // Status 1 is set only after the check above, so the unlock happens only when the previous
        // status was 0.
        getReport().setStatus(1);

        stackController.show(container, "runtime");
        runTimePanel.enter();
        this.lastVisiblePanel = runTimePanel;
        getReportManager().getReportingComponent().getReportNavigator().refreshList();

        getApplication().setCursorDefault();
        getApplication().setMessageBarMessage(" ");
    }

    public void switchToDesigner() {

        // Without design permission the method returns before any cursor, status or lock change.
        if (getDataModel().canDesignReport(this.getReport()) == false)
            return;

        getApplication().setCursorWait();
        getApplication().setMessageBarMessage("Creating designer...");

        // This view panel is removed from the manager before the status becomes 0 and the lock is
        // requested, and the designer is added only after that.
        getReportManager().removeReportPanel(getReport());
        getReport().setStatus(0);

        getDataModel().requestLock(getReport());

        getReportManager().addDesigner(getReport());
        getReportManager().getReportingComponent().getReportNavigator().refreshList();

        getApplication().setCursorDefault();
        getApplication().setMessageBarMessage(" ");
    }

    public void exit() {
        if (lastVisiblePanel != null)
            lastVisiblePanel.exit();
    }

    public void enter() {
        if (lastVisiblePanel != null)
            lastVisiblePanel.enter();
    }

    /**
     * Both cards are closed, whichever one is visible.
     */
    public void close() {
        runTimePanel.close();
        renderPanel.close();
    }

    public void endEditing() {

    }

    public boolean requestFocusInWindow() {
        if (lastVisiblePanel != null)
            lastVisiblePanel.requestFocusInWindow();
        // Returns true even when no panel is visible or the focus request fails.
        return true;
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

}
