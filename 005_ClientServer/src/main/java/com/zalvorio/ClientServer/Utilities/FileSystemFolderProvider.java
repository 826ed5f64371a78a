package com.zalvorio.ClientServer.Utilities;

import com.zalvorio.ClientServer.Data.General.Folder;
import com.zalvorio.ClientServer.Interfaces.FolderProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * FolderProvider that accesses the system local folders.
 */

public class FileSystemFolderProvider implements FolderProvider {
	/**
	 * When set, plain files are listed as children along with directories.
	 */
	private boolean showFiles = false;

	/**
	 * Construct without file display option.
	 */
	public FileSystemFolderProvider() {
		this(false);
	}

	/**
	 * Construct showing files option.
	 * 
	 * @param showFiles show files by default
	 */
	public FileSystemFolderProvider(boolean showFiles) {
		this.showFiles = showFiles;
	}

	/**
	 * Get the root folders.
	 * 
	 * @return List of root folders
	 */
	public List<Folder> getRootFolders() {
		ArrayList<Folder> folders = new ArrayList<Folder>();
		List<File> files = Arrays.asList(File.listRoots());
		for (File file : files) {
			try {
				Folder folder = new Folder(file);
				folder.setDisplayName(file.getPath());
				folders.add(folder);
				// Roots that Folder rejects are skipped silently.
				folder.setRoot(true);
			} catch (Exception ex) {
			}
		}
		//Organize in ascending order
		Collections.sort(folders);
		return folders;
	}
	
	/**
	 * Get the child folders for the given parent folder.
	 * 
	 * @param parent trying to get folders in
	 * @return folders found
	 */
	public List<Folder> getChildFolders(Folder parent) {
		ArrayList<Folder> folders = new ArrayList<Folder>();
		File file = new File(parent.getPath());
		// A parent that is not a directory yields an empty list.
		if (!file.isDirectory())
			return folders;
		File[] files = file.listFiles();
		// listFiles returns null on an I/O error or when access is denied.
		if (files == null)
			return folders;
		List<File> files2 = Arrays.asList(files);
		for (File file2 : files2) {
			if (showFiles || file2.isDirectory()) {
				try {
					Folder folder = new Folder(file2);
					folders.add(folder);
					folder.setRoot(false);
				} catch (Exception ex) {
				}
			}
		}
		//Organize in ascending order
		Collections.sort(folders);
		return folders;

	}
	
	/**
	 * Get the sibling folders of the given folder by loading its chain of existing parents.
	 * 
	 * @param folder whose siblings are wanted
	 * @return children of the folder's parent, or an empty list on failure
	 */
	public List<Folder> getSiblingFolders(Folder folder) {
		Folder inFolder = folder;
		File file = new File(folder.getPath());
		try {
			File parent = file.getParentFile();
			// Climbs to the nearest ancestor that exists before building the chain.
			while (parent != null && !parent.exists()) 
				parent = parent.getParentFile();

			// Links each folder to a loaded parent, up to the filesystem root, so the whole chain
			// has children.
			while (parent != null) {
				Folder parentFolder = new Folder(parent);
				parentFolder.loadChildren(this);
				folder.setParent(parentFolder);
				folder = parentFolder;
				parent = parent.getParentFile();
			}
			// If the folder has no parent, getParent() is null and the catch returns an empty
			// list.
			return inFolder.getParent().getChildren();
		} catch (Exception ex) {
			return new ArrayList<Folder>();
		}		
	}
}
