package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;

import java.awt.Color;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A helper model class that works out if a border
 * should be drawn for an image element.  Deals with both
 * CSS attributes and parameters specified explicitly as
 * parameters of the IMG element.
 */
public class ImageBorderPainter extends BorderPainter
{
	public ImageBorderPainter(Element element, View view) {
		super(element, view);
	}

	public void setHTMLAttributeBorder(int border) {
		// The HTML border attribute is given as a width only; the style value is fixed at 9
		// whenever it is set.
		super.borderWidth= border;
		super.borderStyle= 9;
	}

    public void setBorderColor(Color col) {
        // Only the first colour given is kept; later calls are ignored once a colour is set.
        if (super.borderColor == null) {
            super.borderColor= col;
        }
    }

}
