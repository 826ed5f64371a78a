/*
 * Builds the element admin screen. Two combo boxes pick which element serves as the department
 * mapping and which as the account mapping, each with a list of that element's ranged items below
 * it. Under these sits a table of user access for the department selected in the department list.
 * A combo change writes into the shared data model's element mapping, asks the module to reload
 * the model, and rebuilds the matching item list; if the reload fails, the previous element is
 * restored. enter re-syncs the lists and registers for year/version changes, and exit unregisters.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.ElementsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeListPanel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.RangeItem;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ElementsSubComponent extends SalaryPlanSubComponentBase implements ComponentState, ActionListener, 
	ListSelectionListener, YearVersionListener
{
	private SalaryPlanDataModel dm;
	private SearchableComboBox deptComboBox;
	private SearchableComboBox acctComboBox;
	/**
	 * The boolean passed to each action is false for departments and true for accounts, the same
	 * flag layoutElementItemPanel and MyCellRenderer use.
	 */
	private LimitElementItemsAction limitDeptAction;
	private LimitElementItemsAction limitAcctAction;
	private JPanel deptItemsPanel;
	private JPanel acctItemsPanel;
	/**
	 * These point to the list panels built by the latest layoutElementItemPanel call; the
	 * renderer, the selection handler and the sync methods all read items through them.
	 */
	private RangeListPanel deptItemListPanel;
	private RangeListPanel acctItemListPanel;
	private UserDeptAccessTableModel deptAccessTableModel;
	
	public ElementsSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm)
	{
		super(application, module);
		this.dm = dm;
		initialize();
	}
	
	/**
	 * Runs from the constructor after dm is set. It must finish before enter, setDirty or
	 * yearVersionChanged, because those use the item list panels and combo boxes it creates.
	 */
	public void initialize()
	{
		// department access panel
		JPanel deptAccessPanel = new JPanel(new BorderLayout());
		deptAccessPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Department Access")));
		deptAccessTableModel = new UserDeptAccessTableModel(getApplication(), dm, this);
		BaseTable deptAccessTable = new BaseTable(deptAccessTableModel);
		deptAccessTable.setRowHeight(20);
		deptAccessTable.setHeaderHeight(40);
		BaseTableAssembly accessTableAssembly = new BaseTableAssembly(getApplication(), deptAccessTable);
		accessTableAssembly.setMenuManager(getModule().getMenuManager());
		deptAccessPanel.add(accessTableAssembly, BorderLayout.WEST);

		// department panel
		JPanel deptPanel = createDepartmentPanel();
		
		// accounts panel
		JPanel acctPanel = createAccountPanel();

		// combo box panel has the two above panels side-by-side
		JPanel deptAcctPanel = new JPanel(new SpringLayout());
		deptAcctPanel.add(deptPanel);
		deptAcctPanel.add(acctPanel);
		SpringUtilities.makeCompactGrid(deptAcctPanel, 1, 2, 0, 0, 0, 0);

		// top panel holds the combo box panel on the left
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(deptAcctPanel, BorderLayout.WEST);
		
		// the final panel has the top and access panel on top of each other,
		// and is resizable 
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, deptAccessPanel);
		// A weight of 0.5 gives the top panel and the access table equal shares of any extra
		// height when the split pane is resized.
		splitter.setResizeWeight(0.5);
		splitter.setBorder(null);
		add(splitter, BorderLayout.CENTER);
	}

	private JPanel createDepartmentPanel()
	{
		JPanel deptPanel = new JPanel();
		deptPanel.setLayout(new SpringLayout());
		deptPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Department")));

		// mapping label and combo box
		JLabel deptMappingLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Mapping")+ " ", 85, 20, SwingConstants.RIGHT, false);
		deptMappingLabel.setIcon(getApplication().getImageManager().getImage(UIConstants.ELEMENT_SMALL));
		deptComboBox = ComponentFactory.createFixedSizeComboBox(160, 20, dm.getElements());
		
		limitDeptAction = new LimitElementItemsAction(getApplication(), dm, this, false);
		JButton deptButton = new JButton(limitDeptAction);
		deptButton.setToolTipText(getApplication().getLocalName("Limit departments"));
		ComponentFactory.createFixedSizeButton(deptButton, 20, 20);
		
		// mapping panel has mapping label and combo box side-by-side
		JPanel deptMappingPanel = new JPanel(new SpringLayout());
		deptMappingPanel.add(deptMappingLabel);
		deptMappingPanel.add(deptComboBox);
		deptMappingPanel.add(deptButton);
		SpringUtilities.makeCompactGrid(deptMappingPanel, 1, 3, 0, 0, 2, 0);
		
		deptItemsPanel = new JPanel(new SpringLayout());
		// The combo box's initial selection may be null; layoutElementItemPanel replaces it with
		// an empty-named element.
		layoutElementItemPanel(deptItemsPanel, (Element)deptComboBox.getSelectedItem(), dm.getRangedDepartments(), false);
		
		deptPanel.add(deptMappingPanel);
		deptPanel.add(deptItemsPanel);
		SpringUtilities.makeCompactGrid(deptPanel, 2, 1, 0, 0, 0, 2);
		return deptPanel;
	}

	private JPanel createAccountPanel()
	{
		JPanel acctPanel = new JPanel();
		acctPanel.setLayout(new SpringLayout());
		acctPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Account")));

		// mapping label and combo box
		JLabel acctMappingLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Mapping") + " ", 85, 20, SwingConstants.RIGHT, false);
		acctMappingLabel.setIcon(getApplication().getImageManager().getImage(UIConstants.ELEMENT_SMALL));
		acctComboBox = ComponentFactory.createFixedSizeComboBox(160, 20, dm.getElements());

		limitAcctAction = new LimitElementItemsAction(getApplication(), dm, this, true);
		JButton acctButton = new JButton(limitAcctAction);
		acctButton.setToolTipText(getApplication().getLocalName("Limit accounts"));
		ComponentFactory.createFixedSizeButton(acctButton, 20, 20);

		// mapping panel has mapping label and combo box side-by-side
		JPanel acctMappingPanel = new JPanel(new SpringLayout());
		acctMappingPanel.add(acctMappingLabel);
		acctMappingPanel.add(acctComboBox);
		acctMappingPanel.add(acctButton);
		SpringUtilities.makeCompactGrid(acctMappingPanel, 1, 3, 0, 0, 2, 0);

		acctItemsPanel = new JPanel(new SpringLayout());
		layoutElementItemPanel(acctItemsPanel, (Element)acctComboBox.getSelectedItem(), dm.getRangedAccounts(), true);

		acctPanel.add(acctMappingPanel);
		acctPanel.add(acctItemsPanel);
		SpringUtilities.makeCompactGrid(acctPanel, 2,1, 0,0, 0,2);
		return acctPanel;
	}
		
	
	// element items panel has solely list of elementitems
	
	private void layoutElementItemPanel(JPanel parentPanel, Element element, Vector<SalaryPlanElementItem> items, boolean isAccount)
	{
		// Clearing first lets this method be called again for a new element without stacking list
		// panels in the same parent.
		parentPanel.removeAll();
		if (element == null)
		{
			// there are no elementitems
			// let the rangelistpanel to handle this
			element = new Element("");
		}
		Vector<RangeItem> elementItems = new Vector<RangeItem>();
		// copying per call of layout
		elementItems.addAll(items);
		RangeListPanel elementItemListPanel = new RangeListPanel(getApplication(), element, elementItems, getApplication().getImageManager().getImage(UIConstants.ELEMENT_SMALL));
		// Storing the new panel in the field makes the renderer and valueChanged read the current
		// list rather than one discarded by an earlier layout.
		if (isAccount)
			acctItemListPanel = elementItemListPanel;
		else
			deptItemListPanel = elementItemListPanel;
		// After column 0 is removed the indices shift, so the second removal at index 1 takes what
		// was originally the third column; the original second column ends up at index 0 and gets
		// the width and renderer below.
		TableColumn tc = elementItemListPanel.getTable().getColumnModel().getColumn(0);
		elementItemListPanel.getTable().removeColumn(tc);
		tc = elementItemListPanel.getTable().getColumnModel().getColumn(1);
		elementItemListPanel.getTable().removeColumn(tc);
		elementItemListPanel.getTable().getColumnModel().getColumn(0).setPreferredWidth(220);
		elementItemListPanel.getTable().getColumnModel().getColumn(0).setCellRenderer(new MyCellRenderer(isAccount));
		elementItemListPanel.getTable().setPreferredWidth(220);
		// A header height of 0 hides the column header, leaving a plain list.
		elementItemListPanel.getTable().setHeaderHeight(0);
		elementItemListPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		elementItemListPanel.getTable().setPreferredHeight(200);
		// The listener is added before row 0 is selected, so for the department list that
		// selection reaches valueChanged and loads the access table for the first department.
		elementItemListPanel.addListSelectionListener(this);
		// select row 0, if any
		elementItemListPanel.getTable().setSelectedRow(0, 0);
		parentPanel.add(elementItemListPanel);
		
		SpringUtilities.makeCompactGrid(parentPanel, 1, 1, 0, 0, 2, 0);
	}
	
	/**
	 * Ignores the cell value and builds the text from the item at the same row of the account or
	 * department list panel. The masked code and the description are joined so that short codes
	 * line up in a column.
	 */
	private class MyCellRenderer extends DefaultTableCellRenderer
	{
		boolean isAccount;

		public MyCellRenderer(boolean isAccount)
		{
			this.isAccount = isAccount;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// get the salaryplanelementitem
			SalaryPlanElementItem elementItem = (SalaryPlanElementItem)(isAccount ? acctItemListPanel.getItem(row) : deptItemListPanel.getItem(row));
			if (elementItem == null) 
				return c;
			
			StringBuffer displayString;
			// With a maximum length of at most 10, the code is padded to 11 characters before two
			// more spaces. For example, "4100" gets seven spaces, so every description starts at
			// position 13; longer codes get a fixed three-space gap instead.
			if (elementItem.getElementItem().getElement().getMaxLength() <= 10)
			{
				displayString = new StringBuffer(elementItem.getElementItem().getMaskedElementItem());
				for (int i = displayString.length(); i <= 10; i++)
					displayString.append(' ');
				displayString.append("  ");
				displayString.append(elementItem.getDescription());
			}
			else
			{
				displayString = new StringBuffer(elementItem.getElementItem().getMaskedElementItem());
				displayString.append("   ");
				displayString.append(elementItem.getDescription());
			}
			// setValue takes the buffer's text through toString, so the component returned is the
			// one the superclass prepared, with the new text.
			setValue(displayString);
			return c;
		}
	}

	/**
	 * enter re-syncs the lists, enables both year and version selectors and registers this
	 * component as a listener; exit removes it again, so each enter must be paired with an exit.
	 */
	public void enter()
	{
		super.enter();
		setInitPosition();
		((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(true, true);
		((SalaryPlanModule)getModule()).getYearVersionPanel().addYearVersionListener(this);
	}
	
	/**
	 * The item lists are always reloaded from the data model. Once the user has changed an element
	 * mapping, the method returns early, leaving the combo selections and enabled states as they
	 * were.
	 */
	private void setInitPosition()
	{
		// synchronize element items by element
		deptItemListPanel.setRangeItems(new Vector<RangeItem>(dm.getRangedDepartments()));
		acctItemListPanel.setRangeItems(new Vector<RangeItem>(dm.getRangedAccounts()));
		deptItemListPanel.getTable().setSelectedRow(0, 0);
		acctItemListPanel.getTable().setSelectedRow(0, 0);
 		
		// if user has changed element combo selections, keep the current combo box state
		if (dm.isElementMappingDirty())
			return;
		
		// set initial combobox position
		acctComboBox.removeActionListener(this);
		deptComboBox.removeActionListener(this);
		acctComboBox.setVector(dm.getElements());
		deptComboBox.setVector(dm.getElements());
		
		acctComboBox.setSelectedItem(dm.getElementMapping().getAccount());
		deptComboBox.setSelectedItem(dm.getElementMapping().getDepartment());
		acctComboBox.addActionListener(this);
		deptComboBox.addActionListener(this);
		
		// The combos, both limit actions and the access table are enabled exactly when the module
		// reports the system component as locked.
		boolean isSystemLocked = ((SalaryPlanModule)getModule()).isSystemComponentLocked();
		acctComboBox.setEnabled(isSystemLocked);
		deptComboBox.setEnabled(isSystemLocked);
		limitDeptAction.setEnabled(isSystemLocked);
		limitAcctAction.setEnabled(isSystemLocked);
		deptAccessTableModel.setEnabled(isSystemLocked);
	}

	public void exit()
	{
		super.exit();
		((SalaryPlanModule)getModule()).getYearVersionPanel().removeYearVersionListener(this);
	}

	public boolean save()
	{
		if (!isDirty())
			return true;
		
		return true;
	}

	public String getDisplayName()
	{
		return getApplication().getLocalName("Elements");
	}

	public String getId()
	{
		return "Elements";
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.ELEMENT_SMALL);
	}

	public void menuSelected(ActionEvent e, int actionId)
	{
	}


	public void endEditing()
	{
		
	}

	/**
	 * Besides storing the flag, this reloads both item lists once the mapping is dirty. It
	 * re-selects the previously selected row index, so a selection on row 3 is requested again at
	 * row 3 after the reload.
	 */
	@Override
	public void setDirty(boolean state)
	{
		super.setIsDirty(state);
		if (dm.isElementMappingDirty())
		{
			// synchronize element items to components
			int row = acctItemListPanel.getTable().getSelectedRow();
			acctItemListPanel.setRangeItems(new Vector<RangeItem>(dm.getRangedAccounts()));
			acctItemListPanel.getTable().setSelectedRow(row, row);
			row = deptItemListPanel.getTable().getSelectedRow();
			deptItemListPanel.setRangeItems(new Vector<RangeItem>(dm.getRangedDepartments()));
			deptItemListPanel.getTable().setSelectedRow(row, row);
		}
	}

	public void rowObjectChanged( Object obj)
	{
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Compares the new choice with the mapping's current department, which must be non-null,
		// and returns if they are equal. The mapping is set before reloadModel because the reload
		// receives the whole mapping.
		if (e.getSource() == deptComboBox)
		{
			Element element = (Element)deptComboBox.getSelectedItem();
			if (dm.getElementMapping().getDepartment().equals(element))
				return;
			Element previousElement = dm.getElementMapping().getDepartment();
			dm.getElementMapping().setDepartment(element);
			SalaryPlanModule module = (SalaryPlanModule)getModule();
			if (module.reloadModel(dm.getSelectedYear(), dm.getSelectedVersion(), dm.getElementMapping()))
			{
				// The selected element may be an equal but separate object; taking the instance
				// from the elements list keeps the mapping, the range info and the list sharing
				// one reference.
				int i = dm.getElements().indexOf(element);
				if (i >= 0)
				{
					// use the same object reference both in elementmapping and elements list
					element = dm.getElements().get(i);
				}
				dm.getElementMapping().getDeptRangeInfo().setElement(element);
				layoutElementItemPanel(deptItemsPanel, element, dm.getRangedDepartments(), false);
				getModule().setIsDirty(true);
				// to enable department elementitem synchronization
				dm.setElementMappingDirty(true);
			}
			else
			{
				// When the reload fails, both the mapping and the combo go back to the previous
				// element. If re-selecting fires this handler again, the equality check returns at
				// once because the mapping already holds that element.
				dm.getElementMapping().setDepartment(previousElement);
				deptComboBox.setSelectedItem(previousElement);
			}
		}
		// Mirrors the department branch for accounts, updating the account range info and account
		// item list instead.
		if (e.getSource() == acctComboBox)
		{
			Element element = (Element)acctComboBox.getSelectedItem();
			if (dm.getElementMapping().getAccount().equals(element))
				return;
			Element previousElement = dm.getElementMapping().getAccount();
			dm.getElementMapping().setAccount(element);
			SalaryPlanModule module = (SalaryPlanModule)getModule();
			if (module.reloadModel(dm.getSelectedYear(), dm.getSelectedVersion(), dm.getElementMapping()))
			{
				int i = dm.getElements().indexOf(element);
				if (i >= 0)
				{
					// use the same object reference both in elementmapping and elements list
					element = dm.getElements().get(i);
				}
				dm.getElementMapping().getAcctRangeInfo().setElement(element);
				layoutElementItemPanel(acctItemsPanel, element, dm.getRangedAccounts(), true);
				getModule().setIsDirty(true);
				// to enable account elementitem synchronization
				dm.setElementMappingDirty(true);
			}
			else
			{
				dm.getElementMapping().setAccount(previousElement);
				acctComboBox.setSelectedItem(previousElement);
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getSource() == deptItemListPanel.getTable().getSelectionModel())
		{
			deptAccessTableModel.cancelEdit();
			int index = deptItemListPanel.getTable().getSelectionModel().getMinSelectionIndex();
			SalaryPlanElementItem department = (SalaryPlanElementItem)deptItemListPanel.getItem(index);
			deptAccessTableModel.setDepartment(department);
			deptAccessTableModel.fireTableDataChanged();
		}
	}

	@Override
	public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version)
	{
		// synchronize element items to components when year and/or version has changed
		acctItemListPanel.setRangeItems(new Vector<RangeItem>(dm.getRangedAccounts()));
		deptItemListPanel.setRangeItems(new Vector<RangeItem>(dm.getRangedDepartments()));
	}
}
