package com.lorvoria.editlive.java2.editor.views;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * The text of a custom inline tag, with the tag's start label drawn before the run it starts and
 * its end label after the run it ends.
 */
public class LabelInlineView extends AView {

    private final LabelViewDelegate _delegate;

    public LabelInlineView(Element element, Object data) {
        super(element, null);
        _delegate = new LabelViewDelegate(this, data);
    }

    public void setParent(View parent) {
        super.setParent(parent);
        if (parent != null) {
            _delegate.createLabels(getContainer());
        }
    }

    private int startLabelWidth() {
        return getStartOffset() == getElement().getStartOffset() ? _delegate.getStartLabelWidth() : 0;
    }

    private int endLabelWidth() {
        return getEndOffset() == getElement().getEndOffset() ? _delegate.getEndLabelWidth() : 0;
    }

    public float getPreferredSpan(int axis) {
        float span = super.getPreferredSpan(axis);
        if (axis == X_AXIS) {
            return span + startLabelWidth() + endLabelWidth();
        }
        return Math.max(span, Math.max(_delegate.getStartLabelHeight(), _delegate.getEndLabelHeight()));
    }

    /** The allocation of the text alone, between the labels. */
    private Rectangle textAllocation(Shape a) {
        Rectangle r = a.getBounds();
        int start = startLabelWidth();
        r.x += start;
        r.width = Math.max(0, r.width - start - endLabelWidth());
        return r;
    }

    public void paint(Graphics g, Shape a) {
        Rectangle alloc = a.getBounds();
        Rectangle text = textAllocation(a);
        super.paint(g, text);
        if (startLabelWidth() > 0) {
            _delegate.paintStartLabel(getContainer(), g, alloc.x, alloc.y + alloc.height - _delegate.getStartLabelHeight());
        }
        if (endLabelWidth() > 0) {
            _delegate.paintEndLabel(getContainer(), g, text.x + text.width, alloc.y + alloc.height - _delegate.getEndLabelHeight());
        }
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        return super.modelToView(pos, textAllocation(a), b);
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        return super.viewToModel(x, y, textAllocation(a), biasReturn);
    }

    public void mouseClicked(MouseEvent e) {
        _delegate.mouseClicked(e);
    }
}
