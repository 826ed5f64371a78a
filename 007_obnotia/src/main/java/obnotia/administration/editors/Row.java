package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * One row of a view with paragraph-like behavior. 
 */

public class Row extends BoxView {
	
    /**
     * Constructs a row for the given element.
     *
     * @param elem javax.swing.text.Element The element this view is responsible for
     * 
     */
    Row(Element elem) {
        super(elem, X_AXIS);
    }
    
    /**
     *
     * Examines the amount of space allocated for this view and lays it out.
     *
     */
    
    public void layout(int width, int height) {
        super.layout(width, height);
    }
    
    protected void loadChildren(ViewFactory viewFactory) {}
    
    /**
     * Gets the amount of space that this view is responsible to leave above
     * itself.
     *
     */
    public short getTopInset() {
        // first attempt to calculate inset by line height
        Object lineHeight = getAttributes().getAttribute(CSS.Attribute.LINE_HEIGHT);
        // A line height that is not a plain integer (for example a value with a unit, or too large
        // for a short) is ignored, and the default inset is used.
        if (lineHeight != null) {
            try {
                return Short.parseShort(lineHeight.toString());
            } catch (Throwable e) {
            }
        }
        
        // otherwise fall back to the default inset
        return super.getTopInset();
    }
    
    /**
     * Gets the amount of space that this view is responsible to leave below
     * itself.
     *
     */
    public short getBottomInset() {
        return super.getBottomInset();
    }
    
    short leftInset = 0;
    /**
     * Sets the additional left inset.
     * @param r value of left inset
     */
    public void setLeftInsetAndUpdate(short r) {
        // Only the field is stored; no layout is invalidated here, so the new value shows at the
        // next layout or paint.
        leftInset = r;
    }
    
    short rightInset = 0;
    /**
     * Sets the additional right inset.
     * @param r value of right inset
     */
    public void setRightInsetAndUpdate(short r) {
        rightInset = r;
    }
    
    /**
     * Gets the amount of space that this view is responsible to leave on the left
     * of itself.
     *
     */
    public short getLeftInset() {
        short additionalForText = 0;

        // Text indent applies only to the first row of the paragraph; following rows get only the
        // base inset plus leftInset.
        if (isFirstInParent()) {
            // first row of the paragraph - apply text indent
            Object textInset = getAttributes().getAttribute(CSS.Attribute.TEXT_INDENT);
            if (textInset != null) {
                try {
                    additionalForText = Short.parseShort(textInset.toString());
                }
                catch (Throwable e) {
                }
            }
        }
        
        // The sum is cast to short, so a very large indent together with the insets wraps around
        // instead of being clamped.
        return (short)(super.getLeftInset() + leftInset + additionalForText);
    }
    
    /**
     * Gets the amount of space that this view is responsible to leave on the right
     * of itself.
     *
     */
    public short getRightInset() {
        return (short)(super.getRightInset() + rightInset);
    }
    
    /**
     * Set the insets for this view.
     *
     * @param top the top inset
     * @param left the left inset
     * @param bottom the bottom inset
     * @param right the right inset
     */
    public void setInsets(short top, short left, short bottom, short right) {
        super.setInsets(top, left, bottom, right);
    }
    
    /**
     * Gets the attributes for this view.  Since the superview renders
     * this view fragment on the behalf of this view, the majority of
     * the attributes will be in the parent paragraph view.
     *
     *
     * @return the attribute set
     */
    public AttributeSet getAttributes() {
        // Rows have no attributes of their own; with no parent this is null, and callers that
        // dereference it (such as the inset getters) throw.
        View p = getParent();
        return (p != null) ? p.getAttributes() : null;
    }
    
