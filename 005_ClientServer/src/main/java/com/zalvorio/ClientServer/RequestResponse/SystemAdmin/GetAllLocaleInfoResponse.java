/*
 * Returns locale data in one serializable reply: a LocaleInfo and a raw Vector of available
 * locales, both given to the constructor and read through getters, plus lock details held in
 * lockedBy and isLocked. The lock fields start as an empty string and false and change only
 * through their setters.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locale.LocaleInfo;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetAllLocaleInfoResponse implements Response, Serializable {
	
    private static final long serialVersionUID = 50000L;
	
	private LocaleInfo localeInfo;
	private Vector availableLocales;
	private String lockedBy = "";
	private boolean isLocked = false;

	
	public GetAllLocaleInfoResponse(LocaleInfo localeInfo, Vector localeDescriptions){
		this.localeInfo = localeInfo;
		// The constructor's localeDescriptions argument becomes availableLocales; the Vector is
		// kept by reference, not copied.
		this.availableLocales = localeDescriptions;
	}

	
	public LocaleInfo getLocaleInfo(){
		return this.localeInfo;
	}
	
	
	public Vector getAvailableLocales(){
		return this.availableLocales;
	}
	
	
	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean isError() {
		return false;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}


	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	
	public String getLockedBy() {
		return lockedBy;
	}



	public boolean isLocked() {
		return isLocked;
	}



	@Override
	public String getIdentifier() {
		return "GetAllLocaleInfoResponse";
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xmlString) {
		return false;
	}

}
