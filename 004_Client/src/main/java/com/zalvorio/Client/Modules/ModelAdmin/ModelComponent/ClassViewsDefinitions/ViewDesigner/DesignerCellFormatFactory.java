/*
 * Builds the look of each cell in the view designer's preview from the View passed in at
 * construction: font and colours, decimal places, currency symbol, placeholder text and alignment.
 * Settings are applied in layers, in a fixed order: view-control defaults, then the column, then
 * the pivot level's row (found by sequence number), then any ViewCell at that position.
 * formatCellForDesigner is the main entry point; it combines getCellFontAndColor,
 * getCurrencySymbol and getNoDecimalsForCell into one ViewDesignerCellFormatter, with column -1
 * meaning the left-hand description cell. getColumnWidth gives widths for two leading table
 * columns, then one per view column, then a trailing column.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * Nothing is cached here; each call reads the current view definition again, so edits to the view
 * show up on the next call.
 */
public class DesignerCellFormatFactory
{
  /**
   * Used to localise the "%" and "%f" symbols, the text placeholder and the locale for the sample
   * date.
   */
  private MessageTranslator translator;
  
  private View view;

  public DesignerCellFormatFactory(MessageTranslator translator, View view)
  {
    this.translator = translator;
    this.view = view;
  }
  
  public View getView()
  {
    return this.view;
  }
  
  public ViewDefinition getViewDefinition()
  {
    return getView().getViewDefinition();
  }
  
  public ViewColumn getViewColumn(int columnNo)
  {
    return getViewDefinition().getViewColumnAt(columnNo);
  }
  
  public ViewLevel getViewLevel(int levelNo)
  {
    return getViewDefinition().getViewLevel(levelNo);
  }
  
  /**
   * Builds a probe ViewRow that has only the pivot and the wanted sequence number set, then finds
   * it with indexOf, so the match depends on how ViewRow.equals compares rows. Returns null for
   * negative numbers, when there is no pivot, or when no row matches.
   */
  public ViewRow getViewRow(int rowNo)
  {
    if (rowNo < 0) return null;
    ViewLevel pivot = getViewDefinition().getPivot();
    if (pivot == null) return null;
    //Look the row up by its sequence number
    ViewRow viewRow = new ViewRow(pivot);
    viewRow.setSeqNo(rowNo);
    int i = pivot.getRows().indexOf(viewRow);
    if (i < 0) return null;
    return pivot.getRows().elementAt(i);
  }
  
  /**
   * Starts from the non-updateable defaults, replaces them with the column's settings if the
   * column overrides formatting, then applies row attributes, whitens the background if the cell
   * would be editable, and finally applies any ViewCell at this position. Example: in a type-0
   * column on a type-0 row, with edits allowed and not summarised, the cell is white; a locked
   * ViewCell there puts back the earlier non-editable colour.
   */
  public FontAndColor getCellFontAndColor(int columnNo, int rowNo)
  {
    if (columnNo == -1)
    { //This is left-hand cell
      return getDescriptionFontAndColor(rowNo);
    }
    
    ViewControl viewControl = getViewDefinition().getViewControl();
  
    FontAndColor fc = new FontAndColor(ViewControl.DEFAULT_FONT, ViewControl.DEFAULT_NONUPDATEABLE_CELL_COLOR, Color.BLACK);
    if (viewControl.isOverrideStandardColorAndFonts())
    {
      fc.setBackgroundColor(viewControl.getNonUpdateableCellColor());
      fc.setFont(viewControl.getDefaultFont());
    }
    fc = fc.cloneFontAndColor();
    ViewColumn viewColumn = getViewColumn(columnNo);
    // Without a column, only the view-level defaults apply.
    if (viewColumn == null) return fc;
    if (viewColumn.isOverrideStandardFormatting())
    {
      fc = viewColumn.getFontAndColor().cloneFontAndColor();
    }
    ViewLevel pivot = getViewDefinition().getPivot();
    if (pivot == null) return fc;
    ViewRow viewRow = getViewRow(rowNo);
    if (viewRow == null) return fc;
    //Apply row settings
    FontAndColor rfc = viewRow.getFontAndColor();
    // Each flag left false takes that attribute from the row; a true flag keeps the value from the
    // column or the defaults.
    if (!viewRow.isFontFromColumn()) fc.setFont(rfc.getFont());
    if (!viewRow.isBackgroundColorFromColumn()) fc.setBackgroundColor(rfc.getBackgroundColor());
    if (!viewRow.isFontColorFromColumn()) fc.setTextColor(rfc.getTextColor());
    //Now, determine whether this cell should be shown editable
    boolean cellEditable = true;
    if (getViewDefinition().getViewControl().isSummarized())
    {
      cellEditable = false;
    }
    if (!getViewDefinition().getViewControl().isAllowBalanceEdits())
    {
      cellEditable = false;
    }
    if (viewColumn.getColumnType() != 0)
    {
      cellEditable = false;
    }
    if (!viewColumn.isUpdateableBalance())
    {
      cellEditable = false;
    }
    if (viewColumn.isColumnHideForBalance())
    {
      cellEditable = false;
    }
    if (!viewColumn.getClassColumn().isAllowUpdateHeader())
    {
      cellEditable = false;
    }
    if (viewRow.getRowType() != 0)
    {
      cellEditable = false;
    }
      
    // Saves the non-editable background before it is whitened, so a locked cell can return to it.
    Color nebc = fc.getBackgroundColor();
    if (cellEditable)
    {
      fc.setBackgroundColor(Color.white);
    }
    //Apply cell overrides
    Collections.sort(getViewDefinition().getViewCells());
    for (ViewCell viewCell : getViewDefinition().getViewCells())
    {
      if (viewCell.getViewRow().getSeqNo() != rowNo) continue;
      if (viewCell.getViewColumn().getSeqNo() != columnNo) continue;
      
      if (viewCell.isLocked())
      {
        fc.setBackgroundColor(nebc); //Reset to default for display
      }
      if (viewCell.isConditionalFormatting())
      {
        //On designer, we assume True condition
        if (viewCell.getCondition() == 0)
        {
          fc = viewCell.getFontAndColor().cloneFontAndColor();
          break;
        }
      }
    }
    return fc;
  }
  
