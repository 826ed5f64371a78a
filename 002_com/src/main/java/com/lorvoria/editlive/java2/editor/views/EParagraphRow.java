package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * One line of an EParagraphView. Its children are fragments of the paragraph's content, so its
 * range is that of the children. Its left and right insets make room for floated views beside
 * it, and it can show a paragraph mark at its end (for a line that ends the paragraph or ends in
 * a BR, while marks are shown).
 */
public class EParagraphRow extends BoxView {

    private static final String PARAGRAPH_MARK = "\u00b6";

    private boolean _brRow = false;
    private boolean _lastRow = false;

    public EParagraphRow(Element paragraph) {
        super(paragraph, X_AXIS);
    }

    /** The row's children are created by the paragraph's flow strategy, not from the element. */
    protected void loadChildren(javax.swing.text.ViewFactory f) {
    }

    /**
     * Placed by the paragraph's justification, and laid out on the baseline, as the rows of
     * javax.swing.text.ParagraphView are.
     */
    public float getAlignment(int axis) {
        if (axis == X_AXIS && getParent() instanceof EParagraphView) {
            int j = ((EParagraphView) getParent()).getJustification();
            return j == StyleConstants.ALIGN_RIGHT ? 1 : j == StyleConstants.ALIGN_CENTER ? 0.5f : 0;
        }
        return super.getAlignment(axis);
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        return baselineRequirements(axis, r);
    }

    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        baselineLayout(targetSpan, axis, offsets, spans);
    }

    public AttributeSet getAttributes() {
        View parent = getParent();
        return parent != null ? parent.getAttributes() : null;
    }

    public int getStartOffset() {
        int offs = Integer.MAX_VALUE;
        for (int i = 0; i < getViewCount(); i++) {
            offs = Math.min(offs, getView(i).getStartOffset());
        }
        return offs == Integer.MAX_VALUE ? super.getStartOffset() : offs;
    }

    public int getEndOffset() {
        int offs = 0;
        for (int i = 0; i < getViewCount(); i++) {
            offs = Math.max(offs, getView(i).getEndOffset());
        }
        return getViewCount() == 0 ? super.getEndOffset() : offs;
    }

    /** The child whose range holds pos, as the row's element (the paragraph) cannot tell. */
    protected int getViewIndexAtPosition(int pos) {
        if (pos < getStartOffset() || pos >= getEndOffset()) {
            return -1;
        }
        for (int i = getViewCount() - 1; i >= 0; i--) {
            View v = getView(i);
            if (pos >= v.getStartOffset() && pos < v.getEndOffset()) {
                return i;
            }
        }
        return -1;
    }

    /** Sets the left and right insets back to none; floats beside the row add to them again. */
    public void resetInsets() {
        setInsets(getTopInset(), (short) 0, getBottomInset(), (short) 0);
    }

    public void addToLeftInset(short inset) {
        setInsets(getTopInset(), (short) (getLeftInset() + inset), getBottomInset(), getRightInset());
    }

    public void addToRightInset(short inset) {
        setInsets(getTopInset(), getLeftInset(), getBottomInset(), (short) (getRightInset() + inset));
    }

    public short getLeftInset() {
        return super.getLeftInset();
    }

    public short getRightInset() {
        return super.getRightInset();
    }

    public int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    public int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }

    public void setBRRow(boolean brRow) {
        _brRow = brRow;
    }

    public void setLastRow(boolean lastRow) {
        _lastRow = lastRow;
    }

    /** True when the row holds views and all of them are images. */
    public boolean onlyContainsImageViews() {
        if (getViewCount() == 0) {
            return false;
        }
        for (int i = 0; i < getViewCount(); i++) {
            if (!(getView(i) instanceof LorvoriaImageView)) {
                return false;
            }
        }
        return true;
    }

    public void paint(Graphics g, Shape allocation) {
        super.paint(g, allocation);
        if ((_brRow || _lastRow) && getViewCount() > 0) {
            Rectangle alloc = allocation.getBounds();
            int last = getViewCount() - 1;
            Shape lastAlloc = getChildAllocation(last, allocation);
            int x = lastAlloc != null ? lastAlloc.getBounds().x + lastAlloc.getBounds().width : alloc.x;
            g.setColor(Color.gray);
            g.drawString(PARAGRAPH_MARK, x + 1, alloc.y + alloc.height - g.getFontMetrics().getDescent());
        }
    }
}
