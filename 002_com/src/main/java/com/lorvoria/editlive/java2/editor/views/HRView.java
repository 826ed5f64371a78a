package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.View;
public class HRView extends View {
}