  /**
   * Left-hand description cell: title-colour defaults, then the view control's left-hand colour
   * and default font if it overrides standards, then each row attribute whose Std flag is false.
   * With no row, the defaults stay.
   */
  private FontAndColor getDescriptionFontAndColor(int rowNo)
  {
    FontAndColor fc = new FontAndColor(ViewControl.DEFAULT_FONT, ViewControl.DEFAULT_TITLE_COLOR, Color.BLACK);
    
    ViewControl viewControl = getViewDefinition().getViewControl();
    if (viewControl.isOverrideStandardColorAndFonts())
    {
      fc.setBackgroundColor(viewControl.getLhsColor());
      fc.setFont(viewControl.getDefaultFont());
    }    
    ViewRow viewRow = getViewRow(rowNo);
    if (viewRow == null) return fc;
    //Apply row settings
    if (!viewRow.isLhsFontStd())
    {
      fc.setFont(viewRow.getLhsFontAndColor().getFont());
    }
    if (!viewRow.isLhsBgColorStd())
    {
      fc.setBackgroundColor(viewRow.getLhsFontAndColor().getBackgroundColor());
    }
    if (!viewRow.isLhsFontColorStd())
    {
      fc.setTextColor(viewRow.getLhsFontAndColor().getTextColor());
    }
    return fc;
  }

  /**
   * Resolves decimals in this order: 0, then the class column's decimals for type-0 columns, then
   * the column override, then the row unless it takes decimals from the column. Example: class
   * column 2, column override 0, row set to 1 and not from column gives 1.
   */
  public int getNoDecimalsForCell(int columnNo, int rowNo)
  {
    int noDecimals = 0;
    
    ViewColumn viewColumn = getViewColumn(columnNo);
    if (viewColumn == null) return noDecimals;
    if (viewColumn.getColumnType() == 0)
    { //Is a standard balance column
      noDecimals = viewColumn.getClassColumn().getNoDecimals();
    }
    if (viewColumn.isOverrideClassDecimals())
    { //Over-ride decimals
      noDecimals = viewColumn.getNoDecimals();
    }
    ViewRow viewRow = getViewRow(rowNo);
    if (viewRow == null) return noDecimals;
    if (!viewRow.isNoDecimalsFromColumn()) noDecimals = viewRow.getNoDecimals();
    return noDecimals;
  }

  
  /**
   * Starts from the column's symbol when the column displays one. The pivot row's symbol replaces
   * it unless the row takes its symbol from the column.
   */
  public String getCurrencySymbol(int columnNo, int rowNo, boolean firstDataRow)
  {
    String symbol = "";
    
    ViewColumn viewColumn = getViewColumn(columnNo);
    if (viewColumn == null) return symbol;
    
    if (viewColumn.isDisplayCurrencySymbol())
    {
      symbol = viewColumn.getCurrencySymbol();
      if (viewColumn.isCurrencySymbolFirstLineOnly())
      {
        // On rows other than the first data row, a first-line-only symbol is blanked, except a
        // localised "%", which becomes the literal "%f"; formatCellForDesigner compares that with
        // the localised "%f" to pick a placeholder without the sign.
        if (!firstDataRow)
        { //Should not display
          if (symbol.equals(translator.getLocalName("%"))) symbol = "%f";
          else symbol = "";
        }
      }
    }

    ViewLevel pivot = getViewDefinition().getPivot();
    ViewRow viewRow = getViewRow(rowNo);
    // Row symbols apply only on a multi-row pivot that has this row.
    if (pivot == null || pivot.isSingleRow() || pivot.getRows().size() == 0 || viewRow == null)
    { //Nothing more to do than the column setting
      return symbol;
    }
    if (!viewRow.isCurrSymbolFromColumn())
    { //Now override with row currency symbol
      symbol = viewRow.getCurrencySymbol();
    }
    return symbol;
    }

