package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class represents the sub panel for the user limits in the attributes
 * template panel.
 */
public class AttributesTemplateUserLimitsPanel extends JPanel
    implements ActionListener, WiredComponent
{

  // Components
  private Application application;
  private AdministrationWiredDataModel wiring;
  private int id;
  private Attribute attribute;
  private JCheckBox limitCheckBox;
  private AttributesTemplateUserLimitsTableModel userLimitsTableModel;

  /**
   * Class constructor.
   *
   * @param application The main application object.
   * @param wiring      The administration wiring object.
   * @param id          The id of the wired component.
   */
  public AttributesTemplateUserLimitsPanel(Application application,
                                           AdministrationWiredDataModel wiring,
                                           int id)
  {
    this.application = application;
    this.wiring = wiring;
    this.id = id;
    setupPanel();
  }

  /**
   * Called by the constructor in order to set up the panel.
   */
  private void setupPanel()
  {
    // Create and configure the limit by user check box.
    limitCheckBox = ComponentFactory.createFixedSizeCheckBox(120, 20,
                                                             getApplication().
                                                             getLocalName("Limit by user"));
    limitCheckBox.addActionListener(this);
    userLimitsTableModel = new AttributesTemplateUserLimitsTableModel(
        getApplication(), wiring, id);
    BaseTable userLimitsTable = new BaseTable(userLimitsTableModel);
    BaseTableAssembly assembly = new BaseTableAssembly(getApplication(),
        userLimitsTable);
    assembly.removeToolBar();
    assembly.removeRowSelectionIndicator();
    setLayout(new BorderLayout(5, 5));
    add(ComponentFactory.createLeftPanel(limitCheckBox), BorderLayout.NORTH);
    add(assembly, BorderLayout.WEST);
  }

  // Handle action events.
  public void actionPerformed(ActionEvent e)
  {
    // Check for limit by user selection.
    if (e.getSource() == limitCheckBox)
    {
      // Checkbox clicks before any attribute is shown are ignored, so the table model never
      // dereferences a null attribute and nothing is pushed to the wiring.
      if (attribute == null)
      {
        return;
      }
      // The flag goes into the attribute through the table model first, so the object handed to
      // updateObject already carries the new value.
      userLimitsTableModel.setLimitByUser(limitCheckBox.isSelected());
      wiring.updateObject(id, attribute);
    }
  }

  /**
   * Sets the current attribute to display.
   *
   * @param attribute the attribute to display, can be null.
   */
  public void setAttribute(Attribute attribute)
  {
    this.attribute = attribute;
    userLimitsTableModel.setAttribute(attribute);
    // The checkbox mirrors the attribute's own flag and is unticked when no attribute is shown.
    limitCheckBox.setSelected(attribute != null && attribute.isLimitByUser());
    // Enabling needs both the panel to be enabled and an attribute to be present; with a null
    // attribute the box stays disabled even inside an enabled panel.
    limitCheckBox.setEnabled(isEnabled() && attribute != null);
  }

  /**
   * Gets the application object.
   */
  public Application getApplication()
  {
    return application;
  }

  /**
   * No work here: changes are pushed to the wiring directly from actionPerformed and the table
   * model.
   */
  public void updateModelFromComponent()
  {
  }

  public void updateComponentFromModel()
  {
  }

  public JComponent getBaseComponent()
  {
    return this;
  }

  public int getBaseComponentId()
  {
    return id;
  }

  public WiredDataModel getDataModel()
  {
    return wiring;
  }

  //Override
  public void setEnabled(boolean enable)
  {
    super.setEnabled(enable);
    // A disabled panel also locks the table for update, which makes isCellEditable refuse every
    // cell.
    userLimitsTableModel.setIsLockedForUpdate(!enable);
    limitCheckBox.setEnabled(enable);
  }

}
