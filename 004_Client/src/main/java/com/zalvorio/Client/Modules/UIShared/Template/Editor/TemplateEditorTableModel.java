/*
 * Adapts a template definition and the user's values to a table. Each table cell is the definition
 * cell at that row and column. Cells of type 1 can be edited. Their displayed value is a copy of
 * the template cell with the user's text and date laid over it. Storing a value creates a user
 * cell when needed, pushes the whole data to the wired model under `id`, and notifies action
 * listeners. One cell editor and one renderer serve every column. Rows cannot be inserted, deleted
 * or appended.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Editor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.UIShared.Template.Designer.TemplateCellRenderer;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;

import java.util.Date;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TemplateEditorTableModel extends BaseTableModel {

    /**
     * May be null; most methods check for this and return an empty or neutral result.
     */
    private TemplateUserData templateUserData;
    private int id;
    private WiredDataModel wiring;
    private TemplateEditorCellEditor templateEditorCellEditor;
    private TemplateCellRenderer templateEditorCellRenderer;
    private ActionListenerManager listenerManager;

    /**
     * Creates a new instance of TemplateEditorTableModel
     */
    public TemplateEditorTableModel(Application application, TemplateUserData templateUserData, int id, WiredDataModel wiring) {
        super(application);

        this.templateUserData = templateUserData;
        this.id = id;
        this.wiring = wiring;
        // A single editor for every column. `TemplateEditor` registers itself on it to follow
        // editing start and stop.
        templateEditorCellEditor = new TemplateEditorCellEditor(getApplication());
        templateEditorCellRenderer = new TemplateCellRenderer(getApplication(), false);
        // Fired after every stored value. `TemplateEditor` exposes add and remove methods for it.
        listenerManager = new ActionListenerManager(this);
    }

    public TemplateUserData getTemplateUserData() {
        return templateUserData;
    }

    public void setTemplateUserData(TemplateUserData templateUserData) {
        // Swaps only the reference and fires no table event. `TemplateEditor` rebuilds the table
        // after calling this.
        this.templateUserData = templateUserData;
    }

    public void setTemplateDefinition(TemplateDefinition templateDefinition) {
        if (templateUserData == null) {
            return;
        }
        // Replaces the definition on the existing data, so the user cells are kept.
        templateUserData.setTemplateDefinition(templateDefinition);
    }

    public void setUserCells(List<TemplateCell> userCells) {
        if (templateUserData == null) {
            return;
        }
        // Clears and refills the current list in place, so any other holder of that list sees the
        // new cells.
        templateUserData.getUserCells().clear();
        templateUserData.getUserCells().addAll(userCells);
    }

    @Override
    public TableCellEditor getColumnEditor(int col) {
        // The same editor for every column; it picks its HTML or date component from the cell's
        // data type.
        return templateEditorCellEditor;
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        return templateEditorCellRenderer;
    }

    // only user cells (cell type 1) can be edited
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (templateUserData == null) {
            return false;
        }
        if (templateUserData.getTemplateDefinition() == null) {
            return false;
        }
        // Checked after the null guards. While disabled, even user cells (type 1) cannot be
        // edited.
        if (!isEnabled()) {
            return false;
        }
        TemplateCell templateCell = templateUserData.getTemplateDefinition().getCell(rowIndex, colIndex);
        if (templateCell == null) {
            return false;
        }
        return templateCell.getCellType() == 1;
    }

    /**
     * Type 0 marks fixed template content. This method assumes the data and definition are
     * non-null, which `getValueAt` has already ensured.
     */
    private boolean isTemplateCell(int rowIndex, int colIndex) {
        TemplateCell templateCell = templateUserData.getTemplateDefinition().getCell(rowIndex, colIndex);
        if (templateCell == null) {
            return false;
        }
        return templateCell.getCellType() == 0;
    }

    @Override
    public int getColumnCount() {
        if (templateUserData == null) {
            return 0;
        }
        return templateUserData.getTemplateDefinition().getColumns().size();
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        if (templateUserData == null) {
            // -1 is returned when no width is known, when there is no data, no definition, or no
            // such column.
            return -1;
        }
        if (templateUserData.getTemplateDefinition() == null) {
            return -1;
        }
        TemplateColumn templateColumn = templateUserData.getTemplateDefinition().getColumn(columnIndex);
        if (templateColumn == null) {
            return -1;
        }
        return templateColumn.getColumnWidth();
    }

    @Override
    public String getColumnName(int columnIndex) {
        // No column names, since `TemplateEditor` sets the header height to 0.
        return null;
    }

    @Override
    public int getRowCount() {
        return getPopulatedRowCount();
    }

    @Override
    public int getPopulatedRowCount() {
        if (templateUserData == null) {
            return 0;
        }

        return templateUserData.getTemplateDefinition().getRows().size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (templateUserData == null) {
            return null;
        }
        TemplateCell templateCell = templateUserData.getTemplateCell(row, col);
        if (templateCell == null) {
            return null;
        }

        // Fixed template cells are returned as they are; user input never replaces them.
        if (isTemplateCell(row, col)) {
            return templateCell;
        } else {
            TemplateCell userCell = templateUserData.getUserCell(row, col);
            if (userCell == null) {
                return templateCell;
            }
            // Cloning keeps the template's formatting and leaves the definition unchanged. For
            // example, a type-1 template cell at (2,1) with a given font, plus a user cell "abc"
            // there, returns a clone with that font and the text "abc".
            templateCell = templateCell.cloneCell();
            templateCell.setText(userCell.getText());
            templateCell.setDate(userCell.getDate());
            return templateCell;
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int col) {
        if (templateUserData == null) {
            return;
        }
        // User cells are looked up by position. When there is none yet, one is cloned from the
        // template cell and added, unless the cell is missing or a fixed type-0 cell.
        TemplateCell userCell = templateUserData.getUserCell(row, col);
        if (userCell == null) {
            TemplateCell templateCell = templateUserData.getTemplateCell(row, col);
            if (templateCell == null) {
                return;
            }
            if (templateCell.getCellType() == 0) {
                return;
            }
            userCell = templateCell.cloneCell();
            templateUserData.getUserCells().add(userCell);
        }
        // Only `Date` and `String` values change the cell. A value of any other type, or null,
        // leaves it unchanged, but the data is still pushed to the wiring and the listeners still
        // fire.
        if (aValue instanceof Date) {
            userCell.setDate((Date) aValue);
        }
        if (aValue instanceof String) {
            userCell.setText(aValue.toString());
        }

        // Sends the whole data object, not just the changed cell, to the wired model under this
        // id.
        wiring.updateObject(id, templateUserData);

        listenerManager.fireActionListeners();
    }

    @Override
    public boolean canInsertRowAbove(int row) {
        // The template definition fixes the table's shape, so all row changes are refused and the
        // matching methods do nothing.
        return false;
    }

    @Override
    public boolean canInsertRowBelow(int row) {
        return false;
    }

    @Override
    public boolean canDeleteRow(int row) {
        return false;
    }

    @Override
    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    @Override
    public void deleteRow(int row, boolean warnOnMultipleRefs) {
    }

    public void appendRow(int row) {
    }

    @Override
    public Object getRowObject(int rowNo) {
        if (templateUserData == null) {
            return null;
        }
        if (templateUserData.getTemplateDefinition() == null) {
            return null;
        }
        // The row object is the definition's row at that index.
        return templateUserData.getTemplateDefinition().getRow(rowNo);
    }

    public HTMLEditorComponent getHtmlEditorComponent() {
        return templateEditorCellEditor.getHtmlEditorComponent();
    }

    public TemplateEditorCellEditor getTemplateUserCellEditor() {
        // `TemplateEditor` uses this to register itself as the editor's listener.
        return templateEditorCellEditor;
    }

    public ActionListenerManager getListenerManager() {
        return listenerManager;
    }
}
