package com.zalvorio.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Modules.Login.LoginModule;
import com.zalvorio.ClientServer.Data.Session.Service;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Starts the client as FMWWebClient does, pointed at the server that Maven runs in Tomcat, and logs in
 * through the Login module. Needs a display (CI runs it under Xvfb). The server's address is the
 * system property fmw.service.
 */
public class ClientLoginIT {

	private static final String SERVICE = System.getProperty("fmw.service", "http://127.0.0.1:8080/fmw");

	private Application start() throws Exception {
		return start(SERVICE);
	}

	private Application start(final String service) throws Exception {
		final Application[] app = new Application[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app[0] = new Application(new String[] { "FMW Documents", "-service local " + service + " FMWWebServlet -default -sync" },
						false, null, false, false);
			}
		});
		return app[0];
	}

	private void login(final Application app, final String password) {
		final LoginModule login = (LoginModule)app.getModuleManager().getModule("Login");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				login.processLogin("local", "ADMIN", password);
			}
		});
	}

	@Test
	public void seededUserReachesTheAppLauncher() throws Exception {
		Application app = start();
		login(app, "admin");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		for (int i = 0; i < 100 && !"AppLauncher".equals(app.getModuleManager().getCurrentModule().getId()); i++) Thread.sleep(100);
		assertEquals("AppLauncher", app.getModuleManager().getCurrentModule().getId());
		assertEquals("ADMIN", app.getSessionManager().getUser().getUserName());
		app.getSessionManager().disconnect();
	}

	@Test
	public void wrongPasswordIsShownAsRefused() throws Exception {
		Application app = start();
		login(app, "wrong");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		JOptionPane shown = null;
		for (int i = 0; i < 300 && shown == null; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
					shown = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
			if (shown == null) Thread.sleep(100);
		}
		assertTrue("no error dialog", shown != null);
		assertEquals(JOptionPane.ERROR_MESSAGE, shown.getMessageType());
		SwingUtilities.getWindowAncestor(shown).dispose();
		assertEquals("Login", app.getModuleManager().getCurrentModule().getId());
		assertFalse(app.getSessionManager().isConnected());
	}

	@Test
	public void aServiceAddressKeepsItsPortAndItsWholeContext() throws Exception {
		Service service = start("http://127.0.0.1:8186/fmw/app").getDefaultServices().get(0);
		assertEquals("8186", service.getPort());
		assertEquals("fmw/app", service.getContext());
	}
}
