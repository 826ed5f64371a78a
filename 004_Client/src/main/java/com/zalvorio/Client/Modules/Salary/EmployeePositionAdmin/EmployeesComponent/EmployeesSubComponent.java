/*
 * Provides the salary-plan screen for picking a department, editing its employees in a table, and
 * editing the selected employee's details in tabbed tables and a comments box. Choosing a
 * department in the combo runs actionPerformed, which offers to save pending changes, loads and
 * locks that department's employees into the shared SalaryPlanDataModel, and refreshes the
 * employee table. The employee table reports its current row through rowObjectChanged, which
 * points all six detail models at that employee and turns editing on or off. A search dialog can
 * load every employee on first use and jump to the chosen employee's home department and row.
 * enter and yearVersionChanged rebuild the department list through setInitPosition, and exit
 * releases locks and clears dirty flags.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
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
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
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
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class EmployeesSubComponent extends SalaryPlanSubComponentBase
   implements ComponentState, ActionListener, ListSelectionListener, WiredDataModel, YearVersionListener {

   /**
    * Data model shared with every table model built here; it holds the current department, the
    * loaded employees, their locks and the employee dirty flag.
    */
   private SalaryPlanDataModel dm;

   //Department panel
   private SearchableComboBox departmentCombo;
   /**
    * Search button for the department combo; its dialog is closed whenever the department changes
    * or the component exits.
    */
   private ListSearcher deptListSearcher;
   /**
    * List of all employees shown inside the employee search dialog; it starts empty and is filled
    * lazily by updateEmployeeListSearcher.
    */
   private SearchableListBox employeeList;
   private EmployeeListSearcher employeeListSearcher;
   /**
    * Set once the employee search list has been filled for the current year and version;
    * setInitPosition resets it, so the next search reloads the list.
    */
   private boolean allEmployeesLoaded;
   /**
    * Wired to object id 100, so its text is read through getObject and written back through
    * updateObject for currentEmployee.
    */
   private WiredTextArea commentsTextArea;

   private EmployeesTableModel employeesTableModel;
   private EmployeeBenefitsTableModel benefitsTableModel;
   private BenefitsOBalTableModel benefitsOBalTableModel;
   private OtherInformationTableModel otherInfoTableModel;
   private InYearAbsencesTableModel inYearAbsencesTableModel;
   private DaysUnavailableTableModel daysUnavailableTableModel;
   private PictureTableModel pictureTableModel;
   private JPanel detailPanel;

   /**
    * Employee currently selected in the employee table, or null; set only by rowObjectChanged and
    * used by the comments wiring.
    */
   private Employee currentEmployee;
   /**
    * True when the data model grants the current department access of at least 4; it gates editing
    * of both the employee table and the detail tables.
    */
   private boolean isCurrentDepartmentModifiable;

   public EmployeesSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
      super(application, module);
      this.dm = dm;
      initialize();
   }

   /**
    * Builds the layout: a department toolbar above the employee table, and a tabbed detail area
    * below, split vertically.
    */
   public void initialize() {
      JToolBar departmentToolBar = createDepartmentToolBar();
      JPanel departmentPanel = new JPanel(new BorderLayout());
      departmentPanel.add(departmentToolBar, BorderLayout.WEST);
   
      employeesTableModel = new EmployeesTableModel(getApplication(), dm, this);
      BaseTable employeesTable = new BaseTable(employeesTableModel);
      employeesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // The first three columns accept at most 40 characters of input each.
      employeesTable.setColumnInputLimit(0, 40);  
      employeesTable.setColumnInputLimit(1, 40);  
      employeesTable.setColumnInputLimit(2, 40);
      employeesTable.setRowHeight(20);
      employeesTable.setHeaderHeight(40);

      BaseIconHeaderRenderer bihr =
         new BaseIconHeaderRenderer(getApplication(), employeesTable, employeesTableModel,
                                    getApplication().getImage(UIConstants.LOCKED_SMALL),
                                    getApplication().getLocalName("Locked by another session"));
      // Column 9's header gets the icon renderer, using the small locked image and the localized
      // "Locked by another session" text.
      TableColumn tc = employeesTable.getColumnModel().getColumn(9);
      tc.setHeaderRenderer(bihr);           

      BaseTableAssembly tableAssembly = new BaseTableAssembly(getApplication(), employeesTable);
      tableAssembly.setMenuManager(getModule().getMenuManager());
                     
      JPanel employeesPanel = new JPanel();
      employeesPanel.setBorder(
         ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Employees")));
      employeesPanel.setLayout(new BoxLayout(employeesPanel, BoxLayout.X_AXIS));
      employeesPanel.add(tableAssembly);
      // Caps the table at 700 pixels; the empty panel added next takes any extra width in the
      // X-axis box, so the table does not stretch.
      tableAssembly.setMaximumSize(new Dimension(700, 700));
      employeesPanel.add(new JPanel());

      //put department panel and employee panel into grid
      JPanel deptEmployeePanel = new JPanel(new SpringLayout());
      deptEmployeePanel.add(departmentPanel);
      deptEmployeePanel.add(employeesPanel);
      // Two rows, one column: the department toolbar sits above the employees panel.
      SpringUtilities.makeCompactGrid(deptEmployeePanel, 2, 1, 0, 2, 1, 2);

      JPanel topPanel = new JPanel(new BorderLayout());
      topPanel.add(deptEmployeePanel, BorderLayout.CENTER);
   
      //Detailed Employee tables
      benefitsTableModel = new EmployeeBenefitsTableModel(getApplication(), dm, this);
      JPanel benefitsPanel = createDetailedTablePanel(benefitsTableModel);

      benefitsOBalTableModel = new BenefitsOBalTableModel(getApplication(), dm, this);
      JPanel benefitsOBalPanel = createDetailedTablePanel(benefitsOBalTableModel);
   
      otherInfoTableModel = new OtherInformationTableModel(getApplication(), dm, this);
      JPanel otherInfoPanel = createDetailedTablePanel(otherInfoTableModel);

      inYearAbsencesTableModel = new InYearAbsencesTableModel(getApplication(), dm, this);
      JPanel inYearAbsencesPanel = createDetailedTablePanel(inYearAbsencesTableModel);

      daysUnavailableTableModel = new DaysUnavailableTableModel(getApplication(), dm, this);
      JPanel daysUnavailablePanel = createDetailedTablePanel(daysUnavailableTableModel);

      pictureTableModel = new PictureTableModel(getApplication(), dm, this);
      JPanel picturePanel = createDetailedTablePanel(pictureTableModel);
      // The picture table has no visible header, and setting column 0's editor and renderer to
      // null makes JTable fall back to its defaults for that column's class.
      pictureTableModel.getBaseTable().setHeaderHeight(0);
      pictureTableModel.getBaseTable().getColumnModel().getColumn(0).setCellEditor(null);
      pictureTableModel.getBaseTable().getColumnModel().getColumn(0).setCellRenderer(null);
      // Copying is turned off for the picture table, and its insert and delete buttons get
      // picture-specific tooltips.
      pictureTableModel.getBaseTable().setAllowCopy(false);
      pictureTableModel.getBaseTable().getAssembly().getInsertBeforeRowButton().
         setToolTipText(getApplication().getLocalName("Add Picture"));
      pictureTableModel.getBaseTable().getAssembly().getDeleteRowButton().
         setToolTipText(getApplication().getLocalName("Delete Picture"));

      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.setFont(Application.getStandardFont());
      tabbedPane.setTabPlacement(JTabbedPane.TOP);
      // Tab order: comments first, then the six detail tables, with the picture tab last.
      tabbedPane.add(getApplication().getLocalName("Comments"), createCommentsPanel());
      tabbedPane.add(getApplication().getLocalName("Employee Level Benefits"), benefitsPanel);
      tabbedPane.add(getApplication().getLocalName("Benefits O/Bals"), benefitsOBalPanel);
      tabbedPane.add(getApplication().getLocalName("Other Information"), otherInfoPanel);
      tabbedPane.add(getApplication().getLocalName("Unpaid Absences"), inYearAbsencesPanel);
      tabbedPane.add(getApplication().getLocalName("Unavailable"), daysUnavailablePanel);
      tabbedPane.add(getApplication().getLocalName("Picture"), picturePanel);

      detailPanel = new JPanel(new BorderLayout());
      detailPanel.add(tabbedPane, BorderLayout.CENTER);

      JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, detailPanel);
      // The top (department and employees) part receives 70% of any extra height when the splitter
      // is resized.
      splitter.setResizeWeight(0.7);
      splitter.setBorder(null);

      add(splitter, BorderLayout.CENTER);
   }

   /**
    * Wraps a detail table model in a table and assembly capped at 430 pixels wide, with a filler
    * panel to its right taking the rest of the width.
    */
   private JPanel createDetailedTablePanel(SalaryPlanTableModel tableModel) {
      JPanel detPanel = new JPanel(new BorderLayout());
      BaseTable detailTable = new BaseTable(tableModel);
      detailTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      detailTable.setRowHeight(20);
      detailTable.setHeaderHeight(20);
      BaseTableAssembly detailTableAssembly = new BaseTableAssembly(getApplication(), detailTable);
      detailTableAssembly.setMenuManager(getModule().getMenuManager());
      detailTableAssembly.setMaximumSize(new Dimension(430, 3700));
      detPanel.setLayout(new BoxLayout(detPanel, BoxLayout.X_AXIS));
      detPanel.add(detailTableAssembly);
      detPanel.add(new JPanel());
      return detPanel;
   }

   /**
    * The comments box holds at most 256 characters and starts read-only and disabled;
    * setEmployeeDetailTablesState enables it once an editable employee is selected.
    */
   private JPanel createCommentsPanel() {
      JPanel commentsPanel = new JPanel();
      commentsPanel.setLayout(new BorderLayout(4, 4));
      MenuTextArea textArea = new MenuTextArea(getModule().getMenuManager());
      textArea.setCharLimit(256);
      JScrollPane commentsSP = ComponentFactory.createFixedSizeTextArea(400, 80, textArea);
      // Id 100 here must match the id checked in getObject and updateObject, or comment edits are
      // lost.
      commentsTextArea = new WiredTextArea(textArea, 100, this);
      commentsPanel.add(commentsSP, BorderLayout.WEST);
      commentsTextArea.getTextArea().setEditable(false);
      commentsTextArea.getTextArea().setEnabled(false);
      return commentsPanel;
   }

   /**
    * Builds the toolbar holding the department label, the department combo and the two search
    * buttons, and creates the hidden employee list used by the employee search dialog.
    */
   private JToolBar createDepartmentToolBar() {
      JToolBar toolBar = new JToolBar();
      toolBar.setRollover(true);
      toolBar.setOrientation(SwingConstants.HORIZONTAL);
      toolBar.setFloatable(false);
      toolBar.setFocusable(false);
      JLabel departmentLabel = ComponentFactory.createFixedSizeLabel(
         getApplication().getLocalName("Department"), 70, 24,
         4, false);
      departmentCombo = new SearchableComboBox(new Vector()) {
         public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // Keeps the width between 300 and 580 pixels at a fixed height of 24; for example a
            // natural width of 650 gives 580, 200 gives 300 and 400 stays 400.
            return new Dimension((size.width > 580 ? 580 : (size.width < 300 ? 300 : size.width)), 24);
         }
      };
      // Selection changes in the combo reach actionPerformed, which loads the chosen department.
      departmentCombo.addActionListener(this);
      departmentCombo.setMaximumRowCount(20);
      departmentCombo.setMaximumSize(new Dimension(580, 24));
      departmentCombo.setMinimumSize(new Dimension(300, 24));

      // The department element's maximum length decides whether the combo gets the multi-segment
      // renderer; longer codes keep the default renderer.
      if (dm.getElementMapping().getDepartment().getMaxLength() <= 10) {
         // short department codes get a multi-segment renderer
         MultiSegmentComboBoxRenderer comboRenderer =
            new MultiSegmentComboBoxRenderer(getApplication(), new int[2], departmentCombo);
         departmentCombo.setRenderer(comboRenderer);
      } 

      deptListSearcher = new ListSearcher(getApplication(), false);
      ComponentFactory.createFixedSizeButton(deptListSearcher, 24, 24);
      deptListSearcher.setToolTipText(getApplication().getLocalName("Department Search"));
      deptListSearcher.setSearchableList(departmentCombo);

      employeeList = new SearchableListBox(new Vector()) {
         public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // Widens the list to at least 150 pixels and keeps its natural height; a natural width
            // above 150 is kept.
            return (size.width > 150 ? size : new Dimension(150, size.height));
         }
      };
      // Single selection is needed because updateDepartmentCombo acts on one selected employee.
      employeeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      employeeList.addListSelectionListener(this);
      // A double click on an employee acts like pressing OK in the search dialog.
      employeeList.addMouseListener(new EmployeeListMouseListener());

      employeeListSearcher = new EmployeeListSearcher(getApplication());
      ComponentFactory.createFixedSizeButton(employeeListSearcher, 24, 24);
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

   /**
    * Called when the screen is entered: rebuilds the department list, enables the year and version
    * selectors, and starts listening for year or version changes, which exit stops again.
    */
   public void enter() {
      setInitPosition();
      ((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(true, true);
      ((SalaryPlanModule)getModule()).getYearVersionPanel().addYearVersionListener(this);
   }

   /**
    * Rebuilds the department combo from the data model's viewable departments and selects a
    * department, which loads its employees through actionPerformed. The data model's current
    * department is preferred over the combo's previous selection when it is set.
    */
   private void setInitPosition() {
      //department combo
      Object o = departmentCombo.getSelectedItem();      
      if (dm.getCurrentDepartment() != null) {
         o = new SalaryPlanElementItemComboDisplay(getApplication(), dm.getCurrentDepartment());
      }
      // Every combo item shares the same cell widths, so the item segments line up in columns.
      int widths[] =
         ElementItemComboDisplay.getCellWidthsElementItems(getApplication(),
                                                           dm.getElementMapping().
                                                           getDepartment());
      Vector itemsDisplay = new Vector();
      for (SalaryPlanElementItem item : dm.getViewableRangedDepartments(false)) {
         SalaryPlanElementItemComboDisplay cd =
            new SalaryPlanElementItemComboDisplay(getApplication(), item);
         cd.setWidths(widths);
         itemsDisplay.add(cd);
      }
      departmentCombo.setVector(itemsDisplay);
      // Clearing the table's department first keeps actionPerformed from skipping the load when
      // the same department is selected again.
      employeesTableModel.setDepartment(null);    
      if (itemsDisplay.size() > 0) {
         // The previous department is selected again only if it is still in the rebuilt list;
         // otherwise the first department is chosen.
         if (o != null && departmentCombo.indexOf(o) >= 0) {
            departmentCombo.setSelectedItem(o);
         } else {
            departmentCombo.setSelectedIndex(0);
         }
      } else {
         //no department to select - clear the table
         employeesTableModel.fireTableDataChanged();
      }
      // Employees may differ after a rebuild, so the search list is marked for reloading.
      allEmployeesLoaded = false;
      // Both search buttons are usable only when at least one department is listed.
      employeeListSearcher.setEnabled(departmentCombo.getItemCount() > 0);
      deptListSearcher.setEnabled(departmentCombo.getItemCount() > 0);
        
      employeesTableModel.getBaseTable().getSelectionModel().clearSelection();
      employeesTableModel.getBaseTable().setSelectedCell(0,0);

      //Detail employee tables
      benefitsTableModel.setAvailableBenefits(dm.getAvailableEmployeeLevelBenefits());
      // Recomputed here because the department selected above may differ from the one loaded
      // earlier; with no department the access check is made with null.
      isCurrentDepartmentModifiable = 
         (dm.getAccess(employeesTableModel.getDepartment()) >= 4);
      employeesTableModel.setIsLockedForUpdate(isCurrentDepartmentModifiable);  
   }

   /**
    * Fills the search dialog's employee list with employees for the selected year and version,
    * without sub-records; a null result is turned into an empty list so the list is never given
    * null.
    */
   private void updateEmployeeListSearcher() {
      LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(0);
      parameter.setDepartment(dm.getElementMapping().getDepartment());
      parameter.setGetSubRecords(false);
      Vector<Employee> employees = dm.loadEmployees(dm.getSelectedYear(),
                                                    dm.getSelectedVersion(),
                                                    parameter,
                                                    false);
      if (employees == null) {
         employees = new Vector<Employee>();
      }
      employeeList.setVector(employees);
   }
     
   /**
    * Makes every detail table and the comments box editable or read-only together; true means
    * editable.
    */
   private void setEmployeeDetailTablesState(boolean state) {
      benefitsTableModel.setIsLockedForUpdate(state);
      benefitsOBalTableModel.setIsLockedForUpdate(state);
      otherInfoTableModel.setIsLockedForUpdate(state);
      inYearAbsencesTableModel.setIsLockedForUpdate(state);
      daysUnavailableTableModel.setIsLockedForUpdate(state);
      pictureTableModel.setIsLockedForUpdate(state);
      commentsTextArea.getTextArea().setEditable(state);
      commentsTextArea.getTextArea().setEnabled(state);
   }

   /**
    * Exiting is refused only when the save prompt is cancelled or closed; answering No discards
    * nothing here but allows the exit.
    */
   public boolean canExit() {
      return (saveEmployees(employeesTableModel.getDepartment()) != JOptionPane.CANCEL_OPTION);
   }

   /**
    * Releases employee locks and clears the employee and component dirty flags, then recomputes
    * the module's dirty flag from the other components.
    */
   public void exit() {
      deptListSearcher.closeDialog(); 
      super.exit();
      ((SalaryPlanModule)getModule()).getYearVersionPanel().removeYearVersionListener(this);
      dm.unlockEmployees();
      dm.setEmployeeDirty(false);
      setDirty(false);
      getModule().setIsDirty(dm.isAnyComponentDirty());
   }

   public boolean save() {
      if (!isDirty()) {
         return true;
      }
      return true;
   }

   public String getDisplayName() {
      return getApplication().getLocalName("Employees");
   }

   public String getId() {
      return "Employees";
   }

   public ImageIcon getImageIcon() {
      return getApplication().getImage(UIConstants.EMPLOYEE_SMALL);
   }

   /**
    * Has no menu actions of its own, no pending edits to end, and no reaction to registerChange.
    */
   public void menuSelected(ActionEvent e, int actionId) {
   }
   
   public void endEditing() {
   }

   public void setDirty(boolean state) {
      super.setIsDirty(state);
   }

   /**
    * Called with the employee on the table's current row, or null; every detail model is pointed
    * at it, with any open edit ended before the refresh.
    */
   public void rowObjectChanged(Object o) {
      currentEmployee = (Employee)o;
      benefitsTableModel.setEmployee(currentEmployee);
      notifyTableChanged(benefitsTableModel);
      benefitsOBalTableModel.setEmployee(currentEmployee);
      notifyTableChanged(benefitsOBalTableModel);
      otherInfoTableModel.setEmployee(currentEmployee);
      notifyTableChanged(otherInfoTableModel);
      inYearAbsencesTableModel.setEmployee(currentEmployee);
      notifyTableChanged(inYearAbsencesTableModel);
      daysUnavailableTableModel.setEmployee(currentEmployee);
      notifyTableChanged(daysUnavailableTableModel);
      pictureTableModel.setEmployee(currentEmployee);
      notifyTableChanged(pictureTableModel);
      // Details are editable only when an employee is selected, the department is modifiable, and
      // the employee is not locked by another session.
      boolean state =
         ((currentEmployee != null) && isCurrentDepartmentModifiable &&
          !CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), currentEmployee));
      setEmployeeDetailTablesState(state);
      // Puts the selection back on the first row of the absences and picture tables after the
      // employee changes.
      inYearAbsencesTableModel.getBaseTable().setSelectedRow(0,0);
      pictureTableModel.getBaseTable().setSelectedRow(0,0);

      // Reloads the comments box through getObject, so it shows the new employee's comments, or
      // nothing when none is selected.
      commentsTextArea.updateComponentFromModel();
      String title = getApplication().getLocalName("Employee Details");
      // The border title gets the employee id, first name and last name, for example "Employee
      // Details 1042 Ann Lee"; with no employee only the base title shows.
      title += (currentEmployee != null) 
         ? " " + currentEmployee.getEmployeeId() + " " + currentEmployee.getFirstName() + " " + currentEmployee.getLastName()
         : "" ;
      detailPanel.setBorder(
         ComponentFactory.createStandardTitledBorder(title));      
   }   

   /**
    * Ends any cell edit before the refresh, so a half-edited value from the previous employee is
    * not shown against the new one.
    */
   private void notifyTableChanged(SalaryPlanTableModel tableModel) {
      tableModel.endEdit();
      tableModel.fireTableDataChanged();
   }

   /**
    * Handles department selection: it offers to save the previous department, then unlocks and
    * loads the new one, requesting locks only when its access is at least 4.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == departmentCombo) {
         deptListSearcher.closeDialog();
         SalaryPlanElementItemComboDisplay departmentDisplay =
            (SalaryPlanElementItemComboDisplay)departmentCombo.getSelectedItem();
         SalaryPlanElementItem department = departmentDisplay.getSalaryPlanElementItem();
         // The data model's current department is updated before the checks below, so
         // setInitPosition can select it again later.
         dm.setCurrentDepartment(department);
         // Reselecting the department already shown does nothing, which prevents a second load and
         // a second save prompt.
         if (employeesTableModel.getDepartment() != null && employeesTableModel.getDepartment().equals(department)) {
            return;
         }
         if (saveEmployees(employeesTableModel.getDepartment()) == JOptionPane.CANCEL_OPTION) {
            // The listener is removed while the previous department is restored, so restoring it
            // does not re-enter this method and prompt again.
            departmentCombo.removeActionListener(this);
            departmentDisplay =
               new SalaryPlanElementItemComboDisplay(getApplication(),
                                                     employeesTableModel.getDepartment());
            departmentCombo.setSelectedItem(departmentDisplay);
            departmentCombo.addActionListener(this);
            return;
         }
         // Releases the locks held on the previous department's employees before loading the new
         // ones.
         dm.unlockEmployees();
         LoadEmployeePositionParameter parameter =
            new LoadEmployeePositionParameter(1);
         parameter.setDepartment(dm.getElementMapping().getDepartment());
         parameter.setSelection(department.getElementItem().getItem());
         parameter.setNeedLock(dm.getAccess(department) >= 4);
         // Passing true here, unlike the search list load, makes the loaded employees the data
         // model's employees list that the table and updateDepartmentCombo read.
         dm.loadEmployees(dm.getSelectedYear(),
                          dm.getSelectedVersion(),
                          parameter,
                          true);
         employeesTableModel.setDepartment(department);
         employeesTableModel.fireTableDataChanged();
         isCurrentDepartmentModifiable = (dm.getAccess(department) >= 4);
         employeesTableModel.setIsLockedForUpdate(isCurrentDepartmentModifiable);
         // A freshly loaded department has no unsaved edits, so the module's dirty flag is
         // recomputed from the other components.
         setDirty(false);
         getModule().setIsDirty(dm.isAnyComponentDirty());
      }
   }

   /**
    * Asks whether to save when a department is shown and employee data is dirty; otherwise it
    * returns NO_OPTION without asking. Yes saves, and closing the dialog is reported as
    * CANCEL_OPTION so callers check only one value.
    */
   private int saveEmployees(SalaryPlanElementItem department) {
      if (department != null && dm.isEmployeeDirty()) {
         int ret =
            JOptionPane.showConfirmDialog(getApplication().getFrame(),
                                          getApplication().getLocalName("Save Employees for Department") +
                                          "\n" +
                                          department.getElementItem().getItem() +
                                          getApplication().getLocalName("?"),
                                          getApplication().getLocalName("Save"),
                                          JOptionPane.YES_NO_CANCEL_OPTION);
         // OK_OPTION and YES_OPTION share the same value in JOptionPane, so this matches the Yes
         // button.
         if (ret == JOptionPane.OK_OPTION) {
            dm.saveEmployees();
         }
         return ret == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : ret;
      } else {
         return JOptionPane.NO_OPTION;
      }
   }

   /**
    * Search button whose dialog shows the full employee list beside the usual search fields, and
    * jumps to the chosen employee on OK.
    */
   private class EmployeeListSearcher extends ListSearcher {

      public EmployeeListSearcher(Application application) {
         super(application);
      }

      public SearchDialog createSearchDialog() {
         // The full employee list is loaded once and then reused until setInitPosition resets the
         // flag.
         if (!allEmployeesLoaded) {
            updateEmployeeListSearcher();
            allEmployeesLoaded = true;
         }
         final SearchDialog dialog =
            new SearchDialog(EmployeesSubComponent.this.getApplication().getAppFrame(),
                             EmployeesSubComponent.this.getApplication(), this,
                             new FindStatus(), employeeList) {
               public void init() {
                  super.init();

                  JPanel topPanel = getTopPanel();
                  JScrollPane scrollPane = new JScrollPane(employeeList);
                  scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                  // The list's scroll pane is as tall as the dialog's top panel, and its vertical
                  // scrollbar is always shown.
                  scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width,
                                                            topPanel.getPreferredSize().height));
                  topPanel.add(scrollPane, BorderLayout.WEST);
               }

               // After the dialog closes with OK, the selected employee's department and row are
               // shown.
               public void closeOK() {
                  super.closeOK();
                  updateDepartmentCombo();
               }
            };
         return dialog;
      }
   }

   /**
    * Moves the screen to the employee selected in the search list: it selects that employee's home
    * department in the combo, then selects and reveals the matching table row. It stops quietly
    * when no employee is selected, when the home department is not viewable, or when the employee
    * is not among the loaded employees.
    */
   private void updateDepartmentCombo() {
      Employee employee = (Employee)employeeList.getSelectedValue();
      if (employee == null) {
         return;
      }
      Vector viewableDepartments = dm.getViewableRangedDepartments(false);
      int index = viewableDepartments.indexOf(employee.getHomeDept());
      if (index < 0) {
         return;
      }
      SalaryPlanElementItemComboDisplay itemDisplay =
         new SalaryPlanElementItemComboDisplay(getApplication(),
                                               (SalaryPlanElementItem)viewableDepartments.get(index));
      // The combo is changed only when the department differs, so the current department is not
      // reloaded or prompted for again.
      if (!itemDisplay.equals(departmentCombo.getSelectedItem())) {
         departmentCombo.setSelectedItem(itemDisplay);
      }
      // The employee is looked up in the employees loaded for the department, so the equals check
      // on Employee decides the match.
      int r = dm.getEmployees().indexOf(employee);
      if (r < 0) {
         return;
      }
      employeesTableModel.getBaseTable().setRowVisible(r);
      employeesTableModel.getBaseTable().setSelectedCell(r, 0);
      employeesTableModel.getBaseTable().requestFocusInWindow();

   }

   /**
    * Keeps the search dialog in step with the employee list while the dialog is open; intermediate
    * adjusting events are ignored.
    */
   public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting() == true) {
         return;
      }
      if (e.getSource() == employeeList) {
         if (!employeeListSearcher.getDlg().isShowing()) {
            return; // we need to track the index only if search dialog is in 'open' state
         }
         // OK is enabled only while an employee is selected, and the dialog's last-found index
         // follows the selection, so the next search continues from it.
         employeeListSearcher.getDlg().getOkButton().setEnabled((employeeList.getSelectedValue() !=
                                                                null));
         employeeListSearcher.getDlg().setIndexLastFound(employeeList.getSelectedIndex());
      }
   }

   private class EmployeeListMouseListener extends MouseAdapter {
      public void mouseClicked(MouseEvent e) {
         // Only double clicks act.
         if (e.getClickCount() < 2) {
            return;
         }
         employeeListSearcher.getDlg().getOkButton().doClick();
      }
   }

   /**
    * Writes comment text from the comments box into the current employee, marks it changed, and
    * marks both the data model and this component dirty; any other id, or no current employee, is
    * ignored.
    */
   public void updateObject(int objectId, Object newObject) {
      if (objectId == 100 && currentEmployee != null) {
         currentEmployee.setComments(newObject.toString());
         currentEmployee.setChanged(true);
         dm.setEmployeeDirty(true);
         setDirty(true);
      }
   }

   /**
    * Supplies the current employee's comments for id 100; any other id, or no current employee,
    * gives null, which the comments box shows as empty.
    */
   public Object getObject(int objectId) {
      if (objectId == 100 && currentEmployee != null) {
         return currentEmployee.getComments();
      }
      return null;
   }

   public void registerChange(boolean state) {
   }

   /**
    * On a year or version change the combo selection is cleared without firing actionPerformed, so
    * setInitPosition starts from the data model's current department rather than the stale combo
    * item, then reloads.
    */
   @Override
   public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version) {
      departmentCombo.removeActionListener(this);
      departmentCombo.setSelectedIndex(-1);
      departmentCombo.addActionListener(this);
      setInitPosition();
   }
 
}
