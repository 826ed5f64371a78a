/*
 * Carries the reply to a session request: session number, timeout in minutes, user roles, the User
 * and the Session, held in public fields set by the constructor. A network compression level, a
 * password policy and a single-sign-on password are private and set afterwards through setters.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.Data.SecurityAdmin.DefaultPasswordPolicy;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.PasswordPolicy;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetSessionResponse implements Response,Serializable {
    
    private static final long serialVersionUID=50000l;

    public Session session;
    public Object userRoles;
    public int timeoutMins;
    public int sessionNo;
    public User user;
	/**
	 * Stays -1 until setNetworkCompressionLevel is called.
	 */
	private int networkCompressionLevel=-1;
	/**
	 * Each instance starts with its own DefaultPasswordPolicy, so getPasswordPolicy returns null
	 * only after null is set explicitly.
	 */
	private PasswordPolicy passwordPolicy=new DefaultPasswordPolicy();
	private String ssoPassword;
	
    public GetSessionResponse(int sessionNo,
                              int timeoutMins,
                              Object userRoles,
                              User user,
                              Session session) {
        this.sessionNo=sessionNo;
        this.timeoutMins=timeoutMins;
        this.userRoles=userRoles;
        this.user=user;
        this.session=session;
    }

    public String toString() {
        // Joins the number and the user's text with one space; for example, sessionNo 12 and a
        // user printing as "x" give "12 x". A null user throws NullPointerException here.
        return (new Integer(this.sessionNo)).toString()+
            " "+user.toString();
    }
    
    public boolean isError() {
        return false;
    }
    
    public String getIdentifier() {
        return "GetSessionResponse";
    }
    
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}

	public int getNetworkCompressionLevel() {
		return networkCompressionLevel;
	}

	public void setNetworkCompressionLevel(int networkCompressionLevel) {
		this.networkCompressionLevel=networkCompressionLevel;
	}

	public PasswordPolicy getPasswordPolicy() {
		return passwordPolicy;
	}

	public void setPasswordPolicy(PasswordPolicy passwordPolicy) {
		this.passwordPolicy=passwordPolicy;
	}

	public String getSSOPassword() {
		// A null password is replaced by an empty string and stored, so this getter never returns
		// null and changes the field on its first call.
		if (ssoPassword==null) ssoPassword="";
		return ssoPassword;
	}

	public void setSSOPassword(String ssoPassword) {
		this.ssoPassword=ssoPassword;
	}
}
