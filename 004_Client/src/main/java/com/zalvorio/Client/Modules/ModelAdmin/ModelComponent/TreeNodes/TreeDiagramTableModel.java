package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.MultiSegmentTreeTableRenderer;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This model underpins the table management within the {@link TreeDiagram}. It lists a node and all its children in a read-only table.
 * 
 */
@SuppressWarnings("serial")
public class TreeDiagramTableModel extends BaseTableModel implements MouseListener, MouseMotionListener
{

  /**
   * The Application Data Model
   */
  private ModelAdminDataModel dm;

  /**
   * The Module
   */
  private Module module;

  /**
   * The TreeNodesSubComponent
   */
  private TreeNodesSubComponent treeNodesSubComponent;

  /**
   * The user on this session
   */
  private User sessionUser;

  /**
   * The parent node whose children are displayed
   */
  private TreeNodeContainer treeNodeContainer;

  /**
   * The nodes to display - all children of the parent node
   */
  private Vector<TreeNodeContainer> allChildren = new Vector<TreeNodeContainer>();

  private Tree tree;

  /**
   * The max widths
   */
  private int[] maxWidths;

  /**
   * Constructor
   * 
   * @param application
   *          the client application
   */
  public TreeDiagramTableModel(Application application, ModelAdminDataModel dm, Module module, TreeNodesSubComponent treeNodesSubComponent)
  {
    super(application);
    this.dm = dm;
    this.module = module;
    this.treeNodesSubComponent = treeNodesSubComponent;

    // The session user is read once at construction and is not refreshed if the session changes.
    sessionUser = getApplication().getSessionManager().getSession().getUser();

    tree = dm.getTreeForNodes();

    maxWidths = new int[2];
  }

  /**
   * Set the parent treeNodeContainer
   * 
   * @param treeNodeContainer
   */
  public void setTreeNodeContainer(TreeNodeContainer treeNodeContainer)
  {
    // end any pending edits
    getBaseTable().endEdit();

    // enable the table only when there is a node to display
    getBaseTable().setEnabled(treeNodeContainer != null);

    this.treeNodeContainer = treeNodeContainer;

    // work out which nodes to display
    if (treeNodeContainer != null)
    {
      // display all children of the node
      allChildren = treeNodeContainer.getAllChildren();
      // Sorting relies on the natural ordering of TreeNodeContainer and changes the vector
      // returned by getAllChildren in place.
      Collections.sort(allChildren);
    }
    else
    {
      // no nodes
      allChildren = new Vector<TreeNodeContainer>();
    }

    //
    // recompute the max widths of the table from element items and node ids
    //
    maxWidths = new int[2];
    for (TreeNodeContainer tnc : allChildren)
    {
      TreeNode tn = tnc.getTreeNode();
      // Only element items and node ids count toward the shared first segment width; other rows
      // size themselves in getValueAt.
      if (!tn.isElementItem()  && !tn.isNodeId())
      {
        continue;
      }

      // get the widths
      int[] w = getCellWidths(tn);

      // save the largest widths
      if (w[0] > maxWidths[0])
      {
        // The whole array of the widest row is kept, not the maximum of each segment. With no
        // element items or node ids the array stays {0, 0}.
        maxWidths = w;
      }
    }

    fireTableDataChanged();
  }

