/*
 * Resizer for select controls that allows only vertical resizing: a new height becomes a SIZE
 * attribute holding the number of visible rows, and width changes give no attribute edits.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import com.lorvoria.editlive.java2.editor.views.Resizer;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class SelectResizer extends Resizer {
    private JComponent _select;

    public SelectResizer(View view, JComponent select) {
        super (view);
        _select = select;
        setAllowResizeEastWest(false);
    }

    public SimpleAttributeSet getHeightAddList(int newHeight) {
        SimpleAttributeSet add = new SimpleAttributeSet();
        add.addAttribute(HTML.Attribute.SIZE, String.valueOf(calcRows(newHeight)));
        return add;
    }

    public List getHeightRemoveList() {
        List remove = new ArrayList(4);
        remove.add(HTML.Attribute.SIZE);
        return remove;
    }

    public SimpleAttributeSet getWidthAddList(int newWidth) {
        return new SimpleAttributeSet();
    }

    public List getWidthRemoveList() {
        return new ArrayList(4);
    }

    /**
     * Divides by the font's line height, at least 1; a height of 80 with 16-pixel lines gives SIZE
     * 5, and anything under one line gives 1.
     */
    protected int calcRows(int height) {
        FontMetrics metrics = _select.getFontMetrics(_select.getFont());
        return Math.max(height / metrics.getHeight(), 1);
    }
}
