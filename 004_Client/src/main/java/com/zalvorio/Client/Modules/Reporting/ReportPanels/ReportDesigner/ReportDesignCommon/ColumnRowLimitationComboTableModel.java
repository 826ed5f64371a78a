/*
 * A read-only table model that shows row limitations in five columns: a type icon, the limitation
 * object itself, the tree level, the base element and whether any ranges exist. setRows replaces
 * all rows at once and fires a full data change; no cell is editable, and writes are ignored.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCommon;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnRowLimitation;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class ColumnRowLimitationComboTableModel extends AbstractTableModel
{
	private Application application;
	/**
	 * Starts empty, so the row count is 0 until setRows is called.
	 */
	private Vector<? extends ReportColumnRowLimitation> rows = new Vector<ReportColumnRowLimitation>();
  
  public ColumnRowLimitationComboTableModel(Application application)
  {
    this.application = application;
  }

  public Application getApplication()
  {
    return this.application;
  }
  
  public void setRows(Vector<? extends ReportColumnRowLimitation> rows)
  {
    // Keeps the given vector itself rather than a copy.
    this.rows = rows;
    fireTableDataChanged();
  }

  public Vector<? extends ReportColumnRowLimitation> getRows()
  {
    return rows;
  }
  
  public int getRowCount()
  {
    return getRows().size();
  }

  public int getColumnCount()
  {
  	return 5;
  }
  
  /**
   * Columns 0 (icon) and 4 (ranges flag) have empty headers.
   */
  public String getColumnName(int columnIndex) 
  {
    switch (columnIndex)
	  {
	  	case 1 :  return getApplication().getLocalName("Element / Tree"); 
	  	case 2 :  return getApplication().getLocalName("Tree level");
	  	case 3 :  return getApplication().getLocalName("Base element");
	  	
	  	default : return "";
	  }
  }

  /**
   * Column 1 is declared String, but getValueAt returns the limitation object for it.
   */
  public Class getColumnClass(int columnIndex)
  {
  	if (columnIndex == 0)
  	{
  		return ImageIcon.class;
  	}
  	if (columnIndex == 4)
  	{
  		return Boolean.class;
  	}
  	else
  	{
  		return String.class;
  	}
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
  	// A row index out of range returns null instead of throwing.
  	if (rowIndex >= 0 && rowIndex < getRowCount())
  	{
  		ReportColumnRowLimitation limit = (ReportColumnRowLimitation)getRows().elementAt(rowIndex);
  		int type = limit.getType();
	
	  	switch (columnIndex)
	  	{
	  		case 0 : switch (type)
	  		         {
	  		         	case 0  : return getApplication().getImage(UIConstants.ELEMENT_SMALL);
	  		         	case 1  : return getApplication().getImage(UIConstants.ELEMENT_RELATED_SMALL);
	  		         	case 2  : return getApplication().getImage(UIConstants.TREE_SMALL);
	  		         	default : return null;
	  		         }
	  		// The whole limitation is returned so that a renderer can draw it in full.
	  		case 1 : return limit;
	  		case 2 : switch (type)
	  		         {
	  		         	// Only tree-level limitations (type 2) have a level description.
	  		         	case 2  : return limit.getTreeLevel().getLevelDescription();
	  		         	default : return null;
	  		         }
	  		case 3 : switch (type)
	  		         {
		  		         // Type 1 falls through to type 2, so both show the base element id.
		  		         case 1  :
		  		         case 2  : return limit.getBaseElement().getElementId();
		  		         default : return null;
		  		       }
	  		// True when there is at least one range, and shown as a Boolean column.
	  		case 4 : return limit.getRanges().size() > 0;
	  	}
  	}
  	return null;
  }
  
  /**
   * Any value written is discarded; isCellEditable returns false, so no editor is started.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
  {
  }

  public boolean isCellEditable(int rowIndex, int colIndex)
  {
		return false;
  }
}
