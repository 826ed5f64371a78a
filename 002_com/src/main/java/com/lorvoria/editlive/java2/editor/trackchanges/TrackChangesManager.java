package com.lorvoria.editlive.java2.editor.trackchanges;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.InternalOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.LicenseUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Manages the track changes state of the UI.
 */
public class TrackChangesManager implements EventListener, PromptDelegate, OperationListener {

    /**
     * Only the first PromptDelegate default is this instance; it answers username prompts itself,
     * returning a fixed name in testing mode.
     */
    private final static Log log = LogFactory.getLog(TrackChangesManager.class);
    protected OperationManagerImpl _operationManager;
    private HTMLPane _htmlPane;
    private EditorEventBroadcaster _eventBroadcaster;
    private PromptDelegate _promptDelegate = this;
    TrackChangesMarginIndicator _trackChangesMargin;
    private License _license;
    private TrackChangesDialogModel _reviewDialogModel;
    private EPane _ePane;

    /**
     * Registers with both the operation manager and the event broadcaster, so one instance per
     * editor receives every operation change and editor event from then on.
     */
    public TrackChangesManager(EditorEventBroadcaster eventBroadcaster, OperationManagerImpl operationManager, HTMLPane htmlPane, EPane ePane) {
        this._operationManager = operationManager;
        _operationManager.addOperationChangeListener(this);
        this._htmlPane = htmlPane;
        this._ePane = ePane;
        this._eventBroadcaster = eventBroadcaster;
        _eventBroadcaster.registerEditorListener(this);
        // The margin listens to the operation manager on its own, separately from this manager, so
        // it repaints when operations change even while no dialog is open.
        _trackChangesMargin = new TrackChangesMarginIndicator(_operationManager);
        _operationManager.addOperationChangeListener(_trackChangesMargin);
    }

    /**
     * Dispatches editor action commands; codes not listed are ignored. Most branches give focus
     * back to the pane so the keyboard stays in the document after a toolbar or menu action.
     */
    public void raiseEvent(TextEvent e) {
        switch(e.getActionCommand()) {
            case TextEvent.ENABLE_TRACK_CHANGES_ACTION:
                enableTrackChanges();
                _htmlPane.requestFocus();
                break;
            case TextEvent.DISABLE_TRACK_CHANGES_ACTION:
                disableTrackChanges();
                _htmlPane.requestFocus();
                break;
            case TextEvent.NEXT_OPERATION_ACTION:
                nextOperation();
                _htmlPane.requestFocus();
                break;
            case TextEvent.PREVIOUS_OPERATION_ACTION:
                prevOperation();
                _htmlPane.requestFocus();
                break;
            case TextEvent.ACCEPT_CHANGE_ACTION:
            case TextEvent.REJECT_CHANGE_ACTION:
                // Commands 300 and 301 share one path; only 300 accepts, 301 rejects the same set
                // of operations.
                boolean acceptingChange = e.getActionCommand() == TextEvent.ACCEPT_CHANGE_ACTION;
                resolveChanges(acceptingChange, getOperationForEvent(e));
                _htmlPane.requestFocus();
                break;
            case TextEvent.SHOW_TRACK_CHANGES_DIALOG:
                showTrackChangesDialog();
                break;
            case TextEvent.SET_USERNAME:
                setUsername(e.getExtraString());
                _htmlPane.repaint(); // Need to repaint the Document as the user may have changed.
                _htmlPane.requestFocus();
                break;
            case TextEvent.SELECT_OPERATION_ACTION:
                // No focus request here, so whatever component raised the selection keeps focus.
                selectOperation((Operation)e.getExtraObject());
                break;
            case TextEvent.ACCEPT_ALL_CHANGES_ACTION:
                acceptAllChanges();
                _htmlPane.requestFocus();
                break;
            case TextEvent.ENABLE_CHANGE_RENDERING_ACTION:
                enableTrackChangesRenderingWithOutEPaneAsAnECaretListenerOnHTMLPane();
                _htmlPane.requestFocus();
                break;
            case TextEvent.DISABLE_CHANGE_RENDERING_ACTION:
                disableTrackChangesRenderingWithoutEPaneAsAnECarentListenerOnHTMLPane();
                _htmlPane.requestFocus();
                break;
            case TextEvent.REJECT_ALL_CHANGES_ACTION:
                rejectAllChanges();
                _htmlPane.requestFocus();
                break;
        }
    }
    
