/*
 * Holds an organization's name, description, year-end text and currency. The getters for name,
 * description and year end clean the stored value on the way out: null or empty comes back as a
 * single space, text longer than a fixed cap is cut to that cap, and the result is trimmed. The
 * setters store input unchanged, and currency, toStringArray and toString give the raw value.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class Organization implements Serializable, XMLConvert, ConvertStringArray{
	private static final long serialVersionUID = 50000;
	
	private String orgName;
	private String orgDescription;
	private String yearEnd;
	private String currency;
	
	public Organization( String orgName, String orgDescription, String yearEnd,
                       String currency ){
		this.orgName = orgName;
		this.orgDescription = orgDescription;
		this.yearEnd = yearEnd;
		this.currency = currency;
	}
	public String getOrgName(){
    // Example: a 90-character name yields its first 80 characters, trimmed, so the result may be
    // shorter than 80. A name of only blanks passes this test and trims to an empty string.
    if ( orgName == null || orgName.length() <= 0 ){
      return " ";
    } else if ( orgName.length() > 80 ){
      return orgName.substring( 0, 80 ).trim();
    }
    return orgName.trim();		
	}
	
	public void setOrgName( String orgName ){
		this.orgName = orgName;
	}
	
	public String getOrgDescription() {
    // Same rule as the name, with a 256-character cap.
    if ( orgDescription == null || orgDescription.length() <= 0 ){
      return " ";
    } else if ( orgDescription.length() > 256 ){
      return orgDescription.substring( 0, 256 ).trim();
    }
    return orgDescription.trim();   
	}



	public void setOrgDescription( String orgDescription ) {
		this.orgDescription = orgDescription;
	}

	public String getYearEnd() {
    // Same rule as the name, with a 20-character cap.
    if ( yearEnd == null || yearEnd.length() <= 0 ){
      return " ";
    } else if ( yearEnd.length() > 20 ){
      return yearEnd.substring( 0, 20 ).trim();
    }
    return yearEnd.trim();		
	}



	public void setYearEnd( String yearEnd ) {
		this.yearEnd = yearEnd;
	}


	public String toXML() {
		return "";
	}


	public boolean fromXML(String xml) {
		return false;
	}
  public String getCurrency() {
    return currency;
  }
  public void setCurrency( String currency ) {
    this.currency = currency;
  }  
  
  /**
   * Returns a string array with ONLY the ORG NAME
   */
  public String[] toStringArray(){
    String[] strings = new String[ 1 ];
    // Uses the raw field, not getOrgName, so a null or over-long name passes through as it is.
    strings[ 0 ] = orgName;   
    return strings;
  }	
  
  public String toString(){
    return orgName;
  }
}
