package chart;

/**
 * Drags a selected chart element: the element follows the pointer and, at the end of the drag,
 * keeps its new place as a manual location in its model.
 */
class SelectionDraggable implements DragTarget {

	private final DragContext context;
	private final ChartElement element;

	private int lastX;
	private int lastY;
	private boolean moved;

	SelectionDraggable(DragContext context, ChartElement element) {
		this.context = context;
		this.element = element;
	}

	/** The undo step is named by the type of the dragged item. */
	public int getUndoID() {
		return element.getSelectedType();
	}

	public void startDrag(int x, int y) {
		lastX = x;
		lastY = y;
		moved = false;
	}

	public void drag(int x, int y) {
		int dx = x - lastX;
		int dy = y - lastY;
		if (dx != 0 || dy != 0) {
			// the old place is repainted as well as the new one
			element.invalidateView();
			element.translate(dx, dy);
			element.invalidateView();
			lastX = x;
			lastY = y;
			moved = true;
		}
	}

	public void endDrag() {
		if (moved) {
			element.setAutoLocation(false);
			element.view2Model(true);
			context.m_view.getChart().invalidate(false);
		}
	}
}
