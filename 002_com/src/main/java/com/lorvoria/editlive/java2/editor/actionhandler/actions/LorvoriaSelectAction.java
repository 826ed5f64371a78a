/*
 * Builds a menu for selecting the element at the caret or any of its ancestors. raiseEvent stores
 * the latest Element from CURRENT_ELEMENT_UPDATE events. getSubItems walks from that element up
 * the parent chain, making one action per element, named by the ElementNamer, that fires
 * SELECT_NODE_ACTION with that element to the listener.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;

import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * SelectAction: gives actions to select elements.
 */
public class LorvoriaSelectAction extends LorvoriaAction implements EventListener {
    private EventListener _eventListener;
    /**
     * The last element reported by CURRENT_ELEMENT_UPDATE; until then it is null, which gives an
     * empty menu. Extras that are not Elements leave it unchanged.
     */
    private Element _currElement;
    private ElementNamer _elNamer;

    public LorvoriaSelectAction(String name, EventListener listener, ElementNamer namer) {
        super(name);
        _eventListener = listener;
        _elNamer = namer;
    }

    public void raiseEvent(TextEvent e) {
        if (e.getActionCommand() == TextEvent.CURRENT_ELEMENT_UPDATE && e.getExtraObject() instanceof Element) {
            _currElement  = (Element)e.getExtraObject();
            return;
        }
    }

    /**
     * Items run from the innermost element outwards, leaving out HTML and BODY elements.
     */
    public List getSubItems() {
        List path = new LinkedList();
        Element element = _currElement;
        while (element != null) {
            
            if (ElementUtils.getTag(element) != HTML.Tag.HTML && ElementUtils.getTag(element) != HTML.Tag.BODY) {
                LorvoriaAction action;
                action = new LorvoriaAction(_elNamer.getNameFor(element.getName()));
                EventFiringActionListener listener = new EventFiringActionListener(TextEvent.SELECT_NODE_ACTION, element, -1);
                listener.addEventListener(_eventListener);
                action.addActionListener(listener);
                path.add(action);
            }
            // After each step up, IMPLIED ancestors are also stepped over; this skip applies to
            // ancestors, not to the starting element.
            element = element.getParentElement();
            
            // Skip implied elements so they are not offered for selection.
            while(element != null && element.getAttributes().getAttribute( AttributeSet.NameAttribute ) == HTML.Tag.IMPLIED) {
                element = element.getParentElement();                
            }
        }
        return path;
    }
}
