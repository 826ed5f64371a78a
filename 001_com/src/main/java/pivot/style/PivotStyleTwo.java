/*
 * Assembles a second pivot table style. After the base style is configured, one white-on-black
 * format is stored in defaultStyle and 19 private builders each register one FormatRule over
 * getPivotRange(). Six builders pass that same defaultStyle reference to setData, and the others
 * create a format per rule. Several builders are paired, as in PivotStyleOne, by noData true
 * versus noData false with noHeader true.
 */
package pivot.style;

import pivot.ConditionFilter;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

public class PivotStyleTwo extends PivotStyle
{
	/**
	 Default CellFormatState associated with this style.
	 */
	private final CellFormatState defaultStyle;

	public PivotStyleTwo(PivotDefinition pivot)
	{
		// PivotStyleOne passes true, false and EBlankLines.all here instead.
		super(pivot, true, true, EBlankLines.firstRow);
		// This assignment must stay above the builder calls. Until it runs, the final field still
		// reads as null, and that null would reach setData.
		defaultStyle = createFormat(EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.none);
		applyDefaultStyleRule();
		addFilter();
		automatic();
		big();
		createBlankColumnHeaderRule();
		createDataItemsRule();
		createEmptyAreaRule();
		createPositionalFieldTitleRule();
		black();
		createTopLeftRule();
		firstRow();
		left();
		lightGray();
		none();
		normal();
		right();
		setColumnGrandTotal();
		setData();
		setIndentedHeading();
	}

	private void applyDefaultStyleRule()
	{
		// This builder and the next three cover the top-left rule, positional titles 1 and 2, and
		// the blank column header, all with defaultStyle. PivotStyleOne gives these four
		// separately created white-on-black formats.
		FormatRule fr = FormatRule.createTopLeftRule(getPivotRange(), false);
		fr.setData(defaultStyle);
		addRule(fr);
	}

	private void addFilter()
	{
		FormatRule fr = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 0x0000000F);
		fr.setData(defaultStyle);
		addRule(fr);
	}

	private void automatic()
	{
		FormatRule fr = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 0x0000000F);
		fr.setData(defaultStyle);
		addRule(fr);
	}

	private void big()
	{
		FormatRule fr = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
		fr.setData(defaultStyle);
		addRule(fr);
	}

	private void black()
	{
		// This rule is for empty area 2 with noData true; unlike PivotStyleOne, no noData-false
		// rule exists for this area.
		CellFormatState cfs = createFormat(EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.right);
		FormatRule fr = FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);
		fr.setNoData(true);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createBlankColumnHeaderRule()
	{
		// This rule pairs with createEmptyAreaRule: both set rowGrandTotal with big font and a
		// thin black outer border. This one is left-aligned with noData true; the other has noData
		// false with noHeader true.
		CellFormatState cfs = createFormat(EFontSize.big, EHorzAlign.left);
		setOuterBorder(cfs, EBorderStyle.thin, EBorderColor.black);
		FormatRule fr = FormatRule
				.createDataItemsRule(getPivotRange(), false, true, false);
		fr.setNoData(true);
		fr.setRowGrandTotal(true);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createDataItemsRule()
	{
		// This is the only builder here that passes true, true, false and zeroes both partial
		// columns.
		CellFormatState cfs = createFormat(EFontSize.big, EFontColor.white, EBackgroundColor.black, EHorzAlign.left);
		FormatRule fr = FormatRule
				.createDataItemsRule(getPivotRange(), true, true, false);
		fr.setNoData(true);
		fr.setRowGrandTotal(true);
		fr.setPartialCol1(0);
		fr.setPartialCol2(0);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createEmptyAreaRule()
	{
		CellFormatState cfs = createFormat(EFontSize.big);
		setOuterBorder(cfs, EBorderStyle.thin, EBorderColor.black);
		FormatRule fr = FormatRule
				.createDataItemsRule(getPivotRange(), false, true, false);
		fr.setNoHeader(true);
		fr.setNoData(false);
		fr.setRowGrandTotal(true);
		fr.setData(cfs);
		addRule(fr);
	}

	private void createPositionalFieldTitleRule()
	{
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setColumnGrandTotal(true);
		fr.setData(defaultStyle);
		addRule(fr);
	}

	private void createTopLeftRule()
	{
		// This uses the same filter (2, 15, 15, 0x1FFF) as PivotStyleOne.left, but formatted with
		// defaultStyle.
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(defaultStyle);
		ConditionFilter cf = new ConditionFilter((short) 2, 15, 15, 0x1FFF);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void firstRow()
	{
		// This rule has its own right-aligned format because defaultStyle is unaligned.
		CellFormatState cfs = createFormat(EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.right);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 2, 8, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void left()
	{
		// left and right differ only in filter: (1, 15, 15, 0x5FFF) here and (1, 8, 15, 1) there.
		CellFormatState cfs = createFormat();
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 15, 15, 0x5FFF);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void lightGray()
	{
		// This rule pairs with setColumnGrandTotal through filter (1, 1, 15, 1): both use big font
		// with a thin black outer border. This one is left-aligned with noData true.
		CellFormatState cfs = createFormat(EFontSize.big, EHorzAlign.left);
		setOuterBorder(cfs, EBorderStyle.thin, EBorderColor.black);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 1, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void none()
	{
		// This rule pairs with setData through filter (1, 2, 15, 1): both are bold and big. This
		// one is left-aligned with noData true; setData has noData false with noHeader true.
		CellFormatState cfs = createBoldFormat(EFontSize.big, EHorzAlign.left);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 2, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void normal()
	{
		// This rule pairs with setIndentedHeading through filter (1, 4, 15, 1): both on light
		// gray, left-aligned for noData true and unaligned for noData false with noHeader true.
		CellFormatState cfs = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.left);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 4, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void right()
	{
		CellFormatState cfs = createFormat();
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cfs);
		ConditionFilter cf = new ConditionFilter((short) 1, 8, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setColumnGrandTotal()
	{
		CellFormatState cfs = createFormat(EFontSize.big);
		setOuterBorder(cfs, EBorderStyle.thin, EBorderColor.black);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 1, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setData()
	{
		CellFormatState cfs = createBoldFormat(EFontSize.big);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 2, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}

	private void setIndentedHeading()
	{
		CellFormatState cfs = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.none);
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cfs);
		fr.setIndentedHeading(true);
		ConditionFilter cf = new ConditionFilter((short) 1, 4, 15, 1);
		fr.addFilter(cf);
		addRule(fr);
	}
}
