/*
 * Backs a four-column table with one row per element that the tree set offers for tree
 * relationships. The user marks each element as related to the selected tree and picks one as that
 * tree's default. setTree rebuilds the sorted row list and flags the rows already related.
 * getValueAt reads flags from the rows and the default from the current tree, while setValueAt
 * writes edits straight into the current tree's relationship and dependency vectors, redraws the
 * dependencies tree and marks the tree dirty in the trees table model. Row insertion, deletion,
 * appending and sorting are all switched off, so rows change only through setTree.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**Implements the table model used by the element relationships table.
 * The element relationships tables contains a row for each element in the model.
 * These rows give the user the ability to select which elements have a relationship to a tree as well as assigning a default element to a tree */
public class ElementRelationshipsTableModel extends BaseTableModel {

    /**
     * Supplies the tree set whose elements become the rows.
     */
    private ModelAdminDataModel dm;
    private Module module;
    /**
     * Answers whether the current tree may be edited, and gives access to the dependencies tree
     * and trees table model that are updated after each edit.
     */
    private TreesSubComponent treesSubComponent;

    private ImageIcon elementImage;

    private Tree currentTree; //currently selected tree
    private Vector<ElementRelationship> availableElements = new Vector<ElementRelationship>(); // one entry per available element, tracking whether it is related
    
    public ElementRelationshipsTableModel(Application application, ModelAdminDataModel dm, Module module, TreesSubComponent treesSubComponent) {
        super(application);
        this.dm = dm;
        this.module = module;
        this.treesSubComponent = treesSubComponent;
        // Loaded once and returned for every row's icon cell.
        this.elementImage = application.getImage(UIConstants.ELEMENT_SMALL);
    }

    /**Sets which tree is currently selected. */
    public void setTree (Tree t) {
        // The table is disabled while no tree is selected, and the row list is emptied just below,
        // so with a null tree there are no rows and column 3 never reads currentTree.
        getBaseTable().setEnabled(t != null);
        currentTree = t;
        availableElements.removeAllElements();
        if (t != null) {
            //populate with all available elements
            for (Element element : dm.getTreeSet().getElementsForTreeRels()) {
                availableElements.addElement(new ElementRelationship(element));
            }
            // Sorting goes through ElementRelationship.compareTo, which orders by
            // Element.compareTo, so rows follow element order whatever order the tree set returns
            // them in.
            Collections.sort(availableElements);
            //go through current tree element relationships and mark relationship exist if it is found in the table
            for (Enumeration e = t.getElementRelationships().elements();e.hasMoreElements();) {
                Element element = (Element)e.nextElement();
                ElementRelationship er = new ElementRelationship(element);
                // The fresh wrapper finds its row because ElementRelationship.equals compares only
                // elements; a tree element missing from the available list gives -1 and is
                // skipped. For example, available B, A, C and tree elements C, X sort to A, B, C,
                // and only C is flagged.
                int i = availableElements.indexOf(er);
                if (i >= 0) {
                    er = availableElements.elementAt(i);
                    er.setRelated(true);
                }
            }
        }
        this.fireTableDataChanged();
    }

    /**
     * Column 0 reports ImageIcon and column 2 Boolean for default rendering; column 3 falls back
     * to the base class and gets its checkbox look from getColumnRenderer.
     */
    public Class getColumnClass(int col) {
        if (col == 0) {
            return ImageIcon.class;
        } else if (col == 2) {
            return Boolean.class;
        } else {
            return super.getColumnClass(col);
        }
    }


    /**
     * Only the two checkbox columns get an editor; every other column gets null, which together
     * with isCellEditable keeps them read-only.
     */
    public TableCellEditor getColumnEditor(int col) {
        TableCellEditor editor = null;
        switch (col) {
            case 2 :
            case 3 :
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(JCheckBox.CENTER);
                editor = new DefaultCellEditor(cb);
                break;
        }
        return editor;
    }

