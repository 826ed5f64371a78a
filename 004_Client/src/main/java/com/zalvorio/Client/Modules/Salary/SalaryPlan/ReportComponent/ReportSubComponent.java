package com.zalvorio.Client.Modules.Salary.SalaryPlan.ReportComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.Common.ProgressRunnable;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionPanel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This sub component presents the available Salary Plan Reports for the current year and version and a
 * list of things that you can pick to report on.  Running a report flips to the detail report component.
 */

public class ReportSubComponent extends SalaryPlanSubComponentBase implements ListSelectionListener, ActionListener, YearVersionListener {


    private SalaryPlanDataModel dm;

    private JList reportList;
    private SearchableListBox deptEmployeeList;
    private ListSearcher listSearcher;
    private JPanel deptEmployeePanel;
    private JButton runReportButton;

    // this is override employee list.
    private List<Employee> employees;

    //   This is the last selections made in the selection list
    private List<ReportObject> lastSelections = new ArrayList<ReportObject>();
    //   This early-out flag turns the storage of selection history on or off
    private boolean storeLastSelections = true;


    // Comparative year and version
    private YearVersionPanel compYearVersion;
    private JPanel compYearVersionBox;

    // Rounding option
    private Box roundingBox;
    private JCheckBox roundingCheckBox;

    // Total column only option
    private Box totalColumnOnlyBox;
    private JCheckBox totalColumnOnlyCheckBox;

    private Box optionsBox;         // container for compYearVersionBox, roundingBox, totalColumnOnlyBox
    private boolean roundAlways = false;