  /**
   * Set the specified base table - registers this model as mouse listener, and as mouse motion listener if tree nodes can be modified
   * 
   * @param baseTable
   *          the basetable
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#setBaseTable(com.zalvorio.Client.UIComponents.Table.Base.BaseTable)
   */
  public void setBaseTable(BaseTable baseTable)
  {
    super.setBaseTable(baseTable);
    getBaseTable().addMouseListener(this);
    // Drag export is only wired up when the user may modify tree nodes, so read-only users cannot
    // drag rows out of this table.
    if (treeNodesSubComponent.canModifyTreeNodes())
    {
      getBaseTable().addMouseMotionListener(this);
    }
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
   * Get the column editor
   * 
   * @return null - no editor required
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnEditor(int)
   */
  public TableCellEditor getColumnEditor(int col)
  {
    return null;
  }

  /**
   * Get a MultiSegmentTreeTableRenderer for column 0
   * 
   * @return a MultiSegmentTreeTableRenderer object if column is 0, otherwise null
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnRenderer(int)
   */
  public TableCellRenderer getColumnRenderer(int col)
  {
    if (col == 0)
    {
      // indented node
      return new MultiSegmentTreeTableRenderer(getApplication(), maxWidths);
    }
    return null;
  }

  /**
   * Return the number of columns.
   * 
   * @return the number of columns in the table
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getColumnCount()
   */
  public int getColumnCount()
  {
    return 1;
  }

  /**
   * Get the preferred column width for the specified column
   * 
   * @param columnIndex
   *          the column index to get the preferred width for
   * @return the preferred column width
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getPreferredColumnWidth(int)
   */
  public int getPreferredColumnWidth(int columnIndex)
  {
    switch (columnIndex)
    {
    case 0:
      return 600;
    default:
      return -1;
    }
  }

  /**
   * Get the column name for the specified column in the table
   * 
   * @param columnIndex
   *          the column index to get the name for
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
   * The row count - the populated row count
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
    return allChildren.size();
  }

  /**
   * Is the cell at (row,col) editable?
   * 
   * @return false always
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#isCellEditable(row,col)
   */
  public boolean isCellEditable(int row, int col)
  {
    if (!isEnabled())
    {
      return false;
    }

    // Cells are never editable; the enabled check returns the same result either way.
    return false;
  }

  /**
   * Get the value to display at a particular row and column
   * 
   * @param rowIndex
   *          the row index to get the value for (0,1,2 etc)
   * @param columnIndex
   *          the column index to get the value for (0,1,2 etc)
   * @return the value to display at the specified row/column
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    TreeNode tn = getTreeNode(rowIndex);
    if (tn == null)
    {
      return null;
    }

    switch (columnIndex)
    {
    case 0:

      // get display converter objects for node/nodeid, and elements
      TreeDiagramTableRendererDisplay display = new TreeDiagramTableRendererDisplay(getApplication(), tn);
      int[] widths;
      if (tn.isElementItem()  || tn.isNodeId())
      {
        // dependent on max widths
        widths = maxWidths;
      }
      else
      {
        // based on the segment structure
        widths = getCellWidths(tn);
      }
      display.setWidths(widths);

      return display;
    default:
      return null;
    }
  }

  /**
   * Set the value in a specified row/column - marks the node as dirty
   * 
   * @param value
   *          the value to set
   * @param rowIndex
   *          the row index to set the value for (0,1,2 etc)
   * @param colIndex
   *          the column index to set the value for (0,1,2 etc)
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#setValueAt(Object, int, int)
   */
  public void setValueAt(Object value, int rowIndex, int colIndex)
  {
    TreeNode tn = getTreeNode(rowIndex);
    if (tn == null)
    {
      return;
    }

    // mark the node dirty
    treeNodesSubComponent.setDirty(tn);
  }

  /**
   * Get the node for the specified row number
   * 
   * @param row
   *          the row to get the node (TreeNodeContainer) for
   * @return the node container for the specified row
   */
  private TreeNodeContainer getTreeNodeContainer(int row)
  {
    // With no parent node set, every row lookup returns null, even if stale children remain in the
    // list.
    if (treeNodeContainer == null)
    {
      return null;
    }
    else if (row >= 0 && row < allChildren.size())
    {
      TreeNodeContainer tnc = allChildren.elementAt(row);
      return tnc;
    }
    else
    {
      return null;
    }
  }

  /**
   * Get the selected nodes (treenodecontainers)
   * 
   * @return a vector of treenodecontainer objects
   */
  public Vector<TreeNodeContainer> getSelectedTreeNodeContainers()
  {
    // setup v = vector of selected treenodecontainer objects
    Vector<TreeNodeContainer> v = new Vector<TreeNodeContainer>();
    int[] ii = getBaseTable().getSelectedRows();
    // Indexes ii by the current selected row count, which assumes the selection has not changed
    // since getSelectedRows was called.
    for (int i = 0; i < getBaseTable().getSelectedRowCount(); i++)
    {
      TreeNodeContainer tnc = getTreeNodeContainer(ii[i]);
      if (tnc != null)
      {
        v.addElement(tnc);
      }
    }
    return v;
  }

  /**
   * Get the node at the specified row
   * 
   * @param row
   *          the row to get the node for
   * @return the treenode for the specified row
   */
  private TreeNode getTreeNode(int row)
  {
    TreeNodeContainer tnc = getTreeNodeContainer(row);
    if (tnc == null)
    {
      return null;
    }
    else
    {
      return tnc.getTreeNode();
    }
  }

  /**
   * Can a row be inserted above the specified row?
   * 
   * @param row
   *          the row to check insert rows above
   * @return false always
   */
  public boolean canInsertRowAbove(int row)
  {
    return false;
  }

  /**
   * Can a row be inserted below the specified row?
   * 
   * @param row
   *          the row to check can insert below the row
   * @return false always
   */
  public boolean canInsertRowBelow(int row)
  {
    return false;
  }

  /**
   * Can a row be deleted?
   * 
   * @param row
   *          the row to check delete
   * @return false always
   */
  public boolean canDeleteRow(int row)
  {
    return false;
  }

  /**
   * Should a new row be appended at this point - never
   * 
   * @param row -
   *          the row at which a new row would be appended
   * @param col -
   *          the column to edit
   * @return false always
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
   *          @see #shouldAppend(int, int)
   */
  public void checkRow(int row)
  {
    super.checkRow(row);
  }

  /**
   * Insert a row above the specified row
   */
  public void insertRowAbove(int row)
  {
    // not required
  }

  /**
   * Insert a row below the specified row
   */
  public void insertRowBelow(int row)
  {
    // not required
  }

  /**
   * Delete a row at the specified row position
   * 
   * @param row
   *          the row to delete
   * @param warning
   *          whether to give a warning
   */
  public void deleteRow(int row, boolean warning)
  {
    // not required
  }

  /**
   * Append a new row below the specified row
   * 
   * @param row
   *          the row to append after
   */
  public void appendRow(int row)
  {
    // not required
  }

  /**
   * Return the treenode object at the specified row.
   * 
   * @param rowIndex
   *          the row index to get the object (TreeNode for this screen) for (0,1,
   *          2 etc)
   * @return the treenode at the specified row
   * @see com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel#getRowObject(int)
   */
  public Object getRowObject(int rowIndex)
  {
    return getTreeNode(rowIndex);
  }

  // ------------------------ Sorting -----------------------------------

  /**
   * Is a specific column sortable
   * 
   * @return false always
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
   *          to get the widths for
   * @return the widths
   */
  public int[] getCellWidths(TreeNode treeNode)
  {
    // The width branches follow the same order as the printer, but use screen sizes of 150 and 50
    // and the unconverted standard font.
    if (treeNode.getNodeUniqueId() <= 1 && ! treeNode.isElementItem())
    {
      // tree item
      int[] ia =
      { 150 };
      return ia;
    }
    else if (treeNode.isElementItem())
    {
      // element item
      int[] ia = new int[2];
      Element element = treeNode.getElementItem().getElement();
      int maxLength = element.getMaxLength();
      ia[0] = CommonUtilitiesClient.getDisplayWidthForMaskedString(
          maxLength, Application.getStandardFont(), element.isMasked(), element.getMask());
      ia[1] = 50;
      return ia;
    }
    else if (treeNode.isNodeId())
    {
      // nodeid
      int[] ia = new int[2];
      TreeLevel tl = treeNode.getTreeLevel();
      int nodeIdMaxLength = tl.getNodeIdMaxLength();
      ia[0] = CommonUtilitiesClient.getDisplayWidthForMaskedString(
          nodeIdMaxLength, Application.getStandardFont(), tl.isMasked(), tl.getMask());
      ia[1] = 50;
      return ia;
    }
    else if (! treeNode.isNodeId())
    {
      // value
      int[] ia =
      { 50 };
      return ia;
    }
    else
    {
      // unknown so give up!
      return null;
    }
  }

  // ---------------------- LISTENER METHODS -----------------------

  /**
   * Not used
   * 
   * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */
  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * Not used
   * 
   * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  public void mousePressed(MouseEvent e)
  {
  }

  /**
   * Not used
   * 
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Not used
   * 
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * Mouse clicked on the table
   * 
   * @param e
   *          the mousevent
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  public void mouseClicked(MouseEvent e)
  {
    if (e.getClickCount() == 2)
    {
      // get the selected row
      int r = getBaseTable().getSelectedRow();
      // A double click with no selected row, or on an element item, does nothing; any other row
      // becomes the selection in the tree diagram.
      if (r < 0)
      {
        return;
      }

      // get the treenodecontainer
      TreeNodeContainer tnc = getTreeNodeContainer(r);
      if (tnc == null)
      {
        return;
      }

      // check if it is an element item (do nothing)
      if (tnc.getTreeNode().isElementItem())
      {
        return;
      }

      // select the treenodecontainer in the tree diagram
      treeNodesSubComponent.getTreeDiagram().setTreeNodeContainerSelected(tnc);
    }
  }

  // ----------------------- MouseMotionListener Methods -----------

  /**
   * Mouse moved
   * 
   * @param e
   *          the mousevent
   * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
   */
  public void mouseMoved(MouseEvent e)
  {
  }

  /**
   * Mouse dragged
   * 
   * @param e
   *          the mousevent
   * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
   */
  public void mouseDragged(MouseEvent e)
  {

    try
    {
      // Any failure to start the drag is ignored, so a table without a transfer handler simply
      // does not drag.
      getBaseTable().getTransferHandler().exportAsDrag(getBaseTable(), e, TransferHandler.COPY);
    }
    catch (Exception ex)
    {

    }

  }
}
