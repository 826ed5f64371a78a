package com.lorvoria.editlive.java2.editor.editorActions;

import javax.swing.text.TextAction;
public class EndLineAction extends TextAction {
}
