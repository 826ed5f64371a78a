/*
 * Registers Mac OS X application handlers through OSXAdapter, each found by reflection: a
 * file-open handler on a supplied object, plus about and quit handlers on this manager itself.
 * Each register call does nothing off Mac OS X, and any lookup or registration failure is printed
 * rather than thrown.
 */
package com.zalvorio.Client.Managers.LookAndFeel;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.AboutBox;

import java.lang.reflect.Method;

public class OSXManager {
	private Application application;

	public OSXManager(Application application) {
		this.application = application;
	}

	public void registerFileHandler(Object application) {
		if (!LookAndFeelUtilities.isMacOSX()) return;
		try {
			Method openFilesMethod = application.getClass().getDeclaredMethod("openReportFile", new Class[]{String.class});
			OSXAdapter.setFileHandler(application, openFilesMethod);
		} catch (Exception e) {
			System.out.println("Error while loading the OSXAdapter:");
			e.printStackTrace();
		}
	}

	public void registerAboutBox() {
		if (!LookAndFeelUtilities.isMacOSX()) return;

		try {
			// The handler is found by its exact name and empty parameter list, so renaming about
			// or quit makes getDeclaredMethod throw and registration fall into the printed error.
			Method aboutMethod = this.getClass().getDeclaredMethod("about", (Class[]) null);
			OSXAdapter.setAboutHandler(this, aboutMethod);
		} catch (Exception e) {
			System.out.println("Error while loading the OSXAdapter:");
			e.printStackTrace();
		}
	}

	public void registerQuit() {
		if (!LookAndFeelUtilities.isMacOSX()) return;

		try {
			Method quitMethod = this.getClass().getDeclaredMethod("quit", (Class[]) null);
			OSXAdapter.setQuitHandler(this, quitMethod);
		} catch (Exception e) {
			System.out.println("Error while loading the OSXAdapter:");
			e.printStackTrace();
		}
	}

	public void about() {
		AboutBox aboutBox = new AboutBox(application);
		aboutBox.show();
	}

	public boolean quit() {
		application.quit();
		return false;
	}
}
