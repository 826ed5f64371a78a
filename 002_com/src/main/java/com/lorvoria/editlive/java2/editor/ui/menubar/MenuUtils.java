/*
 * Decides when an accelerator is hidden. In a right-to-left component on any platform but the Mac,
 * keystrokes that use the space key or more than one modifier become null.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.util.VersionUtils;

import java.awt.Component;
import java.awt.event.InputEvent;

import javax.swing.KeyStroke;

public class MenuUtils {

    /**
     * Counts each of Shift, AltGraph, Ctrl, Alt and Meta once, whether it is set by its extended
     * DOWN_MASK bit or its older mask bit. Example: Ctrl+Shift+S counts 2 and is long; Ctrl+S
     * counts 1 and is not, unless the key is space.
     */
    static boolean isLongKeyStroke(KeyStroke accelerator) {
        int modifiers = accelerator.getModifiers();
        int modifierCount = 0;
        modifierCount += isPressed(modifiers, InputEvent.SHIFT_DOWN_MASK, InputEvent.SHIFT_MASK);
        modifierCount += isPressed(modifiers, InputEvent.ALT_GRAPH_DOWN_MASK, InputEvent.ALT_GRAPH_MASK);
        modifierCount += isPressed(modifiers, InputEvent.CTRL_DOWN_MASK, InputEvent.CTRL_MASK);
        modifierCount += isPressed(modifiers, InputEvent.ALT_DOWN_MASK, InputEvent.ALT_MASK);
        modifierCount += isPressed(modifiers, InputEvent.META_DOWN_MASK, InputEvent.META_MASK);
        // Key code 32 is VK_SPACE, so space counts whether it is given as a typed character or as
        // a key code.
        return
                accelerator.getKeyChar() == ' '
                        || accelerator.getKeyCode() == ' '
                        || modifierCount > 1;
    }

    private static int isPressed(int modifiers, int downMask, int mask) {
        boolean ctrl = (modifiers & downMask) != 0 || (modifiers & mask) != 0;
        if (ctrl) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Left-to-right components, the Mac and null accelerators pass through unchanged.
     */
    public static KeyStroke tweakAcceleratorForRTL(KeyStroke accelerator, Component component) {
        if (!component.getComponentOrientation().isLeftToRight()) {
            if (!VersionUtils.IS_MAC) {
                if (accelerator != null) {
                    if (isLongKeyStroke(accelerator)) {
                        accelerator = null;
                    }
                }
            }
        }
        return accelerator;
    }


}
