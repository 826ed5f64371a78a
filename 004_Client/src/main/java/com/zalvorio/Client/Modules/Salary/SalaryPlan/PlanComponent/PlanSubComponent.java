package com.zalvorio.Client.Modules.Salary.SalaryPlan.PlanComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.SalaryPlanElementItemComboDisplay;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.FindStatus;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.Find.SearchDialog;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PlanSubComponent extends SalaryPlanSubComponentBase
		    implements ComponentState, ActionListener, ListSelectionListener, YearVersionListener {

	// references
	private SalaryPlanDataModel dm;

	// department combo box
	private SearchableComboBox		  departmentCombo;
	private SalaryPlanElementItem departmentObject;	// to track department selection and prevent reselection
	private ListSearcher 			  deptListSearcher;

	// tables
	private EmployeesTableModel employeesTableModel;
	private	SplitsTableModel 	 splitsTableModel;

	// employee search
	private SearchableListBox 	   employeeList;
	private EmployeeListSearcher   employeeListSearcher;
	private boolean				   allEmployeesLoaded;

    /**
     * Default constructor.
     * @param application the parent application.
     * @param module the parent module.
     * @param dm the data model.
     */
    public PlanSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
        super(application, module);

        this.dm = dm;

        initialize();
    }

    public void initialize() {

    	// panel with department
    	JToolBar departmentToolBar = createDepartmentToolBar();
    	JPanel departmentPanel = new JPanel(new BorderLayout());
    	departmentPanel.add(departmentToolBar, BorderLayout.WEST);

    	// panel with employees
    	employeesTableModel = new EmployeesTableModel(getApplication(), dm, this);
    	BaseTable employeesTable = new BaseTable(employeesTableModel);
    	employeesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	employeesTable.setRowHeight(20);
    	employeesTable.setHeaderHeight(40);
    	BaseTableAssembly tableAssembly = new BaseTableAssembly(getApplication(), employeesTable);
    	tableAssembly.setMenuManager(getModule().getMenuManager());
    	JPanel employeesPanel = new JPanel();
    	employeesPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Employees")));
    	employeesPanel.setLayout(new BoxLayout(employeesPanel, BoxLayout.X_AXIS));
    	employeesPanel.add(tableAssembly);
    	tableAssembly.setMaximumSize(new Dimension(700, 700));
    	employeesPanel.add(new JPanel());

    	// put department and employee panel in container that spans whole top
    	JPanel deptEmployeePanel = new JPanel(new SpringLayout());
    	deptEmployeePanel.add(departmentPanel);
    	deptEmployeePanel.add(employeesPanel);
    	SpringUtilities.makeCompactGrid(deptEmployeePanel, 2, 1, 0, 2, 1, 2);

    	// wrap in a border layout panel
    	JPanel topPanel = new JPanel(new BorderLayout());
    	topPanel.add(deptEmployeePanel, BorderLayout.CENTER);

    	// lower table
    	splitsTableModel = new SplitsTableModel(getApplication(), dm, this);
    	BaseTable splitsTable = new BaseTable(splitsTableModel);
    	splitsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	splitsTable.setRowHeight(20);
    	splitsTable.setHeaderHeight(20);
    	BaseTableAssembly splitsTableAssembly = new BaseTableAssembly(getApplication(), splitsTable);
    	splitsTableAssembly.setMenuManager(getModule().getMenuManager());
    	JPanel splitsPanel = new JPanel();
    	splitsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Distributions")));
    	splitsPanel.setLayout(new BoxLayout(splitsPanel, BoxLayout.X_AXIS));
    	splitsPanel.add(splitsTableAssembly);
    	splitsTableAssembly.setMaximumSize(new Dimension(700, 700));
    	splitsPanel.add(new JPanel());

    	// add the panel to the component
    	JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, splitsPanel);
    	// The upper employee area gets 70 percent of any extra height when the split pane is
    	// resized.
    	splitter.setResizeWeight(0.7);
    	splitter.setBorder(null);
    	add(splitter, BorderLayout.CENTER);
    }

    /**
     * Creates and initializes and returns the department component tool bar.
     * @return the tool bar as required.
     */
    private JToolBar createDepartmentToolBar() {

    	JToolBar toolBar = new JToolBar();
    	toolBar.setRollover(true);
    	toolBar.setOrientation(JToolBar.HORIZONTAL);
    	toolBar.setFloatable(false);
    	toolBar.setFocusable(false);

        final int HEIGHT = 24;
        final int XPAD   = 4;

        // label
        JLabel departmentLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Employee Home Department"), 150, HEIGHT, XPAD, false);

        // department combo
        departmentCombo = new SearchableComboBox(new Vector()) {
            public Dimension getPreferredSize() {
            	Dimension size = super.getPreferredSize();
            	// The preferred width is clamped between 300 and 480 pixels, matching the minimum
            	// and maximum sizes set below; for example 250 becomes 300 and 600 becomes 480,
            	// while height is always 24.
            	return new Dimension((size.width > 480 ? 480: (size.width < 300 ? 300 : size.width)), HEIGHT);
            }
        };
        departmentCombo.addActionListener(this);
        departmentCombo.setMaximumRowCount(20);
        departmentCombo.setMaximumSize(new Dimension(480, HEIGHT));
        departmentCombo.setMinimumSize(new Dimension(300, HEIGHT));
        // The multi-segment renderer is used only when the department element is at most 10 long.
        if (dm.getElementMapping().getDepartment().getMaxLength() <= 10) {
        	MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(getApplication(), new int[2], departmentCombo);
            departmentCombo.setRenderer(comboRenderer);
        }
        deptListSearcher = new ListSearcher(getApplication(), false);
        ComponentFactory.createFixedSizeButton(deptListSearcher, HEIGHT, HEIGHT);
        deptListSearcher.setToolTipText(getApplication().getLocalName("Department Search"));
        deptListSearcher.setSearchableList(departmentCombo);

        // employee list
        employeeList = new SearchableListBox(new Vector()) {
            public Dimension getPreferredSize() {
                final int MIN_WIDTH = 150;
            	Dimension size = super.getPreferredSize();
                // Lists narrower than 150 pixels are widened to 150, keeping their height.
                return size.width > MIN_WIDTH ? size: new Dimension(MIN_WIDTH, size.height);
            }
        };
        employeeList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        employeeList.addListSelectionListener(this);
        employeeList.addMouseListener(new EmployeeListMouseListener());

        employeeListSearcher = new EmployeeListSearcher(getApplication());
        ComponentFactory.createFixedSizeButton(employeeListSearcher, HEIGHT, HEIGHT);
        employeeListSearcher.setToolTipText(getApplication().getLocalName("Employee Search"));
        employeeListSearcher.setSearchableList(employeeList);
        employeeListSearcher.setIcon(getApplication().getImageManager().getImage(UIConstants.EMPLOYEE_SMALL));

        toolBar.add(departmentLabel);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(departmentCombo);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(deptListSearcher);
        toolBar.add(employeeListSearcher);
        return toolBar;
    }


    // sets department combo box data
    private void setInitPosition() {

    	// get current selected item in combo box
    	Object o = departmentCombo.getSelectedItem();

    	// if dm has department, apparently last visited, use that
    	if (dm.getCurrentDepartment() != null) o = new SalaryPlanElementItemComboDisplay(getApplication(), dm.getCurrentDepartment());

    	int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), dm.getElementMapping().getDepartment());

    	// get the range of departments for user that he can view and set them on the combo
    	Vector itemsRaw = dm.getViewableRangedDepartments(false);
    	Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector<SalaryPlanElementItemComboDisplay>();
    	for (SalaryPlanElementItem item: (Vector<SalaryPlanElementItem>) itemsRaw) {
    		SalaryPlanElementItemComboDisplay cd = new SalaryPlanElementItemComboDisplay(getApplication(), item);
    		cd.setWidths(widths);
    		itemsDisplay.add(cd);
    	}
        departmentCombo.setVector(itemsDisplay);
        // Clearing departmentObject makes the next department selection event reload employee
        // positions even when the same department is reselected, which is needed after a year or
        // version change.
        departmentObject = null;	// forces reload data
        if (itemsDisplay.size() > 0) {
        	// if there was a previous, still in list and selected one, try
        	// select it again
        	if (o != null && departmentCombo.indexOf(o) >= 0) {
            	departmentCombo.setSelectedItem(o);
        	} else {
            	departmentCombo.setSelectedIndex(0);
        	}
        }

        // selection changed, so force refresh
        allEmployeesLoaded = false;

        employeeListSearcher.setEnabled(departmentCombo.getItemCount() > 0);
        deptListSearcher.setEnabled(departmentCombo.getVector().size() > 0);
    }


    // update the employee list searcher
    private void updateEmployeeListSearcher() {

    	// get all employees for the department element
    	LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(0);
    	parameter.setDepartment(dm.getElementMapping().getDepartment());
    	Vector<Employee> employees = dm.loadEmployees(dm.getSelectedYear(), dm.getSelectedVersion(), parameter, false);
    	// A null result is treated as an empty list so the search dialog still opens.
    	if (employees == null) employees = new Vector<Employee>(); // just go on
    	employeeList.setVector(employees);
    }

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#enter()
	 */
	public void enter() {

		// set combo
	    setInitPosition();

	    // add listener and set year version values from dm to panel
	    ((SalaryPlanModule) getModule()).getYearVersionPanel().setYearVersionState(true, true);
	    ((SalaryPlanModule) getModule()).getYearVersionPanel().addYearVersionListener(this);

		// delegate
		super.enter();
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#exit()
	 */
	public void exit() {

		// Closing the search dialog first keeps it from outliving the component; the year/version
		// listener is removed last so no reload reaches an inactive component.
		deptListSearcher.closeDialog();

		super.exit();

		// remove listener
        ((SalaryPlanModule) getModule()).getYearVersionPanel().removeYearVersionListener(this);
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#save()
	 */
	public boolean save() {

		// no save operation right now
		return true;
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#getDisplayName()
	 */
	public String getDisplayName() {

		return getApplication().getLocalName("Plan");
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#getId()
	 */
	public String getId() {

		// keep "id"
		return "Plan";
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#getImageIcon()
	 */
	public ImageIcon getImageIcon() {

		return getApplication().getImage(UIConstants.PLAN_SMALL);
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#menuSelected(ActionEvent, int)
	 */
	public void menuSelected(ActionEvent e, int actionId) {
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#endEditing()
	 */
	public void endEditing() {
		// no edit operation right now
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentState#setDirty(boolean)
	 */
	public void setDirty(boolean state) {
		// delegate to base class
		super.setIsDirty(state);
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Interfaces.ComponentListener#rowObjectChanged(java.lang.Object)
	 */
	// Table model tells so
	public void rowObjectChanged(Object o) {
		// Only Employee row objects open the detail report; any other row object, including null,
		// is ignored.
		if (!(o instanceof Employee)) return;
		Employee employee = (Employee) o;
		switchToDetailReport(employee);
	}

	// switch to plan component detail view tab for an employee
	private void switchToDetailReport(Employee employee) {
		getApplication().setMessageBarMessage("Generate Employee Compensation Details...");
		getApplication().setCursorWait();

		List employees = new ArrayList();
		// The report receives a stripped copy of the employee inside a one-element list.
		employees.add(employee.cloneStrippedForReport());
		GetReportParameter parameter = new GetReportParameter(dm.getSelectedYear(), dm.getSelectedVersion(), "Employee Details by Employee",
				employees, null, null, false);
		dm.createReport(parameter);

		((SalaryPlanModule) getModule()).flipDetailReportComponent(true, getApplication().getLocalName("Back to Plan"), getApplication().getLocalName("Employee Compensation Details"));

		// The wait cursor and message are reset only on normal return; an exception in report
		// creation leaves them set.
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
	}

	// require select employee
	private void processEmployeeListSelection() {

		// if nothing selected, just return
		Employee employee = (Employee) employeeList.getSelectedValue();
		if (employee == null) return;

		// according department if required
		Vector viewableDepartments = dm.getViewableRangedDepartments(false);
		// An employee whose home department is outside the user's viewable range is ignored, and
		// nothing is selected in the table.
		int index = viewableDepartments.indexOf(employee.getHomeDept());
		if (index < 0) return;
		SalaryPlanElementItemComboDisplay itemDisplay = new SalaryPlanElementItemComboDisplay(getApplication(), (SalaryPlanElementItem) viewableDepartments.get(index));
		// Setting the combo only when the department differs avoids firing a reload for the
		// department already shown.
		if (!itemDisplay.equals(departmentCombo.getSelectedItem())) {
			departmentCombo.setSelectedItem(itemDisplay);
		}

		// select
		int r = dm.getEmployeesForEmpPos().indexOf(employee);
		if (r < 0) return; // should not happen
		employeesTableModel.getBaseTable().setRowVisible(r);
		employeesTableModel.getBaseTable().setSelectedCell(r, 0);
		employeesTableModel.getBaseTable().requestFocusInWindow();
	}


    /**
     * Responds to action events.
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {

    	if (e.getSource() == departmentCombo) {

    		// close dialog if open
    		deptListSearcher.closeDialog();

    		// get selected department
    		SalaryPlanElementItemComboDisplay departmentDisplay = (SalaryPlanElementItemComboDisplay) departmentCombo.getSelectedItem();
    		SalaryPlanElementItem department = departmentDisplay.getSalaryPlanElementItem();
    		// set in dm
    		dm.setCurrentDepartment(department);

    		// somehow we get twice here ... prevent this
    		if (departmentObject != null && departmentObject.equals(department)) return;	// already loaded

    		// mark for reload
    		if (departmentObject != null) dm.setReloadEmployeePositionSteps(true);
    		departmentObject = department;

    		LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
    		parameter.setSelection(department.getElementItem().getItem());
    		parameter.setDepartment(dm.getElementMapping().getDepartment());
    		parameter.setForForcast(true);
    		// Both table models read from dm after this load, so the refresh below must follow it.
    		dm.loadEmployeePositionStepsForEmpPos(dm.getSelectedYear(), dm.getSelectedVersion(), parameter);

    		// refresh tables
    		employeesTableModel.fireTableDataChanged();
    		splitsTableModel.fireTableDataChanged();
    	}
    }


	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Modules.Salary.Common.YearVersionListener#yearVersionChanged(com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear, com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion)
	 */
	public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version) {

		// clear out combo and avoid actionEvent (requires later manual call of setInitPosition())
		departmentCombo.removeActionListener(this);
		// The action listener is detached while the selection is cleared so that the cleared state
		// does not reach actionPerformed, which would cast a null selected item and fail;
		// setInitPosition below then refills and reselects with the listener attached again.
		departmentCombo.setSelectedIndex(-1);
		departmentCombo.addActionListener(this);

		// fill combo and set position
		setInitPosition();
	}

    /**
	 * Responds to value changed events.
	 * @param e the list selection event.
	 */
	public void valueChanged(ListSelectionEvent e) {

		if (e.getValueIsAdjusting()) return;

		if (e.getSource() == employeeList) {
			// Search dialog state is only updated while it is showing; selection changes made
			// elsewhere are ignored here.
			if (!employeeListSearcher.getDlg().isShowing()) return;
			employeeListSearcher.getDlg().getOkButton().setEnabled(employeeList.getSelectedValue() != null);
			employeeListSearcher.getDlg().setIndexLastFound(employeeList.getSelectedIndex());
		}
	}


	/**
	 * Custom list searcher that lazy loads the employee data.
	 */
	private class EmployeeListSearcher extends ListSearcher {

		// constructor
		public EmployeeListSearcher(Application application) {
			super(application);
		}

		// create dialog
		public SearchDialog createSearchDialog() {

			SearchDialog dlg = new SearchDialog(PlanSubComponent.this.getApplication().getAppFrame(), PlanSubComponent.this.getApplication(), this, new FindStatus(), employeeList) {

				public void init() {

					super.init();

					// if employees are not loaded, do so
					if (!allEmployeesLoaded) {

			    		updateEmployeeListSearcher();
			    		allEmployeesLoaded = true;
					}

					// add the employees to the dialog: only nice if done after super.init()
					JPanel topPanel = getTopPanel();
				    JScrollPane scrollPane = new JScrollPane(employeeList);
				    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				    scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, topPanel.getPreferredSize().height));
					topPanel.add(scrollPane, BorderLayout.WEST);
				}

				public void closeOK() {

					// do as expected select value
					super.closeOK();

		    		// navigate to search result employee
		    		processEmployeeListSelection();
				}
			};
			return dlg;
		}
	}


	/**
	 * When the user double clicks an employee, select it and close find dialog OK.
	 */
	private class EmployeeListMouseListener extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {

			// Only double clicks confirm the search dialog; a single click just changes the
			// selection.
			if (e.getClickCount() < 2) return;

			employeeListSearcher.getDlg().getOkButton().doClick();
		}
	}

}
