/*
 * A KTable subclass that reshapes keyboard handling and tells registered listeners when cell
 * editing starts and stops. processKeyBinding turns Enter into Tab when enterKeyDown is false,
 * clears the anchor cell when Delete is released, and blocks auto-start editing while
 * CommonUtilitiesClient.isCtrlCmdDown is true or F3 is pressed. After the normal binding runs, it
 * picks a combo box item or spinner value from the typed character. editCellAt, editingCanceled
 * and editingStopped pass "start" or "stop" to processTableEditingListeners.
 */
package com.zalvorio.Client.UIComponents.Table.FixedCol.Table;

import com.zalvorio.Client.UIComponents.Table.FixedCol.TableEditingListener;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class FixedColComponentTable extends KTable
{
    /**
     * When false, paint skips super.paint, so nothing is drawn until the flag is set back to true.
     */
    private boolean repaint = true;
    /**
     * When false, processKeyBinding rewrites Enter as Tab; the default of true leaves Enter alone.
     */
    private boolean enterKeyDown = true;
    /**
     * Duplicates are allowed, so a listener added twice is notified twice per event.
     */
    private Vector<TableEditingListener> editingListeners = new Vector<TableEditingListener>();

    public FixedColComponentTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm, int tableType)
    {
        super(dm, cm, sm, tableType);
    }

    public boolean enterKeyDown()
    {
        return enterKeyDown;
    }

    public void setEnterKeyDown(boolean state)
    {
        enterKeyDown = state;
    }

    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        if (e.getKeyCode() == KeyEvent.VK_V && CommonUtilitiesClient.isCtrlCmdDown(e) && !isEditing() && pressed)
        { //An attempt to paste from clipboard into a cell
        }
        if (!enterKeyDown() && e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // The Tab event keeps the source, id, time and modifiers, so Shift+Enter becomes
            // Shift+Tab; returning true marks the Enter key as consumed.
            KeyEvent nke = new KeyEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), KeyEvent.VK_TAB, '\t');
            processKeyEvent(nke);
            return true;
        }
        if (CommonUtilitiesClient.isCtrlCmdDown(e) || e.getKeyCode() == KeyEvent.VK_F3)
            putClientProperty("JTable.autoStartsEdit", false);
        if (e.getKeyCode() == KeyEvent.VK_DELETE)
        {
            // Delete acts only on release; press and typed events are consumed here so they never
            // reach the table's own bindings.
            if (ks.getKeyEventType() != KeyEvent.KEY_RELEASED)
                return true;
            // An active text editor keeps its content, because the cell-clearing steps below are
            // skipped.
            if (isEditing() && getCellEditor() != null && (getEditorComponent() instanceof JTextComponent))
                return true;
            int anchorRow = getSelectionModel().getAnchorSelectionIndex();
            int anchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            if (anchorRow < 0 || anchorColumn < 0)
                return true;
            if (!isCellEditable(anchorRow, anchorColumn))
                return true;
            // Any open editor is cancelled after the write, so its old value is not committed over
            // the null.
            setValueAt(null, anchorRow, anchorColumn);
            if (isEditing() && getCellEditor() != null)
                getCellEditor().cancelCellEditing();
            return true;
        }
        boolean retCode = super.processKeyBinding(ks, e, condition, pressed);
        putClientProperty("JTable.autoStartsEdit", true);
        if (isEditing() && (getEditorComponent() instanceof JComboBox))
        {
            JComboBox cb = (JComboBox) getEditorComponent();
            int anchorRow = getSelectionModel().getAnchorSelectionIndex();
            int anchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            // Matches the first character of each item, ignoring case; with items "apple" and
            // "Banana", typing 'b' selects index 1.
            int i = findIndexInCombo(cb, ks.getKeyChar());
            if (i >= 0)
                cb.setSelectedIndex(i);
            // If the superclass call ended editing, editing is restarted at the anchor cell, and
            // false is returned when that fails.
            if (anchorRow != -1 && anchorColumn != -1 && !isEditing() && !editCellAt(anchorRow, anchorColumn))
                return false;
        }

        if (isEditing() && (getEditorComponent() instanceof JSpinner))
        {
            JSpinner spinner = (JSpinner) getEditorComponent();
            int anchorRow = getSelectionModel().getAnchorSelectionIndex();
            int anchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            try
            {
                // Only a single typed character is parsed, so a non-digit throws and the empty
                // catch ignores it.
                String str = new StringBuffer().append(ks.getKeyChar()).toString();
                if (spinner.getModel() instanceof SpinnerNumberModel)
                {
                    Integer i = Integer.parseInt(str);
                    SpinnerNumberModel snm = ((SpinnerNumberModel) spinner.getModel());
                    // Both bounds are strict; with minimum 0 and maximum 9, only 1 through 8 are
                    // applied.
                    if (((Comparable) snm.getMinimum()).compareTo(i) < 0 && ((Comparable) snm.getMaximum()).compareTo(i) > 0)
                        spinner.setValue(i);
                }
            }
             catch (Exception ex)
            {
            }
            if (anchorRow != -1 && anchorColumn != -1 && !isEditing() && !editCellAt(anchorRow, anchorColumn))
                return false;
        }
        return retCode;
    }

    /**
     * Returns the first matching index or -1; items whose text is empty are skipped.
     */
    private int findIndexInCombo(JComboBox cb, char c)
    {
        char[] cc = new char[1];
        cc[0] = c;
        String cs = new String(cc);
        for (int i = 0; i < cb.getItemCount(); i++)
        {
            String s = cb.getItemAt(i).toString();
            if (s.length() >= 1 && s.substring(0, 1).equalsIgnoreCase(cs))
                return i;
        }
        return -1;
    }

    public void setRepaint(boolean state)
    {
        repaint = state;
    }

    public void paint(Graphics g)
    {
        if (repaint)
            super.paint(g);
    }

    public void endEdit()
    {
        // Commits the current edit through stopCellEditing, which reaches editingStopped and sends
        // "stop".
        if (isEditing() && getCellEditor() != null)
            getCellEditor().stopCellEditing();
    }

    public boolean editCellAt(int row, int col, EventObject eo)
    {
        boolean ret = super.editCellAt(row, col, eo);
        // Listeners hear "start" only when the superclass actually began editing.
        if (ret)
            processTableEditingListeners("start");
        return ret;
    }

    public void editingCanceled(ChangeEvent e)
    {
        super.editingCanceled(e);
        processTableEditingListeners("stop");
    }

    public void editingStopped(ChangeEvent e)
    {
        super.editingStopped(e);
        processTableEditingListeners("stop");
    }

    public void addTableEditingListener(TableEditingListener list)
    {
        editingListeners.addElement(list);
    }

    public void removeTableEditingListener(TableEditingListener list)
    {
        editingListeners.removeElement(list);
    }

    private void processTableEditingListeners(String command)
    {
        // Any command other than "start" is treated as a stop.
        for (TableEditingListener list : editingListeners)
            if (command.equals("start"))
                list.editingStarted();
            else
                list.editingStopped();

    }
}
