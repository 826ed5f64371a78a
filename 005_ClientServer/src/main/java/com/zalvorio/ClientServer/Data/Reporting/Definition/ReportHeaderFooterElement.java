/*
 * Describes one item placed in a report page's header or footer and renders it as text for a given
 * run. Its font and colors start as a copy of the report control's default, with position,
 * alignment and an optional graphic kept alongside. The contextual toString picks its output by
 * type code: run date, page number, month, year, page header, report id, or fixed text whose
 * localized tokens are expanded. Year tokens may carry a +/- offset and are expanded by the
 * recursive replaceYearString, which shares the iterations counter with toString as a depth limit.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.ScaledGraphic;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Point;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Represents a single dynamic or hardcoded element on the header /
 * footer of a report page
 */
public class ReportHeaderFooterElement 
  implements Serializable, XMLConvert {

  private static final long serialVersionUID = 50000;
  private ReportPage reportPage;
  
  public static final int LOCATION_HEADER  = 0;
  public static final int LOCATION_FOOTER  = 1;

  private int          location = LOCATION_HEADER;

  public static final int TYPE_TEXT           = 0;
  public static final int TYPE_RUN_DATE       = 1;
  public static final int TYPE_RUN_DATE_AND_TIME = 2;
  public static final int TYPE_PAGE_HEADER    = 3;
  public static final int TYPE_CURRENT_MONTH  = 4;
  public static final int TYPE_CURRENT_YEAR   = 5;
  public static final int TYPE_PAGE_NUMBER    = 6;
  public static final int TYPE_AS_AT_END_CURRENT_MONTH_YEAR    = 7;
  public static final int TYPE_PERIOD_ENDING_CURRENT_MONTH_YEAR = 8;
  public static final int TYPE_IMAGE           = 9;
  public static final int TYPE_REPORT_ID       = 10;
  public static final int TYPE_TEXT_PASTE      = 11;
  public static final int TYPE_IMAGE_PASTE     = 12;
  

  private int          type = TYPE_TEXT;
  
  private Point        position = new Point();
  public static final int HORIZONTAL_ALIGNMENT_ABSOLUTE = 0;
  public static final int HORIZONTAL_ALIGNMENT_LEFT = 1;
  public static final int HORIZONTAL_ALIGNMENT_RIGHT = 2;
  public static final int HORIZONTAL_ALIGNMENT_CENTER = 3;
  private int          horizontalAligmnent = HORIZONTAL_ALIGNMENT_ABSOLUTE;
  private FontAndColor fontAndColor;
  private String       text = "";  
  private ScaledGraphic graphic;
  private boolean       selected = false;
  /**
   * Recursion count for replaceYearString. toString resets it to zero before each of its two year
   * passes, and replaceYearString returns the text unchanged once the count exceeds 50.
   */
  private int           iterations = 0;
  

  /**
   * Needs a page whose definition has a report control. A new FontAndColor is built from the
   * control default's font and colors, so replacing parts of this element's FontAndColor leaves
   * the default object alone.
   */
  public ReportHeaderFooterElement (ReportPage vReportPage) {
    this.setReportPage (vReportPage);
    ReportControl reportControl = vReportPage.getReportDefinition ().getReportControl ();
    FontAndColor fc = reportControl.getDefaultFontAndColor ();
    this.fontAndColor = new FontAndColor (fc.getFont(), fc.getBackgroundColor(), fc.getTextColor());
    this.setGraphic (new ScaledGraphic ());    
  }

  
  //-------------------------------------------------
  // Virtual overrides
  //-------------------------------------------------

  public String  toXML ()  { return ""; }
  public boolean fromXML (String sXML) { return false; }
  
  
  //-------------------------------------------------
  // Business functions
  //-------------------------------------------------
  
  public ReportPage getReportPage () {
    return this.reportPage;
  }
  public void setReportPage (ReportPage reportPage) {
    this.reportPage = reportPage;
  }
  
  public int getLocation () {
    return this.location;
  }
  public void setLocation (int location) {
    this.location = location;
  }
  public int getType () {
    return this.type;
  }
  public void setType (int type) {
    this.type = type;
  }
  public Point getPosition () {
    return this.position;
  }
  public void setPosition (Point position) {
    this.position = position;
  }
  public int getHorizontalAligmnent () {
    return this.horizontalAligmnent;
  }
  public void setHorizontalAligmnent (int horizontalAligmnent) {
    this.horizontalAligmnent = horizontalAligmnent;
  }

  
  public FontAndColor getFontAndColor () {
    return this.fontAndColor;
  }
  public void setFontAndColor (FontAndColor fontAndColor) {
    this.fontAndColor = fontAndColor;
  }

  
  public String getText () {
    return this.text;
  }
  public void setText (String text) {
    this.text = text;
  }
  /**
   * Returns the raw text with tokens unexpanded; the overload below renders it.
   */
  public String toString () {
    return this.getText();
  }
  /**
   * Types without a case here (the image and paste types) fall through to the empty string at the
   * end. So do cases whose needed context argument is null.
   */
  public String toString (MessageTranslator translator, Locale locale, Date date, ClassColumn currentMonth, Year currentYear,
                          Version currentVersion, int pageNo, ReportPageHeader pageHeader) {
    Year currentCalYear = currentYear;
    // When the current month is flagged as belonging to the prior calendar year, the calendar year
    // is one before the given year. It feeds the last-day-of-month text and the <current-cal-year>
    // token, while <current-year> still uses the given year.
    if (currentMonth != null && currentYear != null && currentMonth.isCalendarPriorYear ()) {
      currentCalYear = currentYear.getOffsetYear (-1);
    }
    // Empty when there is no current month, so month tokens then expand to nothing.
    String currentMonthTranslatedId = (currentMonth == null) ? "" : translator.getLocalName (currentMonth.getColumnId ());
    switch (this.type) {
      // Both this and the next case append the last day of the current month in the calendar year
      // worked out above.
      case TYPE_AS_AT_END_CURRENT_MONTH_YEAR : {
        return translator.getLocalName("As of") + " " + CommonUtilities.getLastDayOfMonth(currentMonthTranslatedId, currentCalYear, translator, locale);
      }
      case TYPE_PERIOD_ENDING_CURRENT_MONTH_YEAR : {
        return translator.getLocalName("For period ending") + " " + CommonUtilities.getLastDayOfMonth(currentMonthTranslatedId, currentCalYear, translator, locale);
    }
      case TYPE_RUN_DATE : {
          if (date != null) {
            return translator.getLocalName("Run Date:") + " " + DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
          }
          break;
        }
      // Unlike TYPE_RUN_DATE, this includes the time, with both parts in short style.
      case TYPE_RUN_DATE_AND_TIME : {
        if (date != null) {
          return translator.getLocalName("Run Date:") + " " + DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,locale).format(date);
        }
        break;
      }
      case TYPE_PAGE_HEADER : {
          if (pageHeader != null) {
            return pageHeader.toString();
          }
          break;
        }
      case TYPE_CURRENT_MONTH : {
          if (currentMonth != null) {
            return currentMonthTranslatedId;
          }
          break;
        }
      case TYPE_CURRENT_YEAR : {
          if (currentYear != null) {
            return currentYear.getYear();
          }
          break;
        }
      // Rendered for any page number, including zero.
      case TYPE_PAGE_NUMBER : {
          return translator.getLocalName("Page No:") + " " + pageNo;
        }
      case TYPE_TEXT: {
        // Tokens are looked up through the translator and lowercased so they match the lowercased
        // spans produced below.
        String currentYearToken = (translator.getLocalName("<current-year>")).toLowerCase();
        String currentMonthToken = (translator.getLocalName("<current-month>")).toLowerCase();
        String currentMonthLastDayToken = (translator.getLocalName("<current-month-last-day>")).toLowerCase();
        String pageNoToken = (translator.getLocalName("<page-no>")).toLowerCase();
        String currentVersionToken = (translator.getLocalName("<version>")).toLowerCase();

        StringBuilder ttext = new StringBuilder();
        boolean lower = false;
        // Copies the text, lowercasing from each '<' that starts a year, month, last-day or
        // version token through the next '>', so the case-sensitive replace calls below find them.
        // When the translator returns tokens unchanged, "Sales <Current-Month>" becomes "Sales
        // <current-month>". The page-number token is not in this check, so it matches only when
        // already written in lowercase.
        for(int i = 0; i < this.getText().length (); i++) {
          char c = this.getText().charAt(i);   
          
          if ((c == '<')  && 
             ((this.getText().substring(i).toLowerCase().startsWith(currentYearToken)) ||
              (this.getText().substring(i).toLowerCase().startsWith(currentMonthToken)) ||
              (this.getText().substring(i).toLowerCase().startsWith(currentMonthLastDayToken)) ||
              (this.getText().substring(i).toLowerCase().startsWith(currentVersionToken)))
            ) {
            lower = true;
          }
          if (c == '>') {
            lower = false;
          }
          
          if (lower) {
            ttext.append(Character.toLowerCase(c));  
          }
          else {
            ttext.append(c);
          }          
        }
        
        String replText = ttext.toString();
        try {
          // Each pass starts with a fresh counter. If a pass throws, for example when a year token
          // is present and the year is null, the error is swallowed and replText keeps the text
          // from before that pass.
          iterations = 0;
          replText = this.replaceYearString(translator, ttext.toString(), currentYear, 0, "<current-year>");
          iterations = 0;
          replText = this.replaceYearString(translator, replText, currentCalYear, 0, "<current-cal-year>");
        }
        catch (Exception ex) {  /* ignore */ }
      
        replText = replText.replace(currentMonthToken, currentMonthTranslatedId);
        // Computed even when the text holds no last-day token.
        String lastDayOfMonth = CommonUtilities.getLastDayOfMonth(currentMonthTranslatedId, currentCalYear, translator, locale);
        replText = replText.replace(currentMonthLastDayToken, lastDayOfMonth);
        replText = replText.replace(pageNoToken, Integer.toString(pageNo));
        // The version token is replaced only when a current version is given.
        if (currentVersion != null) {
          replText = replText.replace(currentVersionToken, currentVersion.getVersionId());
        }
        return replText;
      }
      // Reaches the report id through page, definition and report, so all three must be set.
      case TYPE_REPORT_ID: {
        return this.getReportPage ().getReportDefinition ().getReport ().getReportId ();
      }
    }
    
    return ""; // default
  }
  /**
   * Searches case-insensitively for the translated token minus its last character, so an offset
   * can sit before the closing '>'. The match up to the next '>' has its spaces removed. An exact
   * name becomes the year, a name followed by '+' or '-' and an integer becomes the shifted year,
   * and anything else is skipped by searching again after that '>'. When the token translates to
   * itself and getYearInt returns 7, "<current-year - 2>" reduces to "<current-year-2" and is
   * replaced by 5.
   */
  private String replaceYearString (MessageTranslator translator, String text, Year currentYear, int fromIndex, String token) throws Exception {
    // Replaces year tokens, optionally with a +/- offset, recursing until none are left
    if (iterations > 50) {
      return text;
    }
    this.iterations++;
    
    String currentYearToken = (translator.getLocalName(token)).toLowerCase();
    // Drops the token's last character, the closing '>' when it ends with one.
    currentYearToken = currentYearToken.substring(0, currentYearToken.length () - 1);
    int i = text.toLowerCase ().indexOf(currentYearToken, fromIndex);
    if (i < 0) {
      return text;
    }
    int j = text.indexOf(">", i);
    // A token start with no later '>' ends the search and leaves the rest of the text as it is.
    if (j < 0) {
      return text;
    }
    String yearTokenString = text.substring(i, j);
    yearTokenString = yearTokenString.replace(" ", "");
    if (yearTokenString.length () == currentYearToken.length()) {
      String yearString = text.substring(0, i) + currentYear.getYear () + text.substring(j + 1);
      // After a replacement the search restarts from fromIndex, not from the replaced spot.
      return replaceYearString(translator, yearString, currentYear, fromIndex, token);
    }
    char c = yearTokenString.charAt (currentYearToken.length());
    if (c == '+' || c == '-') {
      try {
      // A malformed offset such as "<current-year+x>" makes parseInt throw, and that token is
      // skipped rather than replaced.
      int diff = Integer.parseInt(yearTokenString.substring(currentYearToken.length()+1));
      int year = currentYear.getYearInt ();
      year = (c == '+') ? year + diff : year - diff;
      String yearString = text.substring(0, i) + String.valueOf(year) + text.substring(j + 1);
      return replaceYearString(translator, yearString, currentYear, fromIndex, token);
      }
      catch (Exception e) {
        return replaceYearString(translator, text, currentYear, j + 1, token);
      }
    }
    // Any other character after the name leaves the token untouched and moves the search past it.
    return replaceYearString(translator, text, currentYear, j + 1, token);
  }

  public ScaledGraphic getGraphic () {
    return this.graphic;
  }
  public void setGraphic (ScaledGraphic graphic) {
    this.graphic = graphic;
  }
  public boolean isSelected () {
    return this.selected;
  }
  public void setSelected (boolean selected) {
    this.selected = selected;
  }
}
