/*
 * Holds one key's text for one locale: a plain translation and an optional terminology form that
 * takes precedence when displayed. Equality and ordering ignore both texts. A probe built with
 * empty texts therefore matches the stored entry for the same key and locale, as LocaleInfo and
 * LocaleStringKey use it.
 */
package com.zalvorio.ClientServer.Data.Locale;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Locale;

public class LocaleString implements Serializable, XMLConvert, Comparable {
	private static final long serialVersionUID = 50000;
	// variables
	private String key;
	private Locale locale;
	private String localString;
	private String localTerminology;
	
	// methods
	public LocaleString(String key, Locale locale, String localString, String localTerminology) {
		this.key = key;
		this.locale = locale;
		this.localString = localString;
		this.localTerminology = localTerminology;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof LocaleString)) return false;
		LocaleString in = (LocaleString) o;
		if (in.key.equals(this.key) && in.locale.equals(this.locale)) return true;
		return false;
	}
	
	/**
	 * Returns the first non-blank of terminology and translation, trimmed: terminology " " with
	 * translation " Open " gives "Open". When both are blank, the untrimmed key is returned.
	 */
	public String toString() {
		if (localTerminology.trim().length() > 0) {
			return localTerminology.trim();
		} else if (localString.trim().length() > 0) {
			return localString.trim();
		} else {
			return key;
		}
	}
	
	public String getKey() {
		return key;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getLocalString() {
		return localString;
	}

	public String getLocalTerminology() {
		return localTerminology;
	}

	public void setKey(String key) {
		this.key = key;
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setLocalString(String localString) {
		this.localString = localString;
	}

	public void setLocalTerminology(String localTerminology) {
		this.localTerminology = localTerminology;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	/**
	 * Orders by language, then country, both ignoring case, then by key in reverse. Comparing key
	 * "A" with key "B" in the same locale gives a positive result, so "B" sorts first. Any other
	 * type compares as -1.
	 */
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof LocaleString)) return -1;
		LocaleString in = (LocaleString) o;
		int i=0;
		i = getLocale().getLanguage().compareToIgnoreCase(in.getLocale().getLanguage());
		if (i != 0) return i;
		i = getLocale().getCountry().compareToIgnoreCase(in.getLocale().getCountry());
		if (i != 0) return i;
		
		return in.getKey().compareTo(getKey());
	}
	
}
