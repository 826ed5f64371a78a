/*
 * Lets a user link a department's employees to position steps by dragging between two trees, and
 * edit the selected employee's details in tabbed tables below them. Choosing a department in the
 * combo runs actionPerformed, which offers to save the previous department, releases its locks,
 * loads the new department's data through dm and rebuilds both trees. Mouse presses and key
 * releases on either tree go to treeSelectionChanged and then updateEmployeeDetailsPanel, which
 * swaps the employee lock and points every tab's table model at the new selection. The two
 * transfer handlers change the Employee and PositionStep collections directly and mark dm dirty.
 * The save prompt then comes from canExit or from the next department change.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.DaysUnavailableTableModel;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.InYearAbsencesTableModel;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.OtherInformationTableModel;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.PictureTableModel;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.SalaryPlanElementItemComboDisplay;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent.DNDTree.SPTreeDNDTree;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent.DNDTree.SPTreeDefaultTreeTransferHandler;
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
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Toolbar.PinnedButton;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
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
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The class is its own listener in several roles: ActionListener for the department combo and the
 * unbalance button, ListSelectionListener for the hidden employee list and the steps table's
 * selection model, WiredDataModel behind the comments text area (object id 100), and
 * YearVersionListener between enter and exit.
 */
public class EmployeePositionSubComponent extends SalaryPlanSubComponentBase implements ComponentState,ActionListener, ListSelectionListener, WiredDataModel, YearVersionListener
{
    /**
     * Shared data model passed in by the module; it holds the loaded employees and positions, the
     * dirty flags, the locks and the year/version selection that every load and save here uses.
     */
    private SalaryPlanDataModel dm;
    private SearchableComboBox departmentCombo;
    /**
     * Null after setInitPosition and before the first department selection; actionPerformed
     * compares the combo's new choice with it to decide whether a reload is needed.
     */
    private SalaryPlanElementItem currentDepartment; // the department we are actually editing
    private ListSearcher deptListSearcher;
    private SearchableListBox employeeList;
    private EmployeeListSearcher employeeListSearcher;
    /**
     * Makes the employee search dialog fetch the full employee list only once; setInitPosition
     * clears it so a new year or version refetches on the next search.
     */
    private boolean allEmployeesLoaded;
    /**
     * Holds the effective date used when an employee-position-step is moved to another step; it
     * starts at the current date.
     */
    private DatePickerCellEditorPanel datePickerPanel;
    private SPTreeDNDTree employeesTree, positionsTree;
    private DefaultTreeModel employeesTreeModel, positionsTreeModel;
    private PositionTreeTransferHandler positionTreeTransferHandler;
    /**
     * Rebuilt every time the trees are rebuilt; the drop handlers compare targets against these
     * exact node objects, so they must always belong to the current tree models.
     */
    private DefaultMutableTreeNode linkedNode, unlinkedNode, garbageNode, empgarbageNode;
    /**
     * Access of currentDepartment as returned by dm.getAccess; a value of 4 or more is treated as
     * edit rights for locking, for enabling the tabs and for drags, and 0 means no department is
     * loaded.
     */
    private int accessLevel = 0;
    /**
     * Employee whose details fill the tabs; it is also the object whose lock
     * updateEmployeeDetailsPanel swaps when the selection changes.
     */
    private Employee selectedEmployee = null;
    private JPanel subPanel;
    private JTabbedPane empDetailsTabbedPane;
    private PositionStepsTableModel positionStepsTableModel;
    /**
     * Step shown in the Compensation and Splits tabs; it may be null even when an employee is
     * selected, if that employee has no steps.
     */
    private EmployeePositionStep selectedEmployeePositionStep = null;
    private CompTypesTableModel compTypesTableModel;
    private InYearAbsencesTableModel inYearAbsencesTableModel;
    private DaysUnavailableTableModel daysUnavailableTableModel;
    private WiredTextArea commentsTextArea;
    private PictureTableModel pictureTableModel;
    private EmployeeFTETableModel employeeFTETableModel;
    private OtherInformationTableModel otherInformationTableModel;
    private PositionOtherInformationTableModel positionOtherInformationTableModel;
    /**
     * Toggles the splits model between its balancing method (unpinned) and incremental changes
     * (pinned).
     */
    private PinnedButton unbalanceButton;
    private SplitsTableModel splitsTableModel;

