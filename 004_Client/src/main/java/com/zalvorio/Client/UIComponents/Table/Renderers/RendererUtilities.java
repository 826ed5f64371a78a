/*
 * Shared border and background rules for table cell renderers. The border depends on focus, on
 * whether the selection spans more than one cell, and on the row selection mode; outlines are
 * drawn in the preference color for selected cells. The background is white for editable cells and
 * a lock color, optionally alternating by row, for read-only ones.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

public class RendererUtilities
{
    public static Border setStandardRendererBorder(Application application, JComponent comp, 
                                                   JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int col)
    {
        // Outline color for selected cells
        Color selectedcellBorderColor = application.getPreferencesManager().getTableSelCellOutlineColor();
        
        ListSelectionModel rowModel = table.getSelectionModel();
        ListSelectionModel colModel = table.getColumnModel().getSelectionModel();
        // With no selection both min and max are -1, so an empty selection counts as a single
        // cell.
        int selFirstRow = rowModel.getMinSelectionIndex();
        int selLastRow  = rowModel.getMaxSelectionIndex();
        int selFirstCol = colModel.getMinSelectionIndex();
        int selLastCol  = colModel.getMaxSelectionIndex();
        boolean isMultiSelection = false;
        if ((selFirstRow != selLastRow) || (selFirstCol != selLastCol))
            isMultiSelection = true;

        // A focused cell in a single-cell selection gets a one-pixel outline on all sides plus one
        // pixel of left padding.
        if (hasFocus && !isMultiSelection)
        {
            // Get just the focused cell with a solid rectangle around
            comp.setBorder(null);
            Border compound = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(selectedcellBorderColor),
                BorderFactory.createEmptyBorder(0, 1, 0, 0));
            comp.setBorder(compound);
            return compound;
        }
        else if (isSelected && (table.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_INTERVAL_SELECTION))
        {
            // Only set the border on the first, last, and changed rows and cells
            comp.setBorder(null);

            int top    = 0;
            int left   = 0;
            int bottom = 0;
            int right  = 0;
            
            // Only edges on the outside of the selected block get a two-pixel line, so the block
            // looks outlined as one rectangle. Example: with rows 3 to 5 and columns 1 to 2
            // selected, cell (3,1) gets top and left lines and cell (4,2) only a right line.
            if (row == selFirstRow)
                top = 2;

            if (row == selLastRow)
                bottom = 2;

            if (col == selFirstCol)
                left = 2;

            if (col == selLastCol)
                right = 2;

            Border compound = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(top, left, bottom, right, selectedcellBorderColor),
                BorderFactory.createEmptyBorder(0, 1, 0, 0));
            comp.setBorder(compound);
            return compound;
        }
        else if (isSelected && (table.getSelectionModel().getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION))
        {
            // Without row selection, the component's border is left as it was and null is
            // returned.
            if (!table.getRowSelectionAllowed())
            {
                return null;
            }
            else
            {
                
                // Only set the border on the first, last, and changed rows and cells
                comp.setBorder(null);          
                
                int top    = 0;
                int left   = 0;
                int bottom = 0;
                int right  = 0;
                
                // Selected rows get one-pixel top and bottom lines, and the first and last
                // selected columns close the sides.
                if (rowModel.isSelectedIndex(row))
                {
                    top = 1;
                    bottom = 1;
                }
                
                if (col == selFirstCol)
                    left = 1;
                
                if (col == selLastCol)
                    right = 1;
                
                Border compound = BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(top, left, bottom, right, selectedcellBorderColor),
                    BorderFactory.createEmptyBorder(0, 1, 0, 0));
                comp.setBorder(compound);          
                return compound;
            }
        }
        else
        {
            // Plain padding for unselected cells
            Border border = BorderFactory.createEmptyBorder(1, 2, 1, 1);
            // Selected cells in single-selection mode without focus also land here and get only
            // padding.
            comp.setBorder(border);
            return border;
        }
    }
    
    public static Color setStandardRendererColor(Application application, JComponent comp, boolean altRowColor,
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col)
    {
        Color bk = Color.white;
        
        // Editable cells stay white; only read-only cells take the lock color and the alternate
        // row color.
        if (!table.isCellEditable(row, col))
        {
            bk = application.getPreferencesManager().getLockColor();

            // Get the alternate row color if applicable
            if (altRowColor)
            {
                // True only for even rows: row 4 gives 2.0 == 2 and row 5 gives 2.5 != 2, so even
                // read-only rows use the alternate lock color.
                if ((row / 2.0) == (row / 2))
                    bk = application.getPreferencesManager().getAltRowLockColor();
            }
        }
        

        // In a non-opaque table the component is made transparent instead, yet the chosen color is
        // still returned to callers.
        if (table.isOpaque())
            comp.setBackground(bk);
        else
            comp.setOpaque(false);

        return bk;
    }
}
