package com.lorvoria.editlive.util.guiutils;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** Gives components the names that screen readers announce. */
public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    public static void setAccessibleName(JComponent component, String name) {
        AccessibleContext context = component.getAccessibleContext();
        if (context != null && name != null) {
            context.setAccessibleName(stripMnemonic(name));
        }
    }

    /** Names the component after its label, and makes the label point at it. */
    public static void setAccessibleNameFromLabel(JComponent component, JLabel label) {
        label.setLabelFor(component);
        setAccessibleName(component, label.getText());
    }

    /** Label texts may mark their mnemonic with '&', which is not read out. */
    private static String stripMnemonic(String text) {
        int amp = text.indexOf('&');
        return amp >= 0 && amp < text.length() - 1 ? text.substring(0, amp) + text.substring(amp + 1) : text;
    }
}
