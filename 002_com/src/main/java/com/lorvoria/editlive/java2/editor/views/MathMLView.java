package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
public class MathMLView extends LorvoriaImageView {
}
