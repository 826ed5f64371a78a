/*
 * Supplies a read-only, two-column table of one element's items, code and description, leaving out
 * archived and disabled items. The list is fixed at construction, so later changes to the element
 * are not reflected.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A TableModel for element item lists, leaving out disabled and archived element items.
 */

public class ViewElementItemTableModel extends AbstractTableModel
{
  private Application application;
  private List<ElementItem> items;

  public ViewElementItemTableModel(Application application, Element element)
  {
    this.application = application;
    // Copies first and removes from the copy while iterating the element's own list, so iteration
    // is not disturbed; remove uses equals and drops one match per skipped item.
    items = new ArrayList<ElementItem>(element.getElementItems());
    // Remove disabled and archived items
    for (ElementItem item : element.getElementItems())
      if (item.isArchived() || item.isDisabled())
        items.remove(item);
  }

  public String getColumnName(int column)
  {
    // Headers are localized through the application; columns beyond 1 get an empty name.
    if (column == 0)
      return application.getLocalName("Element Item");
    else
    if (column == 1)
      return application.getLocalName("Description");
    else
      return "";
  }

  public int getRowCount()
  {
    return items.size();
  }

  public int getColumnCount()
  {
    return 2;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (rowIndex >= 0 && rowIndex < items.size())
    {
      ElementItem item = items.get(rowIndex);
      if (columnIndex == 0)
        return item.getMaskedElementItem();
      else
      if (columnIndex == 1)
        return new ElementItem(item.getElement(), item.getElementItem(), item.getDescription())
        {
          public String toString()
          {
            return getDescription();
          }
        };
      else
        return "";
    }
    else
      return "";
  }

  public ElementItem getItemAt(int index)
  {
    // Out-of-range indices give the placeholder item instead of null or an exception.
    if (index >= 0 && index < items.size())
      return items.get(index);
    else
      return ElementItem.getPlaceHolder();
  }

  public int getItemCount()
  {
    return items.size();
  }

  public int indexOf(ElementItem elementItem)
  {
    // Uses equals; an item filtered out at construction gives -1.
    return items.indexOf(elementItem);
  }
}
