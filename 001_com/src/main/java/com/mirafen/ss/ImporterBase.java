package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.drawing.CommentShape;
import com.mirafen.drawing.Drawing;
import com.mirafen.paint.BorderColor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import ooxml.PartSource;
import ooxml.RelationshipTarget;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the readers of an Open XML (xlsx) package into a book: the package, the book model the
 * parts are read into, the style records the styles part is collected in, and the readers of the
 * parts a sheet refers to (drawings, VML drawings, comments).
 */
public abstract class ImporterBase
{
    protected PartSource m_partSource;
    protected BookModelImpl api;
    protected final Resources resources = new Resources();
    protected final ParserContext m_context = new ParserContext(this);

    public ImporterBase(PartSource source, BookModelImpl api)
    {
        this.m_partSource = source;
        this.api = api;
    }

    /**
     * Reads the whole package into the book.
     */
    public abstract void Construct();

    /**
     * Reads the package into the book while holding the book's lock.
     */
    public void load()
    {
        api.getLock();
        try
        {
            Construct();
        }
        finally
        {
            api.releaseLock();
        }
    }

    /** The sides of a border record: top 0, bottom 1, left 2, right 3, diagonal 4. */
    public static class BordersData
    {
        public int[] BorderStyle = new int[5];
        public BorderColor[] BorderColorIndex = new BorderColor[5];

        public BordersData()
        {
            for (int i = 0; i < BorderColorIndex.length; i++)
                BorderColorIndex[i] = new BorderColor(0);
        }
    }

    /** A fill record: pattern, its two colors and, for gradients, style and variant. */
    public static class FillPatternData
    {
        public int Pattern;
        public BorderColor ForegroundColor = new BorderColor(64);
        public BorderColor BackgroundColor = new BorderColor(65);
        public int GradientStyle;
        public int GradientVariant;
    }

    /** A part kept as it is (such as the VBA project), by its name in the package. */
    public static class ZipArchiveItem
    {
        public final String name;
        public final byte[] data;

        public ZipArchiveItem(String name, byte[] data)
        {
            this.name = name;
            this.data = data;
        }
    }

    /** Hue, luminance and saturation, each on a scale of 0 to 255. */
    public static class HlsValues
    {
        public double dHue;
        public double dLuminance;
        public double dSaturation;
    }

