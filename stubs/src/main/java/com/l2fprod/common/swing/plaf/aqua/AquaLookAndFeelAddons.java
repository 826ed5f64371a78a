package com.l2fprod.common.swing.plaf.aqua;

import org.jdesktop.swingx.plaf.macosx.MacOSXLookAndFeelAddons;

/**
 * Stand-in for the l2fprod Aqua addon: SwingX's Mac OS X addon.
 */
public class AquaLookAndFeelAddons extends MacOSXLookAndFeelAddons
{
}
