package com.lorvoria.editlive.java2.editor.operation;

import java.awt.Color;
import java.util.Collection;

/** The tracked changes of one document, as the rest of the editor sees them. */
public interface OperationManager {

    void removeOperation(Operation operation);

    int getOperationCount();

    Collection getOperations();

    Collection getOperationsInRange(int start, int end);

    Collection getOperationsToRenderInRange(int start, int end);

    Operation nextOperation(Operation currentOperation);

    Operation previousOperation(Operation operation);

    boolean isTrackChangesEnabled();

    boolean isRemoved(int startOffset, int endOffset);

    String excludeRemovedWords(int startOffset, String text);

    Color getColorForUser(Operation operation);

    void addOperationChangeListener(OperationListener li);
}
