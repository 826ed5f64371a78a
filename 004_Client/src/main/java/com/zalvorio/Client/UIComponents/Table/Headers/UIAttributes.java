/*
 * Reads the table header border, background and foreground from UIManager on every call, falling
 * back to a raised bevel border, a light grey and black when a key has no value.
 */
package com.zalvorio.Client.UIComponents.Table.Headers;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class UIAttributes {
	public static Border getTableHeaderCellBorder() {
		// UIManager.getBorder returns null when the value is not a Border, so a non-null value of
		// another type passes this check yet still yields null.
		if (UIManager.get("TableHeader.cellBorder") == null)
			return BorderFactory.createBevelBorder(BevelBorder.RAISED);
		else
			return UIManager.getBorder("TableHeader.cellBorder");
	}

	public static Color getTableHeaderBackground() {
		if (UIManager.getColor("TableHeader.background") == null)
			return new Color(235, 235, 235);
		else
			return UIManager.getColor("TableHeader.background");
	}

	public static Color getTableHeaderForeground() {
		if (UIManager.getColor("TableHeader.foreground") == null)
			return Color.black;
		else
			return UIManager.getColor("TableHeader.foreground");
	}
}
