/*
 * Decodes the first image of a GIF byte stream into an 8-bit palette PngImage. decode runs
 * readHeader (signature, screen descriptor, optional global palette), then readBlocks to walk
 * extensions up to the first image descriptor, then readFrame, which picks a palette, builds the
 * result and calls decodeLzw to fill its pixels. These methods share the reader position and the
 * fields set along the way, so they must run in that order. Any exception thrown on the way ends
 * decoding with a null result.
 */
package app.image;

import com.mirafen.util.BinaryBuffer;

public final class GifDecoder extends ImageDecoder {

	BinaryBuffer reader;
	boolean hasImage, interlaced, hasTransparent;
	int colorCount;
	int width;
	int height;
	int hasColorTable;
	int frameLeft;
	int disposalMethod;
	int userInputFlag;
	int pixelOffset;
	int pixelCount;
	int rowCount;
	int pass;
	PngImage frame;
	int transparentIndex;
	int codeSize;
	int bitBuffer;
	int bitCount;
	byte[] pixels;
	int subBlockLength;
	byte[] subBlock;
	int subBlockPos;
	byte[] palRed;
	byte[] palGreen;
	byte[] palBlue;

	public GifDecoder() {
		resetState();
	}

	/**
	 * offset is where the GIF starts inside data; the buffer is built at 0 and then moved, so
	 * reader positions stay absolute in the array.
	 */
	public PngImage decode(byte[] data, int offset) {
		resetState();
		this.reader = new BinaryBuffer(data, 0);
		this.reader.seek(offset);
		PngImage image = null;
		try {
			readHeader();
			readBlocks();
			image = readFrame();
		} catch (Exception e) {
			image = null;
		}
		// Runs on success and failure alike, so the palette arrays and the reader are not kept
		// between calls.
		releaseFrame();
		return image;
	}

	/**
	 * Called by the constructor and at the start of each decode, so a reused decoder starts with
	 * no palette, transparency or pending image.
	 */
	void resetState() {
		hasImage = false;
		colorCount = 0;
		palBlue = null;
		palGreen = null;
		palRed = null;
		reader = null;
		hasColorTable = 0;
		frameLeft = 0;
		disposalMethod = 0;
		userInputFlag = 0;
		hasTransparent = false;
		frame = null;
	}

	void releaseFrame() {
		palBlue = null;
		palGreen = null;
		palRed = null;
		reader = null;
	}

	/**
	 * Consumes blocks until an image descriptor or the trailer. The descriptor byte is stepped
	 * back over so readImageDescriptor can check it again; the trailer clears hasImage, which
	 * makes readFrame throw. Running out of data before either one throws.
	 */
	void readBlocks() throws Exception {
		while (reader.bytesLeft() > 0) {
			switch (reader.read(1)) {
			case 0x3b:
				hasImage = false;
				return;
			case 0x2c:
				reader.seek(reader.getPos() - 1);
				hasImage = true;
				return;
			case 0x00:
				break;
			case 0x21:
				if (reader.bytesLeft() < 1) {
					throw new Exception();
				}
				switch (reader.read(1)) {
				case 0xff:
					// Application blocks must declare size 11; 12 bytes cover that size byte plus
					// the 11 it announces.
					if (reader.bytesLeft() < 12 || reader.read(1) != 11) {
						throw new Exception();
					}
					reader.skip(11);
					skipSubBlocks();
					break;
				case 0xfe:
					skipSubBlocks();
					break;
				case 0xf9: {
					// The graphic control body must be 4 bytes long and followed by a zero
					// terminator. Only its transparency flag and index are kept, and readFrame
					// applies them to the frame.
					int[] ctrl = readGraphicControl();
					if (ctrl[0] != 4 || reader.read(1) != 0) {
						throw new Exception();
					}
					hasTransparent = ctrl[1] != 0;
					transparentIndex = ctrl[5];
					break;
				}
				case 0x01:
					// Plain text blocks must declare size 12, checked the same way as application
					// blocks.
					if (reader.bytesLeft() < 13 || reader.read(1) != 12) {
						throw new Exception();
					}
					reader.skip(12);
					skipSubBlocks();
					break;
				}
				break;
			default:
				throw new Exception();
			}
		}
		throw new Exception();
	}

	/**
	 * Skips a chain of length-prefixed sub-blocks through its zero-length terminator. Each check
	 * needs room for the block and the next length byte, so a chain cut short throws.
	 */
	void skipSubBlocks() throws Exception {
		if (reader.bytesLeft() < 1) {
			throw new Exception();
		}
		int len = reader.read(1);
		while (len > 0) {
			if (reader.bytesLeft() < len + 1) {
				throw new Exception();
			}
			reader.skip(len);
			len = reader.read(1);
		}
	}

