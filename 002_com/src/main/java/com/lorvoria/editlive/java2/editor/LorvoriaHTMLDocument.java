package com.lorvoria.editlive.java2.editor;

import javax.swing.text.html.HTMLDocument;
public class LorvoriaHTMLDocument extends HTMLDocument {
}
