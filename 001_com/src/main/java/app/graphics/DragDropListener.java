package app.graphics;

import java.awt.Cursor;
import java.util.EventListener;

/**
 * Told about a drag over a drop source; each call returns the cursor to show, or null.
 */
public interface DragDropListener extends EventListener {
    public Cursor dragEnter(DragDropEvent event);

    public Cursor dragExit(DragDropEvent event);

    public Cursor dragOver(DragDropEvent event);

    public Cursor drop(DragDropEvent event);
}
