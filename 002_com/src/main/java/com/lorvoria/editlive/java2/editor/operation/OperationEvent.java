package com.lorvoria.editlive.java2.editor.operation;

/**
 * Tells an OperationListener that the list of tracked changes changed: the action's id (see
 * OperationManagerImpl.fireAction) and the operation it concerns.
 */
public class OperationEvent {

    private final int _actionID;
    private final Operation _operation;

    public OperationEvent(int actionID, Operation operation) {
        _actionID = actionID;
        _operation = operation;
    }

    public Operation getOperation() {
        return _operation;
    }
}
