/*
 * Shows the Format column of the cell rule table. Integer action codes 5, 6 and 7 are drawn as
 * centred icons on a single reused label. Anything else goes to the font-and-colour renderer it
 * extends.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCells;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.FontAndColorCellRenderer;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportCellRenderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ReportCellFormatCellRenderer extends FontAndColorCellRenderer
{
    /**
     * Icons looked up once in the constructor; index 0 serves code 5, index 1 code 6 and index 2
     * code 7.
     */
    private ImageIcon[]				images;
    /**
     * One label is shared by every Integer cell this renderer paints, so each call must reset its
     * icon and colours before returning it.
     */
    private JLabel 				label;

    public ReportCellFormatCellRenderer(Application application)
    {
        super(application);

        label = new JLabel();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setOpaque(true);

        float scale = 100.0f;
        images = new ImageIcon[3];
        // The lookup order is deliberate: images[1] takes getImage(2) and images[2] takes
        // getImage(1), so code 6 shows image 2 and code 7 shows image 1.
        images[0] = ReportCellRenderer.getImage(0);
        images[1] = ReportCellRenderer.getImage(2);
        images[2] = ReportCellRenderer.getImage(1);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // Nulls, FontAndColor values and any other non-Integer value are painted by the
        // superclass. Only Integer codes reach the label below.
        if (value == null || value instanceof FontAndColor || !(value instanceof Integer)) 
            return(super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col));
        
        // Get the image/value and set them as required.
        
        label.setIcon(null);
        if (value instanceof Integer) 
        {
            int type = ((Integer) value).intValue();
            switch(type)
            {
                case 5:
                    label.setIcon(images[0]);
                    break;
                case 6:
                    label.setIcon(images[1]);
                    break;
                case 7:
                    label.setIcon(images[2]);
                    break;
            }
        }
        
        // Border and background follow the standard table look, including alternate row colour,
        // selection and focus, so icon cells match the other columns.
        setStandardRendererBorder(getApplication(),label, table, value, isSelected, hasFocus, row, col);
        setStandardRendererColor(getApplication(), label, isAltRowColor(), table, value, isSelected, hasFocus, row, col);
        
        // Greys the icon when the whole table is disabled.
        label.setEnabled(table.isEnabled());
        
        return(label);
    }
}
