/*
 * Wraps one selectable Swing look and feel, identified by a display id and an implementation class
 * name. installLookAndFeel instantiates the class by reflection and records success.
 * setLookAndFeel must come after it and works in three steps: id-specific static themes and Mac
 * menu-bar capture before UIManager.setLookAndFeel, component add-on choice after it, then an
 * optional refresh of the frame and applet trees. Several ids share one class (McWin and McWin -
 * plain, Metal and Ocean), so themes are chosen by id. getNativeMenuBar reuses the Mac menu-bar UI
 * captured during setLookAndFeel.
 */
package com.zalvorio.Client.Managers.LookAndFeel;

import com.jtattoo.plaf.acryl.AcrylLookAndFeel;
import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;
import com.jtattoo.plaf.luna.LunaLookAndFeel;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.jtattoo.plaf.mint.MintLookAndFeel;
import com.jtattoo.plaf.smart.SmartLookAndFeel;
import com.l2fprod.common.swing.plaf.LookAndFeelAddons;
import com.l2fprod.common.swing.plaf.aqua.AquaLookAndFeelAddons;
import com.l2fprod.common.swing.plaf.metal.MetalLookAndFeelAddons;
import com.l2fprod.common.swing.plaf.windows.WindowsClassicLookAndFeelAddons;
import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Utilities.SoftwareVersionInfo;

import java.awt.Color;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JMenuBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.MenuBarUI;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

public class LookAndFeelInstaller {
	
	/**
	 * Display and lookup key; equals compares only this, and the themes below are picked by exact
	 * id.
	 */
	public String id;
	/**
	 * Fully qualified class to load; null marks a lookup probe that installLookAndFeel skips.
	 */
	public String className;
	public boolean selected = false;

	private Application application;
	/**
	 * Instance created by installLookAndFeel and applied by setLookAndFeel; null until an install
	 * succeeds.
	 */
	private LookAndFeel lf;
	private boolean isInstantiated;
	/**
	 * Filled only by setLookAndFeelProperties(true) on Mac with the screen menu bar on: key
	 * MenuBarUI maps to the system look and feel's menu-bar UI default.
	 */
	private TreeMap macMenu = new TreeMap();
	
	public LookAndFeelInstaller(Application application, String id, String className) {
		this.application = application;
		this.id = id;
		this.className = className;
		isInstantiated = false;
	}
	
	/**
	 * Equality by id alone lets LookAndFeelManager find a registered installer with a probe built
	 * from just an id and a null class name.
	 */
	public boolean equals(Object object) {
		if (object instanceof LookAndFeelInstaller)
			return ((LookAndFeelInstaller)object).id.equals(id);
		else
			return false;
	}
	
	public void installLookAndFeel() {
		if (className == null)
			return;
		try {
			// Runs first so the Mac screen-menu-bar property is set before the look-and-feel class
			// is loaded.
			preInstallLookAndFeel();
			lf = (LookAndFeel)Class.forName(className).newInstance();
			isInstantiated = true;
		}
		catch(Exception ex) {
			System.out.println(className);
			ex.printStackTrace();
			isInstantiated = false;
		}
		catch(Error err) {
			System.out.println(id);
			err.printStackTrace();
			isInstantiated = false;
		}

	}
	
	private void preInstallLookAndFeel() {
		
		if (LookAndFeelUtilities.isMacOSX())
			System.setProperty("apple.laf.useScreenMenuBar", "true");
	}
	
	public JMenuBar getNativeMenuBar() {
		
		JMenuBar mb = new JMenuBar();
		
		if (LookAndFeelUtilities.isMacOSX()) {
			// On Mac the property was set to true by preInstallLookAndFeel; until setLookAndFeel
			// has captured a MenuBarUI, the plain bar is returned.
			if (System.getProperty("apple.laf.useScreenMenuBar").equalsIgnoreCase("true")) {
				
				try {
					Object ui = macMenu.get("MenuBarUI");
					if (ui == null)
						 return mb;
					// The stored UI default is treated as a class name and instantiated; any
					// failure is swallowed and the bar keeps its default UI.
					Object uio = Class.forName(ui.toString()).newInstance();
					mb.setUI((MenuBarUI)uio);
				}
				catch(Exception ex) {
				}
			}
		}
		
		return mb;
	}
	
