package com.lorvoria.editlive.java2.editor.formatting;


public class HighlightUtils {
}
