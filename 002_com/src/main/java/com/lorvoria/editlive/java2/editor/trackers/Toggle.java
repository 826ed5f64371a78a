/*
 * Contract for a source of TextEvents computed from the pane's current state, plus a hook to
 * discard cached state.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collection;

public interface Toggle {
    Collection getUpdateEvent(HTMLPane pane);

    void invalidateState();
}
