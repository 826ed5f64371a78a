package com.lorvoria.editlive.java2.editor.lists;

import javax.swing.text.PlainDocument;
public class LetterDocument extends PlainDocument {
}
