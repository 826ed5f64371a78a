package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class represents an available repository. It holds information about
 * where the repository is located and which username/password (if any)
 * should be used to access it
 */

public class Repository {

	private static final Log log = LogFactory.getLog(Repository.class);

	/**
	 * The base URL for the repository - this is where the WebDAV search should
	 * start.
	 */
	private URL baseURL;

	/**
	 * The default dir for this repository. This is where the files are
	 * displayed initially when the dialog is opened.
	 */
	private String defaultDir;

	/**
	 * The username that should be used to access this directory.
	 */
	private String username;

	/**
	 * The password that should be used to access this directory.
	 */
	private String password;

	/**
	 * The directory mapping that should be used to insert relative image paths
	 */
	private String baseDirMapping;

	/**
	 * The customAttr specifies the attribute that we should read to get a
	 * description for each custom property.
	 */
	private String customAttr;

	/**
	 * The name of this repository.
	 */
	private String name;

	/**
	 * useMime specifies whether mime types should be used to find appropriate
	 * searches to make on a webdav server.
	 */
	private boolean useMime;

	/**
	 * Every argument but baseURL may be null; the loader falls back to the base URL's text when no
	 * name is configured.
	 */
	public Repository(URL baseURL, String defaultDir, String name, String mapping,
			String customAttr, boolean useMime, String username, String password) {
		this.baseURL = baseURL;
		// A default dir that is absolute, climbs with "..", or carries a scheme or drive colon
		// would escape the base URL when resolved in getDefaultURL; it is only logged, and still
		// stored as given.
		if (defaultDir != null && (defaultDir.startsWith("/")
				|| defaultDir.startsWith("..") || defaultDir.indexOf(":") >= 0)) {
			log.warn("Default dir should be relative, the default of (" + defaultDir
					+ ") for the repository named (" + name + ") looks suspect.");
		}
		this.defaultDir = defaultDir;
		this.name = name;
		this.baseDirMapping = mapping;
		this.customAttr= customAttr;
		this.useMime = useMime;
		this.username = username;
		this.password = password;
	}

	public URL getBaseURL() {
		return baseURL;
	}

	public URL getDefaultURL() throws MalformedURLException {

		if (defaultDir!=null && !defaultDir.equals("")) {
			return new URL(baseURL, defaultDir);
		} else {
			return baseURL;
		}

	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getBaseMapping() {
		return baseDirMapping;
	}

	public String getCustomAttribute() {
		return customAttr;
	}

	public boolean getUseMime() {
		return useMime;
	}

	/**
	 * Returns the name so a repository shows by name in lists; this can be null when the
	 * constructor was given none.
	 */
	public String toString() {
		return getName();
	}

}
