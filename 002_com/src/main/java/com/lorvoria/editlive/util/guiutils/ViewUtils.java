package com.lorvoria.editlive.util.guiutils;

import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.views.BodyBlockView;
import com.lorvoria.editlive.java2.editor.views.DivView;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.java2.editor.views.EParagraphRow;
import com.lorvoria.editlive.java2.editor.views.EParagraphView;
import com.lorvoria.editlive.java2.editor.views.FloatManager;
import com.lorvoria.editlive.java2.editor.views.FloatableView;
import com.lorvoria.editlive.java2.editor.views.Resizer;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * Static helpers for walking and measuring the editor's view tree. The methods that use _tempRect
 * share one scratch rectangle, so calls must stay on a single thread and no caller should keep the
 * rectangle.
 */
public class ViewUtils {

    /**
     * Get the index in the specified parent view of the child or of the child's ancestor
     * that is a direct child of the parent.
     * @param parent The parent.
     * @param child The child.
     * @return The index or -1 if it could not be found in the parent.
     */
    public static int getOffsetInAncestor(View parent, View child) {
        // Climbs until the view's parent is the given parent. If the parent is never reached,
        // currChild ends as null and the next call throws rather than returning -1.
        View currChild = child;
        while (currChild != null && currChild.getParent() != parent)
            currChild = currChild.getParent();
        // A parent equal to child's own parent gives child's index directly; a null parent gives
        // the index of the root's child.
        return getOffsetInParent(currChild);
    }

    /**
     * Get an offset for a view in it's parent.
     * @param view The view.
     * @return The offset in the parent view.
     */
    public static int getOffsetInParent(View view) {
        // The search compares by identity, so an equal but separate view is not found.
        View parent = view.getParent();
        if (parent != null) {
            int offset = -1;
            for (int i = 0; i < parent.getViewCount(); i++) {
                if (parent.getView(i) == view) {
                    offset = i;
                    break;
                }
            }
            // Stays -1 when the parent does not list the view among its children.
            return offset;
        }
        return -1;
    }

    public static boolean isFloatedView(View child) {
        return child instanceof FloatableView && ((FloatableView)child).isFloated();
    }

    public static FloatManager getFloatManagerForChildContext(View v) {
        View context = v;
        // A floated div sets up its own float context, so the lookup starts from its first child
        // to find the manager that child lays out in. With no children, the div itself is used,
        // which resolves to the context outside it.
        if (v instanceof DivView && ((DivView)v).isFloated()) {
            if (v.getViewCount() > 0)
                context = v.getView(0);
        }
        return getFloatManagerForContext(context);
    }

    /**
     * Returns the float manager for the specified views context. It either grabs the FloatManager from the body view
     * or from the nearest ancestor EBlockView that is floated.
     * @param v The View to get the FloatManager of its context.
     * @return The FloatManager context or null if no such ancestor exists.
     */
    public static FloatManager getFloatManagerForContext(View v) {
        // check if we are the body view
        if (v instanceof BodyBlockView) {
            return ((BodyBlockView)v).getFloatManager();
        }

        // not the body so check if we have an ancestor that is the body or is floated
        View ceiling = v.getParent();
        // The body ends the search, and so does any floated EBlockView. The cast below relies on
        // BodyBlockView being an EBlockView; the code compiles only if that holds, or the cast
        // fails at run time.
        while (!(ceiling instanceof BodyBlockView || ceiling instanceof EBlockView && isFloatedView(ceiling))) {
            // Reaching the root without a body or floated block means the view is not in a floated
            // layout.
            if (ceiling == null)
                return null;
            ceiling = ceiling.getParent();
        }
        return ((EBlockView)ceiling).getFloatManager();
    }

    /**
     * Returns the first ancestor that is floated or null if no ancestor is floated.
     * @param v The view whose hierachy to search.
     * @return The ancestor floated view or null if there is none.
     */
    public static View getFloatingAncestor(View v) {
        // Starts at the parent, so a floated v is never returned as its own ancestor.
        View ceiling = v.getParent();
        while (ceiling != null && !isFloatedView(ceiling)) {
            ceiling = ceiling.getParent();
        }
        return ceiling;
    }

    /**
     * Shared scratch rectangle that saves allocations during hit testing. Its contents are only
     * meaningful just after it is filled.
     */
    private static Rectangle _tempRect = new Rectangle();

