/*
 * Builds a fixed set of format rules over a pivot range, one per private void method, and hands
 * each to addRule in the order the constructor calls them. Each of these methods follows the same
 * steps: make a CellFormatState, optionally give it a border, create a FormatRule over
 * getPivotRange() through a factory, set flags and at most one filter, then attach the format with
 * setData. The methods share nothing but what the inherited getPivotRange and addRule provide.
 * blackHeaderStyle supplies the big white-on-black header look reused by four rules.
 */
package pivot.style;

import pivot.ConditionFilter;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

public class PivotStyleAlternate extends PivotStyle
	{
	public PivotStyleAlternate(final PivotDefinition pivotDefinition)
		{
		// The super call differs from PivotStyleStandard's only in the second boolean, true here
		// and false there; both pass EBlankLines.firstRow.
		super(pivotDefinition,true,true,EBlankLines.firstRow);
		// Rules reach addRule in this call sequence, so reordering these lines changes the order
		// of the added rules; what that order means is decided by PivotStyle.
		addFilter();
		automatic();
		big();
		black();
		createDataItemsRule();
		createEmptyAreaRule();
		createPositionalFieldTitleRule();
		createBlankColumnHeaderRule();
		createTopLeftRule();
		darkGray();
		firstRow();
		left();
		lightGray();
		none();
		normal();
		right();
		setColumnGrandTotal();
		setData();
		}
	
	/**
	 * Used by addFilter, black, createPositionalFieldTitleRule and createTopLeftRule; each use
	 * makes its own createFormat call.
	 */
	private CellFormatState blackHeaderStyle() { return createFormat(EFontSize.big,EFontColor.white,EBackgroundColor.black,EHorzAlign.none); }
	
	private void addFilter()
		{
		final FormatRule rule = FormatRule.createTopLeftRule(getPivotRange(),false);
		rule.setData(blackHeaderStyle());
		addRule(rule);
		}
	
	private void automatic()
		{
		// Built with the same arguments as blackHeaderStyle, then given a thick black outer
		// border.
		final CellFormatState format = createFormat(EFontSize.big,EFontColor.white,EBackgroundColor.black,EHorzAlign.none);
		setOuterBorder(format,EBorderStyle.thick,EBorderColor.black);
		// Only the first positional argument separates this rule from the one in big, 1 here and 2
		// there, with 15 in both.
		final FormatRule rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short)1,15);
		rule.setData(format);
		addRule(rule);
		}
	
	private void big()
		{
		final CellFormatState format = createFormat(EFontSize.big,EFontColor.white,EBackgroundColor.black,EHorzAlign.none);
		setOuterBorder(format,EBorderStyle.thick,EBorderColor.black);
		final FormatRule rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short)2,15);
		rule.setData(format);
		addRule(rule);
		}
	
	private void black()
		{
		final FormatRule rule = FormatRule.createBlankColumnHeaderRule(getPivotRange(),false);
		rule.setData(blackHeaderStyle());
		addRule(rule);
		}
	
	private void createBlankColumnHeaderRule()
		{
		final CellFormatState format = createFormat(EFontSize.big,EFontColor.white,EBackgroundColor.black,EHorzAlign.right);
		setOuterBorder(format,EBorderStyle.thick,EBorderColor.black);
		// The one rule in this class made by createEmptyAreaRule, using right alignment and a
		// thick outer border.
		final FormatRule rule = FormatRule.createEmptyAreaRule(getPivotRange(),(short)2);
		rule.setNoData(true);
		rule.setData(format);
		addRule(rule);
		}
	
	private void createDataItemsRule()
		{
		final CellFormatState format = createFormat(EFontSize.big,EFontColor.white,EBackgroundColor.darkGray,EHorzAlign.left);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		// Paired with createEmptyAreaRule below: same format and factory arguments, but this one
		// sets noData true while the other sets noHeader true and noData false; both set
		// rowGrandTotal.
		rule.setNoData(true);
		rule.setRowGrandTotal(true);
		rule.setData(format);
		addRule(rule);
		}
	
	private void createEmptyAreaRule()
		{
		final CellFormatState format = createFormat(EFontSize.big,EFontColor.white,EBackgroundColor.darkGray,EHorzAlign.left);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		rule.setNoHeader(true);
		rule.setNoData(false);
		rule.setRowGrandTotal(true);
		rule.setData(format);
		addRule(rule);
		}

	private void createPositionalFieldTitleRule()
		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		// Differs from createTopLeftRule only in setting columnGrandTotal where that method adds a
		// ConditionFilter instead.
		rule.setColumnGrandTotal(true);
		rule.setData(blackHeaderStyle());
		addRule(rule);
		}
	
	private void createTopLeftRule()
 		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(blackHeaderStyle());
		// darkGray uses the same shape of filter with 8 in place of the first 15 and 1 in place of
		// 0x1FFF.
		rule.addFilter(new ConditionFilter((short)2,15,15,0x1FFF));
		addRule(rule);
		}

	private void darkGray()
		{
		final CellFormatState format = createFormat(EFontSize.big,EFontColor.white,EBackgroundColor.black,EHorzAlign.right);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new ConditionFilter((short)2,8,15,1));
		addRule(rule);
		}
	
	private void firstRow()
		{
		final CellFormatState format = createFormat();
		setOuterBorder(format,EBorderStyle.thin,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		// firstRow, lightGray and none set noData true with filters whose second value steps 1, 2,
		// 4; right, setColumnGrandTotal and setData repeat those filters but set noData false and
		// noHeader true.
		rule.addFilter(new ConditionFilter((short)1,1,15,1));
		addRule(rule);
		}
	 
	private void left()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.white,EBackgroundColor.darkGray,EHorzAlign.none);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),true,false,false);
		rule.setNoData(true);
		// left and normal are the only rules here whose factory call starts with true, and both
		// zero partialCol1 and partialCol2.
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,1,15,1));
		addRule(rule);
		}
	 
	private void lightGray()
		{
		final CellFormatState format = createFormat();
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,2,15,1));
		addRule(rule);
		}
	
	private void none()
		{
		final CellFormatState format = createFormat();
		setOuterBorder(format,EBorderStyle.thin,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,4,15,1));
		addRule(rule);
		}
	
	private void normal()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.automatic,EBackgroundColor.lightGray,EHorzAlign.none);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),true,false,false);
		rule.setNoData(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		rule.setData(format);
		rule.setIndentedHeading(true);
		// Shares the (1,4,15,1) filter with none and setData, differing in the light gray fill and
		// zeroed partial columns.
		rule.addFilter(new ConditionFilter((short)1,4,15,1));
		addRule(rule);
		}
	
	private void right()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.white,EBackgroundColor.darkGray,EHorzAlign.none);
		setOuterBorder(format,EBorderStyle.thin,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,1,15,1));
		addRule(rule);
		}
	
	private void setColumnGrandTotal()
		{
		final CellFormatState format = createFormat();
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,2,15,1));
		addRule(rule);
		}
	 
	private void setData()
		{
		final CellFormatState format = createFormat(EFontSize.normal);
		setOuterBorder(format,EBorderStyle.thin,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,4,15,1));
		addRule(rule);
		}
	}
