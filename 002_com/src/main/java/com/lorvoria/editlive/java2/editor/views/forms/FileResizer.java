package com.lorvoria.editlive.java2.editor.views.forms;

import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.JTextField;
import javax.swing.text.View;

/**
 * Customized resizer for file inputs that are rendered as a box
 * containing a text field and a button.
 */
public class FileResizer extends TextFieldResizer {
    /**
     * The box contained by this resizer.
     * Used to calculate the width used by the button.
     */
    private Box _box;
    /**
     * Pixels taken by the button and strut, measured once on the first resize; 0 means not yet
     * measured.
     */
    private int _widthDif=0;

    /**
     * Creates a new instance of FileResizer
     */
    public FileResizer(View view, Box b, JTextField tf) {
        super(view, tf);
        _box = b;
    }

    /**
     * Example: width 300, box 250, field 160 gives a difference of 90; 210 px at 10 px per 'm' is
     * 21 columns, never below 1.
     */
    public int calcCols(int width) {
        FontMetrics metrics = _textField.getFontMetrics(_textField.getFont());

        if (_widthDif == 0) {
            _widthDif = new Double(_box.getPreferredSize().getWidth() - _textField.getPreferredSize().getWidth()).intValue();
        }
        width -= _widthDif;

        return Math.max(width / metrics.charWidth('m'), 1);
    }

}
