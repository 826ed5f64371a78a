package com.lorvoria.editlive.java2.editor.css;


public class ECSSParser {
}
