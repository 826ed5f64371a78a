/*
 * Builds one fixed pivot-table style by handing the pivot definition to the PivotStyle base and
 * then registering thirty format rules, one from each private add method. Each method follows the
 * same path: build a CellFormatState (mostly via the base createFormat overloads or the two local
 * helpers), obtain a FormatRule from a FormatRule factory scoped to getPivotRange(), set flags
 * such as noData, noHeader, grand-total, indented heading or partial columns, optionally attach a
 * ConditionFilter, and hand it to addRule. Most rules come in pairs: one flagged noData true, and
 * a counterpart flagged noData false with noHeader true that covers the same cells with a plainer
 * look. The only shared state is the range and rule list held by the base class.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

/**
 * Declares no fields; every rule reads its target range from the base class, so the base
 * constructor must have run before any add method.
 */
public class PivotStyles extends PivotStyle {

	/**
	 * Rules are registered in this call order, not in the order the methods are declared below, so
	 * moving a call here changes where that rule sits in the base class's rule list.
	 */
	public PivotStyles(final PivotDefinition pivotDefinition) {
		super(pivotDefinition, true, false, EBlankLines.all);
		addPivotRangeRule();
		addTopLeftRule();
		addBigFontRule();
		addArea1FieldTitleRule();
		addArea2FieldTitleRule();
		addBlankColumnHeaderRule();
		addColumnGrandTotalRule();
		addColumnGrandTotalNoHeaderRule();
		addArea2AllLevelsRule();
		addArea2Level4NoHeaderRule();
		addArea2AllLevelsNoHeaderRule();
		addEmptyAreaRule();
		addRowGrandTotalRule();
		addRowGrandTotalLabelRule();
		addArea2Level4Rule();
		addArea1Level1HeadingRule();
		addArea1Level2HeadingRule();
		addArea1Level3IndentedRule();
		addArea1Level3HeadingRule();
		addArea1Level4Rule();
		addArea1Level3IndentedNoHeaderRule();
		addArea1Level4NoHeaderRule();
		addArea1Level1Rule();
		addArea1Level2Rule();
		addArea1Level3Rule();
		addArea1Level1NoHeaderRule();
		addArea1Level2NoHeaderRule();
		addLeftDataRule();
		addEmptyAreaNoHeaderRule();
		addRowGrandTotalNoHeaderRule();
	}

	/**
	 * Shared by the title, header, column grand total and area-2 rules; only the horizontal
	 * alignment varies between callers.
	 */
	private CellFormatState createBigWhiteStyle(final EHorzAlign horzAlign) {
		return createFormat(EFontSize.big, EFontColor.white, EBackgroundColor.black, horzAlign);
	}

	/**
	 * Called only by addArea1Level1HeadingRule; addArea1Level1Rule and its no-header twin build
	 * the same huge white-on-black format inline with createFormat instead.
	 */
	private CellFormatState createHugeWhiteStyle(final EHorzAlign horzAlign) {
		return createFormat(EFontSize.huge, EFontColor.white, EBackgroundColor.black, horzAlign);
	}

	private void addPivotRangeRule() {
		// Unlike the other rules, this format is built directly from the pivot range rather than
		// through createFormat, and it carries only borders.
		CellFormatState dataStyle = new CellFormatState(this.getPivotRange());
		// The bottom border is set in a separate call after the outer border, both thin black.
		setOuterBorder(dataStyle, EBorderStyle.thin, EBorderColor.black);
		setBottomBorder(dataStyle, EBorderStyle.thin, EBorderColor.black);

		FormatRule rule = FormatRule.createPivotRangeRule(this.getPivotRange());
		rule.setData(dataStyle);
		addRule(rule);
	}

	private void addTopLeftRule() {
		FormatRule rule = FormatRule.createTopLeftRule(this.getPivotRange(), false);
		rule.setData(createBigWhiteStyle(EHorzAlign.none));
		addRule(rule);
	}

	private void addBigFontRule() {
		FormatRule rule = FormatRule.createPivotRangeRule(this.getPivotRange());
		// Applies the default createFormat() format over the whole range, but only in the case
		// flagged noData false and noHeader true.
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(createFormat());
		addRule(rule);
	}

	private void addArea1FieldTitleRule() {
		// Field-title rules for area 1 and area 2 differ only in the short area argument; both
		// pass 15 and use the same big white style.
		FormatRule rule = FormatRule.createPositionalFieldTitleRule(this.getPivotRange(), (short) 1, 15);
		rule.setData(createBigWhiteStyle(EHorzAlign.none));
		addRule(rule);
	}

