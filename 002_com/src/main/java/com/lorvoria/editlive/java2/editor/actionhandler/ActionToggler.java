package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

/**
   Toggles whether an action is selected or not 
   based on events that are fired. 
   The action will be selected until turned off 
   by a given set of events. 
*/
public class ActionToggler implements EventListener 
{
    
    private LorvoriaAction _action;

    private int _onEvent;
    private int[] _offEvents;
    
    private Object _onValue = null;
    
    
    public ActionToggler(LorvoriaAction action, int onEvent, int offEvent)
    {
        this (action, onEvent, new int[] { offEvent });
            
        
    }


    /**
     * This form has no off events, so selection is driven only by the on event's extra object.
     */
    public ActionToggler(LorvoriaAction action, int onEvent)
    {
        
        _action = action;
        _onEvent = onEvent;
        _offEvents = null;
        _onValue = Boolean.TRUE.toString();
    }

    public ActionToggler(LorvoriaAction action, int onEvent, int[] offEvents)
    {
        
        _action = action;
        _onEvent = onEvent;
        _offEvents = offEvents;
    }

    public void raiseEvent(TextEvent e)
    {
        
        // The on event wins even if the same command is also listed among the off events, since
        // the off list is only checked in the else branch.
        if (e.getActionCommand() == _onEvent)
        {
            if (_offEvents != null)
            {
                _action.setSelected(true);
            }
            else
            {
                // With no off events the action follows the event value: selected only when the
                // extra object equals the string "true"; no value toggles it, as the editor does.
                _action.setSelected(e.getExtraObject() == null ? !_action.isSelected() : _onValue.equals(e.getExtraObject()));
            }
            
        }
        else
        {
            
            if (_offEvents != null)
            {

                for (int i=0; i < _offEvents.length; i++)
                {
                    
                    // A matching off event clears the selection; any other command leaves it
                    // unchanged.
                    if (_offEvents[i] == e.getActionCommand())
                    {
                        _action.setSelected(false);
                        return;
                    }
                }
            }
        }

    }

    
    
}
