/*
 * Decodes a BMP image from a byte array into a PngImage, starting either at a "BM" file header or
 * directly at the info header. decode reads and checks the header and palette, then hands the
 * shared reader, now positioned after the palette, to one helper chosen by compression mode and
 * bit depth. The helpers read the pixel rows, which are stored bottom-up, and fill the image from
 * its last row upwards. Any exception thrown while reading the palette or pixels leaves the result
 * null.
 */
package app.image;

import com.mirafen.util.BinaryBuffer;

public class BmpDecoder extends ImageDecoder
{
    public static final long serialVersionUID = 1L;

    /**
     * Cursor over the source bytes that decode sets and that every decoding helper reads from, so
     * the helpers only work while a decode call is in progress.
     */
    private BinaryBuffer reader;

    @Override
    public PngImage decode(byte[] source, int offset)
    {
        PngImage result = null;

        // The buffer is created at position 0 and then moved, so all later seeks use absolute
        // positions within source.
        reader = new BinaryBuffer(source, 0);
        reader.seek(offset);

        // If the first byte is not 'B', the second read is skipped. In both cases a missing
        // signature sends the cursor back to offset, so input that starts at the info header is
        // also accepted.
        if (reader.read(1) == 'B' && reader.read(1) == 'M') {
            reader.seek(offset + 14);
        } else {
            reader.seek(offset);
        }

        // 40 is the Windows info header with 32-bit dimensions, and 12 is the older core header
        // with 16-bit dimensions and no compression fields. For any other size, decode returns
        // null without reading further.
        int headerSize = reader.read(4);
        if (headerSize == 40 || headerSize == 12) {
            int width = 0;
            int height = 0;
            int planeCount = 0;
            // 24 is only a default; both header layouts overwrite it.
            int bitsPerPixel = 24;
            int compressionMode = 0;
            int compressedByteCount = 0;
            int horizontalResolution = 0;
            int verticalResolution = 0;
            int paletteSize = 0;
            int significantColors = 0;

            if (headerSize == 40) {
                width = reader.read(4);
                height = reader.read(4);
                planeCount = reader.read(2);
                bitsPerPixel = reader.read(2);
                compressionMode = reader.read(4);
                compressedByteCount = reader.read(4);
                horizontalResolution = reader.read(4);
                verticalResolution = reader.read(4);
                paletteSize = reader.read(4);
                significantColors = reader.read(4);
            } else {
                width = reader.read(2);
                height = reader.read(2);
                planeCount = reader.read(2);
                bitsPerPixel = reader.read(2);
            }

            // Depths 0, 16 and 32 pass this check, but the switch below has no case for them, so
            // they still return null.
            if (width <= 0 || height <= 0 || planeCount != 1 ||
                (bitsPerPixel != 0 && (bitsPerPixel != 1) && (bitsPerPixel != 4) &&
                 (bitsPerPixel != 8) && (bitsPerPixel != 16) &&
                 (bitsPerPixel != 24) && (bitsPerPixel != 32)) ||
                compressionMode < 0 || compressionMode > 3 ||
                compressedByteCount < 0 || horizontalResolution < 0 ||
                verticalResolution < 0 || paletteSize < 0 ||
                significantColors < 0) {
                return null;
            }

            // Compression mode 3 passes the range check above but is rejected here.
            if (compressionMode < 0 || compressionMode > 2) {
                return null;
            }

            try {
                int paletteEntries = paletteSize;
                // A palette size of 0 means the full palette for the depth: 2, 16 or 256 entries.
                // Deeper images get no palette.
                if (paletteEntries == 0) {
                    switch (bitsPerPixel) {
                    case 1:
                        paletteEntries = 2;
                        break;
                    case 4:
                        paletteEntries = 16;
                        break;
                    case 8:
                        paletteEntries = 256;
                        break;
                    }
                }

                byte[] redPalette = null;
                byte[] greenPalette = null;
                byte[] bluePalette = null;
                if (paletteEntries > 0) {
                    redPalette = new byte[paletteEntries];
                    greenPalette = new byte[paletteEntries];
                    bluePalette = new byte[paletteEntries];
                    for (int i = 0; i < paletteEntries; ++i) {
                        bluePalette[i] = (byte) reader.read(1);
                        greenPalette[i] = (byte) reader.read(1);
                        redPalette[i] = (byte) reader.read(1);
                        // Entries are stored in blue, green, red order. The info header adds a
                        // fourth unused byte to each entry, while the core header uses 3-byte
                        // entries.
                        if (headerSize != 12) {
                            reader.read(1);
                        }
                    }
                }

                if (compressionMode == 0) {
                    switch (bitsPerPixel) {
                        case 1:
                            result = decodeOneBit(width, height, redPalette, greenPalette, bluePalette);
                            break;
                        case 4:
                            result = decodeFourBit(width, height, redPalette, greenPalette, bluePalette);
                            break;
                        case 8:
                            result = decodeEightBit(width, height, redPalette, greenPalette, bluePalette);
                            break;
                        case 24:
                            result = decode24Bit(width, height).shrink();
                            break;
                    }
                } else if (compressionMode == 2) {
                    result = decodeRle4(width, height, redPalette, greenPalette, bluePalette);
                } else if (compressionMode == 1) {
                    result = decodeRle8(width, height, redPalette, greenPalette, bluePalette);
                }
            } catch (Exception e) {
                // malformed image data leaves the result null
            }

            // The buffer reference is released after decoding. The helpers above depend on it
            // being set first.
            reader = null;
        }

        return result;
    }

