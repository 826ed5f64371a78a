package com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserObjectSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Sub-component panel holding a user list, an object type list and the
 * object security table assembly.
 */
public class UserObjectSecuritySubComponent extends SecuritySubComponentBase implements ComponentState, ListSelectionListener {

	private SecurityAdminDataModel dm;
	private JList userList;
	private JList objectTypeList;
	private UserObjectsTableModel userObjectsTableModel;
	private JPanel objectsPanel;
	private SecurityUtilities securityUtilities;

	//--------------------------------------------------------------------------
	//	UserObjectSecuritySubComponent
	//--------------------------------------------------------------------------
	public UserObjectSecuritySubComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm) {
		super(application, module);
		this.dm = dm;
		securityUtilities = new SecurityUtilities(application);
		
		initialize();
	}

	// create the page components and initialize the listeners
	public void initialize() {
		
		// create the user list panel
		// note getPreferredSize on user list keeps the list at least 150 wide
		userList = new JList(dm.getUserObjectSet().getUserRoleSet().getUsers()) {
			// The user list is kept at least 150 pixels wide. Wider content keeps its own width.
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				if (d.width < 150) return new Dimension(150, d.height);
				return d;
			}
		};			
		userList.setCellRenderer(new ListCellRenderer());
		userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		userList.addListSelectionListener(this);
		JScrollPane scrollPane = new JScrollPane(userList);
		
		JPanel userPanel = new JPanel(new BorderLayout());
		String title = getApplication().getLocalName("Users");
		TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
		userPanel.setBorder(titleBorder);
		userPanel.add(scrollPane, BorderLayout.CENTER);

		// create the object type list panel
		objectTypeList = new JList(securityUtilities.getSecuredObjectTypeList()) {
			// The object type list is always exactly 150 pixels wide, whatever its content.
			public Dimension getPreferredSize() {
				return new Dimension(150, super.getPreferredSize().height);
			}
		};
		objectTypeList.setCellRenderer(new ListCellRenderer());
		objectTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		objectTypeList.addListSelectionListener(this);
		scrollPane = new JScrollPane(objectTypeList);
		
		JPanel objectTypePanel = new JPanel(new BorderLayout());
		title = getApplication().getLocalName("Object Types");
		titleBorder = ComponentFactory.createStandardTitledBorder(title);
		objectTypePanel.setBorder(titleBorder);
		objectTypePanel.add(scrollPane, BorderLayout.CENTER);
		
		// create the combined user / object type panel
		Box userObjectTypePanel = new Box(BoxLayout.X_AXIS);
		userObjectTypePanel.add(userPanel);
		userObjectTypePanel.add(objectTypePanel);
		
		// at this stage topPanel holds the combined userObject panel
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(userObjectTypePanel, BorderLayout.WEST);

		// create the user / object table model
		userObjectsTableModel = new UserObjectsTableModel(getApplication(), dm, this);
		objectsPanel = new JPanel(new BorderLayout());
		setObjectsTablePanel();

		// divide between top panel (user / object type lists) and bottom panel (object security table)
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, objectsPanel);
		splitter.setResizeWeight(0.5);
		add(splitter, BorderLayout.CENTER);
	}

	// rebuild the objects table panel for the selected object type
	private void setObjectsTablePanel() {
		// With no object type selected, the panel is left as it is. At construction nothing is
		// selected yet, so this returns until setInitialPos selects index 0.
		if (objectTypeList.getSelectedValue() == null) return;
		
		LocalString objectType = (LocalString) objectTypeList.getSelectedValue();
		objectsPanel.removeAll();

		// reset selected object / col
		userObjectsTableModel.setSelectedRow(0);
		userObjectsTableModel.setSelectedCol(0);
		
		userObjectsTableModel.setObjectType(objectType.getKey());
		BaseTableAssembly objectsTableAssembly = createSecurityTableAssembly(userObjectsTableModel, false);
		objectsPanel.add(objectsTableAssembly, BorderLayout.WEST);
		setPanelTitledBorder();
		objectsPanel.validate();
		objectsPanel.repaint();
	}

	// set the border title of the panel to show the current user and object type
	private void setPanelTitledBorder() {
		User user = (User) userList.getSelectedValue();
		// The border shows "user - type". If either selection is missing, that part and its
		// separator are left out.
		String title = (user == null) ? "" : user.toString() + " - ";
		LocalString ls = (LocalString) objectTypeList.getSelectedValue();
		title += (ls == null) ? "" : ls.getKey();
		
		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(Color.blue);
		objectsPanel.setBorder(border);
	}

	// set the initial component values
	private void setInitialPos() {

		// set user list data
		userList.setListData(dm.getUserObjectSet().getUserRoleSet().getUsers());
		userList.setSelectedIndex(0);
		
		// set the initial object type selection
		int index = objectTypeList.getSelectedIndex();
		objectTypeList.removeSelectionInterval(index, index);
		objectTypeList.setSelectedIndex(0);
	}

	public void enter() {
		// The data must be loaded before setInitialPos, because the lists and the table read from
		// the data model.
		dm.loadUserObjects();		// load the user / object data into the dataModel object
		super.enter();
		setInitialPos();
	}
	
	public void exit() {
		// Pending object deletes are dropped on leaving, so unsaved deletes do not reach the next
		// entry.
		dm.getUserObjectSet().getUserObjectDeletes().clear();
		super.exit();
	}

	// save changes
	public boolean save() {
		if (! isDirty()) return true;

		// save the changes
		boolean ret = dm.saveUserObjectsComponent();

		// reset the dirty status
		if (ret) setDirty(false);
		
		return ret;
	}

	public String getDisplayName() {
		return getApplication().getLocalName("User / Object Security");
	}

	public String getId() {
		return "User / Object Security";
	}

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.OBJECTS_SMALL);
	}

	public void menuSelected(ActionEvent ae, int menuId) {}

	public void endEditing() {}

	//********************************************************************************
	//	Dirty Methods
	//********************************************************************************
	public void setDirty(boolean state) {
		super.setIsDirty(state);
		if (state) dm.setUserObjectsUpdated(true);
	}

	public void rowObjectChanged(Object o) {}
	
	//********************************************************************************
	//	ListSelectionListener Implementation - used to communicate between object and user lists
	//********************************************************************************
	public void valueChanged(ListSelectionEvent event) {
		// Events during a drag are skipped; only the final selection is acted on.
		if (event.getValueIsAdjusting()) return;
		
		if (event.getSource() == userList) {
			// user was selected - reset the currently selected user in the table model
			userObjectsTableModel.cancelEdit();
			userObjectsTableModel.setUser((User)userList.getSelectedValue());
			userObjectsTableModel.fireTableDataChanged();
			setPanelTitledBorder();

		} if (event.getSource() == objectTypeList) {
			// object type was selected - set the selected object type in the table model
			LocalString selected = (LocalString) objectTypeList.getSelectedValue();
			// A cleared type selection, for example from removeSelectionInterval in setInitialPos,
			// returns here and skips resetSort.
			if (selected == null) return;
			userObjectsTableModel.setObjectType(selected.getKey());

			// must reset the panel for new object type
			setObjectsTablePanel();
		}
		userObjectsTableModel.resetSort();
	}
	
	private class ListCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			// set the icon
			if (value instanceof LocalString) {
				LocalString objectType = (LocalString) value;
				// Object types get an icon by their key. Users get image 124, the same icon this
				// module uses for User Management.
				setIcon(getApplication().getImageManager().getImageForObject(objectType.getKey(), 0));
			}
			if (value instanceof User) {
				setIcon(getApplication().getImageManager().getImage(UIConstants.USERS_SMALL));
			}
			
			setFont(Application.getStandardFont());
			return this;
		}
		
	}
}
