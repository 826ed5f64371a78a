// Stand-in for the browser plug-in's proxy API (gone from the JDK): called members only.
package com.sun.java.browser.net;

/**
 * A proxy to reach a URL through.
 */
public interface ProxyInfo {

	String getHost();

	int getPort();

}
