package com.zalvorio.Client.UIComponents.File;

import com.zalvorio.Client.Application;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Chooses files with the file chooser, starting in the user's current document folder and
 * remembering the folder chosen, and opens files and web addresses in the programs of the
 * desktop.
 */
public class FileManager
{
	/**
	 * Told of the file a user has chosen.
	 */
	public interface FileSelectionListener
	{
		public void pathSelected(File file);
	}

	private Application application;

	public FileManager(Application application)
	{
		this.application=application;
	}

	private JFileChooser createChooser()
	{
		String folder=application.getPreferencesManager().getCurrentDocumentFolder();
		JFileChooser chooser=folder==null ? new JFileChooser() : new JFileChooser(folder);
		chooser.setDialogTitle(application.getLocalName("Choose a file"));
		return chooser;
	}

	private void rememberFolder(File file)
	{
		File folder=file.isDirectory() ? file : file.getParentFile();
		if (folder!=null) application.getPreferencesManager().setCurrentDocumentFolder(folder.getAbsolutePath());
	}

	public File chooseFile(int dialogType) throws Exception
	{
		return chooseFile(dialogType,false);
	}

	/**
	 * Gives the file chosen, or null when the user cancels.
	 *
	 * @param dialogType JFileChooser.OPEN_DIALOG or JFileChooser.SAVE_DIALOG
	 */
	public File chooseFile(int dialogType, boolean directoriesOnly) throws Exception
	{
		JFileChooser chooser=createChooser();
		chooser.setDialogType(dialogType);
		if (directoriesOnly) chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(application.getFrame(),null)!=JFileChooser.APPROVE_OPTION) return null;
		File file=chooser.getSelectedFile();
		rememberFolder(file);
		return file;
	}

	/**
	 * Gives the file chosen to open through the filters, or a file with an empty path when the
	 * user cancels.
	 */
	public File chooseFile(FileFilter... filters) throws Exception
	{
		JFileChooser chooser=createChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		for(FileFilter filter : filters) chooser.addChoosableFileFilter(filter);
		if (filters.length>0) chooser.setFileFilter(filters[0]);
		if (chooser.showOpenDialog(application.getFrame())!=JFileChooser.APPROVE_OPTION) return new File("");
		File file=chooser.getSelectedFile();
		rememberFolder(file);
		return file;
	}

	/**
	 * A file chooser to put in a panel: the file the user approves in it is handed to the
	 * listener.
	 */
	public JFileChooser createFileChooserForPanel(FileFilter[] filters, final FileSelectionListener listener) throws Exception
	{
		final JFileChooser chooser=createChooser();
		for(FileFilter filter : filters) chooser.addChoosableFileFilter(filter);
		if (filters.length>0) chooser.setFileFilter(filters[0]);
		chooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) return;
				File file=chooser.getSelectedFile();
				if (file==null) return;
				rememberFolder(file);
				listener.pathSelected(file);
			}
		});
		return chooser;
	}

	/**
	 * Gives the file to save to, starting from the path given: a name typed without an
	 * extension takes the chosen filter's, a name whose extension no filter accepts gives
	 * null, and cancelling gives a file with an empty path.
	 */
	public File saveAsFile(SelectiveFileFilter[] filters, String path) throws Exception
	{
		JFileChooser chooser=createChooser();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		for(FileFilter filter : filters) chooser.addChoosableFileFilter(filter);
		if (filters.length>0) chooser.setFileFilter(filters[0]);
		if (path!=null && path.trim().length()>0) chooser.setSelectedFile(new File(path));
		if (chooser.showSaveDialog(application.getFrame())!=JFileChooser.APPROVE_OPTION) return new File("");
		File file=chooser.getSelectedFile();
		if (SelectiveFileFilter.getExtension(file)==null && chooser.getFileFilter() instanceof SelectiveFileFilter)
		{
			SelectiveFileFilter filter=(SelectiveFileFilter)chooser.getFileFilter();
			file=new File(file.getPath()+"."+filter.getExtensions()[0]);
		}
		if (!isFileCorrectExtension(file,filters)) return null;
		rememberFolder(file);
		return file;
	}

	/**
	 * Whether one of the filters accepts the file's extension.
	 */
	public static boolean isFileCorrectExtension(File file, SelectiveFileFilter[] filters)
	{
		String extension=SelectiveFileFilter.getExtension(file);
		for(SelectiveFileFilter filter : filters) if (filter.isExtensionAccepted(extension)) return true;
		return false;
	}

	/**
	 * Opens a file, or a web address, in the program the desktop has for it.
	 *
	 * @param reportErrors whether a failure is shown to the user, rather than only logged
	 */
	public void launchFile(String path, boolean reportErrors)
	{
		try
		{
			if (path.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(path).exists())
				Desktop.getDesktop().browse(new URI(path.replace(" ","%20")));
			else
				Desktop.getDesktop().open(new File(path));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			if (reportErrors) application.Msg("The file cannot be opened");
		}
	}

	public void launchFile(File file, boolean reportErrors)
	{
		launchFile(file.getAbsolutePath(),reportErrors);
	}
}
