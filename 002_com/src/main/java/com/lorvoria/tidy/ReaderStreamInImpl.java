package com.lorvoria.tidy;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads characters from a Reader through a 1024-char buffer, keeps track of line and column, and
 * turns CR and CRLF into a single LF.
 */
public class ReaderStreamInImpl extends StreamIn {

	Reader reader;
	char[] buf = new char[1024];
	/**
	 * Chars pushed back by ungetChar are kept here and read back last-in, first-out.
	 */
	List pushedChars = new ArrayList(); // of type Integer
	int pushTop = -1;

	int side;

	int offset;

	int size;

	public ReaderStreamInImpl(Reader reader, int tabsize)
	{
		this.reader = reader;
		this.offset = 0;
		this.size = 0;
		this.side = 0;
		this.pushed = false;
		this.c = 0;
		this.tabs = 0;
		this.tabsize = tabsize;
		this.curline = 1;
		this.curcol = 1;
		this.encoding = -1;
		this.state = 0;
		this.endOfStream = false;
	}

	public boolean isEndOfStream() {
		return endOfStream;
	}

	// Ungetc()
	public void ungetChar(int c) {
		// Moves the column back by one whatever the character is, so a pushed-back newline or tab
		// leaves curline and curcol out of step.
		this.pushed = true;
		this.pushedChars.add(new Integer(c));
		this.curcol--;
	}

	// Next character input
	public int readChar() {
		// Pushed-back chars are served before the buffer and do not update line or column a second
		// time.
		if (this.pushed) {
			int i = ((Integer) this.pushedChars.remove(this.pushedChars.size() - 1)).intValue();
			this.pushed = this.pushedChars.size() > 0;
			return i;
		}

		/* Refill the buffer once it has been consumed */
		if (this.offset == this.size) {
			this.offset = 0;
			try {
				// A read of 0 chars makes offset == size again, so the next call reads once more.
				this.size = this.reader.read(this.buf);
			} catch (IOException e) {
				// An IOException is treated as end of stream and gives -1.
				this.endOfStream = true;
				e.printStackTrace();
				return -1;
			}
			if (this.size == -1) {
				this.size = 0;
				this.endOfStream = true;
				return -1;
			}
		}

		int c = this.buf[this.offset++];

		if (c == '\n') {
			this.curcol = 1;
			this.curline++;
		} else if (c == '\t') {
			// Moves to the next tab stop: with tabsize 4 and curcol 2 it becomes 2 + (4 - 2) = 4.
			this.curcol += this.tabsize - (this.curcol % this.tabsize);
		}

		/* Filter DOS standard EOL to Unix standard.     */
		/* Subsequent lexer is presented with a single   */
		/* new line character as End of Line indicator.  */

		if (c == '\r') {
			// A lone CR becomes LF and the char after it is pushed back; at end of stream that
			// pushed char is -1.
			c = readChar();
			if (c != '\n') {
				this.ungetChar(c);
				c = '\n';
			}
		}
		return c;
	}
}
