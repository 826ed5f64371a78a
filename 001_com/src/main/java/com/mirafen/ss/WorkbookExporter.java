package com.mirafen.ss;

import app.hyperlink.Hyperlink;

import com.mirafen.CellException;
import com.mirafen.GRChart;
import com.mirafen.GRObject;
import com.mirafen.drawing.CommentShape;
import com.mirafen.drawing.PictureShape;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.BorderStyle;
import com.mirafen.paint.EmptyValue;
import com.mirafen.paint.Font;
import com.mirafen.paint.FontRuns;
import com.mirafen.paint.Palette;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ValueFormat;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ooxml.PartSource;

/**
 * Writes a book as an Open XML (xlsx) package: the workbook with its sheets and names, each
 * worksheet's cells, rows, columns, protection, merged cells, conditional formats, data
 * validations, hyperlinks, panes and print settings, the pictures and charts of its drawing and
 * its cell notes, the shared strings and the styles of the cells. The counterpart of
 * WorkbookImporter, which reads such packages back.
 */
public class WorkbookExporter
{
    private static final String NS_MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String NS_REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String NS_PKG_REL = "http://schemas.openxmlformats.org/package/2006/relationships";
    private static final String NS_DRAWING = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";
    private static final String NS_A = "http://schemas.openxmlformats.org/drawingml/2006/main";
    private static final String NS_CHART = "http://schemas.openxmlformats.org/drawingml/2006/chart";
    private static final String REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

