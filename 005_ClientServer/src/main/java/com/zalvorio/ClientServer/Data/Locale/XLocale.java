/*
 * Pairs a Locale with a description that serves as its display text. Equality checks language and
 * country only, so locales that differ only in variant are equal. Ordering uses each locale's
 * display name in the JVM's default locale, and an object of another type compares as 0.
 */
package com.zalvorio.ClientServer.Data.Locale;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Locale;

public class XLocale implements Serializable, XMLConvert, Comparable {
	private static final long serialVersionUID = 50000;
	// Variables
	private Locale locale;
	private String description;
	
	public XLocale(Locale locale, String description) {
		this.locale = locale;
		this.description = description;
	}

	public String toString() {
		return description;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof XLocale)) return false;
		XLocale in = (XLocale) o;
		if (in.getLocale().getCountry().equals(this.getLocale().getCountry()) &&
			in.getLocale().getLanguage().equals(this.getLocale().getLanguage())) {
			return true;
		}
		
		return false;
	}

	public Locale getLocale() {
		return locale;
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	@Override
	public String toXML() {
		return "";
	}
	
	public int compareTo(Object o) {
		if (!(o instanceof XLocale)) return 0;
		XLocale in = (XLocale) o;
		return getLocale().getDisplayName().compareTo(in.getLocale().getDisplayName());
	}
}
