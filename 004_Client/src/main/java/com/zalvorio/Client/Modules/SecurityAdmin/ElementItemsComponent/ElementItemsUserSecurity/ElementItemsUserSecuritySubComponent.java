/*
 * Builds the screen for editing users' security on element items. A list of elements and a list of
 * that element's items sit above a users table backed by ElementItemUsersTableModel. Choosing an
 * element loads its items if needed and rebuilds the item list. Choosing an item loads its
 * security if needed, hands the item to the table model and refreshes the table. enter loads the
 * data and then selects the first element, exit discards queued deletes, and save passes the work
 * to the shared data model and clears the dirty flag when it succeeds.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.ElementItemsComponent.ElementItemsUserSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeListPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.RangeItem;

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
import javax.swing.table.TableColumn;

public class ElementItemsUserSecuritySubComponent extends SecuritySubComponentBase implements ComponentState, ListSelectionListener {

	/**
	 * The table model receives this same data model, so both read one user list and one delete
	 * list.
	 */
	private SecurityAdminDataModel dm;

	private JList elementList;
	private JPanel elementItemPanel;
	private RangeListPanel elementItemListPanel;
	private ElementItemUsersTableModel elementItemUsersTableModel;
	private JPanel usersPanel;
	private SecurityUtilities securityUtilities;

	//<--------------------------------- Constructor ---------------------------->
	public ElementItemsUserSecuritySubComponent(Application application, SecurityAdminModule module,
			SecurityAdminDataModel dm) {
		super(application, module);
		
		this.dm = dm;
		securityUtilities = new SecurityUtilities(application);
		initialize();
	}


	//<--------------------------------- Base Method Overrides ---------------------------->
	public void initialize() {
		// Element panel

		elementList = new JList(new Vector()) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				// The element list keeps a minimum width of 150 even when its entries are short.
				if (d.width < 150)
					return new Dimension(150, d.height);
				return d;
			}
		};
		elementList.setCellRenderer(new ListCellRenderer());
		elementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		elementList.addListSelectionListener(this);
		JScrollPane scrollPane = new JScrollPane(elementList);

		JPanel elementPanel = new JPanel(new BorderLayout());
		String title = getApplication().getLocalName("Elements");
		TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
		elementPanel.setBorder(titleBorder);
		elementPanel.add(scrollPane, BorderLayout.CENTER);

		elementItemPanel = new JPanel(new BorderLayout());
		title = getApplication().getLocalName("Element Items");
		titleBorder = ComponentFactory.createStandardTitledBorder(title);
		elementItemPanel.setBorder(titleBorder);
		updateElementItemPanel();

		Box elementAndItemPanel = new Box(BoxLayout.X_AXIS);
		elementAndItemPanel.add(elementPanel);
		elementAndItemPanel.add(elementItemPanel);
		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(elementAndItemPanel, BorderLayout.WEST);

		// Passing this component as the ComponentState lets cell edits and deletes call back into
		// setDirty.
		elementItemUsersTableModel = new ElementItemUsersTableModel(getApplication(), dm, this);
		elementItemUsersTableModel.setObjectType("Element");
		
		usersPanel = new JPanel(new BorderLayout());
		BaseTableAssembly usersAssembly = createSecurityTableAssembly(elementItemUsersTableModel, true);
		usersPanel.add(usersAssembly, BorderLayout.WEST);

		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, usersPanel);
		splitter.setResizeWeight(0.5);
		add(splitter, BorderLayout.CENTER);

	}
	
	private void setPanelTitledBorder() {
		// The selected table cell returns to the top-left whenever a new item is shown.
		elementItemUsersTableModel.setSelectedRow(0);
		elementItemUsersTableModel.setSelectedCol(0);

		Element element = (Element) elementList.getSelectedValue();

		// The title reads as "elementId - item", and either part is left empty when nothing is
		// selected.
		String title = element == null ? "" : element.getElementId() + " - ";
		ElementItem elementItem = (ElementItem) elementItemListPanel.getItem(elementItemListPanel.getTable().getSelectedRow());
		title += elementItem == null ? "" : elementItem.getElementItem();

		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(Color.blue);
		usersPanel.setBorder(border);
	}

	private void setInitialPos() {
		
		// Selecting index 0 after loading the list raises a selection event, so valueChanged fills
		// the item panel and the table.
		elementList.setListData(dm.getUserElementItemSet().getElements());
		elementList.setSelectedIndex(0);
	}

	private void updateElementItemPanel() {
		// The item list panel is replaced rather than updated, and the new panel registers this
		// component as its listener again.
		elementItemPanel.removeAll();

		Element element = (Element) elementList.getSelectedValue();
		// During initialize nothing is loaded yet, so a blank element lets the empty item panel
		// still be built.
		if (element == null)
			element = new Element("");

		Vector<RangeItem> elementItems = new Vector<RangeItem>();
		elementItems.addAll(element.getElementItems());

		elementItemListPanel = new RangeListPanel(getApplication(), element, elementItems, null);
		elementItemListPanel.getTable().setHeaderHeight(0);
		elementItemListPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		elementItemListPanel.getTable().setPreferredHeight(200);
		TableColumn tc = elementItemListPanel.getTable().getColumnModel().getColumn(0);
		// The first column and the header are hidden, so the panel shows just the item list.
		elementItemListPanel.getTable().removeColumn(tc);
		elementItemListPanel.addListSelectionListener(this);
		elementItemListPanel.getTable().setSelectedRow(0, 0);

		elementItemPanel.add(elementItemListPanel, BorderLayout.WEST);

	}


	// <-------------------------------- ComponentState Implementation ---------------->

	public void enter() {
		// Data is loaded before setInitialPos reads the elements from the data model.
		dm.loadUserElementItems();
		super.enter();
		setInitialPos();
	}

    public void exit() {		
			// Deletes queued by the table model are dropped when the component is left.
			dm.getUserElementItemSet().getUserElementItemDeletes().clear();
		super.exit();
	}

	public boolean save() {
		if (!isDirty())
			return true;

		boolean ret = dm.saveUserElementItemsComponent();
        if (ret)
        	setDirty(false);
		
		// Returns false when the data-model save fails; in that case the dirty flag stays set.
		return ret;
	}

	public String getDisplayName()  {
		return getApplication().getLocalName("Element Items / User Security");
	}

	public String getId() {
		return "Element Items / User Security";
	}

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.USERS_SMALL);
	}

	public void menuSelected(ActionEvent e, int actionId) {}

	public void endEditing() {}

	public void setDirty(boolean state) {
		super.setIsDirty(state);
		// Only marking the component dirty sets the data model's update flag. Clearing the dirty
		// flag leaves that flag unchanged.
		if (state)
    		dm.setUserElementItemsUpdated(true);
	}

	public void rowObjectChanged(Object o) {}


	// <------------------------------------ ListSelection Listener -------------------------->

	public void valueChanged(ListSelectionEvent e) {
		// Events fired while a selection is still changing are ignored, so each final selection is
		// handled once.
		if (e.getValueIsAdjusting())
			return;
		
		if (e.getSource() == elementList) {
			Element element = (Element) elementList.getSelectedValue();

			if (element == null || element.getElementItems() == null)
				return;

			elementItemUsersTableModel.setElement(element);

			// Items are loaded on first selection, before updateElementItemPanel reads them.
			if (!element.isItemsLoaded())
				dm.loadElementItems(element);

			updateElementItemPanel();
			elementItemPanel.validate();
		}

		// The source is compared with the current item panel's selection model, so events from
		// item panels that have since been replaced do not match.
		if (e.getSource() == elementItemListPanel.getTable().getSelectionModel()) {
			int index = elementItemListPanel.getTable().getSelectionModel().getMinSelectionIndex();
			ElementItem elementItem = (ElementItem) elementItemListPanel.getItem(index);

			if (elementItem == null)
				return;

			if (!elementItem.isSecurityLoaded())
				dm.loadElementItemSecurity(elementItem, true);

			elementItemUsersTableModel.setElementItem(elementItem);
			// The table is refreshed and its sort reset for the new item before the border title
			// is set.
			elementItemUsersTableModel.fireTableDataChanged();
			elementItemUsersTableModel.resetSort();
			setPanelTitledBorder();

		}
	}


	//<------------------------------ Other Methods -------------------------------->
	private class ListCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// Only Element values get the element icon, and every entry gets the standard font.
			if (value instanceof Element)
				setIcon(getApplication().getImageManager().getImageForObject("Element", 0));

			setFont(Application.getStandardFont());
			return this;
		}
	}
}
