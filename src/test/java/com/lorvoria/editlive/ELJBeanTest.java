package com.lorvoria.editlive;

import static com.zalvorio.ClientServer.Data.General.Template.ToImage.HTMLPrintComponentTest.onEdt;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The editor bean as a page embeds it, configured by the client's eljconfig.xml (needs a display).
 */
public class ELJBeanTest {

	@Test
	public void toolBarHiddenBeforeInitIsNotShown() throws Throwable {
		ELJBean[] bean = new ELJBean[1];
		JFrame[] frame = new JFrame[1];
		onEdt(() -> {
			bean[0] = new ELJBean(false);
			bean[0].setConfigurationURL(getClass().getResource("/com/zalvorio/Client/Resources/Files/eljconfig.xml").toString());
			bean[0].setToolBarEmbedded(false);
			bean[0].init();
		});
		for (int i = 0; i < 100 && !bean[0].isInitFinished(); i++)
			Thread.sleep(100);
		try {
			onEdt(() -> {
				frame[0] = new JFrame();
				frame[0].add(bean[0]);
				frame[0].setSize(600, 400);
				frame[0].setVisible(true);
			});
			onEdt(() -> {
				assertTrue(bean[0].isInitFinished());
				assertFalse(bean[0].getToolBar().isShowing());
			});
		} finally {
			onEdt(() -> frame[0].dispose());
		}
	}
}
