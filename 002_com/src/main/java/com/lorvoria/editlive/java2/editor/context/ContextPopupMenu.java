package com.lorvoria.editlive.java2.editor.context;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.menubar.LorvoriaMenuItem;
import com.lorvoria.editlive.java2.editor.ui.menubar.PopulatingJMenu;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A context popup menu, provides support for hiding disabled items, removing
 * SpellCheck entries, and for nested menus such as the paragraph menu.
 */
public class ContextPopupMenu extends JPopupMenu {

    /**
     * The action to create the menu structure from.
     */    
    private final LorvoriaAction _action;    
    
    /**
     * Creates the menu structure from the given action.
     * @param action where the menu structure starts from.
     */
    public ContextPopupMenu(LorvoriaAction action) {
        // The action is stored before populateMenu runs, because populateMenu reads its sub items.
        this._action = action;
        populateMenu();
    }        
    
    /**
     * Unlike a normal JPopupMenu, when shown the menu hides all standard
     * menu entries which are disabled, and when hidden it removes all Spell
     * Checker menu entries.  Only enabled actions will show up in the
     * context menu.
     *
     * @param b Should the menu be visible?
     */    
    public void setVisible(boolean b) {
        if (b) {
            hideDisabledMenuItems();
        }
        else {
            // Spell check entries are collected first and removed afterwards, since removing
            // inside the index loop would shift later components and skip the entry after each
            // removal.
            List remove = new LinkedList();

            for (int i = 0; i < getComponentCount(); i++) {
                Component c = getComponent(i);
                // Only entries carrying a "spellCheckEntry" client property are taken out; every
                // other item stays for the next showing.
                if (c != null && c instanceof JComponent) {
                    JComponent jc = (JComponent)c;
                    if (jc.getClientProperty("spellCheckEntry") != null) {
                        remove.add(jc);
                    }
                }
            }

            for (Iterator i = remove.iterator(); i.hasNext(); ) {
                remove((Component)i.next());
            }
        }
        super.setVisible(b);
    }     
       
    /**
     * A separator is shown only when at least one visible entry sits between it and the previous
     * separator. So a run of disabled items never leaves two separators side by side, and the menu
     * never starts with one.
     */
    protected void hideDisabledMenuItems() {
        // Hide disabled entries and separators with no visible entry before them
        
        boolean menuSinceLastSeparator = false;
        
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            // A null component is treated like a group boundary, so the next separator is hidden
            // unless a visible entry follows.
            if (c == null) {
                menuSinceLastSeparator = false;
                continue;
            }            
            
            if (c instanceof JPopupMenu.Separator) {
                c.setVisible(menuSinceLastSeparator);
                menuSinceLastSeparator = false;                
                continue;
            }                

            // This assumes every AbstractButton in the menu has an action; a button without one
            // throws here.
            if (c instanceof AbstractButton && 
                ((AbstractButton)c).getAction().getValue("showwhendisabled") == Boolean.TRUE) {                
                c.setVisible(true); // Actions flagged to show when disabled stay visible
            }                
            else {
                c.setVisible(c.isEnabled());
            }
            
            // Once an entry in the current group is visible, the flag stays true until the next
            // separator resets it.
            menuSinceLastSeparator = menuSinceLastSeparator || c.isVisible();
        }
        
        // If the last group has no visible entry, the trailing separator would sit at the bottom
        // of the menu. The nearest visible separator above it is hidden, and only that one.
        if (getComponentCount() > 0 && !menuSinceLastSeparator) {
            for (int i = getComponentCount() - 1; i >= 0; i--) {
                Component c = getComponent(i);
                if (c instanceof JPopupMenu.Separator && c.isVisible()) {
                    c.setVisible(false);
                    break;
                }            
            }
        }            
    }
    
    protected void populateMenu() {
        List items = _action.getSubItems();
        // An action with no sub items yields an empty menu rather than an error.
        if (items == null) return;
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            LorvoriaAction i = (LorvoriaAction)it.next();

            // A null entry in the sub item list marks a separator position.
            if (i == null) {
                addSeparator();
            }
            else {
                // Actions with their own sub items become nested menus; all others become plain
                // items.
                if (i.hasSubItems()) {
                    JMenu menu = new PopulatingJMenu(i);
                    add(menu);
                }
                else {
                    JMenuItem menuItem = new LorvoriaMenuItem(i);
                    add(menuItem);
                }
            }
        }

    }
}
