/*
 * Builds the standard pivot style as a fixed list of FormatRules, each made by one private void
 * method and passed to addRule. The constructor's call order, not the declaration order, sets the
 * sequence in which rules are added. Every such method makes a CellFormatState, sometimes adds
 * inner and outer borders, creates a rule over getPivotRange(), and sets flags such as noData,
 * noHeader, indentedHeading or a grand total. It may add one ConditionFilter, then attaches the
 * format with setData. headerStyle supplies the normal white-on-dark-gray look shared by the
 * header rules.
 */
package pivot.style;

import pivot.ConditionFilter;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

public class PivotStyleStandard extends PivotStyle
	{
	public PivotStyleStandard(final PivotDefinition pivotDefinition)
		{
		// Differs from PivotStyleAlternate's super call only in the second boolean, false here.
		super(pivotDefinition,true,false,EBlankLines.firstRow);

		// Moving a call changes where its rule falls among the added rules; createDataItemsRule is
		// added after gray, and createEmptyAreaRule after addDashedGrayRule.
		addFilter();
		automatic();
		black();
		blueGray();
		createBlankColumnHeaderRule();
		createTopLeftRule();
		darkGray();
		dashed();
		firstRow();
		gray();
		createDataItemsRule();
		createPivotRangeRule();
		createPositionalFieldTitleRule();
		left();
		none();
		normal();
		right();
		setColumnGrandTotal();
		setData();
		setIndentedHeading();
		setNoHeader();
		setPartialCol1();
		setNoData();
		setPartialCol2();
		setRowGrandTotal();
		thin();
		white();
		addThinBorderRule();
		addDashedGrayRule();
		createEmptyAreaRule();
		}
	
	/**
	 * Used with no alignment by addFilter, black, blueGray, createBlankColumnHeaderRule,
	 * createTopLeftRule and dashed, and with right alignment by createDataItemsRule and left.
	 */
	private CellFormatState headerStyle(final EHorzAlign horzAlign)
		{
		return createFormat(EFontSize.normal,EFontColor.white,EBackgroundColor.darkGray,horzAlign);
		}

	private void addFilter()
		{
		final FormatRule rule = FormatRule.createTopLeftRule(getPivotRange(),false);
		rule.setData(headerStyle(EHorzAlign.none));
		addRule(rule);
		}
	
	private void automatic()
		{
		// The only rule built from createPivotRangeRule; it sets noHeader true and noData false
		// and carries a plain createFormat() result.
		final FormatRule rule = FormatRule.createPivotRangeRule(getPivotRange());
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(createFormat());
		addRule(rule);
		}
	
	private void black()
		{
		// black and blueGray differ only in the first positional argument, 1 and 2, both with 15.
		FormatRule rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short)1,15);
		rule.setData(headerStyle(EHorzAlign.none));
		addRule(rule);
		}
	
	private void blueGray()
		{
		FormatRule rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(),(short)2,15);
		rule.setData(headerStyle(EHorzAlign.none));
		addRule(rule);
		}
	
	private void createBlankColumnHeaderRule()
		{
		final FormatRule rule = FormatRule.createBlankColumnHeaderRule(getPivotRange(),false);
		rule.setData(headerStyle(EHorzAlign.none));
		addRule(rule);
		}

	private void createDataItemsRule()
		{
		final CellFormatState format = headerStyle(EHorzAlign.right);
		// Uses the same createEmptyAreaRule call with (short)2 that createEmptyAreaRule makes;
		// this one sets noData true with the right-aligned header style, the other sets noHeader
		// true and noData false.
		final FormatRule rule = FormatRule.createEmptyAreaRule(getPivotRange(),(short)2);
		rule.setNoData(true);
		rule.setData(format);
		addRule(rule);
		}

	private void createEmptyAreaRule()
		{
		// createFormat is given null as its first argument and EHorzAlign.normal; darkGray and
		// gray build their formats the same way.
		final CellFormatState format = createFormat(null,EHorzAlign.normal);
		final FormatRule rule = FormatRule.createEmptyAreaRule(getPivotRange(),(short)2);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		addRule(rule);
		}
	
	private void createPivotRangeRule()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EHorzAlign.left);
		setInnerBorder(format,EBorderStyle.dashed,EBorderColor.black);
		setOuterBorder(format,EBorderStyle.thin,EBorderColor.black);
		// createPivotRangeRule and createPositionalFieldTitleRule build matching left-aligned
		// formats, dashed inside and thin outside, on the same factory call; the first sets noData
		// true, the second noHeader true and noData false, and both set rowGrandTotal.
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		rule.setNoData(true);
		rule.setRowGrandTotal(true);
		rule.setData(format);
		addRule(rule);
		}

	private void createPositionalFieldTitleRule()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EHorzAlign.left);
		setInnerBorder(format,EBorderStyle.dashed,EBorderColor.black);
		setOuterBorder(format,EBorderStyle.thin,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		rule.setNoHeader(true);
		rule.setNoData(false);
		rule.setRowGrandTotal(true);
		rule.setData(format);
		addRule(rule);
		}
	
	private void createTopLeftRule()
		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		// darkGray also sets columnGrandTotal; this rule is the noData variant with the header
		// style, darkGray the noHeader variant with the createFormat(null, EHorzAlign.normal)
		// format.
		rule.setColumnGrandTotal(true);
		rule.setData(headerStyle(EHorzAlign.none));
		addRule(rule);
		}
	
	private void darkGray()
		{
		final CellFormatState format = createFormat(null,EHorzAlign.normal);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setColumnGrandTotal(true);
		rule.setData(format);
		addRule(rule);
		}
	
	private void dashed()
		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(headerStyle(EHorzAlign.none));
		// dashed and gray share the (2,15,15,0x1FFF) filter, as firstRow and left share
		// (2,8,15,1); in each pair one rule sets noData true and the other noHeader true with
		// noData false.
		rule.addFilter(new ConditionFilter((short)2,15,15,0x1FFF));
		addRule(rule);
		}
	 
	private void firstRow()
		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(createFormat());
		rule.addFilter(new ConditionFilter((short)2,8,15,1));
		addRule(rule);
		}
	
	private void gray()
		{
		final CellFormatState format = createFormat(null,EHorzAlign.normal);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new ConditionFilter((short)2,15,15,0x1FFF));
		addRule(rule);
		}
	 
	private void left()
		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(headerStyle(EHorzAlign.right));
		rule.addFilter(new ConditionFilter((short)2,8,15,1));
		addRule(rule);
		}
	 
	private void none()
		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(createBoldFormat());
		// none and normal are identical except that normal also sets indentedHeading; both use
		// createBoldFormat and the (1,15,15,0x5FFF) filter.
		rule.addFilter(new ConditionFilter((short)1,15,15,0x5FFF));
		addRule(rule);
		}
	
	private void normal()
		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setIndentedHeading(true);
		rule.setNoData(true);
		rule.setData(createBoldFormat());
		rule.addFilter(new ConditionFilter((short)1,15,15,0x5FFF));
		addRule(rule);
		}
	
	private void right()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.white,EBackgroundColor.blueGray,EHorzAlign.left);
		// The only rule here whose factory call starts with true, and it zeroes partialCol1 and
		// partialCol2.
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),true,true,false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		rule.addFilter(new ConditionFilter((short)1,1,15,1));
		addRule(rule);
		}
	
	private void setColumnGrandTotal()
		{
		// For filters ending in 1, the second value pairs methods: setColumnGrandTotal with
		// setNoHeader on 2, setData with setPartialCol1 on 4, and setIndentedHeading with
		// setNoData on 8. The first of each pair sets noData true, the second noHeader true with
		// noData false.
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(createFormat());
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,2,15,1));
		addRule(rule);
		}
	
	private void setData()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.gray,EBackgroundColor.automatic,EHorzAlign.left);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,4,15,1));
		addRule(rule);
		}
	
	private void setIndentedHeading()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.gray,EBackgroundColor.automatic,EHorzAlign.left);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(format);
		// setIndentedHeading and setNoData, the pair on 8, are the two of those six that do not
		// set indentedHeading.
		rule.addFilter(new ConditionFilter((short)1,8,15,1));
		addRule(rule);
		}
	
	private void setNoData()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.gray,EBackgroundColor.automatic,EHorzAlign.none);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new ConditionFilter((short)1,8,15,1));
		addRule(rule);
		}
	 
	private void setNoHeader()
		{
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(createFormat());
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,2,15,1));
		addRule(rule);
		}
	 
	private void setPartialCol1()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.gray,EBackgroundColor.automatic,EHorzAlign.none);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.addFilter(new ConditionFilter((short)1,4,15,1));
		addRule(rule);
		}
	
	private void setPartialCol2()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.white,EBackgroundColor.blueGray,EHorzAlign.left);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(format);
		// The last six rules use filters ending in 0x1FFE and pair up by second value 1, 2, 4:
		// setPartialCol2 with white, setRowGrandTotal with addThinBorderRule, thin with
		// addDashedGrayRule. Each pair's first member sets noData true and its second noHeader
		// true with noData false.
		rule.addFilter(new ConditionFilter((short)1,1,15,0x1FFE));
		addRule(rule);
		}
	
	private void setRowGrandTotal()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EHorzAlign.left);
		setInnerBorder(format,EBorderStyle.thin,EBorderColor.black);
		setOuterBorder(format,EBorderStyle.thin,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new ConditionFilter((short)1,2,15,0x1FFE));
		addRule(rule);
		}
	
	private void thin()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.gray,EBackgroundColor.automatic,EHorzAlign.left);
		setInnerBorder(format,EBorderStyle.dashed,EBorderColor.black);
		setOuterBorder(format,EBorderStyle.dashed,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		rule.setNoData(true);
		rule.setData(format);
		// thin and addDashedGrayRule share a gray, left-aligned format with dashed inner and outer
		// borders, and a factory call with true in its second boolean.
		rule.addFilter(new ConditionFilter((short)1,4,15,0x1FFE));
		addRule(rule);
		}
	
	private void white()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.white,EBackgroundColor.blueGray,EHorzAlign.none);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new ConditionFilter((short)1,1,15,0x1FFE));
		addRule(rule);
		}
	
	private void addThinBorderRule()
		{
		final CellFormatState format = createFormat();
		setInnerBorder(format,EBorderStyle.thin,EBorderColor.black);
		setOuterBorder(format,EBorderStyle.thin,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,false,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new ConditionFilter((short)1,2,15,0x1FFE));
		addRule(rule);
		}
	
	private void addDashedGrayRule()
		{
		final CellFormatState format = createFormat(EFontSize.normal,EFontColor.gray,EBackgroundColor.automatic,EHorzAlign.left);
		setInnerBorder(format,EBorderStyle.dashed,EBorderColor.black);
		setOuterBorder(format,EBorderStyle.dashed,EBorderColor.black);
		final FormatRule rule = FormatRule.createDataItemsRule(getPivotRange(),false,true,false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new ConditionFilter((short)1,4,15,0x1FFE));
		addRule(rule);
		}
	}
