/*
 * Mouse listener for image selector toggle buttons: hovering an unselected button adds a border
 * and hover background, leaving restores the normal background and hides the border, and pressing
 * runs the supplied command and then shows the button as selected.
 */
package com.lorvoria.editlive.util.guiutils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;

/**
 *  An implementation of a Swing mouse listener for simple state-change based on the mouse.
 */
public class ImageSelectorButtonMouseListener extends MouseAdapter {

    Runnable changeState;

    public ImageSelectorButtonMouseListener(Runnable command){
        this.changeState = command;
    }

    public void mouseEntered(MouseEvent e){
        // The cast means this listener must only be attached to JToggleButtons, or a
        // ClassCastException is thrown.
        JToggleButton jTogBtn = (JToggleButton) e.getComponent();
        if(!jTogBtn.isSelected()){
            jTogBtn.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            jTogBtn.setBackground(UIUtils.BTN_MOUSE_OVER_BG);
            jTogBtn.setBorderPainted(true);
        }
    }

    public void mouseExited(MouseEvent e){
        JToggleButton jTogBtn = (JToggleButton) e.getComponent();
        if(!jTogBtn.isSelected()){
            jTogBtn.setBackground(UIUtils.BTN_NORMAL_BG);
            jTogBtn.setBorderPainted(false);
        }
    }

    public void mousePressed(MouseEvent e){
        // The command runs before the restyling below, so its effects come before this button is
        // marked selected.
        changeState.run();
        JToggleButton jTogBtn = (JToggleButton) e.getComponent();
        jTogBtn.setBackground(UIUtils.BTN_SELECTED_BG);
        jTogBtn.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
        jTogBtn.setSelected(true);
        jTogBtn.setBorderPainted(true);
    }
 }
