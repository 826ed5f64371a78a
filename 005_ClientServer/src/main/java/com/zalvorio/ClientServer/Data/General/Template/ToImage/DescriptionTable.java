/*
 * A JTable with no header and no grid that shows a template definition with the user's values
 * filled in. Its inner model maps each table row to a template row, either one to one or through
 * the optional list of template row numbers, so only the chosen rows appear. getTemplateRowNo
 * performs that mapping for the model, the row heights and getLastRow. Every column listed by the
 * template shares one DescriptionCellRenderer, which draws the borders, so the table's own grid
 * and spacing are turned off.
 */
package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class DescriptionTable extends JTable implements Serializable {

    private TemplateDefinition templateDefinition;
    private List<TemplateCell> descriptionUserCells;
    private AbstractTableModel tm;
    private List<Integer> modelRowNumbers=null;

    public DescriptionTable(TemplateDefinition templateDefinition,
                            List<TemplateCell> descriptionUserCells) {
        this(templateDefinition, descriptionUserCells, null);
    }

    public DescriptionTable(TemplateDefinition templateDefinition,
                            List<TemplateCell> descriptionUserCells,
                            List<Integer> modelRowNumbers) {
        this.templateDefinition = templateDefinition;
        this.descriptionUserCells = descriptionUserCells;
        this.modelRowNumbers = modelRowNumbers;
        this.tm = createTableModel();
        setModel(tm);
        setTableHeader(null);
        setIntercellSpacing(new Dimension(0, 0));
        setShowGrid(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        setFillsViewportHeight(false);
        DescriptionCellRenderer cellRenderer =
            new DescriptionCellRenderer();
        // Width and renderer are set on the column at the template column's own index, not at its
        // list position.
        for (TemplateColumn templateColumn : templateDefinition.getColumns()) {
            TableColumn tableColumn =
                this.getColumnModel().getColumn(templateColumn.getColumnIndex());
            tableColumn.setPreferredWidth(templateColumn.getColumnWidth());
            tableColumn.setCellRenderer(cellRenderer);
        }
        // Fired before the row heights are set: a full data-changed event makes JTable drop
        // per-row heights, so firing it afterwards would lose them.
        tm.fireTableDataChanged();
        if (modelRowNumbers == null) {
          // Heights are floored at 1 because JTable rejects row heights below 1.
          for (TemplateRow templateRow : templateDefinition.getRows()) {
          setRowHeight(templateRow.getRowIndex(),
                       Math.max(templateRow.getRowHeight(), 1));
          }
        } else {
          // Row i takes the height of the template row it maps to; the loop stops at the first
          // mapped number outside the template's rows, leaving later rows at the default height.
          for (int i = 0; i < modelRowNumbers.size(); i++) {
            int templateRowNo= getTemplateRowNo(i);
            if (templateRowNo<0 ||
                templateRowNo >= templateDefinition.getRows().size()
                )
              break;
            TemplateRow templateRow =
              templateDefinition.getRows().get(templateRowNo);
            setRowHeight(i, Math.max(templateRow.getRowHeight(), 1));
          }
        }
    }

    /**
     * Returns the mapped template row for an index in range, and the index itself when there is no
     * mapping or the index is out of range: with mapping [0, 3, 5], row 1 gives 3 and row 4 gives
     * 4.
     */
    private int getTemplateRowNo(int modelRow) {
      if (modelRowNumbers == null || modelRowNumbers.isEmpty() ||
          modelRow>modelRowNumbers.size()-1 || modelRow<0)
        return modelRow;
      return modelRowNumbers.get(modelRow);
    }

    /**
     * Template row behind the last table row, found through the same mapping.
     */
    public TemplateRow getLastRow() {

      int rn= getTemplateRowNo(tm.getRowCount()-1);
      return templateDefinition.getRow(rn);
    }

    public AbstractTableModel createTableModel() {
        return new DescriptionTableModel();
    }

    public AbstractTableModel getTableModel() {
        return tm;
    }

    private class DescriptionTableModel extends AbstractTableModel {

        /**
         * A non-empty row list sets the row count; otherwise every template row is shown.
         */
        public int getRowCount() {

            return (modelRowNumbers != null && modelRowNumbers.size() > 0) ?
                   modelRowNumbers.size() :
                   templateDefinition.getRows().size();
        }

        public int getColumnCount() {
            return templateDefinition.getColumns().size();
        }

        public Object getValueAt(int row, int col) {
            TemplateCell cell =
              templateDefinition.getCell(getTemplateRowNo(row), col);
            if (cell == null)
                return null;
            // template cells are shown as they are
            if (cell.getCellType() == 0)
              return cell;
            // For other cell types, the user's value at the same template position, if present,
            // supplies text and date on a cloned cell instead of the cell held by the template
            // definition. Without a user value, the template cell itself is returned.
            TemplateCell userCell =
              getUserCell(getTemplateRowNo(row), col);
            if (userCell == null)
                return cell;
            cell = cell.cloneCell();
            cell.setText(userCell.getText());
            cell.setDate(userCell.getDate());
            return cell;
        }

        /**
         * Looked up by indexOf with a new TemplateCell built from row and column, so a match
         * depends on TemplateCell's equals; the first match wins.
         */
        private TemplateCell getUserCell(int row, int col) {
            int index =
                descriptionUserCells.indexOf(new TemplateCell(row, col));
            if (index < 0)
                return null;
            return descriptionUserCells.get(index);

        }
    }

}
