package com.lorvoria.editlive.java2.editor.parser;

import javax.swing.text.html.HTML;
public class ETag extends HTML.Tag {
}
