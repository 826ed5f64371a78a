/*
 * Shows one row per user in the capital plan data model's user list, with the user ID, the user
 * name and an "Allow" check box that says whether that user is in the current attribute's allowed
 * users. Ticking or clearing the box adds or removes the user from that collection. Each such
 * change is then reported through the administration wiring under this table's component id. The
 * owning panel calls setAttribute whenever the displayed attribute changes and setLimitByUser when
 * its check box toggles. Together these decide whether the table is enabled, and each call
 * refreshes the whole table.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class represents the attribute user limits table.
 */
public class AttributesTemplateUserLimitsTableModel
    extends BaseTableModelStatic
{

  /**
   * Supplies the capital plan data model the user rows come from, and receives updateObject calls
   * after each allow change.
   */
  private AdministrationWiredDataModel wiring;
  private int id;
  /**
   * Attribute whose allowed users the third column edits; while it is null every cell reads as
   * null and nothing is editable.
   */
  private Attribute attribute;

  /**
   * Class constructor.
   *
   * @param application The main application object.
   * @param wiring      The administration wiring object.
   * @param id          The wiring component id.
   */
  public AttributesTemplateUserLimitsTableModel(Application application,
                                                AdministrationWiredDataModel
                                                wiring, int id)
  {
    super(application);
    this.wiring = wiring;
    this.id = id;
  }

  public int getRowCount()
  {
    // Read from the data model on every call rather than cached, so the rows track the user list
    // as it stands.
    return getDataModel().getModelDataSet().getUsers().getUserList().size();
  }

  public int getPopulatedRowCount()
  {
    return getRowCount();
  }

  public int getColumnCount()
  {
    return 3;
  }

  public String getColumnName(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        return getApplication().getLocalName("User ID");
      case 1:
        return getApplication().getLocalName("User Name");
      case 2:
        return getApplication().getLocalName("Allow");
    }
    return null;
  }

  public int getPreferredColumnWidth(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        return 100;
      case 1:
        return 200;
      case 2:
        return 40;
    }
    return -1;
  }

  // Override
  public TableCellRenderer getColumnRenderer(int columnIndex)
  {
    if (columnIndex == 2)
    {
      return new CheckBoxCellRenderer(getApplication());
    }
    return null;
  }

  // Override
  public TableCellEditor getColumnEditor(int columnIndex)
  {
    if (columnIndex == 2)
    {
      JCheckBox cb = new JCheckBox();
      cb.setHorizontalAlignment(SwingConstants.CENTER);
      return new DefaultCellEditor(cb);
    }
    return null;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // Editing needs all three: the model enabled, not locked for update, and an attribute set.
    if (!isEnabled() || isLockedForUpdate() || attribute == null)
    {
      return false;
    }
    // User ID and user name are display only; only the "Allow" column takes input.
    if (columnIndex <= 1)
    {
      return false;
    }
    return true;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (attribute == null)
    {
      return null;
    }
    // An out-of-range row yields null here, so a stale row index gives an empty cell instead of an
    // exception.
    User user = getUser(rowIndex);
    if (user == null)
    {
      return null;
    }
    switch (columnIndex)
    {
      case 0:
        return user.getUserName();
      case 1:
        return user.getUserLongName();
      case 2:
        return attribute.getAllowedUsers().contains(user);
    }
    return null;
  }

  public void setValueAt(Object o, int rowIndex, int columnIndex)
  {
    if (attribute == null)
    {
      return;
    }
    User user = getUser(rowIndex);
    if (user == null)
    {
      return;
    }
    // Values other than a Boolean in the "Allow" column are ignored, as are writes to the first
    // two columns.
    if (columnIndex == 2 && o instanceof Boolean)
    {
      boolean allow = (Boolean)o;
      if (allow)
      {
        // Checked first so that ticking an already allowed user does not add it twice.
        if (!attribute.getAllowedUsers().contains(user))
        {
          attribute.getAllowedUsers().add(user);
        }
      }
      else
      {
        attribute.getAllowedUsers().remove(user);
      }

      // Sent after every add or remove, under the same id the panel uses for the attribute.
      wiring.updateObject(id, attribute);
    }
  }

  public Object getRowObject(int rowIndex)
  {
    return getUser(rowIndex);
  }

  /**
   * Gets the selected user for the given row index.
   *
   * @return the selected user, or null if none.
   */
  private User getUser(int rowIndex)
  {
    List<User> users = getDataModel().getModelDataSet().getUsers().
        getUserList();
    if (rowIndex < 0 || rowIndex >= users.size())
    {
      return null;
    }
    return users.get(rowIndex);
  }

  /**
   * Sets the attribute.  This will be set and updated accordingly by the main
   * attributes panel.
   *
   * @param attribute the attribute to set, can be null.
   */
  public void setAttribute(Attribute attribute)
  {
    this.attribute = attribute;
    // A null attribute disables the table; otherwise the attribute's own limit-by-user flag
    // decides, through setLimitByUser below.
    setEnabled(attribute != null);
    if (attribute != null)
    {
      setLimitByUser(attribute.isLimitByUser());
    }
  }

  /**
   * Sets the limit by user flag.
   */
  public void setLimitByUser(boolean limitByUser)
  {
    // Needs a non-null attribute, since it writes the flag straight into it; the panel skips this
    // call when no attribute is set.
    attribute.setLimitByUser(limitByUser);
    setEnabled(limitByUser);
    // Repaints every row, because enabling or disabling changes whether each check box can be
    // edited.
    fireTableDataChanged();
  }

  /**
   * Gets the capital plan data model.
   */
  private CapitalPlanDataModel getDataModel()
  {
    return wiring.getDataModel();
  }

}
