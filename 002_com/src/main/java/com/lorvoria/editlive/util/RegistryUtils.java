package com.lorvoria.editlive.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToWriteRegistryException;

import java.io.File;
import java.util.Calendar;

/**
 * Utilities to help read and write to the registry.
 */
public class RegistryUtils {

 private static final Log log = LogFactory.getLog(RegistryUtils.class);

  /**
   * When set, this registry replaces the editor's registry in every call here.
   */
  protected static AbstractRegistry _registry;

  /**
   * Returns the overriding registry if one is set, otherwise the editor's registry.
   */
  protected static AbstractRegistry getRegistry() throws UnableToCreateRegistryException, UnableToReadRegistryException {
    if (_registry == null) {
      return EditorCommandHandler.getRegistry();
    } else {
      return _registry;
    }
  }

  /**
   * Checks whether or not the Editor has *any* trial remaining.  If this is the
   * first time the user is accessing the editor for this page, it will be
   * installed for a 30 day trial.
   * @return whether or not the editor can be returned in the 30 day trial period.
   */
  public static boolean isEditor30DayTrialAvailable(String sPageDomain) throws UnableToCreateRegistryException, UnableToReadRegistryException, UnableToWriteRegistryException {
    return is30DayTrialAvailable(getEditorTrialType(), sPageDomain, true);
  }

  /**
   * Returns the number of days remaining in the editor's trial period.
   * If the trial period has ended, this method will always return 0.
   * If this is the first time the user is accessing the editor for this page, it will be
   * installed for a 30 day trial.
   * @return The number of days remaining in the trial period.
   */
  public static int getEditorTrialDaysRemaining(String sPageDomain) throws UnableToCreateRegistryException, UnableToReadRegistryException, UnableToWriteRegistryException {
    String trialType = getEditorTrialType();
    int daysUsed = getTrialDaysUsed(trialType, sPageDomain, true);

    // The stored start day is normally earlier than today, so daysUsed comes out negative. For
    // example, installed on day 100 and checked on day 112 gives -12, then 12, leaving 18 days.
    daysUsed = Math.abs(daysUsed); //the difference is counted in either direction
    if (daysUsed > 30) {
      daysUsed = 30; //any number of days higher than 30 will ensure that no days are left
    }
    return 30 - daysUsed;
  }

  private static String getEditorTrialType() {
    return "Data6.0";
  }

  /**
   * Generic method to check whether a product (specified by trialType) is available to be in trial mode.
   * If the trial has not been initiated, it will be installed for a 30 day trial if startTrial is true.
   */
  public static boolean is30DayTrialAvailable(String trialType, String sPageDomain, boolean startTrial) throws UnableToCreateRegistryException, UnableToReadRegistryException, UnableToWriteRegistryException {
    int daysUsed = getTrialDaysUsed(trialType, sPageDomain, startTrial);

    // Day 30 still counts as available, even though getEditorTrialDaysRemaining already returns 0
    // by then. A trial that was not started returns Integer.MAX_VALUE, which makes this false.
    if (Math.abs(daysUsed) < 31) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return The number of days used on the current trial.
   */
  public static int getTrialDaysUsed(String trialType, String sPageDomain, boolean startTrial) throws UnableToCreateRegistryException, UnableToReadRegistryException, UnableToWriteRegistryException {
    Calendar cNow = Calendar.getInstance();
    //this is the key the installation is stored under
    trialType += "-" + sPageDomain;
    int iNow = DateUtils.calcDay(cNow);

    AbstractRegistry registry = getRegistry();
    if (!registry.contains(trialType)) {
      if (!startTrial) {
        return Integer.MAX_VALUE; //it will never expire if not started
      }
      // The first access stores today's day number as the start.
      registry.addProperty(trialType, Integer.toString(iNow));
    }

    int iInstalled = 0;
    try {
      iInstalled = new Integer(registry.getProperty(trialType)).intValue();
      return iInstalled - iNow;
    }
    catch (NumberFormatException e) {
      log.debug("Found invalid value for '" + trialType + "' in the registry.", e);
      // An unparsable stored value is reset to today, and 0 is returned for this call.
      registry.addProperty(trialType, String.valueOf(iNow));
    }
    return 0;
  }

  /**
   * Get registry file
   *
   * @param filename name of the registry file for the desired product
   * @return the registry file
   */
  public static File getRegistryFile(String filename) {
  	// A configured settings directory bypasses every home-directory lookup.
  	File preconfigured = FileUtils.getPreconfiguredLocation();
  	
  	if (preconfigured != null) {
  		return new File(preconfigured, filename);
  	}
  	
  	File userHomeDir = new File(System.getProperty("user.home"));
  	
  	File registryDir = getRegistryDir(userHomeDir);
  	File registryDirFile = new File(registryDir, filename);
  	
  	if (VersionUtils.IS_VISTA_OR_HIGHER) {
      userHomeDir = new File(userHomeDir, "AppData/LocalLow");
    }
  	File homeFile = new File(userHomeDir, filename);
  	
  	File iniFile;
  	//prefer an existing writable file in the home directory
  	if (FileUtils.canActuallyWrite(homeFile)) {
  		iniFile = homeFile;
  	} else {
	  	iniFile = returnWritableFile(registryDirFile, homeFile);
  	}
    return iniFile;
  }

  /**
   * On Windows the registry directory is the parent of the home directory; elsewhere it is the
   * home directory itself.
   */
  static File getRegistryDir(File userHomeDir) {
    File registryDir;
  	if (VersionUtils.IS_WINDOWS) {
  	  registryDir = userHomeDir.getParentFile();
  	} else {
  	  registryDir = userHomeDir;
  	}
    return registryDir;
  }
  
  /**
   * Returns null when neither file can be used.
   */
  static File returnWritableFile(File primaryFile, File secondaryFile) {
  	if (canUseFile(primaryFile)) {
  		return primaryFile;
  	} else {
  		log.debug("Failed to create local file in registry directory.  Attempting to use home directory.");
  		if (canUseFile(secondaryFile)) {
  			return secondaryFile;
  		} else {
  			return null;
  		}
  	}
  }
  
	/**
	 * A file that exists but cannot be written is rejected.
	 */
	private static boolean canUseFile(File checkFile) {
		if (FileUtils.canActuallyWrite(checkFile)) {
  		return true;
  	} else {
  		//a missing file can still be created if its directory is writable
  		if (!checkFile.exists()) {
  			return FileUtils.canWriteToDirectory(checkFile.getParentFile());
  		}
  	}
		
  	return false;
	}

	
}
