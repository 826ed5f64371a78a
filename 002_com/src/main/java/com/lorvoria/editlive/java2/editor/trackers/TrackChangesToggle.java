/*
 * Reports whether any tracked-change operations fall within the current selection. It asks the
 * operation manager for the operations to render between selection start and end. If there are
 * any, it emits code 298 carrying that collection; otherwise it emits code 299 with no payload.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Collection;
import java.util.Collections;

public class TrackChangesToggle implements Toggle {
    private OperationManager _manager;

    public TrackChangesToggle(final OperationManager manager) {
        _manager = manager;
    }

    public Collection getUpdateEvent(final HTMLPane pane) {
        // With a collapsed caret, start and end are equal, so the query covers just the caret
        // position.
        final Collection operationsForRange = _manager.getOperationsToRenderInRange(pane.getSelectionStart(), pane.getSelectionEnd());
        final TextEvent event;
        if (operationsForRange.size() > 0) {
            event = createEvent(298, operationsForRange);
        } else {
            event = createEvent(299, null);
        }
        return Collections.singleton(event);
    }

    private TextEvent createEvent(final int event, final Collection ops) {
        return new TextEvent(this, event, ops, -1);
    }

    /**
     * The state is read fresh from the manager on every update, so there is nothing to reset.
     */
    public void invalidateState() { }
}
