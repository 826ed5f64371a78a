package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
   An action listener that fires an event to its event listeners 
   when the action is performed.
*/
public class EventFiringActionListener implements ActionListener
{
    /**
       Stores a value that can be used to generically distinguish between 
       buttons.
     */
    private int _actionCommand;

    /**
     * Extra information stored with this button. 
     */
    private Object _extraObject;

    /**
     * Extra integer information stored with the button.
     */
    private int _extraInt;

    /**
     * Listeners are raised in the order they were added; null listeners are never stored.
     */
    private List _eventListeners;
    
    protected EventFiringActionListener() 
    {
        _eventListeners = new ArrayList();
    }
    
    public EventFiringActionListener(int actionCommand, Object extraObject, int extraInt)
    {
        this();
        this._actionCommand = actionCommand;
        this._extraObject = extraObject;
        this._extraInt = extraInt;
    }

    public void addEventListener(EventListener listener)
    {
        if (listener != null)
        {
            _eventListeners.add(listener);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // The event is built once per action and shared by every listener.
        TextEvent evt = createEvent(e.getSource());

        for (Iterator i = _eventListeners.iterator(); i.hasNext(); )
        {
            EventListener eventListener = (EventListener)i.next();
            eventListener.raiseEvent(evt);
        }
        
    }

    /**
     * Subclasses can override this to add information from the action source to the event.
     */
    protected TextEvent createEvent(Object source) {
        TextEvent evt = new TextEvent(source,
                                      _actionCommand,
                                      _extraObject,
                                      _extraInt);
        return evt;

    }

}
