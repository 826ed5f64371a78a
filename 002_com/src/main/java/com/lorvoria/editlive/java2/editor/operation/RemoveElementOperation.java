package com.lorvoria.editlive.java2.editor.operation;


public class RemoveElementOperation extends AbstractOperation {
}
