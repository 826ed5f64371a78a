package com.mirafen.ss;

import chart.Label;

import com.mirafen.paint.BorderColor;
import com.mirafen.paint.Font;
import com.mirafen.paint.TextFormat;

import java.io.StringWriter;

/**
 * Writes the text of a chart label as a DrawingML text body (the content of c:rich or c:txPr):
 * body properties with the rotation, one paragraph whose default run properties carry the
 * label's font, and the label's text as a run. RichTextParser reads it back.
 */
public class ChartTextWriter
{
    private final Book book;
    private final ChartXmlWriter chartWriter;

    public ChartTextWriter(Book book, ChartXmlWriter chartWriter)
    {
        this.book = book;
        this.chartWriter = chartWriter;
    }

    public void writeTextContainer(Label label, StringWriter os)
    {
        TextFormat style = label.getTextStyle();
        os.write("<a:bodyPr");
        if (!style.isOrientationAuto() && style.getOrientationValue() != 0)
            os.write(" rot=\"" + (int) (-style.getOrientationValue() * ChartXmlWriter.angleUnit) + "\" vert=\"horz\"");
        os.write("/><a:lstStyle/><a:p><a:pPr>");
        String properties = runProperties(label.getFont());
        os.write("<a:defRPr" + properties + "</a:defRPr></a:pPr>");
        String text = label.getBuffer() != null ? label.getBuffer().toString() : "";
        if (text.length() > 0)
            os.write("<a:r><a:rPr lang=\"en-US\"" + properties + "</a:rPr><a:t>" + escape(text) + "</a:t></a:r>");
        else
            os.write("<a:endParaRPr lang=\"en-US\"/>");
        os.write("</a:p>");
    }

    /** The attributes and children of a run properties element for the font (after its name). */
    private String runProperties(Font font)
    {
        StringBuilder out = new StringBuilder();
        out.append(" sz=\"").append(font.m_nHeight * 5).append('"');
        out.append(" b=\"").append(font.m_bBold ? 1 : 0).append('"');
        out.append(" i=\"").append(font.m_bItalic ? 1 : 0).append('"');
        out.append(" u=\"").append(font.m_bUnderline ? "sng" : "none").append('"');
        out.append(" strike=\"").append(font.m_bStrikeout ? "sngStrike" : "noStrike").append("\">");
        BorderColor color = font.getColor();
        if (color != null && (!color.isIndexOnly() || color.getIndex() > 0))
        {
            int rgb = color.isIndexOnly() ? book.getPalette().getRGB(color.getIndex()) : color.getRGB();
            String hex = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase();
            out.append("<a:solidFill><a:srgbClr val=\"").append("000000".substring(hex.length())).append(hex)
                .append("\"/></a:solidFill>");
        }
        out.append("<a:latin typeface=\"").append(escape(font.m_name)).append("\"/>");
        return out.toString();
    }

    static String escape(String text)
    {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
