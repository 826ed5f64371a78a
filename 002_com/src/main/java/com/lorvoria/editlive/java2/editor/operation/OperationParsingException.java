package com.lorvoria.editlive.java2.editor.operation;


public class OperationParsingException extends Exception {
}
