/*
 * Builds a fixed set of pivot formatting rules when the style is constructed. Each private helper
 * follows the same steps. It makes a CellFormatState with the inherited createFormat or
 * createBoldFormat and adjusts its borders. It then wraps that state in a FormatRule built over
 * getPivotRange(), sets the rule's flags and an optional ConditionFilter, and passes the rule to
 * addRule. No state is kept here beyond what the superclass holds. Many helpers form pairs that
 * use the same filter and differ mainly in their noData and noHeader flags.
 */
package pivot.style;

import pivot.ConditionFilter;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

/**
 * Has no fields of its own; everything it produces is the sequence of rules handed to the
 * inherited addRule.
 */
public class PivotStyleRules2 extends PivotStyle
{
	/**
	 * Each helper calls addRule exactly once, so thirty rules reach the superclass in this call
	 * order, and moving a call moves its rule relative to the others. Read a helper's body rather
	 * than its name to see which rule it adds.
	 */
	public PivotStyleRules2(PivotDefinition pd)
	{
		// Must stay first, since every helper below relies on the inherited getPivotRange() and
		// addRule.
		super(pd);
		
		topLeftCell();
		addFilter();
		black();
		automatic();

		createBlankColumnHeaderRule();

		lightGray();
		none();
		normal();
		right();
		ivory();
		setColumnGrandTotal();
		setNoData();
		setData();
		setNoHeader();
		setPartialRow2();
		setPartialRow1();
		setRowGrandTotal();

		createPositionalFieldTitleRule();
		createTopLeftRule();
		thin();
		dataItemsGrayRule();
		dataItemsBlankRule();
		rightAlignedDataRule();
		partialRowsRule();
		partialRowsNoHeaderRule();
		rightDataRule();
		thick();
		white();

		blankRowRule();

		createDataItemsRule();
	}

	private void topLeftCell()
	{
		// Top-left corner area of the pivot.
		FormatRule fr = FormatRule.createTopLeftRule(getPivotRange(), false);
		// Uses the default format unchanged, with no borders set and no filter.
		fr.setData(createFormat());
		addRule(fr);
	}

