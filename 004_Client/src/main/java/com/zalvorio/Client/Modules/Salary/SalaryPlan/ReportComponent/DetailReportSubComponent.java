package com.zalvorio.Client.Modules.Salary.SalaryPlan.ReportComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.SimpleReport.ReportPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 *
 * This is the sub component used in the detail report present while original sub component is in report mode.
 *
 */
public class DetailReportSubComponent extends SalaryPlanSubComponentBase implements ActionListener {

    private SalaryPlanDataModel dm;
    private ReportPanel reportPanel = null;
    private JButton backButton;
    private String backButtonString = "";


    /**
     * Normal constructor
     */
    public DetailReportSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm){
        super(application, module);
        this.dm = dm;
        initialize();
    }

    /**
     * Responsible for initialize Sub Component.
     */
    public void initialize() {
        JToolBar topToolBar = new JToolBar();
        topToolBar.setRollover(true);
        topToolBar.setOrientation(JToolBar.HORIZONTAL);
        topToolBar.setFloatable(false);
        Dimension buttonDim = new Dimension(20, 20);
        ImageIcon backIcon = getApplication().getImage(UIConstants.ARROW_PREV_SMALL);
        backButton = new ToolbarButton(backIcon);
        backButton.setRequestFocusEnabled(false);
        backButton.setMaximumSize(buttonDim);
        backButton.setMinimumSize(buttonDim);
        backButton.setPreferredSize(buttonDim);
        backButton.addActionListener(this);
        topToolBar.add(backButton);

        // Move the indicator (breadcrumb) panel into the toolbar next to the back button
        remove(getIndicatorPanel());
        // The indicator panel is detached from the base layout first so it is not parented twice;
        // it is then held in a fixed 550 by 20 slot beside the back button, and its border is
        // dropped to sit flush in the toolbar.
        topToolBar.add(ComponentFactory.createFixedSizeComponent(550, 20, getIndicatorPanel()));
        getIndicatorPanel().setBorder(null);

        add(topToolBar, BorderLayout.NORTH);
    }

    /**
     * When sub component enters
     * - rebuilds the report panel from the data model's report models
     */
    public void enter() {
        // The tooltip is resolved on every entry because the back button text is set by the caller
        // after construction, and the default empty string localises to whatever the application
        // returns for it.
        backButton.setToolTipText(getApplication().getLocalName(backButtonString));
        // Each entry builds a fresh report panel from the current report models, so the previous
        // one must be removed or both would compete for the center slot.
        if (reportPanel != null) {
            remove(reportPanel);
        }
        // The indicator label text at entry time becomes the report title, so the label must
        // already show the report name before enter is called.
        String reportName = getIndicatorLabel().getText();
        reportPanel = new ReportPanel(getApplication(), dm.getReportModels(), reportName);
        SalaryReportPrintable reportPrintable = new SalaryReportPrintable(getApplication(), reportName, dm.getSelectedYear(), dm.getSelectedVersion());
        reportPanel.setReportPrintable(reportPrintable);
        add(reportPanel, BorderLayout.CENTER);
        ((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(false, false);
        super.enter();

        // setup the enabled menu items.
        getModule().getMenuManager().addMenuItemResponder(47, this, true);  // Page Setup
        // These three action ids must match the cases handled in menuSelected and the removals in
        // exit; adding a responder without removing it would leave menu items routed here after
        // leaving.
        getModule().getMenuManager().addMenuItemResponder(38, this, true);  // Print
        getModule().getMenuManager().addMenuItemResponder(133, this, true); // Save to Excel
    }

    /**
     * When sub component exits
     * - removes the menu item responders
     */
    public void exit() {
        super.exit();
        // Responders are removed after the base exit, mirroring enter, where they are added after
        // the base enter.
        getModule().getMenuManager().removeMenuItemResponder(47);  // Page Setup
        getModule().getMenuManager().removeMenuItemResponder(38);  // Print
        getModule().getMenuManager().removeMenuItemResponder(133); // Save to Excel
    }

    /**
     * Nothing to save; always succeeds.
     */
    public boolean save(){
        return true;
    }

    /**
     * Gets the string to display on tabs
     *
     * @return  String to display
     */
    public String getDisplayName(){
        return getApplication().getLocalName("Employee Compensation Details");
    }

    /**
     * Gets the unique ID of this object
     *
     * @return  String unique id for widget
     */
    public String getId(){
        return "Employee Compensation Details";
    }

    /**
     * Get the IconImage Object associated with this subcomponent.
     * @return the IconImage instance or null
     */
    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.REPORT_SMALL);
    }

    /**
     * This method will be called to notify the SubComponent's that a menu
     * selection has been selected.
     * @param e the ActionEvent
     * @param actionId the actionId of the menu selection
     */
    public void menuSelected(ActionEvent e, int actionId) {
        switch(actionId) {
            case 47:
                // Menu actions assume enter has already run; before the first entry the report
                // panel is null.
                reportPanel.pageSetup();
                break;
            case 38:
                reportPanel.print();
                break;
            case 133:
                reportPanel.saveAsExcel();
                break;
        }
    }

    /**
     * Inform SubComponent that it is time to infer values
     * from GUI components to be used to set properties
     * in current row bean
     */
    public void endEditing(){
    }

    /**
     * Set this subcomponent into dirty state.
     * @param state dirty or clean
     */
    public void setDirty(boolean state) {
        super.setIsDirty(state);
    }

    /**
     * Change to new row object
     */
    public void rowObjectChanged(Object row){
    }

    /**
     * Back button: flip back to the report selection component
     */
    public void actionPerformed(ActionEvent actionEvent) {
        ((SalaryPlanModule)getModule()).flipDetailReportComponent(false, null, null);
    }

    public String getBackButtonString() {
        return backButtonString;
    }

    public void setBackButtonString(String backButtonString) {
        this.backButtonString = backButtonString;
    }
}
