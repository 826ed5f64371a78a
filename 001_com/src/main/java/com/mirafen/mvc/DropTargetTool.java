package com.mirafen.mvc;

/**
 * Default drop target; subclasses override drop().
 */
public class DropTargetTool extends Mouser
{
	/**
	 * Override to perform drop handlers. 
	 */
	public void drop()
	{
	}

	/*
	 * Drop and end the drag.
	 */
	@Override
	public final boolean up()
	{
		// drop() runs before endDrag, so the drag source is still set while drop handlers run.
		drop();
		controller.endDrag();
		return true;
	}

    /**
     * Construct an drop controller for a given host 
     * controller with a given rendering cursor.  
     */
	public DropTargetTool(ViewController vc, short attributes)
	{
		super(vc, attributes, false);
	}
}
