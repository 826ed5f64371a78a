/*
 * Holds one pick of an element, one of its trees and a level of that tree, and reports whether all
 * three parts are set; empty ids and a level number below zero count as unset.
 */
package com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;

public class ElementTreeLevel {

	private Element element;
	private Tree tree;
	private TreeLevel treeLevel;
	
	/**
	 * Empty ids and level -1 mark every part as unset, so a new default instance is never
	 * complete.
	 */
	public ElementTreeLevel(){
		element = new Element("");
		tree = new Tree("");
		treeLevel = new TreeLevel(tree,-1);
	}
	
	public ElementTreeLevel(Element element, Tree tree, TreeLevel treeLevel) {
		this.element = element;
		this.tree = tree;
		this.treeLevel = treeLevel;
	}
	
	public boolean isComplete(){
		if (element == null || element.getElementId().trim().length() == 0) return false;
		if (tree == null || tree.getTreeId().trim().length() == 0) return false;
		if (treeLevel == null || treeLevel.getLevelNo() < 0) return false;
		return true;
	}
	
	public Element getElement() {
		return element;
	}
	public void setElement(Element element) {
		this.element = element;
	}
	public Tree getTree() {
		return tree;
	}
	public void setTree(Tree tree) {
		this.tree = tree;
	}
	public TreeLevel getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(TreeLevel treeLevel) {
		this.treeLevel = treeLevel;
	}

}
