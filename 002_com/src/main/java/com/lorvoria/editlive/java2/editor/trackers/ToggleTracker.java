/*
 * Collects a fixed list of Toggles covering formatting, alignment, lists, tags, selection, forms,
 * tables and track changes. It broadcasts their events whenever asked to update. Toggles are
 * consulted in the order they are added in the constructor, so that order is also the broadcast
 * order. invalidateState fans out to every toggle, so toggles with cached state, such as
 * InTagToggle, re-emit their full state on the next update.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.formatting.EmphaticStyleUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontColorUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontFaceUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontSizeUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontStyleToggle;
import com.lorvoria.editlive.java2.editor.formatting.HighlightUtils;
import com.lorvoria.editlive.java2.editor.formatting.StrikeUtils;
import com.lorvoria.editlive.java2.editor.formatting.SupSubUtils;
import com.lorvoria.editlive.java2.editor.formatting.UnderlineUtils;
import com.lorvoria.editlive.java2.editor.forms.FormToggle;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListToggle;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.table.TableToggle;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class ToggleTracker {
    /**
     * Receives every event produced by the toggles, one at a time.
     */
    private EditorEventBroadcaster _broadcaster;
    /**
     * Insertion-ordered list of the toggles. It is filled once in the constructor and never
     * changed afterwards.
     */
    private Collection _toggles;

    public ToggleTracker(final EditorEventBroadcaster broadcaster, final OperationManager manager) {
        _broadcaster = broadcaster;
        _toggles = new LinkedList();
        _toggles.add(new FontColorUtils());
        _toggles.add(new HighlightUtils());
        _toggles.add(EmphaticStyleUtils.bold());
        _toggles.add(EmphaticStyleUtils.italic());
        _toggles.add(new UnderlineUtils());
        _toggles.add(new StrikeUtils());
        // Two SupSubUtils toggles, one created with true and one with false, each produce their
        // own events.
        _toggles.add(new SupSubUtils(true));
        _toggles.add(new SupSubUtils(false));
        _toggles.add(new FontFaceUtils());
        _toggles.add(new FontSizeUtils());
        // The operation manager is passed only to the track-changes toggle, which queries it for
        // operations in the selection.
        _toggles.add(new TrackChangesToggle(manager));
        _toggles.add(new AlignmentToggle());
        _toggles.add(new ListToggle(new ListActions()));
        _toggles.add(new InTagToggle());
        _toggles.add(new SelectionToggle());
        _toggles.add(new FormToggle());
        _toggles.add(new FontStyleToggle());
        _toggles.add(new TableToggle());
    }

    /**
     * Each toggle's events are broadcast before the next toggle is asked, so listeners receive
     * them grouped by toggle in list order. An empty collection from a toggle broadcasts nothing.
     */
    public void updateToggles(final HTMLPane pane) {
        for (Iterator i = _toggles.iterator(); i.hasNext();) {
            Toggle toggle = (Toggle) i.next();
            for (Iterator iterator = toggle.getUpdateEvent(pane).iterator(); iterator.hasNext();) {
                _broadcaster.broadcastEditorEvent((TextEvent) iterator.next());
            }
        }
    }

    /**
     * Only marks the toggles' state. No events are sent until updateToggles is next called.
     */
    public void invalidateState() {
        for (Iterator i = _toggles.iterator(); i.hasNext();) {
            Toggle toggle = (Toggle) i.next();
            toggle.invalidateState();
        }
    }
}
