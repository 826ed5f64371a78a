/*
 * Fills a shape from its VML element: readShape parses the anchor and the text alignment children,
 * then calls readExtra. The anchor's eight numbers give corner cells and pixel offsets, and the
 * offsets are turned into ClientAnchorImpl sub-cell units using the sizes of the corner cells.
 * parseStyle splits style attributes into name/value maps. Text layout leads to a div's font
 * element, which sets the font and the text. The protected empty methods do nothing here and can
 * be overridden.
 */
package com.mirafen.ss;

import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.EmuRect;
import com.mirafen.paint.Font;
import com.mirafen.paint.Rect;
import com.mirafen.ss.DomHelper;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Reads shape settings from VML elements.
 */
public class VmlShapeImporter {
    protected Sheet sheet;

    protected boolean readShape(Element shapeElement, final ShapeImpl shape) {
        // The textbox is fetched before any alignment is read, so a shape with TextHAlign or
        // TextVAlign must already have one.
        final ClientTextData clientTextbox = shape.m_ct;

        DomHelper.getChildNodeByTagName(shapeElement, "x:MoveWithCells");
        DomHelper.getChildNodeByTagName(shapeElement, "x:SizeWithCells");
        final Element anchorElement = DomHelper.getChildNodeByTagName(shapeElement, "x:Anchor");
        DomHelper.getChildNodeByTagName(shapeElement, "x:LockText");

        if (anchorElement != null) {
            readAnchor(shape, anchorElement);
        }

        final Element textHAlignElement = DomHelper.getChildNodeByTagName(shapeElement, "x:TextHAlign");
        if (textHAlignElement != null) {
            final String text = DomHelper.getValue(textHAlignElement);
            clientTextbox.getMFText().setHorizontalAlignment(horizontalAlignCode(text));
        }
        final Element textVAlignElement = DomHelper.getChildNodeByTagName(shapeElement, "x:TextVAlign");
        if (textVAlignElement != null) {
            final String text = DomHelper.getValue(textVAlignElement);
            clientTextbox.getMFText().setVerticalAlignment(verticalAlignCode(text));
        }

        // Runs after the anchor and alignments are set; readShape returns true whatever it found.
        this.readExtra(shapeElement, shape);
        return true;
    }

    /**
     * Matching ignores case. Justified and Justify both give 4, Distributed gives 7, and an
     * unrecognised word gives 0.
     */
    int horizontalAlignCode(final String s) {
        if (s.equalsIgnoreCase("left"))
            return 1;
        if (s.equalsIgnoreCase("Center"))
            return 2;
        if (s.equalsIgnoreCase("Right"))
            return 3;
        if (s.equalsIgnoreCase("Justified"))
            return 4;
        if (s.equalsIgnoreCase("Justify"))
            return 4;
        if (s.equalsIgnoreCase("Distributed"))
            return 7;
        return 0;
    }

    /**
     * Uses the horizontal codes, with Top and Bottom in place of Left and Right; Justified is not
     * accepted here.
     */
    int verticalAlignCode(final String s) {
        if (s.equalsIgnoreCase("Top"))
            return 1;
        if (s.equalsIgnoreCase("Center"))
            return 2;
        if (s.equalsIgnoreCase("Bottom"))
            return 3;
        if (s.equalsIgnoreCase("Justify"))
            return 4;
        if (s.equalsIgnoreCase("Distributed"))
            return 7;
        return 0;
    }


    protected void readExtra(Element shapeElement, ShapeImpl shape) {

    }

    protected void readStyle(Element element, ShapeImpl shape) {
        final String value = DomHelper.getAttribute(element, "style");
        final HashMap<String, String> styles = parseStyle(value);
        applyStyle(shape, styles);
    }

    protected void applyStyle(ShapeImpl shape, HashMap<String, String> styles) {

    }

    protected void readOptions(Element element, ShapeImpl shape) {

    }

    /**
     * The box holds twips, which become pixels at 96 per 1440 twips; a column's pixel width is
     * truncated first. Column offsets become 1/1024 of the cell width and row offsets 1/256 of its
     * height, and a zero-size cell gives offset 0. For example, a 1440-twip column is 96 pixels,
     * so a left offset of 48 gives 512; a 300-twip row is 20 pixels, so a top offset of 10 gives
     * 128.
     */
    public void convertShapeOffsetsFromEmus(ClientAnchorImpl anchor, EmuRect box, Rect point) {
        if (box.left == 0L) {
            anchor.m_nC1 = 0;
        } else {
            anchor.m_nC1 = (short) (int) (point.left * 1024.0 / (int) (box.left / 1440.0 * 96.0));
        }
        if (box.right == 0L) {
            anchor.m_nC2 = 0;
        } else {
            anchor.m_nC2 = (short) (int) (point.right * 1024.0 / (int) (box.right / 1440.0 * 96.0));
        }
        if (box.top == 0L) {
            anchor.m_nR1 = 0;
        } else {
            anchor.m_nR1 = (short) (int) (point.top * 256.0 / (box.top / 1440.0 * 96.0));
        }
        if (box.bottom == 0L) {
            anchor.m_nR2 = 0;
        } else {
            anchor.m_nR2 = (short) (int) ((long) (point.bottom * 256.0) / (box.bottom / 1440.0 * 96.0));
        }
    }

