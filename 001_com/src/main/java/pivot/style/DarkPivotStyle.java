/*
 * Builds a dark pivot-table style, mostly gold text on black. Each private method creates one
 * CellFormatState, may change its borders, and wraps it in a FormatRule bound to getPivotRange().
 * It then registers the rule with addRule. The constructor is the only caller and runs all
 * seventeen builders in a fixed sequence. No fields are kept: the rule list and the range live in
 * PivotStyle, and the super call has to run before any builder reads getPivotRange().
 */
package pivot.style;

import pivot.ConditionFilter;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

public class DarkPivotStyle extends PivotStyle {

  public DarkPivotStyle(PivotDefinition pivotDefinition) {
    // Passes EBlankLines.none to the two-argument superclass constructor; the light style uses the
    // one-argument form instead.
    super(pivotDefinition, PivotStyle.EBlankLines.none);

    // Each call builds one format rule and registers it; the order of the calls is the order of the rules.
    this.createTitleRule();
    this.addFilter();
    this.automatic();
    this.black();
    this.center();
    this.createBlankColumnHeaderRule();
    this.createDataItemsRule();
    this.setNoData();
    this.setNoHeader();
    this.setPartialCol1();
    this.createPositionalFieldTitleRule();
    this.gold();
    this.none();
    this.normal();
    this.setColumnGrandTotal();
    this.setData();
    this.createEmptyAreaRule();
  }

