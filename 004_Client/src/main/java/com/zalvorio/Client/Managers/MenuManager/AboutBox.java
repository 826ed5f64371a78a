/*
 * Builds the About dialog by filling a JCommon AboutFrame with product text, one contributor and a
 * fixed list of third-party libraries, then moving that frame's content pane into a standard
 * application dialog. All of the work happens in the constructor, and show only displays the
 * finished dialog. User-visible strings that are not library data pass through the application's
 * localization lookup.
 */
package com.zalvorio.Client.Managers.MenuManager;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import org.jfree.base.Library;
import org.jfree.ui.about.AboutFrame;
import org.jfree.ui.about.Contributor;
import org.jfree.ui.about.ProjectInfo;

public class AboutBox {
	private StdDialog dlg;

	public AboutBox(Application application) {
		Vector contributors = new Vector();
		contributors.addElement(new Contributor("Sample Vendor Corp.", "support@vendor.example"));
		Vector libraries = new Vector();
		libraries.add(new Library("Apache Tomcat", "7.0.40", "Apache License, Version 2.0", "Copyright (c) 1999-2013, The Apache Software Foundation"));
		libraries.add(new Library("Jakarta Commons Net", "1.4.1", "Apache License, Version 2.0", "Copyright (c) 1999-2005, The Apache Software Foundation"));
		libraries.add(new Library("Quartz Enterprise Job Scheduler", "1.5.2", "Apache License, Version 2.0", "Copyright James House (c) 2001-2004"));
		libraries.add(new Library("JCommon", "1.0.0", "GNU Lesser Public License", "Copyright (c) 2000-2006 Object Refinery Limited and Contributors"));
		libraries.add(new Library("JFreeChart", "1.0.1", "GNU Lesser Public License", "Copyright (c) 2000-2006 Object Refinery Limited and Contributors"));
		libraries.add(new Library("JCalendar", "1.1.3", "GNU Lesser Public License", "Copyright (c) 1998-2002 Kai Toedter."));
		libraries.add(new Library("JavaMail", "1.4", "Sun Binary Code License Agreement", "Copyright (c) Sun Microsystems, Inc"));
		libraries.add(new Library("JavaBeans(TM) Activation Framework (JAF)", "1.0.2", "Sun Binary Code License Agreement", "Copyright (c) Sun Microsystems, Inc"));
		libraries.add(new Library("L2FProd Common Components", "6.2", "Apache License, Version 2.0", "Copyright (c) 2004 L2FProd.com"));
		libraries.add(new Library("Apache POI", "3.8", "Apache License, Version 2.0", "Copyright (c) 2002-2003, The Apache Software Foundation "));
		libraries.add(new Library("jbcParser", "3.2", "Commercial", "Copyright (c) Suavi Ali Demir"));
		libraries.add(new Library("SwingLabs", "0.8", "GNU Lesser Public License", "Copyright (c) 2005 Sun Microsystems Inc. and Contributors"));
		libraries.add(new Library("XStream", "1.2.1", "BSD", "Copyright (c) 2003-2006 Joe Walnes"));
		libraries.add(new Library("J2PrinterWorks", "4.4", "Commercial", "Copyright (c) 2006 Wildcrest Associates"));
		libraries.add(new Library("EditLive!", "6.7", "Commercial", "Copyright (c) 2006 Lorvoria Corporation"));
		libraries.add(new Library("Jasper Reports", "1.3.4", "GNU Lesser Public License", "Copyright (c) 2000-2007 JasperSoft Corporation"));
		libraries.add(new Library("JTattoo", "1.1.0", "Commercial", "Copyright (c) 2000-2006 MH Software-Entwicklung"));
		libraries.add(new Library("Mirafen", "3.2.2", "Commercial", "Copyright (c) 2003-2008 Mirafen, All rights reserved"));
		libraries.add(new Library("iText", "2.1.7", "GNU Lesser Public License", "Copyright (c) Bruno Lowagie "));

		// The served JCommon takes the libraries in a ProjectInfo
		ProjectInfo project = new ProjectInfo();
		// The raw Vector yields Object, so each element is cast back, and a non-Library element
		// added above would throw ClassCastException here.
		for (Object library : libraries) project.addLibrary((Library) library);

		// The version line is the localized "v" prefix joined directly to the version, so version
		// 2.0 with an unchanged prefix reads v2.0. The long license text is built with blank lines
		// between its three paragraphs.
		AboutFrame af = new AboutFrame(
				application.getLocalName("About"),
				application.getConstantsManager().getAppName(),
				application.getLocalName("v") + application.getConstantsManager().getVersion(),
				application.getLocalName("RAC Software Inc."),
				application.getImage(UIConstants.APP_LOGO_BIG).getImage(),
				application.getLocalName("Copyright (c) 2011-2013 RAC Software Inc"),
				new StringBuilder()
					.append(application.getLocalName("Refer to your individual License agreement with RAC Software Inc."))
					.append("\n\nThis product includes content authoring software: Copyright © 1999-2006 Lorvoria Corporation. All Rights Reserved")
					.append("\n\nCopies of all licenses and source code for open source libraries may be obtained from Sample Vendor Corp. support@vendor.example")
					.toString(),
				contributors, project
		);
		// Only the frame's content pane is kept. It is detached from the frame before being added
		// to the dialog, so the component has a single parent and the frame serves only as a
		// builder.
		Container c = af.getContentPane();
		af.remove(c);
		dlg = new StdDialog(application.getFrame(), application, application.getLocalName("About"), true);
		try {
			dlg.setupWindow();
			// The Cancel button and the default tabbed pane are removed so that the about content
			// takes the tabbed pane's place.
			dlg.getButtonPanel().remove(dlg.getCancelButton());
			dlg.getTopPanel().remove(dlg.getTabbedPane());
			dlg.getTopPanel().add(c);
			// pack lays the dialog out first, and the fixed 600 by 400 size then overrides the
			// packed size. Centering comes last so that it uses that final size.
			dlg.pack();
			dlg.setSize(new Dimension(600, 400));
			dlg.centerDialog();
		} catch (Exception ex) {
		}
	}

	public void show() {
		if (dlg == null) return;
		dlg.setVisible(true);
	}
}
