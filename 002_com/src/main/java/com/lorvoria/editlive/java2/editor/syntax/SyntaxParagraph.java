package com.lorvoria.editlive.java2.editor.syntax;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * One line of the code view, drawn in colours by the syntax mode of each character (from the
 * SyntaxDocument): tags, attributes, attribute values, comments and entities each get their own
 * colour.
 */
public class SyntaxParagraph extends View implements TabExpander {

    private static final Color TAG = new Color(0, 0, 160);
    private static final Color ATTRIBUTE = new Color(128, 0, 0);
    private static final Color VALUE = new Color(0, 100, 0);
    private static final Color COMMENT = Color.gray;
    private static final Color ENTITY = new Color(160, 0, 160);

    private final Segment _text = new Segment();

    public SyntaxParagraph(Element elem) {
        super(elem);
    }

    private FontMetrics metrics() {
        Container c = getContainer();
        return c.getFontMetrics(c.getFont());
    }

    /** The line's text without its newline. */
    private Segment loadText() {
        int p0 = getStartOffset();
        int len = Math.max(0, Math.min(getEndOffset(), getDocument().getLength()) - p0);
        try {
            getDocument().getText(p0, len, _text);
        } catch (BadLocationException e) {
            _text.count = 0;
        }
        if (_text.count > 0 && _text.array[_text.offset + _text.count - 1] == '\n') {
            _text.count--;
        }
        return _text;
    }

    private static Color colorFor(short mode) {
        if (mode >= 5 && mode <= 9) {
            return TAG;
        }
        if (mode == 10 || mode == 11 || mode == 22 || mode == 23) {
            return ATTRIBUTE;
        }
        if (mode >= 12 && mode <= 14) {
            return VALUE;
        }
        if (mode >= 15 && mode <= 21) {
            return COMMENT;
        }
        if (mode >= 1 && mode <= 4) {
            return ENTITY;
        }
        return Color.black;
    }

    private short modeAt(int pos) {
        try {
            return ((SyntaxDocument) getDocument()).getModeAt(pos);
        } catch (BadLocationException e) {
            return 0;
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public float getPreferredSpan(int axis) {
        FontMetrics fm = metrics();
        if (axis == Y_AXIS) {
            return fm.getHeight();
        }
        Segment s = loadText();
        return Utilities.getTabbedTextWidth(s, fm, 0, this, getStartOffset()) + 1;
    }

    /** Lines start at the left edge of the pane (the line box stacks them by this alignment). */
    public float getAlignment(int axis) {
        return axis == X_AXIS ? 0 : super.getAlignment(axis);
    }

    public void paint(Graphics g, Shape a) {
        Rectangle alloc = a.getBounds();
        FontMetrics fm = metrics();
        g.setFont(getContainer().getFont());
        Segment s = loadText();
        int x = alloc.x;
        int y = alloc.y + fm.getAscent();
        int p0 = getStartOffset();
        Highlighter h = ((JTextComponent) getContainer()).getHighlighter();
        if (h instanceof LayeredHighlighter) {
            ((LayeredHighlighter) h).paintLayeredHighlights(g, p0, getEndOffset(), a, (JTextComponent) getContainer(), this);
        }
        int i = 0;
        while (i < s.count) {
            short mode = modeAt(p0 + i);
            int j = i + 1;
            while (j < s.count && colorFor(modeAt(p0 + j)) == colorFor(mode)) {
                j++;
            }
            Segment run = new Segment(s.array, s.offset + i, j - i);
            g.setColor(colorFor(mode));
            x = Utilities.drawTabbedText(run, x, y, g, this, p0 + i);
            i = j;
        }
    }

    public float nextTabStop(float x, int tabOffset) {
        int tab = metrics().charWidth('m') * 8;
        return tab == 0 ? x : ((int) x / tab + 1) * tab;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int p0 = getStartOffset();
        if (pos < p0 || pos > getEndOffset()) {
            throw new BadLocationException(pos + " is not on this line", pos);
        }
        Rectangle alloc = a.getBounds();
        Segment s = loadText();
        Segment head = new Segment(s.array, s.offset, Math.min(s.count, pos - p0));
        int x = Utilities.getTabbedTextWidth(head, metrics(), alloc.x, this, p0);
        return new Rectangle(alloc.x + x, alloc.y, 1, metrics().getHeight());
    }

    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
        bias[0] = Position.Bias.Forward;
        Rectangle alloc = a.getBounds();
        Segment s = loadText();
        int offs = Utilities.getTabbedTextOffset(s, metrics(), alloc.x, (int) fx, this, getStartOffset());
        return getStartOffset() + Math.min(offs, s.count);
    }
}
