/*
 * A text area that serves the cut, copy and paste menu items (action ids 32, 33 and 34) of a
 * MenuManager. While focused it registers itself as their responder, and after every document,
 * caret or focus-gain event it recomputes whether each action applies and pushes the enabled state
 * to the manager. A LimitedDocument caps input at 2000 characters unless setCharLimit changes it.
 */
package com.zalvorio.Client.UIComponents.Text;

import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class MenuTextArea extends JTextArea implements DocumentListener, MenuResponder, FocusListener, CaretListener {
    private MenuManager mm;
    /**
     * System clipboard, queried by canPaste on every state refresh.
     */
    private Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    private LimitedDocument ld;

    public MenuTextArea(MenuManager mm) {
        this.mm = mm;
        getDocument().addDocumentListener(this);
        addCaretListener(this);
        addFocusListener(this);
    }
    
    protected Document createDefaultModel() {
        // Called from the JTextArea constructor, so ld is set before the constructor body adds its
        // listeners to this document.
        ld = new LimitedDocument(2000);
        return ld;
    }

    public void setCharLimit(int limit) {
        if (ld != null)
            ld.setLimit(limit);
    }

    public void changedUpdate(DocumentEvent e) {
        setCutCopyPasteToolBarState();
    }

    public void insertUpdate(DocumentEvent e) {
        setCutCopyPasteToolBarState();
    }

    public void removeUpdate(DocumentEvent e) {
        setCutCopyPasteToolBarState();
    }

    /**
     * Caret moves include selection changes, so the cut and copy states follow the highlight as it
     * is made.
     */
    public void caretUpdate(CaretEvent e) {
        setCutCopyPasteToolBarState();
    }

    // action ids: 32 = cut, 33 = copy, 34 = paste
    public void menuSelected(ActionEvent e, int actionId) {
        switch (actionId) {
            case 32:
                cut();
                break;
            case 33:
                copy();
                break;
            case 34:
                paste();
                break;
        }
        // Focus is requested after any action id, including ones not handled here.
        requestFocusInWindow();
    }

    public void focusGained(FocusEvent e) {
        if (mm == null)
            return;
        // Registering again on each focus gain makes this area the responder for the three ids
        // whenever it gains focus.
        mm.addMenuItemResponder(32, this, false);
        mm.addMenuItemResponder(33, this, false);
        mm.addMenuItemResponder(34, this, false);
        setCutCopyPasteToolBarState();
    }

    public void focusLost(FocusEvent e) {
        if (mm == null)
            return;
        // Temporary losses, such as another window briefly taking focus, keep the responders
        // registered; only a permanent loss removes them.
        if (e.isTemporary())
            return;
        mm.removeMenuItemResponder(32);
        mm.removeMenuItemResponder(33);
        mm.removeMenuItemResponder(34);
    }

    public boolean canCut() {
        if (!isEnabled())
            return false;
        if (!isEditable())
            return false;
        if (!isFocusOwner())
            return false;
        // Cut and copy need a non-empty selection in an enabled, editable, focused area, so copy
        // is unavailable in a read-only area.
        if (getSelectionEnd() > getSelectionStart()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canCopy() {
        if (!isEnabled())
            return false;
        if (!isEditable())
            return false;
        if (!this.isFocusOwner())
            return false;
        if (getSelectionEnd() > getSelectionStart()) // makes sure that there's something highlighted
            return true;
        else
            return false;
    }

    public boolean canPaste() {
        if (!isEnabled())
            return false;
        if (!isEditable())
            return false;
        if (!isFocusOwner())
            return false;
        Transferable td = cb.getContents(this);
        try {
            // Paste is enabled only when the clipboard offers text; any failure reading it, such
            // as an unsupported flavor, counts as nothing to paste.
            if ((td != null) && (td.getTransferData(DataFlavor.stringFlavor) != null))
                return true;
            else
                return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public void setCutCopyPasteToolBarState() {
        if (mm == null)
            return;
        if (canCut())
            mm.setMenuItemState(32, true);
        else
            mm.setMenuItemState(32, false);

        if (canCopy())
            mm.setMenuItemState(33, true);
        else
            mm.setMenuItemState(33, false);

        if (canPaste())
            mm.setMenuItemState(34, true);
        else
            mm.setMenuItemState(34, false);
    }
}
