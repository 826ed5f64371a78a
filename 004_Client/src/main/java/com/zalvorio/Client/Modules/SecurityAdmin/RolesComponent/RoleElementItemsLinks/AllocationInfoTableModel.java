/*
 * Lists the element items of one element in two columns, masked item and description, keeping only
 * one side of a split. With allocated true the table keeps items that have at least one role
 * security entry; with false it keeps items that have none. setElement rebuilds the row list and
 * fires a table-changed event. Each cell comes back as a text formatter, which a report-view
 * renderer with 20-pixel rows draws.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;

public class AllocationInfoTableModel extends BaseTableModelStatic{

  private Element element;
  private List<ElementItem> relatedItems = new ArrayList<ElementItem>();
  private SecurityAdminDataModel dm;
  /**
   * Fixed at construction; it decides which half of an element's items setElement keeps.
   */
  private boolean allocated;

  public AllocationInfoTableModel(Application application, SecurityAdminDataModel dm, boolean allocated) {
    super(application);
    this.dm = dm;
    this.allocated = allocated;
  }

  @Override
  public TableCellRenderer getColumnRenderer(int columnIndex) {
    // A fresh renderer is built on every call, and it is the same kind for every column.
    ReportViewCellRenderer renderer = new ReportViewCellRenderer();
    renderer.setStdRowHeight(20);

    return renderer;
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public int getPreferredColumnWidth(int columnIndex) {

    if (columnIndex==0) return 90;
    if (columnIndex==1) return 195;
    return -1;
  }

  public String getColumnName(int columnIndex) {
    if (columnIndex==0) return getApplication().getLocalName("Element Item");
    if (columnIndex==1) return getApplication().getLocalName("Description");
    return null;
  }

  public int getRowCount() {
    // Row count equals the populated count, so the table shows no blank padding rows.
    return getPopulatedRowCount();
  }

  public int getPopulatedRowCount() {
    return relatedItems.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    ReportCellFormatter formatter = new ReportCellFormatter();

    ElementItem ei = getElementItem(rowIndex);
    // An out-of-range row gets an empty formatter rather than null, so the renderer still receives
    // a formatter.
    if (ei == null) return formatter;

    if (columnIndex==0) formatter.setText(ei.getMaskedItem());
    if (columnIndex==1) formatter.setText(ei.getDescription());
    return formatter;
  }

  @Override
  public Object getRowObject(int rowNo) {
    ElementItem ei = getElementItem(rowNo);
    return ei;
  }

  public ElementItem getElementItem(int rowIndex) {
    // Negative or past-end indexes give null, so getRowObject returns null for them too.
    if (rowIndex >= 0 && rowIndex < relatedItems.size())
     return relatedItems.get(rowIndex);
    return null;
  }

  public void setElement(Element element) {
    this.element = element;
    // The list is cleared before refilling so rows from an earlier element do not linger. Example:
    // for an element with three items, two of them carrying role security entries, an allocated
    // model shows 2 rows and an unallocated one shows 1.
    relatedItems.clear();
    for (ElementItem ei:element.getElementItems()) {
      if (allocated && ei.getRoleSecurity().size() > 0) relatedItems.add(ei);
      if (!allocated && ei.getRoleSecurity().size() == 0) relatedItems.add(ei);
    }
    fireTableDataChanged();
  }


}
