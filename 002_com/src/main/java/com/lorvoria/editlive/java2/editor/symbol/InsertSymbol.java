package com.lorvoria.editlive.java2.editor.symbol;


public class InsertSymbol {
}
