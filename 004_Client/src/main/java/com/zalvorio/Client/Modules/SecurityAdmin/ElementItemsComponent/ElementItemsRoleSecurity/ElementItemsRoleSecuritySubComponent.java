/*
 * Screen for editing role security on element items, with an element list and an item list at the
 * top and the role table below a vertical splitter. Selection drives the screen: choosing an
 * element loads its items if needed and rebuilds the item list, and choosing an item loads its
 * security if needed, hands it to the table model, refreshes the table and retitles its border.
 * enter loads the role/element-item set before filling the element list, exit discards queued
 * deletes, and save writes through the data model only when dirty.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.ElementItemsComponent.ElementItemsRoleSecurity;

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

public class ElementItemsRoleSecuritySubComponent extends SecuritySubComponentBase
        implements ComponentState, ListSelectionListener
{
  /**
   * Shared with the table model, which reads and edits the same role/element-item set.
   */
  private SecurityAdminDataModel dm;

  // control areas
  private JList elementList;
  private JPanel elementItemPanel;
  /**
   * Replaced by a new panel each time updateElementItemPanel runs, so earlier references to it go
   * stale.
   */
  private RangeListPanel elementItemListPanel;
  private ElementItemRolesTableModel elementItemRolesTableModel;
  private JPanel rolesPanel;

  private SecurityUtilities securityUtilities;


  public ElementItemsRoleSecuritySubComponent(Application application,
                                              SecurityAdminModule module,
                                              SecurityAdminDataModel dm)
  {
    super(application, module);
    this.dm = dm;
    // The constructor ends by calling initialize, so the controls exist as soon as the object
    // does.
    securityUtilities = new SecurityUtilities(application);

    initialize();
  }

  public void initialize()
  {
    // elements list
    elementList = new JList(new Vector())
    {
      // Keeps the element list at least 150 pixels wide, even when names are short or the list is
      // empty.
      public Dimension getPreferredSize()
      {
        Dimension d = super.getPreferredSize();
        if (d.width < 150)
          return new Dimension(150, d.height);
        else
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

    // element items panel
    elementItemPanel = new JPanel(new BorderLayout());
    title = getApplication().getLocalName("Element Items");
    titleBorder = ComponentFactory.createStandardTitledBorder(title);
    elementItemPanel.setBorder(titleBorder);
    // Called before any element is selected, so the item panel starts out with the items of a
    // placeholder element.
    updateElementItemPanel();

    Box elementAndItemPanel = new Box(BoxLayout.X_AXIS);
    elementAndItemPanel.add(elementPanel);
    elementAndItemPanel.add(elementItemPanel);
    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(elementAndItemPanel, BorderLayout.WEST);

    // security panel
    elementItemRolesTableModel = new ElementItemRolesTableModel(getApplication(), dm, this);
    // The object type feeds the table model's level lookups, generated defaults and role defaults.
    elementItemRolesTableModel.setObjectType("Element");
    rolesPanel = new JPanel(new BorderLayout());
    BaseTableAssembly rolesAssembly = createSecurityTableAssembly(elementItemRolesTableModel, true);
    rolesPanel.add(rolesAssembly, BorderLayout.WEST);

    // splitter panel
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, rolesPanel);
    // Extra height is split evenly between the lists and the role table.
    splitter.setResizeWeight(0.5);
    add(splitter, BorderLayout.CENTER);
  }

  private void setPanelTitledBorder()
  {
    // The table's selection returns to its first cell each time a new item is shown.
    elementItemRolesTableModel.setSelectedRow(0);
    elementItemRolesTableModel.setSelectedCol(0);

    Element element = (Element)elementList.getSelectedValue();
    // The title reads element id, a dash, then the item text; a part with nothing selected is left
    // out.
    String title = (element == null) ? "" : element.getElementId() + " - ";

    ElementItem elementItem = (ElementItem)elementItemListPanel.getItem(elementItemListPanel.getTable().getSelectedRow());
    title += (elementItem == null) ? "" : elementItem.getElementItem();

    TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
    border.setTitleFont(new Font("SansSerif", 0, 11));
    border.setTitleColor(Color.blue);
    rolesPanel.setBorder(border);
  }

  private void setInitialPos()
  {
    elementList.setListData(dm.getRoleElementItemSet().getElements());
    // setListData replaces the model, which clears the selection, so selecting index 0 fires
    // valueChanged for the first element; on an empty list nothing is selected.
    elementList.setSelectedIndex(0);
  }

  private void updateElementItemPanel()
  {
    // The old item panel is dropped and a fresh RangeListPanel is built for the selected element.
    elementItemPanel.removeAll();

    Element element = (Element)elementList.getSelectedValue();
    if (element == null)
      element = new Element("");
    Vector<RangeItem> elementItems = new Vector<>();
    elementItems.addAll(element.getElementItems());

    elementItemListPanel = new RangeListPanel(getApplication(), element, elementItems, null);
    elementItemListPanel.getTable().setHeaderHeight(0);
    elementItemListPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    elementItemListPanel.getTable().setPreferredHeight(200);

    // remove the first column
    TableColumn tc = elementItemListPanel.getTable().getColumnModel().getColumn(0);
    elementItemListPanel.getTable().removeColumn(tc);

    // The listener is added before row 0 is selected, so that selection can reach valueChanged and
    // load the first item's security.
    elementItemListPanel.addListSelectionListener(this);
    elementItemListPanel.getTable().setSelectedRow(0, 0);

    elementItemPanel.add(elementItemListPanel, BorderLayout.WEST);
  }


  // ComponentStatePanel
  public void enter()
  {
    // The set is loaded before the base enter runs and before the element list is filled from it.
    dm.loadRoleElementItems();
    super.enter();

    setInitialPos();
  }

  public void exit()
  {
    dm.getRoleElementItemSet().getRoleElementItemDeletes().clear();  // make sure no pending saves
    super.exit();
  }

  public boolean save()
  {
    // A clean screen has nothing to write and reports success.
    if (!isDirty())
      return true;

    boolean ret = dm.saveRoleElementItemsComponent();
    // The dirty flag is cleared only when the data model reports success, so a failed save keeps
    // the edits pending.
    if (ret)
      setDirty(false);

    return ret;
  }

  // Security implementation
  public String getDisplayName()
  {
    return getApplication().getLocalName("Element Items / Role Security");
  }

  public String getId()
  {
    return "Element Items / Role Security";
  }

  public ImageIcon getImageIcon()              // get the component image
  {
    return getApplication().getImage(UIConstants.ROLES_SMALL);
  }

  public void menuSelected(ActionEvent e, int actionId)
  {
  }

  public void endEditing()
  {
  }

  // ComponentState implementation
  public void setDirty(boolean state)
  {
    super.setIsDirty(state);

    // Clearing the dirty state leaves the data model's updated flag unchanged; only setting it
    // raises that flag.
    if (state)
      dm.setRoleElementItemsUpdated(true);
  }

  public void rowObjectChanged(Object o)
  {
  }

  // ListSelectionListener implementation
  public void valueChanged(ListSelectionEvent e)
  {
    // Events fired while a selection is still changing are ignored until it settles.
    if (e.getValueIsAdjusting())
      return;

    // element list panel
    if (e.getSource() == elementList)
      {
        Element element = (Element)elementList.getSelectedValue();
        // An element whose item collection is null is ignored, and the table keeps showing its
        // previous element.
        if ((element == null) || (element.getElementItems() == null))
          return;

        elementItemRolesTableModel.setElement(element);

        // if element items not loaded then load them now
        if (!element.isItemsLoaded())
          dm.loadElementItems(element);

        updateElementItemPanel();
        elementItemPanel.validate();
      }

    // element item list panel
    if (e.getSource() == elementItemListPanel.getTable().getSelectionModel())
      {
        // The lowest selected index picks the item; under single selection it is the only one.
        int index = elementItemListPanel.getTable().getSelectionModel().getMinSelectionIndex();

        ElementItem elementItem = (ElementItem)elementItemListPanel.getItem(index);
        if (elementItem == null)
          return;

        // load element item security if not loaded
        if (!elementItem.isSecurityLoaded())
          dm.loadElementItemSecurity(elementItem, false);

        // Once the model has the item, the table is refreshed, its sort state reset and the border
        // retitled for the new element and item.
        elementItemRolesTableModel.setElementItem(elementItem);
        elementItemRolesTableModel.fireTableDataChanged();
        elementItemRolesTableModel.resetSort();

        setPanelTitledBorder();
      }
  }

  private class ListCellRenderer extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      // Elements get the Element object icon, and every entry uses the application's standard
      // font.
      if (value instanceof Element)
        setIcon(getApplication().getImageManager().getImageForObject("Element", 0));

      setFont(getApplication().getStandardFont());

      return this;
    }
  }
}
