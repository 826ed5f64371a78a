package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Table.Editors.ToggleButtonEditor;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * The button of a view row's expand/collapse or notes cell: a click ends the edit, and the table
 * model acts on it. The cell's formatter gives the button's state, icons and tool tip.
 */
public class ViewExpandCollapseEditor extends ToggleButtonEditor
{
public ViewExpandCollapseEditor(Icon offIcon,Icon onIcon)
{
super(offIcon,onIcon);
}

public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
{
if (! (value instanceof ViewDataCellFormatter))
   return super.getTableCellEditorComponent(table,value,isSelected,row,column);
ViewDataCellFormatter formatter=(ViewDataCellFormatter) value;
boolean b=formatter.getBooleanValue();
Component c=super.getTableCellEditorComponent(table,Boolean.valueOf(b),isSelected,row,column);
if (b && formatter.getOnIcon() != null) getButton().setIcon(formatter.getOnIcon());
if (!b && formatter.getOffIcon() != null) getButton().setIcon(formatter.getOffIcon());
if (formatter.getTooltipText() != null) getButton().setToolTipText(formatter.getTooltipText());
return c;
}
}