    /**
     * Check if the x coordinate lies within the margin of the allocation on the side the floated view is floated to.
     * @param x The x coordinate to check.
     * @param alloc The allocation to check the x coordinate against.
     * @param marginWidth The width of the margin to check the x coordinate against.
     * @param floatedView The floated view.
     * @param rightGutter True to check the left margin for a left float, false to check the right margin for a
     * right float.
     * @return True if the x coordinate lies within the margin.
     */
    public static boolean isXPosInView(int x, Rectangle alloc, float marginWidth, FloatableView floatedView, boolean rightGutter) {
        // check the left margin, the float must be a left float
        if (rightGutter) {
            // Example: with alloc.x = 10 and marginWidth = 20, x values up to 30 are in the left
            // margin. The boundary is inclusive.
            return floatedView.isOnLeft() && (alloc.x + marginWidth) >= x;
        } else { // check the right margin, the float must be a right float
            // Example: with alloc.x = 10, width = 200 and marginWidth = 20, x values from 190
            // upward are in the right margin.
            return !floatedView.isOnLeft() && (alloc.x + alloc.width - marginWidth) <= x;
        }
    }

    /**
     * A modelToView helper used to calculate the bounds of a given position.
     * @param caret The caret to use.
     * @param pos The position to use.
     * @param allocation The allocation to use.
     * @param bias The bias to use.
     * @param directParent The element that must be found at the position.
     * @param paragraphEndOffset The end offset of the paragraph.
     * @return The Shape or null if the position is not handled by this View. If a Rectangle is returned
     * then its width will be 1.
     */
    public static Shape modelToViewHelper(ECaret caret, int pos, Shape allocation, Position.Bias bias, Element directParent, int paragraphEndOffset) {

        // used to seed the ECaret.getElementAt method
        int depth = caret.getDepth();

        // A match only counts when the element at pos is exactly directParent, not one of its
        // descendants, and pos is the caret's own position (as in ETableView): the depth is the
        // caret's, so another position (text deeper than the dot) keeps its own place.
        Element el = caret.getElementAt(pos, bias, depth);
        if (el == directParent && pos == caret.getDot()) {
            // A Rectangle allocation is changed in place, not copied. Callers that pass their own
            // allocation get it back moved and narrowed.
            Rectangle r = convertToRectangle(allocation);
            // if the position is the end offset of the paragraph then position
            // the caret at the last offset of that View
            if (pos == paragraphEndOffset) {
                // Example: with x = 100 and width = 50, the caret goes to x = 149, the last
                // visible pixel, not to 150, which lies outside the allocation.
                r.x = r.x + r.width - 1; // move the caret left by one so we can see it.

            }
            // else we are at the start of the View (the offset is less that the end offset)
            r.width = 1; // make the caret thin
            return r;
        }


        // this view cannot handle the position
        return null;
    }

    public static boolean hasNoWrap(View v) {
        AttributeSet attr = v.getAttributes();
        Object value = attr.getAttribute(CSS.Attribute.WHITE_SPACE);
        // Only the exact value "nowrap" counts. A missing attribute gives false.
        return "nowrap".equals(value);
    }

