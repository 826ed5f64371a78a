package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.GenericEnabledFilter;

import javax.swing.Icon;

/**
 * Base Utility class for action sources
 */

public abstract class BaseLorvoriaActionSource implements LorvoriaActionSource {

    /**
     * The handler is fixed at construction; every other field below is read from it once and never
     * refreshed.
     */
    protected ActionHandler _handler;
    protected EventListener  _mainOnlyEventListener;
    protected EventListener  _delegatingEventListener;

    protected EnabledFilter _designViewFilter;
    protected EnabledFilter _inTableFilter;

    protected EnabledFilter _editableEnabledFilter;
    protected EnabledFilter _allDesignViewEnabledListener;
    protected EnabledFilter _textSelectedEnabledFilter;

    protected int _modifierKey;


    /**
     * Passes through the references to the event listeners and enabled filters
     * of the handler, which are used by the LorvoriaActionSource implementations
     *
     * @param handler the action handler that uses this action source
     */
    public BaseLorvoriaActionSource(ActionHandler handler) {
        _handler = handler;
        // These references are copied once in the constructor, so a handler that later swaps its
        // listeners or filters will not affect sources already built.
        _mainOnlyEventListener = _handler.getMainOnlyEventListener();
        _delegatingEventListener = _handler.getDelegatingEventListener();

        _designViewFilter = _handler.getDesignViewFilter();
        _inTableFilter = _handler.getInTableFilter();

        _editableEnabledFilter = _handler.getEditableEnabledFilter();
        _allDesignViewEnabledListener = _handler.getAllDesignViewEnabledListener();
        // Cached here, so accelerators built by subclasses use the modifier the handler reported
        // when this source was constructed.
        _modifierKey = _handler.getModifierKey();
        _textSelectedEnabledFilter = _handler.getTextSelectedEnabledFilter();
    }


    /**
     * Uses the handlers icon provider in an attempt to deliver an icon fulfilling the passed in name
     *
     * @param imageName a string representing the image to get
     * @return the icon provided by the handler
     */
    protected Icon getIcon(String imageName) {
        return _handler.getIcon(imageName);
    }



    /**
     * Add a generic enabled filter that listens to editor events
     *
     * @param filter the filter to add
     * @see ActionHandler#addEditorEventListener
     */
    protected void addEditorEventListener(GenericEnabledFilter filter) {
        // Registering with the handler lets the filter receive editor events and update the
        // enabled state of any action it is attached to.
        _handler.addEditorEventListener(filter);
    }

}