  /** Gold text on black, the highlight of this style. */
  private CellFormatState createHighlightFormat() {
    // Shared by createDataItemsRule and setData. Each of them calls this method rather than
    // building the format once and storing it.
    return this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.gold,
        PivotStyle.EBackgroundColor.black, PivotStyle.EHorzAlign.none);
  }

  private void createTitleRule() {
    // The no-argument createFormat sets no font or colours here; only the left border is changed.
    CellFormatState darkFormat = this.createFormat();
    this.setLeftBorder(darkFormat,PivotStyle.EBorderStyle.none,
        PivotStyle.EBorderColor.black);
    
    // Uses the same factory as addFilter with the same 15; the only difference is the first
    // argument, (short)1 here and (short)2 there.
    FormatRule titleOnRule = FormatRule.createPositionalFieldTitleRule(
        this.getPivotRange(), (short)1, 15);
    titleOnRule.setData(darkFormat);

    this.addRule(titleOnRule);
  }

  private void addFilter() {
    // Clears the top and bottom borders, where the title rule before it clears only the left one.
    CellFormatState addFilter = this.createFormat();

    this.setTopBorder(addFilter,PivotStyle.EBorderStyle.none,PivotStyle.EBorderColor.black);
    this.setBottomBorder(addFilter,PivotStyle.EBorderStyle.none,PivotStyle.EBorderColor.black);

    FormatRule filterRule = FormatRule.createPositionalFieldTitleRule(
        this.getPivotRange(),(short)2,15);
    filterRule.setData(addFilter);

    this.addRule(filterRule);
  }

  private void automatic() {
    // Builds the same format as black(); the two rules differ only in setNoData, true here and
    // false there, with the row grand total on in both.
    CellFormatState automatic = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EFontColor.gold,PivotStyle.EBackgroundColor.black,
        PivotStyle.EHorzAlign.none);
    FormatRule automaticRule = FormatRule.createDataItemsRule(
        this.getPivotRange(),false,false,false);
    automaticRule.setNoData(true);
    automaticRule.setRowGrandTotal(true);
    automaticRule.setData(automatic);

    this.addRule(automaticRule);
  }

  private void black() {
    CellFormatState blackFormat = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EFontColor.gold,PivotStyle.EBackgroundColor.black,
        PivotStyle.EHorzAlign.none);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(),
        false,false,false);
    rule.setNoData(false);
    rule.setRowGrandTotal(true);
    rule.setData(blackFormat);

    this.addRule(rule);
  }

  private void center() {
    // The two-argument createFormat leaves font colour and background unset, so this rule changes
    // only size and alignment; setColumnGrandTotal uses the same overload.
    CellFormatState cellFormat = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EHorzAlign.center);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(),
        false, false, false);
    rule.setNoData(true);
    rule.setColumnGrandTotal(true);
    rule.setData(cellFormat);

    this.addRule(rule);
  }

  private void createBlankColumnHeaderRule() {
    CellFormatState blankColumnHeader = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EFontColor.gold,PivotStyle.EBackgroundColor.black,
        PivotStyle.EHorzAlign.center);
    // The first factory flag is true here. As with every rule in this file built that way, the
    // partial bounds set below are 0.
    FormatRule rule = FormatRule.createDataItemsRule(
        this.getPivotRange(),true,false,false);
    rule.setNoData(true);
    rule.setColumnGrandTotal(true);
    rule.setData(blankColumnHeader);
    rule.setPartialRow1(0);
    rule.setPartialRow2(0);

    this.addRule(rule);
  }

  private void createDataItemsRule() {
    // Differs from setData only in how the cells are chosen: this rule sets the column grand
    // total, while setData adds the (2,8,15,1) filter. Both use the highlight format with noData
    // false and noHeader true.
    FormatRule dataItems = FormatRule.createDataItemsRule(this.getPivotRange(),
        false,false,false);
    dataItems.setNoData(false);
    dataItems.setNoHeader(true);
    dataItems.setColumnGrandTotal(true);
    dataItems.setData(this.createHighlightFormat());

    this.addRule(dataItems);
  }

  private void createEmptyAreaRule() {
    // Registered last: every border is set to none in black.
    CellFormatState defaultEmptyArea = this.createFormat();
    this.setTopBorder(defaultEmptyArea,PivotStyle.EBorderStyle.none,
        PivotStyle.EBorderColor.black);
    this.setBottomBorder(defaultEmptyArea,PivotStyle.EBorderStyle.none,
        PivotStyle.EBorderColor.black);
    this.setLeftBorder(defaultEmptyArea,PivotStyle.EBorderStyle.none,
        PivotStyle.EBorderColor.black);
    this.setRightBorder(defaultEmptyArea,PivotStyle.EBorderStyle.none,
        PivotStyle.EBorderColor.black);

    // Built with the blank-column-header factory with false and noData true, the same setup as the
    // last rule of the light style.
    FormatRule emptyAreaRule = FormatRule.createBlankColumnHeaderRule(
        this.getPivotRange(),false);
    emptyAreaRule.setNoData(true);
    emptyAreaRule.setData(defaultEmptyArea);

    this.addRule(emptyAreaRule);
  }

  private void createPositionalFieldTitleRule() {
    // The same small, centred gold-on-black format with a thin bottom border as gold(). Only the
    // factory differs: this rule uses createEmptyAreaRule with (short)2, while gold() uses a
    // data-items rule with a filter.
    CellFormatState dataFieldCaption = this.createFormat(PivotStyle.EFontSize.small,
        PivotStyle.EFontColor.gold,PivotStyle.EBackgroundColor.black,
        PivotStyle.EHorzAlign.center);

    this.setBottomBorder(dataFieldCaption,PivotStyle.EBorderStyle.thin,
        PivotStyle.EBorderColor.black);

    FormatRule rule = FormatRule.createEmptyAreaRule(
        this.getPivotRange(),(short)2);
    rule.setNoData(true);
    rule.setData(dataFieldCaption);

    this.addRule(rule);
  }

  private void gold() {
    CellFormatState goldFormat = this.createFormat(PivotStyle.EFontSize.small,
        PivotStyle.EFontColor.gold,PivotStyle.EBackgroundColor.black,
        PivotStyle.EHorzAlign.center);
    this.setBottomBorder(goldFormat,PivotStyle.EBorderStyle.thin,
        PivotStyle.EBorderColor.black);
    FormatRule rule = FormatRule.createDataItemsRule(
        this.getPivotRange(), false,false,false);
    rule.setNoData(true);
    rule.setData(goldFormat);
    // gold, none and normal share the first and third filter arguments. They differ in the second
    // (0, 1, 1) and the fourth (1, 1, 8190).
    rule.addFilter(new ConditionFilter((short)2,0,15,1));

    this.addRule(rule);
  }

  private void none() {
    CellFormatState noneFormat = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EFontColor.gold,
        PivotStyle.EBackgroundColor.black,
        PivotStyle.EHorzAlign.none);
    FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(),
        false,false,false);
    rule.setNoData(true);
    rule.setData(noneFormat);
    // The same gold-on-black format as automatic() and black(), narrowed here by the (2,1,15,1)
    // filter instead of grand-total flags.
    rule.addFilter(new ConditionFilter((short)2,1,15,1));

    this.addRule(rule);
  }

  private void normal() {
    CellFormatState normalCellFormat = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EFontColor.gold,
        PivotStyle.EBackgroundColor.black,
        PivotStyle.EHorzAlign.none);
    FormatRule normalRule = FormatRule.createDataItemsRule(this.getPivotRange(),
          true, false, false);
    normalRule.setNoData(true);
    normalRule.setData(normalCellFormat);
    normalRule.setPartialRow1(0);
    normalRule.setPartialRow2(0);
    // Same filter values as none() except the fourth argument, 8190 instead of 1. The rule is also
    // built with the first factory flag true.
    normalRule.addFilter(new ConditionFilter((short)2,1,15,8190));

    this.addRule(normalRule);
  }

  private void setColumnGrandTotal() {
    // Centred small font with a thin bottom border and no colours. Its filter (2,8,15,8191)
    // matches the light style's column-grand-total rule.
    CellFormatState totalCellFormat = this.createFormat(PivotStyle.EFontSize.small,
        PivotStyle.EHorzAlign.center);
    this.setBottomBorder(totalCellFormat,PivotStyle.EBorderStyle.thin,
        PivotStyle.EBorderColor.black);
    FormatRule totalCellRule = FormatRule.createDataItemsRule(
        this.getPivotRange(), false, false, false);
    totalCellRule.setNoData(true);
    totalCellRule.setData(totalCellFormat);
    totalCellRule.addFilter(new ConditionFilter((short)2,8,15,8191));

    this.addRule(totalCellRule);
  }

  private void setData() {
    FormatRule setDataRule = FormatRule.createDataItemsRule(this.getPivotRange(),
        false,false,false);
    setDataRule.setNoData(false);
    setDataRule.setNoHeader(true);
    setDataRule.setData(this.createHighlightFormat());
    // Shares 8 as its second argument with setColumnGrandTotal's filter, but uses 1 where that
    // filter uses 8191.
    setDataRule.addFilter(new ConditionFilter((short)2,8,15,1));

    this.addRule(setDataRule);
  }

  private void setNoData() {
    // Gold background with automatic font colour. setNoData, setNoHeader and setPartialCol1 all
    // use this format and the filter (1,1,15,8190), and each clears a different border: right, top
    // and bottom.
    CellFormatState noDataFormat = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EFontColor.automatic,PivotStyle.EBackgroundColor.gold,
        PivotStyle.EHorzAlign.none);
    this.setRightBorder(noDataFormat,PivotStyle.EBorderStyle.none,PivotStyle.EBorderColor.black);
    FormatRule noDataRule = FormatRule.createDataItemsRule(this.getPivotRange(),
        false, false, false);
    noDataRule.setNoData(true);
    noDataRule.setNoHeader(false);
    noDataRule.setData(noDataFormat);
    noDataRule.addFilter(new ConditionFilter((short)1,1,15,8190));

    this.addRule(noDataRule);
  }

  private void setNoHeader() {
    CellFormatState noOuterRow = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EFontColor.automatic, PivotStyle.EBackgroundColor.gold,
        PivotStyle.EHorzAlign.none);
    this.setTopBorder(noOuterRow, PivotStyle.EBorderStyle.none, PivotStyle.EBorderColor.black);
    // The only rule here built with the second flag true as well. Partial columns are set to 0
    // instead of partial rows.
    FormatRule noHeaderRule = FormatRule.createDataItemsRule(
        this.getPivotRange(), true, true, false);
    noHeaderRule.setNoData(true);
    noHeaderRule.setNoHeader(false);
    noHeaderRule.setData(noOuterRow);
    noHeaderRule.setPartialCol1(0);
    noHeaderRule.setPartialCol2(0);
    noHeaderRule.addFilter(new ConditionFilter((short)1,1,15,8190));

    this.addRule(noHeaderRule);
  }

  private void setPartialCol1() {
    CellFormatState totalRegex = this.createFormat(PivotStyle.EFontSize.normal,
        PivotStyle.EFontColor.automatic,PivotStyle.EBackgroundColor.gold,
        PivotStyle.EHorzAlign.none);
    this.setBottomBorder(totalRegex,PivotStyle.EBorderStyle.none,PivotStyle.EBorderColor.black);
    FormatRule regexRule = FormatRule.createDataItemsRule(this.getPivotRange(),
        false,false,false);
    // Uses noData false and noHeader true, the reverse of the two rules before it, which use
    // noData true and noHeader false.
    regexRule.setNoData(false);
    regexRule.setNoHeader(true);
    regexRule.setData(totalRegex);
    regexRule.addFilter(new ConditionFilter((short)1,1,15,8190));

    this.addRule(regexRule);
  }
}
