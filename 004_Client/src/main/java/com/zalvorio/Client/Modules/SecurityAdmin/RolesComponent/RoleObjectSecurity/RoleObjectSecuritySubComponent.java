/*
 * Builds the role/object security screen: a role list and an object type list sit side by side
 * above a table of role objects, separated by a vertical splitter. Choosing a role passes it to
 * RoleObjectsTableModel and refreshes the table data and border title. Choosing an object type
 * passes its key and rebuilds the whole table assembly. enter loads role objects, runs base setup,
 * then selects the first role and object type. save writes through the data model only when dirty.
 * exit discards the pending role-object deletes.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleObjectSecurity;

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
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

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

public class RoleObjectSecuritySubComponent extends SecuritySubComponentBase implements ComponentState, ListSelectionListener
{
  /**
   * Source of the role list and of role-object loading and saving.
   */
  private SecurityAdminDataModel dm;
  private JList roleList;
  private JList objectTypeList;
  /**
   * One model reused for every role and object type combination; the selection handlers only swap
   * its role and type.
   */
  private RoleObjectsTableModel roleObjectsTableModel;
  private JPanel objectsPanel;
  private SecurityUtilities securityUtilities;

  public RoleObjectSecuritySubComponent(Application application, SecurityAdminModule module,
  SecurityAdminDataModel dm)
  {
    super(application, module);
    this.dm = dm;
    securityUtilities = new SecurityUtilities(application);
    initialize();
  }

  public void initialize()
  {
    // The list shows the role object set's roles, and the override fixes the preferred width at
    // 150 pixels while keeping the natural height.
    roleList = new JList(dm.getRoleObjectSet().getRoles()) {
      public Dimension getPreferredSize() {
        return new Dimension(150, super.getPreferredSize().height);
      }
    };
    roleList.setCellRenderer(new ListCellRenderer());
    roleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    roleList.addListSelectionListener(this);
    JScrollPane scrollPane = new JScrollPane(roleList);
    JPanel rolePanel = new JPanel(new BorderLayout());
    String title = getApplication().getLocalName("Roles");
    TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
    rolePanel.setBorder(titleBorder);
    rolePanel.add(scrollPane, BorderLayout.CENTER);

    // The entries are LocalString values; their keys serve as the object type and the border
    // title.
    objectTypeList = new JList(securityUtilities.getSecuredObjectTypeList()) {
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

    Box roleObjectTypePanel = new Box(BoxLayout.X_AXIS);
    roleObjectTypePanel.add(rolePanel);
    roleObjectTypePanel.add(objectTypePanel);

    JPanel topPanel = new JPanel(new BorderLayout());
    // Placing the lists in WEST keeps them at their preferred widths instead of stretching them
    // across the panel.
    topPanel.add(roleObjectTypePanel, BorderLayout.WEST);

    // create objects table panel
    roleObjectsTableModel = new RoleObjectsTableModel(getApplication(), dm, this);

    objectsPanel = new JPanel(new BorderLayout());
    // When this is first called no object type is selected yet, so the objects panel stays empty
    // until one is chosen.
    setObjectsTablePanel();

    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, objectsPanel);
    // A weight of .5 splits extra height equally between the lists and the table.
    splitter.setResizeWeight(.5);

    this.add(splitter, BorderLayout.CENTER);
  }

  /**
   * Returns without doing anything if no object type is selected. Otherwise it replaces the
   * panel's contents with a fresh table assembly, resetting the selection to cell 0,0 first.
   * validate and repaint are needed because the components change while the panel is on screen.
   */
  private void setObjectsTablePanel()
  {
    if (objectTypeList.getSelectedValue() == null)
      return;

    LocalString objectType = (LocalString) objectTypeList.getSelectedValue();

    objectsPanel.removeAll();

    roleObjectsTableModel.setSelectedRow(0);
    roleObjectsTableModel.setSelectedCol(0);

    BaseTableAssembly objectsAssembly =
      createSecurityTableAssembly(roleObjectsTableModel, false);

    objectsPanel.add(objectsAssembly, BorderLayout.WEST);

    setPanelTitledBorder();

    objectsPanel.validate();
    objectsPanel.repaint();
  }

  private void setPanelTitledBorder()
  {
    Role role = (Role) roleList.getSelectedValue();
    // With role "admin" and type key "Reports" the title is "admin - Reports". With no role
    // selected it is just the key.
    String title = role == null ? "" : role.getRoleId() + " - ";
    LocalString ls = (LocalString) objectTypeList.getSelectedValue();
    title += (ls == null ? "" : ls.getKey());

    TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);

    border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
    border.setTitleColor(Color.blue);
    objectsPanel.setBorder(border);
  }

  private void setInitialPos()
  {
    // enter has just reloaded role objects, so the list data is reset; setListData also clears the
    // old selection, so selecting index 0 raises a fresh event.
    roleList.setListData(dm.getRoleObjectSet().getRoles());
    roleList.setSelectedIndex(0);

    // Clearing the current type selection before selecting index 0 produces a real change event
    // even if index 0 was already selected, so the table is rebuilt.
    int index = objectTypeList.getSelectedIndex();
    objectTypeList.removeSelectionInterval(index, index);
    objectTypeList.setSelectedIndex(0);
  }

  public void enter()
  {
    // Role objects must load before the lists are repositioned, because setInitialPos reads the
    // loaded role set.
    dm.loadRoleObjects();
    super.enter();
    setInitialPos();
  }

  public void exit()
  {
    // Deletes that were queued but not saved are dropped when the screen is left.
    dm.getRoleObjectSet().getRoleObjectDeletes().clear();
    super.exit();
  }

  public boolean save()
  {
    // A clean component counts as a successful save and does not touch the data model.
    if (!isDirty()) return true;

    boolean ret = dm.saveRoleObjectsComponent();

    // The dirty flag stays set when the data model save fails, and the method returns the result.
    if (ret) setDirty(false);

    return ret;
  }

  public String getDisplayName()
  {
    return getApplication().getLocalName("Role / Object Security");
  }

  public String getId()
  {
    return "Role / Object Security";
  }

  public ImageIcon getImageIcon()
  {
    return getApplication().getImage(UIConstants.OBJECTS_SMALL);
  }

  public void menuSelected(ActionEvent e, int actionId)
  {
  }

  public void endEditing()
  {
  }

  public void setDirty(boolean state)
  {
    super.setIsDirty(state);
    // Setting the flag also marks the data model's role objects as updated; clearing it leaves
    // that mark alone.
    if (state) dm.setRoleObjectsUpdated(true);
  }

  public void rowObjectChanged(Object o)
  {

  }

  public void valueChanged(ListSelectionEvent e)
  {
    // Events raised while a selection is still changing are ignored, so each final choice is
    // handled once.
    if (e.getValueIsAdjusting())
      return;

    if (e.getSource() == roleList)
    {
      // The pending edit is cancelled before the role changes, so it is not carried over to the
      // newly selected role.
      roleObjectsTableModel.cancelEdit();
      roleObjectsTableModel.setRole((Role) roleList.getSelectedValue());
      roleObjectsTableModel.fireTableDataChanged();
      setPanelTitledBorder();
    }

    if (e.getSource() == objectTypeList)
    {
      LocalString selected = (LocalString) objectTypeList.getSelectedValue();
      // A cleared selection, such as the one setInitialPos makes, returns early and also skips the
      // sort reset below.
      if (selected == null) return;

      roleObjectsTableModel.setObjectType(selected.getKey());
      setObjectsTablePanel();
    }

    // sort may have been set, so reset it
    roleObjectsTableModel.resetSort();
  }

  /**
   * Object type entries get an icon looked up by their key, roles get the small roles icon, and
   * every entry uses the application's standard font.
   */
  private class ListCellRenderer extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent(
    JList list,
    Object value,
    int index,
    boolean isSelected,
    boolean cellHasFocus)
    {
      // The base call sets the text and the selection colours; the icon and font are then changed
      // on the same reused label.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value instanceof LocalString)
      {
        LocalString objectType = (LocalString) value;
        setIcon(getApplication().getImageManager().getImageForObject(objectType.getKey(), 0));
      }

      if (value instanceof Role)
        setIcon(getApplication().getImageManager().getImage(UIConstants.ROLES_SMALL));

      setFont(getApplication().getStandardFont());

      return this;
    }
  }
}
