/*
 * Table model that lists, for the current element's relationships, one row per related element: an
 * icon, the related element, and the item of the chosen element item that belongs to it. Rows
 * follow the order of getElementRelationships, and the column 2 editor and renderer are built per
 * row in that same order, so row n gets a combo of row n's element's items. setElementItem chooses
 * which item the rows describe; editing column 2 swaps the matching relationship on that item and
 * marks it and the module dirty. Rows can't be inserted, deleted or sorted.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.MultiSegmentCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.VariableRowRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.Font;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementItemRelationshipsTableModel extends BaseTableModel {
  private ModelAdminDataModel dm;
  private Module module;
  private ElementItemsSubComponent elementItemsSubComponent;
  private ImageIcon elementImage;
  /**
   * Taken once from the data model in the constructor; the rows follow its relationships.
   */
  private Element element;
  /**
   * Recorded as the last updater in setDirty.
   */
  private User sessionUser;
  /**
   * Null until setElementItem is called; while null the table is disabled and column 2 shows and
   * accepts nothing.
   */
  private ElementItem elementItem = null;

  public ElementItemRelationshipsTableModel(Application application, ModelAdminDataModel dm, Module module, ElementItemsSubComponent elementItemsSubComponent) {
    super(application);
    this.dm = dm;
    this.module = module;
    this.elementItemsSubComponent = elementItemsSubComponent;
    elementImage = application.getImage(UIConstants.ELEMENT_SMALL);
    sessionUser = getApplication().getSessionManager().getSession().getUser();
    element = dm.getElementForItems();
  }

  public Class getColumnClass(int col) {
    if (col == 0) return ImageIcon.class;
    else return super.getColumnClass(col);
  }

  /**
   * Pixel width for a value of the element, from its max length, the standard font and its mask
   * when masked; used as the first segment width in column 2.
   */
  public int getDisplayWidthElementItem(Element wElement) {
    int maxWidth = wElement.getMaxLength();
    Font font = Application.getStandardFont();
    return CommonUtilitiesClient.getDisplayWidthForMaskedString(maxWidth, font, wElement.isMasked(), wElement.getMask());
  }

  /**
   * Only column 2 gets an editor: a VariableRowEditor holding one combo per row that lists the
   * related element's items, drawn as the masked value then a 50-pixel second segment.
   */
  public TableCellEditor getColumnEditor(int col) {
    switch (col) {
      case 2:
        VariableRowEditor ve = new VariableRowEditor(getBaseTable());
        int row = 0;

        for (Element e : getElement().getElementRelationships()) {
          int[] widths = new int[2];
          widths[0] = getDisplayWidthElementItem(e);
          widths[1] = 50;

          JComboBox cb = ComponentFactory.createFixedSizeComboBox(20, 20, e.getElementItems());
          cb.setRenderer(new MultiSegmentComboBoxRenderer(getApplication(), widths, cb));
          cb.setMaximumRowCount(15);

          ve.setEditorAt(row, new DefaultCellEditor(cb));
          row++;
        }

        return ve;
      default:
        return null;
    }
  }

  public TableCellRenderer getColumnRenderer(int col) {
    if (col == 0) return null;

    if (col == 2) {
      // One renderer per row, matching the editor, but with a second segment width of 5000.
      VariableRowRenderer vr = new VariableRowRenderer();
      int row = 0;

      for (Element e : getElement().getElementRelationships()) {
        int[] widths = new int[2];
        widths[0] = getDisplayWidthElementItem(e);
        widths[1] = 5000;

        vr.add(row, new MultiSegmentCellRenderer(getApplication(), widths, false));
        row++;
      }

      return vr;
    } else return super.getColumnRenderer(col);
  }

  public int getColumnCount() {
    return 3;
  }

  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return 20;
      case 1:
        return 150;
      case 2:
        return 325;
      default:
        // -1 for any other index, since only three columns exist.
        return -1;
    }
  }

  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return getApplication().getLocalName(" ");
      case 1:
        return getApplication().getLocalName("Related\nElement");
      case 2:
        return getApplication().getLocalName("Related\nElement Item");
      default:
        return null;
    }
  }

  public int getRowCount() {
    return getPopulatedRowCount();
  }

  public int getPopulatedRowCount() {
    return getElement().getElementRelationships().size();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // Out-of-range rows yield null.
    if (rowIndex < 0 || rowIndex >= getPopulatedRowCount()) return null;
    Element xelement = getElement().getElementRelationships().elementAt(rowIndex);

    if (columnIndex == 0) return elementImage;
    else if (columnIndex == 1) return xelement;
    else if (columnIndex == 2 && getElementItem() != null) {
      Vector<ElementItem> rels = getElementItem().getElementItemRelationships();
      for (ElementItem ei : rels) {
        if (ei.getElement().equals(xelement)) return ei;
      }
    }

    return null;
  }

  /**
   * Editable only in column 2, when the table is enabled, an item is set, the row's related
   * element has items to choose from, and the sub-component allows editing the current item.
   */
  public boolean isCellEditable(int row, int col) {
    if (col != 2) return false;
    if (!isEnabled()) return false;
    if (getElementItem() == null) return false;
    if (getElement().getElementRelationships().elementAt(row).getElementItems().size() == 0) return false;

    return elementItemsSubComponent.isCurrentElementItemEditable();
  }

  /**
   * Ignores anything but a non-null ElementItem in column 2. The first existing relationship for
   * the same element is removed and the new one appended, so a related element keeps one entry.
   */
  public void setValueAt(Object value, int rowIndex, int colIndex) {
    if (colIndex != 2) return;
    if (value == null) return;
    if (!(value instanceof ElementItem)) return;

    ElementItem rel = (ElementItem) value;

    Vector<ElementItem> rels = getElementItem().getElementItemRelationships();
    if (rels == null) return;

    for (ElementItem ei : rels) {
      if (ei.getElement().equals(rel.getElement())) {
        rels.removeElement(ei);
        break;
      }
    }

    rels.addElement(rel);
    // The chosen item's element is replaced with a stripped clone after it is added; the list
    // holds the same object, so it sees the change.
    rel.setElement(rel.getElement().cloneStripped());
    setDirty(getElementItem());
    getElementItem().setElementRelationshipsChanged(true);
  }

  /**
   * The rows mirror the element's relationships, so structural changes are refused and the
   * matching methods below do nothing.
   */
  public boolean canInsertRowAbove(int row) {
    return false;
  }

  public boolean canInsertRowBelow(int row) {
    return false;
  }

  public boolean canDeleteRow(int row) {
    return false;
  }

  public boolean shouldAppend(int row, int col) {
    return false;
  }

  public void checkRow(int row) {
    super.checkRow(row);
  }

  public void insertRowAbove(int row) {
  }

  public void insertRowBelow(int row) {
  }

  public void deleteRow(int row, boolean warning) {
  }

  public void appendRow(int row) {
  }

  public Object getRowObject(int rowIndex) {
    return null;
  }

  public boolean isColumnSortable(int col) {
    return false;
  }

  public void sortColumn(int col) {
  }

  public Element getElement() {
    return element;
  }

  public ElementItem getElementItem() {
    return elementItem;
  }

  /**
   * A null item disables the table. Any running cell edit is ended and all rows are redrawn for
   * the new item.
   */
  public void setElementItem(ElementItem elementItem) {
    getBaseTable().setEnabled(elementItem != null);
    this.elementItem = elementItem;
    getBaseTable().endEdit();
    fireTableDataChanged();
  }

  /**
   * Ignores null. Stamps the item as changed with the current time and session user, then raises
   * the module and data model dirty flags.
   */
  public void setDirty(ElementItem ei) {
    if (ei == null) return;

    ei.setChanged(true);
    ei.setWhenLastUpdated(new Date());
    ei.setWhoLastUpdated(sessionUser);
    module.setIsDirty(true);
    dm.setElementItemsDirty(true);
  }
}
