package com.lorvoria.editlive.common;

import javax.swing.text.PlainDocument;
public class HexNumberDocument extends PlainDocument {
}
