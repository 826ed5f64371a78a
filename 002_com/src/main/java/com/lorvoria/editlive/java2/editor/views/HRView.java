package com.lorvoria.editlive.java2.editor.views;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * A horizontal rule: a line across the available width (or the width the element asks for, in
 * pixels or per cent), as thick as its size attribute, aligned left, centre or right, drawn
 * engraved unless noshade is set.
 */
public class HRView extends View {

    private static final int MARGIN = 3;

    private int _size = 2;
    private String _width;
    private String _align;
    private boolean _noShade;
    private Color _color;

    public HRView(Element element) {
        super(element);
        setPropertiesFromAttributes();
    }

    private void setPropertiesFromAttributes() {
        AttributeSet attrs = getElement().getAttributes();
        try {
            Object size = attrs.getAttribute(HTML.Attribute.SIZE);
            _size = size == null ? 2 : Math.max(1, Integer.parseInt(size.toString().trim()));
        } catch (NumberFormatException e) {
            _size = 2;
        }
        Object width = attrs.getAttribute(HTML.Attribute.WIDTH);
        _width = width == null ? null : width.toString().trim();
        Object align = attrs.getAttribute(HTML.Attribute.ALIGN);
        _align = align == null ? "center" : align.toString().toLowerCase();
        _noShade = attrs.isDefined(HTML.Attribute.NOSHADE);
        Object color = attrs.getAttribute(HTML.Attribute.COLOR);
        _color = null;
        if (color != null) {
            try {
                _color = Color.decode(color.toString().trim());
            } catch (NumberFormatException e) {
                _color = null;
            }
        }
    }

    public void changedUpdate(javax.swing.event.DocumentEvent e, Shape a, javax.swing.text.ViewFactory f) {
        super.changedUpdate(e, a, f);
        setPropertiesFromAttributes();
        preferenceChanged(null, true, true);
    }

    public float getPreferredSpan(int axis) {
        return axis == X_AXIS ? 1 : _size + 2 * MARGIN;
    }

    public float getMaximumSpan(int axis) {
        return axis == X_AXIS ? Integer.MAX_VALUE : getPreferredSpan(axis);
    }

    public int getResizeWeight(int axis) {
        return axis == X_AXIS ? 1 : 0;
    }

    /** The rule's width within the allocated width. */
    private int getRuleWidth(int available) {
        if (_width == null || _width.length() == 0) {
            return available;
        }
        try {
            if (_width.endsWith("%")) {
                return available * Integer.parseInt(_width.substring(0, _width.length() - 1).trim()) / 100;
            }
            return Math.min(available, Integer.parseInt(_width));
        } catch (NumberFormatException e) {
            return available;
        }
    }

    public void paint(Graphics g, Shape a) {
        Rectangle alloc = a.getBounds();
        int width = getRuleWidth(alloc.width);
        int x = alloc.x;
        if ("center".equals(_align)) {
            x += (alloc.width - width) / 2;
        } else if ("right".equals(_align)) {
            x += alloc.width - width;
        }
        int y = alloc.y + MARGIN;
        if (_noShade || _color != null) {
            g.setColor(_color != null ? _color : Color.gray);
            g.fillRect(x, y, width, _size);
        } else {
            g.setColor(Color.gray);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + _size - 1);
            g.setColor(Color.white);
            g.drawLine(x, y + _size - 1, x + width - 1, y + _size - 1);
            g.drawLine(x + width - 1, y, x + width - 1, y + _size - 1);
        }
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        if (pos < p0 || pos > p1) {
            throw new BadLocationException(pos + " is not in the rule", pos);
        }
        Rectangle r = a.getBounds();
        if (pos == p1) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle r = a.getBounds();
        if (x < r.x + r.width / 2f) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
}
