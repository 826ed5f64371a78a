package com.lorvoria.editlive.java2.editor.operation;

/** The track changes data stored with a document could not be turned back into operations. */
public class OperationParsingException extends Exception {

    public OperationParsingException(Throwable cause) {
        super(cause);
    }
}