    /**
     * dm must be assigned before initialize, because initialize builds both trees and all table
     * models from it.
     */
    public EmployeePositionSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm)
    {
        super(application, module);
        this.dm = dm;
        initialize();
    } // ctor

    /**
     * Builds the whole layout in one pass. Order matters: the compensation model must exist before
     * it is handed to the steps model, and the tabs must be added in the order that
     * updateTabTitles relies on.
     */
    public void initialize()
    {
        // Panel containing two trees - note we use a JPanel to enable them to be resized
        JToolBar departmentToolBar = createDepartmentToolBar();
        JToolBar effectiveDateToolBar = createEffectiveDateToolBar();

        JPanel treesPanel = new JPanel(new BorderLayout());

        // Employee tree - list of departmental employees
        employeesTreeModel = new DefaultTreeModel(buildEmployeesTree(null));
        // With a null department the tree is just a "<None>" root, so linkedNode, unlinkedNode and
        // empgarbageNode stay unset until a department is chosen.
        employeesTree = new SPTreeDNDTree(getApplication(), employeesTreeModel);
        employeesTree.setCellRenderer(new IconNodeRenderer());
        employeesTree.addMouseListener(new TreeMouseAdapter(employeesTree));
        employeesTree.addKeyListener(new TreeKeyAdapter(employeesTree));
        // The employee handler is not kept in a field; only the position handler is, because the
        // employee handler hands garbage drops on to it.
        new EmployeeTreeTransferHandler(employeesTree, DnDConstants.ACTION_COPY);

        // Positions tree - list of department positions and their steps
        positionsTreeModel = new DefaultTreeModel(buildPositionsTree());
        positionsTree = new SPTreeDNDTree(getApplication(), positionsTreeModel);
        positionsTree.setCellRenderer(new IconNodeRenderer());
        positionsTree.addMouseListener(new TreeMouseAdapter(positionsTree));
        positionsTree.addKeyListener(new TreeKeyAdapter(positionsTree));
        // Kept so that EmployeeTreeTransferHandler.executeDrop can reuse this handler's removal
        // logic when a step is dropped on the employee tree's garbage node.
        positionTreeTransferHandler = new PositionTreeTransferHandler(positionsTree, DnDConstants.ACTION_COPY);

        JPanel employeeTreePlusPanel = new JPanel(new BorderLayout(2, 2));
        employeeTreePlusPanel.add(new JScrollPane(employeesTree), BorderLayout.CENTER);
        employeeTreePlusPanel.add(departmentToolBar, BorderLayout.NORTH);
        // Without a minimum size the split pane could collapse the employee side to nothing.
        employeeTreePlusPanel.setMinimumSize(new Dimension(200, 80));

        JPanel positionTreePlusPanel = new JPanel(new BorderLayout(2, 2));
        positionTreePlusPanel.add(new JScrollPane(positionsTree), BorderLayout.CENTER);
        positionTreePlusPanel.add(effectiveDateToolBar, BorderLayout.NORTH);

        // Non-continuous layout only redraws when the divider is released; a resize weight of .4
        // gives the employee side 40% of any extra width, e.g. 100 extra pixels become 40 left and
        // 60 right.
        JSplitPane treeSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, employeeTreePlusPanel, positionTreePlusPanel);
        treeSplitter.setResizeWeight(.4);
        treesPanel.add(treeSplitter);

        // Position-Steps tab
        positionStepsTableModel = new PositionStepsTableModel(getApplication(), dm, this);
        JPanel positionStepsPanel = createDetailedTablePanel(positionStepsTableModel);
        // change the selection
        positionStepsTableModel.getBaseTable().getSelectionModel().addListSelectionListener(this);

        // Compensation tab
        compTypesTableModel = new CompTypesTableModel(getApplication(), dm, this);
        JPanel compTypesPanel = createDetailedTablePanel(compTypesTableModel);
        // A 40-pixel header gives the compensation column titles room to wrap onto two lines.
        compTypesTableModel.getBaseTable().setHeaderHeight(40);
        // The steps model keeps a reference to the compensation model, so the compensation model
        // has to be built first.
        positionStepsTableModel.setCompTypesTableModel(compTypesTableModel);

        // Unpaid Absences tab
        inYearAbsencesTableModel = new InYearAbsencesTableModel(getApplication(), dm, this, true);
        JPanel inYearAbsencesPanel = createDetailedTablePanel(inYearAbsencesTableModel);

        // Unavailable tab
        daysUnavailableTableModel = new DaysUnavailableTableModel(getApplication(), dm, this, true);
        JPanel daysUnavailablePanel = createDetailedTablePanel(daysUnavailableTableModel);

        // Splits tab
        splitsTableModel = new SplitsTableModel(getApplication(), dm, this);
        JPanel splitsPanel = createDetailedTablePanel(splitsTableModel);
        // Starts unpinned, so splits begin with the balancing method (actionPerformed passes the
        // negation of isSelected).
        unbalanceButton = new PinnedButton(getApplication(), false);
        unbalanceButton.setToolTipText(getApplication().getLocalName("Increment change when pinned, else use balancing method"));
        unbalanceButton.addActionListener(this);
        // The separator and the pin go on the splits table's own toolbar rather than on this
        // panel's toolbar.
        splitsTableModel.getBaseTable().getAssembly().getToolBar().add(new ThinSeparator());
        splitsTableModel.getBaseTable().getAssembly().getToolBar().add(unbalanceButton);

        // tabbed pane for above tabs
        empDetailsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        empDetailsTabbedPane.add(positionStepsPanel, getApplication().getLocalName("Steps") );
        empDetailsTabbedPane.add(compTypesPanel, getApplication().getLocalName("Compensation") );
        empDetailsTabbedPane.add(inYearAbsencesPanel, getApplication().getLocalName("Unpaid Absences"));
        empDetailsTabbedPane.add(daysUnavailablePanel, getApplication().getLocalName("Unavailable") );
        empDetailsTabbedPane.setFont(getApplication().getStandardFont());

        // Other Information tab is a tabbed pane containing comments, employee other-info, position other-info, and pictures (if exist)
        pictureTableModel = new PictureTableModel(getApplication(), dm, this);
        JPanel picturePanel = createDetailedTablePanel(pictureTableModel);
        pictureTableModel.getBaseTable().setHeaderHeight(0);
        // With a null editor and renderer, JTable falls back to its defaults for the column's
        // class.
        pictureTableModel.getBaseTable().getColumnModel().getColumn(0).setCellEditor(null);
        pictureTableModel.getBaseTable().getColumnModel().getColumn(0).setCellRenderer(null);
        pictureTableModel.getBaseTable().getAssembly().removeToolBar();
        pictureTableModel.getBaseTable().getAssembly().removeRowSelectionIndicator();
        // disabled all by default
        pictureTableModel.setEnabled(false);

        employeeFTETableModel = new EmployeeFTETableModel(getApplication(), dm, this);
        // The FTE table has no assembly; placing it WEST keeps it at its preferred width above the
        // other-information table.
        BaseTable employeeFTETable = new BaseTable(employeeFTETableModel);
        JPanel employeeFTEPanel = new JPanel(new BorderLayout());
        employeeFTEPanel.add(employeeFTETable, BorderLayout.WEST);

        otherInformationTableModel = new OtherInformationTableModel(getApplication(), dm, this);
        JPanel otherInfoPanel = createDetailedTablePanel(otherInformationTableModel);
        otherInformationTableModel.getBaseTable().getAssembly().removeToolBar();
        otherInformationTableModel.getBaseTable().getAssembly().removeRowSelectionIndicator();
        otherInformationTableModel.setEnabled(false); // disabled all by default

        JPanel employeeOtherInfoPanel = new JPanel(new BorderLayout(2, 2));
        employeeOtherInfoPanel.add(employeeFTEPanel, BorderLayout.NORTH);
        employeeOtherInfoPanel.add(otherInfoPanel, BorderLayout.CENTER);

        positionOtherInformationTableModel = new PositionOtherInformationTableModel(getApplication(), dm, this);
        JPanel positionOtherInfoPanel = createDetailedTablePanel(positionOtherInformationTableModel);
        // Column 1 of the position table uses the model's own renderer instead of the table
        // default.
        positionOtherInformationTableModel.getBaseTable().getColumnModel().getColumn(1).setCellRenderer(positionOtherInformationTableModel.getCellRenderer());
        positionOtherInformationTableModel.getBaseTable().getAssembly().removeToolBar();
        positionOtherInformationTableModel.getBaseTable().getAssembly().removeRowSelectionIndicator();

        JTabbedPane otherInformationTabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        otherInformationTabbedPane.add( getApplication().getLocalName("Comments"), createCommentsPanel() );
        otherInformationTabbedPane.add( getApplication().getLocalName("Employee"), employeeOtherInfoPanel );
        otherInformationTabbedPane.add( getApplication().getLocalName("Position"), positionOtherInfoPanel );
        otherInformationTabbedPane.add( getApplication().getLocalName("Picture"), picturePanel);
        otherInformationTabbedPane.setFont(getApplication().getStandardFont());
        // make a smaller font for the other information tabs
        Font of = otherInformationTabbedPane.getFont();
        // The nested tabs get the standard font's plain face one point smaller, e.g. 12 point
        // becomes 11.
        Font nf = new Font(CommonUtilities.getFontPlainName(of), Font.PLAIN, of.getSize()-1);
        otherInformationTabbedPane.setFont(nf);

        // The nested pane becomes tab index 4 and Splits becomes index 5, the indexes
        // updateTabTitles expects.
        empDetailsTabbedPane.add(otherInformationTabbedPane, getApplication().getLocalName("Other Information"));
        empDetailsTabbedPane.add(splitsPanel, getApplication().getLocalName("Splits"));

        subPanel = new JPanel(new BorderLayout(4, 4));
        subPanel.add(empDetailsTabbedPane);
        subPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Employee Details")));

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, treesPanel, subPanel);
        splitter.setBorder(null);
        add(splitter, BorderLayout.CENTER);
        subPanel.setMinimumSize(new Dimension(80, 80));
        // The divider is placed 470 pixels above the bottom of the application frame, e.g. at 530
        // for a 1000-pixel-high frame, which leaves room for the details tabs.
        splitter.setDividerLocation(getApplication().getAppFrame().getSize().height - 220 - 250 );
    } // initialize

    /**
     * Builds the department selector and both search buttons; employeeList is not placed on the
     * toolbar but inside the search dialog that EmployeeListSearcher creates.
     */
    private JToolBar createDepartmentToolBar()
    {
        JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setOrientation(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);

        JLabel departmentLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Department"), 70, 24, 4, false);
        departmentCombo = new SearchableComboBox(new Vector())
        {
            public Dimension getPreferredSize()
            {
                Dimension size = super.getPreferredSize();
                // Width is kept between 300 and 450 and height fixed at 24, e.g. a preferred width
                // of 520 becomes 450 and 200 becomes 300.
                return new Dimension(size.width > 450 ? 450 : size.width < 300 ? 300 : size.width, 24);
            }
        };
        departmentCombo.setMaximumSize(new Dimension(450, 24));
        departmentCombo.setMinimumSize(new Dimension(300, 24));
        // Every selection change reaches actionPerformed; code that sets the selection itself
        // detaches this listener first when it must not start a reload.
        departmentCombo.addActionListener(this);
        departmentCombo.setMaximumRowCount(20);
        // The multi-segment renderer is used only when the department element's max length is 10
        // or less; otherwise the combo keeps its default renderer.
        if ( dm.getElementMapping().getDepartment().getMaxLength()<=10 )
            {MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(getApplication(), new int[2], departmentCombo);
            departmentCombo.setRenderer(comboRenderer);}

        deptListSearcher = new ListSearcher(getApplication(), false);
        ComponentFactory.createFixedSizeButton(deptListSearcher, 24, 24);
        deptListSearcher.setToolTipText(getApplication().getLocalName("Department Search"));
        deptListSearcher.setSearchableList(departmentCombo);

        // The list is at least 150 pixels wide, so short employee names still give a usable column
        // in the search dialog.
        employeeList = new SearchableListBox(new Vector())
        {
            public Dimension getPreferredSize()
            {
                Dimension size = super.getPreferredSize();
                return size.width > 150 ? size : new Dimension(150, size.height);
            }
        };
        // Single selection guarantees that getSelectedValue in processEmployeeListSelection means
        // the one employee the user picked.
        employeeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        employeeList.addListSelectionListener(this);
        employeeList.addMouseListener(new EmployeeListMouseListener());

        // This searcher builds its own dialog around employeeList and fills the list on first use
        // (see EmployeeListSearcher).
        employeeListSearcher = new EmployeeListSearcher(getApplication());
        ComponentFactory.createFixedSizeButton(employeeListSearcher, 24, 24);
        employeeListSearcher.setToolTipText(getApplication().getLocalName("Employee Search"));
        employeeListSearcher.setSearchableList(employeeList);
        employeeListSearcher.setIcon(getApplication().getImageManager().getImage(UIConstants.EMPLOYEE_SMALL) );

        toolBar.add(departmentLabel);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(departmentCombo);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(deptListSearcher);
        toolBar.add(employeeListSearcher);

        return toolBar;
    } // createDepartmentToolBar

    /**
     * The date picker's data and the text shown in the editor are both set to the current date at
     * build time; executeDrop later reads the chosen date from datePickerPanel.getData.
     */
    private JToolBar createEffectiveDateToolBar()
    {
        JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setOrientation(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);

        JLabel effectiveDateLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Effective Date"), 80, 24, 4, false);
        datePickerPanel = new DatePickerCellEditorPanel(getApplication());
        datePickerPanel.setData( new Date() );
        DialogCellEditor dlg = new DialogCellEditor(getApplication(), datePickerPanel);
        dlg.getEditorComponent().setMaximumSize(new Dimension(120, 24));
        dlg.setIsEditable(true);
        // MEDIUM date style in the application's locale, so the text matches what the picker shows
        // for that locale.
        String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, getApplication().getLocaleManager().getLocale()).format(new Date());
        dlg.getEditorComponent().getTextField().setText(dateString);

        toolBar.add(effectiveDateLabel);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(effectiveDateLabel);
        toolBar.add(ComponentFactory.createRA(2, 2));
        toolBar.add(dlg.getEditorComponent() );

        return toolBar;
    } // createEffectiveDateToolBar

    /**
     * Each tab table gets a BaseTable inside an assembly that shares the module's menu manager.
     * Auto-resize is off so columns keep their widths, and the trailing empty JPanel in the X-axis
     * box takes the space the assembly may not use.
     */
    private JPanel createDetailedTablePanel(SalaryPlanTableModel tableModel)
    {
        JPanel detailPanel = new JPanel(new BorderLayout());
        BaseTable detailTable = new BaseTable(tableModel);
        detailTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        detailTable.setRowHeight(20);
        detailTable.setHeaderHeight(20);
        BaseTableAssembly detailTableAssembly = new BaseTableAssembly(getApplication(), detailTable);
        detailTableAssembly.setMenuManager(getModule().getMenuManager());
        detailTableAssembly.setMaximumSize(new Dimension(640, 3700)); // force horizontal scrollbars to ident detailed cells
        detailPanel.setLayout(new BoxLayout(detailPanel, BoxLayout.X_AXIS));
        detailPanel.add(detailTableAssembly);
        // Filler that takes up the width beyond the assembly's 640-pixel maximum.
        detailPanel.add(new JPanel());
        return detailPanel;
    } // createDetailedTablePanel

    /**
     * The comments text area is wired to this component with object id 100, which updateObject and
     * getObject answer. It is read-only and disabled until an employee locked by this session is
     * selected with edit access.
     */
    private JPanel createCommentsPanel()
    {
        JPanel commentsPanel = new JPanel();
        commentsPanel.setLayout(new BorderLayout(4,4));

        MenuTextArea textArea = new MenuTextArea(getModule().getMenuManager());
        // Text entry is capped at 256 characters.
        textArea.setCharLimit(256);
        JScrollPane commentsSP = ComponentFactory.createFixedSizeTextArea(400,80,textArea);

        commentsTextArea = new WiredTextArea(textArea,100,this);
        commentsPanel.add(commentsSP,BorderLayout.WEST);

        commentsTextArea.getTextArea().setEditable(false);
        commentsTextArea.getTextArea().setEnabled(false);

        return commentsPanel;
    } // createCommentsPanel

    /**
     * Builds the employee tree for one department: a department root with a linked group, an
     * unlinked group and a garbage node as its last child. Each employee from
     * dm.getEmployeesForEmpPos goes under linked or unlinked according to isLinkedToPos. A null
     * department gives only a placeholder root.
     */
    private DefaultMutableTreeNode buildEmployeesTree(SalaryPlanElementItem dept)
    {
        // The placeholder root uses the department element with a "<None>" label and has no group
        // nodes.
        if (dept == null)
        {
            return new DefaultMutableTreeNode(new SalaryPlanElementItem(new ElementItem(dm.getElementMapping().getDepartment(), getApplication().getLocalName("<None>")) ));
        }

        // Reassigning the node fields here is what lets the drop handlers find the groups of the
        // tree that is currently shown.
        DefaultMutableTreeNode empRoot = new DefaultMutableTreeNode(dept);
        linkedNode = new DefaultMutableTreeNode( new EmployeeLinkedNode() );
        empRoot.add(linkedNode);
        unlinkedNode = new DefaultMutableTreeNode( new EmployeeUnLinkedNode() );
        empRoot.add(unlinkedNode);

        // Employees keep the order dm returns them in; only nodes added later through
        // addNodeSorted are placed in sorted position.
        for (Employee employee : dm.getEmployeesForEmpPos())
        {
            DefaultMutableTreeNode empNode = new DefaultMutableTreeNode( employee);
            if ( employee.isLinkedToPos() )
                linkedNode.add(empNode);
            else
                unlinkedNode.add(empNode);
        }
        empgarbageNode = new DefaultMutableTreeNode( new GarbageNode() );
        empRoot.add(empgarbageNode);

        return empRoot;
    } // buildEmployeesTree


    /**
     * Builds the position tree as root, then department, then position, then position step, then
     * employee-position-step. Positions whose home department has access 0 are left out. A
     * department node is started whenever a position's home department differs from the previous
     * position's, so one department shares a node only when its positions come one after another.
     */
    private DefaultMutableTreeNode buildPositionsTree()
    {
        // The root label is the instruction text shown above the departments.
        DefaultMutableTreeNode posRoot = new DefaultMutableTreeNode( new SalaryPlanElementItem(new ElementItem(dm.getElementMapping().getDepartment(), getApplication().getLocalName("Link employees to Position-Steps")) ));
        // if department is empty, then get all departments
        SalaryPlanElementItem dept = new SalaryPlanElementItem(new ElementItem(dm.getElementMapping().getDepartment(), ""));
        DefaultMutableTreeNode deptNode = new DefaultMutableTreeNode(dept);
        DefaultMutableTreeNode positionNode;
        DefaultMutableTreeNode psNode;
        DefaultMutableTreeNode epsNode;

        // build the tree and populate with the correct objects
        for (Position position : dm.getPositionsForEmpPos())
        {
            // skip departments without any access
            if ( dm.getDepartmentUserAccessLevel(position.getHomeDept())==0)
                continue;

            // Compared with the previous position's home department, not with every department
            // already added.
            if ( !position.getHomeDept().equals(dept) )
            {
                dept = position.getHomeDept();
                deptNode = new DefaultMutableTreeNode(dept);
                posRoot.add(deptNode);
            }
            // Position and step nodes allow children so that employees and steps can be dropped
            // onto them.
            positionNode = new DefaultMutableTreeNode(position, true);
            deptNode.add(positionNode);
            for ( PositionStep ps : position.getPositionSteps() )
            {
                psNode = new DefaultMutableTreeNode(ps, true);
                positionNode.add(psNode);
                for (EmployeePositionStep eps : ps.getEmployeePositionSteps())
                {
                    // Employee-position-step nodes are leaves and never take drops as parents.
                    epsNode = new DefaultMutableTreeNode(eps, false);
                    psNode.add(epsNode);
                }
            }
        }
        // The garbage node is added last under the root and is the drop target that removes a link
        // in PositionTreeTransferHandler.executeDrop.
        garbageNode = new DefaultMutableTreeNode( new GarbageNode() );
        posRoot.add(garbageNode);

        return posRoot;
    } // buildPositionsTree

    /**
     * Called when this component is entered
     */
    public void enter()
    {
        // Fills the department combo and reloads before this component starts listening to
        // year/version changes.
        setInitPosition();

        ( (SalaryPlanModule) getModule()).getYearVersionPanel().setYearVersionState( true, true );
        ( (SalaryPlanModule) getModule()).getYearVersionPanel().addYearVersionListener( this );
    } // enter

    /**
     * Rebuilds the department combo for the current year/version and reloads the chosen
     * department. The previous choice is kept when it is still in the list, and dm's current
     * department takes priority over the combo's own selection. Clearing currentDepartment first
     * means the combo selection is treated in actionPerformed as a new department.
     */
    private void setInitPosition()
    {
        Object o = departmentCombo.getSelectedItem();
        if ( this.dm.getCurrentDepartment()!=null )
            o = new SalaryPlanElementItemComboDisplay(getApplication(), dm.getCurrentDepartment() );

        // All combo items share one set of column widths computed for the department element, so
        // their segments line up.
        int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), dm.getElementMapping().getDepartment() );
        Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector();
        SalaryPlanElementItemComboDisplay cd;

        for (SalaryPlanElementItem item : dm.getViewableRangedDepartments(false))
        {
            cd = new SalaryPlanElementItemComboDisplay(getApplication(), item);
            cd.setWidths(widths);
            itemsDisplay.add(cd);
        }
        // setVector replaces the items while the action listener is still attached.
        departmentCombo.setVector( itemsDisplay );
        // force reload of data on next use on next exit
        currentDepartment = null;
        // The steps model's employee is cleared too, so updateEmployeeDetailsPanel sees the next
        // employee as a change and performs the lock swap.
        selectedEmployee = null;
        positionStepsTableModel.setEmployee(null);

        // initial position of department
        if ( itemsDisplay.size()>0)
        {
            // Falls back to the first department when nothing was selected or the old choice is
            // not among the newly viewable departments; with an empty list nothing is selected at
            // all.
            if ( o==null || departmentCombo.indexOf(o)<0 )
                departmentCombo.setSelectedIndex(0);
            else
                departmentCombo.setSelectedItem(o);
        }
        // The employee list is refetched the next time the search dialog opens.
        allEmployeesLoaded = false;
        employeeListSearcher.setEnabled( departmentCombo.getItemCount()>0 );
        deptListSearcher.setEnabled( departmentCombo.getItemCount()>0 );

        // set splittable departments
        this.splitsTableModel.updateDistributableDepartments();
    } // setInitPosition

    /**
     * Loads the employee list used by the search dialog for the selected year and version,
     * filtered on the department element. A null result is treated as an empty list so the dialog
     * still opens.
     */
    private void updateEmployeeListSearcher()
    {
        LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(0);
        parameter.setDepartment( dm.getElementMapping().getDepartment());
        Vector<Employee> employees = dm.loadEmployees(dm.getSelectedYear(), dm.getSelectedVersion(), parameter, false);
        if ( employees==null )
            employees = new Vector(); // error
        // Replaces the list contents in place; the search dialog shows this same list component.
        employeeList.setVector(employees);
    } // updateEmployeeListSearcher

    /**
     * Runs after OK in the employee search dialog. It switches the combo to the employee's home
     * department, which can rebuild the employee tree through actionPerformed, and then finds and
     * selects the employee's node. Selecting a tree node from code does not go through the mouse
     * or key adapters, so treeSelectionChanged is called directly at the end.
     */
    private void processEmployeeListSelection()
    {
        Employee employee = (Employee)employeeList.getSelectedValue();
        if ( employee==null )
            return;

        // update department combo if required
        Vector<SalaryPlanElementItem> viewableDepartments = dm.getViewableRangedDepartments(false);
        // Relies on SalaryPlanElementItem equality; an employee whose home department is not
        // viewable leaves everything unchanged.
        int index = viewableDepartments.indexOf(employee.getHomeDept());
        if ( index<0)
            return; // illegal

        // A new display wrapper is built for the department rather than using an existing combo
        // item.
        SalaryPlanElementItemComboDisplay itemDisplay = new SalaryPlanElementItemComboDisplay(getApplication(), viewableDepartments.get(index) );
        departmentCombo.setSelectedItem( itemDisplay );

        // select employee in employee tree
        DefaultMutableTreeNode n = employeesTree.getNodeContainingUserObject( (DefaultMutableTreeNode)employeesTree.getModel().getRoot(), employee);
        // The search covers the whole tree from its root, so the employee is found whether it is
        // in the linked or the unlinked group.
        if ( n==null )
            return;
        // scrollToNode returns the row to select; a negative value means no row, and then no
        // selection is made.
        int r = employeesTree.scrollToNode( n );
        if (r>=0)
            employeesTree.setSelectionInterval(r, r);

        // update employee record
        treeSelectionChanged(employeesTree, n);
    } // processEmployeeListSelection

    /**
     * Called to see if another component can get entered
     */
    public boolean canExit()
    {
        // make sure department is saved and unlocked
        return ( saveEmployeePositionSteps(currentDepartment)!=JOptionPane.CANCEL_OPTION );
    } // canExit

    /**
     * exit
     */
    public void exit()
    {
        // Closing the department search dialog first stops it from changing the combo while the
        // component is being left.
        deptListSearcher.closeDialog();

        // The year/version listener registered in enter is removed right after the base exit.
        super.exit();
        ( (SalaryPlanModule) getModule()).getYearVersionPanel().removeYearVersionListener( this );

        // unlock all employee-position-steps in this department
        if ( currentDepartment!=null )
        {
            // Locks on the department's steps were requested only when accessLevel was at least 4
            // (setNeedLock in actionPerformed), so only then are they released.
            if ( accessLevel>=4 )
                dm.unlockEmployeePositionSteps();
        }

        // unlock employee - dont save first
        if ( selectedEmployee!=null )
            dm.releaseLock(selectedEmployee, true);

        // if we exit the module then clear down changes
        dm.setEmployeesForEmpPosDirty(false);
        // Unsaved changes are discarded at this point; canExit has already offered to save them.
        // The module's dirty flag is then recomputed from the other components.
        dm.setEmployeeDirty(false);
        super.setIsDirty(false);
        this.getModule().setIsDirty( dm.isAnyComponentDirty() );
    } // exit

    public boolean save()
    {
        if (!isDirty())
            return true;

        return true;
    } // save

    public String getDisplayName()
    {
        return getApplication().getLocalName("Employee / Position links");        
    } // getDisplayName

    public String getId()
    {
        return "Employee <-> Position";
    } // getId

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.EMPLOYEE_POSITION_SMALL);
    } // getImageIcon

    /**
     * Called when menu selection is made
     */
        public void menuSelected(ActionEvent e, int actionId)
        {

        }

        /**
         * called to commit any pending edits
         */
        public void endEditing()
        {

        }

        /**
         * Only this component's flag is set; dm's dirty flags are not touched.
         */
        public void setDirty(boolean state)
        {
            super.setIsDirty( state);
        } // setDirty

        public void rowObjectChanged(Object o)
        {
        }

    /*
    Actions
     */
    public void actionPerformed(ActionEvent e)
    {
        // The department branch follows a fixed order: finish edits, offer to save the old
        // department, release its locks, then load and lock the new one. The data must be loaded
        // before the trees are built, since both build methods read what dm has loaded.
        if ( e.getSource()==departmentCombo)
        {
            // Closing the search dialog stops it from processing the combo change as a search
            // result.
            deptListSearcher.closeDialog(); // avoid procesing

            // Combo items are the display wrappers set in setInitPosition; the department itself
            // is taken out of the wrapper.
            SalaryPlanElementItemComboDisplay departmentDisplay = (SalaryPlanElementItemComboDisplay)departmentCombo.getSelectedItem();
            SalaryPlanElementItem department = departmentDisplay.getSalaryPlanElementItem();
            // dm records the choice before the same-department check, so setInitPosition can
            // restore it later.
            dm.setCurrentDepartment(department);

            // if same then just exit
            if (currentDepartment != null && currentDepartment.equals(department))
                return;

            // complete any pending edits
            completeEdit();

            // save any changes
            if ( saveEmployeePositionSteps(currentDepartment)==JOptionPane.CANCEL_OPTION )
            {
                // re-select current department and exit
                departmentCombo.removeActionListener(this);
                // The listener is detached so that putting back the previous department does not
                // trigger another save and reload.
                departmentDisplay = new SalaryPlanElementItemComboDisplay(getApplication(), currentDepartment);
                departmentCombo.setSelectedItem(departmentDisplay);
                departmentCombo.addActionListener(this);
                return;
            }
            // unlock all employee-position-steps in this department
            if ( currentDepartment!=null && dm.getAccess(currentDepartment)>=4 )
                dm.unlockEmployeePositionSteps();
            // force reload of data
            if (currentDepartment!=null)
                dm.setReloadEmployeePositionSteps(true);
            // From here on the new department is current, and the later unlock paths in exit and
            // yearVersionChanged apply to it.
            currentDepartment = department;

            // accessLevel is set before loading because it decides whether locks are requested for
            // the new department.
            if ( department==null )
                accessLevel=0;
            else
                accessLevel=dm.getAccess(department);

            // rebuild new tree
            LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
            // The load selects the department by its item and asks for locks only when the user
            // can edit, which matches the accessLevel test used when unlocking.
            parameter.setSelection( department.getElementItem().getItem());
            parameter.setDepartment( dm.getElementMapping().getDepartment());
            parameter.setNeedLock( accessLevel>=4 );

            // Loads into dm the employees and positions that buildEmployeesTree and
            // buildPositionsTree read next.
            dm.loadEmployeePositionStepsForEmpPos(dm.getSelectedYear(), dm.getSelectedVersion(), parameter);

            // The employee tree is fully expanded after each rebuild; the position tree keeps its
            // default expansion.
            employeesTreeModel.setRoot(buildEmployeesTree(department));
            employeesTree.expandAll( (DefaultMutableTreeNode) employeesTreeModel.getRoot() );
            // Replacing both roots also replaces linkedNode, unlinkedNode, garbageNode and
            // empgarbageNode.
            positionsTreeModel.setRoot(buildPositionsTree());

            // update tab
            selectedEmployee = null;
            selectedEmployeePositionStep = null;
            updateEmployeeDetailsPanel();
            // A freshly loaded department starts clean for both this component and the module.
            super.setIsDirty(false);
            this.getModule().setIsDirty(false);
        }

        // Any split edit in progress is cancelled before switching method, so it is never applied
        // under the other method.
        if ( e.getSource()==unbalanceButton)
        {
            // if unbalanced then use difference method
            this.splitsTableModel.cancelEdit();
            this.splitsTableModel.setUseBalancingMethod( !unbalanceButton.isSelected());
        }
    } // actionPerformed

    /**
     * Returns the user's choice as JOptionPane values: Yes saves and returns YES_OPTION, No
     * returns NO_OPTION without saving, and Cancel or closing the dialog both return
     * CANCEL_OPTION. A null department or nothing dirty returns NO_OPTION with no prompt. Callers
     * only test for CANCEL_OPTION.
     */
    private int saveEmployeePositionSteps(SalaryPlanElementItem department)
    {
        // Either dirty flag triggers the prompt: link changes set the employees-for-position flag,
        // and employee edits set the employee flag.
        if ( department!=null && (dm.isEmployeesForEmpPosDirty() || dm.isEmployeeDirty() ))
        {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                getApplication().getLocalName("Save Employee-Position-Step relationships for Department")+"\n"+department.getElementItem().getItem()+getApplication().getLocalName("?"),
                getApplication().getLocalName("Save"), JOptionPane.YES_NO_CANCEL_OPTION);
            // OK_OPTION has the same value as YES_OPTION, so only a Yes answer gets past this
            // test.
            if ( ret != JOptionPane.OK_OPTION )
                return ret == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : ret; // dont save - cancel or no

            dm.saveEmployeePositionSteps();
            return ret;
        }
        // Nothing to save is reported as No, which lets callers carry on.
        return JOptionPane.NO_OPTION;
    } // saveEmployeePositionSteps

    /*
     ListSelection
      */
    public void valueChanged(ListSelectionEvent e)
    {
        // Only the final event of a selection gesture is handled.
        if ( e.getValueIsAdjusting() )
                 return;

        // The employee list only matters while its search dialog is open; selections made before
        // that are ignored.
        if ( e.getSource()==employeeList)
        {
            if (!employeeListSearcher.getDlg().isShowing())
                return; // not yet fully invoked

            // OK is enabled only when an employee is selected, and the found index is recorded so
            // the next find continues from there.
            employeeListSearcher.getDlg().getOkButton().setEnabled( employeeList.getSelectedValue()!=null );
            employeeListSearcher.getDlg().setIndexLastFound(employeeList.getSelectedIndex());
        }

        // A new row in the steps table selects that employee-position-step. The compensation tab
        // is enabled only when that step is locked by this session, while the employee tabs depend
        // on the employee's lock; both also need accessLevel of at least 4.
        if ( e.getSource()== positionStepsTableModel.getBaseTable().getSelectionModel() )
        {
            // update comp and splits
            int selectedRow = positionStepsTableModel.getBaseTable().getSelectedRow();
            // The row object is read from the model for the selected row and may be null.
            selectedEmployeePositionStep = (EmployeePositionStep)positionStepsTableModel.getRowObject(selectedRow);
            compTypesTableModel.setEmployeePositionStep(selectedEmployeePositionStep);
            splitsTableModel.setEmployeePositionStep(selectedEmployeePositionStep);

            // Same enable rules as in updateEmployeeDetailsPanel; both places must be changed
            // together.
            boolean state = ( selectedEmployeePositionStep!=null && accessLevel>=4 && CommonUtilitiesClient.isObjectLockedByThisSession(getApplication(),selectedEmployeePositionStep));
            boolean employeeState = ( selectedEmployee!=null && accessLevel>=4 && CommonUtilitiesClient.isObjectLockedByThisSession(getApplication(),selectedEmployee));
            compTypesTableModel.setEnabled(state);
            splitsTableModel.setEnabled(employeeState);
             inYearAbsencesTableModel.setEnabled(employeeState);
            daysUnavailableTableModel.setEnabled(employeeState);
            commentsTextArea.getTextArea().setEditable(employeeState);
            commentsTextArea.getTextArea().setEnabled(employeeState);
            employeeFTETableModel.setEnabled(employeeState);

            compTypesTableModel.fireTableDataChanged();
            splitsTableModel.fireTableDataChanged();
             inYearAbsencesTableModel.fireTableDataChanged();
            daysUnavailableTableModel.fireTableDataChanged();
            employeeFTETableModel.fireTableDataChanged();
            otherInformationTableModel.fireTableDataChanged();
            positionOtherInformationTableModel.fireTableDataChanged();

            // Puts the absences table's selection back on its first cell after every change of
            // selection.
            inYearAbsencesTableModel.getBaseTable().setSelectedCell(0, 0);

            // reflect this information in the other info tabs
            updateTabTitles();

            // select position in position tree
            if ( selectedEmployeePositionStep==null )
                return;

            // Finds the step's node anywhere under the position tree root so the tree follows the
            // table.
            DefaultMutableTreeNode n = positionsTree.getNodeContainingUserObject( (DefaultMutableTreeNode)positionsTree.getModel().getRoot(), selectedEmployeePositionStep );
            if ( n!=null )
            {
                int r = positionsTree.scrollToNode( n );
                if (r>=0 )
                {
                    // The table listener is detached while the tree selection changes, the same
                    // way treeSelectionChanged does it.
                    positionStepsTableModel.getBaseTable().getSelectionModel().removeListSelectionListener(this);
                    positionsTree.setSelectionInterval(r, r);
                    positionStepsTableModel.getBaseTable().getSelectionModel().addListSelectionListener(this);
                }
            }
        }
    } // valueChanged

    /*
    Year / Version listener
     */
    public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version)
    {
        // unlock objects in this year and version, then regenerate the panel
        if ( currentDepartment!=null && accessLevel>=4 )
            dm.unlockEmployeePositionSteps();

        // unlock employee - dont save first
        if ( selectedEmployee!=null )
            dm.releaseLock(selectedEmployee, true);

        // ignore changes to department during changes
        departmentCombo.removeActionListener(this);
        // Clearing the combo selection with the listener detached makes setInitPosition rely on
        // dm's current department to choose what to reselect.
        departmentCombo.setSelectedIndex(-1);
        departmentCombo.addActionListener(this);
        // Rebuilds the combo for the new year and version, which leads to a department reload.
        setInitPosition();
    } // yearVersionChanged

    // other functions
    private void treeSelectionChanged(JTree tree, DefaultMutableTreeNode node)
    {
        // Called from the tree mouse and key adapters and from processEmployeeListSelection. An
        // employee node selects that employee and their first step; an employee-position-step node
        // selects that step and its employee; any other node clears both selections.
        if ( tree==null || node==null )
            return;

        // Employee nodes appear only in the employee tree.
        if ( node.getUserObject() instanceof Employee)
        {
            selectedEmployee = (Employee)node.getUserObject();

            // if this is the same employee then ignore
            Employee previousEmployee = positionStepsTableModel.getEmployee();
            // Identity comparison with the employee already in the steps table; clicking the same
            // employee again leaves the details as they are.
            if ( previousEmployee==selectedEmployee )
                return;
            // The first step is chosen by default, and updateEmployeeDetailsPanel selects its row;
            // e.g. an employee with three steps opens on row 0.
            selectedEmployeePositionStep = (selectedEmployee.getEmployeePositionSteps().size()>0 ? selectedEmployee.getEmployeePositionSteps().get(0) : null);
            compTypesTableModel.setEmployeePositionStep(selectedEmployeePositionStep);
            // update comp panel - dont trap for selection changes while morphing
            positionStepsTableModel.getBaseTable().getSelectionModel().removeListSelectionListener(this);
            // With the table listener detached, the row selection made inside this call does not
            // re-enter valueChanged and overwrite the chosen step.
            updateEmployeeDetailsPanel();
            // reflect this information in the other info tabs
            updateTabTitles();
            positionStepsTableModel.getBaseTable().getSelectionModel().addListSelectionListener(this);

            // select position in position tree
            if ( selectedEmployeePositionStep==null )
            {
                // An interval of -1 clears the position tree selection when the employee has no
                // steps.
                positionsTree.setSelectionInterval(-1, -1);
                return;
            }
            // The step object is looked up by identity in the position tree, so the tree follows
            // the employee selection.
            DefaultMutableTreeNode n = positionsTree.getNodeContainingUserObject( (DefaultMutableTreeNode)positionsTree.getModel().getRoot(), selectedEmployeePositionStep );
            if ( n==null )
                return; // there is no position for this element step
            int r = positionsTree.scrollToNode( n );
            if ( r>=0)
                positionsTree.setSelectionInterval(r, r);
        }
        else
        {
            // Employee-position-step nodes come from the position tree, so here the employee tree
            // is made to follow.
            if ( node.getUserObject() instanceof EmployeePositionStep)
            {
                selectedEmployeePositionStep = (EmployeePositionStep)node.getUserObject();
                // The employee is taken from the step; updateEmployeeDetailsPanel then uses
                // indexOf to select this step's row.
                selectedEmployee = selectedEmployeePositionStep.getEmployee();
                compTypesTableModel.setEmployeePositionStep(selectedEmployeePositionStep);
                // update comp panel - dont trap for selection changes while morphing
                positionStepsTableModel.getBaseTable().getSelectionModel().removeListSelectionListener(this);
                updateEmployeeDetailsPanel();
                // reflect this information in the other info tabs
                updateTabTitles();
                positionStepsTableModel.getBaseTable().getSelectionModel().addListSelectionListener(this);
                // A step without an employee clears the employee tree selection.
                if ( selectedEmployee==null )
                {
                    employeesTree.setSelectionInterval(-1, -1);
                    return;
                }
                // Searched from the root, so the employee is found in either group.
                DefaultMutableTreeNode n = employeesTree.getNodeContainingUserObject( (DefaultMutableTreeNode)employeesTree.getModel().getRoot(), selectedEmployee );
                if ( n != null)
                {
                    int r = employeesTree.scrollToNode( n );
                    if ( r>=0)
                        employeesTree.setSelectionInterval(r, r);
                }
            }
            else
            {
                // Department, group, position, step and garbage nodes all clear the details.
                selectedEmployee = null;
                selectedEmployeePositionStep = null;
                updateEmployeeDetailsPanel();
            }
        }
    } // treeSelectionChanged

    // update employee details panel for new selected employee - try and honour selected position step if exists
    private void updateEmployeeDetailsPanel()
    {
        // complete any pending edits
        completeEdit();

        // The border title follows the new employee before the lock swap.
        updateSubBorder();

        // if this is a new employee then select lock and unlock first one
        Employee previousEmployee = positionStepsTableModel.getEmployee();
        // Only a change of employee swaps locks; an identical object keeps its existing lock.
        if ( previousEmployee!=selectedEmployee )
        {
            // grab a copy of the employees in case lock does not get opened - prevents errors of employee pointing to the wrong lock
            Employee prev = (previousEmployee==null ? null : previousEmployee.cloneStripped() );
            // Stripped clones go to the lock call, and only the resulting lock owner is copied
            // back onto the real employee object.
            Employee sel =  (selectedEmployee==null ? null : selectedEmployee.cloneStripped() );
            // Releases the previous employee's lock and asks for one on the new employee in a
            // single call; either side may be null.
            dm.createAndReleaseLock(prev, sel );
            if (sel!=null)
                selectedEmployee.setLock( sel.whoHasLock() );
        }
        // update positions tab
        positionStepsTableModel.setEmployee(selectedEmployee);
        // The steps table is refreshed before a row is selected in it.
        positionStepsTableModel.fireTableDataChanged();
        // The row is the index of the selected step in the employee's list, or row 0 when it is
        // not there; e.g. steps [A, B, C] with B selected gives row 1.
        if ( selectedEmployee!=null && selectedEmployee.getEmployeePositionSteps().size()>0 )
        {
            int i = selectedEmployee.getEmployeePositionSteps().indexOf(selectedEmployeePositionStep);
            // indexOf returns -1 when the selected step is null or belongs to no row.
            if (i<0)
                i = 0; // else set to first occurance
            // If the table's selection listener is attached at this point, this selection also
            // runs valueChanged.
            positionStepsTableModel.getBaseTable().setRowSelectionInterval(i, i);
        }
        else
        {
            // An employee with no steps, or no employee at all, leaves the compensation tab empty.
            compTypesTableModel.setEmployeePositionStep(null);
        }
        // reset position tab

        if ( selectedEmployeePositionStep==null )
        {
            // The position tab shows the position that owns the selected step's position step.
            positionOtherInformationTableModel.setPosition(null);
        }
        else
        {
            // select position from position-step in tree
            positionOtherInformationTableModel.setPosition(selectedEmployeePositionStep.getPositionStep().getPosition());
        }

        // update tabs
        inYearAbsencesTableModel.setEmployee( selectedEmployee);
        // Every employee-bound tab is pointed at the same selected employee, which may be null.
        daysUnavailableTableModel.setEmployee( selectedEmployee);
        employeeFTETableModel.setEmployee( selectedEmployee);
        otherInformationTableModel.setEmployee( selectedEmployee);
        pictureTableModel.setEmployee(selectedEmployee);
        splitsTableModel.setEmployeePositionStep(selectedEmployeePositionStep);

        // Pulls the new employee's comments into the text area through getObject with id 100.
        commentsTextArea.updateComponentFromModel();

        // Edit rules: compensation needs the step locked by this session, while splits, absences,
        // unavailable days, comments and FTE need the employee locked; both also need accessLevel
        // of at least 4.
        boolean epsState = ( selectedEmployeePositionStep!=null && accessLevel>=4 && CommonUtilitiesClient.isObjectLockedByThisSession(getApplication(),selectedEmployeePositionStep));
        boolean employeeState = ( selectedEmployee!=null && accessLevel>=4 && CommonUtilitiesClient.isObjectLockedByThisSession(getApplication(), selectedEmployee));
        compTypesTableModel.setEnabled(epsState);
        splitsTableModel.setEnabled(employeeState);
         inYearAbsencesTableModel.setEnabled(employeeState);
        daysUnavailableTableModel.setEnabled(employeeState);
        commentsTextArea.getTextArea().setEditable(employeeState);
        commentsTextArea.getTextArea().setEnabled(employeeState);
        employeeFTETableModel.setEnabled(employeeState);

        compTypesTableModel.fireTableDataChanged();
         inYearAbsencesTableModel.fireTableDataChanged();
        daysUnavailableTableModel.fireTableDataChanged();
        employeeFTETableModel.fireTableDataChanged();
        otherInformationTableModel.fireTableDataChanged();
        positionOtherInformationTableModel.fireTableDataChanged();
        pictureTableModel.fireTableDataChanged();
        splitsTableModel.fireTableDataChanged();

        // As in valueChanged, the absences table's selection returns to its first cell.
        inYearAbsencesTableModel.getBaseTable().setSelectedCell(0, 0);
    } // updateEmployeeDetailsPanel

    /**
     * Commits pending cell edits in the steps, compensation, absences, unavailable and FTE tables,
     * so values go to the object they were typed for before the models switch.
     */
    public void completeEdit()
    {
        positionStepsTableModel.endEdit();
        compTypesTableModel.endEdit();
         inYearAbsencesTableModel.endEdit();
        daysUnavailableTableModel.endEdit();
        employeeFTETableModel.endEdit();
    } // completeEdit

    private void updateSubBorder()
    {
        // The title is "Employee Details" followed by the employee's toString when one is
        // selected.
        StringBuilder title = new StringBuilder( getApplication().getLocalName("Employee Details") );
        if ( selectedEmployee!=null )
            title.append(" ").append( selectedEmployee.toString() );
        subPanel.setBorder( ComponentFactory.createStandardTitledBorder( title.toString() ) );
    } // updateSubBorder

    private void updateTabTitles()
    {
        // Guard for calls made before initialize has built the tabs.
        if ( empDetailsTabbedPane==null )
            return;
        // compensation tab
        StringBuffer title = new StringBuffer(getApplication().getLocalName( "Compensation") );
        // The compensation tab title gets the selected position step appended when there is one.
        if ( selectedEmployeePositionStep!=null && selectedEmployeePositionStep.getPositionStep()!=null)
            title.append( " - ").append(selectedEmployeePositionStep.getPositionStep().toString());
        // Titles longer than 25 characters are cut to 25 and end with "...", so a 40-character
        // title becomes 28 characters.
        if ( title.length()>25)
        {
            title.setLength(25);
            title.append( "..." );
        }
        // Index 1 is the Compensation tab in the order built by initialize.
        empDetailsTabbedPane.setTitleAt(1, title.toString() );

        // splits tab
        title = new StringBuffer( getApplication().getLocalName("Splits") );
        // The splits tab shows the position rather than the position step.
        if ( selectedEmployeePositionStep!=null && selectedEmployeePositionStep.getPositionStep()!=null && selectedEmployeePositionStep.getPositionStep().getPosition()!=null)
            title.append( " - ").append(selectedEmployeePositionStep.getPositionStep().getPosition().toString());
        if ( title.length()>25)
        {
            title.setLength(25);
            title.append( "..." );
        }
        // Index 5 is the Splits tab in the order built by initialize.
        empDetailsTabbedPane.setTitleAt(5, title.toString() );
    } // updateTabTitles

        /*
        WiredDataModel
         */
        public void updateObject(int objectId, Object newObject)
        {
            // Id 100 is the comments text area wired in createCommentsPanel; any other id is
            // ignored.
            if ( objectId==  100 )
            {
                if (selectedEmployee==null)
                    return;

                // The comment is stored as the value's toString, and the employee is flagged as
                // changed.
                selectedEmployee.setComments( newObject.toString() );
                selectedEmployee.setChanged(true);

                // Sets the flag that saveEmployeePositionSteps checks, so the comment edit leads
                // to the save prompt.
                dm.setEmployeesForEmpPosDirty(true);
                super.setIsDirty(true);
            }
        } // updateObject

        /**
         * Supplies the text area's value on updateComponentFromModel; id 100 with no selected
         * employee gives null.
         */
        public Object getObject(int objectId)
        {
            if (objectId== 100 )
            {
                if (selectedEmployee==null)
                    return null;

                // Returns the selected employee's stored comments.
                return selectedEmployee.getComments();
            }
            return null;
        } // getObject

        /**
         * Required by WiredDataModel; this class tracks dirtiness through updateObject instead.
         */
        public void registerChange(boolean state)
        {
            // not implemented
        }

    /*
    Employee List Searcher
     */
    private class EmployeeListSearcher extends ListSearcher
    {
        /**
         * A ListSearcher whose search dialog shows employeeList to the left of the find controls.
         */
        public EmployeeListSearcher(Application application)
        {
            super(application);
        } // ctor

        /**
         * The dialog searches employeeList directly; its init and closeOK are overridden to load
         * the list lazily and to act on the choice.
         */
        public SearchDialog createSearchDialog()
        {
            // The anonymous subclass below adds the employee list to the dialog and acts on OK.
            SearchDialog dialog = new SearchDialog(EmployeePositionSubComponent.this.getApplication().getAppFrame(), EmployeePositionSubComponent.this.getApplication(), this, new FindStatus(), employeeList)
            {
                public void init()
                {
                    // The base init runs first so the top panel exists before the list is added.
                    super.init();
                    // The employee list is fetched only on the first dialog opening after
                    // setInitPosition.
                    if ( !allEmployeesLoaded )
                    {
                        updateEmployeeListSearcher();
                        allEmployeesLoaded = true;
                    }
                    // The list is shown at the left of the top panel in the dialog.
                    JPanel topPanel = getTopPanel();
                    JScrollPane scrollPane = new JScrollPane(employeeList);
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                    // The scroll pane is as tall as the top panel's preferred height and always
                    // shows a vertical scrollbar.
                    scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, topPanel.getPreferredSize().height));
                    topPanel.add(scrollPane, BorderLayout.WEST);
                } // init

                // Confirms the employee chosen in the dialog.
                public void closeOK()
                {
                    // select row - do here as select null will break listener
                    super.closeOK();
                    // Acting on the choice after super.closeOK lets the dialog close before the
                    // department and tree change.
                    processEmployeeListSelection();
                } // closeOK
            };

            return dialog;
        } // createSearchDialog
    } // class EmployeeListSearcher

    /*
    Employee List Mouse Listener
     */
    private class EmployeeListMouseListener extends MouseAdapter
    {
            /**
             * A double-click in the employee list works like pressing the search dialog's OK
             * button.
             */
            public void mouseClicked(MouseEvent e)
            {
                // Single clicks only change the list selection, which valueChanged handles.
                if ( e.getClickCount()<2 )
                    return;

                // simulation ok button click to exit
                employeeListSearcher.getDlg().getOkButton().doClick();
            } // mouseClicked
    } // class EmployeeListMouseListener

    /*
    Tree nodes
     */
    private class EmployeeLinkedNode
    {
        /**
         * Marker user object for the linked-employees group; the renderer picks its icon with
         * instanceof and the tree shows this text.
         */
        public String toString()
        {
            return getApplication().getLocalName("Employees Linked to Positions");
        }
    } // class EmployeeLinkedNode

    /**
     * Marker for the drop target that removes a link; both trees use it, as empgarbageNode and
     * garbageNode.
     */
    private class GarbageNode
    {
        public String toString()
        {
            return getApplication().getLocalName("Remove Employee-Position-Step link");
        }
    } // class GarbageNode

    /**
     * Marker for the group of employees with no position step.
     */
    private class EmployeeUnLinkedNode
    {
        public String toString()
        {
            return getApplication().getLocalName("Employees Not Linked to Positions");
        }
    } // class EmployeeUnLinkedNode

    /*
    Cell Renderering
     */
    private class IconNodeRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Sets the icon and font of a tree node according to the type of its user object.
         */
        public Component getTreeCellRendererComponent(JTree tree,
                                 Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus )
        {
            // The default renderer sets text and colours first; the checks below then override the
            // icon and font.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if ( value instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)value;
                // The standard font is the baseline, and group, garbage and department nodes
                // switch to bold.
                setFont(getApplication().getStandardFont());
                // The checks are separate ifs, not else-ifs, so for any user object a later match
                // would override an earlier one.
                if ( n.getUserObject() instanceof EmployeeLinkedNode)
                {
                    setIcon( getApplication().getImageManager().getImage(UIConstants.RELATIONSHIPS_SMALL) );
                    setFont(getApplication().getStandardFontBold());
                }
                if ( n.getUserObject() instanceof GarbageNode)
                {
                    setIcon( getApplication().getImageManager().getImage(UIConstants.EXIT) );
                    setFont(getApplication().getStandardFontBold());
                }
                if ( n.getUserObject() instanceof EmployeeUnLinkedNode)
                {
                    setIcon( getApplication().getImageManager().getImage(UIConstants.TREE_UNALLOCATED_NODE) );
                    setFont(getApplication().getStandardFontBold());
                }
            // Covers both the department root of the employee tree and the department and root
            // nodes of the position tree.
            if ( n.getUserObject() instanceof SalaryPlanElementItem)
                {
                setIcon(getApplication().getImageManager().getImage(UIConstants.ELEMENT_SMALL));
                 setFont(getApplication().getStandardFontBold());
                }
                if ( n.getUserObject() instanceof Employee)
                {
                Employee employee = ((Employee) n.getUserObject());
                // Employees whose status is the string "Unfilled" get a separate icon; the status
                // must not be null.
                if (employee.getStatus().equals("Unfilled"))
                    setIcon(getApplication().getImageManager().getImage(UIConstants.EMPLOYEE_UNFILLED));
                else
                    setIcon(getApplication().getImageManager().getImage(UIConstants.EMPLOYEE_SMALL));
                }
                // Step nodes are drawn with their employee's icon, so a link looks like the
                // employee it refers to.
                if ( n.getUserObject() instanceof EmployeePositionStep)
                {
                EmployeePositionStep eps = (EmployeePositionStep)n.getUserObject();
                Employee employee = eps.getEmployee();
                if (employee.getStatus().equals("Unfilled"))
                    setIcon(getApplication().getImageManager().getImage(UIConstants.EMPLOYEE_UNFILLED));
                else
                    setIcon(getApplication().getImageManager().getImage(UIConstants.EMPLOYEE_SMALL));
                }
                // Positions and position steps keep the default font with their own icons.
                if ( n.getUserObject() instanceof Position)
                {
                    setIcon( getApplication().getImageManager().getImage(UIConstants.POSITION_SMALL) );
                }
                if ( n.getUserObject() instanceof PositionStep)
                {
                    setIcon( getApplication().getImageManager().getImage(UIConstants.STEPS) );
                }
            }
            return this;
        } // getTreeCellRendererComponent
    } // class IconNodeRenderer

    /**
     * Updates the details as soon as the mouse is pressed on a node, instead of waiting for a
     * selection event.
     */
    private class TreeMouseAdapter extends MouseAdapter
    {
        private JTree tree;

        public TreeMouseAdapter(JTree tree)
        {
            this.tree = tree;
        } // ctor

        // Update the selection details for the node under the mouse
        public void mousePressed(MouseEvent e)
        {
            // Row -1 means the press was not on a node, and then nothing changes.
            int selRow = tree.getRowForLocation(e.getX(), e.getY());
            if (selRow != -1)
            {
                // The last component of the path is the node under the mouse.
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                treeSelectionChanged(tree, (DefaultMutableTreeNode)selPath.getLastPathComponent() );
            }
        } // mousePressed
    } // class TreeMouseAdapter

    /**
     * Keeps the details in line when the selection is moved with the keyboard.
     */
    private class TreeKeyAdapter extends KeyAdapter
    {
        private JTree tree;

        public TreeKeyAdapter(JTree tree)
        {
            this.tree = tree;
        } // ctor

        public void keyReleased(KeyEvent e)
        {
            // Uses the selection after the key has been handled, so arrow keys update the details.
            TreePath path = tree.getSelectionPath();
            if (path==null)
                return;
            // Any key release with a selection updates the details, including keys that did not
            // move it.
            treeSelectionChanged(tree, (DefaultMutableTreeNode)path.getLastPathComponent() );
        } // keyReleased
    } // TreeKeyAdapter

    /**
     * A derivation of the Tree Default Transfer Handler
     * Provides custom evaluation of method for drag and drop between and within trees
     */
    public class EmployeeTreeTransferHandler extends SPTreeDefaultTreeTransferHandler
    {
        /**
         * Constructor
         * @param tree
         * @param action
         */
        public EmployeeTreeTransferHandler(SPTreeDNDTree tree, int action)
        {
            // Drags start in the employee tree only from employee nodes. Such drags may drop only
            // on position-step nodes in the other tree. This handler's own executeDrop acts only
            // when a step dragged from the position tree lands on the employee tree's garbage
            // node.
            super(tree, action);
        } // ctor

        /**
         * Test if a drag can be completed
         * @param tree
         * @param draggedNode
         * @param draggedNodeParent the dragged node parent
         * @return
         */
        public boolean canStartDrag(SPTreeDNDTree tree, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode draggedNodeParent, int action)
        {
            // does this module have edit controls
            if (!EmployeePositionSubComponent.this.isEnabled())
                return false;

            // tree must already be drag enabled - we accept
            if ( !( draggedNode.getUserObject() instanceof Employee) )
                return false;

            // must have edit rights of dept
            if (accessLevel<4)
            {
                // Shown only after the component is enabled and the node is an employee, so
                // view-only users learn why the drag did not start.
                JOptionPane.showMessageDialog(EmployeePositionSubComponent.this.getApplication().getFrame(),
                    EmployeePositionSubComponent.this.getApplication().getLocalName("You only have view access to this department"));
                return false;
            }

            // Employee node, component enabled and edit access to the department.
            return true;
        } // canStartDrag

        /**
         * Test if the drag action can be performed
         * @param targetTree
         * @param draggedNode
         * @param action
         * @param location
         * @return
         */
        public boolean canPerformAction(SPTreeDNDTree targetTree, DefaultMutableTreeNode draggedNode, int action, java.awt.Point location)
        {
            // A point over no node clears the target selection and refuses the drop.
            TreePath path = targetTree.getPathForLocation(location.x, location.y);
            if (path == null)
            {
                targetTree.setSelectionPath(null);
                return false;
            }
            // The garbage case is tested before the same-tree test, because a step from the
            // position tree has to be accepted on this tree's garbage node.
            DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)path.getLastPathComponent();
            // special case - drag a position ref to garbage to release
            if ( targetNode.equals(empgarbageNode) && draggedNode.getUserObject() instanceof EmployeePositionStep )
                return true;

            // same tree?
            if (targetTree.equals(getTree()))
                return false;

            // check target - only position steps
            if ( !(targetNode.getUserObject() instanceof PositionStep))
                return false;

            // Selecting the target step gives visual feedback while hovering.
            targetTree.setSelectionPath( path );
            // Else return true, indicating that the action is allowed
            return true;
        } // canPerformAction

        /**
         * Execute the drop
          * @param target Target tree
         * @param draggedNode
         * @param targetNode
         * @param action
         * @return
         */
        public boolean executeDrop(SPTreeDNDTree target, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode targetNode, int action)
        {
            // special case - drag a position ref to garbage to release
            if ( targetNode.equals(empgarbageNode) && draggedNode.getUserObject() instanceof EmployeePositionStep )
            {
                // simulate a drop from position to garbage
                positionTreeTransferHandler.executeDrop( positionsTree, draggedNode, garbageNode, action );
                // Hands over to the position handler with positionsTree and garbageNode, so the
                // removal logic lives in one place.
                return true;
            }
            // Other drops are not carried out by this handler.
            return false;
        } // executeDrop
    } // class EmployeeTreeTransferHandler

    /**
     * A derivation of the Tree Default Transfer Handler
     * Provides custom evaluation of method for drag and drop between and within trees
     */
    public class PositionTreeTransferHandler extends SPTreeDefaultTreeTransferHandler
    {
        /**
         * Drags start in the position tree only from employee-position-step nodes that this
         * session has locked. Employee nodes from the other tree or step nodes may be dropped on a
         * position step, and step nodes may also be dropped on the garbage node. executeDrop then
         * creates, moves or removes the link.
         */
        public PositionTreeTransferHandler(SPTreeDNDTree tree, int action)
        {
            super(tree, action);
        } // ctor

        /**
         * Test if a drag can be completed
         * @param tree
         * @param draggedNode
         * @param draggedNodeParent the dragged node parent
         * @return
         */
        public boolean canStartDrag(SPTreeDNDTree tree, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode draggedNodeParent, int action)
        {
            // does this module have edit controls
            if (!EmployeePositionSubComponent.this.isEnabled())
                return false;
            // tree must already be drag enabled - we accept drags on position-steps in position tree
            if ( !( draggedNode.getUserObject() instanceof EmployeePositionStep) )
                return false;

            // Edit access is checked before the lock, so view-only users get the access message
            // rather than the lock message.
            if (accessLevel<4)
            {
                JOptionPane.showMessageDialog(EmployeePositionSubComponent.this.getApplication().getFrame(),
                    EmployeePositionSubComponent.this.getApplication().getLocalName("You only have view access to this department"));
                return false;
            }

            // The step has to be locked by this session, which the department load requests when
            // accessLevel is at least 4.
            EmployeePositionStep eps = (EmployeePositionStep)draggedNode.getUserObject();
            if ( !eps.isLockedBy( EmployeePositionSubComponent.this.getApplication().getSessionManager().getSession()) )
            {
                JOptionPane.showMessageDialog(EmployeePositionSubComponent.this.getApplication().getFrame(),
                    EmployeePositionSubComponent.this.getApplication().getLocalName("Record currently locked by another user") );
                return false;
            }
            // Enabled component, step node, edit access and own lock.
            return true;
        } // canStartDrag

        /**
         * Test if the drag action can be performed
         * @param targetTree
         * @param draggedNode
         * @param action
         * @param location
         * @return
         */
        public boolean canPerformAction(SPTreeDNDTree targetTree, DefaultMutableTreeNode draggedNode, int action, java.awt.Point location)
        {
            // As in the employee handler, a point over no node clears the selection and refuses
            // the drop.
            TreePath pathTarget = targetTree.getPathForLocation(location.x, location.y);
            if (pathTarget == null)
            {
                targetTree.setSelectionPath(null);
                return false;
            }
            // The rules below are tested in order: type of the dragged node, type of the target,
            // then edit access to both departments involved.
            DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)pathTarget.getLastPathComponent();

            // only employees and employee position steps can be dropped
            if ( !(draggedNode.getUserObject() instanceof Employee) && !(draggedNode.getUserObject() instanceof EmployeePositionStep) )
                return false;

            // drop employee on position - ok
            if ( draggedNode.getUserObject() instanceof Employee && !(targetNode.getUserObject() instanceof PositionStep) )
                return false;
            // drop position step on another position step or garbage - ok
            if ( draggedNode.getUserObject() instanceof EmployeePositionStep && !(targetNode.getUserObject() instanceof PositionStep) && !targetNode.equals(garbageNode) )
                return false;

            // must have edit rights on the departments of the dragged step and of the target
            if ( draggedNode.getUserObject() instanceof EmployeePositionStep )
            {
                // Edit access is needed on the department that owns the dragged step as well as on
                // the target's, so links cannot leave a department with lower access.
                SalaryPlanElementItem dragDept = ((EmployeePositionStep)draggedNode.getUserObject()).getPositionStep().getPosition().getHomeDept();
                if ( dm.getAccess(dragDept)<4)
                    return false;
            }
            if ( targetNode.getUserObject() instanceof PositionStep )
            {
                // The target step's home department also needs access of at least 4, even when it
                // differs from currentDepartment.
                SalaryPlanElementItem dragDept = ((PositionStep)targetNode.getUserObject()).getPosition().getHomeDept();
                if ( dm.getAccess(dragDept)<4)
                    return false;
            }
            // Passing every test highlights the target.
            targetTree.setSelectionPath( pathTarget );
            // Else return true, indicating that the action is allowed
            return true;
        } // canPerformAction

        /**
         * Execute the drop
         * @param targetTree
         * @param draggedNode
         * @param targetNode
         * @param action
         * @return
         */
        public boolean executeDrop(SPTreeDNDTree targetTree, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode targetNode, int action)
        {
            // Handles three cases: an employee dropped on a step creates a link; a step dropped on
            // a step moves it at the effective date; a step dropped on garbage removes it. Any
            // other combination returns false and changes nothing.
            EmployeePositionStep eps;

            // drop employee on position-step
            if ( (draggedNode.getUserObject() instanceof Employee) && (targetNode.getUserObject() instanceof PositionStep))
            {
                // Case 1: links an employee to the target position step.
                Employee employee = (Employee)draggedNode.getUserObject();
                PositionStep posStep = (PositionStep)targetNode.getUserObject();
                // The dragged node is copied deep so the employee tree keeps its own node; only
                // the copy's user object is replaced.
                DefaultMutableTreeNode newNode = SPTreeDNDTree.makeDeepCopy(draggedNode);
                // The new link uses the employee's maximum FTE and runs from hire date to
                // termination date for the selected year and version.
                eps = new EmployeePositionStep(dm.getSelectedYear(), dm.getSelectedVersion(), employee, posStep, employee.getMaxFTE(), employee.getHireDate(), employee.getTerminationDate() );
                newNode.setUserObject(eps);
                // The new link is locked for this session, which enables its compensation tab
                // under the lock rules.
                dm.createLock(eps);

                // do not allow reference twice
                if ( positionsTree.doesUserObjectExistAsChild(targetNode, newNode) )
                    return false;

                // Add to tree - any time employee position is linked to employee pos step
                positionsTree.addNodeSorted( targetNode, newNode, true );

                // The link is added to both sides; sorting the employee's list keeps the steps
                // table rows in order, and indexOf below finds the new row after the sort.
                employee.getEmployeePositionSteps().addElement(eps);
                posStep.getEmployeePositionSteps().addElement(eps);
                // The position step's list is not sorted; its tree nodes are placed by
                // addNodeSorted instead.
                Collections.sort( employee.getEmployeePositionSteps() );

                // if the employee is unlinked they are staying in the dept - logically, they just move from the unlinked list to the linked list
                if ( ((DefaultMutableTreeNode)draggedNode.getParent()).equals( unlinkedNode ))
                {
                    // An employee in the unlinked group is moved to the linked group; one already
                    // linked stays where it is.
                    employeesTree.removeNode( draggedNode );
                    employeesTree.addNodeSorted(linkedNode, draggedNode, true);
                }

                // select this employee
                selectedEmployee = employee;

                employee.setEmpPosStepsChanged( true );
                employee.setLinkedToPos( true);

                // Sets the flag that saveEmployeePositionSteps checks, so the new link is offered
                // for saving.
                dm.setEmployeesForEmpPosDirty(true); // something has changed
                // force dirty state to reflect change
                setIsDirty(true);

                // force a rebuild
                positionStepsTableModel.fireTableDataChanged();
                // select new link
                int i = employee.getEmployeePositionSteps().indexOf(eps);
                // e.g. if the new link sorts to position 2 of 3, row 2 is selected and scrolled
                // into view.
                if (i>=0)
                {
                    positionStepsTableModel.getBaseTable().setRowSelectionInterval(i, i);
                    positionStepsTableModel.getBaseTable().setRowVisible(i);
                }

                return true;
            }
            // drop (ie move/reference) position step to new position step
            if ( (draggedNode.getUserObject() instanceof EmployeePositionStep) && (targetNode.getUserObject() instanceof PositionStep))
            {
                // Case 2: the existing link ends the day before the effective date, and a new link
                // on the target step starts on it and keeps the source's full-year FTE.
                Date effectiveDate = (Date)datePickerPanel.getData();
                DefaultMutableTreeNode newNode = SPTreeDNDTree.makeDeepCopy(draggedNode);
                Employee employee = ((EmployeePositionStep)draggedNode.getUserObject()).getEmployee();
                EmployeePositionStep sourceEps = (EmployeePositionStep)draggedNode.getUserObject();
                // The new link runs from the effective date to the employee's termination date,
                // not to the source link's end date.
                eps = new EmployeePositionStep(dm.getSelectedYear(), dm.getSelectedVersion(), employee, (PositionStep)targetNode.getUserObject(), sourceEps.getFTEFullYear(), effectiveDate, employee.getTerminationDate() );
                newNode.setUserObject(eps);
                dm.createLock(eps);

                // do not allow reference twice
                if ( positionsTree.doesUserObjectExistAsChild(targetNode, newNode) )
                    return false;

                // adjust existing position end date to effective date
                Calendar cal = new GregorianCalendar();
                // Calendar.add moves across month ends: an effective date on the 15th ends the
                // source on the 14th, and on the 1st it ends on the last day of the previous
                // month.
                cal.setTime(effectiveDate);
                cal.add(Calendar.DAY_OF_MONTH, -1);
                // The source link stays in both collections with its shortened end date, so the
                // employee ends up with both links.
                sourceEps.setEndDate( cal.getTime() );

                // Add to tree - any time employee position is linked to employee pos step
                positionsTree.addNodeSorted( targetNode, newNode, true );

                // The new link is added to the target step and to the employee, as in case 1; the
                // employee's list is sorted again.
                PositionStep ps = (PositionStep)targetNode.getUserObject();
                ps.getEmployeePositionSteps().addElement(eps);
                employee.getEmployeePositionSteps().addElement(eps);
                Collections.sort( employee.getEmployeePositionSteps() );

                // select this employee
                selectedEmployee = employee;

                employee.setEmpPosStepsChanged( true );
                employee.setLinkedToPos( true);

                dm.setEmployeesForEmpPosDirty(true); // something has changed
                // force dirty state to reflect change
                setIsDirty(true);

                // force a rebuild
                positionStepsTableModel.fireTableDataChanged();
                // select new link
                int i = employee.getEmployeePositionSteps().indexOf(eps);
                // Selects and reveals the new link's row, as in case 1.
                if (i>=0)
                {
                    positionStepsTableModel.getBaseTable().setRowSelectionInterval(i, i);
                    positionStepsTableModel.getBaseTable().setRowVisible(i);
                }

                return true;
            }

            // drop a step on garbage - mark for removal
            if ( (draggedNode.getUserObject() instanceof EmployeePositionStep) && targetNode.equals(garbageNode) )
            {
                // Case 3: removes the link from the tree and from both collections, then releases
                // its lock.
                positionsTree.removeNode(draggedNode);
                eps = (EmployeePositionStep)draggedNode.getUserObject();
                // Removing the link from both sides keeps the employee's steps and the position
                // step's list consistent with the tree.
                eps.getEmployee().getEmployeePositionSteps().removeElement( eps );
                eps.getPositionStep().getEmployeePositionSteps().removeElement( eps );
                // The lock is released without saving, as elsewhere in this class.
                dm.releaseLock(eps, true);

                // determine if the employee is still linked to a position
                DefaultMutableTreeNode node = employeesTree.getNodeContainingUserObject(linkedNode, eps.getEmployee() );
                // The employee is looked for only in the linked group, and moves to the unlinked
                // group only when no links remain; their splits are cleared then as well.
                if ( node!=null && eps.getEmployee().getEmployeePositionSteps().isEmpty() )
                {
                    eps.getEmployee().setLinkedToPos(false);
                    employeesTree.removeNode(node);
                    employeesTree.addNodeSorted(unlinkedNode, node, true);
                    // no longer splits
                    eps.getEmployee().getEmployeePositionSplits().removeAllElements();
                }
                // The selection is cleared and both changed flags are set, so the steps and splits
                // are saved with the department.
                selectedEmployee = null;
                eps.getEmployee().setEmpPosStepsChanged( true );
                eps.getEmployee().setEmpPosSplitChanged( true );
                dm.setEmployeesForEmpPosDirty(true); // something has changed
                setIsDirty(true);
                // clear employee details
                updateEmployeeDetailsPanel();
                // The details are redrawn for no employee, which also releases the previous
                // employee's lock through updateEmployeeDetailsPanel.
                return true;
            }
            // Other drag and target combinations are refused.
            return false;
        } // executeDrop
    } // class PositionTreeTransferHandler

} // EmployeePositionSubComponent
