package com.mirafen.ss;

import com.mirafen.mvc.ComponentView;

/**
 * The pivot tables of a sheet as a sheet view shows them.
 */
public class PivotRanges
{
	/**
	 * The overlay of a sheet view (SSView.kPivotRangeOverlay) over its pivot tables; it is driven
	 * by the controller Controller.createPivotRangeController makes.
	 */
	public abstract static class PivotRangeView extends ComponentView
	{
		protected PivotRangeView(SSView view)
		{
			super(view.getModel(), view.getAdapter());
		}
	}
}
