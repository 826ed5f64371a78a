/*
 * Builds a light pivot-table style on the one-argument PivotStyle constructor. Twenty builder
 * methods, each called once from the constructor in a fixed sequence, each create a FormatRule
 * over getPivotRange(), attach a CellFormatState and register it with addRule. Formats come from
 * helper methods that fix font colour and background; four of them take the alignment, and two
 * take the font size as well. Several rules also get thick black outer borders or cleared borders.
 * No fields are kept, so all shared state lives in PivotStyle.
 */
package pivot.style;

import pivot.ConditionFilter;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

public class LightPivotStyle extends PivotStyle {

  public LightPivotStyle(PivotDefinition pivotDefinition) {
    // The one-argument super call, unlike the dark style's, passes no EBlankLines value.
    super(pivotDefinition);
    
    // Each call builds one format rule and registers it; the order of the calls is the order of the rules.
    this.black();
    this.blueGray();
    this.createBlankColumnHeaderRule();
    this.createDataItemsRule();
    this.createPivotRangeRule();
    this.createPositionalFieldTitleRule();
    this.createTopLeftRule();
    this.indigo();
    this.lightGray();
    this.none();
    this.right();
    this.setColumnGrandTotal();
    this.setData();
    this.setNoData();
    this.setNoHeader();
    this.setPartialRow1();
    this.setPartialRow2();
    this.setRowGrandTotal();
    this.thick();
    this.normal();
  }
  
