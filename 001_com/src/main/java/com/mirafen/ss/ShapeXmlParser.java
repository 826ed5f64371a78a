/*
 * Reads a DrawingML text box element into a ShapeImpl: the name from xdr:nvSpPr, the fill and
 * outline from xdr:spPr, and the rich text from xdr:txBody. ParseTextBox is the entry point for
 * each shape. It resolves the Sheet and Book from the shape's drawing client and keeps them in
 * fields, and parseTextBody hands the Book to RichTextParser. Colours are read through a
 * ColorUtil.ColorReader built from the context's importer.
 */
package com.mirafen.ss;

import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.StyledText;

import org.w3c.dom.Element;

public class ShapeXmlParser {
    Book book;
    ParserContext context;

    Sheet sheet;

    public ShapeXmlParser(ParserContext context) {
        this.context = context;
    }

    /**
     * Each child element is optional; when one is missing, that part of the shape is left as it
     * was.
     */
    public void ParseTextBox(ShapeImpl shape, Element textBox) {
        // sheet and book are reset on every call, so they always belong to the shape currently
        // being parsed.
        this.sheet = Sheet.fromDrawingClient(shape.m_dg.getClient());
        this.book = this.sheet.getBook();
        Element element = DomHelper.getChildNodeByTagName(textBox, "xdr:nvSpPr");
        if (element != null) {
            parseName(shape, element);
        }
        Element element2 = DomHelper.getChildNodeByTagName(textBox, "xdr:spPr");
        if (element2 != null) {
            parseFill(shape, element2);
        }
        Element element3 = DomHelper.getChildNodeByTagName(textBox, "xdr:txBody");
        if (element3 != null) {
            parseTextBody(shape, element3);
        }
        Element element4 = DomHelper.getChildNodeByTagName(textBox, "xdr:style");
        if (element4 == null) {
            return;
        }
    }

    /**
     * Each fill child is looked up on its own, so a line and a fill can both be applied from the
     * same spPr element.
     */
    private void parseFill(ShapeImpl shape, Element fillEl) {
        Element gradient = DomHelper.getChildNodeByTagName(fillEl, "a:gradFill");
        if (gradient != null) {
            parseGradient(shape, gradient);
        }
        Element line = DomHelper.getChildNodeByTagName(fillEl, "a:ln");
        if (line != null) {
            parseLine(shape, line);
        }
        Element noFill = DomHelper.getChildNodeByTagName(fillEl, "a:noFill");
        if (noFill != null) {
        }
        Element patternFill = DomHelper.getChildNodeByTagName(fillEl, "a:pattFill");
        if (patternFill != null) {
            parsePattern(shape, patternFill);
        }
        Element solidFill = DomHelper.getChildNodeByTagName(fillEl, "a:solidFill");
        if (solidFill != null) {
            int color = readSolidFill(solidFill);
            shape.setFillColor(color);
        }
    }

    /**
     * The shape keeps its current name unless cNvPr exists and carries a name attribute.
     */
    private static void parseName(ShapeImpl shape, Element nvSpPrEl) {
        Element cNvPr = DomHelper.getChildNodeByTagName(nvSpPrEl, "xdr:cNvPr");
        if (cNvPr != null && DomHelper.hasAttribute(cNvPr, "name")) {
            shape.setName(DomHelper.getAttribute(cNvPr, "name"));
        }
    }

    public int readSolidFill(Element solidFillEl) {
        // A new reader is built on each call; the context's director is cast to WorkbookImporter,
        // which it must be.
        ColorUtil.ColorReader cr = new ColorUtil.ColorReader((WorkbookImporter) context.getXlsxDirector());
        return cr.readColor(solidFillEl);
    }

    private void parseLine(ShapeImpl shape, Element line) {
        if (DomHelper.hasAttribute(line, "w")) {
            // The width is in EMUs, and dividing by 12700 EMUs per point rounds it to whole
            // points: w=25400 gives 2, and w=6350 (0.5) rounds to 1.
            int lineWidth = (int) Math.round(DomHelper.getAttributeAsInt(line, "w") / 12700.0);
            shape.setLineWidth(lineWidth);
        }
        Element solidFill = DomHelper.getChildNodeByTagName(line, "a:solidFill");
        if (solidFill != null) {
            int color = readSolidFill(solidFill);
            shape.setLineColor(color);
        }
        Element prstDash = DomHelper.getChildNodeByTagName(line, "a:prstDash");
        if (prstDash != null) {
        }
    }

    private void parsePattern(ShapeImpl shape, Element pattFillEl) {
    }

    private void parseGradient(ShapeImpl shape, Element gradEl) {
    }

    /**
     * The text goes into the shape's existing StyledText object, and this parser is passed along
     * with the book.
     */
    private void parseTextBody(ShapeImpl shape, Element textBoxBody) {
        StyledText mfText = shape.m_ct.getMFText();
        new RichTextParser(this.book, this).ParseRichText(mfText, textBoxBody);
    }
}