	private void addArea2FieldTitleRule() {
		FormatRule rule = FormatRule.createPositionalFieldTitleRule(this.getPivotRange(), (short) 2, 15);
		rule.setData(createBigWhiteStyle(EHorzAlign.none));
		addRule(rule);
	}

	private void addBlankColumnHeaderRule() {
		FormatRule rule = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
		rule.setData(createBigWhiteStyle(EHorzAlign.none));
		addRule(rule);
	}

	private void addEmptyAreaRule() {

		// Right-aligned, whereas the no-header variant below uses normal alignment with no other
		// format settings.
		CellFormatState dataStyle = createBigWhiteStyle(EHorzAlign.right);
		FormatRule rule = FormatRule.createEmptyAreaRule(this.getPivotRange(), (short) 2);
		rule.setNoData(true);
		rule.setData(dataStyle);
		addRule(rule);
	}

	private void addEmptyAreaNoHeaderRule() {

		// Paired with addEmptyAreaRule: same factory call and area, but flagged noData false and
		// noHeader true.
		CellFormatState dataStyle = createFormat(null, EHorzAlign.normal);
		FormatRule rule = FormatRule.createEmptyAreaRule(this.getPivotRange(), (short) 2);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(dataStyle);
		addRule(rule);
	}

	private void addRowGrandTotalRule() {

		// Huge font with thick inner and right borders; the label rule below sets no borders.
		CellFormatState dataStyle = createFormat(EFontSize.huge);
		setInnerBorder(dataStyle, EBorderStyle.thick, EBorderColor.black);
		setRightBorder(dataStyle, EBorderStyle.thick, EBorderColor.black);

		// All three factory flags are false here, while the label rule passes true, true, false
		// and narrows to partial columns 0 to 0.
		FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setRowGrandTotal(true);
		rule.setData(dataStyle);
		addRule(rule);
	}

