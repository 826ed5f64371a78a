/*
 * Table model for the ordered levels of a view definition: column 0 shows the element id, column 1
 * the one-based position, and column 2 a pivot checkbox. The wiring supplies the levels as a
 * Vector under component id 400. Pivot edits and moves are written back at once with
 * wiring.updateObject, followed by a refresh of the owning panel's detail states. Rows cannot be
 * inserted, deleted or appended. Order changes only through the move up and move down buttons,
 * which shift a level by one place and renumber every seqNo. Selection changes update the buttons
 * and pass the selected level, or null, to the owning ViewLevelsPanel.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ViewLevelsTableModel extends BaseTableModel implements WiredComponent, ActionListener {
    private ViewDefinitionWiring wiring;
    private Vector<ViewLevel> viewLevels = new Vector<ViewLevel>();
    private boolean editable = true;
    private ViewLevelsPanel viewLevelsPanel;
    private JButton moveUp;
    private JButton moveDown;

    public ViewLevelsTableModel(Application app, ViewDefinitionWiring wiring, ViewLevelsPanel viewLevelsPanel) {
        super(app);
        this.wiring = wiring;
        this.viewLevelsPanel = viewLevelsPanel;
    }

    /**
     * Empty because setValueAt and actionPerformed already send each change to the wiring as it
     * happens.
     */
    public void updateModelFromComponent() {
    }

    /**
     * A null value becomes an empty list. A non-null value that is not a Vector leaves the current
     * list in place. A Vector is kept by reference, so moves reorder the very vector the wiring
     * returned.
     */
    public void updateComponentFromModel() {
        Object o = wiring.getObject(getBaseComponentId());
        if (o == null) setViewLevels(new Vector<ViewLevel>());
        else if (o instanceof Vector) setViewLevels((Vector<ViewLevel>) o);
    }

    public WiredDataModel getDataModel() {
        return wiring;
    }

    public int getBaseComponentId() {
        return 400;
    }

    public JComponent getBaseComponent() {
        return getBaseTable();
    }

    public Object getRowObject(int rowIndex)
    {
        return getViewLevel(rowIndex);
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch(columnIndex) {
            case 0 : return 200;
            case 1 : return 60;
            case 2 : return 60;
            default : return 0;
        }
    }

	public String getColumnName(int columnIndex) {
        switch(columnIndex) {
            case 0 : return getApplication().getLocalName("Element");
            case 1 : return getApplication().getLocalName("Level #");
            case 2 : return getApplication().getLocalName("Pivot");
            default : return "";
        }
    }

    /**
     * Sets seqNo to 0, 1, 2 and so on in vector order. For example, after the third of three
     * levels moves up, the levels in positions 0, 1 and 2 get seqNo 0, 1 and 2.
     */
    private void resequence() {
        int i = 0;
        for (ViewLevel vl : getViewLevels()) {
            vl.setSeqNo(i);
            i++;
        }
    }

    private ViewLevel getViewLevel(int rowIndex)
    {
        if (rowIndex >= 0 && rowIndex < viewLevels.size()) return viewLevels.elementAt(rowIndex);
        return null;
    }

	public Object getValueAt(int rowIndex, int columnIndex) {
        ViewLevel vl = getViewLevel(rowIndex);
        if (vl == null) return null;
        switch(columnIndex) {
            case 0 : return vl.getElement().getElementId();
            // The displayed number comes from the row position plus one, not from seqNo, so row 0
            // shows "1".
            case 1 : return Integer.toString(rowIndex + 1);
            case 2 : return vl.isPivot();
            default : return null;
        }
    }

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
        ViewLevel vl = getViewLevel(rowIndex);
        if (vl == null) return;
        switch (columnIndex) {
            case 2 :
                // Only one level is the pivot; clearing it makes the last level the pivot
                if (value instanceof Boolean) {
                    Boolean pivot = (Boolean) value;
                    vl.setPivot(pivot);
                    // Setting a pivot clears it on every other populated row and repaints each
                    // cleared cell.
                    if (pivot) {
                        for (int r = 0; r < getPopulatedRowCount(); r++)
                            if (r != rowIndex) {
                                ViewLevel vll = getViewLevel(r);
                                if (vll.isPivot()) {
                                    vll.setPivot(false);
                                    fireTableCellUpdated(r, 2);
                                }
                            }
                    }
                    else {
                        // For example, with three levels, clearing the pivot on row 0 moves it to
                        // row 2. Clearing it on row 2 itself sets it straight back.
                        ViewLevel vll = getViewLevel(getPopulatedRowCount() - 1);
                        vll.setPivot(true);
                        fireTableCellUpdated(getPopulatedRowCount() - 1, 2);
                    }
                }
                break;
            default :break;
        }
        // Only the edited level is sent to the wiring, even when other rows' pivot flags changed
        // above.
        wiring.updateObject(getBaseComponentId(), vl);
        viewLevelsPanel.setSubComponentStates();
    }
    public int getPopulatedRowCount() {
        return viewLevels.size();
    }

    /**
     * Pads the table with blank rows: 3 levels show 15 rows, and 12 levels show 17. Blank rows
     * return null from getValueAt.
     */
    public int getRowCount() {
        if (getPopulatedRowCount() < 10) return 15;
        else return getPopulatedRowCount() + 5;
    }

	public int getColumnCount() {
		return 3;
	}

    /**
     * Blank padding rows pass null to the panel. The superclass is told only about real levels.
     */
    public void rowSelectionChanged(Object ro, int row) {
        setUpDownButtons(row);
        if (ro != null && ro instanceof ViewLevel) {
            viewLevelsPanel.rowObjectChanged((ViewLevel) ro);
            super.rowSelectionChanged(ro, row);
        }
        else viewLevelsPanel.rowObjectChanged(null);
    }

    public TableCellRenderer getColumnRenderer(int col) {
        switch (col) {
            case 2 : return new CheckBoxCellRenderer(getApplication());
            default: return null;
        }
    }

    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 2 :
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(SwingConstants.CENTER);
                return new DefaultCellEditor(cb);
            default: return null;
        }
    }

    public void checkRow(int row) {
        super.checkRow(row);
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void appendRow(int row) {
    }

    public void deleteRow(int row, boolean warning) {
    }

    public void insertRowBelow(int row) {
    }

    public void insertRowAbove(int row) {
    }

    /**
     * Only the pivot column can be edited, and only when the table, this model and the wiring all
     * allow editing.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!isEnabled()) return false;
        else if (!isEditable()) return false;
        else if (!wiring.isEditable()) return false;
        else if (colIndex == 0 || colIndex == 1) return false;
        else return super.isCellEditable(rowIndex, colIndex);
    }

    public Vector<ViewLevel> getViewLevels() {
        return viewLevels;
    }

    public void setViewLevels(Vector<ViewLevel> viewLevels) {
        this.viewLevels = viewLevels;
        fireTableDataChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void createUpDownButtons() {
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");
        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        // Row -1 disables both buttons until a row is selected.
        setUpDownButtons(-1);
    }

    /**
     * For example, with 4 levels, row 0 enables only down, row 3 enables only up, and rows 1 and 2
     * enable both. A disabled table or a non-editable model disables both.
     */
    public void setUpDownButtons(int row) {
        if (getMoveUp() == null || getMoveDown() == null) return;
        if (row >= 0  && getBaseTable() != null && getBaseTable().isEnabled() && isEditable()) {
            boolean in_set = row < getPopulatedRowCount() - 1;
            boolean in_reset = row > 0;
            getMoveUp().setEnabled(in_reset);
            getMoveDown().setEnabled(in_set);
        }
        else {
            boolean in_set = false;
            boolean in_reset = false;
            getMoveUp().setEnabled(in_reset);
            getMoveDown().setEnabled(in_set);
        }
    }

    public JButton getMoveUp() {
        return moveUp;
    }

    public JButton getMoveDown() {
        return moveDown;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int row = getSelectedRow();
        ViewLevel viewLevel = getViewLevel(row);
        if (viewLevel == null) return;
        // Commits any pending cell edit before the list is reordered.
        endEdit();
        int newRow = row;

        if (actionEvent.getSource().equals(getMoveUp())) newRow = row - 1;
        else if (actionEvent.getSource().equals(getMoveDown())) newRow = row + 1;
        else return;

        if (newRow < 0 || newRow >= getPopulatedRowCount()) return;
        ViewLevel ri = getViewLevel(newRow);
        if (ri == null) return;

        // Remove-then-insert moves the level one place. For example, moving row 2 up removes it
        // and inserts it at 1, which shifts the old row 1 down to 2.
        getViewLevels().removeElementAt(row);
        getViewLevels().insertElementAt(viewLevel, newRow);
        resequence();
        wiring.updateObject(getBaseComponentId(), viewLevel);
        viewLevelsPanel.setSubComponentStates();
        fireTableDataChanged();
        // After the data is refreshed, the moved level is reselected at its new row so that
        // repeated clicks keep moving it.
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();
    }

}
