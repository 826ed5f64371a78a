package com.zalvorio.Client.Utilities.EncryptString;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The window of the encrypt string tool; closing it ends the tool.
 */
public class EncryptStringFrame extends JFrame {

	public EncryptStringFrame() {
		super("Encrypt String");
		getContentPane().setLayout(new BorderLayout());
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

}
