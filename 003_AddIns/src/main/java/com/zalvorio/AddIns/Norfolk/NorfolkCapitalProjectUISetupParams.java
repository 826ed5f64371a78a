package com.zalvorio.AddIns.Norfolk;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

/**
 * Setup data the server fills for the client's project dialog: the three trees and two elements
 * whose items feed the combo boxes.
 */
public class NorfolkCapitalProjectUISetupParams implements CapitalProjectUISetupParams {  
	/**
	 * Not final, so this field is not used as the class's serialization version id.
	 */
	private static long serialVersionUID = 50000L; 
    /**
     * Placeholder defaults keep getters from returning null when the server cannot set a value.
     */
    private Tree functionTree = Tree.placeHolderTree;
    private Tree locationTree = Tree.placeHolderTree;
    private Tree managerTree = Tree.placeHolderTree;
    private Element projectStatus = Element.placeHolderElement;
    private Element tcaRelated = Element.placeHolderElement;
	/**
	 * @return Returns the functionTree
	 */
	public Tree getFunctionTree() {
		return functionTree;
	}
	/**
	 * @param functionTree The functionTree to set.
	 */
	public void setFunctionTree(Tree functionTree) {
		this.functionTree = functionTree;
	}
	/**
	 * @return Returns the locationTree
	 */
	public Tree getLocationTree() {
		return locationTree;
	}
	/**
	 * @param locationTree The locationTree to set.
	 */
	public void setLocationTree(Tree locationTree) {
		this.locationTree = locationTree;
	}
	/**
	 * @return Returns the managerTree
	 */
	public Tree getManagerTree() {
		return managerTree;
	}
	/**
	 * @param managerTree The managerTree to set.
	 */
	public void setManagerTree(Tree managerTree) {
		this.managerTree = managerTree;
	}
	/**
	 * @return Returns the projectStatus
	 */
	public Element getProjectStatus() {
		// The UI lists this element's items in the status combo box after a "<Select>" entry.
		return projectStatus;
	}
	/**
	 * @param projectStatus The projectStatus to set.
	 */
	public void setProjectStatus(Element projectStatus) {
		this.projectStatus = projectStatus;
	}
	/**
	 * @return Returns the tcaRelated
	 */
	public Element getTcaRelated() {
		// Its items fill the TCA combo box the same way as project status.
		return tcaRelated;
	}
	/**
	 * @param tcaRelated The tcaRelated to set.
	 */
	public void setTcaRelated(Element tcaRelated) {
		this.tcaRelated = tcaRelated;
	}
}
