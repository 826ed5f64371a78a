/*
 * Builds the full list of formatting rules for one pivot table style. The constructor passes the
 * pivot definition to PivotStyle and then calls a fixed sequence of private helpers. Each helper
 * follows the same path. It gets a CellFormatState from an inherited createFormat or
 * createBoldFormat call and adjusts its borders. It then builds a FormatRule over getPivotRange()
 * with a FormatRule factory, sets the rule's flags, attaches the format with setData, may add a
 * ConditionFilter, and registers the rule with addRule. The helpers share only the state
 * PivotStyle holds, reached through getPivotRange and addRule.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

// Registers the format rules of this pivot table style, in the order they are applied.
public class PivotStyleRules extends PivotStyle {
	/**
	 * Takes the pivot definition the rules are built over. The rule list is complete once this
	 * constructor returns, and no other method in this class adds rules.
	 */
	public PivotStyleRules (PivotDefinition pd)
	{
		// Java runs the superclass constructor first, so every later call to getPivotRange and
		// addRule sees PivotStyle already set up with pd.
		super (pd);

		// Registration follows the order of these calls, not the order the helpers are declared
		// below. For example, addPositionalTitleRule is registered before
		// addBlankColumnHeaderRule, and addSmallFontRule is registered last. Moving a call moves
		// its rule in the list.
		addPivotTopLeftRule ();
		addWhiteBackgroundRule ();
		addPositionalTitleRule ();
		addBlankColumnHeaderRule ();
		addFirstPositionalTitleRule ();
		addRowGrandTotalRule ();
		addRowGrandTotalHeaderRule ();
		addPartialBlankColumnHeaderRule ();
		addBigFontPartialRowRule ();
		addMediumBorderHeaderRule ();
		addType1Mask2Rule ();
		addType1Mask4Rule ();
		addPartialType1Mask2Rule ();
		addPartialType1Mask4Rule ();
		addType1Mask8Rule ();
		addMediumBorderDataRule ();
		addThinBorderDataRule ();
		addMediumBorderFirstHeaderRule ();
		addCenteredHeaderRule ();
		addDarkGrayRule ();
		addType2Mask15Rule ();
		addSmallFontType2Rule ();
		addThickBorderRule ();
		addPartialRowFilterRule ();
		addDarkGrayHeaderRule ();
		addThinNoHeaderRule ();
		addRightNoHeaderRule ();
		addThickNoHeaderRule ();
		addColumnGrandTotalRule ();
		addColumnGrandTotalHeaderRule ();
		addSmallFontRule ();
	}

	/**
	 * Uses createTopLeftRule rather than createDataItemsRule and sets no flags or filters. The
	 * format is centered normal text with a thin black outer border.
	 */
	private void addPivotTopLeftRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center);
		setOuterBorder (cfs, EBorderStyle.thin, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createTopLeftRule(getPivotRange(), false);
        pdRule.setData(cfs);
        addRule (pdRule);
	}

	/**
	 * Combines automatic font color, a white background and a thin black bottom border. The rule
	 * sets noData true and noHeader false, and its filter's last argument, 16384, appears in no
	 * other rule here.
	 */
	private void addWhiteBackgroundRule() {
		CellFormatState cfs = createFormat (
				EFontSize.normal, EFontColor.automatic, EBackgroundColor.white, EHorzAlign.normal);
		setBottomBorder (cfs, EBorderStyle.thin, EBorderColor.black);
        FormatRule pdRule;
        // Most rules here pass false for all three arguments. Each rule that passes true as the
        // first argument also sets both partial-row values to 0, except
        // addPartialBlankColumnHeaderRule, which uses a different factory.
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setNoHeader(false);
        pdRule.setData(cfs);
        // The first argument is cast to short because Java does not narrow an int literal when
        // passing it to a method. Every filter in this class repeats that cast.
        pdRule.addFilter(new ConditionFilter((short) 1, 1, 15, 16384));
        addRule (pdRule);
	}

	/**
	 * Sets style none on the outer, top, bottom and left borders and uses EFontSize.none. The
	 * false passed to the factory is the argument that addPartialBlankColumnHeaderRule flips to
	 * true.
	 */
	private void addBlankColumnHeaderRule() {
		CellFormatState cfs = createFormat (EFontSize.none, EHorzAlign.center);
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setTopBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setBottomBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setLeftBorder (cfs, EBorderStyle.none, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        addRule (pdRule);
	}

	/**
	 * Uses the same factory as addFirstPositionalTitleRule but passes 2 instead of 1 as the second
	 * argument. It sets font size none and style none on the outer, bottom and top borders, and it
	 * is registered before that rule.
	 */
	private void addPositionalTitleRule() {
		CellFormatState cfs = createFormat (EFontSize.none, EHorzAlign.center);
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setBottomBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setTopBorder (cfs, EBorderStyle.none, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
        pdRule.setData(cfs);
        addRule (pdRule);
	}

	/**
	 * Unlike addPositionalTitleRule, this rule leaves the borders untouched and uses normal font
	 * size.
	 */
	private void addFirstPositionalTitleRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center);
        FormatRule pdRule;
        pdRule = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
        pdRule.setData(cfs);
        addRule (pdRule);
	}

	/**
	 * Its filter is the only one here with 0 as the second argument. Because it is registered
	 * last, its position comes after every other rule.
	 */
	private void addSmallFontRule() {
		CellFormatState cfs = createFormat (EFontSize.small, EHorzAlign.center);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter((short) 2, 0, 15, 1));
        addRule (pdRule);
	}

	/**
	 * Marks the rule as a column grand total with noData true, passes true to the factory, and
	 * sets both partial-row values to 0. It adds no filter, and the format is a thin black outer
	 * border.
	 */
	private void addColumnGrandTotalRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center);
		setOuterBorder (cfs, EBorderStyle.thin, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        pdRule.setNoData(true);
        pdRule.setColumnGrandTotal(true);
        pdRule.setData(cfs);
        pdRule.setPartialRow1(0);
        pdRule.setPartialRow2(0);
        addRule (pdRule);
	}

	/**
	 * Paired with addColumnGrandTotalRule: both set columnGrandTotal. This one instead sets noData
	 * false and noHeader true, passes false to the factory, and leaves the partial rows unset. It
	 * also adds a thin bottom border with normal alignment.
	 */
	private void addColumnGrandTotalHeaderRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.normal);
		setOuterBorder (cfs, EBorderStyle.thin, EBorderColor.black);
		setBottomBorder (cfs, EBorderStyle.thin, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setColumnGrandTotal(true);
        pdRule.setData(cfs);
        addRule (pdRule);
	}

	/**
	 * Sets both partial-row values to -1 rather than 0, the only rule here to do so. It is also
	 * the only rule with a white border color, applied as a thick outer border.
	 */
	private void addPartialBlankColumnHeaderRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center);
		setOuterBorder (cfs, EBorderStyle.thick, EBorderColor.white);
        FormatRule pdRule;
        pdRule = FormatRule.createBlankColumnHeaderRule(getPivotRange(), true);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.setPartialRow1(-1);
        pdRule.setPartialRow2(-1);
        addRule (pdRule);
	}

	/**
	 * Uses the one-argument createFormat, so only the font size, big, is chosen. It is a partial
	 * rule with both partial-row values at 0 and a (1, 1, 15, 1) filter.
	 */
	private void addBigFontPartialRowRule() {
		CellFormatState cfs = createFormat (EFontSize.big);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.setPartialRow1(0);
        pdRule.setPartialRow2(0);
        pdRule.addFilter(new ConditionFilter( (short) 1, 1, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Header-side partner of addType1Mask8Rule: both share the (1, 8, 15, 1) filter. This one sets
	 * noData false and noHeader true and adds a medium black right border to a bold centered
	 * format.
	 */
	private void addMediumBorderHeaderRule() {
		CellFormatState cfs = createBoldFormat (EFontSize.normal, EHorzAlign.center);
		setRightBorder (cfs, EBorderStyle.medium, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 1, 8, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Identical to addType1Mask4Rule except for the second filter argument, 2 instead of 4. Both
	 * use the no-argument createFormat with the outer border set to none.
	 */
	private void addType1Mask2Rule() {
		CellFormatState cfs = createFormat ();
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 1, 2, 15, 1 ) );
        addRule (pdRule);
	}

	private void addType1Mask4Rule() {
		CellFormatState cfs = createFormat ();
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 1, 4, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Shares its filter with addType1Mask2Rule, but it is a partial rule with both partial-row
	 * values at 0. Its outer border is thin, whereas addPartialType1Mask4Rule keeps the outer
	 * border at none.
	 */
	private void addPartialType1Mask2Rule() {
		CellFormatState cfs = createFormat ();
		setOuterBorder (cfs, EBorderStyle.thin, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.setPartialRow1(0);
        pdRule.setPartialRow2(0);
        pdRule.addFilter(new ConditionFilter( (short) 1, 2, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Partial counterpart of addType1Mask4Rule with the same filter and the same border settings,
	 * registered after addPartialType1Mask2Rule.
	 */
	private void addPartialType1Mask4Rule() {
		CellFormatState cfs = createFormat ();
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.setPartialRow1(0);
        pdRule.setPartialRow2(0);
        pdRule.addFilter(new ConditionFilter( (short) 1, 4, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Uses the no-argument createBoldFormat and sets noData true. It shares its filter with
	 * addMediumBorderHeaderRule.
	 */
	private void addType1Mask8Rule() {
		CellFormatState cfs = createBoldFormat ();
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 1, 8, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Sets the top, outer, bottom and left borders to none and the right border to medium. The
	 * rule uses noData true and noHeader false and shares the (1, 15, 15, 8190) filter with
	 * addCenteredHeaderRule, which sets the flags the other way round.
	 */
	private void addMediumBorderDataRule() {
		CellFormatState cfs = createFormat ();
		setTopBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setBottomBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setLeftBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setRightBorder (cfs, EBorderStyle.medium, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setNoHeader(false);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 1, 15, 15, 8190 ) );
        addRule (pdRule);
	}

	/**
	 * Pairs a thin outer border with a medium right border. It shares the (1, 1, 15, 8190) filter
	 * with addMediumBorderFirstHeaderRule, which is its header-side variant.
	 */
	private void addThinBorderDataRule() {
		CellFormatState cfs = createFormat ();
		setOuterBorder (cfs, EBorderStyle.thin, EBorderColor.black);
		setRightBorder (cfs, EBorderStyle.medium, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setNoHeader(false);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
        addRule (pdRule);
	}

	/**
	 * The only rule here that calls setInnerBorder, giving medium inner and right borders with no
	 * outer border, on the header side.
	 */
	private void addCenteredHeaderRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center);
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setInnerBorder (cfs, EBorderStyle.medium, EBorderColor.black);
		setRightBorder (cfs, EBorderStyle.medium, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter((short) 1, 15, 15, 8190));
        addRule (pdRule);
	}

	/**
	 * Header-side variant of addThinBorderDataRule: same filter, with noData false and noHeader
	 * true. The format is centered with a medium right border and no outer border.
	 */
	private void addMediumBorderFirstHeaderRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center);
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setRightBorder (cfs, EBorderStyle.medium, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
        addRule (pdRule);
	}

	/**
	 * Marks the rule as a row grand total, with medium top and right borders, noData true and
	 * noHeader false. It adds no filter.
	 */
	private void addRowGrandTotalRule() {
		CellFormatState cfs = createFormat ();
		setTopBorder (cfs, EBorderStyle.medium, EBorderColor.black);
		setRightBorder (cfs, EBorderStyle.medium, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setNoHeader(false);
        pdRule.setRowGrandTotal(true);
        pdRule.setData(cfs);
        addRule (pdRule);
	}

	/**
	 * Same borders and rowGrandTotal flag as addRowGrandTotalRule, but it sets noData false and
	 * noHeader true and centers the text.
	 */
	private void addRowGrandTotalHeaderRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center );
		setTopBorder (cfs, EBorderStyle.medium, EBorderColor.black);
		setRightBorder (cfs, EBorderStyle.medium, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setRowGrandTotal(true);
        pdRule.setData(cfs);
        addRule (pdRule);
	}

	/**
	 * White text on a dark gray background. Its filter's third argument, 13, is shared only with
	 * addDarkGrayHeaderRule.
	 */
	private void addDarkGrayRule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EFontColor.white,
				EBackgroundColor.darkGray, EHorzAlign.center);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 2, 1, 13, 1 ) );
        addRule (pdRule);
	}
	/**
	 * Same filter as addThinNoHeaderRule, with noData true and a centered normal-size format.
	 */
	private void addType2Mask15Rule() {
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center );
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 2, 15, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Sets thick outer and left borders. The format and the (2, 2, 15, 1) filter are identical to
	 * those of addThickNoHeaderRule, so the two rules differ only in their noData and noHeader
	 * flags.
	 */
	private void addThickBorderRule() {
		CellFormatState cfs = createFormat ();
		setOuterBorder (cfs, EBorderStyle.thick, EBorderColor.black);
		setLeftBorder (cfs, EBorderStyle.thick, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 2, 2, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Its (2, 8, 15, 1) filter appears in no other rule. The format is small and centered.
	 */
	private void addSmallFontType2Rule() {
		CellFormatState cfs = createFormat (EFontSize.small, EHorzAlign.center );
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 2, 8, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Partial rule with both partial-row values at 0. It shares the (2, 15, 15, 8190) filter with
	 * addRightNoHeaderRule.
	 */
	private void addPartialRowFilterRule()
	{
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.center);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        pdRule.setNoData(true);
        pdRule.setData(cfs);
        pdRule.setPartialRow1(0);
        pdRule.setPartialRow2(0);
        pdRule.addFilter(new ConditionFilter( (short) 2, 15, 15, 8190 ) );
        addRule (pdRule);
	}

	/**
	 * The only rule that right-aligns text. It sets the outer and bottom borders to none on the
	 * header side.
	 */
	private void addRightNoHeaderRule()
	{
		CellFormatState cfs = createFormat (EFontSize.normal, EHorzAlign.right);
		setOuterBorder (cfs, EBorderStyle.none, EBorderColor.black);
		setBottomBorder (cfs, EBorderStyle.none, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 2, 15, 15, 8190 ) );
        addRule (pdRule);
	}

	/**
	 * Header-side partner of addType2Mask15Rule: same filter, with a thin outer border and the
	 * bottom border set back to none.
	 */
	private void addThinNoHeaderRule()
	{
		CellFormatState cfs = createFormat ();
		setOuterBorder (cfs, EBorderStyle.thin, EBorderColor.black);
		setBottomBorder (cfs, EBorderStyle.none, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 2, 15, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Same format and filter as addThickBorderRule, with noData false and noHeader true instead.
	 */
	private void addThickNoHeaderRule()
	{
		CellFormatState cfs = createFormat ();
		setOuterBorder (cfs, EBorderStyle.thick, EBorderColor.black);
		setLeftBorder (cfs, EBorderStyle.thick, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 2, 2, 15, 1 ) );
        addRule (pdRule);
	}

	/**
	 * Bold version of addDarkGrayRule's colors plus a thick black outer border. It uses the same
	 * (2, 1, 13, 1) filter with noData false and noHeader true.
	 */
	private void addDarkGrayHeaderRule()
	{
		CellFormatState cfs = createBoldFormat (EFontSize.normal, EFontColor.white, EBackgroundColor.darkGray, EHorzAlign.center);
		setOuterBorder (cfs, EBorderStyle.thick, EBorderColor.black);
        FormatRule pdRule;
        pdRule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        pdRule.setNoData(false);
        pdRule.setNoHeader(true);
        pdRule.setData(cfs);
        pdRule.addFilter(new ConditionFilter( (short) 2, 1, 13, 1 ) );
        addRule (pdRule);
	}
}
