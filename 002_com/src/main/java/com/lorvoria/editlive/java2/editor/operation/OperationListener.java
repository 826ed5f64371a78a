package com.lorvoria.editlive.java2.editor.operation;

import java.util.EventListener;

/** Told by the operation manager whenever a tracked change is added, removed, accepted or rejected. */
public interface OperationListener extends EventListener {

    void operationChangeEvent(OperationEvent event);
}
