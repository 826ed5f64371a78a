package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Table cell editor for boolean view cells: a check box, checked when the cell's text is "Y".
 * The edited value is a Boolean.
 */
public class ViewCheckBoxCellEditor extends ViewAbstractCellEditor
{
private JCheckBox checkBox;

public ViewCheckBoxCellEditor(Application application,JCheckBox checkBox)
{
super(application,checkBox);
this.checkBox=checkBox;
checkBox.setHorizontalAlignment(SwingConstants.CENTER);
}

public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
{
super.getTableCellEditorComponent(table,value,isSelected,row,column);
checkBox.setSelected(false);
if (value instanceof ViewDataCellFormatter)
   {
   ViewDataCellFormatter formatter=(ViewDataCellFormatter) value;
   if (formatter.getViewDataCell() != null && formatter.getViewDataCell().getDataCell() != null
       && formatter.getViewDataCell().getDataCell().getText() != null)
      checkBox.setSelected(formatter.getViewDataCell().getDataCell().getText().trim().equalsIgnoreCase("Y"));
   checkBox.setBackground(formatter.getFontAndColor().getBackgroundColor());
   }
return checkBox;
}

public Object getCellEditorValue()
{
return Boolean.valueOf(checkBox.isSelected());
}

public void paste()
{
}

public void cut()
{
}

public void copy()
{
}

public boolean canPaste()
{
return false;
}

public boolean canCut()
{
return false;
}

public boolean canCopy()
{
return false;
}
}
