package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;

import java.awt.Font;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class enables us to print using the normal table printing mechanism from the {@link BaseTable}
 */
@SuppressWarnings("serial")
public class TreeDiagramPrinter extends BaseTableModel
{

  /**
   * The items to print
   */
  @SuppressWarnings("rawtypes")
  private Vector<TreeNodeContainer> nodes = new Vector<TreeNodeContainer>();

  private Font stdPrintFont;
  private Font stdPrintFontBold;

  @SuppressWarnings("rawtypes")
  public TreeDiagramPrinter(Application application)
  {
    super(application);
    // The table is created for its side effect of binding itself to this model; getBaseTable
    // relies on that binding, so print would have no table without this line.
    new BaseTable(this);
  }

  /**
   * Print the items passed in
   * 
   * @param printerAttr
   *          the printer attributes
   * @param tree
   *          the tree being printed
   * @param treeDiagram
   *          the actual tree diagram to print
   * @param element
   *          the selected element
   */
  public void print(PrintRequestAttributeSet printerAttr, Tree tree, TreeDiagram treeDiagram, Element element) throws Exception
  {
    // The wait cursor and message bar are only reset at the end of print, so any exception thrown
    // between here and there leaves them in the busy state.
    getApplication().setCursorWait();
    getApplication().setMessageBarMessage("Preparing to print...");

    // Build all the nodes in order
    buildNodes(treeDiagram);

    // setup printing fonts
    stdPrintFont = CommonUtilitiesClient.convertFont(Application.getStandardFont());
    // The fonts must be set before the table paints, because getCellWidths measures element and
    // node id widths with these fields and they stay null until print runs.
    stdPrintFontBold = CommonUtilitiesClient.convertFont(Application.getStandardFontBold());

    // draw grid lines
    getBaseTable().setShowGrid(true);
    // A fixed row height keeps every printed row the same size whatever the indent or icon of the
    // node.
    getBaseTable().setRowHeight(18);

    // Build the table display
    BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), getBaseTable());
    assembly.removeRowSelectionIndicator();
    assembly.removeToolBar();
    // The assembly is placed in an undisplayed window and packed so the table gets a realized size
    // and layout before printing.
    JWindow window = new JWindow();
    window.getContentPane().add(assembly);
    window.pack();

    //
    // header shows tree, element and date; footer shows the page number
    //
    String hs = getApplication().getLocalName("Tree") + ": " + tree.getTreeId() + "   " + getApplication().getLocalName("Element")
        + ": " + element.getElementId() + "   " + getApplication().getLocalName("Date") + ": "
        + DateFormat.getDateInstance(DateFormat.SHORT, getApplication().getLocaleManager().getLocale()).format(new Date());
    // The header text is a MessageFormat pattern, so a local name or id containing braces or
    // single quotes would be read as pattern syntax rather than printed as is.
    MessageFormat hdr = new MessageFormat(hs);
    // The {0} placeholder is filled with the page number by JTable.print.
    MessageFormat ftr = new MessageFormat(getApplication().getLocalName("Page No") + ":" + " {0}");

    getApplication().setMessageBarMessage("Printing...");

    //
    // Print the table
    //
    getBaseTable().print(JTable.PrintMode.FIT_WIDTH, hdr, ftr, true, printerAttr, true);

    //
    // close window
    //
    window.dispose();

    //
    // tell user we are done
    //
    getApplication().setCursorDefault();
    // Restores the message bar after printing, pairing with the messages set above.
    getApplication().setMessageBarReset();
  }

  /**
   * Build the nodes to print
   * 
   * @param treeDiagram
   */
  public void buildNodes(TreeDiagram treeDiagram)
  {
    @SuppressWarnings("unchecked")
    TreeNodeContainer node = (TreeNodeContainer) treeDiagram.getTreeModel().getRoot();
    // The root itself is skipped: the loop advances once before the first add, so only nodes after
    // the root in the walk order become rows, and a root with no successors prints an empty table.
    for (node = node.getNextNodeAll(); node != null; node = node.getNextNodeAll())
    {
      // Rows are only ever appended here, so calling this twice on the same printer would list
      // every node twice; print relies on a fresh instance for each job.
      nodes.addElement(node);
    }

    fireTableDataChanged();
  }

  /**
   * Returns ImageIcon.class if the column is 0 otherwise uses superclass method
   * 
   * @param col
   *          the column to get the class for (0,1,2 etc)
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnClass(int col)
   */
  @SuppressWarnings("unchecked")
  public Class getColumnClass(int col)
  {
    if (col == 0)
    {
      return ImageIcon.class;
    }
    else
    {
      return super.getColumnClass(col);
    }
  }

  /**
   * Get the column editor - none required
   * 
   * @return null always
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnEditor(int)
   */
  public TableCellEditor getColumnEditor(int col)
  {
    return null;
  }

  /**
   * Get a TreeDiagramTableRendererIndented Renderer for the sections
   * 
   * @return a TreeDiagramTableRendererIndented object if column is 0, otherwise null
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnRenderer(int)
   */
  public TableCellRenderer getColumnRenderer(int col)
  {
    if (col == 0)
    {
      // indented node
      int[] mw =
      { 100, 500 };
      // The two default segment widths here, 100 then 500, are the fallback the renderer uses
      // whenever a row supplies widths of a different length.
      TreeDiagramTableRendererIndented cr = new TreeDiagramTableRendererIndented(getApplication(), mw);
      cr.setNoBorder(true);
      return cr;
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the number of columns - just one column for a tree node
   * 
   * @return 1
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnCount()
   */
  public int getColumnCount()
  {
    return 1;
  }

  /**
   * Return the preferred column width for the specified column - fixed at 550
   * 
   * @param columnIndex
   *          the column to get the preferred width for (0,1,2, etc)
   * @return the preferred column width
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getPreferredColumnWidth(int)
   */
  public int getPreferredColumnWidth(int columnIndex)
  {
    switch (columnIndex)
    {
    case 0:
      // Matches the 50 plus 500 segment budget of the default renderer widths.
      return 550;
    default:
      return -1;
    }
  }

  /**
   * Return the column name for the specified column - always "Element Items / Nodes"
   * 
   * @param columnIndex
   *          the column to get the name for
   * @return the column name
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnName(int)
   */
  public String getColumnName(int columnIndex)
  {
    switch (columnIndex)
    {
    case 0:
      return getApplication().getLocalName("Element Items / Nodes");
    default:
      return null;
    }
  }

  /**
   * Return the row count - this is the populated row count
   * 
   * @return the populated row count
   * @see #getPopulatedRowCount()
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getRowCount()
   */
  public int getRowCount()
  {
    return getPopulatedRowCount();
  }

  /**
   * Get the populated row count
   * 
   * @return the populated row count
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getPopulatedRowCount()
   */
  public int getPopulatedRowCount()
  {
    return nodes.size();
  }

  /**
   * Return whether a cell (row,col) is editable - Never
   * 
   * @param row
   *          the row to check
   * @param col
   *          the col to check
   * @return false always
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int row, int col)
  {
    return false;
  }

  /**
   * Get the value to display at a specific row and column
   * 
   * @param rowIndex
   *          the row to get the value from
   * @param columnIndex
   *          the column to get the value from
   * @return the value to display at the specified row/column
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    TreeNodeContainer tnc = nodes.elementAt(rowIndex);
    TreeNode tn = tnc.getTreeNode();
    if (tn == null)
    {
      // Rows whose container has no tree node render as an empty cell rather than failing.
      return null;
    }

    switch (columnIndex)
    {
    case 0:
      TreeDiagramTableRendererDisplay display = new TreeDiagramTableRendererDisplay(getApplication(), tn);
      int[] widths = getCellWidths(tn);
      display.setWidths(widths);
      return display;
    default:
      return null;
    }
  }

  /**
   * Set the value in a specified row/column (ignored)
   * 
   * @param value
   *          the value to set
   * @param rowIndex
   *          the row to set
   * @param colIndex
   *          the column to set
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#setValueAt(Object, int, int)
   */
  public void setValueAt(Object value, int rowIndex, int colIndex)
  {
  }

  /**
   * Can a row be inserted above the row specified - never
   * 
   * @param row
   *          the row to check
   * @return false always
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#canInsertRowAbove(int)
   */
  public boolean canInsertRowAbove(int row)
  {
    return false;
  }

  /**
   * Can a row be inserted below the specified row - never
   * 
   * @param row
   *          the row to check
   * @return false always
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#canInsertRowBelow(int)
   */
  public boolean canInsertRowBelow(int row)
  {
    return false;
  }

  /**
   * Can a row be deleted - never
   * 
   * @param row
   *          the row to check
   * @return false always
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#canDeleteRow(int)
   */
  public boolean canDeleteRow(int row)
  {
    return false;
  }

  /**
   * Can a row be appended - never
   * 
   * @param row
   *          the row to check
   * @param col
   *          the column to check
   * @return false always
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#shouldAppend(int, int)
   */
  public boolean shouldAppend(int row, int col)
  {
    return false;
  }

  /**
   * Check a row - delegates to the superclass
   * 
   * @param row
   *          the row to check
   */
  public void checkRow(int row)
  {
    super.checkRow(row);
  }

  /**
   * Insert a row above (not required)
   * 
   * @param row
   *          the row to insert above
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#insertRowAbove(int)
   */
  public void insertRowAbove(int row)
  {
  }

  /**
   * Insert a row below (not required)
   * 
   * @param row
   *          the row to insert after
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#insertRowBelow(int)
   */
  public void insertRowBelow(int row)
  {
  }

  /**
   * Delete a row (not required)
   * 
   * @param row
   *          the row to delete
   * @param warning
   *          whether to give a warning
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#deleteRow(int, boolean)
   */
  public void deleteRow(int row, boolean warning)
  {
  }

  /**
   * Append a row (not required)
   * 
   * @param row
   *          the row to append
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#appendRow(int)
   */
  public void appendRow(int row)
  {
  }

  /**
   * Get the object representing the data at the given row
   * 
   * @param rowIndex
   *          the row index to get the object for
   * @return null always
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getRowObject(int)
   */
  public Object getRowObject(int rowIndex)
  {
    return null;
  }

  /**
   * Is a specific column sortable - never
   * 
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#isColumnSortable(int)
   */
  public boolean isColumnSortable(int col)
  {
    return false;
  }

  /**
   * Sort a column (not required)
   * 
   * @param col
   *          the column to sort
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#sortColumn(int)
   */
  public void sortColumn(int col)
  {
  }

  /**
   * Get the cell widths for the tree node
   * 
   * @param treeNode
   *          tree node to get the widths for
   * @return the widths
   */
  public int[] getCellWidths(TreeNode treeNode)
  {
    // Ids of 1 or less that are not element items are treated as the tree row and get a single 500
    // wide segment. The checks run in order, so an element item with a low id still takes the
    // element branch.
    if (treeNode.getNodeUniqueId() <= 1 && !treeNode.isElementItem())
    {
      // tree item
      int[] ia =
      { 500 };
      return ia;
    }
    else if (treeNode.isElementItem())
    {
      // element item
      int[] ia = new int[2];
      Element element = treeNode.getElementItem().getElement();
      // The first segment is sized to the element's longest masked value in the print font, so
      // every element row lines up its second segment.
      ia[0] = CommonUtilitiesClient.getDisplayWidthForMaskedString(element.getMaxLength(), stdPrintFont, element.isMasked(), element.getMask());
      ia[1] = 500;
      return ia;
    }
    else if (treeNode.isNodeId())
    {
      // nodeid
      int[] ia = new int[2];
      TreeLevel tl = treeNode.getTreeLevel();
      // Node ids are measured in the bold print font because the renderer draws non-element rows
      // bold.
      ia[0] = CommonUtilitiesClient.getDisplayWidthForMaskedString(tl.getNodeIdMaxLength(), stdPrintFontBold, tl.isMasked(), tl.getMask());
      ia[1] = 500;
      return ia;
    }
    else if (!treeNode.isNodeId())
    {
      // value
      int[] ia =
      { 500 };
      // A single segment is shorter than the renderer's two default widths, so the renderer falls
      // back to its own widths for these rows.
      return ia;
    }
    else
    {
      // unknown so give up!
      return null;
    }
  }

}
