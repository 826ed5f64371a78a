package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.FormulaAdjustable;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A row of a view level. Identity, ordering and equality all rest on seqNo alone, so two rows with
 * the same seqNo count as equal even if everything else differs.
 */
public class ViewRow implements Serializable,
                                XMLConvert,
                                Comparable,
                                Cloneable,
                                ConvertStringArray,
                            Transferable,
                            FormulaAdjustable {
  private static final long serialVersionUID = 50000L;

  private ViewLevel viewLevel;
  
  public static final int VIEW_ROW_TYPE_DATA       = 0;
  public static final int VIEW_ROW_TYPE_CALCULATED = 1;
  public static final int VIEW_ROW_TYPE_TITLE      = 2;
  public static final int VIEW_ROW_TYPE_BLANK      = 3;
  private int rowType = VIEW_ROW_TYPE_DATA;
  private int seqNo   = 0;
  private String rowId = "";
  private String rowTitle = "";
  private boolean limitData = false;
  private List<Range> ranges = new Vector<Range>();

  private boolean overrideColFormula = false; //Override the inherited formula by setting this to true.
  private String formula = "";
  
  /**
   * One shared instance is the initial value of both fontAndColor and lhsFontAndColor for every
   * row. A change made inside it, rather than a replacement of it, would show on all rows that
   * still hold it.
   */
  private static FontAndColor stdFontAndColor = new FontAndColor(new Font("SansSerif",Font.PLAIN,11),Color.white,Color.black);
  //If set, the font for the data items are inherited from the columns.
  private boolean fontFromColumn      = true;
  private boolean fontColorFromColumn = true;
  private boolean backgroundColorFromColumn = true;
  private FontAndColor fontAndColor = stdFontAndColor;

  private boolean lhsFontStd = true;
  private boolean lhsFontColorStd = true;
  private boolean lhsBgColorStd = true;
  private FontAndColor lhsFontAndColor = stdFontAndColor;

  private boolean noDecimalsFromColumn = true;
  private int noDecimals = 0;
  private boolean currSymbolFromColumn = true;
  private String currencySymbol = "";
  private boolean reverseDisplayedSign = false;
  private boolean underscore = false;       //Underscore the value if this is set to true
  private boolean overscore = false;       //Overscore the value if this is set to true

  private List<ViewRow> dependentRows = new ArrayList<ViewRow>();

  public static DataFlavor dataFlavor = new DataFlavor(ViewRow.class,"ViewRow");


  public ViewRow(ViewLevel viewLevel) {
    this.viewLevel = viewLevel;
  }

  /**
   * Orders by seqNo only. Any non-ViewRow sorts before this row.
   */
  public int compareTo(Object o) {
    if(!(o instanceof ViewRow)) {
      return(-1);
    }
    ViewRow in = (ViewRow) o;
    return(new Integer(getSeqNo()).compareTo(new Integer(in.getSeqNo())));
  }

  /**
   * Matches compareTo: rows are equal exactly when their seqNo values match. hashCode is not
   * overridden, so hash-based collections do not follow this rule.
   */
  public boolean equals(Object o) {
    if(!(o instanceof ViewRow)) {
      return(false);
    }
    ViewRow in = (ViewRow) o;
    return(new Integer(getSeqNo()).equals(new Integer(in.getSeqNo())));
  }

  public String toString() {
    return(getRowId());
  }

  public String toXML() {
    return("");
  }
  public boolean fromXML(String xml) {
    return(false);
  }

  /**
   * seqNo is zero-based but shown one-based: seqNo 0 prints as "1 ". Blank rows show the
   * translated "<blank>" label instead of a title.
   */
  public String toLongString(MessageTranslator t) {
    StringBuilder b = new StringBuilder(Integer.toString(seqNo+1)).append(" ");
    if(getRowType() == ViewRow.VIEW_ROW_TYPE_BLANK) {
        b.append(t.getLocalName("<blank>"));
    } else {
      b.append(((getRowTitle() != null) && (getRowTitle().trim().length() != 0))?getRowTitle():getRowId());
    }
    return(b.toString());
  }



  /**
   * @return Returns the rowType.
   */
  public int getRowType() {
    return rowType;
  }
  /**
   * @param rowType The rowType to set.
   */
  public void setRowType(int rowType) {
    this.rowType = rowType;
  }
  /**
   * @return Returns the seqNo.
   */
  public int getSeqNo() {
    return seqNo;
  }
  /**
   * @param seqNo The seqNo to set.
   */
  public void setSeqNo(int seqNo) {
    this.seqNo = seqNo;
  }
  /**
   * @return Returns the rowId.
   */
  public String getRowId() {
    return (rowId);
  }
  /**
   * @param rowId The rowId to set.
   */
  public void setRowId(String rowId) {
    this.rowId = rowId;
  }
  /**
   * @return Returns the rowTitle.
   */
  public String getRowTitle() {
    // Blank rows always give "". Otherwise a null or whitespace-only title falls back to rowId.
    if (getRowType()==ViewRow.VIEW_ROW_TYPE_BLANK) {
      //Blank rows return "" as title.
      return("");  
    }
    return (rowTitle == null || rowTitle.trim().length() == 0 ? getRowId() : rowTitle);
  }
  /**
   * @param rowTitle The rowTitle to set.
   */
  public void setRowTitle(String rowTitle) {
    this.rowTitle = rowTitle;
  }
  /**
   * @return Returns the ranges.
   */
  public List<Range> getRanges() {
    return (ranges);
  }
  /**
   * @param ranges The ranges to set.
   */
  public void setRanges(List<Range> ranges) {
    this.ranges = ranges;
  }
  /**
   * @return Returns the overrideColFormula.
   */
  public boolean isOverrideColFormula() {
    return overrideColFormula;
  }
  /**
   * @param overrideColFormula The overrideColFormula to set.
   */
  public void setOverrideColFormula(boolean overrideColFormula) {
    this.overrideColFormula = overrideColFormula;
  }
  /**
   * @return Returns the formula.
   */
  public String getFormula() {
    return formula;
  }
  /**
   * @param formula The formula to set.
   */
  public void setFormula(String formula) {
    this.formula = formula;
  }
  /**
   * @return Returns the noDecimalsFromColumn.
   */
  public boolean isNoDecimalsFromColumn() {
    return noDecimalsFromColumn;
  }
  /**
   * @param noDecimalsFromColumn The noDecimalsFromColumn to set.
   */
  public void setNoDecimalsFromColumn(boolean noDecimalsFromColumn) {
    this.noDecimalsFromColumn = noDecimalsFromColumn;
  }
  /**
   * @return Returns the noDecimals.
   */
  public int getNoDecimals() {
    return noDecimals;
  }
  /**
   * @param noDecimals The noDecimals to set.
   */
  public void setNoDecimals(int noDecimals) {
    this.noDecimals = noDecimals;
  }
  /**
   * @return Returns the currSymbolFromColumn.
   */
  public boolean isCurrSymbolFromColumn() {
    return currSymbolFromColumn;
  }
  /**
   * @param currSymbolFromColumn The currSymbolFromColumn to set.
   */
  public void setCurrSymbolFromColumn(boolean currSymbolFromColumn) {
    this.currSymbolFromColumn = currSymbolFromColumn;
  }
  /**
   * @return Returns the currencySymbol.
   */
  public String getCurrencySymbol() {
    return currencySymbol;
  }
  /**
   * @param currencySymbol The currencySymbol to set.
   */
  public void setCurrencySymbol(String currencySymbol) {
    this.currencySymbol = currencySymbol;
  }
  
  

  /**
   * @return Returns the reverseDisplayedSign.
   */
  public boolean isReverseDisplayedSign() {
    return reverseDisplayedSign;
  }
  /**
   * @param reverseDisplayedSign The reverseDisplayedSign to set.
   */
  public void setReverseDisplayedSign(boolean reverseDisplayedSign) {
    this.reverseDisplayedSign = reverseDisplayedSign;
  }
  /**
   * @return Returns the underscore.
   */
  public boolean isUnderscore() {
    return underscore;
  }
  /**
   * @param underscore The underscore to set.
   */
  public void setUnderscore(boolean underscore) {
    this.underscore = underscore;
  }

  /**
   * @return Returns the overscore.
   */
  public boolean isOverscore() {
    return overscore;
  }
  /**
   * @param overscore The overscore to set.
   */
  public void setOverscore(boolean overscore) {
    this.overscore = overscore;
  }  
  /**
   * @return Returns the viewLevel.
   */
  public ViewLevel getViewLevel() {
    return viewLevel;
  }

  /**
   * @param viewLevel The viewLevel to set.
   */
  public void setViewLevel(ViewLevel viewLevel) {
    this.viewLevel = viewLevel;
  }

  /**
   * The clone is shallow, so the ranges are copied one by one to keep the two rows from sharing
   * Range objects. The new list is a Vector, matching the initial field type.
   */
  public ViewRow clone(ViewLevel vl) throws CloneNotSupportedException {
    ViewRow viewRow = (ViewRow) clone();
    viewRow.setViewLevel(vl);
    Vector<Range> vg = new Vector<Range>();
    for (Range g : getRanges()) {
            vg.addElement(g.clone());
        }
        viewRow.setRanges(vg);
    // This replaces this row's dependentRows with a copy, not the clone's. The clone still shares
    // the list it got from clone().
    setDependentRows(new ArrayList<ViewRow>(getDependentRows()));
    return viewRow;
  }

  /**
   * Two columns: the one-based sequence number and the title, using the same blank and fallback
   * rules as getRowTitle.
   */
  public String[] toStringArray() {
    String[] out = new String[2];
    out[0] = Integer.toString(getSeqNo()+1);
    out[1] = getRowTitle();
    return (out);
  }
  /**
   * @return the limitData
   */
  public boolean isLimitData() {
    return limitData;
  }
  /**
   * @param limitData the limitData to set
   */
  public void setLimitData(boolean limitData) {
    this.limitData = limitData;
  }

  /**
   * @return the fontFromColumn
   */
  public boolean isFontFromColumn() {
    return fontFromColumn;
  }

  /**
   * @param fontFromColumn the fontFromColumn to set
   */
  public void setFontFromColumn(boolean fontFromColumn) {
    this.fontFromColumn = fontFromColumn;
  }

  /**
   * @return the fontColorFromColumn
   */
  public boolean isFontColorFromColumn() {
    return fontColorFromColumn;
  }

  /**
   * @param fontColorFromColumn the fontColorFromColumn to set
   */
  public void setFontColorFromColumn(boolean fontColorFromColumn) {
    this.fontColorFromColumn = fontColorFromColumn;
  }

  /**
   * @return the backgroundColorFromColumn
   */
  public boolean isBackgroundColorFromColumn() {
    return backgroundColorFromColumn;
  }

  /**
   * @param backgroundColorFromColumn the backgroundColorFromColumn to set
   */
  public void setBackgroundColorFromColumn(boolean backgroundColorFromColumn) {
    this.backgroundColorFromColumn = backgroundColorFromColumn;
  }

  /**
   * If fontFromColumn, fontColorFromColumn and backgroundColorFromColumn are all true, a new FontAndColor
   * with the ViewControl default font is constructed.
   * Otherwise the fontAndColor specified using the setFontAndColor method is returned.
   * @return Gets the font to be used for showing the row data.
   * 
   */
  public FontAndColor getFontAndColor() {
    //Use the default font and colors unless explicitly stated
    if (fontFromColumn && fontColorFromColumn && backgroundColorFromColumn) {
      return new FontAndColor(ViewControl.DEFAULT_FONT,Color.white,Color.black);
    } else {
      return (fontAndColor);
    }
  }

  /**
   * If any of fontFromColumn, fontColorFromColumn or backgroundColorFromColumn is false this must be set.
   * @param fontAndColor is the font information to be used if the data is not picked from the column but from the row.
   */
  public void setFontAndColor(FontAndColor fontAndColor) {
    this.fontAndColor = fontAndColor;
  }

  /**
   * @return the lhsFontStd
   */
  public boolean isLhsFontStd() {
    return lhsFontStd;
  }

  /**
   * @param lhsFontStd the lhsFontStd to set
   */
  public void setLhsFontStd(boolean lhsFontStd) {
    this.lhsFontStd = lhsFontStd;
  }

  /**
   * @return the lhsFontColorStd
   */
  public boolean isLhsFontColorStd() {
    return lhsFontColorStd;
  }

  /**
   * @param lhsFontColorStd the lhsFontColorStd to set
   */
  public void setLhsFontColorStd(boolean lhsFontColorStd) {
    this.lhsFontColorStd = lhsFontColorStd;
  }

  /**
   * @return the lhsBgColorStd
   */
  public boolean isLhsBgColorStd() {
    return lhsBgColorStd;
  }

  /**
   * @param lhsBgColorStd the lhsBgColorStd to set
   */
  public void setLhsBgColorStd(boolean lhsBgColorStd) {
    this.lhsBgColorStd = lhsBgColorStd;
  }

  /**
   * @return the lhsFontAndColor
   */
  public FontAndColor getLhsFontAndColor() {
    // As with the data font, all three lhs flags true means a fresh default is built on each call,
    // using the title color in place of white.
    if (lhsFontStd && lhsFontColorStd && lhsBgColorStd) {
            return new FontAndColor(ViewControl.DEFAULT_FONT,
                                        ViewControl.DEFAULT_TITLE_COLOR,
                                        Color.black);
    } else {
      return lhsFontAndColor;
    }
  }

  /**
   * @param lhsFontAndColor the lhsFontAndColor to set
   */
  public void setLhsFontAndColor(FontAndColor lhsFontAndColor) {
    this.lhsFontAndColor = lhsFontAndColor;
  }

  /**
   * Constant for implementing the FormulaAdjustable
   * @return the formulaCellToken
   */
  public String getFormulaCellToken() {
    // The token that marks row references in formulas for FormulaAdjustable.
    return "R";
  }  
  
  
  public List<ViewRow> getDependentRows() {
    return dependentRows;
  }
  
  public void setDependentRows(List<ViewRow> dependentRows) {
    this.dependentRows = dependentRows;
  }

  
  /**
   * The only flavor offered is the static ViewRow flavor. Drag and drop passes the row object
   * itself.
   */
  public DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] df = new DataFlavor[1];
    df[0] = dataFlavor;
    return df;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    if (flavor.equals(dataFlavor)) return true;
    return false;
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if (!isDataFlavorSupported(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    // Only reached with dataFlavor, since any other flavor has already been rejected.
    if (flavor.equals(dataFlavor)) return this;
    return "";
  }


}
