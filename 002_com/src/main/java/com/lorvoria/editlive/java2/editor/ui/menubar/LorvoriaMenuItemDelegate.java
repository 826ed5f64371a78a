/*
 * Mirrors a LorvoriaAction's property changes onto one menu item. It copies the selected state,
 * keeps an optional fill color painted over the item, and updates the mnemonic when the name
 * changes. It also installs the ItemSelectionListener, which forces the item's selection back to
 * the action's.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class LorvoriaMenuItemDelegate implements PropertyChangeListener {

	JMenuItem _menu;
    ItemSelectionListener _itemStateListener;
    
	public LorvoriaMenuItemDelegate(JMenuItem menu) {
		_menu = menu;
        _itemStateListener = new ItemSelectionListener(menu);
	}

	Color _fillColor;
    
	/**
	 * This runs after the item's own setAction, so getAction already returns the new action.
	 * Removing and then adding keeps a single registration even when the same action is set twice.
	 */
	public void setAction(LorvoriaAction action) {
		Action oldAction = _menu.getAction();
		if(oldAction!=null){
			oldAction.removePropertyChangeListener(this);
		}
		action.addPropertyChangeListener(this);
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if(propertyName.equals("selected")){
            _menu.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
		}else if(propertyName.equals("color")){
			// A color event with a null value clears the fill.
			_fillColor = (Color)evt.getNewValue();
        }else if(propertyName.equals(LorvoriaAction.NAME)){
            LorvoriaAction action = (LorvoriaAction) _menu.getAction();
            action.setMnemonicFromString((String)evt.getNewValue());
		}
	}

	public void paint(Graphics graphics) {
		if(_fillColor != null){
			graphics.setColor(_fillColor);
			// Fills inside a 3-pixel inset: a 100 by 20 item gets a 94 by 14 rectangle at (3,3).
			graphics.fillRect(3, 3, _menu.getWidth()-6, _menu.getHeight()-6);		
		}
	}

	public void configurePropertiesFromAction(LorvoriaAction action) {
        _menu.setSelected(action.isSelected());
		Object actionColor = action.getValue("color");
		// A missing color leaves any earlier fill in place rather than clearing it.
		if(actionColor!=null){
			_fillColor = (Color)actionColor;
		}
	}
}
