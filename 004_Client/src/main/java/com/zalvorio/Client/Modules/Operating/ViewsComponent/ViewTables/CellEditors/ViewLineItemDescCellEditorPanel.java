package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;

/**
 * Dialog panel for editing the description of a line item row. The edited value is the text.
 */
public class ViewLineItemDescCellEditorPanel extends ViewStandardTextCellEditorPanel
{
public ViewLineItemDescCellEditorPanel(Application application)
{
super(application);
}

public void setData(Object data)
{
if (data instanceof ViewDataCellFormatter)
   {
   ViewDataCellFormatter formatter=(ViewDataCellFormatter) data;
   super.setData(formatter.getViewDataRow() == null ? null : formatter.getViewDataRow().getDescription());
   getTextArea().setFont(formatter.getFontAndColor().getFont());
   return;
   }
super.setData(data);
}

public String getToolTip()
{
return getApplication().getLocalName("Enter description");
}
}
