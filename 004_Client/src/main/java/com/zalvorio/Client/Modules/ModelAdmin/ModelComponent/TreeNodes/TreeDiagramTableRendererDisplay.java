package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.TableRendererDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * A {@link TableRendererDisplay} class for the indented node names.
 * 
 */
public class TreeDiagramTableRendererDisplay implements TableRendererDisplay, ConvertStringArray
{
  private ImageIcon treeImage;
  private ImageIcon elementImage;
  private TreeNode treeNode;

  private int[] widths;

  /**
   * Constructor
   */
  public TreeDiagramTableRendererDisplay(Application application, TreeNode treeNode)
  {
    this.treeNode = treeNode;
    // The icons are looked up by numeric index from the application on every construction, and
    // getValueAt builds one of these for each paint of a cell.
    treeImage = application.getImage(UIConstants.TREE_REGULAR_NODE);
    elementImage = application.getImage(UIConstants.ELEMENT_SMALL);
  }

  public void setWidths(int[] widths)
  {
    // The array is stored by reference; the table model passes its shared maxWidths here, so later
    // changes to that array reach this display.
    this.widths = widths;
  }

  /**
   * Get the tooltip - none
   * 
   * @param table
   *          the JTable
   * @param value
   *          the value to display at the specified cell
   * @param isSelected
   *          whether the cell is selected
   * @param hasFocus
   *          whether the cell currently has focus
   * @param row
   *          the cell row
   * @param col
   *          the cell col
   * @return null always
   */
  public String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
  {
    return null;
  }

  /**
   * Get the ICON to display - the element icon for element items, otherwise the tree icon
   * 
   * @param table
   *          the JTable
   * @param value
   *          the value to display at the specified cell
   * @param isSelected
   *          whether the cell is selected
   * @param hasFocus
   *          whether the cell currently has focus
   * @param row
   *          the cell row
   * @param col
   *          the cell col
   * @return the icon
   */
  public ImageIcon getIcon(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
  {
    if (treeNode.isElementItem())
    {
      return elementImage;
    }
    else
    {
      // tree or node
      return treeImage;
    }
  }

  /**
   * Get the ForeGround Color to display - (null by default)
   * 
   * @param table
   *          the JTable
   * @param value
   *          the value to display at the specified cell
   * @param isSelected
   *          whether the cell is selected
   * @param hasFocus
   *          whether the cell currently has focus
   * @param row
   *          the cell row
   * @param col
   *          the cell col
   * @return null
   */
  public Color getForegroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
  {
    return null;
  }

  /**
   * Get the Font to display - the default
   * 
   * @param table
   *          the JTable
   * @param value
   *          the value to display at the specified cell
   * @param isSelected
   *          whether the cell is selected
   * @param hasFocus
   *          whether the cell currently has focus
   * @param row
   *          the cell row
   * @param col
   *          the cell col
   * @return null
   */
  public Font getFont(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
  {
    return null;
  }

  /**
   * Get the cell widths for this cell
   * 
   * @return the widths set for this cell
   */
  public int[] getCellWidths(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
  {
    return widths;
  }

  /**
   * Get the Background Color to display
   * 
   * @param table
   *          the JTable
   * @param value
   *          the value to display at the specified cell
   * @param isSelected
   *          whether the cell is selected
   * @param hasFocus
   *          whether the cell currently has focus
   * @param row
   *          the cell row
   * @param col
   *          the cell col
   * @return null - the default background color
   */
  public Color getBackgroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
  {
    return null;
  }

  /**
   * Get the cell data to display BY CONVERTING THIS OBJECT DIRECTLY TO AN ARRAY OF STRINGS
   * 
   * @return the value to display at the specified cell converted to a string array
   * @see com.zalvorio.ClientServer.Interfaces.ConvertStringArray#toStringArray()
   */
  public String[] toStringArray()
  {
    // Row text segments come straight from the tree node, one string per renderer segment.
    return treeNode.toStringArray();
  }

  /**
   * Get the treenode (used by the cell renderer)
   * 
   * @return the treenode
   */
  public TreeNode getTreeNode()
  {
    return treeNode;
  }

}
