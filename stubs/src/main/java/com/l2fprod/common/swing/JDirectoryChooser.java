package com.l2fprod.common.swing;

import javax.swing.JFileChooser;

/**
 * Stand-in for the l2fprod directory chooser, which is not served: a file chooser that chooses
 * directories only.
 */
public class JDirectoryChooser extends JFileChooser
{
	public JDirectoryChooser()
	{
		setFileSelectionMode(DIRECTORIES_ONLY);
	}

	public JDirectoryChooser(String currentDirectoryPath)
	{
		super(currentDirectoryPath);
		setFileSelectionMode(DIRECTORIES_ONLY);
	}
}
