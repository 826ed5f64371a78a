package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Table.Editors.ElementItemCellEditor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Element item editor for view cells: the cell's text is the element item that is selected first.
 * The edited value is the ElementItem chosen.
 */
public class ViewElementItemCellEditor extends ElementItemCellEditor
{
public ViewElementItemCellEditor(Application application,Element element)
{
super(application,element);
}

public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
{
if (value instanceof ViewDataCellFormatter)
   {
   ViewDataCellFormatter formatter=(ViewDataCellFormatter) value;
   value=null;
   if (formatter.getViewDataCell() != null && formatter.getViewDataCell().getDataCell() != null)
      value=formatter.getViewDataCell().getDataCell().getText();
   }
return super.getTableCellEditorComponent(table,value,isSelected,row,column);
}
}
