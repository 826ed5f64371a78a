/*
 * Holds translated strings grouped into one LocaleStrings bucket per locale and resolves keys
 * against a chosen default locale. Lookups find a bucket by probing the vector with a new
 * LocaleStrings for that locale. This works because LocaleStrings equality compares only the
 * locale. When the default locale lacks a bucket or an entry, lookups fall back to US English.
 */
package com.zalvorio.ClientServer.Data.Locale;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class LocaleInfo implements Serializable, XMLConvert  {
	private static final long serialVersionUID = 50000;
	// variables
	private Vector<LocaleStrings> localeStrings;
	private Locale defaultLocale;
	// methods
	public LocaleInfo(Locale defaultLocale, Vector<LocaleStrings> localeStrings) {
		this.localeStrings = localeStrings;
		this.defaultLocale = defaultLocale;
	}
	
	public LocaleInfo() {
		defaultLocale = Locale.getDefault();
		localeStrings = new Vector<LocaleStrings>();
	}

	public void setLocale(Locale locale) {
		defaultLocale = locale;
	}
	
	/**
	 * Returns the keys of the default locale's bucket if it exists, else those of the en_US
	 * bucket, else an empty list. An existing but empty bucket yields an empty list without
	 * falling back.
	 */
	public List<String> getKeys() {
		Locale lookupLocale = defaultLocale;
		int i = localeStrings.indexOf(new LocaleStrings(defaultLocale));
		if (i>=0) {
			LocaleStrings ls = localeStrings.elementAt(i);
			return ls.getKeys();
		} else {
			Locale usLocale = new Locale("en","US");
			i = localeStrings.indexOf(new LocaleStrings(usLocale));
			if (i>=0) {
				LocaleStrings ls = localeStrings.elementAt(i);
				return ls.getKeys();
			} else {
				return new ArrayList<String>();
			}
		}
	}

	/**
	 * Tabs and newlines in the lookup key become spaces and the key is trimmed, so "Save<tab>File
	 * " is looked up as "Save File". Every fallback, however, returns ikey exactly as passed. A
	 * found entry's text, chosen by LocaleString.toString, has each '^' turned into a newline
	 * before trimming.
	 */
	public String getLocaleString(String ikey) {
		String key = ikey.replace('\t',' ').replace('\n',' ').trim();
		Locale lookupLocale = defaultLocale;
		int i = localeStrings.indexOf(new LocaleStrings(defaultLocale)); 
		if (i>=0) {
			LocaleStrings ls = localeStrings.elementAt(i);
			LocaleString lookup = new LocaleString(key, lookupLocale, "", "");
			LocaleString localeString = ls.getLocaleStrings().get(lookup);
			if (localeString != null) {
				return localeString.toString().replace('^','\n').trim();
			}
		}
		
		// Always fall back to US English
		Locale usLocale = new Locale("en", "US");
		// When en_US is already the default, its bucket was just searched, so the second lookup is
		// skipped and the raw key returned.
		if (usLocale.equals(lookupLocale)) {
			return ikey;
		}

		i = localeStrings.indexOf(new LocaleStrings(usLocale)); 
		if (i>=0) {
			LocaleStrings ls = localeStrings.elementAt(i);
			LocaleString lookup = new LocaleString(key, usLocale, "", "");
			LocaleString localeString = ls.getLocaleStrings().get(lookup);
			if (localeString != null) {
				return localeString.toString().replace('^','\n').trim();
			}
		}
		return ikey;
	}
	
	/**
	 * Finds or creates the bucket for locale and files ls there. Placement follows the locale
	 * argument, not ls.getLocale(), so the two can differ.
	 */
	public void addLocaleString(Locale locale, LocaleString ls) {
		LocaleStrings lss = new LocaleStrings(locale);
		int i = localeStrings.indexOf(lss);
		if (i<0) {
			localeStrings.addElement(lss);
		} else {
			lss = localeStrings.elementAt(i);
		}
		
		lss.addLocaleString(ls);
	}
	
	public Vector getLocaleStrings() {
		return localeStrings;
	}
	
	/**
	 * Copies every entry of mergeLi into the bucket for its locale through addLocaleString,
	 * creating buckets for locales this object lacks.
	 */
	public void mergeLocaleStrings(LocaleInfo mergeLi) {
		Enumeration e = mergeLi.getLocaleStrings().elements();
		while (e.hasMoreElements()) {
			LocaleStrings lss =(LocaleStrings) e.nextElement();
			for (LocaleString ls : lss.getLocaleStrings().values()) {
				addLocaleString(lss.getLocale(), ls);
			}
		}
	}

	/**
	 * Empties the vector in place, so a vector shared through the constructor or getLocaleStrings
	 * is emptied too.
	 */
	public void init() {
		localeStrings.removeAllElements();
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
