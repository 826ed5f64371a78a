/*
 * Renders report cells by first letting ReportCellRenderer build the component, then, when the
 * value is a ReportCellFormatter, swapping in one of two reusable composites. One is a wrapped
 * text area placed right of a spacer as wide as the formatter's first width. The other is a single
 * row of labels, one per segment, in a compact SpringLayout grid. For wrapped text the needed row
 * height is measured from the line count, and registered RowHeightAdjustmentListeners are asked to
 * change the row when it differs; the listeners, not the renderer, apply it. While the table
 * paints for print, the text area takes font metrics from the print graphics.
 */
package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.UIComponents.Table.Renderers.PrintBasicLabelUI;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTextAreaUI;

/** Single cell renderer
 */
public class ReportViewCellRenderer extends ReportCellRenderer {
  private JPanel arrayPanel;
  private JLabel[] arrayLabels;
  private JRTextArea textArea;
  private JScrollPane scroller;
  private JPanel textAreaPanel;
  private JLabel textAreaSpacer;
  private List<RowHeightAdjustmentListener> listeners = new ArrayList<RowHeightAdjustmentListener>();
  /**
   * Cap on wrapped lines when computing the requested height; with a font height of 15 and 10 rows
   * the height stops at 15*10+4 = 154.
   */
  private int maxVariableRows = 10;
  /**
   * Floor for the requested height in adjustRowHeight.
   */
  private int stdRowHeight = 20;
  /**
   * Last height computed by calcRowHeight, or the standard height after setStdRowHeight.
   */
  private int adjRowHeight = 20;
  /**
   * One label UI shared by all segment labels; its table is set on each render call.
   */
  private PrintBasicLabelUI lui = new PrintBasicLabelUI();

  public ReportViewCellRenderer(){
    super();
    arrayPanel = new JPanel(new SpringLayout());
    arrayPanel.setOpaque(true);
    // Starts with three segment labels; case 4 rebuilds them when a formatter has another count.
    setUpLabels(3);

    textArea = new JRTextArea();
    textArea.setBorder(null);
    textArea.setEditable(false);
    textArea.setUI(new BasicTextAreaUI());
    textArea.setWrapStyleWord(true);
    textArea.setLineWrap(true);
    textArea.setMargin(new Insets(0,0,0,0));
    // Scroll bars are never shown, so the text area is only seen through the viewport at the cell
    // size.
    scroller = new JScrollPane(textArea);
    scroller.setBorder(null);
    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scroller.setAutoscrolls(true);
    textAreaPanel = new JPanel(new BorderLayout());
    textAreaSpacer = new JLabel();
    textAreaSpacer.setOpaque(false);
    textAreaSpacer.setBorder(null);
    // The spacer on the west side pushes the text right by the width set for it in the wrapped
    // case.
    textAreaPanel.add(textAreaSpacer, BorderLayout.WEST);
    textAreaPanel.add(scroller, BorderLayout.CENTER);
  }

