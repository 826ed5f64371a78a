package com.zalvorio.AddIns.Norfolk;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

/**
 * Parameters the UI gathers for generating one capital project item;
 * NorfolkCapitalProjectServer.getProjectElementItem reads every field and returns null for any
 * other CapitalProjectGenParams type.
 */
public class NorfolkCapitalProjectGenParams implements CapitalProjectGenParams {  
	private static final long serialVersionUID = 50000L; 
    /**
     * Fields start as placeholders rather than null, so the server's equals checks against
     * TreeNode.placeHolderTreeNode can tell an unset tree choice from a real one.
     */
    private Element projectElement = Element.placeHolderElement;
    private String projectName = "";
    private TreeNodeContainer function = 
    	new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    private TreeNodeContainer location = 
    	new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    private TreeNodeContainer manager = 
    	new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    private ElementItem status = ElementItem.getPlaceHolder();
    private ElementItem tcaRelated = ElementItem.getPlaceHolder();
    /**
     * Only ever set to true by the UI, and nothing in these files reads it back.
     */
    private boolean initialized = false;
	/**
	 * @return Returns the projectName
	 */
	public String getProjectName() {
		return projectName;
	}
	/**
	 * @param projectName The projectName to set.
	 */
	public void setProjectName(String projectName) {
		// The UI passes the description already trimmed; the server uses it as the new item's
		// description as is.
		this.projectName = projectName;
	}
	/**
	 * @return Returns the initialized
	 */
	public boolean isInitialized() {
		return initialized;
	}
	/**
	 * @param initialized The initialized to set.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	/**
	 * @return Returns the projectElement
	 */
	public Element getProjectElement() {
		return projectElement;
	}
	/**
	 * @param projectElement The projectElement to set.
	 */
	public void setProjectElement(Element projectElement) {
		this.projectElement = projectElement;
	}
	/**
	 * @return Returns the function
	 */
	public TreeNodeContainer getFunction() {
		return function;
	}
	/**
	 * @param function The function to set.
	 */
	public void setFunction(TreeNodeContainer function) {
		// The server requires this node to sit on the tree's last level and to have a parent and
		// grandparent, else it generates nothing.
		this.function = function;
	}
	/**
	 * @return Returns the location
	 */
	public TreeNodeContainer getLocation() {
		return location;
	}
	/**
	 * @param location The location to set.
	 */
	public void setLocation(TreeNodeContainer location) {
		this.location = location;
	}
	/**
	 * @return Returns the manager
	 */
	public TreeNodeContainer getManager() {
		return manager;
	}
	/**
	 * @param manager The manager to set.
	 */
	public void setManager(TreeNodeContainer manager) {
		// The node id of this selection is matched against role ids when the server grants role
		// security.
		this.manager = manager;
	}
	/**
	 * @return Returns the status
	 */
	public ElementItem getStatus() {
		return status;
	}
	/**
	 * @param status The status to set.
	 */
	public void setStatus(ElementItem status) {
		this.status = status;
	}
	/**
	 * @return Returns the tcaRelated
	 */
	public ElementItem getTcaRelated() {
		return tcaRelated;
	}
	/**
	 * @param tcaRelated The tcaRelated to set.
	 */
	public void setTcaRelated(ElementItem tcaRelated) {
		// Added as-is to the new item's element item relationships, so a placeholder here is added
		// too.
		this.tcaRelated = tcaRelated;
	}
}
