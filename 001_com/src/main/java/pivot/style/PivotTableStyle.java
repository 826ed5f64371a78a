/*
 * Builds a pivot-table style by registering a fixed list of formatting rules on the PivotStyle
 * base while the object is constructed. Each add method takes a FormatRule from one of its static
 * factories over getPivotRange(), sets flags, partial bounds and ConditionFilters on it, attaches
 * a CellFormatState, and hands it to addRule. Most rules come in pairs that share an area and a
 * filter: one sets noData to true, the other sets noData to false and noHeader to true, and each
 * has its own format. All the work happens in the constructor, so the rule list is complete once
 * construction returns.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

/**
 * Pivot table style assembled from a fixed sequence of formatting rules.
 */
public class PivotTableStyle extends PivotStyle {

    /**
     * One format instance is shared by the top-left partial rule and the first positional title
     * rule, so a change made to it through either rule shows up in both. It is initialised after
     * the super constructor returns and before the constructor body runs, so createFormat is
     * called on a base that is already set up.
     */
    private final CellFormatState inverseLeftStyle = ivoryOnBlackStyle(EHorzAlign.left);

    /**
     * Passes the fixed options true, false and EBlankLines.firstRow to PivotStyle, then appends
     * one rule per call below, so moving a call changes where its rule sits in the sequence.
     */
    public PivotTableStyle(PivotDefinition pivotDefinition) {
        super(pivotDefinition, true, false, EBlankLines.firstRow);

        addPivotRangeBorderRule();
        addTopLeftRule();
        addTopLeftPartialRule();
        addPivotRangeHeaderRule();
        addAxis1TitleRule();
        addAxis1FirstTitleRule();
        addAxis2TitleRule();

        // The remaining rules come from createBlankColumnHeaderRule, createEmptyAreaRule or
        // createDataItemsRule, and most of them are narrowed by a ConditionFilter.
        addBlankColumnHeaderRule();
        addColumnGrandTotalRule();
        addColumnGrandTotalHeaderRule();
        addAxis2FilterRule();
        addEmptyAreaRule();
        addEmptyAreaHeaderRule();
        addRowGrandTotalRule();
        addRowGrandTotalHeaderRule();
        addAxis2LevelFilterRule();
        addAxis1FilterRule();
        addAxis1IndentedFilterRule();
        addLevel1IndentedRule();
        addLevel2IndentedRule();
        addLevel3IndentedRule();
        addLevel4Rule();
        addLevel2IndentedHeaderRule();
        addLevel3IndentedHeaderRule();
        addNormalGrayItemsRule();
        addLevel1Rule();
        addLevel2Rule();
        addLevel3BorderedRule();
        addBigNormalFilterRule();
        addBlackDataRule();
        addThinBorderFilterRule();
        addAxis2FilterHeaderRule();
    }

