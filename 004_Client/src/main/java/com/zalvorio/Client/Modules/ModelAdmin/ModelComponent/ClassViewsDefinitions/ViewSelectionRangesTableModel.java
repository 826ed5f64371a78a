/*
 * Connects a selection-ranges table to a wiring data model under component id 213. When the table
 * model fires an action event, its current ranges are written to the wiring. When the wiring
 * refreshes its components, a Vector stored under that id replaces the table's ranges.
 * updateModelFromComponent does nothing, because changes are pushed from actionPerformed instead.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesTableModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Adds wiring behavior to the selection ranges table.
 */
public class ViewSelectionRangesTableModel extends RangesTableModel implements WiredComponent, ActionListener
{
  /**
   * The data model that stores the ranges under getBaseComponentId.
   */
  private AbstractWiredDataModel wiring;

  /**
   * Creates the ViewSelectionRangesTableModel.
   *
   * @param application
   * @param wiring data model
   */
  public ViewSelectionRangesTableModel(Application application, AbstractWiredDataModel wiring)
  {
    super(application);
    this.wiring = wiring;
    // Registers itself so that the model's own action events copy the ranges into the wiring.
    addActionListener(this);
  }

  /**
   * updateModelFromComponent
   */
  public void updateModelFromComponent()
  {
    // not used
  }

  /**
   * updateComponentFromModel
   */
  public void updateComponentFromModel()
  {
    Object o = wiring.getObject(getBaseComponentId());
    // A missing or non-Vector value leaves the current ranges unchanged.
    if (o != null && o instanceof Vector)
    {
      setRanges((Vector) o);
    }
  }

  /**
   * getDataModel
   * @return WiredDataModel
   */
  public WiredDataModel getDataModel()
  {
    return wiring;
  }

  /**
   * getBaseComponentId
   *
   * @return int
   */
  public int getBaseComponentId()
  {
    // Fixed key for the ranges in the wiring; both reading and writing use it.
    return 213;
  }

  /**
   * getBaseComponent
   * @return JComponent
   */
  public JComponent getBaseComponent()
  {
    // The wiring treats the underlying table as this component's Swing component.
    return getBaseTable();
  }

  /**
   * actionPerformed
   *
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    // Writes the whole ranges collection on every event, not just the change.
    wiring.updateObject(getBaseComponentId(), getRanges());
  }
}
