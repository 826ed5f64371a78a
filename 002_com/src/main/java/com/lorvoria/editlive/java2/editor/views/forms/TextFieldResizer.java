/*
 * Resizer for single-line text inputs: only east-west resizing is allowed, height changes give
 * empty lists, and a new width becomes a SIZE attribute.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import com.lorvoria.editlive.java2.editor.views.Resizer;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class  TextFieldResizer extends Resizer {
    /**
     * Package-visible so FileResizer can measure the same field.
     */
    JTextField _textField;

    public TextFieldResizer (View view, JTextField tf) {
        super (view);
        _textField = tf;
        setAllowResizeNorthSouth(false);
    }

    public SimpleAttributeSet getHeightAddList(int newHeight) {
        SimpleAttributeSet add = new SimpleAttributeSet();
        return add;
    }

    public List getHeightRemoveList() {
        List remove = new ArrayList(4);
        return remove;
    }

    public SimpleAttributeSet getWidthAddList(int newWidth) {
        SimpleAttributeSet add = new SimpleAttributeSet();
        add.addAttribute(HTML.Attribute.SIZE, String.valueOf(calcCols(newWidth)));
        return add;
    }

    public List getWidthRemoveList() {
        List remove = new ArrayList(4);
        remove.add(HTML.Attribute.SIZE);
        return remove;
    }

    /**
     * Width divided by the width of 'm', at least 1; 165 px with an 11-pixel 'm' gives SIZE 15.
     */
    public int calcCols(int width) {
        FontMetrics metrics = _textField.getFontMetrics(_textField.getFont());
        return Math.max(width / metrics.charWidth('m'), 1);
    }
}
