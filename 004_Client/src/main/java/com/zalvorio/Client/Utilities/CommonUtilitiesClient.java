/*
 * Client-side static helpers for Swing screens, with no shared state. They check whether a
 * Lockable is locked by the current session, which comes from the application's session manager.
 * They also find combo box entries, measure text and serialized object sizes, pin component sizes,
 * build localized menu items and swap fonts. Several methods just pass their arguments on to
 * CommonUtilities.
 */
package com.zalvorio.Client.Utilities;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class CommonUtilitiesClient {
	/**
	 * Returns false for null or unlocked objects, and true only when the object is locked and the
	 * holder is not the current session.
	 */
	public static boolean isObjectLockedByAnotherSession(
			Application application, Lockable l) {
		if (l == null)
			return false;
		if (!l.isLocked())
			return false;
		if (l.isLockedBy(application.getSessionManager().getSession()))
			return false;
		else
			return true;
	}

	/**
	 * This is the mirror of the check above: it is true only when the object is locked and the
	 * holder is the current session.
	 */
	public static boolean isObjectLockedByThisSession(Application application,
			Lockable object) {
		if (object == null)
			return false;
		if (!object.isLocked())
			return false;
		if (object.isLockedBy(application.getSessionManager().getSession()))
			return true;
		return false;
	}

	/**
	 * Keeps input order and skips null elements, because the check returns false for them; the
	 * vector itself must not be null.
	 */
	public static Vector<Lockable> getLockedObjects(Application application,
			Vector<Lockable> objects) {
		Vector<Lockable> lockedObjects = new Vector<Lockable>();
		for (Lockable l : objects) {
			if (isObjectLockedByThisSession(application, l))
				lockedObjects.addElement(l);
		}
		return lockedObjects;
	}

	/**
	 * Compares each item's toString case-insensitively and returns the first match, or -1 when
	 * none matches.
	 */
	public static int getIndexOfString(JComboBox box, String st) {
		for (int x = 0; x <= box.getItemCount() - 1; x++) {
			if (box.getItemAt(x).toString().compareToIgnoreCase(st) == 0)
				return x;
		}
		return -1;
	}

	/**
	 * Uses equals and returns the first match; a null argument returns -1 without scanning.
	 */
	public static int getIndexOfObject(JComboBox box, Object st) {
		if (st == null)
			return -1;
		for (int x = 0; x <= box.getItemCount() - 1; x++) {
			if (box.getItemAt(x).equals(st))
				return x;
		}
		return -1;
	}

	public static ImageIcon scaleIcon(ImageIcon originalIcon, float scale) {
		return CommonUtilities.scaleIcon(originalIcon, scale);
	}

	public static int getRealLineCount(javax.swing.text.JTextComponent text) {
		return CommonUtilities.getRealLineCount(text);
	}

	/**
	 * This overload passes shortenMask as false.
	 */
	public static int getDisplayWidthForMaskedString(int maxChars, Font font,
			boolean masked, String mask) {
		return getDisplayWidthForMaskedString(maxChars, font, masked, mask,
				false);
	}

	public static int getDisplayWidthForMaskedString(int maxChars, Font font,
			boolean masked, String mask, boolean shortenMask) {
		return CommonUtilities.getDisplayWidthForMaskedString(maxChars, font,
				masked, mask, shortenMask);
	}

	/**
	 * Returns the pixel width of base in c's current font, or 0 when either argument is null.
	 */
	public static int getDisplayWidthForString(String base, JComponent c) {
		if (c == null || base == null) {
			return 0;
		}

		FontMetrics fm = c.getFontMetrics(c.getFont());
		return fm.stringWidth(base);
	}

	/**
	 * The size is read after close, so it counts the whole gzip stream, trailer included; any
	 * exception gives -1.
	 */
	public static int sizeOfGZIPObject(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bos);
			ObjectOutputStream oos = new ObjectOutputStream(gz);
			oos.writeObject(o);
			oos.close();
			int s = bos.toByteArray().length;
			bos.close();
			return s;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Measures the uncompressed serialized size, read before the streams are closed; any exception
	 * gives -1.
	 */
	public static int sizeOfObject(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			int s = bos.toByteArray().length;
			oos.close();
			bos.close();
			return s;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Sets the minimum, preferred, maximum and current size to the same w by h, so layouts that
	 * honour these hints cannot stretch or shrink c; returns c for chaining.
	 */
	public static JComponent fixComponentSize(JComponent c, int w, int h) {
		Dimension d = new Dimension(w, h);
		c.setMinimumSize(d);
		c.setPreferredSize(d);
		c.setMaximumSize(d);
		c.setSize(d);
		return c;
	}

	/**
	 * Text and tooltip go through getLocalName; a negative imageId means no icon, and a blank
	 * tooltip sets none.
	 */
	public static JMenuItem createMenuItem(Application application,
			ActionListener list, int imageId, String text, String tooltip) {
		JMenuItem menuItem = new JMenuItem(application.getLocalName(text));
		if (imageId >= 0)
			menuItem.setIcon(application.getImage(imageId));
		menuItem.setFont(Application.getStandardFont());
		menuItem.setEnabled(true);
		if (tooltip != null && tooltip.trim().length() > 0)
			menuItem.setToolTipText(application.getLocalName(tooltip));
		menuItem.addActionListener(list);
		return menuItem;
	}

	/**
	 * Each pass replaces the first space, up to no times; for example, "Net sales value" with no =
	 * 1 gives "Net\nsales value". A space at index 0 is never replaced, and it blocks every later
	 * pass.
	 */
	public static String replaceSpaceWithNL(String name, int no) {
		for (int n = 0; n < no; n++) {
			int index = name.indexOf(" ");
			if (index > 0) {
				name = name.replaceFirst(" ", "\n");
			}
		}
		return name;
	}

	public static int[] getCellWidthsElementItems(Element element, Font font) {
		return getCellWidthsElementItems(element, font, -1, false);
	}

	public static int[] getCellWidthsElementItems(Element element, Font font,
			int maxWidth, boolean shortenMask) {
		return CommonUtilities.getCellWidthsElementItems(element, font,
				maxWidth, shortenMask);
	}

	public static int[] getCellWidthsTreeNodes(boolean isElementItems,
			int[] itemWidths, TreeLevel treeLevel, Font font) {
		return CommonUtilities.getCellWidthsTreeNodes(isElementItems,
				itemWidths, treeLevel, font);
	}

	/**
	 * The version string is compared lexically, and below "1.6.0_10" the font is returned as is.
	 * Otherwise names containing SansSerif, Arial, "sans serif" or Helvetica become Lucida Sans
	 * with the same style and size.
	 */
	public static java.awt.Font convertFont(java.awt.Font f) {
		if (System.getProperty("java.version").compareTo("1.6.0_10") < 0)
			return f;
		String n = f.getName().toLowerCase();
		if (n.contains("SansSerif".toLowerCase()) || n.contains("arial")
				|| n.contains("sans serif") || n.contains("helvetica")) {
			return new Font("Lucida Sans", f.getStyle(), f.getSize());
		} else
			return f;
	}

	public static boolean isCtrlCmdDown(java.awt.event.InputEvent e) {
		return CommonUtilities.isCtrlCmdDown(e);
	}
}
