/*
 * Writes the VML markup for a cell note into a StringWriter. Serialize first emits a shape type
 * definition, then a shape that refers to it, with a shadow, an empty text box and client data.
 * The client data's anchor, row and column come from the shape, which is read as a CommentShape.
 */
package com.mirafen.ss;

import com.mirafen.drawing.CommentShape;
import com.mirafen.drawing.ShapeImpl;

import java.io.StringWriter;

public class VmlNoteSerializer extends ShapeSerializerBase {
	@Override
	public void SerializeShapeType(StringWriter writer) {
		writer
				.write("<v:shapetype id=\"_x0000_t202\" coordsize=\"21600,21600\" o:spt=\"202\" path=\"m,l,21600r21600,l21600,xe\" />");
	}
	
	@Override
	public void Serialize(StringWriter writer, ShapeImpl shape,
			ParserContext context) {
		// This must come first, because the shape's type attribute "#_x0000_t202" points at the id
		// written here.
		SerializeShapeType(writer);

		// The note is hidden until shown; its id joins the "_x0000_s" prefix with the shape's ID.
		writer
				.write("<v:shape id=\"_x0000_s" + shape.getID() + "\" type=\"#_x0000_t202\" style=\"visibility:hidden\" fillColor=\"#ffffe1\" o:insetmode=\"auto\">");
		writer.write("<v:shadow on=\"t\" color=\"black\" obscured=\"t\" />");
		writer.write("<v:textbox style=\"mso-direction-alt:auto\">");
		writer.write("<div style=\"text-align:left\" />");
		writer.write("</v:textbox>");
		serializeClientData(writer, shape);
		writer.write("</v:shape>");
	}

	private void serializeClientData(StringWriter writer, ShapeImpl  shap) {
		// Any shape passed in must be a CommentShape, or this cast throws ClassCastException.
		CommentShape shape =(CommentShape) shap;
		short row = shape.getRow();
		short col = shape.getCol();
		// The anchor text comes from the base class's GetAnchorValue and is written verbatim.
		String marker = this.GetAnchorValue(shap);
		writer.write("<x:ClientData ObjectType=\"Note\">");

		// Both flags are fixed to True for every note, whatever the shape holds.
		writer.write("<x:MoveWithCells>True</x:MoveWithCells>");
		writer.write("<x:SizeWithCells>True</x:SizeWithCells>");
		writer.write("<x:Anchor>" +
				marker + "</x:Anchor>");
		writer.write("<x:Row>" + row +
				"</x:Row>");
		writer.write("<x:Column>" + col +
				"</x:Column>");
		
		writer.write("</x:ClientData>");
	}
}