    /** Fill pattern names by pattern number (as WorkbookImporter reads them). */
    private static final String[] PATTERNS = {"none", "solid", "mediumGray", "darkGray", "lightGray", "darkHorizontal",
        "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal", "lightVertical",
        "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625"};
    /** Border style names by style number. */
    private static final String[] BORDERS = {"none", "thin", "medium", "dashed", "dotted", "thick", "double", "hair",
        "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot"};
    private static final String[] HALIGN = {"general", "left", "center", "right", "fill", "justify",
        "centerContinuous", "distributed"};
    private static final String[] VALIGN = {"top", "center", "bottom", "justify", "distributed"};
    private static final String[] ERRORS = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};
    /** The names Excel keeps for itself, written with the _xlnm. prefix. */
    private static final String[] BUILTIN_NAMES = {"Print_Area", "Print_Titles", "_FilterDatabase", "Consolidate_Area",
        "Criteria", "Extract", "Sheet_Title"};

    private final PartSource m_partSource;
    private final BookModelImpl api;
    private Book book;
    private LocaleSettings formulaLocale;
    private LocaleSettings formatLocale;

    private final ArrayList m_sharedStrings = new ArrayList();
    private final HashMap m_stringIndex = new HashMap();
    private int m_stringRefs;
    private final ArrayList m_fonts = new ArrayList();
    private final ArrayList m_fills = new ArrayList();
    private final ArrayList m_borders = new ArrayList();
    private final ArrayList m_cellXfs = new ArrayList();
    private final ArrayList m_dxfs = new ArrayList();
    private int m_cfPriority;
    private final HashMap m_numFmts = new HashMap();
    private final StringBuilder m_numFmtXml = new StringBuilder();
    private final HashMap m_formatIndex = new HashMap();
    private final ArrayList m_contentTypes = new ArrayList();
    private int m_drawingCount;
    private int m_imageCount;
    private int m_chartCount;
    private int m_commentCount;

    public WorkbookExporter(PartSource source, BookModelImpl api)
    {
        this.m_partSource = source;
        this.api = api;
    }

    public void write() throws IOException, CellException
    {
        book = api.bookImpl();
        formulaLocale = book.getGroup().getBasicLocaleInfo(1073741828);
        formatLocale = book.getGroup().getBasicLocaleInfo(1073741825);

        // fill 0 and 1 are reserved (none, gray125); font 0 and xf 0 are the book's defaults
        m_fills.add("<fill><patternFill patternType=\"none\"/></fill>");
        m_fills.add("<fill><patternFill patternType=\"gray125\"/></fill>");
        m_borders.add("<border><left/><right/><top/><bottom/><diagonal/></border>");
        m_fonts.add(fontXml(book.getDefaultFont(), "font"));
        m_cellXfs.add("<xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/>");

        int sheetCount = book.getSheetCount();
        int activeSheet = api.getSheet();
        StringBuilder sheets = new StringBuilder();
        StringBuilder workbookRels = new StringBuilder();
        for (int i = 0; i < sheetCount; i++)
        {
            Sheet sheet = book.getSheetImpl(i);
            api.setSheet(i);
            String part = "xl/worksheets/sheet" + (i + 1) + ".xml";
            writeSheet(sheet, part, i == activeSheet);
            m_contentTypes.add(override("/" + part, "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"));
            sheets.append("<sheet name=\"").append(esc(sheet.getName())).append("\" sheetId=\"").append(i + 1).append('"');
            if (sheet.getHiddenState() == 1)
                sheets.append(" state=\"hidden\"");
            else if (sheet.getHiddenState() == 2)
                sheets.append(" state=\"veryHidden\"");
            sheets.append(" r:id=\"rId").append(i + 1).append("\"/>");
            workbookRels.append(relationship("rId" + (i + 1), "worksheet", "worksheets/sheet" + (i + 1) + ".xml"));
        }
        api.setSheet(activeSheet);

        int rel = sheetCount;
        workbookRels.append(relationship("rId" + (++rel), "styles", "styles.xml"));
        workbookRels.append(relationship("rId" + (++rel), "sharedStrings", "sharedStrings.xml"));

        StringBuilder workbook = new StringBuilder(xmlHeader());
        workbook.append("<workbook xmlns=\"").append(NS_MAIN).append("\" xmlns:r=\"").append(NS_REL).append("\">");
        workbook.append("<workbookPr/><bookViews><workbookView activeTab=\"").append(activeSheet).append("\"/></bookViews>");
        workbook.append("<sheets>").append(sheets).append("</sheets>");
        writeDefinedNames(workbook);
        workbook.append("</workbook>");
        put("xl/workbook.xml", workbook.toString());
        put("xl/_rels/workbook.xml.rels", relationships(workbookRels));

        writeStyles();
        writeSharedStrings();

        put("_rels/.rels", relationships(new StringBuilder(relationship("rId1", "officeDocument", "xl/workbook.xml"))));
        writeContentTypes();
    }

    // ------------------------------------------------------------------------------ workbook

    private void writeDefinedNames(StringBuilder out)
    {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < book.getDefinedNameCount(); i++)
        {
            DefinedName name = book.getDefinedName(i);
            if (name == null || name.getName() == null)
                continue;
            String text = name.getFormula(book, 0, 0, formulaLocale);
            if (text == null)
                continue;
            if (text.startsWith("="))
                text = text.substring(1);
            String nameText = name.getName();
            Sheet scope = name.getSheet();
            for (int b = 0; b < BUILTIN_NAMES.length; b++)
            {
                if (BUILTIN_NAMES[b].equalsIgnoreCase(nameText))
                {
                    nameText = "_xlnm." + BUILTIN_NAMES[b];
                    // a built-in name belongs to a sheet: the one its reference names
                    int bang = text.indexOf('!');
                    if (scope == null && bang > 0)
                        scope = book.findSheet(text.substring(0, bang).replaceAll("^'|'$", "").replace("''", "'"));
                }
            }
            names.append("<definedName name=\"").append(esc(nameText)).append('"');
            if (scope != null)
                names.append(" localSheetId=\"").append(scope.getSheetNumber()).append('"');
            if (name.isHidden())
                names.append(" hidden=\"1\"");
            names.append('>').append(esc(text)).append("</definedName>");
        }
        if (names.length() > 0)
            out.append("<definedNames>").append(names).append("</definedNames>");
    }

    // ------------------------------------------------------------------------------ worksheets

    private void writeSheet(Sheet sheet, String part, boolean active) throws IOException, CellException
    {
        StringBuilder out = new StringBuilder(xmlHeader());
        StringBuilder rels = new StringBuilder();
        int relCount = 0;
        out.append("<worksheet xmlns=\"").append(NS_MAIN).append("\" xmlns:r=\"").append(NS_REL).append("\">");

        int lastRow = sheet.getLastRow();
        int lastCol = sheet.getLastCol();
        out.append("<dimension ref=\"").append(lastRow < 0 ? "A1" : "A1:" + cellRef(lastRow, Math.max(lastCol, 0))).append("\"/>");

        writeSheetView(out, active);
        out.append("<sheetFormatPr defaultRowHeight=\"").append(number(sheet.getDefaultRowHeight() / 20.0)).append("\"");
        out.append(" defaultColWidth=\"").append(number(sheet.getDefaultColWidth() / 256.0)).append("\"/>");
        writeCols(sheet, out);

        out.append("<sheetData>");
        for (int row = 0; row <= lastRow; row++)
            writeRow(sheet, row, out);
        out.append("</sheetData>");
        if (sheet.isProtected())
        {
            out.append("<sheetProtection");
            if (sheet.passwordHash != 0)
                out.append(" password=\"").append(Integer.toHexString(sheet.passwordHash & 0xFFFF).toUpperCase()).append('"');
            out.append(" sheet=\"1\" objects=\"1\" scenarios=\"1\"/>");
        }

        List merged = sheet.getMergedCells();
        if (merged != null && merged.size() > 0)
        {
            out.append("<mergeCells count=\"").append(merged.size()).append("\">");
            for (int i = 0; i < merged.size(); i++)
                out.append("<mergeCell ref=\"").append(areaRef((TAreaConst) merged.get(i))).append("\"/>");
            out.append("</mergeCells>");
        }

        writeConditionalFormats(sheet, out);

        writeValidations(sheet, out);

        if (sheet.getHyperlinkCount() > 0)
        {
            out.append("<hyperlinks>");
            for (int i = 0; i < sheet.getHyperlinkCount(); i++)
            {
                Hyperlink link = sheet.getHyperlink(i);
                TAreaConst bounds = link.getBounds();
                if (bounds == null || link.getLinkString() == null)
                    continue;
                out.append("<hyperlink ref=\"").append(areaRef(bounds)).append('"');
                if (link.getType() == 0)
                    out.append(" location=\"").append(esc(link.getLinkString())).append('"');
                else
                {
                    String target = link.getLinkString();
                    if (link.getType() == 3)
                        target = "file:///" + target;
                    out.append(" r:id=\"rId").append(++relCount).append('"');
                    rels.append("<Relationship Id=\"rId").append(relCount).append("\" Type=\"").append(REL_TYPE)
                        .append("hyperlink\" Target=\"").append(esc(target.replaceAll(" ", "%20"))).append("\" TargetMode=\"External\"/>");
                }
                out.append(" tooltip=\"").append(esc(link.getToolTipText())).append("\"/>");
            }
            out.append("</hyperlinks>");
        }

        writePrintSettings(sheet.getPrintInfo(), out);

        String drawing = writeDrawing(sheet);
        if (drawing != null)
        {
            out.append("<drawing r:id=\"rId").append(++relCount).append("\"/>");
            rels.append(relationship("rId" + relCount, "drawing", "../drawings/" + drawing));
        }
        String comments = writeComments(sheet);
        if (comments != null)
        {
            out.append("<legacyDrawing r:id=\"rId").append(++relCount).append("\"/>");
            rels.append(relationship("rId" + relCount, "vmlDrawing", "../drawings/vmlDrawing" + comments + ".vml"));
            rels.append(relationship("rId" + (++relCount), "comments", "../comments" + comments + ".xml"));
        }
        out.append("</worksheet>");
        put(part, out.toString());
        if (rels.length() > 0)
            put(WorkbookImporter.GetCorrespondingRelations(part), relationships(rels));
    }

    private void writeSheetView(StringBuilder out, boolean active)
    {
        SheetViewInfo view = api.getSheetViewInfo();
        out.append("<sheetViews><sheetView workbookViewId=\"0\"");
        if (active)
            out.append(" tabSelected=\"1\"");
        out.append('>');
        if (view != null && view.isFrozenPanes() && (view.getFrozenRow() > 0 || view.getFrozenCol() > 0))
        {
            int rows = view.getFrozenRow();
            int cols = view.getFrozenCol();
            out.append("<pane");
            if (cols > 0)
                out.append(" xSplit=\"").append(cols).append('"');
            if (rows > 0)
                out.append(" ySplit=\"").append(rows).append('"');
            out.append(" topLeftCell=\"").append(cellRef(rows, cols)).append("\" activePane=\"")
                .append(rows > 0 && cols > 0 ? "bottomRight" : rows > 0 ? "bottomLeft" : "topRight")
                .append("\" state=\"frozen\"/>");
        }
        out.append("</sheetView></sheetViews>");
    }

    private void writeCols(Sheet sheet, StringBuilder out) throws CellException
    {
        StringBuilder cols = new StringBuilder();
        int defaultWidth = sheet.getDefaultColWidth();
        for (RowColInfo info = sheet.m_colInfo.getFirst(); info != null; info = info.getNext())
        {
            boolean custom = info.getSize() != defaultWidth;
            if (!custom && !info.isHidden() && info.getOutlineLevel() == 0)
                continue;
            int last = Math.min(info.getLastRC(), Sheet.MAX_COL);
            cols.append("<col min=\"").append(info.getFirstRC() + 1).append("\" max=\"").append(last + 1)
                .append("\" width=\"").append(number(info.getSize() / 256.0)).append('"');
            if (custom)
                cols.append(" customWidth=\"1\"");
            if (info.isHidden())
                cols.append(" hidden=\"1\"");
            if (info.getOutlineLevel() != 0)
                cols.append(" outlineLevel=\"").append(info.getOutlineLevel()).append('"');
            if (info.isCollapsed())
                cols.append(" collapsed=\"1\"");
            cols.append("/>");
        }
        if (cols.length() > 0)
            out.append("<cols>").append(cols).append("</cols>");
    }

    private void writeRow(Sheet sheet, int row, StringBuilder out) throws CellException
    {
        CellArray cells = sheet.getRow(row);
        RowColInfo info = sheet.m_rowInfo.getInfo(row);
        boolean customHeight = !info.isAutoSize() && info.getSize() != sheet.getDefaultRowHeight();
        boolean hasCells = false;
        if (cells != null)
        {
            for (int col = 0; col < cells.getSize() && !hasCells; col++)
                hasCells = cells.getCell(col) != null;
        }
        if (!hasCells && !customHeight && !info.isHidden() && info.getOutlineLevel() == 0)
            return;

        out.append("<row r=\"").append(row + 1).append('"');
        if (customHeight || info.isHidden())
            out.append(" ht=\"").append(number(info.getSize() / 20.0)).append("\" customHeight=\"1\"");
        if (info.isHidden())
            out.append(" hidden=\"1\"");
        if (info.getOutlineLevel() != 0)
            out.append(" outlineLevel=\"").append(info.getOutlineLevel()).append('"');
        out.append('>');
        for (int col = 0; cells != null && col < cells.getSize(); col++)
        {
            Cell cell = cells.getCell(col);
            if (cell != null)
                writeCell(sheet, cell, row, col, out);
        }
        out.append("</row>");
    }

    private void writeCell(Sheet sheet, Cell cell, int row, int col, StringBuilder out)
    {
        out.append("<c r=\"").append(cellRef(row, col)).append('"');
        int style = styleIndex(cell.getFormat());
        if (style != 0)
            out.append(" s=\"").append(style).append('"');

        String formula = null;
        if (cell.isFormula() && cell.getFormula() != null)
        {
            CharBuffer text = book.getCalcEngine().unparse(cell.getFormula(), book, sheet, row, col, formulaLocale);
            formula = text == null ? null : text.toString();
            if (formula != null && formula.startsWith("="))
                formula = formula.substring(1);
        }

        String type = null;
        String value = null;
        if (cell.isNumber())
            value = number(cell.getNumber());
        else if (cell.isLogical())
        {
            type = "b";
            value = cell.getNumber() != 0 ? "1" : "0";
        }
        else if (cell.isError())
        {
            type = "e";
            int error = cell.getError();
            value = ERRORS[(error >= 1 && error <= 7 ? error : 7) - 1];
        }
        else if (cell.isText() && cell.m_text != null)
        {
            if (formula != null)
            {
                type = "str";
                value = cell.m_text.toString();
            }
            else
            {
                type = "s";
                value = String.valueOf(sharedString(cell.m_text));
            }
        }
        if (type != null)
            out.append(" t=\"").append(type).append('"');
        out.append('>');
        if (formula != null)
            out.append("<f>").append(esc(formula)).append("</f>");
        if (value != null)
            out.append("<v>").append(esc(value)).append("</v>");
        out.append("</c>");
    }

    /**
     * The sheet's conditional formats that compare cell values or test a formula, each with the
     * differential format (dxf) it applies; the other kinds (colour scales, data bars, icon sets,
     * text and date tests) are not written.
     */
    private void writeConditionalFormats(Sheet sheet, StringBuilder out)
    {
        String[] operators = {"", "between", "notBetween", "equal", "notEqual", "greaterThan", "lessThan",
            "greaterThanOrEqual", "lessThanOrEqual"};
        for (int i = 0; i < sheet.getConditionalFormatInfoCount(); i++)
        {
            ConditionalFormat format = sheet.getConditionalFormatInfo(i);
            TArea[] areas = sheet.getConditionalFormatAreas(i);
            short type = format.getType();
            if (areas == null || areas.length == 0
                || (type != ConditionalFormat.eTypeCell && type != ConditionalFormat.eTypeFormula))
                continue;
            StringBuilder sqref = new StringBuilder();
            for (int a = 0; a < areas.length; a++)
                sqref.append(a > 0 ? " " : "").append(areaRef(areas[a]));
            int row = areas[0].getRow1(), col = areas[0].getCol1();
            out.append("<conditionalFormatting sqref=\"").append(sqref).append("\"><cfRule type=\"")
                .append(type == ConditionalFormat.eTypeCell ? "cellIs" : "expression").append("\" dxfId=\"")
                .append(indexOf(m_dxfs, dxfXml(format))).append("\" priority=\"").append(++m_cfPriority).append('"');
            if (format.m_stopIfTrue)
                out.append(" stopIfTrue=\"1\"");
            if (type == ConditionalFormat.eTypeCell && format.getOperator() > 0 && format.getOperator() < operators.length)
                out.append(" operator=\"").append(operators[format.getOperator()]).append('"');
            out.append('>');
            String formula1 = format.getFormula1(row, col);
            String formula2 = format.getFormula2(row, col);
            if (formula1 != null)
                out.append("<formula>").append(esc(formula1)).append("</formula>");
            if (formula2 != null && type == ConditionalFormat.eTypeCell && format.getOperator() <= 2)
                out.append("<formula>").append(esc(formula2)).append("</formula>");
            out.append("</cfRule></conditionalFormatting>");
        }
    }

    /** A differential format: the font, fill and border parts the rule defines. */
    private String dxfXml(SheetItem item)
    {
        StringBuilder xml = new StringBuilder("<dxf>");
        if (item.isFontDefined())
        {
            xml.append("<font>");
            if (item.isFontBoldDefined() && item.isFontBold())
                xml.append("<b/>");
            if (item.isFontItalicDefined() && item.isFontItalic())
                xml.append("<i/>");
            if (item.isFontStrikeoutDefined() && item.isFontStrikeout())
                xml.append("<strike/>");
            if (item.isFontUnderlineDefined() && item.getFontUnderline() != 0)
                xml.append("<u/>");
            if (item.isFontColorDefined() && item.getFontColor() >= 0 && item.getFontColor() < 64)
                xml.append("<color indexed=\"").append(item.getFontColor()).append("\"/>");
            xml.append("</font>");
        }
        if (item.isPatternDefined() && item.getFillPattern() > 0 && item.getFillPattern() < PATTERNS.length)
        {
            String fg = color(item.getFGColor(), false);
            String bg = color(item.getBGColor(), false);
            // a solid fill gives its colour as the background colour
            if (item.getFillPattern() == 1)
                xml.append("<fill><patternFill>").append(fg != null ? "<bgColor rgb=\"" + fg + "\"/>" : "");
            else
                xml.append("<fill><patternFill patternType=\"").append(PATTERNS[item.getFillPattern()]).append("\">")
                    .append(fg != null ? "<fgColor rgb=\"" + fg + "\"/>" : "").append(bg != null ? "<bgColor rgb=\"" + bg + "\"/>" : "");
            xml.append("</patternFill></fill>");
        }
        if (item.isBorderDefined())
        {
            BorderStyle border = item.getBorder();
            xml.append("<border>")
                .append(item.isLeftBorderDefined() ? side("left", border.m_nLeftStyle, border.m_nLeftColor) : "")
                .append(item.isRightBorderDefined() ? side("right", border.m_nRightStyle, border.m_nRightColor) : "")
                .append(item.isTopBorderDefined() ? side("top", border.m_nTopStyle, border.m_nTopColor) : "")
                .append(item.isBottomBorderDefined() ? side("bottom", border.m_nBottomStyle, border.m_nBottomColor) : "")
                .append("</border>");
        }
        return xml.append("</dxf>").toString();
    }

    /** The sheet's data validations, their types, operators and error styles by the DVRecord numbers. */
    private void writeValidations(Sheet sheet, StringBuilder out)
    {
        String[] types = {"none", "whole", "decimal", "list", "date", "time", "textLength", "custom"};
        String[] operators = {"between", "notBetween", "equal", "notEqual", "greaterThan", "lessThan",
            "greaterThanOrEqual", "lessThanOrEqual"};
        String[] styles = {"stop", "warning", "information"};
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (int i = 0; i < sheet.getValidationCount(); i++)
        {
            DVRecord record = sheet.getValidation(i);
            if (record == null || record.getAreaCount() == 0)
                continue;
            count++;
            StringBuilder sqref = new StringBuilder();
            for (int a = 0; a < record.getAreaCount(); a++)
                sqref.append(a > 0 ? " " : "").append(areaRef(record.getArea(a)));
            int type = record.getType(), operator = record.getOperator(), style = record.getErrorStyle();
            list.append("<dataValidation type=\"").append(type >= 0 && type < types.length ? types[type] : "none").append('"');
            if (style > 0 && style < styles.length)
                list.append(" errorStyle=\"").append(styles[style]).append('"');
            if (operator > 0 && operator < operators.length)
                list.append(" operator=\"").append(operators[operator]).append('"');
            list.append(" allowBlank=\"1\" showInputMessage=\"1\" showErrorMessage=\"1\"");
            appendAttribute(list, "errorTitle", record.getErrorBoxTitle());
            appendAttribute(list, "error", record.getErrorBoxText());
            appendAttribute(list, "promptTitle", record.getPromtBoxTitle());
            appendAttribute(list, "prompt", record.getPromtBoxText());
            list.append(" sqref=\"").append(sqref).append("\">");
            if (record.getFormula1() != null)
                list.append("<formula1>").append(esc(record.getFormula1())).append("</formula1>");
            if (record.getFormula2() != null)
                list.append("<formula2>").append(esc(record.getFormula2())).append("</formula2>");
            list.append("</dataValidation>");
        }
        if (count > 0)
            out.append("<dataValidations count=\"").append(count).append("\">").append(list).append("</dataValidations>");
    }

    private static void appendAttribute(StringBuilder out, String name, String value)
    {
        if (value != null && value.length() > 0)
            out.append(' ').append(name).append("=\"").append(esc(value)).append('"');
    }

    private void writePrintSettings(PrintInfo print, StringBuilder out)
    {
        if (print == null)
            return;
        if (print.isShowGridLines() || print.isShowRowHeading() || print.isHCenter() || print.isVCenter())
        {
            out.append("<printOptions");
            if (print.isHCenter())
                out.append(" horizontalCentered=\"1\"");
            if (print.isVCenter())
                out.append(" verticalCentered=\"1\"");
            if (print.isShowRowHeading())
                out.append(" headings=\"1\"");
            if (print.isShowGridLines())
                out.append(" gridLines=\"1\"");
            out.append("/>");
        }
        out.append("<pageMargins left=\"").append(number(print.getLeftMargin())).append("\" right=\"")
            .append(number(print.getRightMargin())).append("\" top=\"").append(number(print.getTopMargin()))
            .append("\" bottom=\"").append(number(print.getBottomMargin())).append("\" header=\"")
            .append(number(print.getHeaderMargin())).append("\" footer=\"").append(number(print.getFooterMargin()))
            .append("\"/>");
        out.append("<pageSetup paperSize=\"").append(print.getPaperSize()).append("\" scale=\"").append(print.getScale())
            .append('"');
        if (print.isFitToPage())
            out.append(" fitToWidth=\"").append(print.getFitWidth()).append("\" fitToHeight=\"").append(print.getFitHeight())
                .append('"');
        out.append(" orientation=\"").append(print.isLandscape() ? "landscape" : "portrait").append("\"/>");
        String header = print.getHeader();
        String footer = print.getFooter();
        if ((header != null && header.length() > 0) || (footer != null && footer.length() > 0))
        {
            out.append("<headerFooter>");
            if (header != null && header.length() > 0)
                out.append("<oddHeader>").append(esc(header)).append("</oddHeader>");
            if (footer != null && footer.length() > 0)
                out.append("<oddFooter>").append(esc(footer)).append("</oddFooter>");
            out.append("</headerFooter>");
        }
    }

    // ------------------------------------------------------------------------------ drawings

    /**
     * Writes the drawing part with the sheet's pictures and charts (each chart a part of its own,
     * written by ChartXmlWriter); returns its file name, or null when the sheet has none.
     */
    private String writeDrawing(Sheet sheet) throws IOException
    {
        StringBuilder anchors = new StringBuilder();
        StringBuilder rels = new StringBuilder();
        int count = 0;
        for (int i = 0; i < sheet.m_shapes.getSize(); i++)
        {
            GRObject object = (GRObject) sheet.m_shapes.getObject(i);
            if (object instanceof GRChart)
            {
                ChartFactory chart = ((GRChart) object).getFcChartImpl();
                // a chart without series has no chart group, which the file format requires; it shows nothing
                if (!(chart.getClientAnchor() instanceof ClientAnchorImpl) || chart.getDataSource().getSeriesCount() == 0)
                    continue;
                count++;
                StringWriter chartXml = new StringWriter();
                new ChartXmlWriter().SerializeChart(chartXml, chart);
                String chartPart = "chart" + (++m_chartCount) + ".xml";
                put("xl/charts/" + chartPart, chartXml.toString());
                m_contentTypes.add(override("/xl/charts/" + chartPart,
                    "application/vnd.openxmlformats-officedocument.drawingml.chart+xml"));
                rels.append(relationship("rId" + count, "chart", "../charts/" + chartPart));
                ClientAnchorImpl anchor = (ClientAnchorImpl) chart.getClientAnchor();
                anchors.append("<xdr:twoCellAnchor>");
                anchors.append(marker("xdr:from", sheet, anchor.getRow1(), anchor.getCol1(), anchor.m_nR1, anchor.m_nC1));
                anchors.append(marker("xdr:to", sheet, anchor.getRow2(), anchor.getCol2(), anchor.m_nR2, anchor.m_nC2));
                anchors.append("<xdr:graphicFrame macro=\"\"><xdr:nvGraphicFramePr><xdr:cNvPr id=\"").append(count + 1)
                    .append("\" name=\"Chart ").append(count).append("\"/><xdr:cNvGraphicFramePr/></xdr:nvGraphicFramePr>");
                anchors.append("<xdr:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></xdr:xfrm><a:graphic>")
                    .append("<a:graphicData uri=\"").append(NS_CHART).append("\"><c:chart xmlns:c=\"").append(NS_CHART)
                    .append("\" r:id=\"rId").append(count).append("\"/></a:graphicData></a:graphic></xdr:graphicFrame>");
                anchors.append("<xdr:clientData/></xdr:twoCellAnchor>");
                continue;
            }
            ShapeImpl shape = object.getShapeImpl();
            if (!(shape instanceof PictureShape) || !(shape.getClientAnchor() instanceof ClientAnchorImpl))
                continue;
            byte[] image = ((PictureShape) shape).getImage();
            if (image == null)
                continue;
            count++;
            String extension = image.length > 3 && image[0] == (byte) 0x89 && image[1] == 'P' ? "png"
                : image.length > 1 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8 ? "jpeg"
                : image.length > 1 && image[0] == 'G' && image[1] == 'I' ? "gif" : "bmp";
            String media = "image" + (++m_imageCount) + "." + extension;
            m_partSource.PutPart("xl/media/" + media, image);
            rels.append(relationship("rId" + count, "image", "../media/" + media));

            ClientAnchorImpl anchor = (ClientAnchorImpl) shape.getClientAnchor();
            anchors.append("<xdr:twoCellAnchor editAs=\"oneCell\">");
            anchors.append(marker("xdr:from", sheet, anchor.getRow1(), anchor.getCol1(), anchor.m_nR1, anchor.m_nC1));
            anchors.append(marker("xdr:to", sheet, anchor.getRow2(), anchor.getCol2(), anchor.m_nR2, anchor.m_nC2));
            anchors.append("<xdr:pic><xdr:nvPicPr><xdr:cNvPr id=\"").append(count + 1).append("\" name=\"Picture ")
                .append(count).append("\"/><xdr:cNvPicPr><a:picLocks noChangeAspect=\"1\"/></xdr:cNvPicPr></xdr:nvPicPr>");
            anchors.append("<xdr:blipFill><a:blip r:embed=\"rId").append(count)
                .append("\"/><a:stretch><a:fillRect/></a:stretch></xdr:blipFill>");
            anchors.append("<xdr:spPr><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></xdr:spPr></xdr:pic><xdr:clientData/></xdr:twoCellAnchor>");
            String type = "image/" + extension;
            if (!m_contentTypes.contains(defaultType(extension, type)))
                m_contentTypes.add(defaultType(extension, type));
        }
        if (count == 0)
            return null;
        String name = "drawing" + (++m_drawingCount) + ".xml";
        put("xl/drawings/" + name, xmlHeader() + "<xdr:wsDr xmlns:xdr=\"" + NS_DRAWING + "\" xmlns:a=\"" + NS_A
            + "\" xmlns:r=\"" + NS_REL + "\">" + anchors + "</xdr:wsDr>");
        put("xl/drawings/_rels/" + name + ".rels", relationships(rels));
        m_contentTypes.add(override("/xl/drawings/" + name, "application/vnd.openxmlformats-officedocument.drawing+xml"));
        return name;
    }

    /**
     * Writes the sheet's cell notes: the comments part and the VML drawing with their boxes
     * (VmlNoteSerializer); returns the number of the two parts, or null when the sheet has none.
     */
    private String writeComments(Sheet sheet) throws IOException
    {
        StringBuilder list = new StringBuilder();
        ArrayList authors = new ArrayList();
        StringWriter vml = new StringWriter();
        VmlNoteSerializer serializer = new VmlNoteSerializer();
        for (int i = 0; i < sheet.m_shapes.getSize(); i++)
        {
            ShapeImpl shape = ((GRObject) sheet.m_shapes.getObject(i)).getShapeImpl();
            if (!(shape instanceof CommentShape) || !((CommentShape) shape).isComment())
                continue;
            CommentShape note = (CommentShape) shape;
            String author = note.getAuthor() != null ? note.getAuthor() : "";
            list.append("<comment ref=\"").append(cellRef(note.getRow(), note.getCol())).append("\" authorId=\"")
                .append(indexOf(authors, author)).append("\">");
            if (note.getOpenXMLStringBuffer() != null)
                list.append(note.getOpenXMLStringBuffer());
            else
                list.append("<text>").append(textElement(note.getText() != null ? note.getText() : "")).append("</text>");
            list.append("</comment>");
            serializer.Serialize(vml, note, null);
        }
        if (list.length() == 0)
            return null;
        String number = String.valueOf(++m_commentCount);
        StringBuilder out = new StringBuilder(xmlHeader());
        out.append("<comments xmlns=\"").append(NS_MAIN).append("\"><authors>");
        for (int i = 0; i < authors.size(); i++)
            out.append("<author>").append(esc((String) authors.get(i))).append("</author>");
        out.append("</authors><commentList>").append(list).append("</commentList></comments>");
        put("xl/comments" + number + ".xml", out.toString());
        put("xl/drawings/vmlDrawing" + number + ".vml", "<xml xmlns:v=\"urn:schemas-microsoft-com:vml\" "
            + "xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">"
            + vml + "</xml>");
        m_contentTypes.add(override("/xl/comments" + number + ".xml",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml"));
        if (!m_contentTypes.contains(defaultType("vml", "application/vnd.openxmlformats-officedocument.vmlDrawing")))
            m_contentTypes.add(defaultType("vml", "application/vnd.openxmlformats-officedocument.vmlDrawing"));
        return number;
    }

    /** A drawing marker; offsets come in 1/1024 of the column and 1/256 of the row, and go out in EMU. */
    private String marker(String tag, Sheet sheet, int row, int col, int rowOffset, int colOffset)
    {
        long colOff = Math.round(colOffset / 1024.0 * sheet.getColWidthTwips(col) * 635);
        long rowOff = Math.round(rowOffset / 256.0 * sheet.getRowHeightTwips(row) * 635);
        return "<" + tag + "><xdr:col>" + col + "</xdr:col><xdr:colOff>" + colOff + "</xdr:colOff><xdr:row>" + row
            + "</xdr:row><xdr:rowOff>" + rowOff + "</xdr:rowOff></" + tag + ">";
    }

    // ------------------------------------------------------------------------------ styles

    /** The index of the cell format among the written xf records, adding it when new. */
    private int styleIndex(ExtendedFormat format)
    {
        if (format == null)
            return 0;
        StringBuilder xf = new StringBuilder("<xf numFmtId=\"");
        xf.append(numFmtId(format.getValueFormat())).append("\" fontId=\"")
            .append(indexOf(m_fonts, fontXml(format.getFont(), "font"))).append("\" fillId=\"").append(fillId(format))
            .append("\" borderId=\"").append(borderId(format.m_border)).append("\" xfId=\"0\"");
        xf.append(" applyNumberFormat=\"1\" applyFont=\"1\" applyFill=\"1\" applyBorder=\"1\" applyAlignment=\"1\" applyProtection=\"1\">");
        xf.append("<alignment");
        short h = format.getHorizontalAlignment();
        if (h > 0 && h < HALIGN.length)
            xf.append(" horizontal=\"").append(HALIGN[h]).append('"');
        if (format.m_eVAlignment >= 0 && format.m_eVAlignment < VALIGN.length && format.m_eVAlignment != 2)
            xf.append(" vertical=\"").append(VALIGN[format.m_eVAlignment]).append('"');
        if (format.m_eOrientation != 0)
        {
            int rotation = format.m_eOrientation == 91 ? 255 : format.m_eOrientation < 0 ? 90 - format.m_eOrientation
                : format.m_eOrientation;
            xf.append(" textRotation=\"").append(rotation).append('"');
        }
        if (format.m_bWrap)
            xf.append(" wrapText=\"1\"");
        if (format.getIndent() != 0)
            xf.append(" indent=\"").append(format.getIndent()).append('"');
        xf.append("/><protection locked=\"").append(format.m_bLocked ? 1 : 0).append("\" hidden=\"")
            .append(format.m_bHidden ? 1 : 0).append("\"/></xf>");
        String key = xf.toString();
        Integer index = (Integer) m_formatIndex.get(key);
        if (index == null)
        {
            index = Integer.valueOf(m_cellXfs.size());
            m_cellXfs.add(key);
            m_formatIndex.put(key, index);
        }
        return index.intValue();
    }

    private int numFmtId(ValueFormat format)
    {
        if (format == null)
            return 0;
        CharBuffer code = new CharBuffer();
        format.unparse(book.getGroup(), formatLocale, code);
        String text = code.toString();
        if (text.length() == 0 || text.equalsIgnoreCase("General"))
            return 0;
        Integer id = (Integer) m_numFmts.get(text);
        if (id == null)
        {
            id = Integer.valueOf(164 + m_numFmts.size());
            m_numFmts.put(text, id);
            m_numFmtXml.append("<numFmt numFmtId=\"").append(id).append("\" formatCode=\"").append(esc(text)).append("\"/>");
        }
        return id.intValue();
    }

    private String fontXml(Font font, String tag)
    {
        // the schema orders the children of a font and of a run's properties differently
        boolean run = "rPr".equals(tag);
        StringBuilder xml = new StringBuilder("<").append(tag).append('>');
        if (font == null)
            font = book.getDefaultFont();
        if (run)
            xml.append("<rFont val=\"").append(esc(font.m_name)).append("\"/>");
        if (font.m_bBold)
            xml.append("<b/>");
        if (font.m_bItalic)
            xml.append("<i/>");
        if (font.m_bStrikeout)
            xml.append("<strike/>");
        String color = color(font.getColor(), true);
        String size = "<sz val=\"" + number(font.m_nHeight / 20.0) + "\"/>";
        String colorXml = color != null ? "<color rgb=\"" + color + "\"/>" : "";
        if (run)
            xml.append(colorXml).append(size).append(font.m_bUnderline ? "<u/>" : "");
        else
            xml.append(font.m_bUnderline ? "<u/>" : "").append(size).append(colorXml).append("<name val=\"")
                .append(esc(font.m_name)).append("\"/>");
        xml.append("</").append(tag).append('>');
        return xml.toString();
    }

    private int fillId(ExtendedFormat format)
    {
        int pattern = format.m_nFillPattern;
        if (pattern <= 0 || pattern >= PATTERNS.length)
            return 0;
        StringBuilder xml = new StringBuilder("<fill><patternFill patternType=\"").append(PATTERNS[pattern]).append("\">");
        String fg = color(format.m_nFGColor, false);
        String bg = color(format.m_nBGColor, false);
        if (fg != null)
            xml.append("<fgColor rgb=\"").append(fg).append("\"/>");
        if (bg != null)
            xml.append("<bgColor rgb=\"").append(bg).append("\"/>");
        xml.append("</patternFill></fill>");
        return indexOf(m_fills, xml.toString());
    }

    private int borderId(BorderStyle border)
    {
        if (border == null)
            return 0;
        String xml = "<border>" + side("left", border.m_nLeftStyle, border.m_nLeftColor)
            + side("right", border.m_nRightStyle, border.m_nRightColor) + side("top", border.m_nTopStyle, border.m_nTopColor)
            + side("bottom", border.m_nBottomStyle, border.m_nBottomColor) + "<diagonal/></border>";
        return indexOf(m_borders, xml);
    }

    private String side(String tag, int style, BorderColor color)
    {
        if (style <= 0 || style >= BORDERS.length)
            return "<" + tag + "/>";
        String rgb = color(color, true);
        return "<" + tag + " style=\"" + BORDERS[style] + "\">" + (rgb != null ? "<color rgb=\"" + rgb + "\"/>" : "")
            + "</" + tag + ">";
    }

    /**
     * A color as ARGB text; null for the automatic colors (the system colors 64 and 65 of the
     * file, and index 0 where automatic is asked for).
     */
    private String color(BorderColor color, boolean zeroIsAutomatic)
    {
        if (color == null)
            return null;
        int rgb;
        if (!color.isIndexOnly())
            rgb = color.getRGB();
        else
        {
            int index = color.getIndex();
            if (index < 0 || index >= 64 || (zeroIsAutomatic && index == 0))
                return null;
            Palette palette = book.getPalette();
            rgb = palette.getRGB(index);
        }
        String hex = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase();
        return "FF" + "000000".substring(hex.length()) + hex;
    }

    private void writeStyles() throws IOException
    {
        StringBuilder out = new StringBuilder(xmlHeader());
        out.append("<styleSheet xmlns=\"").append(NS_MAIN).append("\">");
        if (m_numFmts.size() > 0)
            out.append("<numFmts count=\"").append(m_numFmts.size()).append("\">").append(m_numFmtXml).append("</numFmts>");
        list(out, "fonts", m_fonts);
        list(out, "fills", m_fills);
        list(out, "borders", m_borders);
        out.append("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
        list(out, "cellXfs", m_cellXfs);
        out.append("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
        if (m_dxfs.size() > 0)
            list(out, "dxfs", m_dxfs);
        out.append("</styleSheet>");
        put("xl/styles.xml", out.toString());
        m_contentTypes.add(override("/xl/styles.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml"));
    }

    private static void list(StringBuilder out, String tag, ArrayList items)
    {
        out.append('<').append(tag).append(" count=\"").append(items.size()).append("\">");
        for (int i = 0; i < items.size(); i++)
            out.append((String) items.get(i));
        out.append("</").append(tag).append('>');
    }

    private static int indexOf(ArrayList items, String xml)
    {
        int index = items.indexOf(xml);
        if (index < 0)
        {
            index = items.size();
            items.add(xml);
        }
        return index;
    }

    // ------------------------------------------------------------------------------ strings

    /** The index of the text among the shared strings; rich text keeps its font runs. */
    private int sharedString(CharBuffer text)
    {
        m_stringRefs++;
        StringBuilder si = new StringBuilder("<si>");
        FontRuns runs = EmptyValue.getTextRuns(text);
        String plain = text.toString();
        if (runs == null || runs.getNumFonts() == 0)
            si.append(textElement(plain));
        else
        {
            for (int i = 0; i < runs.getNumFonts(); i++)
            {
                int start = Math.min(runs.getFontPos(i), plain.length());
                int end = i + 1 < runs.getNumFonts() ? Math.min(runs.getFontPos(i + 1), plain.length()) : plain.length();
                if (end <= start)
                    continue;
                si.append("<r>").append(fontXml(runs.getFont(i), "rPr")).append(textElement(plain.substring(start, end)))
                    .append("</r>");
            }
        }
        si.append("</si>");
        String key = si.toString();
        Integer index = (Integer) m_stringIndex.get(key);
        if (index == null)
        {
            index = Integer.valueOf(m_sharedStrings.size());
            m_sharedStrings.add(key);
            m_stringIndex.put(key, index);
        }
        return index.intValue();
    }

    private static String textElement(String text)
    {
        boolean preserve = text.length() > 0
            && (Character.isWhitespace(text.charAt(0)) || Character.isWhitespace(text.charAt(text.length() - 1)));
        return (preserve ? "<t xml:space=\"preserve\">" : "<t>") + esc(text) + "</t>";
    }

    private void writeSharedStrings() throws IOException
    {
        StringBuilder out = new StringBuilder(xmlHeader());
        out.append("<sst xmlns=\"").append(NS_MAIN).append("\" count=\"").append(m_stringRefs).append("\" uniqueCount=\"")
            .append(m_sharedStrings.size()).append("\">");
        for (int i = 0; i < m_sharedStrings.size(); i++)
            out.append((String) m_sharedStrings.get(i));
        out.append("</sst>");
        put("xl/sharedStrings.xml", out.toString());
        m_contentTypes.add(override("/xl/sharedStrings.xml",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml"));
    }

    // ------------------------------------------------------------------------------ package

    private void writeContentTypes() throws IOException
    {
        StringBuilder out = new StringBuilder(xmlHeader());
        out.append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
        out.append(defaultType("rels", "application/vnd.openxmlformats-package.relationships+xml"));
        out.append(defaultType("xml", "application/xml"));
        out.append(override("/xl/workbook.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"));
        for (int i = 0; i < m_contentTypes.size(); i++)
            out.append((String) m_contentTypes.get(i));
        out.append("</Types>");
        put("[Content_Types].xml", out.toString());
    }

    private static String defaultType(String extension, String type)
    {
        return "<Default Extension=\"" + extension + "\" ContentType=\"" + type + "\"/>";
    }

    private static String override(String part, String type)
    {
        return "<Override PartName=\"" + part + "\" ContentType=\"" + type + "\"/>";
    }

    private static String relationship(String id, String type, String target)
    {
        return "<Relationship Id=\"" + id + "\" Type=\"" + REL_TYPE + type + "\" Target=\"" + target + "\"/>";
    }

    private static String relationships(StringBuilder rels)
    {
        return xmlHeader() + "<Relationships xmlns=\"" + NS_PKG_REL + "\">" + rels + "</Relationships>";
    }

    private void put(String part, String xml) throws UnsupportedEncodingException
    {
        m_partSource.PutPart(part, xml.getBytes("UTF-8"));
    }

    private static String xmlHeader()
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
    }

    /** A number as the file writes it: whole numbers without a fraction. */
    private static String number(double value)
    {
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return Long.toString((long) value);
        return Double.toString(value);
    }

    private static String cellRef(int row, int col)
    {
        StringBuilder ref = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26)
            ref.insert(0, (char) ('A' + (c - 1) % 26));
        return ref.append(row + 1).toString();
    }

    private static String areaRef(TAreaConst area)
    {
        String first = cellRef(area.getRow1(), area.getCol1());
        return area.getRow1() == area.getRow2() && area.getCol1() == area.getCol2() ? first
            : first + ":" + cellRef(area.getRow2(), area.getCol2());
    }

    /** Text escaped for XML content and attributes; characters XML cannot hold are dropped. */
    private static String esc(String text)
    {
        if (text == null)
            return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch (ch)
            {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            default:
                if (ch >= 0x20 || ch == '\t' || ch == '\n' || ch == '\r')
                    out.append(ch);
            }
        }
        return out.toString();
    }
}
