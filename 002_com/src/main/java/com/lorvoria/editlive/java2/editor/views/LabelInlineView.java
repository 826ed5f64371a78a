package com.lorvoria.editlive.java2.editor.views;


public class LabelInlineView extends AView {
}
