/*
 * Lays out and paints an HTML paragraph as EParagraphRow rows that can show paragraph marks, and
 * makes room for floated images tracked by the float manager that ViewUtils finds for this view.
 * The constructor picks a flow strategy and creates border and background painters.
 * setPropertiesFromAttributes then reads the CSS width, recomputes insets through updateBorder
 * and, inside table cells, takes the alignment of the enclosing TR. Painting, hit testing and
 * up/down caret movement all use float heights and indents, so points beside a float resolve to
 * the row the float belongs to. Size requirements add the paragraph mark width and either fix the
 * CSS width or keep the longest word unbroken.
 */
package com.lorvoria.editlive.java2.editor.views;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.BreakIterator;

import javax.swing.SizeRequirements;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ParagraphView;
import javax.swing.text.html.StyleSheet;

/**
 * A version of ParagraphView which is built up of EParagraphRows so as to be
 * able to display paragraph marks
 */
public class EParagraphView extends ParagraphView implements ClearView {

    /**
     * Used only to record a failed text fetch while measuring the longest word.
     */
    private static final Log log = LogFactory.getLog(EParagraphView.class);

    /**
     * The element of this view, kept here for direct access.
     */
    private Element el;

    /**
     * the border of this paragraph view (ie the area in which to paint the
     * border)
     */
    private BorderPainter border;

    /**
     * the background area for this paragraph view
     */
    private BackgroundPainter _background;

    /**
     * copy of the justification of the superclass (which is private there)
     */
    protected int _justification;

    /** copy of the line spacing of the superclass (which is private there) */
    protected float _lineSpacing;

    /***
     * the css width
     */
    private ELengthValue _cssWidth;

    /**
     * Clear value read from the attributes by ViewUtils in setClearState and returned through
     * getClearState.
     */
    private int _clearState;

    /**
     * The thread pool is handed only to the background painter. Both painters are created after
     * super(), so they are still null during any call the superclass constructor makes.
     */
    public EParagraphView(Element element, ThreadPool threadPool) {
        super(element);
        el = element;
        // Replaces the superclass's flow strategy with one of the float-aware strategies before
        // any layout takes place.
        strategy = determineFlowStrategy(el);
        border = new BorderPainter(element, this);
        _background = new BackgroundPainter(this, threadPool);
    }

    /**
     * Documents whose "i18n" property is Boolean.TRUE get FloatingFlowStrategy. A missing, false
     * or non-Boolean value gives LRFloatingFlowStrategy.
     */
    static FlowView.FlowStrategy determineFlowStrategy(Element elem) {
        Document doc = elem.getDocument();
        Object i18nFlag = doc.getProperty ("i18n"); // AbstractDocument.I18NProperty not public
        if (i18nFlag != null && i18nFlag.equals (Boolean.TRUE)){
            return new FloatingFlowStrategy(); // our floating flow strategy
        } else {
            return new LRFloatingFlowStrategy(); // our floating flow strategy
        }
    }

    /**
     * Makes the superclass row offset readable from outside; the value itself is unchanged.
     */
    public int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    public float getAlignment(int axis) {
        if (axis == View.X_AXIS) {
            // Along X the paragraph always reports alignment 0, whatever its justification, so a
            // parent box places it at its left edge.
            return 0; //left justified
        }
        return super.getAlignment(axis);
    }

    /**
     * Sets the paragraphs properties from the attributes.
     * <p>Overrides corresponding method
     * from {@link ParagraphView} to add the ability for a paragraph that is
     * part of a table to inherits the alignment of the tr element that it is
     * in.
     * <p>Also does the sizing if border is present in CSS.
     */
    public void setPropertiesFromAttributes() {
        // The superclass reads justification, line spacing and indents first; the steps below
        // adjust that result.
        super.setPropertiesFromAttributes();
        // The result stays null when no width is given. calculateMinorAxisRequirements then falls
        // back to the longest-word minimum.
        _cssWidth = ELengthValue.parseCSSValue(getAttributes().getAttribute(CSS.Attribute.WIDTH));
        updateBorder();
        // inherit the align attribute of the enclosing <tr>
        if ( ElementUtils.isATableCell(getElement().getParentElement()) ) {
            Integer a = (Integer)getAttributes().getAttribute(StyleConstants.Alignment);
            if ( a == null ) {
                Element tr = ElementUtils.getAncestorWithTag(HTML.Tag.TR, getElement());
                if ( tr != null ) {
                    AttributeSet attr = tr.getAttributes();
                    if ( attr.isDefined(HTML.Attribute.ALIGN) ) {
                        String val = attr.getAttribute(HTML.Attribute.ALIGN).toString();
                        // The match is exact and case-sensitive. Values other than the four listed
                        // leave the justification set by the superclass.
                        if ( val.equals("left") )
                            setJustification(StyleConstants.ALIGN_LEFT);
                        else if ( val.equals("right") )
                            setJustification(StyleConstants.ALIGN_RIGHT);
                        else if ( val.equals("center") )
                            setJustification(StyleConstants.ALIGN_CENTER);
                        else if ( val.equals("justify") )
                            setJustification(StyleConstants.ALIGN_JUSTIFIED);
                    }
                }
            }
        }
        // Refreshed on each property update, so getClearState follows attribute changes.
        setClearState(getAttributes());
    }

