package com.mirafen.drawing;

import com.mirafen.paint.Palette;
import com.mirafen.ss.UndoClient;
import com.mirafen.util.CopyContext;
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
 }
