/*
 * Keeps an ordered list of drag-and-drop listeners and dispatches each event to them in insertion
 * order, returning a cursor picked from the listeners' answers.
 */
package app.graphics;

import java.awt.Cursor;
import java.util.Vector;

public class DragDropListenerList extends Vector
{

    public void add(DragDropListener l)
    {
        if(l == null)
            throw new IllegalArgumentException();
        else
            addElement(l);
    }

    public boolean remove(DragDropListener l)
    {
        if(l == null)
            return false;
        else
            return removeElement(l);
    }

    public Cursor fireEvent(DragDropEvent ddevt)
    {
        Cursor cursor = null;
        // Dispatch stops as soon as a listener rejects the event, so listeners later in the list
        // do not see it.
        for(int i = 0; i < size() && !ddevt.isRejected(); i++)
        {
            DragDropListener ddlCurrent = (DragDropListener)elementAt(i);
            Cursor cursor1 = null;
            switch(ddevt.getID())
            {
            case 3:
                cursor1 = ddlCurrent.dragEnter(ddevt);
                break;

            case 4:
                cursor1 = ddlCurrent.dragExit(ddevt);
                break;

            case 2:
                cursor1 = ddlCurrent.dragOver(ddevt);
                break;

            case 1:
                cursor1 = ddlCurrent.drop(ddevt);
                break;
            }
            // A later listener's non-null cursor overrides an earlier one, and null means no
            // preference; an ID outside the four cases calls no listener and leaves the result
            // null.
            if(cursor1 != null)
                cursor = cursor1;
        }

        return cursor;
    }

    public DragDropListenerList()
    {
    }
}
