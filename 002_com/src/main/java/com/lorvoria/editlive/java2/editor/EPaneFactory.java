package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.context.ContextPopupMenu;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.trackers.ToggleTracker;

import javax.swing.undo.UndoManager;

public class EPaneFactory {

    /**
     * Performs creation of the EPane.
     * <p>
     *
     * @param readOnly whether the pane is created read only
     * @param edCommand the editor command handler the pane belongs to
     * @return the new EPane
     */
    public EPane createEPane(boolean readOnly, EditorCommandHandler edCommand) {
        // Progress steps are reported as each piece is built; changing the order changes the
        // progress text shown.
        edCommand.incrementProgress(1,"Initialising html editor");
        UndoManager internalUndoManager = new UndoManager();

        XMLConfig config = edCommand.getConfig();
        OperationManagerImpl operationManager =
                new OperationManagerImpl(config);
        UndoRedoHandler undoRedoHandler = edCommand.getUndoRedoHandler();

        DocumentModifierImpl documentModifier =
                new DocumentModifierImpl(operationManager, edCommand, config);
        edCommand.incrementProgress(0,"DocumentModifier initialised");

        // Shares the same operation manager as the document modifier so both see the same
        // operations.
        ToggleTracker toggleTracker = new ToggleTracker(edCommand, operationManager);

        /*
         * If we don't have an action handler we will leave this null. EPane is
         * already accustomed to dealing with a null ActionHandler.
         */
        ActionHandler actionHandler =
                edCommand.getActionHandler();

        // Null when there is no action handler, which EPane accepts.
        ContextPopupMenu contextPopupMenu = createContextMenu(actionHandler);

        Filter filter = new Filter(edCommand);
        edCommand.incrementProgress(1,"Filter initialised");
        // The caret gets the document modifier so caret moves can work with temporary paragraphs.
        ECaret eCaret = new ECaret(edCommand, documentModifier);

        EPane ePane = new EPane(edCommand, "htmlPane", null, readOnly, 
                        internalUndoManager, operationManager, undoRedoHandler, config, 
                        documentModifier, toggleTracker, actionHandler, contextPopupMenu, 
                        filter, eCaret);
        ePane.setName("winEPane");
        return (ePane);
    }

    ContextPopupMenu createContextMenu(ActionHandler actionHandler) {
        if (actionHandler != null) {
            return new ContextPopupMenu(actionHandler.getContextMenu());
        }
        return null;
    }
}