    private PngImage decodeOneBit(int width, int height, byte[] redPalette, byte[] greenPalette, byte[] bluePalette)
    {
        int offset = reader.getPos();
        PngImage result = new PngImage(width, height, 1, redPalette, greenPalette, bluePalette, null);
        byte[] image = result.m_bImage;

        // Rows are padded to whole 32-bit words. For example, width 10 gives (10+31)/32 = 1 word,
        // so each row takes 4 bytes.
        int rowStride = (width + 31) / 32;

        for (int row = 0; row < height; ++row) {
            // The first stored row is the bottom one, so row 0 fills the last image row.
            int index = (height - row - 1) * width;
            reader.seek(offset + rowStride * row * 4);

            // Pixels are unpacked most significant bit first, and a new byte is read after every
            // eighth pixel.
            int bitPos = 7;
            int bits = 0;
            for (int col = 0; col < width; ++col) {
                if (bitPos == 7) {
                    bits = reader.read(1);
                }

                image[index++] = (byte)((bits >> bitPos) & 0x01);

                bitPos -= 1;
                if (bitPos < 0) {
                    bitPos = 7;
                }
            }
        }

        return result;
    }

    private PngImage decodeFourBit(int width, int height, byte[] redPalette, byte[] greenPalette, byte[] bluePalette)
    {
        int offset = reader.getPos();
        PngImage result = new PngImage(width, height, 4, redPalette, greenPalette, bluePalette, null);
        byte[] image = result.m_bImage;

        // Each pixel takes 4 bits. For example, width 5 gives (20+31)/32 = 1 word, so each row
        // takes 4 bytes, of which the last byte is padding.
        int rowStride = (width * 4 + 31) / 32;

        for (int row = 0; row < height; ++row) {
            int index = (height - row - 1) * width;
            reader.seek(offset + rowStride * row * 4);

            byte bitPos = 4;
            int bits = 0;
            for (int col = 0; col < width; ++col) {
                if (bitPos == 4) {
                    bits = reader.read(1);
                }

                // The high nibble is the left pixel. bitPos alternates between 4 and 0, and a new
                // byte is read whenever it returns to 4.
                image[index++] = (byte)((bits >> bitPos) & 0x0f);

                bitPos = (byte)((bitPos != 0) ? 0 : 4);
            }
        }

        return result;
    }

    private PngImage decodeEightBit(int width, int height, byte[] redPalette, byte[] greenPalette, byte[] bluePalette)
    {
        PngImage result = new PngImage(width, height, 8, redPalette, greenPalette, bluePalette, null);
        byte[] image = result.m_bImage;

        // Unlike the other helpers, this one reads rows sequentially with no seek, so the cursor
        // must already be at the pixel data. pos moves up one row before each read.
        int pos = width * height;
        int rowStride = (width + 3) / 4;
        for (int row = 0; row < height; ++row) {
            pos -= width;
            reader.read(image, pos, width);
            // For example, width 5 gives (5+3)/4 = 2 words, so 8 bytes per row and 3 bytes of
            // padding are skipped.
            reader.skip(rowStride * 4 - width);
        }

        return result;
    }

    private PngImage decode24Bit(int width, int height)
    {
        int offset = reader.getPos();

        PngImage result = new PngImage(width, height, false);
        int[] image = result.m_iImage;
        // For example, width 3 gives (72+31)/32 = 3 words, which is 12 bytes per row: 9 pixel
        // bytes and 3 padding bytes.
        int rowStride = (width * 24 + 31) / 32;
        for (int row = 0; row < height; ++row) {
            int index = (height - row - 1) * width;
            reader.seek(offset + rowStride * row * 4);

            for (int col = 0; col < width; ++col) {
                // The file stores blue, green and red in that order, so the packed value is 0RGB
                // with blue in the low byte.
                image[index++] = reader.read(1) | (reader.read(1) << 8) | (reader.read(1) << 16);
            }
        }
        return result;
    }

