/*
 * Backs a three-column checklist for marking which other elements the selected element is related
 * to. setElement rebuilds the row list from the data model's viewable and non-viewable elements,
 * sorts it, and ticks the rows already in the element's relationship list. getValueAt serves an
 * icon, the element id and the tick state for each row. Ticking or unticking a box in setValueAt
 * edits both the element's relationship list and its dependency list, redraws the sub-component's
 * dependencies tree and marks the element dirty in the elements table.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementRelationshipsTableModel extends BaseTableModel {

    private ModelAdminDataModel dm;
    private Module module;
    private ElementsSubComponent elementSubComponent;
    private ImageIcon elementImage;

    /**
     * The element whose relationships are being edited; it is null while nothing is selected,
     * which disables the table and blocks edits.
     */
    private Element currentElement;

    /**
     * Holds one entry per element in the model and is rebuilt on each setElement call; row indexes
     * map straight onto it.
     */
    private Vector<ElementRelationship> availableElements = new Vector<ElementRelationship>();

    public ElementRelationshipsTableModel(Application app, ModelAdminDataModel dm,
            Module module, ElementsSubComponent elementSubComponent) {
        super(app);
        this.dm = dm;
        this.module = module;
        this.elementSubComponent = elementSubComponent;
        elementImage = app.getImage(UIConstants.ELEMENT_SMALL);
    }

    public void setElement(Element el) {
        // Disabling the table when el is null keeps isCellEditable false, so no edit can reach a
        // null currentElement.
        getBaseTable().setEnabled(el != null);

        currentElement = el;

        // The list is cleared even when el is null, so the table shows zero rows while no element
        // is selected.
        availableElements.removeAllElements();
        if (el != null) {
            for (Element e : dm.getElementSet().getElements()) {
                availableElements.addElement(new ElementRelationship(e));
            }
            for (Element e : dm.getElementSet().getNonViewableElements()) {
                availableElements.addElement(new ElementRelationship(e));
            }
            // Sorting happens before ticking, so rows follow the natural order of
            // ElementRelationship rather than the model's listing order.
            Collections.sort(availableElements);
            for (Element e : el.getElementRelationships()) {
                ElementRelationship er = new ElementRelationship(e);
                // indexOf matches by ElementRelationship equality, so the tick lands on the entry
                // already in the list rather than on the fresh wrapper.
                int i = availableElements.indexOf(er);
                if (i >= 0) {
                    er = availableElements.elementAt(i);
                }
                er.setRelated(true);
            }
        }

        // Fired after the rebuild so the view rereads both the rows and the row count.
        fireTableDataChanged();
    }

    // Format Controlling Methods
    public Class getColumnClass(int col)
    {
        // Column 0 is typed as an icon and column 2 as Boolean so the table can show a picture and
        // a checkbox instead of text.
        if (col == 0)
            return ImageIcon.class;
        if (col == 2)
            return Boolean.class;
        return super.getColumnClass(col);
    }

    public TableCellEditor getColumnEditor(int col)
    {
        switch (col)
        {
        case 2:
            // Column 2 is edited with a centred checkbox; every other column gets no editor, which
            // matches isCellEditable.
            JCheckBox cb = new JCheckBox();
            cb.setHorizontalAlignment(SwingConstants.CENTER);
            return (new DefaultCellEditor(cb));
        default:
            return null;
        }
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        if (col == 0)
            return null;
        if (col == 2)
            return new CheckBoxCellRenderer(getApplication());
        return super.getColumnRenderer(col);
    }

    // Main Table Structure Methods
    public int getColumnCount()
    {
        return 3;
    }
    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return 20;
        case 1:
            return 200;
        case 2:
            return 60;
        default:
            return -1;
        }
    }
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return getApplication().getLocalName(" ");
        case 1:
            return getApplication().getLocalName("Related\nElement");
        case 2:
            return getApplication().getLocalName(" ");
        default:
            return null;
        }
    }

    public int getRowCount()
    {
        // There are no padding rows: the row count equals the number of elements, so every row is
        // backed by an entry.
        return getPopulatedRowCount();
    }
    public int getPopulatedRowCount()
    {
        return availableElements.size();
    }

    /**
     * Rows are fixed by the element set, so insert, delete and append requests are all refused and
     * their handlers do nothing.
     */
    public boolean canInsertRowAbove(int row)
    {
        return false;
    }
    public boolean canInsertRowBelow(int row)
    {
        return false;
    }
    public boolean canDeleteRow(int row)
    {
        return false;
    }
    public boolean shouldAppend(int row, int col)
    {
        return false;
    }

    public void insertRowAbove(int row)
    {
    }
    public void insertRowBelow(int row)
    {
    }

    public void deleteRow(int row, boolean warning)
    {
    }
    public void appendRow(int row)
    {
    }
    public void checkRow(int row)
    {
        super.checkRow(row);
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if ((rowIndex < 0) || (rowIndex >= availableElements.size()))
            return null;
        ElementRelationship er = availableElements.elementAt(rowIndex);

        if (columnIndex == 0)
        {
            // Every row shares the same small element icon.
            return elementImage;
        }
        else if (columnIndex == 1)
        {
            return er.getElement().getElementId();
        }
        else if (columnIndex == 2)
        {
            return er.isRelated();
        }
        else
        {
            return null;
        }
    }
    public void setValueAt(Object value, int rowIndex, int colIndex)
    {
        // Only a Boolean written into the checkbox column changes anything; any other write is
        // ignored.
        if ((colIndex != 2) || !(value instanceof Boolean))
            return;

        if ((rowIndex < 0) || (rowIndex >= availableElements.size()))
            return;

        ElementRelationship er = availableElements.elementAt(rowIndex);
        Element e = er.getElement();

        if (currentElement == null)
            return;

        boolean isRelated = ((Boolean) value).booleanValue();
        er.setRelated(isRelated);
        // The dependency mirrors the relationship, with type "Element" keyed by the related
        // element's id, so one value serves for both removal and addition.
        Dependency df = new Dependency(0, "Element", e.getElementId(), false);

        if (!isRelated)
        {
            currentElement.getElementRelationships().removeElement(e);
            currentElement.getDependencies().removeElement(df);
            elementSubComponent.getDependenciesTree().redrawTree();
        }
        else
        {
            // Ticking an element that is already in the list adds nothing, so neither the
            // relationship nor its dependency is duplicated.
            int i = currentElement.getElementRelationships().indexOf(e);
            if (i < 0)
            {
                currentElement.getElementRelationships().addElement(e);
                // Re-sorted after each addition so the element's relationship list stays in order.
                Collections.sort(currentElement.getElementRelationships());
                currentElement.getDependencies().addElement(df);
                elementSubComponent.getDependenciesTree().redrawTree();
            }
        }

        // Runs for every accepted write, including a tick on an element that is already related,
        // so the element is flagged dirty either way.
        elementSubComponent.getElementsTableModel().setDirty(currentElement);
    }

    public Object getRowObject(int rowIndex)
    {
        return null;
    }

    public boolean isColumnSortable(int col)
    {
        return false;
    }
    public void sortColumn(int col)
    {
    }

    public boolean isCellEditable(int row, int col)
    {
        if (col != 2)
            return false;
        if (!isEnabled())
            return false;
        // Once the column and the table's enabled state pass, the sub-component decides whether
        // the current element may be edited.
        return elementSubComponent.isCurrentElementEditable();
    }

}
