/*
 * A Swing text action that, when performed, broadcasts a TextEvent through the given broadcaster,
 * carrying its configured event code and extra values and ignoring the ActionEvent.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

class EventFiringTextAction extends TextAction
{
    private EditorEventBroadcaster _broadcaster;
    private int _textEvent;
    private Object _extraObject;
    private final int _extraInt;


    public EventFiringTextAction(EditorEventBroadcaster broadcaster,String action, int textEvent)
    {
        // With no extras given, the event carries null and -1.
        this(broadcaster, action, textEvent, null,-1);
    }

    public EventFiringTextAction(final EditorEventBroadcaster broadcaster,String action, int textEvent, Object extraObject, final int extraInt)
    {
        super(action);
        _broadcaster = broadcaster;
        _textEvent = textEvent;
        _extraObject = extraObject;
        _extraInt = extraInt;
    }
    public void actionPerformed(ActionEvent e)
    {
        // Each call builds a new TextEvent with this action as its source.
        _broadcaster.broadcastEditorEvent(new TextEvent(this,_textEvent,_extraObject,_extraInt));
    }
}
