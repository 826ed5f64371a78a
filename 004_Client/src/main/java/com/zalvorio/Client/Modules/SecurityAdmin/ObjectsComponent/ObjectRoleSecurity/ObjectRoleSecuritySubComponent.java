/*
 * Builds the panel where each role's security on a single object is viewed and edited. A list of
 * object types feeds a list of the objects of the selected type, and below them sits a roles table
 * whose model shows every role's security for the selected object. Selection events drive the
 * rest: picking a type reloads the object list and rebuilds the table, and picking an object hands
 * it to the table model and retitles the table. On entry the data model loads the role objects
 * before the first type is reselected. A save goes to the data model only when the panel is dirty.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.ObjectsComponent.ObjectRoleSecurity;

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
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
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
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ObjectRoleSecuritySubComponent extends SecuritySubComponentBase implements ComponentState, ListSelectionListener
{
	/**
	 * Shared data model holding the role set and the objects of each type; the table model is
	 * built on the same instance.
	 */
	private SecurityAdminDataModel dm;
	private JList objectTypeList;
	private JList securableList;
	private ObjectRolesTableModel objectRolesTableModel;
	private JPanel rolesPanel;
	private SecurityUtilities securityUtilities;

	public ObjectRoleSecuritySubComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm)
	{
		super(application, module);
		this.dm = dm;
		this.securityUtilities = new SecurityUtilities(application);
		initialize();
	}

	public void initialize()
	{
		// The width is fixed at 150 pixels, while the height still comes from the list contents.
		objectTypeList = new JList(securityUtilities.getSecuredObjectTypeList())
			{
				public Dimension getPreferredSize()
				{
					return new Dimension(150, super.getPreferredSize().height);
				}
			};

		// The selection is set before the listener is registered, so no valueChanged runs while
		// the securable list is still unbuilt.
		objectTypeList.setSelectedIndex(0);
		objectTypeList.setCellRenderer(new ListCellRenderer());
		objectTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		objectTypeList.addListSelectionListener(this);

		JScrollPane scrollPane = new JScrollPane(objectTypeList);
		JPanel objectTypePanel = new JPanel(new BorderLayout());
		String title = getApplication().getLocalName("Object Types");
		TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
		objectTypePanel.setBorder(titleBorder);

		objectTypePanel.add(scrollPane, BorderLayout.CENTER);

		// create the securable list
		securableList = new JList(new Vector())
			{
				public Dimension getPreferredSize()
				{
					Dimension d = super.getPreferredSize();
					// Enforces a minimum width only: a preferred width of 90 becomes 150, while
					// 200 stays 200.
					if (d.width < 150)
						return new Dimension(150, d.height);
					else
						return d;
				}
			};

		securableList.setCellRenderer(new ListCellRenderer());
		securableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		securableList.addListSelectionListener(this);

		scrollPane = new JScrollPane(securableList);
		JPanel securablePanel = new JPanel(new BorderLayout());
		title = getApplication().getLocalName("Objects");
		titleBorder = ComponentFactory.createStandardTitledBorder(title);
		securablePanel.setBorder(titleBorder);
		securablePanel.add(scrollPane, BorderLayout.CENTER);

		Box objectTypeSecurablePanel = new Box(BoxLayout.X_AXIS);
		objectTypeSecurablePanel.add(objectTypePanel);
		objectTypeSecurablePanel.add(securablePanel);

		JPanel topPanel = new JPanel(new BorderLayout());
		// Placing the lists WEST keeps them at their preferred widths instead of stretching them
		// across the panel.
		topPanel.add(objectTypeSecurablePanel, BorderLayout.WEST);

		// The model gets this component so that its edits and deletes can call setDirty here.
		objectRolesTableModel = new ObjectRolesTableModel(getApplication(), dm, this);
		rolesPanel = new JPanel(new BorderLayout());
		// Builds the table for the type selected at construction; if the type list is empty,
		// nothing is selected and rolesPanel stays empty.
		setRolesTablePanel();

		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, rolesPanel);
		// A weight of .5 shares any extra height equally between the lists and the roles table.
		splitter.setResizeWeight(.5);

		add(splitter, BorderLayout.CENTER);
	}

	/**
	 * Replaces the table assembly with a new one for the selected type, after resetting the
	 * model's selected cell to row 0, column 0.
	 */
	private void setRolesTablePanel()
	{
		if (objectTypeList.getSelectedValue() == null)
			return;

    	LocalString objectType = (LocalString) objectTypeList.getSelectedValue();

		// The old assembly is removed first so that only one table sits in the panel after each
		// rebuild.
		rolesPanel.removeAll();

		objectRolesTableModel.setSelectedRow(0);
		objectRolesTableModel.setSelectedCol(0);
		objectRolesTableModel.setObjectType(objectType.getKey());
		BaseTableAssembly rolesAssembly = createSecurityTableAssembly(objectRolesTableModel, false);
		rolesPanel.add(rolesAssembly, BorderLayout.WEST);

		setPanelTitledBorder();

		// Children changed after the panel may already be showing, so layout and painting must be
		// redone by hand.
		rolesPanel.validate();
		rolesPanel.repaint();
	}

	private void setPanelTitledBorder()
	{
		LocalString ls = (LocalString) objectTypeList.getSelectedValue();
		// With a type key "Doc" and an object id "7", the title becomes "Doc - 7"; with no object
		// it is "Doc - ", and with no type it is just the id or empty.
		String title = ls == null ? "" : ls.getKey() + " - ";
 		Secureable securable = (Secureable) securableList.getSelectedValue();
 		title += securable == null ? "" : securable.getObjectId();
		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
    	border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
    	border.setTitleColor(Color.blue);
		rolesPanel.setBorder(border);
	}

	/**
	 * Clearing the selection before selecting index 0 makes the listener see a change even when
	 * index 0 was already selected, which forces the objects and the table to reload.
	 */
	private void setInitialPos()
	{
		int index = objectTypeList.getSelectedIndex();
		objectTypeList.removeSelectionInterval(index, index);
		objectTypeList.setSelectedIndex(0);
	}

	public void enter()
	{
		// Loading comes before super.enter and the reselection so that both lists read fresh data.
		dm.loadRoleObjects();

		super.enter();
		setInitialPos();
	}

	public void exit()
	{
		// Drops the role security records that deleteRow in the table model queued in the data
		// model.
		dm.getRoleObjectSet().getRoleObjectDeletes().clear();
		super.exit();
	}

	public boolean save()
	{
		// With nothing changed there is nothing to send, so the call reports success.
		if (!isDirty())
			return true;

		// The result clears the dirty flag on success and is returned to the caller.
		boolean ret = dm.saveRoleObjectsComponent();
		if (ret)
			setDirty(false);

		return ret;
	}

	public String getDisplayName()
	{
		return getApplication().getLocalName("Object / Role Security");
	}

	public String getId()
	{
		// The id is a fixed string and, unlike the display name, is not localized.
		return "Object / Role Security";
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.ROLES_SMALL);
	}

	public void menuSelected(ActionEvent e, int actionId)
	{
	}

	public void endEditing()
	{
	}

	public void setDirty(boolean state)
	{
		// Only a true value reaches the data model; clearing the flag leaves the data model's
		// updated flag as it was.
		super.setIsDirty(state);
		if (state)
			dm.setRoleObjectsUpdated(true);
	}

	public void rowObjectChanged(Object obj)
	{
	}

    public void valueChanged(ListSelectionEvent e)
    {
    	// Skips the intermediate events that fire while a selection is still being dragged.
    	if (e.getValueIsAdjusting())
    		return;

    	if (e.getSource() == objectTypeList)
        {
	     	LocalString objectType = (LocalString) objectTypeList.getSelectedValue();

			// if there isn't a current selection then return
	    	if (objectType == null)
	    		return;

			// The type is set on the model before the object list is replaced, because that
			// replacement can fire nested selection events that read it.
			objectRolesTableModel.setObjectType(objectType.getKey());

			securableList.setListData(dm.getRoleObjectSet().getObjectsByType(objectType.getKey()));
			// Selecting the first object fires valueChanged again with securableList as the
			// source, and that nested call hands the object to the table model.
			securableList.setSelectedIndex(0);

			setRolesTablePanel();
			validate();
        }

        if (e.getSource() == securableList)
        {
			// Cancels any edit still open so it is not applied to the next object.
			objectRolesTableModel.cancelEdit();

        	objectRolesTableModel.setSecurable((Secureable) securableList.getSelectedValue());
			objectRolesTableModel.fireTableDataChanged();

			setPanelTitledBorder();
        }

		// Any handled list change clears the table's sort state.
		objectRolesTableModel.resetSort();
    }

	/**
	 * Renders both lists in the standard font, with an icon from the image manager keyed by the
	 * type key for LocalString items and by the object type for Secureable items.
	 */
	private class ListCellRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof LocalString)
			{
				LocalString objectType = (LocalString) value;
				setIcon(getApplication().getImageManager().getImageForObject(objectType.getKey(), 0));
			}

			if (value instanceof Secureable)
			{
				Secureable securable = (Secureable) value;
				setIcon(getApplication().getImageManager().getImageForObject(securable.getObjectType(), 0));
			}

			setFont(Application.getStandardFont());

			return this;
		}
	}

}
