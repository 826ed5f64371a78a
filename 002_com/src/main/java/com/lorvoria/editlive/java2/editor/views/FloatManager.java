/*
 * Keeps, for each left- or right-floated view, a rectangle holding its width, height and vertical
 * position, and answers how far content at a given vertical position must be inset from either
 * margin. addView classifies a view by its CSS float or HTML align and stores its rectangle, whose
 * y comes from calculateYPosition summing the heights of preceding siblings up the view tree;
 * removeView, changeUpdate and removeUpdate prune entries. Inset queries test a one pixel line at
 * the target's y for the intersecting float with the greatest y, then chain through the floats
 * that overlap it toward the margin and add their widths. calculateYPosition leaves pending float
 * heights in _heightLeft and _heightRight for the clear handling that follows it, and
 * checkForInset leaves its chosen float in _viewToAdjustAgainst for adjustAvailableSpan, so these
 * calls must run in the order the public methods use.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.views.table.ECellView;
import com.lorvoria.editlive.java2.editor.views.table.ERowView;
import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Tracks the allocations of left and right floated views so that the
 * surrounding content can be inset around them.
 */
public class FloatManager {
    static int debugIndent = 0;

    /**
     * Sentinel meaning no candidate yet: its y of -1 lets any stored rectangle at y 0 or more
     * compare greater, and its zero width makes the inset 0 when nothing is found. It is shared
     * and only read.
     */
    private final Rectangle EMPTY_RECTANGLE = new Rectangle(0, -1, 0, 0);
    private static final float[] EMPTY_INSETS = new float[2];
    static {EMPTY_INSETS[1] = Float.MAX_VALUE; _notTesting = true;}


    /**
     * Left-floated views mapped to their Rectangle. x is never assigned, so it stays 0 and every
     * rectangle starts at the margin for the intersects and contains tests below. As a
     * WeakHashMap, an entry also disappears once its view is otherwise unreachable.
     */
    Map _leftAlignedMap;
    /**
     * Same as _leftAlignedMap for right-floated views; registerView removes a view from the
     * opposite map, so a view registered through it sits in only one of the two.
     */
    Map _rightAlignedMap;
    /**
     * Float chosen by the last checkForInset and possibly moved by
     * getInsetBetweenCandidateAndMargin. While it is non-null, adjustAvailableSpan measures the
     * enclosing block width and checkForNewViewToAdjustAgainst may replace it.
     */
    View _viewToAdjustAgainst;
    /**
     * Set true by the static initializer; adjustAvailableSpan does its block-width adjustment only
     * while it is true.
     */
    static public boolean _notTesting;


    /**
     * Height of left floats passed during the current calculateYPosition sibling walk that later
     * non-floated siblings have not yet covered. It is reset to 0 at the start of each walk and
     * consumed by clear handling.
     */
    float _heightLeft;
    float _heightRight;

    public FloatManager() {
        this._leftAlignedMap = new WeakHashMap();
        this._rightAlignedMap = new WeakHashMap();
    }

    /**
     * Drops the view from whichever map holds it; a view in neither map is ignored.
     */
    public void removeView(View view){
        maybeRemoveViewFromMap(_leftAlignedMap, view);
        maybeRemoveViewFromMap(_rightAlignedMap, view);
    }

    private void maybeRemoveViewFromMap(Map map, View view) {
        if (map.containsKey(view)){
            map.remove(view);
        }
    }

    /**
     * Refreshes a registered image's stored width and height from its preferred spans, keeping its
     * y; an unregistered image changes nothing.
     */
    public void updateImageDimensions(LorvoriaImageView imageView){
        Rectangle toBeUpdated = getAllocationForFloatingView(imageView);
        if (toBeUpdated != null){
            toBeUpdated.width = (int) imageView.getPreferredSpan(View.X_AXIS);
            toBeUpdated.height = (int) imageView.getPreferredSpan(View.Y_AXIS);
        }
    }

    /**
     * Registers a floated view on the side given by checkAlignment, where CSS float wins over HTML
     * align; a view aligned neither left nor right throws IllegalArgumentException. Calling it
     * again for a registered view reuses and refreshes its rectangle, and a view switched to the
     * other side leaves the old map.
     */
    public void addView(View view) {
        // Get the attributes for the view
        Element element = view.getElement();
        AttributeSet atts = view.getAttributes();

        // Check the CSS Attributes and HTML Attributes and find if either have the Align Attribute.
        AttributeSet hatts = element.getAttributes();

        int test = checkAlignment(atts, hatts);
        Map referenceMap = null;
        Map oppositeReferenceMap = null;
        // checkAlignment only returns 0, 1 or 2, so the default branch is not reached from it.
        switch (test) {
            case 0:
                referenceMap = _leftAlignedMap;
                oppositeReferenceMap = _rightAlignedMap;
                break;
            case 1:
                referenceMap = _rightAlignedMap;
                oppositeReferenceMap = _leftAlignedMap;
                break;
            case 2:
                throw new IllegalArgumentException("Adding a non-floating view to the Float Manager");
            default:
                break;
        }

        registerView(view, referenceMap, oppositeReferenceMap);
    }

