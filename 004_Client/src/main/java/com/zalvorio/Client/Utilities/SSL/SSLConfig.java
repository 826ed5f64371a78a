package com.zalvorio.Client.Utilities.SSL;

import com.zalvorio.Client.Application;

/**
 * SSL set-up from the command line: "-truststore PATH [PASSWORD]" names the key store that holds
 * the certificates of https services the JVM's default trust store doesn't know.
 */
public class SSLConfig {

	public static void configFromParams(Application application, String[] inargs) {
		if (inargs == null) return;
		for (String arg : inargs) {
			if (!arg.trim().startsWith("-truststore")) continue;
			String[] a = arg.trim().replace("-truststore", "").trim().split(" ");
			if (a[0].length() == 0) continue;
			System.setProperty("javax.net.ssl.trustStore", a[0]);
			if (a.length > 1) System.setProperty("javax.net.ssl.trustStorePassword", a[1]);
			System.out.println(application.getLocalName("Trust store") + " " + a[0]);
		}
	}

}
