/*
 * Represents a user account: an upper-cased name, a password with the time it was last changed, an
 * active flag, an integer major role, and a list of application areas the user may use. validate
 * is the main entry point. It checks the name, then the password (falling back to the session's
 * SSO password), then the active flag, and finally whether any requested area is allowed. update
 * copies another same-named user's data into this one, and clone builds on update but masks the
 * password. Equality and ordering use the trimmed name without regard to case, so "bob" and " BOB"
 * are the same user. The MAJOR_ROLE and APPLICATION constants give the int codes used for
 * majorRole and for area ids.
 */
package com.zalvorio.ClientServer.Data.Session;

import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class User implements 
Serializable, 
XMLConvert,
Comparable,
SecurityEntity {

	private static final long serialVersionUID = 50000L;
	public static final int MAJOR_ROLE_SYSTEM_ADMIN	 		= 0;
	public static final int MAJOR_ROLE_SECURITY_ADMIN 		= 1;
	public static final int MAJOR_ROLE_MODEL_ADMIN 			= 2;
	public static final int MAJOR_ROLE_PLANNER	 			= 3;
	public static final int MAJOR_ROLE_NOT_REQUIRED 		= 4;
	/**
	 * APPLICATION_NOT_REQUIRED (0) passed to validate grants access without any area check.
	 */
	public static final int APPLICATION_NOT_REQUIRED	 	= 0;
    public static final int APPLICATION_SYSTEM_ADMIN 		= 1;
    public static final int APPLICATION_SECURITY_ADMIN 		= 2;
    public static final int APPLICATION_MODEL_ADMIN 		= 3;
    public static final int APPLICATION_OPERATING_PLAN 		= 4;
    public static final int APPLICATION_REPORTING	 		= 5;
    public static final int APPLICATION_SALARY_PLAN 		= 6;
    public static final int APPLICATION_CAPITAL_PLAN 		= 7;
    public static final int APPLICATION_SCHEDULER 			= 8;
    public static final int APPLICATION_PROCESS_MONITOR		= 9;
    public static final int APPLICATION_PLAN_REQUEST		= 10;
	
	/**
	 * Changed only through setIsValidated; validate returns a result but never sets this flag.
	 */
	private boolean isValidated = false;
	private String userName;
	private String userLongName;
	private String password;
	private Date passwordLastUpdated;
	private String userEMail;
	private boolean isActive;
	private int majorRole;
	/**
	 * Entries are unique by appId as long as they are added through addAppArea.
	 */
	private Vector<AppArea> appAreas = new Vector<AppArea>(); 
	private boolean isUpdated = false;

	public User(
			String userName,
			String password,
			Date passwordLastUpdated,
			boolean isActive,
			int majorRole,
			String userLongName,
			String userEMail
			)
	{
		// Only this constructor upper-cases the name, and it throws NullPointerException on a null
		// name. getUserName normalizes on every read anyway.
		this.userName = userName.toUpperCase();
		this.password = password;
		this.passwordLastUpdated = passwordLastUpdated;
		this.isActive = isActive;
		this.majorRole = majorRole;
		this.userLongName = userLongName;
		this.userEMail = userEMail;
	}

	public User(String userName, String password)
	{
		this.userName = userName;
		this.userLongName = "";
		this.password = password;
		this.passwordLastUpdated = new Date();
		// A user built this way is inactive, so validate rejects it until setIsActive(true) is
		// called.
		this.isActive = false;
		this.majorRole = 100;
		this.userEMail = "";
	}

	public User()
	{
		this("","");
	}

	public void update(User user)
	{
		// A user with a different name is silently ignored. isValidated, isUpdated and userName
		// are never copied.
		if (!getUserName().equalsIgnoreCase(user.getUserName()))
			return;
		password = user.password;
		passwordLastUpdated = user.passwordLastUpdated;
		isActive = user.isActive;
		majorRole = user.majorRole;
		userLongName = user.userLongName;
		userEMail = user.userEMail;
		// The old areas are replaced by the other user's AppArea objects, which are shared rather
		// than copied.
		appAreas.removeAllElements();
		appAreas.addAll(user.getAppAreas());
	}
	
	@Override
	public User clone()
	{
		User user = new User(getUserName(), "");
		// update copies the real password first, and setPassword then overwrites it. setPassword
		// also stamps passwordLastUpdated with the current time, so the clone's date differs from
		// the source's.
		user.update(this);
		user.setPassword("<REMOVED>"); // Do NOT expose the 'real' password in the copy
		return user;
	}

	/*
	 * Users are equal if their user names are equal, ignoring case
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof User))
			return false;
		User in = (User)o;
		if (getUserName().trim().equalsIgnoreCase(in.getUserName().trim()))
			return true;
		return false;
	}

	/*
	 * Users are compared on UserName
	 */
	@Override
	public int compareTo(Object o)
	{
		if (!(o instanceof User))
			return -1;
		User in = (User)o;
		// Both names are upper-cased (getUserName already does this), so "alice" sorts before
		// "Bob".
		return this.getUserName().toUpperCase().compareTo(in.getUserName().toUpperCase());
	}

	public boolean validate(
			User in,
			Session session,
			int[] inAppAreas
			)
	{
		// Same as the four-argument form with password checking switched on.
		return validate ( in, session, inAppAreas, true );
	}
	
	public boolean validate(
			User in,
			Session session,
			int[] inAppAreas,
			boolean validatePwd // Option to skip password validation
			)
	{
		// The name is checked first, so a wrong name fails even when the password and areas would
		// pass.
		if (in.userName.trim().equalsIgnoreCase(userName.trim()) == false)
			return false;
		if ( validatePwd )
		{
			boolean pwdok = false;
			// Passwords are compared after getPassword trims them, so surrounding spaces are
			// ignored. The SSO fallback is tried only when the direct match fails and a session is
			// given.
			if (passwordsMatch(in.getPassword(), getPassword()))
				pwdok = true; // Valid
			else if (session != null)
			{   // BUT may be valid SSO
				if (session.validateSSOPassword(in.getPassword()))
					pwdok = true; // Valid SSO
			}
			if (!pwdok)
				return false;
		}
		// An inactive account fails even with correct credentials.
		if (!isActive)
			return false;
		// The first element that is APPLICATION_NOT_REQUIRED or an area the user holds grants
		// access. For {4, 5}, a user holding only 5 passes on the second element, while an empty
		// array returns false.
		for (int i=0; i<inAppAreas.length; i++)
		{
			if (inAppAreas[i] == APPLICATION_NOT_REQUIRED)
				return true;
			if (hasAppArea(inAppAreas[i]))
				return true;
		}
		return false;
	}

	private static boolean passwordsMatch(String a, String b)
	{
		// Works like Session.passwordsMatch: the length difference and every character pair up to
		// the shorter length feed diff, and there is no early exit.
		int diff = a.length() ^ b.length();
		for (int i = 0; i < a.length() && i < b.length(); i++)
			diff |= a.charAt(i) ^ b.charAt(i);
		return diff == 0;
	}

	public boolean hasAppArea(int appArea)
	{
		// The probe has a blank description because AppArea.equals compares only appId.
		AppArea aa = new AppArea(appArea, "");
		int i = appAreas.indexOf(aa);
		if (i < 0)
			return false;
		return true;
	}
	
	public void addAppArea(int appId, String appDescription)
	{
		AppArea aa = new AppArea(appId, appDescription);
		int i = appAreas.indexOf(aa);
		// A duplicate appId is ignored, so the first description added is kept.
		if (i >= 0)
			;// already exists!
		else
			appAreas.addElement(aa);
	}

	public void removeAppArea(int appId)
	{
		// Removes the first entry with a matching appId and does nothing if there is none.
		AppArea aa = new AppArea(appId, "");
		int i = appAreas.indexOf(aa);
		if (i < 0)
			;// not found
		else
			appAreas.removeElementAt(i);
	}

	/**
	 * Pairs an application id with a description, and equality uses the id alone.
	 */
	public static class AppArea
	implements Serializable
	{
		public int appId;
		public String appDescription;
		public AppArea(int appId, String appDescription)
		{
			this.appId = appId;
			this.appDescription = appDescription;
		}
		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof AppArea))
				return false;
			AppArea in = (AppArea)o;
			if (in.appId == appId)
				return true;
			return false;
		}
	}

	public boolean isValidated() {
		return isValidated;
	}

	public String getUserName() {
		// Trims and upper-cases on every read, so a name stored raw by the two-argument
		// constructor still compares in normal form.
		return userName.trim().toUpperCase();
	}

	@Override
	public String getId()
	{
		return getUserName();
	}
	
	@Override
	public boolean isRole()
	{
		return false;
	}
	
	public String getPassword() {
		// Never returns null; a missing password reads as "".
		if (password == null)
			return "";
		return password.trim();
	}

	public Date getPasswordLastUpdated() {
		return passwordLastUpdated;
	}

	public boolean isActive() {
		return isActive;
	}

	public int getMajorRole() {
		return majorRole;
	}

	/**
	 * Returns the live Vector, so changes made by callers alter this user's areas directly.
	 */
	public Vector<AppArea> getAppAreas() {
		return appAreas;
	}

	public String getUserLongName() {
		// Throws NullPointerException if the long name was set to null.
		return userLongName.trim();
	}

	public String getUserEMail() {
		return userEMail.trim();
	}

	public boolean isUpdated() {
		return isUpdated;
	}
	
	public void setIsValidated(boolean isValidated) {
		this.isValidated = isValidated;
	}

	public void setUserName(String userName) {
		// Throws NullPointerException on a null name.
		this.userName = userName.toUpperCase().trim();
	}

	public void setPassword(String password) {
		this.password = password;
		// Every password change also resets passwordLastUpdated to the current time.
		this.setPasswordLastUpdated(new Date());
	}

	public void setPasswordLastUpdated(Date passwordLastUpdated) {
		this.passwordLastUpdated = passwordLastUpdated;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setMajorRole(int majorRole) {
		this.majorRole = majorRole;
	}

	public void setUserLongName(String userLongName) {
		this.userLongName = userLongName;
	}

	public void setUserEMail(String userEMail) {
		this.userEMail = userEMail;
	}

	public void setIsUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	@Override
	public String toString()
	{
		// Prefers the long name and falls back to the raw stored user name.
		if (userLongName != null && userLongName.trim().length() != 0)
			return userLongName;
		return userName;
	}

	@Override
	public String toXML()
	{
		// XML conversion is not supported here: it always gives an empty string, and fromXML
		// always returns false.
		return "";
	}

	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}
}
