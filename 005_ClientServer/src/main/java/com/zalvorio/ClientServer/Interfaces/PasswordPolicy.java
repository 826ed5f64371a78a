package com.zalvorio.ClientServer.Interfaces;

import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;
import java.util.Properties;

/**************************************************************************************
 *
 * <PRE>
 * 
 * A PasswordPolicy contains the state information for each password policy option. 
 * 
 * The external password policy implementation either state that their passwords are external
 * or check the internal password policy and can add/update passwords.
 * 
 * </PRE>
 *
 *****************************************************************************************************/
public interface PasswordPolicy extends Serializable 
{
	/**
	 * Checks a candidate password against the internal policy only.
	 */
	public boolean passwordConformsToPolicy(String password);		// Check internal password policy	
	
	public String getPolicyDescription();							// Get's the password policy description
	
	public String getInitialPassword();								// Get's the initial password

	/**
	 * When true, authentication goes to authenticateExternal rather than to stored passwords.
	 */
	public boolean isExternalAuthentication();						// Whether externally managed authentication
	
	/**
	 * The password may come encoded or as hashed bytes, as the flags show; the name actually used
	 * for authentication is written into the supplied builder.
	 */
	public boolean authenticateExternal(String user,
			boolean passwordEncoded,
			String password,
			String domain, 
			byte bytesHashedPassword[],
			StringBuilder nameUsedToAuthenticate);					// Can the user be authenticated
	
	/**
	 * Says whether a new password may be added to the internal policy store.
	 */
	public boolean updatePassword();								// Add new password to internal password policy database
	
	public boolean canChangePassword();								// Can internal password policy change passwords
	
	public void changePasswordExternal(String user, 
			String password,
			String changePassword);									// Process the change of password
	
	/**
	 * Registers a user with the internal policy store.
	 */
	public void addUserExternal(final User tm1User);                // Add user to the internal password policy

	public void setProperties(Properties props);                    // Set the properties
	
	/**
	 * After a failed authentication, returns the exception raised, if any, so the caller can
	 * report it.
	 */
	public Exception getAuthenticationException();                  // Allow the password policy to return any exception raised
	
	/**
	 * Says whether authentication exceptions should be written to the log.
	 */
	public boolean logAuthenicationExceptions();
	
}