    public TableCellRenderer getColumnRenderer(int col) {
        if (col == 0) {
            return null; //use default renderer    
        } else if ((col == 2) || (col == 3)) {
            return new CheckBoxCellRenderer(getApplication());
        } else {
            return super.getColumnRenderer(col);
        }
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * Preferred widths for the icon, name and two checkbox columns, and -1 for any other index.
     */
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0: return 20;
            case 1: return 200;
            case 2: return 60;
            case 3: return 60;
            default: return -1;
        }    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return getApplication().getLocalName(" ");
            case 1: return getApplication().getLocalName("Elements"); 
            case 2: return getApplication().getLocalName("Related");
            case 3: return getApplication().getLocalName("Default");
            default: return null;
        }
    }

    /**Returns the number of elements in the table*/
    public int getRowCount() {
        return getPopulatedRowCount(); //there is always a row for every element
    }

    /**Returns the number of elements in the table*/
    public int getPopulatedRowCount() {
        return (availableElements.size());
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if ((rowIndex >= 0) && (rowIndex < availableElements.size())) {
            ElementRelationship er = availableElements.elementAt(rowIndex);
            if (columnIndex == 0) {
                //image is of the element
                return this.elementImage;
            } else if (columnIndex == 1) {
                return er.getElement().getElementId();
            } else if (columnIndex == 2) {
                return er.isRelated();
            } else if (columnIndex == 3) {
                // The default column is derived from the tree rather than stored in the row: a row
                // reads true when its element equals the tree's default element, so changing the
                // default flips rows without touching them.
                Element defElement = currentTree.getDefaultElement();
                if (er.equals(new ElementRelationship(defElement))) { //compare elements,
                    return true;
                } else {
                    return false;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Only the Related and Default columns can be edited, and only while the model is enabled and
     * the trees sub-component reports the current tree as editable.
     */
    public boolean isCellEditable(int row, int col) {
        if ((col == 2) || (col == 3)) {
            if (!isEnabled()) {
                return false;
            } else {
                return treesSubComponent.isCurrentTreeEditable();
            }
        } else {
            return false;
        }
    }

    public void setValueAt(Object value, int rowIndex, int colIndex) {
        // Anything other than a Boolean in columns 2 or 3 is ignored, so the casts below cannot
        // fail.
        if (((colIndex != 2) && (colIndex != 3)) || !(value instanceof Boolean)) {
            return;
        }
        if ((rowIndex >= 0) && (rowIndex < availableElements.size())) {
            ElementRelationship er = availableElements.elementAt(rowIndex);
            Element e = er.getElement();
            if (currentTree == null) {
                return;
            }

            //related Element
            if (colIndex == 2) {
                boolean isRelated = ((Boolean) value).booleanValue();
                er.setRelated(isRelated);

                //add/remove element from tree dependencies list
                Dependency dt = new Dependency(1, "Element", e.getElementId(), false);
                Dependency df = new Dependency(0, "Element", e.getElementId(), false);
                // Vector.removeElement matches by equals, so the freshly built dt and df remove
                // the entries only if Dependency.equals treats them as equal to the ones added
                // earlier.
                if (!isRelated) {
                    currentTree.getElementRelationships().removeElement(e);
                    currentTree.getDependencies().removeElement(dt);
                    currentTree.getDependencies().removeElement(df);
                    treesSubComponent.getDependenciesTree().redrawTree();
                } else {
                    // The indexOf check stops a repeated true edit from adding the element and its
                    // two dependencies a second time.
                    int i = currentTree.getElementRelationships().indexOf(e);
                    if (i < 0) {
                        currentTree.getElementRelationships().addElement(e);
                        currentTree.getDependencies().addElement(dt);
                        currentTree.getDependencies().addElement(df);
                        treesSubComponent.getDependenciesTree().redrawTree();
                    }
                }
            }

            //update default section
            if (colIndex == 3) {
                // The default is first replaced with a fresh Element, so unchecking leaves that
                // placeholder as the default, while checking replaces it with this row's element.
                currentTree.setDefaultElement(new Element(""));
                boolean isDefault = ((Boolean) value).booleanValue();
                if (isDefault) {
                    currentTree.setDefaultElement(e);
                    // Refreshing the whole table repaints the row that used to show the default as
                    // well as this one.
                    this.fireTableDataChanged(); //need to update display when changing the default field
                }
            }
            // Every accepted edit marks the tree dirty, even one that changed nothing, such as
            // re-checking an element that is already related.
            treesSubComponent.getTreesTableModel().setDirty(currentTree);
        }
    }

    /**
     * Rows mirror the available elements, so structural edits are refused, and the matching
     * insert, delete and append methods below do nothing.
     */
    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void checkRow(int row) {
       super.checkRow(row);
    }

    /**Rows cannot be inserted; no action is performed*/
    public void insertRowAbove(int row) {
    }
    /**Rows cannot be inserted; no action is performed*/
    public void insertRowBelow(int row) {
    }
    public void deleteRow(int row, boolean warning) {
    }
    public void appendRow(int row) {
    }

    /**
     * Row order is fixed by the sort in setTree, so column sorting is turned off.
     */
    public boolean isColumnSortable(int col) {
        return false;
    }

    public void sortColumn(int col) {

    }
    /**
     * No row object is exposed; callers get null for every row.
     */
    public Object getRowObject(int rowIndex) {
        return null;
    }

    
}
