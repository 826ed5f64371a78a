/*
 * Holds the client's user preferences in memory and keeps them in step with the per-user
 * java.util.prefs store under the com/zalvorio node tree. The constructor first applies
 * "-preference" overrides from the launch arguments, then loads the stored general settings; the
 * values from the arguments act as defaults for any setting the store lacks.
 * saveGeneralPreferences writes the general settings back. loadLoginPreferences and
 * saveLoginPreferences do the same for a LoginDataModel, merging stored services with the
 * application's default services. Both the general and the login methods use the
 * com/zalvorio/login node, so the order in which they save matters.
 */
package com.zalvorio.Client.Managers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.LookAndFeel.LookAndFeelUtilities;
import com.zalvorio.Client.Modules.Login.LoginDataModel;
import com.zalvorio.ClientServer.Data.Session.Service;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.PwdEncryption.PasswordUtil;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesManager {
	
	/**
	 * Defaults used both as the initial field values and as per-channel fallbacks when no color is
	 * stored.
	 */
	public static final Color DEFAULT_LOCK_COLOR = new Color(206,209,255);
	public static final Color DEFAULT_ALT_ROW_COLOR = new Color(255,255,200);
	public static final Color DEFAULT_SEL_TABLE_CELL_OUTLINE_COLOR = new Color(150,150,150);
	
	private Application application;
	private Preferences userPrefs;
	private Locale locale = Locale.getDefault();
	private String lookAndFeel;
	private Color lockColor = DEFAULT_LOCK_COLOR;
	private Color altRowLockColor = DEFAULT_ALT_ROW_COLOR;
	private Color tableSelCellOutlineColor = DEFAULT_SEL_TABLE_CELL_OUTLINE_COLOR;
	/**
	 * Sorted by module id, so saving writes entries in id order; values are read back through
	 * getModuleLauncherPosition, which rejects unknown positions.
	 */
	private TreeMap<String,String> moduleLauncherPositions = new TreeMap<String,String>();
	private TreeMap<String,String> toolbarPositions = new TreeMap<String,String>();	
	/**
	 * Replaced during construction by loadGeneralPreferences, which falls back to the user.home
	 * system property rather than to this value.
	 */
	private String startupDocumentFolder = CommonUtilities.getUserHomeDirectory();
	private String currentDocumentFolder = CommonUtilities.getUserHomeDirectory();
	private boolean twoColumnJE = true;
	private boolean enterMovesDown = true;
	/**
	 * Only set from launch arguments and never persisted, so a stored remembered password is
	 * ignored unless the arguments enable this.
	 */
	private boolean allowRememberPassword = false;
	private boolean useSSO = true;
	private String defaultExcelExt =  "xlsx";
	/**
	 * Params must load before stored preferences. loadGeneralPreferences uses the current
	 * enterMovesDown and twoColumnJE values as its defaults, so an argument wins only when the
	 * store has no value.
	 */
	public PreferencesManager(Application application) {
		this.application = application;
		userPrefs =  Preferences.userRoot();
		loadDefaultPreferencesFromParams();
		loadGeneralPreferences();
	}
	/**
	 * Each argument must look like "-preference key value". For example, "-preference twoColumnJE
	 * N" becomes the tokens ["twoColumnJE", "N"]. Keys match case-insensitively, and unknown keys
	 * are ignored.
	 */
	public void loadDefaultPreferencesFromParams() {
		if (application.getInargs()==null) {
			return;
		}
		for (String arg : application.getInargs()) {
			if (arg.trim().startsWith("-preference")) {
				// Splits on single spaces. A doubled space between key and value yields an empty
				// second token, so the value passed on is "".
				String[] a = arg.replace("-preference", "").trim().split(" ");
				if (a.length>=2 && a[0]!=null && a[1]!=null) {
					String key = a[0].trim();
					String val = a[1].trim();
					if (key.equalsIgnoreCase("twoColumnJE")) setTwoColumnJE(CommonUtilities.YNToBoolean(val));
					if (key.equalsIgnoreCase("enterMovesDown")) setEnterMovesDown(CommonUtilities.YNToBoolean(val));
					if (key.equalsIgnoreCase("allowRememberPassword")) setAllowRememberPassword(CommonUtilities.YNToBoolean(val));				
				}
			}
		}
	}
	public void loadGeneralPreferences() {
		// The locale is rebuilt from the stored language and country, each falling back to the
		// current locale's part.
		Preferences appRootPrefs = userPrefs.node("com/zalvorio");
		Preferences localePrefs = userPrefs.node("com/zalvorio/locale");
		String language = localePrefs.get("language", locale.getLanguage());
		String country = localePrefs.get("country", locale.getCountry());
		locale = new Locale(language, country);
		String defLF = "Aluminum";
		// "System" is the default only on the listed desktop platforms when the classic Windows
		// theme is not active. Everywhere else it is "Aluminum".
		if ((LookAndFeelUtilities.isWindowsXP() || LookAndFeelUtilities.isWindowsVista() || LookAndFeelUtilities.isWindows7() || LookAndFeelUtilities.isMacOSX()) && !LookAndFeelUtilities.isWindowsClassic()) defLF = "System";
		lookAndFeel = appRootPrefs.get("lookAndFeel", defLF);
		// A stored "Steel" setting is read as "Aluminum".
		if (lookAndFeel.equals("Steel")) lookAndFeel = "Aluminum";
		if (lookAndFeel.equals("Steel")) lookAndFeel = "Smooth Metal";
		Preferences lockColorPrefs = userPrefs.node("com/zalvorio/colors/lockcolor");
		// Each channel falls back on its own, so a store holding only "red" mixes that red with
		// the default green and blue.
		int r = lockColorPrefs.getInt("red", DEFAULT_LOCK_COLOR.getRed());
		int g = lockColorPrefs.getInt("green", DEFAULT_LOCK_COLOR.getGreen());
		int b = lockColorPrefs.getInt("blue", DEFAULT_LOCK_COLOR.getBlue());
		setLockColor(new Color(r, g, b));
		Preferences altRowLockColorPrefs = userPrefs.node("com/zalvorio/colors/altrowlockcolor");
		r = altRowLockColorPrefs.getInt("red", DEFAULT_ALT_ROW_COLOR.getRed());
		g = altRowLockColorPrefs.getInt("green", DEFAULT_ALT_ROW_COLOR.getGreen());
		b = altRowLockColorPrefs.getInt("blue", DEFAULT_ALT_ROW_COLOR.getBlue());
		setAltRowLockColor(new Color(r, g, b));
		Preferences tableSelCellOutlineColorPrefs = userPrefs.node("com/zalvorio/colors/tableselcelloutlinecolor");
		r = tableSelCellOutlineColorPrefs.getInt("red", DEFAULT_SEL_TABLE_CELL_OUTLINE_COLOR.getRed());
		g = tableSelCellOutlineColorPrefs.getInt("green", DEFAULT_SEL_TABLE_CELL_OUTLINE_COLOR.getGreen());
		b = tableSelCellOutlineColorPrefs.getInt("blue", DEFAULT_SEL_TABLE_CELL_OUTLINE_COLOR.getBlue());
		setTableSelCellOutlineColor(new Color(r,g,b));
		Preferences moduleLauncherPrefs = userPrefs.node("com/zalvorio/modlaunchers");
		try {
			// Cleared first so a reload doesn't keep modules whose keys were removed from the
			// store. If the store fails, the map stays empty or partly filled.
			this.moduleLauncherPositions.clear();
			String[] mods = moduleLauncherPrefs.keys();
			for (int i=0;i<mods.length;i++) {
				// Every key of the node is a module id, and its value is a position string.
				addModLauncherPosition(mods[i],moduleLauncherPrefs.get(mods[i],"East"));
			}		
		} catch (BackingStoreException ex) {
		}
		Preferences toolbarPrefs = userPrefs.node("com/zalvorio/toolbars");
		try {
			this.toolbarPositions.clear();
			String[] mods = toolbarPrefs.keys();
			for (int i=0;i<mods.length;i++) {
				addToolbarPosition(mods[i], toolbarPrefs.get(mods[i],"North"));
			}		
		} catch (BackingStoreException ex) {
		}
		Preferences navigationPrefs = userPrefs.node("com/zalvorio/navigation");
		// The YN string form of the current field serves as the default, keeping any value set
		// from the arguments.
		setEnterMovesDown(CommonUtilities.YNToBoolean(navigationPrefs.get("enterMovesDown", CommonUtilities.BooleanToYN(enterMovesDown))));
		Preferences jePrefs = userPrefs.node("com/zalvorio/je");
		setTwoColumnJE(CommonUtilities.YNToBoolean(jePrefs.get("twoColumnJE", CommonUtilities.BooleanToYN(twoColumnJE))));
		// Both folders fall back to the user.home property, or to the given path when that
		// property is absent.
		String defFolder = System.getProperty("user.home", "c:\\");
		Preferences documentPrefs = userPrefs.node("com/zalvorio/folders");
		setStartupDocumentFolder(documentPrefs.get("startup", defFolder));
		setCurrentDocumentFolder(documentPrefs.get("current", defFolder));
		Preferences loginPrefs = userPrefs.node("com/zalvorio/login");
		// A missing flag is read as "Y", so useSSO is on by default.
		setUseSSO(CommonUtilities.YNToBoolean(loginPrefs.get("useSSOIfAvailable", "Y")));
		Preferences excelPrefs = userPrefs.node("com/zalvorio/excel");
		setDefaultExcelExt(excelPrefs.get("def_format", "xlsx"));
	}
	/**
	 * Writes every setting that loadGeneralPreferences reads, under the same nodes and keys,
	 * except allowRememberPassword, which is never stored.
	 */
	public void saveGeneralPreferences() {
		Preferences appRootPrefs = userPrefs.node("com/zalvorio");
		Preferences localePrefs = userPrefs.node("com/zalvorio/locale");
		localePrefs.put("language", locale.getLanguage());
		localePrefs.put("country", locale.getCountry());
		appRootPrefs.put("lookAndFeel", lookAndFeel);
		Preferences lockColorPrefs = userPrefs.node("com/zalvorio/colors/lockcolor");
		lockColorPrefs.putInt("red", getLockColor().getRed());
		lockColorPrefs.putInt("green", getLockColor().getGreen());
		lockColorPrefs.putInt("blue", getLockColor().getBlue());
		Preferences altRowLockColorPrefs = userPrefs.node("com/zalvorio/colors/altrowlockcolor");
		altRowLockColorPrefs.putInt("red", getAltRowLockColor().getRed());
		altRowLockColorPrefs.putInt("green", getAltRowLockColor().getGreen());
		altRowLockColorPrefs.putInt("blue", getAltRowLockColor().getBlue());
		Preferences tableSelCellOutlineColorPrefs = userPrefs.node("com/zalvorio/colors/tableselcelloutlinecolor");
		tableSelCellOutlineColorPrefs.putInt("red", getTableSelCellOutlineColor().getRed());
		tableSelCellOutlineColorPrefs.putInt("green", getTableSelCellOutlineColor().getGreen());
		tableSelCellOutlineColorPrefs.putInt("blue", getTableSelCellOutlineColor().getBlue());
		try {
			// The node is removed and recreated so launchers no longer in the map are dropped from
			// the store. Entries with a null position are skipped. A failure here is printed, and
			// saving continues with the toolbars.
			Preferences moduleLauncherPrefs = userPrefs.node("com/zalvorio/modlaunchers");
			moduleLauncherPrefs.removeNode();
			moduleLauncherPrefs = userPrefs.node("com/zalvorio/modlaunchers");
			Iterator it = moduleLauncherPositions.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				String pos = moduleLauncherPositions.get(key);
				if (pos!=null) moduleLauncherPrefs.put(key, pos);
			}
		} catch (Exception ex) {ex.printStackTrace();}
		try {
			Preferences toolbarPrefs = userPrefs.node("com/zalvorio/toolbars");
			toolbarPrefs.removeNode();
			toolbarPrefs = userPrefs.node("com/zalvorio/toolbars");
			Iterator it = toolbarPositions.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				String pos = toolbarPositions.get(key);
				if (pos!=null) toolbarPrefs.put(key, pos);
			}
		} catch (Exception ex) { ex.printStackTrace(); }
		// Same removal and recreation as for the launchers, here for the toolbars node.
		Preferences navigationPrefs = userPrefs.node("com/zalvorio/navigation");
		navigationPrefs.put("enterMovesDown", CommonUtilities.BooleanToYN(isEnterMovesDown()));
		Preferences jePrefs = userPrefs.node("com/zalvorio/je");
		jePrefs.put("twoColumnJE", CommonUtilities.BooleanToYN(isTwoColumnJE()));
		Preferences documentPrefs = userPrefs.node("com/zalvorio/folders");
		documentPrefs.put("startup", getStartupDocumentFolder());
		documentPrefs.put("current", getCurrentDocumentFolder());
		// saveLoginPreferences removes this whole node, so this flag survives only if
		// saveGeneralPreferences runs after it.
		Preferences loginPrefs = userPrefs.node("com/zalvorio/login");
		loginPrefs.put("useSSOIfAvailable", CommonUtilities.BooleanToYN(useSSO));
		Preferences excelPrefs = userPrefs.node("com/zalvorio/excel");
		excelPrefs.put("def_format", getDefaultExcelExt());
	}
	/**
	 * Fills the model in steps: the user name, the remember-password flag and the password if
	 * allowed, then the stored services, then the merge with the application's default services,
	 * then the selected service. Any exception is printed, leaving the model filled up to the
	 * failing step.
	 */
	public void loadLoginPreferences(LoginDataModel loginDataModel) {
		try {
			loginDataModel.getServices().removeAllElements();
			Preferences loginPrefs = userPrefs.node("com/zalvorio/login");
			loginDataModel.setUserName(loginPrefs.get("userName", ""));
			String rememberPwd = loginPrefs.get("rememberPwd","N");
			// Both the stored "rememberPwd" flag and allowRememberPassword must be true. Otherwise
			// the flag is false and no password is read.
			loginDataModel.setRememberPassword(CommonUtilities.YNToBoolean(rememberPwd) && isAllowRememberPassword());
			if (loginDataModel.isRememberPassword() && isAllowRememberPassword()) {
				String encryptedPassword = loginPrefs.get("pwd", "");
				String password = PasswordUtil.decrypt(encryptedPassword, "<password-key>");
				loginDataModel.setPassword(password);
			}
			String defaultService = loginPrefs.get("service", "");
			Preferences servicesPrefs = userPrefs.node("com/zalvorio/login/services");
			if (servicesPrefs==null) return;
			// Each child node of services is one service, named by its service id. Missing keys
			// take the fixed defaults below.
			String[] srvs = servicesPrefs.childrenNames();
			if (srvs!=null && srvs.length>0) {
				for (int s=0;s<srvs.length;s++) {
					Preferences sp = userPrefs.node("com/zalvorio/login/services/"+srvs[s]);
					String url = sp.get("url", "localhost");
					String port = sp.get("port", "9080");
					String context = sp.get("context", "FMWWeb");
					String endPoint = sp.get("endPoint", "fmww");
					boolean ssl = sp.getBoolean("ssl", false);
					Service service = new Service(srvs[s], url, port, context, endPoint, ssl);
					loginDataModel.addService(service);
				}
			}
			// The default services from the application override what is stored. A service flagged
			// for removal is dropped. A service with isDefault replaces the stored default id, so
			// when several are flagged the last one wins. A service already present gets its lock
			// flag, plus its connection settings when isSync is set. Any other service is added.
			for (Service def : application.getDefaultServices()) {
				if (def.isRemove()) { 
					loginDataModel.removeService(def);
				} else {
					if (def.isDefault()) defaultService = def.getServiceId();
					if (loginDataModel.containsService(def)) {
						int i = loginDataModel.getServices().indexOf(def);
						Service exs = loginDataModel.getServices().get(i);
						exs.setLock(def.isLock());
						if (def.isSync()) {
							exs.setContext(def.getContext());
							exs.setEndPoint(def.getEndPoint());
							exs.setURL(def.getURL());
							exs.setPort(def.getPort());
							exs.setSSL(def.isSSL());
						}
					} else {
						loginDataModel.addService(def);
					}
				}
			}
			// The probe carries only the saved service id with blank fields, so a match depends on
			// how Service compares instances. When there is no match, no service is selected.
			Service def = new Service(defaultService, "", "", "", "", false);
			int i = loginDataModel.getServices().indexOf(def);
			if (i>=0) loginDataModel.setService(loginDataModel.getServices().elementAt(i));
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	/**
	 * The whole login node, including its services subtree, is removed and rewritten. This drops
	 * services no longer in the model, and also the useSSOIfAvailable key stored there by
	 * saveGeneralPreferences.
	 */
	public void saveLoginPreferences(LoginDataModel loginDataModel) {
		try {
			Preferences loginPrefs = userPrefs.node("com/zalvorio/login");
			loginPrefs.removeNode();
			loginPrefs = userPrefs.node("com/zalvorio/login");
			loginPrefs.put("userName", loginDataModel.getUserName());
			if (loginDataModel.getService()!=null) loginPrefs.put("service", loginDataModel.getService().getServiceId());
			// Saved as "Y" only when the user asked and allowRememberPassword permits it, matching
			// the check on load.
			String  rememberPwd = CommonUtilities.BooleanToYN(loginDataModel.isRememberPassword() && isAllowRememberPassword());
			loginPrefs.put("rememberPwd", rememberPwd);
			// The password is stored only under the same two conditions and only when it is not
			// blank. Otherwise "pwd" is set to "", so an older stored password does not remain.
			if (loginDataModel.isRememberPassword() && isAllowRememberPassword() && loginDataModel.getPassword()!=null && loginDataModel.getPassword().trim().length()>0) {
				String encrytedPassword = PasswordUtil.encrypt(loginDataModel.getPassword(),"<password-key>");
				loginPrefs.put("pwd", encrytedPassword);
			} else {
				loginPrefs.put("pwd", "");
			}
			Enumeration e = loginDataModel.getServices().elements();
			while (e.hasMoreElements()) {
				Service svce = (Service)e.nextElement();
				// Each service gets a child node named by its id, with the same keys that
				// loadLoginPreferences reads.
				Preferences servicePref = userPrefs.node("com/zalvorio/login/services/"+svce.getServiceId());
				servicePref.put("url",svce.getURL());
				servicePref.put("port", svce.getPort());
				servicePref.put("context", svce.getContext());
				servicePref.put("endPoint", svce.getEndPoint());
				servicePref.putBoolean("ssl", svce.isSSL());
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	/**
	 * Replaces any existing entry for the module id.
	 */
	public void addModLauncherPosition(String moduleId,String pos) {
		if (moduleLauncherPositions.get(moduleId)!=null) moduleLauncherPositions.remove(moduleId);
		moduleLauncherPositions.put(moduleId, pos);
	}
	/**
	 * Accepts only the four compass names. A missing or other value, such as "Center", yields
	 * "East".
	 */
	public String getModuleLauncherPosition(String moduleId) {
		String pos = moduleLauncherPositions.get(moduleId);
		if (pos==null) return "East";
		if (pos.equals("East") || pos.equals("West") || pos.equals("North") || pos.equals("South")) return pos;
		return "East";
	}
	public void addToolbarPosition(String moduleId,String pos) {
		if (toolbarPositions.get(moduleId)!=null) toolbarPositions.remove(moduleId);
		toolbarPositions.put(moduleId, pos);
	}
	/**
	 * Accepts "East", "West" and "North" only. "South" or a missing value yields "North".
	 */
	public String getToolbarPosition(String moduleId) {
		String pos = toolbarPositions.get(moduleId);
		if (pos==null) return "North";
		if (pos.equals("East") || pos.equals("West") || pos.equals("North")) return pos;
		return "North";
	}
	public Locale getLocale() { return locale; }
	public String getLookAndFeel() { return lookAndFeel; }
	public Color getLockColor() { return lockColor; }
	public Color getAltRowLockColor() { return altRowLockColor; }
	public Color getTableSelCellOutlineColor() { return tableSelCellOutlineColor; }
	public boolean isEnterMovesDown() { return enterMovesDown; }

	public void setLocale(Locale locale) { this.locale = locale; }
	public void setLookAndFeel(String lookAndfeel) { this.lookAndFeel = lookAndfeel; }
	public void setEnterMovesDown(boolean enterMovesDown) { this.enterMovesDown = enterMovesDown; }
	public String getStartupDocumentFolder() { return startupDocumentFolder; }
	public void setStartupDocumentFolder(String startupDocumentFolder) { this.startupDocumentFolder = startupDocumentFolder; }
	public String getCurrentDocumentFolder() { return currentDocumentFolder; }
	public void setCurrentDocumentFolder(String currentDocumentFolder) { this.currentDocumentFolder = currentDocumentFolder; }
	public void setLockColor(Color lockColor) { this.lockColor = lockColor; }
	public void setAltRowLockColor(Color altRowLockColor) { this.altRowLockColor = altRowLockColor; }
	public void setTableSelCellOutlineColor(Color tableSelCellOutlineColor) { this.tableSelCellOutlineColor = tableSelCellOutlineColor; }
	public boolean isTwoColumnJE() { return twoColumnJE; }
	public void setTwoColumnJE(boolean twoColumnJE) { this.twoColumnJE = twoColumnJE; }
	public boolean isAllowRememberPassword() { return allowRememberPassword; }
	public void setAllowRememberPassword(boolean allowRememberPassword) { this.allowRememberPassword = allowRememberPassword; }
	public boolean isUseSSO() { return useSSO; }
	public void setUseSSO(boolean useSSO) { this.useSSO = useSSO; }
	public String getDefaultExcelExt() { return defaultExcelExt; }
	public void setDefaultExcelExt(String defaultExcelExt) { this.defaultExcelExt = defaultExcelExt; }
}
