/*
 * Builds a fixed dark-blue and brown pivot-table look by registering FormatRule objects on the
 * PivotStyle base, all from the constructor. Each private add method follows the same path. It
 * makes a CellFormatState, usually through createFormat with font size, font colour, background
 * and horizontal alignment, and may add borders through the inherited set*Border helpers. It then
 * creates a rule with a FormatRule factory scoped to getPivotRange(), sets the rule's flags and
 * ConditionFilter, and passes it to addRule. The class keeps no fields of its own, so the
 * constructor's call sequence alone fixes the order in which rules reach addRule.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

public class DarkBluePivotStyle extends PivotStyle {
   /**
    * The base constructor runs first, as Java requires, with the definition, two true flags and
    * EBlankLines.all; every add method below reads getPivotRange(), so they can only run after
    * super(...) returns.
    */
   public DarkBluePivotStyle(PivotDefinition definition) {
      super(definition, true, true, PivotStyle.EBlankLines.all);
      // Rules are passed to addRule in exactly this call order, so moving a call changes the
      // sequence the base class receives them in.
      this.addPivotRangeBorderRule();
      this.addTopLeftRule();
      this.addFirstFieldTitleRule();
      this.addSecondFieldTitleRule();
      this.addBlankColumnRule();
      // The two plain data rules are registered early here, between the blank-column rule and the
      // grand totals, unlike the dark yellow style, which adds them last.
      this.addDataValueRule();
      this.addNormalAlignedDataRule();
      this.addColumnGrandTotalRule();
      this.addEmptyAreaRule();
      this.addFilteredHeaderRule();
      this.addLeftAlignedLabelRule();
      this.addBoxedRowGrandTotalRule();
      this.addRowGrandTotalRule();
      this.addPlainLabelRule();
      this.addIndentedPlainLabelRule();
      this.addHighlightedLabelRule();
      this.addInnerBorderLabelRule();
      this.addIndigoBorderLabelRule();
      this.addDarkBlueLabelRule();
      this.addDarkBlueDataRule();
      this.addHighlightedDataRule();
      this.addGrayDataRule();
      this.addIndentedDarkBlueDataRule();
   }

   /**
    * Shared helper for big brown text on an automatic background. It is used by the top-left,
    * field-title, blank-column, empty-area, column-grand-total, filtered-header and left-aligned
    * label rules; only the alignment differs, for example right for the empty area and left for
    * the left-aligned label.
    */
   private CellFormatState createBrownStyle(PivotStyle.EHorzAlign align) {
      return this.createFormat(PivotStyle.EFontSize.big, PivotStyle.EFontColor.brown, PivotStyle.EBackgroundColor.automatic, align);
   }

   private void addTopLeftRule() {
      FormatRule rule = FormatRule.createTopLeftRule(this.getPivotRange(), false);
      rule.setData(this.createBrownStyle(PivotStyle.EHorzAlign.none));
      this.addRule(rule);
   }

   /**
    * Builds its CellFormatState straight from the pivot range rather than through createFormat,
    * then applies a thick black outer border and a thick black regular border to frame the whole
    * range.
    */
   private void addPivotRangeBorderRule() {
      CellFormatState style = new CellFormatState(this.getPivotRange());
      this.setOuterBorder(style, PivotStyle.EBorderStyle.thick, PivotStyle.EBorderColor.black);
      this.setBorder(style, PivotStyle.EBorderStyle.thick, PivotStyle.EBorderColor.black);
      FormatRule rule = FormatRule.createPivotRangeRule(this.getPivotRange());
      rule.setData(style);
      this.addRule(rule);
   }

   /**
    * Field-title rules are positional: this one passes position 1 and the next passes 2, both with
    * 15 as the third argument and both with the brown style.
    */
   private void addFirstFieldTitleRule() {
      FormatRule rule = FormatRule.createPositionalFieldTitleRule(this.getPivotRange(), (short)1, 15);
      rule.setData(this.createBrownStyle(PivotStyle.EHorzAlign.none));
      this.addRule(rule);
   }

   private void addSecondFieldTitleRule() {
      FormatRule rule = FormatRule.createPositionalFieldTitleRule(this.getPivotRange(), (short)2, 15);
      rule.setData(this.createBrownStyle(PivotStyle.EHorzAlign.none));
      this.addRule(rule);
   }

   /**
    * Blank column headers get the same brown format as the titles, with no explicit alignment.
    */
   private void addBlankColumnRule() {
      FormatRule rule = FormatRule.createBlankColumnHeaderRule(this.getPivotRange(), false);
      rule.setData(this.createBrownStyle(PivotStyle.EHorzAlign.none));
      this.addRule(rule);
   }

   /**
    * The empty-area rule is created with position argument 2, marked noData, and right-aligns its
    * big brown text.
    */
   private void addEmptyAreaRule() {
      FormatRule rule = FormatRule.createEmptyAreaRule(this.getPivotRange(), (short)2);
      rule.setNoData(true);
      rule.setData(this.createBrownStyle(PivotStyle.EHorzAlign.right));
      this.addRule(rule);
   }

   /**
    * Big dark-blue, right-aligned text whose thick gray border is applied through all four border
    * helpers: outer, regular, inner and diagonal. It is the data-side row grand total rule (noData
    * false), while addRowGrandTotalRule covers the noData side with left alignment.
    */
   private void addBoxedRowGrandTotalRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.big, PivotStyle.EFontColor.darkBlue, PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.right);
      this.setOuterBorder(style, PivotStyle.EBorderStyle.thick, PivotStyle.EBorderColor.gray);
      this.setBorder(style, PivotStyle.EBorderStyle.thick, PivotStyle.EBorderColor.gray);
      this.setInnerBorder(style, PivotStyle.EBorderStyle.thick, PivotStyle.EBorderColor.gray);
      this.setDiagonalBorder(style, PivotStyle.EBorderStyle.thick, PivotStyle.EBorderColor.gray);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setRowGrandTotal(true);
      rule.setData(style);
      this.addRule(rule);
   }

   private void addRowGrandTotalRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.big, PivotStyle.EFontColor.darkBlue, PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.left);
      // Created with true, true, false instead of the three false values most rules here use; both
      // partial columns are then set to 0.
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, true, false);
      rule.setNoData(true);
      rule.setRowGrandTotal(true);
      rule.setData(style);
      rule.setPartialCol1(0);
      rule.setPartialCol2(0);
      this.addRule(rule);
   }

   /**
    * No ConditionFilter is attached; besides noData, the column grand total flag is this rule's
    * only setting.
    */
   private void addColumnGrandTotalRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setColumnGrandTotal(true);
      rule.setData(this.createBrownStyle(PivotStyle.EHorzAlign.none));
      this.addRule(rule);
   }

   private void addFilteredHeaderRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(this.createBrownStyle(PivotStyle.EHorzAlign.none));
      // The filter arguments are passed exactly as written; the dark yellow style uses the same
      // four values for its filtered header.
      rule.addFilter(new ConditionFilter((short)2, 15, 15, 8191));
      this.addRule(rule);
   }

   private void addLeftAlignedLabelRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(this.createBrownStyle(PivotStyle.EHorzAlign.left));
      // Uses the same filter arguments (2, 8, 15, 1) as addDataValueRule, making the two a noData
      // and data pair.
      rule.addFilter(new ConditionFilter((short)2, 8, 15, 1));
      this.addRule(rule);
   }

   /**
    * Default createFormat() with filter (1, 15, 15, 24575); the indented variant below differs
    * only by setIndentedHeading(true) and gets its own format instance.
    */
   private void addPlainLabelRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(this.createFormat());
      rule.addFilter(new ConditionFilter((short)1, 15, 15, 24575));
      this.addRule(rule);
   }

   private void addIndentedPlainLabelRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(this.createFormat());
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 15, 15, 24575));
      this.addRule(rule);
   }

   /**
    * White on dark blue, left aligned, indented heading, filter (1, 1, 15, 1).
    * addHighlightedDataRule repeats the colours and filter but sets noData false and noHeader
    * true.
    */
   private void addHighlightedLabelRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.darkBlue, PivotStyle.EHorzAlign.left);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 1, 15, 1));
      this.addRule(rule);
   }

   /**
    * Default format with a thin brown inner border; its filter matches addGrayDataRule, which
    * styles the data side with a gray fill instead.
    */
   private void addInnerBorderLabelRule() {
      CellFormatState style = this.createFormat();
      this.setInnerBorder(style, PivotStyle.EBorderStyle.thin, PivotStyle.EBorderColor.brown);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 2, 15, 1));
      this.addRule(rule);
   }

   private void addIndigoBorderLabelRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.darkBlue, PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.left);
      this.setInnerBorder(style, PivotStyle.EBorderStyle.thick, PivotStyle.EBorderColor.indigo);
      // This is the only rule in this class created with true, false, false. It adds a thick
      // indigo inner border, sets both partial columns to 0, and shares filter (1, 4, 15, 1) with
      // addIndentedDarkBlueDataRule.
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), true, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.setPartialCol1(0);
      rule.setPartialCol2(0);
      rule.addFilter(new ConditionFilter((short)1, 4, 15, 1));
      this.addRule(rule);
   }

   private void addDarkBlueLabelRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.darkBlue, PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.left);
      // Dashed dark-blue regular border and no indented heading; the paired data rule below uses a
      // dashed dark-blue diagonal border instead.
      this.setBorder(style, PivotStyle.EBorderStyle.dashed, PivotStyle.EBorderColor.darkBlue);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(style);
      rule.addFilter(new ConditionFilter((short)1, 8, 15, 1));
      this.addRule(rule);
   }

   private void addDarkBlueDataRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.darkBlue, PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.none);
      this.setDiagonalBorder(style, PivotStyle.EBorderStyle.dashed, PivotStyle.EBorderColor.darkBlue);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      // noData false together with noHeader true is the combination used by all the data rules
      // here except the boxed row grand total, which leaves noHeader unset.
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.addFilter(new ConditionFilter((short)1, 8, 15, 1));
      this.addRule(rule);
   }

   private void addHighlightedDataRule() {
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.darkBlue, PivotStyle.EHorzAlign.none);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      // Same filter as addHighlightedLabelRule, giving the data cells the white-on-dark-blue fill.
      rule.addFilter(new ConditionFilter((short)1, 1, 15, 1));
      this.addRule(rule);
   }

   private void addGrayDataRule() {
      // White text on a gray fill; shares filter (1, 2, 15, 1) with addInnerBorderLabelRule.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.white, PivotStyle.EBackgroundColor.gray, PivotStyle.EHorzAlign.none);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 2, 15, 1));
      this.addRule(rule);
   }

   private void addIndentedDarkBlueDataRule() {
      // Pairs through filter (1, 4, 15, 1) with the indigo label rule, but has no border and uses
      // the default three false factory arguments.
      CellFormatState style = this.createFormat(PivotStyle.EFontSize.normal, PivotStyle.EFontColor.darkBlue, PivotStyle.EBackgroundColor.automatic, PivotStyle.EHorzAlign.none);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      rule.setIndentedHeading(true);
      rule.addFilter(new ConditionFilter((short)1, 4, 15, 1));
      this.addRule(rule);
   }

   private void addDataValueRule() {
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      // Plain default format for data cells under filter (2, 8, 15, 1), the counterpart of
      // addLeftAlignedLabelRule.
      rule.setData(this.createFormat());
      rule.addFilter(new ConditionFilter((short)2, 8, 15, 1));
      this.addRule(rule);
   }

   private void addNormalAlignedDataRule() {
      // Passes null as createFormat's first argument with EHorzAlign.normal.
      CellFormatState style = this.createFormat(null, PivotStyle.EHorzAlign.normal);
      FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(style);
      // The last filter value, 8190, differs from the 8191 used by addFilteredHeaderRule.
      rule.addFilter(new ConditionFilter((short)2, 15, 15, 8190));
      this.addRule(rule);
   }
}
