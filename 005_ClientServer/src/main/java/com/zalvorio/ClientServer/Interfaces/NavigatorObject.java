package com.zalvorio.ClientServer.Interfaces;

/**
 * 
 * This interface declaration allows the management of new object types within
 * TM1 Server and TM1 Builder.  It will control interaction between these and the 
 * <code>{@link com.zalvorio.Server.Common.Helpers.ObjectCache}</code>
 *
 */
public interface NavigatorObject extends Comparable
{
	//----------------------------------------------------------------------------------------------
	public abstract int 		compareTo(Object o);
	//----------------------------------------------------------------------------------------------
	public abstract boolean 	equals(Object o);
	//----------------------------------------------------------------------------------------------
	public abstract String 		getObjectId();
	//----------------------------------------------------------------------------------------------
	public abstract String 		getObjectType();
	//----------------------------------------------------------------------------------------------
	public abstract int 		getParentFolderId();
	//----------------------------------------------------------------------------------------------
	public abstract void 		setParentFolderId(int fId);
	//----------------------------------------------------------------------------------------------
	public abstract boolean 	edit();
	//----------------------------------------------------------------------------------------------	
	public abstract boolean 	isAttached();
	//----------------------------------------------------------------------------------------------
	public abstract void 		setAttached(boolean attached);
	//----------------------------------------------------------------------------------------------
	public abstract String 		getComment();
	//----------------------------------------------------------------------------------------------
}
