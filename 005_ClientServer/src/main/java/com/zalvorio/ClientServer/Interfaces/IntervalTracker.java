package com.zalvorio.ClientServer.Interfaces;

/**********************************************************************************************
 * 
 * <PRE>
 * Interface that is used to allow objects to track interval between messages.  This can look
 * like for example:
 * 
 *    01:53:46:859 - TaskOne:
 *    01:53:46:859 - TaskTwo:
 *    01:53:46:859 x  TaskOne step 1 completed
 *    01:53:46:859 x  TaskTwo step 1 completed
 *    01:53:47:265 x  TaskOne step 2 completed
 *    01:53:48:515 x  TaskOne step 2part 1 completed
 *    01:53:48:953 x  TaskOne step 2part 2 completed
 *    01:53:49:078 x  TaskTwo step 2part 2 completed
 *    
 * So messages generated includes cumulative time since first message as well as the time since 
 * last message.  This allow interval's to be spotted.
 *       
 * </PRE>
 *
 **********************************************************************************************/
public interface IntervalTracker
{
	//----------------------------------------------------------------------------------------------
	/** Resets the start time to zero */
	public abstract void reset();
	//----------------------------------------------------------------------------------------------
	/** Prints a message */
	public abstract void Msg(String msg);
	//----------------------------------------------------------------------------------------------
}
