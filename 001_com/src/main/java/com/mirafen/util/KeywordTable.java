/*
 * Base for keyword-to-integer tables: subclasses decide case sensitivity and the invalid value.
 * addKeyword stores uppercase keys when case is ignored.
 */
package com.mirafen.util;

import java.util.Hashtable;

public abstract class KeywordTable
{
	private final Hashtable keywords;
	
	public KeywordTable() {
		this.keywords = new Hashtable();
	}
	
	public abstract boolean isCaseSensitive();
	
	public abstract int invalidValue();
	
	protected final void addKeyword(final String s, final int n) {
		// Empty keywords and the invalid value throw IllegalArgumentException; a repeated key
		// replaces the earlier value.
		if (s.length() == 0 || n == this.invalidValue()) {
			throw new IllegalArgumentException();
		}
		this.keywords.put(this.isCaseSensitive() ? s : s.toUpperCase(), new Integer(n));
	}
}
