package chart;

/**
 * The view a selected chart item is dragged in (Selectable.createSelectionDraggable).
 */
public class DragContext
{
	final ChartView m_view;

	public DragContext(ChartView view)
	{
		m_view = view;
	}
}
