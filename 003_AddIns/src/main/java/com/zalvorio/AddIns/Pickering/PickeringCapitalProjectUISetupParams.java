/*
 * Holds the lists that the Pickering setup panel is built from: the years, the departments and the
 * cost centres. Each field starts as an empty collection, so the getters return a non-null value
 * until a setter is given null. The setters keep the passed reference, and the getters return it
 * directly.
 */
package com.zalvorio.AddIns.Pickering;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressWarnings("serial")
public class PickeringCapitalProjectUISetupParams implements CapitalProjectUISetupParams
{
	private List<Year>			years		= new ArrayList<Year>();
	private List<ElementItem>	departments	= new ArrayList<ElementItem>();
	/**
	 * Kept as a Vector because the setup panel hands it straight to the cost center combo box.
	 */
	private Vector<TreeNode>	costCentres	= new Vector<TreeNode>();

	public List<Year> getYears()
	{ return(years); }

	public void setYears(List<Year> years)
	{ this.years = years; }

	public List<ElementItem> getDepartments()
	{ return(departments); }

	public void setDepartments(List<ElementItem> departments)
	{ this.departments = departments; }

	public Vector<TreeNode> getCostCentres()
	{ return(costCentres); }

	public void setCostCentres(Vector<TreeNode> costCentres)
	{ this.costCentres = costCentres; }

}
