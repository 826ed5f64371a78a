package com.zalvorio.Client.Modules.SecurityAdmin.ObjectsComponent.ObjectUserSecurity;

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

/** 
 * Sub Component that displays object/user security.
 */
public class ObjectUserSecuritySubComponent 

  extends SecuritySubComponentBase

  implements ComponentState, ListSelectionListener
{
  /**
   * The data model is passed in by the module rather than created here, so loads and saves act on
   * the module's shared user/object set.
   */
  private SecurityAdminDataModel dm;
  private JList                  objectTypeList;
  private JList                  securableList;
  private ObjectUsersTableModel  objectUsersTableModel;
  private JPanel                 usersPanel;

  // Utility Object provides some common methods.
  private SecurityUtilities securityUtilities;


  /**
   * Constructor 
   */
  public ObjectUserSecuritySubComponent( Application application, SecurityAdminModule module, SecurityAdminDataModel dm )
  {
    super(application, module);
    this.dm = dm;

    securityUtilities = new SecurityUtilities(application);

    // Do this last
    initialize();
  }


  /**
   * Initialize SubComponent to space.
   */
  public void initialize()
  {
    JPanel objectTypePanel;
    JPanel securablePanel;

    // Object Type List - All Object types that can be Secured.
    {
      // The type list is filled once, at construction, and is held to a fixed width of 150
      // whatever its contents.
      objectTypeList = new JList(securityUtilities.getSecuredObjectTypeList())
      {
        public Dimension getPreferredSize()
        {
          return new Dimension(150, super.getPreferredSize().height);
        }
      };

      // Index 0 is selected before this component is added as a listener, so no valueChanged runs
      // here. setUsersTablePanel below relies on this selection.
      objectTypeList.setSelectedIndex(0);
      objectTypeList.setCellRenderer(new ListCellRenderer());
      objectTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      objectTypeList.addListSelectionListener(this);

      JScrollPane scrollPane = new JScrollPane( objectTypeList );
      objectTypePanel = new JPanel( new BorderLayout() );
      String title = getApplication().getLocalName("Object Types");
      TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
      objectTypePanel.setBorder(titleBorder);

      objectTypePanel.add( scrollPane, BorderLayout.CENTER );

    }

    // Securable Object List for selected object type.
    {
      // Starts empty and is filled from the data model only when an object type is chosen. It
      // grows with its entries but is never narrower than 150.
      securableList = new JList( new Vector() )
      {
        public Dimension getPreferredSize()
        {
          Dimension d = super.getPreferredSize();
          if (d.width < 150)
            return new Dimension(150, d.height);
          else
            return d;
        }
      };

      securableList.setCellRenderer(new ListCellRenderer());
      securableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      securableList.addListSelectionListener(this);

     
      JScrollPane scrollPane = new JScrollPane( securableList );
      securablePanel = new JPanel( new BorderLayout() );
      String title = getApplication().getLocalName("Objects");
      TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
      securablePanel.setBorder(titleBorder);

      securablePanel.add( scrollPane, BorderLayout.CENTER );
    }

    // Object Type List and Securable List in horizontal box.
    Box objectTypeSecurablePanel = new Box(BoxLayout.X_AXIS);
    objectTypeSecurablePanel.add( objectTypePanel );
    objectTypeSecurablePanel.add( securablePanel );

    // Object Type List and Securable List placed west in the top panel.
    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add( objectTypeSecurablePanel, BorderLayout.WEST );

    // User List for selected Securable Object.
    {
      objectUsersTableModel = 
          new ObjectUsersTableModel(getApplication(), dm, this);

      usersPanel = new JPanel( new BorderLayout() );
      // Needs the type selection made above. If the type list is empty it returns early and the
      // users panel stays blank.
      setUsersTablePanel();
    }

    // Object Lists on top, User List below.
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, usersPanel);
    // A weight of 0.5 splits extra height equally between the object lists and the user table.
    splitter.setResizeWeight(0.5);

    add( splitter, BorderLayout.CENTER );
  }

  /**
   * Set the User Table Panel.
   */
  private void setUsersTablePanel()
  {
    // With no type selected the current users panel is left unchanged.
    if (objectTypeList.getSelectedValue() == null) return;
    LocalString objectType = (LocalString) objectTypeList.getSelectedValue();
    
    // The table assembly is rebuilt each time the type changes. The model's row and column are
    // reset to 0 before the type is set, so a position from the previous type's columns is not
    // kept.
    usersPanel.removeAll();
    objectUsersTableModel.setSelectedRow(0);
    objectUsersTableModel.setSelectedCol(0);
    objectUsersTableModel.setObjectType(objectType.getKey());

    BaseTableAssembly usersAssembly = createSecurityTableAssembly(objectUsersTableModel,false);
    usersPanel.add(usersAssembly,BorderLayout.WEST);
    setPanelTitledBorder();
    usersPanel.validate();
    usersPanel.repaint();
  }

  /**
   * Set the Panel's Title Border.
   */
  private void setPanelTitledBorder()
  {
    LocalString ls = (LocalString) objectTypeList.getSelectedValue();
    // The title reads "type key - object id", for example "Report - 42". A missing part is left
    // out, but the " - " stays whenever a type is selected.
    String title = ( ls == null )? "" : ls.getKey()+" - ";
    Secureable securable = (Secureable) securableList.getSelectedValue();
    title += ( securable == null )? "" : securable.getObjectId();

    TitledBorder border =
        new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1),
                         title );
    border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
    border.setTitleColor(Color.blue);
    usersPanel.setBorder(border);
  }

  /**
   * Private - set the initial list position.
   */
  private void setInitialPos()
  {
    // Clearing the current selection and then selecting 0 makes the list fire a change even when 0
    // was already selected. That reloads the object list from freshly loaded data.
    int index = objectTypeList.getSelectedIndex();
    objectTypeList.removeSelectionInterval(index,index);
    objectTypeList.setSelectedIndex(0);
  }


  /**
   * Handle Component entering - Called by ComponentState interface.
   */
  public void enter()
  {
    // Build and set lists and state
    dm.loadUserObjects();
    // loadUserObjects must run before setInitialPos, because the selection event it triggers reads
    // the object set.
    super.enter();
    setInitialPos();
  }

  /**
   * Handle Component exit - Called by ComponentState interface.
   */
  public void exit()
  {
    // Clear the Delete list in dm (should have been saved)
    dm.getUserObjectSet().getUserObjectDeletes().clear();
    super.exit();
  }
  
  /**
   * Commit changes.
   */
  public boolean save()
  {
    // if not Set Dirty return, there are no changes
    if (!isDirty())
      return true;

    // The dirty flag is cleared only when the data model reports a successful save.
    boolean ret = dm.saveUserObjectsComponent();
    if (ret)
      setDirty(false);
    return ret;
  }

  /**
   * Handle Component Menu Selection
   */
  public void menuSelected(ActionEvent e,int actionId)
  {
  }

  /**
   * Return the display name of the sub-Component
   */
  public String getDisplayName()
  {
    return getApplication().getLocalName("Object / User Security");
  }

  /**
   * Return the id of the Component
   */
  public String getId()
  {
    // Unlike getDisplayName, the id is not localized, so it stays the same in every language.
    return "Object / User Security";
  }
  
  /**
   * Return the display icon of the Component
   */
  public ImageIcon getImageIcon()
  {
    return getApplication().getImage(UIConstants.USERS_SMALL);
  }

  /**
   * Called before commit - Ends board editing.
   */
  public void endEditing()
  {
  }

  /** 
   * Set the dirty state - Component and Securables
   */
  public void setDirty( boolean state )
  {
    // Setting true also flags the data model as updated. Setting false does not clear that flag.
    super.setIsDirty(state);
    if (state)
      dm.setUserObjectsUpdated(true);
  }

  /** 
   * Row object changed for the Component. A ListBoard doesn't have.
   */
  public void rowObjectChanged(Object o)
  {
  }

  /** 
   * Handle the List Selection Change Event.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    // Intermediate events during a drag are skipped so the table rebuilds only once per final
    // selection.
    if (e.getValueIsAdjusting())
      return;
    if (e.getSource() == objectTypeList)
    {
      LocalString objectType = (LocalString) objectTypeList.getSelectedValue();
      if (objectType == null)
        return;

      objectUsersTableModel.setObjectType(objectType.getKey());
      // setListData replaces the whole list. Selecting index 0 then fires a securableList event,
      // which binds the table to the first object.
      securableList.setListData(
          dm.getUserObjectSet().getObjectsByType(objectType.getKey()));
      securableList.setSelectedIndex(0);
      setUsersTablePanel();
      validate();
    }
    if (e.getSource() == securableList)
    {
      // Any open cell edit is cancelled first so its value cannot be written to the newly selected
      // object.
      objectUsersTableModel.cancelEdit();
      objectUsersTableModel.setSecurable(
          (Secureable) securableList.getSelectedValue() );
      objectUsersTableModel.fireTableDataChanged();
      setPanelTitledBorder();
    }

    // Any sort order is dropped whenever either list changes.
    objectUsersTableModel.resetSort();

  }

  /**
   * List CellRenderer
   */
  private class ListCellRenderer extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent
        ( JList list, Object value, int index, 
          boolean isSelected, boolean cellHasFocus )
    {
      super.getListCellRendererComponent
          (list, value, index, isSelected, cellHasFocus);
      // Object types use their key to look up an icon, and securables use their object type. Other
      // values keep the default rendering with no icon.
      if (value instanceof LocalString)
      {
        LocalString objectType = (LocalString) value;
        setIcon(getApplication().getImageManager()
            .getImageForObject(objectType.getKey(), 0));
      }
      if (value instanceof Secureable)
      {
        Secureable securable = (Secureable) value;
        setIcon(getApplication().getImageManager()
            .getImageForObject(securable.getObjectType(), 0));
      }
      setFont(Application.getStandardFont());

      return this;
    }
  }

}