	private void setLookAndFeelProperties(boolean before) throws Exception {

		String osName = System.getProperty("os.name");

		if (before) {
			
			if (LookAndFeelUtilities.isMacOSX()) {
				// Switches briefly to the system look and feel only to read its MenuBarUI default,
				// then restores the current one.
				if (System.getProperty("apple.laf.useScreenMenuBar").equalsIgnoreCase("true")) {
					LookAndFeel curr = UIManager.getLookAndFeel();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					macMenu.put("MenuBarUI", UIManager.get("MenuBarUI"));
					UIManager.setLookAndFeel(curr);
				}
			}
			
			if (id.equals("Metal")) {
				MetalLookAndFeel lf = (MetalLookAndFeel)this.lf;
				// Metal themes are static and must be set before UIManager.setLookAndFeel so the
				// new defaults use them; the single Metal class gets the default theme for Metal
				// and the Ocean theme for Ocean.
				MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
			}
			
			if (id.equals("Ocean")) {
				MetalLookAndFeel lf = (MetalLookAndFeel)this.lf;
				MetalLookAndFeel.setCurrentTheme(new OceanTheme());
			}
			
			// Worked case: id System only reaches this block on Mac, where the manager maps it to
			// the Aluminium class; elsewhere its class is the platform one and no JTattoo theme
			// applies.
			if (className.startsWith("com.jtattoo.plaf")) {
				Properties props = new Properties();
				addDefaultJTattooProperties(props);
				if (id.equals("Acrylic"))
					AcrylLookAndFeel.setCurrentTheme(props);
				if (id.equals("Aero"))
					AeroLookAndFeel.setCurrentTheme(props);
				if (id.equals("Aluminum") || id.equals("System"))
					AluminiumLookAndFeel.setCurrentTheme(props);
				if (id.equals("Mint"))
					MintLookAndFeel.setCurrentTheme(props);
				// Gold starts from the Smart class's own Gold theme properties, then the shared
				// defaults are added on top.
				if (id.equals("Gold")) {
					props = SmartLookAndFeel.getThemeProperties("Gold");
					addDefaultJTattooProperties(props);
					SmartLookAndFeel.setCurrentTheme(props);
				}
				if (id.equals("Luna"))
					LunaLookAndFeel.setCurrentTheme(props);
				if (id.equals("McWin"))
					McWinLookAndFeel.setCurrentTheme(props);
				if (id.equals("McWin - plain")) {
					props.put("backgroundPattern", "false");
					McWinLookAndFeel.setCurrentTheme(props);
				}
			}
		}
		else {
			// Exact os.name matches only: on Windows 10, System skips this branch and gets the
			// classic Windows add-on below. Ocean and every JTattoo id fall to the final Aqua
			// add-on branch.
			if (id.equals("System") && (LookAndFeelUtilities.isWindowsXP() || LookAndFeelUtilities.isWindowsVista() || LookAndFeelUtilities.isWindows7())) {
				UIManager.put("win.xpstyle.name", "metallic");
				LookAndFeelAddons.setAddon(AquaLookAndFeelAddons.class);
				UIManager.put("PopupMenu.consumeEventOnClose", Boolean.FALSE);
			}
			else if (id.equals("System") && osName.contains("Windows")) {
				UIManager.put("win.xpstyle.name", null);
				LookAndFeelAddons.setAddon(WindowsClassicLookAndFeelAddons.class);
			}
			else if (id.equals("Metal")) {
				UIManager.put("win.xpstyle.name", null);
				LookAndFeelAddons.setAddon(MetalLookAndFeelAddons.class);
			}
			else {
				UIManager.put("win.xpstyle.name", null);
				LookAndFeelAddons.setAddon(AquaLookAndFeelAddons.class);
			}
		}
	}
	
	private void addDefaultJTattooProperties(Properties props) {
		
		props.put("licenseKey", "LICENSE_KEY_PLACEHOLDER");
		// The JTattoo logo text is the localized application name.
		props.put("logoString", application.getLocalName(SoftwareVersionInfo.getAppName()));
		props.put("windowDecoration", "false");
		String osName = System.getProperty("os.name");
		props.put("menuOpaque", "off");
		// menuOpaque defaults to off and is switched on only when os.name starts with mac,
		// ignoring case.
		if (osName.toLowerCase().startsWith("mac"))
			props.put("menuOpaque", "on");
		props.put("userTextFont", "Lucida Sans PLAIN 11");
	}

	public boolean setLookAndFeel(boolean propogate) {
		
		// Nothing is applied unless installLookAndFeel succeeded.
		if (!isInstantiated)
			return false;
		
		try {
			
			setLookAndFeelProperties(true);
			
			UIManager.setLookAndFeel(lf);
			
			setLookAndFeelProperties(false);
			
			// With propogate false the new look and feel takes effect for components created
			// later, but existing component trees are not updated.
			if (!propogate)
				return true;
			
			// The frame and the applet are each refreshed only when present, so either hosting
			// mode works.
			if (application.getAppFrame() != null) {
				SwingUtilities.updateComponentTreeUI(application.getAppFrame().getContentPane());
				SwingUtilities.updateComponentTreeUI(application.getMessageBar());
				application.getFrame().validate();
				application.repaintAppPanelNow();
			}
			
			if (application.getApplet() != null) {
				SwingUtilities.updateComponentTreeUI(application.getApplet().getContentPane());
				application.getApplet().validate();
			}
			
			return true;
		}
		catch(Exception ex) {
			// Any exception from theme setup, installation or refresh is printed and gives false.
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Display text is the localized id, not the class name.
	 */
	public String toString() {
		return application.getLocalName(id);
	}

	public boolean isInstantiated() {
		return isInstantiated;
	}

	public ComboBoxUI getReplacementComboBoxUI() {
		// For any JTattoo class this returns a Metal combo box UI and, as a side effect, resets
		// the global Metal theme to the default theme. Other classes return null, meaning no
		// replacement.
		if (className.startsWith("com.jtattoo.plaf")) {
			MetalLookAndFeel lf = (MetalLookAndFeel)this.lf;
			MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
			return new MetalComboBoxUI();
		}
		return null;
	}

	public Color getAlternateBackgroundForButtonParent() {
		// Only the JTattoo Mint id gets dark gray; null means the normal background is kept.
		if (className.startsWith("com.jtattoo.plaf") && id.equals("Mint"))
			return Color.darkGray;
		return null;
	}

}
