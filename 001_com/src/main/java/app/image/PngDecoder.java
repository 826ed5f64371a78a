/*
 * Parses a PNG byte stream into a PngImage. It checks the signature and then reads chunks,
 * verifying the CRC of each one. The header chunk decides the kind of image and every later size
 * calculation, and an optional palette is loaded next. The image data is inflated, even when it
 * spans several consecutive chunks, and each row has its filter reversed and its pixels stored,
 * either straight through or across seven interlace passes. All state lives in fields shared by
 * the methods: chunkData holds the current chunk and later the decompressed rows, and rows holds
 * two alternating row buffers. Any failure throws, and decode then returns null.
 */
package app.image;

import com.mirafen.util.BinaryBuffer;

import java.util.zip.Inflater;

public class PngDecoder extends ImageDecoder {
	/**
	 * The image being filled, set from readHeader's result and written by readPalette and
	 * storeRow; decode clears it when it finishes.
	 */
	PngImage image;

	int chunkLength;
	int chunkType;
	BinaryBuffer input;
	/**
	 * Holds the payload of the chunk most recently read; once inflation completes it is replaced
	 * by a buffer over the decompressed rows, which readNonInterlaced and processPass consume.
	 */
	BinaryBuffer chunkData = new BinaryBuffer(256, 256);