    protected void readAnchor(ShapeImpl shape, Element anchorElement) {
        try {
            final String anchorData = DomHelper.getValue(anchorElement);
            // Expects eight comma-separated integers: column, left offset, row, top offset,
            // column, right offset, row, bottom offset. For example, 2, 15, 3, 10, 5, 0, 8, 4
            // spans column 2 row 3 to column 5 row 8.
            final String[] fields = anchorData.trim().split(",");
            final ClientAnchorImpl clientAnchor = (ClientAnchorImpl) shape.getClientAnchor();
            final int r1 = Integer.parseInt(fields[2].trim());
            final int c1 = Integer.parseInt(fields[0].trim());
            final int r2 = Integer.parseInt(fields[6].trim());
            final int c2 = Integer.parseInt(fields[4].trim());
            // The cells are set before getRCSize, which reads them to look up the corner sizes.
            clientAnchor.setRow1(r1);
            clientAnchor.setCol1(c1);
            clientAnchor.setRow2(r2);
            clientAnchor.setCol2(c2);
            final Rect r3 = new Rect();
            final short top = (short) Integer.parseInt(fields[3].trim());
            final short left = (short) Integer.parseInt(fields[1].trim());
            final short bottom = (short) Integer.parseInt(fields[7].trim());
            r3.set(left, top, (short) Integer.parseInt(fields[5].trim()), bottom);
            final EmuRect box = new EmuRect();
            getRCSize(shape, clientAnchor, box);
            this.convertShapeOffsetsFromEmus(clientAnchor, box, r3);
            shape.setClientAnchor(clientAnchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sizes in twips of the cells at the anchor's corners: the widths of its first and last
     * columns (left, right) and the heights of its first and last rows (top, bottom).
     */
    private void getRCSize(ShapeImpl shape, ClientAnchorImpl anchor, EmuRect box) {
        final Sheet sheet = Sheet.fromDrawingClient(shape.m_dg.getClient());
        box.left = sheet.getColWidthTwips(anchor.getCol1());
        box.right = sheet.getColWidthTwips(anchor.getCol2());
        box.top = sheet.getRowHeightTwips(anchor.getRow1());
        box.bottom = sheet.getRowHeightTwips(anchor.getRow2());
    }

    /**
     * Splits on semicolons and each piece at its first colon, trimming both sides. Pieces without
     * a colon are dropped, a repeated name keeps its last value, and null gives an empty map. For
     * example, "width:10pt; height : 5pt;bad" gives width=10pt and height=5pt.
     */
    protected HashMap<String, String> parseStyle(final String s) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        if (s != null) {
            final String[] split = s.split(";");
            for (int length = split.length, i = 0; i < length; ++i) {
                final String s2 = split[i];
                final int index = s2.indexOf(58);
                if (index >= 0) {
                    hashMap.put(s2.substring(0, index).trim(), s2.substring(index + 1).trim());
                }
            }
        }
        return hashMap;
    }

    protected void readTextLayout(Element textLayoutElement, ShapeImpl shape) {
        if (DomHelper.hasAttribute(textLayoutElement, "style")) {
            final HashMap<String, String> hashMap = this.parseStyle(DomHelper.getAttribute(textLayoutElement, "style"));
            applyLayoutFlow(shape, hashMap);
        }
        // The font and text come from the div child's font element, when both are present.
        final Element divElement = DomHelper.getChildNodeByTagName(textLayoutElement, "div");
        if (divElement != null) {
            readDivFont(divElement, shape);
        }
    }

    private void applyLayoutFlow(ShapeImpl shape, HashMap<String, String> hashMap) {
        final String s = hashMap.get("mso-layout-flow-alt");
        final String s2 = hashMap.get("layout-flow");
    }

    private void readDivFont(Element divElement, ShapeImpl shape) {
        final Element fontElement = DomHelper.getChildNodeByTagName(divElement, "font");
        if (fontElement != null) {
            this.readFontRun(fontElement, shape);
        }
    }

    protected void readFontRun(Element element, ShapeImpl shape) {
        // Creates the client textbox when it is missing, so shapes without one still take the
        // text.
        ClientTextData text = shape.m_ct;
        if (text == null) {
            shape.createClientTextbox();
            text = shape.m_ct;
        }
        final Font font = text.getMFText().getFont(0);
        if (DomHelper.hasAttribute(element, "face")) {
            font.setFontName(DomHelper.getAttribute(element, "face"));
        }
        if (DomHelper.hasAttribute(element, "size")) {
            // The size is truncated to a whole number, so 10.5 becomes 10.
            font.setSize((short) Double.parseDouble(DomHelper.getAttribute(element, "size")));
        }
        final String value = DomHelper.getValue(element);
        shape.setText(value);
        // Forces vertical alignment code 1, the code verticalAlignCode gives for Top, replacing
        // any earlier value.
        shape.m_ct.getMFText().setVerticalAlignment(1);
    }
}
