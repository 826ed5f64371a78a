package com.mirafen.ss;

import com.mirafen.drawing.ShapeImpl;

import java.io.StringWriter;

/**
 * Base of the writers of a sheet shape as VML (cell notes, form controls): the shape type the
 * shapes refer to, the shape itself, and the anchor text of its x:ClientData.
 */
public abstract class ShapeSerializerBase
{
    /** Writes the v:shapetype element the shapes of this kind refer to. */
    public abstract void SerializeShapeType(StringWriter writer);

    /** Writes the shape as a v:shape element. */
    public abstract void Serialize(StringWriter writer, ShapeImpl shape, ParserContext context);

    /**
     * The x:Anchor text of the shape: left column, left offset, top row, top offset, right column,
     * right offset, bottom row, bottom offset, the offsets in pixels (as VmlShapeImporter reads it).
     */
    public String GetAnchorValue(ShapeImpl shape)
    {
        ClientAnchorImpl anchor = (ClientAnchorImpl) shape.getClientAnchor();
        Sheet sheet = Sheet.fromDrawingClient(shape.m_dg.getClient());
        int left = pixels(anchor.m_nC1 / 1024.0, sheet.getColWidthTwips(anchor.getCol1()));
        int top = pixels(anchor.m_nR1 / 256.0, sheet.getRowHeightTwips(anchor.getRow1()));
        int right = pixels(anchor.m_nC2 / 1024.0, sheet.getColWidthTwips(anchor.getCol2()));
        int bottom = pixels(anchor.m_nR2 / 256.0, sheet.getRowHeightTwips(anchor.getRow2()));
        return anchor.getCol1() + ", " + left + ", " + anchor.getRow1() + ", " + top + ", " + anchor.getCol2() + ", "
            + right + ", " + anchor.getRow2() + ", " + bottom;
    }

    /** A fraction of a cell of the given size in twips as pixels (96 to the inch). */
    private static int pixels(double fraction, int sizeTwips)
    {
        return (int) Math.round(fraction * sizeTwips / 15.0);
    }
}
