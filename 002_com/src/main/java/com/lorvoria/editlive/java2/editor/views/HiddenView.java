/*
 * Represents an element as a zero-size view that paints nothing, so its content takes no room in
 * layout. Its attributes come lazily from the HTML document's style sheet and are cached after the
 * first call.
 */
package com.lorvoria.editlive.java2.editor.views;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The hidden view that takes care of the work where style="display:none".
 * Yes, that is all it does.
 *
 */
public class HiddenView extends View
{
    private AttributeSet _attr;

    public HiddenView(Element e)
    {
	    super(e);
    }


    public AttributeSet getAttributes()
    {
	// The attributes are resolved once and cached, so later calls return the same set without
	// asking the style sheet again.
	if (_attr == null)
	{
	    StyleSheet sheet = getStyleSheet();
	    _attr = sheet.getViewAttributes(this);
	}
	return _attr;
    }

    protected StyleSheet getStyleSheet()
    {
	// The cast requires the view's document to be an HTMLDocument; any other document type throws
	// ClassCastException here.
	HTMLDocument doc = (HTMLDocument) getDocument();
	return doc.getStyleSheet();
    }


    /**
     * All three span methods return zero on both axes, so parents allocate no room for this view.
     */
    public float getPreferredSpan(int axis)
    {
	return 0;
    }

    public float getMaximumSpan(int axis)
    {
	return 0;
    }

    public float getMinimumSpan(int axis)
    {
	return 0;
    }

    public void paint(Graphics g, Shape allocation)
    {
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn)
    {
	// A point maps to the offset just before this view's element rather than to any offset inside
	// it.
	return getStartOffset() - 1;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
    {
	return a;
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet)
	throws BadLocationException
    {
	return -1;
    }

}
