/*
 * Builds ReportCellFormatter objects that tell a report grid how to draw each cell, both for the
 * design-time preview, which is driven by column, level and row numbers, and for real data held in
 * ReportDataRow objects. Styling is layered: the report control's standard font and color, then a
 * column override, then the pivot row or level settings, and last any matching ReportCell rules
 * that isCellException tests against the cell's value. Type-specific helpers fill in text,
 * segments, borders, status and an Excel number format. calcMaxItemWidths clears the item-width
 * caches, so it belongs before formatting the same rows. getRowHeight measures wrapped text with
 * one shared off-screen text area.
 */
package com.zalvorio.ClientServer.Data.Reporting;

import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageHeader;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataCell;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.MaskFormatter;

/**
 * Holds per-report state: translated settings read once in the constructor, width caches, and
 * printing or export flags that callers set before formatting.
 */
public class ReportCellFormatFactory {

    private static final long serialVersionUID = 50000L;
    /**
     * Used only outside report viewer mode; in viewer mode getLocalName reads names stored in the
     * report instead.
     */
    private MessageTranslator translator;
    private Report report;
    /**
     * Off-screen text area reused by textRequestHeight to measure how tall wrapped text becomes at
     * a given width and font.
     */
    private JTextArea measureArea;
    /**
     * Width per Element, filled lazily by getDisplayWidth and cleared by calcMaxItemWidths; the
     * width computed with the first font requested is reused for later calls, whatever font they
     * pass.
     */
    private TreeMap<Element, Integer> elementDisplayWidths = new TreeMap<Element, Integer>();
    /**
     * Width per tree level, filled lazily by the tree-level getDisplayWidth; calcMaxItemWidths
     * does not clear it.
     */
    private TreeMap<TreeLevel, Integer> treeLevelDisplayWidths = new TreeMap<TreeLevel, Integer>();
    /**
     * Copied into each viewer and header formatter, and it turns the dimmed value color of
     * expanded parent rows from light gray to dark gray.
     */
    private boolean printing = false;
    /**
     * When set, a parent value equal to its line-item total is kept but colored like its
     * background instead of being left out.
     */
    private boolean toExcel = false;
    /**
     * Length of the longest item code per Element among the detail rows last passed to
     * calcMaxItemWidths; given to the width calculation as a hint, with -1 when an element has no
     * entry.
     */
    private TreeMap<Element, Integer> maxWidths = new TreeMap<Element, Integer>();
    /**
     * Starts true and is turned off in the constructor when the translated setting reads as the
     * translated "No"; controls both the stored sign and the Excel section swap of reversed
     * numeric cells.
     */
    private boolean formatReversal = true;
    /**
     * When true, a line-item total row's title becomes "Total" plus the parent row's title instead
     * of the fixed line-item total text.
     */
    private boolean parentDescOnLineItemTotal = true;
    /**
     * True only when its setting reads as "No"; while false, bracketed negatives get extra right
     * padding and Excel "_)" spacing so other numbers line up with the closing bracket.
     */
    private boolean doNotLineUpNegInBracked = false;
    /**
     * When true, line-item total titles keep the cell's font instead of a bold one.
     */
    private boolean lineItemsNoBold = false;

    /**
     * The report must be set before the setting lookups below, because getLocalName reads its
     * viewer mode and records translations into it.
     */
    public ReportCellFormatFactory(MessageTranslator translator, Report report) {
        this.translator = translator;
        this.report = report;
        measureArea = new JTextArea();
        // No border, no margin and word wrapping make the measured height depend only on the text,
        // font and width.
        measureArea.setBorder(null);
        measureArea.setEditable(false);
        // A basic text area UI is set explicitly, so measurement does not depend on the look and
        // feel in use.
        measureArea.setUI(new BasicTextAreaUI());
        measureArea.setWrapStyleWord(true);
        measureArea.setLineWrap(true);
        measureArea.setMargin(new Insets(0, 0, 0, 0));
        // Each setting is compared with the translated "No" or "Yes" rather than a literal, and
        // each lookup also stores the translation in the report for later viewer-mode use.
        if (getLocalName("REPORT_EXCEL_FORMAT_REV").equalsIgnoreCase(getLocalName("No"))) {
            this.formatReversal = false;
        }

        // Stays true unless the setting reads exactly as the translated "No", ignoring case.
        this.parentDescOnLineItemTotal = !(getLocalName("REPORT_PARENT_DESC_ON_LI_TOTAL").equalsIgnoreCase(getLocalName("No")));

        // A "No" for the alignment setting switches alignment off, which is why the flag has the
        // opposite sense of the setting.
        this.doNotLineUpNegInBracked = getLocalName("REPORT_ALIGN_FOR_NEG_IN_BRACKETS").equalsIgnoreCase(getLocalName("No"));

        if (getLocalName("REPORT_LI_TOTAL_NOBOLD").equalsIgnoreCase(getLocalName("Yes"))) {
            lineItemsNoBold = true;
        }

    }

    public Report getReport() {
        return report;
    }

    /**
     * Outside viewer mode it asks the translator and saves every name whose translation differs
     * from its key into the report, so the same keys can later be resolved from the report alone
     * in viewer mode; in viewer mode the translator is not consulted.
     */
    private String getLocalName(String key) {
        if (report.isReportViewerMode() == false) {
            String localname = translator.getLocalName(key);
            if (localname.equals(key) == false) {
                report.addLocalName(key, localname);
            }
            return localname;
        } else {
            return report.getLocalName(key);
        }
    }

    public ReportDefinition getReportDefinition() {
        return getReport().getReportDefinition();
    }

    public ReportColumn getReportColumn(int columnNo) {
        return getReportDefinition().getReportColumn(columnNo);
    }

    public ReportLevel getReportLevel(int levelNo) {
        return getReportDefinition().getReportLevel(levelNo);
    }

    public ReportRow getReportRow(int rowNo) {
        return getReportDefinition().getReportRow(rowNo);
    }

    /**
     * Collects the definition's ReportCell rules that apply to one column and row. A rule whose
     * row or column has sequence number -1 applies to every row or column; condition or action -1
     * in the query accepts any value. When the row or column number matches nothing in the
     * definition, only rules with -1 on that side remain. ignoreAll drops the -1 rules. Example:
     * for column 3, row 2, action 4 a rule on column -1, row 2, action 4 is kept, and one on
     * column 5, row 2 is skipped.
     */
    public List<ReportCell> getReportCells(int columnNo, int rowNo, int condition, int action, boolean ignoreAll) {

        List<ReportCell> cells = new ArrayList<ReportCell>();

        ReportColumn reportColumn = getReportColumn(columnNo);
        ReportRow reportRow = getReportRow(rowNo);

        for (ReportCell cell : getReportDefinition().getReportCells()) {
            if (reportRow != null) {
                // A rule tied to a specific row must equal the requested row; rules with row -1
                // pass through.
                if (cell.getReportRow().getSeqNo() != -1 && cell.getReportRow().equals(reportRow) == false) {
                    continue;
                }
            } else {
                // With no matching row definition, rules tied to a specific row cannot apply.
                if (cell.getReportRow().getSeqNo() != -1) {
                    continue;
                }
            }

            if (reportColumn != null) {
                if (cell.getReportColumn().getSeqNo() != -1 && cell.getReportColumn().equals(reportColumn) == false) {
                    continue;
                }
            } else {
                if (cell.getReportColumn().getSeqNo() != -1) {
                    continue;
                }
            }

            // Condition and action filters are skipped when the query passes -1.
            if (cell.getCondition() != condition && condition != -1) {
                continue;
            }

            if (cell.getAction() != action && action != -1) {
                continue;
            }

            // With ignoreAll, rules that use -1 for either row or column are left out even when
            // they would match.
            if ((cell.getReportRow().getSeqNo() == -1 || cell.getReportColumn().getSeqNo() == -1) && ignoreAll == true) {
                continue;
            }
            cells.add(cell);

        }

        return cells;
    }

