/*
 * Integer access levels from 0 to 7 that name the possible security settings, shared as constants.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin;

import java.io.Serializable;

public class SecurityConstants implements Serializable {

	private static final long serialVersionUID = 50000L;
	
	/**
	 * Zero is also what ObjectSecurity.getContextSecLevel returns for a missing context level.
	 */
	public static final int SECURITY_ACCESS_NONE = 0;	
	public static final int SECURITY_ACCESS_NO = 1;
	public static final int SECURITY_ACCESS_VIEW = 2;
	public static final int SECURITY_ACCESS_EXECUTE = 3;
	public static final int SECURITY_ACCESS_MODIFY = 4;
	public static final int SECURITY_ACCESS_ADD = 5;
	public static final int SECURITY_ACCESS_YES = 6;
	public static final int SECURITY_ACCESS_UNLIMITED = 7;
}
