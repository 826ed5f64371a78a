package formula;

import com.mirafen.ss.Book;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CharBuffer;

/**
 * The byte form of formula tokens as the spreadsheet file formats store them (little-endian
 * "parsed things"): tokens write themselves through the put methods, and a reader walks the
 * bytes with the read, peek and skip methods, decoding cell references into row1..col2 and their
 * relative flags. Data that follows the token stream (array constants) collects in extra.
 */
public class TokenWriter extends BufferBase
{
	/** a growable byte list for the data after the tokens */
	public static class ByteList
	{
		public byte[] bytes = new byte[64];
		public int length;

		public void add(int b)
		{
			if (length == bytes.length)
			{
				byte[] grown = new byte[bytes.length * 2];
				System.arraycopy(bytes, 0, grown, 0, length);
				bytes = grown;
			}
			bytes[length++] = (byte) b;
		}
	}

	/** the token bytes */
	public byte[] postfix;
	public int pos;
	public ByteList extra;

	public Book book;
	public short fileType;
	/** the file format stores references as BIFF8 does (16-bit rows, column word with flags) */
	public boolean biff8 = true;
	public boolean isType3;
	public boolean needsPatch, noPadding, skipPatches;
	public boolean reportUnsupported, unsupportedFeature;
	public int flags;
	public int baseRow, baseCol;
	public int maxRow = 65535, maxCol = 255;
	public int minRowOffset = -65536, minColOffset = -256;

	// the reference decoded by readRef
	public int row1, col1, row2, col2;
	public boolean row1Rel, col1Rel, row2Rel, col2Rel;

	public TokenWriter()
	{
	}

	// --------------------------------------------------------------------------------- writing

	/** A row past the format's grid (a whole column) is written as its last row. */
	public int fitRow(int row)
	{
		return Math.min(row, maxRow);
	}

	/** A column past the format's grid (a whole row) is written as its last column. */
	public int fitCol(int col)
	{
		return Math.min(col, maxCol);
	}

	public void ensureCapacity(int room)
	{
		if (postfix == null)
			postfix = new byte[Math.max(1024, room)];
		else if (pos + room > postfix.length)
		{
			byte[] grown = new byte[Math.max(postfix.length * 2, pos + room)];
			System.arraycopy(postfix, 0, grown, 0, pos);
			postfix = grown;
		}
	}

	public void putByte(int b)
	{
		ensureCapacity(1);
		postfix[pos++] = (byte) b;
	}

	public void putToken(int token)
	{
		putByte(token);
	}

	/**
	 * An operand token: the byte holds its class (reference, value or array) in bits 5 and 6.
	 */
	public void putOperandToken(int token)
	{
		putByte(token);
	}

	public void putWord(int w)
	{
		ensureCapacity(2);
		postfix[pos++] = (byte) w;
		postfix[pos++] = (byte) (w >> 8);
	}

	public void putShort(int s)
	{
		putWord(s);
	}

	public void putDword(int d)
	{
		putWord(d);
		putWord(d >>> 16);
	}

	public void putDouble(double d)
	{
		long bits = Double.doubleToLongBits(d);
		putDword((int) bits);
		putDword((int) (bits >>> 32));
	}

	public void putZeros(int count)
	{
		ensureCapacity(count);
		for (int i = 0; i < count; i++)
			postfix[pos++] = 0;
	}

	public void putBytes(byte[] bytes, int length)
	{
		ensureCapacity(length);
		System.arraycopy(bytes, 0, postfix, pos, length);
		pos += length;
	}

	/**
	 * A string: its length (a word with wideLength, else a byte), an option byte (1 when the
	 * characters are stored as UTF-16) and the characters.
	 */
	public void putString(char[] chars, boolean wideLength)
	{
		int length = chars.length;
		if (wideLength)
			putWord(length);
		else
			putByte(length);
		boolean unicode = false;
		for (char ch : chars)
			if (ch > 0xff)
				unicode = true;
		if (biff8)
			putByte(unicode ? 1 : 0);
		for (char ch : chars)
		{
			if (unicode)
				putWord(ch);
			else
				putByte(ch);
		}
	}

	/**
	 * The engine's own tokens (above the file format's byte range) are written as a word.
	 */
	public void writeToken(short token)
	{
		putWord(token);
	}

	public void writeIndex(int index)
	{
		putDword(index);
	}

	/**
	 * The kind of a shared record (1 shared fields, 2 shared groupings, ...) in front of its data.
	 */
	public void putRecordKind(int kind)
	{
		putWord(kind);
	}

	/**
	 * Called after each token is written; next is the token that follows (null at the end).
	 */
	protected void finishToken(Token next)
	{
		if (next == null)
			needsPatch = false;
	}

	// --------------------------------------------------------------------------------- reading

	public void skip(int count)
	{
		pos += count;
	}

	public int peekByte(int offset)
	{
		return postfix[pos + offset] & 0xff;
	}

	public int peekWord(int offset)
	{
		return (postfix[pos + offset] & 0xff) | ((postfix[pos + offset + 1] & 0xff) << 8);
	}

	public short peekShort(int offset)
	{
		return (short) peekWord(offset);
	}

	public int readByte()
	{
		return postfix[pos++] & 0xff;
	}

	public int readWord()
	{
		int w = peekWord(0);
		pos += 2;
		return w;
	}

