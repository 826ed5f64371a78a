/*
 * Reports an enabled state and tells registered listeners when it changes.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import java.beans.PropertyChangeListener;

public interface EnabledFilter {
    boolean isEnabled();
    void addPropertyChangeListener(PropertyChangeListener l);
}