    int justification;
    /**
     * Determines the desired alignment for this view along an axis.  Along
     * the x axis the alignment follows the justification of the parent
     * paragraph; along the y axis the default is used.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @return the desired alignment, where 0.0 indicates the origin and 1.0
     *   the full span away from the origin
     */
    public float getAlignment(int axis) {
        try {
            if (axis == View.X_AXIS) {
                CustomParagraphView paragraph = (CustomParagraphView)getParent();
                // The parent must be a CustomParagraphView; any other parent, or a failure, falls
                // into the catch and gives alignment 0.
                justification = (int)paragraph.getJustification();
                switch (justification) {
                    case StyleConstants.ALIGN_LEFT:
                        return 0f;
                    case StyleConstants.ALIGN_RIGHT:
                        return 1f;
                    case StyleConstants.ALIGN_CENTER:
                        return .5f;
                    // Justified text is placed like centered text, because this row does not
                    // spread its content out.
                    case StyleConstants.ALIGN_JUSTIFIED:
                        return 0.5f;
                    // Any other justification value falls through to the superclass, which handles
                    // the y axis too.
                    default:
                        break;
                }
            }
            return super.getAlignment(axis);
        } catch (Throwable thr) {
            return 0f;
        }
    }
    
    /**
     * Provides a mapping from the document model coordinate space
     * to the coordinate space of the view mapped to it.  For leaf
     * children the returned box gets the height and y position of
     * the whole row.
     *
     * @param pos the position to convert
     * @param a the allocated region to render into
     * @return the bounding box of the given position is returned
     * @exception BadLocationException  if the given position does not represent a
     *   valid location in the associated document
     * @see View#modelToView
     */
    public Shape modelToView(int pos, Shape a, 
                             Position.Bias b) throws BadLocationException {
        Rectangle r = a.getBounds();
        View v = getViewAtPosition(pos, r);
        // Branch children, such as nested boxes, report their own geometry. Leaf results are
        // stretched to the row's full height and y, so the caret spans the whole line.
        if ((v != null) && (!v.getElement().isLeaf())) {
            // Don't adjust the height if the view represents a branch.
            return super.modelToView(pos, a, b);
        }
        r = a.getBounds();
        int height = r.height;
        int y = r.y;
        Shape loc = super.modelToView(pos, a, b);
        // If the superclass returns null, the bounds of the whole allocation are returned instead.
        if(loc != null) r = loc.getBounds();
        r.height = height;
        r.y = y;
        return r;
    }
    
