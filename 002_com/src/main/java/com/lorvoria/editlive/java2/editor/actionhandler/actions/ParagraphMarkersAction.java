/*
 * Toggle action for paragraph markers: a click raises PARAGRAPH_MARKER_ACTION to the listener, and
 * the ON and OFF update events set the selected state and swap the shown name between two language
 * strings.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;

public class ParagraphMarkersAction extends LorvoriaAction implements EventListener {
    
    private EventListener _listener;

    public ParagraphMarkersAction(EventListener listener, Icon icon) {
        super();
        _listener = listener;
        // The name starts out as the same string as the tooltip, which is the name shown while
        // markers are off.
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
        putValue(SHORT_DESCRIPTION, Languages.getString(1130));
        putValue(NAME, Languages.getString(1130));
        putValue(SMALL_ICON, icon);
  }

    public void actionPerformed(ActionEvent e) {
        _listener.raiseEvent(new TextEvent(this, TextEvent.PARAGRAPH_MARKER_ACTION, null, -1));
    }

    public void raiseEvent(TextEvent e) {
        // The selected state follows these update events rather than the click itself.
        if (e.getActionCommand() == TextEvent.PARAGRAPH_MARKER_UPDATE_ON) {
            setSelected(true);
            putValue(NAME,Languages.getString(1129));
        }
        else if(e.getActionCommand() == TextEvent.PARAGRAPH_MARKER_UPDATE_OFF) {
            setSelected(false);
            putValue(NAME, Languages.getString(1130));
        }
    }
}
