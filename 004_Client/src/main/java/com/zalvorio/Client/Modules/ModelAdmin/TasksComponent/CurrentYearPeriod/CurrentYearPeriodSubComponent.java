/*
 * Builds a two-tab screen for choosing the current year and current period. The System tab has a
 * year table and a period table filtered by a class combo, and the User tab adds a user combo plus
 * labels showing whether that user overrides the system setting. enter() loads classes from the
 * shared data model, refills the three combos and pushes year lists into both year table models.
 * Combo changes flow through actionPerformed into the table models, user-table edits flow through
 * tableChanged into the labels, and every year/period edit reaches yearPeriodChanged, which marks
 * the data model and module dirty until exit() clears the data model's flag.
 */
package com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class CurrentYearPeriodSubComponent extends ModelSubComponentBase 
implements 
ActionListener,
TableModelListener,
YearPeriodListener
{
	/**
	 * Shared data model that supplies users, classes and years, answers per-user current
	 * year/period lookups, and holds the current year/period dirty flag.
	 */
	private ModelAdminDataModel dm;

	private SearchableComboBox	systemClassesCombo;
	private BaseTable systemYearTable;
	private BaseTable systemPeriodTable;
	
	
	private SearchableComboBox usersCombo;
	private SearchableComboBox userClassesCombo;
	
	private JLabel yearLabel;
	private JLabel periodLabel;
	
	private BaseTable userYearTable;
	private BaseTable userPeriodTable;
	
	
	/**
	 * initialize() builds every widget here, so all fields are non-null after construction, but
	 * they stay empty until enter() loads data.
	 */
	public CurrentYearPeriodSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm) 
	{
		super(application,module);
		this.dm=dm;
		initialize();
	}

	public void menuSelected(ActionEvent e, int actionId)
	{
	}
	
	/**
	 * Always reports success; nothing is written from this class.
	 */
	public boolean save()
	{
		return true;
	}
	

	/**
	 * Tab order matters: setIconAt(0) and setIconAt(1) assume System is added first and User
	 * second.
	 */
	public void initialize() 
	{
		Box systemPanel = initSystemPanel();
		Box userPanel = initUserPanel();
		
		
		JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFont(Application.getStandardFont());
		
		tabbedPane.add(getApplication().getLocalName("System"),systemPanel);
		tabbedPane.add(getApplication().getLocalName("User"),userPanel);
		
		tabbedPane.setIconAt(0,getApplication().getImage(UIConstants.APP_SYSADMIN_SMALL));
		tabbedPane.setIconAt(1,getApplication().getImage(UIConstants.USERS_SMALL));
		
		add(tabbedPane,BorderLayout.WEST);
	}

	private Box initSystemPanel()
	{
		// YEAR PANEL

		SystemYearTableModel systemYearTableModel = new SystemYearTableModel(getApplication(),new Vector<Year>());
		// Only the year-period listener is registered for system tables, because the System tab
		// has no override labels for tableChanged to update.
		systemYearTableModel.addYearPeriodListener(this);
		
		systemYearTable = new BaseTable(systemYearTableModel);
				
		// Passing null omits the top label, since system settings have nothing to override.
		JPanel systemYearPanel = createYearPanel(getApplication(),getModule(),systemYearTable,null);

		// PERIOD PANEL
		
		// Classes Combo
		systemClassesCombo = ComponentFactory.createFixedSizeComboBox(173,20,new Vector());
		// Selection changes are handled in actionPerformed, which compares the event source
		// against each combo field.
		systemClassesCombo.addActionListener(this);		
		
		
		SystemPeriodTableModel systemPeriodTableModel = new SystemPeriodTableModel(getApplication()); 
		systemPeriodTableModel.addYearPeriodListener(this);
		
		systemPeriodTable = new BaseTable(systemPeriodTableModel); 
		
		
		JPanel SystemPeriodPanel = createPeriodPanel(getApplication(),getModule(),systemClassesCombo,systemPeriodTable,null);
		
		
		Box systemPanel  = new Box(BoxLayout.X_AXIS);
		systemPanel.add(systemYearPanel);
		systemPanel.add(SystemPeriodPanel);
		
		return systemPanel;
	}
	
	private Box initUserPanel()
	{	
		JPanel userSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		// Users Combo
		JLabel userLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("User "),70,20,SwingConstants.RIGHT,false);
		usersCombo = ComponentFactory.createFixedSizeComboBox(183,20,new Vector());
		usersCombo.addActionListener(this);
		userSelectionPanel.add(userLabel);
		userSelectionPanel.add(usersCombo);
			
		
		// YEAR PANEL
		UserYearTableModel userYearTableModel = new UserYearTableModel(getApplication(),new Vector<Year>());
		// User models get two listeners: tableChanged refreshes the override label and
		// yearPeriodChanged marks data dirty.
		userYearTableModel.addTableModelListener(this);
		userYearTableModel.addYearPeriodListener(this);
		userYearTable = new BaseTable(userYearTableModel);
		// Starts with the system-default text; tableChanged switches it once the selected user has
		// a year of their own.
		yearLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Use System Current Year"),257,20,SwingConstants.LEFT,false); 
		JPanel userYearPanel = createYearPanel(getApplication(),getModule(),userYearTable,yearLabel);

		// PERIOD PANEL
		userClassesCombo = ComponentFactory.createFixedSizeComboBox(183,20,new Vector());
		userClassesCombo.addActionListener(this);
		
		UserPeriodTableModel userPeriodTableModel = new UserPeriodTableModel(getApplication());
		userPeriodTableModel.addTableModelListener(this);
		userPeriodTableModel.addYearPeriodListener(this); 
		
		userPeriodTable = new BaseTable(userPeriodTableModel);
		periodLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Use System Current Period"),200,20,SwingConstants.LEFT,false);
		
		
		JPanel userPeriodPanel = createPeriodPanel(getApplication(),getModule(),userClassesCombo,userPeriodTable,periodLabel);
		
		
		Box yearPeriodPanel  = new Box(BoxLayout.X_AXIS);
		yearPeriodPanel.add(userYearPanel);
		yearPeriodPanel.add(userPeriodPanel);
		
		Box userPanel = new Box(BoxLayout.Y_AXIS);
		userPanel.add(userSelectionPanel);
		userPanel.add(yearPeriodPanel);
		
		return userPanel;
	}

	/**
	 * Shared builder for a titled year panel: an optional label on top, then the table in an
	 * assembly. The assembly receives the module's menu manager only when a module is given.
	 */
	public static JPanel createYearPanel(Application application, Module  module, BaseTable yearTable, JLabel yearLabel)
	{
		JPanel topPanel = new JPanel(new BorderLayout(2,2));
		
		topPanel.add(ComponentFactory.createRA(0,20),BorderLayout.SOUTH);		
		
		if (yearLabel!=null) topPanel.add(yearLabel,BorderLayout.NORTH);
		

		
		// Header height is twice the row height, leaving room for two-line column names such as
		// the period table's "Current\nPeriod".
		yearTable.setRowHeight(20);
		yearTable.setHeaderHeight(40);
		
		BaseTableAssembly systemYearAssembly = new BaseTableAssembly(application,yearTable);
		if (module != null ) systemYearAssembly.setMenuManager(module.getMenuManager());
		
		JPanel yearPanel = new JPanel(new BorderLayout(4,4));
		yearPanel.add(systemYearAssembly,BorderLayout.CENTER);
		yearPanel.add(topPanel,BorderLayout.NORTH);
		
		String title = application.getLocalName("Years");
		TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
		
		yearPanel.setBorder(titleBorder);
		return yearPanel;
	}

	
	/**
	 * Shared builder for a titled period panel, with an optional label above a "Class" row holding
	 * the given combo and the table below; module handling matches createYearPanel.
	 */
	public static JPanel createPeriodPanel(Application application,Module module,SearchableComboBox classesComboBox, BaseTable periodTable, JLabel periodLabel)
	{
		JPanel topPanel = new JPanel(new BorderLayout(2,2));
		if (periodLabel!=null) topPanel.add(periodLabel,BorderLayout.NORTH);
		
		JPanel classPanel = new JPanel(new BorderLayout(4,4));
		JLabel classLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Class "),70,20,SwingConstants.RIGHT,false);
		
		classPanel.add(classLabel,BorderLayout.WEST);
		classPanel.add(classesComboBox,BorderLayout.CENTER);
		
		topPanel.add(classPanel,BorderLayout.SOUTH);
		
		periodTable.setRowHeight(20);
		periodTable.setHeaderHeight(40);
		
		BaseTableAssembly systemPeriodAssembly = new BaseTableAssembly(application,periodTable);
		if (module != null ) systemPeriodAssembly.setMenuManager(module.getMenuManager());
		
		JPanel periodPanel = new JPanel(new BorderLayout(0,4));
		periodPanel.add(topPanel,BorderLayout.NORTH);
		periodPanel.add(systemPeriodAssembly,BorderLayout.CENTER);
		
		
		String title = application.getLocalName("Periods / Columns");
		TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
		periodPanel.setBorder(titleBorder);
		return periodPanel;
	}
	
	/**
	 * Loading must finish before setComponentsInitialPos so the combos receive the fresh class
	 * list; the cursor and message bar are reset before super.enter().
	 */
	public void enter()
	{
		getApplication().setMessageBarMessage("Loading Classes for Current Year/Period...");
		getApplication().setCursorWait();
		dm.loadClassesForCurrentPeriod();
		
		setComponentsInitialPos();
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
		
		super.enter();
	}

	/**
	 * For each combo, keep the old selection if it is still in the new list, otherwise select the
	 * first item; an empty list leaves no selection. For example, a user selected before re-entry
	 * stays selected if getAllUsers() still contains it.
	 */
	private void setComponentsInitialPos()
	{
		Object selected = usersCombo.getSelectedItem(); 
		usersCombo.setVector(dm.getAllUsers());
		
		if (dm.getAllUsers().contains(selected))
			usersCombo.setSelectedItem(selected);
		else if (usersCombo.getItemCount()>0) 
			usersCombo.setSelectedIndex(0);
		
		// Same keep-or-first rule for the system class combo, using the classes for the current
		// period.
		selected = systemClassesCombo.getSelectedItem(); 
		systemClassesCombo.setVector(dm.getClassesForCurrentPeriod());
		
		if (dm.getClassesForCurrentPeriod().contains(selected))
			systemClassesCombo.setSelectedItem(selected);
		else if (systemClassesCombo.getItemCount()>0) 
			systemClassesCombo.setSelectedIndex(0);
		
		selected = userClassesCombo.getSelectedItem(); 
		userClassesCombo.setVector(dm.getClassesForCurrentPeriod());
		
		if (dm.getClassesForCurrentPeriod().contains(selected))
			userClassesCombo.setSelectedItem(selected);
		else if (userClassesCombo.getItemCount()>0) 
			userClassesCombo.setSelectedIndex(0);
		
		((SystemYearTableModel)systemYearTable.getBaseTableModel()).setYearsForCurrentYear(dm.getYearsForCurrentYear());
		((UserYearTableModel)userYearTable.getBaseTableModel()).setYearsForCurrentYear(dm.getYearsForCurrentYear());
	}

	/**
	 * Commits any cell edit in progress in all four tables, so typed values reach the models.
	 */
	public void endEditing()
	{
		systemYearTable.endEdit();
		systemPeriodTable.endEdit();
		userYearTable.endEdit();
		userPeriodTable.endEdit();
		
	}
	
	/**
	 * Clears only the data model's dirty flag; the module flag set in yearPeriodChanged is left as
	 * is.
	 */
	public void exit()
	{
		dm.setCurrentYearPeriodDirty(false);
		super.exit();
	}


	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.CURRENT_YEAR_PERIOD_SMALL);	 
	}


	public String getId()
	{
		return "Current Year / Period";
	}


	public String getDisplayName()
	{
		return getApplication().getLocalName("Current Year / Period"); 
	}

	/**
	 * These getters return null when the combo has no selection, for example after an empty list
	 * was loaded.
	 */
	public ClassOutline getSystemSelectedClass()
	{
		return (ClassOutline) systemClassesCombo.getSelectedItem();
	}

	public ClassOutline getUserSelectedClass()
	{
		return (ClassOutline) userClassesCombo.getSelectedItem();
	}

	public User getSelectedUser()
	{
		return (User) usersCombo.getSelectedItem();
	}
	
	////////////////////////////////////////
	// ACTION LISTENER IMPLEMENTATION	  //
	////////////////////////////////////////
	public void actionPerformed(ActionEvent e)
	{
		// Ignores events from anything other than the three combos.
		if(!(e.getSource() instanceof SearchableComboBox))  return; 

		getApplication().setCursorWait();
		SearchableComboBox comboBox = (SearchableComboBox) e.getSource();
		// The cursor is reset before the early return, so a null selection does not leave the wait
		// cursor showing.
		if (comboBox.getSelectedItem()==null)
		{
			getApplication().setCursorDefault();
			return;
		}

		// A new user reloads that user's current year and, if a class is selected, that user's
		// current period for the class.
		if (comboBox == usersCombo) 
		{
			User selectedUser = (User) usersCombo.getSelectedItem();
			Year userCurrentYear = dm.getUserCurrentYear(selectedUser);
			((UserYearTableModel)userYearTable.getBaseTableModel()).setUserCurrentYear(userCurrentYear);
			userYearTable.getBaseTableModel().fireTableDataChanged();
			
			if (userClassesCombo.getSelectedItem()!=null)
			{
				ClassOutline co = (ClassOutline) userClassesCombo.getSelectedItem();
				UserPeriod userCurrentPeriod = dm.getUserCurrentPeriod(selectedUser,co.getClassId());
				((UserPeriodTableModel)userPeriodTable.getBaseTableModel()).setUserCurrentPeriod(userCurrentPeriod);
				userPeriodTable.getBaseTableModel().fireTableDataChanged();
			}
			
		}
		
		// The system period table lists the columns of whichever class is selected here.
		if (comboBox == systemClassesCombo)
		{
			ClassOutline co = (ClassOutline) systemClassesCombo.getSelectedItem();
			((SystemPeriodTableModel)systemPeriodTable.getBaseTableModel()).setSelectedClass(co);
			systemPeriodTable.getBaseTableModel().fireTableDataChanged();
		}
		
		// A new class sets both which columns the user period table lists and the user's current
		// period within that class.
		if (comboBox == userClassesCombo)
		{
			User selectedUser = (User) usersCombo.getSelectedItem();
			ClassOutline co = (ClassOutline) userClassesCombo.getSelectedItem();
			((UserPeriodTableModel)userPeriodTable.getBaseTableModel()).setSelectedClass(co);
			
			UserPeriod userCurrentPeriod = dm.getUserCurrentPeriod(selectedUser,co.getClassId());
			((UserPeriodTableModel)userPeriodTable.getBaseTableModel()).setUserCurrentPeriod(userCurrentPeriod);
			userPeriodTable.getBaseTableModel().fireTableDataChanged();
		}
		getApplication().setCursorDefault();
	}


	/**
	 * Refreshes the override labels whenever a user table model reports a change.
	 */
	public void tableChanged(TableModelEvent e)
	{
		if (e.getSource() == userYearTable.getBaseTableModel())
		{
			User selectedUser = (User) usersCombo.getSelectedItem();
			Year userCurrentYear = dm.getUserCurrentYear(selectedUser);
			// A non-empty year string means the user has their own current year; "" falls back to
			// the system wording and icon.
			if (userCurrentYear.getYear().length()>0)
			{
				yearLabel.setText(getApplication().getLocalName("Use User Current Year"));
				yearLabel.setIcon(getApplication().getImage(UIConstants.USERS_SMALL));
			}
			else
			{
				yearLabel.setText(getApplication().getLocalName("Use System Current Year"));
				yearLabel.setIcon(getApplication().getImage(UIConstants.APP_SYSADMIN_SMALL));
			}
		}
		
		if (e.getSource() == userPeriodTable.getBaseTableModel())
		{
			User selectedUser = (User) usersCombo.getSelectedItem();
			ClassOutline co = (ClassOutline) userClassesCombo.getSelectedItem();
		
			UserPeriod userCurrentPeriod = dm.getUserCurrentPeriod(selectedUser,co.getClassId());
			
			// A physical column number of 0 or more means the user has their own current period; a
			// negative value falls back to the system wording.
			if (userCurrentPeriod.getPhysicalColNo()>=0)
			{
				periodLabel.setText(getApplication().getLocalName("Use User Current Period"));
				periodLabel.setIcon(getApplication().getImage(UIConstants.USERS_SMALL));
			}
			else
			{
				periodLabel.setText(getApplication().getLocalName("Use System Current Period"));
				periodLabel.setIcon(getApplication().getImage(UIConstants.APP_SYSADMIN_SMALL));
			}
		}
	}

	////////////////////////////////
	// YEAR PERIOD LISTENER 	  //
	////////////////////////////////
	public void yearPeriodChanged()
	{
		// Both flags are set: the data model's flag records year/period changes, and the module
		// flag marks unsaved work.
		dm.setCurrentYearPeriodDirty(true);
		getModule().setIsDirty(true);
	}
}
