/*
 * Wraps a model Version with salary plan settings: a description, a default flag, lock flags for
 * planners, HR administrators and model administrators, the years tied to this version, and a
 * changed flag. Equality, ordering and toString all defer to the wrapped Version, so two wrappers
 * of the same version count as equal whatever their settings. The versionYears Vector is created
 * with the object and handed out directly, so callers fill it through getVersionYears.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class SalaryPlanVersion implements Serializable, XMLConvert, Comparable{
	private static final long serialVersionUID = 50000;
	
	private Version version;
	private String versionDescription = "";
	private boolean isDefault = false;
	private boolean lockPlanners = false;
	private boolean lockHRAdministrators = false;
	private boolean lockModelAdministrators = false;
	private Vector<VersionYear> versionYears = new Vector<VersionYear>();
	
	private boolean changed = false;
	
	public SalaryPlanVersion( Version version ){
		this.version = version;
	}

	public Version getVersion(){
		return version;
	}

	public String getVersionDescription(){
	  // Example: null or "   " gives "", where Organization would give a space; a 300-character
	  // description yields its first 256 characters, trimmed. The emptiness test trims first, but
	  // the cap counts untrimmed characters.
	  if ( versionDescription == null || versionDescription.trim().length() <= 0 ){
	    return "";
	  } else if ( versionDescription.length() > 256 ){
	    // Calling toString on a String returns the same string, so only substring and trim shape
	    // the result.
	    return versionDescription.substring( 0, 256 ).toString().trim();
	  }
	  return versionDescription.toString().trim();
	}
	
	public boolean equals( Object o ) {
		if ( !( o instanceof SalaryPlanVersion ) ){
			return false;
		}
		SalaryPlanVersion in = (SalaryPlanVersion) o;
		
		return in.getVersion().equals( this.getVersion() );
	}
	
	public int compareTo( Object o ) {
		if ( !( o instanceof SalaryPlanVersion ) ){
			// A non-version argument gives -1.
			return -1;
		}
		SalaryPlanVersion in = (SalaryPlanVersion) o;
		
		return this.getVersion().compareTo( in.getVersion() );
	}
	
	public String toString(){
		// Throws NullPointerException if the wrapped version is null.
		return getVersion().getVersionId();
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isLockPlanners() {
		return lockPlanners;
	}

	public boolean isLockHRAdministrators() {
		return lockHRAdministrators;
	}

	public boolean isLockModelAdministrators() {
		return lockModelAdministrators;
	}

	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setLockPlanners(boolean lockPlanners) {
		this.lockPlanners = lockPlanners;
	}

	public void setLockHRAdministrators(boolean lockHRAdministrators) {
		this.lockHRAdministrators = lockHRAdministrators;
	}

	public void setLockModelAdministrators(boolean lockModelAdministrators) {
		this.lockModelAdministrators = lockModelAdministrators;
	}

	public Vector<VersionYear> getVersionYears() {
		return versionYears;
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}


	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
}