	private void addFilter()
	{
		// White background, the only one used here, and the only filter below with mask 0x4000.
		CellFormatState cellState = createBoldFormat(EFontSize.normal, EFontColor.automatic,
				EBackgroundColor.white, EHorzAlign.normal);
		setRightBorder(cellState, EBorderStyle.thin, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setNoHeader(false);
		fr.setData(cellState);
		fr.addFilter(new ConditionFilter((short) 1, 1, 15, 0x4000));
		addRule(fr);
	}

	private void automatic()
	{
		// Left, bottom, right and inner borders are cleared, but the top border is left as
		// createFormat returns it.
		CellFormatState cellState2 = createFormat();
		setLeftBorder(cellState2, EBorderStyle.none, EBorderColor.black);
		setBottomBorder(cellState2, EBorderStyle.none, EBorderColor.black);
		setRightBorder(cellState2, EBorderStyle.none, EBorderColor.black);
		setInnerBorder(cellState2, EBorderStyle.none, EBorderColor.black);

		FormatRule fr = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
		fr.setNoData(true);
		fr.setData(cellState2);
		addRule(fr);
	}

	private void black()
	{
		CellFormatState cellState3 = createFormat();
		setLeftBorder(cellState3, EBorderStyle.none, EBorderColor.black);
		setRightBorder(cellState3, EBorderStyle.none, EBorderColor.black);
		setBottomBorder(cellState3, EBorderStyle.none, EBorderColor.black);

		// Only the left, right and bottom borders are cleared; the second argument, 2, is what
		// separates this rule from the one built in createBlankColumnHeaderRule.
		FormatRule fr = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short)2, 15);
		fr.setData(cellState3);
		addRule(fr);
	}

	private void createBlankColumnHeaderRule()
	{
		// Same positional-title factory as black() but with 1 as the second argument and an
		// untouched default format.
		FormatRule fr = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short)1, 15);
		fr.setData(createFormat());
		addRule(fr);
	}

	/**
	 * Added last; right-aligned normal text for data items matched by filter (2, 0, 15, 1).
	 */
	private void createDataItemsRule()
	{
		CellFormatState cellState14 = createFormat(EFontSize.normal, EHorzAlign.right);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cellState14);
		fr.addFilter(new ConditionFilter((short) 2, 0, 15, 1));
		addRule(fr);
	}

	private void createPositionalFieldTitleRule()
	{
		CellFormatState cellState13 = createFormat(EFontSize.normal, EHorzAlign.right);
		setLeftBorder(cellState13, EBorderStyle.thin, EBorderColor.black);

		// A data-items rule restricted to the column grand total. Every rule in this class built
		// with a true first factory argument also resets both partial-row values to 0, as this one
		// does.
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		fr.setNoData(true);
		fr.setColumnGrandTotal(true);
		fr.setData(cellState13);
		fr.setPartialRow1(0);
		fr.setPartialRow2(0);
		addRule(fr);
	}

	private void createTopLeftRule()
	{
		// Counterpart of the previous rule for the column grand total, with noData cleared and
		// noHeader set, bold, and thin left and right borders.
		CellFormatState cellState13 = createBoldFormat(EFontSize.normal, EHorzAlign.right);
		setLeftBorder(cellState13, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(cellState13, EBorderStyle.thin, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setColumnGrandTotal(true);
		fr.setData(cellState13);
		addRule(fr);
	}

	private void ivory()
	{
		// Ivory background with thin right and top borders, selected by filter (1, 1, 15, 1) under
		// the true first factory argument.
		CellFormatState cellState12 = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.normal);
		setRightBorder(cellState12, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(cellState12, EBorderStyle.thin, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		fr.setNoData(true);
		fr.setData(cellState12);
		fr.setPartialRow1(0);
		fr.setPartialRow2(0);
		fr.addFilter(new ConditionFilter((short) 1, 1, 15, 1));
		addRule(fr);
	}

	private void lightGray()
	{
		// lightGray, none and setColumnGrandTotal share one shape: no left border and filter (1,
		// n, 15, 1). They differ only in weight and n, which is 2, 4 and 8 here.
		CellFormatState cellState11 = createFormat();
		setLeftBorder(cellState11, EBorderStyle.none, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cellState11);
		fr.addFilter(new ConditionFilter((short) 1, 2, 15, 1));
		addRule(fr);
	}

	private void none()
	{
		// Bold twin of lightGray with the filter's second value raised from 2 to 4.
		CellFormatState cellState10 = createBoldFormat();
		setLeftBorder(cellState10, EBorderStyle.none, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cellState10);
		fr.addFilter(new ConditionFilter((short) 1, 4, 15, 1));
		addRule(fr);
	}

	private void normal()
	{
		// Same filter as lightGray, but bold and built with the first factory argument true, so
		// partial rows are reset to 0.
		CellFormatState cellState9 = createBoldFormat();
		setLeftBorder(cellState9, EBorderStyle.none, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		fr.setNoData(true);
		fr.setData(cellState9);
		fr.setPartialRow1(0);
		fr.setPartialRow2(0);
		fr.addFilter(new ConditionFilter((short) 1, 2, 15, 1));
		addRule(fr);
	}

	private void right()
	{
		// Same as normal except the filter's second value is 4, matching none.
		CellFormatState cellState8 = createBoldFormat();
		setLeftBorder(cellState8, EBorderStyle.none, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		fr.setNoData(true);
		fr.setData(cellState8);
		fr.setPartialRow1(0);
		fr.setPartialRow2(0);
		fr.addFilter(new ConditionFilter((short) 1, 4, 15, 1));
		addRule(fr);
	}

	private void setColumnGrandTotal()
	{
		// Leaves the column grand total flag untouched, unlike createTopLeftRule, and selects
		// cells only by filter (1, 8, 15, 1).
		CellFormatState cellState6 = createBoldFormat();
		setLeftBorder(cellState6, EBorderStyle.none, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(cellState6);
		fr.addFilter(new ConditionFilter((short) 1, 8, 15, 1));
		addRule(fr);
	}

	private void setData()
	{
		// Pairs with setPartialRow1, which uses the same filter (1, 2, 15, 0x1FFE) but flips
		// noData and noHeader; here the top and bottom borders are thin.
		CellFormatState cellState7 = createFormat();
		setBottomBorder(cellState7, EBorderStyle.thin, EBorderColor.black);
		setLeftBorder(cellState7, EBorderStyle.none, EBorderColor.black);
		setInnerBorder(cellState7, EBorderStyle.none, EBorderColor.black);
		setTopBorder(cellState7, EBorderStyle.thin, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setNoHeader(false);
		fr.setData(cellState7);
		fr.addFilter(new ConditionFilter((short) 1, 2, 15, 0x1FFE));
		addRule(fr);
	}

	private void setNoData()
	{
		// Pairs with setPartialRow2 through filter (1, 4, 15, 0x1FFE); all borders except the
		// right one are cleared.
		CellFormatState cellState5 = createBoldFormat();
		setBottomBorder(cellState5, EBorderStyle.none, EBorderColor.black);
		setLeftBorder(cellState5, EBorderStyle.none, EBorderColor.black);
		setInnerBorder(cellState5, EBorderStyle.none, EBorderColor.black);
		setTopBorder(cellState5, EBorderStyle.none, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setNoHeader(false);
		fr.setData(cellState5);
		fr.addFilter(new ConditionFilter((short) 1, 4, 15, 0x1FFE));
		addRule(fr);
	}

	private void setNoHeader()
	{
		// Bold ivory with a thick top and thin left border; thick() reuses filter (1, 1, 15,
		// 0x1FFE) with the flags flipped.
		CellFormatState cellState4 = createBoldFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.normal);
		setLeftBorder(cellState4, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(cellState4, EBorderStyle.thick, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setNoHeader(false);
		fr.setData(cellState4);
		fr.addFilter(new ConditionFilter((short) 1, 1, 15, 0x1FFE));
		addRule(fr);
	}

	private void setPartialRow1()
	{
		// No-header side of the setData pair; right-aligned, non-bold, thin top and bottom
		// borders.
		CellFormatState cellState2 = createFormat(EFontSize.normal, EHorzAlign.right);
		setBottomBorder(cellState2, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(cellState2, EBorderStyle.thin, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cellState2);
		fr.addFilter(new ConditionFilter((short) 1, 2, 15, 0x1FFE));
		addRule(fr);
	}

	private void setPartialRow2()
	{
		// No-header side of the setNoData pair; bold and right-aligned with top and bottom borders
		// cleared.
		CellFormatState cellState = createBoldFormat(EFontSize.normal, EHorzAlign.right);
		setBottomBorder(cellState, EBorderStyle.none, EBorderColor.black);
		setTopBorder(cellState, EBorderStyle.none, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(cellState);
		fr.addFilter(new ConditionFilter((short) 1, 4, 15, 0x1FFE));
		addRule(fr);
	}

	private void setRowGrandTotal()
	{
		// Does not set the row grand total flag, which only thin and white set; cells are chosen
		// by filter (1, 15, 15, 1) with noHeader set.
		CellFormatState theFormat = createBoldFormat(EFontSize.normal, EHorzAlign.right);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(theFormat);
		fr.addFilter(new ConditionFilter((short) 1, 15, 15, 1));
		addRule(fr);
	}

	private void thick()
	{
		// No-header side of the setNoHeader pair; adds right alignment and a thin bottom border to
		// the ivory, thick-top look.
		CellFormatState theFormat = createBoldFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.right);
		setBottomBorder(theFormat, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(theFormat, EBorderStyle.thick, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(theFormat);
		fr.addFilter(new ConditionFilter((short) 1, 1, 15, 0x1FFE));
		addRule(fr);
	}

	private void thin()
	{
		// Has no filter, so the row grand total flag alone narrows it. white flips its noData and
		// noHeader flags and adds right alignment with cleared left and inner borders.
		CellFormatState theFormat = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.normal);
		setBottomBorder(theFormat, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(theFormat, EBorderStyle.thick, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setNoHeader(false);
		fr.setRowGrandTotal(true);
		fr.setData(theFormat);
		addRule(fr);
	}

	private void white()
	{
		// No-header row grand total counterpart of thin; both keep the thin bottom and thick top
		// borders.
		CellFormatState theFormat = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.right);
		setBottomBorder(theFormat, EBorderStyle.thin, EBorderColor.black);
		setLeftBorder(theFormat, EBorderStyle.none, EBorderColor.black);
		setInnerBorder(theFormat, EBorderStyle.none, EBorderColor.black);
		setTopBorder(theFormat, EBorderStyle.thick, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setRowGrandTotal(true);
		fr.setData(theFormat);
		addRule(fr);
	}

	private void dataItemsGrayRule()
	{
		// Light-gray, non-bold data items for filter (2, 1, 2, 1); rightDataRule applies the same
		// filter to the no-header case.
		CellFormatState xlDataFormat = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.normal);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(xlDataFormat);
		fr.addFilter(new ConditionFilter((short) 2, 1, 2, 1));
		addRule(fr);
	}

	private void dataItemsBlankRule()
	{
		// Default format for filter (2, 15, 15, 1), the same second and third values used by the
		// partial-row rules but with mask 1.
		CellFormatState undefinedFont = createFormat();

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(undefinedFont);
		fr.addFilter(new ConditionFilter((short) 2, 15, 15, 1));
		addRule(fr);
	}

	private void partialRowsRule()
	{
		// Built with the first factory argument true and partial rows reset to 0;
		// partialRowsNoHeaderRule repeats filter (2, 15, 15, 0x1FFE) with the flags flipped and
		// bold text.
		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		fr.setNoData(true);
		fr.setData(createFormat());
		fr.setPartialRow1(0);
		fr.setPartialRow2(0);
		fr.addFilter(new ConditionFilter((short) 2, 15, 15, 0x1FFE));
		addRule(fr);
	}

	private void partialRowsNoHeaderRule()
	{
		// Bold, normal-aligned no-header twin of partialRowsRule.
		CellFormatState xlDataFormat4 = createBoldFormat(EFontSize.normal, EHorzAlign.normal);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(xlDataFormat4);
		fr.setPartialRow1(0);
		fr.setPartialRow2(0);
		fr.addFilter(new ConditionFilter((short) 2, 15, 15, 0x1FFE));
		addRule(fr);
	}

	private void rightDataRule()
	{
		// Bold, right-aligned light gray with thin left and right borders; no-header side of the
		// dataItemsGrayRule pair.
		CellFormatState xlDataFormat = createBoldFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.right);
		setLeftBorder(xlDataFormat, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(xlDataFormat, EBorderStyle.thin, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(xlDataFormat);
		fr.addFilter(new ConditionFilter((short) 2, 1, 2, 1));
		addRule(fr);
	}

	private void blankRowRule()
	{
		// Bold with thin left and right borders; its filter is the only one whose third value is
		// 13.
		CellFormatState blankRowFormat = createBoldFormat();
		setLeftBorder(blankRowFormat, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(blankRowFormat, EBorderStyle.thin, EBorderColor.black);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(false);
		fr.setNoHeader(true);
		fr.setData(blankRowFormat);
		fr.addFilter(new ConditionFilter((short) 2, 1, 13, 1));
		addRule(fr);
	}

	private void rightAlignedDataRule()
	{
		// Right-aligned, non-bold data items for filter (2, 8, 15, 1), with noData set and
		// noHeader left at its default.
		CellFormatState xlDataFormat = createFormat(EFontSize.normal, EHorzAlign.right);

		FormatRule fr = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		fr.setNoData(true);
		fr.setData(xlDataFormat);
		fr.addFilter(new ConditionFilter((short) 2, 8, 15, 1));
		addRule(fr);
	}
}