    /**
     * Provides a way to determine the next possible offset from a dot move with
     * the given bias.  Delegates to the superclass.
     *
     * @param pos the position to convert >= 0
     * @param b the bias for the position
     * @param a the allocated region to render into
     * @param direction the direction from the position
     * @param biasRet the returned bias
     * @exception BadLocationException if the given position does not represent a
     *   valid location in the associated document
     */
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, 
                                         int direction, Position.Bias[] biasRet) throws BadLocationException {
        int x =  super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
        return x;
    }
    
    /**
     * Gets the starting offset in the model for the view.  This is
     * implemented to provide the min of the children offsets.
     *
     * @return the starting offset >= 0
     */
    public int getStartOffset() {
        // An empty row returns Integer.MAX_VALUE here and 0 from getEndOffset, so its start lies
        // after its end; callers must check the child count before using the range.
        int offs = Integer.MAX_VALUE;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            offs = Math.min(offs, v.getStartOffset());
        }
        return offs;
    }
    
    /**
     * Gets the ending offset in the model for the view.  This is
     * implemented to provide the max of the children offsets.
     *
     * @return the ending offset >= 0
     */
    public int getEndOffset() {
        int offs = 0;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            offs = Math.max(offs, v.getEndOffset());
        }
        return offs;
    }
    
    /**
     * Perform layout for the major axis of the box (i.e. the
     * axis that it represents).  The results of the layout should
     * be placed in the given arrays which represent the allocations
     * to the children along the major axis.  Each child gets its
     * preferred span, adjusted proportionally towards the target span
     * within the limits of the children's minimum and maximum spans.
     *
     * @param targetSpan the total span given to the view, which
     *      whould be used to layout the children
     * @param axis the axis being layed out
     * @param offsets the offsets from the origin of the view for
     *      each of the child views; this is a return value and is
     *	    filled in by the implementation of this method
     * @param spans the span of each child view; this is a return
     *      value and is filled in by the implementation of this method
     * @see #layout
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, 
                                   int[] spans) {
        long low = 0;
        long max = 0;
        long preferred = 0;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            // Totals are summed as long because maximum spans are often Integer.MAX_VALUE, and an
            // int sum over several children would overflow.
            spans[i] = (int)v.getPreferredSpan(axis);
            preferred += spans[i];
            low += v.getMinimumSpan(axis);
            max += v.getMaximumSpan(axis);
        }
        
        // determine the adjustment to be made...
        long desiredAdjustment = targetSpan - preferred;
        float adjustmentFactor = 0.0f;
        // The factor is the share of the slack that can be used, clamped to [-1, 1]; for example a
        // shortfall of 30 with 60 of shrink room gives -0.5, and each child loses half of its own
        // shrink room.
        if (desiredAdjustment != 0L) {
            float maxAdjustment = 
                (desiredAdjustment > 0) ? (max - preferred) : (preferred - low);
            // If no child can grow, or none can shrink, the factor stays 0 and every child keeps
            // its preferred span.
            if (maxAdjustment == 0) {
                // can't adjust any of the rows
                adjustmentFactor = 0;
            } else {
                adjustmentFactor = (float) desiredAdjustment / maxAdjustment;
                adjustmentFactor = Math.min(adjustmentFactor, 1.0f);
                adjustmentFactor = Math.max(adjustmentFactor, -1.0f);
            }
        }
        
        // make the adjustments
        int totalOffset = 0;
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            offsets[i] = totalOffset;
            // When the factor is 0 this uses the shrink room, but multiplying by 0 still gives no
            // change.
            int availableSpan =
                (adjustmentFactor > 0.0f) ?
                    (int)v.getMaximumSpan(axis) - spans[i] : spans[i] - (int)v.getMinimumSpan(axis);
            float adjF = adjustmentFactor * availableSpan;
            // Adds 0.5 away from zero before the int cast truncates, so each adjustment is rounded
            // half away from zero; for example -2.6 becomes -3.
            if (adjF < 0) {
                adjF -= .5f;
            } else {
                adjF += .5f;
            }
            int adj_ = (int) adjF;    
            spans[i] += adj_;
            // The running offset is computed in long and capped at Integer.MAX_VALUE, so children
            // with maximum spans near the int limit cannot wrap it to a negative value.
            totalOffset = (int) Math.min((long)totalOffset + (long)spans[i], (long)Integer.MAX_VALUE);
        }
        
    }
    
    /**
     * Perform layout for the minor axis of the box (i.e. the
     * axis orthoginal to the axis that it represents).  The results
     * of the layout should be placed in the given arrays which represent
     * the allocations to the children along the minor axis. This is called
     * by the superclass whenever the minor axis of the child views needs
     * to be recalculated.  This is implemented to give each child their
     * prefered size along the minor (tiled) axis.
     * Layout is done for the baseline.
     *
     * @param targetSpan the total span given to the view, which
     *	    whould be used to layout the children
     * @param axis the axis being layed out
     * @param offsets the offsets from the origin of the view for
     *      each of the child views; this is a return value and is
     *      filled in by the implementation of this method
     * @param spans the span of each child view; this is a return
     *      value and is filled in by the implementation of this method
     * @see #layout
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, 
                                   int[] spans) {
        baselineLayout(targetSpan, axis, offsets, spans);
    }
    
    /**
     * Perform layout for the minor axis of the box (i.e. the
     * axis orthoginal to the axis that it represents).  The results
     * of the layout should be placed in the given arrays which represent
     * the allocations to the children along the minor axis. This is called
     * by the superclass whenever the minor axis of the child views needs
     * to be recalculated.  This is implemented to give each child their
     * prefered size along the minor (tiled) axis.
     * Layout is done for the baseline.
     *
     * @param targetSpan the total span given to the view, which
     *	    whould be used to layout the children
     * @param axis the axis being layed out
     * @param offsets the offsets from the origin of the view for
     *      each of the child views; this is a return value and is
     *      filled in by the implementation of this method
     * @param spans the span of each child view; this is a return
     *      value and is filled in by the implementation of this method
     * @see #layout
     */
    protected void baselineLayout(int targetSpan, int axis, int[] offsets, 
                                  int[] spans) {
        // The row's own alignment splits targetSpan into the parts below and above the baseline;
        // for example a span of 20 with alignment 0.25 gives totalBelow 5 and totalAbove 15.
        int totalBelow = (int) (targetSpan * getAlignment(axis));
        int totalAbove = targetSpan - totalBelow;
        int n = getViewCount();
        // moves floated images to the edges of the row
        findImageChildView();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            float align = v.getAlignment(axis);
            int span = (int) v.getPreferredSpan(axis);
            int below = (int) (span * align);
            int above = span - below;
            if (span > targetSpan) {
                // a child in the row is requesting more
                // than the row has available.
                if ((int)v.getMinimumSpan(axis) < span) {
                    // the child can shrink, so give it the
                    // whole row.
                    below = totalBelow;
                    above = totalAbove;
                } else if (v.getResizeWeight(axis) > 0 &&
                           v.getMaximumSpan(axis) != span) {
                    // the child keeps its own span.
                }
            } else if (span < targetSpan) {
                if ((int)v.getMaximumSpan(axis) > span) {
                    // we can stretch this view, so lets give it
                    // all it wants and live with the rest
                    // of the row not being aligned at bottom
                    below = totalBelow;
                    above = totalAbove;
                }
            }
            
            // A child that was not stretched keeps its own above/below split and sits relative to
            // the row's baseline; a stretched child gets offset 0 and the whole target span.
            offsets[i] = targetSpan-below - totalAbove;
            spans[i] = below + above;
        }
        
        
    }
    
    /**
     * Calculate the requirements for the minor axis.  This is implemented
     * by computing the baseline requirements of the children.
     *
     * @param axis the axis being layed out
     * @param r  the SizeRequirements object to check and adjust; if null, one
     *   will be created and returned
     * @return the requirements
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        SizeRequirements sr = baselineRequirements(axis, r);
        return sr;
    }
    
    /**
     * Calculate the requirements for the major axis of the box (i.e. the
     * axis that it represents).  The sum of the children minimums, the
     * sum of the children maximums and the sum of the children prefered
     * spans are used to fill out the requirements for the major axis.
     *
     * @param axis the axis being layed out
     * @return the requirements
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        // The sums are float, and the int casts clamp a very large maximum to Integer.MAX_VALUE
        // instead of letting it wrap.
        float min = 0;
        float pref = 0;
        float max = 0;
        
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            min += v.getMinimumSpan(axis);
            pref += v.getPreferredSpan(axis);
            max += v.getMaximumSpan(axis);
        }
        
        if (r == null) {
            r = new SizeRequirements();
        }
        // The row is centered along its major axis no matter how its children are aligned.
        r.alignment = 0.5f;
        r.minimum = (int) min;
        r.preferred = (int) pref;
        r.maximum = (int) max;
        return r;
    }
    
    
    /**
     * Test if this box is first in its parent -- needed for textIndent property
     */
    boolean isFirstInParent(){
        View parent = getParent();
        
        if(parent==null)
            return false;
        
        View firstView = parent.getView(0);
        
        if(firstView==this)
            return true;
        
        return false;
    }
    
    /**
     * Test if this box is the last row of its parent paragraph
     */
    boolean isLastRowInParagraph(){
        
        View parent = getParent();
        
        
        if(parent==null)
            return false;
        
        int n = parent.getViewCount();
        // With no child views, index n-1 is -1; what happens then depends on the parent's getView.
        View lastView = parent.getView(n-1);
        if(lastView==this){
            return true;
        }
        return false;
        
    }
    
    /**
     * Test if this box is last in its parent, and its parent is last in its parents
     */
    boolean isLastInParent() {
        
        // Unlike isLastRowInParagraph there is no null check here; the parent must exist and be a
        // CustomParagraphView.
        View parent = getParent();
        
        int n = parent.getViewCount();
        View lastView = parent.getView(n-1);
        if(lastView==this && ((CustomParagraphView)parent).isLastInParent())
            return true;
        return false;
    }
    
    /**
     * Returns the image excess of the rows preceding this one in the paragraph.
     */
    float getSuperiorImageExcess(){
        CustomParagraphView parent = (CustomParagraphView)getParent();
        int n = parent.getViewCount();
        // This call's result is not used.
        parent.getOffset(1, parent.indexOfView(this));
        float totalImageExcess = 0, imageExcess;
        int i = 0;
        float totalSpan = 0;
        for(i=0;i<n;i++){
            // Every child of the parent paragraph must be a Row, or the cast throws.
            Row currRow = (Row)parent.getView(i);
            imageExcess = currRow.getImageExcess();
            if(currRow != this){
                totalImageExcess += imageExcess;
                totalSpan += currRow.getPreferredSpan(View.Y_AXIS);
            }
            if(currRow == this){
                break;
            }
        }
        // The result is the float image heights of the earlier rows minus the height those rows
        // already take up; for example a 100 pixel image over two 20 pixel rows leaves 60.
        totalImageExcess -= totalSpan;
        return totalImageExcess;	
    }
    
    /**
     * Returns the image excess summed over all paragraphs of the parent view.
     */
    float getUpperParagraphsImageExcess(){
        CustomParagraphView parentParagraph = (CustomParagraphView)getParent();
        View parentView = parentParagraph.getParent();
        
        int n = parentView.getViewCount();
        float superiorParagraphsImageExcess = 0;
        int i = 0;
        for(i=0;i<n;i++){
            View view = parentView.getView(i);
            if(view instanceof CustomParagraphView){
                CustomParagraphView currParagraph = (CustomParagraphView)view;
                superiorParagraphsImageExcess += getSuperiorParagraphImageExcess(currParagraph);
            }
        }
        return superiorParagraphsImageExcess;	
    }
    
    /**
     * Returns the image excess for the given paragraph, counting the rows before this one.
     */
    float getSuperiorParagraphImageExcess(CustomParagraphView currParagraph){
        CustomParagraphView parent = currParagraph;
        int n = parent.getViewCount();
        float totalImageExcess = 0, imageExcess;
        int i = 0;
        int totalSpan = 0;
        for(i=0;i<n;i++){
            Row currRow = (Row)parent.getView(i);
            // Only rows before this one are counted; for a paragraph that does not contain this
            // row, all of its rows are counted.
            if(currRow == this)
                break;
            imageExcess = currRow.realImageDimension;
            totalImageExcess += imageExcess;
            totalSpan += currRow.getPreferredSpan(View.Y_AXIS);
            
        }
        totalImageExcess -= totalSpan;
        
        return totalImageExcess;	
    }
    
    /**
     * Returns the image excess for this line.
     */
    float getImageExcess(){
        int n = getViewCount();
        
        for(int i=0;i<n;i++){
            View currView = getView(i);
            // Only the first floated child is counted, even when the row has several.
            if(isLeftAlignedView(currView) || isRightAlignedView(currView)){
                float span = currView.getPreferredSpan(View.Y_AXIS);
                return span;
            }
        }
        return 0;
    }
    
    
    protected SizeRequirements baselineRequirements(int axis, 
                                                    SizeRequirements r) {
        int totalAbove = 0;
        int totalBelow = 0;
        int resizeWeight = 0;
        
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            int span = (int) v.getPreferredSpan(axis);
            int below = (int) (v.getAlignment(axis) * span);
            int above = span - below;
            // realSpan keeps the span of the last child that is not right aligned; a left floated
            // image then sets it back to 0.
            if(!isRightAlignedView(v))
                realSpan = span;
            // Floated images count as a single pixel on the y axis, so they do not raise the row
            // height; their real height is kept in realImageDimension for the image excess sums.
            if(v instanceof CustomImageView && axis == Y_AXIS && (isLeftAlignedView(v) || isRightAlignedView(v))) {
                realImageDimension = span;
                if(!isRightAlignedView(v))
                    realSpan = 0;
                // Only the y axis is collapsed; along x a floated image still needs its full
                // preferred span.
                span = above = below = 1;
            }
            totalAbove = Math.max(above, totalAbove);
            totalBelow = Math.max(below, totalBelow);
            resizeWeight += v.getResizeWeight(axis);
        }
        if (r == null) {
            r = new SizeRequirements();
        }
        r.preferred = totalAbove + totalBelow;
        // One child that can be resized is enough to make the whole row resizable from 0 to
        // Integer.MAX_VALUE on this axis.
        if (resizeWeight != 0) {
            r.maximum = Integer.MAX_VALUE;
            r.minimum = 0;
        } else {
            r.maximum = r.preferred;
            r.minimum = r.preferred;
        }
        // If the row has no height yet, alignment falls back to 0.5 so that no division by zero
        // happens.
        if (r.preferred > 0) {
            r.alignment = (float)totalBelow / r.preferred;
        } else {
            r.alignment = 0.5f;
        }
        return r;
    }
    
    public float getMaximumSpan(int axis) {
        float span = super.getMaximumSpan(axis);
        return span;
    }
    
    
    
    public float getPreferredSpan(int axis) {
        float span = super.getPreferredSpan(axis);
        return span;
    }
    
    protected int getViewIndexAtPosition(int pos) {
        // moves floated images to the edges of the row before the lookup
        findImageChildView();
        
        // The range test uses the child views' offsets, so a row with no children returns -1 for
        // every position.
        if(pos<getStartOffset() || pos>=getEndOffset())
            return -1;
        // The scan runs from the last child back because findImageChildView may have moved
        // children out of document order; the last child that holds pos is taken.
        for(int counter=getViewCount()-1; counter>=0;counter--) {
            View v = getView(counter);
            if(pos>=v.getStartOffset() && pos<v.getEndOffset()) {
                return counter;
            }
        }
        return -1;
    }
    
    
    public int getOffset(int axis, int childIndex) {
        int offset = super.getOffset(axis, childIndex);
        return offset;
    }
    
    Rectangle tempRect = new Rectangle();
    Rectangle rowRect = new Rectangle();
    
    
    /**
     * Paints the children of the row and, if enabled, the paragraph mark
     * after the last row of the paragraph.
     *
     * @param g the rendering surface to use
     * @param allocation the allocated region for the row
     *
     */
    public void paint(Graphics g, Shape allocation) {
        // Only a Rectangle allocation works here; any other Shape makes this cast throw before the
        // getBounds fallback on the next line is reached.
        rowRect = (Rectangle)allocation;
        Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation :
            allocation.getBounds();
        int n = getViewCount();
        int x = alloc.x + getLeftInset();
        int y = alloc.y + getTopInset();
        g.getClipBounds();
        for (int i = 0; i < n; i++) {
            tempRect.x = x + getOffset(X_AXIS, i);
            tempRect.y = y + getOffset(Y_AXIS, i);
            View child_ = getView(i);
            // Floated children are painted at their preferred size rather than the size the
            // baseline layout gave them, which for images on the y axis is only 1.
            if((!isRightAlignedView(child_)) && (!isLeftAlignedView(child_))) {
                tempRect.width = getSpan(X_AXIS, i);
                tempRect.height = getSpan(Y_AXIS, i);
            } else {
                tempRect.width = (int)child_.getPreferredSpan(X_AXIS);
                tempRect.height = (int)child_.getPreferredSpan(Y_AXIS);
            }
            paintChild(g, tempRect, i);
        }
        // The paragraph mark is drawn just past the right edge of the last row, 5 pixels above its
        // bottom.
        if(isLastRowInParagraph() && isShowParagraphsEnabled()){
            g.drawString("¶", ((Rectangle)allocation).x+((Rectangle)allocation).width, ((Rectangle)allocation).y+
                         ((Rectangle)allocation).height-5);
        }
    }
    
    int basicViewShift = 0;
    View imageView;
    
    /** Paints a child
     *
     * @param g the rendering surface to use
     * @param alloc the allocated region for the child
     * @param index the child index
     *
     */
    protected void paintChild(Graphics g, Rectangle alloc, int index){
        try {
            View child = getView(index);
            // The grandparent is taken to be the CustomParagraphView that holds this row; a cast
            // failure is caught and printed, and the child is then not painted.
            View view = child.getParent().getParent();
            if(isRightAlignedView(child)) {
                ((BoxView)view).getWidth();
                if(((EditorHTMLDocument)view.getElement().getDocument()).getTableCellElement(child.getElement().getStartOffset())!=null){
                    try {
                        int parentWidth_ = ((BoxView)view).getWidth();
                        Rectangle parentAllocation = ((CustomParagraphView)view).myAllocation;
                        // Right floated children are pinned to the right edge of the paragraph's
                        // stored allocation minus their own width; the y position is the top of
                        // the row.
                        alloc.x = parentAllocation.x+parentWidth_-((int)child.getPreferredSpan(View.X_AXIS));
                        alloc.y = rowRect.y;
                    } catch (Throwable thrd) {
                        int parentWidth_ = ((BoxView)view).getWidth();
                        Rectangle parentAllocation = ((CustomParagraphView)view).myAllocation;
                        alloc.x = parentAllocation.x+parentWidth_-((int)child.getPreferredSpan(View.X_AXIS));
                    }
                } else {
                    int parentWidth_ = ((BoxView)view).getWidth();
                    Rectangle parentAllocation = ((CustomParagraphView)view).myAllocation;
                    alloc.x = parentAllocation.x+parentWidth_-((int)child.getPreferredSpan(View.X_AXIS));
                    alloc.y = rowRect.y;
                }
            } else if(isLeftAlignedView(child)) {
                // Left floated children are shifted back by this row's offset in the paragraph, so
                // they line up with the paragraph's left edge.
                alloc.x -= ((CustomParagraphView)view).getOffset(X_AXIS, ((CustomParagraphView)view).indexOfView(this));
                alloc.y = rowRect.y;
            }
            child.paint(g, alloc);
        } catch (Throwable exc){
            exc.printStackTrace();
        }
    }
    
    boolean isLeftAlignedParagraph(AbstractDocument.AbstractElement elem){
        // A missing text-align counts as left aligned.
        if(elem.getAttributes().getAttribute(
                                            CSS.Attribute.TEXT_ALIGN)==null || elem.getAttributes().getAttribute(
                                            CSS.Attribute.TEXT_ALIGN).toString().equalsIgnoreCase("left")) return true;
        return false;
    }
    
    int getOffsetDifference(int currentOffset){
        try {
            View view = getParent();
            int i=0;
            int maxWidth = 0, offsetDifference = 0;
            ((BoxView)view).getWidth();
            for(i=0;i<view.getViewCount();i++){
                View currView = view.getView(i);
                int span = ((CustomParagraphView)view).getSpan(X_AXIS, i);
                if(currView instanceof Row && currView!=this){
                    // The widest span of the other rows is taken, minus its right inset, and only
                    // rows with a nonzero right inset count; if none qualify the given offset
                    // comes back unchanged.
                    if(maxWidth == 0 && ((Row)currView).rightInset!=0)
                        maxWidth = span - ((Row)currView).rightInset;
                    else if(maxWidth < span && ((Row)currView).rightInset!=0)
                        maxWidth = span - ((Row)currView).rightInset;
                }
            }
            if(maxWidth==0) return currentOffset;
            offsetDifference = maxWidth;
            return offsetDifference;
        } catch (Throwable thr) {
            thr.printStackTrace();
            return currentOffset;
        }
    }
    
    boolean isShowParagraphsEnabled(){
        if(ObnotiaUtilities.getHostHTMLEditor(this)!=null &&
           ObnotiaUtilities.getHostHTMLEditor(this).isShowParagraphsEnabled()){
               return true;
           }       
        return false;
    }
    
                                        /* Width of the left aligned images moved
                                           to the start of this row. */
    int currentLeftOffset = 0;
    public int getCurrentLeftOffset(){
        return currentLeftOffset;
    }
    
    
                                 /* Width of the right aligned images moved
                                    to the end of this row. */
    int currentRightOffset = 0;
    public int getCurrentRightOffset(){
        return currentRightOffset;
    }
    
    /**
     * Moves left aligned images to the start and right aligned images to the
     * end of the row and returns the tallest of them, or null if there is none.
     */
    View findImageChildView() {
        View biggestView = null;
        View c_v = null;
        boolean isLeftImage, isRightImage;
        int currentViewIndex = 0;
        int endCurrentViewIndex = getViewCount()-1;
        int i=0;
        // The child count is read again on each pass because remove and insert change the list
        // while the loop runs.
        for(i = 0; i<getViewCount(); i++) {
            c_v = getView(i);
            if(c_v instanceof CustomImageView){
                isLeftImage = isLeftAlignedView(c_v);
                isRightImage = isRightAlignedView(c_v);
            } else
                continue;
            if(isLeftImage) {
                // Left images are moved in front of the children before them, in the order they
                // appear. A later call sees them already in place and sets the offset again rather
                // than adding to it.
                if(i!=currentViewIndex){
                    remove(i);
                    insert(currentViewIndex, c_v);
                    currentViewIndex++;
                    currentLeftOffset+=(int)c_v.getPreferredSpan(X_AXIS);
                } else {
                    currentLeftOffset=(int)c_v.getPreferredSpan(X_AXIS);
                    currentViewIndex++;
                }
                if(c_v!=null){
                    if(biggestView!=null){
                        if(biggestView.getPreferredSpan(View.Y_AXIS)<c_v.getPreferredSpan(View.Y_AXIS)) {
                            biggestView=c_v;
                            imageView = c_v;
                        }
                    } else {
                        biggestView=c_v;
                        imageView = c_v;
                    }
                }
            } else if(isRightImage) {
                // A right image is moved to the end only if a child that is not right aligned
                // still follows it; the end marker then moves back so that moved images are not
                // looked at again.
                if(i<endCurrentViewIndex && !isInTheEnd(i)){
                    remove(i);
                    append(c_v);
                    endCurrentViewIndex--;
                    currentRightOffset+=(int)c_v.getPreferredSpan(X_AXIS);
                } else if(endCurrentViewIndex == i){
                    currentRightOffset=(int)c_v.getPreferredSpan(X_AXIS);
                }
                if(c_v!=null){
                    if(biggestView!=null){
                        if(biggestView.getPreferredSpan(View.Y_AXIS)<c_v.getPreferredSpan(View.Y_AXIS)) {
                            biggestView=c_v;
                            imageView = c_v;
                        }
                    } else {
                        biggestView=c_v;
                        imageView = c_v;
                    }
                }
            }
        }
        return biggestView;
    }
    
    public boolean isInTheEnd(int index){
        int i=0;
        for(i = index; i<getViewCount(); i++) {
            View c_v = getView(i);
            // This is true only when this child and every child after it are right aligned.
            if(!isRightAlignedView(c_v)){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Checks if the view is left aligned, either by its align attribute
     * or by CSS float.
     *
     * @param view the view to be checked
     *
     */
    public boolean isLeftAlignedView(View view) {
        try {
            Object align_attribute = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            boolean isFloat = false;
            // The HTML align attribute wins. The CSS float value is used only when there is no
            // align attribute.
            if(align_attribute == null && ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT) != null) {
                    align_attribute = ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT).toString();
                    isFloat = true;
            }
            // An align attribute counts only if the element also holds ALIGN="left" in that exact
            // case. The float value is compared case-sensitively.
            if      ((
                  align_attribute != null   && ((String)align_attribute).equalsIgnoreCase("left") && view.getElement().getAttributes().containsAttribute(
                                            HTML.Attribute.ALIGN, "left")) || (align_attribute != null && isFloat &&    align_attribute.equals("left"))) 
                    return true;
		}
		catch(Throwable thr) {
				return false;				
		}
		return false;
	}
	
	 /**
	  * Checks if the view is right aligned, either by its align attribute
	  * or by CSS float.
	  *
	  * @param view the view to be checked
	  *
	  */
	  public boolean isRightAlignedView(View view) {
		try {
			Object align_attribute = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
			view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
			boolean isFloat = false;
			if(align_attribute == null && ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT) != null) {
					align_attribute = ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT).toString();
					isFloat = true;
			}
			// This is the same rule as isLeftAlignedView, for "right", but here a failure also
			// prints the stack trace before returning false.
			if(((align_attribute!=null 
			&& ((String)align_attribute).
			equalsIgnoreCase("right")) && view.getElement().getAttributes().containsAttribute(
			HTML.Attribute.ALIGN, "right")) || (align_attribute != null && isFloat && align_attribute.equals("right")))
				return true;
		}
		catch(Throwable thr) {
					thr.printStackTrace();		
					return false;				
		}
		return false;
	}
	
	int realImageDimension, realSpan;
}
