/*
 * Builds an alternative pivot table style by registering format rules on the PivotStyle base
 * during construction, using the one-argument base constructor. The constructor runs the private
 * builders in its own listed order. Each builder gets a FormatRule from a factory over
 * getPivotRange() and sets noData, noHeader, a grand-total flag or partial-row values. It then
 * attaches a CellFormatState, often adds a ConditionFilter, and calls addRule. Formats come from
 * createFormat, createBoldFormat or the local createStyle helper, and no format instance is shared
 * between rules.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

public class PivotStyleSheetAlt extends PivotStyle {

    public PivotStyleSheetAlt(PivotDefinition pivotDefinition) {
        super(pivotDefinition);
    	
    	// addRule receives rules in this call order, not in declaration order; none and normal are
    	// declared early but run last.
    	addFilter();
        black();
        center();
        createBlankColumnHeaderRule();
        createDataItemsRule();
        createEmptyAreaRule();
        createPositionalFieldTitleRule();
        createTopLeftRule();
        small();
        thick();
        white();
        addWhiteDataRule();
        addFrameRule();
        addOutlineRule();
        addHeaderRule();
        addWhiteTextRule();
        addPlainRule();
        addHeaderDataRule();
        red();
        setColumnGrandTotal();
        setData();
        setNoData();
        setNoHeader();
        setPartialRow1();
        setPartialRow2();
        setRowGrandTotal();
        none();
        normal();
    }
    
    // white text on black background with the given size and alignment
    private CellFormatState createStyle(EFontSize lSize, EHorzAlign lAlign) {
        return createFormat(lSize, EFontColor.white, EBackgroundColor.black, lAlign);
    }

    /**
     * Top-left rule with false and the default createFormat(). black and center follow with
     * positional field-title rules for 1 and 2, each with 15.
     */
    private void addFilter(){
        FormatRule zs;
        zs = FormatRule.createTopLeftRule(getPivotRange(), false);
        zs.setData(createFormat());
        addRule(zs);
    }
    
    private void black(){
        FormatRule zs;
        zs = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
        zs.setData(createFormat());
        addRule(zs);
    }
    
    private void center(){
        FormatRule zs;
        zs = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
        zs.setData(createFormat());
        addRule(zs);
    }
    
    /**
     * noData and rowGrandTotal are on. createDataItemsRule repeats this rule with noData off.
     */
    private void createBlankColumnHeaderRule() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setRowGrandTotal(true);
        zs.setData(createFormat());
        addRule(zs);
        
    }
    private void createDataItemsRule() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setRowGrandTotal(true);
        zs.setData(createFormat());
        addRule(zs);
        
    }
    /**
     * Bold format with noData and columnGrandTotal on. createTopLeftRule keeps the bold format and
     * columnGrandTotal but turns noData off and noHeader on.
     */
    private void createEmptyAreaRule() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setColumnGrandTotal(true);
        zs.setData(createBoldFormat());
        addRule(zs);
    }
    /**
     * First factory flag is true and both partial-row values are 0. It uses the normal-size,
     * centred white-on-black format from createStyle, with noData and columnGrandTotal on.
     */
    private void createPositionalFieldTitleRule(){
        FormatRule zs;
        CellFormatState nb = createStyle(EFontSize.normal, EHorzAlign.center);        
        zs = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        zs.setNoData(true);
        zs.setColumnGrandTotal(true);
        zs.setData(nb);
        zs.setPartialRow1(0);
        zs.setPartialRow2(0);
        addRule(zs);
    }

    private void createTopLeftRule() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setNoHeader(true);
        zs.setColumnGrandTotal(true);
        zs.setData(createBoldFormat());
        addRule(zs);
    }
    /**
     * Blank-column-header rule with false, the default format and noData on; it is the
     * second-to-last rule registered.
     */
    private void none(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createFormat();
        zs = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
        zs.setNoData(true);
        zs.setData(nb);
        addRule(zs);
    	
    }
    /**
     * Blank-column-header rule with true and a thick white bottom border. Partial-row values are
     * set first to 0 and then to -1, in that order, and this is the last rule registered.
     */
    private void normal(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createFormat(EFontSize.normal);
        setBottomBorder(nb, EBorderStyle.thick, EBorderColor.white);
        zs = FormatRule.createBlankColumnHeaderRule(getPivotRange(), true);
        zs.setNoData(true);
        zs.setData(nb);
        zs.setPartialRow1(0);
        zs.setPartialRow2(0);
        zs.setPartialRow1(-1);
        zs.setPartialRow2(-1);
        addRule(zs);
    	
    }

    /**
     * Empty-area rule for argument 2 with a small, centred white-on-black format and noData on.
     */
    private void red() {
        FormatRule zs;
        CellFormatState nb;
        nb = createStyle(EFontSize.small, EHorzAlign.center);
        zs = FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);
        zs.setNoData(true);
        zs.setData(nb);
        addRule(zs);
    }
    
	/**
	 * Same createStyle format as red, on a data-items rule with filter 2, 0, 15, 1.
	 */
	private void setColumnGrandTotal() {
	    FormatRule zs;
	    CellFormatState nb = createStyle(EFontSize.small, EHorzAlign.center);
	    zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
	    zs.setNoData(true);
	    zs.setData(nb);
	    zs.addFilter(new ConditionFilter((short)2, 0, 15, 1));
	    addRule(zs);
	}

	/**
	 * Filter 2, 1, 15, 1 with a normal-size format aligned none. setNoHeader reuses this format,
	 * ends its filter in 8190, sets the first factory flag true and sets both partial-row values
	 * to 0.
	 */
	private void setData(){
    	FormatRule zs;
        CellFormatState nb = createStyle(EFontSize.normal, EHorzAlign.none);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setData(nb);
        zs.addFilter(new ConditionFilter((short)2, 1, 15, 1));
        addRule(zs);
    }
    
    /**
     * Default format with noData on and filter 2, 15, 15, 8190.
     */
    private void setNoData() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setData(createFormat());
        zs.addFilter(new ConditionFilter((short)2, 15, 15, 8190));
        addRule(zs);
    }

	private void setNoHeader() {
    	FormatRule zs;
        CellFormatState nb;
        nb = createStyle(EFontSize.normal, EHorzAlign.none);
        zs = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        zs.setNoData(true);
        zs.setData(nb);
        zs.setPartialRow1(0);
        zs.setPartialRow2(0);
        zs.addFilter(new ConditionFilter((short)2, 1, 15, 8190));
        addRule(zs);    	
    }
	
	/**
	 * Filter 2, 6, 15, 8191 with the default format. setPartialRow2 changes the second value to 8
	 * and calls createFormat directly with small and center. The white-on-black colours that
	 * createStyle would add are not passed there.
	 */
	private void setPartialRow1() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setData(createFormat());
        zs.addFilter(new ConditionFilter((short)2, 6, 15, 8191));
        addRule(zs);
    }
    
    private void setPartialRow2() {
        FormatRule zs;
        CellFormatState nb = createFormat(EFontSize.small, EHorzAlign.center);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setData(nb);
        zs.addFilter(new ConditionFilter((short)2, 8, 15, 8191));
        addRule(zs);
    }

    /**
     * Bold format with noData off and noHeader on. Its filter shares 2 and 8 with setPartialRow2
     * but ends in 1 rather than 8191.
     */
    private void setRowGrandTotal() {
	    FormatRule zs;
	    zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
	    zs.setNoData(false);
	    zs.setNoHeader(true);
	    zs.setData(createBoldFormat());
	    zs.addFilter(new ConditionFilter((short)2, 8, 15, 1));
	    addRule(zs);    
	}
    
    /**
     * small, thick and white follow one pattern: first factory flag true, partial rows 0, noData
     * on, and a filter 1, n, 15, 1 with n equal to 1, 2 and 4 in turn. Only small uses a
     * createStyle format; the others use the default.
     */
    private void small(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createStyle(EFontSize.normal, EHorzAlign.none);
        zs = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        zs.setNoData(true);
        zs.setData(nb);
        zs.setPartialRow1(0);
        zs.setPartialRow2(0);
        zs.addFilter(new ConditionFilter((short)1, 1, 15, 1));
        addRule(zs);    	
    }
    
    private void thick(){
    	FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
        zs.setNoData(true);
        zs.setData(createFormat());
        zs.setPartialRow1(0);
        zs.setPartialRow2(0);
        zs.addFilter(new ConditionFilter((short)1, 2, 15, 1));
        addRule(zs);    	
    }
    
    private void white(){
    	FormatRule zs;
    	zs = FormatRule.createDataItemsRule(getPivotRange(), true, false, false);
    	zs.setNoData(true);
    	zs.setData(createFormat());
    	zs.setPartialRow1(0);
    	zs.setPartialRow2(0);
    	zs.addFilter(new ConditionFilter((short)1, 4, 15, 1));
    	addRule(zs);    	
    }
    
    /**
     * Continues the filter sequence with n equal to 8, but the first factory flag is false and no
     * partial-row values are set.
     */
    private void addWhiteDataRule(){
    	FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setData(createFormat());
        zs.addFilter(new ConditionFilter((short)1, 8, 15, 1));
        addRule(zs);    	
    }

    /**
     * Top, bottom and inner borders get style none, in black, black and red, on a normal-size
     * createStyle format. noData is on and noHeader is explicitly off. addPlainRule uses the same
     * filter with those flags reversed.
     */
    private void addFrameRule(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createStyle(EFontSize.normal, EHorzAlign.none);
        setTopBorder(nb, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(nb, EBorderStyle.none, EBorderColor.black);
        setInnerBorder(nb, EBorderStyle.none, EBorderColor.red);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setNoHeader(false);
        zs.setData(nb);
        zs.addFilter(new ConditionFilter((short)1, 1, 15, 8190));
        addRule(zs);    	
    }
    
    /**
     * Bottom and inner borders get style none. The filter ends in 16384, where the neighbouring
     * rules use 8190.
     */
    private void addOutlineRule(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createFormat();
        setBottomBorder(nb, EBorderStyle.none, EBorderColor.black);
        setInnerBorder(nb, EBorderStyle.none, EBorderColor.red);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false); 
        zs.setNoData(true);
        zs.setNoHeader(false);
        zs.setData(nb);
        zs.addFilter(new ConditionFilter((short)1, 1, 15, 16384));
        addRule(zs);    	
    }
    
    /**
     * Four borders get style none, including right and a white inner border. noData is off and
     * noHeader is on, the reverse of addFrameRule on the same filter 1, 1, 15, 8190.
     */
    private void addPlainRule(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createStyle(EFontSize.normal, EHorzAlign.none);
        setTopBorder(nb, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(nb, EBorderStyle.none, EBorderColor.black);
        setInnerBorder(nb, EBorderStyle.none, EBorderColor.white);
        setRightBorder(nb, EBorderStyle.none, EBorderColor.black);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setNoHeader(true);
        zs.setData(nb);
        zs.addFilter(new ConditionFilter((short)1, 1, 15, 8190));
        addRule(zs);    	
    }

    /**
     * addHeaderRule and addHeaderDataRule share the default format and filter 1, 2, 15, 8190.
     * noData and noHeader are swapped between them.
     */
    private void addHeaderRule(){
    	FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setNoHeader(false);
        zs.setData(createFormat());
        zs.addFilter(new ConditionFilter((short)1, 2, 15, 8190));
        addRule(zs);    	
    }

    private void addHeaderDataRule(){
    	FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setNoHeader(true);
        zs.setData(createFormat());
        zs.addFilter(new ConditionFilter((short)1, 2, 15, 8190));
        addRule(zs);    	
    }
    
    /**
     * Same shape as addHeaderRule, with the second filter value 4 instead of 2.
     */
    private void addWhiteTextRule(){
    	FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setNoHeader(false);
        zs.setData(createFormat());
        zs.addFilter(new ConditionFilter((short)1, 4, 15, 8190));
        addRule(zs);    	
    }
}