    private PngImage decodeRle8(
            int width, int height, byte[] redPalette, byte[] greenPalette, byte[] bluePalette)
    {
        PngImage result = new PngImage(width, height, 8, redPalette, greenPalette, bluePalette, null);
        byte[] image = result.m_bImage;

        int yPos = 0;
        // Decoding starts at the beginning of the last image row, because RLE data begins with the
        // bottom row. pos is a running index into the flat pixel array.
        int pos = image.length - width;

        for (;;) {
            int length = reader.read(1);
            int value = reader.read(1);

            // A nonzero first byte is a run: value is repeated length times. Runs are not clipped
            // to the row or image bounds, and an out-of-range index throws, which decode catches.
            if (length != 0) {
                byte palIndex = (byte)value;
                while (length-- > 0) {
                    image[pos++] = palIndex;
                }
                continue;
            }

            switch (value) {
                case 0: { // EOL
                    ++yPos;
                    pos = image.length - (yPos + 1) * width;
                    break;
                }
                case 1: { // EOF
                    return result;
                }
                case 2: { // Delta
                    int deltaX = reader.read(1);
                    int deltaY = reader.read(1);
                    // xPos is the column within the current row. For example, with width 10 and
                    // height 4 (length 40), yPos 0 and pos 33 give xPos 3. A delta of (2, 1) then
                    // sets yPos to 1 and pos to 40-20+3+2 = 25.
                    int xPos = pos - (image.length - (yPos + 1) * width);
                    yPos += deltaY;
                    pos = image.length - (yPos + 1) * width + xPos + deltaX;
                    break;
                }
                default: { // Absolute mode
                    // Absolute data is padded to a 16-bit boundary, so an odd byte count is
                    // followed by one skipped byte.
                    int fillCount = value & 0x01;
                    while (value-- > 0) {
                        image[pos++] = (byte)reader.read(1);
                    }
                    reader.skip(fillCount);
                    break;
                }
            }
        }
    }

    private PngImage decodeRle4(
            int width, int height, byte[] redPalette, byte[] greenPalette, byte[] bluePalette)
    {
        PngImage result = new PngImage(width, height, 4, redPalette, greenPalette, bluePalette, null);
        byte[] image = result.m_bImage;

        int yPos = 0;
        int pos = image.length - width;

        for (;;) {
            int length = reader.read(1);
            int value = reader.read(1);

            if (length != 0) {
                // Runs alternate between the high and low nibble of value, starting with the high
                // one. For example, length 5 with value 0xAB yields A B A B A.
                int count2 = 1;
                byte c1 = (byte)((value & 0xf0) >> 4);
                byte c2 = (byte)(value & 0x0f);
                while (length-- > 0) {
                    image[pos++] = (count2 != 0) ? c1 : c2;
                    count2 = (count2 != 0) ? 0 : 1;
                }
                continue;
            }

            switch (value) {
                case 0: { // EOL
                    ++yPos;
                    pos = image.length - (yPos + 1) * width;
                    break;
                }
                case 1: { // EOF
                    return result;
                }
                case 2: { // Delta
                    int deltaX = reader.read(1);
                    int deltaY = reader.read(1);
                    int xPos = pos - (image.length - (yPos + 1) * width);
                    yPos += deltaY;
                    pos = image.length - (yPos + 1) * width + xPos + deltaX;
                    break;
                }
                default: { // Absolute mode
                    // value nibbles take ceil(value/2) bytes, and this count is padded to an even
                    // number. For example, 5 nibbles use 3 bytes and skip 1, while 4 nibbles use 2
                    // bytes and skip 0.
                    int fillCount = (value / 2 + value % 2) % 2;
                    int count2 = 1;
                    byte c2 = 0;
                    while (value-- > 0) {
                        // A byte is read only for the even-numbered nibbles. Its low nibble is
                        // kept in c2 for the next pixel.
                        if (count2 != 0) {
                            int c = reader.read(1);
                            image[pos++] = (byte)((c & 0xf0) >> 4);
                            c2 = (byte)(c & 0x0f);
                        } else {
                            image[pos++] = c2;
                        }
                        count2 = (count2 != 0) ? 0 : 1;
                    }
                    reader.skip(fillCount);
                    break;
                }
            }
        }
    }
}
