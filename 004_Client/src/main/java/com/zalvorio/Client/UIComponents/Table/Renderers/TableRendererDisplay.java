package com.zalvorio.Client.UIComponents.Table.Renderers;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * Interface to define renderer display values.
 */
public interface TableRendererDisplay
{
    /**
     * Return an icon to use
     * @param table - the table
     * @param value - the value to be rendered
     * @param isSelected - if the cell is selected
     * @param hasFocus - if the cell has focus
     * @param row - the row number
     * @param col - the column number
     * @return Icon
     */
    public ImageIcon getIcon(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col);

    /**
     * Return font to use
     * @param table - the table
     * @param value - the value to be rendered
     * @param isSelected - if the cell is selected
     * @param hasFocus - if the cell has focus
     * @param row - the row number
     * @param col - the column number
     * @return Font
     */
    public Font getFont(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col);

    /**
     * Return color to use for foreground
     * @param table - the table
     * @param value - the value to be rendered
     * @param isSelected - if the cell is selected
     * @param hasFocus - if the cell has focus
     * @param row - the row number
     * @param col - the column number
     * @return Color
     */
    public Color getForegroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col);

    /**
     * Return color to use for background
     * @param table - the table
     * @param value - the value to be rendered
     * @param isSelected - if the cell is selected
     * @param hasFocus - if the cell has focus
     * @param row - the row number
     * @param col - the column number
     * @return Color
     */
    public Color getBackgroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col);

    /**
     * Return tooltip text to use
     * @param table - the table
     * @param value - the value to be rendered
     * @param isSelected - if the cell is selected
     * @param hasFocus - if the cell has focus
     * @param row - the row number
     * @param col - the column number
     * @return String
     */
    public String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col);

    /**
     * Return the cell width as an array of integers representing the cell widths.
     * @param table - the table
     * @param value - the value to be rendered
     * @param isSelected - if the cell is selected
     * @param hasFocus - if the cell has focus
     * @param row - the row number
     * @param col - the column number
     * @return int[] with the cell dimensions as preferred width, minimum width, maximum width - or null to
     *  let the normal column mechanism do its thing.
     */
    public int[] getCellWidths(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col);
}