	/**
	 * Accepts only GIF87a or GIF89a. When bit 7 of the packed byte is set, a global palette of
	 * 2^(low three bits + 1) entries follows; low bits 7 give 256 entries, read as 768 RGB bytes.
	 */
	void readHeader() throws Exception {
		if (reader.read(1) == 0x47 && reader.read(1) == 0x49
				&& reader.read(1) == 0x46 && reader.read(1) == 0x38) {
			int v = reader.read(1);
			if (v == 55 || v == 57) {
				v = reader.read(1);
				if (v == 97) {
					int[] desc = readScreenDescriptor();
					disposalMethod = desc[0];
					userInputFlag = desc[1];
					if (desc[5] != 0) {
						colorCount = 1 << (desc[2] + 1);
						palRed = new byte[colorCount];
						palGreen = new byte[colorCount];
						palBlue = new byte[colorCount];
						if (reader.bytesLeft() < colorCount * 3) {
							throw new Exception();
						}
						for (int i = 0; i < colorCount; i++) {
							palRed[i] = (byte) reader.read(1);
							palGreen[i] = (byte) reader.read(1);
							palBlue[i] = (byte) reader.read(1);
						}
					}
					return;
				}
			}
		}
		throw new Exception();
	}

	/**
	 * Only one image is decoded. Afterwards readBlocks runs only to move past what follows, and
	 * its failure is ignored, so a damaged tail still returns the frame.
	 */
	PngImage readFrame() throws Exception {
		if (!hasImage) {
			throw new Exception();
		}
		hasImage = false;
		pixelOffset = 0;
		int[] desc = readImageDescriptor();
		hasColorTable = desc[1];
		frameLeft = desc[0];
		pixelCount = 0;
		rowCount = 0;
		pass = 1;
		interlaced = desc[6] != 0;
		width = desc[2];
		height = desc[3];
		PngImage result;
		// A local table is used whenever its flag is set; otherwise
		// the global palette is required.
		if (desc[7] != 0) {
			int localCount = 1 << (desc[4] + 1);
			byte[] localRed = new byte[localCount];
			byte[] localGreen = new byte[localCount];
			byte[] localBlue = new byte[localCount];
			if (reader.bytesLeft() < localCount * 3) {
				throw new Exception();
			}
			for (int i = 0; i < localCount; i++) {
				localRed[i] = (byte) reader.read(1);
				localGreen[i] = (byte) reader.read(1);
				localBlue[i] = (byte) reader.read(1);
			}
			result = new PngImage(width, height, 8, localRed, localGreen,
					localBlue, null);
		} else {
			if (palRed == null) {
				throw new Exception();
			}
			result = new PngImage(width, height, 8, palRed, palGreen, palBlue,
					null);
		}
		// The transparency from the last graphic control block is copied onto the image before its
		// pixels are decoded.
		frame = result;
		frame.m_bHasTransparent = hasTransparent;
		frame.m_nTransparent = transparentIndex;
		decodeLzw();
		frame = null;
		try {
			readBlocks();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Interlaced data arrives as rows 0, 8, 16..., then 4, 12..., then 2, 6..., then every odd
	 * row, and each pass copies the next source row into place. For height 10 the source rows land
	 * on rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
	 */
	void copyPixels() {
		if (!interlaced) {
			System.arraycopy(pixels, 0, frame.m_bImage, 0, height * width);
		} else {
			int[] offset = { 0, 4, 2, 1 };
			int[] stride = { 8, 8, 4, 2 };
			int src = 0;
			for (int p = 0; p < 4; p++) {
				for (int y = offset[p]; y < height; y += stride[p]) {
					System.arraycopy(pixels, src * width, frame.m_bImage, y
							* width, width);
					src++;
				}
			}
		}
	}

	void allocSubBlock() {
		subBlock = new byte[255];
	}

	void freeSubBlock() {
		subBlock = null;
	}

	/**
	 * A zero length here means the data ended before the end code, so it throws. The 255-byte
	 * buffer fits any length one byte can give.
	 */
	void readSubBlock() throws Exception {
		if (reader.bytesLeft() < 1
				|| (subBlockLength = reader.read(1)) == 0
				|| reader.bytesLeft() < subBlockLength) {
			throw new Exception();
		}
		reader.read(subBlock, subBlockLength);
		subBlockPos = 0;
	}

	/**
	 * Codes are packed least significant bit first across sub-block boundaries. With codeSize 3
	 * and binary 10110 held in 5 bits, it returns 110 = 6 and keeps 10 in 2 bits.
	 */
	int readCode() throws Exception {
		while (bitCount < codeSize) {
			if (subBlockPos == subBlockLength) {
				readSubBlock();
			}
			bitBuffer |= (subBlock[subBlockPos++] & 0xff) << bitCount;
			bitCount += 8;
		}
		final int code = bitBuffer & (0xffffffff >>> (32 - codeSize));
		bitBuffer >>>= codeSize;
		bitCount -= codeSize;
		return code;
	}

	/**
	 * Variable-width LZW. Each table entry is a prefix code plus a last byte; a string is expanded
	 * backwards onto stack and written out in reverse. For minCodeSize 8, clear is 256, end is
	 * 257, the first free entry is 258, and codes start at 9 bits.
	 */
	void decodeLzw() throws Exception {
		allocSubBlock();
		int minCodeSize = reader.read(1);
		if (minCodeSize < 2 || minCodeSize > 9) {
			throw new Exception();
		}
		readSubBlock();
		bitCount = 0;
		codeSize = minCodeSize + 1;
		int codeLimit = 1 << codeSize;
		int clearCode = 1 << minCodeSize;
		int eofCode = clearCode + 1;
		int firstCode = eofCode + 1;
		int nextCode = firstCode;
		int prevCode = 0;
		int firstChar = 0;
		// pixels holds the frame in stream order, and copyPixels places the rows later. Decoding
		// more pixels than the frame holds throws an index exception, which decode turns into
		// null.
		pixels = new byte[frame.m_bImage.length];
		int stackPos = 0;
		int outPos = 0;
		final int[] stack = new int[4096];
		final int[] prefix = new int[4096];
		final int[] suffix = new int[4096];
		int code = readCode();
		while (code != eofCode) {
			if (code == clearCode) {
				codeSize = minCodeSize + 1;
				nextCode = firstCode;
				codeLimit = 1 << codeSize;
				// Repeated clear codes are skipped. The first code after a clear is written as a
				// literal and starts the next string; a code not yet defined is taken as 0.
				do {
					code = readCode();
				} while (code == clearCode);
				if (code == eofCode) {
					break;
				}
				if (code >= nextCode) {
					code = 0;
				}
				firstChar = code;
				prevCode = code;
				pixels[outPos++] = (byte) code;
			} else {
				int actualCode = code;
				// A code at or past the next free entry is not yet in the table. Its string is the
				// previous string plus that string's first byte, pushed first because the stack is
				// emitted in reverse.
				if (actualCode >= nextCode) {
					stack[stackPos++] = firstChar;
					actualCode = prevCode;
				}
				while (actualCode >= firstCode) {
					stack[stackPos++] = suffix[actualCode];
					actualCode = prefix[actualCode];
				}
				stack[stackPos++] = actualCode;
				// Entries are added only while the table has room. At the 12-bit limit, codes are
				// still decoded but add no entries until a clear.
				if (nextCode < codeLimit) {
					suffix[nextCode] = firstChar = actualCode;
					prefix[nextCode++] = prevCode;
					prevCode = code;
				}
				// The width grows as soon as nextCode reaches the limit; for example, it goes from
				// 9 to 10 bits when entry 512 would be the next one.
				if (nextCode >= codeLimit && codeSize < 12) {
					codeLimit <<= 1;
					codeSize++;
				}
				while (stackPos > 0) {
					pixels[outPos++] = (byte) stack[--stackPos];
				}
			}
			code = readCode();
		}
		// Drains the rest of the image data sub-blocks up to the zero terminator, so the reader
		// ends on the next block.
		while (subBlockLength != 0) {
			if (reader.bytesLeft() < 1) {
				throw new Exception();
			}
			subBlockLength = reader.read(1);
			reader.skip(subBlockLength);
		}
		copyPixels();
		freeSubBlock();
	}

	/**
	 * Reads seven bytes: two 16-bit values, then the packed byte split into size (bits 0-2), bit
	 * 3, bits 4-6 and the table flag (bit 7), then two single bytes.
	 */
	int[] readScreenDescriptor() throws Exception {
		if (reader.bytesLeft() < 7) {
			throw new Exception();
		}
		int[] result = new int[8];
		result[0] = reader.read(2);
		result[1] = reader.read(2);
		int packed = reader.read(1);
		result[2] = packed & 0x7;
		result[3] = (packed >> 3) & 0x1;
		result[4] = (packed >> 4) & 0x7;
		result[5] = (packed >> 7) & 0x1;
		result[6] = reader.read(1);
		result[7] = reader.read(1);
		return result;
	}

	/**
	 * Re-checks the 0x2c separator; the 10 bytes cover the separator, four 16-bit values and the
	 * packed byte. From the packed byte it keeps the table size (bits 0-2), bit 5, interlace (bit
	 * 6) and the local table flag (bit 7).
	 */
	int[] readImageDescriptor() throws Exception {
		if (reader.bytesLeft() < 10 || reader.read(1) != 0x2c) {
			throw new Exception();
		}
		int[] result = new int[8];
		for (int i = 0; i <= 3; i++) {
			result[i] = reader.read(2);
		}
		int packed = reader.read(1);
		result[4] = packed & 0x7;
		result[5] = (packed >> 5) & 0x1;
		result[6] = (packed >> 6) & 0x1;
		result[7] = (packed >> 7) & 0x1;
		return result;
	}

	/**
	 * Reads the block size, the packed flags (transparency in bit 0), a 16-bit value and the
	 * transparent index. The terminator is left for readBlocks.
	 */
	int[] readGraphicControl() throws Exception {
		if (reader.bytesLeft() < 5) {
			throw new Exception();
		}
		int[] result = new int[6];
		result[0] = reader.read(1);
		int packed = reader.read(1);
		result[1] = packed & 0x1;
		result[2] = (packed >> 1) & 0x1;
		result[3] = (packed >> 2) & 0x7;
		result[4] = reader.read(2);
		result[5] = reader.read(1);
		return result;
	}

}
