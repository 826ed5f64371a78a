/*
 * Builds a black, white and dark-yellow pivot-table look by registering FormatRule objects on the
 * PivotStyle base from the constructor. One big white-on-black CellFormatState, headerStyle, is
 * passed to seven rules: top-left, both field titles, blank column, row-grand-total data, column
 * grand total and filtered header; the other methods build their own formats. Each add method
 * makes a format, may add borders, creates a rule scoped to getPivotRange(), sets its flags,
 * partial columns and ConditionFilter, and passes it to addRule. Rules reach addRule in the order
 * the constructor calls them.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

public class DarkYellowPivotStyle extends PivotStyle {
   /**
    * Java runs this initializer after super(...) returns and before the constructor body, so
    * createFormat runs against the initialized base and the field is set before any add method
    * reads it. A single instance goes to seven rules, so editing this line restyles all of them.
    */
   private final CellFormatState headerStyle = this.createFormat(PivotStyle.EFontSize.big, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.black, PivotStyle.EHorzAlign.none);

   /**
    * The body's call order is the addRule order; here the bordered rule comes first and the two
    * plain data rules come last.
    */
   public DarkYellowPivotStyle(PivotDefinition definition) {
      super(definition, true, true, PivotStyle.EBlankLines.all);
      this.addBorderedDataRule();
      this.addTopLeftRule();
      this.addFirstFieldTitleRule();
      this.addSecondFieldTitleRule();
      this.addBlankColumnRule();
      this.addRowGrandTotalRule();
      this.addRowGrandTotalDataRule();
      this.addColumnGrandTotalRule();
      this.addEmptyAreaRule();
      this.addFilteredHeaderRule();
      this.addRightAlignedLabelRule();
      this.addPlainLabelRule();
      this.addIndentedPlainLabelRule();
      this.addLargeIndentedLabelRule();
      this.addInnerBorderLabelRule();
      this.addHighlightedLabelRule();
      this.addBorderedLabelRule();
      this.addDarkYellowLabelRule();
      this.addDarkYellowDataRule();
      this.addLargeIndentedDataRule();
      this.addHighlightedDataRule();
      this.addInnerBorderDataRule();
      this.addDataValueRule();
      this.addNormalAlignedDataRule();
   }

   private void addBorderedDataRule() {
      // Built straight from the pivot range rather than through createFormat, then given a thin
      // dark-yellow border. Its filter (1, 1, 15, 24575) shares the last value with the plain
      // label rules but has 1 instead of 15 as its second argument.
      CellFormatState style = new CellFormatState(this.getPivotRange());
      this.setBorder(style, PivotStyle.EBorderStyle.thin, PivotStyle.EBorderColor.darkYellow);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.addFilter(new ConditionFilter((short)1, 1, 15, 24575));
      this.addRule(rule);
   }

   private void addTopLeftRule() {
      // The top-left cell, both positional field titles and the blank column header all reuse
      // headerStyle unchanged.
      FormatRule rule = FormatRule.createTopLeftRule(this.getPivotRange(), false);
      rule.setData(this.headerStyle);
      this.addRule(rule);
   }

   private void addFirstFieldTitleRule() {
      // Position 1 here and position 2 in the next method, both with 15 as the third argument.
      FormatRule rule = FormatRule.createPositionalFieldTitleRule(this.getPivotRange(), (short)1, 15);
      rule.setData(this.headerStyle);
      this.addRule(rule);
   }

   private void addSecondFieldTitleRule() {
      FormatRule rule = FormatRule.createPositionalFieldTitleRule(this.getPivotRange(), (short)2, 15);
      rule.setData(this.headerStyle);
      this.addRule(rule);
   }

   private void addBlankColumnRule() {
      FormatRule rule = FormatRule.createBlankColumnHeaderRule(this.getPivotRange(), false);
      rule.setData(this.headerStyle);
      this.addRule(rule);
   }

   private void addEmptyAreaRule() {
      // Same colours and size as headerStyle but right aligned, so it needs its own format; the
      // empty-area rule is created with position argument 2.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.big, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.black, PivotStyle.EHorzAlign.right);
      FormatRule rule = FormatRule.createEmptyAreaRule(this.getPivotRange(), (short)2);
      rule.setNoData(true);
      rule.setData(style);
      this.addRule(rule);
   }

   private void addRowGrandTotalRule() {
      // White on black like headerStyle but left aligned, covering the noData side of the row
      // grand total; addRowGrandTotalDataRule covers the data side.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.big, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.black, PivotStyle.EHorzAlign.left);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setRowGrandTotal(true);
      rule.setData(style);
      this.addRule(rule);
   }

   private void addRowGrandTotalDataRule() {
      // Created with false, true, false, the only rule in this class with that combination. It
      // sets noHeader and clears noData for row grand total data cells, reusing headerStyle.
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, true, false);
      rule.setNoHeader(true);
      rule.setNoData(false);
      rule.setRowGrandTotal(true);
      rule.setData(this.headerStyle);
      this.addRule(rule);
   }

   private void addColumnGrandTotalRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setColumnGrandTotal(true);
      rule.setData(this.headerStyle);
      this.addRule(rule);
   }

   private void addFilteredHeaderRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(this.headerStyle);
      // Filter values match the dark blue style's filtered header rule.
      rule.addFilter(new ConditionFilter((short)2, 15, 15, 8191));
      this.addRule(rule);
   }

   private void addRightAlignedLabelRule() {
      // Normal-size white on black, right aligned, with filter (2, 8, 15, 1), the same as
      // addDataValueRule, so the two form a noData and data pair.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.black, PivotStyle.EHorzAlign.right);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.addFilter(new ConditionFilter((short)2, 8, 15, 1));
      this.addRule(rule);
   }

   private void addDataValueRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(this.createFormat());
      rule.addFilter(new ConditionFilter((short)2, 8, 15, 1));
      this.addRule(rule);
   }

   private void addNormalAlignedDataRule() {
      // Passes null as createFormat's first argument with EHorzAlign.normal; filter 8190 differs
      // from the 8191 used by the filtered header.
      CellFormatState style = this.createFormat(null, PivotStyle.EHorzAlign.normal);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.addFilter(new ConditionFilter((short)2, 15, 15, 8190));
      this.addRule(rule);
   }

   private void addPlainLabelRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(this.createFormat());
      rule.addFilter(new ConditionFilter((short)1, 15, 15, 24575));
      this.addRule(rule);
   }

   private void addIndentedPlainLabelRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      // Identical to addPlainLabelRule apart from the indented-heading flag, which is set here
      // before noData rather than after.
      rule.setIndentedHeading(true);
      rule.setNoData(true);
      rule.setData(this.createFormat());
      rule.addFilter(new ConditionFilter((short)1, 15, 15, 24575));
      this.addRule(rule);
   }

   private void addLargeIndentedLabelRule() {
      // The single-argument createFormat call sets a gigantic font size. It shares filter (1, 1,
      // 15, 1) with addLargeIndentedDataRule.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.gigantic);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 1, 15, 1));
      this.addRule(rule);
   }

   private void addInnerBorderLabelRule() {
      CellFormatState style = this.createFormat();
      this.setInnerBorder(style, PivotStyle.EBorderStyle.hair, PivotStyle.EBorderColor.darkYellow);
      // Created with true, true, false and a hair dark-yellow inner border. Only setPartialCol1(1)
      // is called, leaving partialCol2 unset, whereas addHighlightedLabelRule with the same filter
      // sets both columns to 0.
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, true, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.setPartialCol1(1);
      rule.addFilter(new ConditionFilter((short)1, 2, 15, 1));
      this.addRule(rule);
   }

   private void addHighlightedLabelRule() {
      // White on dark yellow, left aligned; addHighlightedDataRule reuses these colours and the
      // filter for data cells.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.darkYellow, PivotStyle.EHorzAlign.left);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, true, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.setPartialCol1(0);
      rule.setPartialCol2(0);
      rule.addFilter(new ConditionFilter((short)1, 2, 15, 1));
      this.addRule(rule);
   }

   private void addBorderedLabelRule() {
      CellFormatState style = this.createFormat();
      // Hair dark-yellow outer border plus a medium black inner border; addInnerBorderDataRule
      // applies the same inner border to data under filter second argument 4.
      this.setOuterBorder(style, PivotStyle.EBorderStyle.hair, PivotStyle.EBorderColor.darkYellow);
      this.setInnerBorder(style, PivotStyle.EBorderStyle.medium, PivotStyle.EBorderColor.black);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 4, 15, 1));
      this.addRule(rule);
   }

   private void addDarkYellowLabelRule() {
      // Dark-yellow text on an automatic background with filter (1, 8, 15, 1), paired with
      // addDarkYellowDataRule.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.darkYellow, PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.left);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.addFilter(new ConditionFilter((short)1, 8, 15, 1));
      this.addRule(rule);
   }

   private void addDarkYellowDataRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.darkYellow, PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.none);
      // Adds a hair black diagonal border, which the label counterpart does not have.
      this.setDiagonalBorder(style, PivotStyle.EBorderStyle.hair, PivotStyle.EBorderColor.black);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.addFilter(new ConditionFilter((short)1, 8, 15, 1));
      this.addRule(rule);
   }

   private void addLargeIndentedDataRule() {
      // Data-side counterpart of addLargeIndentedLabelRule, with noHeader set and noData cleared.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.gigantic);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 1, 15, 1));
      this.addRule(rule);
   }

   private void addHighlightedDataRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.darkYellow, PivotStyle.EHorzAlign.none);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 2, 15, 1));
      this.addRule(rule);
   }

   private void addInnerBorderDataRule() {
      CellFormatState style = this.createFormat();
      // Medium black inner border only; the bordered label rule adds a dark-yellow outer border on
      // top of the same inner border.
      this.setInnerBorder(style, PivotStyle.EBorderStyle.medium, PivotStyle.EBorderColor.black);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 4, 15, 1));
      this.addRule(rule);
   }
}
