/*
 * Writes a PngImage as a single-frame GIF87a stream with one global palette, an optional
 * transparency block and one non-interlaced image. The pixel data is made of valid LZW codes, but
 * no dictionary is ever searched. writeData groups equal pixels into runs, and the run methods
 * pick codes for table entries that a standard decoder builds on its own. codeCount mirrors the
 * decoder's table so that code width and clear codes stay in step.
 */
package app.image;

import com.mirafen.util.BinaryBuffer;

public class GifEncoder extends ImageConverter {

	PngImage frame;
	BinaryBuffer writer;
	int bitBuffer;
	int bitCount;
	int pendingCount;
	byte[] subBlock;
	int runValue;
	int nextCode;
	int runLength;
	int savedRunValue;
	int runCount;
	boolean firstRun;
	int initialCodeSize;
	int codeCount;
	int codeSizeLimit;
	int maxCode;
	int resetAt;
	int resetThreshold;
	int maxTableSize;
	int clearCode;
	int endCode;
	int codeSize;

	/**
	 * Any failure returns null; the working fields are dropped either way.
	 */
	public byte[] encode(PngImage image) {
		this.frame = image.shrink();
		byte[] result;
		try {
			this.subBlock = new byte[255];
			writer = new BinaryBuffer(8192, 16384);
			writer.write(new byte[] { 0x47, 0x49, 0x46, 0x38, 0x37, 0x61 });
			writer.write(frame.m_nWidth, 2);
			writer.write(frame.m_nHeight, 2);
			// The packed byte sets the global table flag and the color resolution bits, with table
			// size bpp-1, so the palette is padded with zero entries up to 2^bpp.
			writer.write(0xf0 | (frame.m_nBitsPerPixel - 1), 1);
			writer.write(0, 1);
			writer.write(0, 1);
			for (int i = 0; i < frame.m_red.length; i++) {
				writer.write(frame.m_red[i], 1);
				writer.write(frame.m_green[i], 1);
				writer.write(frame.m_blue[i], 1);
			}
			for (int i = frame.m_red.length; i < (1 << frame.m_nBitsPerPixel); i++) {
				writer.write(0, 3);
			}
			// A graphic control block with only the transparency flag set and zero delay.
			if (frame.m_bHasTransparent) {
				writer.write(0x21, 1);
				writer.write(0xf9, 1);
				writer.write(4, 1);
				writer.write(1, 1);
				writer.write(0, 2);
				writer.write(frame.m_nTransparent, 1);
				writer.write(0, 1);
			}
			writer.write(0x2c, 1);
			writer.write(0, 2);
			writer.write(0, 2);
			writer.write(frame.m_nWidth, 2);
			writer.write(frame.m_nHeight, 2);
			writer.write(0, 1);
			writeData();
			writer.write(0x3b, 1);
			// Trims the buffer to the bytes written, so getBytes returns only the file.
			writer.setSize(writer.getPos());
			result = writer.getBytes();
		} catch (Exception e) {
			result = null;
		}
		writer = null;
		frame = null;
		subBlock = null;
		return result;
	}

	void flushBlock() throws Exception {
		if (pendingCount > 0) {
			writer.write(pendingCount, 1);
			writer.write(subBlock, pendingCount);
		}
		pendingCount = 0;
	}

	/**
	 * Appends codes least significant bit first at the current codeSize; every 255 full bytes
	 * become one length-prefixed sub-block.
	 */
	void writeBits(final int code) throws Exception {
		bitBuffer |= (code) << bitCount;
		for (bitCount += codeSize; bitCount >= 8;) {
			subBlock[pendingCount++] = (byte) bitBuffer;
			bitBuffer >>>= 8;
			bitCount -= 8;
			if (pendingCount == 255) {
				flushBlock();
			}
		}
	}

	/**
	 * Writes the last partial byte and any pending sub-block; writeData then adds the zero
	 * terminator.
	 */
	void flushBits() throws Exception {
		if (bitCount > 0) {
			subBlock[pendingCount++] = (byte) bitBuffer;
			bitCount = 0;
		}
		flushBlock();
	}

	/**
	 * Writes a clear code and resets the width and counters to match a freshly cleared decoder
	 * table. firstRun marks that no run entries exist yet.
	 */
	void resetTable() throws Exception {
		writeBits(clearCode);
		codeSize = initialCodeSize;
		codeSizeLimit = maxCode;
		resetAt = resetThreshold;
		firstRun = true;
		runCount = codeCount = 0;
	}

	/**
	 * The width grows when codeCount reaches codeSizeLimit, which starts at 2^min-1 and then rises
	 * by 2^(size-1) each time. For min 8, the first 255 codes are 9 bits and the 256th is 10 bits,
	 * the point at which a decoder's next free entry reaches 512.
	 */
	void emitCode(int code) throws Exception {
		firstRun = false;
		writeBits(code);
		codeCount++;
		if (codeCount >= codeSizeLimit) {
			codeSize++;
			codeSizeLimit += 1 << (codeSize - 1);
		}
		if (codeCount >= resetAt) {
			resetTable();
		}
	}

	/**
	 * Counts the codes for pixelCount pixels sent as runs of 1, 2, 3... pixels, where
	 * firstRunLength codes cover s(s+1)/2 pixels before starting over. For example, 10 pixels give
	 * k = 4, since 1+2+3+4 = 10.
	 */
	int estimateCodes(final int pixelCount, final int firstRunLength) {
		final int n = pixelCount;
		final int s = firstRunLength;
		int result = 0;
		int left = n;
		int total = s * (s + 1) / 2;
		while (left >= total) {
			result += s;
			left -= total;
		}
		if (left > 0) {
			int k = (int) Math.sqrt((double) left);
			while (k * (k + 1) >= 2 * left) {
				--k;
			}
			while (k * (k + 1) < 2 * left) {
				++k;
			}
			result += k;
		}
		return result;
	}

