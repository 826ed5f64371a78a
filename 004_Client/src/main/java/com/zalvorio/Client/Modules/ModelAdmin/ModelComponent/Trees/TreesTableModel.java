/*
 * Backs a six-column Swing table with the trees held in the model-admin data model's tree set: one
 * row per Tree, followed by 15 blank rows for typing new entries. Cell reads and edits go straight
 * to that tree vector. Edits, inserts and deletions go through setDirty or deleteRow, which flag
 * the tree, the module and the data model and refresh the sub-component's menus. As a wired data
 * model it exposes the selected tree's flags and comment to other controls by numeric object ids.
 * The diagram button column tells the sub-component to show that tree's nodes, and the last column
 * names whoever else holds the row's lock.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TreesTableModel extends BaseTableModel implements WiredDataModel {
    private ModelAdminDataModel dm;
    private Module module;
    private TreesSubComponent treesSubComponent;
    private User sessionUser;
    /**
     * When true, wired updates mark the selected tree as dirty.
     **/
    private boolean registerChange = true;

    public TreesTableModel(Application application, ModelAdminDataModel dm, Module module,
                           TreesSubComponent treesSubComponent) {
        super(application);
    this.dm = dm;
    this.module = module;
    this.treesSubComponent = treesSubComponent;
    // Cached once here and used by createTree as the owner and first updater of every new tree.
    sessionUser = getApplication().getSessionManager().getSession().getUser();
  }
    
    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }
    
    public TableCellEditor getColumnEditor(int col) {
        // Column 3 is the diagram button. Every other column uses the base table's default editor,
        // signalled by returning null.
        if (col == 3) {
            ButtonEditor be = new ButtonEditor();
            be.setTooltipText(getApplication().getLocalName("Tree"));
            be.setIcon(getApplication().getImage(UIConstants.TREE_SMALL));
            return be;
        }
        return null;
    }
    
    public TableCellRenderer getColumnRenderer(int col) {
        if (col == 3) {
            ButtonRenderer br = new ButtonRenderer(getApplication());
            br.setIcon(getApplication().getImage(UIConstants.TREE_SMALL));
            return br;
        } else
            if (col == 4) {
                BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
                cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
                return cr;
            } else
                if (col == 5) {
                    return new RowLockCellRenderer(getApplication());
                }
        return null;
    }
    
    
  public int getColumnCount() {
    return 6;
  }

  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
      case 0 :
        return 150;
      case 1 :
        return 110;
      case 2 :
        return 95;
      case 3 :
        return 50;
      case 4:
          return 50;
      // Column 5 only shows a lock marker, so it gets the narrowest width.
      case 5: return 24;         
      default :
        return -1;
    }
  }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0 : return getApplication().getLocalName("Tree ID");
            case 1 : return getApplication().getLocalName("Who Last\nUpdated");
            case 2 : return getApplication().getLocalName("Date Last\nUpdated");
            case 3 : return getApplication().getLocalName("Tree\nDiagram");
            case 4: return getApplication().getLocalName("Node\nCount");
            // Column 5 has no header text and falls through to null here.
            default : return null;
        }
    }
    
    
    
    
  public int getRowCount() {
    // The 15 extra rows past the last tree stay blank, so the user can type a new tree ID there;
    // getValueAt returns null for them.
    return getPopulatedRowCount()+15;
  }

  public int getPopulatedRowCount() {
    return dm.getTreeSet().getTrees().size();
  }
      
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Covers both the blank padding rows and negative indexes.
    if ((rowIndex >= dm.getTreeSet().getTrees().size()) || (rowIndex < 0))
      return null;
    Tree t = getTree(rowIndex);
    Locale locale = getApplication().getLocaleManager().getLocale();

    switch (columnIndex) {
      case 0 :
        return t.getTreeId();
      case 1 :
        return t.getWhoLastUpdated();
    case 2 :
      if (t.getWhenLastUpdated() != null)
        return DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                              DateFormat.SHORT, locale).format(
            t.getWhenLastUpdated());
      return null;
      case 4: {
          // For example, 1234567 nodes display as "1,234,567", using the default locale's grouping
          // separator; the value is returned as a String, not a number.
          DecimalFormat df = new DecimalFormat("#,###,##0");
          df.setParseIntegerOnly(true);
          String pi = df.format(new Integer(t.getNodeCount()));
          return pi;
      }
      case 3:return getApplication().getLocalName("Tree");
      case 5: {
          // Shows the lock holder only when another session holds the lock, so the current user
          // never sees their own name here.
          if (t.isLocked() && !t.isLockedBy(getApplication().getSessionManager().getSession()))
              return t.whoHasLock().getUser().toString();
          else
              return null;
      }
      default :
       return null;
    }
  }

  public boolean isCellEditable(int rowIndex, int colIndex) {
    if (!isEnabled())
      return false;
    //cant edit counts
    if (colIndex >= 4) return false;
    //cannot edit tree id if tree is locked by another session
    if(colIndex != 3) {
        if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable)getRowObject(rowIndex)))
            return false;
    }

    //existing rows only allow the tree id and diagram columns
    if ((rowIndex < dm.getTreeSet().getTrees().size()) && (rowIndex >= 0) && (colIndex > 0) && (colIndex!=3))
      return false;
    Tree t = getTree(rowIndex);
    // Opening the diagram is refused while the tree has unsaved changes.
    if(t !=null && colIndex == 3)
        if (t.isChanged()) return false;
    // A security level of 2 or less in context 1 leaves only the diagram button usable.
    if ((t!=null)&&(t.getSecurityAccess().getContextSecLevel(1)<=2) &&
        (colIndex != 3))
      return false;
      // Applies to every row, so without create permission even existing IDs cannot be edited.
      if ((colIndex==0)&&(!dm.getTreeSet().canCreateTrees()))
          return false;
    // Starting an edit on the first ID cell also refreshes the sub-component's menus, as a side
    // effect of this query.
    if ((colIndex == 0) && (rowIndex == 0)) treesSubComponent.setMenuStates();
    return super.isCellEditable(rowIndex, colIndex);
  }

    public void setValueAt(Object value, int rowIndex, int colIndex) {
        // A padding row has no Tree yet, so edits there are dropped. Rows get created through
        // appendRow or the insert methods.
        Tree t = getTree(rowIndex);
        if (t == null)
            return;
        if (colIndex == 0) {
              t.setTreeId(value.toString().trim());
              treesSubComponent.rowObjectChanged(t);
              // A non-empty ID stamps the tree as changed. A blank ID clears the changed flag, and
              // checkRow later removes that blank row.
              if (t.getTreeId().trim().length() > 0)
                  setDirty(t);
              else
                  t.setChanged(false);
              treesSubComponent.rowObjectChanged(t);
        }
        // The button editor delivers Boolean true when clicked. Repainting is suspended while the
        // sub-component swaps in this tree's nodes, then restored.
        if ((colIndex == 3) && ((value instanceof Boolean)) && ((Boolean)value).booleanValue()) {
            treesSubComponent.rowObjectChanged(t);
            getBaseTable().setRepaint(false);
            treesSubComponent.switchTreeNodes(t);
            getBaseTable().setRepaint(true);
        }
    }

  public boolean canInsertRowAbove(int row) {
    //only when trees may be created
    if (!dm.getTreeSet().canCreateTrees())
        return false;
    // Past the permission check, the base class decides.
    return super.canInsertRowAbove(row);
  }
  public boolean canInsertRowBelow(int row) {
    if (!dm.getTreeSet().canCreateTrees())
        return false;
    return super.canInsertRowBelow(row);
  }
  public boolean canDeleteRow(int row) {
    Tree t = getTree(row);
    // Padding rows have no tree and cannot be deleted.
    if (t == null) return false;
    //if row is involved with critical dependencies can't change
    if (t.isCriticalDependencies()) return false;
    //may not be a new row but if security is not set no one can delete
    if(t.getSecurityAccess().getContextSecLevel(1)<7)
      return false;
    //cannot delete tree if tree is locked by another session
    if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable)getRowObject(row)))
        return false;
    return super.canDeleteRow(row);
  }
  public boolean shouldAppend(int row, int col) {
    if (!dm.getTreeSet().canCreateTrees())
        return false;
    return super.shouldAppend(row, col);
  }
  public void checkRow(int row) {
    // Validates a row after editing. A null means a padding row or a missing ID, so there is
    // nothing to check.
    Object o = getValueAt(row, 0);
    //row may not be complete so just go on
    if (o == null)
      return;
    //remove blank rows
    if (o.toString().trim().length() == 0) {
        deleteRow(row, false);
        return;
    }
    // A probe Tree built only from the trimmed ID, so indexOf can find a matching hidden tree by
    // equality.
    Tree t = new Tree(o.toString().trim());
    //row exist is not viewable by the user
    if (dm.getTreeSet().getNonViewableTrees().indexOf(t) >= 0) {
        getApplication().Msg("Tree already exists but is not viewable by you");
        deleteRow(row, false);
        return;
    }
      // Scans the other rows in order. The first null ID marks the end of the populated rows and
      // ends the check without change.
      for (int r = 0; r <= getRowCount() - 1; r++) {
      if (r == row)
        continue;
      Object key = getValueAt(r, 0);
      //no more populated rows
      if (key == null)
        return;
      // Matching IDs are compared trimmed and case-insensitively, so "Tree1" duplicates "tree1 ".
      // The offending row is then removed without a prompt.
      if (((key instanceof String) && (o instanceof String) &&
           (key.toString().trim().equalsIgnoreCase(o.toString().trim()))) ||
          (key.equals(o))) {
        getApplication().Msg("Duplicate Tree");
        deleteRow(row, false);
        return;
      }
    }
    fireTableDataChanged();
  }

  private Tree createTree() {
    //create new tree
    Tree t = new Tree("");
    // Security levels per area, indexed by area number, as handed to ObjectSecurity for the
    // session user.
    int[] sc = new int[10];
    for (int i = 0; i < 9; i++) {
      //full access on every security area
      sc[i] = 7;
      //except areas 0 and 2, which get edit level
        if ((i == 0) || (i == 2))
        sc[i] = 6;
    }
    // The same ObjectSecurity object is both the tree's access record and its first user-security
    // entry.
    ObjectSecurity os = new ObjectSecurity(sessionUser, t, sc);
    t.setSecurityAccess(os);
    t.getUserSecurity().addElement(os);
      // Every new tree starts with a single level 0.
      TreeLevel tl=new TreeLevel(t,0);
      t.getLevels().addElement(tl);
    t.setWhoLastUpdated(sessionUser);
    t.setWhenLastUpdated(new java.util.Date());
    // Starts as changed so the new tree is picked up as unsaved work.
    t.setChanged(true);
    return t;
  }

  public void insertRowAbove(int row) {
    dm.getTreeSet().getTrees().insertElementAt(createTree(), row);
    fireTableDataChanged();
  }
  public void insertRowBelow(int row) {
    // Inserting below row r is the same as inserting above r+1.
    insertRowAbove(row + 1);
  }
  /**
   * The warning flag separates user deletions from internal cleanup. Only a confirmed user
   * deletion of a tree with a non-blank ID is recorded in the deleted-trees list and marks the
   * module and trees dirty. Calls from checkRow pass false, so discarded blank or duplicate rows
   * leave no trace.
   */
  public void deleteRow(int row, boolean warning) {
    Tree t = getTree(row);
    if (t == null) return;
    if (warning) {
      int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                                              getApplication().getLocalName("Are you sure you want to delete")+
                                              "\n" + t.getTreeId()+getApplication().getLocalName("?"),
                                              getApplication().getLocalName("Warning"),
                                              JOptionPane.YES_NO_OPTION);
      // Any answer other than Yes, including closing the dialog, cancels the deletion.
      if (ret != JOptionPane.YES_OPTION)
        return;
    }

    // store the tree requiring deletion

    if((t.getTreeId().trim().length() > 0) && (warning))
        dm.getTreeSet().getDeletedTrees().addElement(t);

    // The removal uses the row index, not the Tree, so row must still match the vector position at
    // this point.
    dm.getTreeSet().getTrees().removeElementAt(row);
    if((t.getTreeId().trim().length() > 0) && (warning)) {
        module.setIsDirty(true);
        dm.setTreesDirty(true);
    }
    fireTableDataChanged();
  }

    public void appendRow(int row) {
        // Adds a new tree at the end, ready for the first blank padding row to take on.
        dm.getTreeSet().getTrees().addElement(createTree());
    }
      
    public Object getRowObject(int rowIndex) {
        if ((rowIndex >= dm.getTreeSet().getTrees().size()) || (rowIndex < 0))
            return null;
        Tree t = dm.getTreeSet().getTrees().elementAt(rowIndex);
        return t;
    }

    public Tree getTree(int rowIndex) {
        Object ro = getRowObject(rowIndex);
        if (ro == null) return null;
        return (Tree)ro;
    }

    public void rowSelectionChanged(Object ro, int row)
    {
        // Selecting a tree row tells the sub-component which tree is current; selecting a padding
        // row clears it.
        if(ro != null && ro instanceof Tree)
        {
            treesSubComponent.rowObjectChanged((Tree)ro);
            super.rowSelectionChanged(ro, row);
        }
        else
        {
            treesSubComponent.rowObjectChanged(null);
        }
    }



    public void registerChange(boolean state) {
        this.registerChange = state;
    }

    public void updateObject(int objectId, Object object) {
        // Wired updates always apply to the tree in the selected row, whatever row the caller was
        // looking at.
        Object o = getRowObject(getSelectedRow());
        if(o == null) return;
        Tree t = getTree(getSelectedRow());
        if(t == null) return;

        int i = 0;
        boolean b = false;
        String s = "";

        // Values of the wrong type fall back to 0, false or "" for the setters below.
        if(object instanceof Number) i = ((Number)object).intValue();
        if(object instanceof Boolean) b = ((Boolean)object).booleanValue();
        if(object instanceof String) s = object.toString();

        switch(objectId)
        {
            case  121 : t.setTrackItemChanges(b);break;

            case  123 : t.setNodeNoteYearSpecific(b);break;

            case  124 : t.setNodeNoteVersionSpecific(b);break;

            case  125 : t.setPeriodRollup(b);break;

            case 600 : t.setComment(object.toString().trim());break;
        }

        // A change is stamped only when registerChange is on; unknown ids still reach this point.
        if(registerChange) setDirty(t);
    }

    /**
     * Reads the selected tree for wired controls: id 0 returns the Tree itself, id 1 whether the
     * data model lets it be edited, and the other ids return its flags or trimmed comment. Unknown
     * ids and a padding-row selection return null.
     */
    public Object getObject(int objectId) {
        int rowIndex = getSelectedRow();
        getSelectedColumn();


        Tree t = getTree(rowIndex);

        if (t==null) return null;


        switch(objectId)
        {
            case 0: return t;

            case  1:
            {
                if(t == null) return new Boolean(false);
                return new Boolean(dm.isTreeEditable(t));
            }

            case  121 : return new Boolean(t.isTrackItemChanges());

            case  123 : return new Boolean(t.isNodeNoteYearSpecific());

            case  124 : return new Boolean(t.isNodeNoteVersionSpecific());

            case  125 : return new Boolean(t.isPeriodRollup());

            case 600: if (t.getComment()==null) return null;
                else return t.getComment().trim();
        }

        return null;
    }

    /**
     * Stamps the tree with the current time and user, marks the module and trees dirty and
     * refreshes menus, then repaints the who, when and diagram cells of its row. A tree no longer
     * in the vector skips the repaint.
     */
    public void setDirty(Tree t) {
        if(t == null) return;
        //set dirty on row object
        t.setChanged(true);
        t.setWhenLastUpdated(new java.util.Date());
        t.setWhoLastUpdated(getApplication().getSessionManager().getUser());
        //set dirty on table
        module.setIsDirty(true);
        dm.setTreesDirty(true);
        //update controlling user interface
        treesSubComponent.setMenuStates();
        int r = dm.getTreeSet().getTrees().indexOf(t);
        if (r < 0) return;
        fireTableCellUpdated(r, 1);
        fireTableCellUpdated(r, 2);
        fireTableCellUpdated(r,3);
    }

    public boolean isColumnSortable(int col) {
        // Only ID, updater and update-date columns sort.
        if(col >= 3) return false;
        return true;
    }

    /**
   * Sort the column in the appropriate way for the column type, as well as
     * maintaining the sort indicator
   * @param col int
   */
  public void sortColumn(int col) {
    // The base call updates the sort indicator first, so isColumnSorted then returns the new order
    // used by the comparator.
    super.sortColumn(col);
    //determine sort type
    Collections.sort(dm.getTreeSet().getTrees(), new SortTrees(col, isColumnSorted(col)));

    fireTableDataChanged();
  }

    /**
     * Compares trees by the given column and sort order
     */
    private class SortTrees
        implements Comparator {
      private int col;
      private int order;

      public SortTrees(int col, int order) {
        this.col = col;
        this.order = order;
      }

      /**
       * Order 0 leaves all pairs equal, so the stable sort keeps the current row order. Non-Tree
       * elements also compare as equal.
       */
      public int compare(Object o1, Object o2) {
          if (! (o1 instanceof Tree) || ! (o2 instanceof Tree))
          return 0;
          if (order == 0) return 0;
          //order 1 reverses the comparison
          Tree s1 = (Tree)o1;
          Tree s2 = (Tree)o2;
          if (order == 1) {
            s1 = (Tree)o2;
            s2 = (Tree)o1;
          }

        if (col==0)
          return s1.getTreeId().compareTo(s2.getTreeId());

        else if ((col == 1) && (s1.getWhoLastUpdated() != null) &&
                 (s2.getWhoLastUpdated() != null))
            return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());
        else if (col == 2) {
          Date s1Date, s2Date;
          // A missing date counts as the epoch, so trees never stamped sort before all dated ones
          // in ascending order.
          if ( (s1Date = s1.getWhenLastUpdated()) == null)
            s1Date = new Date(0);
          if ( (s2Date = s2.getWhenLastUpdated()) == null)
            s2Date = new Date(0);
          return s1Date.compareTo(s2Date);
        }
        return 0;
      }
    }
}
