package com.mirafen.drawing;

import util.buffer.GrowableBuffer;

/**
 * Writes the parts of a shape record that belong to the drawing's client (the sheet): the anchor
 * on the sheet, the client data (the object record) and the text of a text box.
 */
public interface ClientHandler
{
  void writeClientAnchor(GrowableBuffer buffer, Object userData, ClientAnchor anchor, DrawingClient client) throws Exception;

  void writeClientData(GrowableBuffer buffer, Object userData, ShapeImpl shape) throws Exception;

  void writeClientTextbox(GrowableBuffer buffer, Object userData, ShapeImpl shape) throws Exception;
}
