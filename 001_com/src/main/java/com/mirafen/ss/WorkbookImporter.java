/*
 * Reads a spreadsheet package made of zipped XML parts into the book model reached through api:
 * the theme, shared strings and styles become lookup tables held in this object, and the workbook
 * and worksheet parts then create the sheets, cells, formulas and their settings. Construct fixes
 * the order, because parseColor needs the theme, cells of type s index m_sharedStrings, and cell,
 * row and column styles index m_cellXfs, m_fonts, m_fills, m_borders and m_dxfs by XML position.
 * Sheets load one at a time with api switched to the sheet being filled, so the per-sheet loaders
 * simply ask api for the current sheet. The field m_doc holds whichever part is being read and
 * each loader clears it in a finally block; most exceptions are caught inside the loader that hit
 * them, so the import carries on with what was read.
 */
package com.mirafen.ss;

import pivot.Cache;
import pivot.PivotCacheReader;
import pivot.PivotRangeImpl;
import pivot.PivotTableReader;

import com.mirafen.ss.DomHelper;
import ooxml.PartSource;
import ooxml.RelationshipTarget;
import ooxml.Relationships;

import com.mirafen.CellException;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.Font;
import com.mirafen.paint.FontRun;
import com.mirafen.paint.FontRuns;
import com.mirafen.paint.EmptyValue;
import com.mirafen.util.CellRefParser;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.FontSource;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.OwnerContext;
import com.mirafen.util.ValueFormat;
import com.mirafen.util.WeightCursor;

import filter.AutoFilter;
import filter.DataFilter;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The style and string tables built during an import are instance lists that later steps index by
 * the zero-based position their XML element had. The lists are only appended to, so a second
 * Construct on the same instance would add entries after those of the first run.
 */
public class WorkbookImporter extends ImporterBase
{
    /**
     * Document of the part currently being read; every loader that assigns it sets it back to null
     * in its finally block, so a parsed part never carries from one loader into the next. Loaders
     * that call loadRelations midway keep their own Element references, because loadRelations
     * clears this field too.
     */
    private Document m_doc = null;
    /**
     * Built here so getTheme and parseColor always have an instance, even when the theme part
     * cannot be read and loadTheme returns before replacing it; theme colour attributes then
     * resolve against a parser that has parsed no theme.
     */
    private ThemeColorParser m_themeParser = new ThemeColorParser();
    /**
     * One entry per si element of the shared strings part, in document order, so the number in a
     * type s cell's v element indexes it directly: a CharBuffer for plain text, or an EmptyValue
     * carrying font runs for rich text.
     */
    private ArrayList m_sharedStrings;
    /**
     * BordersData entries in borders-part order; applyCellXf picks one by the xf's borderId.
     */
    private ArrayList m_borders;
    /**
     * Font templates in fonts-part order, indexed by an xf's fontId; entry 0 also sets the book's
     * default font in parseFonts.
     */
    private ArrayList m_fonts;
    /**
     * FillPatternData entries in fills-part order, indexed by an xf's fillId; gradient fills are
     * stored here in the same structure as pattern fills.
     */
    private ArrayList m_fills;
    /**
     * SheetItem differential formats in dxfs-part order; a conditional format rule's dxfId is an
     * index into this list.
     */
    private ArrayList m_dxfs;
    /**
     * ExtendedFormat templates, one per xf in cellXfs; the s attribute of cells and rows and the
     * style attribute of columns index it, and each use passes the template through
     * book.newFormat.
     */
    private ArrayList m_cellXfs;
    /**
     * Maps numFmtId text to its formatCode, filled from numFmts and from dxf numFmt elements;
     * applyCellXf looks codes up with the xf's numFmtId string as written, so "164" and "0164"
     * would be different keys.
     */
    private HashMap m_numFormats;
    /**
     * Zero-based tab index from the workbookView activeTab attribute; loadSheets selects this
     * sheet once every sheet has been read, and it stays 0 when there is no workbookView.
     */
    private int m_iActiveTab;
    /**
     * Maps external book numbers as text ("1", "2", ...) to the book paths found in the external
     * link parts; resolveExternalRefs replaces a bracketed [n] in names and formulas with the path
     * stored under n, so it must be filled before defined names or cell formulas are resolved.
     */
    private Hashtable m_externalBooks;
    /**
     * Number of sheet elements found in the workbook part, set by loadWorkbook.
     */
    int m_sheetCount;
    /**
     * Created in loadWorkbook before the pivot caches are read; maps a workbook cacheId to its
     * Cache so that the PivotTableReader built for each pivot table in loadValidations can find
     * the cache that table refers to.
     */
    private PivotCacheReader m_pivotCacheReader;
    /**
     * Per column, the array formula whose area covers that column in the rows being read, or null;
     * loadRows uses it to give cells inside an array area the shared array formula. loadSheet
     * resets it to an empty array for each sheet, and it grows through makeNewArray.
     */
    private ArrayFormulaInfo[] m_grayFormulaInfos;

    /**
     * Only allocates the empty tables; nothing is read until Construct runs. The external book map
     * and the pivot cache reader stay null until loadWorkbook sets them.
     */
    public WorkbookImporter(PartSource source, BookModelImpl api)
    {
        super(source, api);
        m_sharedStrings = new ArrayList();
        m_fonts = new ArrayList();
        m_fills = new ArrayList();
        m_borders = new ArrayList();
        m_cellXfs = new ArrayList();
        m_dxfs = new ArrayList();
        m_numFormats = new HashMap();
    }

