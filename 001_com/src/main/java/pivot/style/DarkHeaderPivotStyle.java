/*
 * Builds a pivot-table style by registering a fixed set of formatting rules with the inherited
 * rule list at construction time. Each rule is built the same way. A CellFormatState comes from
 * createFormat and gets font, colour, alignment and border settings. A FormatRule comes from a
 * FormatRule factory bound to getPivotRange(), and flags and ConditionFilter objects narrow where
 * it applies. setData attaches the format and addRule registers the rule. Most rules come in
 * pairs: one marked setNoData(true), and a variant marked setNoData(false) with setNoHeader(true)
 * that usually drops or changes a border or font setting.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.ConditionFilter;
import pivot.FormatRule;
import pivot.PivotDefinition;

/**
 * The enum types used below, such as EFontSize and EBorderStyle, have no import in this file. They
 * therefore resolve by simple name from this package or from names PivotStyle makes visible.
 */
public class DarkHeaderPivotStyle extends pivot.PivotStyle {
    /**
     * The definition and EBlankLines.firstRow go to PivotStyle before any rule is built, as Java
     * requires of a super call. After that, each of the 31 private add methods runs exactly once.
     * The calls run in a different order from the method declarations; for example, the
     * blank-column-header rule is declared ninth but added last. Check whether PivotStyle depends
     * on insertion order before reordering these calls.
     */
    public DarkHeaderPivotStyle(PivotDefinition pivotDefinition) {
        super(pivotDefinition, EBlankLines.firstRow);

        addTopLeftRule();
        addFirstFieldTitleRule();
        addFirstFieldTitleBorderRule();
        addSecondFieldTitleRule();
        addRowGrandTotalRule();
        addRowGrandTotalNoHeaderRule();
        addColumnGrandTotalRule();
        addColumnGrandTotalNoHeaderRule();
        addFirstColumnRule();
        addFirstColumnBorderRule();
        addFirstColumnNoHeaderRule();
        addPivotDataRule();
        addPivotDataFilteredRule();
        addPivotDataAltRule();
        addFirstColumnTotalRule();
        addEmptyAreaRule();
        addEmptyAreaNoHeaderRule();
        addHeaderFilterRule();
        addEmptyRowRule();
        addSecondAxisLevel4FirstRule();
        addSecondAxisLevel4OtherRule();
        addSecondAxisLevel4FirstNoHeaderRule();
        addSecondAxisLevel2FirstRule();
        addSecondAxisLevel2OtherRule();
        addSecondAxisLevel2FirstNoHeaderRule();
        addSecondAxisLevel1FirstRule();
        addSecondAxisLevel1OtherRule();
        addSecondAxisLevel1OtherNoHeaderRule();
        addSecondAxisLevel1FirstNoHeaderRule();
        addSecondAxisLevel0Rule();
        addBlankColumnHeaderRule();
    }

    /**
     * The top-left rule carries whatever createFormat() returns, with no font, colour or border
     * settings added here.
     */
    private void addTopLeftRule() {
        FormatRule rule = FormatRule.createTopLeftRule(getPivotRange(), false);
        rule.setData(createFormat());
        addRule(rule);
    }

    private void addFirstFieldTitleRule() {
        // White, left-aligned text on black with no right border, for the positional field title
        // at position 1, using 15 as the last factory argument.
        CellFormatState cellFormatState = createFormat(
                EFontSize.normal,
                EFontColor.white,
                EBackgroundColor.black,
                EHorzAlign.left);
        setRightBorder(cellFormatState,
                EBorderStyle.none,
                EBorderColor.black);
        FormatRule rule;
        rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
        rule.setData(cellFormatState);
        addRule(rule);
    }

