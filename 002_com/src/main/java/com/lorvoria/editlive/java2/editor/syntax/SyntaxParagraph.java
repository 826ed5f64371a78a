package com.lorvoria.editlive.java2.editor.syntax;

import javax.swing.text.ParagraphView;
public class SyntaxParagraph extends ParagraphView {
}
