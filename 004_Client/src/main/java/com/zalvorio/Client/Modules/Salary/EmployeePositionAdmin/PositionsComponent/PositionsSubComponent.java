package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.SalaryPlanElementItemComboDisplay;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Find.FindStatus;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.Find.SearchDialog;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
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
import java.util.Collections;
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
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class PositionsSubComponent extends SalaryPlanSubComponentBase implements ComponentState
																			, ActionListener
																			, ListSelectionListener
																			, YearVersionListener
																			, ChangeListener
{

	/*-------------------------------------------------------------------------
	 *	Fields
	-------------------------------------------------------------------------*/
	
	private SalaryPlanDataModel dm;
	
	//
	// controls
	//
	private SearchableComboBox departmentCombo;
	private ListSearcher deptListSearcher;
	private SearchableListBox positionList;
	private PositionListSearcher positionListSearcher;

	private boolean allPositionsLoaded;

	//
	// tables
	//
	private PositionsTableModel positionsTableModel;
	private PositionStepsTableModel stepsTableModel;
	private CompTypesTableModel compTypesTableModel;
	private OtherInformationTableModel otherInformationTableModel;
	
	private JPanel detailPanel;
	private JTabbedPane tabbedPane;
	
	private boolean isCurrentDepartmentModifiable;
	
	
	/*-------------------------------------------------------------------------
	 *	Constructors
	-------------------------------------------------------------------------*/
	
	public PositionsSubComponent(Application application
								, SalaryPlanModule module
								, SalaryPlanDataModel dm)
	{
		super(application, module);
		
		this.dm = dm;

		initialize();
		
	}
	
	/*-------------------------------------------------------------------------
	 *	Public Methods
	-------------------------------------------------------------------------*/
		
	public void initialize()
	{
	
		//
		// department combo control
		//
		JToolBar departmentToolBar = createDepartmentToolBar();

	 	JPanel departmentPanel = new JPanel(new BorderLayout());
	 	departmentPanel.add(departmentToolBar, BorderLayout.WEST);
		
		//
		// positions table
		//
		positionsTableModel = new PositionsTableModel(getApplication(), dm, this);
		
		BaseTable positionsTable = new BaseTable(positionsTableModel);
		positionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		positionsTable.setColumnInputLimit(0, 40); // Position Id
		positionsTable.setColumnInputLimit(1, 80); // Position Description
		positionsTable.setRowHeight(20);
		positionsTable.setHeaderHeight(40);

		// set lock icon header
		BaseIconHeaderRenderer bihr = new BaseIconHeaderRenderer(getApplication()
																, positionsTable
																, positionsTableModel
																, getApplication().getImage(UIConstants.LOCKED_SMALL)
																, getApplication().getLocalName("Locked by another session"));

		// Column 8 holds the lock indicator, so its header shows the lock icon.
		TableColumn tc = positionsTable.getColumnModel().getColumn(8);
		tc.setHeaderRenderer(bihr);
		
		BaseTableAssembly tableAssembly = new BaseTableAssembly(getApplication()
																, positionsTable);
		tableAssembly.setMenuManager(getModule().getMenuManager());
		
		JPanel positionsPanel = new JPanel();
		positionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Positions")));
		positionsPanel.setLayout(new BoxLayout(positionsPanel, BoxLayout.X_AXIS));
		positionsPanel.add(tableAssembly);
		tableAssembly.setMaximumSize(new Dimension(700,700));
		positionsPanel.add(new JPanel());
		
		// stack department toolbar and positions panel
		// in a compact SpringLayout grid.
		JPanel deptPositionPanel = new JPanel(new SpringLayout());
		deptPositionPanel.add(departmentPanel);
		deptPositionPanel.add(positionsPanel);

		SpringUtilities.makeCompactGrid(deptPositionPanel,
										2, 1, 			// rows, cols
										0, 2, // initX, initY
										1, 2); 			// xPad, yPad		
		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(deptPositionPanel, BorderLayout.CENTER);

		//
		// steps detail table
		//
		stepsTableModel = new PositionStepsTableModel(getApplication(), dm, this);
		JPanel stepsPanel = createDetailedTablePanel(stepsTableModel);

		stepsTableModel.getBaseTable().setColumnInputLimit(0, 40); // Step Id
		stepsTableModel.getBaseTable().setColumnInputLimit(1, 80); // Step Description
		
		stepsTableModel.getBaseTable().getSelectionModel().addListSelectionListener(this);

		// comp types detail table
		compTypesTableModel = new CompTypesTableModel(getApplication(), dm, this);
		JPanel compTypesPanel = createDetailedTablePanel(compTypesTableModel);
		compTypesTableModel.getBaseTable().setHeaderHeight(40);
		
		// other information detail table
		otherInformationTableModel = new OtherInformationTableModel(getApplication(), dm, this);
		otherInformationTableModel.setStepsTableModel(stepsTableModel);
		otherInformationTableModel.setCompTypesTableModel(compTypesTableModel);
		
		JPanel otherInformationPanel = createDetailedTablePanel(otherInformationTableModel);
		otherInformationTableModel.getBaseTable().getColumnModel().getColumn(1).setCellEditor(otherInformationTableModel.getCellEditor());
		otherInformationTableModel.getBaseTable().getColumnModel().getColumn(1).setCellRenderer(otherInformationTableModel.getCellRenderer());

		// link detail table models to the positions table model
		positionsTableModel.setStepsTableModel(stepsTableModel);
		positionsTableModel.setCompTypesTableModel(compTypesTableModel);
		positionsTableModel.setOtherInformationTableModel(otherInformationTableModel);
		
		// create tabbed pane
		tabbedPane = new JTabbedPane();
		tabbedPane.setFont(Application.getStandardFont());
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		
		// tab 0
		tabbedPane.add(getApplication().getLocalName("Steps"), stepsPanel);
		
		// tab 1
		tabbedPane.add(getApplication().getLocalName("Compensation"), compTypesPanel);
		
		// tab 2
		tabbedPane.add(getApplication().getLocalName("Other Information"), otherInformationPanel);

		// add change listener to end cell editing in background tabs
		tabbedPane.addChangeListener(this);
	
		//
		// layout control panel
		//
		
		// add tabbed pane to detail panel
		detailPanel = new JPanel(new BorderLayout());
		detailPanel.add(tabbedPane, BorderLayout.CENTER);
		
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT
											, topPanel
											, detailPanel);
											
		splitter.setResizeWeight(0.7);											
		splitter.setBorder(null); // turn off border
		
		add(splitter, BorderLayout.CENTER);
		
		
	}

	private JPanel createDetailedTablePanel(SalaryPlanTableModel tableModel)
	{

		JPanel detPanel = new JPanel(new BorderLayout());
		
		BaseTable detailTable = new BaseTable(tableModel);
		detailTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		detailTable.setRowHeight(20);
		detailTable.setHeaderHeight(20);
		
		// create table assembly
		BaseTableAssembly detailTableAssembly = new BaseTableAssembly(getApplication()
																	, detailTable);

		detailTableAssembly.setMenuManager(getModule().getMenuManager());

		detailTableAssembly.setMaximumSize(new Dimension(600,3700));
		
		detPanel.setLayout(new BoxLayout(detPanel, BoxLayout.X_AXIS));
		detPanel.add(detailTableAssembly);
		detPanel.add(new JPanel());
		
		return detPanel;

	}
	
	private JToolBar createDepartmentToolBar()
	{
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setOrientation(JToolBar.HORIZONTAL);
		toolBar.setFloatable(false);
		toolBar.setFocusable(false);

		// create label
		JLabel departmentLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Department")
																		, 70
																		, 24
																		, 4
																		, false);

		
		// create department combo box
		departmentCombo = new SearchableComboBox(new Vector<SalaryPlanElementItemComboDisplay>())
			{
			
				public Dimension getPreferredSize()
				{
					Dimension size = super.getPreferredSize();
					// The preferred width is clamped to between 300 and 580, and the height is
					// fixed at 24 so the combo matches the toolbar buttons.
					return new Dimension(size.width > 580 ? 580
													: (size.width < 300 ? 300 : size.width)
													, 24);
				}
				
			};
		departmentCombo.addActionListener(this);
		departmentCombo.setMaximumRowCount(20);
		departmentCombo.setMaximumSize(new Dimension(580, 24));
		departmentCombo.setMinimumSize(new Dimension(300, 24));
		
		// A multi-segment renderer is only fitted when the department length is at most 10.
		if (dm.getElementMapping().getDepartment().getMaxLength() <= 10)
		{
			// no multi-segment rendering for department lengths longer than 10.
			MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(getApplication()
																						, new int[2]
																						, departmentCombo);

			departmentCombo.setRenderer(comboRenderer);
		
		}
		
		// create department list searcher
		deptListSearcher = new ListSearcher(getApplication(), false);
		ComponentFactory.createFixedSizeButton(deptListSearcher
												, 24
												, 24);
		deptListSearcher.setToolTipText(getApplication().getLocalName("Department Search"));
		deptListSearcher.setSearchableList(departmentCombo);

		// create position list
		positionList = new SearchableListBox(new Vector<Position>())
			{
			
				public Dimension getPreferredSize()
				{
					Dimension size = super.getPreferredSize();
					return size.width > 150	? size
											: new Dimension(150, size.height);
				}
				
			};
		positionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		positionList.addListSelectionListener(this);
		positionList.addMouseListener(new PositionListMouseListener());

		// create position list searcher
		positionListSearcher = new PositionListSearcher(getApplication());
		ComponentFactory.createFixedSizeButton(positionListSearcher
												, 24
												, 24);
		positionListSearcher.setToolTipText(getApplication().getLocalName("Position Search"));
		positionListSearcher.setSearchableList(positionList);
		positionListSearcher.setIcon(getApplication().getImageManager().getImage(UIConstants.POSITION_SMALL));
		
		// add components to toolbar
		toolBar.add(departmentLabel);
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(departmentCombo);
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(deptListSearcher);
		toolBar.add(positionListSearcher);
		
		return toolBar;
	}
	
	/*-------------------------------------------------------------------------
	 *	ComponentState Implementation - Overrides
	-------------------------------------------------------------------------*/
	
    public void enter()
    {
    	
		// enable listening for menu item events (185 = duplicate position)
    	getModule().getMenuManager().addMenuItemResponder(185, this, false);

		// establish initial values of combo
		setInitPosition();
		
		// enable year/version buttons and listen for year/version events
		((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(true, true);
		((SalaryPlanModule)getModule()).getYearVersionPanel().addYearVersionListener(this);
		
    }
	
	// set initial position 
    private void setInitPosition()
    {

		// save initial department combo value
		Object o = departmentCombo.getSelectedItem();
		// The department remembered in the data model takes precedence over the one currently
		// shown in the combo, so the previous choice comes back after a reload.
		if (dm.getCurrentDepartment() != null)
			o = new SalaryPlanElementItemComboDisplay(getApplication(), dm.getCurrentDepartment());

		// get range of viewable departments
		int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication()
																		, dm.getElementMapping().getDepartment());
		Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector<SalaryPlanElementItemComboDisplay>();
		Vector<SalaryPlanElementItem> items = dm.getViewableRangedDepartments(true);
		for (SalaryPlanElementItem item : items)
		{
			SalaryPlanElementItemComboDisplay cd = new SalaryPlanElementItemComboDisplay(getApplication(), item);
			cd.setWidths(widths);
			itemsDisplay.add(cd);
		}
		
		// show range in combo + reset initial value
		departmentCombo.setVector(itemsDisplay);
		// Clearing the department before the combo selection changes means the equality check in
		// actionPerformed never matches, so selecting an entry always loads positions, even when
		// it is the same department as before.
		positionsTableModel.setDepartment(null);
		
		// Selecting an entry fires actionPerformed, which loads that department's positions; with
		// no viewable departments the table is only refreshed and no department is set.
		if (itemsDisplay.size() > 0)
		{
			// Fall back to the first entry when the remembered department is no longer in the
			// viewable range, for example after a year or version change.
			if (o != null && departmentCombo.indexOf(o) >= 0)
				departmentCombo.setSelectedItem(o);
			else
				departmentCombo.setSelectedIndex(0);
		
		}
		else
		{
			// if no values force table to show no values
			positionsTableModel.fireTableDataChanged();
			
		}
		
		// force reload of the position search list
		allPositionsLoaded = false;
		
		// set state of position search
		positionListSearcher.setEnabled(departmentCombo.getItemCount() > 0);
		deptListSearcher.setEnabled(departmentCombo.getItemCount() > 0);
		
		// clear positions selection + set initial cell
		positionsTableModel.getBaseTable().getSelectionModel().clearSelection();
		positionsTableModel.getBaseTable().setSelectedCell(0, 0);
		
		// set whether we are modifiable or not
		isCurrentDepartmentModifiable = dm.getAccess(positionsTableModel.getDepartment()) >= 4;
		positionsTableModel.setIsLockedForUpdate(isCurrentDepartmentModifiable);
		
		// set other menu states
		setMenuStates();
    }
    
    public boolean canExit()
    {
	
		// Leaving is blocked only when the user cancels the save prompt; choosing NO throws away
		// unsaved position changes.
		return (savePositions(positionsTableModel.getDepartment()) != JOptionPane.CANCEL_OPTION);
		
    }
    
    public void exit()
    {
    
	   	// disable listening for menu item events
		getModule().getMenuManager().removeMenuItemResponder(185);
		
		// close department search down
		deptListSearcher.closeDialog();

		super.exit();

		((SalaryPlanModule)getModule()).getYearVersionPanel().removeYearVersionListener(this);
		
		// unlock data we've loaded at the top level
		dm.unlockPositions();
		
		// Unsaved changes are dropped on exit; canExit has already let the user save them or
		// decline.
		dm.setPositionsDirty(false);
		setDirty(false);
		
		// The module stays dirty while any other component still holds unsaved changes.
		getModule().setIsDirty(dm.isAnyComponentDirty());
		
    }
    
	// perform save - return whether save successful or not
	public boolean save()
	{
	
		// Positions are saved through savePositions, triggered by the prompt, so this always
		// reports success.
		if (!isDirty()) // already saved
			return true;
		
		// note saving all positions is special, and done over in the savePositions() method.

		return true;
	
	}
	
	public String getDisplayName()
	{
	
		return getApplication().getLocalName("Positions");
		
	}
	
	public String getId()
	{
	
		return "Positions";
		
	}
	
	public ImageIcon getImageIcon()
	{
		
		return getApplication().getImage(UIConstants.POSITION_SMALL);
		
	}
	
    /*-------------------------------------------------------------------------
     *	MenuItemResponder Implementation
     -------------------------------------------------------------------------*/
   
	public void menuSelected(ActionEvent e, int actionId)
	{
		if (actionId == 185)
			duplicatePosition();
		
	}
	
	/*-------------------------------------------------------------------------
	 *	SubComponent Overrides
	-------------------------------------------------------------------------*/

	public void endEditing() {}

	/**
	 * A change of tab ends the cell editing in the tables of the detail tabs
	 */
	public void stateChanged(ChangeEvent e)
	{
		stepsTableModel.endEdit();
		compTypesTableModel.endEdit();
		otherInformationTableModel.endEdit();
	}

	/*-------------------------------------------------------------------------
	 *	SalaryPlanSubComponent Overrides
	-------------------------------------------------------------------------*/
	
	public void setDirty(boolean state)
	{
		super.setIsDirty(state);
	}

	/*-------------------------------------------------------------------------
	 *	Row Object Changes
	-------------------------------------------------------------------------*/

    public void rowObjectChanged(Object o)
    {
    
		//
		// set detail table data objects + buttons accordingly.
		//
		
		Position position = (Position)o;
		
		//
		// steps
		//
		stepsTableModel.setPosition(position);
		notifyTableChanged(stepsTableModel);
		// The step selection is cleared and reset to the first cell so the compensation tab
		// follows the new position's first step rather than a stale row.
		stepsTableModel.getBaseTable().getSelectionModel().clearSelection();
		stepsTableModel.getBaseTable().setSelectedCell(0, 0);
		
		//
		// other information
		//
		otherInformationTableModel.setPosition(position);
		notifyTableChanged(otherInformationTableModel);

		//
		// set state of detail
		//
		boolean state = (position != null
							&& isCurrentDepartmentModifiable
							&& !CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), position));
		setPositionDetailTablesState(state);
		
		// set label
		String title = getApplication().getLocalName("Position Details");
		title = title + (position != null ? (" " + position.getPositionId() + " " + position.getPositionDescription()) : "");
		detailPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
				
		setMenuStates();
    
    }
    
	/*-------------------------------------------------------------------------
	 *	menu methods
	-------------------------------------------------------------------------*/

    
    // set states of menu - return true if duplicate is enabled, false if not
    public boolean setMenuStates()
    {
	
		boolean state = true;
	
		// can't duplicate if no row may be appended
		if (!positionsTableModel.shouldAppend(positionsTableModel.getPopulatedRowCount(), 0))
			state = false;
	
		// can't duplicate if no selected row
		if (positionsTableModel.getRowObject(positionsTableModel.getSelectedRow()) == null)
			state = false;

		// can't duplicate while positions have unsaved changes.
		// force user to save change first.
		if (dm.isPositionsDirty())
			state = false;

		getModule().getMenuManager().setMenuItemState(185
														, state);
		
		return state;
	
    }
    
    // duplicate a position 
    private void duplicatePosition()
    {
	
		// The same conditions as the menu state are checked again, because the action can be
		// invoked when the menu state is out of date.
		if (!setMenuStates())
			return;
	
		positionsTableModel.endEdit();
		
		Position position = (Position)positionsTableModel.getRowObject(positionsTableModel.getSelectedRow());

		// make sure that we have a position to duplicate
		if (position == null)
			return;

		// make sure we have saved position to copy from
		if (position.isChanged())
			return;
		
		// can't duplicate if position has changed.
		// force user to save change first.
		if (dm.isPositionsDirty())
			return;
	
		// create existing position ids
		Vector<String> existingPositions = new Vector<String>();
		// The existing ids give the dialog a way to reject an id already used in the loaded
		// department; with no department the list stays empty.
		if (positionsTableModel.getDepartment() != null)
		{
			for (Position p : dm.getPositions())
				existingPositions.add(p.getPositionId());
			
		}
	
		// get new id from user
		DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame()
			, getApplication()
			, positionsTableModel.getBaseTable().getAssembly().getScrollPane().getViewport()
			, getImageIcon()
			, "Position"
			, position.getPositionId()
			, 40 // length
			, existingPositions);
	
		dlg.setVisible(true);
		
		if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK)
			return;

		getApplication().repaintAppPanelNow();

		// An id made only of blanks is refused even after OK.
		if (dlg.getDuplicateObjectId().trim().length() == 0) // can't be empty
			return;
	
		// duplicate
		Position newPosition = null;
		try
		{
			newPosition = position.clone(dlg.getDuplicateObjectId());
		
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		
		}
		
		if (newPosition == null)
			return;

		// add to table
		dm.getPositions().add(positionsTableModel.getSelectedRow() + 1, newPosition);
		// Flagged as changed so it is included in the next savePositions; the dirty flag also
		// disables duplicating again until the copy is saved.
		newPosition.setChanged(true);
		dm.setPositionsDirty(true);
		setDirty(true);
		positionsTableModel.fireTableDataChanged();
	
		// make sure new item is showing
		int r = dm.getPositions().indexOf(newPosition);
		if (r < 0)
			return; // shouldn't happen
	
		positionsTableModel.getBaseTable().setRowVisible(r);
		positionsTableModel.getBaseTable().setSelectedCell(r, 0);
		positionsTableModel.getBaseTable().requestFocusInWindow();
	
    }


	private void notifyTableChanged(SalaryPlanTableModel tableModel)
	{
		//
		// Tell detail table about new change
		// and force redraw of table
		//
		tableModel.endEdit();
		tableModel.fireTableDataChanged();
		
	}

    private void setPositionDetailTablesState(boolean state)
    {

		stepsTableModel.setIsLockedForUpdate(state);
		compTypesTableModel.setIsLockedForUpdate(state);
		otherInformationTableModel.setIsLockedForUpdate(state);
		
	}
		
	/*-------------------------------------------------------------------------
	 *	YearVersionListener Implementation
	-------------------------------------------------------------------------*/
	
	public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version)
	{

		// take off combo listener, so we don't trigger event
		departmentCombo.removeActionListener(this);
		departmentCombo.setSelectedIndex(-1);
		departmentCombo.addActionListener(this);
		positionsTableModel.fireTableDataChanged();
		
		// establish initial values
		setInitPosition();

	}

	/*-------------------------------------------------------------------------
	 *	ActionListener Implementation
	-------------------------------------------------------------------------*/
	
	public void actionPerformed(ActionEvent e)
	{
	
		if (e.getSource() == departmentCombo)
		{
			
			// close department searcher
			deptListSearcher.closeDialog();
			
			SalaryPlanElementItemComboDisplay departmentDisplay = (SalaryPlanElementItemComboDisplay)departmentCombo.getSelectedItem();
			SalaryPlanElementItem department = departmentDisplay.getSalaryPlanElementItem();
			
			// Selecting the first entry does not update the model's current department; only
			// entries at index 1 or later are stored with setCurrentDepartment, so the value
			// remembered for the next visit stays as it was.
			if (departmentCombo.getSelectedIndex() != 0)
				dm.setCurrentDepartment(department);
		
			// Re-selecting the department already shown is a no-op, so no save prompt or reload
			// happens for it.
			if (positionsTableModel.getDepartment() != null && positionsTableModel.getDepartment().equals(department))
				return;
			
			if (savePositions(positionsTableModel.getDepartment()) == JOptionPane.CANCEL_OPTION)
			{
				// user cancelled.  put original value back
				departmentCombo.removeActionListener(this);
				// Restoring the previous department rebuilds a display item for it; this relies on
				// display items comparing equal by their element item, not by identity.
				departmentDisplay = new SalaryPlanElementItemComboDisplay(getApplication(), positionsTableModel.getDepartment());
				departmentCombo.setSelectedItem(departmentDisplay);
				departmentCombo.addActionListener(this);
				
				return;
			}
			else
			{

				//
				//	get positions for selected department for selected year/version
				//
				dm.unlockPositions(); // unlock previous department positions
				
				LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
				parameter.setDepartment(dm.getElementMapping().getDepartment());
				parameter.setSelection(department.getElementItem().getItem()); 
				// A lock is requested only when access level is 4 or above, the same threshold
				// that makes the department modifiable below.
				parameter.setNeedLock(dm.getAccess(department) >= 4);
				
				dm.loadPositions(dm.getSelectedYear(), dm.getSelectedVersion(), parameter, true);
		
				//
				// show data
				//
				positionsTableModel.setDepartment(department);

				// force data change
				positionsTableModel.fireTableDataChanged();

				// set current department as modifiable or not
				isCurrentDepartmentModifiable = dm.getAccess(department) >= 4;
				positionsTableModel.setIsLockedForUpdate(isCurrentDepartmentModifiable);
		
				// clear status states
				setDirty(false);

				getModule().setIsDirty(dm.isAnyComponentDirty());
				
				// set menu state after handling locking
				setMenuStates();
		
			}
			
		}
	
	}

	/*-------------------------------------------------------------------------
	 *	ListSelectionListener Implementation
	-------------------------------------------------------------------------*/

	public void valueChanged(ListSelectionEvent e)
	{
 
		// Only the final selection event is handled, so the compensation table is not rebuilt
		// during a drag.
		if (e.getValueIsAdjusting())
			return;
			
		if (e.getSource() == positionList)
		{
			// Selections in the position list matter only while the search dialog is open;
			// otherwise the list is just a hidden data source.
			if (!positionListSearcher.getDlg().isShowing())
				return;

			//
			// pass-through of valueChanged events from search dialog list
			//
			
			// enable the OK button if and only if we've got something selected.
		   	positionListSearcher.getDlg().getOkButton().setEnabled(positionList.getSelectedValue() != null);
		   	positionListSearcher.getDlg().setIndexLastFound(positionList.getSelectedIndex());

		}
		
		if (e.getSource() == stepsTableModel.getBaseTable().getSelectionModel())
		{
		
			// update present table with compensation for selected step
			PositionStep ps = (PositionStep)stepsTableModel.getRowObject(stepsTableModel.getBaseTable().getSelectedRow());
			
			compTypesTableModel.setPositionStep(ps);
			compTypesTableModel.fireTableDataChanged();

			// set label with compensation label + step description
			String tabName = getApplication().getLocalName("Compensation");
			tabName = tabName + (ps == null ? "" : (" " + ps.getStepId() + " " + ps.getStepDescription()));
			// Tab 1 is the Compensation tab; its title shows the selected step, or just the plain
			// label when no step is selected.
			tabbedPane.setTitleAt(1, tabName);

		}
		
	}

	/*-------------------------------------------------------------------------
	 *	Private Methods
	-------------------------------------------------------------------------*/

	private int savePositions(SalaryPlanElementItem department)
	{

		// return status of save. YES/NO/CANCEL may be appropriate.
		// if no changes to save, return NO

		if (department == null)
			return JOptionPane.NO_OPTION;

		// Returns NO when nothing is dirty, so callers that only look for CANCEL carry on without
		// showing a dialog.
		if (!dm.isPositionsDirty())
			return JOptionPane.NO_OPTION;

		int ret = JOptionPane.showConfirmDialog(getApplication().getFrame()
			, getApplication().getLocalName("Save Positions for Department") + "\n" + department.getElementItem().getItem() + getApplication().getLocalName("?")
			, getApplication().getLocalName("Save")
			, JOptionPane.YES_NO_CANCEL_OPTION);

		// Only YES continues to the save; OK_OPTION and YES_OPTION share the value 0 in
		// JOptionPane. NO and CANCEL are handed back to the caller, and CANCEL also stops leaving
		// the component or switching department.
		if (ret != JOptionPane.OK_OPTION)
			return ret == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : ret;
					
		dm.savePositions();

		// set menu - save has been completed
		setMenuStates();
		
		return ret;

	}
	
	// update search position list - called by search dialog
	private void updatePositionListSearcher()
	{

		// Loads positions across all departments without step and detail records, sorted for
		// searching; a null result becomes an empty list.
		LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(0);
		parameter.setDepartment(dm.getElementMapping().getDepartment());
		parameter.setGetSubRecords(false);
		Vector<Position> positions = dm.loadPositions(dm.getSelectedYear(), dm.getSelectedVersion(), parameter, false);	

		if (positions == null)
			positions = new Vector<Position>();

		Collections.sort(positions);
					
		positionList.setVector(positions);	
	
	}

	// update department selection - called by search dialog
	private void updateDepartmentCombo()
	{
	
		// get selected position
		Position position = (Position)positionList.getSelectedValue();
		if (position == null)
			return; // shouldn't happen
	
		// need to make sure department exists in range this user has access to

		// get departments viewable by the user
		Vector<SalaryPlanElementItem> viewableDepartments = dm.getViewableRangedDepartments(true);

		// does department for position exist in list?
		int index = viewableDepartments.indexOf(position.getHomeDept());
		// The combo cannot be switched to a department the user cannot view, so the search result
		// is ignored in that case.
		if (index < 0)
			return; // doesn't exist - nothing to do
	
		// normalize the value in the department list	
		SalaryPlanElementItemComboDisplay itemDisplay = new SalaryPlanElementItemComboDisplay(getApplication(), viewableDepartments.get(index));

		// select the item only if different than current
		if (!itemDisplay.equals(departmentCombo.getSelectedItem()))
			departmentCombo.setSelectedItem(itemDisplay);

		// show found row
		int r = dm.getPositions().indexOf(position);
		if (r < 0)
			return;

		positionsTableModel.getBaseTable().setRowVisible(r);
		positionsTableModel.getBaseTable().setSelectedCell(r, 0);
		positionsTableModel.getBaseTable().requestFocusInWindow();
	
	}

	/*-------------------------------------------------------------------------
	 *	Inner Classes
	-------------------------------------------------------------------------*/

	//
	// standard search dialog
	//
	private class PositionListSearcher extends ListSearcher
	{
	
		public PositionListSearcher(Application application)
		{
	
			super(application);
		
		}
	
		public SearchDialog createSearchDialog()
		{

			// The flag is reset by setInitPosition, so the full position list is loaded once for
			// each year, version or entry change.
			if (!allPositionsLoaded)
			{
		
				// populate list of positions
				updatePositionListSearcher();

				allPositionsLoaded = true;
			
			}
					
			SearchDialog dialog = new SearchDialog(PositionsSubComponent.this.getApplication().getAppFrame()
													, PositionsSubComponent.this.getApplication()
													, this
													, new FindStatus()
													, positionList)
			{

					public void init()
					{
						super.init();
							
						JPanel topPanel = getTopPanel();
					
						// add chosen list
						JScrollPane scrollPane = new JScrollPane(positionList);
						scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
						scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width
																	, topPanel.getPreferredSize().height)); // expand to match top panel
						topPanel.add(scrollPane, BorderLayout.WEST);

					}

					public void closeOK()
					{

						super.closeOK();

						// make sure combo is showing found position and position is visible
						updateDepartmentCombo();
					
					}

			};
	
			return dialog;
		
		}
	
	}
	
	private class PositionListMouseListener extends MouseAdapter
	{
	
		public void mouseClicked(MouseEvent e)
		{
		
			// Single clicks only select; a double click confirms the search like pressing OK.
			if (e.getClickCount() < 2)
				return;
				
			// simulate OK click so you can double-click on position id to perform a find operation.
			positionListSearcher.getDlg().getOkButton().doClick();
		
		}
	
	}

}
