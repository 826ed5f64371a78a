/*
 * Builds the list of selectable looks and feels once, at construction, and keeps only those whose
 * classes instantiate. It then applies the one named in the user's preferences. Order matters:
 * common system properties are set first, the list is filled next, and only then is the preference
 * looked up in it. setLookAndFeel is the single switch point: it writes the chosen id back to
 * preferences, reinstalls and applies it, and records it as current.
 */
package com.zalvorio.Client.Managers.LookAndFeel;

import com.zalvorio.Client.Application;

import java.util.Vector;

import javax.swing.UIManager;

public class LookAndFeelManager {

	private Application application;
	/**
	 * Registration order matters: index 0 is the fallback used for an unknown id.
	 */
	private Vector<LookAndFeelInstaller> lookAndFeels;
	private LookAndFeelInstaller currentLookAndFeel;
	
	public LookAndFeelManager(Application application) {
		
		this.application = application;
		
		setCommonLookAndFeelProperties();
		
		installLookAndFeels();

		String currLF = application.getPreferencesManager().getLookAndFeel();
		
		currentLookAndFeel = setLookAndFeel(currLF);
	}
	
	/**
	 * Turns on antialiased text and non-bold Metal fonts before any look and feel is installed; a
	 * failure such as a security exception is only printed.
	 */
	public void setCommonLookAndFeelProperties() {
		 
		try {
			
			System.setProperty("swing.aatext", "true");
			
			System.setProperty ("swing.boldMetal", "false");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public Vector<LookAndFeelInstaller> getLookAndFeels() {
		return lookAndFeels;
	}
	
	public LookAndFeelInstaller setLookAndFeel(String lf) {
		LookAndFeelInstaller sp = new LookAndFeelInstaller(application, lf, null);
		// Lookup uses a probe carrying only the id and relies on LookAndFeelInstaller.equals
		// comparing ids.
		int i = lookAndFeels.indexOf(sp);
		// Worked case: a stored id of Classic is not in the list, so index 0 (System, if it
		// loaded) is applied and written back as the new preference. An empty list returns null.
		if (i < 0 && lookAndFeels.size() > 0)
			i = 0;
		if (i >= 0) {
			LookAndFeelInstaller lfp = lookAndFeels.elementAt(i);
			application.getPreferencesManager().setLookAndFeel(lfp.id);
			// Installs a fresh instance each time before applying it with a full UI refresh.
			lfp.installLookAndFeel();
			lfp.setLookAndFeel(true);
			currentLookAndFeel = lfp;
			return lfp;
		}
		return null;
	}
	
	private void installLookAndFeels() {
		
		lookAndFeels = new Vector<LookAndFeelInstaller>();
		
		String osName = System.getProperty("os.name");
		
		// On Mac, System maps to the JTattoo Aluminium class rather than the platform look and
		// feel.
		if (osName.toLowerCase().startsWith("mac")) {
			installLookAndFeel("System", "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel");
		} else {
			installLookAndFeel("System", UIManager.getSystemLookAndFeelClassName());

		}
		installLookAndFeel("Aluminum", "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel");
		installLookAndFeel("Acrylic", "com.jtattoo.plaf.acryl.AcrylLookAndFeel");
		installLookAndFeel("Luna", "com.jtattoo.plaf.luna.LunaLookAndFeel");
		installLookAndFeel("Mint", "com.jtattoo.plaf.mint.MintLookAndFeel");
		installLookAndFeel("Gold", "com.jtattoo.plaf.smart.SmartLookAndFeel");
		installLookAndFeel("Aero", "com.jtattoo.plaf.aero.AeroLookAndFeel");
		installLookAndFeel("McWin", "com.jtattoo.plaf.mcwin.McWinLookAndFeel");
		// Classes used twice are kept apart by id; the installer chooses the theme by id.
		installLookAndFeel("McWin - plain", "com.jtattoo.plaf.mcwin.McWinLookAndFeel");
		installLookAndFeel("Metal", "javax.swing.plaf.metal.MetalLookAndFeel");
		installLookAndFeel("Ocean", "javax.swing.plaf.metal.MetalLookAndFeel");
	}

	private void installLookAndFeel(String id, String className) {
		LookAndFeelInstaller lfp = new LookAndFeelInstaller(application, id, className);
		lfp.installLookAndFeel();
		// Entries whose class cannot be instantiated are dropped, so the list holds only usable
		// choices.
		if (lfp.isInstantiated())
			lookAndFeels.addElement(lfp);
	}
	
	public LookAndFeelInstaller getCurrentLookAndFeel() {
		return currentLookAndFeel;
	}
}
