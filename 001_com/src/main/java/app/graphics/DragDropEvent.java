package app.graphics;

import java.util.EventObject;

/**
 * A drag event: 1 drop, 2 over, 3 enter, 4 exit. A listener that rejects it stops its delivery
 * to the listeners after it.
 */
public class DragDropEvent extends EventObject {
    public static final int DROP = 1;
    public static final int DRAG_OVER = 2;
    public static final int DRAG_ENTER = 3;
    public static final int DRAG_EXIT = 4;

    private final int id;
    private final Object data;
    private boolean rejected;

    public DragDropEvent(Object source, int id, Object data) {
        super(source);
        this.id = id;
        this.data = data;
    }

    public int getID() {
        return id;
    }

    public Object getData() {
        return data;
    }

    public void reject() {
        rejected = true;
    }

    public boolean isRejected() {
        return rejected;
    }
}
