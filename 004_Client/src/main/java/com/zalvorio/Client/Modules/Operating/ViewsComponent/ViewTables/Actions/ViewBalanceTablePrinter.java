package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The ViewBalanceTablePrinter class encapsulates the functionality to print a
 * view balance table.
 */
public class ViewBalanceTablePrinter
{

   /** The application reference */
   private Application application;

   /** The view balance table model */
   private ViewBalanceTableModel balanceTableModel;

   /** The printer attributes */
   private PrintRequestAttributeSet printerAttr;

   /** The normal print button */
   private JRadioButton normalButton;

   /** The fit to width button */
   private JRadioButton fitWidthButton;

   /** The print mode option panel */
   private JPanel printModePanel;

   /**
    * Instantiates a new ViewBalanceTablePrinter.
    *
    * @param application            the application reference
    * @param balanceTableModel      the view balance table model
    */
   public ViewBalanceTablePrinter(Application application, ViewBalanceTableModel balanceTableModel)
   {
      this.application = application;
      this.balanceTableModel = balanceTableModel;
      this.printerAttr = new HashPrintRequestAttributeSet();
      // Landscape is requested up front so both the page setup dialog and the print dialog start
      // from the same attribute set and share later changes.
      printerAttr.add(OrientationRequested.LANDSCAPE);
      // The panel is built once and reused, so the radio button choice made in one print run is
      // kept for the next.
      printModePanel = createPrintModePanel();
   }

   /**
    * Creates the print mode option panel.
    *
    * @return the print mode option panel
    */
   private JPanel createPrintModePanel()
   {
      normalButton = new JRadioButton(application.getLocalName("Normal"));
      // Normal is the default choice, so closing the mode dialog without picking prints without
      // scaling.
      normalButton.setSelected(true);

      fitWidthButton = new JRadioButton(application.getLocalName("Fit Width"));

      ButtonGroup group = new ButtonGroup();
      group.add(normalButton);
      group.add(fitWidthButton);

      JPanel panel = new JPanel();
      panel.add(normalButton);
      panel.add(fitWidthButton);

      return panel;
   }

   /**
    * Determines if the table contains data to print or not.
    *
    * @return true, if table contains data; otherwise - false
    */
   public boolean canPrint()
   {
      return balanceTableModel.getRowCount() > 0;
   }

