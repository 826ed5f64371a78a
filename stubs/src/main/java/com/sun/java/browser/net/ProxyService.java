// Stand-in for the browser plug-in's proxy API (gone from the JDK): called members only.
// It hands on to java.net.ProxySelector.
package com.sun.java.browser.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the proxies to use for a URL; none for a direct connection.
 */
public class ProxyService {

	public static ProxyInfo[] getProxyInfo(URL url) throws Exception {
		List<ProxyInfo> infos = new ArrayList<ProxyInfo>();
		for (Proxy proxy : ProxySelector.getDefault().select(url.toURI())) {
			if (proxy.type() == Proxy.Type.DIRECT || !(proxy.address() instanceof InetSocketAddress)) continue;
			final InetSocketAddress address = (InetSocketAddress) proxy.address();
			infos.add(new ProxyInfo() {
				public String getHost() {
					return address.getHostString();
				}
				public int getPort() {
					return address.getPort();
				}
			});
		}
		return infos.toArray(new ProxyInfo[infos.size()]);
	}

}
