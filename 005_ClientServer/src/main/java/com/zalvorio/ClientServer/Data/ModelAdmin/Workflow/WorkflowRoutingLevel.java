/*
 * Models one step of a routing: its number within the routing, a primary user, a comment, two
 * notification flags and its participants. Each participant points back to this level. Identity is
 * the owning routing plus the level number. Renumbering levels through the routing therefore also
 * changes which levels and participants compare equal.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class WorkflowRoutingLevel implements Serializable, XMLConvert, Comparable {

	private WorkflowRouting routing;
	private int levelNo = 0;
	private User primaryUser = new User("", "");
	private String comment = "";
	private boolean notifyByEMail = true;
	private boolean notifyByMessenger = true;
	private Vector<WorkflowRoutingLevelUser> participants = new Vector<WorkflowRoutingLevelUser>();
	
	public WorkflowRoutingLevel(WorkflowRouting routing, int levelNo) {
		this.routing = routing;
		setLevelNo(levelNo);
	}
	
	/**
	 * The new level keeps this level's number and shares the primary user reference. Participants
	 * are cloned against the new level, so their back-references follow the copy.
	 */
	public WorkflowRoutingLevel clone(WorkflowRouting newRouting) {
		WorkflowRoutingLevel lvl = new WorkflowRoutingLevel(newRouting, levelNo);
		lvl.setPrimaryUser(primaryUser);
		lvl.setComment(comment);
		lvl.setNotifyByEMail(notifyByEMail);
		lvl.setNotifyByMessenger(notifyByMessenger);
		for (WorkflowRoutingLevelUser lu : participants)
			lvl.getParticipants().add(lu.clone(lvl));
		return lvl;
	}
	
	public int compareTo(Object o) {
		if (!(o instanceof WorkflowRoutingLevel))
			return -1;
		WorkflowRoutingLevel in = (WorkflowRoutingLevel)o;
		// Routings are ordered first by id. Within one routing the difference of level numbers
		// decides, so level 3 against level 1 gives 2.
		int i = getRouting().compareTo(in.getRouting());
		if (i != 0)
			return i;
		return getLevelNo() - (in.getLevelNo());
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof WorkflowRoutingLevel))
			return false;
		WorkflowRoutingLevel in = (WorkflowRoutingLevel)o;
		// Routing equality ignores the case of the id, so levels from routings whose ids differ
		// only in case can be equal.
		if (getRouting().equals(in.getRouting()) 
		 && getLevelNo() == in.getLevelNo())
			return true;
		return false;
	}
	
	public String toString() { 
		// Reports only whether any participants exist, as the text Yes or No.
		if (participants.size() > 0)
			return "Yes";
		return "No";
	}
	
	public boolean fromXML(String xml) { return false; }
	public String toXML() { return ""; }

	public WorkflowRouting getRouting() { return routing; }
	
	public int getLevelNo() { return levelNo; }
	public void setLevelNo(int levelNo) { this.levelNo = levelNo; }
	
	public boolean isNotifyByEMail() { return notifyByEMail; }
	public void setNotifyByEMail(boolean notifyByEMail) { this.notifyByEMail = notifyByEMail; }

	public boolean isNotifyByMessenger() { return notifyByMessenger; }
	public void setNotifyByMessenger(boolean notifyByMessenger) { this.notifyByMessenger = notifyByMessenger; }

	public Vector<WorkflowRoutingLevelUser> getParticipants() { return participants; }
	public void setParticipants(Vector<WorkflowRoutingLevelUser> participants) { this.participants = participants; }
	
	public User getPrimaryUser() { return primaryUser; }
	public void setPrimaryUser(User primaryUser) { this.primaryUser = primaryUser; }

	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }

	/**
	 * The <code>serialVersionUID</code> of the class.
	 */
	private static final long serialVersionUID = 50000L;
}