    /**
     * This uses the same position 1 as the previous rule but passes 1 instead of 15 as the last
     * argument. Its format adds only a thick bottom border, so that border is kept apart from the
     * colours set by the wider rule.
     */
    private void addFirstFieldTitleBorderRule() {
        CellFormatState cellFormatState = createFormat();
        setBottomBorder(cellFormatState,
                EBorderStyle.thick,
                EBorderColor.black);
        FormatRule rule;
        rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 1);
        rule.setData(cellFormatState);
        addRule(rule);
    }

    /**
     * The position-2 field title gets no colours, only its left and bottom borders cleared.
     */
    private void addSecondFieldTitleRule() {
        CellFormatState cellFormatState = createFormat();
        setLeftBorder(cellFormatState,
                EBorderStyle.none,
                EBorderColor.black);
        setBottomBorder(cellFormatState,
                EBorderStyle.none,
                EBorderColor.black);
        FormatRule rule;
        rule = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
        rule.setData(cellFormatState);
        addRule(rule);
    }

    /**
     * Row grand-total cells in the noData=true case get black text on light gray with medium left,
     * bottom and top borders. No right border is set here.
     */
    private void addRowGrandTotalRule() {
        FormatRule rule;
        CellFormatState cellFormatState;

        cellFormatState = createFormat(
                EFontSize.normal,
                EFontColor.black,
                EBackgroundColor.lightGray,
                EHorzAlign.none);
        setLeftBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        setTopBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        // The data-items factory gets three false flags; setRowGrandTotal below is what narrows
        // the rule to row grand totals.
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setRowGrandTotal(true);
        rule.setData(cellFormatState);

        addRule(rule);
    }

    /**
     * This is the no-header counterpart of the row grand-total rule. It uses the same colours and
     * left and top borders, but no bottom border is set.
     */
    private void addRowGrandTotalNoHeaderRule() {
        FormatRule rule;
        CellFormatState cellFormatState = createFormat(
                EFontSize.normal,
                EFontColor.black,
                EBackgroundColor.lightGray,
                EHorzAlign.none);
        setLeftBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        setTopBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);

        // noData is set to false explicitly, which pairs this rule with the noData=true rule above
        // rather than overlapping it.
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setRowGrandTotal(true);
        rule.setData(cellFormatState);

        addRule(rule);
    }

    /**
     * Column grand-total cells in the noData=true case get centred, normal-size text with no
     * colour settings. They have no left border and medium bottom and right borders.
     */
    private void addColumnGrandTotalRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat(EFontSize.normal, EHorzAlign.center);
        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        setRightBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setColumnGrandTotal(true);
        rule.setData(cellFormatState);
        addRule(rule);
    }

    /**
     * Unlike the rule above, this no-header variant passes EFontSize.none and never touches the
     * left border. It keeps the medium bottom and right borders.
     */
    private void addColumnGrandTotalNoHeaderRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat(EFontSize.none, EHorzAlign.center);
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        setRightBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setColumnGrandTotal(true);
        rule.setData(cellFormatState);
        addRule(rule);
    }

    /**
     * All four border setters, inner included, are set to none, and no font or colour is given.
     * The constructor adds this rule last, after every data-items rule.
     */
    private void addBlankColumnHeaderRule() {
        FormatRule rule;
        CellFormatState cellFormatState = createFormat();
        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setRightBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setInnerBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        // This uses the blank-column-header factory rather than createDataItemsRule, with a single
        // false flag.
        rule = FormatRule.createBlankColumnHeaderRule(getPivotRange(), false);
        rule.setNoData(true);
        rule.setData(cellFormatState);
        addRule(rule);
    }

    /**
     * Empty-area cells in the noData=true case get white, left-aligned text on black, with no left
     * border and medium bottom and right borders.
     */
    private void addEmptyAreaRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat(EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.left);
        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        setRightBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        // The empty-area factory takes (short) 2 as its second argument; the no-header rule below
        // passes the same value.
        rule = FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);
        rule.setNoData(true);
        rule.setData(cellFormatState);
        addRule(rule);
    }

    /**
     * The borders match the noData=true empty-area rule. This variant drops the white-on-black
     * colours and passes EFontSize.none with centred alignment instead.
     */
    private void addEmptyAreaNoHeaderRule() {
        CellFormatState cellFormatState;
        FormatRule rule;

        cellFormatState = createFormat(EFontSize.none, EHorzAlign.center);
        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        setRightBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        rule = FormatRule.createEmptyAreaRule(getPivotRange(), (short) 2);

        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(cellFormatState);
        addRule(rule);
    }

    /**
     * Rules whose ConditionFilter starts with (short) 2 vary the second argument through 0, 1, 2,
     * 4 and 8, matching the level number in each method name. The last argument is 1 in the First
     * rules and 8190 in the Other rules. This level-0 rule has no First or Other split.
     */
    private void addSecondAxisLevel0Rule() {
        CellFormatState cellFormatState;
        FormatRule rule;

        // White, centred text on black with no left or bottom border, like the header-filter rule,
        // which also uses white on black.
        cellFormatState = createFormat(
                EFontSize.normal,
                EFontColor.white,
                EBackgroundColor.black,
                EHorzAlign.center);

        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);

        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);

        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 0, 15, 1));
        addRule(rule);
    }

    /**
     * Level 1 with last filter argument 1 gets black on light gray, no left border and a medium
     * bottom border. It is the only level rule here with a background colour.
     */
    private void addSecondAxisLevel1FirstRule() {
        FormatRule rule;
        CellFormatState cellFormatState = createFormat(
                EFontSize.normal,
                EFontColor.black,
                EBackgroundColor.lightGray,
                EHorzAlign.none);

        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);

        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);

        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);

        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 1, 15, 1));
        addRule(rule);
    }

    /**
     * This no-header variant keeps only the medium bottom border. It sets no colours and leaves
     * the left border as createFormat() returns it.
     */
    private void addSecondAxisLevel1FirstNoHeaderRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 1, 15, 1));
        addRule(rule);
    }

    /**
     * This is the same filter as the Level1First rule except for last argument 8190. The format
     * keeps that rule's borders (no left, medium bottom) but adds no light gray background.
     */
    private void addSecondAxisLevel1OtherRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 1, 15, 8190));
        addRule(rule);
    }

    /**
     * This no-header counterpart uses the 8190 filter and sets only the medium bottom border.
     */
    private void addSecondAxisLevel1OtherNoHeaderRule() {
        FormatRule rule;
        CellFormatState cellFormatState = createFormat();
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 1, 15, 8190));
        addRule(rule);
    }

    /**
     * Level 2 with last argument 1 gets no left border and a medium bottom border, with no
     * colours.
     */
    private void addSecondAxisLevel2FirstRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setLeftBorder(cellFormatState,
                EBorderStyle.none,
                EBorderColor.black);
        setBottomBorder(cellFormatState,
                EBorderStyle.medium,
                EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(cellFormatState);
        // The second argument 2 selects level 2; the rest of the filter matches the level-1 First
        // rule.
        rule.addFilter(new ConditionFilter(
                (short) 2,
                2,
                15, 1));
        addRule(rule);
    }

    /**
     * Unlike the level-1 Other rule, level 2 with 8190 clears the bottom border as well as the
     * left one.
     */
    private void addSecondAxisLevel2OtherRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 2, 15, 8190));

        addRule(rule);
    }

    /**
     * This no-header variant of the level-2 First rule keeps the medium bottom border and sets
     * nothing else.
     */
    private void addSecondAxisLevel2FirstNoHeaderRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setBottomBorder(cellFormatState,
                EBorderStyle.medium,
                EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 2, 15, 1));

        addRule(rule);
    }

    /**
     * Level 4 with last argument 1 clears only the left border and leaves the bottom border
     * untouched.
     */
    private void addSecondAxisLevel4FirstRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 4, 15, 1));

        addRule(rule);
    }

    /**
     * Level 4 with 8190 clears both the left and the bottom border.
     */
    private void addSecondAxisLevel4OtherRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 4, 15, 8190));
        addRule(rule);
    }

    /**
     * This no-header variant sets the bottom border to none rather than clearing the left border
     * as the noData=true rule does.
     */
    private void addSecondAxisLevel4FirstNoHeaderRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setBottomBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 2, 4, 15, 1));
        addRule(rule);
    }

    /**
     * White, centred text on black with no bottom border.
     */
    private void addHeaderFilterRule() {
        FormatRule rule;
        CellFormatState cellFormatState = createFormat(
                EFontSize.normal,
                EFontColor.white,
                EBackgroundColor.black,
                EHorzAlign.center);

        setBottomBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);

        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);

        rule.setData(cellFormatState);
        // Level 8 here is paired with 8191 as the last argument, the only filter in this class
        // with that value.
        rule.addFilter(new ConditionFilter((short) 2, 8, 15, 8191));
        addRule(rule);
    }

    /**
     * This no-header rule filters level 8 with last argument 1 and attaches createFormat()
     * unchanged, so no borders or colours are added.
     */
    private void addEmptyRowRule() {
        FormatRule rule;
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);

        rule.setData(createFormat());
        rule.addFilter(new ConditionFilter((short) 2, 8, 15, 1));
        addRule(rule);
    }

    /**
     * The filters from here on start with (short) 1 instead of (short) 2. This one, level 1 with
     * last argument 1, adds only a medium bottom border. setNoHeader(false) is set explicitly,
     * unlike the other noData=true rules.
     */
    private void addFirstColumnRule() {
        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setNoHeader(false);
        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 1, 1, 15, 1));
        addRule(rule);

    }

    /**
     * Level 1 with 8190 on the (short) 1 axis gets black on light gray, no left or inner border
     * and a medium bottom border.
     */
    private void addFirstColumnBorderRule() {
        FormatRule rule;
        CellFormatState cellFormatState = createFormat(
                EFontSize.normal,
                EFontColor.black,
                EBackgroundColor.lightGray,
                EHorzAlign.none);

        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setBottomBorder(cellFormatState, EBorderStyle.medium, EBorderColor.black);
        setInnerBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);

        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setNoHeader(false);

        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
        addRule(rule);

    }

    /**
     * This no-header counterpart of the rule above keeps the colours and the cleared left and
     * inner borders but leaves the bottom border unset.
     */
    private void addFirstColumnNoHeaderRule() {
        FormatRule rule;
        CellFormatState cellFormatState = createFormat(
                EFontSize.normal,
                EFontColor.black,
                EBackgroundColor.lightGray,
                EHorzAlign.none);

        setLeftBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setInnerBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);

        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);

        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 1, 1, 15, 8190));
        addRule(rule);

    }

    /**
     * Level 2 with last argument 1 on the (short) 1 axis attaches createFormat() with nothing
     * added.
     */
    private void addPivotDataRule() {
        FormatRule rule;
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setNoHeader(false);

        rule.setData(createFormat());
        rule.addFilter(new ConditionFilter((short) 1, 2, 15, 1));
        addRule(rule);
    }

    /**
     * This is the same as the pivot-data rule but with 8190, again with a plain createFormat()
     * result.
     */
    private void addPivotDataFilteredRule() {
        FormatRule rule;
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);

        rule.setNoHeader(false);

        rule.setData(createFormat());
        rule.addFilter(new ConditionFilter((short) 1, 2, 15, 8190));
        addRule(rule);
    }

    /**
     * This rule has the same filter and the same plain format as the filtered rule above. The two
     * differ only in their flags: noData false and noHeader true here.
     */
    private void addPivotDataAltRule() {
        FormatRule rule;
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);

        rule.setData(createFormat());
        rule.addFilter(new ConditionFilter((short) 1, 2, 15, 8190));
        addRule(rule);
    }

    /**
     * Level 8 with last argument 1 on the (short) 1 axis clears the bottom and right borders and
     * keeps noHeader explicitly false.
     */
    private void addFirstColumnTotalRule() {

        CellFormatState cellFormatState;
        FormatRule rule;
        cellFormatState = createFormat();
        setBottomBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        setRightBorder(cellFormatState, EBorderStyle.none, EBorderColor.black);
        rule = FormatRule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setNoHeader(false);

        rule.setData(cellFormatState);
        rule.addFilter(new ConditionFilter((short) 1, 8, 15, 1));
        addRule(rule);

    }
}
