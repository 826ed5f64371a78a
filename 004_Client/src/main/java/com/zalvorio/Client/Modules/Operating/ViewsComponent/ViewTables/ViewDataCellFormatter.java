/*
 * Mutable holder for how one view cell or row is displayed: font and colours, alignment, decimals,
 * currency indicator, mask, icons, tooltip and flags such as reversed sign, hidden, over- and
 * underscore, and disabled look. The only logic is lazy defaults: a FontAndColor from the standard
 * font with white and black, and a two-slot width array of zeros. The table model's getStringAt
 * reads isReverseDisplayedSign when getValueAt returns one of these, so a reversed sign there
 * changes the exported text.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

public class ViewDataCellFormatter
{
  /**
   * Each constructor binds either a cell, a row or neither, so viewDataCell and viewDataRow may be
   * null until a setter fills them.
   */
  private Application application;
  private ViewDataCell viewDataCell;
  private ViewDataRow viewDataRow;

  /**
   * Plain value slots a caller can fill; nothing in this class reads them.
   */
  private boolean booleanValue = false;
  private int integerValue = 0;
  private String stringValue = "";

  private FontAndColor fontAndColor;
  /**
   * Starts at 2 and is stored without range checks.
   */
  private int alignment = 2;
  private String currencyIndicator = "";
  private int noDecimals = 0;
  private int[] cellWidths;
  private boolean doNotDisplay = false;
  private boolean reverseDisplayedSign = false;
  private boolean overscore = false;
  private boolean underscore = false;
  private String mask = "";
  private Icon onIcon = null;
  private Icon offIcon = null;
  private String tooltipText = null;
  private boolean showDisabled = false;
  /**
   * Stays -1 until a caller sets an override.
   */
  private int maxItemWidthOverride = -1;

  public ViewDataCellFormatter(Application application, ViewDataCell viewDataCell)
  {
    this.application = application;
    this.viewDataCell = viewDataCell;
  }

  public ViewDataCellFormatter(Application application, ViewDataRow viewDataRow)
  {
    this.application = application;
    // Goes through the setter, so a subclass overriding setViewDataRow also sees this assignment.
    setViewDataRow(viewDataRow);
  }

  public ViewDataCellFormatter(Application application)
  {
    this.application = application;
  }

  public Application getApplication()
  {
    return application;
  }

  public ViewDataCell getViewDataCell()
  {
    return viewDataCell;
  }

  public void setViewDataCell(ViewDataCell viewDataCell)
  {
    this.viewDataCell = viewDataCell;
  }

  public boolean getBooleanValue()
  {
    return booleanValue;
  }

  public void setBooleanValue(boolean booleanValue)
  {
    this.booleanValue = booleanValue;
  }

  public int getIntegerValue()
  {
    return integerValue;
  }

  public void setIntegerValue(int integerValue)
  {
    this.integerValue = integerValue;
  }

  public String getStringValue()
  {
    return stringValue;
  }

  public void setStringValue(String stringValue)
  {
    this.stringValue = stringValue;
  }

  public FontAndColor getFontAndColor()
  {
    // Created on first use, so the font and colour setters below work before any FontAndColor has
    // been supplied.
    if (fontAndColor == null)
      fontAndColor = new FontAndColor(Application.getStandardFont(), Color.white, Color.black);
    return fontAndColor;
  }

  public void setFontAndColor(FontAndColor fontAndColor)
  {
    this.fontAndColor = fontAndColor;
  }

  public int getAlignment()
  {
    return alignment;
  }

  public void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }

  public String getCurrencyIndicator()
  {
    return currencyIndicator;
  }

  public void setCurrencyIndicator(String currencyIndicator)
  {
    this.currencyIndicator = currencyIndicator;
  }

  public int getNoDecimals()
  {
    return noDecimals;
  }

  public void setNoDecimals(int noDecimals)
  {
    this.noDecimals = noDecimals;
  }

  public int[] getCellWidths()
  {
    // Defaults to two zero widths when unset; callers reading slots 0 and 1 never hit null.
    if (cellWidths == null)
    {
      cellWidths = new int[2];
      cellWidths[0] = 0;
      cellWidths[1] = 0;
    }
    return cellWidths;
  }

  public void setCellWidths(int[] cellWidths)
  {
    // Stores the caller's array itself, so later changes to that array show here.
    this.cellWidths = cellWidths;
  }

  public ViewDataRow getViewDataRow()
  {
    return viewDataRow;
  }

  public void setViewDataRow(ViewDataRow viewDataRow)
  {
    this.viewDataRow = viewDataRow;
  }

  public boolean isDoNotDisplay()
  {
    return doNotDisplay;
  }

  public void setDoNotDisplay(boolean doNotDisplay)
  {
    this.doNotDisplay = doNotDisplay;
  }

  public boolean isReverseDisplayedSign()
  {
    return reverseDisplayedSign;
  }

  public void setReverseDisplayedSign(boolean reverseDisplayedSign)
  {
    this.reverseDisplayedSign = reverseDisplayedSign;
  }

  public void setFont(Font font)
  {
    // Changes the shared FontAndColor in place, so if one was passed to setFontAndColor, its
    // holder sees the change too.
    getFontAndColor().setFont(font);
  }

  public void setBackgroundColor(Color color)
  {
    getFontAndColor().setBackgroundColor(color);
  }

  public void setTextColor(Color color)
  {
    getFontAndColor().setTextColor(color);
  }

  public boolean isOverscore()
  {
    return overscore;
  }

  public void setOverscore(boolean overscore)
  {
    this.overscore = overscore;
  }

  public boolean isUnderscore()
  {
    return underscore;
  }

  public void setUnderscore(boolean underscore)
  {
    this.underscore = underscore;
  }

  public String getMask()
  {
    return mask;
  }

  public void setMask(String mask)
  {
    this.mask = mask;
  }

  public Icon getOnIcon()
  {
    return onIcon;
  }

  public void setOnIcon(Icon onIcon)
  {
    this.onIcon = onIcon;
  }

  public Icon getOffIcon()
  {
    return offIcon;
  }

  public void setOffIcon(Icon offIcon)
  {
    this.offIcon = offIcon;
  }

  public String getTooltipText()
  {
    return tooltipText;
  }

  public void setTooltipText(String tooltipText)
  {
    this.tooltipText = tooltipText;
  }

  public boolean isShowDisabled()
  {
    return showDisabled;
  }

  public void setShowDisabled(boolean showDisabled)
  {
    this.showDisabled = showDisabled;
  }

  public int getMaxItemWidthOverride()
  {
    return maxItemWidthOverride;
  }

  public void setMaxItemWidthOverride(int maxItemWidthOverride)
  {
    this.maxItemWidthOverride = maxItemWidthOverride;
  }
}