   /**
    * Display the printer setup dialog.
    */
   public void printerSetup()
   {
      try {
         PrinterJob.getPrinterJob();
         PrinterJob.getPrinterJob().pageDialog(printerAttr);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Prints the view table.
    */
   public void print()
   {
      // An empty model yields no rows, so printing is skipped instead of producing a page with
      // only headers.
      if (!canPrint())
         return;

      JOptionPane.showMessageDialog(application.getFrame(), printModePanel,
         application.getLocalName("Print Mode"), JOptionPane.QUESTION_MESSAGE);
      // The mode dialog only offers the choice and does not cancel, so printing goes ahead however
      // the dialog is closed.
      boolean fitWidth = fitWidthButton.isSelected();

      application.setCursorWait();

      MessageFormat ftr = new MessageFormat(application.getLocalName("Page No") + ":" + " {0}");

      BaseTable balanceTable = createViewTable();

      // The override has an empty body, so the assembly never updates toolbar state for this
      // offscreen copy.
      BaseTableAssembly assembly = new BaseTableAssembly(application, balanceTable)
      {
         public void setToolBarState(int row, int col)
         {
         }
      };
      assembly.removeRowSelectionIndicator();

      assembly.removeToolBar();

      // The assembly is packed in an undisplayed window so the table is laid out and sized before
      // it is printed.
      JWindow window = new JWindow();
      window.getContentPane().add(assembly);
      window.pack();

      try {
         balanceTable.print(
            fitWidth ? JTable.PrintMode.FIT_WIDTH : JTable.PrintMode.NORMAL,
            null, ftr, true, printerAttr, true);
      } catch (Exception ex) {
         ex.printStackTrace();
         application.Msg("Print failed");
         // On failure the cursor is reset here and again below, so it is never left in the wait
         // state.
         application.setCursorDefault();
      }

      // The window only exists for layout, so it is disposed once printing returns or fails.
      window.dispose();
      application.setCursorDefault();
   }

   /**
    * Creates a view table to include rows expanded for the selected  year.
    *
    * @return the view table
    */
   public BaseTable createViewTable()
   {
      // A separate model and table are built so hiding and removing columns for printing leaves
      // the on-screen table untouched.
      BaseTable balanceTable = new BaseTable(new PrintViewBalanceTableModel());

      balanceTable.setRowHeight(18);

      balanceTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      balanceTable.setShowGrid(balanceTableModel.getView().getViewDefinition().getViewControl().isShowGrid());
      balanceTable.setIntercellSpacing(new Dimension(0, 0));

      int[] hpos = balanceTableModel.getView().getViewDefinition().getHeaderPositions();
      // The header height scales with the first header position, 20 pixels per unit, so a value of
      // 2 gives 40 pixels.
      balanceTable.setHeaderHeight(hpos[0] * 20);

      // Hide the same columns for the balance table (view columns follow the 4 leading columns),
      // those the view's on-load add-in hid too
      Vector<TableColumn> removeColumns = new Vector<TableColumn>();
      List<Integer> dynamicHiddenColumns = balanceTableModel.getViewTableFactory().getDynamicHiddenColumns();

      // Columns are collected first and removed afterwards, so each lookup uses model indexes
      // while the column model is unchanged; view column seqNo 3 maps to model column 7.
      for (ViewColumn viewColumn : balanceTableModel.getView().getViewDefinition().getViewColumns()) {
         if (viewColumn.isColumnHideForBalance() || dynamicHiddenColumns.contains(viewColumn.getSeqNo()))
            removeColumns.addElement(
               balanceTable.getColumnModel().getColumn(viewColumn.getSeqNo() + 4));
      }

      for (TableColumn tableColumn : removeColumns)
         balanceTable.removeColumn(tableColumn);

      // Keep the adjusted column model instead of rebuilding it from the model
      balanceTable.setAutoCreateColumnsFromModel(false);

      // Widths are copied by position from the fixed-column table, so its remaining columns must
      // line up one to one with this table after the hidden columns are removed.
      for (int i = 0; i < balanceTable.getColumnModel().getColumnCount(); i++) {
         TableColumn originalColumn =
            balanceTableModel.getFixedColBaseTable().getColumnModel().getColumn(i);
         balanceTable.getColumnModel().getColumn(i).setPreferredWidth(originalColumn.getPreferredWidth());
      }

      // Remove the fixed column from the print version
      balanceTable.removeColumn(balanceTable.getColumnModel().getColumn(0));

      return balanceTable;
   }

   /**
    * The PrintViewBalanceTableModel class for the view table model
    * specific to printing.
    */
   private class PrintViewBalanceTableModel extends ViewBalanceTableModel
   {

      /** The base table reference for this model */
      private BaseTable baseTable;

      /**
       * Instantiates a new PrintViewBalanceTableModel.
       */
      public PrintViewBalanceTableModel()
      {
         super(ViewBalanceTablePrinter.this.application, ViewBalanceTablePrinter.this.balanceTableModel.getView(),
            ViewBalanceTablePrinter.this.balanceTableModel.getDataModel(),
            ViewBalanceTablePrinter.this.balanceTableModel.getVersion(),
            ViewBalanceTablePrinter.this.balanceTableModel.getViewTableFactory());
         setExpandedRows(ViewBalanceTablePrinter.this.balanceTableModel.getExpandedRows());
         setSelectedYear(ViewBalanceTablePrinter.this.balanceTableModel.getSelectedYear());
         setCurrentYear(ViewBalanceTablePrinter.this.balanceTableModel.getCurrentYear());
         setCurrentPeriod(ViewBalanceTablePrinter.this.balanceTableModel.getCurrentPeriod());
      }

      /**
       * Sets the base table for this model.
       *
       * @param baseTable the base table
       */
      public void setBaseTable(BaseTable baseTable)
      {
         this.baseTable = baseTable;
      }

      /**
       * Gets the base table for this model.
       *
       * @return the base table
       */
      public BaseTable getBaseTable()
      {
         return baseTable;
      }

      /**
       * Returns the TableCellRenderer for the specified column.
       *
       * @param col the col
       * @return the column renderer
       */
      public TableCellRenderer getColumnRenderer(int col)
      {
         switch (col) {
            case 0:
               // Column 0 gets no custom renderer, so the table falls back to its default
               // renderer.
               return null;
            default:
               TableCellRenderer renderer =
                  super.getColumnRenderer(col);
               return renderer;
         }
      }

      /**
       * Returns the TableColumn for the indicated table column.
       *
       * @param col the table column index
       * @return the TableColumn
       */
      public TableColumn getTableColumn(int col)
      {
         // This needs setBaseTable to have been called first, since baseTable starts as null.
         return getBaseTable().getColumnModel().getColumn(col);
      }

      /**
       * Returns the Printable object for printing a view table that also
       * displays the header information for print a view balance table.
       *
       * @param printMode        the mode to print
       * @param headerFormat     format for header, or null for none
       * @param footerFormat     format for footer, or null for none
       * @return the Printable
       */
      @Override
      public Printable getPrintable(JTable.PrintMode printMode,
         MessageFormat headerFormat, MessageFormat footerFormat)
      {
         // The table's own Printable is wrapped so every page gets the version, year, view and
         // selection header before the table is drawn.
         return new ViewBalancePrintable(
            super.getPrintable(printMode, headerFormat, footerFormat));
      }
   }

   /**
    * The ViewBalancePrintable class for printing a view table that also
    * displays the header information.
    */
   private class ViewBalancePrintable implements Printable
   {

      /** The table Printable for the table being printed */
      private Printable tablePrintable;

      /**
       * Instantiates a new ViewBalancePrintable.
       *
       * @param tablePrintable the table Printable for the table being printed
       */
      public ViewBalancePrintable(Printable tablePrintable)
      {
         this.tablePrintable = tablePrintable;
      }

      /**
       * Prints the specified page into the given Graphics context.
       *
       * @param graphics       the Graphics object used to draw the page
       * @param pageFormat     the size and orientation of the page
       * @param pageIndex      the zero based index of the page to be drawn
       * @return PAGE_EXISTS if the page is rendered successfully, or
       * NO_SUCH_PAGE if pageIndex specifies a non-existent page
       * @throws PrinterException if an error causes printing to be aborted
       */
      public int print(Graphics graphics, PageFormat pageFormat,
         int pageIndex) throws PrinterException
      {
         int imgWidth = (int) pageFormat.getImageableWidth();
         graphics.setFont(Application.getStandardFontBold());

         int lh = (int) graphics.getFontMetrics().getStringBounds(
            application.getLocalName("Year"), graphics).getHeight();
         // Four label lines plus 10 points of margin; a 12-point line height gives a 58-point
         // band.
         int hh = lh * 4 + 10; // Top header height, four rows plus a margin

         // Get the max width for the descriptions
         int w1 = (int) graphics.getFontMetrics().getStringBounds(
            application.getLocalName("Version"), graphics).getWidth();
         int w2 = (int) graphics.getFontMetrics().getStringBounds(
            application.getLocalName("Year"), graphics).getWidth();
         int w3 = (int) graphics.getFontMetrics().getStringBounds(
            application.getLocalName("View"), graphics).getWidth();
         int w4 = (int) graphics.getFontMetrics().getStringBounds(
            application.getLocalName("Selection"), graphics).getWidth();
         // The widest label plus 10 percent sets the x of the value column, so a 50-point widest
         // label puts the values at 55.
         int cw1 = (int) (Math.max(Math.max(Math.max(w1, w2), w3), w4) * 1.1);

         // Paint the top header information
         Graphics2D g2d = (Graphics2D) graphics;
         AffineTransform oldTrans = g2d.getTransform();
         // Header drawing is shifted into the imageable area, and the transform is restored later
         // so the table printable gets the original coordinates.
         g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
         g2d.setColor(Color.blue);

         g2d.drawString(application.getLocalName("Version"), 0, lh);
         g2d.drawString(application.getLocalName("Year"), 0, lh * 2);
         g2d.drawString(application.getLocalName("View"), 0, lh * 3);
         g2d.drawString(application.getLocalName("Selection"), 0, lh * 4);

         g2d.setFont(Application.getStandardFont());
         g2d.setColor(Color.black);

         g2d.drawString(balanceTableModel.getVersion().getVersionId(), cw1, lh);
         g2d.drawString(balanceTableModel.getSelectedYear().getYear(), cw1, lh * 2);
         g2d.drawString(balanceTableModel.getView().getViewId(), cw1, lh * 3);
         g2d.drawString(getSelection(), cw1, lh * 4);

         // Paint the date (right aligned in header)
         String dateString =
            application.getLocalName("Date") + ": " +
               DateFormat.getDateInstance(DateFormat.LONG,
                  application.getLocaleManager().getLocale()).format(new Date());
         Rectangle2D fRect = graphics.getFontMetrics().getStringBounds(dateString, graphics);
         int tx = (int) (imgWidth - fRect.getWidth());
         // The string bounds give y as a negative ascent, so its absolute value puts the date
         // baseline just below the imageable top.
         int ty = (int) Math.ceil(Math.abs(fRect.getY()));
         g2d.drawString(dateString, tx, ty);

         g2d.setTransform(oldTrans);
         g2d.setFont(Application.getStandardFont());

         // Temporarily adjust paper margin to allow for header
         Paper paper = (Paper) pageFormat.getPaper().clone();

         // The header band is taken off the paper's own imageable area. In landscape, paper x runs
         // down the printed page, so the band is cut from x and width instead of y and height.
         if (pageFormat.getOrientation() == PageFormat.PORTRAIT)
            paper.setImageableArea(pageFormat.getPaper().getImageableX(),
               pageFormat.getPaper().getImageableY() + hh,
               pageFormat.getPaper().getImageableWidth(),
               pageFormat.getPaper().getImageableHeight() - hh);
         else
            paper.setImageableArea(pageFormat.getPaper().getImageableX() + hh,
               pageFormat.getPaper().getImageableY(),
               pageFormat.getPaper().getImageableWidth() - hh,
               pageFormat.getPaper().getImageableHeight());

         // The paper and the page format are cloned so the caller's page format keeps its margins
         // on every page; otherwise the band would shrink them again on each call.
         PageFormat adjFormat = (PageFormat) pageFormat.clone();
         adjFormat.setPaper(paper);

         return tablePrintable.print(graphics, adjFormat, pageIndex);
      }

      /**
       * Return a string describing the view selection.
       *
       * @return the selection string
       */
      private String getSelection()
      {
         ViewSelection viewSelection =
            balanceTableModel.getView().getViewDefinition().getViewSelection();

         switch (viewSelection.getSelectionType()) {
            // Selection types 0 and 1 show the masked element item and its description. Type 2
            // shows the tree node, and any other type shows nothing.
            case 0:
            case 1:
               return
                  viewSelection.getSelectedElementItem().getMaskedElementItem() +
                  " " +
                  viewSelection.getSelectedElementItem().getDescription();

            case 2:
               return viewSelection.getSelectedTreeNode().toString();

            default:
               return "";
         }
      }
   }
}