    /**
     * refactoring of update of border
     */
    private void updateBorder() {
        // The null check covers calls made before the constructor has assigned the painters.
        if (border != null) {
            border.update();
            HTMLDocument doc = (HTMLDocument) el.getDocument();
            float marginTop = 0, marginLeft = 0, marginBottom = 0, marginRight = 0;

            // Only implied paragraphs directly under BODY get the stylesheet's "p" margins and
            // box-painter insets. Other paragraphs keep their current insets.
            if (ElementUtils.getTag(el) == HTML.Tag.IMPLIED) {
                if (ElementUtils.getTag(el.getParentElement()) == HTML.Tag.BODY) { // directly off body

                    // set the margins to the CSS p margin settings
                    String white_space = (String) el.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    // If the element has white-space pre, the p margins do not apply.
                    if (white_space == null || !white_space.equals("pre")) {
                        // The shorthand margin is applied to all four sides first, and each
                        // side-specific margin then overrides it. For example, margin 10 with
                        // margin-top 4 gives top 4 and 10 on the other sides.
                        Style s = doc.getStyleSheet().getRule("p");
                        if (s != null) {
                            Object o = s.getAttribute(CSS.Attribute.MARGIN);
                            ELengthValue l = ELengthValue.parseCSSValue(o);
                            if (l != null) {
                                marginTop = l.getValue();
                                marginLeft = l.getValue();
                                marginRight = l.getValue();
                                marginBottom = l.getValue();
                            }
                            o = s.getAttribute(CSS.Attribute.MARGIN_TOP);
                            l = ELengthValue.parseCSSValue(o);
                            if (l != null) {
                                marginTop = l.getValue();
                            }
                            o = s.getAttribute(CSS.Attribute.MARGIN_LEFT);
                            l = ELengthValue.parseCSSValue(o);
                            if (l != null) {
                                marginLeft = l.getValue();
                            }
                            l = ELengthValue.parseCSSValue(s.getAttribute(CSS.Attribute.MARGIN_BOTTOM));
                            if (l != null) {
                                marginBottom = l.getValue();
                            }
                            l = ELengthValue.parseCSSValue(s.getAttribute(CSS.Attribute.MARGIN_RIGHT));
                            if (l != null) {
                                marginRight = l.getValue();
                            }
                        }
                    }
                    StyleSheet.BoxPainter    painter = doc.getStyleSheet().getBoxPainter(getAttributes());
                    float otop    = painter.getInset(View.TOP, this);
                    float oleft   = painter.getInset(View.LEFT, this);
                    float obottom = painter.getInset(View.BOTTOM, this);
                    float oright  = painter.getInset(View.RIGHT, this);
                    // Each inset is the box painter inset plus the margin, and the top also adds
                    // the border's extra top margin. Casting to short drops any fraction, so 3.0 +
                    // 4.6 becomes 7.
                    setInsets((short) (otop + marginTop + border.getExtraTopMargin()),
                        (short) (oleft + marginLeft),
                        (short) (obottom + marginBottom),
                        (short) (oright +  marginRight));
                }
            } else {
                // The values are written back unchanged, except that getTopInset is overridden to
                // read the border painter. This brings the top inset in line with the border.
                setInsets(getTopInset(), getLeftInset(), getBottomInset(), getRightInset());
            }
            // The background is updated after the insets are final, so it can use the new
            // geometry.
            _background.update();
        }
    }

    void setClearState(AttributeSet attributeSet) {
        _clearState = ViewUtils.getClearAttribute(attributeSet);
    }


