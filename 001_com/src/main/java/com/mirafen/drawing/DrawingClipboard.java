/*
 * Cuts, copies and pastes drawing shapes through a private clipboard drawing, made from the active
 * drawing through the client's makeDrawingClipboardInstance and a fresh copy context. cutOrCopy
 * clones each selected shape into it and stores the shape's rectangle, as the client painter
 * reports it, in the clone's paintGroup. paste clones those shapes back into the active drawing,
 * moves every stored rectangle by one offset from computePasteOffset, anchors each clone there and
 * selects the pasted shapes. pasteImage adds picture bytes as a new selected picture.
 */
package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.mvc.ScRgbColor;
import com.mirafen.mvc.TransferFlavor;
import com.mirafen.paint.EmuPoint;
import com.mirafen.paint.EmuRect;
import com.mirafen.util.BaseCellException;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;

public class DrawingClipboard extends BufferBase implements ScRgbColor {

    public DrawingClipboard(DrawingContext context) {
        DrawingGroup drawingGroup = context.m_drawingGroup;
        Drawing srcDrawing = context.paneHolder.getActiveDrawing();
        CopyContext copyContext = new CopyContext();
        drawingGroup.m_client.makeDrawingClipboardInstance(srcDrawing, copyContext);
        clipboardDrawing = (Drawing)srcDrawing.getDstCopy(copyContext);
    }

    public TransferFlavor getDataFlavor() {
        return eShapeFlavor;
    }

    public void cut(DrawingContext context) throws CellException {
        cutOrCopy(context, true);
    }
    
    public void copy(DrawingContext context) throws CellException {
        cutOrCopy(context, false);
    }

    public void paste(DrawingContext context) throws CryptException {
        int i;
        // The offset is taken before the loop because it reads the current selection, which the
        // loop replaces with the pasted shapes.
        EmuPoint offset = computePasteOffset(context);
        ClientPainter p = context.getClientPainter(3);
        PaneHolder paneDB = context.paneHolder;
        SelectionGroup selectionGroup = context.getSelection();
        Drawing dstDrawing = paneDB.getActiveDrawing();

        for (i=0; i<clipboardDrawing.getShapeCount(); i++) {
            ShapeImpl srcShape = clipboardDrawing.getShapeImpl(i);
            // The clipboard keeps its own shapes; the active drawing receives clones of them.
            ShapeImpl dstShape = (ShapeImpl)srcShape.clone(DrawingUtil.getCopyInfo(clipboardDrawing, dstDrawing));
            EmuRect rc = srcShape.paintGroup;
            // Example: a shape stored at left 40, top 50, with offset (76, 166), is anchored with
            // its top-left at (116, 216).
            rc.offset(offset.x, offset.y);
            ClientAnchor anchor = p.getClientAnchor(dstShape.getClientAnchor(false), rc.left, rc.top, rc.right, rc.bottom);
            dstShape.initClientAnchor(anchor);
            dstShape.releaseClientAnchor(false);
            
            dstDrawing.addShape(dstShape);
            dstDrawing.getClient().initNewShape(dstShape);
            // The first pasted shape starts a new selection and each later one is added to it.
            if (i == 0)
                selectionGroup.setSelection(dstShape, (short)0);
            else
                selectionGroup.addSelection(dstShape, (short)0);
        }
        dstDrawing.invalidateObjLayout();
    }

    public static void pasteImage(DrawingContext context, byte[] pictureBytes) throws CryptException, CellUtilException {
        ClientPainter clientPainter = context.getClientPainter(context.paneHolder.getActivePane());
        ClientAnchor pasteAnchor = clientPainter.getClientAnchor(null, 0L, 0L, 0L, 0L); 
        ShapeImpl shape = context.paneHolder.getActiveDrawing().addPicture(pictureBytes, pasteAnchor);
        SelectionGroup selectionGroup = context.getSelection();
        selectionGroup.setSelection(shape, (short)0);
    }