  private CellFormatState createLightGrayStyle(PivotStyle.EHorzAlign alignStyle) {
    // Used only by thick(); it fixes a normal-size automatic font on light gray and takes just the
    // alignment.
    return this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.automatic,
        PivotStyle.EBackgroundColor.lightGray, alignStyle);
  }
  
  private CellFormatState addFilter(PivotStyle.EHorzAlign alignStyle) {
    // Despite the name, this only returns a format: big white text on blue-gray. It has no effect
    // on filters, and setPartialRow2 is its only caller.
    return this.createFormat(PivotStyle.EFontSize.big, PivotStyle.EFontColor.white,
        PivotStyle.EBackgroundColor.blueGray, alignStyle);
  }
  
  private CellFormatState createAutomaticFormat(PivotStyle.EFontSize fontDensity,
      PivotStyle.EHorzAlign alignStyle) {
    // Blue-gray text on light gray. createPivotRangeRule passes a normal font and setData a big
    // one.
    return this.createFormat(fontDensity, PivotStyle.EFontColor.blueGray,
        PivotStyle.EBackgroundColor.lightGray, alignStyle);
  }
  
  private CellFormatState createBigFormat(PivotStyle.EFontSize fontDensity,
      PivotStyle.EHorzAlign alignStyle) {
    // Indigo text on light gray. All four callers pass the normal font size; createTopLeftRule and
    // indigo() also pass right alignment.
    return this.createFormat(fontDensity, PivotStyle.EFontColor.indigo,
        PivotStyle.EBackgroundColor.lightGray, alignStyle);
  }

  /** White text on dark gray, for the top-left corner and the row labels. */
  private CellFormatState createDarkFormat() {
    return this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.white,
        PivotStyle.EBackgroundColor.darkGray, PivotStyle.EHorzAlign.none);
  }

  /** Blue-gray text, for the whole range and the column grand total. */
  private CellFormatState createBlueFormat() {
    return this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.blueGray,
        PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.none);
  }

  /** Gold text. */
  private CellFormatState createGoldFormat() {
    return this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.gold,
        PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.none);
  }

  /** White text on blue-gray. */
  private CellFormatState createWhiteFormat() {
    return this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.white,
        PivotStyle.EBackgroundColor.blueGray, PivotStyle.EHorzAlign.none);
  }

  private void black() {
    // The top-left factory with false, styled with the dark format that right() and setNoData also
    // use.
    FormatRule rule = FormatRule.createTopLeftRule(this.getPivotRange(), false);
    rule.setData(this.createDarkFormat());
    this.addRule(rule);
  }

  private void blueGray() {
    CellFormatState blueGray = this.createBlueFormat();
    // The only rule built with the pivot-range factory. It has noHeader true and noData false, and
    // its blue format is the same as the column grand total's.
    FormatRule rule = FormatRule.createPivotRangeRule(this.getPivotRange());
    rule.setData(blueGray);
    rule.setNoHeader(true);
    rule.setNoData(false);
    
    this.addRule(rule);
  }

  private void createBlankColumnHeaderRule() {
    CellFormatState noneStyle = this.createFormat();
    // The dark style's first rule uses the same factory arguments (1, 15) but clears the left
    // border; this one draws a thin black top border.
    this.setTopBorder(noneStyle,PivotStyle.EBorderStyle.thin,PivotStyle.EBorderColor.black);
    FormatRule rule = FormatRule.createPositionalFieldTitleRule(
        this.getPivotRange(),(short)1,15);
    rule.setData(noneStyle);
    
    this.addRule(rule);
  }

  private void createDataItemsRule() {
    CellFormatState lightGray = this.createFormat();
    // The same factory arguments (2, 15) and the same top and bottom borders as the dark style's
    // addFilter rule.
    this.setTopBorder(lightGray, PivotStyle.EBorderStyle.none, PivotStyle.EBorderColor.black);
    this.setBottomBorder(lightGray, PivotStyle.EBorderStyle.none, PivotStyle.EBorderColor.black);
    FormatRule rule = FormatRule.createPositionalFieldTitleRule(
        this.getPivotRange(), (short)2, 15);
    rule.setData(lightGray);
    
    this.addRule(rule);
  }

  private void createPivotRangeRule() {
    CellFormatState normal = this.createAutomaticFormat(PivotStyle.EFontSize.normal, PivotStyle.EHorzAlign.none);
    // A thick black outer border, as in setData and setPartialRow2; here it is combined with
    // noData false and the row grand total.
    this.setOuterBorder(normal,PivotStyle.EBorderStyle.thick,PivotStyle.EBorderColor.black);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setRowGrandTotal(true);
    rule.setData(normal);
    
    this.addRule(rule);
  }

  private void createPositionalFieldTitleRule() {
    CellFormatState pageFieldTitle = this.createWhiteFormat();
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(true);
    // White on blue-gray for the data-items rule that has the column grand total set and noData
    // true.
    rule.setColumnGrandTotal(true);
    rule.setData(pageFieldTitle);
    
    this.addRule(rule);
  }

  private void createTopLeftRule() {
    CellFormatState topLeftCell = this.createBigFormat(PivotStyle.EFontSize.normal, PivotStyle.EHorzAlign.right);
    // The same indigo, right-aligned format as indigo(). Partial rows are 0, which is true of
    // every rule in this file built with the first flag true.
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, false, false);
    rule.setNoData(true);
    rule.setColumnGrandTotal(true);
    rule.setData(topLeftCell);
    rule.setPartialRow1(0);
    rule.setPartialRow2(0);
    
    this.addRule(rule);
  }
  
  private void indigo() {
    CellFormatState indigo = this.createBigFormat(PivotStyle.EFontSize.normal, PivotStyle.EHorzAlign.right);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(indigo);
    // The filters of indigo, lightGray and none are (2,0,15,1), (2,1,15,1) and (2,1,15,8190), the
    // same values as the dark style's gold, none and normal rules.
    rule.addFilter(new ConditionFilter((short)2,0,15,1));
    this.addRule(rule);
  }
  
  private void lightGray() {
    CellFormatState lightGray = this.createBigFormat(PivotStyle.EFontSize.normal, PivotStyle.EHorzAlign.none);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(lightGray);
    rule.addFilter(new ConditionFilter((short)2,1,15,1));
    this.addRule(rule);
  }
  
  private void none() {
    CellFormatState noneFormat = this.createBigFormat(PivotStyle.EFontSize.normal, PivotStyle.EHorzAlign.none);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, false, false);
    rule.setNoData(true);
    rule.setData(noneFormat);
    rule.setPartialRow1(0);
    rule.setPartialRow2(0);
    rule.addFilter(new ConditionFilter((short)2,1,15,8190));
    this.addRule(rule);
  }
  
  private void normal() {
    // Registered last: all four borders are set to none, on a blank-column-header rule with false
    // and noData true.
    CellFormatState standard = this.createFormat();
    this.setTopBorder(standard, PivotStyle.EBorderStyle.none, PivotStyle.EBorderColor.black);
    this.setBottomBorder(standard, PivotStyle.EBorderStyle.none, PivotStyle.EBorderColor.black);
    this.setRightBorder(standard, PivotStyle.EBorderStyle.none, PivotStyle.EBorderColor.black);
    this.setLeftBorder(standard, PivotStyle.EBorderStyle.none, PivotStyle.EBorderColor.black);
    FormatRule rule = FormatRule.createBlankColumnHeaderRule(this.getPivotRange(), false);
    rule.setNoData(true);
    rule.setData(standard);
    
    this.addRule(rule);
  }
  
  private void right() {
    CellFormatState labelRegion = this.createDarkFormat();
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(labelRegion);
    // The only filter here with 6 as its second argument; it shares 8191 with
    // setColumnGrandTotal's (2,8,15,8191).
    rule.addFilter(new ConditionFilter((short)2,6,15,8191));
    
    this.addRule(rule);
  }
  
  private void setColumnGrandTotal() {
    CellFormatState grandTotal = this.createBlueFormat();
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(grandTotal);
    rule.addFilter(new ConditionFilter((short)2,8,15,8191));
    
    this.addRule(rule);
  }

  private void setData() {
    // A big blue-gray font with a thick outer border.
    CellFormatState automatic = this.createAutomaticFormat(PivotStyle.EFontSize.big, PivotStyle.EHorzAlign.none);
    this.setOuterBorder(automatic,PivotStyle.EBorderStyle.thick,PivotStyle.EBorderColor.black);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, false, false);
    rule.setNoData(true);
    rule.setData(automatic);
    rule.setPartialRow1(0);
    rule.setPartialRow2(0);
    // setData, setNoData, setNoHeader and setPartialRow1 use the filters (1,1,15,1), (1,2,15,1),
    // (1,4,15,1) and (1,8,15,1). Only the second argument changes, going 1, 2, 4, 8.
    rule.addFilter(new ConditionFilter((short)1,1,15,1));
    
    this.addRule(rule);
  }
  
  private void setNoData() {
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, false, false);
    rule.setNoData(true);
    rule.setData(this.createDarkFormat());
    rule.setPartialRow1(0);
    rule.setPartialRow2(0);
    rule.addFilter(new ConditionFilter((short)1,2,15,1));
    
    this.addRule(rule);
  }
  
  private void setNoHeader() {
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, false, false);
    rule.setNoData(true);
    rule.setData(this.createGoldFormat());
    rule.setPartialRow1(0);
    rule.setPartialRow2(0);
    rule.addFilter(new ConditionFilter((short)1,4,15,1));
    
    this.addRule(rule);
  }
  
  private void setPartialRow1() {
    // The two-argument createFormat sets only the size and right alignment; the bottom border is
    // then cleared.
    CellFormatState columnHeader = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EHorzAlign.right);
    this.setBottomBorder(columnHeader,PivotStyle.EBorderStyle.none,PivotStyle.EBorderColor.black);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(columnHeader);
    rule.addFilter(new ConditionFilter((short)1,8,15,1));
    
    this.addRule(rule);
  }
  
  private void setPartialRow2() {
    CellFormatState left = this.addFilter(PivotStyle.EHorzAlign.none);
    this.setOuterBorder(left,PivotStyle.EBorderStyle.thick,PivotStyle.EBorderColor.black);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    // setPartialRow2, setRowGrandTotal and thick() all set noData and noHeader to false
    // explicitly.
    rule.setNoData(false);
    rule.setNoHeader(false);
    rule.setData(left);
    // Shares (1,1,15) with setRowGrandTotal, whose fourth argument is 16384, and shares 8190 with
    // thick(), whose second argument is 2.
    rule.addFilter(new ConditionFilter((short)1,1,15,8190));
    
    this.addRule(rule);
  }
  
  private void setRowGrandTotal() {
    // The no-argument createFormat with no border changes.
    CellFormatState plain = this.createFormat();
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(false);
    rule.setData(plain);
    rule.addFilter(new ConditionFilter((short)1,1,15,16384));
    
    this.addRule(rule);
  }
  
  private void thick() {
    // Light-gray background with automatic font, filtered by (1,2,15,8190).
    CellFormatState automatic = this.createLightGrayStyle(PivotStyle.EHorzAlign.none);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(false);
    rule.setData(automatic);
    rule.addFilter(new ConditionFilter((short)1,2,15,8190));
    
    this.addRule(rule);
  }
}
