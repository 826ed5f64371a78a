package com.mirafen.ss;

import com.mirafen.util.PropertyHolder;

/**
 * Common object properties.
 */
public interface ObjectProperties extends PropertyHolder
{

  /**
   * Property key for the placement style.
   * @see #getPlacementStyle()
   */    
	public final static EProperty		ePlacement = new EProperty();

  /**
   * Property key for the print object flag.
   * @see #isPrintObject()
   */    
	public final static EProperty		ePrintObject = new EProperty();

	/**
	 * Each key gets its position from a static counter shared by all EProperty instances, so
	 * creation order decides the positions: ePlacement first, then ePrintObject.
	 */
	final static class EProperty extends PropertyHolder.EProperty
	{

		private static int			positionCounter	= 0;


		@Override
		public int getNextPosition()
		{
			// Not synchronized. Positions are handed out as static keys are initialised.
			return positionCounter++;
		}
		
	}


  /**
   * Property that specifies how the object is placed relative to the cells it is anchored to.
   */    
	ShapeAnchor.EPlacement getPlacementStyle();

  /**
   * Property that specifies whether the object should be included in sheet printout.
   */    
	boolean isPrintObject();

	void setPlacementStyle(ShapeAnchor.EPlacement aMoveSizeRule);

	void setPrintObject(boolean aBool);

}