  /**
   * Colours are worked out first, so every early return still carries them. Left-hand cells return
   * before the ViewCell lookup at the end, so they never carry a cell exception.
   */
  public ViewDesignerCellFormatter formatCellForDesigner(int columnNo, int rowNo)
  {
    ViewDesignerCellFormatter cellFormat = new ViewDesignerCellFormatter();
    
    FontAndColor fc = getCellFontAndColor(columnNo, rowNo);
    cellFormat.setFontAndColor(fc);
    
    ViewLevel pivot = getViewDefinition().getPivot();
    if (pivot == null) return cellFormat;
    ViewRow viewRow = getViewRow(rowNo);
    
    if (columnNo == -1)
    {
      // With no separate rows to describe, the pivot's own text is shown, in green.
      if (pivot.isSingleRow() || pivot.getRows().size() == 0 || viewRow == null)
      {
        cellFormat.setText(pivot.toString());
        cellFormat.getFontAndColor().setTextColor(Color.green);
      }
      else
      {
        cellFormat.setText(viewRow.getRowTitle());
      }
      cellFormat.setHorizontalAlignment(2);
      return cellFormat;
    }
    
    //Now need to derive format for actual element
    ViewColumn viewColumn = getViewColumn(columnNo);
    if (viewColumn == null) return cellFormat;
    
    // Types 0 to 3 try numeric, boolean and date formats in turn. A column of these types that
    // matches none of them falls into the text case below. Rows of type 2 or 3 get no content in
    // either case.
    switch (viewColumn.getColumnType())
    {
      case 0:
      case 1:
      case 2:
      case 3:
      { //Nothing shown on text rows
        if ((viewRow != null) && (viewRow.getRowType() == 3 || viewRow.getRowType() == 2)) break;
        if (viewColumn.isNumericColumn())
        {
          String placeholder = "";
          // Example placeholders: a symbol equal to the localised "%" with 2 decimals gives
          // "999.00" followed by the localised "%"; "%f" with 2 decimals gives "999.00"; a symbol
          // "$" with 0 decimals gives "$999,999".
          String symbol = getCurrencySymbol(columnNo, rowNo, isFirstDataRowDesigner(viewRow));
          int noDecimals = getNoDecimalsForCell(columnNo, rowNo);
          if (symbol.equals(translator.getLocalName("%")))
          {
            placeholder = "999";
            if (noDecimals > 0)
            {
              placeholder += "." + CommonUtilities.repeat("0", noDecimals);
            }
            placeholder += translator.getLocalName("%");
          }
          else if (symbol.equals(translator.getLocalName("%f")))
          {
            placeholder = "999";
            if (noDecimals > 0)
            {
              placeholder += "." + CommonUtilities.repeat("0", noDecimals);
            }
          }
          else
          {
            placeholder = symbol + "999,999";
            if (noDecimals > 0)
            {
              placeholder += "." + CommonUtilities.repeat("0", noDecimals);
            }
          }
          cellFormat.setText(placeholder);
          cellFormat.setHorizontalAlignment(4);
          // Underscore and overscore borders are applied only on rows of type 0 or 1.
          if (viewRow != null && (viewRow.getRowType() == 1 || viewRow.getRowType() == 0))
          {
            cellFormat.setBottomBorder(viewRow.isUnderscore());
            cellFormat.setTopBorder(viewRow.isOverscore());
          }
          break;
        }
        if (viewColumn.isBooleanColumn())
        {
          cellFormat.setBool(true);
          cellFormat.setType(1);
          if (viewRow != null && (viewRow.getRowType() == 0 || viewRow.getRowType() == 1))
          {
            cellFormat.setBottomBorder(viewRow.isUnderscore());
            cellFormat.setTopBorder(viewRow.isOverscore());
          }
          break;
        }
        if (viewColumn.isDateColumn())
        {
          // Today's date, in the translator locale's medium format, serves as the sample value.
          String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, translator.getLocale()).format(new Date());
          cellFormat.setText(dateString);
          cellFormat.setHorizontalAlignment(2);
          if (viewRow != null && (viewRow.getRowType() == 0 || viewRow.getRowType() == 1))
          {
            cellFormat.setBottomBorder(viewRow.isUnderscore());
            cellFormat.setTopBorder(viewRow.isOverscore());
          }
          break;
        }
      }
      //Any other column falls through and is shown as text
      case 4:
      case 5:
      { //Nothing shown on text rows
        if (viewRow != null && (viewRow.getRowType() == 3 || viewRow.getRowType() == 2)) break;
        cellFormat.setText(translator.getLocalName("XXXXXXXXXXXXXXXXXXXX"));
        cellFormat.setHorizontalAlignment(2);
        if (viewRow != null && (viewRow.getRowType() == 0 || viewRow.getRowType() == 1))
        {
          cellFormat.setBottomBorder(viewRow.isUnderscore());
          cellFormat.setTopBorder(viewRow.isOverscore());
        }
        break;
      }
    }
    // Attaches the first ViewCell at this position, or null; the renderer marks cells that have
    // one.
    cellFormat.setCellException(getCellException(columnNo, rowNo));
    
