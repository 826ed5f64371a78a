package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.BoxView;
public class EParagraphRow extends BoxView {
}