	private void addRowGrandTotalLabelRule() {

		CellFormatState dataStyle = createFormat(EFontSize.huge, EHorzAlign.left);
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), true, true, false);
		rule.setNoData(true);
		rule.setRowGrandTotal(true);
		rule.setData(dataStyle);
		// Both partial-column bounds are 0, limiting the rule to a single column.
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		addRule(rule);
	}

	private void addRowGrandTotalNoHeaderRule() {

		// Same thick inner and right borders as addRowGrandTotalRule, but right-aligned and used
		// only in the no-header case.
		CellFormatState dataStyle2 = createFormat(EFontSize.huge, EHorzAlign.right);
		setInnerBorder(dataStyle2, EBorderStyle.thick, EBorderColor.black);
		setRightBorder(dataStyle2, EBorderStyle.thick, EBorderColor.black);

		// Right Alignment
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoHeader(true);
		rule.setNoData(false);
		rule.setRowGrandTotal(true);
		rule.setData(dataStyle2);
		addRule(rule);
	}

	private void addColumnGrandTotalRule() {
		FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setColumnGrandTotal(true);
		// Shares createBigWhiteStyle with the title rules, so the column grand total matches the
		// header look.
		rule.setData(createBigWhiteStyle(EHorzAlign.none));
		addRule(rule);
	}

	private void addColumnGrandTotalNoHeaderRule() {

		// Passes null for the first createFormat argument, keeping only the normal alignment.
		CellFormatState dataStyle = createFormat(null, EHorzAlign.normal);

		// Normal
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setColumnGrandTotal(true);
		rule.setData(dataStyle);
		addRule(rule);
	}

	private void addArea2AllLevelsRule() {
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(createBigWhiteStyle(EHorzAlign.none));
		// Area 2 filter; the no-header counterpart below uses the same first three values but 8190
		// as the last.
		rule.addFilter(new ConditionFilter((short) 2, 15, 15, 8191));
		addRule(rule);
	}

	private void addArea2Level4NoHeaderRule() {
		FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(createFormat());
		// Same filter as addArea2Level4Rule; this variant applies the default createFormat()
		// format in the no-header case.
		rule.addFilter(new ConditionFilter((short) 2, 8, 15, 1));
		addRule(rule);
	}

	private void addArea2AllLevelsNoHeaderRule() {

		CellFormatState dataStyle = createFormat(null, EHorzAlign.normal);

		FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
		// Normal
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(dataStyle);
		rule.addFilter(new ConditionFilter((short) 2, 15, 15, 8190));
		addRule(rule);
	}

	private void addArea2Level4Rule() {

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		// Right
		rule.setNoData(true);
		// Right-aligned big white style, unlike addArea2AllLevelsRule, which uses no alignment.
		rule.setData(createBigWhiteStyle(EHorzAlign.right));
		rule.addFilter(new ConditionFilter((short) 2, 8, 15, 1));
		addRule(rule);
	}

	private void addArea1Level1HeadingRule() {
		// The first factory flag is true, and together with partial columns 0 to 0 and the
		// indented heading flag this limits the rule to the heading column.
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(createHugeWhiteStyle(EHorzAlign.none));
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);

		rule.addFilter(new ConditionFilter((short) 1, 1, 15, 1));

		addRule(rule);
	}

	private void addArea1Level2HeadingRule() {

		// Light gray background with thin black outer and right borders; addArea1Level2Rule uses
		// the same colors without borders.
		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.none);

		setOuterBorder(dataStyle, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(dataStyle, EBorderStyle.thin, EBorderColor.black);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(dataStyle);
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);

		rule.addFilter(new ConditionFilter((short) 1, 2, 15, 1));

		addRule(rule);
	}

	private void addArea1Level3IndentedRule() {

		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);

		// Shares the filter (1, 4, 15, 1) with addArea1Level3HeadingRule, but passes false as the
		// first factory flag and sets no partial columns or borders.
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(dataStyle);
		rule.setIndentedHeading(true);

		rule.addFilter(new ConditionFilter((short) 1, 4, 15, 1));
		addRule(rule);
	}

	private void addArea1Level3HeadingRule() {

		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);

		setOuterBorder(dataStyle, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(dataStyle, EBorderStyle.thin, EBorderColor.black);

		// The first factory flag is true and partial columns are 0 to 0, which separates this rule
		// from addArea1Level3IndentedRule, which has the same filter.
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(dataStyle);
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);

		rule.addFilter(new ConditionFilter((short) 1, 4, 15, 1));

		addRule(rule);
	}

	private void addArea1Level4Rule() {

		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		// The right edge gets a thin style in a separate call after the dashed outer border.
		setOuterBorder(dataStyle, EBorderStyle.dashed, EBorderColor.black);
		setRightBorder(dataStyle, EBorderStyle.thin, EBorderColor.black);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(dataStyle);
		rule.addFilter(new ConditionFilter((short) 1, 8, 15, 1));
		addRule(rule);
	}

	private void addArea1Level4NoHeaderRule() {

		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		// Keeps only the thin right border, with no dashed outer border, for the no-header case.
		setRightBorder(dataStyle, EBorderStyle.thin, EBorderColor.black);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(dataStyle);
		rule.addFilter(new ConditionFilter((short) 1, 8, 15, 1));
		addRule(rule);
	}

	private void addArea1Level3IndentedNoHeaderRule() {

		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(dataStyle);
		// Mirrors addArea1Level3IndentedRule, including the indented heading flag, but is flagged
		// noData false and noHeader true.
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short) 1, 4, 15, 1));
		addRule(rule);
	}

	private void addArea1Level1Rule() {

		// Same format as createHugeWhiteStyle(EHorzAlign.none), built inline here.
		CellFormatState dataStyle = createFormat(EFontSize.huge, EFontColor.white, EBackgroundColor.black, EHorzAlign.none);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(dataStyle);
		// Same first three filter values as the heading rule, but 8190 as the last value.
		rule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
		addRule(rule);
	}

	private void addArea1Level2Rule() {

		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.none);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(dataStyle);
		rule.addFilter(new ConditionFilter((short) 1, 2, 15, 8190));
		addRule(rule);
	}

	private void addArea1Level3Rule() {

		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);

		// The second factory flag is true here, whereas the level 1 and level 2 rules pass all
		// three as false.
		FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, true, false);
		rule.setNoData(true);
		rule.setData(dataStyle);
		rule.addFilter(new ConditionFilter((short) 1, 4, 15, 8190));
		addRule(rule);
	}

	private void addArea1Level1NoHeaderRule() {

		CellFormatState dataStyle = createFormat(EFontSize.huge, EFontColor.white, EBackgroundColor.black, EHorzAlign.none);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(dataStyle);
		rule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
		addRule(rule);
	}

	private void addArea1Level2NoHeaderRule() {

		// Left-aligned, whereas the noData counterpart addArea1Level2Rule uses no alignment.
		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.left);

		FormatRule rule = FormatRule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(dataStyle);
		rule.addFilter(new ConditionFilter((short) 1, 2, 15, 8190));
		addRule(rule);
	}

	private void addLeftDataRule() {
		CellFormatState dataStyle = createFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.left);

		// Uses the same factory flags and filter as addArea1Level3Rule, so it is that rule's
		// no-header counterpart, with left alignment added.
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(), false, true, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(dataStyle);
		rule.addFilter(new ConditionFilter((short) 1, 4, 15, 8190));
		addRule(rule);

	}

}
