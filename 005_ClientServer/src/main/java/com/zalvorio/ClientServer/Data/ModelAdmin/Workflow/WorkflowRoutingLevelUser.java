/*
 * Links a user to one routing level as a participant, with an editing permission, two notification
 * flags and a comment. Identity is the level plus the user, and ordering follows the level first,
 * then the user. Both clone forms copy the flags and comment. One keeps the same level, and the
 * other attaches the copy to a given level.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class WorkflowRoutingLevelUser implements Serializable, XMLConvert, Comparable {

	private WorkflowRoutingLevel level;
	private User user = new User("", "");
	private boolean allowEditing = true;
	private boolean notifyByEMail = true;
	private boolean notifyByMessenger = true;
	private String comment = "";
	
	public WorkflowRoutingLevelUser(WorkflowRoutingLevel level, User user) {
		this.level = level;
		setUser(user);
	}
	
	public WorkflowRoutingLevelUser clone() {
		// The copy keeps the same level and user references, so it equals this participant.
		WorkflowRoutingLevelUser lu = new WorkflowRoutingLevelUser(level, user);
		lu.setAllowEditing(isAllowEditing());
		lu.setComment(getComment());
		lu.setNotifyByEMail(isNotifyByEMail());
		lu.setNotifyByMessenger(isNotifyByMessenger());
		return lu;
	}
	
	public WorkflowRoutingLevelUser clone(WorkflowRoutingLevel newLevel) {
		// WorkflowRoutingLevel.clone calls this so that each copied participant belongs to the new
		// level. The user object is still shared.
		WorkflowRoutingLevelUser lu = new WorkflowRoutingLevelUser(newLevel, user);
		lu.setAllowEditing(isAllowEditing());
		lu.setComment(getComment());
		lu.setNotifyByEMail(isNotifyByEMail());
		lu.setNotifyByMessenger(isNotifyByMessenger());
		return lu;
	}
	
	public int compareTo(Object o) {
		if (!(o instanceof WorkflowRoutingLevelUser))
			return -1;
		WorkflowRoutingLevelUser in = (WorkflowRoutingLevelUser)o;
		// Level comparison itself looks at routing ids and then level numbers, so participants
		// sort by routing, then level, then user.
		int i = getLevel().compareTo(in.getLevel());
		if (i != 0)
			return i;
		return getUser().compareTo(in.getUser());
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof WorkflowRoutingLevelUser))
			return false;
		WorkflowRoutingLevelUser in = (WorkflowRoutingLevelUser)o;
		// The same user twice on one level counts as equal by this test, even with different flags
		// or comments.
		if (getLevel().equals(in.getLevel()) 
		 && getUser().equals(in.getUser()))
			return true;
		return false;
	}

	public String toString() { return getUser().toString(); }
	
	public boolean fromXML(String xml) { return false; }
	public String toXML() { return ""; }
	
	public WorkflowRoutingLevel getLevel() { return level; }
	
	public User getUser() { return user; }
	
	public boolean isAllowEditing() { return allowEditing; }
	public void setAllowEditing(boolean allowEditing) { this.allowEditing = allowEditing; }

	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }

	public boolean isNotifyByEMail() { return notifyByEMail; }
	public void setNotifyByEMail(boolean notifyByEMail) { this.notifyByEMail = notifyByEMail; }

	public boolean isNotifyByMessenger() { return notifyByMessenger; }
	public void setNotifyByMessenger(boolean notifyByMessenger) { this.notifyByMessenger = notifyByMessenger; }

	public void setUser(User user)
	{
		this.user = user;
	}

	/**
	 * The <code>serialVersionUID</code> of the class.
	 */
	private static final long serialVersionUID = 50000L;	
}
