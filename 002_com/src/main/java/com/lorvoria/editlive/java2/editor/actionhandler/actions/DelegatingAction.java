package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Delegates all calls to a contained action, with the exception of
 * getValue(), at which point it will first see if the key exists in
 * a local version of the meta data. 
 * 
 * This is useful for when you wish to modify some of the data from
 * the base action, without duplicating every time - e.g. altering the
 * color or name of an action.
 */
public class DelegatingAction extends LorvoriaAction {
  private LorvoriaAction _action;
  private List _propertyChangeListeners;
  private Map _values;
  private ActionListener _actionListener = null;
  
  public DelegatingAction(LorvoriaAction action) {
    _propertyChangeListeners = new ArrayList();
    _values = new HashMap();
    _action = action;
    // Every change on the wrapped action is relayed to this wrapper's own listeners, so views
    // bound to the wrapper follow the base action without copying its state.
    _action.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("enabled")) {
          // The wrapped action's "enabled" value is replaced by isEnabled(), which also applies
          // this wrapper's own enabled state and filters, so listeners see the combined result.
          evt = new PropertyChangeEvent(evt.getSource(), evt.getPropertyName(), evt.getOldValue(),isEnabled());
        }
        
        // if this key has been altered in values, don't pass it up
        // - we will just be confused.
        if (!_values.containsKey(evt.getPropertyName())) {
          Iterator iter = _propertyChangeListeners.iterator();
          for(;iter.hasNext();) {
            PropertyChangeListener propertyChangeListener = (PropertyChangeListener) iter.next();
            propertyChangeListener.propertyChange(evt);
          }
        }
      }
    });
  }

  /**
   * The old value is read through getValue, so the change event reports the value listeners last
   * saw, whether local or inherited.
   */
  public void putValue(String key, Object newValue) {
    Object _oldValue = getValue(key);
    _values.put(key, newValue);
    firePropertyChange(key, _oldValue, newValue);
  }

  /**
   * Local overrides win even when the stored value is null, because containsKey rather than a null
   * check decides.
   */
  public Object getValue(String key) {
    if (_values.containsKey(key)) {
      return _values.get(key);
    } else {
      return _action.getValue(key);
    }
  }

  public void setSelected(boolean selected) {
    _action.setSelected(selected);
  }

  public boolean isSelected() {
    return _action.isSelected();
  }
  
  /* (non-Javadoc)
   * @see javax.swing.Action#isEnabled()
   */
  public boolean isEnabled() {
    // Both the wrapper and the wrapped action must be enabled; disabling either one disables the
    // wrapper.
    return super.isEnabled() && _action.isEnabled();
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    // When a listener has been set it takes over entirely and the wrapped action is never invoked.
    if (_actionListener!= null) {
      _actionListener.actionPerformed(e);
    } else {
      // The event source is rewritten to this wrapper before delegating, so the wrapped action
      // sees the wrapper as the source.
      e.setSource(this);
      _action.actionPerformed(e);
    }
  }

  /* (non-Javadoc)
   * @see com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction#getSubItems()
   */
  public List getSubItems() {
    return _action.getSubItems();
  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction#addEnabledFilter(com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter)
   */
  public void addEnabledFilter(EnabledFilter filter) {
    super.addEnabledFilter(filter);
  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction#addPropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // Listeners are kept both in the superclass and in the local list; the local list is what
    // relayed events reach, so add and remove must update both.
    super.addPropertyChangeListener(listener);
    _propertyChangeListeners.add(listener);
  }
  
  /**
   * Only the wrapped action's keys are returned; keys set only through putValue are not listed.
   */
  public Object[] getKeys() {
    return _action.getKeys();
  }
  
  public PropertyChangeListener[] getPropertyChangeListeners() {
    PropertyChangeListener[] array = new PropertyChangeListener[_propertyChangeListeners.size()];
    return (PropertyChangeListener[]) _propertyChangeListeners.toArray(array);
  }
  
  PropertyChangeListener[] getSuperPropertyChangeListeners() {
    return super.getPropertyChangeListeners();
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    super.removePropertyChangeListener(listener);
    _propertyChangeListeners.remove(listener);
  }
  
  /**
   * Only one listener is held, and each call replaces the previous one.
   */
  public void addActionListener(ActionListener listener) {
    _actionListener = listener;
  }
  
  public List getActionListeners() {
    // With no listener set, this returns a one-element list holding null rather than an empty
    // list.
    return Collections.singletonList(_actionListener);
  }  
  
  
}