	/**
	 * Raises the reset point to the full table so that a long run is not cleared partway through.
	 */
	void useMaxLimit() throws Exception {
		resetAt = maxTableSize;
	}

	/**
	 * Restores the normal reset point and clears at once if codeCount has already passed it.
	 */
	void useResetLimit() throws Exception {
		resetAt = resetThreshold;
		if (codeCount >= resetAt) {
			resetTable();
		}
	}

	/**
	 * After a clear, code nextCode+L-2 names the entry for L copies of runValue, because each code
	 * extends the previous run by one. Lengths 1, 2, 3... are sent while they fit, then one code
	 * for the rest; 8 pixels become 1+2+3+2. runCount holds the longest run defined so far, and an
	 * automatic clear restarts at length 1.
	 */
	void emitRunLong(int length) throws Exception {
		int entryIndex = 1;
		useMaxLimit();
		savedRunValue = runValue;
		while (length > 0) {
			if (entryIndex == 1) {
				runCount = 1;
				emitCode(runValue);
				length--;
			} else if (length >= entryIndex) {
				runCount = entryIndex;
				emitCode(nextCode + entryIndex - 2);
				length -= entryIndex;
			} else if (length == 1) {
				runCount++;
				emitCode(runValue);
				length = 0;
			} else {
				runCount++;
				emitCode(nextCode + length - 2);
				length = 0;
			}
			if (codeCount == 0) {
				entryIndex = 1;
			} else {
				entryIndex++;
			}
		}
		useResetLimit();
	}

	/**
	 * Compares one code per pixel against a clear plus a long run, counting the clear as one code;
	 * a run of 10 costs 10 against 1+4.
	 */
	void emitRunPlain(int length) throws Exception {
		final int longCost = 1 + estimateCodes(length, maxTableSize);
		if (longCost < length) {
			resetTable();
			emitRunLong(length);
		} else {
			while (length > 0) {
				emitCode(runValue);
				length--;
			}
		}
	}

	/**
	 * Reuses the longest entry from the previous run of this value as many times as fits, then one
	 * code for the remainder, unless a clear and a fresh long run would take fewer codes. If reuse
	 * would overflow the table, it is capped and the rest is estimated as a new long run.
	 */
	void emitRunSplit(int length) throws Exception {
		int runs = length / runCount;
		int tail = length % runCount;
		int tailCodes = (tail == 0) ? 0 : 1;
		final int totalCodes = codeCount + runs + tailCodes;
		if (totalCodes > maxTableSize) {
			runs = maxTableSize - codeCount;
			tail = length - (runs * runCount);
			tailCodes = 1 + estimateCodes(tail, maxTableSize);
		}
		final int longCost = 1 + estimateCodes(length, maxTableSize);
		final int splitCost = runs + tailCodes;
		if (longCost < splitCost) {
			resetTable();
			emitRunLong(length);
		} else {
			useMaxLimit();
			while (runs > 0) {
				emitCode(nextCode + runCount - 2);
				runs--;
			}
			if (tail != 0) {
				if (firstRun) {
					emitRunLong(tail);
				} else if (tail == 1) {
					emitCode(runValue);
				} else {
					emitCode(nextCode + tail - 2);
				}
			}
			useResetLimit();
		}
	}

	/**
	 * A single pixel is one literal. Right after a clear, a long run starts directly; without
	 * reusable entries for this value, plain or long is chosen; otherwise existing entries are
	 * split and reused.
	 */
	void flushRun() throws Exception {
		if (runLength == 1) {
			emitCode(runValue);
		} else if (firstRun) {
			emitRunLong(runLength);
		} else if (runCount < 2 || savedRunValue != runValue) {
			emitRunPlain(runLength);
		} else {
			emitRunSplit(runLength);
		}
		runLength = 0;
	}

	/**
	 * minBits is the smallest value of at least 2 with 2^minBits covering the palette, lowered to
	 * bitsPerPixel when that is smaller; 5 colors give 3.
	 */
	void writeData() throws Exception {
		bitCount = 0;
		pendingCount = 0;
		bitBuffer = 0;
		int minBits = 2;
		while ((1 << minBits) < frame.m_red.length) {
			minBits++;
		}
		if (frame.m_nBitsPerPixel < minBits) {
			minBits = frame.m_nBitsPerPixel >= 2 ? frame.m_nBitsPerPixel : 2;
		}
		writer.write(minBits, 1);
		clearCode = 1 << minBits;
		endCode = clearCode + 1;
		nextCode = endCode + 1;
		maxCode = (1 << minBits) - 1;
		codeSize = minBits + 1;
		initialCodeSize = codeSize;
		// For minBits 8, maxTableSize is 3837 and resetThreshold is 254, so clears come before the
		// width would pass 9 bits. With a 3-bit start, the reset instead comes after 9 codes.
		maxTableSize = 4096 - ((1 << minBits) + 3);
		resetThreshold = (initialCodeSize > 3) ? (maxCode - 1) : 9;
		resetTable();
		runLength = 0;
		int pos = 0;
		while (true) {
			// After the last pixel the value becomes -1, which differs from every byte, so the
			// final run is flushed before the loop ends.
			final int value = (pos < frame.m_bImage.length) ? frame.m_bImage[pos++] & 255
					: -1;
			if (runLength > 0 && value != runValue) {
				flushRun();
			}
			if (value < 0) {
				break;
			}
			if (runValue == value) {
				runLength++;
			} else {
				runValue = value;
				runLength = 1;
			}
		}
		writeBits(endCode);
		flushBits();
		writer.write(0, 1);
	}

}
