package com.mirafen.mvc;

/**
 * A clipboard payload: the data of one transfer flavor (text, image), as the clipboard access
 * hands it in and out.
 */
public interface ScRgbColor {
    public TransferFlavor getDataFlavor();
}
