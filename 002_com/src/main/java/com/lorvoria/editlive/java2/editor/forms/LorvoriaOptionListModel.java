package com.lorvoria.editlive.java2.editor.forms;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * The options of a select shown as a list (multiple selection or a size above one), held as
 * javax.swing.text.html.Option objects. It is also the list's selection model, as the select's
 * view and SelectPropertiesDialog use it.
 */
public class LorvoriaOptionListModel extends DefaultListModel implements ListSelectionModel {
    private final DefaultListSelectionModel selection = new DefaultListSelectionModel();

    public void setSelectionInterval(int index0, int index1) { selection.setSelectionInterval(index0, index1); }
    public void addSelectionInterval(int index0, int index1) { selection.addSelectionInterval(index0, index1); }
    public void removeSelectionInterval(int index0, int index1) { selection.removeSelectionInterval(index0, index1); }
    public int getMinSelectionIndex() { return selection.getMinSelectionIndex(); }
    public int getMaxSelectionIndex() { return selection.getMaxSelectionIndex(); }
    public boolean isSelectedIndex(int index) { return selection.isSelectedIndex(index); }
    public int getAnchorSelectionIndex() { return selection.getAnchorSelectionIndex(); }
    public void setAnchorSelectionIndex(int index) { selection.setAnchorSelectionIndex(index); }
    public int getLeadSelectionIndex() { return selection.getLeadSelectionIndex(); }
    public void setLeadSelectionIndex(int index) { selection.setLeadSelectionIndex(index); }
    public void clearSelection() { selection.clearSelection(); }
    public boolean isSelectionEmpty() { return selection.isSelectionEmpty(); }
    public void insertIndexInterval(int index, int length, boolean before) { selection.insertIndexInterval(index, length, before); }
    public void removeIndexInterval(int index0, int index1) { selection.removeIndexInterval(index0, index1); }
    public void setValueIsAdjusting(boolean valueIsAdjusting) { selection.setValueIsAdjusting(valueIsAdjusting); }
    public boolean getValueIsAdjusting() { return selection.getValueIsAdjusting(); }
    public void setSelectionMode(int selectionMode) { selection.setSelectionMode(selectionMode); }
    public int getSelectionMode() { return selection.getSelectionMode(); }
    public void addListSelectionListener(ListSelectionListener x) { selection.addListSelectionListener(x); }
    public void removeListSelectionListener(ListSelectionListener x) { selection.removeListSelectionListener(x); }
}
