package com.mirafen.drawing;

/**
 * Reads the parts of the drawing records that belong to the drawing's client (the sheet): the
 * anchor, the client data (object record) and the text box of a shape. The token passed as
 * drawingClient is the one given to ShapeLoader.readDrawing.
 */
public interface ClientDataReader
{
  /**
   * Attaches a drawing read from the file to its client.
   */
  void initDrawingClient(DrawingClient client, Drawing drawing);

  ClientAnchor readClientAnchor(Object drawingClient, byte[] record, int offset, int size) throws Exception;

  /**
   * Reads the shape's object data; returns the shape, or the shape that replaces it (a chart or a
   * form control for a placeholder).
   */
  ShapeImpl readClientData(Object drawingClient, ShapeImpl shape, byte[] record, int offset, int size) throws Exception;

  void readClientTextbox(Object drawingClient, ShapeImpl shape, byte[] record, int offset, int size) throws Exception;
}