    /**
     * Normal Constructor
     * @param application The system Application.
     * @param module The module for this sub component.
     */
    public ReportSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
        super(application, module);
        this.dm = dm;
        initialize();
    }

    /**
     * Initialize the Application.
     */
    public void initialize() {
        // Create the report JList component
        reportList = new JList(new Vector());
        reportList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reportList.setCellRenderer(new ReportListCellRenderer());
        reportList.addListSelectionListener(this);
        JScrollPane scrollPane = new JScrollPane(reportList);
        JPanel reportPanel = new JPanel(new BorderLayout());
        reportPanel.add(scrollPane, BorderLayout.CENTER);
        reportPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Reports")));

        // Create the department and employee JList component
        deptEmployeePanel = new JPanel(new BorderLayout(2, 2));
        deptEmployeePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Selections")));
        deptEmployeeList = new SearchableListBox(new Vector());
        deptEmployeeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        deptEmployeeList.setCellRenderer(new SelectionListCellRenderer());
        deptEmployeeList.addListSelectionListener(this);
        scrollPane = new JScrollPane(deptEmployeeList);
        deptEmployeePanel.add(scrollPane, BorderLayout.CENTER);

        listSearcher = new ListSearcher(getApplication());
        listSearcher.setSearchableList(deptEmployeeList);
        listSearcher.setIcon(null);
        listSearcher.setText(getApplication().getLocalName("Search..."));
        listSearcher.setDraggable(true);
        listSearcher.setDialogLocation(1);
        listSearcher.setVopenOffset(-50);
        listSearcher.setHopenOffset(150);

        
        runReportButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Execute"), null, 100, 22);
        runReportButton.addActionListener(this);

        // Create comparative YearVersion component.  But you have to yank the data model from
        // its YearVersionListener list.
        compYearVersion = new YearVersionPanel(getApplication(), (SalaryPlanModule)getModule(), dm) {
            public void actionPerformed(ActionEvent e) {
            }
        };
        compYearVersion.removeYearVersionListener(dm);
        compYearVersion.setInitPosition();
        SalaryPlanYear compYear = compYearVersion.getSelectedYear();
        // The comparison defaults to the year before the selected one, for example a selected year
        // of 2020 gives 2019. If no year is selected, it is left unset.
        if (compYear!=null)
            compYearVersion.setSelectedYear(new SalaryPlanYear(compYear.getYear().getOffsetYear(-1)));
        compYearVersionBox = ComponentFactory.createLeftPanel(compYearVersion);
        compYearVersionBox.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Comparative")));

        // Create rounding options, these are grouped in a Box for later insertion in options Box
        roundingBox = new Box(BoxLayout.X_AXIS);
        roundingCheckBox = ComponentFactory.createFixedSizeCheckBox(250, 20, getApplication().getLocalName("Round to nearest $"));
        roundingBox.add(ComponentFactory.createLeftPanel(roundingCheckBox));

        // Create show total columns only options, these are grouped in a Box for later insertion in options Box
        totalColumnOnlyBox = new Box(BoxLayout.X_AXIS);
        totalColumnOnlyCheckBox = ComponentFactory.createFixedSizeCheckBox(250, 20, getApplication().getLocalName("Show total columns only"));
        totalColumnOnlyBox.add(ComponentFactory.createLeftPanel(totalColumnOnlyCheckBox));

        // options Box shown above the selection list when there are options for the report selected.
        optionsBox = new Box(BoxLayout.Y_AXIS);


        // Create a JPanel to house the searcher and the Button
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(listSearcher);
        buttonPanel.add(runReportButton);
        deptEmployeePanel.add(buttonPanel, BorderLayout.SOUTH);

        // Create the top level container for the reports page
        JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, reportPanel, deptEmployeePanel);
        // The report list gets three quarters of any extra width when the splitter is resized.
        splitter.setResizeWeight(.75);
        add(splitter, BorderLayout.CENTER);
    }

    /**
     * Enter the component.  Listens for year/version changes and reloads the report list.
     */
    public void enter() {
        super.enter();
        ((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(true, true);
        ((SalaryPlanModule)getModule()).getYearVersionPanel().addYearVersionListener(this);

        // Eliminate Options for now.  This panel comes back in if you select a report that
        // has options requiring it.
        deptEmployeePanel.remove(optionsBox);

        // When the localised setting equals the localised word for yes, rounding is always
        // applied, so the rounding checkbox is never offered.
        roundAlways = getApplication().getLocalName("SP_REPORT_ROUND_FINANCIAL").equalsIgnoreCase(getApplication().getLocalName("Yes"));

        setInitPosition();
    }

    private void setInitPosition() {
        // The current selection is read before the list data is replaced, so it can be restored
        // after a year or version change.
        SPReportScheme selectedReport = (SPReportScheme)reportList.getSelectedValue();
        SPReportSchemeSet reportSchemeSet = dm.getReportList();
        employees = reportSchemeSet.getEmployees();
        // Translate each report name
        for (SPReportScheme reportScheme : reportSchemeSet.getReportList()){
            reportScheme.setReportDisplayName(getApplication().getLocalName(reportScheme.getReportName()));
        }
        reportList.setListData(reportSchemeSet.getReportList().toArray());
        // The previous report is reselected unless its selection type is -1. When nothing was
        // selected, the first report is picked. A previous report of type -1 leaves the list with
        // no selection.
        if (selectedReport!=null && selectedReport.getSelectionListType()!=-1)
            reportList.setSelectedValue(selectedReport, true);
        else if (selectedReport==null && !reportSchemeSet.getReportList().isEmpty())
            reportList.setSelectedIndex(0);
    }

    /**
     * When sub component exits
     * - stops listening for year/version changes
     */
    public void exit() {
        super.exit();
        ((SalaryPlanModule)getModule()).getYearVersionPanel().removeYearVersionListener(this);
    }

    /**
     * Nothing to save; always succeeds.
     */
    public boolean save(){
        return true;
    }

    /**
     * Gets the string to display on tabs
     * @return  String to display
     */
    public String getDisplayName() {
        return getApplication().getLocalName("Reports");
    }

    /**
     * Gets the unique ID of this object
     * @return  String unique id for widget
     */
    public String getId() {
        return "Reports";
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

    }

    /**
     * Inform SubComponent that it is time to infer values
     * from GUI components to be used to set properties
     * in current row bean
     */
    public void endEditing() {
        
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
    public void rowObjectChanged(Object row) {
        
    }

    /**
     * When you select something different in the report list, we
     * find out what type of selection list then create one.
     */
    public void valueChanged(ListSelectionEvent e) {

        // No point in caring about whether value is being adjusted...we only care about final value
        if(e.getValueIsAdjusting()) {
            // Intermediate events during a drag are ignored so the selection list is not rebuilt
            // on every mouse move.
            return;
        }

        if(e.getSource().equals(reportList)) {
            // OK, report list has changed, so update Dept/Employee list
            updateDeptEmployeePanel();
            // Restoring runs after the list is rebuilt, so entries equal to earlier picks are
            // reselected in the new list.
            restoreSelections();
        }

        if(e.getSource().equals(deptEmployeeList)) {
            // Someone has changed selection for department/employees.
            // Stop listening while we drop non-selectable entries from the selection (this may happen if you use Ctrl-A)
            deptEmployeeList.removeListSelectionListener(this);
            for(int i = e.getFirstIndex(); i <= e.getLastIndex(); i++) {
                if(deptEmployeeList.isSelectedIndex(i)) {
                    ReportObject selectedItem = (ReportObject)deptEmployeeList.getVector().get(i);
                    if(!selectedItem.isSelectable()) {
                        deptEmployeeList.removeSelectionInterval(i, i);
                    }
                }
            }
            deptEmployeeList.addListSelectionListener(this);


            // The run report stuff only makes sense if you have something selected.
            runReportButton.setEnabled(!deptEmployeeList.isSelectionEmpty());

            // Store what got selected when we are not auto-restoring selections
            storeSelections();
        }
    }

    /**
     * Calling this updates the Department and Employee panel
     */
    private void updateDeptEmployeePanel() {
        SPReportScheme reportScheme = (SPReportScheme)reportList.getSelectedValue();

        // Update the selection JList with the found items
        updateDeptEmployeeList(reportScheme);

        // Make sure that the list is ready for a search operation.
        deptEmployeeList.updateForChangesToModel();

        // only enable the search when the selection list is not empty
        listSearcher.setEnabled(deptEmployeeList.getItemCount() > 0);

        // hide the selection list if no list needed.
        deptEmployeeList.setVisible(deptEmployeeList.getItemCount() > 0);

        // Turn on options based on the report.
        boolean showYearVersion = (reportScheme!=null && reportScheme.isShowCompVersionYear());
        // If rounding is always applied, the option is hidden even for reports that support it.
        boolean showRounding = (reportScheme!=null && reportScheme.isShowRoundingOption() && !roundAlways);
        boolean showTotalColumnOnly = (reportScheme!=null && reportScheme.isShowTotalColumnsOnlyOption());

        // Remove the options box completely if there are no options to show for this report.
        // Otherwise show it as required based on report.
        if(!showYearVersion && !showRounding && !showTotalColumnOnly) {
            deptEmployeePanel.remove(optionsBox);
        }
        else {
            deptEmployeePanel.add(optionsBox, BorderLayout.NORTH);

            // Just get rid of all the possible options and then add back the needed ones.
            // That way they appear in the right order.
            optionsBox.removeAll();

            if (showYearVersion) {
                optionsBox.add(compYearVersionBox);
            }

            // Show rounding as needed
            if(showRounding) {
                optionsBox.add(roundingBox);
            }

            // Show total column as needed
            if(showTotalColumnOnly) {
                optionsBox.add(totalColumnOnlyBox);
            }
        }

        // Re-layout after the options box changed
        validate();
    }

    /**
     * Stores the current selections so they can be restored when another report is picked.
     */
    private void storeSelections() {
        // This flag is off only while updateDeptEmployeeList swaps the list contents, so the
        // selection events from that swap do not wipe the saved history.
        if(!storeLastSelections) {
            return;
        }

        // Clear the old selections then store our current selections
        lastSelections.clear();
        for(Object o: deptEmployeeList.getSelectedValues()) {
            // OK, Object is a ReportObject
            lastSelections.add((ReportObject)o);
        }
    }

    /**
     * Call this after updateDeptEmployeeList so it knows what to restore the selections back to.
     */
    private void restoreSelections() {
        deptEmployeeList.setSelectedValues(lastSelections, true);
    }

    /**
     * Determine what to stick in the selection list box by what type of selection is required
     */
    private void updateDeptEmployeeList(SPReportScheme reportScheme) {

        Vector<ReportObject> reportSelections = new Vector<ReportObject>();

        // need indication in case no type is present for each report
        boolean runButtonEnabled = false;

        if (reportScheme==null){
            // The list is emptied with history storage switched off so the events from clearing
            // keep the saved selections.
            storeLastSelections = false;
            deptEmployeeList.setVector(reportSelections);
            storeLastSelections = true;
            runReportButton.setEnabled(false);
            return;
        }

        ReportObject listItem;
        // Build the selection list by the report's selection list type; -1 means no list at all.
        switch (reportScheme.getSelectionListType()) {
            // Type -1 is a report with no selection list, so it can run with nothing selected.
            case -1:
                runButtonEnabled = true;
                break;

            case 0:
                // Employee list
                Collections.sort(employees);

                for (Employee employee :employees ){
                    listItem = new ReportObject(employee);
                    listItem.setIcon(getApplication().getImageManager().getImage(UIConstants.EMPLOYEE_SMALL));
                    reportSelections.add(listItem);
                }
                break;

            case 1:
                // Viewable departments
                for (SalaryPlanElementItem departmentItem : dm.getViewableRangedDepartments(false)){
                    listItem = new ReportObject(departmentItem);
                    listItem.setIcon(getApplication().getImageManager().getImage(UIConstants.ELEMENT_SMALL));
                    reportSelections.add(listItem);
                }
                break;

            case 2:
                // Group list
                for (Group group : dm.getGroups()){
                    listItem = new ReportObject(group);
                    listItem.setIcon(getApplication().getImageManager().getImage(UIConstants.GROUP));
                    reportSelections.add(listItem);
                }
                break;

            case 3:
                // Employees grouped under their home departments.
                Collections.sort(employees, new EmployeeSorterByDept());

                // add a non-selectable "Total" header.
                listItem = new ReportObject("Total", 0, false);
                reportSelections.add(listItem);

                SalaryPlanElementItem preDepartment = null;
                // add employees under us
                for (Employee employee : employees){
                    SalaryPlanElementItem currDepartment = employee.getHomeDept();

                    // Add a "section header" for the department
                    if(preDepartment == null || !preDepartment.equals(currDepartment)) {
                        listItem = new ReportObject(currDepartment, 1, false);
                        reportSelections.add(listItem);
                        preDepartment = currDepartment;
                    }

                    listItem = new ReportObject(employee, 2, true);
                    reportSelections.add(listItem);
                }
                break;

            case 4:
                // Viewable departments
                for (SalaryPlanElementItem departmentItem : dm.getViewableRangedDepartments(true)){
                    listItem = new ReportObject(departmentItem);
                    listItem.setIcon(getApplication().getImageManager().getImage(UIConstants.ELEMENT_SMALL));
                    reportSelections.add(listItem);
                }
        }

        // Update the list box
        storeLastSelections = false;
        deptEmployeeList.setVector(reportSelections);
        storeLastSelections = true;

        // need this for individual reports in case they are run with no selection list
        runReportButton.setEnabled(runButtonEnabled || !deptEmployeeList.isSelectionEmpty());
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == runReportButton) {
            // The wrapped domain objects, not the list wrappers, are passed as report elements.
            List selectedObjects = new ArrayList();
            for(Object o: deptEmployeeList.getSelectedValues()) {
                ReportObject selectedItem = (ReportObject)o;
                selectedObjects.add(selectedItem.getObject());
            }

            // Store what got selected when we are not auto-restoring selections
            storeSelections();

            // creates report parameters and runs the report
            runReport(selectedObjects);
        }
    }

    private void runReport(List selectedElements) {
        if (reportList.getSelectedValue()==null)
            return;

        getApplication().setMessageBarMessage("Generate Report Details...");
        getApplication().setCursorWait(runReportButton);

        //get selected options
        SPReportScheme reportScheme = (SPReportScheme)reportList.getSelectedValue();
        GetReportParameter parameter = new GetReportParameter(dm.getSelectedYear(),
                dm.getSelectedVersion(),
                reportScheme.getReportName(),
                selectedElements,
                reportScheme.isShowCompVersionYear() ? compYearVersion.getSelectedYear() : null,
                reportScheme.isShowCompVersionYear() ? compYearVersion.getSelectedVersion() : null,
                reportScheme.isShowTotalColumnsOnlyOption() ? totalColumnOnlyCheckBox.isSelected() : false);

        // If we have the rounding option selected, then fill in the rounding as a runTimeSet value.
        if(!roundAlways && reportScheme.isShowRoundingOption() && roundingCheckBox.isSelected()) {
            // The rounding choice is sent only when the option is visible and ticked, and it sets
            // the financial decimals to 0 at run time.
            parameter.getDecimals().setRunTimeSet(true);
            parameter.getDecimals().setReportFinancial(0);
        }

        //execute report creation
        Report report = new Report(getApplication().getLocalName(parameter.getReportName()));
        parameter.setMonitorable(report);
        ProgressRunnable progressRunnable = new ProgressRunnable(getApplication(), report);
        // The progress display runs on its own thread while createReport blocks the calling
        // thread, and it is stopped once the report is built.
        new Thread(progressRunnable).start();
        dm.createReport(parameter);
        progressRunnable.stop();

        ((SalaryPlanModule)getModule()).flipDetailReportComponent(true, getApplication().getLocalName("Back to Report"), reportScheme.toString());

        getApplication().setCursorDefault(runReportButton);
        getApplication().setMessageBarReset();
    }

    /**
     * Reloads the report list for the new year and version
     */
    public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version) {
        setInitPosition();  //list of all available reports per year and version
    }

    /**
     * Helper class to sort the employees by department, then by employee.
     */
    private class EmployeeSorterByDept implements Comparator {

        public int compare(Object o1, Object o2){
            if (o1 instanceof Employee && o2 instanceof Employee){
                Employee e1 = (Employee)o1;
                Employee e2 = (Employee)o2;
                // compare department first
                int ret = e1.getHomeDept().compareTo(e2.getHomeDept());
                if (ret!=0)
                    return ret;
                // if the same department then compare employees
                return e1.compareTo(e2);
            }
            return 0;
        }
    }

    ////////////////////////////////
    // INNER CLASS for cell renderers
    ////////////////////////////////
    private class ReportListCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setIcon(getApplication().getImageManager().getImage(UIConstants.REPORT_SMALL));
            setFont(getApplication().getStandardFontBold());
            return this;
        }
    }

    private class SelectionListCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {

            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if(!(value instanceof ReportObject)) {
                return this;
            }

            ReportObject reportObject = (ReportObject)value;

            // The item is selectable
            if(reportObject.isSelectable()) {
                // Selected rows keep the default selection colour. Unselected rows are blue when
                // they can be picked and black when they are headers.
                if(isSelected == true) {
                    setForeground(c.getForeground());
                }
                else {
                    setForeground(Color.BLUE);
                }
                setFont(getApplication().getStandardFont());
            }
            else {
                if(isSelected == true) {
                    setForeground(c.getForeground());
                }
                else {
                    setForeground(Color.BLACK);
                }
                setFont(getApplication().getStandardFontBold());
            }

            setIcon(reportObject.getIcon());

            return this;
        }
    }

}
