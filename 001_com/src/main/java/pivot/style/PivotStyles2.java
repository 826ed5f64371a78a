/*
 * Builds one pivot table style by loading the base PivotStyle with a fixed list of format rules.
 * The constructor calls one private add method per rule. Each method gets a rule from a FormatRule
 * factory over getPivotRange() and sets its flags. It then attaches a CellFormatState built by one
 * of four small helpers or by createFormat directly, optionally adds ConditionFilter instances,
 * and passes the rule to addRule. Many rules come in pairs sharing a factory call and filter: one
 * sets setNoData(true), the other sets setNoHeader(true) with setNoData(false), usually with a
 * different alignment.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

/**
 * This class holds the format rules to create the second pivot style.
 */
public class PivotStyles2 extends PivotStyle
{
	/**
	 * Contains the format rules to create the second pivot style.
	 * @param pd the required PivotDefinition.
	 */
	public PivotStyles2(PivotDefinition pd)
	{
		// The base class is constructed first, as Java requires, so the add methods below can use
		// getPivotRange, createFormat and addRule; the three extra arguments go straight to the
		// superclass.
		super(pd,true,false,EBlankLines.all);
		// Rules reach addRule in exactly this sequence, with the no-header variants interleaved
		// rather than grouped, so moving a call changes the order in which the base class receives
		// them.
		addBigRule();
		addTopLeftPartialRule();
		addEmptyAreaNoHeaderRule();
		addDataFilterNoHeaderRule();
		addFieldTitleRule();
		addFirstFieldTitleRule();
		addSecondAreaFieldTitleRule();
		addBlankColumnHeaderRule();
		addRowGrandTotalRule();
		addRowGrandTotalNoHeaderRule();
		addColumnGrandTotalRule();
		addEmptyAreaRule();
		addDataFilterRule();
		addDataFilterRightAlignedRule();
		addPlainFilterRule();
		addIndentedPlainFilterRule();
		addIndentedBigHeaderRule();
		addThickBorderRule();
		addIndentedIndigoRule();
		addBlueGrayRule();
		addIndentedIndigoNoHeaderRule();
		addBlueGrayNoHeaderRule();
		addBigHeaderRule();
		addBottomBorderRule();
		addIndigoTopBottomBorderRule();
		addBigHeaderNoHeaderRule();
		addBottomBorderNoHeaderRule();
		addIndigoTopBottomBorderNoHeaderRule();
	}

	/**
	 * The four helpers each fix font size, font color and background and leave only horizontal
	 * alignment to the caller.
	 */
	private CellFormatState bigHeaderStyle(EHorzAlign eha)
	{
		// Used only by the three rules whose ConditionFilter has 1 as its second argument: the
		// indented, plain and no-header big header rules.
		return createFormat(EFontSize.big,EFontColor.black,EBackgroundColor.iceBlue,eha);
	}

	private CellFormatState blueGrayTextStyle(EHorzAlign eha)
	{
		return createFormat(EFontSize.normal,EFontColor.blueGray,EBackgroundColor.automatic,eha);
	}

	private CellFormatState whiteOnBlueGrayStyle(EHorzAlign eha)
	{
		// The most widely used format: top-left, field title, blank column header, grand total,
		// empty area and data filter rules all take it.
		return createFormat(EFontSize.big,EFontColor.white,EBackgroundColor.blueGray,eha);
	}

	private CellFormatState indigoTextStyle(EHorzAlign eha)
	{
		return createFormat(EFontSize.normal,EFontColor.indigo,EBackgroundColor.automatic,eha);
	}

