/*
 * Security screen for element items, split vertically. The top holds a users list and an elements
 * list, and the bottom holds a table of item security for the selected user and element. enter
 * loads the data model's user element items, runs the base enter, and then fills both lists and
 * selects their first entries, which sends selection events into valueChanged. valueChanged lazily
 * loads element items and per-user security, and records each loaded user/element pair in
 * securityDataTracker so the pair is fetched once per visit. exit clears that tracker and the
 * pending deletes. A toggle button switches the table between all items and only secured items,
 * and save passes to the data model only when the component is dirty.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserElementItemsSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//************************************************
//Sub component used for managing user element items security
//************************************************
public class UserElementItemsSecuritySubComponent extends SecuritySubComponentBase implements ComponentState, ListSelectionListener
{
	private SecurityAdminDataModel dm;
	
	private JList userList;
	private JList elementList;
	
	private UserElementItemsTableModel userElementItemsTableModel;
	private JPanel elementItemsPanel;
	
	private SecurityUtilities securityUtilities;
	
	/**
	 * Maps each user to the elements whose security has already been loaded during this visit.
	 * Lookups rely on User hashCode/equals and Element equals.
	 */
	private HashMap<User, Vector<Element>> securityDataTracker;
	
	/**
	 * Selected means all items are shown, and unselected means only secured items. It starts
	 * selected.
	 */
	private JToggleButton sourceAllButton;
	
	
	public UserElementItemsSecuritySubComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm)
	{
		super(application, module);
		this.dm = dm;
		
		securityUtilities = new SecurityUtilities(application);
		securityDataTracker = new HashMap<User, Vector<Element>>();
		initialize();
	}
	
	
	//******************************************************
	//Initialize
	//******************************************************
	public void initialize()
	{
		// Keeps the preferred width at 150 pixels or more so an empty or narrow list still has a
		// usable column. The height is left unchanged.
		userList = new JList(new Vector())
		{
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();  
			    if(d.width < 150) 
			         return new Dimension(150, d.height);
			    else 
			         return d;
			}
		};
		// Uses the inner renderer, which picks an icon by the value's type.
		userList.setCellRenderer(new ListCellRenderer());
		userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Both lists share this listener, and valueChanged tells them apart by the event source.
		userList.addListSelectionListener(this);
		
		JScrollPane scrollPane = new JScrollPane(userList);

		//User panel
		JPanel userPanel = new JPanel(new BorderLayout());
		String title = getApplication().getLocalName("Users");
		TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
		userPanel.setBorder(titleBorder);
		userPanel.add(scrollPane, BorderLayout.CENTER);
		
		
		elementList = new JList(new Vector())
		{
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();  
			    if(d.width < 150) 
			         return new Dimension(150, d.height);
			    else 
			         return d;
			}
		};
		elementList.setCellRenderer(new ListCellRenderer());
		elementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		elementList.addListSelectionListener(this);
		scrollPane = new JScrollPane(elementList);

		//Element panel
		JPanel elementPanel = new JPanel(new BorderLayout());
		title = getApplication().getLocalName("Elements");
		titleBorder = ComponentFactory.createStandardTitledBorder(title);
		elementPanel.setBorder(titleBorder);
		elementPanel.add(scrollPane, BorderLayout.CENTER);
		
		//Add user and element panels
		Box userAndElementPanel = new Box(BoxLayout.X_AXIS);
		userAndElementPanel.add(userPanel);
		userAndElementPanel.add(elementPanel);
		
		JPanel topPanel = new JPanel(new BorderLayout());
		// Placed WEST, so the two lists keep their preferred widths rather than stretching across
		// the panel.
		topPanel.add(userAndElementPanel, BorderLayout.WEST);
		
		//Add the editable panel
		userElementItemsTableModel = new UserElementItemsTableModel(getApplication(), dm, this);
		userElementItemsTableModel.setObjectType("Element");
		
		elementItemsPanel = new JPanel(new BorderLayout());
		
		BaseTableAssembly elementItemsAssembly = createSecurityTableAssembly(userElementItemsTableModel, true);
		elementItemsPanel.add(elementItemsAssembly, BorderLayout.WEST);
		
		//Add source all button to toolbar
		sourceAllButton = new JToggleButton(getApplication().getImageManager().getImage(UIConstants.FILTER_OFF), true);
		sourceAllButton.setToolTipText(getApplication().getLocalName("All items displayed"));
		sourceAllButton.setBorderPainted(true);
		sourceAllButton.setRolloverEnabled(true);
		sourceAllButton.setFocusPainted(false);
		sourceAllButton.setFocusable(false);
		// actionPerformed handles this button and passes other sources to the superclass.
		sourceAllButton.addActionListener(this);
		elementItemsAssembly.getToolBar().add(sourceAllButton);

		
		//Create split pane
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, elementItemsPanel);
		// Divides extra height equally between the lists and the table.
		splitter.setResizeWeight(.5);

		add(splitter, BorderLayout.CENTER);

	}

	private void setPanelTitledBorder()
	{
		// Resets the model's selected row and column to 0 whenever the selection changes.
		userElementItemsTableModel.setSelectedRow(0);
		userElementItemsTableModel.setSelectedCol(0);
		
		User user = (User)userList.getSelectedValue();
		// Example: user "u1" with element "E2" gives "u1 - E2". No user gives "E2", and no element
		// gives "u1 - ".
		String title = (user == null) ? "" : user.getId() + " - ";
		Element element = (Element)elementList.getSelectedValue();
		title += (element == null) ? "" : element.getElementId();
		
		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(Color.blue);

		elementItemsPanel.setBorder(border);

	}

	private void setInitialPos()
	{
		//Set up the lists, select first item and populate user list
		userList.setListData(dm.getUserElementItemSet().getUserRoleSet().getUsers());
		userList.setSelectedIndex(0);
		
		//Set up the lists, select first item and populate element list
		elementList.setListData(dm.getUserElementItemSet().getElements());
		elementList.setSelectedIndex(0);
	}
	
	//***********************************************
	//Set up the component
	//***********************************************
	public void enter()
	{
		//Load user elements items
		dm.loadUserElementItems();
		
		// The data must be loaded before setInitialPos, because setInitialPos reads its lists from
		// the data model's user element item set.
		super.enter();
		
		setInitialPos();
	}
	
	
	//*****************************************
	//Exit method
	//*****************************************
	public void exit()
	{
		//Always clear deleted edited data objects on exit
		dm.getUserElementItemSet().getUserElementItemDeletes().clear();
		
		//Clear the security data tracker
		securityDataTracker.clear();

		// The tracker is cleared first, so the next visit reloads security for every pair.
		super.exit();
	}	
	
	
	//**********************************************
	//Save this component
	//**********************************************
	public boolean save()
	{
		// A clean component reports success without calling the data model.
		if(!isDirty())
			return true;
				
		// If the save fails, the dirty flag stays set and the changes are not treated as saved.
		boolean ret = dm.saveUserElementItemsComponent();
		if(ret)
		{
			//Set as clean
			setDirty(false);
		}
		
		// Returns the result of the data model save.
		return ret;
	}

	
	//*******************************************
	//Object specific methods
	//*******************************************
	public String getDisplayName()
	{
		return getApplication().getLocalName("User / Element Items Security");
	}

	
	public String getId()
	{
		return "User / Element Items Security";
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.ELEMENT_SMALL);
	}
	
	
	public void menuSelected(ActionEvent actionEvent, int actionId)
	{
		
	}
	
	
	public void endEditing()
	{
		
	}
	
	
	public void setDirty(boolean state)
	{
		// Marking dirty also flags the data model's user element items as updated. Clearing does
		// not reset that flag.
		super.setIsDirty(state);
		if(state)
			dm.setUserElementItemsUpdated(true);
	}
	

	public void rowObjectChanged(Object o)
	{
		
	}
	
	
	
	//********************************************
	//Implementation of list selection
	//********************************************
	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores events while the selection is still adjusting, so loading runs once on the final
		// value.
		if(e.getValueIsAdjusting())
			return;
		
		// Both selections are read whichever list fired, so loading always uses the current
		// user/element pair.
		User user = (User)userList.getSelectedValue();
		Element element = (Element)elementList.getSelectedValue();

		if(e.getSource() == elementList)
		{
			if(element == null)
				return;
			
			//If not loaded, then load
			if(!element.isItemsLoaded())
				dm.loadElementItems(element);
			// Loads security only for an unseen pair. A null user or element counts as already
			// retrieved, so nothing loads until both are chosen.
			if(!isSecurityDataRetrieved(user, element))
			{
				dm.loadElementItemSecurityByUserOrRole(user, element);
				putInSecurityDataTracker(user, element);
			}
			
			//Set object into the model
			userElementItemsTableModel.setElement(element);
		}
		
		if(e.getSource() == userList)
		{
			if(user == null)
				return;
			
			// A user change loads only security, not element items, for the currently selected
			// element.
			if(!isSecurityDataRetrieved(user, element))
			{
				dm.loadElementItemSecurityByUserOrRole(user, element);
				putInSecurityDataTracker(user, element);				
			}
			
			//Set object into the model
			userElementItemsTableModel.setUser(user);
		}
		
		//Refresh, reset the sort and set the initial selected col / row
		userElementItemsTableModel.fireTableDataChanged();
		// The sort is reset after the data change, so rows show in the model's order for the new
		// pair.
		userElementItemsTableModel.resetSort();
		setPanelTitledBorder();
		// The first cell is selected only when the table has rows.
		if(userElementItemsTableModel.getRowCount() > 0)
			userElementItemsTableModel.getBaseTable().setSelectedCell(0, 0);
	}
	
	
	private void putInSecurityDataTracker(User user, Element element)
	{
		// Pairs with a null side are never recorded.
		if(user == null || element == null)
			return;
		
		if(securityDataTracker.get(user) == null)
		{
			Vector<Element> retrievedElements = new Vector<Element>();
			securityDataTracker.put(user, retrievedElements);
		}
		
		// Appends without checking for duplicates; callers check isSecurityDataRetrieved first.
		securityDataTracker.get(user).add(element);
	}
	
	
	/**
	 * Example: with the tracker holding {u1: [E1]}, (u1, E1) returns true. (u1, E2) and (u2, E1)
	 * return false, which triggers a load and then a record.
	 */
	private boolean isSecurityDataRetrieved(User user, Element element)
	{
		if(user == null || element == null)
			return true;
		
		if(securityDataTracker.get(user) == null)
			return false;
		
		if(securityDataTracker.get(user).contains(element))
			return true;
		
		return false;
	}

	
	//***************************************************
	//Action Performed
	//***************************************************
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == sourceAllButton)
		{
			// Cancels any edit before the filter changes the rows shown.
			userElementItemsTableModel.cancelEdit();
			userElementItemsTableModel.setSourceAll(sourceAllButton.isSelected());
			userElementItemsTableModel.fireTableDataChanged();
			userElementItemsTableModel.resetSort();
			// Selected shows FILTER_OFF with "All items displayed", and unselected shows FILTER_ON
			// with "Only secured items displayed".
			sourceAllButton.setIcon(sourceAllButton.isSelected() ? getApplication().getImageManager().getImage(UIConstants.FILTER_OFF) : getApplication().getImageManager().getImage(UIConstants.FILTER_ON));
			sourceAllButton.setToolTipText(sourceAllButton.isSelected() ? getApplication().getLocalName("All items displayed") : getApplication().getLocalName("Only secured items displayed"));
			elementItemsPanel.repaint();			
		}
		else
			super.actionPerformed(e);
	}
	
	/**
	 * Renders user and element entries with type icons and the application's standard font.
	 */
	private class ListCellRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The superclass sets text and selection colours first. The icon and font are then
			// overridden on the same component.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			// User values get the users icon and Element values get the "Element" object image.
			// Values of any other type keep the default icon.
			if(value instanceof User)
				setIcon(getApplication().getImageManager().getImage(UIConstants.USERS_SMALL));
			
			if(value instanceof Element)
				setIcon(getApplication().getImageManager().getImageForObject("Element", 0));

			setFont(getApplication().getStandardFont());
			return this;
		}
	}


}
