package com.zalvorio.Client.Managers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.CoreTransactions.LocaleTransactions;
import com.zalvorio.ClientServer.Data.Locale.LocaleInfo;
import com.zalvorio.ClientServer.Data.Locale.LocaleStrings;
import com.zalvorio.ClientServer.Data.Locale.XLocale;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds the user's locale and the translated strings that the server sends after login.
 * Before login (or for a key with no translation) a key translates to itself.
 */
public class LocaleManager {

	private Application application;
	private Locale locale;
	private LocaleInfo localeInfo;

	public LocaleManager(Application application, Locale locale) {
		this.application = application;
		this.locale = (locale == null) ? new Locale("en", "US") : locale;
		this.localeInfo = new LocaleInfo(this.locale, new Vector<LocaleStrings>());
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Switch to another locale; it is saved with the general preferences
	 */
	public void changeLocale(Locale locale) {
		this.locale = locale;
		localeInfo.setLocale(locale);
		application.getPreferencesManager().setLocale(locale);
	}

	/**
	 * Load the strings of the user's locale (and US English) from the connected server
	 */
	public void loadServerLocaleInfo() {
		LocaleInfo li = new LocaleTransactions(application).getLocaleInfo(application.getMainPipe());
		if (li == null) return;
		li.setLocale(locale);
		localeInfo = li;
	}

	public String getLocalString(String key) {
		return localeInfo.getLocaleString(key);
	}

	public List<String> getKeys() {
		return localeInfo.getKeys();
	}

	/**
	 * The locales with a country that the JDK knows, those with loaded strings and US English, sorted
	 */
	public Vector<XLocale> getAvailableLocales() {
		Vector<XLocale> v = new Vector<XLocale>();
		for (Locale l : DateFormat.getAvailableLocales()) {
			if (l.getCountry() != null && l.getCountry().trim().length() != 0) {
				XLocale xl = new XLocale(l, l.getDisplayName());
				if (!v.contains(xl)) v.addElement(xl);
			}
		}
		for (Object o : localeInfo.getLocaleStrings()) {
			Locale l = ((LocaleStrings) o).getLocale();
			XLocale xl = new XLocale(l, l.getDisplayName());
			if (!v.contains(xl)) v.addElement(xl);
		}
		XLocale us = new XLocale(new Locale("en", "US"), "English (United States)");
		if (!v.contains(us)) v.addElement(us);
		Collections.sort(v);
		return v;
	}

}
