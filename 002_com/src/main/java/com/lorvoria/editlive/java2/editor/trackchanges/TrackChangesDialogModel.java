/*
 * Backs the track-changes dialog. It keeps the operation being shown, lazily creates the six
 * actions the buttons use, and exposes the operation's description, author and readable date as
 * strings. Accepting, rejecting and navigating all ask the OperationManager for another operation
 * and pass it to setOperation. That method updates which actions are enabled, notifies the one
 * registered property change listener, then broadcasts a select-operation text event. The first
 * operation is fetched lazily, the first time any getter needs it.
 */
package com.lorvoria.editlive.java2.editor.trackchanges;

import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.DateUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class TrackChangesDialogModel implements OperationListener {

    private OperationManager _operationManager;
    private EditorEventBroadcaster _edCommand;
    /**
     * Null when no operation is selected; getOperation then asks the manager for the first one
     * again.
     */
    private Operation _currentOperation;
    /**
     * Only one listener is held; setPropertyChangeListener replaces any earlier one.
     */
    private PropertyChangeListener _changeListener;
    /**
     * True only while getOperation is fetching the first operation. Getters called back from the
     * listener during that fetch then return null instead of starting another lookup.
     */
    private boolean _gettingOperation = false;
    private EventFiringAction _acceptAction;
    private EventFiringAction _acceptAllAction;
    private EventFiringAction _rejectAction;
    private EventFiringAction _rejectAllAction;
    private TrackChangesDialogModel.NextChangeAction _nextChangeAction;
    private TrackChangesDialogModel.PrevChangeAction _prevChangeAction;

    public TrackChangesDialogModel( EditorEventBroadcaster edCommand, OperationManager operationManager ) {
        _operationManager = operationManager;
        _edCommand = edCommand;
    }

    /**
     * Example: the current operation is null and the manager's first is A, so setOperation(A)
     * notifies the listener and A is returned. If the manager yields null, null is returned and
     * the next call tries again.
     */
    protected Operation getOperation() {

        // guard against re-entry while setOperation notifies listeners
        if (_currentOperation == null && !_gettingOperation) {
            _gettingOperation = true;
            setOperation( _operationManager.nextOperation( null ));
            _gettingOperation = false;
        }
        return _currentOperation;
    }

    public Action getAcceptAction() {
        // Each action is cached, so the enabled state set in setOperation reaches the same
        // instance the dialog's button uses.
        if ( _acceptAction == null ) {
            // The integer is the text event code broadcast with the current operation when this
            // action runs.
            _acceptAction = new EventFiringAction( Languages.getString( 1516 ), 300 );
        }

        return _acceptAction;
    }


    public Action getAcceptAllAction() {
        if ( _acceptAllAction == null ) {
            _acceptAllAction = new EventFiringAction( Languages.getString( 1518 ), 313 );
        }

        return _acceptAllAction;
    }

    public Action getRejectAction() {
        if ( _rejectAction == null ) {
            _rejectAction = new EventFiringAction( Languages.getString( 1517 ), 301 );
        }

        return _rejectAction;
    }

    public Action getRejectAllAction() {
        if ( _rejectAllAction == null ) {
            _rejectAllAction = new EventFiringAction( Languages.getString( 1519 ), 316 );
        }

        return _rejectAllAction;
    }

    public Action getNextChangeAction() {
        if (_nextChangeAction == null) {
            _nextChangeAction = new NextChangeAction(Languages.getString( 1042 ));
        }
        return _nextChangeAction;
    }

    public Action getPrevChangeAction() {
        if (_prevChangeAction == null) {
            _prevChangeAction = new PrevChangeAction(Languages.getString( 1520 ));
        }
        return _prevChangeAction;
    }

    public String getOperationType() {
        // Each getter can trigger the lazy lookup of the first operation, and returns an empty
        // string if there is still none.
        if ( getOperation() != null )
            return getOperation().getDescription();
        return "";
    }

    public String getOperationAuthor() {
        if ( getOperation() != null )
            return getOperation().getAuthor();
        return "";
    }

    public String getOperationDate() {
        if (getOperation() != null) {
            return DateUtils.getReadableDate(getOperation().getDate());
        }
        return "";
    }

    protected void setOperation(Operation operation) {
        // Example: the manager holds 3 operations and the argument is null. Accept, reject and
        // both "all" actions are disabled, while next and previous stay enabled.
        boolean isEnabled = (operation != null);
        getAcceptAction().setEnabled(isEnabled);
        getRejectAction().setEnabled(isEnabled);
        getAcceptAllAction().setEnabled(isEnabled);
        getRejectAllAction().setEnabled(isEnabled);

        updateNextPrevEnabledStatus();
        // The old value is kept for the event. The listener runs after the field is updated, so
        // its getters see the new operation and do not fetch again.
        Operation op = _currentOperation;
        _currentOperation = operation;
        if ( _changeListener != null ) {
            _changeListener.propertyChange( new PropertyChangeEvent(this, "operation", op, _currentOperation));
        }
        if ( _currentOperation != null ) {
            _edCommand.broadcastEditorEvent( new TextEvent( this, TextEvent.SELECT_OPERATION_ACTION, _currentOperation, -1 ));
        }

    }

    private void updateNextPrevEnabledStatus() {
        // Based only on the manager's operation count, not on position, so both stay enabled at
        // either end of the list.
        getNextChangeAction().setEnabled(_operationManager.getOperationCount() > 0);
        getPrevChangeAction().setEnabled(_operationManager.getOperationCount() > 0);
    }

    public void setPropertyChangeListener( PropertyChangeListener changeListener ) {
        _changeListener = changeListener;
    }

    private void nextOperation() {
        // When the current operation is null, this asks the manager for its first operation.
        setOperation( _operationManager.nextOperation( _currentOperation ));
    }

    protected void fireTextEventWithCurrentOperation (int event) {
         _edCommand.broadcastEditorEvent( new TextEvent( this, event, getOperation(), -1 ));
    }

    /**
     * Example with code 300 and current operation A: the action broadcasts TextEvent(this, 300, A,
     * -1), then selects the manager's next operation after A.
     */
    private final class EventFiringAction extends AbstractAction {
        int _event;
        private EventFiringAction( String name, int event ) {
            super( name );
            _event = event;
        }

        public void actionPerformed( ActionEvent e ) {
            // The event is fired before advancing, so it carries the operation the user acted on,
            // not the following one.
            fireTextEventWithCurrentOperation( _event );
            nextOperation();
        }

    }
    private final class NextChangeAction extends AbstractAction {
        private NextChangeAction(String name) {
            super(name);
        }
        public void actionPerformed(ActionEvent e) {
            nextOperation();
        }
    }

    private final class PrevChangeAction extends AbstractAction {
        private PrevChangeAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // Asks the manager for the operation before the current one and shows it through
            // setOperation.
            setOperation(_operationManager.previousOperation(_currentOperation));
        }
    }

    /**
     * Any operation change only refreshes the next and previous enabled state; the current
     * operation is left as it is.
     */
    public void operationChangeEvent(OperationEvent event) {
        updateNextPrevEnabledStatus();
    }
}
