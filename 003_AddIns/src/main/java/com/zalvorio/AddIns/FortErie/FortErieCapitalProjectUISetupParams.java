package com.zalvorio.AddIns.FortErie;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.ArrayList;
import java.util.List;

/**
 * Data sent from the server to build the project setup dialog.
 */
public class FortErieCapitalProjectUISetupParams implements CapitalProjectUISetupParams {

	/**
	 * The lists start empty rather than null, so the UI's size checks work before the server fills
	 * them.
	 */
	private List<Year> years = new ArrayList<Year>();
	private List<ElementItem> departments = new ArrayList<ElementItem>();
	/**
	 * Starts as the placeholder tree; the server replaces it with the loaded capital tree.
	 */
	private Tree capitalTree = Tree.placeHolderTree;
	
	/**
	 * @return the years
	 */
	public List<Year> getYears() {
		return years;
	}

	/**
	 * @param years the years to set
	 */
	public void setYears(List<Year> years) {
		this.years = years;
	}

	/**
	 * @return the departments
	 */
	public List<ElementItem> getDepartments() {
		return departments;
	}

	/**
	 * @param departments the departments to set
	 */
	public void setDepartments(List<ElementItem> departments) {
		this.departments = departments;
	}

	/**
	 * @return the capitalTree
	 */
	public Tree getCapitalTree() {
		return capitalTree;
	}

	/**
	 * @param capitalTree the capitalTree to set
	 */
	public void setCapitalTree(Tree capitalTree) {
		this.capitalTree = capitalTree;
	}

}
