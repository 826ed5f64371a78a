/*
 * Writes the VML markup for a drop-down form control. SerializeShapeType emits the shared shape
 * type declaration. Serialize emits one v:shape per control, with its style taken from the
 * anchor's pixel rectangle, and then an x:ClientData block. writeClientData fills that block with
 * fixed settings, an optional cell link and list range, and the model's current selection; the
 * link and range text pass through escapeVmlText.
 */
package com.mirafen.ss;

import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.EmuRect;

import java.io.StringWriter;

public class DropDownVmlSerializer extends  ShapeSerializerBase
{
	public DropDownVmlSerializer()
	{
		
	}

	@Override
	public void SerializeShapeType(StringWriter writer)
	{
		writer.write(
			"<v:shapetype id=\"_x0000_t201\" " + 
			"coordsize=\"21600,21600\" o:spt=\"201\" path=\"m,l,21600r21600,l21600,xe\" />");
	}

	@Override
	public void Serialize(StringWriter writer, ShapeImpl shape, ParserContext context)
	{
		// Serialize needs a FormControlShape whose client anchor is a ClientAnchorImpl; any other
		// shape or anchor type fails these casts.
		FormControlShape fcs = (FormControlShape) shape;
		ClientAnchorImpl cai = (ClientAnchorImpl) fcs.getClientAnchor();
		EmuRect emuRect = new EmuRect();
		// The drawing client fills emuRect from the anchor, and its edges and size are written
		// into the style as bare numbers.
		fcs.m_dg.getClient().getRectPixels(cai, emuRect);
		// The type attribute points at the id written by SerializeShapeType, so the two ids must
		// be kept identical.
		writer.write("<v:shape id=\"_x0000_s" + fcs.getID() + "\" type=\"#_x0000_t201\" style=\"margin-left:" + emuRect.left + ";margin-top:" + emuRect.top + ";width:" + emuRect.getWidth() + ";height:" + emuRect.getHeight()  + "\">");		
		writeClientData(writer, fcs);
		writer.write("</v:shape>");
	}
	
    private void writeClientData(StringWriter writer, FormControlShape shape)
    {    	
    	ListControlModel model = shape.getModel();
    	String cr;
        // Write start of ClientData tag
        writer.write("<x:ClientData ObjectType=\"Drop\">");
        // Write XML child elements
        writer.write("<x:SizeWithCells>False</x:SizeWithCells>");
        String anchorText = GetAnchorValue(shape);
        writer.write("<x:Anchor>" + anchorText + "</x:Anchor>");
        writer.write("<x:AutoLine>False</x:AutoLine>");
        String link = shape.getCellLink();
        // The cell link and the list range are written only when present and are escaped; the
        // anchor text and the selection index are written as they are.
        if(link != null )
            writer.write("<x:FmlaLink>" + escapeVmlText(link) + "</x:FmlaLink>");
        writer.write("<x:Val>2</x:Val><x:Min>0</x:Min><x:Max>2</x:Max><x:Inc>1</x:Inc><x:Page>8</x:Page><x:Dx>15</x:Dx>");
        cr = shape.getRange();
        if (cr != null)
            writer.write("<x:FmlaRange>" + escapeVmlText(cr) + "</x:FmlaRange>");
        writer.write("<x:Sel>" + model.getSelection() + "</x:Sel>");
        writer.write("<x:NoThreeD2 />");
        writer.write("<x:SelType>Single</x:SelType>");
        writer.write("<x:LCT>Normal</x:LCT>");
        writer.write("<x:DropStyle>Combo</x:DropStyle>");
        writer.write("<x:DropLines>8</x:DropLines>");

        // Write end of clientdata tag
        writer.write("</x:ClientData>");
    }

    private static String escapeVmlText(String s)
    {
        // The ampersand is replaced first so that the entities produced by the later replacements
        // are not escaped a second time, e.g. "a<b" becomes "a&lt;b" and not "a&amp;lt;b". Quotes
        // stay unchanged because the text goes into element content.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


}