    /**
     * Answers whether any rule in the whole definition uses the action, whatever its row, column
     * or condition.
     */
    private boolean isCellExceptionAction(int action) {
        for (ReportCell cell : getReportDefinition().getReportCells()) {
            if (cell.getAction() == action) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns a clone, so callers can change the result without touching the report control's or
     * column's stored formatting.
     */
    public FontAndColor getColumnHeaderFontAndColor(int columnNo) {
        final FontAndColor fc = getReportDefinition().getReportControl().getStdFontAndColor().cloneFontAndColor();

        ReportColumn reportColumn = getReportColumn(columnNo);
        if (reportColumn == null) {
            return fc;
        }

        // An overriding column replaces the standard formatting entirely rather than merging with
        // it.
        if (reportColumn.isOverrideStandardFormatting()) {
            return reportColumn.getFontAndColor().cloneFontAndColor();
        }

        return fc;
    }

    /**
     * Resolves the base font and colors of a data cell before value-dependent rules. It starts
     * from the standard formatting or the column override, then applies the pivot row's settings
     * at the pivot level or the level's own settings elsewhere; each font, background and text
     * color is taken from the row or level unless it is marked to come from the column.
     */
    private FontAndColor getCellFontAndColor(int columnNo, int levelNo, int rowNo) {
        FontAndColor fc = getReportDefinition().getReportControl().getStdFontAndColor().cloneFontAndColor();

        ReportColumn reportColumn = getReportColumn(columnNo);
        if (reportColumn == null) {
            return fc;
        }

        if (reportColumn.isOverrideStandardFormatting()) {
            fc = reportColumn.getFontAndColor().cloneFontAndColor();
        }

        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return fc;
        }

        // Levels below the pivot start from the result for the level above, so the pivot row's
        // styling carries down. Example: with the pivot at 2 and levelNo 4, the call for 3 first
        // calls 2, which applies the row; then level 3 and level 4 each overlay their own
        // non-column attributes.
        if (levelNo > 0) {
            if (levelNo > pivot.getSeqNo()) {
                fc = getCellFontAndColor(columnNo, levelNo - 1, rowNo);
            }
        }

        // The row branch applies only when the pivot defines several rows; a single-row pivot or
        // one without rows is styled as a plain level below.
        if (levelNo == pivot.getSeqNo() && pivot.isSingleRow() == false && pivot.getRows().isEmpty() == false) {
            ReportRow reportRow = getReportRow(rowNo);
            if (reportRow == null) {
                return fc;
            }

            FontAndColor rfc = reportRow.getFontAndColor();

            if (reportRow.isFontFromColumn() == false) {
                fc.setFont(rfc.getFont());
            }
            if (reportRow.isBackgroundColorFromColumn() == false) {
                fc.setBackgroundColor(rfc.getBackgroundColor());
            }
            if (reportRow.isFontColorFromColumn() == false) {
                fc.setTextColor(rfc.getTextColor());
            }

            if (pivot.getSeqNo() == levelNo) {
                // Sorts the definition's shared list in place; in the loop below a later matching
                // rule replaces an earlier one, so this order decides which action-4 rule wins.
                Collections.sort(getReportDefinition().getReportCells());
                for (ReportCell reportCell : getReportDefinition().getReportCells()) {
                    // Row and column are matched by sequence number, with -1 as a wildcard for
                    // either.
                    if (reportCell.getReportRow().getSeqNo() != -1 && reportCell.getReportRow().getSeqNo() != rowNo) {
                        continue;
                    }

                    if (reportCell.getReportColumn().getSeqNo() != -1 && reportCell.getReportColumn().getSeqNo() != columnNo) {
                        continue;
                    }

                    if (reportCell.getAction() != 4) {
                        continue;
                    }

                    // Only unconditional rules apply here because no cell value is known yet;
                    // value-dependent action-4 rules are applied later by the type-specific
                    // formatters. The clone replaces the row attributes set above.
                    if (reportCell.getCondition() == 0) {
                        fc = reportCell.getFontAndColor().cloneFontAndColor();
                    }

                }

            }

        } else {
            // Non-pivot levels, and pivots without separate rows, take their attributes from the
            // level definition.
            ReportLevel reportLevel = getReportLevel(levelNo);

            if (reportLevel == null) {
                return fc;
            }

            FontAndColor lfc = reportLevel.getFontAndColor();

            if (reportLevel.isFontFromColumn() == false) {
                fc.setFont(lfc.getFont());
            }
            if (reportLevel.isBackgroundColorFromColumn() == false) {
                fc.setBackgroundColor(lfc.getBackgroundColor());
            }
            if (reportLevel.isFontColorFromColumn() == false) {
                fc.setTextColor(lfc.getTextColor());
            }

        }

        return fc;
    }

    /**
     * Tells the designer to draw a status indicator when any rule for this row and column,
     * including -1 wildcards, uses action 5, 6 or 7, the actions formatNumericCell turns into
     * statuses 0, 2 and 1. Conditions are not checked, so a conditional rule also shows the
     * indicator, and only pivot levels with separate rows can report true.
     */
    public boolean isStatusIndicatorForDesigner(int columnNo, int levelNo, int rowNo) {

        ReportColumn reportColumn = getReportColumn(columnNo);
        if (reportColumn == null) {
            return false;
        }

        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return false;
        }

        if (levelNo == pivot.getSeqNo() && pivot.isSingleRow() == false && pivot.getRows().isEmpty() == false) {
            ReportRow reportRow = getReportRow(rowNo);
            if (reportRow == null) {
                return false;
            }

            Collections.sort(getReportDefinition().getReportCells());
            for (ReportCell reportCell : getReportDefinition().getReportCells()) {
                if (reportCell.getReportRow().getSeqNo() != -1 && reportCell.getReportRow().getSeqNo() != rowNo) {
                    continue;
                }

                if (reportCell.getReportColumn().getSeqNo() != -1 && reportCell.getReportColumn().getSeqNo() != columnNo) {
                    continue;
                }

                if (reportCell.getAction() != 5 && reportCell.getAction() != 6 && reportCell.getAction() != 7) {
                    continue;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * A cell previews as blank when its column is a blank column, or when an unconditional
     * action-1 rule covers its row and column; action 1 is the rule that suppresses values in the
     * viewer.
     */
    public boolean isBlankCellForDesigner(int columnNo, int levelNo, int rowNo) {

        ReportColumn reportColumn = getReportColumn(columnNo);
        if (reportColumn == null) {
            return false;
        }

        if (reportColumn.isBlankColumn()) {
            return true;
        }

        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return false;
        }

        if (levelNo == pivot.getSeqNo() && pivot.isSingleRow() == false && pivot.getRows().isEmpty() == false) {
            ReportRow reportRow = getReportRow(rowNo);
            if (reportRow == null) {
                return false;
            }

            Collections.sort(getReportDefinition().getReportCells());
            for (ReportCell reportCell : getReportDefinition().getReportCells()) {
                if (reportCell.getReportRow().getSeqNo() != -1 && reportCell.getReportRow().getSeqNo() != rowNo) {
                    continue;
                }

                if (reportCell.getReportColumn().getSeqNo() != -1 && reportCell.getReportColumn().getSeqNo() != columnNo) {
                    continue;
                }

                if (reportCell.getCondition() != 0) {
                    continue;
                }

                if (reportCell.getAction() != 1) {
                    continue;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The definition decides the decimals; a null element item is passed by the designer preview,
     * which has no data row.
     */
    public int getNoDecimalsForCell(ElementItem elementItem, int columnNo, int levelNo, int rowNo) {
        return getReportDefinition().getNoDecimalsForCell(elementItem, columnNo, levelNo, rowNo);
    }

    /**
     * Picks the symbol in three steps: the column's symbol when it shows one, then the level's
     * symbol for plain levels, then the pivot row's symbol for multi-row pivots, each later step
     * skipped when marked to come from the column. Example: a "%" column limited to the first
     * line, asked for its second data row, yields "%f"; a non-pivot level whose symbol is not from
     * the column then replaces that with its own symbol.
     */
    public String getCurrencySymbol(int columnNo, int levelNo, int rowNo, boolean firstDataRow) {
        String symbol = "";

        ReportColumn reportColumn = getReportColumn(columnNo);
        if (reportColumn == null) {
            return symbol;
        }

        if (reportColumn.isDisplayCurrencySymbol()) {
            symbol = reportColumn.getCurrencySymbol();

            // For first-line-only symbols every later row loses the symbol, except that
            // percentages become "%f".
            if (reportColumn.isCurrencySymbolFirstLineOnly()) {
                if (firstDataRow == false) {
                    // "%f" keeps percentage scaling but hides the sign
                    if (symbol.equals(getLocalName("%"))) {
                        symbol = "%f";
                    } else {
                        symbol = "";
                    }
                }
            }
        }

        // A probe level built from the number is used to find the definition's real level by
        // equality; a number with no level keeps the column's symbol.
        ReportLevel reportLevel = new ReportLevel(getReportDefinition(), levelNo);
        int l = getReportDefinition().getReportLevels().indexOf(reportLevel);
        if (l < 0) {
            return symbol;
        }
        reportLevel = getReportDefinition().getReportLevels().elementAt(l);
        ReportRow reportRow = getReportRow(rowNo);
        // Plain levels, single-row pivots, pivots without rows, and pivot cells with no matching
        // row take the level's symbol.
        if ((reportLevel.isPivot() == false || reportLevel.isSingleRow() || reportLevel.getRows().isEmpty() || reportRow == null) && reportLevel.isCurrSymbolFromColumn() == false) {
            symbol = reportLevel.getCurrencySymbol();
        }
        // Multi-row pivot cells with a found row take the row's symbol; the two conditions exclude
        // each other, so only one step applies.
        if (reportLevel.isPivot() && reportLevel.isSingleRow() == false && reportLevel.getRows().size() > 0 && reportRow != null && reportRow.isCurrSymbolFromColumn() == false) {
            symbol = reportRow.getCurrencySymbol();
        }

        return symbol;
    }

    /**
     * Builds preview cells for the design grid without data. Styling and status are set for every
     * cell, but text and borders are filled in only on the pivot level: the row or pivot title in
     * title columns, a sample number, tick or date in value columns, and a row of X characters in
     * text columns. A blank-cell rule clears the text at the end.
     */
    public ReportCellFormatter formatCellForDesigner(int columnNo, int levelNo, int rowNo) {
        ReportCellFormatter formatter = new ReportCellFormatter();
        formatter.setPrinting(false);

        FontAndColor fc = getCellFontAndColor(columnNo, levelNo, rowNo);
        formatter.setFontAndColor(fc);

        if (isStatusIndicatorForDesigner(columnNo, levelNo, rowNo)) {
            formatter.setType(2);
            formatter.setStatus(1);
        }

        // The rule is tested with value 0, so a conditional rule such as "equals 0" could match;
        // the condition check keeps only unconditional rules for hiding the top and bottom
        // borders.
        ReportCell rc = isCellException(columnNo, rowNo, 13, 0d, true);
        final boolean isOverscoreHidden = rc != null && rc.getCondition() == 0;

        rc = isCellException(columnNo, rowNo, 14, 0d, true);
        final boolean isUnderscoreHidden = rc != null && rc.getCondition() == 0;

        ReportColumn reportColumn = getReportColumn(columnNo);
        if (reportColumn == null) {
            return formatter;
        }

        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return formatter;
        }

        // Levels other than the pivot keep only their styling in the preview.
        if (levelNo != pivot.getSeqNo()) {
            return formatter;
        }

        ReportRow reportRow = getReportRow(rowNo);

        switch (reportColumn.getColumnType()) {
            case 0: {

                // With separate pivot rows the row title is shown, blue for row type 0; otherwise
                // the pivot level's own description is shown in green.
                if (pivot.isSingleRow() == false && pivot.getRows().isEmpty() == false && reportRow != null) {
                    switch (reportRow.getRowType()) {
                        case 0:
                            formatter.setText(reportRow.getRowTitle());
                            formatter.getFontAndColor().setTextColor(Color.blue);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            formatter.setText(reportRow.getRowTitle());

                            break;
                    }
                    formatter.setHorizontalAlignment(reportRow.getTitleAlignment());
                } else {
                    formatter.setText(pivot.toString(translator));
                    formatter.getFontAndColor().setTextColor(Color.green);
                    formatter.setHorizontalAlignment(pivot.getTitleAlignment());
                }

            }
            break;

            case 1:
            case 2:
            case 3:

                // Row types 3 and 4 show no value placeholder in value columns.
                if (reportRow != null && (reportRow.getRowType() == 4 || reportRow.getRowType() == 3)) {
                    break;
                }

                if (reportColumn.isNumericColumn()) {
                    String placeholder = "";
                    // The sample text follows the real symbol and decimals. Example with 2
                    // decimals: symbol "$" gives "$999,999.00", "%" gives "999.00%", and "%f"
                    // gives "999.00".
                    String symbol = getCurrencySymbol(columnNo, levelNo, rowNo, isFirstDataRowDesigner(reportRow));

                    int noDecimals = getNoDecimalsForCell(null, columnNo, levelNo, rowNo);

                    if (symbol.equals(getLocalName("%"))) {
                        placeholder = "999";
                        if (noDecimals > 0) {
                            placeholder = placeholder + "." + CommonUtilities.repeat("0", noDecimals);
                        }
                        placeholder = placeholder + getLocalName("%");
                    } else if (symbol.equals(getLocalName("%f"))) {
                        placeholder = "999";
                        if (noDecimals > 0) {
                            placeholder = placeholder + "." + CommonUtilities.repeat("0", noDecimals);
                        }
                    } else {
                        placeholder = symbol + "999,999";
                        if (noDecimals > 0) {
                            placeholder = placeholder + "." + CommonUtilities.repeat("0", noDecimals);
                        }
                    }

                    formatter.setText(placeholder);
                    // Alignment 4 is the same value the viewer uses for numeric cells.
                    formatter.setHorizontalAlignment(4);

                    if (reportRow != null) {
                        if (reportRow.getRowType() == 2 || reportRow.getRowType() == 1) {
                            // Row types 1 and 2 draw their over- and underscores unless an
                            // unconditional rule hides them; a double underscore needs the
                            // underscore as well.
                            formatter.setBottomBorder(reportRow.isUnderscore() && isUnderscoreHidden == false);
                            formatter.setTopBorder(reportRow.isOverscore() && isOverscoreHidden == false);
                            formatter.setBottomBorderDouble(reportRow.isUnderscore() && reportRow.isDoubleUnderscore() && isUnderscoreHidden == false);
                        }
                    }
                    break;
                }
                if (reportColumn.isBooleanColumn()) {
                    // Boolean and date samples appear only on row type 0 or when no row is
                    // defined.
                    if (reportRow != null && reportRow.getRowType() != 0) {
                        break;
                    }
                    formatter.setBool(true);
                    formatter.setType(1);
                    break;
                }
                if (reportColumn.isDateColumn()) {
                    if (reportRow != null && reportRow.getRowType() != 0) {
                        break;
                    }

                    // Today's date in the translator's locale serves as the sample date.
                    String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, translator.getLocale()).format(new Date());
                    formatter.setText(dateString);
                    formatter.setHorizontalAlignment(2);
                    break;
                }
                // other column kinds fall through to the text placeholder

            case 4:
            case 5:

                if (reportRow != null && (reportRow.getRowType() == 4 || reportRow.getRowType() == 3)) {
                    break;
                }
                // The filler text goes through getLocalName, so it is translatable and recorded
                // like other names.
                formatter.setText(getLocalName("XXXXXXXXXXXXXXXXXXXX"));
                formatter.setHorizontalAlignment(2);
                break;

        }

        // Blank cells win over all content set above; status -1 also removes any status indicator.
        if (isBlankCellForDesigner(columnNo, levelNo, rowNo)) {
            formatter.setText("");
            formatter.setStatus(-1);
        }

        return formatter;
    }

    /**
     * Finds the first pivot row of type 0, 1 or 2 and reports whether it is the given row.
     * Example: rows of types 4, 0 and 2 make the type-0 row first, and the type-2 row is not.
     * Without a pivot, or with a single-row pivot, every row counts as first.
     */
    private boolean isFirstDataRowDesigner(ReportRow reportRow) {
        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return true;
        }
        // A multi-row pivot whose rows are all of other types returns false for every row.
        if (pivot.isSingleRow() == false && pivot.getRows().isEmpty() == false) {

            for (ReportRow row : pivot.getRows()) {

                if (row.getRowType() != 2 && row.getRowType() != 1 && row.getRowType() != 0) {
                    continue;
                }
                if (row.equals(reportRow)) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Looks at the row's siblings and reports whether it is the first of types 1, 2, 3 or 6. Rows
     * without a parent or without a known level return false, so a first-line-only currency symbol
     * is dropped on them.
     */
    private boolean isFirstDataRow(ReportDataRow reportDataRow) {

        ReportLevel reportLevel = getReportDefinition().getReportLevel(reportDataRow.getReportLevelNo());
        if (reportLevel == null) {
            return false;
        }

        ReportDataRow parentDataRow = reportDataRow.getParentRow();
        if (parentDataRow == null) {
            return false;
        }

        List<ReportDataRow> siblings = parentDataRow.getChildRowsList();
        // Under a parent of row type 2 the siblings are that parent's line items rather than its
        // child rows.
        if (parentDataRow.getRowType() == 2) {
            siblings = parentDataRow.getLineItemRowsList();
        }

        for (ReportDataRow sibling : siblings) {
            if (sibling.getRowType() != 1 && sibling.getRowType() != 2 && sibling.getRowType() != 3
                    && sibling.getRowType() != 6) {
                continue;
            }
            if (sibling.equals(reportDataRow)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public ReportCellFormatter formatCellForViewer(ReportDataRow reportDataRow, int columnNo) {
        return formatCellForViewer(reportDataRow, columnNo, false);
    }

    /**
     * Formats one data cell for display, printing or export. The pivot row number is taken from
     * the data row's ancestor at the pivot level, so rows below the pivot share its row settings.
     * The column type selects the helper, and formula details are attached last.
     */
    public ReportCellFormatter formatCellForViewer(ReportDataRow reportDataRow, int columnNo, boolean lastPageRow) {
        ReportCellFormatter formatter = new ReportCellFormatter();
        formatter.setPrinting(isPrinting());

        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return formatter;
        }

        final int levelNo = reportDataRow.getReportLevelNo();
        // Every level below the pivot resolves to the same pivot row number as its ancestor.
        final int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());

        final FontAndColor fc = getCellFontAndColor(columnNo, levelNo, rowNo);

        formatter.setFontAndColor(fc);

        ReportColumn reportColumn = getReportColumn(columnNo);
        if (reportColumn == null) {
            return formatter;
        }

        if (pivot == null) {
            return formatter;
        }

        ReportRow reportRow = getReportRow(rowNo);
        switch (reportColumn.getColumnType()) {

            case 0: {

                formatTitleCell(reportDataRow, formatter, reportColumn, reportRow);

            }
            break;

            case 1:

                if (reportColumn.isTextColumn()) {
                    formatTextCell(reportDataRow, formatter, reportColumn, reportRow);

                    // Text columns without a mask become type 3 with one segment and no indent;
                    // getRowHeight measures only type 3 cells for wrapping.
                    if (reportColumn.getEffectiveClassColumn().getTextMask().trim().length() == 0) {
                        formatter.setType(3);
                        formatter.setNoSegments(1);
                        formatter.setWidthAt(0, 0);
                    }

                } else {
                    if (reportColumn.isDateColumn()) {
                        formatDateCell(reportDataRow, formatter, reportColumn, reportRow);
                    } else {
                        if (reportColumn.isBooleanColumn()) {
                            formatBooleanCell(reportDataRow, formatter, reportColumn, reportRow);
                        } else {
                            if (reportColumn.isNumericColumn()) {
                                if (reportColumn.isAddInColumn() == false) {
                                    formatNumericCell(reportDataRow, formatter, reportColumn, reportRow);
                                } else {
                                    // Add-in columns are formatted by the data type declared on
                                    // their class column; element-item values are shown as text,
                                    // and any other type leaves only the styling.
                                    Class c = getClassForAddInColumn(reportColumn);
                                    if (c.equals(Double.class)) {
                                        formatNumericCell(reportDataRow, formatter, reportColumn, reportRow);
                                    } else {
                                        if (c.equals(String.class)) {
                                            formatTextCell(reportDataRow, formatter, reportColumn, reportRow);
                                        } else {
                                            if (c.equals(Date.class)) {
                                                formatDateCell(reportDataRow, formatter, reportColumn, reportRow);
                                            } else {
                                                if (c.equals(Boolean.class)) {
                                                    formatBooleanCell(reportDataRow, formatter, reportColumn, reportRow);
                                                } else {
                                                    if (c.equals(ElementItem.class)) {
                                                        formatTextCell(reportDataRow, formatter, reportColumn, reportRow);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                break;

            case 2:
            case 3:
                formatNumericCell(reportDataRow, formatter, reportColumn, reportRow);
                break;

            case 4:
            case 5:
                formatTextCell(reportDataRow, formatter, reportColumn, reportRow);
                formatter.setType(3);
                formatter.setNoSegments(1);
                formatter.setWidthAt(0, 0);

                break;
            case 6:
                formatBlankCell(reportDataRow, formatter, reportColumn, reportRow);
                break;

        }

        formatter.setLastPageRow(lastPageRow);

        // Derive value types 5 and 6 mark the cell as a formula and carry its type and transformed
        // formula with it.
        ReportDataCell reportDataCell = reportDataRow.getCellAt(columnNo);
        formatter.setReportDataCell(reportDataCell);
        if (reportDataCell != null && (reportDataCell.getDeriveValueType() == 6 || reportDataCell.getDeriveValueType() == 5)) {
            formatter.setIsFormula(true);
            formatter.setFormulaType(reportDataCell.getDeriveValueType());
            formatter.setFormula(reportDataCell.getTransformedFormula());
        }

        return formatter;
    }

    /**
     * Maps a column to the Java class of its values, following the same type checks as
     * formatCellForViewer. isRowHiddenOrDropped uses it to decide which value rules compare.
     * Type-1 columns that fit none of the checks, and unknown column types, fall back to String.
     */
    private Class getColumnClass(ReportColumn reportColumn) {
        switch (reportColumn.getColumnType()) {
            case 0:
            case 4:
            case 5:
            case 6:
                return String.class;

            case 1:

                if (reportColumn.isTextColumn()) {
                    return String.class;
                } else {
                    if (reportColumn.isDateColumn()) {
                        return Date.class;
                    } else {
                        if (reportColumn.isBooleanColumn()) {
                            return Boolean.class;
                        } else {
                            if (reportColumn.isNumericColumn()) {
                                if (reportColumn.isAddInColumn() == false) {
                                    return Double.class;
                                } else {
                                    return getClassForAddInColumn(reportColumn);
                                }

                            }
                        }
                    }
                }
                break;

            case 2:
            case 3:
                return Double.class;
        }
        return String.class;
    }

    /**
     * Scans rows for the longest item code per Element so item columns are sized to the data. Only
     * detail rows of types 1 and 2 on level types 0, 1 and 2 count; tree levels use the node's
     * element item and skip other nodes. Example: codes "100" and "10050" of one element give 5.
     */
    public void calcMaxItemWidths(List<ReportDataRow> rows) {

        maxWidths.clear();
        // Cached display widths depend on these maxima, so they are dropped and recomputed on next
        // use.
        elementDisplayWidths.clear();

        for (ReportDataRow reportDataRow : rows) {
            int levelNo = reportDataRow.getReportLevelNo();
            ReportLevel reportLevel = getReportDefinition().getReportLevel(levelNo);
            if (reportLevel == null) {
                continue;
            }

            int reportLevelType = reportLevel.getType();
            if (reportLevelType != 0 && reportLevelType != 1 && reportLevelType != 2) {
                continue;
            }

            int rowType = reportDataRow.getRowType();
            if (rowType != 2 && rowType != 1) {
                continue;
            }

            if (reportDataRow.isDetailedRow(getReportDefinition()) == false) {
                continue;
            }

            ElementItem item = reportDataRow.getElementItem();
            if (reportLevelType == 2) {
                TreeNode treeNode = reportDataRow.getTreeNode();
                if (treeNode.isElementItem()) {
                    item = treeNode.getElementItem();
                } else {
                    continue;
                }


            }

            // The shared placeholder item carries no real code and is not measured.
            if (item.equals(ElementItem.getPlaceHolder())) {
                continue;
            }

            Element element = item.getElement();
            int width = item.getElementItem().length();
            if (maxWidths.containsKey(element) == false) {
                maxWidths.put(element, width);
            } else {
                int cwidth = maxWidths.get(element).intValue();
                if (width > cwidth) {
                    maxWidths.put(element, width);
                }
            }
        }

    }

    /**
     * Fills the title column. Detail rows show the item code, description or both, indented by
     * level, or a pivot row's alignment when the row overrides it. Other rows show the pivot row
     * title; type-7 rows and line-item total rows build bold "Total" captions from their parent;
     * line rows show their description as wrapping text.
     */
    private void formatTitleCell(ReportDataRow reportDataRow, ReportCellFormatter formatter, ReportColumn reportColumn, ReportRow reportRow) {
        int levelNo = reportDataRow.getReportLevelNo();
        ReportLevel reportLevel = getReportDefinition().getReportLevel(levelNo);
        if (reportLevel == null) {
            return;
        }

        // Used below to let a pivot row's title alignment replace the indent on the pivot level
        // and below.
        boolean pivotOrLower = getReportDefinition().isPivotLevelOrLower(levelNo);

        boolean masked = reportLevel.getMask().trim().length() > 0;
        String mask = reportLevel.getMask();
        // On a multi-row pivot the row's mask replaces the level's mask.
        if (reportLevel.isPivot() && reportLevel.isSingleRow() == false && reportRow != null) {
            masked = reportRow.getMask().trim().length() > 0;
            mask = reportRow.getMask();
        }

        // indentation per report level
        int spacer = levelNo * 12;
        // Example: level 3 is indented 36 units in segment 0.
        switch (reportLevel.getType()) {
            case 0:
            case 1:
            case 2: {

                switch (reportDataRow.getRowType()) {
                    case 1:
                    case 2:

                        if (reportDataRow.isDetailedRow(getReportDefinition())) {
                            int titleOption = reportLevel.getTitleOption();
                            String item = CommonUtilities.rtrim(reportDataRow.getElementItem().getMaskedElementItem());
                            String description = reportDataRow.getElementItem().getDescription();
                            int itemWidth = getDisplayWidth(reportDataRow.getElementItem().getElement(), formatter.getFontAndColor().getFont());
                            // A tree-node row that is not an item shows its node id and
                            // description, sized by tree level; when the tree level has no node
                            // id, only the description is shown.
                            if (reportLevel.getType() == 2) {
                                TreeNode treeNode = reportDataRow.getTreeNode();
                                if (treeNode.isElementItem() == false) {
                                    item = CommonUtilities.rtrim(treeNode.getMaskedNodeId());
                                    description = treeNode.getDescription();
                                    itemWidth = getDisplayWidth(reportLevel.getTreeLevel(), formatter.getFontAndColor().getFont());
                                    if (reportLevel.getTreeLevel().isNodeId() == false) {
                                        titleOption = 1;
                                    }
                                } else {
                                    item = CommonUtilities.rtrim(treeNode.getElementItem().getMaskedElementItem());
                                    description = treeNode.getElementItem().getDescription();
                                    itemWidth = getDisplayWidth(treeNode.getElementItem().getElement(), formatter.getFontAndColor().getFont());
                                }
                            }

                            formatter.setType(4);
                            // Option 0 draws indent, item and description as three segments with
                            // the item segment set to the widest code; options 1 and 2 show only
                            // the description or only the item after the indent.
                            switch (titleOption) {
                                case 0:
                                    formatter.setNoSegments(3);
                                    formatter.setWidthAt(0, spacer);
                                    formatter.setWidthAt(1, itemWidth);
                                    formatter.setTextAt(1, item);
                                    formatter.setTextAt(2, description);
                                    formatter.setText(item + " " + description);

                                    // A pivot row aligned other than 2 drops the indent and shows
                                    // item and description as one text in the row's alignment;
                                    // alignment 4 adds the width of ")" on the right to line up
                                    // with bracketed negatives.
                                    if (pivotOrLower && reportRow != null && reportRow.getTitleAlignment() != 2) {
                                        formatter.setNoSegments(2);
                                        formatter.setWidthAt(0, 0);
                                        formatter.setTextAt(1, formatter.getText());
                                        formatter.setHorizontalAlignment(reportRow.getTitleAlignment());
                                        if (reportRow.getTitleAlignment() == 4) {
                                            formatter.setExtraPaddingOnRight(CommonUtilities.getDisplayWidthForString(")", formatter.getFontAndColor().getFont()));
                                        }
                                    }

                                    break;
                                case 1:
                                    formatter.setNoSegments(2);
                                    formatter.setWidthAt(0, spacer);
                                    formatter.setTextAt(1, description);
                                    formatter.setText(description);

                                    if (pivotOrLower && reportRow != null) {
                                        if (reportRow.getTitleAlignment() != 2) {
                                            formatter.setWidthAt(0, 0);
                                        }
                                        formatter.setHorizontalAlignment(reportRow.getTitleAlignment());
                                        if (reportRow.getTitleAlignment() == 4) {
                                            formatter.setExtraPaddingOnRight(CommonUtilities.getDisplayWidthForString(")", formatter.getFontAndColor().getFont()));
                                        }
                                    }

                                    break;
                                case 2:
                                    formatter.setNoSegments(2);
                                    formatter.setWidthAt(0, spacer);
                                    formatter.setTextAt(1, item);
                                    formatter.setText(item);

                                    if (pivotOrLower && reportRow != null) {
                                        if (reportRow.getTitleAlignment() != 2) {
                                            formatter.setWidthAt(0, 0);
                                        }
                                        formatter.setHorizontalAlignment(reportRow.getTitleAlignment());
                                        if (reportRow.getTitleAlignment() == 4) {
                                            formatter.setExtraPaddingOnRight(CommonUtilities.getDisplayWidthForString(")", formatter.getFontAndColor().getFont()));
                                        }
                                    }

                                    break;
                            }

                            // A mask overrides the layout chosen above: the combined text is
                            // masked and shown as one indented segment.
                            if (masked) {
                                formatter.setNoSegments(2);
                                formatter.setWidthAt(0, spacer);
                                formatter.setTextAt(1, ReportPageHeader.mask(formatter.getText(), mask));
                                formatter.setText(ReportPageHeader.mask(formatter.getText(), mask));
                            }

                        } else {
                            // Non-detail rows of types 1 and 2 show the pivot row's title instead
                            // of an item.
                            formatter.setType(4);
                            if (reportRow != null) {
                                formatter.setNoSegments(2);
                                formatter.setWidthAt(0, spacer);
                                formatter.setTextAt(1, reportRow.getRowTitle());
                                formatter.setText(reportRow.getRowTitle());
                                formatter.setHorizontalAlignment(reportRow.getTitleAlignment());
                            }
                        }
                        break;

                    case 4:
                        // Row type 4 gets an empty type-0 cell.
                        formatter.setType(0);
                        formatter.setText("");
                        break;

                    case 5:
                    case 6:
                        formatter.setType(4);
                        if (reportRow != null) {
                            formatter.setNoSegments(2);
                            formatter.setWidthAt(0, spacer);
                            formatter.setTextAt(1, reportRow.getRowTitle());
                            formatter.setText(reportRow.getRowTitle());
                            formatter.setHorizontalAlignment(reportRow.getTitleAlignment());
                        }
                        break;
                    // Type-7 rows are captioned "Total" plus their parent's description, or just
                    // "Total" at the top.
                    case 7: {
                        formatter.setType(4);
                        formatter.setNoSegments(2);
                        formatter.setWidthAt(0, spacer);
                        formatter.setHorizontalAlignment(reportLevel.getTitleAlignment());

                        Font font = CommonUtilities.getBoldFont(formatter.getFontAndColor().getFont());
                        formatter.getFontAndColor().setFont(font);
                        ReportDataRow parentDataRow = reportDataRow.getParentRow();
                        if (parentDataRow == null) {
                            String autoSubtotal = getLocalName("Total");
                            formatter.setTextAt(1, autoSubtotal);
                            formatter.setText(autoSubtotal);
                        } else {
                            if (parentDataRow.getRowType() == 0) {
                                String autoSubtotal = getLocalName("Total") + " " + parentDataRow.getRowDescription();
                                formatter.setTextAt(1, autoSubtotal);
                                formatter.setText(autoSubtotal);
                            } else {
                                // A parent of another row type is formatted through
                                // formatCellForViewer for this column, which can recurse up the
                                // tree, and its text follows "Total" and two spaces.
                                ReportCellFormatter parentFormatter = formatCellForViewer(parentDataRow, reportColumn.getSeqNo());
                                String autoSubtotal = getLocalName("Total") + "  " + parentFormatter.getText();
                                formatter.setTextAt(1, autoSubtotal);
                                formatter.setText(autoSubtotal);
                            }

                        }
                    }
                    break;

                }

            }
            break;

            // Level type 3 rows: type 3 shows the line description as wrapping text, type 8 a
            // line-item total caption.
            case 3: {
                switch (reportDataRow.getRowType()) {
                    case 3:
                        formatter.setType(3);
                        formatter.setNoSegments(1);
                        formatter.setText(reportDataRow.getLineDescription());
                        formatter.setWidthAt(0, spacer);
                        break;

                    case 8: {
                        formatter.setType(4);
                        formatter.setNoSegments(2);
                        formatter.setWidthAt(0, spacer);
                        formatter.setHorizontalAlignment(reportLevel.getTitleAlignment());
                        formatter.setTextAt(1, getLocalName("Line-item total"));
                        formatter.setText(formatter.getTextAt(1));

                        if (reportDataRow.getParentRow() != null && parentDescOnLineItemTotal) {
                            ReportDataRow parent = reportDataRow.getParentRow();
                            // The parent's own pivot row is used to format its title.
                            ReportRow parentRow = getReportRow(parent.getParentReportRowNo(getReportDefinition().getPivotLevel().getSeqNo()));
                            ReportCellFormatter parentFormatter = new ReportCellFormatter();
                            formatTitleCell(parent, parentFormatter, reportColumn, parentRow);
                            final String lititle = getLocalName("Total") + " " + parentFormatter.getText();
                            formatter.setTextAt(1, lititle);
                            formatter.setText(lititle);
                        }

                        // The bold font is skipped when line-item totals are set to stay unbolded.
                        Font font = CommonUtilities.getBoldFont(formatter.getFontAndColor().getFont());
                        if (lineItemsNoBold == false) {
                            formatter.getFontAndColor().setFont(font);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns the cached width for the element, or computes it from the element and font with the
     * stored longest-code hint (-1 when none) and caches the first returned value.
     */
    private int getDisplayWidth(Element element, Font font) {
        if (elementDisplayWidths.containsKey(element)) {
            return elementDisplayWidths.get(element).intValue();
        } else {
            int mw = -1;
            if (maxWidths.containsKey(element)) {
                mw = maxWidths.get(element).intValue();
            }
            int w = CommonUtilities.getCellWidthsElementItems(element, font, mw, true)[0];
            elementDisplayWidths.put(element, w);
            return w;
        }
    }

    /**
     * Same caching for tree levels; the width comes from the tree level's nodes and the font.
     */
    private int getDisplayWidth(TreeLevel treeLevel, Font font) {
        if (treeLevelDisplayWidths.containsKey(treeLevel)) {
            return treeLevelDisplayWidths.get(treeLevel).intValue();
        } else {
            int w = CommonUtilities.getCellWidthsTreeNodes(false, new int[1], treeLevel, font)[0];
            treeLevelDisplayWidths.put(treeLevel, w);
            return w;
        }
    }

    /**
     * Formats a numeric value cell: rounds it, decides sign reversal, applies style and border
     * rules, suppresses zeros or hidden values, sets status, then builds display text and an Excel
     * format. Rules are tested on the rounded value before reversal, so the thresholds follow
     * stored signs. Any early return leaves the text unset while keeping the style and borders
     * already chosen.
     */
    private void formatNumericCell(ReportDataRow reportDataRow, ReportCellFormatter formatter, ReportColumn reportColumn, ReportRow reportRow) {
        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return;
        }

        final int levelNo = reportDataRow.getReportLevelNo();
        ReportLevel reportLevel = getReportDefinition().getReportLevel(levelNo);
        if (reportLevel == null) {
            return;
        }

        final int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());
        final int columnNo = reportColumn.getSeqNo();

        formatter.setIsNumeric(true);

        final int decimals = getNoDecimalsForCell(reportDataRow.getRowElementItem(getReportDefinition()), reportColumn.getSeqNo(), levelNo, rowNo);
        double val = reportDataRow.getValueAt(reportColumn.getSeqNo());
        // Rounding first makes rules and zero suppression see displayed values. Example: 0.004
        // with 2 decimals becomes 0 and can be suppressed.
        val = CommonUtilities.round(val, decimals);

        int rev = 1;
        // On a multi-row pivot the row's reverse flag decides; elsewhere the level's flag does.
        if (pivot.getSeqNo() == levelNo && reportRow != null && pivot.isSingleRow() == false) {
            if (reportRow.isReverseDisplayedSign()) {
                rev = -1;
            }
        } else {
            if (reportLevel.isReverseDisplayedSign()) {
                rev = -1;
            }
        }

        // Rows below a multi-row pivot also reverse when their pivot row does, in addition to
        // their own level's flag.
        if (levelNo > pivot.getSeqNo() && pivot.isSingleRow() == false && reportRow != null) {
            if (reportRow.isReverseDisplayedSign()) {
                rev = -1;
            }
        }

        // Calculated vertical percentages are never reversed by level or row flags, though the
        // rules below can still reverse them.
        if (reportColumn.isCalculatedColumn() && reportColumn.isVerticalPercentage()) {
            rev = 1;
        }

        // An action-2 rule reverses the sign whatever the flags say.
        ReportCell reportCell = isCellException(columnNo, rowNo, 2, val, true);
        if (reportCell != null) {
            rev = -1;
        }
        formatter.setReversed(rev == -1);

        if (val < 0) {
            // An action-10 rule reverses only negative values.
            reportCell = isCellException(columnNo, rowNo, 10, val, true);
            if (reportCell != null) {
                rev = -1;
            }
            formatter.setReversed(rev == -1);
        }

        reportCell = isCellException(columnNo, rowNo, 4, val, true);
        if (reportCell != null) {
            formatter.setFontAndColor(reportCell.getFontAndColor().cloneFontAndColor());
        }

        final boolean hideOverscore = isCellException(columnNo, rowNo, 13, val, true) != null;
        final boolean hideUnderscore = isCellException(columnNo, rowNo, 14, val, true) != null;

        switch (reportDataRow.getRowType()) {
            case 1:
            case 2:
            case 6:

                // Only multi-row pivot cells of row types 1 and 2 take the row's borders, with
                // action-13 and action-14 rules hiding top and bottom.
                if (pivot.getSeqNo() == levelNo && reportRow != null && pivot.isSingleRow() == false && (reportRow.getRowType() == 2 || reportRow.getRowType() == 1)) {
                    formatter.setTopBorder(reportRow.isOverscore() && hideOverscore == false);
                    formatter.setBottomBorder(reportRow.isUnderscore() && hideUnderscore == false);
                    formatter.setBottomBorderDouble(reportRow.isUnderscore() && reportRow.isDoubleUnderscore() && hideUnderscore == false);
                }

                break;

            case 7:
            case 8:
                // Data rows of types 7 and 8 are framed top and bottom.
                formatter.setBottomBorder(true);
                formatter.setTopBorder(true);
                break;

        }
        boolean supressZeros = true;

        final boolean cellShowZeros = isCellException(columnNo, rowNo, 11, val, true) != null;
        final boolean cellShowZeroAsDash = isCellException(columnNo, rowNo, 12, val, true) != null;

        // Zeros show when the level displays zeros or an action-11 or action-12 rule matches,
        // except on data rows of types 4 and 5, which hide them anyway.
        if (reportLevel.isDisplayZeros() || cellShowZeros || cellShowZeroAsDash) {
            if (reportDataRow.getRowType() != 4 && reportDataRow.getRowType() != 5) {
                supressZeros = false;
            }
        }

        if (val == 0 && supressZeros) {
            return;
        }

        // Expanded rows with children leave their values to the children.
        if (reportDataRow.isExpanded() && reportDataRow.getChildCount() > 0) {
            return;
        }

        // An action-1 rule hides the value.
        reportCell = isCellException(columnNo, rowNo, 1, val, true);
        if (reportCell != null) {
            return;
        }
        // Expanded rows with line items show their value in a dimmed color.
        if (reportDataRow.isExpanded() && reportDataRow.getLineItemCount() > 0) {
            Color parentRowColor = Color.lightGray;
            if (isPrinting()) {
                parentRowColor = Color.darkGray;
            }
            formatter.getFontAndColor().setTextColor(parentRowColor);
            ReportLevel lineItemReportLevel = getReportDefinition().getReportLevel(levelNo + 1);
            // Hidden only when the value equals the line-item sum and the next level adds
            // automatic totals.
            if (val == reportDataRow.getLineItemValuesAt(columnNo) && lineItemReportLevel != null && lineItemReportLevel.isAutoTotal()) {
                // the line items already show this total; in Excel the value stays but is made invisible
                if (isToExcel()) {
                    formatter.getFontAndColor().setTextColor(formatter.getFontAndColor().getBackgroundColor());
                } else {
                    return;
                }
            }
        }

        // Status rules are checked up, neutral, down, so a later match wins; if action-5 and
        // action-6 rules both match, the status is 2.
        ReportCell up = isCellException(columnNo, rowNo, 5, val, true);
        if (up != null) {
            formatter.setStatus(0);
        }

        ReportCell neutral = isCellException(columnNo, rowNo, 7, val, true);
        if (neutral != null) {
            formatter.setStatus(1);
        }

        ReportCell down = isCellException(columnNo, rowNo, 6, val, true);
        if (down != null) {
            formatter.setStatus(2);
        }

        // Skipping zero avoids producing negative zero, which a double gets from 0 times -1.
        if (val != 0) {
            val = val * rev;
        }

        String currencySign = getCurrencySymbol(columnNo, levelNo, rowNo, isFirstDataRow(reportDataRow));

        boolean negInBrackets = getReportDefinition().getReportControl().isNegativesAsBrackets();

        // Percentage values are divided by 100 before CurrencyFormat formats them with the "%"
        // symbol. Example: 12.5 becomes 0.125.
        if (currencySign.equals(getLocalName("%"))) {
            val /= 100d;
        }

        // "%f" leaves the value unscaled and shows no symbol.
        if (currencySign.equals(getLocalName("%f"))) {
            currencySign = "";
        }

        final CurrencyFormat cf = new CurrencyFormat(decimals, currencySign, negInBrackets);
        String text = cf.format(val);


        formatter.setText(text);

        // A zero under an action-12 rule shows a dash, keeping the currency symbol when there is
        // one.
        if (val == 0 && cellShowZeroAsDash == true) {
            if (currencySign.equals("%")) {
                formatter.setText(" -  %");
            } else {
                formatter.setText(currencySign + " - ");
            }
        }

        formatter.setHorizontalAlignment(4);
        // Values that are not negative get the width of ")" as right padding, so their digits line
        // up with bracketed negatives.
        if (negInBrackets && val >= 0 && doNotLineUpNegInBracked == false) {
            formatter.setExtraPaddingOnRight(CommonUtilities.getDisplayWidthForString(")", formatter.getFontAndColor().getFont()));
        }

        // With format reversal on, a reversed cell stores its unreversed value and relies on the
        // swapped Excel format to show it reversed. Example: 50 reversed displays as -50 but is
        // stored as 50.
        formatter.setValue((formatter.isReversed() && isFormatReversal() ? -val : val));

        String excelFormat = cf.getFormatString();
        if (negInBrackets && doNotLineUpNegInBracked == false) {
            // Excel's "_)" reserves the width of ")" in every section but the last. Example:
            // "0;(0)" would become "0_);(0)".
            excelFormat = excelFormat.replace(";", "_);");
        }

        // Adds a zero section; in Excel "_" followed by a character leaves space the width of that
        // character, so the dash stays aligned.
        if (cellShowZeroAsDash) {
            if (currencySign == null || currencySign.trim().length() == 0) {
                excelFormat += ";-__";
            } else {
                if (currencySign.equals("%")) {
                    excelFormat += ";-_%";
                } else {
                    excelFormat += ";" + currencySign + " -__";
                }
            }
        }


        // a reversed cell swaps the positive and negative sections of the Excel format
        if (formatter.isReversed() && isFormatReversal()) {
            // Swaps the first two sections so a value stored with its unreversed sign is drawn
            // with the other section. Example: "A;B" becomes "B;A;A", where the appended "A" keeps
            // zeros in the original positive style; "A;B;C" becomes "B;A;C".
            String[] fc = excelFormat.split(";");
            if (fc != null) {
                if (fc.length >= 2) {
                    String pos = fc[0];
                    String neg = fc[1];
                    fc[0] = neg;
                    fc[1] = pos;
                    excelFormat = "";
                    for (int i = 0; i < fc.length; i++) {
                        if (i != 0) {
                            excelFormat += ";";
                        }
                        excelFormat += fc[i];

                    }
                    if (fc.length == 2) {
                        excelFormat += ";" + pos;
                    }
                }
            }
        }

        formatter.setNumericFormatStringForExcel(excelFormat, formatter.isReversed() && isFormatReversal());

    }

    /**
     * Shows the column's text, passed through the class column's mask when one is set and the text
     * is not blank; if the mask cannot be built or applied, the unmasked text is kept. Non-blank
     * text counts as an existing value for conditions 5 and 6. An action-4 rule restyles the cell
     * and an action-1 rule empties it.
     */
    private void formatTextCell(ReportDataRow reportDataRow, ReportCellFormatter formatter, ReportColumn reportColumn, ReportRow reportRow) {
        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return;
        }

        final int levelNo = reportDataRow.getReportLevelNo();
        ReportLevel reportLevel = getReportDefinition().getReportLevel(levelNo);
        if (reportLevel == null) {
            return;
        }

        final int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());
        final int columnNo = reportColumn.getSeqNo();


        String text = reportDataRow.getTextAt(reportColumn.getSeqNo());
        ReportCell cell;
        if (reportColumn.getEffectiveClassColumn().getTextMask().length() > 0 && text.trim().length() > 0) {
            String mask = reportColumn.getEffectiveClassColumn().getTextMask().trim();
            try {
                MaskFormatter mf = new MaskFormatter(mask);
                text = mf.valueToString(text);
            } catch (Exception ex) {
            }
        }

        cell = isCellException(columnNo, rowNo, 4, 0d, (text != null && text.trim().length() > 0));
        if (cell != null) {
            formatter.setFontAndColor(cell.getFontAndColor().cloneFontAndColor());
        }

        formatter.setText(text);

        cell = isCellException(columnNo, rowNo, 1, 0d, (text != null && text.trim().length() > 0));
        if (cell != null) {
            formatter.setText("");
        }

    }

    /**
     * Blank columns get only action-4 styling, tested as a missing value, and a single space as
     * text.
     */
    private void formatBlankCell(ReportDataRow reportDataRow, ReportCellFormatter formatter, ReportColumn reportColumn, ReportRow reportRow) {
        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return;
        }

        final int levelNo = reportDataRow.getReportLevelNo();
        ReportLevel reportLevel = getReportDefinition().getReportLevel(levelNo);
        if (reportLevel == null) {
            return;
        }

        final int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());
        final int columnNo = reportColumn.getSeqNo();

        ReportCell cell;

        cell = isCellException(columnNo, rowNo, 4, 0d, false);
        if (cell != null) {
            formatter.setFontAndColor(cell.getFontAndColor().cloneFontAndColor());
        }

        formatter.setText(" ");
    }

    /**
     * Shows the date in the translator's medium style only on data rows of types 2 and 3; other
     * rows get empty text. The value rules then apply as for text cells, with a shown date
     * counting as an existing value.
     */
    private void formatDateCell(ReportDataRow reportDataRow, ReportCellFormatter formatter, ReportColumn reportColumn, ReportRow reportRow) {
        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return;
        }

        final int levelNo = reportDataRow.getReportLevelNo();
        ReportLevel reportLevel = getReportDefinition().getReportLevel(levelNo);
        if (reportLevel == null) {
            return;
        }

        final int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());
        final int columnNo = reportColumn.getSeqNo();

        Date date = reportDataRow.getDateAt(columnNo);
        ReportCell cell;
        String text = "";
        if (date != null && (reportDataRow.getRowType() == 2 || reportDataRow.getRowType() == 3)) {
            text = DateFormat.getDateInstance(DateFormat.MEDIUM, translator.getLocale()).format(date);
        }

        cell = isCellException(columnNo, rowNo, 4, 0d, (text != null && text.trim().length() > 0));
        if (cell != null) {
            formatter.setFontAndColor(cell.getFontAndColor().cloneFontAndColor());
        }

        formatter.setText(text);

        cell = isCellException(columnNo, rowNo, 1, 0d, (text != null && text.trim().length() > 0));
        if (cell != null) {
            formatter.setText("");
        }

    }

    /**
     * A true value counts as existing for action-4 styling; an action-1 rule forces it false. Only
     * true values on data rows of types 2 and 3 show, as a type-1 cell with the translated "true"
     * as text.
     */
    private void formatBooleanCell(ReportDataRow reportDataRow, ReportCellFormatter formatter, ReportColumn reportColumn, ReportRow reportRow) {
        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return;
        }

        final int levelNo = reportDataRow.getReportLevelNo();
        ReportLevel reportLevel = getReportDefinition().getReportLevel(levelNo);
        if (reportLevel == null) {
            return;
        }

        final int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());
        final int columnNo = reportColumn.getSeqNo();

        boolean b = reportDataRow.getBooleanAt(columnNo);
        ReportCell cell;

        cell = isCellException(columnNo, rowNo, 4, 0d, b);
        if (cell != null) {
            formatter.setFontAndColor(cell.getFontAndColor().cloneFontAndColor());
        }

        cell = isCellException(columnNo, rowNo, 1, 0d, false);
        if (cell != null) {
            b = false;
        }

        if (b && (reportDataRow.getRowType() == 2 || reportDataRow.getRowType() == 3)) {
            formatter.setBool(b);
            formatter.setText(getLocalName("true"));
            formatter.setType(1);
        }
    }

    /**
     * Formats one header cell with the column's header font and one of its header rows; header
     * alignments 0, 2 and 4 are copied and others leave the formatter's default. Horizontal grid
     * lines are suppressed for headers.
     */
    public ReportCellFormatter formatColumnHeaderCell(int columnIndex, int headerRowIndex) {
        ReportCellFormatter formatter = new ReportCellFormatter();
        formatter.setPrinting(isPrinting());

        final FontAndColor fc = getColumnHeaderFontAndColor(columnIndex);
        formatter.setFontAndColor(fc);

        ReportColumn reportColumn = getReportColumn(columnIndex);
        if (reportColumn == null) {
            return formatter;
        }
        switch (reportColumn.getHeaderAlignment()) {
            case 0:
                formatter.setHorizontalAlignment(0);
                break;
            case 2:
                formatter.setHorizontalAlignment(2);
                break;
            case 4:
                formatter.setHorizontalAlignment(4);
                break;

        }
        formatter.setText(reportColumn.getColumnHeader(headerRowIndex).getDescription(translator));
        formatter.setSuppressHorizontalGrid(true);
        boolean negInBrackets = getReportDefinition().getReportControl().isNegativesAsBrackets();
        // Headers aligned 4 get the same ")" padding as numeric cells, so header text lines up
        // with the numbers below.
        if (negInBrackets && doNotLineUpNegInBracked == false && formatter.getHorizontalAlignment() == 4) {
            formatter.setExtraPaddingOnRight(CommonUtilities.getDisplayWidthForString(")", formatter.getFontAndColor().getFont()));
        }

        return formatter;
    }

    /**
     * Maps the add-in data type codes 0 to 4 to Java classes; any other code is treated as Double.
     */
    private Class getClassForAddInColumn(ReportColumn reportColumn) {
        final ClassColumn classColumn = reportColumn.getEffectiveClassColumn();

        switch (classColumn.getAddinDataType()) {
            case 0:
                return Double.class;

            case 1:
                return String.class;

            case 2:
                return Date.class;

            case 3:
                return Boolean.class;

            case 4:
                return ElementItem.class;

        }

        return Double.class;
    }

    /**
     * True when any rule in the definition uses action 0, the action isRowHidden tests.
     */
    public boolean isHiddenRowCellException() {
        return isCellExceptionAction(0);
    }

    /**
     * True when any rule in the definition uses action 15, the action isRowDropped tests.
     */
    public boolean isDroppedRowCellException() {
        return isCellExceptionAction(15);
    }

    /**
     * True when a multi-row pivot has a row of height 0 or another level has height 0.
     */
    public boolean isHiddenRowHeights() {
        for (ReportLevel reportLevel : getReportDefinition().getReportLevels()) {
            if (reportLevel.isPivot() && reportLevel.isSingleRow() == false && reportLevel.getRows().isEmpty() == false) {

                for (ReportRow reportRow : reportLevel.getRows()) {
                    if (reportRow.getRowHeight() == 0) {
                        return true;
                    }
                }
            } else {
                if (reportLevel.getLevelHeight() == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first rule for this column, row and action, wildcard rules included, whose
     * condition holds, or null. Conditions 0 to 8 mean: always, equal, not equal, greater, less,
     * value exists, value missing, greater or equal, less or equal; unknown conditions never
     * match. Example: condition 3 with value 100 matches 150 but not 100.
     */
    private ReportCell isCellException(int columnIndex, int rowIndex, int action, double value, boolean valueExists) {
        List<ReportCell> cells = getReportCells(columnIndex, rowIndex, -1, action, false);

        if (cells.isEmpty()) {
            return null;
        }

        for (ReportCell cell : cells) {
            switch (cell.getCondition()) {
                case 0:
                    return cell;

                case 1:
                    // Exact double comparison, which is why callers round values to the displayed
                    // decimals first.
                    if (cell.getValue() == value) {
                        return cell;
                    }
                    break;

                case 2:
                    if (cell.getValue() != value) {
                        return cell;
                    }
                    break;

                case 3:
                    if (value > cell.getValue()) {
                        return cell;
                    }
                    break;

                case 4:
                    if (value < cell.getValue()) {
                        return cell;
                    }
                    break;

                case 5:
                    if (valueExists) {
                        return cell;
                    }
                    break;

                case 6:
                    if (!valueExists) {
                        return cell;
                    }
                    break;

                case 7:
                    if (value >= cell.getValue()) {
                        return cell;
                    }
                    break;

                case 8:
                    if (value <= cell.getValue()) {
                        return cell;
                    }
                    break;

            }

        }
        return null;

    }

    public boolean isRowHidden(ReportDataRow reportDataRow) {
        return isRowHiddenOrDropped(reportDataRow, false);
    }

    public boolean isRowDropped(ReportDataRow reportDataRow) {
        return isRowHiddenOrDropped(reportDataRow, true);
    }

    /**
     * A row is hidden or dropped when any column's value matches an action-0 or action-15 rule.
     * Only data rows of types 1, 2, 3 and 6 are tested. Numbers are rounded before comparing;
     * text, element items and dates count as existing when present, and booleans when true, with 0
     * as their value.
     */
    private boolean isRowHiddenOrDropped(ReportDataRow reportDataRow, boolean dropped) {
        ReportLevel pivot = getReportDefinition().getPivotLevel();

        if (pivot == null) {
            return false;
        }

        final int levelNo = reportDataRow.getReportLevelNo();
        final int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());

        if (reportDataRow.getRowType() == 2 || reportDataRow.getRowType() == 3
                || reportDataRow.getRowType() == 1 || reportDataRow.getRowType() == 6) {
            for (ReportColumn reportColumn : getReportDefinition().getReportColumns()) {
                double value = 0;
                boolean exists = true;
                final Class cl = getColumnClass(reportColumn);
                if (cl.equals(Double.class)) {
                    int decimals = getNoDecimalsForCell(reportDataRow.getRowElementItem(getReportDefinition()), reportColumn.getSeqNo(), levelNo, rowNo);
                    value = reportDataRow.getValueAt(reportColumn.getSeqNo());
                    value = CommonUtilities.round(value, decimals);
                    exists = true;
                } else {
                    if (cl.equals(String.class) || cl.equals(ElementItem.class)) {
                        value = 0;
                        String s = reportDataRow.getTextAt(reportColumn.getSeqNo());
                        exists = s != null && s.trim().length() > 0;
                    } else {
                        if (cl.equals(Date.class)) {
                            value = 0;
                            Date d = reportDataRow.getDateAt(reportColumn.getSeqNo());
                            exists = d != null;
                        } else {
                            if (cl.equals(Boolean.class)) {
                                value = 0;
                                exists = reportDataRow.getBooleanAt(reportColumn.getSeqNo());
                            } else {
                                // Columns whose class fits none of these checks are not tested.
                                continue;
                            }
                        }
                    }
                }

                int exc = (dropped ? 15 : 0);
                ReportCell cell = isCellException(reportColumn.getSeqNo(), rowNo, exc, value, exists);
                if (cell != null) {
                    return true;
                }

            }
        }

        return false;

    }

    /**
     * Returns the pixel height of a data row: 20 when the pivot or level is unknown, otherwise the
     * level's height or, on a multi-row pivot, the row's height, at least 1. Heights of 1 or less
     * are returned unchanged; larger ones grow to fit wrapped text in text columns and line-row
     * titles.
     */
    public int getRowHeight(ReportDataRow reportDataRow) {

        ReportLevel pivot = getReportDefinition().getPivotLevel();
        if (pivot == null) {
            return 20;
        }

        final int levelNo = reportDataRow.getReportLevelNo();
        ReportLevel reportLevel = getReportDefinition().getReportLevel(levelNo);
        if (reportLevel == null) {
            return 20;
        }

        final int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());
        ReportRow reportRow = getReportRow(rowNo);

        // Height 0 becomes 1 here, so such rows are not measured at all.
        int reqRowHeight = Math.max(reportLevel.getLevelHeight(), 1);
        if (reportLevel.isPivot() && pivot.isSingleRow() == false && pivot.getRows().size() > 0 && reportRow != null) {
            reqRowHeight = Math.max(reportRow.getRowHeight(), 1);
        }

        if (reqRowHeight <= 1) {
            return reqRowHeight;
        }

        // grow the row so that wrapped text fits
        for (ReportColumn reportColumn : getReportDefinition().getReportColumns()) {
            if (reportColumn.getColumnType() != 1 && reportColumn.isTitleColumn() == false && reportColumn.isElementRelColumn() == false && reportColumn.isTreeRelColumn() == false) {
                continue;
            }

            if (reportColumn.isTextColumn() || (reportColumn.isTitleColumn() && reportDataRow.getRowType() == 3)) {
                ReportCellFormatter formatter = formatCellForViewer(reportDataRow, reportColumn.getSeqNo());
                // Only type 3 cells wrap, and columns of width 0 are not measured.
                if (formatter.getType() == 3 && reportColumn.getColumnWidth() != 0) {
                    final Font font = formatter.getFontAndColor().getFont();
                    // Usable width leaves out the cell's indent and 10 units of margin, with at
                    // least 10. Example: width 200 and no indent leaves 190.
                    int width = reportColumn.getColumnWidth() - formatter.getWidthAt(0) - 10;
                    if (width < 10) {
                        width = 10;
                    }

                    final String text = formatter.getText();

                    int textHeight = textRequestHeight(text, width, font);
                    // Text at least 10% taller than the set height gets 8 extra units. Example: 45
                    // against a set height of 20 reaches 22, so the row becomes 53.
                    if (textHeight >= reqRowHeight * 1.1) {
                        textHeight += 8;
                    }
                    reqRowHeight = Math.max(textHeight, reqRowHeight);

                }
            }
        }

        return reqRowHeight;

    }

    /**
     * Measures how tall the text wraps at the given width and font with the shared text area,
     * capping the result at 200; blank or null text needs 0.
     */
    private int textRequestHeight(String text, int width, Font font) {

        if (text == null || text.trim().length() == 0) {
            return 0;
        }

        measureArea.setText(text);
        measureArea.setFont(font);

        int reqRowHeight, maxRowHeight;
        // The 200 height matches the cap, so the measurement is taken in an area as tall as the
        // largest height returned.
        measureArea.setSize(new Dimension(width, 200));
        measureArea.setMaximumSize(new Dimension(width, 200));
        reqRowHeight = CommonUtilities.getTextHeight(measureArea);
        maxRowHeight = 200;
        if (reqRowHeight > maxRowHeight) {
            reqRowHeight = maxRowHeight;
        }

        return reqRowHeight;

    }

    public boolean isPrinting() {
        return printing;
    }

    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    public boolean isToExcel() {
        return toExcel;
    }

    public void setToExcel(boolean toExcel) {
        this.toExcel = toExcel;
    }

    /**
     * Reads the flag fixed in the constructor; no setter exists for it.
     */
    public boolean isFormatReversal() {
        return formatReversal;
    }
}
