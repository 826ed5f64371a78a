/*
 * Wires the same three behaviours as the check-box item. A LorvoriaMenuItemDelegate follows the
 * action, and the delegate's fill is painted over the item. Accelerators with several modifiers or
 * the space key are dropped in right-to-left layouts off the Mac.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Plain menu item with the same delegate wiring as LorvoriaCheckBoxMenuItem.
 */
public class LorvoriaMenuItem extends JMenuItem {

    LorvoriaMenuItemDelegate _delegate;
    
    LorvoriaMenuItem() {
    }

	public LorvoriaMenuItem(LorvoriaAction action) {
        UIUtils.setComponentOrientation(this);
		// Created before setAction because the superclass setAction calls back into
		// configurePropertiesFromAction, which needs the delegate.
		_delegate = new LorvoriaMenuItemDelegate(this);
		setAction(action);
	}

    public void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        _delegate.configurePropertiesFromAction((LorvoriaAction) action);
    }
    
    public KeyStroke getAccelerator() {
        // Returns null instead of the stored accelerator when MenuUtils judges it too long for a
        // right-to-left layout.
        return MenuUtils.tweakAcceleratorForRTL(super.getAccelerator(), this);
    }
    
	public void setAction(Action action) {
		super.setAction(action);
		_delegate.setAction((LorvoriaAction) action);
	}
    
    public void paint(Graphics g) {
        super.paint(g);
        _delegate.paint(g);
    }

}
