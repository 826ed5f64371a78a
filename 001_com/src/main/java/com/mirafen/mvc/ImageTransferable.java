/*
 * Carries image bytes tagged with TransferFlavor.eImageFlavor; the setter stores the given array
 * reference and the getter returns it.
 */
package com.mirafen.mvc;

import com.mirafen.util.BufferBase;

public class ImageTransferable
    extends BufferBase
    implements ScRgbColor {

    private byte[] imageBytes;

    public TransferFlavor getDataFlavor() {
        return TransferFlavor.eImageFlavor;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

}
