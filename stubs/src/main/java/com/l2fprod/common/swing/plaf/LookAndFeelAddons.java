package com.l2fprod.common.swing.plaf;

/**
 * Stand-in for the l2fprod look and feel addons, which are not served: the addon chosen is
 * installed through SwingX's addons, which style the task panes.
 */
public class LookAndFeelAddons
{
	public static void setAddon(Class<?> addonClass)
	{
		try
		{
			org.jdesktop.swingx.plaf.LookAndFeelAddons.setAddon(addonClass);
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}
}
