package com.l2fprod.common.swing.plaf.windows;

/**
 * Stand-in for the l2fprod classic Windows addon: SwingX's classic Windows addon.
 */
public class WindowsClassicLookAndFeelAddons extends org.jdesktop.swingx.plaf.windows.WindowsClassicLookAndFeelAddons
{
}
