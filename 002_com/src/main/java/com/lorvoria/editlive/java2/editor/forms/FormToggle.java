package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.html.HTMLDocument;

/**
 * Tells the form actions where the caret is: event 262 inside a form (263 outside), and 264 on a
 * form field (265 elsewhere).
 */
public class FormToggle implements Toggle {

    public Collection getUpdateEvent(HTMLPane pane) {
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        Collection events = new ArrayList(2);
        events.add(new TextEvent(this, FormsUtils.isForm(pane, doc) ? 262 : 263, null, -1));
        events.add(new TextEvent(this, FormsUtils.isFormField(pane, doc) ? 264 : 265, null, -1));
        return events;
    }

    public void invalidateState() {
    }
}
