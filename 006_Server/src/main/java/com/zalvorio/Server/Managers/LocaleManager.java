/*
 * Keeps an in-memory list of per-locale message groups loaded from the core data source and
 * answers lookups from it. loadLocaleInfo replaces the whole list, so lookups made before it see
 * nothing. updateLocaleString and deleteLocaleString change the list and the data source together
 * while holding the list's lock. A default server locale is kept alongside the list and falls back
 * to US English when null.
 */
package com.zalvorio.Server.Managers;

import com.zalvorio.ClientServer.Data.Locale.LocaleInfo;
import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.Data.Locale.LocaleStrings;
import com.zalvorio.ClientServer.Data.Locale.XLocale;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class LocaleManager {
	
	/**
	 * One LocaleStrings per locale; update and delete find a group by probing with a new
	 * LocaleStrings built from just the locale.
	 */
	private final Vector<LocaleStrings> localeStrings = new Vector<LocaleStrings>();
	private Locale defaultServerLocale = Locale.getDefault();	
	
	public LocaleManager() 
	{
	  if (defaultServerLocale == null) defaultServerLocale =  new Locale("en","US");
	}

	public void loadLocaleInfo(Application application, DBConnection connection) throws Exception
	{	    
	     localeStrings.clear();
	     localeStrings.addAll(application.getCoreDataSource().getSystemMessages(application,connection));	    
	}	
	
	public Locale getDefaultServerLocale() {
		return defaultServerLocale;
	}
	public void setDefaultServerLocale(Locale defaultServerLocale) 
	{
		this.defaultServerLocale = defaultServerLocale;
		// A null argument also falls back to US English, so the getter never returns null.
		if (getDefaultServerLocale() == null) this.defaultServerLocale = new Locale("en","US");
	}
	
	public Vector getAvailableLocales()
	{
		Vector v = new Vector();
		// Get the JDK's available locales
        Locale[] locales = DateFormat.getAvailableLocales();
        for (int l=0; l<locales.length; l++)
        {
        	// Skips language-only locales, whose country is empty, so every JDK entry names a
        	// country.
        	if ((locales[l].getCountry() != null) && (locales[l].getCountry().trim().length() != 0))
        	{
	        	XLocale xlocale = new XLocale(locales[l],locales[l].getDisplayName());
	        	v.addElement(xlocale);
        	}
        }
		// Also add any locales for which strings may have been setup
		Enumeration e = localeStrings.elements();
		while(e.hasMoreElements())
		{
			Locale locale = ((LocaleStrings)e.nextElement()).getLocale();
			XLocale xlocale = new XLocale(locale,locale.getDisplayName());			
			// Cached locales are added only when not already listed, which relies on XLocale
			// equality.
			if (v.indexOf(xlocale) < 0) v.addElement(xlocale);
		}
		// Finally, add US English if it is not there yet
		XLocale usXLocale = new XLocale(new Locale("en","US"),"English (United States)");
		// US English is always offered, and the list is sorted by XLocale's ordering.
		if (v.indexOf(usXLocale) < 0) v.addElement(usXLocale);		
		Collections.sort(v);
		return v;
	}
	
	public void updateLocaleString(Application application, DBConnection connection,  LocaleString ls) throws Exception
	{
	   synchronized (localeStrings)
	   {
		   LocaleStrings lss = new LocaleStrings(ls.getLocale());
		   int i = localeStrings.indexOf(lss);
		   if (i >= 0)
		   {
			   lss = localeStrings.elementAt(i);
		   }
		   else
		   {
			   // A locale seen for the first time gets a new, empty group before the string is
			   // added.
			   localeStrings.addElement(lss);
		   }
		   // Removing before adding replaces an equal string already in the group with the new
		   // one, instead of keeping both.
		   lss.getLocaleStrings().remove(ls);
		   lss.getLocaleStrings().add(ls);
		   application.getCoreDataSource().updateSystemMessage(application, connection, ls);
	   }
	}		
	
	public void deleteLocaleString(Application application, DBConnection connection, LocaleString ls) throws Exception
	{
	   synchronized (localeStrings)
	   {
		   LocaleStrings lss = new LocaleStrings(ls.getLocale());
		   int i = localeStrings.indexOf(lss);
		   if (i >= 0)
		   {
			   lss = localeStrings.elementAt(i);
		   }
		   else
		   {
		       // There is nothing to delete for an unknown locale, so the data source is not
		       // called.
		       return;
		   }
		   lss.getLocaleStrings().remove(ls);
		   application.getCoreDataSource().deleteSystemMessage(application, connection, ls);
	   }
	}	
	
	public LocaleInfo getLocaleStrings(Locale locale)
	{
		Locale usLocale = new Locale("en","US");
		Vector lStrings = new Vector();
		Enumeration e = localeStrings.elements();
		while(e.hasMoreElements())
		{
			LocaleStrings ls = (LocaleStrings)e.nextElement();
			// Gathers the groups for the requested locale and for US English; e.g. fr_FR yields
			// the fr_FR and en_US groups, while asking for en_US yields its group once.
			if ((ls.getLocale().equals(locale)) || (ls.getLocale().equals(usLocale)))
				lStrings.addElement(ls);
		}
		return new LocaleInfo(locale, lStrings);
	}
	
	public LocaleInfo getLocaleStrings()
	{
		return new LocaleInfo(defaultServerLocale, localeStrings);
	}	
	
	
	public String getLocaleString(String key, Locale locale)
	{ 
		// Looks the key up through a LocaleInfo built over the whole cached list.
		return new LocaleInfo(locale,localeStrings).getLocaleString(key);
	}


}
