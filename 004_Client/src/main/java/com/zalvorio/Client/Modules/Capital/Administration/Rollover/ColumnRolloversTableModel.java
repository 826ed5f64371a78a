/*
 * Table model for editing how each column of one class outline rolls over, showing source column,
 * action and target column per row. Row count comes from the outline's columns, copied into a
 * local vector by updateComponentFromModel. Row objects come from the data model's rollover map,
 * keyed by a one-letter type chosen by matching the outline against the capital, operating impact
 * and fund manager classes. Each edit writes straight into the ColumnRollover and then tells the
 * wiring through updateObject with this model's id. After setClassOutline,
 * updateComponentFromModel must run for the rows to follow the new outline.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Rollover;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ColumnRollover;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ColumnRolloversTableModel extends BaseTableModelStatic implements WiredComponent
{
    private AdministrationWiredDataModel  wiring;
    private int id;
    private Vector<LocalId> actionTypes;
    private Vector<ClassColumn> classColumns = new Vector<ClassColumn>();
    /**
     * Starts as the placeholder outline so the equals checks in getColumnRollovers have an object
     * to call before setClassOutline is used.
     */
    private ClassOutline classOutline = ClassOutline.placeHolderClassOutline;

    // +++++++++++++++++++++++++++++++++++++++
    // Constructor
    // +++++++++++++++++++++++++++++++++++++++
    public ColumnRolloversTableModel(Application app, AdministrationWiredDataModel wiring, int id)
    {
        super(app);
        this.wiring = wiring;
        this.id = id;

        // Retrieve the list of action types
        this.actionTypes = CommonListsClient.getRolloverActionTypes(app);
    }

    public void setClassOutline(ClassOutline classOutline)
    {
        this.classOutline = classOutline;
    }

    // +++++++++++++++++++++++++++++++++++++++
    // Internal data and methods
    // +++++++++++++++++++++++++++++++++++++++
    private List<ColumnRollover> getColumnRollovers()
    {
        String type="";
        // The three checks are not exclusive, so if the outline matched more than one class the
        // last match would set the key (F over O over P).
        if (classOutline.equals(wiring.getDataModel().getCapitalClass()))
        {
            type="P";
        }
        if (classOutline.equals(wiring.getDataModel().getOperatingImpactClass()))
        {
            type="O";
        }
        if (classOutline.equals(wiring.getDataModel().getFundManagerClass()))
        {
            type="F";
        }
        return wiring.getDataModel().getModelDataSet().getRollover().getColumnRolloversMap().get(type);
    }

    private void refreshClassColumns()
    {
        // Clears and refills the same vector instead of replacing it, so every holder of the
        // reference returned by getClassColumns sees the new contents.
        classColumns.clear();
        classColumns.addAll(classOutline.getClassColumns());
    }

    private Vector<ClassColumn> getClassColumns()
    {
        return classColumns;
    }


    // +++++++++++++++++++++++++++++++++++++++
    // Rows and columns methods
    // +++++++++++++++++++++++++++++++++++++++
    @Override
    public int getRowCount()
    {
        // Rows follow the number of class columns, not the number of rollover entries; a row
        // beyond the rollover list has no row object, so it shows no values and cannot be edited.
        return getPopulatedRowCount();
    }

    @Override
    public int getPopulatedRowCount()
    {
        return getClassColumns().size();
    }        

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0: return 150;
            case 1: return 70;
            case 2: return 150;
        }
        // Any index outside 0 to 2 gets -1.
        return -1;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0: return getApplication().getLocalName("Source Column");
            case 1: return getApplication().getLocalName("Action");
            case 2: return getApplication().getLocalName("Target Column");
        }
        return null;
    }

    @Override
    public TableCellEditor getColumnEditor(int columnIndex)
    {
        if (columnIndex == 1)
        {
            // A new editor is built on each call, offering the rollover action types loaded once
            // in the constructor.
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, actionTypes));
        }
        else if (columnIndex == 2)
        {
            // Target choices are the class columns as of the last updateComponentFromModel.
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, getClassColumns()));
        }
        return null;
    }

    @Override
    public TableCellRenderer getColumnRenderer(int columnIndex)
    {
      return null;
    }


    // +++++++++++++++++++++++++++++++++++++++
    // Access methods
    // +++++++++++++++++++++++++++++++++++++++
    private ColumnRollover getColumnRollover(int rowIndex)
    {
        // Guards both ends of the index; the list is looked up again by outline on each call.
        if (rowIndex < 0 || rowIndex >= getColumnRollovers().size()) {return null;}
        return getColumnRollovers().get(rowIndex);
    }

    @Override
    public Object getRowObject(int rowIndex)
    {
        return getColumnRollover(rowIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        ColumnRollover cr = getColumnRollover(rowIndex);
        if (cr == null) {return false;}


        switch(columnIndex)
        {
            case 0: return false;
            case 1: return true;
            // The target is editable only for actions other than 0 and 3, because setValueAt
            // forces the target to equal the source for those two.
            case 2: return (cr.getAction() != 0 && cr.getAction() != 3);
        }
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ColumnRollover cr = getColumnRollover(rowIndex);
        if (cr==null || columnIndex<0 || columnIndex>=getColumnCount()) {return null;}

        switch(columnIndex)
        {
            case 0: return cr.getSourceColumn();
            case 1:
            {
                // Finds the shown entry by probing actionTypes with indexOf on a LocalId built
                // from the stored action id and an empty name; for example action 2 gives a probe
                // with id 2 and returns the matching list entry.
                int i = actionTypes.indexOf(new LocalId(getApplication(), cr.getAction(), ""));
                if (i>=0) {return actionTypes.get(i);}
            }
            case 2: 
                return cr.getTargetColumn();
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      ColumnRollover cr = getColumnRollover(rowIndex);
      if (cr==null) {return;}

      // Action
      if (columnIndex == 1 && aValue instanceof LocalId)
      {
        // Only the numeric id of the chosen LocalId is stored on the rollover.
        cr.setAction(((LocalId)aValue).getId());

          // actions 0 and 3 keep the target column equal to the source column
        if(cr.getAction() == 0 ||
           cr.getAction() == 3)
        {
            cr.setTargetColumn(cr.getSourceColumn());
        }
        // The target cell is refreshed because a new action can change both its value and whether
        // it is editable.
        fireTableCellUpdated(rowIndex, 2);
      }

      // Target column
      if (columnIndex == 2 && aValue instanceof ClassColumn)
      {
        cr.setTargetColumn((ClassColumn) aValue);
      }

      // The wiring is told on every call that found a rollover, even when the column or value type
      // matched neither branch.
      wiring.updateObject(id, "");
    }

    @Override
    public void updateModelFromComponent()
    {
    }

    @Override
    public void updateComponentFromModel()
    {
        // Columns are refreshed before the event so the table re-reads a row count that matches
        // the current outline.
        refreshClassColumns();
        fireTableDataChanged();
    }

    @Override
    public JComponent getBaseComponent()
    {
        return getBaseTable();
    }

    @Override
    public int getBaseComponentId()
    {
        return id;
    }

    @Override
    public WiredDataModel getDataModel()
    {
        return wiring;
    }
}
