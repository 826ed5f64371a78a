package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TabExpander;

/**
 * Delegating GlyphPainter so track-changes can "overpaint" .
 */
public class TrackChangesDelegatingGlyphPainter extends GlyphView.GlyphPainter {
    private LorvoriaStyleSheet _stylesheet;
    private GlyphView.GlyphPainter _delegate;

    public TrackChangesDelegatingGlyphPainter(LorvoriaStyleSheet stylesheet, GlyphView.GlyphPainter delegate) {
        _stylesheet = stylesheet;
        _delegate = delegate;
    }

    /**
     * Paints the range in segments split wherever the track-changes styling changes. Each segment
     * gets its own colour, background and lines, and the original graphics colour is restored at
     * the end.
     */
    public void paint(GlyphView v, Graphics g, Shape a, int startOffset, int endOffset) {
        final Color originalColor = g.getColor();
        // The document offsets where track-changes need to "split" this view for painting.
        final int[] splitPoints = _stylesheet.getTrackChangesSplitPoints(startOffset, endOffset);

        // Build up the x value as well, measured with the delegate painter
        int pos = startOffset;
        float x = a.getBounds().x;
        // When painting starts partway into the view, the span of the unpainted prefix is added so
        // each segment lands at its real x position.
        if (startOffset != v.getStartOffset()) {
            x += _delegate.getSpan(v, v.getStartOffset(), startOffset, null, 0);
        }

        for (int i = 0; i < splitPoints.length; i++) {
            final int split = splitPoints[i];
            // Each segment returns its end x, which becomes the next segment's start, so the
            // segments sit end to end.
            x = paintSegment(v, g, a, originalColor, pos, split, x);
            pos = split;
        }
        paintSegment(v, g, a, originalColor, pos, endOffset, x);
        if(g.getColor() != originalColor)
            g.setColor(originalColor);
    }

    /**
     * Returns the x where this segment ends. The caller depends on that to lay out the following
     * segments.
     */
    private float paintSegment(GlyphView v, Graphics g, Shape a, Color originalColor, int startSegment, int segmentEnd, float xStart) {
        final float xEnd = xStart + _delegate.getSpan(v, startSegment, segmentEnd,
            null, xStart);
        // The end of the segment is exclusive, so if possible the track changes query should be from startSegment to segmentEnd - 1.
        // For a segment of length 1, querying up to (segmentEnd - 1) would give the style of the bit after this segment,
        // so the full range is queried instead.
        int segmentEnd2 = segmentEnd - 1;
        if(segmentEnd2 == startSegment) {
            segmentEnd2 = segmentEnd;
        }
        final boolean isStrikeThrough = _stylesheet.isTrackChangesStrikeThrough(startSegment, segmentEnd2);
        final boolean isUnderline = _stylesheet.isTrackChangesUnderline(startSegment, segmentEnd2);
        final boolean isBackgrondPainted = _stylesheet.isTrackChangesBackgroundPainted(startSegment, segmentEnd2);

        // Selection is detected by comparing the incoming colour with the component's
        // selected-text colour by identity, so an equal but different Color instance isn't treated
        // as selection.
        final JTextComponent comp = (JTextComponent) v.getContainer();

        // 'selected text' painting has higher prescedence than track changes
        boolean isSelectedText;
        if (comp != null) {
            isSelectedText = originalColor == comp.getSelectedTextColor();
        } else {
            isSelectedText = false;
        }

        // if we are not painting as selected text then we can paint with track changes.
        if (!isSelectedText) {
            setColorForSegment(g, originalColor, startSegment, segmentEnd2);

            if (isBackgrondPainted) {
                final Rectangle alloc = a.getBounds();
                g.fillRect((int)xStart, alloc.y, (int)(xEnd - xStart), alloc.height);

                // Reset the colour, to display the text in its original colour.
                g.setColor(originalColor);
            }
        }

        // The text is painted after the background fill, so the fill never covers the glyphs.
        _delegate.paint(v, g, a, startSegment, segmentEnd);

        if (isStrikeThrough || isUnderline) {
            final Rectangle alloc = a.getBounds();

            // The baseline is the bottom of the allocation minus the descent. The strike-through
            // goes 30% of the ascent above it, and the underline 3 pixels below it.
            int y = alloc.y + alloc.height - (int) getDescent(v);

            if (isStrikeThrough) {
                final int yTmp = y - (int)(getAscent(v) * 0.3f);
                g.drawLine((int)xStart, yTmp, (int)xEnd, yTmp);
            }

            if (isUnderline) {
                final int yTmp = y + 3;
                g.drawLine((int)xStart, yTmp, (int)xEnd, yTmp);
            }
        }

        return xEnd;
    }

    private void setColorForSegment(Graphics g, Color originalColor, int segmentStart, int segmentEnd) {
        // Find out what the colour should be for this segment.
        Color splitColor = _stylesheet.getTrackChangesColor(segmentStart, segmentEnd);
        if (splitColor == null)
            splitColor = originalColor;

        // Only change the colour if we actully need to.
        if (splitColor != g.getColor())
            g.setColor(splitColor);
    }

    /**
     * equals and hashCode delegate, so this wrapper compares equal to the painter it wraps.
     */
    public boolean equals(Object obj) {
        return _delegate.equals(obj);
    }


    public float getAscent(GlyphView v) {
        return _delegate.getAscent(v);
    }


    public int getBoundedPosition(GlyphView v, int startPos, float x, float len) {
        return _delegate.getBoundedPosition(v, startPos, x, len);
    }


    public float getDescent(GlyphView v) {
        return _delegate.getDescent(v);
    }


    public float getHeight(GlyphView v) {
        return _delegate.getHeight(v);
    }


    public int getNextVisualPositionFrom(GlyphView v, int pos, Position.Bias b, Shape a, int direction,
                                         Position.Bias[] biasRet) throws BadLocationException {
        return _delegate.getNextVisualPositionFrom(v, pos, b, a, direction, biasRet);
    }


    public GlyphView.GlyphPainter getPainter(GlyphView v, int startPos, int endPos) {
        // Returns itself, not the delegate's painter, so the track-changes painting stays in
        // effect for fragments of the view.
        return this;
    }


    public float getSpan(GlyphView v, int startPos, int endPos, TabExpander expander, float x) {
        return _delegate.getSpan(v, startPos, endPos, expander, x);
    }


    public int hashCode() {
        return _delegate.hashCode();
    }


    public Shape modelToView(GlyphView v, int pos, Position.Bias bias, Shape a) throws BadLocationException {
        return _delegate.modelToView(v, pos, bias, a);
    }


    public String toString() {
        return "TrackChangesGlyphPainter delegating to: " + _delegate.toString();
    }


    public int viewToModel(GlyphView v, float x, float y, Shape a, Position.Bias[] biasReturn) {
        return _delegate.viewToModel(v, x, y, a, biasReturn);
    }


}
