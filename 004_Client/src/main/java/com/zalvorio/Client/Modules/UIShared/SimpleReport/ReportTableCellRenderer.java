/*
 * Draws report Cell values through one shared JLabel. Font, colors, text and alignment come from
 * the cell's CellFormat, and the border adds over and under lines to the grid. Number cells are
 * rounded and formatted with CurrencyFormat and aligned right. Object cells show their toString
 * and are aligned left. An explicit alignment in the format overrides both, and zero numbers stay
 * blank unless the sheet shows zero values.
 */
package com.zalvorio.Client.Modules.UIShared.SimpleReport;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.RendererUtilities;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.CellFormat;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Sheet;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class ReportTableCellRenderer extends RendererUtilities implements TableCellRenderer {
  private Application application;
  private Sheet sheet;
  private JLabel label;

  public ReportTableCellRenderer(Application application, Sheet sheet) {
    this.application = application;
    this.sheet = sheet;
    // The same label is returned for every cell. Text is cleared on each call, but font, colors
    // and alignment are set only for Cell values.
    label = new JLabel();
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    label.setOpaque(true);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
    label.setText(null);
    // The border is rebuilt before the content on every call, even for a null value.
    createBorder(table, value, isSelected, hasFocus, row, col);
    if (value != null) {
      if (value instanceof Cell) {
        Cell cell = (Cell)value;
        Font font = cell.getCellFormt().getFontAndColor().getFont();
        // When the table paints for print, the font is passed through convertFont.
        if (table.isPaintingForPrint()) {
          font = CommonUtilitiesClient.convertFont(cell.getCellFormt().getFontAndColor().getFont());
        }
        label.setFont(font);
        label.setForeground(cell.getCellFormt().getFontAndColor().getTextColor());
        label.setBackground(cell.getCellFormt().getFontAndColor().getBackgroundColor());

        if (cell.getCellType() == Cell.CELL_TYPE_NUMBER) {
          label.setHorizontalAlignment(SwingConstants.RIGHT);
          // Text is set only when the number is non-zero or the sheet shows zero values. For
          // example, 0.0 on a sheet with isShowZeroValues false leaves the cell blank.
          if (cell.getNumber() != 0.0 || sheet.isShowZeroValues() || cell.getNumber() != 0.0 && cell.getFormula().length() > 0) {
            CellFormat formatter = cell.getCellFormt();
            // If there is no format, the number falls back to 2 decimals and a "$" sign.
            int noDecimals = (formatter != null) ? formatter.getNoDecimals() : 2;
            String currencySign = (formatter != null) ? formatter.getCurrsign() : "$";
            CurrencyFormat currencyFormat = new CurrencyFormat(noDecimals, currencySign);
            double number = cell.getNumber();
            number = CommonUtilities.round(number, noDecimals);
            // Rounding happens first, then a "%" sign divides by 100. For example, 25 with "%"
            // reaches the formatter as 0.25.
            if (currencySign.equals("%")) {
              number = number / 100.00;
            }
            label.setText(currencyFormat.format(number));
          }
        }
        if (cell.getCellType() == Cell.CELL_TYPE_OBJECT) {
          label.setHorizontalAlignment(SwingConstants.LEFT);
          label.setText(cell.toString());
        }

        // An explicit alignment wins over the right or left alignment chosen from the cell type.
        if (!cell.getCellFormt().isUseStandardAlignment()) {
          label.setHorizontalAlignment(cell.getCellFormt().getAlignment());
        }
      }
    }
    return label;
  }

  /**
   * Starts from the standard renderer border when an application is present. The grid and score
   * lines are then wrapped outside that border, with the grid as the outer part of the compound
   * border.
   */
  public void createBorder(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
    boolean isUnderscore = false;
    boolean isOverscore = false;
    boolean isGrid = table.getShowHorizontalLines() || table.getShowVerticalLines();
    if (application != null) {
      setStandardRendererBorder(application, label, table, value, isSelected, hasFocus, row, col);
    }
    CellFormat formatter = null;
    if (value instanceof Cell) {
      formatter = ((Cell)value).getCellFormt();
    }
    if (formatter != null) {
      isUnderscore = formatter.isLineBelow();
      isOverscore = formatter.isLineAbove();
      // When the cell above already has a line below, this cell's line above is dropped so the
      // shared edge is drawn once, not as two stacked lines. Row 0 has no cell above and is not
      // checked.
      if (row > 0 && isOverscore) {
        Object o = table.getValueAt(row - 1, col);
        if (o instanceof Cell) {
          CellFormat aboveCellFormatter = ((Cell)o).getCellFormt();
          if (aboveCellFormatter != null && aboveCellFormatter.isLineBelow()) {
            isOverscore = false;
          }
        }
      }
    }
    // With a grid, the gray bottom line becomes a black underline when underscored. An overscore
    // adds a black top line and keeps the gray bottom, and both together give black top and bottom
    // lines. The gray right column line is always kept.
    if (isGrid) {
      Border grid = BorderFactory.createMatteBorder(0, 0, 1, 1, Color.lightGray); //grid lines: bottom and right, thickness 1
      if (isUnderscore && !isOverscore) {
        Border mgrid = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray); //column line: right, thickness 1
        Border underscore = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black); //underscored: thin height
        grid = BorderFactory.createCompoundBorder(underscore, mgrid);
      }
      if (!isUnderscore && isOverscore) {
        Border mgrid = BorderFactory.createMatteBorder(0, 0, 1, 1, Color.lightGray); //grid lines: bottom and right, thickness 1
        Border overscore = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black); //overscored: thin height
        grid = BorderFactory.createCompoundBorder(overscore, mgrid);
      }
      if (isUnderscore && isOverscore) {
        Border mgrid = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray); //column line: right, thickness 1
        Border scores = BorderFactory.createMatteBorder(1, 0, 1, 0, Color.black); //overscored and underscored: thin height
        grid = BorderFactory.createCompoundBorder(scores, mgrid);
      }
      Border currentBorder = label.getBorder();
      Border comp = BorderFactory.createCompoundBorder(grid, currentBorder);
      label.setBorder(comp);
    }
    // Without a grid, only the black over and under lines are added, each one pixel thick.
    if (!isGrid && (isUnderscore || isOverscore)) {
      Border border1 = BorderFactory.createMatteBorder(isOverscore ? 1 : 0, 0, isUnderscore ? 1 : 0, 0, Color.black); //overscored and/or underscored: thin height
      Border currentBorder = label.getBorder();
      Border comp = BorderFactory.createCompoundBorder(border1, currentBorder);
      label.setBorder(comp);
    }
  }

}
