package com.lorvoria.editlive.java2.editor.views;

/** A view that may float to the left or right of the text around it. */
public interface FloatableView {

    boolean isFloated();

    /** For a floated view: true when it floats to the left, false to the right. */
    boolean isOnLeft();
}
