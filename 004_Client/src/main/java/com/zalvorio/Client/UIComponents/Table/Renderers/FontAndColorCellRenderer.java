package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.General.FontAndColor;

import java.awt.Component;

import javax.swing.JTable;

public class FontAndColorCellRenderer extends BaseTextFieldCellRenderer
{
    public FontAndColorCellRenderer(Application application)
    {
        super(application);
    }
    
    /**
     * Returns the component showing a sample of the font and colors.
     * 
     * @param table the <code>JTable</code>
     * @param value the value to assign to the cell at <code>[row, column]</code>
     * @param isSelected true if cell is selected
     * @param hasFocus true if cell has focus
     * @param row the row of the cell to render
     * @param col the column of the cell to render
     * @return the component showing a sample of the font and colors
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // The base renderer is given an empty string so the raw value's text never shows; only the
        // sample text below is drawn.
        Component c = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        
        if ((value != null) && (value instanceof FontAndColor))
        {
            FontAndColor fc = (FontAndColor) value;
            // The sample text is drawn in the stored font and colors, so the cell previews how
            // that setting looks.
            getLabel().setText(getApplication().getLocalName("AaBbCc")); 
            getLabel().setFont(fc.getFont());
            getLabel().setBackground(fc.getBackgroundColor());
            getLabel().setForeground(fc.getTextColor());
            return getLabel();
        }
        
        // Any value that is not a FontAndColor gets the base renderer's component with empty text.
        return c;
    }
}