  /**
   * Replaces all labels with n new ones in one row; with n of 0 the panel is emptied and the old
   * label array is kept.
   */
  private void setUpLabels(int n) {
    arrayPanel.removeAll();
    if(n == 0)
      return;
    arrayLabels = new JLabel[n];
    for(int i=0; i < n; i++) {
      arrayLabels[i] = new JLabel();
      arrayLabels[i] .setUI(lui);
      arrayLabels[i].setOpaque(false);
      arrayLabels[i].setBorder(null);
      arrayLabels[i].setText(null);
      arrayLabels[i].setHorizontalAlignment(SwingConstants.LEFT);
      arrayPanel.add(arrayLabels[i]);
    }
    SpringUtilities.makeCompactGrid(arrayPanel,
                                    1,n,     //rows,cols
                                    0,0,        //initX,initY
                                    0,0);       //xPad,yPad
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
        // Both get the table before rendering so that, during printing, metrics can come from the
        // print graphics.
        lui.setTable(table);
        textArea.setTable(table);
        ReportCellFormatter formatter = null;
        if(value instanceof ReportCellFormatter) {
          formatter = (ReportCellFormatter)value;
        }
        JComponent c = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
        // Cell size from the current column width and row height, used to size both composites.
        Dimension celldim = new Dimension(table.getColumnModel().getColumn(columnIndex).getWidth(), table.getRowHeight(rowIndex));


    if(formatter != null) {
      // Types 0 to 2 and unknown types return the base component unchanged.
      switch (formatter.getType()) {
        case 0: return c;
        case 1: return c;
        case 2: return c;
        case 3: // wrapped text in a text area
          textAreaPanel.setBorder(c.getBorder());
          textAreaPanel.setBackground(c.getBackground());
          textArea.setBorder(null);
          textArea.setBackground(c.getBackground());
          textArea.setForeground(c.getForeground());
          textArea.setFont(c.getFont());
          Insets tins = textAreaPanel.getInsets();
          // Text width is the cell width less the spacer and panel insets, e.g. 200 - 30 - 2 - 2 =
          // 166.
          Dimension textdim = new Dimension(celldim.width - formatter.getWidthAt(0) - tins.left - tins.right, celldim.height);
          textArea.setSize(textdim);
          // Preferred size is cleared so it is recomputed from the new text at the width just set,
          // then frozen before the size is reset to the cell.
          textArea.setPreferredSize(null);
          textArea.setText(formatter.getText() == null ? "" :  formatter.getText());
          textArea.setPreferredSize(textArea.getPreferredSize());
          textArea.setSize(textdim);
          textAreaSpacer.setMinimumSize(new Dimension(formatter.getWidthAt(0), 0));
          textAreaSpacer.setPreferredSize(new Dimension(formatter.getWidthAt(0), 0));
          textAreaPanel.doLayout();
          textAreaPanel.repaint();
          // Called after the text is laid out so the line count reflects the current text and
          // width.
          adjustRowHeight(table, rowIndex, columnIndex, maxVariableRows);
          return textAreaPanel;
        case 4: // several segments, one label each
          int cw = table.getColumnModel().getColumn(columnIndex).getWidth();
          int ch = table.getRowHeight(rowIndex);
          // Labels are rebuilt only when the segment count changes and are reused otherwise.
          if(arrayLabels.length != formatter.getNoSegments()) {
            setUpLabels(formatter.getNoSegments());
          }
          int accwidth = 0;

          for(int i=0; i < formatter.getNoSegments(); i++) {
            arrayLabels[i].setFont(c.getFont());
            arrayLabels[i].setForeground(c.getForeground());
            arrayLabels[i].setHorizontalAlignment(formatter.getHorizontalAlignment());
            arrayLabels[i].setVerticalAlignment(formatter.getVerticalAlignment());
            arrayLabels[i].setMaximumSize(celldim);
            arrayLabels[i].setText(formatter.getTextAt(i));
            if(i < formatter.getNoSegments() - 1) { // not the last element
              Dimension dim = new Dimension(formatter.getWidthAt(i), ch);
              arrayLabels[i].setMinimumSize(dim);
              arrayLabels[i].setPreferredSize(dim);
              arrayLabels[i].setMaximumSize(dim);
              // Width taken by the fixed segments so far, used to size the last one.
              accwidth = (int)(accwidth + dim.getWidth());
            } else { // last element - takes the remaining width
              int wa = 0;
              Insets ins = c.getInsets();
              if(ins != null)
                wa = ins.left + ins.right;
              // The last segment ignores its own width and takes the rest: for a 300 wide cell,
              // segments of 80 and 60 and insets of 1+1, it gets 300 - 140 - 2 = 158.
              Dimension dim = new Dimension(cw - accwidth - wa, ch);
              arrayLabels[i].setMinimumSize(dim);
              arrayLabels[i].setPreferredSize(dim);
              arrayLabels[i].setMaximumSize(dim);
            }
          }
          arrayPanel.setBorder(c.getBorder());
          arrayPanel.setBackground(c.getBackground());
          arrayPanel.setMaximumSize(celldim);
          arrayPanel.doLayout();
          arrayPanel.paintImmediately(0, 0, cw, ch);
          return arrayPanel;
        default: return c;
      }
    } else
      return c;
  }

