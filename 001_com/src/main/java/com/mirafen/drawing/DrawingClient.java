package com.mirafen.drawing;

import com.mirafen.paint.EmuRect;
import com.mirafen.paint.EmuSize;
import com.mirafen.paint.Palette;
import com.mirafen.ss.ClientTextData;
import com.mirafen.ss.UndoClient;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;
import com.mirafen.util.FormulaValue;
import com.mirafen.util.ThreadLocale;

 /**
  * Host of a drawing group; supplies its locale group, palette, undo support and clipboard copies.
  */
 public interface DrawingClient extends FormulaValue
 {
   DrawingGroupOwner getUndoableObject();
   ThreadLocale getGroup();
   Palette getPalette();
   DrawingClient makeDrawingClipboardInstance(Drawing source,
                                              CopyContext cc);
   UndoClient getUndoClient(ShapeUndoEdit edit);

   // The sheet side of a drawing: placing shapes on the grid and guarding changes.
   void checkAllowChanges(ShapeImpl shape) throws CryptException;
   void checkAllowNewShapes() throws CryptException;
   void checkAllowSelection(ShapeImpl shape, short selectionType) throws CryptException;
   ClientTextData createClientTextbox();
   ShapeFormat createShapeFormat(DrawingGroup group);
   ClientAnchor getClientAnchor(ClientAnchor anchor, DrawingTag tag) throws AreaRef;
   DrawingTag getShapeAnchor(ClientAnchor anchor);
   void getRectEMUs(ClientAnchor anchor, EmuRect rect);
   void getRectPixels(ClientAnchor anchor, EmuRect rect);
   void getSizeEMUs(ClientAnchor anchor, EmuSize size);
   void getSizePixels(ClientAnchor anchor, EmuSize size);
   void setSizeEMUs(ClientAnchor anchor, long width, long height);
   void setSizePixels(ClientAnchor anchor, long width, long height);
   void onPlacingShape(ShapeImpl shape);
   void onPlacedShape(ShapeImpl shape);

   // The client's record of its shapes: a shape made in the drawing (drawn, pasted, added
   // through the drawing's API) gets its client data; a shape taken out is forgotten.
   void initNewShape(ShapeImpl shape);
   void onDeleteShape(ShapeImpl shape);
 }
