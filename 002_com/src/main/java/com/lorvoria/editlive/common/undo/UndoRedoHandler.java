/*
 * Manages undo and redo for the editor held by EditorCommandHandler. It stores snapshots of text
 * and caret state in an UndoRedoManager and broadcasts CAN_UNDO and CAN_REDO events. Typing is
 * grouped into one entry per run: addUndoTyping marks a run by its id, and flushTypingUndo turns
 * the run into a single undo entry. That entry uses the page saved by setOldPage, so setOldPage
 * must hold the text from before the run starts.
 */
package com.lorvoria.editlive.common.undo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.UndoObject;
import com.lorvoria.editlive.common.UndoRedoManager;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

public class UndoRedoHandler {

    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.undo.UndoRedoHandler");

    // Command
    private EditorCommandHandler _edCommand;
    // Undo
    private UndoRedoManager _manager = new UndoRedoManager();
    // typing Undo
    private String _typingUndoActive = null;
    /**
     * This is the text from before the current typing run. flushTypingUndo records it as the undo
     * entry and then replaces it with the editor's current text.
     */
    private String _oldPage;
    private ECaret.CaretState _oldCaretState;

    public UndoRedoHandler(EditorCommandHandler edCommand) {
        _edCommand = edCommand;
    }

    /**
     * Adds a new undo object to the undo manager and notifies listeners
     * that the undo text has changed.
     */
    public void addUndo(String sourceID, String content, ECaret.CaretState caretState) {
        UndoObject undo = new UndoObject(content, caretState);
        _manager.addUndo(undo, true);
        _edCommand.broadcastEditorEvent(
            new TextEvent(this, TextEvent.UNDO_ADDED, null, -1));
    }

    protected void addRedo(UndoableView view) {
        UndoObject redo = new UndoObject(view.getText(), view.getCaretState());
        _manager.addRedo(redo);
    }

    /**
     * Gets the latest valid undo object and applies it to the stored editor.
     */
    public void performUndo() {
        Object obj = _manager.undo();
        if (obj instanceof UndoObject) {
            UndoObject undoObj = (UndoObject) obj;
            // When the entry's HTML is the string "Cannot Undo", nothing is applied, but the
            // status is still broadcast. A null HTML value is still applied.
            if ((undoObj.getHTML() == null)
                || !(undoObj.getHTML().equals("Cannot Undo"))) {
                UndoableView source = _edCommand.getStoredEditor();
                // The redo snapshot is taken before source.undo replaces the text, so a later redo
                // brings back the state from before the undo.
                addRedo(source);
                source.undo(undoObj);
                source.requestFocus();
            }
        } else
            log.error("Invalid undo object.");
        updateUndoStatus();
    }

    public void performRedo() {
        Object obj = _manager.redo();

        if (obj instanceof UndoObject) {
            UndoObject undoObj = (UndoObject) obj;
            if ((undoObj.getHTML() == null)
                || !(undoObj.getHTML().equals("Cannot Redo"))) {
                UndoableView source = _edCommand.getStoredEditor();
                // The current state is saved as an undo entry before the redo is applied, so the
                // redo can be undone again.
                _manager.addUndo(
                    new UndoObject(source.getText(), source.getCaretState()),
                    false);
                _edCommand.setIsDirty(true);
                source.redo(undoObj);
                updateUndoStatus();
            }
        } else
            log.error("Invalid redo object.");
        updateUndoStatus();
    }

    public void updateUndoStatus() {
        _edCommand.broadcastEditorEvent(
            new TextEvent(
                this,
                TextEvent.CAN_UNDO,
                "" + (_manager.canUndo() || _typingUndoActive != null),
                0));
        _edCommand.broadcastEditorEvent(
            new TextEvent(
                this,
                TextEvent.CAN_REDO,
                "" + _manager.canRedo(),
                0));
    }

    public void clearRedos() {
        _manager.clearRedos();
    }

    /**
     * Clears all the redo and undo arrays
     */
    public void clear() {
        _manager.clear();
        _typingUndoActive = null;
    }

    public void setOldPage(String html, ECaret.CaretState caretState) {
        _oldPage = html;
        _oldCaretState = caretState;
    }

    public void addUndoTyping(String id, UndoableView component) {
        // On the first keystroke of a run, the caret is recorded and the redos are cleared, since
        // a new edit makes the old redo history invalid.
        if (_typingUndoActive == null) {
            _oldCaretState = component.getCaretState();
            clearRedos();
            updateUndoStatus();
        } else if (!_typingUndoActive.equals(id)) {
            flushTypingUndo(component);
        }
        _typingUndoActive = id;
        _edCommand.setIsDirty(true);
    }

    public void flushTypingUndo(UndoableView undoableView) {
        if (_typingUndoActive != null) {
            String id = _typingUndoActive;
            // The run is cleared first so that updateUndoStatus works out CAN_UNDO from the
            // manager alone.
            _typingUndoActive = null;
            addUndo(id, _oldPage, _oldCaretState);
            updateUndoStatus();
            // The current text and caret become the baseline for the next typing run.
            setOldPage(undoableView.getText(), undoableView.getCaretState());
        } else
            _oldCaretState = undoableView.getCaretState();
    }

    public boolean canUndo() {
        // Unlike the CAN_UNDO event, this ignores a pending typing run.
        return _manager.canUndo();
    }

    public boolean canRedo() {
        return _manager.canRedo();
    }

}
