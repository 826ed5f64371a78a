/*
 * Carries what the capital project setup panel needs: a service tree, a prefix-department tree,
 * and the department, prefix, category and TCA elements whose items fill the combo boxes. Each
 * field starts as a shared placeholder tree or element instead of null.
 */
package com.zalvorio.AddIns.ROW;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class ROWCapitalProjectUISetupParams implements CapitalProjectUISetupParams
{
	/**
	 * A fixed serialization id keeps the serialized form compatible while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 50000L;
	private Tree tree;
	private Tree prefixDeptTree;
	private Element department;
	private Element prefix;
	private Element category;
	private Element tca;
	
	public ROWCapitalProjectUISetupParams()
	{
		// The placeholders let callers such as the setup panel call getRoot or getElementItems
		// without null checks, unless a setter is given null.
		tree = Tree.placeHolderTree;
		prefixDeptTree = Tree.placeHolderTree;
		department = Element.placeHolderElement;
		prefix = Element.placeHolderElement;
		category = Element.placeHolderElement;
		tca = Element.placeHolderElement;
	}

	public Tree getTree() { return tree; }
	public void setTree(Tree value) { tree = value; }
	public Element getDepartment() { return department; }
	public void setDepartment(Element value) { department = value; }
	public Element getPrefix() { return prefix; }
	public void setPrefix(Element value) { prefix = value; }
	public Element getCategory() { return category; }
	public void setCategory(Element value) { category = value; }
	public Element getTca() { return tca; }
	public void setTca(Element value) { tca = value; }
	public Tree getPrefixDeptTree() { return this.prefixDeptTree; }
	public void setPrefixDeptTree(Tree value) { this.prefixDeptTree = value; }
	
}
