/*
 * Builds a fixed set of cell-formatting rules for a pivot table and registers them on the
 * inherited style while the object is constructed. Each private helper follows the same steps: it
 * creates a CellFormatState through an inherited createFormat overload, adjusts its borders,
 * builds a FormatRule on getPivotRange() with a FormatRule factory, sets the rule's flags and an
 * optional ConditionFilter, attaches the format with setData, and passes the rule to addRule. No
 * fields are declared here, so all shared state lives in the superclass. The constructor's call
 * sequence alone fixes the order in which rules reach addRule.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

/**
 * The helpers form two groups by their flags. Header rules call setNoData(true), and some also
 * call setNoHeader(false). Data rules call setNoData(false) and setNoHeader(true). Keep this
 * pairing when adding a helper of either kind.
 */
public class PivotStyleRules3 extends PivotStyle
{
	public PivotStyleRules3(PivotDefinition data)
	{
		// Java runs the superclass constructor before any helper below, so getPivotRange(),
		// createFormat and addRule are only reached after the superclass has received the
		// definition.
		super(data);
		// Each call here adds exactly one rule. This sequence, not the order of the methods in the
		// class, fixes the order of the addRule calls. Moving a line changes where its rule sits
		// relative to rules that share a filter, such as the inner row-header and row-data rules.
		addPivotRangeStyle();
		addTopLeftStyle();
		addRowHeaderStyle();
		addColumnFieldTitleStyle();
		addBlankColumnHeaderStyle();
		addGrandTotalRowHeaderStyle();
		addGrandTotalRowDataStyle();
		addPartialRowHeaderStyle();
		addRowDataStyle();
		addOuterRowHeaderStyle();
		addInnerRowHeaderStyle();
		addRowFieldTitleStyle();
		addInnerRowFieldTitleStyle();
		addOuterRowHeaderBandStyle();
		addRowHeaderBandStyle();
		addOuterRowDataBandStyle();
		addRowDataBandStyle();
		addOuterColumnHeaderStyle();
		addColumnHeaderStyle();
		addInnerColumnHeaderStyle();
		addPartialColumnHeaderBandStyle();
		addPartialColumnHeaderStyle();
		addColumnDataBandStyle();
		addMiddleColumnDataBandStyle();
		addInnerColumnDataBandStyle();
		// These three helpers are the only ones that pass true as the third argument of
		// createDataItemsRule.
		addGrandTotalRule();
		addSecondaryRule();
		addTertiaryRule();
		addGrandTotalColumnHeaderStyle();
		addGrandTotalColumnDataStyle();
		addColumnAxisHeaderStyle();
	}

