package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.Session.Service;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Single sign-on against an in-JVM Kerberos KDC (Apache Kerby) of realm FMW.TEST: the client's
 * SSOClient, holding ADMIN's ticket, makes a service ticket for FMWWEB/127.0.0.1:8080, and the
 * server's SSOKerberosPasswordPolicy accepts it with the service's keytab; without a ticket, the
 * Kerberos password logs in through the "-fallback" entry and a wrong one is refused.
 */
public class SSOLoginTest {

	private static final String SERVICE = "FMWWEB/127.0.0.1:8080";

	private static File dir;
	private static SimpleKdcServer kdc;
	private static SSOKerberosPasswordPolicy policy;
	private static SSOClient client;

	@BeforeClass
	public static void startKdc() throws Exception {
		dir = Files.createTempDirectory("fmwkdc").toFile();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcRealm("FMW.TEST");
		kdc.setKdcHost("127.0.0.1");
		kdc.setKdcTcpPort(port);
		kdc.setAllowUdp(false);
		kdc.init();
		kdc.start();
		kdc.createPrincipal("ADMIN", "kerberos-pw");
		File keytab = new File(dir, "fmw.keytab");
		kdc.createAndExportPrincipals(keytab, SERVICE);
		File cache = new File(dir, "krb5cc");
		kdc.getKrbClient().storeTicket(kdc.getKrbClient().requestTgt("ADMIN@FMW.TEST", "kerberos-pw"), cache);

		File krb5 = new File(dir, "krb5.conf");
		write(krb5, "[libdefaults]\n default_realm = FMW.TEST\n udp_preference_limit = 1\n"
				+ "[realms]\n FMW.TEST = {\n  kdc = 127.0.0.1:" + port + "\n }\n");
		// The server's JAAS file: the service's keytab, and the entry for userid/password logins.
		File serverJaas = new File(dir, "jaas-server.conf");
		write(serverJaas, "FMWWeb {\n com.sun.security.auth.module.Krb5LoginModule required useKeyTab=true"
				+ " keyTab=\"" + keytab + "\" principal=\"" + SERVICE + "\" storeKey=true isInitiator=false doNotPrompt=true;\n};\n"
				+ "FMWWeb-fallback {\n com.sun.security.auth.module.Krb5LoginModule required;\n};\n");
		// The client reads ADMIN's ticket from the cache that kinit would have written.
		File clientJaas = new File(dir, "jaas-client.conf");
		write(clientJaas, "FMWClient {\n com.sun.security.auth.module.Krb5LoginModule required useTicketCache=true"
				+ " ticketCache=\"" + cache + "\" doNotPrompt=true;\n};\n");

		Properties p = new Properties();
		p.setProperty("configKey", "FMWWeb");
		p.setProperty("configPath", serverJaas.getPath());
		p.setProperty("krb5-conf", krb5.getPath());
		policy = new SSOKerberosPasswordPolicy();
		policy.setProperties(p);

		// The client, as started with "-sso -krb5-conf-url ... -jaas-conf-url ... -jaas-conf-key FMWClient".
		String[] args = { "-sso -krb5-conf-url " + krb5.toURI() + " -jaas-conf-url " + clientJaas.toURI()
				+ " -jaas-conf-key FMWClient -localdir " + dir };
		client = new SSOClient(args);
	}

	@AfterClass
	public static void stopKdc() throws Exception {
		if (kdc != null) kdc.stop();
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	@Test
	public void ticketFromTheClientLogsInWithoutPassword() {
		Service service = new Service();
		service.setURL("127.0.0.1");
		service.setPort("8080");
		assertTrue(client.generateServiceTicket(service));
		assertEquals("ADMIN", client.getUserId());

		StringBuilder messages = new StringBuilder();
		assertTrue(messages.toString(), policy.authenticateExternal(service.toKerberosServiceName(), true, "ADMIN", "",
				client.getServiceTicket(), messages));
		assertFalse(policy.updatePassword());
	}

	@Test
	public void withoutTicketTheKerberosPasswordLogsInThroughTheFallback() {
		StringBuilder messages = new StringBuilder();
		assertTrue(messages.toString(), policy.authenticateExternal(SERVICE, false, "ADMIN", "kerberos-pw", null, messages));
		assertTrue(policy.updatePassword());
		assertFalse(policy.authenticateExternal(SERVICE, false, "ADMIN", "wrong", null, new StringBuilder()));
		assertEquals("FMWWeb", policy.getProperties().getProperty("configKey"));
	}

	private static void write(File file, String text) throws Exception {
		try (FileWriter w = new FileWriter(file)) {
			w.write(text);
		}
	}
}
