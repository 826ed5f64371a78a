/*
 * Refreshes the editor's toggle state, then reports, for each custom inline tag, whether
 * CustomInlineUtils finds it active in the pane. run first asks the toggle tracker to update
 * against the pane. It then walks the custom views and broadcasts CUSTOM_INLINE_UPDATE_ON or
 * CUSTOM_INLINE_UPDATE_OFF for each one. As a Runnable it can be queued to run later.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.editor.formatting.CustomInlineUtils;
import com.lorvoria.editlive.java2.editor.trackers.ToggleTracker;

import java.util.Iterator;
import java.util.Map;

import javax.swing.text.html.HTML;

final class ToggleTrackerUpdater implements Runnable {

    private ToggleTracker _toggleTracker;
    private CustomTagController _customTagController;
    private HTMLPane _htmlPane;
    private EditorEventBroadcaster _eventBroadcaster;

    public ToggleTrackerUpdater(ToggleTracker toggleTracker, CustomTagController customTagController, HTMLPane htmlPane, EditorEventBroadcaster eventBroadcaster) {
        _toggleTracker = toggleTracker;
        _customTagController = customTagController;
        _htmlPane = htmlPane;
        _eventBroadcaster = eventBroadcaster;
    }

    public void run() {
        // Handle the toggle state tracking
        _toggleTracker.updateToggles(_htmlPane);
        
        // Report the state of each custom inline tag
        Map customViews = _customTagController.getCustomViews();

        if (!customViews.isEmpty()) {
            Iterator i = customViews.keySet().iterator();
        
            while (i.hasNext()) {
                HTML.Tag tag = (HTML.Tag) i.next();
                CustomTagData data = (CustomTagData) customViews.get(tag);
        
                // Only entries whose type is 0 are reported, and the rest are skipped. Each event
                // carries this object as its source, the tag name, and -1.
                if (data.getType() == 0) {
                    if (CustomInlineUtils.isCustom(_htmlPane, tag)) {
                        _eventBroadcaster.broadcastEditorEvent(new TextEvent(this, TextEvent.CUSTOM_INLINE_UPDATE_ON, tag.toString(), -1));
                    } else {
                        _eventBroadcaster.broadcastEditorEvent(new TextEvent(this, TextEvent.CUSTOM_INLINE_UPDATE_OFF, tag.toString(), -1));
                    }
                }
            }
        }
    }
}
