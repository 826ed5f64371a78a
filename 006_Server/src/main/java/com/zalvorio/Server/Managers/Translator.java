/*
 * Resolves message keys to text in one fixed locale through the application's locale manager, then
 * sends the text to the application's dispatch messages, falling back to standard output with the
 * untranslated key when no application or locale manager exists.
 */
package com.zalvorio.Server.Managers;

import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;

import java.util.Locale;

public class Translator implements MessageTranslator {

	private Application application;
	private Locale locale;
	
	public Translator(Application application, Locale locale) {
		this.application = application;
		this.locale = locale;
	}
	
	@Override 
	public String getLocalName(String Name) {
		// Without a locale manager the key itself is returned.
		if (application == null || application.getLocaleManager() == null)
			return Name;
		return application.getLocaleManager().getLocaleString(Name, locale);
	}
	
	public Locale getLocale() {
		return this.locale;
	}
	
	public Application getApplication() {
		return this.application;
	}
	
	/**
	 * Needs a non-null application; Msg checks this first.
	 */
	public void printMessage(String message) {
		application.appendDispatchMessage(message);
	}
	
	
	public void Msg(String message) {
		if (application != null && application.getLocaleManager() != null )
			printMessage(getLocalName(message));
		else
			System.out.println(message);
	}
}