    /**
     * Normal-size dark gray font on the automatic background; callers choose only the horizontal
     * alignment.
     */
    private CellFormatState normalGrayStyle(EHorzAlign horzAlign) {
        return createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, horzAlign);
    }

    /**
     * Passes the same arguments to createFormat as normalGrayStyle; its callers are the two level
     * rules whose filter has 4 as its second argument and the two rules that add a thin dark gray
     * border.
     */
    private CellFormatState normalGrayFontStyle(EHorzAlign horzAlign) {
        return createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, horzAlign);
    }

    /**
     * Big ivory font on a black background, used for titles, top-left cells, blank column headers
     * and several total and filter rules.
     */
    private CellFormatState ivoryOnBlackStyle(EHorzAlign horzAlign) {
        return createFormat(EFontSize.big, EFontColor.ivory, EBackgroundColor.black, horzAlign);
    }

    /**
     * Big black font on an ivory background, used for the row grand totals and for every rule
     * whose filter begins with 1, 1.
     */
    private CellFormatState blackOnIvoryStyle(EHorzAlign horzAlign) {
        return createFormat(EFontSize.big, EFontColor.black, EBackgroundColor.ivory, horzAlign);
    }

    /**
     * Gives the whole pivot range thin dark gray borders on its outer edge and between cells; it
     * is the only rule whose format is built directly on getPivotRange() instead of coming from
     * createFormat or a helper.
     */
    private void addPivotRangeBorderRule() {
        CellFormatState data = new CellFormatState(getPivotRange());
        setOuterBorder(data, EBorderStyle.thin, EBorderColor.darkGray);
        setInnerBorder(data, EBorderStyle.thin, EBorderColor.darkGray);
        FormatRule r = FormatRule.createPivotRangeRule(getPivotRange());
        r.setData(data);
        addRule(r);
    }

    private void addTopLeftRule() {
        FormatRule r = FormatRule.createTopLeftRule(getPivotRange(), false);
        r.setData(ivoryOnBlackStyle(EHorzAlign.none));
        addRule(r);
    }

    /**
     * Uses the same factory as addTopLeftRule but passes true, sets partial columns 0 to 0 and
     * partial row start 0, and attaches the shared left-aligned format instead of an unaligned
     * one.
     */
    private void addTopLeftPartialRule() {
        FormatRule r = FormatRule.createTopLeftRule(getPivotRange(), true);
        r.setPartialCol1(0);
        r.setPartialCol2(0);
        r.setPartialRow1(0);
        r.setData(inverseLeftStyle);
        addRule(r);
    }

    /**
     * Same factory as the border rule, but with noData false and noHeader true, carrying a default
     * createFormat() result.
     */
    private void addPivotRangeHeaderRule() {
        FormatRule r = FormatRule.createPivotRangeRule(getPivotRange());
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(createFormat());
        addRule(r);
    }

    private void addAxis1TitleRule() {
        // The positional title rule for (short) 1 with 15; addAxis1FirstTitleRule uses the same
        // first argument with 1 and the shared left-aligned format.
        FormatRule r = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
        r.setData(ivoryOnBlackStyle(EHorzAlign.none));
        addRule(r);
    }

    private void addAxis1FirstTitleRule() {
        FormatRule r = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 1);
        r.setData(inverseLeftStyle);
        addRule(r);
    }

    private void addAxis2TitleRule() {
        FormatRule r = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
        r.setData(ivoryOnBlackStyle(EHorzAlign.none));
        addRule(r);
    }

    private void addBlankColumnHeaderRule() {
        FormatRule r = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
        r.setData(ivoryOnBlackStyle(EHorzAlign.none));
        addRule(r);
    }

    private void addEmptyAreaRule() {
        // Right-aligned ivory on black for the (short) 2 empty area when noData is true;
        // addEmptyAreaHeaderRule covers the same area with noData false.
        CellFormatState data = ivoryOnBlackStyle(EHorzAlign.right);
        FormatRule r = FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);
        r.setNoData(true);
        r.setData(data);
        addRule(r);
    }

    private void addEmptyAreaHeaderRule() {
        // Normal size and normal alignment, with no colour arguments passed.
        CellFormatState data = createFormat(EFontSize.normal, EHorzAlign.normal);
        FormatRule r = FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(data);
        addRule(r);
    }

    private void addRowGrandTotalRule() {
        CellFormatState data = blackOnIvoryStyle(EHorzAlign.left);
        // A thick black border sets the row grand total apart; the header rule below builds the
        // same border.
        setBorder(data, EBorderStyle.thick, EBorderColor.black);
        // The second factory flag is true here, unlike the column grand total rules, which pass
        // false for all three.
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, true, false);
        r.setNoData(true);
        r.setRowGrandTotal(true);
        r.setData(data);
        addRule(r);
    }

    private void addRowGrandTotalHeaderRule() {
        CellFormatState data = blackOnIvoryStyle(EHorzAlign.normal);
        setBorder(data, EBorderStyle.thick, EBorderColor.black);
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, true, false);
        r.setNoHeader(true);
        r.setNoData(false);
        r.setRowGrandTotal(true);
        r.setData(data);
        addRule(r);
    }

    private void addColumnGrandTotalRule() {
        // The column grand total pair uses ivory on black for the noData side and a default format
        // for the noHeader side.
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setColumnGrandTotal(true);
        r.setData(ivoryOnBlackStyle(EHorzAlign.normal));
        addRule(r);
    }

    private void addColumnGrandTotalHeaderRule() {
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setColumnGrandTotal(true);
        r.setData(createFormat());
        addRule(r);
    }

    private void addAxis2FilterRule() {
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setData(ivoryOnBlackStyle(EHorzAlign.normal));
        // addAxis2FilterHeaderRule repeats these exact filter arguments, so the pair covers the
        // same cells with different noData and noHeader settings.
        r.addFilter(new ConditionFilter((short) 2, 15, 15, 8191));
        addRule(r);
    }

    /**
     * Registered last in the constructor, after all rules whose filter starts with (short) 1.
     */
    private void addAxis2FilterHeaderRule() {
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(createFormat());
        r.addFilter(new ConditionFilter((short) 2, 15, 15, 8191));
        addRule(r);
    }

    private void addAxis2LevelFilterRule() {
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setData(ivoryOnBlackStyle(EHorzAlign.right));
        // Same first and third filter arguments as the filter above, but with 8 and 1 in place of
        // 15 and 8191, and right alignment.
        r.addFilter(new ConditionFilter((short) 2, 8, 15, 1));
        addRule(r);
    }

    private void addAxis1FilterRule() {
        CellFormatState data = createFormat();
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setData(data);
        // addAxis1IndentedFilterRule uses the same filter; the two rules differ only in the
        // indentedHeading flag.
        r.addFilter(new ConditionFilter((short) 1, 15, 15, 24575));
        addRule(r);
    }

    private void addAxis1IndentedFilterRule() {
        CellFormatState data = createFormat();
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setIndentedHeading(true);
        r.setNoData(true);
        r.setData(data);
        r.addFilter(new ConditionFilter((short) 1, 15, 15, 24575));
        addRule(r);
    }

    private void addLevel1IndentedRule() {
        // The only data-items rule that passes true as the first factory flag; it also limits
        // partial columns to 0 through 0.
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        r.setNoData(true);
        r.setData(blackOnIvoryStyle(EHorzAlign.left));
        r.setIndentedHeading(true);
        r.setPartialCol1(0);
        r.setPartialCol2(0);
        r.addFilter(new ConditionFilter((short) 1, 1, 15, 1));
        addRule(r);
    }

    private void addLevel2IndentedRule() {
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setData(createFormat());
        r.setIndentedHeading(true);
        // The level rules step the second filter argument through 1, 2, 4 and 8; each of these
        // rules pairs it with a last argument of 1, while the later group pairs it with 8190.
        r.addFilter(new ConditionFilter((short) 1, 2, 15, 1));
        addRule(r);
    }

    private void addLevel3IndentedRule() {
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setData(normalGrayFontStyle(EHorzAlign.left));
        r.setIndentedHeading(true);
        r.addFilter(new ConditionFilter((short) 1, 4, 15, 1));
        addRule(r);
    }

    /**
     * Unlike the other level rules whose last filter argument is 1, this one leaves
     * indentedHeading unset.
     */
    private void addLevel4Rule() {
        CellFormatState data = normalGrayStyle(EHorzAlign.left);
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setData(data);
        r.addFilter(new ConditionFilter((short) 1, 8, 15, 1));
        addRule(r);
    }

    /**
     * The noHeader counterpart of addLevel2IndentedRule: same filter and indentedHeading flag, but
     * a bold format instead of the default one.
     */
    private void addLevel2IndentedHeaderRule() {
        CellFormatState data = createBoldFormat();
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(data);
        r.setIndentedHeading(true);
        r.addFilter(new ConditionFilter((short) 1, 2, 15, 1));
        addRule(r);
    }

    private void addLevel3IndentedHeaderRule() {
        // The noHeader counterpart of addLevel3IndentedRule, normal-aligned instead of
        // left-aligned.
        CellFormatState data = normalGrayFontStyle(EHorzAlign.normal);
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(data);
        r.setIndentedHeading(true);
        r.addFilter(new ConditionFilter((short) 1, 4, 15, 1));
        addRule(r);
    }

    /**
     * The noHeader counterpart of addLevel4Rule; like that rule, it leaves indentedHeading unset.
     */
    private void addNormalGrayItemsRule() {
        CellFormatState data = normalGrayStyle(EHorzAlign.normal);
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(data);
        r.addFilter(new ConditionFilter((short) 1, 8, 15, 1));
        addRule(r);
    }

    private void addLevel1Rule() {
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setData(blackOnIvoryStyle(EHorzAlign.left));
        // Begins the group whose filters end in 8190; none of these rules sets indentedHeading.
        r.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
        addRule(r);
    }

    private void addLevel2Rule() {
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(true);
        r.setData(createFormat());
        r.addFilter(new ConditionFilter((short) 1, 2, 15, 8190));
        addRule(r);
    }

    private void addLevel3BorderedRule() {
        // The border is applied to this format before it is attached, so only this rule's cells
        // get it.
        CellFormatState r9Style1 = normalGrayFontStyle(EHorzAlign.left);
        setBorder(r9Style1, EBorderStyle.thin, EBorderColor.darkGray);

        // The second factory flag is true, as it is in the row grand total rules and in
        // addThinBorderFilterRule.
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, true, false);
        r.setNoData(true);
        r.setData(r9Style1);
        r.addFilter(new ConditionFilter((short) 1, 4, 15, 8190));
        addRule(r);
    }

    private void addBigNormalFilterRule() {
        // The noHeader counterpart of addLevel1Rule, keeping black on ivory but normal-aligned.
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(blackOnIvoryStyle(EHorzAlign.normal));
        r.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
        addRule(r);
    }

    private void addBlackDataRule() {
        // The noHeader counterpart of addLevel2Rule, using a bold format instead of the default
        // one.
        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(createBoldFormat());
        r.addFilter(new ConditionFilter((short) 1, 2, 15, 8190));
        addRule(r);
    }

    private void addThinBorderFilterRule() {
        // The noHeader counterpart of addLevel3BorderedRule, with the same thin dark gray border
        // and factory flags but normal alignment.
        CellFormatState r9Style1 = normalGrayFontStyle(EHorzAlign.normal);
        setBorder(r9Style1, EBorderStyle.thin, EBorderColor.darkGray);

        FormatRule r = FormatRule.createDataItemsRule(getPivotRange(), false, true, false);
        r.setNoData(false);
        r.setNoHeader(true);
        r.setData(r9Style1);
        r.addFilter(new ConditionFilter((short) 1, 4, 15, 8190));
        addRule(r);
    }
}
