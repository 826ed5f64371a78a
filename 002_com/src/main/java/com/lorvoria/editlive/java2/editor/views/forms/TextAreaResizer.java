/*
 * Resizer for textareas that maps a new height to ROWS and a new width to COLS. The scroll pane's
 * extra size over the text area (bar, borders) is measured once per axis and subtracted first; the
 * rest is divided by the line height or the width of 'm', with a minimum of one.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import com.lorvoria.editlive.java2.editor.views.Resizer;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class TextAreaResizer extends Resizer {
    private JTextArea _textArea;

    private JScrollPane _scrollPane;
    /**
     * Zero means not yet measured; a measured difference of zero is simply measured again on the
     * next call.
     */
    private int heightDif = 0;
    private int widthDif=0;

    public TextAreaResizer(View view, JTextArea ta, JScrollPane js) {
        super (view);
        _textArea = ta;
        _scrollPane = js;
    }

    public SimpleAttributeSet getHeightAddList(int newHeight) {
        SimpleAttributeSet add = new SimpleAttributeSet();
        add.addAttribute(HTML.Attribute.ROWS, String.valueOf(calcRows(newHeight)));
        return add;
    }

    public List getHeightRemoveList() {
        List remove = new ArrayList(4);
        remove.add(HTML.Attribute.ROWS);
        return remove;
    }

    public SimpleAttributeSet getWidthAddList(int newWidth) {
        SimpleAttributeSet add = new SimpleAttributeSet();
        add.addAttribute(HTML.Attribute.COLS, String.valueOf(calcCols(newWidth)));
        return add;
    }

    public List getWidthRemoveList() {
        List remove = new ArrayList(4);
        remove.add(HTML.Attribute.COLS);
        return remove;
    }

    /**
     * Example: width 300, scroll pane 20 px wider than the area and 'm' 10 px wide gives (300 -
     * 20) / 10 = 28 columns.
     */
    protected int calcCols(int width) {

        FontMetrics metrics = _textArea.getFontMetrics(_textArea.getFont());
        if (widthDif == 0) {
             widthDif = new Double(_scrollPane.getPreferredSize().getWidth() -
                _textArea.getPreferredSize().getWidth()).intValue();
        }
        width -= widthDif;

        return Math.max(width / metrics.charWidth('m'), 1);
    }

    /**
     * Example: height 100, a 4-pixel difference and 16-pixel lines gives (100 - 4) / 16 = 6 rows
     * after integer division.
     */
    protected int calcRows(int height) {
        FontMetrics metrics = _textArea.getFontMetrics(_textArea.getFont());
        if (heightDif == 0) {
            heightDif = new Double(_scrollPane.getPreferredSize().getHeight() -
                 _textArea.getPreferredSize().getHeight()).intValue();
        }
        height -= heightDif;
        return Math.max(height / metrics.getHeight(), 1);
    }
}
