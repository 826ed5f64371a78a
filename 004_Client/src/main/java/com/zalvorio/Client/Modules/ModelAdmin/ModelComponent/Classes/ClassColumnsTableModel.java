/*
 * Backs a table listing the columns of one ClassOutline, one ClassColumn per row, with three
 * columns: the column ID, a details button that opens a dialog editor, and the 1-based physical
 * order. setClass loads the class, and every edit, insert, delete, move and rename is gated by
 * canEditColumns. Classes flagged as data or as having dependencies keep their physical column
 * numbers, and their columns cannot be inserted or (unless just added) deleted. Changes mark the
 * class dirty through the classes table model of ClassesSubComponent. setBaseTable attaches a
 * right-click rename menu, and createUpDownButtons needs the base table already set because it
 * builds toolbar buttons from its assembly.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Label.MultiLineLabel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ClassColumnsTableModel extends BaseTableModel implements ActionListener
{
    /**
     * Supplies the class set whose element, add-in and tree lists are handed to every details
     * object built in getValueAt.
     */
    private ModelAdminDataModel dm;
    private Module module;
    private ClassesSubComponent classSubComponent;
    /**
     * Null means no class is loaded: the row count is zero, every row is blank and every editing
     * check fails.
     */
    private ClassOutline currentClass;
    private JButton moveUp, moveDown;

    public ClassColumnsTableModel(Application application, ModelAdminDataModel dm,  Module module, ClassesSubComponent classSubComponent)
    {
        super(application);
        this.dm = dm;
        this.module = module;
        this.classSubComponent = classSubComponent;
    }

    /**
     * Disables the table for a null class. Clearing the just-added flag on each loaded column
     * makes canDeleteRow treat them as existing columns, so they cannot be deleted once the class
     * has data or dependencies.
     */
    public void setClass(ClassOutline c)
    {
        getBaseTable().setEnabled(c != null);
        currentClass = c;
        if (c != null)
            // columns of a freshly loaded class are not flagged as 'just added'
            for (ClassColumn cc : c.getClassColumns())
                cc.setJustadded(false);
        fireTableDataChanged();
    }

    public Class getColumnClass(int col)
    {
        return super.getColumnClass(col);
    }

    public TableCellEditor getColumnEditor(int col)
    {
        switch (col)
        {
            case 1 :
            {
                // Column 1's editor is reduced to a single button: the text field is removed and
                // the button is re-added in the centre. The editor is also set as not editable and
                // to invoke its dialog immediately.
                ClassColDetailsCellEditorPanel cepanel = new ClassColDetailsCellEditorPanel(getApplication());
                DialogCellEditor dce = new DialogCellEditor(getApplication(), cepanel);
                dce.getEditorComponent().remove(dce.getEditorComponent().getTextField());
                dce.getEditorComponent().remove(dce.getEditorComponent().getButton());
                dce.getEditorComponent().add(dce.getEditorComponent().getButton(), BorderLayout.CENTER);
                dce.setIsEditable(false);
                dce.setInvokeDialogImmediately(true);
                return dce;
            }

            default : return null;
        }
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        if (col == 1)
        {
            // The "..." button stands in the details column, whose real value is the
            // ClassColumnDetails object from getValueAt.
            ButtonRenderer br = new ButtonRenderer(getApplication(), "...");
            br.setTooltipText(getApplication().getLocalName("Column Details"));
            return br;
        }
        else if (col == 2)      // disp order colum needs to be right justify
        {
            BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
            cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
            return cr;
        }
        else
            return super.getColumnRenderer(col);
    }

    public int getColumnCount()
    {
        return 3;
    }

    public int getPreferredColumnWidth(int col)
    {
        if (col == 0)
            return 200;
        else if (col == 1)
            return 50;
        else
            return 60;
    }

    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0 :
                return getApplication().getLocalName("Column ID");

            case 1 :
                return getApplication().getLocalName("Details");

            case 2 :
                return getApplication().getLocalName("Physical\nOrder");

            default : return null;
        }
    }

    public int getRowCount()
    {
        // Keeps at least two blank rows below the data, with a floor of 12 rows. For example, 5
        // populated rows give 12, 10 give 12, 11 give 13 and 20 give 22.
        if (getPopulatedRowCount() < 11)   // always add two extra rows
            return 12;
        else 
            return getPopulatedRowCount() + 2;
    }
    

    public int getPopulatedRowCount()
    {
        if (currentClass == null)
            return 0;
        else
            return currentClass.getClassColumns().size();
    }

    public Object getValueAt(int row, int col)
    {
        // Blank padding rows past the populated count yield null for every column.
        ClassColumn cc = getClassColumn(row);
        if (cc == null)
            return null;
        switch (col)
        {
            case 0 : return cc.getColumnId();
            case 1 :
            {
                // Builds a new details object on every call, loaded with the class set's current
                // lists. Its editable flag follows canEditColumns, so the dialog opens read-only
                // when the class cannot be edited.
                ClassColumnDetails det = new ClassColumnDetails(getApplication(), cc);
                det.setElements(dm.getClassSet().getElementsForColumns());
                det.setAddIns(dm.getClassSet().getAddInsForColumns());
                det.setTrees(dm.getClassSet().getTreesForPeriodRollups());
                if (!canEditColumns())  // no editing so replace the returned details with read-only version
                    det.setEditable(false);
                else
                    det.setEditable(true);
                return det;
            }

            // Shows the physical number 1-based, so physical column 0 displays as "1".
            case 2 : return Integer.toString(cc.getPhysicalColNo() + 1);

            default : return null;
        }
    }

    public boolean isCellEditable(int row, int col)
    {
        // The physical-order column is never editable; columns 0 and 1 also need canEditColumns
        // and the base class's own check.
        if (col >= 2)
            return false;
        if (!canEditColumns())
            return false;
        return super.isCellEditable(row, col);
    }

    public void setValueAt(Object value, int row, int col)
    {
        // Writes to blank padding rows are ignored, so typing into a padding row does not create a
        // column here.
        if (row < 0 || row >= getPopulatedRowCount())
            return;
        ClassColumn cc = getClassColumn(row);
        if (cc == null)
            return;
        switch(col)
        {
            case 0 :
            {
                cc.setColumnId(value.toString()); break;
            }
            // Only column 0 stores a value. The details column changes its ClassColumn inside its
            // own dialog, so this only reaches the dirty marking below.
            case 1 : break;     // do nothing as already set in column popup when setdirty called
        }

        if (!canEditColumns())      
            return;

        // the class is set as dirty for any column change, including the column details
        classSubComponent.getClassesTableModel().setDirty(currentClass);
    }

    /**
     * True only with a class loaded, the model enabled and the sub-component reporting the current
     * class as editable; every mutation check and the popup menu go through this.
     */
    private boolean canEditColumns()
    {
        if (currentClass == null)
            return false;
        if (!isEnabled())
            return false;
        if (!classSubComponent.isCurrentClassEditable())
            return false;
        return true;
    }

    public boolean canInsertRowAbove(int row)
    {
        if (!canEditColumns())
            return false;
        // Classes flagged as data or with critical or non-critical dependencies accept no new
        // columns, because their existing physical layout must not change.
        if (currentClass.isCriticalDependencies() || currentClass.isData() || currentClass.isNonCriticalDependencies())
            return false;
        return super.canInsertRowAbove(row);
    }

    public boolean canInsertRowBelow(int row)
    {
        if (!canEditColumns())
            return false;
        if (currentClass.isCriticalDependencies() || currentClass.isData() || currentClass.isNonCriticalDependencies())
            return false;
        return super.canInsertRowBelow(row);
    }

    public boolean canDeleteRow(int row)
    {
        if (!canEditColumns())
            return false;
        ClassColumn cc = getClassColumn(row);
        if (cc == null)
            return false;
        // Columns still flagged as just added bypass the data and dependency restriction. Columns
        // loaded through setClass have the flag cleared, so they do not.
        if (!cc.isJustadded())
            if (currentClass.isCriticalDependencies() || currentClass.isData() || currentClass.isNonCriticalDependencies())
                return false;
        return super.canDeleteRow(row);
    }

    public boolean shouldAppend(int row, int col)
    {
        if (!canEditColumns())
            return false;
        return super.shouldAppend(row, col);
    }

    public void checkRow(int row)
    {
        super.checkRow(row);
        fireTableDataChanged();
    }

    private ClassColumn createClassColumn()
    {
        // the column is not given a default name
        ClassColumn cc = new ClassColumn(currentClass, "", 0);
        int physicalColNo = currentClass.getClassColumns().size();
        cc.setPhysicalColNo(physicalColNo);
        return cc;
    }

    public void insertRowAbove(int row)
    {
        // Inserting at the index shifts later columns down by one, and reorderColumns renumbers
        // them. insertRowBelow passes row + 1, which for the last populated row equals the size
        // and so appends.
        currentClass.getClassColumns().insertElementAt(createClassColumn(), row);
        reorderColumns();
        fireTableDataChanged();
    }

    public void insertRowBelow(int row)
    {
        insertRowAbove(row + 1);
    }

    public void deleteRow(int row, boolean warning)
    {
        ClassColumn cc = getClassColumn(row);
        if (cc == null)
            return;
        if (warning)
        {
            // The prompt names the column through its toString so the user can see which one will
            // go.
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + cc.toString() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION)
                return;
        }

        // The column is removed and the rest renumbered even when the dirty marking below is
        // skipped.
        currentClass.getClassColumns().removeElementAt(row);
        reorderColumns();

        // if deleting an 'empty' column, then don't set the table as dirty
        if (cc.getColumnId().trim().length() > 0)
            if (warning)    // dont set as dirty when deleting without a warning
                classSubComponent.getClassesTableModel().setDirty(currentClass);  // trigger 'DIRTY' property for this class

        fireTableDataChanged();
    }

    /**
     * Reorders the columns such that the physical column numbers are in a set sequence - i.e. 0, 1, 2, 3. etc
     */
    private void reorderColumns()
    {
        // if the class is data or has dependencies then only the display col numbers are reset, physical column numbers are kept
        if (currentClass.isData() || currentClass.isNonCriticalDependencies() || currentClass.isCriticalDependencies())
            reorderColumns(true);
        else
            reorderColumns(false);
    }

    /**
     * Numbers columns by list position: display numbers always, physical numbers only when
     * displaySeqOnly is false. For example, physical numbers 3,0,2 in a data class stay 3,0,2 with
     * display numbers 0,1,2; in a plain class both become 0,1,2.
     */
    private void reorderColumns(boolean displaySeqOnly)
    {
        int i = 0;
        for (ClassColumn cc : currentClass.getClassColumns())
        {
            if (!displaySeqOnly)
                cc.setPhysicalColNo(i);
            cc.setDisplayColNo(i);
            i++;
        }
    }
    
    public void appendRow(int row)
    {
        // Always adds at the end of the list; the row argument is not used.
        ClassColumn cc = createClassColumn();
        currentClass.getClassColumns().addElement(cc);
        reorderColumns();
        fireTableDataChanged();
    }

    public Object getRowObject(int row)
    {
        // Returns null for blank padding rows and negative indexes, so callers can pass any table
        // row.
        if (row < 0 || row >= getPopulatedRowCount())
            return null;
        if (currentClass == null)
            return null;
        return currentClass.getClassColumns().elementAt(row);
    }

    private ClassColumn getClassColumn(int row)
    {
        if (row < 0 || row >= getPopulatedRowCount())
            return null;
        if (currentClass == null)
            return null;
        return (ClassColumn)getRowObject(row);
    }

    public boolean isColumnSortable(int col)
    {
        return false;
    }

    public void sortColumn(int col)
    {
    }

    // ------------------------------------------------------------------------------
    //  Up/Down arrows on toolbar
    // ------------------------------------------------------------------------------

    public void rowSelectionChanged(Object ro, int row)
    {
        super.rowSelectionChanged(ro, row);
        setUpDownButtons(row);
    }

    public void createUpDownButtons()
    {
        // Both buttons report to this model's actionPerformed, which uses the event source to tell
        // them apart.
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Column Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Column Down");
        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        // need to call setupbuttons to make sure the enabled states are correct as initially nothing is selected therefore the buttons should be disabled
        setUpDownButtons(-1);
    }

    public void setUpDownButtons(int row)
    {
        if (getMoveUp() == null || getMoveDown() == null)
            return;
        boolean up = false;
        boolean down = false;

        // Both buttons are disabled with no selection, a disabled table, a non-editable class, or
        // an edit in progress.
        if (row < 0 || !getBaseTable().isEnabled() || getBaseTable() == null || !canEditColumns() || getBaseTable().isEditing())
        {
            getMoveUp().setEnabled(up);
            getMoveDown().setEnabled(down);
            return;
        }

        // Down is enabled when the base class allows both deleting and inserting below the row. Up
        // needs deleting and inserting above, plus a row above.
        if (super.canDeleteRow(row) && super.canInsertRowBelow(row))    // can move down
            down = true;
        if (super.canDeleteRow(row) && super.canInsertRowAbove(row) && row > 0)    // can move up
            up = true;
        // These widen the checks above: up for any row after the first, and down for rows before
        // the last two. With 5 populated rows, rows 0 to 2 get down from this test, and rows 3 and
        // 4 only through the base-class test.
        if (row > 0)
            up = true;
        if (row < getPopulatedRowCount() - 2)
            down = true;

        getMoveUp().setEnabled(up);
        getMoveDown().setEnabled(down);
    }

    /**
     * @return the moveUp
     */
    public JButton getMoveUp()
    {
        return moveUp;
    }

    /**
     * @return the moveDown
     */
    public JButton getMoveDown()
    {
        return moveDown;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        // Serves both the toolbar buttons and the popup menu, acting on the selected row; blank
        // padding rows are ignored.
        int row = getSelectedRow();
        ClassColumn cc = getClassColumn(row);
        if (cc == null)
            return;
        if (currentClass == null)
            return;
        // Ends any in-progress cell edit before the column list is rearranged or renamed.
        endEdit();
        if (actionEvent.getSource().equals(getMoveUp()) || actionEvent.getSource().equals(getMoveDown()))
            moveColumns(actionEvent, row, cc);
        // Any menu item counts as rename, since the popup menu holds only the Rename item.
        if (actionEvent.getSource() instanceof JMenuItem)
            renameColumns(row, cc);
    }

    private void moveColumns(ActionEvent actionEvent, int row, ClassColumn cc)
    {
        // Moves by removing the column and re-inserting it one place away. For example, moving row
        // 2 down removes it and inserts it at 3, so it swaps places with the former row 3.
        int newRow = row;
        if (actionEvent.getSource().equals(getMoveUp()))
            newRow = row - 1;
        else if (actionEvent.getSource().equals(getMoveDown()))
            newRow = row + 1;
        else
            return;

        // A move off either end of the populated rows does nothing, even if the button was
        // enabled.
        if (newRow < 0 || newRow >= getPopulatedRowCount())
            return;
        
        ClassColumn ri = getClassColumn(newRow);
        if (ri == null)
            return;

        // if moving to a new row, remove old from datamodel first
        currentClass.getClassColumns().removeElementAt(row);       
        currentClass.getClassColumns().insertElementAt(cc, newRow);
        reorderColumns();
        classSubComponent.getClassesTableModel().setDirty(currentClass);  // trigger 'DIRTY' property for this class
        fireTableDataChanged();
        // Reselects the moved column at its new row so repeated clicks keep moving the same
        // column, then returns focus to the table.
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();
    }

    private class PopupMenuMouseAdapter extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            // A single click with any button other than the primary one first selects the clicked
            // cell. This makes actionPerformed's getSelectedRow refer to the row that was clicked.
            if (e.getClickCount() == 1 && e.getButton() != MouseEvent.BUTTON1)       // right-click?
            {
                int sr = getBaseTable().rowAtPoint(e.getPoint());
                int sc = getBaseTable().columnAtPoint(e.getPoint());
                getBaseTable().setSelectedCell(sr, sc);
                showPopupMenu(e.getPoint());
            }
        }
     }

    /**
     * Override to add mouse listener to table
     * @param baseTable
     */
    public void setBaseTable(BaseTable baseTable)
    {
        super.setBaseTable(baseTable);
        // Each call adds another popup listener to the given table.
        baseTable.addMouseListener(new PopupMenuMouseAdapter());
    }

    /**
     * Create and show the popup menu
     * @param pt
     */
    private void showPopupMenu(Point pt)
    {
        int sr = getBaseTable().rowAtPoint(pt);
        int sc = getBaseTable().columnAtPoint(pt);
        // Converts the view column index to the model index, so the ID-column check still holds if
        // the user has reordered the table's columns.
        sc = getBaseTable().convertColumnIndexToModel(sc);
        if (sc != 0)
            return;
        // Offers Rename only where the details cell of that row is editable, so blank rows and
        // non-editable classes get no menu.
        if (!isCellEditable(sr, 1))
            return;
        JPopupMenu menu = new JPopupMenu();
        menu.add(CommonUtilitiesClient.createMenuItem(getApplication(), this, -1, "Rename...", "Rename class column"));
        menu.show(getBaseTable(), pt.x, pt.y);
    }    

        private void renameColumns(int row, ClassColumn cc)
    {
        // The dialog is given the column and the class's full column list, and its labels and
        // titles are overridden for renaming.
        DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), getApplication(), getBaseTable().getAssembly().getScrollPane().getViewport(),
            getApplication().getImageManager().getImage(UIConstants.CLASS_COLUMNS), "Class Column", cc, 256, currentClass.getClassColumns(), true)
                {
                    public String getActionLabel()
                    {
                        return "Rename";
                    }
                    public String getDialogTitle()
                    {
                        return "Rename column";
                    }
                    public String getBorderTitle()
                    {
                        return "Rename column";
                    }
                    public String getSourceLabel()
                    {
                        return "Current";
                    }
                    public String getNewLabel()
                    {
                        return "New";
                    }
            };

            dlg.setVisible(true);
            if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK)
                return;

            getApplication().repaintAppPanelNow();      // repaint the application panel before presenting popup box

            // Data classes need an extra confirmation, because only the label changes and the
            // stored data stays with the column.
            if (currentClass.isData())
            {
                MultiLineLabel l = new MultiLineLabel();
                l.addText("Renaming a class column will not change the data associated with the column", 11);
                l.addText("It will just change the column label", 11);
                l.addText(" ");
                l.addText("Do you want to continue with the renaming?", 11);
                int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), l, getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
                if (ret != JOptionPane.YES_OPTION)
                    return;
            }

            String newId = dlg.getDuplicateObjectId();
            // A cancelled or blank new ID leaves the column unchanged.
            if (newId == null || newId.trim().length() == 0)
                return;

            // call the setValueAt to do all the work required here
            setValueAt(newId, row, 0);
            fireTableCellUpdated(row, 0);

    }

}
