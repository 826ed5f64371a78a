/*
 * A ChangeEvent that also carries one of four change-type codes: ADD, REMOVE, UPDATE or SORT.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent;

import javax.swing.event.ChangeEvent;

public class OperationChangeEvent extends ChangeEvent {

	public static final int ADD = 0;
	public static final int REMOVE = 1;
	public static final int UPDATE = 2;
	public static final int SORT = 3;
	
	private int changeType;

	public OperationChangeEvent(int changeType, Object source) {
		super(source);		
		this.changeType = changeType;
	}
	
	public int getChangeType() {
		return (changeType);
	}
}
