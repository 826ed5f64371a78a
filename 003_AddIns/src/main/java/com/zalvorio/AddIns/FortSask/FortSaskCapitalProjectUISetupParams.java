package com.zalvorio.AddIns.FortSask;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

/** 
 * Contains base elements for the project setup dialog: 
 * tree - project tree (groups), 
 * function - Function user select
 * year - project year user select 
 */
public class FortSaskCapitalProjectUISetupParams implements CapitalProjectUISetupParams
{
	/**
	 * Keeps the same serialization id as the generation params.
	 */
	private static final long serialVersionUID = 50000L;
	
	/** Project Tree*/
	private Tree tree;

	/** Function */
    private Element function;

    /** Year element */
    private Element year;

    /** Default constructor. */
    public
    FortSaskCapitalProjectUISetupParams() {
        // Placeholders avoid nulls; the server replaces all three before the object reaches the
        // UI.
        this.tree = Tree.placeHolderTree;
        this.function = Element.placeHolderElement;
        this.year = Element.placeHolderElement;    
    }

    /**
     * Getter for the project tree.
     * @return the tree
     */
    public Tree
    getTree() {
        return this.tree;
    }

    /**
     * Setter for the project tree.
     * @param tree the tree to set
     */
    public void
    setTree(Tree tree) {
        this.tree = tree;
    }

	
	/**
	 * The Function element, with its items loaded by the server; the UI reads the first item as
	 * its default.
	 */
	public Element getFunction()
	{
		return this.function;
	}

	
	public void setFunction(Element function)
	{
		this.function = function;
	}

	
	public Element getYear()
	{
		return this.year;
	}

	
	public void setYear(Element year)
	{
		this.year = year;
	}

    

    
}
