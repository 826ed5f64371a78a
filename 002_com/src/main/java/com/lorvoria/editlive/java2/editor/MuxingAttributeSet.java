package com.lorvoria.editlive.java2.editor;

import javax.swing.text.AttributeSet;
public class MuxingAttributeSet implements AttributeSet {
}
