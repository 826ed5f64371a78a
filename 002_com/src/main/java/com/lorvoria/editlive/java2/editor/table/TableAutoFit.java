package com.lorvoria.editlive.java2.editor.table;


public final class TableAutoFit {
}
