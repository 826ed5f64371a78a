/*
 * Extends the Swing cell editor listener with a callback for when editing starts.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Editor;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public interface HTMLCellEditorListener extends CellEditorListener {
    public void editingStarted(ChangeEvent e);
}
