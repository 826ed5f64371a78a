/*
 * Builds the complete set of formatting rules for one pivot range when an instance is constructed,
 * so no further setup call is needed. Each private method follows the same path: it obtains a cell
 * format from the inherited createFormat, adjusts its borders, builds a FormatRule for
 * getPivotRange() through a static factory, sets the rule's flags, attaches the format with
 * setData, optionally adds a ConditionFilter, and registers the rule with addRule. Rules named as
 * headers mark noData true, while the data rules that pair with them mark noData false and
 * noHeader true and repeat the same filter, so header and body of one area are styled by two
 * separate rules.
 */
package pivot.style;

import pivot.ConditionFilter;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

/**
 * Set of format rules. Defines formatting for the whole pivot range.
 */
public class PivotFormatRules extends PivotStyle
{
	/**
	 * Registers every rule during construction, so the rule set is filled before any caller can
	 * see the object.
	 */
	public PivotFormatRules(PivotDefinition parentPivotRange)
	{
		// Must run before the add methods, because each of them reads getPivotRange() from the
		// parent state set up here.
		super(parentPivotRange,EBlankLines.none);
		
		// The rules are registered in exactly this call order; reordering these lines changes the
		// order in which addRule receives them.
		addPivotRangeBorderRule();
		addFieldTitleBorderRule();
		addFieldTitleFillRule();
		addAxis1HeaderRule();
		addAxis1PartialHeaderRule();
		addAxis1DataRule();
		addEmptyAreaRule();
		addField15HeaderRule();
		addField1HeaderRule();
		addField1DataRule();
		addField14HeaderRule();
		addField15DataRule();
		addField1PartialHeaderRule();
		addField1DataRangeRule();
		addField8HeaderRule();
		addField8DataRule();
		addBlankColumnHeaderRule();
		addColumnGrandTotalHeaderRule();
		addColumnGrandTotalPartialHeaderRule();
		addColumnGrandTotalDataRule();
		addRowGrandTotalHeaderRule();
		addRowGrandTotalDataRule();
		addField0HeaderRule();
		addField0DataRule();
		addField0PartialHeaderRule();
	}

	/**
	 * Only top and bottom borders are set, so the other format settings stay as createFormat()
	 * returned them.
	 */
	private void addPivotRangeBorderRule()
	{
		CellFormatState cellFormat = createFormat();
		setTopBorder(cellFormat, EBorderStyle.thin, EBorderColor.gray);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.gray);
		