  /**
   * Requested height is at least the standard height; e.g. standard 20, font height 16 and 3 lines
   * give 52, so listeners get current 20 and requested 52. A shrink back toward the standard
   * height is reported the same way.
   */
  private void adjustRowHeight(JTable table, int rowIndex,  int colIndex, int maxRows) {
    int reqRowHeight = Math.max(this.getStdRowHeight(), calcRowHeight(maxRows));
    int currRowHeight = table.getRowHeight(rowIndex);
    if(reqRowHeight == currRowHeight)
      return; // change not necessary
    fireRowHeightAdjustmentListeners(rowIndex, colIndex, currRowHeight, reqRowHeight);
  }

  /**
   * Height is font height times wrapped lines plus 4, capped at maxRows lines; it is also stored
   * as the adjusted height.
   */
  private int calcRowHeight(int maxRows) {
    Font font = textArea.getFont();
    FontMetrics fontMetrics = textArea.getFontMetrics(font);
    int reqRowHeight;
    int fontHeight = fontMetrics.getHeight();
    int lineCount = CommonUtilities.getRealLineCount(textArea);
    reqRowHeight = fontHeight * lineCount + 4; // 4 - additional pixels, could be a constant
    int maxRowHeight = fontHeight * maxRows + 4; // 4 - additional pixels, could be a constant
    if(reqRowHeight > maxRowHeight)
      reqRowHeight = maxRowHeight;
    adjRowHeight = reqRowHeight;
    return reqRowHeight;
  }

  /**
   * A listener already present is not added twice; listeners are notified in the order they were
   * added.
   */
  public void addRowHeightAdjustmentListener(RowHeightAdjustmentListener list) {
    if(listeners.contains(list))
      return;
    this.listeners.add(list);
  }

  public void removeRowHeightAdjustmentListener(RowHeightAdjustmentListener list) {
    this.listeners.remove(list);
  }
  private void fireRowHeightAdjustmentListeners(int rowIndex, int colIndex, int currentHeight, int reqHeight) {
    // A single adjustment object is passed to every listener.
    RowHeightAdjustment rha = new RowHeightAdjustment(rowIndex, colIndex, currentHeight, reqHeight);
    for (RowHeightAdjustmentListener list : listeners) {
      list.rowHeightAdjustmentRequest(rha);
    }
  }

  public int getMaxVariableRows() {
    return maxVariableRows;
  }

  public void setMaxVariableRows(int maxVariableRows) {
    this.maxVariableRows = maxVariableRows;
  }

  public int getStdRowHeight() {
    return stdRowHeight;
  }

  public void setStdRowHeight(int stdRowHeight) {
    this.stdRowHeight = stdRowHeight;
    // Setting the standard height also resets the adjusted height to it.
    adjRowHeight = stdRowHeight; 
  }

  public int getAdjustedRowHeight() {
    return adjRowHeight;
  }
  //===========================================================================
  // Text area that measures fonts with the print graphics while the table is printed.
  private class JRTextArea extends JTextArea {
    private JTable table;
    /**
     * Holds the graphics only while paint runs, so metrics taken outside painting use the
     * defaults.
     */
    private Graphics2D g2d = null;

    public void setTable(JTable table) {
      this.table = table;
    }

    public void paint(Graphics g) {
      g2d = (Graphics2D)g;
      super.paint(g);
      g2d = null;
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
      // on any failure fall back to the default metrics
      try {
        // Print metrics are used only while painting for print with a table set and when the
        // java.version string does not sort before 1.6.0_10; that check is a plain string
        // comparison.
        if(g2d == null || table == null || !table.isPaintingForPrint() || System.getProperty("java.version").compareTo("1.6.0_10") < 0) {
          return super.getFontMetrics(font);
        } else {
          return g2d.getFontMetrics(font);
        }
      } catch (Throwable e) {
        // Any failure, including an unexpected graphics type, falls back to the default metrics.
        return super.getFontMetrics(font); 
      }
    }
  }

}
