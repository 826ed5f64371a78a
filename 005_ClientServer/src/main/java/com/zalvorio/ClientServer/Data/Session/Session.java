/*
 * Tracks one user's session: its number, its User, a usage count, timestamps, and lifecycle flags
 * for activity, logging, release, sweeping, TCP persistence and cloning. Two sessions are equal
 * when both their numbers and their users match, and User equality ignores case and surrounding
 * spaces. Sorting is by user first and session number second. The session also holds a per-session
 * SSO password: setSSOPassword replaces it with a fresh UUID whenever a non-empty token is
 * supplied, and validateSSOPassword checks a candidate against it. User.validate calls
 * validateSSOPassword as a fallback when the ordinary password does not match. XML conversion is
 * stubbed out and produces an empty string or false.
 */
package com.zalvorio.ClientServer.Data.Session;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.Date;

public class Session implements
Serializable,
XMLConvert,
Comparable {

	private static final long serialVersionUID = 50000L;
	private int sessionNo;
	private User user;
	private boolean isActive = true;
	private int usageCount = 0;
	/**
	 * Both timestamps are set when the object is built, so a new session's last activity equals
	 * its creation time until setLastActivity is called.
	 */
	private Date lastActivity = new java.util.Date();
	private Date dateCreated = new java.util.Date();
	/**
	 * Stays null until setDateRemoved is called.
	 */
	private java.util.Date dateRemoved = null;
	private boolean writtenToLog = false;
	private boolean releaseSession = false;
	private boolean deleteFromLog = false;
	private boolean sweep = true;
	private boolean tcpPersistent = true;
	private boolean cloned = false; // Is this a clone of another session?
	private String osName = "";
	private String ssoPassword = "";
	
	public Session( int sessionNo, User user )
	{
		this.sessionNo = sessionNo;
		this.user = user;
	}
	
	/*
	 * Sessions are equal if sessionNo's and User's are equal
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Session))
			return false;
		Session in = (Session)o;
		// The user check goes through User.equals, so sessions numbered 5 for "bob" and " BOB "
		// are equal; a null user on the argument throws NullPointerException.
		if (in.sessionNo == this.sessionNo
		&&	in.getUser().equals(getUser()))
			return true;
		return false;
	}

	/*
	 * Sessions are compared first on User, then on Session No
	 */
	@Override
	public int compareTo(Object o)
	{
		if (!(o instanceof Session))
			return -1;
		Session in = (Session)o;
		int i = this.getUser().compareTo(in.getUser());
		if (i != 0)
			return i;
		// Only reached when the users compare equal, e.g. the same user with session numbers 3 and
		// 7 gives a negative result.
		return new Integer(getSessionNo()).compareTo(new Integer(in.getSessionNo()));
	}

	public void incrementUsageCount()
	{
		usageCount++;
	}

	public void decrementUsageCount()
	{
		usageCount--;
		// The count is floored at zero, so decrementing from 0 leaves it at 0 rather than -1.
		if (usageCount < 0)
			usageCount = 0;
	}

	@Override
	public String toString()
	{
		// Requires a non-null user, otherwise NullPointerException.
		return new String(sessionNo + " " + user.getUserName());
	}

	public int getSessionNo() {
		return sessionNo;
	}

	public User getUser() {
		return user;
	}

	public boolean isActive() {
		return isActive;
	}

	public int getUsageCount() {
		return usageCount;
	}

	public Date getLastActivityDate() {
		return lastActivity;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public Date getDateRemoved() {
		return dateRemoved;
	}

	public boolean isWrittenToLog() {
		return writtenToLog;
	}

	public boolean getReleaseSession() {
		return releaseSession;
	}
	
	public boolean getDeleteFromLog() {
		return deleteFromLog;
	}

	public void setSessionNo(int sessionNo) {
		this.sessionNo = sessionNo;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setUsageCount( int usageCount )
	{
		this.usageCount = usageCount;
	}

	public void setLastActivity(Date lastActivity) {
		this.lastActivity = lastActivity;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateRemoved(Date dateRemoved) {
		this.dateRemoved = dateRemoved;
	}
	
	public void setReleaseSession(boolean releaseSession) {
		this.releaseSession = releaseSession;
	}

	public void setDeleteFromLog(boolean deleteFromLog) {
		this.deleteFromLog = deleteFromLog;
	}

	public void setIsWrittenToLog(boolean writtenToLog) {
		this.writtenToLog = writtenToLog;
	}

	/*
	 * XML serialization of a Session is not supported
	 */
	@Override
	public String toXML()
	{
		return "";
	}

	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}

	public boolean isSweep() {
		return sweep;
	}

	public void setSweep(boolean sweep) {
		this.sweep = sweep;
	}

	public boolean isTcpPersistent() {
		return tcpPersistent;
	}

	public void setTcpPersistent(boolean tcpPersistent) {
		this.tcpPersistent = tcpPersistent;
	}

	public boolean isCloned() {
		return cloned;
	}

	public void setCloned(boolean cloned) {
		this.cloned = cloned;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}
	
	public String getSSOPassword()
	{
		// Guards the getter so callers, including passwordsMatch, never receive null.
		if (ssoPassword == null)
			return "";
		return ssoPassword;
	}
	
	public void setSSOPassword(byte[] btoken)
	{
		// The token's content is never stored. A null or empty token clears the password, and any
		// other token produces a new UUID, so each call with a token invalidates the previous
		// value.
		if (btoken == null
		|| btoken.length == 0)
			ssoPassword = "";
		else
			ssoPassword = CommonUtilities.genUUID(); // Random SSO Password for life of Session.
	}
	
	public boolean validateSSOPassword(String password)
	{
		// Blank candidates are rejected before matching, so when no SSO password has been set (it
		// is "") no candidate can ever validate.
		if (password == null
		|| password.trim().length() == 0
		|| passwordsMatch(getSSOPassword(), password) == false)
			return false;
		return true;
	}

	private static boolean passwordsMatch(String a, String b)
	{
		// Lengths are XORed into diff, and the loop checks every character up to the shorter
		// length without stopping early. For "abc" against "abd", the last characters differ and
		// diff becomes 1, so the result is false. For "ab" against "abc", the lengths alone make
		// diff 1.
		int diff = a.length() ^ b.length();
		for (int i = 0; i < a.length() && i < b.length(); i++)
			diff |= a.charAt(i) ^ b.charAt(i);
		return diff == 0;
	}
}
