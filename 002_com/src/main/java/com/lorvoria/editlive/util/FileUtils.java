package com.lorvoria.editlive.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.URLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	private static final Log log = LogFactory.getLog(FileUtils.class);

	private static final File USER_HOME_DIR = new File(System.getProperty("user.home"));

	public static String getFileExtension(File f) {
	  return getFileExtension(f.getName());
	}

	/**
	 * Returns the lower-cased text after the last dot, e.g. "Photo.JPG" gives "jpg". Returns null
	 * when there is no dot, the dot is the first character (".profile") or the dot is the last
	 * character ("name.").
	 */
	public static String getFileExtension(String name) {
		String ext = null;
		int i = name.lastIndexOf('.');
		if ((i > 0) && (i < (name.length()-1)))
			ext = name.substring(i+1).toLowerCase();
		return ext;
	}

	/**
	 * A null file is shown as an empty name, and any name is cut to at most 50 characters with an
	 * ellipsis.
	 */
	public static String getFilenameForPleaseWait(File file) {
		String name = file == null ? "" : file.getName();
		return StringUtils.getStringWithEllipsisOfLength(50, name);
	}

	/**
	 * The first six characters are dropped without checking, so the argument must start with
	 * "file:/" or substring throws. The rest is URL-decoded before use.
	 */
	public static File convertURLToFile(String url) {
		String sFileName = URLUtils.decode(url.substring("file:/".length()), false);

		// On Mac the decoded path is made absolute by restoring the leading slash the prefix
		// removed.
		if(EditorCommandHandler.IS_MAC && !sFileName.startsWith("/")) {
			sFileName = '/' + sFileName;
		}

		// On Windows a path that still starts with a slash gets a second one, giving a "//..."
		// form.
		if (EditorCommandHandler.IS_WINDOWS && sFileName.startsWith("/"))
			sFileName = '/' + sFileName;

		File file = new File(sFileName);

		return file;
	}
	
	/**
	 * Returns false for null, missing, unreadable or read-only files before any open is tried.
	 */
	public static boolean canActuallyWrite(File file) {
		boolean canWrite = true;
		
		if (file == null || !file.exists() || !file.canRead() || !file.canWrite()) {
			return false;
		}
		
		// try opening the file for writing rather than trusting canWrite()
		FileOutputStream stream = null;
		
		try {
			// Append mode leaves the existing contents untouched while proving the file opens for
			// writing.
			stream = new FileOutputStream(file, true); //turn on append so we don't overwrite the file
			stream.close();
		} catch (FileNotFoundException e) {
			canWrite = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return canWrite;
	}
	
	/**
	 * The destination is truncated. Reading stops at the first non-positive read result. Both
	 * streams are closed in the finally block once they are open.
	 */
	public static void copy(File source, File destination) throws IOException {
		BufferedInputStream sourceInput = new BufferedInputStream(new FileInputStream(source));
    BufferedOutputStream destOutput = new BufferedOutputStream(new FileOutputStream(destination));
    
    try {
      byte[] buffer = new byte[1024];
      int bufLen;
      while ((bufLen = sourceInput.read(buffer)) > 0) {
          destOutput.write(buffer, 0, bufLen);
      }
    }
    finally {
      sourceInput.close();
      destOutput.close();
    }
	}
	
	/**
	 * Returns a writable cache directory, falling back to the home and temp
	 * directories, or null if none can be written to.
	 */
	public static File getCacheDir() {
		File preconfigured = getPreconfiguredLocation();
		
		// The configured settings directory wins over every platform default.
		if (preconfigured != null) {
			return preconfigured;
		}
		
		File cacheDir;
		
		if (VersionUtils.IS_WINDOWS) {
			File localSettingsDir = getLocalAppData();
	    // A missing or unwritable local app data folder leaves the primary choice null, so the
	    // home directory fallback is used.
	    if (localSettingsDir.exists() && canWriteToDirectory(localSettingsDir)) {
	      cacheDir = new File(localSettingsDir, "Lorvoria");
	    }
	    else {
	      cacheDir = null;
	    }
	  }
		else
		if (VersionUtils.IS_MAC) {
			File cacheFolderDir = new File(new File(System.getProperty("user.home"), "Library"), "Caches");
		  cacheDir = new File(cacheFolderDir, "Lorvoria");
		}
		else {
			cacheDir = new File(USER_HOME_DIR, ".Lorvoria");
		}
		
		// The fallback is the visible "Lorvoria" folder in the home directory, unlike the hidden
		// ".Lorvoria" used on other Unix-like systems.
		return returnWritableFile(cacheDir, new File(USER_HOME_DIR, "Lorvoria"));
	}
	
	/**
	 * Tries, in order, the primary directory, the secondary one, "LorvoriaCache" under the temp
	 * directory and the temp directory itself. Returns null only when none of them can be written.
	 */
	static File returnWritableFile(File primaryDir, File secondaryDir) {
		if (canWriteToDirectory(primaryDir)) {
			return primaryDir;
		}
		
		log.debug("Failed to create local file in cache directory.  Attempting to use home directory.");
		
		if (canWriteToDirectory(secondaryDir)) {
			return secondaryDir;
		}
		
		log.debug("Failed to create local file in home directory.  Using System temp directory.");
		File folderInTemp = new File(System.getProperty("java.io.tmpdir"), "LorvoriaCache");

		if (canWriteToDirectory(folderInTemp)) {
			return folderInTemp;
		}
		File tempFolder = new File(System.getProperty("java.io.tmpdir"));
		if (canWriteToDirectory(tempFolder)) {
			return tempFolder;
		}
		
		return null;
	}
	
	/**
	 * Probes the directory by creating, opening and deleting a file named "test". The mkdirs call
	 * leaves missing directories in place even when the probe fails. Any existing "test" file
	 * there is deleted.
	 */
	public static boolean canWriteToDirectory(File checkDir) {
		if (checkDir == null) {
			return false;
		}
		
		File checkFile = new File(checkDir, "test");
		
		try {
			checkDir.mkdirs();
			checkFile.createNewFile();
			
			if(!canActuallyWrite(checkFile)) {
				return false;
			}
		} catch (Exception e) {
			log.trace("Directory " + checkDir + " Cannot be written to");
			return false;
		} finally {
			checkFile.delete();
		}
		
		return true;
	}
	
	/**
	 * Returns null when the property is unset or empty. A location that cannot be written is
	 * logged as an error and also gives null, leaving callers to choose their own fallback.
	 */
	public static File getPreconfiguredLocation() {
		String preconfiguredLocation = System.getProperty("com.lorvoria.editlive.settings.dir");
		
		if (preconfiguredLocation == null || preconfiguredLocation.equals("")) {
			return null;
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Using preconfigured registry location: " + preconfiguredLocation);
		}
		
		File iniFile = new File(preconfiguredLocation);
		
		if (canWriteToDirectory(iniFile)) {
			return iniFile;
		} else {
			log.error("Invalid location for registry specified: " + preconfiguredLocation);
		}
		
		return null;
	}

  private static File getLocalAppData() {
    // System.getenv is not used on Java 4; the fixed AppData path is used instead.
    if (VersionUtils.IS_VISTA_OR_HIGHER) {
      if (VersionUtils.isJava4()) {
        return getVistaLocalAppData();
      }
      
      String localAppData = System.getenv("LOCALAPPDATA");
      
      if (localAppData == null) {
        return getVistaLocalAppData();
      }
      
      // use the LocalLow folder next to Local
      if (localAppData.endsWith("Local")) {
        localAppData = localAppData + "Low";
      }
      
      return new File(localAppData);
    }
    else {
      // Windows versions before Vista use the older "Local Settings\Application Data" layout.
      File localSettings = new File(USER_HOME_DIR, "Local Settings");
      return new File(localSettings, "Application Data");
    }
  }

  private static File getVistaLocalAppData() {
    File appData = new File(USER_HOME_DIR, "AppData");
    return new File(appData, "LocalLow");
  }
	
  /**
   * Get a file to save locally for the given filename.  If the resulting file does not exist,
   * this method will not create it.  It will create the appropriate directory structure.
   */
  public static File getLocalFile(String filename) {
    // This call can create the cache directory. Null means no writable location exists, and
    // callers must handle that.
    File cacheLocation = getCacheDir();
    
    if (cacheLocation == null) {
      log.debug("Cannot create local file in user's home directory.  Download cannot proceed.");
      return null; //can't do anything
    }
    
    File localFile = new File(cacheLocation, filename);
    
    if (log.isDebugEnabled()) {
      log.debug("Local file location: " + localFile.getAbsolutePath());
    }
    return localFile;
  }
}
