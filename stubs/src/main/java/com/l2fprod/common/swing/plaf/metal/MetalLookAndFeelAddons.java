package com.l2fprod.common.swing.plaf.metal;

/**
 * Stand-in for the l2fprod Metal addon: SwingX's Metal addon.
 */
public class MetalLookAndFeelAddons extends org.jdesktop.swingx.plaf.metal.MetalLookAndFeelAddons
{
}
