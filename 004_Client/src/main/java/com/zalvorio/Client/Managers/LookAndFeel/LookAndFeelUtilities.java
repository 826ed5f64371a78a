/*
 * Static OS checks built on the os.name system property, read fresh on each call. A missing
 * property becomes an empty string, so every check returns false instead of failing. Version
 * checks need exact names, ignoring case.
 */
package com.zalvorio.Client.Managers.LookAndFeel;

import com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel;

import java.awt.Toolkit;

import javax.swing.UIManager;

public class LookAndFeelUtilities {

	public static String getOSName() {
		
		String os = System.getProperty("os.name");
		
		if (os == null)
			os = "";
		
		return os;
	}
	
	public static boolean isMacOSX() {
		
		if (getOSName().toLowerCase().startsWith("mac"))
			return true;
		else
			return false;
	}
	
	public static boolean isWindowsXP() {
		
		if (getOSName().equalsIgnoreCase("Windows XP"))
			return true;
		else
			return false;
	}
	
	/**
	 * Classic means Windows with the classic system look and feel, no active visual theme, or
	 * swing.noxp set. A null themeActive desktop property counts as inactive.
	 */
	public static boolean isWindowsClassic() {
		if (!isWindows())
			return false;
		
		if (UIManager.getSystemLookAndFeelClassName().equals(WindowsClassicLookAndFeel.class.getName()))
			return true;
		
		boolean themeActive = Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
		
		if (!themeActive)
			return true;
		
		if (System.getProperty("swing.noxp") != null)
			return true;
		
		return false;
	}
	
	public static boolean isWindowsVista() {
		
		if (getOSName().equalsIgnoreCase("Windows Vista"))
			return true;
		else
			return false;
	}
	
	public static boolean isWindows7() {
		
		if (getOSName().equalsIgnoreCase("Windows 7"))
			return true;
		else
			return false;
	}
	
	public static boolean isWindows() {
		
		// Prefix match, so any Windows name counts here, including ones that the exact version
		// checks miss.
		if (getOSName().toLowerCase().startsWith("windows"))
			return true;
		else
			return false;
	}
}
