/*
 * Read-only table model with three columns: an icon, the item code (masked when the element
 * requires it), and the description. The row count is padded to at least 15, and padding rows
 * return null for every cell. Editing, sorting, and the row insert, delete and append hooks all do
 * nothing or return false. The code column's width comes from the element's maximum length, and
 * the description column takes what is left of 280 pixels.
 */
package com.zalvorio.Client.Modules.UIShared.RangeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.ListRenderer;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Interfaces.RangeItem;

import java.awt.Font;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class RangeListTableModel extends BaseTableModel
{
    private RangeElement             rangeElement;
    /**
     * The same vector the owning RangeListPanel uses for its index lookups; setRangeItems replaces
     * only this reference.
     */
    private Vector<? extends RangeItem>      rangeItems;
    private ImageIcon                displayIcon;

    public RangeListTableModel (Application application, RangeElement rangeElement, Vector<? extends RangeItem> rangeItems, ImageIcon displayIcon)
    {
        super (application);

        this.rangeElement = rangeElement;
        this.rangeItems = rangeItems;
        this.displayIcon = displayIcon;
    }

    public Class getColumnClass (int col)
    {
        if (col == 0)
            return ImageIcon.class;

        return super.getColumnClass (col);
    }
    
    public TableCellEditor getColumnEditor (int col)
    {
        return null;
    }
    
    /**
     * Each call creates a new ListRenderer, and every column gets the same kind of renderer.
     */
    public TableCellRenderer getColumnRenderer (int col)
    {
        ListRenderer cr = new ListRenderer (getApplication ());
        return cr;
    }
    
    public int getColumnCount ()
    {
        return 3;
    }

    /**
     * Column 1 is sized for one character more than the element's maximum length, and the mask is
     * taken into account. Column 2 gets the rest of 280 pixels. Example: if column 1 needs 100,
     * column 2 gets 180. Any other index returns -1.
     */
    public int getPreferredColumnWidth (int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
            {
                return 20;
            }
            case 1:
            {
                int maxWidth = rangeElement.getMaxLength ();
                Font font = Application.getStandardFont ();
                return CommonUtilitiesClient.getDisplayWidthForMaskedString (maxWidth+1, font, rangeElement.isMasked (), rangeElement.getMask ());
            }
            case 2:
            {
                return 280 - getPreferredColumnWidth (1);
            }
        }
        return -1;
    }
    
    public String getColumnName (int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                // The icon column's header is the localized single space, so it appears blank.
                return getApplication ().getLocalName (" ");
            case 1:
                // The code column's header is the element id itself and is not localized.
                return rangeElement.getElementId ();
            case 2:
                return getApplication ().getLocalName ("Description");
        }
        return null;
    }
    
    /**
     * Pads the table to at least 15 rows. Example: 4 items give 15 rows, with rows 4 to 14 empty;
     * 20 items give 20 rows.
     */
    public int getRowCount ()
    {
        return Math.max (getPopulatedRowCount (), 15);
    }

    public int getPopulatedRowCount ()
    {
        return rangeItems.size ();
    }
    
    public Object getValueAt (int rowIndex, int columnIndex)
    {
        // This guard is what makes the padding rows render empty.
        if (rowIndex < 0 || rowIndex >= rangeItems.size ())
            return null;

        RangeItem item = (RangeItem) rangeItems.elementAt (rowIndex);
        switch (columnIndex)
        {
            case 0:
                return displayIcon;
            case 1:
                // Masking changes only the displayed text; RangeListPanel.getRange reads the raw
                // item from the vector.
                if (!rangeElement.isMasked ())
                    return item.getItem ();
                return rangeElement.getMaskedItem (item.getItem ());
            case 2:
                return item.getDescription ();
        }
        return null;
    }
    
    public boolean isCellEditable (int row, int col)
    {
        return false;
    }
    
    public Object getRowObject (int rowIndex)
    {
        return null;
    }
    
    public boolean isColumnSortable (int col)
    {
        return false;
    }
    
    public void sortColumn (int col)
    {
        
    }
    
    public void setValueAt (Object value, int rowIndex, int colIndex)
    {
        
    }
    
    public boolean canInsertRowAbove (int row)
    {
        return false;
    }
    
    public boolean canInsertRowBelow (int row)
    {
        return false;
    }
    
    public boolean canDeleteRow (int row)
    {
        return false;
    }
    
    public void insertRowAbove (int row)
    {
        
    }
    
    public void insertRowBelow (int row)
    {
        
    }
    
    public void deleteRow (int row, boolean warning)
    {
        
    }
    
    public boolean shouldAppend (int row, int col)
    {
        return false;
    }
    
    public void appendRow (int row)
    {
        
    }
    
    public void checkRow (int row)
    {
        super.checkRow (row);
    }
    
    /**
     * The table is not notified here; RangeListPanel.setRangeItems fires the change after calling
     * this.
     */
    public void setRangeItems (Vector<RangeItem> rangeItems)
    {
        this.rangeItems = rangeItems;
    }
}
