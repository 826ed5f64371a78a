package com.zalvorio.ClientServer.Utilities;

import com.zalvorio.ClientServer.Data.General.Folder;
import com.zalvorio.ClientServer.Interfaces.FolderProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

/**
 * FolderProvider that accesses the local system roots and files.
 */

public class LocalFolderProvider implements FolderProvider {
	private FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	/**
	 * Get the root folders.
	 * 
	 * @return List of root folders
	 */
	public List<Folder> getRootFolders() {
		ArrayList<Folder> folders = new ArrayList<Folder>();
		// The file system view supplies the display names and icons shown for these roots.
		File[] roots = fileSystemView.getRoots();
		for (File file : roots) {
			try {
				Folder folder = new Folder(file);
				// Each folder carries the system icon and display name, not just the raw path.
				folder.setImage(fileSystemView.getSystemIcon(file));
				folder.setDisplayName(fileSystemView.getSystemDisplayName(file));
				folders.add(folder);
				folder.setRoot(true);
			} catch (Exception ex) {
			}
		}
		return folders;
	}

	/**
	 * Get the list of child folders for the given folder.
	 * 
	 * @param parent folder to get children of
	 * @return List of children folders
	 */
	public List<Folder> getChildFolders(Folder parent) {
		ArrayList<Folder> folders = new ArrayList<Folder>();
		File pf = parent.getFile();
		// A parent folder that no longer exists gives an empty list.
		if (!pf.exists())
			return folders;
		// Hidden files are excluded. Only directories become children, and they are not marked as
		// roots.
		File[] files = fileSystemView.getFiles(pf, true);
		for (File file : files) {
			if (file.isDirectory()) {
				try {
					Folder folder = new Folder(file);
					folder.setImage(fileSystemView.getSystemIcon(file));
					folder.setDisplayName(fileSystemView.getSystemDisplayName(file));
					folders.add(folder);
				} catch (Exception ex) {
				}
			}
		}
		// These are left in the view's order, without sorting.
		return folders;

	}

	/**
	 * Reading siblings is not supported for local system files.
	 * 
	 * @param folder whose siblings are requested
	 * @return always empty list
	 * 
	 * @see com.zalvorio.ClientServer.Interfaces.FolderProvider#getSiblingFolders(com.zalvorio.ClientServer.Data.General.Folder)
	 */
	public List<Folder> getSiblingFolders(Folder folder) {
		return new ArrayList<Folder>();
	}
}
