/*
 * Groups the translations of a single key across locales, holding at most one LocaleString per
 * locale as judged by LocaleString equality. Equality and ordering use the key alone.
 */
package com.zalvorio.ClientServer.Data.Locale;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

public class LocaleStringKey implements Serializable, Comparable, XMLConvert {
	private static final long serialVersionUID = 50000;
	private String key;
	private Vector<LocaleString> localeStrings = new Vector<LocaleString>();
	
	public LocaleStringKey(String key) {
		this.key = key;
	}

	/**
	 * Unlike LocaleStrings, a duplicate for a locale already present is ignored, so the first
	 * entry added is kept.
	 */
	public void addLocaleString(LocaleString ls) {
		if (localeStrings.indexOf(ls)<0) {
			localeStrings.addElement(ls);
		}
	}
	
	public void removeLocaleString(LocaleString ls) {
		int i = localeStrings.indexOf(ls);
		if (i<0) return;
		localeStrings.removeElementAt(i);
	}
	
	/**
	 * Probes with this object's key, so only strings whose key equals it can be found. Returns
	 * null when the locale has no such entry.
	 */
	public LocaleString getLocaleString(Locale locale) {
		LocaleString ls = new LocaleString(key, locale, "", "");
		int i = localeStrings.indexOf(ls);
		if (i<0) {
			return null;
		} else {
			return localeStrings.elementAt(i);
		}
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public Vector<LocaleString> getLocaleStrings() {
		return localeStrings;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocaleStringKey)) return false;
		LocaleStringKey in = (LocaleStringKey) o;
		return in.getKey().equals(this.getKey()); 
	}
	
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof LocaleStringKey)) return -1;
		LocaleStringKey in = (LocaleStringKey) o;
		return this.getKey().compareTo(in.getKey());
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	@Override
	public String toXML() {
		return "";
	}
	
}
