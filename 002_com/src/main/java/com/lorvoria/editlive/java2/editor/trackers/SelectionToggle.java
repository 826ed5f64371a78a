/*
 * Reports whether the selection is empty. A collapsed caret gives code 10 with no payload. A range
 * gives code 9, with the string "true" when its start and end lie in different paragraph elements
 * and "false" otherwise.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collection;
import java.util.Collections;

public class SelectionToggle implements Toggle {
    public Collection getUpdateEvent(final HTMLPane pane) {
        String extraString = null;
        int event;
        final LorvoriaHTMLDocument htmlDoc = pane.getLorvoriaDocument();
        if (pane.getSelectionStart() == pane.getSelectionEnd()) {
            event = 10;
        } else {
            boolean singleElement = htmlDoc.getParagraphElement(pane.getSelectionStart()) != htmlDoc.getParagraphElement(pane.getSelectionEnd());
            extraString = String.valueOf(singleElement);
            event = 9;
        }
        return Collections.singleton(new TextEvent(this, event, extraString, -1));
    }

    public void invalidateState() { }
}