    private void acceptAllChanges() {
        try {
            _operationManager.acceptAllChanges(_htmlPane.getLorvoriaDocument());
        } catch (BadLocationException e) {
            log.error("Unable to accept all tracked changes", e);
        }
    }
    
    private void rejectAllChanges() {
        try {
            _operationManager.rejectAllChanges(_htmlPane.getLorvoriaDocument());
        } catch (BadLocationException e) {
            log.error("Unable to reject all tracked changes", e);
        }
    }

    private void disableTrackChanges() {
        _operationManager.disableTrackChanges();
        _htmlPane.repaint();
    }

    /**
     * Enables track changes for the active editor and initialises the user name if required.
     */
    private void enableTrackChanges() {
        // Rendering is switched on before the licence check, so the rendering path runs even when
        // the licence then forces tracking back off.
        broadcastEvent(314);
        
        if (isLicensed()) {
            _operationManager.enableTrackChanges();

            // if no user setup
            String username = getCurrentUsername();
            // An empty stored name counts as missing and triggers the prompt event instead of
            // being used.
            if (username == null || username.equals("")) {
                // prompt for a user name
                broadcastEvent(303);
            } else {
                _operationManager.setUsername(username); // set the username
            }
            _htmlPane.repaint();
        } else {
            // An unlicensed enable is undone by broadcasting the disable command rather than by
            // calling disableTrackChanges directly, so every listener sees tracking turned off.
            fireDisableTrackChangesEvent();
        }
    }