	public short readShort()
	{
		return (short) readWord();
	}

	public int readDword()
	{
		int low = readWord();
		return low | (readWord() << 16);
	}

	public double readDouble()
	{
		long low = readDword() & 0xffffffffL;
		long high = readDword() & 0xffffffffL;
		return Double.longBitsToDouble(low | (high << 32));
	}

	public short readToken()
	{
		return (short) readByte();
	}

	/**
	 * The function number of a function token (a word in BIFF8, a byte before).
	 */
	public int readFunctionIndex()
	{
		return biff8 ? readWord() : readByte();
	}

	/**
	 * Reads a string as putString writes it into buffer.
	 */
	public void readString(CharBuffer buffer, boolean wideLength)
	{
		int length = wideLength ? readWord() : readByte();
		boolean unicode = biff8 && (readByte() & 1) != 0;
		for (int i = 0; i < length; i++)
			buffer.append((char) (unicode ? readWord() : readByte()));
	}

	/**
	 * The token class bits removed: the base id of an operand token (0x20..0x3f), or the token.
	 */
	public short mapToken(short token)
	{
		if (token >= 0x20 && token < 0x80)
			return (short) ((token & 0x1f) | 0x20);
		return token;
	}

	/**
	 * The number of data bytes after the byte of a token with the given base id.
	 */
	public int tokenSize(short mappedId)
	{
		switch (mappedId)
		{
		case 0x01: // shared formula
		case 0x02: // table
			return 4;
		case 0x1c: // error
		case 0x1d: // logical
			return 1;
		case 0x1e: // integer
			return 2;
		case 0x1f: // number
			return 8;
		case 0x20: // array
			return 7;
		case 0x21: // function
			return biff8 ? 2 : 1;
		case 0x22: // function with argument count
			return biff8 ? 3 : 2;
		case 0x23: // name
			return biff8 ? 4 : 14;
		case 0x24: // reference
		case 0x2a: // deleted reference
		case 0x2c: // relative reference
			return biff8 ? 4 : 3;
		case 0x25: // area
		case 0x2b: // deleted area
		case 0x2d: // relative area
			return biff8 ? 8 : 6;
		case 0x26: // memory area
		case 0x27:
		case 0x28:
			return 6;
		case 0x29: // memory function
			return 2;
		case 0x39: // external name
			return biff8 ? 6 : 24;
		case 0x3a: // 3-d reference
		case 0x3c:
			return biff8 ? 6 : 17;
		case 0x3b: // 3-d area
		case 0x3d:
			return biff8 ? 10 : 20;
		default:
			return 0;
		}
	}

	/**
	 * Decodes the reference (area when isArea) at offset from the current position into row1..
	 * col2 and their relative flags, and returns its size in bytes. With relative (the shared
	 * formula forms), relative rows and columns are offsets from baseRow, baseCol.
	 */
	public int readRef(int offset, boolean isArea, boolean relative)
	{
		int at = pos + offset;
		if (biff8)
		{
			int r1 = word(at), r2, c1, c2;
			if (isArea)
			{
				r2 = word(at + 2);
				c1 = word(at + 4);
				c2 = word(at + 6);
			}
			else
			{
				r2 = r1;
				c1 = c2 = word(at + 2);
			}
			row1Rel = (c1 & 0x8000) != 0;
			col1Rel = (c1 & 0x4000) != 0;
			row2Rel = (c2 & 0x8000) != 0;
			col2Rel = (c2 & 0x4000) != 0;
			row1 = position(r1, row1Rel, relative, baseRow, true);
			row2 = position(r2, row2Rel, relative, baseRow, true);
			col1 = position(c1 & 0xff, col1Rel, relative, baseCol, false);
			col2 = position(c2 & 0xff, col2Rel, relative, baseCol, false);
			return isArea ? 8 : 4;
		}
		// earlier formats: the row word carries the flags, the column is a byte
		int r1 = word(at), r2, c1, c2;
		if (isArea)
		{
			r2 = word(at + 2);
			c1 = postfix[at + 4] & 0xff;
			c2 = postfix[at + 5] & 0xff;
		}
		else
		{
			r2 = r1;
			c1 = c2 = postfix[at + 2] & 0xff;
		}
		row1Rel = (r1 & 0x8000) != 0;
		col1Rel = (r1 & 0x4000) != 0;
		row2Rel = (r2 & 0x8000) != 0;
		col2Rel = (r2 & 0x4000) != 0;
		row1 = position(r1 & 0x3fff, row1Rel, relative, baseRow, true);
		row2 = position(r2 & 0x3fff, row2Rel, relative, baseRow, true);
		col1 = position(c1, col1Rel, relative, baseCol, false);
		col2 = position(c2, col2Rel, relative, baseCol, false);
		return isArea ? 6 : 3;
	}

	private int word(int at)
	{
		return (postfix[at] & 0xff) | ((postfix[at + 1] & 0xff) << 8);
	}

	/**
	 * A relative part is kept as its offset from the base cell: a shared form holds the signed
	 * offset itself, a cell formula the position the offset is taken from.
	 */
	private int position(int value, boolean isRelative, boolean sharedForm, int base, boolean row)
	{
		if (!isRelative)
			return value;
		// the engine keeps a relative part as its offset from the formula's cell
		if (sharedForm)
			return row ? (short) value : (byte) value;
		return value - base;
	}
}