	private void addBigRule()
	{
		// This rule and the next differ in the boolean given to createTopLeftRule; the next one
		// also narrows itself with partial column bounds.
		FormatRule rule = FormatRule.createTopLeftRule(getPivotRange(),false);
		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.none));
		addRule(rule);
	}

	private void addTopLeftPartialRule()
	{
		FormatRule rule = FormatRule.createTopLeftRule(getPivotRange(),true);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.left));
		// Both partial column bounds are 0, the same pair set by addIndentedBigHeaderRule and
		// addThickBorderRule.
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);

		addRule(rule);
	}

	private void addFieldTitleRule()
	{
		// The three field title rules vary only in the short and last arguments: (1,15) unaligned
		// here, (1,1) and (2,15) left-aligned below.
		FormatRule rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short) 1, 15);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.none));

		addRule(rule);
	}

	private void addFirstFieldTitleRule()
	{
		FormatRule rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short) 1,1);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.left));

		addRule(rule);
	}

	private void addSecondAreaFieldTitleRule()
	{
		FormatRule rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short) 2,15);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.left));

		addRule(rule);
	}

	private void addBlankColumnHeaderRule()
	{
		FormatRule rule = FormatRule.createBlankColumnHeaderRule(getPivotRange(),false);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.none));

		addRule(rule);
	}

	private void addRowGrandTotalRule()
	{
		// Left-aligned, with noData set; the companion rule below sets noHeader instead, clears
		// noData and passes no alignment.
		CellFormatState cfs = whiteOnBlueGrayStyle(EHorzAlign.left);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setRowGrandTotal(true);

		rule.setData(cfs);

		addRule(rule);
	}

	private void addRowGrandTotalNoHeaderRule()
	{
		CellFormatState cfs = whiteOnBlueGrayStyle(EHorzAlign.none);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoHeader(true);
		rule.setNoData(false);
		rule.setRowGrandTotal(true);

		rule.setData(cfs);

		addRule(rule);
	}

	private void addColumnGrandTotalRule()
	{
		// Same shape as addRowGrandTotalRule but flags the column grand total and passes no
		// alignment.
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setColumnGrandTotal(true);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.none));

		addRule(rule);
	}

	private void addEmptyAreaRule()
	{
		// Both empty-area rules use 2; this one gets right-aligned white on blue gray, while the
		// no-header variant gets a bare createFormat().
		FormatRule rule = FormatRule.createEmptyAreaRule(getPivotRange(),(short) 2);
		rule.setNoData(true);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.right));

		addRule(rule);
	}

	private void addEmptyAreaNoHeaderRule()
	{
		FormatRule rule = FormatRule.createEmptyAreaRule(getPivotRange(),(short) 2);
		rule.setNoData(false);
		rule.setNoHeader(true);
		// The no-argument createFormat() supplies none of the helper colors, so the no-header case
		// differs in format from the noData case, not only in flags.
		rule.setData(createFormat());

		addRule(rule);
	}

	private void addDataFilterRule()
	{
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.none));
		// The same filter values are used by addDataFilterNoHeaderRule; the right-aligned variant
		// changes the second and last arguments to 8 and 1.
		rule.addFilter(new ConditionFilter((short) 2,15,15,8191));

		addRule(rule);
	}

	private void addDataFilterNoHeaderRule()
	{
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(createFormat());
		rule.addFilter(new ConditionFilter((short) 2,15,15,8191));

		addRule(rule);
	}

	private void addDataFilterRightAlignedRule()
	{
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);

		rule.setData(whiteOnBlueGrayStyle(EHorzAlign.right));
		rule.addFilter(new ConditionFilter((short) 2,8,15,1));

		addRule(rule);
	}

	private void addPlainFilterRule()
	{
		CellFormatState cfs = createFormat();

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(cfs);
		// The indented variant below repeats this exact filter and format and differs only by
		// setIndentedHeading(true).
		rule.addFilter(new ConditionFilter((short) 1,15,15,24575));

		addRule(rule);
	}

	private void addIndentedPlainFilterRule()
	{
		CellFormatState cfs = createFormat();

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(cfs);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short) 1,15,15,24575));

		addRule(rule);
	}

	private void addIndentedBigHeaderRule()
	{
		// The first boolean to createDataItemsRule is true only here and in addThickBorderRule;
		// every other data items rule passes false.
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),true,false,false);
		rule.setNoData(true);
		rule.setData(bigHeaderStyle(EHorzAlign.left));
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		rule.addFilter(new ConditionFilter((short) 1,1,15,1));

		addRule(rule);
	}

	private void addThickBorderRule()
	{
		CellFormatState cfs = createFormat(EFontSize.normal,EHorzAlign.left);
		// The thick blue gray outer border is applied to cfs before it is attached to the rule.
		setOuterBorder(cfs,EBorderStyle.thick,EBorderColor.blueGray);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),true,false,false);
		rule.setNoData(true);
		rule.setData(cfs);
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		// Second argument 2 with last argument 1; addBottomBorderRule uses 2 with 8190 instead.
		rule.addFilter(new ConditionFilter((short) 1,2,15,1));

		addRule(rule);
	}

	private void addIndentedIndigoRule()
	{
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(indigoTextStyle(EHorzAlign.left));
		rule.setIndentedHeading(true);
		// The filter (1,4,15,1) is shared with addIndentedIndigoNoHeaderRule, which also keeps the
		// indented heading flag.
		rule.addFilter(new ConditionFilter((short) 1,4,15,1));

		addRule(rule);
	}

	private void addBlueGrayRule()
	{
		CellFormatState cfs = blueGrayTextStyle(EHorzAlign.left);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(cfs);
		rule.addFilter(new ConditionFilter((short) 1,8,15,1));

		addRule(rule);
	}

	private void addIndentedIndigoNoHeaderRule()
	{
		CellFormatState cfs = indigoTextStyle(EHorzAlign.none);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(cfs);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short) 1,4,15,1));

		addRule(rule);
	}

	private void addBlueGrayNoHeaderRule()
	{
		CellFormatState cfs = blueGrayTextStyle(EHorzAlign.none);

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(cfs);
		// Set explicitly to false, unlike the indigo no-header variant, which sets it true.
		rule.setIndentedHeading(false);
		rule.addFilter(new ConditionFilter((short) 1,8,15,1));

		addRule(rule);
	}

	private void addBigHeaderRule()
	{
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(bigHeaderStyle(EHorzAlign.left));
		// The filter (1,1,15,8190) is repeated by addBigHeaderNoHeaderRule, which swaps noData for
		// noHeader and passes no alignment.
		rule.addFilter(new ConditionFilter((short) 1,1,15,8190));

		addRule(rule);
	}

	private void addBottomBorderRule()
	{
		CellFormatState cfs = createFormat(EFontSize.normal,EHorzAlign.left);
		// Only the overall flag and the bottom flag are true; top, left and right stay false.
		cfs.setIsBorderDefined(true);
		cfs.setIsTopBorderDefined(false);
		cfs.setIsLeftBorderDefined(false);
		cfs.setIsBottomBorderDefined(true);
		cfs.setIsRightBorderDefined(false);

		// The same argument list is passed in addBottomBorderNoHeaderRule, so both rules get
		// identical border settings.
		cfs.getBorder().set(0,0,0,5,0,1,1,1,62,1,false,false); // set bottom border.

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(cfs);
		rule.addFilter(new ConditionFilter((short) 1,2,15,8190));

		addRule(rule);
	}

	private void addIndigoTopBottomBorderRule()
	{
		// Same arguments as indigoTextStyle(EHorzAlign.left), called directly so borders can be
		// added to the result.
		CellFormatState cfs = createFormat(EFontSize.normal,EFontColor.indigo,EBackgroundColor.automatic,EHorzAlign.left);
		cfs.setIsBorderDefined(true);
		// Unlike addBottomBorderRule, both top and bottom flags are true here.
		cfs.setIsTopBorderDefined(true);
		cfs.setIsLeftBorderDefined(false);
		cfs.setIsBottomBorderDefined(true);
		cfs.setIsRightBorderDefined(false);

		// Identical arguments to addIndigoTopBottomBorderNoHeaderRule, so the pair differ only in
		// alignment and rule flags.
		cfs.getBorder().set(0,1,0,5,0,1,62,1,62,1,false,false); // set top and bottom borders.

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(cfs);
		rule.addFilter(new ConditionFilter((short) 1,4,15,8190));

		addRule(rule);
	}

	private void addBigHeaderNoHeaderRule()
	{
		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		// No-header counterpart of addBigHeaderRule, with the same filter and alignment none.
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(bigHeaderStyle(EHorzAlign.none));
		rule.addFilter(new ConditionFilter((short) 1,1,15,8190));

		addRule(rule);
	}

	private void addBottomBorderNoHeaderRule()
	{
		// Starts from createFormat() rather than the normal-size, left-aligned format of
		// addBottomBorderRule; the border flags and values are the same.
		CellFormatState cfs = createFormat();
		cfs.setIsBorderDefined(true);
		cfs.setIsTopBorderDefined(false);
		cfs.setIsLeftBorderDefined(false);
		cfs.setIsBottomBorderDefined(true);
		cfs.setIsRightBorderDefined(false);

		cfs.getBorder().set(0,0,0,5,0,1,1,1,62,1,false,false); // set bottom border.

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(cfs);
		rule.addFilter(new ConditionFilter((short) 1,2,15,8190));

		addRule(rule);
	}

	private void addIndigoTopBottomBorderNoHeaderRule()
	{
		// Alignment none is the only format difference from addIndigoTopBottomBorderRule.
		CellFormatState cfs = createFormat(EFontSize.normal,EFontColor.indigo,EBackgroundColor.automatic,EHorzAlign.none);
		cfs.setIsBorderDefined(true);
		cfs.setIsTopBorderDefined(true);
		cfs.setIsLeftBorderDefined(false);
		cfs.setIsBottomBorderDefined(true);
		cfs.setIsRightBorderDefined(false);

		cfs.getBorder().set(0,1,0,5,0,1,62,1,62,1,false,false); // set top and bottom borders.

		FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(cfs);
		rule.addFilter(new ConditionFilter((short) 1,4,15,8190));

		addRule(rule);
	}
}
