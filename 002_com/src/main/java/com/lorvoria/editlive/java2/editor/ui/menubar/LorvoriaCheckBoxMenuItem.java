/*
 * Check-box menu item that hands selection sync, color fill and action listening to a
 * LorvoriaMenuItemDelegate, and hides long accelerators in right-to-left layouts.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

public class LorvoriaCheckBoxMenuItem extends JCheckBoxMenuItem {

    LorvoriaMenuItemDelegate _delegate;

    LorvoriaCheckBoxMenuItem() {
    }
    
    public LorvoriaCheckBoxMenuItem(LorvoriaAction action) {
        // The delegate must exist before setAction, since the superclass setAction calls
        // configurePropertiesFromAction, which uses it.
        _delegate = new LorvoriaMenuItemDelegate(this);
		setAction(action);
        UIUtils.setComponentOrientation(this);
    }

    public void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        // Any action given here must be a LorvoriaAction, or the cast throws ClassCastException.
        _delegate.configurePropertiesFromAction((LorvoriaAction) action);
    }
    
    public void setAction(Action action) {
        super.setAction(action);
        _delegate.setAction((LorvoriaAction) action);
    }
    
    public void paint(Graphics g) {
        super.paint(g);
        // The delegate paints after the superclass, so its fill lies over the normal rendering.
        _delegate.paint(g);
    }
    
    public KeyStroke getAccelerator() {
        return MenuUtils.tweakAcceleratorForRTL(super.getAccelerator(), this);
    }
    
}
