/*
 * Declares folder lookups that return lists of root folders, a folder's children and a folder's
 * siblings.
 */
package com.zalvorio.ClientServer.Interfaces;

import com.zalvorio.ClientServer.Data.General.Folder;

import java.util.List;

public interface FolderProvider 
{
	public List<Folder> getRootFolders();
	public List<Folder> getChildFolders(Folder prntfol);
	public List<Folder> getSiblingFolders(Folder fol);
}