    /**
     * Runs the four import stages in a fixed order: the theme first, because parseColor resolves
     * theme attributes for fonts in rich text runs and in the styles part; shared strings and
     * styles next, because sheet rows index their tables; sheets last. An exception escaping a
     * stage is printed here and skips the stages after it.
     */
    @Override
    public void Construct()
    {
        try
        {
            loadTheme();
            loadSharedStrings();
            loadStyles();
            loadSheets();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the theme part, builds the theme colour table used by parseColor, then stores the
     * theme element serialized back to XML text in the book. If the part cannot be read or parsed,
     * the outer catch returns without printing and m_themeParser keeps its earlier instance; a
     * failure in serialization alone is printed and the parsed colours are kept.
     */
    private void loadTheme()
    {
        try
        {
            m_doc = DomHelper.parseXML(m_partSource.GetPart("/xl/theme/theme1.xml"));
            Element themeElement;

            themeElement = m_doc.getDocumentElement();
            // Replaced only after parseXML returned a document, so a parse failure jumps to the
            // outer catch and leaves the previous parser in place.
            m_themeParser = new ThemeColorParser();
            m_themeParser.parseTheme(themeElement);

            StringWriter sw = new StringWriter();

            try
            {
                // keep the theme xml as text in the book
                TransformerFactory tf = TransformerFactory.newInstance();
                // An identity transform from a newly created Transformer copies the theme element
                // into the StringWriter as XML text.
                tf.newTransformer().transform(new DOMSource(themeElement), new StreamResult(sw));
                String themeContent = sw.toString();
                api.bookImpl().setThemeContent(themeContent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            return;
        }
        finally
        {
            // Runs also after the silent return in the catch, so no path leaves the theme DOM in
            // m_doc.
            m_doc = null;
        }
    }

    /**
     * Exposes the theme colour table that parseColor reads; it is the constructor's unfilled
     * parser until loadTheme succeeds.
     */
    public ThemeColorParser getTheme()
    {
        return m_themeParser;
    }

    /**
     * Builds one SheetItem per dxf child, in document order, so the list index matches the dxfId
     * of conditional format rules read later in loadConditionalFormats. Without a dxfs element the
     * list stays empty. An exception from parseDxf ends the loop and reaches loadStyles, so dxfs
     * after a bad one are not added.
     */
    private void loadDifferentialFormats(Element stylesElement) throws CellException
    {
        Element dxfsElement;
        NodeList dxfList;
        int index;
        SheetItem dxf;
        Sheet rsheet;

        // Each SheetItem is tied to the sheet that api points at when the styles are read, which
        // is before loadSheets starts switching between sheets.
        rsheet = api.sheetImpl();
        dxfsElement = DomHelper.getChildNodeByTagName(stylesElement, "dxfs");
        if (dxfsElement == null)
            return;

        DomHelper.getAttribute(dxfsElement, "count");

        dxfList = DomHelper.getChildNodesByTagName(dxfsElement, "dxf");
        for (index = 0; index < dxfList.getLength(); index++)
        {
            dxf = new SheetItem(rsheet);
            parseDxf((Element)dxfList.item(index), dxf);
            m_dxfs.add(dxf);
        }
    }

    /**
     * Each property group found sets its Is...Defined flag next to its value, so the SheetItem
     * records which parts of a format the dxf carries; absent elements leave both flag and value
     * as they were. Font, fill, border, alignment and number format are read in that order, and an
     * uncaught NumberFormatException from an integer attribute leaves the later groups unread.
     */
    private void parseDxf(Element dxfElement, SheetItem dxf) throws CellException
    {
        String attribute;

        Element fontElement = DomHelper.getChildNodeByTagName(dxfElement, "font");
        if (fontElement != null)
        {
            dxf.setIsFontDefined(true);
            // Only the presence of the child counts: the element's val attribute is not read, so
            // <b val="0"/> still turns bold on. The same holds for i, u and strike below.
            if (DomHelper.getChildNodeByTagName(fontElement, "b") != null)
            {
                dxf.setIsFontStyleDefined(true);
                dxf.setIsFontBoldDefined(true);
                dxf.setIsFontBold(true);
            }

            if (DomHelper.getChildNodeByTagName(fontElement, "i") != null)
            {
                dxf.setIsFontStyleDefined(true);
                dxf.setIsFontItalicDefined(true);
                dxf.setIsFontItalic(true);
            }

            if (DomHelper.getChildNodeByTagName(fontElement, "u") != null)
            {
                dxf.setIsFontUnderlineDefined(true);
                // Underline is always stored as style 1, whatever kind the u element names.
                dxf.setFontUnderline((short) 1);
            }

            if (DomHelper.getChildNodeByTagName(fontElement, "strike") != null)
            {
                dxf.setIsFontStrikeoutDefined(true);
                dxf.setIsFontStrikeout(true);
            }

            Element fontColorElement = DomHelper.getChildNodeByTagName(fontElement, "color");
            if (fontColorElement != null)
            {
                dxf.setIsFontColorDefined(true);
                attribute = DomHelper.getAttribute(fontColorElement, "indexed");
                try
                {
                    // parseColor handles indexed, rgb, theme and tint itself; only the palette
                    // index of its result is kept for a dxf font colour, so an rgb colour becomes
                    // its nearest palette entry.
                    dxf.setFontColor(parseColor(fontColorElement).getIndex());
                }
                catch (NumberFormatException ex)
                {
                }
            }
        }

        Element fillElement = DomHelper.getChildNodeByTagName(dxfElement, "fill");
        if (fillElement != null)
        {
            Element patternFillElement = DomHelper.getChildNodeByTagName(fillElement, "patternFill");
            if (patternFillElement != null)
            {
                // A patternFill marks both pattern flags; without a patternType attribute the
                // pattern becomes 1, the value parseFillPattern gives for solid, which then
                // decides where bgColor goes below.
                dxf.setIsPatternDefined(true);
                dxf.setIsFillPatternDefined(true);
                attribute = DomHelper.getAttribute(patternFillElement, "patternType");
                if (attribute != null)
                    dxf.setFillPattern((byte)parseFillPattern(attribute));
                else
                    dxf.setFillPattern((byte) 1);

                // The foreground keeps the whole BorderColor from parseColor, RGB and palette
                // index, unlike the font colour above.
                Element fgColorElement = DomHelper.getChildNodeByTagName(patternFillElement, "fgColor");
                if (fgColorElement != null)
                {
                    try
                    {
                        dxf.setIsPatternFGDefined(true);
                        dxf.setFGColor(parseColor(fgColorElement));
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }

                Element bgColorElement = DomHelper.getChildNodeByTagName(patternFillElement, "bgColor");
                if (bgColorElement != null)
                {
                    try
                    {
                        // a solid fill shows its background colour as the foreground
                        if (dxf.getFillPattern() == 1)
                        {
                            dxf.setIsPatternFGDefined(true);
                            dxf.setFGColor(parseColor(bgColorElement));
                        }
                        else
                        {
                            // For any other pattern the background colour goes to the BG slot with
                            // its own flag, so foreground and background are recorded
                            // independently.
                            dxf.setIsPatternBGDefined(true);
                            dxf.setBGColor(parseColor(bgColorElement));
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }
            }
        }

        Element borderElement = DomHelper.getChildNodeByTagName(dxfElement, "border");
        if (borderElement != null)
        {
            // The border flag is set as soon as a border element exists, even if none of its four
            // sides is present; diagonal sides are not read for a dxf.
            dxf.setIsBorderDefined(true);
            Element leftElement = DomHelper.getChildNodeByTagName(borderElement, "left");
            if (leftElement != null)
            {
                dxf.setIsLeftBorderDefined(true);
                // A missing style attribute gives 0 through parseBorderStyle's null check, so a
                // side element without style is defined with no line; its colour child is read
                // either way.
                int border = parseBorderStyle(DomHelper.getAttribute(leftElement, "style"));
                dxf.getBorder().m_nLeftStyle = (byte)border;

                Element colorElement = DomHelper.getChildNodeByTagName(leftElement, "color");
                if (colorElement != null)
                {
                    try
                    {
                        dxf.getBorder().m_nLeftColor = parseColor(colorElement);
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }
            }

            Element rightElement = DomHelper.getChildNodeByTagName(borderElement, "right");
            if (rightElement != null)
            {
                dxf.setIsRightBorderDefined(true);
                int border = parseBorderStyle(DomHelper.getAttribute(rightElement, "style"));
                dxf.getBorder().m_nRightStyle = (byte)border;

                Element colorElement = DomHelper.getChildNodeByTagName(rightElement, "color");
                if (colorElement != null)
                {
                    try
                    {
                        dxf.getBorder().m_nRightColor = parseColor(colorElement);
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }
            }

            Element topElement = DomHelper.getChildNodeByTagName(borderElement, "top");
            if (topElement != null)
            {
                dxf.setIsTopBorderDefined(true);
                int border = parseBorderStyle(DomHelper.getAttribute(topElement, "style"));
                dxf.getBorder().m_nTopStyle = (byte)border;

                Element colorElement = DomHelper.getChildNodeByTagName(topElement, "color");
                if (colorElement != null)
                {
                    try
                    {
                        dxf.getBorder().m_nTopColor = parseColor(colorElement);
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }
            }

            Element bottomElement = DomHelper.getChildNodeByTagName(borderElement, "bottom");
            if (bottomElement != null)
            {
                dxf.setIsBottomBorderDefined(true);
                int border = parseBorderStyle(DomHelper.getAttribute(bottomElement, "style"));
                dxf.getBorder().m_nBottomStyle = (byte)border;

                Element colorElement = DomHelper.getChildNodeByTagName(bottomElement, "color");
                if (colorElement != null)
                {
                    try
                    {
                        dxf.getBorder().m_nBottomColor = parseColor(colorElement);
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }
            }
        }

        Element alignmentElement = DomHelper.getChildNodeByTagName(dxfElement, "alignment");
        if (alignmentElement != null)
        {
            // The codes stored below match those applyAlignment uses for cell formats: vertical
            // Top 0 to distributed 4, horizontal General 0 to distributed 7, with Across and
            // centerContinuous both 6. A name outside these lists sets the Defined flag but leaves
            // the value unchanged.
            dxf.setIsAlignDefined(true);
            String vertical = DomHelper.getAttribute(alignmentElement, "vertical");
            String horizontal = DomHelper.getAttribute(alignmentElement, "horizontal");
            String indent = DomHelper.getAttribute(alignmentElement, "indent");
            String wrap = DomHelper.getAttribute(alignmentElement, "wrapText");
            DomHelper.getAttribute(alignmentElement, "shrinkToFit");
            String rotation = DomHelper.getAttribute(alignmentElement, "textRotation");
            String readingOrder = DomHelper.getAttribute(alignmentElement, "readingOrder");

            if (vertical != null)
            {
                dxf.setIsVAlignDefined(true);

                if (vertical.equalsIgnoreCase("Top"))
                    dxf.setVAlignment(0);
                else if (vertical.equalsIgnoreCase("Center"))
                    dxf.setVAlignment(1);
                else if (vertical.equalsIgnoreCase("Bottom"))
                    dxf.setVAlignment(2);
                else if (vertical.equalsIgnoreCase("justify"))
                    dxf.setVAlignment(3);
                else if (vertical.equalsIgnoreCase("distributed"))
                    dxf.setVAlignment(4);
            }

            if (horizontal != null)
            {
                dxf.setIsHAlignDefined(true);

                if (horizontal.equalsIgnoreCase("General"))
                    dxf.setHAlignment(0);
                else if (horizontal.equalsIgnoreCase("Left"))
                    dxf.setHAlignment(1);
                else if (horizontal.equalsIgnoreCase("Center"))
                    dxf.setHAlignment(2);
                else if (horizontal.equalsIgnoreCase("Right"))
                    dxf.setHAlignment(3);
                else if (horizontal.equalsIgnoreCase("Fill"))
                    dxf.setHAlignment(4);
                else if (horizontal.equalsIgnoreCase("Justify"))
                    dxf.setHAlignment(5);
                else if (horizontal.equalsIgnoreCase("Across") || horizontal.equalsIgnoreCase("centerContinuous"))
                    dxf.setHAlignment(6);
                else if (horizontal.equalsIgnoreCase("distributed"))
                    dxf.setHAlignment(7);
            }

            // Presence of wrapText is enough, so wrapText="0" also turns wrapping on.
            if (wrap != null)
            {
                dxf.setIsWrapDefined(true);
                dxf.setIsWrap(true);
            }

            if (rotation != null)
            {
                dxf.setIsRotateDefined(true);
                // toRotation turns the file's angle into the signed form, e.g. 135 becomes -45 and
                // 255 becomes 91; a non-integer value throws NumberFormatException out of this
                // method, as do indent and readingOrder below.
                dxf.setRotation((short)toRotation(Integer.parseInt(rotation)));
            }

            if (indent != null)
            {
                dxf.setIsIndentDefined(true);
                dxf.setIndent(Integer.parseInt(indent));
            }

            if (readingOrder != null)
            {
                dxf.setIsReadingOrderDefined(true);
                dxf.setReadingOrder((short)Integer.parseInt(readingOrder));
            }
        }

        // handle number formatting.
        Element numFmtElement = DomHelper.getChildNodeByTagName(dxfElement, "numFmt");
        if (numFmtElement != null)
        {
            // The number format is marked defined even when numFmtId is not an integer; in that
            // case only the map entry is written and no ValueFormat is attached.
            dxf.setIsValueFormatDefined(true);
            String numFmtId = DomHelper.getAttribute(numFmtElement, "numFmtId");
            String formatCode = DomHelper.getAttribute(numFmtElement, "formatCode");
            // The map entry replaces any written under the same id by the numFmts section.
            m_numFormats.put(numFmtId, formatCode);

            int formatId = -1;
            try
            {
                formatId = Integer.parseInt(numFmtId);
            }
            catch (Exception e)
            {
            }

            // A numFmtId that failed to parse leaves formatId at -1 and skips the book update.
            if (formatId != -1)
            {
                Book book = api.bookImpl();

                // make sure every format up to this id exists
                int index = 0;
                // Creates every missing format slot from 0 up to and including formatId, so
                // getValueFormat(formatId) below returns an object; for example, if slots 0 to 49
                // exist, id 164 creates slots 50 through 164, each made from its own index.
                while (index <= formatId)
                {
                    if (book.getValueFormat(index) == null)
                    {
                        book.makeValueFormat(index, index, true);
                    }
                    index++;
                }
                // force parse the value format.
                ValueFormat vf = api.bookImpl().getValueFormat(formatId);
                LocaleSettings localeInfo = book.getGroup().getBasicLocaleInfo(1073741825);
                // The book's format object at this id is re-parsed from formatCode, so the book's
                // own table now holds the custom code, and the dxf refers to that same object.
                WeightCursor parser = new WeightCursor(book.getGroup(), new CharBuffer(formatCode));
                vf.parse(book.getGroup(), parser, null, localeInfo);

                dxf.setValueFormat(vf);
            }
        }
    }

    /**
     * The null and none checks return 0 before any lookup. The lookup lowercases its input, so
     * "mediumDashDot" matches "mediumdashdot" and gives 10; a name not in the table yields null
     * and Integer.parseInt then throws NumberFormatException. The map is rebuilt on every call.
     */
    private static int parseBorderStyle(String border)
    {
        if (border == null || border.equalsIgnoreCase("none"))
            return 0;

        HashMap styles = new HashMap();
        styles.put("none", "0");
        styles.put("thin", "1");
        styles.put("medium", "2");
        styles.put("dashed", "3");
        styles.put("dotted", "4");
        styles.put("thick", "5");
        styles.put("double", "6");
        styles.put("hair", "7");
        styles.put("mediumdashed", "8");
        styles.put("dashdot", "9");
        styles.put("mediumdashdot", "10");
        styles.put("dashdotdot", "11");
        styles.put("mediumdashdotdot", "12");
        styles.put("slantdashdot", "13");
        String result = (String)styles.get(border.toLowerCase());
        return Integer.parseInt(result);
    }

    /**
     * Turns each xf under cellXfs into an ExtendedFormat in document order, so the list position
     * is the style number used by cells, rows and columns. Defaults are set on the fresh format
     * first and applyCellXf then overrides only what the xf element specifies.
     */
    private void parseCellXfs(Element stylesElement) throws CellException
    {
        Book book;
        NodeList xfList;
        int index;

        xfList = DomHelper.getChildNodesByTagName(DomHelper.getChildNodeByTagName(stylesElement, "cellXfs"), "xf");
        book = api.bookImpl();
        for (index = 0; index < xfList.getLength(); index++)
        {
            ExtendedFormat cellFormat = new ExtendedFormat();

            // defaults before the xf is applied
            cellFormat.m_eVAlignment = 2;
            // The vertical alignment set just above is 2, the code applyAlignment gives Bottom, so
            // an xf without alignment stays bottom aligned; font, value format and validation rule
            // start as the book's entries at index 0.
            cellFormat.setFont(book.getFont(0));
            cellFormat.setValueFormat(book.getValueFormat(0));
            cellFormat.setValidationRule(book.getValidationRule(0));
            // Locked on and hidden off are the starting protection values; applyCellXf changes
            // each one only when the protection element carries that attribute.
            cellFormat.m_bLocked = true;
            cellFormat.m_bHidden = false;

            applyCellXf((Element)xfList.item(index), cellFormat);

            m_cellXfs.add(cellFormat);
        }
    }

    /**
     * Fills one slot of the BordersData arrays, the slot given by border. A style that is absent
     * or none leaves BorderStyle[border] at the value BordersData starts with, and a colour is
     * stored even then; applyCellXf later copies only sides with a non-zero style, so such a
     * colour has no effect there.
     */
    private void parseBorderSide(Element sideElement, ImporterBase.BordersData borderData, int border)
    {
        Element colorElement;
        String style;

        colorElement = DomHelper.getChildNodeByTagName(sideElement, "color");

        style = DomHelper.getAttribute(sideElement, "style");
        if (style != null && !style.equalsIgnoreCase("none"))
            borderData.BorderStyle[border] = parseBorderStyle(style);

        if (colorElement != null)
        {
            DomHelper.getAttribute(colorElement, "indexed");
            try
            {
                // parseColor catches its own number format errors, so the colour slot gets a
                // BorderColor even when the attributes are malformed.
                borderData.BorderColorIndex[border] = parseColor(colorElement);
            }
            catch (NumberFormatException ex)
            {
            }
        }
    }

    /**
     * Each border element becomes a BordersData in document order, the position being the borderId
     * that xf elements refer to.
     */
    private void parseBorders(Element stylesElement)
    {
        Element borderElement;
        NodeList borderList;
        int index;
        ImporterBase.BordersData borderData;

        borderList = DomHelper.getChildNodesByTagName(DomHelper.getChildNodeByTagName(stylesElement, "borders"), "border");
        for (index = 0; index < borderList.getLength(); index++)
        {
            borderData = new ImporterBase.BordersData();

            borderElement = (Element)borderList.item(index);
            // side indexes: top 0, bottom 1, left 2, right 3, diagonal 4
            parseBorderSide(DomHelper.getChildNodeByTagName(borderElement, "left"), borderData, 2);
            parseBorderSide(DomHelper.getChildNodeByTagName(borderElement, "right"), borderData, 3);
            parseBorderSide(DomHelper.getChildNodeByTagName(borderElement, "top"), borderData, 0);
            parseBorderSide(DomHelper.getChildNodeByTagName(borderElement, "bottom"), borderData, 1);
            parseBorderSide(DomHelper.getChildNodeByTagName(borderElement, "diagonal"), borderData, 4);

            m_borders.add(borderData);
        }
    }

    /**
     * Builds one FillPatternData per fill element in document order, giving the fillId that xf
     * elements use. A pattern fill sets the pattern and its two colours; a gradient fill sets a
     * gradient style and variant from its geometry, then overwrites the colours with its first two
     * stops and the pattern with 51.
     */
    private void parseFills(Element stylesElement)
    {
        Element fillElement, patternFillElement, gradientFillElement;
        ArrayList colors;
        NodeList fillList;
        NodeList stopList;
        int index, stopIndex;
        ImporterBase.FillPatternData fillData;

        fillList = DomHelper.getChildNodesByTagName(DomHelper.getChildNodeByTagName(stylesElement, "fills"), "fill");
        for (index = 0; index < fillList.getLength(); index++)
        {
            fillData = new ImporterBase.FillPatternData();

            fillElement = (Element)fillList.item(index);
            patternFillElement = DomHelper.getChildNodeByTagName(fillElement, "patternFill");
            if (patternFillElement != null)
            {
                // Without a patternType attribute the pattern keeps the value FillPatternData
                // starts with, unlike parseDxf, which uses 1 in that case.
                if (DomHelper.hasAttribute(patternFillElement, "patternType"))
                    fillData.Pattern = parseFillPattern(DomHelper.getAttribute(patternFillElement, "patternType"));
                Element fgColorElement = DomHelper.getChildNodeByTagName(patternFillElement, "fgColor");
                if (fgColorElement != null)
                {
                    try
                    {
                        fillData.ForegroundColor = parseColor(fgColorElement);
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }

                Element bgColorElement = DomHelper.getChildNodeByTagName(patternFillElement, "bgColor");
                if (bgColorElement != null)
                {
                    try
                    {
                        fillData.BackgroundColor = parseColor(bgColorElement);
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }
            }

            gradientFillElement = DomHelper.getChildNodeByTagName(fillElement, "gradientFill");
            if (gradientFillElement != null)
            {
                String type = DomHelper.getAttribute(gradientFillElement, "type");
                colors = new ArrayList();
                stopList = DomHelper.getChildNodesByTagName(gradientFillElement, "stop");
                for (stopIndex = 0; stopIndex < stopList.getLength(); stopIndex++)
                {
                    Element stopElement = (Element)stopList.item(stopIndex);
                    // Stop colours are kept in document order; only the first two are used below,
                    // whatever the number of stops.
                    colors.add(parseColor(DomHelper.getChildNodeByTagName(stopElement, "color")));
                }

                if (type != null && type.equalsIgnoreCase("path"))
                {
                    // For a path gradient the four edge fractions, each 0 when absent, choose the
                    // style and variant: all 0.5 give From_Center variant 1, all 1 give
                    // From_Corner variant 4, top and bottom both 1 give variant 3, left and right
                    // both 1 give variant 2, and all 0 give variant 1. The all-1 test comes before
                    // the pair tests, so top=bottom=1 with left=0 gives 3. Other combinations
                    // leave style and variant unset.
                    double top = 0;
                    if (DomHelper.hasAttribute(gradientFillElement, "top"))
                        top = DomHelper.getAttributeAsDouble(gradientFillElement, "top");
                    double bottom = 0;
                    if (DomHelper.hasAttribute(gradientFillElement, "bottom"))
                        bottom = DomHelper.getAttributeAsDouble(gradientFillElement, "bottom");
                    double left = 0;
                    if (DomHelper.hasAttribute(gradientFillElement, "left"))
                        left = DomHelper.getAttributeAsDouble(gradientFillElement, "left");
                    double right = 0;
                    if (DomHelper.hasAttribute(gradientFillElement, "right"))
                        right = DomHelper.getAttributeAsDouble(gradientFillElement, "right");

                    if (top == 0.5 && bottom == 0.5 && left == 0.5 && right == 0.5)
                    {
                        fillData.GradientStyle = StringToExcelGradientStyle("From_Center");
                        fillData.GradientVariant = parseShadingVariant("ShadingVariants_1");
                    }
                    else if (top == 1 && bottom == 1 && left == 1 && right == 1)
                    {
                        fillData.GradientStyle = StringToExcelGradientStyle("From_Corner");
                        fillData.GradientVariant = parseShadingVariant("ShadingVariants_4");
                    }
                    else if (top == 1 && bottom == 1)
                    {
                        fillData.GradientStyle = StringToExcelGradientStyle("From_Corner");
                        fillData.GradientVariant = parseShadingVariant("ShadingVariants_3");
                    }
                    else if (left == 1 && right == 1)
                    {
                        fillData.GradientStyle = StringToExcelGradientStyle("From_Corner");
                        fillData.GradientVariant = parseShadingVariant("ShadingVariants_2");
                    }
                    else if (top == 0 && bottom == 0 && left == 0 && right == 0)
                    {
                        fillData.GradientStyle = StringToExcelGradientStyle("From_Corner");
                        fillData.GradientVariant = parseShadingVariant("ShadingVariants_1");
                    }
                }
                else
                {
                    // Linear gradients use the degree attribute; comparisons are exact, so 89.9
                    // matches none of the listed angles and leaves the style unset.
                    double degree = DomHelper.getAttributeAsDouble(gradientFillElement, "degree");

                    // With three stops the variant is always 3 and only 0, 45, 90 and 135 choose a
                    // style; other stop counts go through applyGradientDegree, which also covers
                    // the four opposite angles.
                    if (colors.size() == 3)
                    {
                        fillData.GradientVariant = parseShadingVariant("ShadingVariants_3");

                        if (degree == 90)
                            fillData.GradientStyle = StringToExcelGradientStyle("Horizontal");

                        if (degree == 135)
                            fillData.GradientStyle = StringToExcelGradientStyle("Diagonl_Down");

                        if (degree == 0)
                            fillData.GradientStyle = StringToExcelGradientStyle("Vertical");

                        if (degree == 45)
                            fillData.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
                    }
                    else
                        applyGradientDegree(fillData, degree);
                }

                // These reads need at least two stop colours; with fewer, get throws
                // IndexOutOfBoundsException, which loadStyles catches, ending the reading of the
                // remaining fills and of borders, cell formats and dxfs.
                fillData.ForegroundColor = (BorderColor)colors.get(0);
                fillData.BackgroundColor = (BorderColor)colors.get(1);
                // Every gradient fill gets pattern 51, a value outside the 0 to 18 range that
                // parseFillPattern produces.
                fillData.Pattern = 51;
            }

            m_fills.add(fillData);
        }
    }

    /**
     * Maps one of eight exact angles to a style and variant: 0, 45, 90 and 135 give Vertical,
     * Diagonl_Up, Horizontal and Diagonl_Down with variant 1, and the opposite angles 180, 225,
     * 270 and 315 give the same styles with variant 2. Any other degree, for example 30, returns
     * with both fields unchanged.
     */
    private void applyGradientDegree(ImporterBase.FillPatternData fillData, double degree)
    {
        if (degree == 90)
        {
            fillData.GradientStyle = StringToExcelGradientStyle("Horizontal");
            fillData.GradientVariant = parseShadingVariant("ShadingVariants_1");
            return;
        }

        if (degree == 135)
        {
            fillData.GradientStyle = StringToExcelGradientStyle("Diagonl_Down");
            fillData.GradientVariant = parseShadingVariant("ShadingVariants_1");
            return;
        }

        if (degree == 0)
        {
            fillData.GradientStyle = StringToExcelGradientStyle("Vertical");
            fillData.GradientVariant = parseShadingVariant("ShadingVariants_1");
            return;
        }

        if (degree == 45)
        {
            fillData.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
            fillData.GradientVariant = parseShadingVariant("ShadingVariants_1");
            return;
        }

        if (degree == 180)
        {
            fillData.GradientStyle = StringToExcelGradientStyle("Vertical");
            fillData.GradientVariant = parseShadingVariant("ShadingVariants_2");
            return;
        }

        if (degree == 225)
        {
            fillData.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
            fillData.GradientVariant = parseShadingVariant("ShadingVariants_2");
            return;
        }

        if (degree == 270)
        {
            fillData.GradientStyle = StringToExcelGradientStyle("Horizontal");
            fillData.GradientVariant = parseShadingVariant("ShadingVariants_2");
            return;
        }

        if (degree == 315)
        {
            fillData.GradientStyle = StringToExcelGradientStyle("Diagonl_Down");
            fillData.GradientVariant = parseShadingVariant("ShadingVariants_2");
            return;
        }
    }

    /**
     * Resolves a colour element to a BorderColor holding an RGB value and a palette index. An
     * indexed attribute wins and returns at once; otherwise rgb sets the colour, a theme attribute
     * read after it replaces it, and a tint then shifts the luminance. A NumberFormatException
     * from any attribute is printed and answered with a BorderColor built from the index found so
     * far, 0 if none, so callers never see that exception from here.
     */
    BorderColor parseColor(Element colorElement)
    {
        int index = 0;

        String indexed = DomHelper.getAttribute(colorElement, "indexed");
        String rgb = DomHelper.getAttribute(colorElement, "rgb");
        String theme = DomHelper.getAttribute(colorElement, "theme");
        String tint = DomHelper.getAttribute(colorElement, "tint");

        try
        {
            if (indexed != null)
            {
                // Indexed colours return before tint is read, so a tint on an indexed colour has
                // no effect.
                index = fixClr(Integer.parseInt(indexed), 0);
                return new BorderColor(index);
            }

            int color = -1;
            if (rgb != null)
            {
                // Parsed as long because ARGB text with a high alpha byte exceeds int range; the
                // cast keeps the low 32 bits, so "FFFF0000" becomes 0xFFFF0000, which is -65536 as
                // an int.
                color = (int)Long.parseLong(rgb, 16);
                // The palette index kept alongside the exact colour is the entry
                // getNearestPaletteIndex picks for it.
                index = api.getBook().getPalette().getNearestPaletteIndex(color, 8);
            }

            if (theme != null)
            {
                // A theme attribute replaces any rgb colour read above; the theme number indexes
                // the colour table parsed by loadTheme.
                color = m_themeParser.getThemeColor(Integer.parseInt(theme)).getRGB();
                index = api.getBook().getPalette().getNearestPaletteIndex(color, 8);
            }

            if (tint != null)
            {
                double tintValue = Double.parseDouble(tint);
                double inverseTint = 1 - tintValue;

                api.getBook().getPalette().getRed(index);
                api.getBook().getPalette().getGreen(index);
                api.getBook().getPalette().getBlue(index);

                // The base for tinting is the palette entry at index, replaced by the explicit rgb
                // or theme colour when one was given; color stays -1 only when neither attribute
                // was present, so a tint with no colour attributes tints palette entry 0.
                int baseColor = api.getBook().getPalette().getRGB(index);

                if (color != -1)
                    baseColor = color;

                new Color(baseColor);

                // The tinted colour is worked out from the base colour's hue, luminance and
                // saturation, and its nearest palette entry replaces the index found before
                // tinting.
                int tinted = ConvertColorByTint(new Color(baseColor), tintValue).getRGB();
                index = api.getBook().getPalette().getNearestPaletteIndex(tinted, 8);
                return new BorderColor(tinted, index);
            }

            // Without tint the result keeps the explicit colour, or -1 with index 0 when the
            // element had none of the four attributes.
            return new BorderColor(color, index);
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
            return new BorderColor(index);
        }
    }

    /**
     * Applies a tint to luminance only, on the 0 to 255 scale of ConvertRGBtoHLS; hue and
     * saturation pass through unchanged. Negative tints scale luminance toward 0 and positive
     * tints move it toward 255.
     */
    public Color ConvertColorByTint(Color color, double tint)
    {
        HlsValues hls = new HlsValues();
        ConvertRGBtoHLS(color, hls);

        // negative tint darkens, positive tint lightens
        if (tint < 0)
        {
            // Darkening: luminance 200 with tint -0.25 becomes 200 × 0.75 = 150.
            hls.dLuminance = hls.dLuminance * (1.0 + tint);
        }

        if (tint > 0)
        {
            // Lightening moves luminance toward 255 by the tint fraction, L × (1 − tint) + 255 ×
            // tint, so 100 with tint 0.4 becomes 60 + 102 = 162.
            hls.dLuminance = hls.dLuminance * (1.0 - tint)
                    + (255.0 - 255.0 * (1.0 - tint));
        }

        return ConvertHLSToRGB(hls.dHue, hls.dLuminance, hls.dSaturation);
    }

    /**
     * Converts RGB to hue, luminance and saturation, all on a 0 to 255 scale where the hue circle
     * is 255 wide, so the primaries sit at 0, 85 and 170 and the code uses 42 for a sixth of the
     * circle. Results go into the caller's HlsValues and are clamped to 0..255. Pure red (255, 0,
     * 0) gives luminance 128, saturation 255.5 clamped to 255, and hue 0.
     */
    public static void ConvertRGBtoHLS(Color rgb, HlsValues result)
    {
        int r, g, b;
        int min, max;
        double diff, sum, fR, fG, fB;

        result.dHue = 0.0;
        result.dLuminance = 0.0;
        result.dSaturation = 0.0;

        r = rgb.getRed();
        g = rgb.getGreen();
        b = rgb.getBlue();

        min = Math.min(r, Math.min(g, b));
        max = Math.max(r, Math.max(g, b));
        // Luminance below is (max + min) / 2 plus 0.5, written as (sum × 255 + 255) / 510, so
        // black gives 0.5 and white 255.5, clamped to 255 at the end.
        diff = max - min;
        sum = max + min;

        // luminance, on a 0..255 scale
        result.dLuminance = (sum * 255.0 + 255.0) / 510.0;

        // pure gray: no saturation
        if (max == min)
        {
            // With no spread between channels the hue is undefined; 170 is stored, and
            // ConvertHLSToRGB ignores hue when saturation is 0.
            result.dSaturation = 0.0;
            result.dHue = 170.0;
        }
        else
        {
            // Saturation divides the spread by sum for dark colours and by 510 − sum for light
            // ones; the added half divisor raises the quotient by 0.5, which is why pure red
            // reaches 255.5 before clamping.
            if (result.dLuminance <= 127.0)
                result.dSaturation = (diff * 255.0 + sum / 2.0) / sum;
            else
                result.dSaturation = (diff * 255.0 + (510.0 - sum) / 2.0)
                        / (510.0 - sum);

            // Each channel's distance from the maximum is scaled to 42 plus a rounding half; for
            // pure red fR is 0.5 and fG and fB are 42.5.
            fR = ((max - r) * 42 + diff / 2.0) / diff;
            fG = ((max - g) * 42 + diff / 2.0) / diff;
            fB = ((max - b) * 42 + diff / 2.0) / diff;

            // Hue is measured from the dominant channel's primary; for pure red fB − fG = 0.
            if (r == max)
                result.dHue = fB - fG; // between yellow and magenta
            else if (g == max)
                result.dHue = 85.0 + fR - fB; // between cyan and yellow
            else
                result.dHue = 170.0 + fG - fR; // between magenta and cyan

            // keep the hue between 0.0 and 255.0
            if (result.dHue < 0.0)
                result.dHue += 255.0;

            if (result.dHue > 255.0)
                result.dHue -= 255.0;
        }

        if (result.dSaturation < 0.0)
            result.dSaturation = 0.0;
        if (result.dSaturation > 255.0)
            result.dSaturation = 255.0;

        if (result.dLuminance < 0.0)
            result.dLuminance = 0.0;
        if (result.dLuminance > 255.0)
            result.dLuminance = 255.0;
    }

    /**
     * Inverse of ConvertRGBtoHLS on the same 0 to 255 scales. m2 is the upper and m1 the lower
     * channel level, set by luminance and saturation; HueToRGB places each channel between them,
     * red 85 ahead of the hue and blue 85 behind. Channels are truncated to int and clamped, so a
     * round trip can land a step away: pure red comes back with green 2 and blue 1.
     */
    public static Color ConvertHLSToRGB(double h, double l, double s)
    {
        int red, green, blue;
        double m1, m2;

        // pure gray (without saturation)
        if (s == 0.0)
        {
            // Grey: every channel takes the luminance truncated, e.g. 128.6 gives (128, 128, 128).
            blue = (int)(l * 255.0 / 255.0);
            red = blue;
            green = blue;
        }
        else
        {
            // For luminance 128 and saturation 255 the light branch gives m2 = 128 + 255 − (128 ×
            // 255 + 127) / 255 ≈ 254.5, and then m1 = 2 × 128 − m2 ≈ 1.5.
            if (l <= 127.0)
                m2 = (l * (255.0 + s) + 127.0) / 255.0;
            else
                m2 = l + s - (l * s + 127.0) / 255.0;
            m1 = 2.0 * l - m2;

            // Each channel adds 127/255 before truncation to round the 0..255 level.
            red = (int)((HueToRGB(m1, m2, h + 85.0) * 255.0 + 127.0) / 255.0);
            green = (int)((HueToRGB(m1, m2, h) * 255.0 + 127.0) / 255.0);
            blue = (int)((HueToRGB(m1, m2, h - 85.0) * 255.0 + 127.0) / 255.0);
        }

        // adjust values into expected range
        if (red < 0)
            red = 0;
        if (green < 0)
            green = 0;
        if (blue < 0)
            blue = 0;
        if (red > 255)
            red = 255;
        if (green > 255)
            green = 255;
        if (blue > 255)
            blue = 255;

        return new Color(red, green, blue);
    }

    /**
     * Returns one channel level for a position h on the 255-wide hue circle: a ramp from m1 up to
     * m2 over the first 42, m2 up to 127, a ramp back down to m1 from 127 to 170, and m1 for the
     * rest. A single wrap each way covers the h ± 85 values ConvertHLSToRGB passes for hues in
     * 0..255.
     */
    public static double HueToRGB(double m1, double m2, double h)
    {
        // cycle the hue between 0 and 255
        if (h < 0.0)
            h += 255.0;
        if (h > 255.0)
            h -= 255.0;

        if (h < 42.0)
        {
            // Rising edge: at h = 21 this gives m1 + (m2 − m1) / 2 + 0.5, the extra 21/42 adding a
            // half for rounding.
            return m1 + ((m2 - m1) * h + 21.0) / 42.0;
        }

        if (h < 127.0)
            return m2;

        if (h < 170.0)
        {
            // The falling edge mirrors the rising one measured back from 170, so h = 149 gives the
            // same level as h = 21.
            return m1 + ((m2 - m1) * (170.0 - h) + 21.0) / 42.0;
        }

        return m1;
    }

    /**
     * Builds one Font per font element in document order, so the list index is the fontId that xf
     * elements use. Each starts with the name Arial and parseFont overrides what the element
     * specifies. The first font, when any exists, becomes the book's default through
     * api.setDefaultFont with its name and height in twips.
     */
    private void parseFonts(Element stylesElement)
    {
        Element fontElement;
        NodeList fontList;
        int index;

        fontList = DomHelper.getChildNodesByTagName(DomHelper.getChildNodeByTagName(stylesElement, "fonts"), "font");
        for (index = 0; index < fontList.getLength(); index++)
        {
            fontElement = (Element)fontList.item(index);

            Font font = new Font((FontSource) null);
            font.m_name = "Arial";

            parseFont(fontElement, font);

            m_fonts.add(font);
        }

        if (m_fonts.size() >= 1)
        {
            Font font = (Font)m_fonts.get(0);
            api.setDefaultFont(font.m_name, font.m_nHeight);
        }
    }

    /**
     * Applies a font or run-properties element onto an existing Font; shared by parseFonts and the
     * rich-text runs in loadSharedStrings. Style flags are only ever turned on, so a font copied
     * from a bold default stays bold when the element has no b child. A null element returns with
     * the font unchanged.
     */
    protected void parseFont(Element fontElement, Font font)
    {
        Element childElement;
        String value;

        if (fontElement == null)
            return;

        if (DomHelper.getChildNodeByTagName(fontElement, "b") != null)
            font.m_bBold = true;

        if (DomHelper.getChildNodeByTagName(fontElement, "i") != null)
            font.m_bItalic = true;

        if (DomHelper.getChildNodeByTagName(fontElement, "u") != null)
            font.m_bUnderline = true;

        if (DomHelper.getChildNodeByTagName(fontElement, "strike") != null)
            font.m_bStrikeout = true;

        if (DomHelper.getChildNodeByTagName(fontElement, "shadow") != null)
            font.m_bShadow = true;

        // Sizes are points converted to twips, e.g. sz val 11 gives 220. A missing sz sets 200,
        // replacing the height even on a run font copied from the book default; a non-numeric val
        // is caught and leaves the height as it was.
        childElement = DomHelper.getChildNodeByTagName(fontElement, "sz");
        if (childElement != null)
        {
            value = DomHelper.getAttribute(childElement, "val");
            try
            {
                // points to twips
                font.m_nHeight = (int)(Double.parseDouble(value) * 20);
            }
            catch (NumberFormatException ex)
            {
            }
        }
        else
            font.m_nHeight = 200;

        childElement = DomHelper.getChildNodeByTagName(fontElement, "name");
        if (childElement != null)
        {
            font.m_name = DomHelper.getAttribute(childElement, "val");
        }

        // rFont is read after name, so when both are present the rFont value is the one kept.
        childElement = DomHelper.getChildNodeByTagName(fontElement, "rFont");
        if (childElement != null)
        {
            font.m_name = DomHelper.getAttribute(childElement, "val");
        }

        childElement = DomHelper.getChildNodeByTagName(fontElement, "charset");
        if (childElement != null)
        {
            value = DomHelper.getAttribute(childElement, "val");
            try
            {
                // A non-integer charset leaves m_iCharSet as it was.
                font.m_iCharSet = Integer.parseInt(value);
            }
            catch (NumberFormatException ex)
            {
            }
        }

        childElement = DomHelper.getChildNodeByTagName(fontElement, "color");
        if (childElement != null)
        {
            try
            {
                font.setColor(parseColor(childElement));
            }
            catch (NumberFormatException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Overwrites palette entries from index 0 upward with the rgbColor values in document order.
     * It runs first in loadStyles, so every nearest-palette lookup made while reading fonts, fills
     * and borders already sees the custom palette. Without a colors or indexedColors element the
     * palette is left alone.
     */
    private void parseIndexedColors(Element stylesElement)
    {
        Element colorsElement, rgbColorElement;
        NodeList rgbColors;
        int index;

        colorsElement = DomHelper.getChildNodeByTagName(stylesElement, "colors");
        if (colorsElement == null)
            return;
        colorsElement = DomHelper.getChildNodeByTagName(colorsElement, "indexedColors");
        if (colorsElement == null)
            return;

        rgbColors = DomHelper.getChildNodesByTagName(colorsElement, "rgbColor");
        for (index = 0; index < rgbColors.getLength(); index++)
        {
            rgbColorElement = (Element)rgbColors.item(index);
            String rgb = DomHelper.getAttribute(rgbColorElement, "rgb");
            if (rgb != null)
            {
                int color = (int)Long.parseLong(rgb, 16);
                // The text is ARGB; the shifts take the red, green and blue bytes and drop alpha,
                // so "FF3366CC" sets 0x33, 0x66 and 0xCC.
                api.getBook().getPalette().setRGB(index, (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff);
            }
        }
    }

    /**
     * Records each custom number format code under its id and also writes it into the book's
     * format table at that id, creating any missing slots below it first, the same way parseDxf
     * does for dxf formats. A non-integer id is only stored in m_numFormats.
     */
    private void parseNumFormats(Element stylesElement)
    {
        Element numFmtsElement, numFmtElement;
        NodeList numFmtList;
        int index;

        numFmtsElement = DomHelper.getChildNodeByTagName(stylesElement, "numFmts");
        if (numFmtsElement == null)
            return;

        numFmtList = DomHelper.getChildNodesByTagName(numFmtsElement, "numFmt");
        for (index = 0; index < numFmtList.getLength(); index++)
        {
            numFmtElement = (Element)numFmtList.item(index);
            String numFmtId = DomHelper.getAttribute(numFmtElement, "numFmtId");
            String formatCode = DomHelper.getAttribute(numFmtElement, "formatCode");
            m_numFormats.put(numFmtId, formatCode);

            int formatId = -1;
            try
            {
                formatId = Integer.parseInt(numFmtId);
            }
            catch (Exception e)
            {
            }

            if (formatId != -1)
            {
                Book book = api.bookImpl();

                // make sure every format up to this id exists
                int formatIndex = 0;
                // Fills gaps from 0 up to formatId so the slot exists before getValueFormat reads
                // it; slots already present are left as they are.
                while (formatIndex <= formatId)
                {
                    if (book.getValueFormat(formatIndex) == null)
                    {
                        book.makeValueFormat(formatIndex, formatIndex, true);
                    }
                    formatIndex++;
                }
                // force parse the value format.
                ValueFormat vf = api.bookImpl().getValueFormat(formatId);
                LocaleSettings localeInfo = book.getGroup().getBasicLocaleInfo(1073741825);
                // The book's format object at formatId is parsed from the code, so cells that
                // later reach this id through makeValueFormat or getValueFormat see the custom
                // format.
                WeightCursor parser = new WeightCursor(book.getGroup(), new CharBuffer(formatCode));
                vf.parse(book.getGroup(), parser, null, localeInfo);
            }
        }
    }

    /**
     * Reads the shared strings part into m_sharedStrings, one entry per si element. An item with a
     * t child becomes a plain CharBuffer; otherwise its r runs are joined into an EmptyValue whose
     * FontRuns record where each run starts and which font it uses. If the part cannot be read or
     * a run fails, the method returns silently with the entries read so far.
     */
    private void loadSharedStrings()
    {
        Element stringItem;
        NodeList si;
        int index;

        try
        {
            m_doc = DomHelper.parseXML(m_partSource.GetPart("/xl/sharedStrings.xml"));
            si = DomHelper.getChildNodesByTagName(m_doc.getDocumentElement(), "si");

            for (index = 0; index < si.getLength(); index++)
            {
                stringItem = (Element)si.item(index);

                Element v = DomHelper.getChildNodeByTagName(stringItem, "t");
                if (v != null)
                {
                    String value = DomHelper.getValue(v);

                    m_sharedStrings.add(new CharBuffer(value));
                }
                else
                {
                    // rich text: each run carries its own font
                    NodeList r = DomHelper.getChildNodesByTagName(stringItem, "r");

                    // Runs are appended in order; each run's start is the text length before it is
                    // added, so runs "ab" and "cd" start at 0 and 2.
                    EmptyValue richtext = new EmptyValue();

                    FontRun[] fontRuns = new FontRun[r.getLength()];
                    for (int runIndex = 0; runIndex < r.getLength(); runIndex++)
                    {
                        fontRuns[runIndex] = new FontRun();

                        Element run = (Element)r.item(runIndex);
                        Element rPr = DomHelper.getChildNodeByTagName(run, "rPr");
                        Book book = api.getBook();
                        Font font = new Font((FontSource) null);
                        // Each run font starts as a copy of the book's current default font; a run
                        // without rPr keeps that copy unchanged, while an rPr without sz resets
                        // the height to 200 twips through parseFont.
                        font.copy(book.getDefaultFont());

                        parseFont(rPr, font);

                        book.registerFont(font);

                        fontRuns[runIndex].m_font = font;
                        fontRuns[runIndex].m_iPos = richtext.length();

                        richtext.append(DomHelper.getValue(DomHelper.getChildNodeByTagName(run, "t")));
                    }

                    richtext.m_textRuns = new FontRuns(fontRuns);

                    m_sharedStrings.add(richtext);
                }
            }
        }
        catch (Exception e)
        {
            return;
        }
        finally
        {
            m_doc = null;
        }
    }

    /**
     * Reads the workbook's relationships part. Worksheet, chartsheet, external link and pivot
     * cache definition relationships go into the returned table keyed by Id; a macro project
     * relationship is read into memory and stored on the book, and a connections relationship sets
     * the book's connection target. Other types are dropped. On an exception the table built so
     * far is returned.
     */
    private Hashtable loadRelationships()
    {
        NodeList relationList;
        int index;
        Element relElement;
        String type;
        String id;
        String target;
        ZipEntry zipEntry;
        byte[] data;
        int totalBytes;
        int bytesRead;

        Hashtable relations = new Hashtable();

        Book book = api.bookImpl();

        // Cleared first so a package without a macro project leaves the book with no macro item.
        book.setMacroZipItem(null);

        try
        {
            m_doc = DomHelper.parseXML(m_partSource.GetPart("/xl/_rels/workbook.xml.rels"));
            relationList = DomHelper.getChildNodesByTagName(m_doc.getDocumentElement(), "Relationship");

            for (index = 0; index < relationList.getLength(); index++)
            {
                relElement = (Element)relationList.item(index);
                type = DomHelper.getAttribute(relElement, "Type");
                if (type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet")
                        || type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet")
                        || type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink")
                        || type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition"))
                {
                    id = DomHelper.getAttribute(relElement, "Id");
                    target = DomHelper.getAttribute(relElement, "Target");
                    relations.put(id, new RelationshipTarget(target, type));
                }
                else if (type.equalsIgnoreCase("http://schemas.microsoft.com/office/2006/relationships/vbaProject"))
                {
                    DomHelper.getAttribute(relElement, "Id");
                    target = DomHelper.getAttribute(relElement, "Target");
                    // Targets are relative to the xl folder, so "vbaProject.bin" becomes
                    // "/xl/vbaProject.bin".
                    if (!target.startsWith("/xl/"))
                        target = "/xl/" + target;

                    // keep the macro project as a raw zip item
                    zipEntry = m_partSource.GetZipEntry(target);
                    InputStream inputStream = m_partSource.GetPart(target);
                    // The buffer is sized by available() and filled until read returns 0 or -1;
                    // once offs reaches totalBytes the requested length is 0, which makes read
                    // return 0 and ends the loop.
                    totalBytes = inputStream.available();
                    data = new byte[totalBytes];
                    int offs = 0;
                    while ((bytesRead = inputStream.read(data, offs, totalBytes - offs)) > 0)
                    {
                        offs += bytesRead;
                    }

                    // The macro item keeps the zip entry's name together with the raw bytes.
                    book.setMacroZipItem(new ImporterBase.ZipArchiveItem(zipEntry.getName(), data));
                }
                else if (type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections"))
                {
                    DomHelper.getAttribute(relElement, "Id");
                    book.setConnectionTarget(DomHelper.getAttribute(relElement, "Target"));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return relations;
        }
        finally
        {
            m_doc = null;
        }

        return relations;
    }

    /**
     * Reads any relationships part into a Relationships object holding every entry, whatever its
     * type. Returns null when parseXML gives no document, and the partly filled object after a
     * printed exception. It clears m_doc in its finally block, so loadSheet calls it before
     * parsing the sheet, and loadWorkbook and loadSheet hold their root elements in locals while
     * it runs.
     */
    private Relationships loadRelations(String path)
    {
        NodeList relationList;
        int index;
        Element relElement;
        String type;
        String id;
        String target;

        Relationships relationship = new Relationships();

        try
        {
            m_doc = DomHelper.parseXML(m_partSource.GetPart(path));

            if (m_doc == null)
                return null;

            relationList = DomHelper.getChildNodesByTagName(m_doc.getDocumentElement(), "Relationship");

            for (index = 0; index < relationList.getLength(); index++)
            {
                relElement = (Element)relationList.item(index);
                type = DomHelper.getAttribute(relElement, "Type");
                id = DomHelper.getAttribute(relElement, "Id");
                target = DomHelper.getAttribute(relElement, "Target");

                relationship.Add(id, new RelationshipTarget(target, type));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return relationship;
        }
        finally
        {
            m_doc = null;
        }

        return relationship;
    }

    /**
     * Reads the workbook part and sets up the book: it names the sheets and sets their count,
     * applies the workbook view, code name and protection, then loads external books, defined
     * names and pivot caches, in that order. It returns the part path of each sheet, in tab order,
     * for loadSheets, or null after a printed exception.
     */
    private String[] loadWorkbook(Hashtable relations)
    {
        Element workbookElement;
        NodeList sheets;
        int sheetCount;
        Element sheetElement;
        Sheet rsheet;
        String name, state, sheetId, rId;
        RelationshipTarget rel;

        int relationCount = relations.size();

        String[] names = new String[relationCount];
        String[] targets = new String[relationCount];
        int[] sheetStates = new int[relationCount];
        int[] chartSheets = new int[relationCount];

        sheetCount = 0;
        int firstActiveSheet = 0;

        try
        {
            try
            {
                m_doc = DomHelper.parseXML(m_partSource.GetPart("/xl/workbook.xml"));
                workbookElement = m_doc.getDocumentElement();

                sheets = DomHelper.getChildNodesByTagName(DomHelper.getChildNodeByTagName(workbookElement, "sheets"), "sheet");

                for (int i = 0; i < sheets.getLength(); i++)
                {
                    sheetElement = (Element)sheets.item(i);
                    name = DomHelper.getAttribute(sheetElement, "name");
                    state = DomHelper.getAttribute(sheetElement, "state");
                    sheetId = DomHelper.getAttribute(sheetElement, "sheetId");
                    rId = DomHelper.getAttribute(sheetElement, "r:id");

                    int id = Integer.parseInt(sheetId) - 1;

                    sheetStates[i] = parseSheetState(state);
                    names[i] = name;

                    // The sheet's r:id must be a key of the relationship table; a chartsheet
                    // relationship type marks the sheet as a chart sheet.
                    rel = (RelationshipTarget)relations.get(rId);
                    // Targets are relative to /xl/, e.g. "worksheets/sheet2.xml" becomes
                    // "/xl/worksheets/sheet2.xml".
                    targets[i] = "/xl/" + rel.getTarget();
                    if (rel.getType().equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet"))
                    {
                        chartSheets[i] = 1;
                    }
                    sheetCount++;
                }

                // The values below are the defaults used when a workbookView attribute is absent.
                m_iActiveTab = 0;
                Element bookViewsElement = DomHelper.getChildNodeByTagName(workbookElement, "bookViews");

                if (bookViewsElement != null)
                {
                    Element workbookViewElement = DomHelper.getChildNodeByTagName(bookViewsElement, "workbookView");

                    if (workbookViewElement != null)
                    {
                        m_iActiveTab = 0;
                        int firstSheet = 0;
                        boolean minimized = false;
                        boolean showSheetTabs = true;
                        int tabRatio = 600;
                        int windowHeight = 100;
                        int windowWidth = 100;
                        int xWindow = 0;
                        int yWindow = 0;

                        if (DomHelper.hasAttribute(workbookViewElement, "activeTab"))
                            m_iActiveTab = DomHelper.getAttributeAsInt(workbookViewElement, "activeTab");

                        if (DomHelper.hasAttribute(workbookViewElement, "firstSheet"))
                            firstSheet = DomHelper.getAttributeAsInt(workbookViewElement, "firstSheet");

                        if (DomHelper.hasAttribute(workbookViewElement, "minimized"))
                            minimized = DomHelper.getAttributeAsBoolean(workbookViewElement, "minimized");

                        if (DomHelper.hasAttribute(workbookViewElement, "showSheetTabs"))
                            showSheetTabs = DomHelper.getAttributeAsBoolean(workbookViewElement, "showSheetTabs");

                        if (DomHelper.hasAttribute(workbookViewElement, "tabRatio"))
                            tabRatio = DomHelper.getAttributeAsInt(workbookViewElement, "tabRatio");

                        if (DomHelper.hasAttribute(workbookViewElement, "windowHeight"))
                            windowHeight = DomHelper.getAttributeAsInt(workbookViewElement, "windowHeight");

                        if (DomHelper.hasAttribute(workbookViewElement, "windowWidth"))
                            windowWidth = DomHelper.getAttributeAsInt(workbookViewElement, "windowWidth");

                        if (DomHelper.hasAttribute(workbookViewElement, "xWindow"))
                            xWindow = DomHelper.getAttributeAsInt(workbookViewElement, "xWindow");

                        if (DomHelper.hasAttribute(workbookViewElement, "yWindow"))
                            yWindow = DomHelper.getAttributeAsInt(workbookViewElement, "yWindow");

                        // The window is passed as x, y, x plus width and y plus height, so xWindow
                        // 120 with width 28800 gives 28920; tabRatio is in thousandths, 600
                        // becoming 0.6.
                        this.api.getBookViewInfo().init(
                            xWindow,
                            yWindow,
                            xWindow + windowWidth,
                            yWindow + windowHeight,
                            m_iActiveTab, firstSheet,
                            tabRatio / 1000.0,
                            false, minimized, showSheetTabs ? (short) 1 : (short) 0);
                    }
                }

                // store number of sheets in loader object.
                m_sheetCount = sheetCount;
                String[] sheetSources = new String[sheetCount];
                // The sheet count is set first; getSheetImpl(i) in the loop then reaches each
                // sheet by index.
                api.setNumSheets(sheetCount);

                for (int i = 0; i < sheetCount; i++)
                {
                    rsheet = api.bookImpl().getSheetImpl(i);
                    rsheet.initSheetName(names[i], false, false);
                    // Hidden state codes come from parseSheetState: 0 visible, 1 hidden, 2
                    // veryHidden.
                    rsheet.setHiddenState((short) sheetStates[i]);

                    sheetSources[i] = targets[i];
                    if (chartSheets[i] == 1)
                    {
                        rsheet.initChartSheet();
                    }
                }

                // firstActiveSheet is always 0 here; loadSheets switches sheets as it reads them
                // and finally selects m_iActiveTab.
                this.api.setSheet(firstActiveSheet);

                Book book = api.bookImpl();

                // code name
                Element workbookPrElement = DomHelper.getChildNodeByTagName(workbookElement, "workbookPr");
                if (workbookPrElement != null && DomHelper.hasAttribute(workbookPrElement, "codeName"))
                {
                    book.setCodeName(DomHelper.getAttribute(workbookPrElement, "codeName"));
                }

                // protection
                Element protectionElement = DomHelper.getChildNodeByTagName(workbookElement, "workbookProtection");
                if (protectionElement != null)
                {
                    boolean lockStructure = false;
                    boolean lockWindows = false;
                    int hash = 0;
                    if (DomHelper.hasAttribute(protectionElement, "lockStructure"))
                        lockStructure = DomHelper.getAttributeAsBoolean(protectionElement, "lockStructure");
                    if (DomHelper.hasAttribute(protectionElement, "lockWindows"))
                        lockWindows = DomHelper.getAttributeAsBoolean(protectionElement, "lockWindows");
                    if (DomHelper.hasAttribute(protectionElement, "workbookPassword"))
                    {
                        hash = (int)Long.parseLong(DomHelper.getAttribute(protectionElement, "workbookPassword"), 16);
                    }
                    // Protection is set only when at least one lock is on, and each lock
                    // contributes its own bit to the mask passed along.
                    if (lockStructure || lockWindows)
                    {
                        book.setProtection(true, null, (lockStructure ? Integer.MIN_VALUE : 0) | (lockWindows ? 1073741824 : 0));
                    }
                }

                // starts empty; the pivot caches are added while they are parsed
                m_pivotCacheReader = new PivotCacheReader(book);

                // External books are read before the defined names because resolveExternalRefs,
                // used on every name below, reads m_externalBooks.
                m_externalBooks = this.loadExternalReferences(workbookElement, relations);

                Element definedNamesElement = DomHelper.getChildNodeByTagName(workbookElement, "definedNames");
                if (definedNamesElement != null)
                {
                    NodeList definedNames = DomHelper.getChildNodesByTagName(definedNamesElement, "definedName");
                    for (int i = 0; i < definedNames.getLength(); i++)
                    {
                        Element definedNameElement = (Element) definedNames.item(i);
                        name = DomHelper.getAttribute(definedNameElement, "name");
                        // strip the prefix of built-in names
                        if (name.startsWith("_xlnm."))
                        {
                            // Built-in names lose the six-character prefix, e.g.
                            // "_xlnm.Print_Area" becomes "Print_Area".
                            name = name.substring(6);
                        }
                        String refTo = resolveExternalRefs(DomHelper.getValue(definedNameElement));
                        try
                        {
                            // Any reference containing #REF anywhere, such as "Sheet1!#REF!", is
                            // replaced whole by "#REF!".
                            if (refTo == null || refTo.indexOf("#REF") != -1)
                            {
                                refTo = "#REF!";
                            }
                            if (name.equalsIgnoreCase("BoundsCheck.IPM.RAWR.LOAD.ON"))
                            {
                                int stop = 0;
                                stop++;
                            }
                            // The name is created first and then looked up, because its optional
                            // flags are set on the DefinedName object; each flag changes only when
                            // its attribute is present. A CellException for one name is printed
                            // and the loop goes on to the next.
                            api.setDefinedName(name, refTo);

                            DefinedName dn = book.findDefinedName(name);

                            if (DomHelper.hasAttribute(definedNameElement, "hidden"))
                                dn.setHidden(DomHelper.getAttributeAsBoolean(definedNameElement, "hidden"));
                            if (DomHelper.hasAttribute(definedNameElement, "function"))
                                dn.setFunction(DomHelper.getAttributeAsBoolean(definedNameElement, "function"));
                            if (DomHelper.hasAttribute(definedNameElement, "functionGroupId"))
                                dn.setFunctionGroup(DomHelper.getAttributeAsInt(definedNameElement, "functionGroupId"));
                            if (DomHelper.hasAttribute(definedNameElement, "vbProcedure"))
                                dn.setProc(DomHelper.getAttributeAsBoolean(definedNameElement, "vbProcedure"));
                        }
                        catch (CellException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                Element pivotCachesElement = DomHelper.getChildNodeByTagName(workbookElement, "pivotCaches");

                // Pivot caches come last, after m_pivotCacheReader exists; an exception there
                // reaches the catch below, which makes this method return null.
                if (pivotCachesElement != null)
                    loadPivotCaches(book, pivotCachesElement, relations);

                return sheetSources;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        finally
        {
            m_doc = null;
        }
    }

    /**
     * Maps the state attribute ignoring case; a missing or unknown state counts as visible, 0.
     */
    private int parseSheetState(String sheetState)
    {
        if (sheetState != null)
        {
            if (sheetState.equalsIgnoreCase("visible"))
                return 0;
            if (sheetState.equalsIgnoreCase("hidden"))
                return 1;
            if (sheetState.equalsIgnoreCase("veryHidden"))
                return 2;
        }

        return 0;
    }

    /**
     * Reads in two passes. The first creates a book Cache for each pivotCache element, registers
     * it with m_pivotCacheReader under the workbook cacheId, and records the relationship id at
     * the cache's own book index. The second walks those indexes, resolves each definition part
     * and its relationships, and reads it; a cache whose read returns null is removed from both
     * the book and the reader. A pivotCache without a non-negative cacheId or an r:id throws
     * OwnerContext, stopping the whole method.
     */
    private void loadPivotCaches(Book book, Element pivotCachesElement, Hashtable relations) throws Exception
    {
        // relationship id per pivot cache index
        ArrayList pivotCacheSources = new ArrayList();
        ArrayList pivotCacheLocalIds = new ArrayList();

        NodeList pivotCaches = DomHelper.getChildNodesByTagName(pivotCachesElement, "pivotCache");
        for (int i = 0; i < pivotCaches.getLength(); i++)
        {
            Element pivotCache = (Element) pivotCaches.item(i);
            int localCacheId = -1;
            String rId = null;
            if (DomHelper.hasAttribute(pivotCache, "cacheId"))
            {
                localCacheId = DomHelper.getAttributeAsInt(pivotCache, "cacheId");
            }
            if (DomHelper.hasAttribute(pivotCache, "r:id"))
            {
                rId = DomHelper.getAttribute(pivotCache, "r:id");
            }
            if (localCacheId < 0 || rId == null)
            {
                throw new OwnerContext();
            }

            Cache cache = book.makePivotCache();
            m_pivotCacheReader.add(localCacheId, cache);
            pivotCacheLocalIds.add(String.valueOf(localCacheId));
            int pivotCacheIndex = cache.getIndex();
            // Pads the list with nulls so set at the cache's book index works even when that index
            // is past the current end.
            while (pivotCacheSources.size() <= pivotCacheIndex)
            {
                pivotCacheSources.add(null);
            }
            pivotCacheSources.set(pivotCacheIndex, rId);
        }

        // read the cache definitions
        for (int i = 0; i < pivotCacheSources.size(); i++)
        {
            Cache cache = book.getPivotCache(i);
            RelationshipTarget rTarget = (RelationshipTarget)relations.get((String) pivotCacheSources.get(i));
            // Relationship targets are relative to xl/, so "pivotCache/pivotCacheDefinition1.xml"
            // becomes "xl/pivotCache/pivotCacheDefinition1.xml", whose relationships part is
            // "xl/pivotCache/_rels/pivotCacheDefinition1.xml.rels".
            String fixedTarget = CombinePath("xl/", rTarget.getTarget());
            String rPath = GetCorrespondingRelations(fixedTarget);
            Relationships rrs = loadRelations("/" + rPath);

            Element documentElement = DomHelper.parseXML(m_partSource.GetPart("/" + fixedTarget)).getDocumentElement();

            // drop the cache if it could not be read
            if (m_pivotCacheReader.read(cache, documentElement, rrs, m_partSource, "/" + fixedTarget) == null)
            {
                book.removePivotCache(cache);
                m_pivotCacheReader.removeCache(Integer.valueOf((String) pivotCacheLocalIds.get(i)));
            }
        }
    }

    /**
     * Joins a base folder and a relationship target into a package path without a leading slash. A
     * trailing slash on base is dropped, each leading "../" removes the last folder of base, and
     * an absolute target ignores base. ("xl/worksheets", "../drawings/drawing1.xml") gives
     * "xl/drawings/drawing1.xml"; ("xl/", "/xl/styles.xml") gives "xl/styles.xml"; ("xl/",
     * "../a.xml") stops popping because "xl" has no slash and gives "xl/../a.xml". An empty base
     * throws StringIndexOutOfBoundsException at charAt.
     */
    public static String CombinePath(String base, String target)
    {
        if (base.charAt(base.length() - 1) == '/')
        {
            base = base.substring(0, base.length() - 1);
        }
        while (target.startsWith("../"))
        {
            int separatorIndex = base.lastIndexOf('/');
            if (separatorIndex < 0)
            {
                break;
            }
            target = target.substring(3);
            base = base.substring(0, separatorIndex);
        }
        if (!target.startsWith("/"))
        {
            return base + '/' + target;
        }
        else
        {
            return target.substring(1, target.length());
        }
    }

    /**
     * Builds the path of a part's relationships part by inserting _rels/ before the file name and
     * appending .rels: "xl/pivotCache/def1.xml" gives "xl/pivotCache/_rels/def1.xml.rels", and a
     * bare "def1.xml" gives "_rels/def1.xml.rels".
     */
    public static String GetCorrespondingRelations(String path)
    {
        String directory;
        String fileName;
        int separatorIndex = path.lastIndexOf('/');
        directory = separatorIndex >= 0 ? path.substring(0, separatorIndex + 1) : "";
        fileName = path.substring(separatorIndex + 1);
        return directory + "_rels" + '/' + fileName + ".rels";
    }

    /**
     * Replaces numeric external book indexes such as [1] by the book names.
     */
    String resolveExternalRefs(String refersTo)
    {
        String rv = "";

        int i = 0;
        for (;;)
        {
            // Each pass looks for the next [ and the next ] from i; the text between them must
            // parse as an integer for a replacement to happen. The first pair that is absent, out
            // of order or not numeric ends the loop and returns the string with the replacements
            // made so far, so a numeric pair after a non-numeric one is left alone.
            int open = refersTo.indexOf("[", i);
            int close = refersTo.indexOf("]", i);

            String externalIndex = "";
            boolean isNumber = false;
            if (open != -1 && close != -1 && open <= close)
            {
                try
                {
                    externalIndex = refersTo.substring(open + 1, close);
                    Integer.parseInt(externalIndex);
                    isNumber = true;
                }
                catch (NumberFormatException ex)
                {
                }
            }

            if (!isNumber)
            {
                return refersTo;
            }

            // The number is looked up as text in m_externalBooks, whose keys start at "1".
            String bookName = (String) m_externalBooks.get(externalIndex);

            // With "1" mapped to "Book2.xlsx", "[1]Sheet1!A1" becomes "[Book2.xlsx]Sheet1!A1"; i
            // moves to close plus the name length, which lies past the new ] at open + 1 + name
            // length, so the inserted name is not scanned again.
            refersTo = refersTo.substring(0, open + 1) + bookName + refersTo.substring(close);
            i = close + bookName.length();
        }
    }

    /**
     * Reads every externalReference of the workbook part: each names by r:id an external link
     * part, whose externalBook elements name a book through that part's own relationships. For
     * each book a separate BookModelImpl is made with the book path as its name plus the listed
     * sheet and defined names, the path is registered with the formula reader, and it is stored
     * under the next number. Without externalReferences an empty table is returned so
     * resolveExternalRefs still has a map.
     */
    private Hashtable loadExternalReferences(Element book, Hashtable relations) throws Exception
    {
        Element externalReferencesElement = DomHelper.getChildNodeByTagName(book, "externalReferences");
        if (externalReferencesElement == null)
        {
            return new Hashtable();
        }

        Book topLevelBook = api.bookImpl();
        // The top-level book gets a group name, and each imported book with sheet names is put
        // into the same group below.
        topLevelBook.setGroupName("NameGroup");

        FormulaReader reader = topLevelBook.getCalcEngine().getReader(topLevelBook, (short) 11, false);

        Hashtable externalReferences = new Hashtable();
        NodeList externalReferencesList = DomHelper.getChildNodesByTagName(externalReferencesElement, "externalReference");
        int externalIndex = 1;
        for (int i = 0; i < externalReferencesList.getLength(); i++)
        {
            Element externalReference = (Element) externalReferencesList.item(i);
            String rId = DomHelper.getAttribute(externalReference, "r:id");
            String target = ((RelationshipTarget) relations.get(rId)).getTarget();
            String src = "/xl/" + target;
            int separatorIndex = target.lastIndexOf('/');
            // The relationships part sits in a _rels folder beside the link part:
            // "externalLinks/externalLink1.xml" gives
            // "/xl/externalLinks/_rels/externalLink1.xml.rels". The target needs a slash for the
            // first substring to succeed.
            String rPath = "/xl/" + target.substring(0, separatorIndex) + "/_rels/"
                    + target.substring(separatorIndex + 1) + ".rels";
            Document externalDocument = DomHelper.parseXML(m_partSource.GetPart(src));
            NodeList externalBookNodes = DomHelper.getChildNodesByTagName(externalDocument.getDocumentElement(), "externalBook");
            Relationships rrs = loadRelations(rPath);
            for (int bookIndex = 0; bookIndex < externalBookNodes.getLength(); bookIndex++)
            {
                Element externalBookElement = (Element) externalBookNodes.item(bookIndex);
                String bookPath = rrs.getTarget(DomHelper.getAttribute(externalBookElement, "r:id"));
                BookModelImpl importedBook = new BookModelImpl();
                importedBook.bookImpl().setName(bookPath);
                Element sheetNamesElement = DomHelper.getChildNodeByTagName(externalBookElement, "sheetNames");
                if (sheetNamesElement != null)
                {
                    NodeList sheetNameNodes = DomHelper.getChildNodesByTagName(sheetNamesElement, "sheetName");
                    int sheetsCount = sheetNameNodes.getLength();
                    importedBook.setNumSheets(sheetsCount);
                    String[] sheetNames = new String[sheetsCount];
                    for (int sheetIndex = 0; sheetIndex < sheetsCount; sheetIndex++)
                    {
                        sheetNames[sheetIndex] = DomHelper.getAttribute((Element) sheetNameNodes.item(sheetIndex), "val");
                        importedBook.setSheetName(sheetIndex, sheetNames[sheetIndex]);
                    }
                    importedBook.bookImpl().setGroupName(topLevelBook.getGroupName());
                    // The sheet names go to the formula reader together with the book path; a book
                    // without sheetNames is not registered this way but still gets a number.
                    reader.readSupBook(false, false, bookPath, sheetNames);
                }
                Element definedNamesElement = DomHelper.getChildNodeByTagName(externalBookElement, "definedNames");
                if (definedNamesElement != null)
                {
                    NodeList definedNameNodes = DomHelper.getChildNodesByTagName(definedNamesElement, "definedName");
                    int definedNames = definedNameNodes.getLength();
                    for (int nameIndex = 0; nameIndex < definedNames; nameIndex++)
                    {
                        // External names are created with the refers-to text "1"; only the names
                        // themselves are taken from the link part.
                        importedBook.setDefinedName(DomHelper.getAttribute((Element) definedNameNodes.item(nameIndex), "name"), "1");
                    }
                }
                // The counter runs across all link parts, so the second externalBook overall is
                // stored under "2" even when it comes from a different part than the first.
                externalReferences.put(String.valueOf(externalIndex++), bookPath);
            }
        }
        return externalReferences;
    }

    /**
     * Parses the styles part in an order the later steps rely on: the indexed palette first so
     * nearest-palette lookups use it, number formats before cellXfs because applyCellXf reads
     * m_numFormats, and fonts, fills and borders before cellXfs because each xf indexes those
     * lists. Differential formats come last. An exception is printed and skips every step after
     * the one that failed.
     */
    private void loadStyles()
    {
        Element stylesElement;

        try
        {
            m_doc = DomHelper.parseXML(m_partSource.GetPart("/xl/styles.xml"));
            stylesElement = m_doc.getDocumentElement();
            parseIndexedColors(stylesElement);
            parseNumFormats(stylesElement);
            parseFonts(stylesElement);
            parseFills(stylesElement);
            parseBorders(stylesElement);
            parseCellXfs(stylesElement);
            loadDifferentialFormats(stylesElement);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        finally
        {
            m_doc = null;
        }
    }

    /**
     * Reads the workbook relationships and the workbook part, then each sheet part in tab order.
     * api is pointed at sheet i before loadSheet runs because the sheet loaders fetch their target
     * through api.sheetImpl and api.sheet. Afterwards the active tab from the workbook view is
     * selected and the view state saved.
     */
    private void loadSheets() throws CellException
    {
        String[] sheetSources;

        sheetSources = loadWorkbook(loadRelationships());

        for (int i = 0; i < sheetSources.length; i++)
        {
            this.api.setSheet(i);
            loadSheet(sheetSources[i]);
        }
        this.api.setSheet(m_iActiveTab);
        this.api.saveViewInfo();
    }

    /**
     * Loads one worksheet or chart sheet part into api's current sheet. Protection flags are reset
     * and the print header and footer cleared before anything is read, so nothing carries over
     * from the previous sheet. Any exception is printed and ends this sheet's load, keeping what
     * was already applied.
     */
    private void loadSheet(String sheetPath)
    {
        Element sheetElement;
        Sheet rsheet;
        Relationships relationships;
        int separatorIndex;

        try
        {
            rsheet = api.sheetImpl();
            // Array formula tracking starts empty for each sheet so areas from the previous sheet
            // do not spread into this one.
            this.m_grayFormulaInfos = new ArrayFormulaInfo[0];
            // lock down everything first
            lockSheetDefaults(rsheet);
            // clear header and footer
            rsheet.getPrintInfo().setHeader("");
            rsheet.getPrintInfo().setFooter("");
            // parse relationships
            separatorIndex = sheetPath.lastIndexOf("/");
            // The relationships part is read before the sheet because loadRelations clears m_doc;
            // "/xl/worksheets/sheet1.xml" gives "/xl/worksheets/_rels/sheet1.xml.rels".
            relationships = loadRelations(sheetPath.substring(0, separatorIndex) + "/_rels" + sheetPath.substring(separatorIndex) + ".rels");
            // parse sheet
            m_doc = DomHelper.parseXML(m_partSource.GetPart(sheetPath));
            // sheetElement is kept in a local, so the later loadRelations call made while reading
            // pivot tables, which clears m_doc, does not affect the loaders after it.
            sheetElement = m_doc.getDocumentElement();
            loadSheetPr(DomHelper.getChildNodeByTagName(sheetElement, "sheetPr"));
            // sheetFormatPr is read before the rows because loadRows starts each row at the
            // default row height and compares against it; loadCols, later, also starts from the
            // default column width.
            loadSheetFormat(DomHelper.getChildNodeByTagName(sheetElement, "sheetFormatPr"));
            loadRows(DomHelper.getChildNodeByTagName(sheetElement, "sheetData"));
            loadAutoFilter(DomHelper.getChildNodeByTagName(sheetElement, "autoFilter"));
            loadPrintOptions(DomHelper.getChildNodeByTagName(sheetElement, "printOptions"));
            loadPageMargins(DomHelper.getChildNodeByTagName(sheetElement, "pageMargins"));
            loadPageSetup(DomHelper.getChildNodeByTagName(sheetElement, "pageSetup"));
            loadHeaderFooter(DomHelper.getChildNodeByTagName(sheetElement, "headerFooter"));
            loadRowBreaks(DomHelper.getChildNodeByTagName(sheetElement, "rowBreaks"));
            loadColBreaks(DomHelper.getChildNodeByTagName(sheetElement, "colBreaks"));
            loadHyperlinks(DomHelper.getChildNodeByTagName(sheetElement, "hyperlinks"), relationships);
            loadCols(DomHelper.getChildNodeByTagName(sheetElement, "cols"));
            loadMergeCells(DomHelper.getChildNodeByTagName(sheetElement, "mergeCells"));
            // Conditional formats look up m_dxfs, which loadStyles filled before any sheet was
            // read.
            loadConditionalFormats(sheetElement);
            loadDataValidations(sheetElement);
            loadLegacyDrawing(sheetElement, relationships);
            loadLegacyDrawingHF(sheetElement, relationships);
            loadDrawing(sheetElement, relationships);
            // invalidate rows and cols
            rsheet.m_rowInfo.invalidate();
            rsheet.m_colInfo.invalidate();
            // load pivot tables if any
            loadValidations(rsheet, relationships);
            // parse view
            loadSheetViews(DomHelper.getChildNodeByTagName(sheetElement, "sheetViews"));
            // apply sheet protection
            loadSheetProtection(rsheet, DomHelper.getChildNodeByTagName(sheetElement, "sheetProtection"));
            // controls
            loadControls(rsheet, DomHelper.getChildNodeByTagName(sheetElement, "controls"), relationships);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        finally
        {
            m_doc = null;
        }
    }

    /**
     * Stores the controls element on the sheet as XML text and hands the sheet a map from each
     * control child's r:id to the matching entry of this sheet's relationships part. Does nothing
     * when the sheet has no controls element.
     */
    private void loadControls(Sheet sheet, Element controlsNode, Relationships relationships)
    {
        if (controlsNode == null)
        {
            return;
        }
        // the controls xml is kept as raw text in the sheet
        StringWriter sw = new StringWriter();
        try
        {
            TransformerFactory tf = TransformerFactory.newInstance();
            tf.newTransformer().transform(new DOMSource(controlsNode), new StreamResult(sw));
        }
        catch (TransformerException e) { }
        // strip the xml declaration
        String textRep = sw.toString();
        // indexOf finds the end of the declaration the transformer writes, and only the text after
        // it is stored.
        sheet.setControlsContent(textRep.substring(textRep.indexOf("?>") + 2));

        HashMap rels = new HashMap();
        NodeList childNodes = controlsNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node currentNode = childNodes.item(i);
            if (!(currentNode instanceof Element))
            {
                continue;
            }
            Element controlDef = (Element) currentNode;
            // Only element children named control count; a control without r:id adds nothing to
            // the map.
            if ("control".equals(currentNode.getNodeName()))
            {
                String relId = DomHelper.getAttribute(controlDef, "r:id");
                if (relId != null)
                {
                    rels.put(relId, relationships.getRelation(relId));
                }
            }
        }
        sheet.setControlsRels(rels);
    }

    /**
     * Applies each sheetProtection attribute that is present on top of the values
     * lockSheetDefaults set; absent attributes keep those defaults. The password attribute is read
     * as a hex short. objectsDefined and scenariosDefined record whether those two locks came from
     * the file, for the adjustment at the end.
     */
    private void loadSheetProtection(Sheet sheet, Element protectionNode)
    {
        if (protectionNode == null)
        {
            return;
        }
        Sheet.RWSheetImpl rwSheet = sheet.getRWSheet();

        boolean objectsDefined = false;
        boolean scenariosDefined = false;

        if (DomHelper.hasAttribute(protectionNode, "autoFilter"))
            rwSheet.setAutoFilterLocked(DomHelper.getAttributeAsBoolean(protectionNode, "autoFilter"));

        if (DomHelper.hasAttribute(protectionNode, "deleteColumns"))
            rwSheet.setDeleteColumnsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "deleteColumns"));

        if (DomHelper.hasAttribute(protectionNode, "deleteRows"))
            rwSheet.setDeleteRowsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "deleteRows"));

        if (DomHelper.hasAttribute(protectionNode, "formatCells"))
            rwSheet.setFormatCellsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "formatCells"));

        if (DomHelper.hasAttribute(protectionNode, "formatColumns"))
            rwSheet.setFormatColumnsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "formatColumns"));

        if (DomHelper.hasAttribute(protectionNode, "formatRows"))
            rwSheet.setFormatRowsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "formatRows"));

        if (DomHelper.hasAttribute(protectionNode, "insertColumns"))
            rwSheet.setInsertColumnsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "insertColumns"));

        if (DomHelper.hasAttribute(protectionNode, "insertHyperlinks"))
            rwSheet.setInsertHyperlinksLocked(DomHelper.getAttributeAsBoolean(protectionNode, "insertHyperlinks"));

        if (DomHelper.hasAttribute(protectionNode, "insertRows"))
            rwSheet.setInsertRowsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "insertRows"));

        if (DomHelper.hasAttribute(protectionNode, "objects"))
        {
            objectsDefined = true;
            rwSheet.setObjectsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "objects"));
        }

        if (DomHelper.hasAttribute(protectionNode, "password"))
            rwSheet.setProtectionPassword(DomHelper.getAttributeAsHexShort(protectionNode, "password"));

        if (DomHelper.hasAttribute(protectionNode, "pivotTables"))
            rwSheet.setPivotTablesLocked(DomHelper.getAttributeAsBoolean(protectionNode, "pivotTables"));

        if (DomHelper.hasAttribute(protectionNode, "scenarios"))
        {
            scenariosDefined = true;
            rwSheet.setScenariosLocked(DomHelper.getAttributeAsBoolean(protectionNode, "scenarios"));
        }

        if (DomHelper.hasAttribute(protectionNode, "selectLockedCells"))
            rwSheet.setSelectLockedCellsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "selectLockedCells"));

        if (DomHelper.hasAttribute(protectionNode, "selectUnlockedCells"))
            rwSheet.setSelectUnlockedCellsLocked(DomHelper.getAttributeAsBoolean(protectionNode, "selectUnlockedCells"));

        if (DomHelper.hasAttribute(protectionNode, "sheet"))
            rwSheet.setSheetLocked(DomHelper.getAttributeAsBoolean(protectionNode, "sheet"));

        if (DomHelper.hasAttribute(protectionNode, "sort"))
            rwSheet.setSortLocked(DomHelper.getAttributeAsBoolean(protectionNode, "sort"));

        // on a locked sheet, objects and scenarios not named stay unlocked
        if (rwSheet.isSheetLocked())
        {
            // lockSheetDefaults set both to true; sheet="1" without an objects attribute ends with
            // objects unlocked, while a sheet that is not locked keeps them locked.
            if (!objectsDefined)
            {
                rwSheet.setObjectsLocked(false);
            }
            if (!scenariosDefined)
            {
                rwSheet.setScenariosLocked(false);
            }
        }
    }

    /**
     * Sets every protection lock to a known starting value before a sheet is parsed: most actions
     * locked, cell selection and the sheet itself unlocked. It runs for every sheet, so values
     * from the previous sheet never remain.
     */
    private void lockSheetDefaults(Sheet sheet)
    {
        Sheet.RWSheetImpl rwSheet = sheet.getRWSheet();
        // defaults if not explicitly defined in xml
        rwSheet.setObjectsLocked(true);
        rwSheet.setScenariosLocked(true);
        rwSheet.setAutoFilterLocked(true);
        rwSheet.setDeleteColumnsLocked(true);
        rwSheet.setDeleteRowsLocked(true);
        rwSheet.setFormatCellsLocked(true);
        rwSheet.setFormatColumnsLocked(true);
        rwSheet.setFormatRowsLocked(true);
        rwSheet.setInsertColumnsLocked(true);
        rwSheet.setInsertHyperlinksLocked(true);
        rwSheet.setInsertRowsLocked(true);
        rwSheet.setPivotTablesLocked(true);
        rwSheet.setSelectLockedCellsLocked(false);
        rwSheet.setSelectUnlockedCellsLocked(false);
        rwSheet.setSheetLocked(false);
        rwSheet.setSortLocked(true);
    }

    /**
     * Loads the sheet's pivot tables: for each pivotTable relationship a new pivot range is made
     * on the sheet and filled by a PivotTableReader, which finds its cache through
     * m_pivotCacheReader. Targets are combined with "xl/pivotCache/", so
     * "../pivotTables/pivotTable1.xml" becomes "xl/pivotTables/pivotTable1.xml". Returns at once
     * when the sheet had no relationships part.
     */
    private void loadValidations(Sheet sheet, Relationships relationships) throws Exception
    {
        if (relationships == null)
        {
            return;
        }
        ArrayList pivotTables = (ArrayList) relationships.FindRelationByContentTypes("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable");
        for (int i = 0; i < pivotTables.size(); i++)
        {
            PivotRangeImpl pivotRange = sheet.makePivotRange();
            PivotTableReader reader = new PivotTableReader(sheet, m_pivotCacheReader);
            String targetEntry = (String) pivotTables.get(i);
            String src = CombinePath("xl/pivotCache/", targetEntry);
            String rPath = GetCorrespondingRelations(src);
            loadRelations("/" + rPath);
            reader.read(pivotRange, DomHelper.parseXML(m_partSource.GetPart("/" + src)).getDocumentElement());
        }
    }

    /**
     * Reads fitToPage, the sheet code name and the tab colour; a missing sheetPr or tabColor
     * leaves the sheet's values as they were. The tab colour is stored as its palette index only,
     * so an rgb colour becomes the nearest palette entry.
     */
    private void loadSheetPr(Element sheetPrElement) throws CellException
    {
        if (sheetPrElement == null)
        {
            return;
        }
        Sheet rsheet = api.sheetImpl();

        Element pageSetupPrElement = DomHelper.getChildNodeByTagName(sheetPrElement, "pageSetUpPr");
        if (pageSetupPrElement != null && DomHelper.hasAttribute(pageSetupPrElement, "fitToPage"))
        {
            rsheet.getPrintInfo().setFitToPage(DomHelper.getAttributeAsBoolean(pageSetupPrElement, "fitToPage"));
        }
        // code name
        if (DomHelper.hasAttribute(sheetPrElement, "codeName"))
        {
            rsheet.setCodeNameDirect(DomHelper.getAttribute(sheetPrElement, "codeName"));
        }
        Element tabColorElement = DomHelper.getChildNodeByTagName(sheetPrElement, "tabColor");
        if (tabColorElement == null)
            return;
        rsheet.setSheetTabColor(parseColor(tabColorElement).getIndex());
    }

    /**
     * Applies one sheetView, the one getChildNodeByTagName returns, to api's sheet view info:
     * display flags with their defaults, the top-left visible cell, zoom and view mode, panes and
     * the selection.
     */
    private void loadSheetViews(Element sheetViewsNode) throws CellException
    {
        if (sheetViewsNode == null)
            return;
        Sheet rsheet = api.sheetImpl();

        Element sheetView = DomHelper.getChildNodeByTagName(sheetViewsNode, "sheetView");
        if (sheetView == null)
        {
            return;
        }

        boolean windowProtection = false;
        boolean showFormulas = false;
        boolean showGridLines = true;
        boolean showRowColHeaders = true;
        boolean showZeros = true;
        boolean rightToLeft = false;
        boolean tabSelected = false;
        boolean defaultGridColor = true;
        int topRow = 0;
        int leftCol = 0;

        CellRefParser refParser = new CellRefParser();

        if (DomHelper.hasAttribute(sheetView, "windowProtection"))
            windowProtection = DomHelper.getAttributeAsBoolean(sheetView, "windowProtection");

        if (DomHelper.hasAttribute(sheetView, "showFormulas"))
            showFormulas = DomHelper.getAttributeAsBoolean(sheetView, "showFormulas");

        if (DomHelper.hasAttribute(sheetView, "showGridLines"))
            showGridLines = DomHelper.getAttributeAsBoolean(sheetView, "showGridLines");

        if (DomHelper.hasAttribute(sheetView, "showRowColHeaders"))
            showRowColHeaders = DomHelper.getAttributeAsBoolean(sheetView, "showRowColHeaders");

        if (DomHelper.hasAttribute(sheetView, "showZeros"))
            showZeros = DomHelper.getAttributeAsBoolean(sheetView, "showZeros");

        if (DomHelper.hasAttribute(sheetView, "defaultGridColor"))
            defaultGridColor = DomHelper.getAttributeAsBoolean(sheetView, "defaultGridColor");

        if (DomHelper.hasAttribute(sheetView, "rightToLeft"))
            rightToLeft = DomHelper.getAttributeAsBoolean(sheetView, "rightToLeft");

        if (DomHelper.hasAttribute(sheetView, "tabSelected"))
            tabSelected = DomHelper.getAttributeAsBoolean(sheetView, "tabSelected");

        if (DomHelper.hasAttribute(sheetView, "topLeftCell"))
        {
            // topLeftCell gives the first visible row and column passed to init; without it both
            // stay 0.
            CellPosition topLeftCell = refParser.getCell(DomHelper.getAttribute(sheetView, "topLeftCell"));
            topRow = topLeftCell.getRow();
            leftCol = topLeftCell.getCol();
        }

        if (windowProtection)
        {
            // windowProtection only turns protection on; false leaves it as it was.
            rsheet.setEnableProtection(true);
        }

        SheetViewInfo sheetViewInfo = api.getSheetViewInfo();
        sheetViewInfo.init(showFormulas, showGridLines, showRowColHeaders, false, showZeros, defaultGridColor, rightToLeft, false, false, tabSelected,
            topRow, leftCol, null);

        // zoom levels
        if (DomHelper.hasAttribute(sheetView, "zoomScale"))
        {
            sheetViewInfo.setZoom((short) DomHelper.getAttributeAsInt(sheetView, "zoomScale"), (FileRecoverable) null);
        }
        if (DomHelper.hasAttribute(sheetView, "view"))
        {
            String view = DomHelper.getAttribute(sheetView, "view");
            boolean pageLayout = view.equalsIgnoreCase("pageLayout");
            boolean pageBreakPreview = view.equalsIgnoreCase("pageBreakPreview");
            int pageLayoutZoom = 100;
            if (DomHelper.hasAttribute(sheetView, "zoomScalePageLayoutView"))
            {
                pageLayoutZoom = DomHelper.getAttributeAsInt(sheetView, "zoomScalePageLayoutView");
            }

            if (pageBreakPreview)
                sheetViewInfo.setPageBreakPreview(true, pageBreakPreview);

            // The page layout zoom is read only when a view attribute exists, and is stored when
            // the view is pageLayout or the zoom differs from 100, so view="normal" with
            // zoomScalePageLayoutView="75" records 75 with the layout flag off.
            if (pageLayout || pageLayoutZoom != 100)
            {
                sheetViewInfo.setPageLayoutZoom((short) pageLayoutZoom, pageLayout);
            }
        }

        // split or frozen panes
        Element paneElement = DomHelper.getChildNodeByTagName(sheetView, "pane");
        if (paneElement != null)
        {
            int xSplit = 0;
            int ySplit = 0;
            int paneTopRow = 0;
            int paneLeftCol = 0;
            int activePane = 0;

            if (DomHelper.hasAttribute(paneElement, "xSplit"))
            {
                // Split positions are read as doubles and truncated, so "2400.5" gives 2400.
                xSplit = (int) DomHelper.getAttributeAsDouble(paneElement, "xSplit");
            }

            if (DomHelper.hasAttribute(paneElement, "ySplit"))
            {
                ySplit = (int) DomHelper.getAttributeAsDouble(paneElement, "ySplit");
            }

            if (DomHelper.hasAttribute(paneElement, "topLeftCell"))
            {
                CellPosition frameCell = refParser.getCell(DomHelper.getAttribute(paneElement, "topLeftCell"));
                paneTopRow = frameCell.getRow();
                paneLeftCol = frameCell.getCol();
            }

            // Without activePane the pane keeps 0, the code parsePaneName gives bottomRight.
            String active = DomHelper.getAttribute(paneElement, "activePane");
            if (active != null)
            {
                activePane = parsePaneName(active);
            }

            String paneState = DomHelper.getAttribute(paneElement, "state");
            if (paneState == null)
            {
                paneState = "";
            }

            // State "frozen" sets both flags, "frozenSplit" only the first, and a missing or other
            // state neither.
            sheetViewInfo.setPane(paneState.equalsIgnoreCase("frozen") ||
                            paneState.equalsIgnoreCase("frozenSplit"),
                                paneState.equalsIgnoreCase("frozen"), xSplit, ySplit, paneTopRow, paneLeftCol, activePane);
        }

        // selected area and active cell
        Element selElement = DomHelper.getChildNodeByTagName(sheetView, "selection");
        if (selElement != null)
        {
            CellPosition activeCell = null;
            TArea selection = null;
            if (DomHelper.hasAttribute(selElement, "activeCell"))
            {
                activeCell = refParser.getCell(DomHelper.getAttribute(selElement, "activeCell"));
            }
            if (DomHelper.hasAttribute(selElement, "sqref"))
            {
                String sqref = DomHelper.getAttribute(selElement, "sqref");
                // Only the first of several space-separated ranges is kept, e.g. "A1:B2 D4:D6"
                // selects A1:B2.
                String[] ranges = sqref.split(" ");
                if (ranges.length > 1)
                    sqref = ranges[0];
                selection = refParser.getArea(sqref);
            }

            // Without a pane attribute the selection goes to pane 3, the code parsePaneName gives
            // topLeft.
            int activePane = 3;
            String pane = DomHelper.getAttribute(selElement, "pane");
            if (pane != null)
            {
                activePane = parsePaneName(pane);
            }

            // The selection object belongs to the chosen pane; the area and the active cell are
            // each applied only when present.
            Selection sel = sheetViewInfo.getSelectionDirect(activePane);
            if (selection != null)
            {
                sel.setSelection(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2());
            }

            if (activeCell != null)
            {
                sel.setActive(activeCell.getRow(), activeCell.getCol());
            }
        }
    }

    /**
     * Maps pane names ignoring case to 0 bottomRight, 1 topRight, 2 bottomLeft and 3 topLeft; an
     * unknown name gives 0, the same as bottomRight.
     */
    int parsePaneName(String s)
    {
        if (s.equalsIgnoreCase("bottomRight"))
        {
            return 0;
        }
        if (s.equalsIgnoreCase("topRight"))
        {
            return 1;
        }
        if (s.equalsIgnoreCase("bottomLeft"))
        {
            return 2;
        }
        if (s.equalsIgnoreCase("topLeft"))
        {
            return 3;
        }
        return 0;
    }

    /**
     * Applies the sheet-wide row and column defaults before rows and columns are read.
     * customHeight true turns automatic default row height off. Widths are characters times 256,
     * so 8.43 gives 2158; heights are points times 20, so 15 gives 300 twips.
     */
    private void loadSheetFormat(Element sheetFormatElement) throws CellException
    {
        if (sheetFormatElement == null)
        {
            return;
        }
        Sheet rsheet = api.sheetImpl();
        if (DomHelper.hasAttribute(sheetFormatElement, "customHeight"))
        {
            rsheet.setDefRowHeightAuto(!DomHelper.getAttributeAsBoolean(sheetFormatElement, "customHeight"));
        }

        if (DomHelper.hasAttribute(sheetFormatElement, "defaultColWidth"))
        {
            rsheet.setDefaultColumnWidth((int)(DomHelper.getAttributeAsDouble(sheetFormatElement, "defaultColWidth") * 256));
        }

        if (DomHelper.hasAttribute(sheetFormatElement, "defaultRowHeight"))
        {
            rsheet.setDefaultRowHeight((int)(DomHelper.getAttributeAsDouble(sheetFormatElement, "defaultRowHeight") * 20));
        }

        if (DomHelper.hasAttribute(sheetFormatElement, "zeroHeight"))
        {
            // zeroHeight hides rows across the sheet in one call before any row element is read.
            if (DomHelper.getAttributeAsBoolean(sheetFormatElement, "zeroHeight"))
                rsheet.setRowHidden(0, 0xfffff, true);
        }
    }

    /**
     * Copies the print flags that are present; headings sets row and column headings together, so
     * they end up equal.
     */
    private void loadPrintOptions(Element printOptionsElement) throws CellException
    {
        if (printOptionsElement == null)
        {
            return;
        }
        PrintInfo printInfo = api.sheetImpl().getPrintInfo();
        if (DomHelper.hasAttribute(printOptionsElement, "gridLines"))
        {
            printInfo.setShowGridLines(DomHelper.getAttributeAsBoolean(printOptionsElement, "gridLines"));
        }

        if (DomHelper.hasAttribute(printOptionsElement, "headings"))
        {
            boolean headings = DomHelper.getAttributeAsBoolean(printOptionsElement, "headings");
            printInfo.setShowRowHeadings(headings);
            printInfo.setShowColHeadings(headings);
        }

        if (DomHelper.hasAttribute(printOptionsElement, "horizontalCentered"))
        {
            printInfo.setHorizontalCentered(DomHelper.getAttributeAsBoolean(printOptionsElement, "horizontalCentered"));
        }

        if (DomHelper.hasAttribute(printOptionsElement, "verticalCentered"))
        {
            printInfo.setVerticalCentered(DomHelper.getAttributeAsBoolean(printOptionsElement, "verticalCentered"));
        }
    }

    /**
     * Replaces the breaks in the sheet's row break list with those in rowBreaks.
     */
    private void loadRowBreaks(Element rowBreaksElement) throws CellException
    {
        if (rowBreaksElement == null)
        {
            return;
        }
        PageBreakList pageBreakList = api.sheetImpl().getPrintInfo().getRowBreaks();
        setPageBreaks(pageBreakList, rowBreaksElement);
    }

    /**
     * Replaces the breaks in the sheet's column break list with those in colBreaks.
     */
    private void loadColBreaks(Element colBreaksElement) throws CellException
    {
        if (colBreaksElement == null)
        {
            return;
        }
        PageBreakList pageBreakList = api.sheetImpl().getPrintInfo().getColBreaks();
        setPageBreaks(pageBreakList, colBreaksElement);
    }

    /**
     * Replaces the list's breaks with the id of each brk element, in document order; the array
     * length is the number of brk elements found, so an element without brk children sets an empty
     * list.
     */
    private void setPageBreaks(PageBreakList pageBreakList, Element breaksElement) throws CellException
    {
        if (breaksElement == null)
        {
            return;
        }

        int count = 0;
        int manualBreakCount = 0;

        if (DomHelper.hasAttribute(breaksElement, "count"))
        {
            count = DomHelper.getAttributeAsInt(breaksElement, "count");
        }

        if (DomHelper.hasAttribute(breaksElement, "manualBreakCount"))
        {
            manualBreakCount = DomHelper.getAttributeAsInt(breaksElement, "manualBreakCount");
        }

        NodeList breakNodes = DomHelper.getChildNodesByTagName(breaksElement, "brk");
        int[] breaks = new int[breakNodes.getLength()];
        for (int i = 0; i < breakNodes.getLength(); i++)
        {
            breaks[i] = DomHelper.getAttributeAsInt((Element) breakNodes.item(i), "id");
        }

        pageBreakList.setBreaks(breaks);
    }

    /**
     * Only the odd-page header and footer are read, each stored as the whole text of its element.
     */
    private void loadHeaderFooter(Element headerFooterElement) throws CellException
    {
        if (headerFooterElement == null)
        {
            return;
        }

        PrintInfo printInfo = api.sheetImpl().getPrintInfo();

        Element oddHeaderElement = DomHelper.getChildNodeByTagName(headerFooterElement, "oddHeader");
        if (oddHeaderElement != null)
        {
            printInfo.setFullHeaderString(DomHelper.getValue(oddHeaderElement));
        }

        Element oddFooterElement = DomHelper.getChildNodeByTagName(headerFooterElement, "oddFooter");
        if (oddFooterElement != null)
        {
            printInfo.setFullFooterString(DomHelper.getValue(oddFooterElement));
        }
    }

    /**
     * Starts from defaults (paper size 1, scale 100, first page 1, fit 1 by 1, one copy, not
     * black-and-white) and replaces those given. pageOrder "overThenDown" turns left-to-right
     * order on and orientation "landscape" turns landscape on; any other or absent value gives the
     * opposite.
     */
    private void loadPageSetup(Element pageSetupElement) throws CellException
    {
        if (pageSetupElement == null)
        {
            return;
        }

        int paperSize = 1;
        int scale = 100;
        int firstPageNumber = 1;
        int fitToWidth = 1;
        int fitToHeight = 1;
        int copies = 1;
        boolean blackAndWhite = false;
        String pageOrder = "";
        String orientation = "";

        PrintInfo printInfo = api.sheetImpl().getPrintInfo();

        if (DomHelper.hasAttribute(pageSetupElement, "paperSize"))
        {
            paperSize = DomHelper.getAttributeAsInt(pageSetupElement, "paperSize");
            // Paper sizes above 41 fall back to 1 here, e.g. 70 gives 1, and sizes of 0 or less
            // become 1 when the value is stored below.
            if (paperSize > 41)
            {
                paperSize = 1;
            }
        }

        if (DomHelper.hasAttribute(pageSetupElement, "scale"))
        {
            scale = DomHelper.getAttributeAsInt(pageSetupElement, "scale");
        }

        if (DomHelper.hasAttribute(pageSetupElement, "firstPageNumber"))
        {
            firstPageNumber = DomHelper.getAttributeAsInt(pageSetupElement, "firstPageNumber");
        }

        if (DomHelper.hasAttribute(pageSetupElement, "fitToWidth"))
        {
            fitToWidth = DomHelper.getAttributeAsInt(pageSetupElement, "fitToWidth");
        }

        if (DomHelper.hasAttribute(pageSetupElement, "fitToHeight"))
        {
            fitToHeight = DomHelper.getAttributeAsInt(pageSetupElement, "fitToHeight");
        }

        if (DomHelper.hasAttribute(pageSetupElement, "blackAndWhite"))
        {
            blackAndWhite = DomHelper.getAttributeAsBoolean(pageSetupElement, "blackAndWhite");
        }

        if (DomHelper.hasAttribute(pageSetupElement, "copies"))
        {
            copies = DomHelper.getAttributeAsInt(pageSetupElement, "copies");
        }

        if (DomHelper.hasAttribute(pageSetupElement, "pageOrder"))
        {
            pageOrder = DomHelper.getAttribute(pageSetupElement, "pageOrder");
        }

        if (DomHelper.hasAttribute(pageSetupElement, "orientation"))
        {
            orientation = DomHelper.getAttribute(pageSetupElement, "orientation");
        }

        printInfo.setPaperSize(paperSize <= 0 ? (short) 1 : (short) paperSize);
        printInfo.setScale(scale);
        printInfo.setFirstPageNumber(firstPageNumber);
        printInfo.setFitToWidth(fitToWidth);
        printInfo.setFitToHeight(fitToHeight);
        printInfo.setLeftToRight(pageOrder.equalsIgnoreCase("overThenDown"));
        printInfo.setLandscape(orientation.equalsIgnoreCase("landscape"));
        printInfo.setNoColor(blackAndWhite);
        printInfo.setNumberOfCopies(copies);
    }

    /**
     * Copies each margin that is present as the number written in the file; absent margins keep
     * the sheet's values.
     */
    private void loadPageMargins(Element pageMarginsElement) throws CellException
    {
        if (pageMarginsElement == null)
        {
            return;
        }

        PrintInfo printInfo = api.sheetImpl().getPrintInfo();

        if (DomHelper.hasAttribute(pageMarginsElement, "bottom"))
        {
            printInfo.setBottomPageMargin(DomHelper.getAttributeAsDouble(pageMarginsElement, "bottom"));
        }

        if (DomHelper.hasAttribute(pageMarginsElement, "footer"))
        {
            printInfo.setFooterPageMargin(DomHelper.getAttributeAsDouble(pageMarginsElement, "footer"));
        }

        if (DomHelper.hasAttribute(pageMarginsElement, "header"))
        {
            printInfo.setHeaderPageMargin(DomHelper.getAttributeAsDouble(pageMarginsElement, "header"));
        }

        if (DomHelper.hasAttribute(pageMarginsElement, "left"))
        {
            printInfo.setLeftPageMargin(DomHelper.getAttributeAsDouble(pageMarginsElement, "left"));
        }

        if (DomHelper.hasAttribute(pageMarginsElement, "right"))
        {
            printInfo.setRightPageMargin(DomHelper.getAttributeAsDouble(pageMarginsElement, "right"));
        }

        if (DomHelper.hasAttribute(pageMarginsElement, "top"))
        {
            printInfo.setTopPageMargin(DomHelper.getAttributeAsDouble(pageMarginsElement, "top"));
        }
    }

    /**
     * Starts an autofilter over the ref range, then for each filterColumn selects the AutoFilter
     * at colId and applies custom filters, value filters and a top 10 filter in that order; one
     * column may carry more than one kind.
     */
    private void loadAutoFilter(Element autoFilterElement)
            throws CellException
    {
        if (autoFilterElement == null)
        {
            return;
        }

        Sheet rsheet = api.sheetImpl();

        String refString = DomHelper.getAttribute(autoFilterElement, "ref");

        DataFilter dataFilter = rsheet.getDataFilter();

        dataFilter.startAutoFilter(new CellRefParser().getArea(refString));

        NodeList filterColumnNodes = DomHelper.getChildNodesByTagName(autoFilterElement, "filterColumn");

        for (int i = 0; i < filterColumnNodes.getLength(); i++)
        {
            Element filterColumnElement = (Element)filterColumnNodes.item(i);
            AutoFilter autoFilter = dataFilter.getAutoFilter(DomHelper.getAttributeAsInt(filterColumnElement, "colId"));

            // custom filters
            applyCustomFilters(autoFilter, DomHelper.getChildNodeByTagName(filterColumnElement, "customFilters"));

            // value filters
            applyDateFilters(autoFilter, DomHelper.getChildNodeByTagName(filterColumnElement, "filters"));

            // top 10 filters
            applyTop10Filter(autoFilter, DomHelper.getChildNodeByTagName(filterColumnElement, "top10"));
        }
    }

    /**
     * Reads the customFilter children two at a time and passes each pair, with the and flag, to
     * initializeCustomFilter. Operator codes are parseFilterOperator plus one, so a single
     * greaterThan 5 filter calls it with types 4 and 0 and values "5" and null. A last filter
     * without a partner is passed with the second slot as the arrays hold it.
     */
    private void applyCustomFilters(AutoFilter filter, Element customFiltersElement)
            throws CellException
    {
        if (customFiltersElement == null)
        {
            return;
        }

        boolean matchAll = DomHelper.getAttributeAsBoolean(customFiltersElement, "and");
        int[] filterTypes = {0, 0};
        String[] filterValues = {null, null};
        int filterCount = 0;

        NodeList customFilterNodes = DomHelper.getChildNodesByTagName(customFiltersElement, "customFilter");
        for (int i = 0; i < customFilterNodes.getLength(); i++)
        {
            Element customFilter = (Element)customFilterNodes.item(i);

            filterTypes[filterCount] = parseFilterOperator(DomHelper.getAttribute(customFilter, "operator")) + 1;
            filterValues[filterCount] = DomHelper.getAttribute(customFilter, "val");

            // criteria are applied in pairs
            if (++filterCount == 2 || i == customFilterNodes.getLength() - 1)
            {
                filter.initializeCustomFilter(filterTypes[0], filterTypes[1], filterValues[0], filterValues[1], matchAll);
                filterCount = 0;
            }
        }
    }

    /**
     * Maps the operator text ignoring case to 0 lessThan through 5 greaterThanOrEqual; a missing
     * or unknown operator gives 1, equal.
     */
    private int parseFilterOperator(String operator)
    {
        if (operator != null)
        {
            if (operator.equalsIgnoreCase("lessThan"))
                return 0;
            if (operator.equalsIgnoreCase("equal"))
                return 1;
            if (operator.equalsIgnoreCase("lessThanOrEqual"))
                return 2;
            if (operator.equalsIgnoreCase("greaterThan"))
                return 3;
            if (operator.equalsIgnoreCase("notEqual"))
                return 4;
            if (operator.equalsIgnoreCase("greaterThanOrEqual"))
                return 5;
        }

        return 1;
    }

    /**
     * Passes filter values two at a time to initializeFilterCriteriaValues. When blank is true the
     * first slot is taken by null, so blank plus one value "x" makes a single call with (null,
     * "x"). With blank set and no filter children no call is made.
     */
    private void applyDateFilters(AutoFilter filter, Element filtersElement)
            throws CellException
    {
        if (filtersElement == null)
        {
            return;
        }

        boolean filterBlank = DomHelper.getAttributeAsBoolean(filtersElement, "blank");
        NodeList filterNodes = DomHelper.getChildNodesByTagName(filtersElement, "filter");

        int filterCount = 0;
        String[] filterValues = new String[2];

        if (filterBlank)
        {
            filterValues[filterCount] = null;
            filterCount++;
        }

        for (int i = 0; i < filterNodes.getLength(); i++)
        {
            Element filterElement = (Element)filterNodes.item(i);

            filterValues[filterCount++] = DomHelper.getAttribute(filterElement, "val");

            if (filterCount == 2 || i == filterNodes.getLength() - 1)
            {
                filter.initializeFilterCriteriaValues(filterValues[0], filterValues[1]);
                filterCount = 0;
            }
        }
    }

    /**
     * Passes the top 10 settings on with defaults for absent attributes: top on, percent off,
     * values 0. filterVal is handed over as text from the double, so 5 becomes "5.0", and val is
     * truncated to an int count, 10.0 becoming 10.
     */
    private void applyTop10Filter(AutoFilter filter, Element top10Element)
    {
        if (top10Element == null)
        {
            return;
        }

        double filterVal = 0.0;
        if (DomHelper.hasAttribute(top10Element, "filterVal"))
        {
            filterVal = DomHelper.getAttributeAsDouble(top10Element, "filterVal");
        }

        boolean percent = false;
        if (DomHelper.hasAttribute(top10Element, "percent"))
        {
            percent = DomHelper.getAttributeAsBoolean(top10Element, "percent");
        }

        boolean top = true;
        if (DomHelper.hasAttribute(top10Element, "top"))
        {
            top = DomHelper.getAttributeAsBoolean(top10Element, "top");
        }

        double filterCount = 0;
        if (DomHelper.hasAttribute(top10Element, "val"))
        {
            filterCount = DomHelper.getAttributeAsDouble(top10Element, "val");
        }

        filter.initializeTop10Filter(String.valueOf(filterVal), top, percent, (int)filterCount);
    }

    /**
     * Reads the VML drawing named by legacyDrawing through resources, then the sheet's comments
     * part found by relationship type. When the sheet has no comments relationship every comment
     * on the sheet is cleared. Nothing happens without a legacyDrawing element.
     */
    private void loadLegacyDrawing(Element element, Relationships relationships) throws CellException
    {
        Element relIdElement = DomHelper.getChildNodeByTagName(element, "legacyDrawing");
        if (relIdElement == null)
            return;

        Sheet sheet = api.sheetImpl();
        String drawingTarget = relationships.getTarget(DomHelper.getAttribute(relIdElement, "r:id"));

        resources.ParseVmlShapes(m_partSource, api, drawingTarget);

        String commentsTarget = relationships.FindRelationByContentType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
        if (commentsTarget != null)
        {
            resources.ParseComments(m_partSource, api, commentsTarget, this);
        }
        else
            sheet.clearAllComments();
    }

    /**
     * Reads the VML drawing that legacyDrawingHF names, through the same shape reader as
     * loadLegacyDrawing; comments are not touched.
     */
    private void loadLegacyDrawingHF(Element element, Relationships relationships) throws CellException
    {
        Element relIdElement = DomHelper.getChildNodeByTagName(element, "legacyDrawingHF");
        if (relIdElement == null)
            return;

        String drawingTarget = relationships.getTarget(DomHelper.getAttribute(relIdElement, "r:id"));

        resources.ParseVmlShapes(m_partSource, api, drawingTarget);
    }

    /**
     * Hands the drawing part named by the drawing element to resources.ParseDrawings; without the
     * element nothing is called.
     */
    private void loadDrawing(Element element, Relationships relationships) throws CellException
    {
        Element relIdElement = DomHelper.getChildNodeByTagName(element, "drawing");
        if (relIdElement == null)
            return;

        String drawingTarget = relationships.getTarget(DomHelper.getAttribute(relIdElement, "r:id"));

        resources.ParseDrawings(m_partSource, api, drawingTarget);
    }

    /**
     * Creates one validation record per dataValidation element and adds it to the sheet, walking
     * the elements from last to first, so the sheet receives them in reverse document order.
     */
    private void loadDataValidations(Element sheetElement) throws CellException
    {
        Element dataValidationsElement = DomHelper.getChildNodeByTagName(sheetElement, "dataValidations");
        if (dataValidationsElement == null)
            return;

        int i;
        Sheet rsheet = api.sheetImpl();
        DVRecord record;
        Element validationElement;
        PromptBoxSettings promptBox = new PromptBoxSettings();

        String attribute = DomHelper.getAttribute(dataValidationsElement, "disablePrompts");
        if (attribute != null)
            promptBox.setPromtBoxVisible(attribute.equalsIgnoreCase("true"));

        attribute = DomHelper.getAttribute(dataValidationsElement, "xWindow");
        if (attribute != null)
            promptBox.setPromtBoxHPos(Integer.parseInt(attribute));

        attribute = DomHelper.getAttribute(dataValidationsElement, "yWindow");
        if (attribute != null)
            promptBox.setPromtBoxVPos(Integer.parseInt(attribute));

        NodeList validationNodes = DomHelper.getChildNodesByTagName(dataValidationsElement, "dataValidation");
        for (i = validationNodes.getLength(); i > 0; i--)
        {
            record = new DVRecord(rsheet);
            validationElement = (Element)validationNodes.item(i - 1);
            String sqref = DomHelper.getAttribute(validationElement, "sqref");
            String type = DomHelper.getAttribute(validationElement, "type");
            DomHelper.getAttribute(validationElement, "allowBlank");
            String errorMsg = DomHelper.getAttribute(validationElement, "error");
            String errStyle = DomHelper.getAttribute(validationElement, "errorStyle");
            String errorTitle = DomHelper.getAttribute(validationElement, "errorTitle");
            String operator = DomHelper.getAttribute(validationElement, "operator");
            String promptMsg = DomHelper.getAttribute(validationElement, "prompt");
            String promptTitle = DomHelper.getAttribute(validationElement, "promptTitle");
            DomHelper.getAttribute(validationElement, "showDropDown");
            DomHelper.getAttribute(validationElement, "showErrorMessage");
            DomHelper.getAttribute(validationElement, "showInputMessage");
            Element formula1Element = DomHelper.getChildNodeByTagName(validationElement, "formula1");
            Element formula2Element = DomHelper.getChildNodeByTagName(validationElement, "formula2");

            // Every space-separated range in sqref joins one Region, so "A1:A5 C1:C5" gives a
            // single record covering both.
            String[] ranges = sqref.split(" ");
            int rangeCount = ranges.length;
            Region region = new Region();
            for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex++)
            {
                region.add(new CellRefParser().getArea(ranges[rangeIndex]));
            }

            String formula1 = DomHelper.getValue(formula1Element);
            String formula2 = DomHelper.getValue(formula2Element);

            record.add(region);
            record.setType(parseValidationType(type));
            record.setErrorBoxText(errorMsg);
            record.setErrorBoxTitle(errorTitle);
            record.setPromtBoxText(promptMsg);
            record.setPromtBoxTitle(promptTitle);
            record.setErrorStyle(parseErrorStyle(errStyle));
            record.setOperator(parseValidationOperator(operator));

            // Formulas are set only when text came back, so a validation without formula2 leaves
            // the record's second formula as this method found it.
            if (formula1 != null)
            {
                record.setFormula1(formula1);
            }
            if (formula2 != null)
            {
                record.setFormula2(formula2);
            }
            rsheet.addValidation(record);
        }
    }

    /**
     * Maps operator text ignoring case to the DVRecord operator constants; null gives eBetween and
     * an unknown word -1, which is stored as it is.
     */
    private int parseValidationOperator(String v)
    {
        if (v == null)
            return DVRecord.eBetween;
        if (v.equalsIgnoreCase("between"))
            return DVRecord.eBetween;
        if (v.equalsIgnoreCase("notBetween"))
            return DVRecord.eNotBetween;
        if (v.equalsIgnoreCase("equal"))
            return DVRecord.eEqual;
        if (v.equalsIgnoreCase("notEqual"))
            return DVRecord.eNotEqual;
        if (v.equalsIgnoreCase("greaterThan"))
            return DVRecord.eGreater;
        if (v.equalsIgnoreCase("lessThan"))
            return DVRecord.eLess;
        if (v.equalsIgnoreCase("greaterThanOrEqual"))
            return DVRecord.eGreaterOrEqual;
        if (v.equalsIgnoreCase("lessThanOrEqual"))
            return DVRecord.eLessOrEqual;
        return -1;
    }

    /**
     * Maps error styles ignoring case; null gives eStop and an unknown style -1.
     */
    private int parseErrorStyle(String errStyle)
    {
        if (errStyle == null)
            return DVRecord.eStop;
        if (errStyle.equalsIgnoreCase("stop"))
            return DVRecord.eStop;
        if (errStyle.equalsIgnoreCase("warning"))
            return DVRecord.eWarning;
        if (errStyle.equalsIgnoreCase("information"))
            return DVRecord.eInfo;
        return -1;
    }

    /**
     * Maps validation types to DVRecord constants; list becomes eUser and custom eFormula, and
     * null, none or any unknown type gives eAny.
     */
    private int parseValidationType(String typeString)
    {
        if (typeString == null)
            return DVRecord.eAny;
        if (typeString.equalsIgnoreCase("none"))
            return DVRecord.eAny;
        if (typeString.equalsIgnoreCase("whole"))
            return DVRecord.eInteger;
        if (typeString.equalsIgnoreCase("decimal"))
            return DVRecord.eDecimal;
        if (typeString.equalsIgnoreCase("list"))
            return DVRecord.eUser;
        if (typeString.equalsIgnoreCase("date"))
            return DVRecord.eDate;
        if (typeString.equalsIgnoreCase("time"))
            return DVRecord.eTime;
        if (typeString.equalsIgnoreCase("textLength"))
            return DVRecord.eTextLength;
        if (typeString.equalsIgnoreCase("custom"))
            return DVRecord.eFormula;
        return DVRecord.eAny;
    }

    /**
     * Reads each conditionalFormatting block into an array of rules plus the areas of its sqref,
     * then adds both to the sheet together. Rules take their type, priority, stopIfTrue,
     * differential format, operator, text, up to two formulas and any colour scale, data bar or
     * icon set. The rules of a block are sorted by priority before they are added.
     */
    private void loadConditionalFormats(Element sheetElement) throws CellException
    {
        if (sheetElement == null)
        {
            return;
        }

        Sheet rsheet = api.sheetImpl();

        NodeList formattingList = DomHelper.getChildNodesByTagName(sheetElement, "conditionalFormatting");
        for (int formattingIndex = 0; formattingIndex < formattingList.getLength(); formattingIndex++)
        {
            Element formattingElement = (Element)formattingList.item(formattingIndex);
            String sqref = DomHelper.getAttribute(formattingElement, "sqref");
            NodeList ruleList = DomHelper.getChildNodesByTagName(formattingElement, "cfRule");
            ConditionalFormat[] formats = new ConditionalFormat[ruleList.getLength()];
            int firstRow = 0;
            int firstCol = 0;

            String[] ranges = sqref.split(" ");
            int rangeCount = ranges.length;
            TArea[] areas = new TArea[rangeCount];
            for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex++)
            {
                areas[rangeIndex] = new CellRefParser().getArea(ranges[rangeIndex]);
                // formulas are relative to the top left cell of the first range
                if (rangeIndex == 0)
                {
                    // For sqref "B2:B10 D2:D10" the row and column of B2 are kept.
                    firstRow = areas[rangeIndex].getRow1();
                    firstCol = areas[rangeIndex].getCol1();
                }
            }

            for (int ruleIndex = 0; ruleIndex < formats.length; ruleIndex++)
            {
                formats[ruleIndex] = new ConditionalFormat(rsheet);
                Element ruleElement = (Element)ruleList.item(ruleIndex);

                String type = DomHelper.getAttribute(ruleElement, "type");
                formats[ruleIndex].setType(getCFType(type));
                String dxfId = DomHelper.getAttribute(ruleElement, "dxfId");
                if (DomHelper.hasAttribute(ruleElement, "priority"))
                {
                    formats[ruleIndex].m_priority = DomHelper.getAttributeAsInt(ruleElement, "priority");
                }
                if (DomHelper.hasAttribute(ruleElement, "stopIfTrue"))
                {
                    formats[ruleIndex].m_stopIfTrue = DomHelper.getAttributeAsBoolean(ruleElement, "stopIfTrue");
                }
                if (dxfId != null)
                {
                    // dxfId indexes m_dxfs directly; the same SheetItem object is attached to
                    // every rule that names it.
                    SheetItem dxf = (SheetItem) m_dxfs.get(Integer.parseInt(dxfId));
                    formats[ruleIndex].setCustomFormat(dxf);
                }
                String operator = DomHelper.getAttribute(ruleElement, "operator");
                if (operator != null)
                {
                    formats[ruleIndex].setOperatorDrectly(getCFOperator(operator));
                }
                String text = DomHelper.getAttribute(ruleElement, "text");
                if (text != null)
                    formats[ruleIndex].setContainText(text);

                NodeList subNodes = ruleElement.getChildNodes();
                int formulaCount = 0;
                for (int nodeIndex = 0; nodeIndex < subNodes.getLength(); nodeIndex++)
                {
                    Node currentNode = subNodes.item(nodeIndex);
                    if (!(currentNode instanceof Element))
                    {
                        continue;
                    }
                    Element childElement = (Element) currentNode;
                    String nodeName = currentNode.getNodeName();
                    if ("formula".equals(nodeName))
                    {
                        // The first formula child becomes formula1 and the second formula2;
                        // further ones are ignored. Both are passed the block's first row and
                        // column.
                        if (formulaCount == 0)
                        {
                            formats[ruleIndex].setFormula1(DomHelper.getValue(childElement), firstRow, firstCol);
                            formulaCount++;
                        }
                        else if (formulaCount == 1)
                        {
                            formats[ruleIndex].setFormula2(DomHelper.getValue(childElement), firstRow, firstCol);
                            formulaCount++;
                        }
                    }
                    else if ("colorScale".equals(nodeName))
                    {
                        parseColorScale(childElement, formats[ruleIndex].getColorScale());
                    }
                    else if ("dataBar".equals(nodeName))
                    {
                        parseDataBar(childElement, formats[ruleIndex].getDatabar());
                    }
                    else if ("iconSet".equals(nodeName))
                    {
                        parseIconSet(childElement, formats[ruleIndex].getIconSet());
                    }
                }
            }

            // order the rules by priority
            Arrays.sort(formats, new Comparator()
            {
                // Sorts by ascending priority; Arrays.sort on objects is stable, so rules with
                // equal priority, including those whose priority attribute was absent, keep
                // document order.
                public int compare(Object obj1, Object obj2)
                {
                    if (((ConditionalFormat) obj1).m_priority > ((ConditionalFormat) obj2).m_priority)
                    {
                        return 1;
                    }
                    if (((ConditionalFormat) obj1).m_priority < ((ConditionalFormat) obj2).m_priority)
                    {
                        return -1;
                    }
                    return 0;
                }
            });
            rsheet.addConditionalFormatsWithoutShrink(formats, areas);
        }
    }

    /**
     * Sets the icon set's name, percent, reverse and showValue flags when present, then fills the
     * rule's existing criteria array with one CfvoCriterion per cfvo child, in order. The array
     * comes from getIconCriteria, so more cfvo children than its length would throw
     * ArrayIndexOutOfBoundsException.
     */
    private void parseIconSet(Element iconSetElement, IconSetRule iconSet)
    {
        if (DomHelper.hasAttribute(iconSetElement, "iconSet"))
        {
            iconSet.setIconSet(parseIconSetName(DomHelper.getAttribute(iconSetElement, "iconSet")));
        }
        if (DomHelper.hasAttribute(iconSetElement, "percent"))
        {
            iconSet.setPercentileValues(DomHelper.getAttributeAsBoolean(iconSetElement, "percent"));
        }
        if (DomHelper.hasAttribute(iconSetElement, "reverse"))
        {
            iconSet.setReverseOrder(DomHelper.getAttributeAsBoolean(iconSetElement, "reverse"));
        }
        if (DomHelper.hasAttribute(iconSetElement, "showValue"))
        {
            iconSet.setShowIconOnly(DomHelper.getAttributeAsBoolean(iconSetElement, "showValue"));
        }
        CfvoCriterion[] criteria = iconSet.getIconCriteria();

        NodeList subNodes = iconSetElement.getChildNodes();
        int i = 0;
        for (int nodeIndex = 0; nodeIndex < subNodes.getLength(); nodeIndex++)
        {
            Node currentNode = subNodes.item(nodeIndex);
            if (!(currentNode instanceof Element))
            {
                continue;
            }
            if ("cfvo".equals(currentNode.getNodeName()))
            {
                CfvoCriterion criterion = new CfvoCriterion();
                parseCfvo((Element) currentNode, criterion);
                criteria[i] = criterion;
                i++;
            }
        }
    }

    /**
     * Sets min and max length and showValue when present, and builds the bar colour from the RGB
     * that parseColor returns. cfvo elements after the second are counted but not stored.
     */
    private void parseDataBar(Element dataBarElement, DataBarSettings settings)
    {
        if (DomHelper.hasAttribute(dataBarElement, "minLength"))
        {
            settings.setPercentMin(DomHelper.getAttributeAsInt(dataBarElement, "minLength"));
        }
        if (DomHelper.hasAttribute(dataBarElement, "maxLength"))
        {
            settings.setPercentMax(DomHelper.getAttributeAsInt(dataBarElement, "maxLength"));
        }
        if (DomHelper.hasAttribute(dataBarElement, "showValue"))
        {
            settings.setShowValue(DomHelper.getAttributeAsBoolean(dataBarElement, "showValue"));
        }

        NodeList subNodes = dataBarElement.getChildNodes();
        // the first cfvo is the minimum, the second the maximum
        int criterionIndex = 0;
        for (int nodeIndex = 0; nodeIndex < subNodes.getLength(); nodeIndex++)
        {
            Node currentNode = subNodes.item(nodeIndex);
            if (!(currentNode instanceof Element))
            {
                continue;
            }
            Element childElement = (Element) currentNode;
            String nodeName = currentNode.getNodeName();
            if ("cfvo".equals(nodeName))
            {
                CfvoCriterion criterion = new CfvoCriterion();
                parseCfvo(childElement, criterion);
                switch (criterionIndex)
                {
                case 0:
                    settings.setMinPoint(criterion);
                    break;
                case 1:
                    settings.setMaxPoint(criterion);
                    break;
                default:
                    break;
                }
                criterionIndex++;
            }
            else if ("color".equals(nodeName))
            {
                settings.setBarColor(new Color(parseColor(childElement).getRGB()));
            }
        }
    }

    /**
     * Rebuilds the colour scale's criteria: the list is cleared, each cfvo adds a ColorStyle, and
     * each color element sets the colour of the next criterion, so three cfvo followed by three
     * color elements pair up as 0 with 0, 1 with 1 and 2 with 2. A color before its cfvo would
     * index past the list.
     */
    private void parseColorScale(Element colorScaleElement, BorderState state)
    {
        int i = 0;
        ArrayList criteria = state.getCriteria();
        criteria.clear();

        NodeList subNodes = colorScaleElement.getChildNodes();
        for (int nodeIndex = 0; nodeIndex < subNodes.getLength(); nodeIndex++)
        {
            Node currentNode = subNodes.item(nodeIndex);
            if (!(currentNode instanceof Element))
            {
                continue;
            }
            Element childElement = (Element) currentNode;
            String nodeName = currentNode.getNodeName();
            if ("cfvo".equals(nodeName))
            {
                ColorStyle criterion = new ColorStyle();
                parseCfvo(childElement, criterion);
                criteria.add(criterion);
            }
            else if ("color".equals(nodeName))
            {
                // colors follow the cfvo elements in the same order
                ((ColorStyle) criteria.get(i)).setFormatColorRGB(new Color(parseColor(childElement).getRGB()));
                i++;
            }
        }
    }

    /**
     * type and val are both optional here; the type text goes through parseCfvoType, which needs a
     * non-null string, and an absent val is stored as null.
     */
    private void parseCfvo(Element cfvoElement, CfvoCriterion criterion)
    {
        String type = null;
        String value = null;
        if (DomHelper.hasAttribute(cfvoElement, "type"))
        {
            type = DomHelper.getAttribute(cfvoElement, "type");
        }
        if (DomHelper.hasAttribute(cfvoElement, "val"))
        {
            value = DomHelper.getAttribute(cfvoElement, "val");
        }
        criterion.setType(parseCfvoType(type));
        criterion.setValue(value);
    }

    /**
     * Maps icon set names ignoring case to 0 through 16 in the listed order; an unknown name gives
     * 0, the same as 3Arrows.
     */
    private int parseIconSetName(String iconSetName)
    {
        if (iconSetName.equalsIgnoreCase("3Arrows"))
            return 0;
        if (iconSetName.equalsIgnoreCase("3ArrowsGray"))
            return 1;
        if (iconSetName.equalsIgnoreCase("3Flags"))
            return 2;
        if (iconSetName.equalsIgnoreCase("3TrafficLights1"))
            return 3;
        if (iconSetName.equalsIgnoreCase("3TrafficLights2"))
            return 4;
        if (iconSetName.equalsIgnoreCase("3Signs"))
            return 5;
        if (iconSetName.equalsIgnoreCase("3Symbols"))
            return 6;
        if (iconSetName.equalsIgnoreCase("3Symbols2"))
            return 7;
        if (iconSetName.equalsIgnoreCase("4Arrows"))
            return 8;
        if (iconSetName.equalsIgnoreCase("4ArrowsGray"))
            return 9;
        if (iconSetName.equalsIgnoreCase("4RedToBlack"))
            return 10;
        if (iconSetName.equalsIgnoreCase("4Rating"))
            return 11;
        if (iconSetName.equalsIgnoreCase("4TrafficLights"))
            return 12;
        if (iconSetName.equalsIgnoreCase("5Arrows"))
            return 13;
        if (iconSetName.equalsIgnoreCase("5ArrowsGray"))
            return 14;
        if (iconSetName.equalsIgnoreCase("5Rating"))
            return 15;
        if (iconSetName.equalsIgnoreCase("5Quarters"))
            return 16;
        return 0;
    }

    /**
     * Maps cfvo types ignoring case to 0 num, 1 min, 2 max, 3 percent, 4 formula and 5 percentile;
     * other names give 0 like num. The argument must not be null.
     */
    private int parseCfvoType(String cfvoType)
    {
        if (cfvoType.equalsIgnoreCase("num"))
            return 0;
        if (cfvoType.equalsIgnoreCase("min"))
            return 1;
        if (cfvoType.equalsIgnoreCase("max"))
            return 2;
        if (cfvoType.equalsIgnoreCase("percent"))
            return 3;
        if (cfvoType.equalsIgnoreCase("formula"))
            return 4;
        if (cfvoType.equalsIgnoreCase("percentile"))
            return 5;
        return 0;
    }

    /**
     * Creates the sheet's rows and cells. For each row it sets height, format, outline and hidden
     * state; for each cell it builds a formula cell or a plain cell, fills the value by the cell
     * type, applies the cell's style and stores it. Shared formulas are kept in sharedFormulas by
     * si and array areas in arrayFormulaAreas, both for this call only, while m_grayFormulaInfos
     * lets cells inside an array area take the array's formula. A row with r below 0 is skipped
     * along with its cells.
     */
    private void loadRows(Element sheetDataElement) throws CellException
    {
        if (sheetDataElement == null)
        {
            return;
        }
        Sheet rsheet = api.sheetImpl();
        Book book = api.bookImpl();
        CellRefParser refParser = new CellRefParser();
        ArrayList sharedFormulas = new ArrayList();
        HashMap arrayFormulaAreas = new HashMap();

        NodeList rowList = DomHelper.getChildNodesByTagName(sheetDataElement, "row");
        for (int i = 0; i < rowList.getLength(); i++)
        {
            Element rowElement = (Element)rowList.item(i);

            int rowWidth = 0;
            // Each row starts at the sheet's default height, so a row without ht keeps it and
            // counts as custom only through customHeight.
            int rowHeightTwips = rsheet.getDefaultRowHeight();
            int outlineLevel = 0;
            int styleIndex = 0;

            int rowIndex = DomHelper.getAttributeAsInt(rowElement, "r");
            boolean collapsed = DomHelper.getAttributeAsBoolean(rowElement, "collapsed");
            boolean customFormat = DomHelper.getAttributeAsBoolean(rowElement, "customFormat");
            boolean customHeight = DomHelper.getAttributeAsBoolean(rowElement, "customHeight");
            boolean hidden = DomHelper.getAttributeAsBoolean(rowElement, "hidden");

            // A row with ht 15 gets 300.
            if (DomHelper.hasAttribute(rowElement, "ht"))
            {
                // convert from points to twips
                rowHeightTwips = (int)(DomHelper.getAttributeAsDouble(rowElement, "ht") * 20);
            }

            if (DomHelper.hasAttribute(rowElement, "outlineLevel"))
            {
                outlineLevel = DomHelper.getAttributeAsInt(rowElement, "outlineLevel");
            }

            if (DomHelper.hasAttribute(rowElement, "s"))
            {
                styleIndex = DomHelper.getAttributeAsInt(rowElement, "s");
            }

            if (rowIndex >= 0)
            {
                // spans text such as "1:5" is parsed as an area and transposed so the span's end
                // lands in col2; only the first span is used, and the result only sizes
                // m_grayFormulaInfos.
                if (DomHelper.hasAttribute(rowElement, "spans"))
                {
                    String spans = DomHelper.getAttribute(rowElement, "spans");
                    if (spans.indexOf(' ') != -1)
                    {
                        spans = spans.substring(0, spans.indexOf(' '));
                    }
                    TArea area = refParser.getArea(spans);
                    area.transpose();
                    rowWidth = area.getCol2();
                }
                // ensure enough room in the row
                rsheet.initRow(rowIndex - 1);
                if (!hidden)
                {
                    // Rows present in the file start visible unless marked hidden, undoing a
                    // zeroHeight hide for them.
                    rsheet.setRowHidden(rowIndex - 1, 1, false);
                }

                // A height counts as custom when customHeight is set or ht differs from the
                // default: ht 30 against a default of 300 twips gives 600 and is custom.
                boolean customRowHeight = customHeight | rowHeightTwips != rsheet.getDefaultRowHeight();
                if (customRowHeight
                     || customFormat
                     || hidden
                     || collapsed
                     || outlineLevel != 0)
                {
                    // Row info is written only for rows that differ from the defaults. The row
                    // format comes from the xf named by s when customFormat is set, otherwise from
                    // xf 0.
                    ExtendedFormat rowFormat = book.newFormat((ExtendedFormat) m_cellXfs.get(customFormat ? styleIndex : 0));
                    rsheet.setRowInfo(rowIndex - 1, rowIndex - 1, !customRowHeight,
                        rsheet.getDefaultRowHeight() == rowHeightTwips,
                        rowHeightTwips,
                        rowFormat, outlineLevel, collapsed, hidden);
                }
                // Grows the per-column array so every column in the row's span has a slot;
                // makeNewArray keeps the existing entries.
                if (m_grayFormulaInfos.length <= rowWidth)
                {
                    this.m_grayFormulaInfos = (ArrayFormulaInfo[]) makeNewArray(m_grayFormulaInfos, rowWidth + 1);
                }
                NodeList cells = DomHelper.getChildNodesByTagName(rowElement, "c");
                for (int cellIndex = 0; cellIndex < cells.getLength(); cellIndex++)
                {
                    Element cellElement = (Element)cells.item(cellIndex);
                    String cellRef = DomHelper.getAttribute(cellElement, "r");
                    String cellType = DomHelper.getAttribute(cellElement, "t");
                    String cellStyle = DomHelper.getAttribute(cellElement, "s");
                    CellPosition pos = refParser.getCell(cellRef);
                    // value types: 0 b, 1 e, 2 inlineStr, 3 n, 4 s, 5 str
                    int valueType = 3;
                    if (cellType != null)
                    {
                        valueType = parseValueType(cellType);
                    }
                    int style = 0;
                    if (cellStyle != null)
                    {
                        // s indexes m_cellXfs, 0 when absent; each cell's format comes from that
                        // template through book.newFormat.
                        style = Integer.parseInt(cellStyle);
                    }
                    ExtendedFormat format = book.newFormat((ExtendedFormat) m_cellXfs.get(style));
                    double value = Double.NaN;
                    int hasValue = 0;
                    Cell cell = null;
                    CharBuffer visibleText = new CharBuffer();
                    if (cellRef.equalsIgnoreCase("C5"))
                    {
                        int stop = 0;
                    }

                    Element formulaElement = DomHelper.getChildNodeByTagName(cellElement, "f");
                    // A formula that throws while parsing is dropped and the cell goes on as a
                    // plain value cell; parseCellFormula also returns null for cells inside a
                    // recorded array area.
                    if (formulaElement != null)
                    {
                        try
                        {
                            cell = parseCellFormula(rsheet, formulaElement, sharedFormulas, pos, arrayFormulaAreas);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    // inline string
                    Element inlineStringElement = DomHelper.getChildNodeByTagName(cellElement, "is");
                    if (inlineStringElement != null)
                    {
                        // An inline string sets a value even when the cell has no v element.
                        visibleText = new CharBuffer(DomHelper.getValue(inlineStringElement));
                        hasValue = 1;
                    }
                    Element valueElement = DomHelper.getChildNodeByTagName(cellElement, "v");
                    if (valueElement != null)
                    {
                        // Booleans, inline strings, numbers and shared string indexes are all read
                        // as doubles from v; errors map through parseErrorValue, and str keeps the
                        // text.
                        hasValue = 1;
                        switch (valueType)
                        {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                                value = DomHelper.getValueAsDouble(valueElement);
                                break;
                            case 1:
                                value = parseErrorValue(DomHelper.getValue(valueElement));
                                break;
                            case 5:
                                visibleText = new CharBuffer(DomHelper.getValue(valueElement));
                                break;
                            default:
                                hasValue = 0;
                                break;
                        }
                    }

                    // cells covered by an array formula share its formula
                    ArrayFormulaInfo arrayInfo;
                    // A cell without a formula of its own whose column is marked by an array
                    // formula gets that formula when it lies inside the area; a cell outside it
                    // means the area no longer applies to that column, so the slot is cleared.
                    if (cell == null && m_grayFormulaInfos.length > pos.getCol()
                            && (arrayInfo = m_grayFormulaInfos[pos.getCol()]) != null)
                    {
                        if (arrayInfo.contains(pos))
                        {
                            cell = createFormulaCell(rsheet, pos.getRow(), pos.getCol(), arrayInfo.formula);
                        }
                        else
                        {
                            m_grayFormulaInfos[pos.getCol()] = null;
                        }
                    }

                    if (hasValue != 0)
                    {
                        // When a formula cell exists the value is set on it; otherwise a plain
                        // cell with the style's format is made.
                        if (cell == null)
                        {
                            cell = new Cell(rsheet, format);
                        }
                        switch (valueType)
                        {
                        case 0:
                            // Any non-zero number is true, so v 1 gives true and 0 false.
                            cell.setValue(value != 0.0);
                            break;
                        case 2:
                            cell.setValue(visibleText);
                            break;
                        case 1:
                            cell.setError((short) (int) value);
                            break;
                        case 3:
                            cell.setValue(value);
                            break;
                        case 4:
                        {
                            // The v number is the shared string index, e.g. 3.0 selects the fourth
                            // si; an index past the list throws IndexOutOfBoundsException, which
                            // leaves loadRows and reaches loadSheet's catch.
                            CharBuffer str = (CharBuffer) m_sharedStrings.get((int) value);
                            if (str instanceof EmptyValue)
                            {
                                // Rich text entries keep their font runs through setMFCharBuffer
                                // instead of setValue.
                                cell.setMFCharBuffer((EmptyValue) str);
                                break;
                            }
                            cell.setValue(str);
                            break;
                        }
                        case 5:
                            cell.setValue(visibleText);
                            break;
                        default:
                            break;
                        }
                    }

                    // A cell with neither value nor formula is still created, so cells that only
                    // carry a style are stored; a formula or value cell receives the style's
                    // format here.
                    if (cell == null)
                    {
                        cell = new Cell(rsheet, format);
                    }
                    else
                    {
                        cell.setFormat(format);
                    }

                    rsheet.putCell(pos.getRow(), pos.getCol(), cell);
                }
            }
        }
    }

    /**
     * Allocates an array of the same runtime component type, so the result can be cast back to the
     * caller's array type such as ArrayFormulaInfo[], and copies the overlapping prefix; growing a
     * length-3 array to 6 keeps entries 0 to 2 and leaves 3 to 5 null.
     */
    public static Object[] makeNewArray(Object[] array, int newLength)
    {
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, 0, result, 0, Math.min(array.length, newLength));
        return result;
    }

    /**
     * Parses a cell's f element into a formula cell, or returns null when the cell lies inside an
     * array formula area already recorded. Shared formulas are parsed once, at the first cell of
     * an si group, and stored by si so later cells of the group reuse the parsed Formula; array
     * formulas record their area in arrayFormulaAreas and mark their columns in
     * m_grayFormulaInfos.
     */
    private Cell parseCellFormula(Sheet sheet, Element formulaElement,
            ArrayList sharedFormulas, CellPosition cellPos, Map arrayFormulaAreas) throws OwnerContext, IOException, ReferenceException
    {
        TArea formulaArea = null;
        int sharedIndex = -1;
        // formula types: 0 array, 1 dataTable, 2 normal, 3 shared
        int formulaType = 2;
        CellRefParser refParser = new CellRefParser();
        Book book = api.bookImpl();

        String ref = DomHelper.getAttribute(formulaElement, "ref");
        if (ref != null)
        {
            formulaArea = refParser.getArea(ref);
        }
        if (DomHelper.hasAttribute(formulaElement, "si"))
        {
            sharedIndex = DomHelper.getAttributeAsInt(formulaElement, "si");
        }
        if (DomHelper.hasAttribute(formulaElement, "t"))
        {
            formulaType = parseCellType(DomHelper.getAttribute(formulaElement, "t"));
        }

        // reuse an already parsed shared formula
        if (formulaType == 3 && sharedIndex < sharedFormulas.size() && sharedFormulas.get(sharedIndex) != null)
        {
            // The same Formula object parsed for the group's first cell is handed to
            // createFormulaCell for this cell.
            Object sharedFormula = sharedFormulas.get(sharedIndex);
            return sharedFormula != null ? createFormulaCell(sheet, cellPos.getRow(), cellPos.getCol(), (Formula) sharedFormula) : null;
        }

        String formulaText = DomHelper.getValue(formulaElement);
        // cells inside a known array formula area get no formula of their own
        boolean allowedCellReference = true;
        // Non-array formulas are checked against every recorded array area; an array formula
        // instead records its own area with its text.
        if (formulaType != 0)
        {
            Iterator it = arrayFormulaAreas.keySet().iterator();
            while (it.hasNext())
            {
                if (((TArea) it.next()).contains(cellPos))
                {
                    allowedCellReference = false;
                }
            }
        }
        else
            arrayFormulaAreas.put(new TArea(formulaArea), formulaText);

        if (!allowedCellReference)
        {
            return null;
        }
        String resolved = resolveExternalRefs(formulaText);
        // references to deleted cells
        if (resolved == null || resolved.indexOf("#REF") != -1)
        {
            resolved = "#REF!";
        }

        if (resolved.equalsIgnoreCase("+P40*0.485"))
        {
            int stop = 0;
            stop++;
        }
        // The string parser is borrowed from the book's group and handed back in the finally block
        // below, whether or not parsing succeeds.
        WeightCursor parser = book.getGroup().getStringParser(resolved);

        FormulaEvaluator calcEngine = book.getCalcEngine();
        Formula parsed;

        try
        {
            // The parse is done at the cell's own row and column; array formulas add the 16384
            // flag to the option mask.
            parsed = calcEngine.parse(parser, book, sheet,
                    cellPos.getRow(), cellPos.getCol(),
                    0x3000 | (formulaType == 0 ? 16384 : 0) | 0x400000,
                    null, book.getGroup().getBasicLocaleInfo(1073741828));
        }
        catch (ReferenceException ex)
        {
            // The cell and formula text are printed and the exception rethrown; loadRows catches
            // it and keeps the cell as a value cell.
            System.err.println("Cell address:" + cellPos.toString() + " Formula:" + resolved);
            throw ex;
        }
        finally
        {
            book.getGroup().release(parser);
        }
        // register as shared formula
        if (formulaType == 3)
        {
            // Pads with nulls so set at si works: si 3 on an empty list adds four nulls and then
            // fills index 3.
            while (sharedFormulas.size() <= sharedIndex)
            {
                sharedFormulas.add(null);
            }
            sharedFormulas.set(sharedIndex, parsed);
        }
        // register as array formula
        if (formulaType == 0)
        {
            // The array range is set on the parsed formula with the whole area, and every column
            // from col1 to col2 then points at the same ArrayFormulaInfo.
            parsed.setArrayRange(calcEngine, formulaArea.getRow1(),
                formulaArea.getCol1(), formulaArea.getRow2(), formulaArea.getCol2());
            ArrayFormulaInfo arrayInfo = new ArrayFormulaInfo(parsed, formulaArea);
            // rows without spans leave the array too short for the formula's columns
            if (m_grayFormulaInfos.length <= formulaArea.getCol2())
                m_grayFormulaInfos = (ArrayFormulaInfo[]) makeNewArray(m_grayFormulaInfos, formulaArea.getCol2() + 1);
            for (int col = formulaArea.getCol1(); col <= formulaArea.getCol2(); col++)
            {
                this.m_grayFormulaInfos[col] = arrayInfo;
            }
        }
        return parsed != null ? createFormulaCell(sheet, cellPos.getRow(), cellPos.getCol(), parsed) : null;
    }

    /**
     * Asks the sheet for a new calculation cell at the position and attaches the Formula; through
     * shared and array formulas the same Formula object may be attached to several cells.
     */
    private Cell createFormulaCell(Sheet sheet, int row, int column,
            Formula formula)
    {
        Cell cell = sheet.newCalcCell(row, column, false, true, false);
        cell.setFormula(formula);
        return cell;
    }

    /**
     * Maps the f element's t attribute: array 0, dataTable 1, normal 2, shared 3; an unknown value
     * gives 0, the array type.
     */
    int parseCellType(String cellType)
    {
        if (cellType.equalsIgnoreCase("array"))
            return 0;
        if (cellType.equalsIgnoreCase("dataTable"))
            return 1;
        if (cellType.equalsIgnoreCase("normal"))
            return 2;
        if (cellType.equalsIgnoreCase("shared"))
            return 3;
        return 0;
    }

    // the error texts as the file writes them, as the cell's error codes 1 to 7
    int parseErrorValue(String err)
    {
        // Anything not listed, including #N/A, gives 7.
        if (err.equalsIgnoreCase("#NULL!"))
            return 1;
        if (err.equalsIgnoreCase("#DIV/0!"))
            return 2;
        if (err.equalsIgnoreCase("#VALUE!"))
            return 3;
        if (err.equalsIgnoreCase("#REF!"))
            return 4;
        if (err.equalsIgnoreCase("#NAME?"))
            return 5;
        if (err.equalsIgnoreCase("#NUM!"))
            return 6;
        return 7;
    }

    /**
     * Maps the c element's t attribute to the value type codes loadRows uses; an unknown type
     * gives 3 and the value is read as a number.
     */
    int parseValueType(String cType)
    {
        if (cType.equalsIgnoreCase("b"))
            return 0;
        if (cType.equalsIgnoreCase("e"))
            return 1;
        if (cType.equalsIgnoreCase("inlineStr"))
            return 2;
        if (cType.equalsIgnoreCase("n"))
            return 3;
        if (cType.equalsIgnoreCase("s"))
            return 4;
        if (cType.equalsIgnoreCase("str"))
            return 5;
        return 3;
    }

    /**
     * Adds one hyperlink per hyperlink element over its ref area. A link with r:id takes its
     * address from the sheet's relationships; one without uses its location attribute as an
     * in-document target.
     */
    private void loadHyperlinks(Element hyperlinks, Relationships relationships) throws CellException
    {
        if (hyperlinks == null)
            return;

        Sheet rsheet = api.sheet();

        Element hyperlink;
        int linkType;
        NodeList linkList = DomHelper.getChildNodesByTagName(hyperlinks, "hyperlink");
        for (int linkPos = 0; linkPos < linkList.getLength(); linkPos++)
        {
            hyperlink = (Element) linkList.item(linkPos);
            String ref = DomHelper.getAttribute(hyperlink, "ref");
            String targetId = DomHelper.getAttribute(hyperlink, "r:id");
            String tooltip = DomHelper.getAttribute(hyperlink, "tooltip");
            DomHelper.getAttribute(hyperlink, "display");
            String location = DomHelper.getAttribute(hyperlink, "location");
            TArea refArea = new CellRefParser().getArea(ref);

            // link types: 0 in-document, 1 url or mail, 3 file, 4 linked document
            if (targetId != null)
            {
                location = relationships.getTarget(targetId);
                if (location.startsWith("file:///"))
                {
                    location = location.substring("file:///".length());
                    linkType = 3;
                }
                else if (!location.startsWith("mailto:") && location.indexOf("://") < 0)
                {
                    linkType = 4;
                }
                else
                {
                    linkType = 1;
                }
            }
            else
            {
                linkType = 0;
            }

            // Encoded spaces are restored, "My%20File.xlsx" becoming "My File.xlsx"; other percent
            // escapes stay encoded.
            location = location.replaceAll("%20", " ");

            rsheet.addHyperlink(refArea.getRow1(), refArea.getCol1(), refArea.getRow2(),
                    refArea.getCol2(), location, linkType, tooltip);
        }
    }

    /**
     * Applies each col element to columns min to max, turning the file's 1-based inclusive range
     * into 0-based. Width is in characters and stored times 256, so 9.140625 gives 2340; a col
     * without width gets the sheet's default width back unchanged. Outline levels above 7 are
     * capped at 7, and elements with min or max of 0 or less are skipped.
     */
    private void loadCols(Element cols) throws CellException
    {
        if (cols == null)
            return;

        Sheet rsheet = api.sheet();
        Book book = api.bookImpl();

        NodeList colDefs = DomHelper.getChildNodesByTagName(cols, "col");
        for (int colIndex = 0; colIndex < colDefs.getLength(); colIndex++)
        {
            Element col = (Element) colDefs.item(colIndex);
            int outlineLevel = 0;
            int style = 0;
            double width = rsheet.getDefaultColWidth() / 256.0;

            int min = DomHelper.getAttributeAsInt(col, "min");
            int max = DomHelper.getAttributeAsInt(col, "max");
            boolean hidden = DomHelper.getAttributeAsBoolean(col, "hidden");
            DomHelper.getAttributeAsBoolean(col, "bestFit");
            boolean collapsed = DomHelper.getAttributeAsBoolean(col, "collapsed");
            DomHelper.getAttributeAsBoolean(col, "customWidth");

            if (DomHelper.hasAttribute(col, "outlineLevel"))
            {
                outlineLevel = DomHelper.getAttributeAsInt(col, "outlineLevel");
            }

            if (DomHelper.hasAttribute(col, "style"))
            {
                style = DomHelper.getAttributeAsInt(col, "style");
            }

            if (DomHelper.hasAttribute(col, "width"))
            {
                width = DomHelper.getAttributeAsDouble(col, "width");
            }

            if (outlineLevel > 7)
            {
                outlineLevel = 7;
            }

            if (min > 0 && max > 0)
            {
                rsheet.setColInfo(min - 1, max - 1,
                        false, (int) (width * 256.0),
                        book.newFormat((ExtendedFormat) m_cellXfs.get(style)),
                        outlineLevel, collapsed, hidden);
            }
        }
    }

    /**
     * Merges each ref area; mergeCell elements without ref are skipped.
     */
    private void loadMergeCells(Element mergeElement) throws CellException
    {
        if (mergeElement == null)
            return;

        Sheet sheet = api.sheet();
        NodeList mergeList = DomHelper.getChildNodesByTagName(mergeElement, "mergeCell");
        for (int index = 0; index < mergeList.getLength(); index++)
        {
            String ref = DomHelper.getAttribute((Element)mergeList.item(index), "ref");
            if (ref != null)
            {
                TArea area = new CellRefParser().getArea(ref);
                sheet.mergeCellsDirect(area.getRow1(), area.getCol1(),
                        area.getRow2(), area.getCol2(), false);
            }
        }
    }

    /**
     * Reads the alignment child of an xf into the cell format; the format's alignment flag is set
     * whenever the child exists, even with no attributes.
     */
    private void applyAlignment(Element xfElement, ExtendedFormat cellFormat) throws CellException
    {
        Element alignmentElement = DomHelper.getChildNodeByTagName(xfElement, "alignment");
        if (alignmentElement == null)
            return;

        cellFormat.m_bUseAlignmentAndWrap = true;

        String vertical = DomHelper.getAttribute(alignmentElement, "vertical");
        String horizontal = DomHelper.getAttribute(alignmentElement, "horizontal");
        String indent = DomHelper.getAttribute(alignmentElement, "indent");
        String wrap = DomHelper.getAttribute(alignmentElement, "wrapText");
        DomHelper.getAttribute(alignmentElement, "shrinkToFit");
        String textRotation = DomHelper.getAttribute(alignmentElement, "textRotation");
        String readingOrder = DomHelper.getAttribute(alignmentElement, "readingOrder");

        if (vertical != null)
        {
            if (vertical.equalsIgnoreCase("Top"))
                cellFormat.m_eVAlignment = 0;
            else if (vertical.equalsIgnoreCase("Center"))
                cellFormat.m_eVAlignment = 1;
            else if (vertical.equalsIgnoreCase("Bottom"))
                cellFormat.m_eVAlignment = 2;
            else if (vertical.equalsIgnoreCase("justify"))
                cellFormat.m_eVAlignment = 3;
            else if (vertical.equalsIgnoreCase("distributed"))
                cellFormat.m_eVAlignment = 4;
        }

        if (horizontal != null)
        {
            if (horizontal.equalsIgnoreCase("General"))
                cellFormat.setHorizontalAlignment((short) 0);
            else if (horizontal.equalsIgnoreCase("Left"))
                cellFormat.setHorizontalAlignment((short) 1);
            else if (horizontal.equalsIgnoreCase("Center"))
                cellFormat.setHorizontalAlignment((short) 2);
            else if (horizontal.equalsIgnoreCase("Right"))
                cellFormat.setHorizontalAlignment((short) 3);
            else if (horizontal.equalsIgnoreCase("Fill"))
                cellFormat.setHorizontalAlignment((short) 4);
            else if (horizontal.equalsIgnoreCase("Justify"))
                cellFormat.setHorizontalAlignment((short) 5);
            else if (horizontal.equalsIgnoreCase("Across") || horizontal.equalsIgnoreCase("centerContinuous"))
                cellFormat.setHorizontalAlignment((short) 6);
            else if (horizontal.equalsIgnoreCase("distributed"))
                cellFormat.setHorizontalAlignment((short) 7);
        }

        if (wrap != null)
        {
            cellFormat.m_bWrap = true;
        }

        if (textRotation != null)
        {
            cellFormat.m_eOrientation = (short) toRotation(Integer.parseInt(textRotation));
        }

        if (indent != null)
        {
            cellFormat.setIndent(Integer.parseInt(indent));
        }

        if (readingOrder != null)
        {
            cellFormat.m_eReadingOrder = (short)Integer.parseInt(readingOrder);
        }
    }

    // 0..90 stay, 91..180 become negative angles, 255 (vertical text) becomes 91
    private int toRotation(int rot)
    {
        // Angles from 0 to 90 pass through unchanged.
        if (rot <= 90)
        {
            return rot;
        }

        if (rot > 180)
        {
            if (rot == 255)
            {
                rot = 91;
            }
            else
            {
                rot = 0;
            }
        }
        else
        {
            // 91 to 180 become 90 − rot, so 135 gives −45 and 180 gives −90; values above 180
            // other than 255 become 0.
            rot = 90 - rot;
        }
        return rot;
    }

    /**
     * Overrides the defaults in cellFormat with the number format, font, fill, border, alignment
     * and protection an xf names, and returns the same object. Font and fill are applied whenever
     * their id is present; border only when applyBorder is true.
     */
    private ExtendedFormat applyCellXf(Element xfElement, ExtendedFormat cellFormat) throws CellException
    {
        Book book;
        Element protectionElement;
        int fontIndex, fillIndex, borderIndex;

        book = api.bookImpl();

        String numFmtId = DomHelper.getAttribute(xfElement, "numFmtId");
        String fontId = DomHelper.getAttribute(xfElement, "fontId");
        String fillId = DomHelper.getAttribute(xfElement, "fillId");
        String borderId = DomHelper.getAttribute(xfElement, "borderId");
        DomHelper.getAttribute(xfElement, "xfId");
        String applyNumberFormat = DomHelper.getAttribute(xfElement, "applyNumberFormat");
        DomHelper.getAttribute(xfElement, "applyFont");
        DomHelper.getAttribute(xfElement, "applyFill");
        String applyBorder = DomHelper.getAttribute(xfElement, "applyBorder");
        String applyAlignment = DomHelper.getAttribute(xfElement, "applyAlignment");

        // numFmtId 0 or absent keeps the default format. A code recorded in m_numFormats is parsed
        // into a new ValueFormat that the book registers; any other id is taken as a built-in
        // format created from its number.
        if (numFmtId != null && !numFmtId.equalsIgnoreCase("0"))
        {
            cellFormat.m_bUseFormat = true;

            String formatCode = (String) m_numFormats.get(numFmtId);
            if (formatCode != null)
            {
                ValueFormat vf = new ValueFormat(0, false);
                LocaleSettings localeInfo = book.getGroup().getBasicLocaleInfo(1073741825);
                WeightCursor parser = new WeightCursor(book.getGroup(), new CharBuffer(formatCode));
                vf.parse(book.getGroup(), parser, null, localeInfo);
                cellFormat.setValueFormat(book.newValueFormat(vf));
            }
            else
            {
                cellFormat.setValueFormat(book.makeValueFormat(Integer.parseInt(numFmtId), Integer.parseInt(numFmtId), true));
            }
        }

        if (fontId != null)
        {
            cellFormat.m_bUseFont = true;
            fontIndex = Integer.parseInt(fontId);
            Font font = book.newFont((Font) m_fonts.get(fontIndex));
            cellFormat.setFont(font);
            // automatic font colour becomes black
            if (font.getColor().getIndex() == 4)
            {
                cellFormat.m_font.setColor(new BorderColor(0));
            }
        }

        if (fillId != null)
        {
            fillIndex = Integer.parseInt(fillId);
            FillPatternData fillData = (FillPatternData) m_fills.get(fillIndex);
            // Gradient style and variant are copied for every fill, pattern fills included.
            cellFormat.gradientStyle = fillData.GradientStyle;
            cellFormat.gradientVar = fillData.GradientVariant;
            cellFormat.setPattern(fillData.Pattern, fillData.ForegroundColor, fillData.BackgroundColor);
            cellFormat.m_bUsePattern = true;
        }

        if (applyBorder != null && DomHelper.getAttributeAsBoolean(xfElement, "applyBorder") && borderId != null)
        {
            cellFormat.m_bUseBorder = true;
            api.bookImpl().getPalette();
            borderIndex = Integer.parseInt(borderId);
            BordersData borderData = (BordersData) m_borders.get(borderIndex);
            // Only sides with a non-zero style are copied, each with its colour, so a side with
            // only a colour leaves the format's side as it was; the diagonal slot 4 is not used
            // here.
            if (borderData.BorderStyle[0] != 0)
            {
                cellFormat.m_border.m_nTopStyle = (byte) borderData.BorderStyle[0];
                cellFormat.m_border.m_nTopColor = borderData.BorderColorIndex[0];
            }

            if (borderData.BorderStyle[1] != 0)
            {
                cellFormat.m_border.m_nBottomStyle = (byte) borderData.BorderStyle[1];
                cellFormat.m_border.m_nBottomColor = borderData.BorderColorIndex[1];
            }

            if (borderData.BorderStyle[2] != 0)
            {
                cellFormat.m_border.m_nLeftStyle = (byte) borderData.BorderStyle[2];
                cellFormat.m_border.m_nLeftColor = borderData.BorderColorIndex[2];
            }

            if (borderData.BorderStyle[3] != 0)
            {
                cellFormat.m_border.m_nRightStyle = (byte) borderData.BorderStyle[3];
                cellFormat.m_border.m_nRightColor = borderData.BorderColorIndex[3];
            }
        }

        if (applyNumberFormat != null && DomHelper.getAttributeAsBoolean(xfElement, "applyNumberFormat"))
        {
            applyAlignment(xfElement, cellFormat);
        }
        else if (applyAlignment != null && DomHelper.getAttributeAsBoolean(xfElement, "applyAlignment"))
        {
            applyAlignment(xfElement, cellFormat);
        }

        // The protection flag is set whenever the element exists; locked and hidden change only
        // when their attributes are present, otherwise keeping the values parseCellXfs set.
        protectionElement = DomHelper.getChildNodeByTagName(xfElement, "protection");
        if (protectionElement != null)
        {
            cellFormat.m_bUseLockedAndHidden = true;

            if (DomHelper.hasAttribute(protectionElement, "locked"))
            {
                cellFormat.m_bLocked = DomHelper.getAttributeAsBoolean(protectionElement, "locked");
            }

            if (DomHelper.hasAttribute(protectionElement, "hidden"))
            {
                cellFormat.m_bHidden = DomHelper.getAttributeAsBoolean(protectionElement, "hidden");
            }
        }
        return cellFormat;
    }

    /**
     * Looks up the pattern name with exact case, unlike parseBorderStyle: "darkGray" gives 3 but
     * "darkgray" finds nothing and Integer.parseInt(null) throws NumberFormatException. The table
     * is rebuilt on every call.
     */
    private static int parseFillPattern(String patternType)
    {
        HashMap patterns = new HashMap();
        patterns.put("none", "0");
        patterns.put("solid", "1");
        patterns.put("mediumGray", "2");
        patterns.put("darkGray", "3");
        patterns.put("lightGray", "4");
        patterns.put("darkHorizontal", "5");
        patterns.put("darkVertical", "6");
        patterns.put("darkDown", "7");
        patterns.put("darkUp", "8");
        patterns.put("darkGrid", "9");
        patterns.put("darkTrellis", "10");
        patterns.put("lightHorizontal", "11");
        patterns.put("lightVertical", "12");
        patterns.put("lightDown", "13");
        patterns.put("lightUp", "14");
        patterns.put("lightGrid", "15");
        patterns.put("lightTrellis", "16");
        patterns.put("gray125", "17");
        patterns.put("gray0625", "18");
        String result = (String) patterns.get(patternType);
        return Integer.parseInt(result);
    }

    /**
     * Turns a variant name into its number, e.g. "ShadingVariants_3" gives 3; the callers in this
     * class pass only the four listed names.
     */
    private static int parseShadingVariant(String variant)
    {
        HashMap variants = new HashMap();
        variants.put("ShadingVariants_1", "1");
        variants.put("ShadingVariants_2", "2");
        variants.put("ShadingVariants_3", "3");
        variants.put("ShadingVariants_4", "4");
        String result = (String) variants.get(variant);
        return Integer.parseInt(result);
    }

    /**
     * Region covered by an array formula.
     */
    private final static class ArrayFormulaInfo extends TArea
    {
        /**
         * The array formula parsed at the cell that holds the f element; loadRows attaches it to
         * each covered cell it meets.
         */
        final Formula formula;

        /**
         * The area is copied through TArea's constructor, so contains() tests cells against the
         * formula's ref range.
         */
        ArrayFormulaInfo(Formula formula, TArea area)
        {
            super(area);
            this.formula = formula;
        }
    }
}
