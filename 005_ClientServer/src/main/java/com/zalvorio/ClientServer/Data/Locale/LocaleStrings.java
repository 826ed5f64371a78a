/*
 * Collects the strings of a single locale in a TreeMapSet and serves as LocaleInfo's per-locale
 * bucket. Equality compares only the locale, so LocaleInfo can find a bucket using a new, empty
 * instance.
 */
package com.zalvorio.ClientServer.Data.Locale;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleStrings implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000;
	// variables
	private Locale locale;
	private TreeMapSet<LocaleString> localeStrings = new TreeMapSet<LocaleString>();
	
	public LocaleStrings(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * Lists one key per stored string, in the iteration order of the set's values.
	 */
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		for (LocaleString ls : localeStrings.values()) {
			keys.add(ls.getKey());
		}
		return keys;
	}
	
	public TreeMapSet<LocaleString> getLocaleStrings() {
		return localeStrings;
	}
	public Locale getLocale() {
		return locale;
	}
	public void addLocaleString(LocaleString lc) {
		// Removing before adding makes lc the stored entry, rather than an earlier equal entry for
		// the same key and locale.
		localeStrings.remove(lc);
		localeStrings.add(lc);
	}

	public boolean equals(Object o) {
		if (!(o instanceof LocaleStrings)) return false;
		LocaleStrings in = (LocaleStrings) o;
		if (in.locale.equals(this.locale)) return true;
		return false;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}
}
