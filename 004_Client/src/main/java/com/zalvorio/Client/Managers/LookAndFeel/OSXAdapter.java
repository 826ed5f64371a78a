package com.zalvorio.Client.Managers.LookAndFeel;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Method;

/**
 * Hands the application menu's About and Quit items and the files opened from the desktop to
 * methods of the client, called by reflection. Where the desktop has no such action the call does
 * nothing.
 */
public class OSXAdapter {

	private static boolean isSupported(Desktop.Action action) {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
	}

	/**
	 * @param handler	the method, on the target, taking the path of the file opened
	 */
	public static void setFileHandler(final Object target, final Method handler) {
		if (!isSupported(Desktop.Action.APP_OPEN_FILE)) return;
		Desktop.getDesktop().setOpenFileHandler(e -> {
			for (File file : e.getFiles()) {
				invoke(target, handler, file.getPath());
			}
		});
	}

	/**
	 * @param handler	the method, on the target, taking no argument, that shows the about box
	 */
	public static void setAboutHandler(final Object target, final Method handler) {
		if (!isSupported(Desktop.Action.APP_ABOUT)) return;
		Desktop.getDesktop().setAboutHandler(e -> invoke(target, handler));
	}

	/**
	 * @param handler	the method, on the target, taking no argument; it returns true to let the
	 *                  desktop end the application, false if the application ends itself or not at all
	 */
	public static void setQuitHandler(final Object target, final Method handler) {
		if (!isSupported(Desktop.Action.APP_QUIT_HANDLER)) return;
		Desktop.getDesktop().setQuitHandler((e, response) -> {
			if (Boolean.TRUE.equals(invoke(target, handler))) {
				response.performQuit();
			} else {
				response.cancelQuit();
			}
		});
	}

	private static Object invoke(Object target, Method handler, Object... args) {
		try {
			return handler.invoke(target, args);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