    return cellFormat;
  }
  
  /**
   * Linear scan in the list's current order, which follows the sort done in getCellFontAndColor
   * when that has run first. Returns the first match, or null.
   */
  private ViewCell getCellException(int columnNo, int rowNo)
  {
    for (ViewCell viewCell: getViewDefinition().getViewCells())
    {
      if (viewCell.getViewColumn().getSeqNo() == columnNo && viewCell.getViewRow().getSeqNo() == rowNo) return viewCell;
    }
    return null;
  }
  
  /**
   * Returns true when there is no pivot, it is single-row, or it has no rows. Otherwise it finds
   * the first row of type 0 or 1 and reports whether that row equals the given one; it returns
   * false if no such row exists.
   */
  private boolean isFirstDataRowDesigner(ViewRow viewRow)
  {
    ViewLevel pivot = getViewDefinition().getPivot();
    if (pivot == null) return true;
    if (pivot.isSingleRow()) return true;
    if (pivot.getRows().size() == 0) return true;
    
    for (ViewRow row: pivot.getRows())
    {
      if (row.getRowType() == 1 || row.getRowType() == 0)
      {
        if (row.equals(viewRow)) return true; //Found a 'good' row
        return false;
      }
    }
    return false;
  } 
  
  /**
   * Index 0 is 20, index 1 is 200 unless widths are overridden, and index 2 plus the number of
   * view columns is the trailing column at 22. Any other index maps to view column index minus 2
   * and uses 65, then the standard override, then the column's own width if it overrides
   * formatting. With 3 view columns, indexes 2 to 4 are view columns 0 to 2 and index 5 is the
   * trailing column.
   */
  public int getColumnWidth(int columnIndex)
  {
    int columnWidth = 0;

    switch (columnIndex)
    {
      case 0 :  //Editing buttons column
        columnWidth = 20;
        break;
      case 1 :  //Row descriptions column
        ViewControl viewControl = getViewDefinition().getViewControl();
        columnWidth = 200;
        if (getViewDefinition().getViewControl().isOverrideStandardWidths())
        {
          columnWidth = getViewDefinition().getViewControl().getElementDescColWidth();
        }
        break;
      default :  //Element columns
        if (columnIndex == (2 + getViewDefinition().getViewColumns().size()))
        {
          columnWidth = 22;
        }
        else
        {
          viewControl = getViewDefinition().getViewControl();
          columnWidth = 65;
          if (getViewDefinition().getViewControl().isOverrideStandardWidths())
          {
            columnWidth = getViewDefinition().getViewControl().getStdColWidth();
          }
          ViewColumn viewColumn = getViewColumn(columnIndex - 2);
          if (viewColumn != null && viewColumn.isOverrideStandardFormatting())
          {
            columnWidth = viewColumn.getColumnWidth();
          }
        }
        break;
    }
    return columnWidth;
  }
}
