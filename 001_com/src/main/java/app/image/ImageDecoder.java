/*
 * Identifies an image format from its leading bytes and maps the result to a decoder. getFormat
 * returns 6 for the PNG signature, -1 for GIF, 7 for a bitmap, 5 for the JFIF header and 1
 * otherwise. getBestDecoder gives a decoder only for 6, 7 and -1.
 */
package app.image;

public abstract class ImageDecoder {

	static final byte[] JFIF_HEADER = { -1, -40, -1, -32, 0, 16, 74, 70, 73,
			70, 0, 1 };

	public static short getFormat(byte[] data, int offset) {
		if (data == null) {
			return 1;
		}
		if (data.length >= offset + PngDecoder.PNG_SIGNATURE.length) {
			int i = 0;
			while (i < PngDecoder.PNG_SIGNATURE.length
					&& data[offset + i] == PngDecoder.PNG_SIGNATURE[i]) {
				++i;
			}
			if (i == PngDecoder.PNG_SIGNATURE.length) {
				return 6;
			}
		}
		if (data.length > offset + 2 && data[offset] == 0x47
				&& data[offset + 1] == 0x49 && data[offset + 2] == 0x46) {
			return -1;
		}
		if (data.length > offset + 1 && data[offset] == 0x42
				&& data[offset + 1] == 0x4d) {
			return 7;
		}
		// Without a BM marker, data also counts as a bitmap if it starts with a little-endian
		// header size of 12 or 40 and its bit count, at offset 10 or 14, is 1, 4, 8, 16, 24 or 32.
		if (data.length > offset + 15 && data[offset + 1] == 0
				&& data[offset + 2] == 0 && data[offset + 3] == 0) {
			byte bitCount = -1;
			if (data[offset] == 0x0c) {
				if (data[offset + 11] == 0) {
					bitCount = data[offset + 10];
				}
			} else if (data[offset] == 0x28 && data[offset + 15] == 0) {
				bitCount = data[offset + 14];
			}
			if (bitCount == 1 || bitCount == 4 || bitCount == 8
					|| bitCount == 16 || bitCount == 24 || bitCount == 32) {
				return 7;
			}
		}
		if (data.length >= offset + JFIF_HEADER.length) {
			int j = 0;
			while (j < JFIF_HEADER.length && data[j + offset] == JFIF_HEADER[j]) {
				++j;
			}
			if (j == JFIF_HEADER.length) {
				return 5;
			}
		}
		return 1;
	}

	public abstract PngImage decode(byte[] data, int offset);

	public static ImageDecoder getBestDecoder(final short format) {
		switch (format) {
		case 6:
			return new PngDecoder();
		case 7:
			return new BmpDecoder();
		case -1:
			return new GifDecoder();
		default:
			return null;
		}
	}

}
