package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.ComponentView;
public class LorvoriaView extends ComponentView {
}
