/*
 * Carries the department tree, the year tree and the request driver and type elements from the
 * server's setup step to the client panel. Every field starts as a placeholder, so the getters
 * return a non-null object until a setter is given null.
 */
package com.zalvorio.AddIns.Demo;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;

/**
 * @see DemoPlanRequestServer
 * @see DemoPlanRequestUI 
 */
public class DemoPlanRequestUISetupParams implements RequestUISetupParams 
	{
	/**
	 * Serialization version for this parameter object.
	 */
	private static final long serialVersionUID = 50000L;

	private Tree tree;
	private Tree yearTree;;
	private Element requestDriver;
	private Element requestType;
	
	/**
	 * Placeholders let an object that has not been filled in be read without null checks.
	 */
	public DemoPlanRequestUISetupParams()
		{
		tree = Tree.placeHolderTree;
		yearTree = Tree.placeHolderTree;
		requestDriver = Element.placeHolderElement;
		requestType = Element.placeHolderElement;
		}
	
	public Tree getTree() {return tree;}
	public void setTree(Tree requestTree) {this.tree = requestTree;}
	
	public Element getRequestDriver() {return requestDriver;}
	public void setRequestDriver(Element requestDriver) {this.requestDriver = requestDriver;}

	public Element getRequestType() {return requestType;}
	public void setRequestType(Element requestType) {this.requestType = requestType;}

	public Tree getYearTree() {return yearTree;}
	public void setYearTree(Tree yearTree) {this.yearTree = yearTree;}
	}
