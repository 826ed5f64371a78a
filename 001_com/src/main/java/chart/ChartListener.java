package chart;

import java.util.EventListener;

/**
 * Receives notifications of changes to a chart view.
 * @see java.util.EventListener
 * @see ChartView
 */
public interface ChartListener
	extends EventListener
{
	/**
	 * Called when a chart view property has changed.
	 * @param view the ChartView being changed.
	 */
	public void viewChanged(ChartEvent view);

	/**
	 * Called when a property of the selected chart portion has changed.
	 * @param view the ChartView being changed.
	 */
	public void selectionChanged(ChartEvent view);
}
