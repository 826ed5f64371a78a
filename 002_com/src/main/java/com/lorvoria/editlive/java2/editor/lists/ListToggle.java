/*
 * Reports an editor's list state as text events. It asks the list actions for the editor's list
 * type and builds a new collection of one or two events on each call. It keeps no state between
 * calls.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.Collection;
import java.util.LinkedList;

public class ListToggle implements Toggle {
    private ListActions _listActions = null;
    
    public ListToggle( ListActions listActions ){
        _listActions = listActions;
    }
    
    public Collection getUpdateEvent(HTMLPane targetEditor) {
        final Collection events = new LinkedList();
        
        // Type 0 yields codes 14 and 106, type 1 yields 15 and 106, and any other type yields only
        // 13.
        final int listType = _listActions.getListType(targetEditor);
        
        // Map the list type onto the editor's list state event codes.
        switch(listType) {
        case 0:
            addTextEvent(events, 14);
            addTextEvent(events, 106);
            break;
        case 1:
            addTextEvent(events, 15);
            addTextEvent(events, 106);
            break;
        default:
            addTextEvent(events, 13);
        }
        
        return events;
    }

    private void addTextEvent(final Collection events,
            final int actionCommand) {
        // Each event names this toggle as its source and passes null and -1 as its last two
        // arguments.
        events.add(new TextEvent(this, actionCommand, null, -1));
    }
    
    public void invalidateState() {
        // no state to invalidate.
    }
}
