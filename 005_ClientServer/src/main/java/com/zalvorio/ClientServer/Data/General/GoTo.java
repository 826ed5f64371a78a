package com.zalvorio.ClientServer.Data.General;

import java.io.Serializable;

/**
 * A link that a message can carry: the name of the client class that opens the target, and the
 * tool tip shown on its button.
 */
public class GoTo implements Serializable {

	private static final long serialVersionUID = 50000L;

	private String goToClass = "";
	private String toolTip = "";

	public String getGoToClass() {
		return goToClass;
	}

	public void setGoToClass(String goToClass) {
		this.goToClass = goToClass;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
}
