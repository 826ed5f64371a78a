package com.zalvorio.Client.UIComponents.NavigatorTree;

import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * The owner of the objects that a navigator tree diagram files in folders: it decides what may
 * change, creates and deletes the objects, and adds its own actions to the diagram.
 */
public interface NavigatorTreeParent
{
	public boolean canChangeNavigatorTree();

	/**
	 * Asked before the folders are changed; false leaves them as they are.
	 */
	public boolean askPermissionToModifyNavigator();

	public ImageIcon getNavigatorObjectIcon();

	public String getNameForObject();

	public boolean canAddNavigatorObjects();

	public boolean canAddNavigatorObject(String objectId);

	/**
	 * Creates the object with the id given in the folder given, or gives null.
	 */
	public NavigatorObject addNavigatorObject(String objectId, int nodeId);

	public NavigatorObject getPlaceholderNavigatorObject();

	public boolean canDeleteNavigatorObject(NavigatorObject navigatorObject);

	public boolean deleteNavigatorObject(NavigatorObject navigatorObject);

	/**
	 * Turned off while the diagram tells of its own selection, so the parent does not select the
	 * same object back in the diagram.
	 */
	public void setNotifyNavigatorTree(boolean state);

	public void buildAdditionalActions(JPopupMenu popup, JToolBar toolbar);

	public void setAdditionalActionStates(NavigatorTreeNode node);
}