    private EmuPoint computePasteOffset(DrawingContext context) {
        // Both coordinates start at Long.MAX_VALUE so the first selected shape's left and top
        // become the running minimum.
        EmuPoint offset = new EmuPoint(Long.MAX_VALUE, Long.MAX_VALUE);

        ClientPainter clientPainter = context.getClientPainter(3);
        EmuRect rc = new EmuRect();
        if (context.getSelection().getSelectionCount() > 0) {
            SelectionGroup selectionGroup = context.getSelection();
            int i;
            for (i=0; i<selectionGroup.getSelectionCount(); i++) {
                clientPainter.getRect(selectionGroup.getSelection(i).getClientAnchorReadOnly(), rc);
                offset.x = Math.min(offset.x, rc.left);
                offset.y = Math.min(offset.y, rc.top);
            }

            // move the origin until no shape of the drawing starts there
            Drawing drawingGroup = context.paneHolder.getActiveDrawing();
            find_different_origin: for (;;) {
                // The origin always moves at least once: with the selection's top-left at (100,
                // 200) the first try is (116, 216), and each clash with a shape's top-left adds
                // another 16 to both.
                offset.offset(16L, 16L);
                for (i=drawingGroup.getShapeCount(); i-->0;) {
                    clientPainter.getRect(drawingGroup.getShapeImpl(i).getClientAnchorReadOnly(), rc);
                    if (rc.left == offset.x && rc.top == offset.y)
                        continue find_different_origin;
                }
                break;
            }
        }
        else {
            // With nothing selected, the paste lands at the top-left of the client painter's
            // current rectangle.
            clientPainter.getCurrentRect(rc);
            offset.set(rc.left, rc.top);
        }

        long leftClipboard = Long.MAX_VALUE;
        long topClipboard = Long.MAX_VALUE;
        for (int i=0; i<clipboardDrawing.getShapeCount(); i++) {
            ShapeImpl shape = clipboardDrawing.getShapeImpl(i);
            leftClipboard = Math.min(leftClipboard, shape.paintGroup.left);
            topClipboard = Math.min(topClipboard, shape.paintGroup.top);
        }
        // Subtracting the clipboard's smallest left and top lines its top-left corner up with the
        // target: target (116, 216) and clipboard corner (40, 50) give offset (76, 166).
        offset.offset(-leftClipboard, -topClipboard);
        return offset;
    }

    private void cutOrCopy(DrawingContext context, boolean delete) throws CellException {
        Drawing srcDrawing = context.paneHolder.getActiveDrawing();
        SelectionGroup selectionGroup = context.getSelection();
        int i = selectionGroup.getSelectionCount();
        // Cut or copy with nothing selected fails with BaseCellException before the clipboard is
        // touched.
        if (i == 0)
            throw new BaseCellException();
        // Walks the selection from last to first, so the clipboard drawing receives the shapes in
        // reverse selection order.
        while (i-->0) {
            ShapeImpl srcShape = selectionGroup.getSelection(i);
            ShapeImpl dstShape = (ShapeImpl)srcShape.clone(DrawingUtil.getCopyInfo(srcDrawing, clipboardDrawing));
            // The clone gets its own rectangle, filled from the source shape's anchor; paste and
            // computePasteOffset read these to place shapes.
            dstShape.paintGroup = new EmuRect();
            context.getClientPainter(3).getRect(srcShape.getClientAnchorReadOnly(), dstShape.paintGroup);
                
            clipboardDrawing.addShape(dstShape);
                
            // Cut removes each original only after its clone is in the clipboard.
            if (delete)
                srcDrawing.deleteShape(srcShape);
        }
    }

    /**
     * Shapes held for paste, each carrying its rectangle in paintGroup.
     */
    private Drawing clipboardDrawing; 
    public static final TransferFlavor eShapeFlavor = new TransferFlavor(DrawingClipboard.class);
}
