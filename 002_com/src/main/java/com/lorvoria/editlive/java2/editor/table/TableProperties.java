package com.lorvoria.editlive.java2.editor.table;


public class TableProperties {
}