		// rule for the whole pivot range
		FormatRule formatRule = FormatRule.createPivotRangeRule(getPivotRange());
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Positional field-title rule with (short) 1 and 15; it clears the left and top borders that
	 * the range-wide rule above does not set.
	 */
	private void addFieldTitleBorderRule()
	{
		CellFormatState cellFormat = createFormat();
		setLeftBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setTopBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createPositionalFieldTitleRule(
				        getPivotRange(), (short) 1, 15);
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Same factory as the title border rule but with (short) 2, and it fills with darkYellow
	 * instead of changing side borders.
	 */
	private void addFieldTitleFillRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EFontColor.automatic, EBackgroundColor.darkYellow, EHorzAlign.none);
		setBottomBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createPositionalFieldTitleRule(
				        getPivotRange(), (short) 2, 15);
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Marks the row grand total with noData true and noHeader set explicitly to false, so only its
	 * header part takes this bigger font and dark red borders.
	 */
	private void addRowGrandTotalHeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.big, EFontColor.automatic, EBackgroundColor.automatic, EHorzAlign.none);
		setTopBorder(cellFormat, EBorderStyle.thick, EBorderColor.darkRed);
		setRightBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(true); // no data
		formatRule.setNoHeader(false);
		formatRule.setRowGrandTotal(true);
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Uses the same font and borders as the header rule above but flips noData and noHeader, so
	 * the grand-total body looks the same as its header.
	 */
	private void addRowGrandTotalDataRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.big, EFontColor.automatic, EBackgroundColor.automatic, EHorzAlign.none);
		setTopBorder(cellFormat, EBorderStyle.thick, EBorderColor.darkRed);
		setRightBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(false);
		formatRule.setNoHeader(true); // no header
		formatRule.setRowGrandTotal(true);
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Sets only noData and the column grand-total flag; noHeader is left as the factory created
	 * it.
	 */
	private void addColumnGrandTotalHeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EHorzAlign.center);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		setLeftBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(true); // no data
		formatRule.setColumnGrandTotal(true);
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * The first factory flag is true here, which pairs with the setPartialRow1/2 calls below; the
	 * partial-header rules for fields 0 and 1 repeat this pattern.
	 */
	private void addColumnGrandTotalPartialHeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EFontColor.darkYellow, EBackgroundColor.oliveGreen, EHorzAlign.center);
		setTopBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		
		formatRule.setNoData(true); // no data
		formatRule.setColumnGrandTotal(true);
		formatRule.setData(cellFormat);
		
		// Both partial row bounds are set to 0.
		formatRule.setPartialRow1(0);
		formatRule.setPartialRow2(0);
		
		addRule(formatRule);
	}

	/**
	 * Body counterpart of the column grand-total header, with the same dark red bottom and left
	 * borders but font size none.
	 */
	private void addColumnGrandTotalDataRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EHorzAlign.center);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		setLeftBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		formatRule.setColumnGrandTotal(true);
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Fills blank column headers with the same darkYellow background as the field title, with
	 * bottom, left and inner borders removed.
	 */
	private void addBlankColumnHeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EFontColor.automatic, EBackgroundColor.darkYellow, EHorzAlign.none);
		setBottomBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setLeftBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setInnerBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
		
		formatRule.setNoData(true);
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * Built with (short) 2, the same short used by the second field-title rule; the format matches
	 * the oliveGreen on darkYellow style of the field header rules.
	 */
	private void addEmptyAreaRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EFontColor.darkYellow, EBackgroundColor.oliveGreen, EHorzAlign.center);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);
		
		formatRule.setNoData(true);
		
		formatRule.setData(cellFormat);
		addRule(formatRule);
	}

	/**
	 * The filter here, (2, 0, 15, 1), is repeated in addField0DataRule, so the header and body
	 * selected by these two rules always cover the same items.
	 */
	private void addField0HeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EFontColor.darkYellow, EBackgroundColor.oliveGreen, EHorzAlign.center);
		setTopBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setBottomBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setInnerBorder(cellFormat, EBorderStyle.none, EBorderColor.black);

		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		
		formatRule.addFilter(new ConditionFilter((short) 2, 0, 15, 1));
		
		addRule(formatRule);
	}

	/**
	 * Only the inner border is cleared; the other borders, font colour and background are left as
	 * createFormat(EFontSize.none, EHorzAlign.center) supplies them.
	 */
	private void addField0DataRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EHorzAlign.center);
		setInnerBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2, 0, 15, 1));
		addRule(formatRule);
	}

	/**
	 * Unlike the field 0 header and data rules, this filter ends in 8190 instead of 1, so it does
	 * not share their filter.
	 */
	private void addField0PartialHeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EFontColor.darkYellow, EBackgroundColor.oliveGreen, EHorzAlign.none);
		setBottomBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.setPartialRow1(0);
		formatRule.setPartialRow2(0);
		
		formatRule.addFilter(new ConditionFilter((short) 2, 0, 15, 8190));
		
		addRule(formatRule);
	}

	/**
	 * Header for filter (2, 1, 15, 1); its dark red bottom border is repeated on the matching data
	 * rule so the line continues under the body.
	 */
	private void addField1HeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EFontColor.darkYellow, EBackgroundColor.oliveGreen, EHorzAlign.none);
		setTopBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2, 1, 15, 1));
		addRule(formatRule);
	}

	/**
	 * Shares the filter (2, 1, 15, 1) with the header rule above, and only sets the bottom border.
	 */
	private void addField1DataRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EHorzAlign.center);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);

		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2, 1, 15, 1));
		addRule(formatRule);
	}

	/**
	 * Shares the data flags of addField1DataRule but uses filter (2, 1, 15, 8190) and a black
	 * bottom border, so it matches the partial-header filter rather than the field 1 header
	 * filter.
	 */
	private void addField1DataRangeRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EHorzAlign.normal);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		
		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2, 1, 15, 8190));
		addRule(formatRule);
	}

	/**
	 * Uses the filter (2, 1, 15, 8190), the same as addField1DataRangeRule, with partial row
	 * bounds 0 and 0.
	 */
	private void addField1PartialHeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EFontColor.darkYellow, EBackgroundColor.oliveGreen, EHorzAlign.none);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
		
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		formatRule.setPartialRow1(0);
		formatRule.setPartialRow2(0);
		
		formatRule.addFilter(new ConditionFilter((short) 2, 1, 15, 8190));
		addRule(formatRule);
	}

	/**
	 * Uses the default format from createFormat() and only changes the top and bottom borders, for
	 * filter (2, 15, 15, 1).
	 */
	private void addField15HeaderRule()
	{
		CellFormatState cellFormat = createFormat();
		setTopBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		
		formatRule.addFilter(new ConditionFilter((short) 2, 15, 15, 1));
		
		addRule(formatRule);
	}

	/**
	 * Header rule whose filter (2, 14, 15, 8190) does not match any data rule in this class.
	 */
	private void addField14HeaderRule()
	{
		CellFormatState cellFormat = createFormat();
		setBottomBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setTopBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(true);
		formatRule.setData(cellFormat);
		
		formatRule.addFilter(new ConditionFilter((short) 2, 14, 15, 8190));
		
		addRule(formatRule);
	}

	/**
	 * Body rule whose filter (2, 15, 15, 8190) differs in its last value from the (2, 15, 15, 1)
	 * filter of addField15HeaderRule.
	 */
	private void addField15DataRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EHorzAlign.normal);

		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);
		
		formatRule.setData(cellFormat);
		
		formatRule.addFilter(new ConditionFilter((short) 2, 15, 15, 8190));
		
		addRule(formatRule);
	}

	/**
	 * The only rule here that gives the inner border a visible thin dark red style; the data rule
	 * below repeats its filter but not its borders.
	 */
	private void addField8HeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EHorzAlign.center);
		setTopBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setBottomBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		setInnerBorder(cellFormat, EBorderStyle.thin, EBorderColor.darkRed);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(true); // no data
		formatRule.setData(cellFormat);
		
		formatRule.addFilter(new ConditionFilter((short) 2, 8, 15, 1));

		addRule(formatRule);
	}

	/**
	 * Sets no borders at all, so only centred alignment with font size none is applied to the body
	 * selected by (2, 8, 15, 1).
	 */
	private void addField8DataRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.none, EHorzAlign.center);

		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);

		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 2, 8, 15, 1));
		
		addRule(formatRule);
	}

	/**
	 * The three axis 1 rules all use (short) 1 as the filter's first value, where the field rules
	 * use 2, and all three share (1, 1, 15, 8190).
	 */
	private void addAxis1HeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.darkYellow, EHorzAlign.none);
		setInnerBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setLeftBorder(cellFormat, EBorderStyle.none, EBorderColor.black);

		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(true); // no data
		formatRule.setNoHeader(false);
		formatRule.setData(cellFormat);

		formatRule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
		
		addRule(formatRule);
	}

	/**
	 * The only partial rule that passes true as the second factory flag and sets column bounds
	 * (setPartialCol1/2) instead of row bounds.
	 */
	private void addAxis1PartialHeaderRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.darkYellow, EHorzAlign.none);
		setTopBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		
		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), true, true, false);
		
		formatRule.setNoData(true); // no data
		formatRule.setNoHeader(false);
		
		formatRule.setData(cellFormat);
		// Both partial column bounds are set to 0, mirroring the row bounds used by the other
		// partial-header rules.
		formatRule.setPartialCol1(0);
		formatRule.setPartialCol2(0);

		formatRule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));

		addRule(formatRule);
	}

	/**
	 * Body of axis 1 keeps the darkYellow background of its header rules but uses
	 * EHorzAlign.normal and clears the bottom and inner borders.
	 */
	private void addAxis1DataRule()
	{
		CellFormatState cellFormat = createFormat(EFontSize.normal, EFontColor.automatic, EBackgroundColor.darkYellow, EHorzAlign.normal);
		setBottomBorder(cellFormat, EBorderStyle.none, EBorderColor.black);
		setInnerBorder(cellFormat, EBorderStyle.none, EBorderColor.black);

		FormatRule formatRule =
		        FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
		
		formatRule.setNoData(false);
		formatRule.setNoHeader(true);

		formatRule.setData(cellFormat);
		formatRule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
		
		addRule(formatRule);
	}
}
