/*
 * Clipboard cut, copy and paste for a spreadsheet view, exchanged as plain text. When the view has
 * edit info, each action goes to the in-cell text area if there is one. Otherwise copy and cut
 * store the first selected area's text on this transferable, and paste writes the given text into
 * the sheet at the active cell. canEditPaste and canPaste decide whether paste is possible from
 * the area count, the edit state and whether the clipboard offers string data.
 */
package com.mirafen.ss;

import app.controls.SyncedTextArea;

import com.mirafen.CellException;
import com.mirafen.RangeRef;
import com.mirafen.mvc.TextTransferable;
import com.mirafen.mvc.TransferFlavor;

public class ClipboardActions extends TextTransferable {
    /**
     * Outside edit mode this takes the same path as copy.
     */
    public void cut(SSView view) {
        if (view.getEditInfo() != null) {
            SyncedTextArea ta = view.getEditInfo().getMFTextArea();
            if (ta != null)
                ta.cut(null);

        } else { // out of edit mode
            setTextFromSelection(view);
        }
    }

    public void copy(SSView view) {
        if (view.getEditInfo() != null) {
            SyncedTextArea ta = view.getEditInfo().getMFTextArea();
            if (ta != null)
                ta.copy(null);

        } else { // out of edit mode
            setTextFromSelection(view);
        }
    }

    public static void paste(SSView view, String text)
            throws CellException {
        if (view.getEditInfo() != null) {
            SyncedTextArea ta = view.getEditInfo().getMFTextArea();
            if (ta != null)
                ta.paste(null);

        } else { // out of edit mode
            // Rejects a selection of several areas with RangeException before the sheet is
            // touched.
            if (view.getSelection().getAreaCount() != 1) {
                throw new RangeException(RangeException.eOnlyOneArea);
            }
            // The target range starts as the single active cell. After setClipText, its corners
            // are passed as the new selection, and the remaining four arguments are all its
            // top-left corner.
            RangeRef rr = new RangeRef(view.getActiveRow(), view.getActiveCol());
            view.getSheet().setClipText(text,
                    rr,
                    false, false);
            // select the pasted range

            view.getSelection().setSelection(rr.getRow1(), rr.getCol1(),
                    rr.getRow2(), rr.getCol2(),
                    rr.getRow1(), rr.getCol1(),
                    rr.getRow1(), rr.getCol1());
        }
    }

    public static boolean canEditPaste(SSView view) {

        // Paste needs either editing in a cell or exactly one selected area, matching the checks
        // in paste, plus string data on the clipboard.
        return (view.getSelection().getAreaCount() == 1 || view.getEditInfo() != null)
                && canPaste(view);
    }

    static boolean canPaste(SSView view) {

        return view.getAdapter().getClipboardAdapter().isDataFlavorSupported(
                TransferFlavor.eStringFlavor);
    }

    private void setTextFromSelection(SSView view) {
        Sheet sheet = view.getSheet();
        Selection selection = view.getSelection();
        Book book = view.getBook();
        book.checkRecalc();
        // Only area 0 is read, so the other areas of a multi-area selection are not copied.
        TAreaConst area = selection.getAreaConst(0);
        String clipText = sheet
                .getClipText(area.getRow1(), area.getCol1(),
                        area.getRow2(), area.getCol2(), false);
        setText(clipText);
    }
}