	static final byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26, 10 };

	boolean inImageData;
	int height;
	int width;
	int bitDepth;
	int colorType;
	int compressionMethod;
	int filterMethod;
	int interlaceMethod;
	/**
	 * rows[currentRow] receives the row being decoded and rows[currentRow ^ 1] keeps the previous
	 * row, which filter types 2 to 4 read as the row above.
	 */
	byte[][] rows = new byte[2][];
	int currentRow;
	int rowBytes;
	int pass;

	boolean sawImageData;
	boolean sawPalette;
	boolean sawHeader;
	boolean sawEnd;
	// per Adam7 pass: row increment, column increment, first row, first column
	static final int[] ADAM7_OFFSETS = {
		8, 8, 0, 0, 8, 8, 0, 4, 8, 4, 4, 0,
		4, 4, 0, 2, 4, 2, 2, 0, 2, 2, 0, 1,
		2, 1, 1, 0 };

	int paletteSize;
	/**
	 * 256 entries each, the most an 8-bit index can address; these arrays go to the indexed
	 * PngImage constructor.
	 */
	byte[] redPalette = new byte[256];
	byte[] greenPalette = new byte[256];
	byte[] bluePalette = new byte[256];

	@Override
	public PngImage decode(byte[] btInputData, int iOffset) {
		// Because decoding state lives in fields, an instance handles one stream at a time, and
		// the flags below are reset so the same instance can be reused.
		input = new BinaryBuffer(btInputData, 0);
		input.setBigEndian();
		input.seek(iOffset);
		PngImage ret;
		try {
			inImageData = false;
			sawImageData = false;
			sawHeader = false;
			sawEnd = false;
			sawPalette = false;
			paletteSize = 0;
			readSignature();
			// The first chunk must have the type that readHeader parses, and readHeader reads it
			// from the chunkData this call fills.
			readChunk();
			if(chunkType != 0x49484452)
				throw new Exception();
			image = ret = readHeader();
			// readChunk returns false for a length of zero or less, so a zero-length chunk ends
			// the loop before its type is read.
			while(readChunk() && !sawEnd)
				processChunk();
		} catch(Exception e) {
			ret = null;
		} finally {
			image = null;
			releaseRows();
			input = null;
		}
		// A stream that parses without error but never reaches an image-data chunk also yields
		// null.
		if(!sawImageData)
			ret = null;
		return ret;
	}

	void releaseRows() {
		rows[1] = rows[0] = null;
	}

	void readSignature() throws Exception {
		for(int i = 0; i < PNG_SIGNATURE.length; ++i)
			if(PNG_SIGNATURE[i] != (byte)input.read(1))
				throw new Exception();
	}

	void processChunk() throws Exception {
		switch(chunkType) {
		case 0x49444154:
			readImageData();
			break;

		case 0x49454e44:
			sawEnd = true;
			break;

		case 0x49484452:
			// A second header chunk anywhere after the first fails the whole decode.
			throw new Exception();

		case 0x504c5445:
			readPalette();
			break;

		case 0x624b4744:
			skipBackground();
			break;

		case 0x6348524d:
			skipChromaticity();
			break;

		case 0x67414d41:
			skipGamma();
			break;

		case 0x68495354:
			skipHistogram();
			break;

		case 0x70485973:
			skipPhysicalSize();
			break;

		case 0x73424954:
			skipSignificantBits();
			break;

		case 0x74455874:
			skipText();
			break;

		case 0x74494d45:
			skipTime();
			break;

		case 0x74524e53:
			skipTransparency();
			break;

		case 0x7a455874:
			skipZext();
			break;

		default:
			// unknown chunks are only accepted when flagged as ancillary
			if((chunkType & 0x20000000) == 0)
				throw new Exception();
		}
	}

	PngImage readHeader() throws Exception {
		PngImage ret = null;
		if(sawHeader)
			throw new Exception();
		sawHeader = true;
		// The header is exactly 13 bytes: width and height of 4 bytes each, then five 1-byte
		// fields.
		if(chunkData.bytesLeft() != 13)
			throw new Exception();
		width = chunkData.read(4);
		height = chunkData.read(4);
		bitDepth = chunkData.read(1);
		colorType = chunkData.read(1);
		compressionMethod = chunkData.read(1);
		filterMethod = chunkData.read(1);
		interlaceMethod = chunkData.read(1);
		if(compressionMethod != 0 || filterMethod != 0 || (interlaceMethod != 0 && interlaceMethod != 1) || (bitDepth != 1 && bitDepth != 2 && bitDepth != 4 && bitDepth != 8 && bitDepth != 16))
			throw new Exception();
		switch(colorType) {
		case 0:
			break;

		case 2:
		case 4:
		case 6:
			if(bitDepth != 8 && bitDepth != 16)
				throw new Exception();
			break;

		case 3:
			if(bitDepth == 16)
				throw new Exception();
			break;

		default:
			throw new Exception();
		}
		if(width <= 0 || height <= 0)
			throw new Exception();
		int channels = colorType == 2 ? 3 : colorType == 4 ? 2 : colorType == 6 ? 4 : 1;
		// Done in long so the products cannot overflow before the comparison. The last test keeps
		// (rowBytes + 1) * height, the inflate buffer size in readImageData, within an int.
		// Example: width 1000 RGBA at 16 bits gives 64000 bits, or 8000 bytes per row.
		long rowBits = (long)width * channels * bitDepth;
		long maxRowBytes = (rowBits + 8 - 1) / 8;
		if(rowBits > Integer.MAX_VALUE || (long)width * height > Integer.MAX_VALUE || (maxRowBytes + 1) * height > Integer.MAX_VALUE)
			throw new Exception();
		switch(colorType) {
		case 0:
		case 4:
			// 16-bit gray is created at depth 8 because storeRow keeps only the high byte of each
			// sample.
			ret = new PngImage(width, height, bitDepth > 8 ? 8 : bitDepth, colorType == 4);
			break;

		case 2:
		case 6:
			ret = new PngImage(width, height, colorType == 6);
			break;

		case 3:
			ret = new PngImage(width, height, bitDepth, redPalette, greenPalette, bluePalette, null);
			break;

		default:
			break;
		}
		return ret;
	}

	void readPalette() throws Exception {
		if(sawPalette)
			throw new Exception();
		sawPalette = true;
		// 768 is 256 entries of three bytes. For color types 2 and 6 the palette is checked and
		// counted, but its entries are not copied.
		if(colorType == 0 || colorType == 4 || chunkLength % 3 != 0 || chunkLength > 768)
			throw new Exception();
		paletteSize = chunkLength / 3;
		if(colorType != 2 && colorType != 6) {
			for(int i = 0; i < paletteSize; ++i) {
				image.m_red[i] = (byte)chunkData.read(1);
				image.m_green[i] = (byte)chunkData.read(1);
				image.m_blue[i] = (byte)chunkData.read(1);
			}
			image.setPaletteSize(paletteSize);
		}
	}

	void readImageData() throws Exception {
		if(sawImageData)
			throw new Exception();
		sawImageData = true;
		if(colorType == 3 && !sawPalette)
			throw new Exception();
		switch(colorType) {
		case 0:
		case 3:
			// Sub-byte depths round up. Example: 1-bit gray of width 10 needs (10 + 7) / 8 = 2
			// bytes, the last 6 bits being padding. The other color types only allow depth 8 or
			// 16, so their division is exact.
			rowBytes = (width * bitDepth + 8 - 1) / 8;
			break;

		case 2:
			rowBytes = (width * 3 * bitDepth) / 8;
			break;

		case 4:
			rowBytes = (2 * width * bitDepth) / 8;
			break;

		case 6:
			rowBytes = (width * 4 * bitDepth) / 8;
			break;

		default:
			throw new Exception();
		}
		rows[0] = new byte[rowBytes];
		rows[1] = new byte[rowBytes];
		Inflater inflater = new Inflater();
		inflater.setInput(chunkData.getBytes(), chunkData.getPos(), chunkData.bytesLeft());
		// The buffer starts at the size a non-interlaced image needs, one filter byte plus
		// rowBytes per row, and grows by that same amount each time it fills.
		int iInflaterSize = (rowBytes + 1) * height;
		byte[] btInflatedData = new byte[iInflaterSize];
		int iConsumed = 0;
		int iReturn;
		while(!inflater.finished()) {
			iReturn = inflater.inflate(btInflatedData, iConsumed, btInflatedData.length - iConsumed);
			iConsumed += iReturn;
			if(inflater.finished()) {
				chunkData = new BinaryBuffer(btInflatedData, 16);
				break;
			}
			if(iConsumed == btInflatedData.length) {
				byte[] btConcatenateData = new byte[btInflatedData.length + iInflaterSize];
				System.arraycopy(btInflatedData, 0, btConcatenateData, 0, iConsumed);
				btInflatedData = btConcatenateData;
			}
			if(inflater.needsDictionary())
				throw new Exception();
			// compressed data may continue in following IDAT chunks
			if(inflater.needsInput()) {
				// A stream that is still unfinished must continue in the very next chunk, and that
				// chunk must also be image data.
				if(!readChunk() || chunkType != 0x49444154 || sawEnd)
					throw new Exception();
				inflater.setInput(chunkData.getBytes(), chunkData.getPos(), chunkData.bytesLeft());
			}
		}
		// From here on chunkData reads the decompressed stream, in which each row is a filter-type
		// byte followed by its data.
		if(interlaceMethod == 0)
			readNonInterlaced();
		else
			for(pass = 0; pass < 7; ++pass)
				processPass();
		inImageData = false;
	}

	/**
	 * Reverses the filter in place on rows[currentRow], using rows[currentRow ^ 1] as the row
	 * above. Byte additions wrap modulo 256.
	 */
	void unfilterRow(int filterType) throws Exception {
		byte[] cur = rows[currentRow];
		byte[] above = rows[currentRow ^ 1];
		int bytesPerPixel;
		switch(colorType) {
		case 0:
		case 3:
			// Sub-byte depths compare against the byte one position back.
			bytesPerPixel = bitDepth == 16 ? 2 : 1;
			break;

		case 2:
			bytesPerPixel = (3 * bitDepth) / 8;
			break;

		case 4:
			bytesPerPixel = (2 * bitDepth) / 8;
			break;

		case 6:
			bytesPerPixel = (4 * bitDepth) / 8;
			break;

		default:
			throw new Exception();
		}
		switch(filterType) {
		case 0:
			break;

		case 1:
			for(int i = bytesPerPixel; i < rowBytes; ++i)
				cur[i] += cur[i - bytesPerPixel];
			break;

		case 2:
			for(int i = 0; i < rowBytes; ++i)
				cur[i] += above[i];
			break;

		case 3:
			for(int i = 0; i < rowBytes; ++i) {
				int byteAbove = above[i] & 255;
				int byteBehind = i >= bytesPerPixel ? cur[i - bytesPerPixel] & 255 : 0;
				// Example: a left byte of 100 and an above byte of 51 add (151) / 2 = 75 to the
				// stored byte.
				cur[i] = (byte)(cur[i] + (byteBehind + byteAbove) / 2);
			}
			break;

		case 4:
			for(int i = 0; i < rowBytes; ++i) {
				byte corner;
				byte above2;
				byte behind;
				corner = above2 = behind = 0;
				if(i >= bytesPerPixel) {
					behind = cur[i - bytesPerPixel];
					above2 = above[i - bytesPerPixel];
				}
				corner = above[i];
				int byteBehind = cur[i] & 255;
				// paeth receives the left byte, then the byte directly above, then the above-left
				// byte.
				cur[i] = (byte)(byteBehind + paeth(behind, corner, above2));
			}
			break;

		default:
			throw new Exception();
		}
	}

	void resetRows() {
		// Zeroing both buffers makes the first row of the image or pass see an all-zero row above
		// it.
		currentRow = 0;
		for(int i = 0; i < rowBytes; ++i)
			rows[1][i] = rows[0][i] = 0;
	}

	void readNonInterlaced() throws Exception {
		resetRows();
		for(int i = 0; i < height; ++i) {
			if(chunkData.bytesLeft() < rowBytes + 1)
				throw new Exception();
			int filterType = chunkData.read(1);
			chunkData.read(rows[currentRow], rowBytes);
			unfilterRow(filterType);
			storeRow(i, rowBytes, 0, 1);
			// Swapping makes the row just decoded become the row above for the next one.
			currentRow ^= 1;
		}
	}

	void processPass() throws Exception {
		// Each pass selects its own group of four entries in ADAM7_OFFSETS.
		int firstRow = pass * 4;
		int iYIncrement = ADAM7_OFFSETS[firstRow++];
		int iXIncrement = ADAM7_OFFSETS[firstRow++];
		int iYStart = ADAM7_OFFSETS[firstRow++];
		int iXStart = ADAM7_OFFSETS[firstRow];
		// Small images skip passes. Example: width 4 has no column 4, so pass 1, which starts
		// there, is skipped.
		if(iYStart >= height || iXStart >= width)
			return;
		resetRows();
		// n is the pixel count per row of this pass and m the byte count. Example: width 10 gives
		// 2 pixels in pass 0 and (10 - 4 + 7) / 8 = 1 in pass 1.
		int n = (width - iXStart + iXIncrement - 1) / iXIncrement;
		int m;
		switch(colorType) {
		case 0:
		case 3:
			m = (n * bitDepth + 8 - 1) / 8;
			break;

		case 2:
			m = (n * 3 * bitDepth) / 8;
			break;

		case 4:
			m = (n * 2 * bitDepth) / 8;
			break;

		case 6:
			m = (n * 4 * bitDepth) / 8;
			break;

		default:
			throw new Exception();
		}
		for(int i = iYStart; i < height; i += iYIncrement) {
			int filterType = chunkData.read(1);
			chunkData.read(rows[currentRow], m);
			unfilterRow(filterType);
			storeRow(i, m, iXStart, iXIncrement);
			currentRow ^= 1;
		}
	}

	/**
	 * n is the raw byte count. Pixels go from column iXStart every iXIncrement columns into
	 * m_bImage, one byte per pixel, or into packed ints in m_iImage.
	 */
	void storeRow(int y, int n, int iXStart, int iXIncrement) throws Exception {
		int index = y * width + iXStart;
		int maxIndex = y * width + width;
		byte[] raw = rows[currentRow];
		switch(colorType) {
		case 0:
		case 3:
			switch(bitDepth) {
			case 16:
				// only the high byte of each sample is kept
				for(int i = 0; i < n;) {
					image.m_bImage[index] = raw[i++];
					i++;
					index += iXIncrement;
				}
				break;

			case 8:
				if(iXIncrement == 1) {
					System.arraycopy(raw, 0, image.m_bImage, index, n);
					break;
				}
				for(int i = 0; i < n; index += iXIncrement)
					image.m_bImage[index] = raw[i++];
				break;

			case 1:
			case 2:
			case 4:
				int mask = (1 << bitDepth) - 1;
				for(int i = 0; i < n; ++i)
					for(int shift = 8; (shift -= bitDepth) >= 0 && index < maxIndex; index += iXIncrement)
						image.m_bImage[index] = (byte)((raw[i] >>> shift) & mask);
				break;

			default:
				throw new Exception();
			}
			break;

		case 2:
			if(bitDepth == 8) {
				for(int i = 0; i < n;) {
					int r = raw[i++] & 255;
					int g = raw[i++] & 255;
					int b = raw[i++] & 255;
					image.m_iImage[index] = r << 16 | g << 8 | b;
					index += iXIncrement;
				}
				break;
			}
			for(int i = 0; i < n;) {
				int color = 0;
				// With 16-bit samples, shift runs 16, 8, 0, taking the high byte of each sample
				// and skipping its low byte.
				for(int shift = 24; (shift -= 8) >= 0;) {
					color |= (raw[i++] & 255) << shift;
					++i;
				}
				image.m_iImage[index] = color;
				index += iXIncrement;
			}
			break;

		case 4:
			if(bitDepth == 8) {
				for(int i = 0; i < n;) {
					int g = raw[i++] & 255;
					int alpha = raw[i++] & 255;
					// Gray sits in the low byte and alpha in bits 16 to 23.
					image.m_iImage[index] = g | alpha << 16;
					index += iXIncrement;
				}
				break;
			}
			// 16-bit gray with alpha keeps the high byte of gray and of alpha, so i advances by
			// four per pixel.
			for(int i = 0; i < n;) {
				image.m_iImage[index] = raw[i++] & 255;
				int j = image.m_iImage[index];
				i++;
				j |= (raw[i] & 255) << 16;
				image.m_iImage[index] = j;
				i += 2;
				index += iXIncrement;
			}
			break;

		case 6:
			if(bitDepth == 8) {
				for(int i = 0; i < n;) {
					int r = raw[i++] & 255;
					int g = raw[i++] & 255;
					int b = raw[i++] & 255;
					int alpha = raw[i++] & 255;
					// Packed as alpha in the top byte, then red, green and blue.
					image.m_iImage[index] = r << 16 | g << 8 | b | alpha << 24;
					index += iXIncrement;
				}
				break;
			}
			for(int i = 0; i < n;) {
				int color = 0;
				for(int shift = 24; (shift -= 8) >= 0;) {
					color |= (raw[i++] & 255) << shift;
					++i;
				}
				color |= (raw[i++] & 255) << 24;
				i++;
				image.m_iImage[index] = color;
				index += iXIncrement;
			}
			break;

		default:
			throw new Exception();
		}
	}

	/**
	 * readChunk has already moved input past this chunk and checked its CRC, so leaving chunkData
	 * unread simply discards the chunk.
	 */
	void skipBackground() throws Exception {
	
	}

	void skipGamma() throws Exception {
	
	}

	void skipChromaticity() throws Exception {
	
	}

	void skipHistogram() throws Exception {
	
	}

	void skipPhysicalSize() throws Exception {
	
	}

	void skipSignificantBits() throws Exception {
	
	}

	void skipText() throws Exception {
	
	}

	void skipTime() throws Exception {
	
	}

	void skipTransparency() throws Exception {
	
	}

	void skipZext() throws Exception {
	
	}

	boolean readChunk() throws Exception {
		// Four bytes are needed for the length; the later check of chunkLength + 8 also covers the
		// type and the CRC.
		if(input.bytesLeft() < 4)
			throw new Exception();
		chunkLength = input.read(4);
		if(chunkLength <= 0)
			return false;
		if(input.bytesLeft() < chunkLength + 8)
			throw new Exception();
		chunkType = input.read(4);
		// After the data is split off into chunkData, input sits just past it, so stepping back
		// chunkLength + 4 bytes reaches the start of the type.
		input.makeSubStream(chunkData, chunkLength);
		// CRC covers the chunk type and data
		if((int)input.getCRC(-chunkLength - 4) != input.read(4))
			throw new Exception();
		return true;
	}

	/**
	 * Predicts a byte from its left (a), above (b) and above-left (c) neighbours. It estimates a +
	 * b - c and returns the nearest neighbour, with ties going to a and then b. Example: a=10,
	 * b=20, c=15 gives an estimate of 15 and distances 5, 5 and 0, so it returns 15.
	 */
	final int paeth(byte a, byte b, byte c) {
		int ua = a & 255;
		int ub = b & 255;
		int uc = c & 255;
		int ud = ua + ub - uc;
		int ad = ud > ua ? ud - ua : ua - ud;
		int bd = ud > ub ? ud - ub : ub - ud;
		int cd = ud > uc ? ud - uc : uc - ud;
		return ad <= bd && ad <= cd ? ua : bd <= cd ? ub : uc;
	}
}
