package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;

/**
 * Dialog panel for editing the date of a view cell; an empty date opens on today.
 * The edited value is a Date.
 */
public class ViewDatePickerCellEditorPanel extends DatePickerCellEditorPanel
{
public ViewDatePickerCellEditorPanel(Application application)
{
super(application);
}

public void setData(Object data)
{
if (data instanceof ViewDataCellFormatter)
   {
   ViewDataCellFormatter formatter=(ViewDataCellFormatter) data;
   data=null;
   if (formatter.getViewDataCell() != null && formatter.getViewDataCell().getDataCell() != null
       && !formatter.getViewDataCell().getDataCell().isDateNull())
      data=formatter.getViewDataCell().getDataCell().getDate();
   }
super.setData(data);
}
}
