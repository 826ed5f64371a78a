/*
 * Relays mouse events from the HTML pane to the view under the pointer when that view implements
 * ViewMouseListener, and drops them otherwise. Presses, clicks, releases, entries and exits are
 * forwarded as they arrive. Moves and drags are turned into enter and exit calls, using _overView
 * to remember which listening view the pointer was last over.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.ViewMouseListener;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.text.View;

public class TagClicker implements MouseListener, MouseMotionListener {

    /**
     * The last view that received an enter call, or null when the pointer is over no listening
     * view.
     */
    private ViewMouseListener _overView;
    private HTMLPane _htmlPane;

    public TagClicker(HTMLPane htmlPane) {
        _htmlPane = htmlPane;
    }

    protected ViewMouseListener getView(MouseEvent e) {

        View root = _htmlPane.getViewAtPoint(e.getPoint());
        if (root != null && root instanceof ViewMouseListener) {
            return (ViewMouseListener) root;
        }
        return null;
    }

    public void mousePressed(MouseEvent e) {

        ViewMouseListener view = getView(e);
        if (view != null) {
            view.mousePressed(e);
        }
    }

    public void mouseClicked(MouseEvent e) {

        ViewMouseListener view = getView(e);
        if (view != null) {
            view.mouseClicked(e);
        }
    }

    public void mouseEntered(MouseEvent e) {

        ViewMouseListener view = getView(e);
        if (view != null) {
            view.mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {

        ViewMouseListener view = getView(e);
        if (view != null) {
            // Cleared only when a listening view lies under the exit point; otherwise the
            // remembered view is kept.
            _overView = null;
            view.mouseExited(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        ViewMouseListener view = getView(e);
        if (view != null) {
            view.mouseReleased(e);
        }
    }

    public void mouseDragged(MouseEvent e) {

        ViewMouseListener over = getView(e);

        // During a drag, the previous view gets an exit when a different view, or none, is now
        // under the pointer. The current view then gets mouseEntered on every drag event, with the
        // MOUSE_DRAGGED id.
        if ((_overView != null) && (over != _overView)) {
            _overView.mouseExited(new MouseEvent((Component) e.getSource(), MouseEvent.MOUSE_EXITED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
        }
        _overView = over;
        if (_overView != null) {
            _overView.mouseEntered(new MouseEvent((Component) e.getSource(), MouseEvent.MOUSE_DRAGGED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
        }
    }

    public void mouseMoved(MouseEvent e) {

        ViewMouseListener view = getView(e);
        // Enter and exit are sent only when the view under the pointer changes, with the exit to
        // the old view sent before the enter to the new one.
        if (view != _overView) {
            if (_overView != null) {
                _overView.mouseExited(new MouseEvent((Component) e.getSource(), MouseEvent.MOUSE_EXITED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
            }
            _overView = view;
            if (view != null) {
                view.mouseEntered(new MouseEvent((Component) e.getSource(), MouseEvent.MOUSE_ENTERED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
            }
        }
    }
}
