/*
 * Supplies the application name and version string as fixed constants through static getters;
 * instances hold no state.
 */
package com.zalvorio.ClientServer.Utilities;

public class SoftwareVersionInfo {
	
	private static final String appName = "FMW Web";
	private static final String version = "6.00.86";
	
	public SoftwareVersionInfo() {
		
	}
	
	/**
	 * @return the appName
	 */
	public static String getAppName() {
		return appName;
	}
	/**
	 * @return the version
	 */
	public static String getVersion() {
		return version;
	}

}