	/**
	 * Sets the top and bottom border styles to none across the whole pivot range. It is the first
	 * rule added and the only one built with createPivotRangeRule.
	 */
	private void addPivotRangeStyle()
	{
		CellFormatState cellFormat = createFormat();
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setBottomBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		
		FormatRule formatRule = FormatRule.createPivotRangeRule(getPivotRange());
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * The format comes straight from createFormat() with no border changes, so this rule carries
	 * whatever that method sets by default.
	 */
	private void addTopLeftStyle()
	{
		FormatRule formatRule = FormatRule.createTopLeftRule(getPivotRange(),false);
		formatRule.setData(createFormat());
		addRule(formatRule);
		
	}

	/**
	 * Row-header rule with normal font, automatic font colour, white background and a thin left
	 * border. It is both a no-data rule and explicitly not a no-header rule.
	 */
	private void addRowHeaderStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EFontColor.automatic,EBackgroundColor.white,EHorzAlign.normal);
		setLeftBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setNoHeader(false);
		formatRule.setData(cellFormat);
		// The last filter argument, 16384, appears in no other filter in this class. The other
		// filters use 1 or 8190 there.
		formatRule.addFilter(new ConditionFilter((short) 1,1,15,16384));
		addRule(formatRule);		
	}

	/**
	 * Sets the bottom, top, left and vertical border styles to none and marks the rule as no-data.
	 */
	private void addBlankColumnHeaderStyle()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setVerticalBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createBlankColumnHeaderRule(getPivotRange(),false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * This column field-title rule passes 2 where the two row field-title rules pass 1. All three
	 * are built with createPositionalFieldTitleRule and carry no ConditionFilter.
	 */
	private void addColumnFieldTitleStyle()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short) 2,
				15);
		formatRule.setData(cellFormat);
		addRule(formatRule);
		
	}

	/**
	 * Sets a medium right border and removes the top and bottom borders on the row field titles
	 * selected by (1, 15).
	 */
	private void addRowFieldTitleStyle()
	{
		CellFormatState cellFormat = createFormat();
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setRightBorder(cellFormat,EBorderStyle.medium,EBorderColor.black);
		setBottomBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short) 1,
				15);
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Differs from addRowFieldTitleStyle in two ways: it passes 8 instead of 15, and its format
	 * comes from createFieldTitleFormat(true) instead of createFormat().
	 */
	private void addInnerRowFieldTitleStyle()
	{
		CellFormatState cellFormat = createFieldTitleFormat(true);
		FormatRule formatRule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short) 1,
				8);
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Huge white right-aligned text on a black background, oriented counter-clockwise, with a
	 * medium left border and thin top and bottom borders. Its filter (2, 0, 15, 1) is the only one
	 * with 0 as the second argument, and this rule is the last one the constructor adds.
	 */
	private void addColumnAxisHeaderStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.huge,EFontColor.white,EBackgroundColor.black,EHorzAlign.right,com.mirafen.paint.CellAlignment2.eOrientationCounterClockwise);
		setBottomBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.medium,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,0,15,1));
		addRule(formatRule);
	}

	/**
	 * Column grand-total headers are chosen by setColumnGrandTotal(true) rather than a
	 * ConditionFilter. They get huge left-aligned counter-clockwise text, medium bottom and left
	 * borders, and no top border.
	 */
	private void addGrandTotalColumnHeaderStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.huge,EFontColor.automatic,EBackgroundColor.automatic,EHorzAlign.left,com.mirafen.paint.CellAlignment2.eOrientationCounterClockwise);
		setBottomBorder(cellFormat,EBorderStyle.medium,EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.medium,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setColumnGrandTotal(true);
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Data counterpart of the column grand-total header. It repeats the medium bottom and left
	 * borders so both cells share one edge style, but uses normal left-aligned text.
	 */
	private void addGrandTotalColumnDataStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EHorzAlign.left);
		setBottomBorder(cellFormat,EBorderStyle.medium,EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.medium,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setColumnGrandTotal(true);
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Passing true as the second factory argument together with partial rows 0 and 0 is the
	 * pattern shared by the partial rules. The two partial column rules repeat it with filter type
	 * 2.
	 */
	private void addPartialRowHeaderStyle()
	{
		CellFormatState cellFormat = createFormat();
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),true,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.setPartialRow1(0);
		formatRule.setPartialRow2(0);
		formatRule.addFilter(new ConditionFilter((short) 1,1,15,1));
		addRule(formatRule);
	}

	/**
	 * Right-aligned data rule whose filter (1, 8, 15, 1) is identical to the one in
	 * addInnerRowHeaderStyle. The two rules differ only in the no-data/no-header flags and the
	 * format, so a filter change in one should be weighed against the other.
	 */
	private void addRowDataStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EHorzAlign.right);
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 1,8,15,1));
		addRule(formatRule);
	}

	/**
	 * Removes the top and bottom borders for filter (1, 15, 15, 1). addOuterRowHeaderBandStyle
	 * uses the same first three values with 8190 last.
	 */
	private void addOuterRowHeaderStyle()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 1,15,15,1));
		addRule(formatRule);
	}

	/**
	 * Shares its filter with addRowDataStyle. Here the flags select header cells, and only the top
	 * and bottom borders are cleared.
	 */
	private void addInnerRowHeaderStyle()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 1,8,15,1));
		addRule(formatRule);
	}

	/**
	 * Band header rule with thin top and bottom borders and no vertical border, paired by its
	 * filter values with addOuterRowDataBandStyle.
	 */
	private void addOuterRowHeaderBandStyle()
	{
		CellFormatState cellFormat = createFormat();
		setTopBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		setBottomBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		setVerticalBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setNoHeader(false);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 1,15,15,8190));
		addRule(formatRule);
	}

	/**
	 * Same thin top and bottom borders as the outer band, but it clears the right border instead
	 * of the vertical one and uses 1 instead of 15 as the second filter value.
	 */
	private void addRowHeaderBandStyle()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder(cellFormat,EBorderStyle.thin, EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.thin, EBorderColor.black);
		setRightBorder(cellFormat,EBorderStyle.none, EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setNoHeader(false);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 1,1,15,8190));
		addRule(formatRule);
		
	}

	/**
	 * Right-aligned band data rule that keeps only a thin bottom border, setting the horizontal,
	 * right and top border styles to none.
	 */
	private void addOuterRowDataBandStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EHorzAlign.right);
		setBottomBorder(cellFormat,EBorderStyle.thin, EBorderColor.black);
		setHorizontalBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setRightBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 1,15,15,8190));
		addRule(formatRule);
	}

	/**
	 * Band data rule matching addRowHeaderBandStyle's filter. It only adds a thin top border to
	 * right-aligned text.
	 */
	private void addRowDataBandStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EHorzAlign.right);
		setTopBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 1,1,15,8190));
		addRule(formatRule);
		
	}

	/**
	 * Row grand-total headers are chosen by setRowGrandTotal(true) with no ConditionFilter. A
	 * thick top border separates them from the rows above, and thin right and bottom borders close
	 * them.
	 */
	private void addGrandTotalRowHeaderStyle()
	{
		CellFormatState cellFormat = createFormat();
		setTopBorder(cellFormat,EBorderStyle.thick,EBorderColor.black);
		setRightBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		setBottomBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setNoHeader(false);
		formatRule.setRowGrandTotal(true);
		formatRule.setData(cellFormat);
		addRule(formatRule);
		
	}

	/**
	 * Data side of the row grand total, with the same thick top and thin right borders as its
	 * header. It has no bottom border setting.
	 */
	private void addGrandTotalRowDataStyle()
	{
		CellFormatState cellFormat = createFormat( EFontSize.normal, EHorzAlign.right);
		setTopBorder(cellFormat,EBorderStyle.thick,EBorderColor.black);
		setRightBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setRowGrandTotal(true);
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Outer column headers selected by (2, 15, 15, 1) get a thick bottom border under a thin top
	 * border.
	 */
	private void addOuterColumnHeaderStyle()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder(cellFormat,EBorderStyle.thick,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,15,15,1));
		addRule(formatRule);
		
	}

	/**
	 * Huge left-aligned counter-clockwise text with a medium bottom border and no top border, for
	 * filter (2, 1, 15, 1).
	 */
	private void addColumnHeaderStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.huge,EHorzAlign.left,com.mirafen.paint.CellAlignment2.eOrientationCounterClockwise);
		setBottomBorder(cellFormat,EBorderStyle.medium,EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.none,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,1,15,1));
		addRule(formatRule);
	}

	/**
	 * Normal white right-aligned text on black with no orientation.
	 */
	private void addInnerColumnHeaderStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EFontColor.white,EBackgroundColor.black,EHorzAlign.right,com.mirafen.paint.CellAlignment2.eOrientationNone);
		// Unlike the other header formats here, which pass a counter-clockwise orientation, this
		// one marks rotation as not defined right after creation.
		cellFormat.setIsRotateDefined(false);
		setBottomBorder(cellFormat, EBorderStyle.thick, EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,8,15,1));
		addRule(formatRule);
	}

	/**
	 * Partial header band with thin top and bottom borders. It uses the same partial-row settings
	 * as addPartialRowHeaderStyle, with filter (2, 15, 15, 8190).
	 */
	private void addPartialColumnHeaderBandStyle()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder(cellFormat,EBorderStyle.thin, EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.thin, EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),true,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.setPartialRow1(0);
		formatRule.setPartialRow2(0);
		formatRule.addFilter(new ConditionFilter((short) 2,15,15,8190));
		addRule(formatRule);
	}

	/**
	 * Gives partial column headers the same huge counter-clockwise left-aligned text as
	 * addColumnHeaderStyle, but with thin top and bottom borders.
	 */
	private void addPartialColumnHeaderStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.huge,EHorzAlign.left,com.mirafen.paint.CellAlignment2.eOrientationCounterClockwise);
		setBottomBorder( cellFormat, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),true,false,false);
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.setPartialRow1(0);
		formatRule.setPartialRow2(0);
		formatRule.addFilter(new ConditionFilter((short) 2,1,15,8190));
		addRule(formatRule);
	}

	/**
	 * This rule and the next two build identical formats and flags: right-aligned text with thin
	 * bottom and left borders. Their filters differ only in the second value: 1 here, 6 in the
	 * middle variant and 8 in the inner one.
	 */
	private void addColumnDataBandStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EHorzAlign.right);
		setBottomBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,1,15,8190));
		addRule(formatRule);
	}

	/**
	 * Middle variant of the column data band, with second filter value 6.
	 */
	private void addMiddleColumnDataBandStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EHorzAlign.right);
		setBottomBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,6,15,8190));
		addRule(formatRule);
	}

	/**
	 * Inner variant of the column data band, with second filter value 8.
	 */
	private void addInnerColumnDataBandStyle()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal,EHorzAlign.right);
		setBottomBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.thin,EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,8,15,8190));
		addRule(formatRule);
	}

	/**
	 * Data rule with a thick bottom and thin left border, built with true as the third factory
	 * argument. Its filter (2, 1, 1, 1) is the only one with 1 as the third value apart from the
	 * tertiary rule.
	 */
	private void addGrandTotalRule()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder( cellFormat, EBorderStyle.thick, EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.thin, EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,1,1,1));
		addRule(formatRule);
		
	}

	/**
	 * Identical to addGrandTotalRule except for its filter, (2, 6, 15, 1).
	 */
	private void addSecondaryRule()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder( cellFormat, EBorderStyle.thick, EBorderColor.black);
		setLeftBorder(cellFormat,EBorderStyle.thin, EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,6,15,1));
		addRule(formatRule);
		
	}

	/**
	 * Only a thick bottom border and no left border, for filter (2, 8, 1, 1).
	 */
	private void addTertiaryRule()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder( cellFormat, EBorderStyle.thick, EBorderColor.black);
		FormatRule formatRule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2,8,1,1));
		addRule(formatRule);
		
	}
}
