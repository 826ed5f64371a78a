/*
 * Password policy that checks a password against configurable minimum counts of length and of
 * upper-case, lower-case, numeric and other characters. It also builds an initial password that
 * meets those minimums. setProperties overwrites the limits from a Properties object, so later
 * checks and generated passwords follow whatever was loaded last. The external-authentication
 * hooks of the interface return false or do nothing, so this policy relies only on its own rules.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.PasswordPolicy;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.Properties;

public class DefaultPasswordPolicy implements PasswordPolicy {
	
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Defaults allow any password of three or more non-blank characters, because each
	 * character-class minimum starts at zero.
	 */
	private int minLength = 3;
	private int minUpper = 0;
	private int minLower = 0;
	private int minNumeric = 0;
	private int minSpecial = 0;
	
	/**
	 * The description is not derived from the limits; it changes only when a "description"
	 * property is supplied.
	 */
	private String description = "Password must be at least 3 characters";
	
	@Override
	public boolean passwordConformsToPolicy(String password) {

		// Length is measured after trimming, so "  ab  " has length 2 and fails the default
		// minimum of 3; null also fails.
		if (password == null || password.trim().length() < minLength) {
			
			return false;
		} else {
			
			int noUpper = 0;
			int noLower = 0;
			int noNumeric = 0;
			int noSpecial = 0;
			
			// The loop runs for the trimmed length but reads characters from the untrimmed string
			// by index.
			for (int i = 0; i <= password.trim().length() - 1; i++) {
				
				if (Character.isLowerCase(password.charAt(i))) {
					
					noLower++;
				} else {
					
					if (Character.isUpperCase(password.charAt(i))) {
						
						noUpper++;
					} else {
						
						if (Character.isDigit(password.charAt(i))) {
							
							noNumeric++;
						} else {
							
							// Any character that is not lower-case, upper-case or a digit counts
							// as special, including an inner space or punctuation.
							noSpecial++;
						}
					}
				}
			}

			// Each class minimum is checked separately, and the first shortfall rejects the
			// password.
			if (noUpper < this.minUpper) {
				
				return false;
			}
			
			if (noLower < this.minLower) {
				
				return false;
			}
			
			if (noNumeric < this.minNumeric) {
				
				return false;
			}
			
			if (noSpecial < this.minSpecial) {
				
				return false;
			}
			
			return true;
		}
	}

	@Override
	public String getPolicyDescription() {
		
		return this.description;
	}
	
	@Override
	public String getInitialPassword() {
		
		// Appends runs of "U", "l", "0" and "@" for each positive class minimum, then pads with
		// "x" up to minLength.
		StringBuilder initPassword = new StringBuilder();
		
		if (this.minUpper > 0) {
			
			initPassword.append(CommonUtilities.repeat("U", this.minUpper));
		}

		if (this.minLower > 0) {
			
			initPassword.append(CommonUtilities.repeat("l", this.minLower));
		}

		if (this.minNumeric > 0) {
			
			initPassword.append(CommonUtilities.repeat("0", this.minNumeric));
		}

		if (this.minSpecial > 0) {
			
			initPassword.append(CommonUtilities.repeat("@", this.minSpecial));
		}
		
		// For example, if the class runs total 4 characters and minLength is 8, extra is 4 and
		// four "x" are added; when the runs already reach minLength, extra is zero or negative and
		// nothing is added.
		int extra = this.minLength - initPassword.length();
		
		if (extra > 0) {
			
			initPassword.append(CommonUtilities.repeat("x", extra));
		}
		
		return initPassword.toString();
	}

	/**
	 * This policy reports no external authentication; the external methods below return false or
	 * do nothing, and canChangePassword allows changes.
	 */
	@Override
	public boolean isExternalAuthentication() {
		
		return false;
	}

	@Override
	public boolean authenticateExternal(String ssoServiceName,
			boolean useSSOServiceTicket, String userId, String password,
			byte[] ssoServiceTicket, StringBuilder messages) {
		
		return false;
	}

	@Override
	public boolean canChangePassword() {
		
		return true;
	}
	
	@Override
	public void changePasswordExternal(String userId, String oldpassword,
			String newpassword) {

	}

	@Override
	public void addUserExternal(User user) {

	}

	@Override
	public void setProperties(Properties properties) {
		
		if (properties == null) {
			
			return;
		}
		
		// Keys are matched case-sensitively, so "MinLength" is ignored; keys that are not listed
		// leave their current value in place.
		for (Object key : properties.keySet()) {
			
			if (key.equals("minlength")) {
				
				// minLength is clamped to 1..30, while the class minimums may go down to 0.
				this.minLength = this.toInteger(properties, key.toString(), 1, 30);
			}

			if (key.equals("minupper")) {
				
				this.minUpper = this.toInteger(properties, key.toString(), 0, 30);
			}

			if (key.equals("minlower")) {
				
				this.minLower = this.toInteger(properties, key.toString(), 0, 30);
			}

			if (key.equals("minnumeric")) {
				
				this.minNumeric = this.toInteger(properties, key.toString(), 0, 30);
			}

			if (key.equals("minspecial")) {
				
				this.minSpecial = this.toInteger(properties, key.toString(), 0, 30);
			}

			if (key.equals("description")) {
				
				// The description is stored exactly as given, with no check against the numeric
				// limits.
				this.description = properties.getProperty(key.toString());
			}
		}
	}
	
	private int toInteger(Properties properties, String key, int min, int max) {
		
		try {
			
			// A missing key falls back to the lower bound, and values are clamped: "45" with
			// bounds 0..30 gives 30, and "-2" with bounds 1..30 gives 1.
			String val = properties.getProperty(key, String.valueOf(min));
			
			int i = Integer.parseInt(val);
			
			if (i < min) {
				
				return min;
			} else {
				
				if (i > max) {
					
					return max;
				} else {
					
					return i;
				}
			}
			
		} catch (Exception ex) {
			
			// Any parse failure, such as "abc", also yields the lower bound rather than keeping
			// the previous value.
			return min;
		}
	}

	@Override
	public Exception getAuthenticationException() 
	{
		return null;
	}
	
	@Override
	public boolean logAuthenicationExceptions() 
	{
		return false;
	}

	@Override
	public boolean updatePassword() 
	{
		return false;
	}
}
