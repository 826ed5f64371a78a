package com.zalvorio.Client;

import javax.swing.SwingUtilities;

/**
 * Starts the client as a stand-alone frame from the command line.
 * The first argument names the documents folder under the user's home directory; the others are
 * switches, one argument each, such as "-service NAME http://HOST:PORT/CONTEXT ENDPOINT -default".
 */
public class FMWWebClient {

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new Application(args, false, null, false, false);
			}
		});
	}

}