    /**
     * The gradient style by its name: 1 horizontal, 2 vertical, 3 diagonal up, 4 diagonal down,
     * 5 from corner, 6 from title, 7 from center (0 for an unknown name).
     */
    public static int StringToExcelGradientStyle(String style)
    {
        String[] names = {"Horizontal", "Vertical", "Diagonl_Up", "Diagonl_Down", "From_Corner", "From_Title", "From_Center"};
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase(style))
                return i + 1;
        }
        return 0;
    }

    /**
     * An indexed color of the file as a palette index: 64 (system foreground) and 65 (system
     * background) become 0 and 1, other indexes above 63 the given default.
     */
    public static int fixClr(int colorId, int type)
    {
        return colorId > 63 ? ((colorId <= 65) ? colorId - 64 : type) : colorId;
    }

    /** The conditional format type of a cfRule's type attribute. */
    public static short getCFType(String type)
    {
        String[] types = {"cellIs", "expression", "aboveAverage", "colorScale", "containsBlanks", "containsErrors",
            "containsText", "dataBar", "duplicateValues", "endsWith", "iconSet", "notContainsBlanks",
            "notContainsErrors", "notContainsText", "timePeriod", "top10", "uniqueValues"};
        if (type != null)
        {
            for (int i = 0; i < types.length; i++)
            {
                if (types[i].equalsIgnoreCase(type))
                    return (short) (ConditionalFormat.eTypeCell + i);
            }
            if (type.equalsIgnoreCase("beginsWith"))
                return ConditionalFormat.eTypeContainsText;
        }
        return ConditionalFormat.eTypeNone;
    }

    /** The conditional format operator of a cfRule's operator attribute. */
    public static short getCFOperator(String operator)
    {
        String[] operators = {"between", "notBetween", "equal", "notEqual", "greaterThan", "lessThan",
            "greaterThanOrEqual", "lessThanOrEqual", "beginsWith", "containsText", "endsWith", "notContains"};
        for (int i = 0; i < operators.length; i++)
        {
            if (operators[i].equalsIgnoreCase(operator))
                return (short) (ConditionalFormat.eOperatorBetween + i);
        }
        return ConditionalFormat.eOperatorNone;
    }

    /** The bytes of a part; null when the package has no such part. */
    static byte[] readPart(PartSource source, String path) throws java.io.IOException
    {
        InputStream in = source.GetPart(path);
        if (in == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0;)
            out.write(chunk, 0, n);
        in.close();
        return out.toByteArray();
    }

    /**
     * The readers of the parts a worksheet refers to. Targets are relative to the worksheets
     * folder as the sheet's relationships give them.
     */
    public class Resources
    {
        /** Note shapes of the VML drawing last read, by "row,col": their anchors and visibility. */
        private final HashMap notes = new HashMap();

        private String sheetPart(String target)
        {
            return m_context.getAbsolutePath(target);
        }

        /**
         * Reads a VML drawing: pictures of page headers and footers, and the boxes of cell notes
         * (kept for the comments read next).
         */
        public void ParseVmlShapes(PartSource source, BookModelImpl model, String target) throws CellException
        {
            notes.clear();
            if (target == null)
                return;
            try
            {
                String path = sheetPart(target);
                Document doc = DomHelper.parseXML(source.GetPart(path));
                if (doc == null)
                    return;
                Hashtable relations = m_context.ReadVMLRels(source, WorkbookImporter.GetCorrespondingRelations(path));
                Sheet sheet = model.sheetImpl();
                NodeList shapes = DomHelper.getChildNodesByTagName(doc.getDocumentElement(), "v:shape");
                for (int i = 0; i < shapes.getLength(); i++)
                {
                    Element shape = (Element) shapes.item(i);
                    if (DomHelper.getChildNodeByTagName(shape, "v:imagedata") != null)
                    {
                        new VmlShapeParser().ParseShape(source, shape, sheet, relations);
                        continue;
                    }
                    Element clientData = DomHelper.getChildNodeByTagName(shape, "x:ClientData");
                    if (clientData == null || !"Note".equals(DomHelper.getAttribute(clientData, "ObjectType")))
                        continue;
                    Element row = DomHelper.getChildNodeByTagName(clientData, "x:Row");
                    Element col = DomHelper.getChildNodeByTagName(clientData, "x:Column");
                    if (row != null && col != null)
                        notes.put(DomHelper.getValue(row).trim() + "," + DomHelper.getValue(col).trim(), clientData);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Reads the comments part: each comment becomes a note shape on its cell, placed where the
         * VML drawing put its box (else to the right of the cell).
         */
        public void ParseComments(PartSource source, BookModelImpl model, String target, WorkbookImporter importer)
            throws CellException
        {
            try
            {
                Document doc = DomHelper.parseXML(source.GetPart(sheetPart(target)));
                if (doc == null)
                    return;
                Sheet sheet = model.sheetImpl();
                sheet.clearAllComments();
                Element root = doc.getDocumentElement();
                NodeList authors = DomHelper.getChildNodesByTagName(DomHelper.getChildNodeByTagName(root, "authors"), "author");
                NodeList comments = DomHelper.getChildNodesByTagName(DomHelper.getChildNodeByTagName(root, "commentList"), "comment");
                com.mirafen.util.CellRefParser refParser = new com.mirafen.util.CellRefParser();
                Drawing drawing = sheet.getDrawing();
                for (int i = 0; i < comments.getLength(); i++)
                {
                    Element comment = (Element) comments.item(i);
                    CellPosition pos = refParser.getCell(DomHelper.getAttribute(comment, "ref"));
                    Element text = DomHelper.getChildNodeByTagName(comment, "text");

                    ClientAnchorImpl anchor = new ClientAnchorImpl();
                    Element clientData = (Element) notes.get(pos.getRow() + "," + pos.getCol());
                    Element anchorElement = DomHelper.getChildNodeByTagName(clientData, "x:Anchor");
                    if (anchorElement != null)
                    {
                        String[] fields = DomHelper.getValue(anchorElement).trim().split(",");
                        anchor.set(Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[0].trim()),
                            Integer.parseInt(fields[6].trim()), Integer.parseInt(fields[4].trim()));
                    }
                    else
                        anchor.set(Math.max(pos.getRow() - 1, 0), pos.getCol() + 1, pos.getRow() + 3, pos.getCol() + 3);

                    CommentShape shape = new CommentShape(drawing, anchor, (short) 4);
                    shape.m_cd = new ClientData(shape);
                    drawing.addShape(shape);
                    shape.setRow((short) pos.getRow());
                    shape.setCol((short) pos.getCol());
                    if (DomHelper.hasAttribute(comment, "authorId"))
                    {
                        Node author = authors.item(DomHelper.getAttributeAsInt(comment, "authorId"));
                        if (author != null)
                            shape.setAuthor(author.getTextContent());
                    }
                    if (text != null)
                    {
                        shape.setText(text.getTextContent());
                        StringWriter sw = new StringWriter();
                        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(text), new StreamResult(sw));
                        String xml = sw.toString();
                        shape.setOpenXMLStringBuffer(xml.substring(xml.indexOf("?>") + 2));
                    }
                    shape.m_visible = clientData != null && DomHelper.getChildNodeByTagName(clientData, "x:Visible") != null;
                    sheet.m_shapes.add(shape.m_cd.getGRObject());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Reads a drawing part: its pictures and charts become picture and chart objects anchored
         * where the drawing places them (a chart's part read by ChartXmlReader).
         */
        public void ParseDrawings(PartSource source, BookModelImpl model, String target) throws CellException
        {
            if (target == null)
                return;
            try
            {
                String path = sheetPart(target);
                Document doc = DomHelper.parseXML(source.GetPart(path));
                if (doc == null)
                    return;
                Hashtable relations = m_context.ReadVMLRels(source, WorkbookImporter.GetCorrespondingRelations(path));
                Sheet sheet = model.sheetImpl();
                NodeList anchors = doc.getDocumentElement().getChildNodes();
                for (int i = 0; i < anchors.getLength(); i++)
                {
                    if (!(anchors.item(i) instanceof Element))
                        continue;
                    Element anchor = (Element) anchors.item(i);
                    Element pic = DomHelper.getChildNodeByTagName(anchor, "xdr:pic");
                    Element frame = DomHelper.getChildNodeByTagName(anchor, "xdr:graphicFrame");
                    Element from = DomHelper.getChildNodeByTagName(anchor, "xdr:from");
                    if ((pic == null && frame == null) || from == null)
                        continue;
                    RelationshipTarget rel;
                    if (pic != null)
                    {
                        Element blip = DomHelper.getChildNodeByTagName(DomHelper.getChildNodeByTagName(pic, "xdr:blipFill"), "a:blip");
                        rel = (RelationshipTarget) relations.get(DomHelper.getAttribute(blip, "r:embed"));
                    }
                    else
                    {
                        Element data = DomHelper.getChildNodeByTagName(DomHelper.getChildNodeByTagName(frame, "a:graphic"), "a:graphicData");
                        rel = (RelationshipTarget) relations.get(DomHelper.getAttribute(DomHelper.getChildNodeByTagName(data, "c:chart"), "r:id"));
                    }
                    if (rel == null)
                        continue;
                    byte[] image = pic == null ? null : readPart(source, m_context.getAbsolutePath(rel.getTarget()));
                    if (pic != null && image == null)
                        continue;

                    double[] start = cellPoint(sheet, from);
                    double[] end;
                    Element to = DomHelper.getChildNodeByTagName(anchor, "xdr:to");
                    if (to != null)
                        end = cellPoint(sheet, to);
                    else
                    {
                        Element ext = DomHelper.getChildNodeByTagName(anchor, "xdr:ext");
                        end = endPoint(sheet, start, Long.parseLong(DomHelper.getAttribute(ext, "cx")),
                            Long.parseLong(DomHelper.getAttribute(ext, "cy")));
                    }
                    if (pic != null)
                        sheet.addGRObject(GRObject.ePicture, start[0], start[1], end[0], end[1]).setImage(image);
                    else
                    {
                        // the chart starts empty (no wizard defaults): the chart part gives all of it
                        ChartFactory chart = new ChartFactory(sheet, anchor(start, end));
                        chart.m_cd = new ClientData(chart);
                        sheet.getDrawing().addShape(chart);
                        GRObject object = chart.m_cd.getGRObject();
                        object.setId(++sheet.maxObjectId);
                        sheet.m_shapes.add(object);
                        new ChartXmlReader().Parse(m_context, chart, source, m_context.getAbsolutePath(rel.getTarget()));
                    }
                }
            }
            catch (CellException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /** The anchor between two points given as column and row with fractions (as GRObject.create makes it). */
        private ClientAnchorImpl anchor(double[] start, double[] end)
        {
            ClientAnchorImpl anchor = new ClientAnchorImpl();
            anchor.set((int) start[1], (int) start[0], (int) end[1], (int) end[0]);
            anchor.m_nC1 = (short) Math.round((start[0] - (int) start[0]) * 1024);
            anchor.m_nC2 = (short) Math.round((end[0] - (int) end[0]) * 1024);
            anchor.m_nR1 = (short) Math.round((start[1] - (int) start[1]) * 256);
            anchor.m_nR2 = (short) Math.round((end[1] - (int) end[1]) * 256);
            return anchor;
        }

        /** A drawing marker (col, colOff, row, rowOff; offsets in EMU) as column and row with fractions. */
        private double[] cellPoint(Sheet sheet, Element marker)
        {
            int col = Integer.parseInt(DomHelper.getValue(DomHelper.getChildNodeByTagName(marker, "xdr:col")).trim());
            long colOff = Long.parseLong(DomHelper.getValue(DomHelper.getChildNodeByTagName(marker, "xdr:colOff")).trim());
            int row = Integer.parseInt(DomHelper.getValue(DomHelper.getChildNodeByTagName(marker, "xdr:row")).trim());
            long rowOff = Long.parseLong(DomHelper.getValue(DomHelper.getChildNodeByTagName(marker, "xdr:rowOff")).trim());
            return new double[] {col + fraction(colOff, sheet.getColWidthTwips(col)), row + fraction(rowOff, sheet.getRowHeightTwips(row))};
        }

        /** The point cx, cy EMU right of and below start. */
        private double[] endPoint(Sheet sheet, double[] start, long cx, long cy)
        {
            int col = (int) start[0];
            long left = cx + (long) ((start[0] - col) * sheet.getColWidthTwips(col) * 635);
            while (left > 0 && sheet.getColWidthTwips(col) > 0 && left >= sheet.getColWidthTwips(col) * 635L)
                left -= sheet.getColWidthTwips(col++) * 635L;
            int row = (int) start[1];
            long top = cy + (long) ((start[1] - row) * sheet.getRowHeightTwips(row) * 635);
            while (top > 0 && sheet.getRowHeightTwips(row) > 0 && top >= sheet.getRowHeightTwips(row) * 635L)
                top -= sheet.getRowHeightTwips(row++) * 635L;
            return new double[] {col + fraction(left, sheet.getColWidthTwips(col)), row + fraction(top, sheet.getRowHeightTwips(row))};
        }

        /** An offset in EMU (635 to the twip) as a fraction of a cell of the given size in twips. */
        private double fraction(long offset, int sizeTwips)
        {
            return sizeTwips <= 0 ? 0 : Math.min(offset / (sizeTwips * 635.0), 0.999);
        }
    }
}