    /**
     * Broadcasts the disable track changes event, asynchronously unless in testing mode.
     */
    private void fireDisableTrackChangesEvent() {
        // Deferring keeps the disable event from being handled inside the enable event that is
        // still being broadcast; tests run it inline so the result is visible at once.
        if (!UIUtils._testingMode) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    broadcastEvent(297);
                }
            });
        } else {
            broadcastEvent(297);
        }
    }

    /**
     * @return True if track changes is licensed. False otherwise.
     */
    protected boolean isLicensed() {
        return LicenseUtils.isLicensedForEnterpriseEdition(_license , true);
    }

    /**
     * Caret updates from the selection and text changes made while rendering are kept from
     * reaching the EPane. The listener is re-added even if rendering logged an error, because
     * exceptions are caught inside.
     */
    private void enableTrackChangesRenderingWithOutEPaneAsAnECaretListenerOnHTMLPane() {
        // The EPane is removed as a caret listener of the HTMLPane while rendering
        // changes and added back afterwards.
        _htmlPane.removeCaretListener(_ePane);
        enableTrackChangeRendering();
        _htmlPane.addCaretListener(_ePane);
    }

    private void enableTrackChangeRendering() {
        LorvoriaHTMLDocument lorvoriaDocument = _htmlPane.getLorvoriaDocument();

        // Temporarily enable the Document if necessary so that we may have
        // access to the OperationManager facilities.
        boolean wasEnabled = enableDocumentAndGetOldEnabledState(lorvoriaDocument);
        // Events 232 and 233 bracket the rendering change so it is not recorded as tracked
        // operations; the finally block makes sure tracking resumes even on failure.
        try {
            // a nice way to stop change tracking from adding operations as this is a programmatical change
            _eventBroadcaster.broadcastEditorEvent(new TextEvent(this, TextEvent.DISABLE_UNDO, null, -1));
            _operationManager.enableTrackChangesRendering(lorvoriaDocument);
        } catch (BadLocationException e) {
            log.error("Failed to enable track changes rendering.", e);

        } finally {
            // turn change tracking back on
            _eventBroadcaster.broadcastEditorEvent(new TextEvent(this, TextEvent.ENABLE_UNDO, null, -1));
        }
        // The margin is installed after rendering so that its first refresh sees the rendered
        // operation offsets.
        _trackChangesMargin.installHTMLPane(_htmlPane);
        _htmlPane.repaint();

        // Reset the original Document enabled state as it was.
        restoreDocumentEnabledState(lorvoriaDocument, wasEnabled);
    }

    private void disableTrackChangesRenderingWithoutEPaneAsAnECarentListenerOnHTMLPane() {
        // The EPane is removed as a caret listener of the HTMLPane while rendering
        // changes and added back afterwards.
        _htmlPane.removeCaretListener(_ePane);
        disableTrackChangesRendering();
        _htmlPane.addCaretListener(_ePane);
    }

    private void disableTrackChangesRendering() {

        LorvoriaHTMLDocument lorvoriaDocument = _htmlPane.getLorvoriaDocument();

        // Temporarily enable the Document if necessary so that we may have
        // access to the OperationManager facilities.
        boolean wasEnabled = enableDocumentAndGetOldEnabledState(lorvoriaDocument);
        try {
            // a nice way to stop change tracking from adding operations as this is a programmatical change
            _eventBroadcaster.broadcastEditorEvent(new TextEvent(this, TextEvent.DISABLE_UNDO, null, -1));
            _operationManager.disableTrackChangesRendering(lorvoriaDocument);
        } catch (BadLocationException e) {
            log.error("Failed to disable track changes rendering.", e);
        } finally {
            // turn change tracking back on
            _eventBroadcaster.broadcastEditorEvent(new TextEvent(this, TextEvent.ENABLE_UNDO, null, -1));
        }
        _trackChangesMargin.uninstallHTMLPane();
        _htmlPane.repaint();

        // Reset the original Document enabled state as it was.
        restoreDocumentEnabledState(lorvoriaDocument, wasEnabled);
    }

    /**
     * With a null document, true is returned and nothing is changed, so the matching restore does
     * nothing.
     */
    private boolean enableDocumentAndGetOldEnabledState(LorvoriaHTMLDocument lorvoriaDocument) {
        boolean wasEnabled = true;
        if (lorvoriaDocument != null) {
            wasEnabled = lorvoriaDocument.isEnabled();
            lorvoriaDocument.setEnabled(true);
        }
        return wasEnabled;
    }

    private void restoreDocumentEnabledState(LorvoriaHTMLDocument lorvoriaDocument, boolean wasEnabled) {
        if (lorvoriaDocument != null) {
            // Reset the original Document enabled state as it was.
            lorvoriaDocument.setEnabled(wasEnabled);
        }
    }

    /**
     * Retrieves the username stored in the registry from a previous invocation of the program
     * @return Previously entered username, or null if it could not be read
     */
    String getCurrentUsername() {
        try {
            // The key depends on the operating-system login, so each login keeps its own stored
            // name. Any failure, including a missing registry, becomes null.
            return ((EditorCommandHandler.getRegistry().getProperty(getUsernameKey())));
        } catch (Exception e) {
            log.warn("Failed to read user name from registry.", e);
            return null;
        }
    }

    /**
     * @return The key to the username property for the current user.
     */
    static String getUsernameKey() {
        // For a login "jo" this gives "user.name.jo".
        return new StringBuffer().append("user.name.").append(System.getProperty("user.name")).toString();
    }

    /**
     * Accepts or rejects the given operations and repaints the pane.
     */
    private void resolveChanges(boolean acceptingChange, Collection operations) {
        // A null collection does no resolving but still repaints.
        if (operations != null) {
            Iterator iterator = operations.iterator();

            while(iterator.hasNext()) {
                // Every element must be an InternalOperation; any other type makes the cast throw.
                InternalOperation internalOperation = (InternalOperation)iterator.next();

                resolveChange(acceptingChange, internalOperation);
            }
        }
        _htmlPane.repaint();
    }

    private void resolveChange(boolean acceptingChange, InternalOperation internalOperation) {
        if (internalOperation != null) {
            try {
                if (acceptingChange) {
                    _operationManager.accept(internalOperation ,_htmlPane.getLorvoriaDocument());
                } else {
                    _operationManager.reject(internalOperation ,_htmlPane.getLorvoriaDocument());
                }
            } catch (BadLocationException ex) {
                // The same message is logged for a failed reject as for a failed accept.
                log.error("Failed to accept operation.", ex);
            }
        }
    }

    /**
     * Shows the Track Changes Dialog.
     */
    private void showTrackChangesDialog() {
        // The dialog model is created on first use
        if (_reviewDialogModel == null) {
            // The model is created once and stays registered as an operation listener for the life
            // of this manager, so later dialogs reuse it.
            _reviewDialogModel = new TrackChangesDialogModel(_eventBroadcaster, _operationManager);
            _operationManager.addOperationChangeListener(_reviewDialogModel);
        }

        TrackChangesDialog dialog = new TrackChangesDialog(JOptionPane.getFrameForComponent(_htmlPane), _reviewDialogModel);

        // set the cursor to display even when the frame loses focus
        _htmlPane.getECaret().setShowWhenNotFocussed(true);

        // toggle showing the caret as the dialog gains and loses focus
        dialog.addWindowListener(new WindowAdapter() {
            public void windowLostFocus(WindowEvent e) {
                _htmlPane.getECaret().setShowWhenNotFocussed(false);
            }
            public void windowGainedFocus(WindowEvent e) {
                // shows the caret again when regaining focus
                _htmlPane.getECaret().setShowWhenNotFocussed(true);
            }
            public void windowClosing(WindowEvent e) {
                _htmlPane.getECaret().setShowWhenNotFocussed(false);
            }
            public void windowClosed(WindowEvent e) {
                _htmlPane.getECaret().setShowWhenNotFocussed(false);
            }
        });

        dialog.setVisible(true);
    }

    /**
     * Selects the next operation in the document in relation to the current selection.
     */
    private void nextOperation() {
        // Searching forward from the selection end and backward from the selection start keeps
        // repeated presses from reselecting the current operation.
        Operation op = _operationManager.nextOperation(_htmlPane.getSelectionEnd());
        selectOperation(op);
    }

    /**
     * Selects the previous operation in the document in relation to the current selection.
     */
    private void prevOperation() {
        Operation op = _operationManager.previousOperation(_htmlPane.getSelectionStart());
        selectOperation(op);
    }

    private void selectOperation(Operation operation) {
        if (operation != null) {
            // Start is set before end; with both set, the selection matches the operation's
            // affected range.
            _htmlPane.setSelectionStart(operation.getStartAffectedRange());
            _htmlPane.setSelectionEnd(operation.getEndAffectedRange());
        } else {
            // A null operation means nothing is left in that direction, and the user is told so.
            UIUtils.showMessage(_htmlPane, Languages.getString(1507));
        }
    }


    /**
     * Sets the username for operation attribution. Prompts the user if parameter
     * 'newId' is null. The username is stored to the registry if it is not null.
     * @param   newId New id to set. The new id will be prompted for if this is null.
     */
    private void setUsername(String newId) {
        String username;
        if (newId == null) {
            // prompt the user for a user name
            username = _promptDelegate.getUserResponse(Languages.getString(1490), Languages.getString(1489), _htmlPane, getCurrentUsername());
        } else {
            username = newId;
        }
        if (username != null) {
            _operationManager.setUsername(username);

            // store the username for the next time this program is run
            try {
                EditorCommandHandler.getRegistry().addProperty(getUsernameKey(), username);
            } catch (Exception e) {
                log.warn("Failed to store user name.", e);
            }
        }
    }

    /**
     * Finds the operations an accept or reject event applies to.
     * @param   e   A text event that hold information about the current operation selected.
     * @return  Collection containing the operation in e, or the operations in the range given by e
     *          or by the current selection.
     */
    private Collection getOperationForEvent(TextEvent e) {
        Collection operations = null;
        Object extraObject = e.getExtraObject();
        // An Operation payload is used as is without splitting; an int[] payload must hold at
        // least start and end.
        if (extraObject instanceof Operation) {
            operations = Collections.singleton(extraObject);
        } else if (extraObject instanceof int[]) {
            int[] range = (int[])extraObject;
            operations = splitOperationsForRange(range[0], range[1]);
        } else {
            operations = splitOperationsForRange(_htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd());
        }
        return operations;
    }
    
    /**
     * Split all operations for a given range into sub portional operations if they exceed the range passed.
     * @param   selectionStart  The start of the range.
     * @param   selectionEnd    The end of the range.
     */
    private Collection splitOperationsForRange(int selectionStart, int selectionEnd) {
        Collection operations = _operationManager.getOperationsToRenderInRange(selectionStart, selectionEnd);
        // With a collapsed selection the operations are returned whole, because there is no range
        // to split them to.
        if (selectionStart != selectionEnd) {
            operations = splitOperationsForRange(operations, selectionStart, selectionEnd);
        }
        return operations;
    }

    /**
     * Prompts the user with message and returns the user response as a string.
     * @param   promptMessage   String describing the action required of the user.
     * @param   promptTitle     The title for the prompt.
     * @param   parent          The parent of the Dialog
     * @param   currentUserName The default user name to show in the dialog
     */
    public String getUserResponse(String promptMessage, String promptTitle, JComponent parent, String currentUserName) {
        if (UIUtils._testingMode) {
            // Returns a fixed name in testing mode so tests never block on a modal dialog.
            return "default user name";
        } else {
            return (String) JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(parent), promptMessage, promptTitle, JOptionPane.QUESTION_MESSAGE, null, null, currentUserName);
        }
    }

    public void installMarginIndicator(JScrollPane scrollPane) {
        scrollPane.setRowHeaderView(_trackChangesMargin);
    }

    /**
     * A HashSet drops duplicate entries. Operations extending past the range are replaced by the
     * portion inside it, so accepting a selection only touches selected text.
     */
    Collection splitOperationsForRange(Collection operations, int startOffset, int endOffset) {
        Set rangeOperations = new HashSet();
        for (Iterator iterator = operations.iterator(); iterator.hasNext();) {
            InternalOperation op = (InternalOperation) iterator.next();
            if (operationExceedsRange(startOffset, endOffset, op)) {
                rangeOperations.add(_operationManager.getPortion(op, _htmlPane.getLorvoriaDocument(), startOffset, endOffset));
            } else {
                rangeOperations.add(op);
            }
        }
        return rangeOperations;
    }

    /**
     * Example for range 10..20: op 15..25 straddles the end, op 5..15 straddles the start, op
     * 5..25 covers the range. Op 10..20 matches exactly and op 12..18 lies inside; neither is
     * split.
     */
    private boolean operationExceedsRange(int startOffset, int endOffset, Operation op) {
        // operation staddles from inside to outside
        if (op.getStartAffectedRange() > startOffset && op.getStartAffectedRange() < endOffset
                && op.getEndAffectedRange() > endOffset) {
            return true;
        }
        // operation exceeds range at start
        if (op.getStartAffectedRange() < startOffset && op.getEndAffectedRange() > startOffset
                && op.getEndAffectedRange() < endOffset) {
            return true;
        }
        // covers the range, but not exact or matching range
        if (op.getStartAffectedRange() <= startOffset && op.getEndAffectedRange() >= endOffset
                && !offsetsMatch(op, startOffset, endOffset)) {
            return true;
        }
        return false;
    }

    private boolean offsetsMatch(Operation op, int startOffset, int endOffset) {
        return op.getStartAffectedRange() == startOffset && op.getEndAffectedRange() == endOffset;
    }

    public void operationChangeEvent(OperationEvent event) {
        // Event 317 is sent while any operation remains, 318 when none are left, so listeners can
        // enable or disable the accept and reject controls.
        if (_operationManager.getOperationCount() > 0) {
            broadcastEvent(317);
        } else {
            // no more changes
            broadcastEvent(318);
        }
    }

    private void broadcastEvent(int eventID) {
        _eventBroadcaster.broadcastEditorEvent(new TextEvent(this, eventID, null, -1));
    }

    public void setTrackChangesLicense(License license) {
        _license = license;
    }
}
