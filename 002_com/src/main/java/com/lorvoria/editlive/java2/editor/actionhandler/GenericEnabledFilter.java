/*
 * Keeps an enabled flag that text events switch on and off: an event whose command matches the
 * enable command (and, if set, the enable value) turns it on, and one matching the disable command
 * and value turns it off. Each real change goes to the property change listeners as an "enabled"
 * event, which is how a LorvoriaAction that added this filter learns to recompute its own enabled
 * state. Equality and hash cover both commands, both values and the current flag.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.util.ComparisonUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a general way to disable or enable an LorvoriaAction.
 */
public class GenericEnabledFilter implements EnabledFilter, EventListener
{
    
    private boolean _enabled;
    
    private List _changeListeners;

    private int _enableEvent;

    /**
     * When null, any event with the enable command matches, whatever its extra string; the same
     * holds for the disable value.
     */
    private String _enableValue;

    private int _disableEvent;

    private String _disableValue;

    /**
     * Leaves the flag false and both commands at zero, so only the listener list is ready here.
     */
    protected GenericEnabledFilter ()
    {
        _changeListeners = new ArrayList();
    }

    public GenericEnabledFilter (int enableEvent, int disableEvent, boolean initialState)
    {
        this();
        _enabled = initialState;
        _enableEvent = enableEvent;
        _disableEvent = disableEvent;

    }

    public GenericEnabledFilter(int enableEvent, String enableValue, int disableEvent, String disableValue, boolean initialState)
    {
        this(enableEvent, disableEvent, initialState);
        _enableValue = enableValue;
        _disableValue = disableValue;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        _changeListeners.add(l);
    }

    public boolean isEnabled() {
        return _enabled;
    }
    
    /**
     * The early return means listeners hear only real transitions; setting the current value again
     * fires nothing.
     */
    public void setEnabled(boolean isEnabled) {
        boolean oldValue = isEnabled();
        if (oldValue == isEnabled)
            return;
        _enabled = isEnabled;
        for (Iterator i = _changeListeners.iterator(); i.hasNext(); )
            ((PropertyChangeListener) i.next()).propertyChange(new PropertyChangeEvent(this, "enabled", oldValue, isEnabled()));
    }

    public void raiseEvent(TextEvent e)
    {
        // The extra string is lowercased before matching, so "TRUE" becomes "true" and matches an
        // enable value of "true", while a configured value with capitals can never match.
        String extraString = e.getExtraString();
        if (extraString != null)
        {
            extraString = extraString.toLowerCase();
        }

        if (e.getActionCommand() == _enableEvent &&
            (_enableValue == null || _enableValue.equals(extraString)))
        {
            setEnabled(true);
        }


        // This check runs even after the enable check has matched, so if both commands and values
        // match the same event the flag goes on and then off, and listeners get two events.
        if (e.getActionCommand() == _disableEvent &&
            (_disableValue == null || _disableValue.equals(extraString)))
        {
            setEnabled(false);
        }
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _disableEvent;
        result = prime * result + ((_disableValue == null) ? 0 : _disableValue.hashCode());
        result = prime * result + _enableEvent;
        result = prime * result + ((_enableValue == null) ? 0 : _enableValue.hashCode());
        // The current flag is part of the hash, so the hash of a filter changes each time it is
        // enabled or disabled.
        result = prime * result + (_enabled ? 1231 : 1237);
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final GenericEnabledFilter other = (GenericEnabledFilter) obj;
        if (_disableEvent != other._disableEvent) return false;
        if (_enableEvent != other._enableEvent) return false;

        // check strings for null or else use string value
        if (!assertValuesEqual(_enableValue, other._enableValue)) return false;

        // check strings for null or else use string value
        if (!assertValuesEqual(_disableValue, other._disableValue)) return false;
        
        if (_enabled != other._enabled) return false;
        
        
        return true;
    }

    private boolean assertValuesEqual(String string1, String string2) {
        return ComparisonUtils.areEqual(string1, string2);
    }
}