    /**
     * Checks for children DivViews of the specified DivView to see if any of them contain the specified point.
     * Floated views in child paragraphs are checked as well.
     * @param divView The DivView whose child DivViews we hope to test against.
     * @param x The x point of the pos in this DivViews shape.
     * @param y The y point of the pos in this DivViews shape.
     * @param oX The x offset of the DivView.
     * @param oY The y offset of the DivView.
     * @return True if the point lies within a child DivView of the specified div, false if not.
     */
    public static boolean isChildDivsAtPoint(DivView divView, int x, int y, int oX, int oY) {
        int vc = divView.getViewCount();
        for (int i = 0; i < vc; i++) {
            View v = divView.getView(i);
            if (v instanceof DivView) {
                DivView childDiv = (DivView)v;
                // Child offsets are relative to the div, so the div's own origin is added to get
                // coordinates in the shared frame.
                _tempRect.x = oX + divView.getOffset(View.X_AXIS, i);
                _tempRect.y = oY + divView.getOffset(View.Y_AXIS, i);
                _tempRect.width = divView.getSpan(View.X_AXIS, i);
                _tempRect.height = divView.getSpan(View.Y_AXIS, i);
                if (_tempRect.contains(x, y))
                    return true;
                // Recurses with the child's absolute origin, so nested divs are tested at any
                // depth. The recursion overwrites _tempRect, which is fine because it is not read
                // again in this iteration.
                if (isChildDivsAtPoint(childDiv, x, y, _tempRect.x, _tempRect.y))
                    return true;
            }
            else if (v instanceof EParagraphView) {
                // Paragraphs are not hit targets themselves. Only floated children in their rows
                // count.
                EParagraphView childP = (EParagraphView)v;
                int pOX = oX + divView.getOffset(View.X_AXIS, i);
                int pOY = oY + divView.getOffset(View.Y_AXIS, i);
                if (isPointInFloatingImage(x, y, childP, pOX, pOY))
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks to see if the point is inside any of the floated views in the
     * specified EParagraphView.
     * @param x The pos x point.
     * @param y The pos y point.
     * @param p The paragraph view to check.
     * @param pOX The x offset of the paragraph within the DivView hierachy.
     * @param pOY The y offset of the paragraph within the DivView hierachy.
     * @return True if the point is inside a floated view, false if not.
     */
    public static boolean isPointInFloatingImage(int x, int y, EParagraphView p, int pOX, int pOY) {
        int vc = p.getViewCount();

        // loop through the children checking those that are floated
        for (int i = 0; i < vc; i++) {
            // row offset
            int rOX = pOX + p.getOffset(View.X_AXIS, i);
            int rOY = pOY + p.getOffset(View.Y_AXIS, i);
            // Assumes every child of an EParagraphView is an EParagraphRow. Any other child makes
            // the cast throw.
            EParagraphRow row = (EParagraphRow)p.getView(i);
            for (int j = 0; j < row.getViewCount(); j++) {
                View child = row.getView(j);
                if (isFloatedView(child)) {
                    // Bounds are built from paragraph origin plus row offset plus child offset,
                    // giving the same absolute frame as the caller's x and y.
                    _tempRect.x = rOX + row.getOffset(View.X_AXIS, j);
                    _tempRect.y = rOY + row.getOffset(View.Y_AXIS, j);
                    _tempRect.width = row.getSpan(View.X_AXIS, j);
                    _tempRect.height = row.getSpan(View.Y_AXIS, j);
                    if (_tempRect.contains(x, y))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks for children DivViews of the specified DivView to see if any of them intersect the specified rectangle.
     * @param divView The DivView whose child DivViews we hope to test against.
     * @param inrect The rectangle we want to check doesn't intersect any child DivViews.
     * @param oX The x offset of the DivView.
     * @param oY The y offset of the DivView.
     * @return True if the rectangle intersects a child DivView of the specified div, false if not.
     */
    public static boolean isChildDivsIntersectRectangle(DivView divView, Rectangle inrect, int oX, int oY) {
        int vc = divView.getViewCount();
        for (int i = 0; i < vc; i++) {
            View v = divView.getView(i);
            if (v instanceof DivView) {
                DivView childDiv = (DivView)v;
                _tempRect.x = oX + divView.getOffset(View.X_AXIS, i);
                _tempRect.y = oY + divView.getOffset(View.Y_AXIS, i);
                _tempRect.width = divView.getSpan(View.X_AXIS, i);
                _tempRect.height = divView.getSpan(View.Y_AXIS, i);
                // Unlike isChildDivsAtPoint, paragraph floats are not tested here.
                if (inrect.intersects(_tempRect))
                    return true;
                if (isChildDivsIntersectRectangle(childDiv, inrect, _tempRect.x, _tempRect.y))
                    return true;
            }
        }
        return false;
    }

    /**
     * Get the paragraph char width in the specified component.
     * @return The character width for a paragraph character in the pane.
     */
    public static int getParagraphCharWidth(Container component) {
        FontMetrics fm = component.getFontMetrics(component.getFont());
        // Measures the pilcrow (paragraph mark) character in the component's current font.
        return fm.charWidth('\u00B6'); // paragraph char
    }

    /** Utility method for traversing the views of the body, armed with the source view */
    public static int getParentOffsetInBody(View view, int axis_block_view) {
        int value = 0;
        View parent;
        // Adds the offset along the given axis at every level up to the root. Parents of other
        // types add nothing.
        while ((parent = view.getParent()) != null) {
                if (parent instanceof EParagraphView) {
                    value += ((EParagraphView)parent).getOffset(
                        axis_block_view, ViewUtils.getOffsetInParent(view));
                }
                else if (parent instanceof EBlockView) {
                    value += ((EBlockView)parent).getOffset(
                        axis_block_view, ViewUtils.getOffsetInParent(view));
                }
                // Moves up one level. The child index for the next step is found again by a linear
                // search.
                view = parent;
        }
        return value;
    }

    /**
     * Invalidates all siblings subsequent to the specified view in its parent,
     * together with their descendent BoxViews.
     * @param v The view whose subsequent siblings are notified.
     * @param widthChanged Nothing is done unless this is true.
     */
    public static void notifySubsequentSiblingsOfChange(View v, boolean widthChanged) {
        if (widthChanged) {
            View p = v.getParent();
            if (p != null) {
                // p is v's own parent, so this is simply v's index among its siblings.
                int offset = getOffsetInAncestor(p, v);
                if (offset != -1) {
                    int vc = p.getViewCount();
                    // Only views after v are invalidated. Earlier siblings keep their layout.
                    for (int i = offset + 1; i < vc; i++) {
                        View view = p.getView(i);
                        invalidateView(view);
                    }
                }
            }
        }
    }

    /**
     * Notify the specified view of its change in layout.
     * @param v The view to notify.
     * @see #notifySubsequentSiblingsOfChange
     */
    public static void invalidateView(View v) {
        // Views that are not BoxViews, and everything below them, are left untouched, because the
        // recursion only continues through BoxViews.
        if (v instanceof BoxView) {
            BoxView box = (BoxView)v;
            box.layoutChanged(View.X_AXIS);
            box.layoutChanged(View.Y_AXIS);
            int vc2 = v.getViewCount();
            for (int j = 0; j < vc2; j++) {
                View child = v.getView(j);
                invalidateView(child);
            }
        }
    }

    /**
     * This method retuns the allocation of the nearest EBlockView ancestor
     * for the specified view's start offset. If no EBlockView is found, the starting allocation is returned.
     * @param v The view to find the EBlockView ancestor for.
     * @return The EBlock shape, or null if the container is not a supported pane.
     */
    public static Shape getNearestEBlockAncestorsAllocation(View v) {
        int pos = v.getElement().getStartOffset();

        // Get the root view
        Container container = v.getContainer();
        // Only these pane types give access to a root view. Any other container gets null.
        if (!(container instanceof HTMLPane) && !(container instanceof JTextPane))
            return null;
        View parent;
        Shape a;
        if (container instanceof HTMLPane) {
            HTMLPane htmlPane = (HTMLPane)container;
            parent = htmlPane.getUI().getRootView(htmlPane);
            a = htmlPane.getVisibleEditorRect();
        }
        else {
            JTextPane fakePane = (JTextPane)container;
            parent = fakePane.getUI().getRootView(fakePane);
            // The JTextPane branch has no visible rectangle, so allocations start from an empty
            // rectangle at the origin.
            a = new Rectangle();
        }

        // Now loop down the view hierarchy towards pos, remembering the allocation of the last EBlockView
        Shape lastEblockAlloc = a;
        // Descends toward pos, keeping the allocation of the deepest EBlockView seen. If none is
        // seen, the starting allocation is returned.
        while (parent != null && parent.getViewCount() > 0) {
            int childIndex = parent.getViewIndex(pos, Position.Bias.Forward);
            if (childIndex < 0)
                break; // not return null, still use the allocs of the eblock views this pos is in
            // Each child allocation is worked out from the parent's allocation, so they must be
            // computed in descending order.
            a = parent.getChildAllocation(childIndex, a);
            if (parent instanceof EBlockView) {
                lastEblockAlloc = a;
            }
            parent = parent.getView(childIndex);
        }

        // Done, return the shape
        return lastEblockAlloc;
    }

    // helper to covert the allocation to a rectangle
    public static Rectangle convertToRectangle(Shape a) {
        // A Rectangle argument is returned as the same object, so changes to the result change the
        // caller's shape. A null argument gives null.
        Rectangle r;
        if (a != null) {
            if (a instanceof Rectangle) {
                r = (Rectangle)a;
            } else {
                r = a.getBounds();
            }
        } else {
            r = null;
        }
        return r;
    }


    public static int getClearAttribute(AttributeSet attributes) {
        Object valueObj = attributes.getAttribute(CSS.Attribute.CLEAR);
        if (valueObj != null) {
            // Returns a numeric code: both = 1, right = 2, left = 3, anything else or missing = 0.
            // Values are matched by exact, case-sensitive string.
            if (valueObj.equals("both")) {
                return 1;
            } else if (valueObj.equals("right"))
                return 2;
            if (valueObj.equals("left")) {
                return 3;
            }
        }
        return 0;
    }

    public static void paintSelection(View view, Graphics g, Rectangle r, Resizer resizer) {
        if(view.getContainer() instanceof JTextComponent)
        {
            JTextComponent tc = (JTextComponent)view.getContainer();
            // Paints only when the whole view lies inside the selection. A view that is only
            // partly selected gets nothing.
            if(tc.getSelectionStart() <= view.getStartOffset() &&
              tc.getSelectionEnd() >= view.getEndOffset()) {
                if (resizer != null) {
                    // Assumes the caret is an ECaret. The handle area is added to the caret's
                    // damage so it gets repainted when the selection changes.
                    resizer.paintResizeHandles(g);
                    ((ECaret)tc.getCaret()).addShapeToDamage(r);
                } else {
                    Color color = tc.getSelectionColor();
                    // Uses the selection colour with an alpha of 100 out of 255, so the content
                    // underneath still shows through.
                    color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 100);
                    g.setColor(color);
                    g.fillRect(r.x,r.y,r.width,r.height);
                }
            }
        }
    }
}