    /**
     * Reusing the existing Rectangle keeps the same object that getAllocationForFloatingView hands
     * out, so in-place updates stay visible.
     */
    private void registerView(View view, Map referenceMap, Map oppositeReferenceMap) {
        if (oppositeReferenceMap.containsKey(view)) {
            oppositeReferenceMap.remove(view);
        }

        Rectangle floatingViewReference;
        if (referenceMap.containsKey(view)) {
            floatingViewReference = (Rectangle) referenceMap.get(view);
        } else {
            floatingViewReference = new Rectangle();
            referenceMap.put(view, floatingViewReference);
        }

        // Pruning parentless views here keeps views already detached from the tree from still
        // producing insets.
        checkAndRemoveInvalidViews(referenceMap);

        // Size starts from the preferred spans, truncated to int.
        floatingViewReference.width = (int) view.getPreferredSpan(View.X_AXIS);
        floatingViewReference.height = (int) view.getPreferredSpan(View.Y_AXIS);

        // A div's width is replaced by the width its BoxView parent actually allocates to it, so
        // the inset matches the laid-out box rather than the preferred width; the parent must be a
        // BoxView for the cast.
        if (view instanceof DivView){
            DivView divView = (DivView) view;
            BoxView parent = (BoxView) divView.getParent();
            Shape allocation = parent.getChildAllocation(ViewUtils.getOffsetInParent(divView), new Rectangle());

            floatingViewReference.width = allocation.getBounds().width;
        }

        // calculateYPosition also resets and refills _heightLeft and _heightRight as a side
        // effect.
        floatingViewReference.y = (int) calculateYPosition(view);

        // An EBlockView's extra top margin is moved out of the box: y 100, height 60 and margin 10
        // become y 110, height 50, so the float's bottom edge stays at 160.
        if (view instanceof EBlockView){
            int extraMargin = ((EBlockView) view).getExtraTopMargin();
            floatingViewReference.y += extraMargin;
            floatingViewReference.height -= extraMargin;
        }
    }

    /**
     * Returns the stored Rectangle itself, so callers edit it in place; null for a view in neither
     * map.
     */
    private Rectangle getAllocationForFloatingView(View view) {
        Rectangle toBeUpdated = (Rectangle) _leftAlignedMap.get(view);
        if (toBeUpdated == null){
            toBeUpdated = ((Rectangle) _rightAlignedMap.get(view));
        }
        return toBeUpdated;
    }

    /**
     * Collects first and removes afterwards, since removing through the map while iterating its
     * key set would make the iterator throw ConcurrentModificationException.
     */
    void checkAndRemoveInvalidViews(Map referenceMap) {
        Set keyset = referenceMap.keySet();
        Iterator keys = keyset.iterator();
        List toRemove = new ArrayList();

        while (keys.hasNext()){
            View view = (View) keys.next();
            if (view.getParent() == null){
                toRemove.add(view);
            }
        }

        Iterator viewsToRemove = toRemove.iterator();
        while (viewsToRemove.hasNext()){
            referenceMap.remove(viewsToRemove.next());
        }
    }

    /**
    * Calculate the Y position of this child view by adding the heights of the preceding siblings of the view and of each of its ancestors.
	*/
    public float calculateYPosition(View childView){
		float y = 0;
        // Pending float heights are reset per call, so they reflect only the siblings passed in
        // this walk; clear handling called right after reads them.
        _heightLeft = 0;
        _heightRight = 0;
        View parentView = childView.getParent();

        View grandParentView;
        if (parentView != null){
        	grandParentView = parentView.getParent();
            
            // An image sits inside a paragraph row, so the rows before its row are summed within
            // the paragraph (the grandparent, which must be an EParagraphView for the cast) and
            // the paragraph's top inset is added.
            if (childView instanceof LorvoriaImageView){
                y += addPreviousSiblingHeightsToViewsYPosition(parentView, grandParentView);

                short topInset = ((EParagraphView) grandParentView).getTopInset();

                y += topInset;
            }
            else {
                y += addPreviousSiblingHeightsToViewsYPosition(childView, parentView);
            }

            // Climbing starts from the paragraph for an image, else from the parent. At each level
            // the heights of siblings before the current view in its own parent are added, so y
            // accumulates from the top of the outermost view.
            grandParentView = childView instanceof LorvoriaImageView ? grandParentView : parentView;
            while (grandParentView.getParent() != null){
                y += calculateYPositionHelper(grandParentView);

                grandParentView = grandParentView.getParent();
                // Top insets of the body block and of the text component hosting the root view
                // shift content down without being siblings, so they are added separately.
                if (grandParentView instanceof BodyBlockView){
                    BodyBlockView bodyView = (BodyBlockView) grandParentView;
                    y += (float) bodyView.getTopInset();
                }
                else if (grandParentView.toString().indexOf("javax.swing.plaf.basic.BasicTextUI$RootView") >= 0) {
                    y += grandParentView.getContainer().getInsets().top;
                }
            }
        }

        return y;
    }

    /**
     * Views inside an ERowView are table cells placed side by side, so cells before this one add
     * no height; the row itself is still positioned at the next level up.
     */
    float calculateYPositionHelper(View childView) {
        //
        // Are we in a table?
        //
        float y = 0;
        View parentView = childView.getParent();
        if (!(parentView instanceof ERowView)){
            y = addPreviousSiblingHeightsToViewsYPosition(childView, parentView);
        }
        return y;
    }

    /**
     * Walks siblings in order until childView is reached; if childView is not among them every
     * sibling is counted. Floated siblings take no vertical room, so they only add to the pending
     * height on their side, while each normal sibling advances y and consumes that much pending
     * height. Example: a left float 100 high then a paragraph 30 high leaves _heightLeft at 70; if
     * that paragraph clears left (state 3), y gains 30 plus 100, giving 130.
     */
    float addPreviousSiblingHeightsToViewsYPosition(View childView, View parentView) {
        float y = 0;
        for (int i = 0; i < parentView.getViewCount(); i++) {
            View sibling = parentView.getView(i);
            if (sibling == childView){
                break;
            }
            else if (sibling == null || ViewUtils.isFloatedView(sibling)){
                updateHeightForFloatingDivs(sibling);
            }
            else {
                // Float images inside this paragraph are counted with y still at the paragraph's
                // top, before y moves past it.
                updateHeightsForFloatingImagesInParagraphs(y, sibling);
                float preferredSpan = sibling.getPreferredSpan(View.Y_AXIS);
                // The clear adjustment is taken before the subtraction below, so a clearing
                // sibling returns the full pending height and the subtraction then stays at 0.
                y += preferredSpan + addAffectsOfClearAttribute(sibling);
                _heightLeft = Math.max(0, _heightLeft - preferredSpan);
                _heightRight = Math.max(0, _heightRight - preferredSpan);
            }
        }
        return y;
    }

