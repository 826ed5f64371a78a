package com.zalvorio.ClientServer.Interfaces;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;

import java.io.Serializable;

/**
 * Implemented by objects whose processing can be tracked through a ProcessRecord.
 */
public interface Monitorable extends Serializable 
{
	/**
	 * Type and id identify the monitored object, and equals must agree with them.
	 */
	public String getObjectType();
	public String getObjectId();
	public boolean equals(Object o);
	
	/**
	 * The process record is kept on the object, so it travels with it when serialized.
	 */
	public void	setProcessRecord(ProcessRecord procRec);
	public ProcessRecord getProcessRecord();
}
