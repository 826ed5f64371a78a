/*
 * Assembles a pivot table style by registering a fixed set of format rules with the inherited
 * addRule. The constructor configures the base style and then calls 31 private builders. Each
 * builder makes one FormatRule over getPivotRange() from a FormatRule factory and sets its flags.
 * It then attaches a CellFormatState from createFormat, createBoldFormat or one of three colour
 * helpers, sometimes adds a ConditionFilter, and registers the rule. Many builders come in pairs
 * with the same target and filter: one sets noData true, the other sets noData false with noHeader
 * true, and each has its own format.
 */
package pivot.style;

import pivot.ConditionFilter;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

public class PivotStyleOne extends PivotStyle
{
	public PivotStyleOne(PivotDefinition pivot)
	{
		// PivotStyleTwo passes true, true and EBlankLines.firstRow here instead.
		super(pivot, true, false, EBlankLines.all);
		// Each call below adds exactly one rule, so this list fixes the order of the 31 addRule
		// calls.
		automatic();
		black();
		createBlankColumnHeaderRule();
		createDataItemsRule();
		createEmptyAreaRule();
		dashed();
		gray();
		left();
		lightGray();
		none();
		createPivotRangeRule();
		createTopLeftRule();
		darkGray();
		normal();
		right();
		// setColumnGrandTotal() and the other set-prefixed calls here are this class's private
		// builders, not the FormatRule setters of the same names used inside them.
		setColumnGrandTotal();
		setData();
		setIndentedHeading();
		setNoData();
		setNoHeader();
		setPartialCol1();
		setRowGrandTotal();
		thin();
		setPartialCol2();
		white();
		addThinBorderRule();
		// With no argument these call the rule builders; addFilter(EHorzAlign) and all(EHorzAlign)
		// are separate overloads, picked by argument count, that only return a format.
		addFilter();
		all();
		addThinBlackBorderRule();
		addDashedGrayBorderFilterRule();
		createPositionalFieldTitleRule();
	}

	/**
	 * Normal-size gray text on the automatic background.
	 */
	private CellFormatState grayTextStyle(EHorzAlign align)
	{
		return createFormat(EFontSize.normal, EFontColor.gray, EBackgroundColor.automatic, align);
	}

	/**
	 * Normal-size white text on a black background.
	 */
	private CellFormatState addFilter(EHorzAlign align)
	{
		return createFormat(EFontSize.normal, EFontColor.white, EBackgroundColor.black, align);
	}