    public int getClearState() {
        return _clearState;
    }

    /**
     * Returns the space between the top margin and first paint line of text.
     * @return the extra top margin
     */
    public int getExtraTopMargin() {
        // The value lives in the border painter; no separate copy is kept here.
        return border.getExtraTopMargin();
    }

    /**
     * Sets the top offset which subclasses can use if desired.
     * @param extraTopMargin the offset from the top margin to the first line of text.
     */
    public void setExtraTopMargin(final int extraTopMargin) {
        // Forwarded to both painters so the border and the background are offset by the same
        // amount.
        border.setExtraTopMargin(extraTopMargin);
        _background.setExtraTopMargin(extraTopMargin);
    }


    /**
     * Paints the background, the rows, any floated images overlapping this
     * view and the border.
     */
    public void paint(Graphics g, Shape a) {
        // The background is painted first so rows and images draw over it. Mark flags are
        // refreshed before the rows paint, so each row draws its mark from the current setting.
        _background.paint(g, a);
        checkParagraphMark();
        super.paint(g, a);
        // Floated images are repainted after the rows so row text cannot cover them. The border is
        // painted last, on top of everything.
        repaintFloatedImages(this, g, a);
        paintOverlappingViews(g, null);
        border.paint(g, a);
    }

    public void paintOverlappingViews(Graphics g, Shape a) {
        // Only runs when this paragraph is narrowed by a float. It then walks the parent's
        // children from last to first and, once past this view, repaints the floats of each
        // earlier EParagraphView sibling, since those floats can hang down into this area.
        if (isViewImpactedByFloatingView()) {
            View parent = getParent();
            if (parent != null) {
                boolean foundThisView = false;
                for (int i = parent.getViewCount() - 1; i >= 0; i--) {
                    if (!foundThisView) {
                        if (parent.getView(i) == this) {
                            foundThisView = true;
                        }
                    } else {
                        if (parent.getView(i) instanceof EParagraphView) {
                            EParagraphView v = (EParagraphView) parent.getView(i);
                            // A null allocation is passed, so only images that already have a
                            // cached allocation get painted.
                            repaintFloatedImages(v, g, a);
                        }
                    }
                }
            }
        }
    }

    private boolean isViewImpactedByFloatingView() {
        // The view counts as impacted when either the left check or the right check on row 0
        // holds.
        return isViewImpactedByFloatingViewOnLeft() || isViewImpactedByFloatingViewOnRight();
    }

    private boolean isViewImpactedByFloatingViewOnRight() {
        return getAvailableSpanForRow(0) < Float.MAX_VALUE;
    }

    private boolean isViewImpactedByFloatingViewOnLeft() {
        // A positive left inset on the first row means a left float narrows it.
        return getLeftIndentForRow(0) > 0;
    }

