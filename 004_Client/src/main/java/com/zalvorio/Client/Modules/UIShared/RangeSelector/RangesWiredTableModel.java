package com.zalvorio.Client.Modules.UIShared.RangeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Ranges table model linked to a wired data model: every reported action writes the whole ranges
 * vector back under this component's id.
 */
public class RangesWiredTableModel extends RangesTableModel implements WiredComponent, ActionListener
{
  private WiredDataModel wiring;
  private int id;

  /**
   * Constructs a wired ranges table model.
   *
   * @param application The application instance to which this model is attached.
   * @param wiring The wiring object that will control this model.
   * @param id The id of this table model.
   */
  public RangesWiredTableModel(Application application, WiredDataModel wiring, int id)
  {
    super(application);
    this.wiring = wiring;
    this.id = id;
    // The model listens to its own actions, so every append, change or delete is pushed straight
    // to the wiring.
    addActionListener(this);
  }

  /**
   * Does nothing; the wired data model is updated through action events.
   */
  public void updateModelFromComponent()
  {
  }

  /**
   * Updates range table from wired data model.
   */
  public void updateComponentFromModel()
  {
    Object o = wiring.getObject(getBaseComponentId());
    // Anything that is not a Vector, null included, is shown as an empty list. The vector from the
    // wiring is used directly, so edits change that same object.
    if(o != null && o instanceof Vector)
    {
      this.setRanges((Vector<Range>)o);
    }
    else
    {
      this.setRanges(new Vector<Range>());
    }
    fireTableDataChanged();
  }

  /**
   * Gets the data model or wiring associated with the wired component.
   *
   * @return The data model that is associated with this wired component.
   */
  public WiredDataModel getDataModel()
  {
    return wiring;
  }

  /**
   * Gets base ID associated with the component.
   *
   * @return Base ID of the component.
   */
  public int getBaseComponentId()
  {
    return id;
  }

  /**
   * Gets the base component.
   *
   * @return The base component.
   */
  public JComponent getBaseComponent()
  {
    return getBaseTable();
  }

  /**
   * Responds to the action performed on this ranges table.
   *
   * @param e The event containing action information.
   */
  public void actionPerformed(ActionEvent e)
  {
    // The event type is not checked; the full vector is written back on every action.
    wiring.updateObject(getBaseComponentId(), getRanges());
  }
}
