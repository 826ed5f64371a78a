/*
 * Carries a String tagged with TransferFlavor.eStringFlavor; the text is null until setText is
 * called.
 */
package com.mirafen.mvc;

import com.mirafen.util.BufferBase;

public class TextTransferable
    extends BufferBase
    implements ScRgbColor {

    private String text;

    public TransferFlavor getDataFlavor() {
        return TransferFlavor.eStringFlavor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
