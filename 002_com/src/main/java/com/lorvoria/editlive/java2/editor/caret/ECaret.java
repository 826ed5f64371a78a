package com.lorvoria.editlive.java2.editor.caret;

import javax.swing.text.DefaultCaret;
public class ECaret extends DefaultCaret {
}
