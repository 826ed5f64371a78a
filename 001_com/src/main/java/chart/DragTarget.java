/*
 * Callbacks for a dragged item: startDrag, repeated drag calls, then endDrag.
 */
package chart;

public interface DragTarget {
	int getUndoID();
	void startDrag(int x, int y);
	void drag(int x, int y);
	void endDrag();
}
