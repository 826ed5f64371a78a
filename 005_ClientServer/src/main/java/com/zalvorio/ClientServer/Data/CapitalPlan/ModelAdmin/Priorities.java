package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The capital plan's priorities, in sequence order.
 */
public class Priorities implements Serializable {
	private static final long serialVersionUID = 50000L;

	private List<Priority> priorities = new ArrayList<Priority>();
	private boolean changed = false;

	public List<Priority> getPriorities() {
		return priorities;
	}

	public void setPriorities(List<Priority> priorities) {
		this.priorities = priorities;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