	/**
	 * Normal-size automatic-colored text on a light gray background.
	 */
	private CellFormatState all(EHorzAlign align)
	{
		return createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, align);
	}

	private void automatic()
	{
		// The top-left rule, positional titles 1 and 2, and the blank column header each get an
		// unaligned white-on-black format from their own addFilter(EHorzAlign.none) call. That
		// covers this builder and the next three.
		FormatRule fr = FormatRule.createTopLeftRule(getPivotRange(), false);
		CellFormatState cfs = addFilter(EHorzAlign.none);
		fr.setData(cfs);
		addRule(fr);
	}

	private void black()
	{
		FormatRule fr = FormatRule.createPivotRangeRule(getPivotRange());
		fr.setNoData(false);
		fr.setNoHeader(true);
		CellFormatState cfs = createFormat();
		fr.setData(cfs);
		addRule(fr);
	}

	private void createBlankColumnHeaderRule()
	{
		// Same factory arguments as PivotButtonStyle, positions 1 and 2 with 0x0000000F, but
		// formatted white on black instead of with a button state.
		FormatRule fr = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 0x0000000F);
		CellFormatState cfs = addFilter(EHorzAlign.none);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createDataItemsRule()
	{
		FormatRule fr = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 0x0000000F);
		CellFormatState cfs = addFilter(EHorzAlign.none);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createEmptyAreaRule()
	{
		FormatRule fr = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
		CellFormatState cfs = addFilter(EHorzAlign.none);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createPivotRangeRule()
	{
		// This rule pairs with createPositionalFieldTitleRule on empty area 2. Here noData is true
		// and the format is right-aligned white on black; the other rule sets noData false plus
		// noHeader true, with bold text.
		CellFormatState cfs = addFilter(EHorzAlign.right);
		FormatRule fr = FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);
		fr.setNoData(true);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createPositionalFieldTitleRule()
	{
		CellFormatState cfs = createBoldFormat(null, EHorzAlign.normal);
		FormatRule fr = FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createTopLeftRule()
	{
		CellFormatState cfs = addFilter(EHorzAlign.left);
		// This rule pairs with darkGray: both pass false, true, false and set rowGrandTotal. Here
		// noData is true and the text is left-aligned; darkGray sets noData false with noHeader
		// true and leaves the text unaligned.
		FormatRule fr = FormatRule
				.createDataItemsRule(getPivotRange(), false, true, false);
		fr.setNoData(true);
		fr.setRowGrandTotal(true);
		fr.setData(cfs);
		addRule(fr);
	}

	private void darkGray()
	{
		CellFormatState cfs = addFilter(EHorzAlign.none);
		FormatRule fr = FormatRule
				.createDataItemsRule(getPivotRange(), false, true, false);
		fr.setNoHeader(true);
		fr.setNoData(false);
		fr.setRowGrandTotal(true);
		fr.setData(cfs);
		addRule(fr);
	}

	private void dashed()
	{
		// This rule pairs with gray on the column grand total: white on black when noData is true,
		// bold when noData is false with noHeader true.
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setColumnGrandTotal(true);
		CellFormatState cfs = addFilter(EHorzAlign.none);
		fr.setData(cfs);
		addRule(fr);
	}

	private void gray()
	{
		CellFormatState cfs = createBoldFormat(null, EHorzAlign.normal);
		FormatRule fr = FormatRule
				.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setColumnGrandTotal(true);
		fr.setData(cfs);
		addRule(fr);
	}

	private void left()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		CellFormatState cfs = addFilter(EHorzAlign.none);
		fr.setData(cfs);
		// none uses the same first three filter arguments but 0x1FFE, noData false and a bold
		// format; PivotStyleTwo's createTopLeftRule repeats this exact filter.
		ConditionFilter cf = new ConditionFilter((short) 2, 15, 15, 0x1FFF);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void lightGray()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		CellFormatState cfs = createFormat();
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 2, 8, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void none()
	{
		CellFormatState cfs = createBoldFormat(null, EHorzAlign.normal);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 2, 15, 15, 0x1FFE);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void normal()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		CellFormatState cfs = addFilter(EHorzAlign.right);
		fr.setData(cfs);
		// This rule pairs with lightGray through the identical filter (2, 8, 15, 1). It gives
		// right-aligned white on black for noData true; lightGray gives the default format for
		// noData false with noHeader true.
		ConditionFilter cf = new ConditionFilter((short) 2, 8, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void right()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		CellFormatState cfs = createFormat();
		fr.setData(cfs);
		// setColumnGrandTotal builds this same rule: noData true, the default format and filter
		// (1, 15, 15, 0x5FFF). The only difference is that it also sets indentedHeading.
		ConditionFilter cf = new ConditionFilter((short) 1, 15, 15, 0x5FFF);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setColumnGrandTotal()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setIndentedHeading(true);
		fr.setNoData(true);
		CellFormatState cfs = createFormat();
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 15, 15, 0x5FFF);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setData()
	{
		// setData and setNoData are the only builders here that pass true as the first
		// createDataItemsRule argument and zero both partial columns. They differ in format and in
		// the filter's second argument: 1 here, 2 there.
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		fr.setNoData(true);
		CellFormatState cfs = all(EHorzAlign.left);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		fr.setPartialCol1(0);
		fr.setPartialCol2(0);
		ConditionFilter cf = new ConditionFilter((short) 1, 1, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setIndentedHeading()
	{
		// setIndentedHeading shares filter (1, 2, 15, 1) and indentedHeading with setNoData and
		// setRowGrandTotal; it has noData true and plain left-aligned text.
		CellFormatState cfs = createFormat(EFontSize.normal, EHorzAlign.left);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 2, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setNoData()
	{
		CellFormatState cfs = createFormat(EFontSize.normal, EHorzAlign.left);
		// This is the only builder in this style that uses setOuterBorder; the later border rules
		// call setBorder.
		setOuterBorder(cfs, EBorderStyle.thin, EBorderColor.black);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		fr.setPartialCol1(0);
		fr.setPartialCol2(0);
		ConditionFilter cf = new ConditionFilter((short) 1, 2, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setNoHeader()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		CellFormatState cfs = grayTextStyle(EHorzAlign.left);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		// This rule pairs with thin through filter (1, 4, 15, 1): gray text that is left-aligned
		// for noData true and unaligned for noData false with noHeader true.
		ConditionFilter cf = new ConditionFilter((short) 1, 4, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setPartialCol1()
	{
		// setPartialCol1 and setPartialCol2 each create their own bold dark-gray format on filter
		// (1, 8, 15, 1); only their noData and noHeader flags differ.
		CellFormatState cfs = createBoldFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.left);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 8, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setPartialCol2()
	{
		CellFormatState cfs = createBoldFormat(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.left);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 8, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setRowGrandTotal()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		CellFormatState cfs = createFormat();
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 2, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void thin()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		CellFormatState cfs = grayTextStyle(EHorzAlign.none);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 4, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void white()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		CellFormatState cfs = all(EHorzAlign.left);
		fr.setData(cfs);
		// This rule pairs with all() through filter (1, 1, 15, 0x1FFE): light gray, left-aligned
		// for noData true and unaligned for noData false with noHeader true.
		ConditionFilter cf = new ConditionFilter((short) 1, 1, 15, 0x1FFE);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void addThinBorderRule()
	{
		CellFormatState cfs = createFormat(EFontSize.normal, EHorzAlign.left);
		// This rule pairs with addThinBlackBorderRule on filter (1, 2, 15, 0x1FFE). Both get a
		// thin black border, this one on left-aligned text and the other on the default
		// createFormat().
		setBorder(cfs, EBorderStyle.thin, EBorderColor.black);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 2, 15, 0x1FFE);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void addFilter()
	{
		CellFormatState cfs = grayTextStyle(EHorzAlign.left);
		setBorder(cfs, EBorderStyle.dashed, EBorderColor.gray);
		// The second createDataItemsRule argument is true here and in its partner
		// addDashedGrayBorderFilterRule, as it is in createTopLeftRule and darkGray.
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, true, false);
		fr.setNoData(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 4, 15, 0x1FFE);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void all()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		CellFormatState cfs = all(EHorzAlign.none);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 1, 15, 0x1FFE);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void addThinBlackBorderRule()
	{
		CellFormatState cfs = createFormat();
		setBorder(cfs, EBorderStyle.thin, EBorderColor.black);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 2, 15, 0x1FFE);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void addDashedGrayBorderFilterRule()
	{
		CellFormatState cfs = grayTextStyle(EHorzAlign.none);
		setBorder(cfs, EBorderStyle.dashed, EBorderColor.gray);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, true, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 4, 15, 0x1FFE);
		fr.addFilter(cf);
		addRule(fr);
	}
}
