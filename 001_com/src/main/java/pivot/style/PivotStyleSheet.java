/*
 * Builds a pivot table style by registering a fixed set of format rules on the PivotStyle base
 * while it is constructed. The constructor calls one private builder per rule, in its own order.
 * Each builder gets a FormatRule from a FormatRule factory over getPivotRange(), sets its flags,
 * attaches a CellFormatState and sometimes a ConditionFilter, then passes the rule to addRule.
 * Eight rules share the defaultStyle field, and the others build their own format. The builders
 * are private and run only from the constructor.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;
import pivot.PivotStyle;

public class PivotStyleSheet extends PivotStyle {

    /**
     * Large white-on-black format with alignment none. Field initializers run after super(...)
     * returns and before the constructor body, so this field is set before addDefaultRule reads
     * it. The same instance goes to eight rules instead of a new format for each.
     */
    private final CellFormatState defaultStyle = createFormat(EFontSize.big, EFontColor.white, EBackgroundColor.black, EHorzAlign.none);
    
    public PivotStyleSheet(PivotDefinition pivotDefinition) {
        super(pivotDefinition, true, true, EBlankLines.firstRow);
        
        // Rules reach addRule in exactly this call order, which is not the order the builders are
        // declared in. Moving a call changes where its rule falls relative to the others.
        addDefaultRule();

    	addFilter();
    	addBigFontRule();
    	black();
        createDataItemsRule();
        createEmptyAreaRule();
        createPositionalFieldTitleRule();
        createBlankColumnHeaderRule();
        createTopLeftRule();
        firstRow();
        lightGray();
        none();
        normal();
        right();
        setColumnGrandTotal();
        setData();
        setIndentedHeading();
        setNoData();
        gray();
        gray40();
    }
    
    /**
     * Top-left rule with argument false and defaultStyle; it is the first rule handed to addRule.
     */
    private void addDefaultRule(){
        FormatRule zs;
        zs = FormatRule.createTopLeftRule(getPivotRange(), false);
        zs.setData(defaultStyle);
        addRule(zs);
    }

    /**
     * Positional field-title rule for 1 and 15 with defaultStyle. addBigFontRule is identical
     * except that it passes 2.
     */
    private void addFilter(){
    	FormatRule zs;
        zs = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
        zs.setData(defaultStyle);
        addRule(zs);
    }
    
    private void addBigFontRule(){
    	FormatRule zs;
    	zs = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
    	zs.setData(defaultStyle);
        addRule(zs);
    }
    
    /**
     * Builds a blank-column-header rule with false and defaultStyle.
     */
    private void black(){
        FormatRule zs;
        zs = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
        zs.setData(defaultStyle);
        addRule(zs);
    }
    
    /**
     * Builds an empty-area rule for argument 2, not a blank-column-header rule, with its own
     * large, right-aligned white-on-black format and noData on.
     */
    private void createBlankColumnHeaderRule() {
        FormatRule zs;
        CellFormatState nb = createFormat(EFontSize.big, EFontColor.white, EBackgroundColor.black, EHorzAlign.right);
        zs = FormatRule.createEmptyAreaRule(getPivotRange(), (short)2);
        zs.setNoData(true);
        zs.setData(nb);
        addRule(zs);
    }
 
    /**
     * All three factory flags are false, with noData and rowGrandTotal on.
     * createPositionalFieldTitleRule differs only by setting columnGrandTotal instead.
     * createTopLeftRule sets neither and adds a filter.
     */
    private void createDataItemsRule() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setRowGrandTotal(true);
        zs.setData(defaultStyle);
        addRule(zs);
        
    }

    /**
     * Only data-items rule here whose second factory flag is true. noHeader is on, noData is
     * explicitly off, and rowGrandTotal is on.
     */
    private void createEmptyAreaRule() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, true, false);
        zs.setNoHeader(true);
        zs.setNoData(false);
        zs.setRowGrandTotal(true);
        zs.setData(defaultStyle);
        addRule(zs);
    }
    
    private void createPositionalFieldTitleRule(){
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setColumnGrandTotal(true);
        zs.setData(defaultStyle);
        addRule(zs);
    }
    
    private void createTopLeftRule() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setData(defaultStyle);
        // Filter 2, 15, 15, 8191. gray40 uses the same first three values with 8190, and the two
        // rules swap noData and noHeader.
        zs.addFilter(new ConditionFilter((short)2, 15, 15, 8191));
        addRule(zs);
    }
    
    /**
     * Filter 2, 8, 15, 1 is shared with gray, which turns noData off and noHeader on and uses the
     * plain createFormat().
     */
    private void firstRow() {
        FormatRule zs;
        CellFormatState nb = createFormat(EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.right);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setData(nb);
        zs.addFilter(new ConditionFilter((short)2, 8, 15, 1));
        addRule(zs);
    }
    
    private void gray() {
        FormatRule zs;
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setNoHeader(true);
        zs.setData(createFormat());
        zs.addFilter(new ConditionFilter((short)2, 8, 15, 1));
        addRule(zs);
    }

    /**
     * Passes null in the first position, where the other calls to this two-argument createFormat
     * pass an EFontSize; only the alignment is given explicitly.
     */
    private void gray40() {
        FormatRule zs;
        CellFormatState nb;
        nb = createFormat(null, EHorzAlign.normal);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setNoHeader(true);
        zs.setData(nb);
        zs.addFilter(new ConditionFilter((short)2, 15, 15, 8190));
        addRule(zs);
    }
    
    /**
     * lightGray and setData build the same format and filter 1, 1, 15, 1. setData turns noData off
     * and noHeader on.
     */
    private void lightGray() {
        FormatRule zs;
        CellFormatState nb;
        nb = createFormat(EFontSize.big, EFontColor.white, EBackgroundColor.gray, EHorzAlign.normal);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(true);
        zs.setData(nb);
        zs.setIndentedHeading(true);
        zs.addFilter(new ConditionFilter((short)1, 1, 15, 1));
        addRule(zs);
    }
    
    /**
     * The thick bottom border is applied to nb before the rule takes it. setIndentedHeading uses
     * this format without the border on the same filter 1, 2, 15, 1, with noData off and noHeader
     * on.
     */
    private void none(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createFormat(EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.normal);
        setBottomBorder(nb, EBorderStyle.thick, EBorderColor.black);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false); 
        zs.setNoData(true);
        zs.setData(nb);
        zs.setIndentedHeading(true);
        zs.addFilter(new ConditionFilter((short)1, 2, 15, 1));
        addRule(zs);    	
    }
    
    /**
     * Filter 1, 4, 15, 1 is also used by right and setNoData.
     */
    private void normal(){
    	FormatRule zs;
        CellFormatState nb = createFormat();
        setTopBorder(nb, EBorderStyle.thin, EBorderColor.black);
        setBottomBorder(nb, EBorderStyle.thick, EBorderColor.gray40);
        setLeftBorder(nb, EBorderStyle.thin, EBorderColor.black);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false); 
        zs.setNoData(true);
        zs.setData(nb);
        zs.setIndentedHeading(true);
        zs.addFilter(new ConditionFilter((short)1, 4, 15, 1));
        addRule(zs);    	
    }

    /**
     * Only factory call in this class with true for the first two flags. Both partial-column
     * values are set to 0.
     */
    private void right(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createFormat(EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.normal);
        zs = FormatRule.createDataItemsRule(getPivotRange(), true, true, false);  
        zs.setNoData(true);
        zs.setData(nb);
        zs.setPartialCol1(0);
        zs.setPartialCol2(0);
        zs.setIndentedHeading(true);
        zs.addFilter(new ConditionFilter((short)1, 4, 15, 1));
        addRule(zs);    	
    }
    
    /**
     * Unlike the other builders whose filter starts with 1, this one leaves indentedHeading unset.
     */
    private void setColumnGrandTotal() {
        FormatRule zs;
        CellFormatState nb;
        nb = createFormat();
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false); 
        zs.setNoData(true);
        zs.setData(nb);
        zs.addFilter(new ConditionFilter((short)1, 8, 15, 1));
        addRule(zs);
    }
    
    private void setData(){
    	FormatRule zs;
    	CellFormatState nb = createFormat(EFontSize.big, EFontColor.white, EBackgroundColor.gray, EHorzAlign.normal);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setNoHeader(true);
        zs.setData(nb);
        zs.setIndentedHeading(true);
        zs.addFilter(new ConditionFilter((short)1, 1, 15, 1));
        addRule(zs);    
    }
    
    private void setIndentedHeading(){
    	FormatRule zs;
        CellFormatState nb;
        nb = createFormat(EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.normal);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setNoHeader(true);
        zs.setData(nb);
        zs.setIndentedHeading(true);
        zs.addFilter(new ConditionFilter((short)1, 2, 15, 1));
        addRule(zs);    
    }
    
    /**
     * Mirrors normal's filter with noData off and noHeader on. It sets top, left and right borders
     * and leaves the bottom one unset.
     */
    private void setNoData() {
        FormatRule zs;
        CellFormatState nb;
        nb = createFormat(EFontSize.normal);
        setTopBorder(nb, EBorderStyle.thin, EBorderColor.black);
        setLeftBorder(nb, EBorderStyle.thin, EBorderColor.black);
        setRightBorder(nb, EBorderStyle.thin, EBorderColor.black);
        zs = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        zs.setNoData(false);
        zs.setNoHeader(true);
        zs.setData(nb);
        zs.setIndentedHeading(true);
        zs.addFilter(new ConditionFilter((short)1, 4, 15, 1));
        addRule(zs);    
    }

}
