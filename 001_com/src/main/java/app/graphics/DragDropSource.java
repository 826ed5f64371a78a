/*
 * Declares a component that drag-and-drop listeners attach to, which turns drag events into a
 * cursor and reports its screen position.
 */
package app.graphics;

import java.awt.Cursor;
import java.awt.Point;

public interface DragDropSource {
    public void addDragDropListener(DragDropListener ddl);
    public void removeDragDropListener(DragDropListener ddl);
    public Cursor processDragDropEvent(DragDropEvent dde);
    
    public Point getLocationOnScreen();
}
