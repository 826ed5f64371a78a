package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Shows an element item as its description, optionally preceded by the masked item, for values
 * that are ElementItem objects or plain strings.
 */
public class ElementItemCellRenderer extends BaseTextFieldCellRenderer
{
    private boolean displayId;
    private Element element;
    
    public ElementItemCellRenderer(Application application, boolean displayId, Element element)
    {
        super(application);
        this.displayId = displayId;
        this.element = element;
    }
    
    /**
     * Returns the label showing the element item.
     * 
     * @param table the <code>JTable</code>
     * @param value the value to assign to the cell at <code>[row, column]</code>
     * @param isSelected true if cell is selected
     * @param hasFocus true if cell has focus
     * @param row the row of the cell to render
     * @param col the column of the cell to render
     * @return the label showing the element item
     */
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int col)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        
        // Cleared first so a value that is neither an ElementItem nor a String renders as a blank
        // cell instead of the base renderer's text.
        getLabel().setText(null);
        
        if (value instanceof ElementItem)
        {
            ElementItem elementItem = (ElementItem) value;
            getLabel().setText(!displayId ? elementItem.getDescription() : elementItem.getMaskedElementItem() + " " + elementItem.getDescription());
        }
        
        if (value instanceof String)
        {
            // A plain string is wrapped in an ElementItem for the element given at construction,
            // so both value kinds render in the same format.
            ElementItem elementItem = new ElementItem(element, value.toString());
            getLabel().setText(!displayId ? elementItem.getDescription() : elementItem.getMaskedElementItem() + " " + elementItem.getDescription());
        }
        
        return getLabel();
    }

}
