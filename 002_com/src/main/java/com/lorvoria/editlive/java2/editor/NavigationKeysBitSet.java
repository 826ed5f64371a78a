package com.lorvoria.editlive.java2.editor;

import java.awt.event.KeyEvent;
import java.util.BitSet;

/**
 * Bit set of key codes indexed by the KeyEvent VK_ value, for a quick check of whether a key is a
 * navigation key.
 */
final class NavigationKeysBitSet extends BitSet {

    /**
     * Constructs a bit set containing all of the navigation keys.
     */
    public NavigationKeysBitSet() {
        super();
        set(KeyEvent.VK_HOME);
        set(KeyEvent.VK_END);
        set(KeyEvent.VK_LEFT);
        set(KeyEvent.VK_RIGHT);
        set(KeyEvent.VK_UP);
        set(KeyEvent.VK_DOWN);
        set(KeyEvent.VK_PAGE_DOWN);
        set(KeyEvent.VK_PAGE_UP);
    }
}
