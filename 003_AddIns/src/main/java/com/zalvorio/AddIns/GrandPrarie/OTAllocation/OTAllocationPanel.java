/*
 * Collects the inputs for allocating hours: a department from a searchable combo, one or more of
 * its employees, one compensation type chosen by radio button, and a number of hours. Picking a
 * department stores it on the shared data model, loads that department's employees and refills the
 * list. Every combo action, list selection change or hours edit ends in setExecuteState, which
 * tells the ComponentState whether running is allowed. setInitPosition fills the department combo,
 * callers read the choices through getSelectedEmployees, getOTType and getHours, and exit closes
 * the department search dialog.
 */
package com.zalvorio.AddIns.GrandPrarie.OTAllocation;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.SalaryPlanElementItemComboDisplay;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OTAllocationPanel extends JPanel implements ActionListener, ListSelectionListener, DocumentListener {

    /**
     * Client application, used for localised text, images and renderers.
     */
    private Application application;

    /**
     * Shared salary plan data model; this panel reads departments, compensation types and
     * employees from it and writes the current department back.
     */
    private SalaryPlanDataModel dm;

    /**
     * Receives the enable/disable signal for running the operation.
     */
    private ComponentState componentState;

    /**
     * Holds the departments shown by setInitPosition; its action events drive the employee
     * loading.
     */
    private SearchableComboBox departmentCombo;

    /**
     * Search button bound to the department combo; its dialog is closed when a department is
     * chosen or the panel exits.
     */
    private ListSearcher deptListSearcher;

    /**
     * Employees of the selected department; multiple selection is read by getSelectedEmployees.
     */
    private JList employeeList;

    /**
     * Types offered as radio buttons, added in the same order as the buttons in bg, so getOTType
     * can map a button's position to an entry here.
     */
    private List<CompensationType> otTypes = new ArrayList<CompensationType>();

    /**
     * Keeps at most one compensation type button selected at a time.
     */
    private ButtonGroup bg = new ButtonGroup();

    /**
     * Hours entry field, read back through getHours.
     */
    private DecimalField hours;

    public OTAllocationPanel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        this.application =  application;
        this.dm = dm;
        this.componentState = componentState;
        initialize();
    }

    /**
     * SpringLayout takes no notice of the BorderLayout constraints passed to add; makeCompactGrid
     * places every child in one column with getComponentCount() rows, so the top-to-bottom order
     * follows the order of the add calls.
     */
    private void initialize() {
        setLayout(new SpringLayout());
        add(ComponentFactory.createRA(SwingConstants.HORIZONTAL, 10));
        add(createDepartmentToolBar(), BorderLayout.NORTH);
        add(createEmployeePanel(), BorderLayout.CENTER);
        add(createCompTypesPanel(), BorderLayout.SOUTH);
        add(createHoursPanel(), BorderLayout.SOUTH);
        SpringUtilities.makeCompactGrid(this, getComponentCount(), 1, 0, 0, 0, 0);
        // The combo is still empty here, so its selected index is -1 and setExecuteState starts
        // with running disabled.
        setExecuteState();
    }

    public void exit() {
        deptListSearcher.closeDialog();
    }

    private JToolBar createDepartmentToolBar() {

        JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setOrientation(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);
        JLabel departmentLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Department"), 100, 24, SwingConstants.RIGHT, false);
        // Preferred width is held between 300 and 580 at a fixed height of 24; for example a
        // natural width of 650 becomes 580 and one of 120 becomes 300.
        departmentCombo = new SearchableComboBox(new Vector ()) {
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                return new Dimension(size.width > 580 ? 580 : (size.width < 300) ? 300 : size.width, 24);
            }
        };

        // Department changes reach actionPerformed through this listener, which is where employees
        // get loaded.
        departmentCombo.addActionListener(this);
        departmentCombo.setMaximumRowCount(20);
        departmentCombo.setMaximumSize(new Dimension(580, 24));
        departmentCombo.setMinimumSize(new Dimension(300, 24));

        // The multi-segment renderer is installed only when the department element's maximum
        // length is 10 or less; longer departments keep the combo's default renderer.
        if(dm.getElementMapping().getDepartment().getMaxLength()<=10) {
            MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, new int[2], departmentCombo);
            departmentCombo.setRenderer(comboRenderer);
        }

        // The searcher is bound to the combo so that it can search the combo's entries.
        deptListSearcher = new ListSearcher(application, false);
        ComponentFactory.createFixedSizeButton(deptListSearcher, 24, 24);
        deptListSearcher.setToolTipText(application.getLocalName("Department Search"));
        deptListSearcher.setSearchableList(departmentCombo);

        toolBar.add(departmentLabel);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(departmentCombo);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(deptListSearcher);

        return toolBar;
    }

    /**
     * Builds the scrollable employee list, with a two-column renderer (70 and 250 pixels) and a
     * small employee icon on each row.
     */
    private JPanel createEmployeePanel() {
        employeeList = new JList(new Vector ());
        int[] widths = new int[] {70, 250};
        MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, widths);
        comboRenderer.setImage(application.getImage(UIConstants.EMPLOYEE_SMALL));
        employeeList.setCellRenderer(comboRenderer);
        // Selection changes go to valueChanged, which re-runs setExecuteState.
        employeeList.addListSelectionListener(this);
        JPanel employeePanel = new JPanel(new BorderLayout(2, 2));
        employeePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Employees")));
        JScrollPane scrollPane = new JScrollPane(employeeList);
        scrollPane.getViewport().setPreferredSize(new Dimension(400, 400));
        employeePanel.add(scrollPane, BorderLayout.WEST);
        return employeePanel;
    }

    /**
     * Rebuilds otTypes from the data model and creates one radio button for each type, labelled
     * with its compensation type id.
     */
    public Box createCompTypesPanel() {
        otTypes.clear();
        // Only compensation types not maintained per position/step whose id starts with "OT" or "St"
        for (CompensationType ct : dm.getCompTypes()) {
            if (!ct.getUpdateLevel().equals("Position / Step")) {
                if (ct.getCompTypeId().startsWith("OT") || ct.getCompTypeId().startsWith("St")) {
                    otTypes.add(ct);
                }
            }
        }

        Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Compensation Types")));

        for (CompensationType ct : otTypes) {
            JRadioButton b = new JRadioButton();
            // bg is empty only before the first button is added, so the first type starts selected
            // and getOTType has a choice from the start.
            if (bg.getButtonCount() == 0) {
                b.setSelected(true);
            }
            b.setText(ct.getCompTypeId());
            bg.add(b);
            box.add(b);
        }

        return box;

    }

    /**
     * Builds the hours row: a localised caption next to a fixed-size 100x24 decimal field.
     */
    public Box createHoursPanel() {
        Box box = new Box(BoxLayout.X_AXIS);
        box.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Hours")));
        hours = new DecimalField(0.00d, 15, new DecimalFormat("#,##0;"),  0.00d, 9999999.00d);
        // Each insert, removal or change in the hours text calls setExecuteState.
        hours.getDocument().addDocumentListener(this);
        ComponentFactory.createFixedSizeComponent(100, 24, hours);
        box.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("# hours to allocate"), 100, 24, SwingConstants.RIGHT, false));
        box.add(ComponentFactory.createRA(2, 2));
        box.add(hours);
        return box;
    }

    /**
     * Refills the department combo with the departments reachable at access level 4 and picks the
     * selection. The data model's current department is preferred over the combo's previous
     * choice, and when the candidate is missing or not in the new list the first department is
     * chosen. For example, if the current department is absent from three returned departments,
     * index 0 is selected.
     */
    public void setInitPosition(boolean access) {
        // Running stays disabled while the combo contents are being replaced.
        componentState.rowObjectChanged(false);
        Object o = departmentCombo.getSelectedItem();

        if (dm.getCurrentDepartment() != null) {
            o = new SalaryPlanElementItemComboDisplay(application, dm.getCurrentDepartment());
        }
        // The column widths are worked out once from the department element and applied to each
        // display item.
        int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(application, dm.getElementMapping().getDepartment());
        Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector<SalaryPlanElementItemComboDisplay>();
        for (SalaryPlanElementItem item : dm.getRangedDepartmentsWithAccess(false, 4)) {
            SalaryPlanElementItemComboDisplay cd = new SalaryPlanElementItemComboDisplay(application, item);
            cd.setWidths(widths);
            itemsDisplay.add(cd);
        }

        departmentCombo.setVector(itemsDisplay);

        // With no departments, nothing is selected, no employees are loaded and the search button
        // is disabled.
        if (itemsDisplay.size() > 0) {
            if (o == null || departmentCombo.indexOf(o) < 0) {
                departmentCombo.setSelectedIndex(0);
            } else {
                departmentCombo.setSelectedItem(o);
            }
        }

        deptListSearcher.setEnabled(departmentCombo.getItemCount() > 0);
        // Selecting the whole hours text lets the first keystroke replace the existing value.
        hours.selectAll();
        // Without access the combo is disabled, and from then on setExecuteState always reports
        // that running is not allowed.
        if (!access) {
            componentState.rowObjectChanged(false);
            departmentCombo.setEnabled(false);
        } else {
            departmentCombo.setEnabled(true);
        }
    }
    /**
     * Reacts only to the department combo. The chosen department becomes the data model's current
     * department, and its employees are loaded for the selected year and version into the list.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == departmentCombo) {
            deptListSearcher.closeDialog();
            // An action with no selection, such as while the combo is empty, leaves the employee
            // list as it was.
            if (departmentCombo.getSelectedIndex() < 0) {
                return;
            }
            SalaryPlanElementItemComboDisplay departmentDisplay = (SalaryPlanElementItemComboDisplay)departmentCombo.getSelectedItem();
            SalaryPlanElementItem department = departmentDisplay.getSalaryPlanElementItem();
            dm.setCurrentDepartment(department);
            LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
            parameter.setDepartment(dm.getElementMapping().getDepartment());
            parameter.setSelection(department.getElementItem().getItem());
            // A lock is requested only when the user's access to this department is 4 or higher.
            parameter.setNeedLock(dm.getAccess(department)>=4);
            dm.loadEmployees(dm.getSelectedYear(), dm.getSelectedVersion(), parameter, true);
            // The listener is removed while the list data is replaced, so the swap itself cannot
            // call setExecuteState halfway through; it is added back afterwards.
            employeeList.removeListSelectionListener(this);
            employeeList.setListData(dm.getEmployees());
            employeeList.addListSelectionListener(this);
            // Selecting the first employee fires valueChanged and so updates the run state; an
            // empty department gets a direct setExecuteState call instead, which disables running.
            if (dm.getEmployees().size() > 0) {
                employeeList.setSelectedIndex(0);
            } else {
                setExecuteState();
            }
        }
    }

    /**
     * Returns the selected entries that are Employee instances, in increasing list index order;
     * the list is empty when nothing is selected.
     */
    public List<Employee> getSelectedEmployees() {
        List<Employee> employees = new ArrayList<Employee>();
        for (Object o : employeeList.getSelectedValues()) {
            if (o instanceof Employee) {
                employees.add((Employee)o);
            }
        }
        return employees;
    }

    /**
     * Counts buttons up to the selected one and uses that count as an index into otTypes. With
     * three types and the second button selected, s stops at 1 and otTypes.get(1) is returned.
     * With no button selected, s ends at 3, which is not below the size, so the first type is
     * returned. With no types at all the result is null.
     */
    public CompensationType getOTType() {
        int s = 0;
        Enumeration<AbstractButton> e = bg.getElements();

        // index of the selected radio button; falls back to the first type
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if(b.isSelected()) {
               break;
            }
            s++;
        }
        if(otTypes.isEmpty()) {
            return null;
        }
        if(s>=otTypes.size()) {
            return otTypes.get(0);
        }
        return otTypes.get(s);
    }

    /**
     * Returns the current numeric value of the hours field.
     */
    public double getHours() {
        return hours.getValue();
    }

    /**
     * All list and document listener callbacks lead to the same run-state check.
     */
    public void valueChanged(ListSelectionEvent e) {
        setExecuteState();
    }

    public void insertUpdate(DocumentEvent e) {
        setExecuteState();
    }

    public void removeUpdate(DocumentEvent e) {
        setExecuteState();
    }

    public void changedUpdate(DocumentEvent e) {
        setExecuteState();
    }

    /**
     * Running is allowed only when the combo is enabled, a department and at least one employee
     * are selected, and at least one compensation type exists. The hours value plays no part, so 0
     * hours still allows running.
     */
    public void setExecuteState() {
        if (!departmentCombo.isEnabled()) {
            componentState.rowObjectChanged(false);
            return;
        }
        if (departmentCombo.getSelectedIndex() < 0 || employeeList.getSelectedIndex() < 0 || otTypes.isEmpty()) {
            componentState.rowObjectChanged(false);
        } else {
            componentState.rowObjectChanged(true);
        }
    }
}