    /**
     * The sibling must implement FloatableView for the cast; isOnLeft decides which pending height
     * grows by the sibling's full preferred height.
     */
    private void updateHeightForFloatingDivs(View sibling) {
        if (sibling != null){
            if (((FloatableView) sibling).isOnLeft()){
                _heightLeft += sibling.getPreferredSpan(View.Y_AXIS);
            }
            else {
                _heightRight += sibling.getPreferredSpan(View.Y_AXIS);
            }
        }
    }

    /**
     * For each floated image found in the paragraph's rows, the pending height on the image's side
     * grows by the paragraph's height plus whatever registered floats on that side still extend
     * past the paragraph's bottom (y plus its height). Example: paragraph at y 200, 40 high, and a
     * left float from 180 to 300: getRemainingLeftHeightAtYPosition(240) gives 60, so _heightLeft
     * grows by 100.
     */
    void updateHeightsForFloatingImagesInParagraphs(float y, View sibling) {
        if (sibling instanceof EParagraphView){
            for (int rowIndex = 0; rowIndex < sibling.getViewCount(); rowIndex++){
                View row = sibling.getView(rowIndex);
                for (int elementIndex = 0; elementIndex < row.getViewCount(); elementIndex++){
                    View rowElement = row.getView(elementIndex);
                    if (rowElement instanceof LorvoriaImageView){
                        LorvoriaImageView imageView = (LorvoriaImageView) rowElement;
                        if (imageView.isFloated() ){
                            float siblingHeight = sibling.getPreferredSpan(View.Y_AXIS);
                            if (imageView.isOnLeft()){
                                _heightLeft += getRemainingLeftHeightAtYPosition(y + siblingHeight) + siblingHeight;
                            } else {
                                _heightRight += getRemainingRightHeightAtYPosition(y + siblingHeight) + siblingHeight;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the pending height the view must drop below and zeroes what it consumed: state 1
     * takes the larger of both sides, 2 the right, 3 the left. Example: _heightLeft 40 and
     * _heightRight 70 with state 1 returns 70 and zeroes both. Views that are not ClearView, or
     * have state 0 or any other value, add 0 and change nothing.
     */
    float addAffectsOfClearAttribute(View view) {
        float result = 0;

        // Check for clear attribute: 1 clears both floats, 2 the right float, 3 the left float
        if (view instanceof ClearView){
            if (((ClearView) view).getClearState() != 0){
                switch(((ClearView) view).getClearState()) {
                    case 1:
                        float left = _heightLeft;
                        float right = _heightRight;
                        _heightLeft = 0;
                        _heightRight = 0;
                        result = Math.max(left, right);
                        break;

                    case 2:
                        result = _heightRight;
                        _heightRight = 0;
                        break;

                    case 3:
                        result = _heightLeft;
                        _heightLeft = 0;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * CSS float is used unless it is absent or none, and only then HTML align. A CSS value that is
     * neither left nor right gives 2 without falling back to align. Returns 0 for left, 1 for
     * right, 2 for not floating.
     */
    private int checkAlignment(AttributeSet cssAttributes, AttributeSet htmlAttributes) {
        String cssAlignValue = (String) cssAttributes.getAttribute(CSS.Attribute.FLOAT);
        String htmlAlignValue = (String) htmlAttributes.getAttribute(HTML.Attribute.ALIGN);

        if (cssAlignValue != null && !cssAlignValue.equalsIgnoreCase("none")){
            return checkAlignmentHelper(cssAlignValue);
        }

        if (htmlAlignValue != null){
            return checkAlignmentHelper(htmlAlignValue);
        }

        return 2;
    }

    private int checkAlignmentHelper(String alignValue) {
        // Matching ignores case.
        alignValue = alignValue.toLowerCase();
        if ("left".equals(alignValue)){
            return 0;
        }
        else if ("right".equals(alignValue)){
            return 1;
        }
        else {
            return 2;
        }
    }

    /**
     * 0 when no left floats exist; otherwise the view's y, with paragraph margin and clear
     * applied, is tested against the left floats.
     */
    public float getLeftInsetOfView(View view) {
        float result = 0;

        if (!_leftAlignedMap.isEmpty()){
            float argumentYPos = getYPositionOfView(view);
            result = getLeftInsetOfViewAtY(view, argumentYPos);
        }

        return result;
    }

    /**
     * Float.MAX_VALUE means no limit and is returned when there are no right floats. The left
     * inset is computed first because it is subtracted from the span; _viewToAdjustAgainst is then
     * cleared so only the right-side lookup decides whether adjustAvailableSpan measures the block
     * width.
     */
    public float getAvailableSpanOfView(View view) {
        float result = Float.MAX_VALUE;
        if (!_rightAlignedMap.isEmpty()){
            float argumentYPos = getYPositionOfView(view);

            float leftInset = getLeftInsetOfViewAtY(view, argumentYPos);            
            _viewToAdjustAgainst = null;
            result = getAvailableSpanOfViewAtYWithInset(view, argumentYPos, leftInset);
        }
        return result;
    }

    /**
     * calculateYPosition must run before addAffectOfClearForParagraph, because the clear reads the
     * pending float heights that call leaves behind.
     */
    private float getYPositionOfView(View view) {
        float argumentYPos = calculateYPosition(view);

        View parentView = view.getParent();
        if (parentView instanceof EParagraphView){
            argumentYPos += ((EParagraphView) parentView).getExtraTopMargin();
        }

        argumentYPos = addAffectOfClearForParagraph(view, argumentYPos);
        return argumentYPos;
    }

    /**
     * Right inset, then the span left after it inside the enclosing block, then minus the left
     * inset. Example: block width 500, right inset 120, left inset 80 give 380, then 300. With no
     * right candidate the span stays Float.MAX_VALUE less the left inset.
     */
    private float getAvailableSpanOfViewAtYWithInset(View view, float argumentYPos, float inset) {
        float result = getRightInset(view, argumentYPos);
        result = adjustAvailableSpan(view, result);
        result -= inset;
        return result;
    }

    /**
     * The row takes its paragraph's clear state against the pending heights from the preceding
     * walk; the paragraph must be a ClearView for anything to be added.
     */
    float addAffectOfClearForParagraph(View view, float argumentYPos) {
        // A paragraph row takes on the clear of its paragraph (the row's parent).
        if (view instanceof EParagraphRow){
            View paragraph = view.getParent();
            argumentYPos += addAffectsOfClearAttribute(paragraph);
        }
        return argumentYPos;
    }

    private float getLeftInsetOfViewAtY(View view, float argumentYPos) {
        return checkForInset(argumentYPos, _leftAlignedMap, view);
    }

    /**
     * Uses the flow y alone, without the paragraph margin or clear that getYPositionOfView adds.
     */
    public float getRightInset(View view) {
        return getRightInset(view, calculateYPosition(view));
    }

    public float getRightInset(View view, float argumentYPos) {
        return checkForInset(argumentYPos, _rightAlignedMap, view);
    }

    /**
     * Only when a right candidate was found, meaning the preceding checkForInset set
     * _viewToAdjustAgainst, and _notTesting holds: the nearest EBlock ancestor's allocation width
     * minus the right inset and, for a paragraph row, the paragraph's left inset, floored at 0. A
     * null allocation or no candidate leaves Float.MAX_VALUE.
     */
    float adjustAvailableSpan(View targetView, float insetForRightAlignedFloatingViews) {
        float adjustedAvailableSpan = Float.MAX_VALUE;
        
        if (thereAreRightAlignedViews() && _notTesting){
            
            Rectangle allocation = ViewUtils.convertToRectangle(ViewUtils.getNearestEBlockAncestorsAllocation(targetView));
            
            if (allocation != null){
                adjustedAvailableSpan = allocation.width - insetForRightAlignedFloatingViews;
                adjustedAvailableSpan -= getLeftInsetAdjustmentForParagraphRows(targetView);
                return Math.max(adjustedAvailableSpan, 0);
            }
        }

        return adjustedAvailableSpan;
    }

    /**
     * A paragraph row's parent must be an EParagraphView for the cast.
     */
    private float getLeftInsetAdjustmentForParagraphRows(View targetView) {
        if (targetView instanceof EParagraphRow){
            return ((EParagraphView) targetView.getParent()).getLeftInset();
        }
        return 0;
    }

    /**
     * A line one pixel high at argumentYPos, from x 0 across the full width, is tested against
     * each float. A float counts only if it shares the target's nearest table-cell ancestor, is
     * neither the target nor a direct child of it, and intersects the line; the greatest y wins,
     * and at equal y the later sibling. Widths of floats chained toward the margin are then added.
     * Example: A at y 0, 100 high, 50 wide and B at y 20, 40 high, 30 wide, target at y 30: B wins
     * with 30, A is chained for 50, giving 80.
     */
    private float checkForInset(float argumentYPos, Map alignmentMap, View targetView) {
        Set keyset = alignmentMap.keySet();
        Iterator keys = keyset.iterator();
        float inset = 0;
        ArrayList intersectingRectangles = new ArrayList();
        ArrayList intersectingViews = new ArrayList();
        Rectangle candidateRectangle = EMPTY_RECTANGLE;
        View candidateView = null;
        Rectangle viewArea = new Rectangle(0, (int) argumentYPos, Integer.MAX_VALUE, 1);

        //
        // Get the view with the greatest y position and extract it's width as the inset.
        //
        while (keys.hasNext()){
            View floatingView = (View) keys.next();

            if (canViewBeAffectedByInsetsFromFloatingView(targetView, floatingView)){
                if (!rowContainsFloatingView(floatingView, targetView)){
                    Rectangle floatingViewRef = (Rectangle) alignmentMap.get(floatingView);
                    if (doesFloatingViewIntersectParentArea(viewArea, floatingViewRef)){
                        // Equal tops: the sibling later in the parent sits farther from the margin
                        // and wins.
                        if (floatingViewRef.y == candidateRectangle.y){
                            boolean isFloatingViewFartherestFromTheMargin = doesFirstComeAfterSecondInParent(floatingView, candidateView);
                            if (isFloatingViewFartherestFromTheMargin){
                                candidateRectangle = floatingViewRef;
                                candidateView = floatingView;
                            }
                        }
                        else if (floatingViewRef.y > candidateRectangle.y){
                            // A div target only takes insets from floating divs that come before
                            // it in the parent.
                            if (isNotSubsequentDiv(targetView, floatingView)){
                                candidateRectangle = floatingViewRef;
                                candidateView = floatingView;
                            }
                        }
                    }
                }
            }
        }

        //
        // Get views with positions greater than the candidate greatest position and add that to the inset.
        //
        intersectingRectangles.add(candidateRectangle);
        // The lists are seeded with the winner so the chain starts from it and never counts it
        // twice.
        intersectingViews.add(candidateView);
        inset = candidateRectangle.width;
        // Kept for adjustAvailableSpan; null when nothing intersects the line.
        _viewToAdjustAgainst = candidateView;
        // An EMPTY_RECTANGLE candidate or a zero-width float gives 0 and no chain.
        if (inset > 0){

            //
            // Take into account of the inset from other floating images and add then add them.
            //
            inset += getInsetBetweenCandidateAndMargin(intersectingRectangles, intersectingViews, alignmentMap, targetView);
        }

        return inset;
    }

    /**
     * True for any pair that is not two DivViews; for two divs, only when the target comes after
     * the float.
     */
    private boolean isNotSubsequentDiv(View targetView, View floatingView) {
        if (areDivViews(targetView, floatingView)){
            return doesFirstComeAfterSecondInParent(targetView, floatingView);
        }
        return true;
    }

    private boolean areDivViews(View targetView, View floatingView) {
        return targetView instanceof DivView && floatingView instanceof DivView;
    }

    private boolean thereAreRightAlignedViews() {
        return checkIsRequired();
    }

    /**
     * Views compare by their nearest ECellView ancestor, so floats and content in different table
     * cells, or one inside a cell and one outside, never affect each other; two views outside any
     * cell both give null and match.
     */
    boolean canViewBeAffectedByInsetsFromFloatingView(View view, View floatingView){        
        return view != floatingView && (getCompareRootAncestor(view) == getCompareRootAncestor(floatingView));
    }

    private View getCompareRootAncestor(View view) {
        View viewCompareRootAncestor = view.getParent();

        while ((viewCompareRootAncestor != null) && !(viewCompareRootAncestor instanceof ECellView))
            viewCompareRootAncestor = viewCompareRootAncestor.getParent();

        return viewCompareRootAncestor;
    }

    private boolean doesFloatingViewIntersectParentArea(Rectangle parentArea, Rectangle floatingViewRef) {
        return parentArea.intersects(floatingViewRef);
    }

    /**
     * Extends both lists while iterating them: each pass takes the next entry as the mark, picks
     * among unused floats that intersect it the best one toward the margin per
     * foundABetterCandidate, and appends it with its width, so later passes chain further. Each
     * float joins at most once, so the loop ends. A mark that is a non-floated DivView finds
     * nothing. _viewToAdjustAgainst may also move, but only when already non-null.
     */
    private float getInsetBetweenCandidateAndMargin(ArrayList intersectingRectangles, ArrayList intersectingViews, Map alignmentMap, View targetView) {
        Set keyset = alignmentMap.keySet();
        float inset = 0;
        Rectangle viewToAdjustAgainstRectangle = EMPTY_RECTANGLE;
        if (intersectingRectangles.size() > 0){
            viewToAdjustAgainstRectangle = (Rectangle) intersectingRectangles.get(0);
        }

        for (int i = 0; i < intersectingRectangles.size(); i++) {
            View candidateView = null;
            Rectangle markRectangle = (Rectangle) intersectingRectangles.get(i);
            View markView = (View) intersectingViews.get(i);
            Rectangle candidateRectangle = EMPTY_RECTANGLE;
            Iterator keys = keyset.iterator();
            while (keys.hasNext()) {
                View couldBeCandidateView = (View) keys.next();
                Rectangle couldBeCandidateRectangle = (Rectangle) alignmentMap.get(couldBeCandidateView);

                if (isNotANonFloatingDivView(markView)
                        && !rowContainsFloatingView(couldBeCandidateView, targetView)
                        && !isReferenceAlreadyUsedForInset(intersectingRectangles, couldBeCandidateRectangle)
                        && markRectangle.intersects(couldBeCandidateRectangle)
                        && foundABetterCandidate(couldBeCandidateView, candidateView, markView, alignmentMap)) {
                    viewToAdjustAgainstRectangle = checkForNewViewToAdjustAgainst(viewToAdjustAgainstRectangle, couldBeCandidateView, couldBeCandidateRectangle);

                    // Among candidates passing foundABetterCandidate, the scan keeps the last one
                    // with the greatest y.
                    if (couldBeCandidateRectangle.y >= candidateRectangle.y) {
                        candidateRectangle = couldBeCandidateRectangle;
                        candidateView = couldBeCandidateView;
                    }
                }
            }

            // A pass with no candidate leaves EMPTY_RECTANGLE, whose zero width adds nothing.
            if (candidateRectangle.width > 0) {
                intersectingRectangles.add(candidateRectangle);
                intersectingViews.add(candidateView);
                inset = inset + candidateRectangle.width;
            }
        }

        return inset;
    }

    /**
     * False only for a DivView that is not floated; every other view passes.
     */
    boolean isNotANonFloatingDivView(View view) {
        if (view instanceof DivView){
            if (!((DivView) view).isFloated()){
                return false;
            }
        }
        return true;
    }

    /**
     * Active only while _viewToAdjustAgainst is non-null: it moves to a float with a smaller y, or
     * equal y and earlier in the parent.
     */
    private Rectangle checkForNewViewToAdjustAgainst(Rectangle viewToAdjustAgainstRectangle, View couldBeCandidateView, Rectangle couldBeCandidateRectangle) {
        if (checkIsRequired()){
            if (couldBeCandidateRectangle.y < viewToAdjustAgainstRectangle.y || (couldBeCandidateRectangle.y == viewToAdjustAgainstRectangle.y && doesFirstComeAfterSecondInParent(_viewToAdjustAgainst, couldBeCandidateView))){
                _viewToAdjustAgainst = couldBeCandidateView;
                viewToAdjustAgainstRectangle = couldBeCandidateRectangle;
            }
        }
        return viewToAdjustAgainstRectangle;
    }

    private boolean checkIsRequired() {
        return _viewToAdjustAgainst != null;
    }

    /**
     * The current best starts as EMPTY_RECTANGLE when none is chosen yet, so any float at y 0 or
     * more lies past it. Equal y with the best is settled by parent order, otherwise by y.
     */
    private boolean foundABetterCandidate(View couldBeCandidateView, View candidateView, View markView, Map alignmentMap) {
        Rectangle candidateRectangle = EMPTY_RECTANGLE;
        if (candidateView != null) candidateRectangle = (Rectangle) alignmentMap.get(candidateView);
        Rectangle couldBeCandidateRectangle = (Rectangle) alignmentMap.get(couldBeCandidateView);
        Rectangle markRectangle = (Rectangle) alignmentMap.get(markView);

        if (couldBeCandidateRectangle.y == candidateRectangle.y){
            return isCouldBeCandidateBetweenCandidateAndMark(couldBeCandidateView, candidateView, markView);
        }
        else {
            return isCouldBeCandidateBetweenCandidateAndMark(couldBeCandidateView, markView, candidateRectangle, couldBeCandidateRectangle, markRectangle);
        }
    }

    /**
     * Accepts a float whose y is greater than the current best's but not greater than the mark's;
     * when level with the mark it must also come before the mark in the parent. Example: mark at y
     * 20, no best yet (y -1): a float at 0 passes, one at 30 fails.
     */
    private boolean isCouldBeCandidateBetweenCandidateAndMark(View couldBeCandidateView, View markView, Rectangle candidateRectangle, Rectangle couldBeCandidateRectangle, Rectangle markRectangle) {
        boolean candidateYGreater = couldBeCandidateRectangle.y > candidateRectangle.y;
        boolean candidateIsOutsideOfMark;
        if (couldBeCandidateRectangle.y == markRectangle.y){
            candidateIsOutsideOfMark = doesFirstComeAfterSecondInParent(markView, couldBeCandidateView);
        }
        else {
            candidateIsOutsideOfMark = couldBeCandidateRectangle.y <= markRectangle.y;
        }
        return candidateYGreater && candidateIsOutsideOfMark;
    }

    /**
     * For a float level with the current best: it must come after the best and before the mark in
     * parent order.
     */
    private boolean isCouldBeCandidateBetweenCandidateAndMark(View couldBeCandidateView, View candidateView, View markView) {
        boolean doesCandidateComeBtweenMarkAndMargin = doesFirstComeAfterSecondInParent(couldBeCandidateView, candidateView);
        boolean doesMarkOutsideAfterCandidateInParent = doesFirstComeAfterSecondInParent(markView, couldBeCandidateView);
        return doesCandidateComeBtweenMarkAndMargin && doesMarkOutsideAfterCandidateInParent;
    }

    /**
     * Compares the values ViewUtils.getOffsetInParent returns for each view; equal values give
     * false.
     */
    static public boolean doesFirstComeAfterSecondInParent(View firstView, View secondView) {
        int firstViewIndex = ViewUtils.getOffsetInParent(firstView);
        int secondViewIndex = ViewUtils.getOffsetInParent(secondView);
        boolean isAfter = firstViewIndex > secondViewIndex;
        return isAfter;
    }

    /**
     * Compares by identity, so an equal but distinct Rectangle is not treated as used.
     */
    private boolean isReferenceAlreadyUsedForInset(ArrayList floatingViewRef, Rectangle otherFloatingViewRef) {

        Iterator iterator = floatingViewRef.iterator();
        while (iterator.hasNext()) {
            if (otherFloatingViewRef == iterator.next()) return true;
        }

        return false;
    }

    /**
     * Only direct children are checked; a null parent, as the position-based queries pass, never
     * matches.
     */
    private boolean rowContainsFloatingView(View floatingView, View parentView) {

        if (parentView == null){
            return false;
        }

        int parentChildrenCount = parentView.getViewCount();

        for (int i = 0; i < parentChildrenCount; i++) {
            if (parentView.getView(i) == floatingView){
                return true;
            }
        }
        return false;
    }

    public int getLeftFloatHeight(View view) {
        return getFloatHeight(view, _leftAlignedMap);
    }

    public int getRightFloatHeight(View view) {
        return getFloatHeight(view, _rightAlignedMap);
    }

    /**
     * 0 for a view not in the given map.
     */
    private int getFloatHeight(View view, Map map) {
        Rectangle reference = ((Rectangle) map.get(view));
        if (reference == null){
            return 0;
        }
        return reference.height;
    }

    public float getLeftAlignedFloatingViewYPosition(int distanceFromMargin, int y) {
        return getFloatingViewYPosition(distanceFromMargin, y, _leftAlignedMap);
    }

    public float getRightAlignedFloatingViewYPosition(int distanceFromMargin, int y) {
        return getFloatingViewYPosition(distanceFromMargin, y, _rightAlignedMap);
    }

    /**
     * Float.MIN_VALUE is returned when no float matches.
     */
    private float getFloatingViewYPosition(int distanceFromMargin, int y, Map alignmentMap) {
        return getRectanglePropertyAtYPositionHelper(distanceFromMargin, y, alignmentMap, false, Float.MIN_VALUE);
    }

    /**
     * Gathers floats covering y plus those chained from them, then finds the one whose band of
     * distance from the margin holds distanceFromMargin. With one float, a distance beyond its
     * width fails. With several, they are sorted by FloatManagerViewComparator and bands laid end
     * to end: widths 50 then 30 give bands 0 to 50 and 50 to 80, so distance 50 picks the first
     * and 60 the second.
     */
    private float getRectanglePropertyAtYPositionHelper(int distanceFromMargin, int y, Map alignmentMap, boolean returnHeight, float failValue) {
        List possibleViews = getAllPosibleViews(y, alignmentMap);

        if (possibleViews.size() == 0) return failValue;

        if (possibleViews.size() == 1) {
            Object view = possibleViews.get(0);
            Rectangle managerRectangle = (Rectangle) alignmentMap.get(view);
            if (distanceFromMargin <= managerRectangle.width){
                return getRectangleReturnProperty(returnHeight, managerRectangle);
            }
        }

        if (possibleViews.size() > 1){
            Collections.sort(possibleViews, new FloatManagerViewComparator(alignmentMap));

            int width = 0;
            Iterator iterator = possibleViews.iterator();
            while (iterator.hasNext()){
                Object view = iterator.next();
                Rectangle managerRectangle = (Rectangle) alignmentMap.get(view);
                if ((width <= distanceFromMargin) && (distanceFromMargin <= width + managerRectangle.width)){
                    return getRectangleReturnProperty(returnHeight, managerRectangle);
                }
                width += managerRectangle.width;
            }
        }
        return failValue;
    }

    private float getRectangleReturnProperty(boolean returnHeight, Rectangle managerRectangle) {
        if (returnHeight){
            return managerRectangle.height;
        }
        else {
            return managerRectangle.y;
        }
    }

    /**
     * A float covers y when its rectangle holds the point (0, y): from its top inclusive to its
     * bottom exclusive, with non-zero width. The inset getInsetBetweenCandidateAndMargin returns
     * is discarded; the call appends to views each further float chained from those found, and may
     * move _viewToAdjustAgainst.
     */
    private List getAllPosibleViews(int y, Map alignmentMap) {
        ArrayList views = new ArrayList();
        ArrayList rectangles = new ArrayList();
        Set keys = alignmentMap.keySet();
        Rectangle rectangle;
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()){
            Object view = iterator.next();
            rectangle = (Rectangle) alignmentMap.get(view);
            if (rectangle.contains(0, y)){
                views.add(view);
                rectangles.add(rectangle);
            }
        }
        getInsetBetweenCandidateAndMargin(rectangles, views, alignmentMap, null);
        return views;
    }

    public float getLeftInsetAtYPosition(int distanceFromMargin, int y) {
        return getInsetAtYPosition(y, distanceFromMargin, _leftAlignedMap);
    }

    /**
     * Takes the covering float with the greatest y (ties to the later sibling), adds the widths of
     * floats chained toward the margin, and returns 0 if the total is below distanceFromMargin.
     * Example: a total of 80 gives 80 for distance 70 and 0 for distance 90.
     */
    private float getInsetAtYPosition(int y, int distanceFromMargin, Map alignmentMap) {
        Set keys = alignmentMap.keySet();
        Rectangle rectangle;
        Iterator iterator = keys.iterator();
        float inset = 0;
        Rectangle greatestRect = null;
        View greastViewForRect = null;
        while (iterator.hasNext()){
            Object view = iterator.next();
            rectangle = (Rectangle) alignmentMap.get(view);
            if (rectangle.contains(0, y) && (greatestRect == null || rectangle.y > greatestRect.y ||
                            (rectangle.y == greatestRect.y && doesFirstComeAfterSecondInParent(((View) view), greastViewForRect)))){
                greatestRect = rectangle;
                greastViewForRect = (View) view;
            }
        }

        if (greatestRect != null){
            ArrayList rectangles = new ArrayList();
            rectangles.add(greatestRect);
            ArrayList views = new ArrayList();
            views.add(greastViewForRect);
            inset = greatestRect.width + getInsetBetweenCandidateAndMargin(rectangles, views, alignmentMap, null);
        }

        if (inset < distanceFromMargin)
            inset = 0;

        return inset;
    }

    /**
     * Takes no view, so neither the table-cell check nor clear additions apply.
     */
    public float getRemainingLeftHeightAtYPosition(float y) {
        return getRemainingHeightAtYPosition(y, _leftAlignedMap, null);
    }

    public float getRemainingRightHeightAtYPosition(float y) {
        return getRemainingHeightAtYPosition(y, _rightAlignedMap, null);
    }

    /**
     * The larger remaining height of the two sides at the view's flow y.
     */
    public float getRemainingHeightAtView(View view) {
        float y = calculateYPosition(view);
        return Math.max(getRemainingHeightAtYPosition(y, _leftAlignedMap, view), getRemainingHeightAtYPosition(y, _rightAlignedMap, view));
    }
    public float getRemainingLeftHeightAtView(View view) {
        return getRemainingHeightAtYPosition(calculateYPosition(view), _leftAlignedMap, view);
    }

    public float getRemainingRightHeightAtView(View view) {
        return getRemainingHeightAtYPosition(calculateYPosition(view), _rightAlignedMap, view);
    }

    public float getRemainingHeightAtYPosition(float y, View view){
        return Math.max(getRemainingHeightAtYPosition(y, _leftAlignedMap, view), getRemainingHeightAtYPosition(y, _rightAlignedMap, view));
    }

    /**
     * First pass: the largest part of any covering float still below y; a float at 20, 100 high,
     * gives 70 at y 50. Second pass adds the full height of each float that isClearToBeAdded for
     * view; with a null view only the first pass adds, and no cell check is made. Keys must
     * implement FloatableView for the casts.
     */
    float getRemainingHeightAtYPosition(float y, Map alignmentMap, View view) {
        float remainingHeight = 0;

        Iterator iterator = alignmentMap.keySet().iterator();
        while (iterator.hasNext()) {
            Object floatingView = iterator.next();
            if (isPointAffectedByFloatingView((FloatableView) floatingView, view, y, alignmentMap)) {
                Rectangle rectangle = (Rectangle) alignmentMap.get(floatingView);
                remainingHeight = Math.max(remainingHeight, rectangle.height - (y - rectangle.y));
            }
        }

        iterator = alignmentMap.keySet().iterator();
        while (iterator.hasNext()){
            Object floatingView = iterator.next();
            if (isClearToBeAdded((FloatableView) floatingView, view)){
                Rectangle rectangle = (Rectangle) alignmentMap.get(floatingView);
                remainingHeight = (remainingHeight + rectangle.height) ;
            }
        }

        return remainingHeight;
    }

    /**
     * Counts a float only when view and float are both floated ClearView and FloatableView
     * instances and the view is not the float itself. For a left float whose own clear covers
     * left, the view must clear left too; otherwise both must clear right. The view's element must
     * also start at or after the float's.
     */
    private boolean isClearToBeAdded(FloatableView floatingView, View view) {
        if (view == floatingView){
            return false;
        }
        else if (areBothViewsInstancesOfFloatableViewAndClearView(floatingView, view)){
            FloatableView floatingOrigin = ((FloatableView) view);
            if (floatingOrigin.isFloated() && floatingView.isFloated()){
                ClearView clearView = (ClearView) view;
                int clearState = clearView.getClearState();
                ClearView clearFloatingView = (ClearView) floatingView;
                int clearFloatingState = clearFloatingView.getClearState();
                int originOffset = view.getElement().getStartOffset();
                int floatingOffset = ((View) floatingView).getElement().getStartOffset();
                if (floatingView.isOnLeft() && isClearViewClearLeftFloated(clearFloatingState)){
                    if (isClearViewClearLeftFloated(clearState)){
                        return doesFirstIntComeBeforeSecondInt(originOffset, floatingOffset);
                    }
                }
                else if (isClearViewClearRightFloated(clearFloatingState) && isClearViewClearRightFloated(clearState)){
                        return doesFirstIntComeBeforeSecondInt(originOffset, floatingOffset);
                }
            }
        }
        return false;
    }

    /**
     * True unless floatingOffset is greater, so true when the view starts at or after the float:
     * 40 and 10 give true, 10 and 40 false.
     */
    private boolean doesFirstIntComeBeforeSecondInt(int originOffset, int floatingOffset) {
        if (floatingOffset > originOffset)
            return false;
        else
            return true;
    }

    private boolean areBothViewsInstancesOfFloatableViewAndClearView(FloatableView view1, View view2) {
        return view2 instanceof ClearView && view1 instanceof ClearView &&
                view2 instanceof FloatableView && view1 instanceof FloatableView;
    }

    /**
     * Clear state 1 or 2 covers the right side.
     */
    private boolean isClearViewClearRightFloated(int clearState) {
        return clearState == 2 || clearState == 1;
    }

    /**
     * Clear state 1 or 3 covers the left side.
     */
    private boolean isClearViewClearLeftFloated(int clearState) {
        return clearState == 3 || clearState == 1;
    }

    /**
     * A null view skips the same-cell check; the float must also be in the map and cover the point
     * (0, y).
     */
    private boolean isPointAffectedByFloatingView(FloatableView floatingView, View view, float y, Map map) {
        Rectangle allocation = (Rectangle) map.get(floatingView);
        boolean sameParent = true;

        if (view != null){
            sameParent = canViewBeAffectedByInsetsFromFloatingView(view, ((View) floatingView));
        }

        if (allocation != null && allocation.contains(0, y) && sameParent){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Any document change prunes floats detached from the view tree.
     */
    public void changeUpdate(DocumentEvent e) {
        checkAndRemoveInvalidViews(_leftAlignedMap);
        checkAndRemoveInvalidViews(_rightAlignedMap);
    }

    /**
     * A float is dropped only if the removed range from offset to offset plus length spans its
     * whole range: removing 10 to 15 drops a float at 12 to 14 but keeps one at 8 to 14.
     */
    public void removeUpdate(DocumentEvent e) {
        int removeStart = e.getOffset();
        int removeEnd = removeStart + e.getLength();

        removeDeletedViews(removeStart, removeEnd, _leftAlignedMap);
        removeDeletedViews(removeStart, removeEnd, _rightAlignedMap);
    }

    private void removeDeletedViews(int removeStart, int removeEnd, Map alignedMap) {
        Set keys = alignedMap.keySet();
        Iterator keyIterator = keys.iterator();
        List deletions = identifyViewsToBeDeleted(removeStart, removeEnd, keyIterator);
        removeViewsFromManager(alignedMap, deletions);
    }

    /**
     * Parents are notified while the key set is being iterated; the removal itself runs afterwards
     * from the list so the iterator stays valid.
     */
    private List identifyViewsToBeDeleted(int removeStart, int removeEnd, Iterator keyIterator) {
        ArrayList deletions = new ArrayList();

        while (keyIterator.hasNext()){
            View floatingView = (View) keyIterator.next();
            if (removeIsInTheRangeOfTheView(removeStart, removeEnd, floatingView)){
                deletions.add(floatingView);

                notifyViewParentThatViewWillBeRemoved(floatingView);

            }
        }
        return deletions;
    }

    private boolean removeIsInTheRangeOfTheView(int removeStart, int removeEnd, View floatingView) {
        return removeStart <= floatingView.getStartOffset() && removeEnd >= floatingView.getEndOffset();
    }

    /**
     * Asks the parent to lay out both axes again, unless UIUtils._testingMode is set or the view
     * is already detached.
     */
    private void notifyViewParentThatViewWillBeRemoved(View floatingView) {
        if (notTesting() && (floatingView.getParent() != null)){
            floatingView.getParent().preferenceChanged(floatingView, true, true);
        }
    }

    private boolean notTesting() {
        return !UIUtils._testingMode;
    }

    private void removeViewsFromManager(Map alignedMap, List deletions) {
        Iterator deletionsIterator = deletions.iterator();
        while (deletionsIterator.hasNext()){
            Object next = deletionsIterator.next();
            alignedMap.remove(next);
        }
    }

    /**
     * Overrides the stored y of a registered float; unregistered views are ignored, and a later
     * registerView recomputes y.
     */
    public void updateYPositionForView(View floatView, int y) {
        Rectangle allocation = getAllocationForFloatingView(floatView);
        if (allocation != null){
            allocation.y = y;
        }
    }
}
