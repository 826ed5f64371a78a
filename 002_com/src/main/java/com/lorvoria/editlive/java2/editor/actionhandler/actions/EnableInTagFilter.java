/*
 * Acts as an enabled filter that is on only while a fixed tag name appears in the latest tag
 * string carried by TAG_LIST_UPDATE editor events. Each such event stores that string and
 * recomputes the flag. Listeners get an "enabled" property change only when the flag actually
 * flips. The string is read as one of three forms: a single tag, a bracketed comma-separated list,
 * or a space-separated list.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

public class EnableInTagFilter implements EnabledFilter, EventListener  {

  /**
   * Starts true, so the filter allows the action until the first tag update; a first update
   * without the tag fires a true-to-false change.
   */
  boolean _enabled = true;
  private String _inTag;
  private String _currentTags;
  private ArrayList _listeners = new ArrayList();

  public EnableInTagFilter(String inTag) {
    _inTag = inTag;
  }
  
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    _listeners.add(listener);
  }

  public boolean isEnabled() {
    return _enabled;
  }

  private boolean isTagList() {
    // A leading "[" or any space marks a list; anything else is compared whole against the tag.
    return ( _currentTags.startsWith("[") || (_currentTags.indexOf(' ') > -1));
  }

  public void raiseEvent(TextEvent event) {
    // current tag change
    if (event.getActionCommand() == TextEvent.TAG_LIST_UPDATE) {
      _currentTags = event.getExtraString();
      determineEnabled();
    }
  }
  
  void determineEnabled() {
    boolean originalEnabled = _enabled;
    
    if (isTagList()) {
      _enabled = isTagInList();
    } else {
      // Single tag: enabled only on an exact, case-sensitive match, e.g. "p" with inTag "p".
      _enabled = _inTag.equals(_currentTags);
    }

    if (originalEnabled != _enabled) {
      PropertyChangeEvent event = new PropertyChangeEvent(this, "enabled", 
          originalEnabled, _enabled);
      Iterator iterator = _listeners.iterator();
      for(;iterator.hasNext();) {
        PropertyChangeListener listener = (PropertyChangeListener) iterator.next();
        listener.propertyChange(event);
      }
    }
  }
  
  private boolean isTagInList() {
    boolean isTagInList;
    if (_currentTags.startsWith("[")) {
      isTagInList = listToStringListCheck();
    } else {
      isTagInList = spaceDelimitedListCheck();
    }
    return isTagInList;
  }
  
  private boolean spaceDelimitedListCheck() {
    // space delimited list.
    for(int index = 0;index < _currentTags.length(); ) {
      // Example "div p h1" with inTag "p": first pass endIndex 3, tag "div", index moves to 4;
      // second pass endIndex 5, tag "p" matches.
      int endIndex = _currentTags.indexOf(" ", index);
      if (endIndex == -1) {
        endIndex = _currentTags.length();
      }
      String tag = _currentTags.substring(index, endIndex).trim();
      if (tag.equals(_inTag)) {
        return true;
      }
      // Advances by the trimmed tag length plus one separator, so the walk assumes single spaces
      // between tags.
      index += tag.length() + 1;
    }
    return false;
  }

  private boolean listToStringListCheck() {
    String tag;
    // [p, h1]
    for(int index = 1;index < _currentTags.length();) {
      int endIndex = _currentTags.indexOf(",", index);
      if (endIndex == -1) {
        endIndex = _currentTags.indexOf("]", index);
      }
      tag = _currentTags.substring(index, endIndex).trim();
      if (tag.equals(_inTag)) {
        return true;
      }
      index += tag.length() + 1;
    }
    return false;
  }
}
