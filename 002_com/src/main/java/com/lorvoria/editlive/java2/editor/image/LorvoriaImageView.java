package com.lorvoria.editlive.java2.editor.image;

import javax.swing.text.View;
public class LorvoriaImageView extends View {
}