    /**
     * For each row that holds a floated child, paints every floated child of that row at its
     * cached allocation. The allocation is computed through the row only when no cached one exists
     * and paraAllocation is non-null.
     */
    void repaintFloatedImages(EParagraphView v, Graphics g, Shape paraAllocation) {
        for (int i = 0; i < v.getViewCount(); i++) {
            if (ifRowHasFloatingView(v, i)) {
                View row = v.getView(i);
                for (int j = 0; j < row.getViewCount(); j++) {
                    View rowChild = row.getView(j);
                    if (ViewUtils.isFloatedView(rowChild)) {
                        // Floated views are cast to LorvoriaImageView. Their cached allocation is
                        // used when present, and it is cleared by notifyFloatingImageOfChange
                        // after height changes.
                        Rectangle currentAllocation = ((LorvoriaImageView)rowChild).getCurrentAllocation();
                        if (currentAllocation == null && paraAllocation != null) {
                            // no cached allocation, compute it from the row
                            Shape eRowAllocation = v.getChildAllocation(i, paraAllocation);
                            currentAllocation = (Rectangle)row.getChildAllocation(j, eRowAllocation);
                        }
                        // Painting only happens when an allocation for the image is available.
                        if (currentAllocation != null) {
                            rowChild.paint(g, currentAllocation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans every child of row i and stops at the first floated one.
     */
    private boolean ifRowHasFloatingView(EParagraphView v, int i) {
        View row = v.getView(i);
        for (int childIndex = 0; childIndex < row.getViewCount(); childIndex++) {
            View child = row.getView(childIndex);
            if (ViewUtils.isFloatedView(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the rows of this paragraph as EParagraphRows so they can
     * display paragraph marks.
     */
    protected View createRow() {
        // checkParagraphMark casts every row to EParagraphRow, so rows must keep being created as
        // this type.
        View realRow = new EParagraphRow(getElement());
        return realRow;
    }

    /**
     * Accounts for the left and right insets of the row.
     */
    public int getFlowSpan(int index) {
        // The flow span is layoutSpan minus the row's left and right insets. For example, 500
        // minus insets of 20 and 10 gives 470. Rows of any other type get the full layoutSpan.
        View view = getView(index);
        int ins = 0;
        if (view instanceof EParagraphRow) {
            EParagraphRow row = (EParagraphRow) view;
            ins = row.getLeftInset() + row.getRightInset();
        }
        int span = layoutSpan - ins;
        return span;
    }

    /**
     * Flow starts at the tab base shifted right by the row's left inset, which is 0 for rows of
     * other types.
     */
    public int getFlowStart(int index) {
        View view = getView(index);
        int ins = 0;
        if (view instanceof EParagraphRow) {
            EParagraphRow row = (EParagraphRow) view;
            ins = row.getLeftInset();
            return (int)getTabBase() + ins;
        }
        return (int)getTabBase() + ins;
    }

    /**
     * The left inset that floats impose on the given row, taken from the float manager.
     */
    public int getLeftIndentForRow(int row) {
        View view = getView(row);
        return getLeftIndentForView(view);
    }

    /**
     * The width left beside right floats for the given row, taken from the float manager and cut
     * to int.
     */
    public int getAvailableSpanForRow(int row) {
        View view = getView(row);
        return getAvailableSpanForView(view);
    }

    /**
     * A null view, for example from an index past the last row, yields 0 rather than a call to the
     * float manager.
     */
    int getLeftIndentForView(View view) {
        if (view != null) {
            return (int) (ViewUtils.getFloatManagerForContext(this).getLeftInsetOfView(view));
        }
        return 0;
    }

    int getAvailableSpanForView(View view) {
        if (view != null) {
            float availableSpan = ViewUtils.getFloatManagerForContext(this).getAvailableSpanOfView(view);
            return (int) availableSpan;
        }
        return 0;
    }

    public float getMarginBottom() {
        // Both margin getters read the border painter's insets, not the view's stored insets.
        return border.getInsets().bottom;
    }


    public float getMarginTop() {
        return border.getInsets().top;
    }


    protected short getTopInset() {
        // The top inset is taken from the border painter, which is why updateBorder's write-back
        // changes the top inset.
        return (short) border.getInsets().top;
    }


    /**
     * Makes the superclass left inset public; the value is unchanged.
     */
    public short getLeftInset() {
        return super.getLeftInset();
    }


    protected short getRightInset() {
        return super.getRightInset();
    }

    /**
     * The value is kept here as well as in the superclass so getJustification can return it.
     */
    protected void setJustification(int j) {
        _justification = j;
        super.setJustification(j);
    }

    /**
     * Returns the justification, as the superclass field is private.
     */
    public int getJustification() {
        return _justification;
    }


    /**
     * Returns the indent of the first line.
     */
    public int getFirstLineIndent() {
        // Makes the inherited first-line indent field readable from outside.
        return firstLineIndent;
    }

    /**
     * the enclosing column uses this
     */
    public void preferenceChanged(View child, boolean width, boolean height) {
        // The order matters. Cached float allocations are dropped first so the next paint
        // recomputes them. Then later siblings are notified, the insets are recomputed, and only
        // then does the change go up to the parent.
        notifyFloatingImageOfChange(height, this);
        ViewUtils.notifySubsequentSiblingsOfChange(this, height);
        updateBorder();
        super.preferenceChanged(child, width, height);
    }

    /**
     * Recursively clears the cached allocation of every LorvoriaImageView under the given view,
     * without descending into the images themselves. When only the width changed, nothing is done.
     */
    static void notifyFloatingImageOfChange(boolean height, View view) {
        //if a vertical change has occurred, notify any floating image contained within.
        if (height) {
            for (int i = 0; i < view.getViewCount(); i++) {
                View componentViewAt = view.getView(i);
                if (componentViewAt instanceof LorvoriaImageView) {
                    LorvoriaImageView floatedView = (LorvoriaImageView) componentViewAt;
                    floatedView.resetCurrentAllocation();
                } else {
                    notifyFloatingImageOfChange(height, componentViewAt);
                }
            }
        }
    }

    /**
     * Makes the superclass method public; the behavior is unchanged.
     */
    public boolean flipEastAndWestAtEnds(int position, Position.Bias bias) {
        return super.flipEastAndWestAtEnds(position, bias);
    }

    /**
     * Takes into account whether point intersects with a left or right
     * aligned floating span
     */
    protected boolean isBefore(int x, int y, Rectangle alloc) {

        // From here on x is relative to the allocation's left edge, and the superclass receives
        // this shifted value too.
        x -= alloc.x;

        // A point above the bottom of a first-row left float and left of that row's indent counts
        // as before. For example, with alloc.x 100 and x 130, the relative x is 30, which is below
        // an indent of 50. The right-hand test mirrors this using the width taken by a right
        // float.
        if (y < alloc.y + ViewUtils.getFloatManagerForContext(this).getLeftFloatHeight(getView(0)) && (x < getLeftIndentForRow(0))) {
            return true;
        } else if (y < alloc.y + ViewUtils.getFloatManagerForContext(this).getRightFloatHeight(getView(0)) && (x > alloc.width - getAvailableSpanForRow(0))) {
            return true;
        }

        boolean before = super.isBefore(x, y, alloc);
        return before;
    }

    /**
     * Takes into account whether point intersects with a left or right
     * aligned floating span
     */
    protected boolean isAfter(int x, int y, Rectangle alloc) {

        x -= alloc.x;

        // The paragraph's vertical extent is widened by the border's top and bottom margins before
        // the float Y positions are tested against it.
        float marginTop = alloc.y - getMarginTop();
        float marginBottom = alloc.y + alloc.height + getMarginBottom();
        float leftImageY = ViewUtils.getFloatManagerForContext(this).getLeftAlignedFloatingViewYPosition(x, y);
        float rightImageY = ViewUtils.getFloatManagerForContext(this).getRightAlignedFloatingViewYPosition(alloc.width - x, y);

        // Defers to the superclass only when neither the left nor the right float position lies
        // within that extent. Otherwise the point is never "after".
        if (!isYLocationWithinHeightMargins(leftImageY, marginTop, marginBottom) && !isYLocationWithinHeightMargins(rightImageY, marginTop, marginBottom)) {
            boolean after = super.isAfter(x, y, alloc);
            return after;
        }
        return false;
    }

    private boolean isYLocationWithinHeightMargins(float leftImageY, float marginTop, final float marginBottom) {
        // A zero or negative Y is treated as no float. Otherwise the position must lie between the
        // two bounds, inclusive.
        return leftImageY > 0 && marginTop <= leftImageY &&  leftImageY <= marginBottom;
    }

    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        // prevent NullPointerException when there are no rows
        if (getViewCount() == 0) {
            return null;
        }
        else if (y < alloc.y + getOffset(View.Y_AXIS, 0)) {
            // childAllocation narrows alloc in place to the chosen row, which callers then use as
            // that row's shape.
            childAllocation(0, alloc);
            return getView(0);
        } else {
            int n = getViewCount();
            // Returns the first row whose bottom, extended by any float hanging below it, is below
            // y. If none matches, the last row is used.
            for (int i = 0; i < n; i++) {

                View viewAtPoint = checkForViewAtPoint(x, y, alloc, i);
                if ( viewAtPoint != null ){
                    return viewAtPoint;
                }
            }
            childAllocation(n - 1, alloc);
            return getView(n - 1);
        }
    }
    private View checkForViewAtPoint(final int x, final int y, final Rectangle alloc, final int columnIndex) {
        return checkForViewInRow(getView(columnIndex), x, y, alloc, columnIndex, getSpan(View.Y_AXIS, columnIndex), getOffset(View.Y_AXIS, columnIndex));
    }

    /**
     * Scans the run of leading FloatableView children and then the run of trailing ones, each
     * stopping at the first child of another type. If x lies inside a floated child, floatHeight
     * becomes that float's height minus the row height.
     */
    private View checkForViewInRow(final View row, final int x, final int y, final Rectangle alloc, final int columnIndex, int currentChildHeight, int yOffset) {
        int width = 0;
        int floatHeight = 0;
        for (int i = 0; i < row.getViewCount(); i++) {
            View firstViewInRow = row.getView(i);

            if ( !(firstViewInRow instanceof FloatableView) ) {
                break;
            }

            FloatableView floatableView = (FloatableView) firstViewInRow;
            // The running width adds each child's preferred width plus the row's left float inset,
            // and ViewUtils.isXPosInView tests x against it.
            width += (int) (firstViewInRow.getPreferredSpan(X_AXIS) + ViewUtils.getFloatManagerForContext(this).getLeftInsetOfView(row));

            if (floatableView.isFloated() && ViewUtils.isXPosInView(x, alloc, width, floatableView, true) ) {
                floatHeight = ViewUtils.getFloatManagerForContext(this).getLeftFloatHeight(firstViewInRow) - currentChildHeight;
            }
        }

        width = 0;
        for (int i = row.getViewCount() - 1; i > -1; i--) {
            View lastViewInRow = row.getView(i);
            if ( !(lastViewInRow instanceof FloatableView) ) {
                break;
            }

            FloatableView floatableView = (FloatableView) lastViewInRow;
            width += lastViewInRow.getPreferredSpan(X_AXIS);

            float availableSpanGivenFloatingRightView = ViewUtils.getFloatManagerForContext(this).getAvailableSpanOfView(row);
            if (availableSpanGivenFloatingRightView != Float.MAX_VALUE) {
                // When a right float narrows the row, the width it takes from the allocation is
                // added to the running width.
                width += (int) (alloc.width - availableSpanGivenFloatingRightView);
            }

            if (floatableView.isFloated() && ViewUtils.isXPosInView(x, alloc, width, floatableView, false) ) {
                floatHeight = ViewUtils.getFloatManagerForContext(this).getRightFloatHeight(lastViewInRow) - currentChildHeight;
            }
        }

        // Example: with row offset 0, height 20 and a left float 60 high, floatHeight is 40. Any y
        // below alloc.y + 60 then maps to this row.
        if ((alloc.y + yOffset + currentChildHeight + floatHeight) > y) {
            childAllocation(columnIndex, alloc);
            return getView(columnIndex);
        }
        return null;
    }

    /**
     * Rows are searched from last to first, matching on the children's offset ranges rather than
     * on the row's own range. The last row with a child containing pos wins, and -1 means no row
     * contains it.
     */
    protected int getViewIndexAtPosition(int pos) {
        // search the rows in reverse order
        for (int counter = getViewCount() - 1; counter >= 0; counter--) {
            View v = getView(counter);
            for (int rowChildIndex = 0; rowChildIndex < v.getViewCount(); rowChildIndex++) {

                View rowChild = v.getView(rowChildIndex);
                if ((rowChild.getStartOffset() <= pos) && (pos < rowChild.getEndOffset())) {
                    return counter;
                }
            }
        }
        return -1;
    }

    protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        // The position we are trying to find in model space.
        int modelPos = pos;
        // The view index of the view corresponding to this
        // position.
        int vIndex;
        // A position of -1 means the caret is entering the paragraph from outside. Moving north
        // then starts at the last row and moving south at the first.
        if (modelPos == -1) {
            vIndex = (direction == SwingConstants.NORTH) ? getViewCount() - 1 : 0;
            pos = getStartOffset();
        } else {
            // With backward bias the character before pos is used, so a caret at the end of a row
            // stays with that row.
            if (b == Position.Bias.Backward && modelPos > 0) {
                vIndex = getViewIndexAtPosition(modelPos - 1);
            } else {
                vIndex = getViewIndexAtPosition(modelPos);
            }
            if (vIndex < 0) {
                return -1;
            }
            // A return value of -1 signals moving past the first or last row, leaving the move to
            // an enclosing view.
            if (direction == SwingConstants.NORTH) {
                if (vIndex == 0) {
                    return -1;
                } else {
                  vIndex--;
                }
            } else {
                vIndex++;
                if (vIndex >= getViewCount()) {
                    return -1;
                }
            }
        }

        JTextComponent text = (JTextComponent)getContainer();
        Caret c = text.getCaret();
        // The magic caret position keeps the same column across repeated up/down moves. Without
        // one, x comes from the on-screen bounds of pos, or 0 if there are none.
        Point magicPoint = c != null ? c.getMagicCaretPosition() : null;
        int x;
        if (magicPoint == null) {
            Shape posBounds = text.getUI().modelToView(text, pos, b);
            if (posBounds == null) {
                x = 0;
            } else {
                x = posBounds.getBounds().x;
            }
        }
        else {
            x = magicPoint.x;
        }
        return getClosestPositionTo(pos, b, a, direction, biasRet, vIndex, x);
    }

    /**
     * Walks each child of the target row. Left-to-right runs are scanned forward and right-to-left
     * runs backward, until an offset's screen x reaches the target. One step is then taken back
     * when the previous offset was closer.
     */
    protected int getClosestPositionTo(int pos, Position.Bias b, Shape a, int direction,
                                       Position.Bias[] biasRet, int rowIndex, int x) throws BadLocationException {

        JTextComponent text = (JTextComponent)getContainer();
        Document doc = getDocument();
        LorvoriaHTMLDocument aDoc = (doc instanceof LorvoriaHTMLDocument) ?
                (LorvoriaHTMLDocument)doc : null;
        View row = getView(rowIndex);
        int lastPos = -1;
        biasRet[0] = Position.Bias.Forward;
        int rowViewCount = row.getViewCount();
        for (int viewIndex = 0; viewIndex < rowViewCount; viewIndex++) {
            View v = row.getView(viewIndex);
            int start = v.getStartOffset();
            boolean ltr = aDoc != null ?
                aDoc.isLeftToRight(start, start + 1) : true;
            if (ltr) {
                lastPos = start;
                int lastX = 0;
                for (int end = v.getEndOffset(); lastPos < end; lastPos++) {
                    int currentX = text.modelToView(lastPos).getBounds().x;
                    if (currentX >= x) {
                        // Example: target 105, previous x 100 at offset 7, current x 112 at offset
                        // 8. Since 5 is less than 7, offset 7 is returned.
                        if (isLastCloserThanCurrentToX(lastX, currentX, x)) {
                            lastPos--;
                        }
                        return lastPos;
                    }
                    lastX = currentX;
                }
                lastPos--;
            } else {
                int lastX = 0;
                for (lastPos = v.getEndOffset() - 1; lastPos >= start; lastPos--) {
                    int currentX = text.modelToView(lastPos).getBounds().x;
                    if (currentX >= x) {
                        if (isLastCloserThanCurrentToX(lastX, currentX, x)) {
                            lastPos++;
                        }
                        return lastPos;
                    }
                    lastX = currentX;
                }
                lastPos++;
            }
        }
        // Not there, return beginning or ending
        if (lastPos == -1) {
            return getStartOffset();
        } else {
          return lastPos;
        }
    }

    private boolean isLastCloserThanCurrentToX(int lastX, int currentX, int x) {
        // A lastX of 0 stands for "no earlier offset", so the first offset is never stepped back
        // from. Ties go to the current offset.
        return (lastX != 0) && (Math.abs(x - lastX) < Math.abs(currentX - x));
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        // Up and down moves are handled here with the float-aware row logic. Left and right moves
        // are delegated to EViewUtilities.
        if (direction == SwingConstants.NORTH || direction == SwingConstants.SOUTH) {
            return getNextNorthSouthVisualPositionFrom(pos, b, a, direction, biasRet);
        } else {
            return EViewUtilities.getNextVisualPositionFrom(this, pos, b, a,
                                                            direction, biasRet);
        }
    }

    protected void setLineSpacing(float ls) {
        // Mirrors the superclass line spacing so this class can read it.
        _lineSpacing = ls;
        super.setLineSpacing(ls);
    }

    protected void layout(int width, int height) {
        super.layout(width, height);
        // Runs after the superclass layout so rows created during that layout get their mark
        // flags.
        checkParagraphMark();
    }

    /* Includes the width of the paragraph mark, honours a fixed CSS width and
    otherwise keeps the longest word from being broken. */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        if (r == null) {
            r = new SizeRequirements();
        }
        // The mark width is added to the minimum and preferred widths. It is nonzero only along X.
        int extraWidth = getParagraphMarkerWidth(axis);
        r.maximum = Integer.MAX_VALUE;
        r.minimum = (int) layoutPool.getMinimumSpan(axis) + extraWidth;
        r.preferred = Math.max((int) layoutPool.getPreferredSpan(axis), r.minimum) + extraWidth;
        r.alignment = 0.5f;
        // A fixed, non-percentage CSS width pins all three sizes to that width minus the left and
        // right insets. For example, 300 with insets of 10 and 10 gives 280. A percentage width
        // uses the branch below.
        if (_cssWidth != null && !_cssWidth.isPercentage()) {
            //then force the width.
            r.minimum = (int) _cssWidth.getValue();
            r.minimum -= (getLeftInset() + getRightInset());
            r.preferred = r.minimum;
            r.maximum  = r.minimum;
        } else {
            float min = 0;
            int layoutViewCount = getLayoutViewCount();
            // The minimum is raised to the widest single word of any layout view, so no word has
            // to be split across rows.
            for (int i = 0; i < layoutViewCount; i++) {
                View v = getLayoutView(i);
                min = Math.max(min, getLongestWordSpan(v));
            }
            r.minimum = Math.max(r.minimum, (int) min);
            r.preferred = Math.max(r.minimum, r.preferred);
            r.maximum = Math.max(r.preferred, r.maximum);
        }
        return r;
    }

    private int getParagraphMarkerWidth(int axis) {
        if (axis == X_AXIS) {
            // The width of the paragraph mark character in the container, as measured by
            // ViewUtils.
            return ViewUtils.getParagraphCharWidth(getContainer());
        }
        return 0;
    }

    private float getLongestWordSpan(View v) {
        // Use the span of the longest word for content views,
        // otherwise the minimum span of the view.
        if (ElementUtils.getTag(v.getElement()) != HTML.Tag.CONTENT) {
            // Views that are not CONTENT contribute their own minimum width.
            return v.getMinimumSpan(View.X_AXIS);
        }
        float span = 0;
        Segment segment = new Segment();
        try {
            getDocument().getText(v.getStartOffset(), v.getEndOffset() - v.getStartOffset(), segment);
            BreakIterator iterator;
            Container c = getContainer();
            if (c != null) {
                // Word breaks follow the container's locale when a container exists, otherwise the
                // default locale.
                iterator = BreakIterator.getWordInstance(c.getLocale());
            } else {
                iterator = BreakIterator.getWordInstance();
            }
            iterator.setText(segment);
            int longestWordOffset = -1;
            int longestWordLength = 0;
            // Each stretch between two consecutive break positions counts, including runs of
            // spaces or punctuation. The longest is chosen by character count, not by pixel width.
            for (int wordStart = iterator.first(), wordEnd = iterator.next();
                 wordEnd != BreakIterator.DONE;
                 wordStart = wordEnd,
                     wordEnd = iterator.next()) {
                if (wordEnd - wordStart > longestWordLength) {
                    longestWordOffset = wordStart;
                    longestWordLength = wordEnd - wordStart;
                }
            }
            if (longestWordLength > 0) {
                FontMetrics metrics = getStyleSheet().getFontMetrics(
                    getStyleSheet().getFont(v.getAttributes()));
                // Converts the iterator index into an index in the segment's array. For example,
                // offset 40, begin index 40 and word start 45 give array index 45.
                int offs = segment.offset + longestWordOffset -
                               segment.getBeginIndex();
                // Measured with the font for this view's own attributes.
                span = metrics.charsWidth(segment.array, offs, longestWordLength);
            }
        } catch (BadLocationException e) {
            // If the text cannot be read, 0 is returned, so this view adds no word-width limit.
            log.debug("Failed to calculate longest word size.", e);
        }
        return span;
    }


    /**
     * Updates the paragraph mark display of each row. A row ending in a BR
     * shows the mark if marks are enabled; otherwise only the last row of the
     * paragraph shows it.
     */
    protected void checkParagraphMark() {
        if (getViewCount() > 0) {
            Document doc = getDocument();
            // A missing "showParagraphMarker" property means marks are not shown.
            Boolean bool = (Boolean) doc.getProperty("showParagraphMarker");
            boolean showParagraphMark = false;
            if (bool != null) {
                showParagraphMark = bool.booleanValue();
            }
            for (int i = 0; i < getViewCount(); i++) {
                EParagraphRow row = (EParagraphRow) getView(i);
                // The name holds the index of the row's last child. Rows with no children are
                // skipped.
                int rowCount = row.getViewCount() - 1;
                if (rowCount >= 0) {
                    View lastView = row.getView(rowCount);
                    // A row ending in BR has its BR flag follow the setting, and its last-row flag
                    // is not touched.
                    if (lastView.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.BR) {
                        row.setBRRow(showParagraphMark);
                    } else {
                        // Every other row has its BR flag cleared. Only the final row of the
                        // paragraph gets the last-row flag, and only when marks are shown.
                        row.setBRRow(false);
                        //only last row should show a pilcrow
                        row.setLastRow(showParagraphMark && (i == (getViewCount() - 1)));
                    }

                }
            }
        }
    }
}
