/*
 * Sets Commons Logging SimpleLog levels by writing system properties. setDebugLevel first lets
 * setHttpTraceLevels map the pseudo-levels and set the httpclient.wire level, then writes the
 * result for the com.lorvoria and org prefixes and as the default. The com.lorvoria property also
 * serves as the current level that getDebugLevel reads back.
 */
package com.lorvoria.editlive.util;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.SimpleLog;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.util.guiutils.UIUtils;

/**
 * Utility class to configure logging.
 */
public class LoggingUtils {
  public static void enableDebugging() {
    setDebugLevel("http");
  }

  public static void setDebugLevelFromRegistry() {
    try {
      String registryDebugLevel = EditorCommandHandler.getRegistry().getProperty("debug_level");
      if (registryDebugLevel == null || registryDebugLevel.equals("")) {
        return;
      }
      // An existing trace level wins over the registry preference. Any other current level,
      // including none, is replaced.
      if (!"trace".equals(getDebugLevel())) {
        sysErr("Debug level overridden by user preference, setting to " + registryDebugLevel);
        setDebugLevel(registryDebugLevel);
      } else {
        sysErr("User debug level preference is " + registryDebugLevel + ", ignoring due to existing trace level");
      }
    } catch (Exception e) {
      System.err.println("Failed to load debug level from registry.");
      e.printStackTrace();
    }
  }

  private static void sysErr(String string) {
    if (!UIUtils._testingMode) System.err.println(string);
  }

  public static void removeDebugLevel() {
    // The empty string passes through setHttpTraceLevels unchanged, so the main properties become
    // empty, the wire level becomes fatal and isLogLevelSet returns false.
    setDebugLevel("");
  }

  /**
   * Sets the same level for the com.lorvoria and org logger prefixes, and as the default level of SimpleLog.
   */
  public static void setDebugLevel(String debugLevel) {
    debugLevel = setHttpTraceLevels(debugLevel);
    System.setProperty("org.apache.commons.logging.simplelog.log.com.lorvoria", debugLevel);
    System.setProperty("org.apache.commons.logging.simplelog.log.org", debugLevel);
    System.setProperty("org.apache.commons.logging.simplelog.defaultlog", debugLevel);
  }

  private static String setHttpTraceLevels(String debugLevel) {
    String httpTraceLevel;

    // debugLevel must be non-null. "http" gives debug with the wire log at debug, and "httptrace"
    // gives trace with the wire log at debug. Any other value passes through lowercased, for
    // example "INFO" to info, with the wire log held at fatal.
    debugLevel = debugLevel.toLowerCase();
    if (debugLevel.equals("http")) {
      debugLevel = "debug";
      httpTraceLevel = "debug";
    } else if (debugLevel.equals("httptrace")) {
      debugLevel = "trace";
      httpTraceLevel = "debug";
    } else {
      httpTraceLevel = "fatal";
    }

    System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", httpTraceLevel);
    return debugLevel;
  }

  public static boolean isLogLevelSet() {
    String debugLevel = getDebugLevel();
    return debugLevel != null && !debugLevel.equals("");
  }

  private static String getDebugLevel() {
    return System.getProperty("org.apache.commons.logging.simplelog.log.com.lorvoria");
  }

}
