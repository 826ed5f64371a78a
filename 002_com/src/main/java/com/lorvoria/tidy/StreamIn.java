/*
 * Abstract character source holding line, column and tab state; subclasses supply reading,
 * push-back and the end-of-stream check.
 */
package com.lorvoria.tidy;

public abstract class StreamIn {

	public int curcol;
	public int curline;
	public int c;
	public int tabs;
	public int tabsize;

	public int encoding;

	public Object lexer;
	public int state;
	public boolean pushed;
	public boolean endOfStream;

	public abstract int readChar();

	public abstract void ungetChar(int c);

	public abstract boolean isEndOfStream();
}
