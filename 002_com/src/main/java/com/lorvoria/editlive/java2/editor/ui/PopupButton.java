/*
 * Toolbar button that opens its action's popup menu when pressed or fired, but only while the
 * action is enabled. The popup is placed against a display component, which is the button itself
 * unless replaced. Release and drag events are converted to the popup's coordinates and forwarded
 * to it, so a single press, drag and release can reach the menu. The popup must implement
 * PopupButtonMenu, because those events are passed on through a cast to it.
 */
package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.toolbar.ToolbarButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A base class for a button that shows a 
 * popup menu when the enclosed LorvoriaAction has a popup menu
 * defined.
 *
 */
public class PopupButton extends ToolbarButton {

    private JPopupMenu _popup;
    /**
     * Anchor for placing the popup; setDisplayComponent can replace it with another component.
     */
    private Component _displayComponent=this;

    public PopupButton(final LorvoriaAction action) {

        super(action);

        createPopup();
    }

    private void createPopup() {
        final LorvoriaAction action = (LorvoriaAction) getAction();
        _popup = action.getPopupMenu();

        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent e) {
                showPopup(action);
            }
            public void mouseReleased(java.awt.event.MouseEvent e) {
                if(action.isEnabled()) {
                    // Converted to the popup's coordinates so the menu can tell which of its items
                    // the pointer is over.
                    MouseEvent ev = SwingUtilities.convertMouseEvent(PopupButton.this, e, _popup);
                    ((PopupButtonMenu)_popup).handleMouseEvent(ev);
                }
            }
        });

        this.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                MouseEvent ev = SwingUtilities.convertMouseEvent(PopupButton.this, e, _popup);
                ((PopupButtonMenu)_popup).handleMouseEvent(ev);
            }
        });

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup(action);
            }
        });

    }

    private void showPopup(final LorvoriaAction action) {
        if(action.isEnabled()) {
            _popup.show(_displayComponent, getDisplayXPoint(), getDisplayYPoint());
        }
    }

    /**
     * In right-to-left layouts the popup's right edge lines up with the component's right edge, so
     * a 40-pixel component and a 120-pixel popup give -80.
     */
    private int getDisplayXPoint() {
        if(_popup.getComponentOrientation().isLeftToRight()) {
            return 0;
        } else {
            int componentWidth = _displayComponent.getWidth();
            int popupWidth = (int)_popup.getPreferredSize().getWidth();
            return componentWidth - popupWidth;
        }
    }

    /**
     * Normally the popup opens just below the display component. When that component is shorter
     * than the button, it opens halfway between the two: a height of 10 against a 24-pixel button
     * gives 10 + 7 = 17.
     */
    private int getDisplayYPoint() {
        int displayHeight = _displayComponent.getHeight();
        int buttonHeight = getHeight();
        if(displayHeight < buttonHeight) {
            displayHeight += (buttonHeight - displayHeight )/2;
        }
        return displayHeight;
    }

    public void setDisplayComponent(Component colorDisplay) {
        _displayComponent = colorDisplay;
    }

    /**
     * Interface that the action's popup menu is cast to when release and drag events are forwarded
     * to it.
     */
    public interface PopupButtonMenu {
         void handleMouseEvent(MouseEvent event);
    }
}
