/*
 * Reads, writes and clears clipboard contents selected by TransferFlavor; reading may throw
 * BaseCellException.
 */
package com.mirafen.mvc;

import com.mirafen.util.BaseCellException;

public interface ClipboardAccess {
    public boolean isDataFlavorSupported(TransferFlavor transferFlavor);

    /**
     * Clears contents of clipboard.
     */
    public void clearContents();

    public ScRgbColor getContents(TransferFlavor transferFlavor)
        throws BaseCellException;

    public void setContents(ScRgbColor transfer);

}
