/*
 * Shows a group shape as a singly linked list of child views, headed by firstShapeView and walked
 * through getNext. Painting, hit testing, scale changes and invalidation are forwarded to each
 * child in list order. The list is rebuilt lazily: addToList marks it stale, invalidateList sets
 * that mark down the whole tree, and refreshList calls rebuildList only while it is set.
 * rebuildList reuses existing child views where it can, creates views for new shapes, and
 * uninitialises views whose shapes are gone.
 */
package com.mirafen.drawing;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Transform2D;

public class GroupShapeView extends ShapeView {

    /**
     * Starts true so the first refreshList builds the list; rebuildList clears it.
     */
    boolean addToList = true;

    private ShapeView firstShapeView;

    /**
     * Set in rebuildList when any included child reports painting on top or on bottom.
     */
    boolean paintOnTop;
    boolean paintOnBottom;

    public ShapeView getFirstShapeView() {
        return firstShapeView;
    }

    @Override
    public boolean isGroupView() {
        return true;
    }

    @Override
    void paintAt(PenFillGraphics display, IntPoint ptOrigin,
            Transform2D R) {
        ShapeView cur = firstShapeView;
        while (cur != null) {
            cur.paintAt(display, ptOrigin, R);
            cur = cur.getNext();
        }
    }

    @Override
    void paintScaled(PenFillGraphics display, short fScaleX,
            double[] arrFlipScale, IntPoint ptOrigin) {
        ShapeView cur = firstShapeView;
        while (cur != null) {
            cur.paintScaled(display, fScaleX, arrFlipScale, ptOrigin);
            cur = cur.getNext();
        }
    }

    @Override
    void paintRotated(PenFillGraphics display, double fRotation, Transform2D R) {
        ShapeView cur = firstShapeView;
        while (cur != null) {
            cur.paintRotated(display, fRotation, R);
            cur = cur.getNext();
        }
    }

    void refreshList() {
        if (addToList) {
            rebuildList();
        }
    }

    void invalidateList() {
        ShapeView cur = firstShapeView;
        while (cur != null) {
            if (cur.isGroupView()) {
                ((GroupShapeView)cur).invalidateList();
            }
            cur = cur.getNext();
        }
        // Nested groups are marked as well, so the next refresh rebuilds this group and each
        // subgroup it reaches.
        addToList = true;
    }

    void rebuildList() {
        PaneView paneView = getPainter();
        DrawingContext context = paneView.m_view;
        context.checkLayout();

        SelectionGroup selection = context.getSelection();

        // The old list is detached; views found for current shapes are moved out of it, and
        // whatever remains afterwards is freed.
        ShapeView nextInOldList = firstShapeView;
        ShapeView prev = null;
        firstShapeView = null;

        if (context.m_host.hasActiveDrawing()) {
            GroupShape group = (GroupShape) getShape();

            paintOnTop = false;
            paintOnBottom = false;

            for (int i=0; i<group.getShapeCount(); i++) {
                ShapeImpl shape = group.getShapeImpl(i);

                if (shape instanceof CommentShape &&  ((CommentShape)shape).isComment())
                    continue;

                boolean isSelectedShape = selection.isSelected(shape);

                // Selected shapes are kept even when shouldInclude would drop them.
                if (isSelectedShape || shouldInclude(shape)) {
                    ShapeView child = ShapeView.findInList(nextInOldList, shape);

                    if (child == null) {
                        child = context.createShapeView(shape);
                        child.init(shape, isSelectedShape, paneView, this);
                    }
                    else {
                        // Removing the reused view from the old list keeps it from being freed at
                        // the end.
                        nextInOldList = child.removeFromList(nextInOldList);
                    }

                    // Appending after prev keeps the new list in the group's shape order.
                    firstShapeView = child.addToList(firstShapeView,
                        prev);

                    prev = child;

                    // sync the selection state of the view with the current selection
                    child.setSelected(selection.isSelected(child.getShape()));

                    child.validateView();

                    paintOnBottom |= child.isPaintOnBottom();
                    paintOnTop |= child.isPaintOnTop();

                    // A nested group rebuilds only if it is marked stale.
                    if (child.isGroupView())
                        ((GroupShapeView)child).refreshList();
                }
            }

            int nSelected = selection.getSelectionCount();

            // turn off private drawing state in any objects that aren't
            // selected anymore
            ShapeView child = firstShapeView;
            while (child != null) {
                // With more than one shape selected, every view drops its private state, selected
                // or not.
                if (!child.isSelected() || nSelected > 1) //don't keep state in multi-select
                    child.clearPrivateState();
                
                child = child.getNext();
            }
        }

        // Any orphaned objects free their resources
        while (nextInOldList != null) {
            // Each leftover view is uninitialised and unlinked, so the loop ends once the old list
            // is empty.
            nextInOldList.uninit();
            nextInOldList = nextInOldList.removeFromList(nextInOldList);
        }

        // Also cleared when there is no active drawing, in which case the list stays empty until
        // invalidateList marks it again.
        addToList = false;
    }

   @Override
   public boolean hit(int x, int y) {
        ShapeView cur = firstShapeView;
        while (cur != null) {
            if (cur.hit(x, y)) {
                // A hit on any child counts as a hit on the group.
                return true;
            }
            cur = cur.getNext();
        }
        return false;
    }

    /**
     * Hook for subclasses; the base view includes every shape.
     */
    protected boolean shouldInclude(ShapeImpl shape) {
        return true;
    }

    @Override
    public void viewScaleChanged() {
        // Refreshing first means children added since the last rebuild also get the scale change.
        refreshList();

        ShapeView cur = firstShapeView;
        while (cur != null) {
            cur.viewScaleChanged();
            cur = cur.getNext();
        }
        super.viewScaleChanged();
    }

    @Override
    public void invalidateView() {
        ShapeView cur = firstShapeView;
        while (cur != null) {
            cur.invalidateView();
            cur = cur.getNext();
        }
        super.invalidateView();
    }

    @Override
    public Object getAPIObject(Object parentAPIObject) {
        Object ret = null;
        refreshList();

        ShapeView cur = firstShapeView;
        // Returns the first non-null API object from the children in list order, or null if none
        // gives one.
        while (ret == null && cur != null) {
            ret = cur.getAPIObject(parentAPIObject);
            cur = cur.getNext();
        }

        return ret;
    }

}
