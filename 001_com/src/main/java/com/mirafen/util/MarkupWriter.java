/*
 * Writes markup attributes straight into the StringWriter given to the constructor, each as a
 * leading space, the name, an equals sign and a quoted value. The overloads that take a default
 * write nothing when the value equals that default, so callers can pass every attribute and only
 * the non-default ones reach the output. CalendarToString is static and separate, turning a
 * Calendar's fields into ISO 8601 style local date-time text.
 */
package com.mirafen.util;

import java.io.StringWriter;
import java.util.Calendar;

/**
 * This is a markup writer. It provides XML subset of functions. It is intended
 * to be use to write out text in a markup format.
 */
public class MarkupWriter {
	private StringWriter writer;
	private final CharBuffer buffer = new CharBuffer();

	public MarkupWriter(StringWriter miraFenWriter) {
		writer = miraFenWriter;
		root = new ElementInfo(null);
		append = false;
	}

	public final void write(String string) {
		writer.write(string);
	}

	public final void writeAttribute(
		String attribute,
		boolean value,
		boolean defaultValue) {
		if (value != defaultValue) {
			writeAttribute(attribute, value);
		}
	}

	public final void writeAttribute(String attribute, boolean value) {
		writer.write(" " + attribute + "=" + (value ? "\"1\" " : "\"0\""));
	}

	public final void writeAttribute(
		String attribute,
		String string,
		String defaultString) {
		// A null string is skipped even when the default is not null; any other value that differs
		// from the default is written, including an empty one.
		if (string != null && !string.equals(defaultString)) {
			writeAttribute(attribute, string);
		}
	}

	public final void writeAttribute(String attribute, String string) {
		writer.write(" " + attribute + "=\"" + string + "\"");
	}

	public final void writeAttribute(
		String attribute,
		int value,
		int defaultValue) {
		if (value != defaultValue) {
			writeAttribute(attribute, value);
		}
	}

	public final void writeAttribute(String attribute, int value) {
		writer.write(" " + attribute + "=\"" + value + "\"");
	}

	public static String CalendarToString(Calendar cal) {
		final CharBuffer buffer = new CharBuffer();

		final Calendar dayLightAwareCal = Calendar.getInstance();
		buffer.m_nLength = 0;

		// regular date wich happens to follow the ISO 8601 (e.g., '2001-10-26')
		buffer.append(cal.get(Calendar.YEAR));
		buffer.append("-");
		// Calendar months count from zero, so January (0) becomes "01".
		buffer.append(padNumber(cal.get(Calendar.MONTH) + 1, 2));
		buffer.append("-");
		buffer.append(padNumber(cal.get(Calendar.DAY_OF_MONTH), 2));

		// ISO 8601 standard also allows 1 character time zone 
		// specifier (eg '2001-10-26T21:32:52' plus a special 
		// UTC designator ("Z"));
		buffer.append("T");
		buffer.append(padNumber(cal.get(Calendar.HOUR_OF_DAY), 2));
		buffer.append(":");
		buffer.append(padNumber(cal.get(Calendar.MINUTE), 2));
		buffer.append(":");
		buffer.append(padNumber(cal.get(Calendar.SECOND), 2));

		return buffer.toString();
	}

	/**
	 * Left-pads the decimal form with zeros until it reaches noOfDigits characters; 7 with width 2
	 * gives "07", while 123 stays "123" because longer values are never cut.
	 */
	private static CharBuffer padNumber(int number, int noOfDigits) {
		final CharBuffer buffer = new CharBuffer();
		buffer.append(number);

		while (buffer.length() < noOfDigits) {
			buffer.insert("0", 0);
		}

		return buffer;
	}

	public final void writeAttribute(String name, CharBuffer str) {
		writer.write(" " + name + "=\"" + str.toString() + "\"");
	}

	private class ElementInfo {
		final ElementInfo parent;

		/**
		 * Each element records its enclosing element; the root is built with a null parent, which
		 * marks the top of the chain.
		 */
		ElementInfo(ElementInfo parent) {
			this.parent = parent;
		}
	}
	private boolean append;
	private ElementInfo root;
}
