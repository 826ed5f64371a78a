/*
 * Bundles a ClassColumn with the elements, add-ins and trees that the editor panel offers for it,
 * plus an editable flag. The panel reads these lists on each setData and writes back to the column
 * only while editable is true. The setters replace the stored vector reference, and the column
 * type list is loaded when the object is constructed.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.Vector;

public class ClassColumnDetails {
	private ClassColumn classColumn;
	private Application application;
	private Vector<LocalId> colTypes = new Vector<LocalId>();
	private Vector<Element> elements = new Vector<Element>();
	private Vector<AddIn> addIns = new Vector<AddIn>();
	private Vector<Tree> trees = new Vector<Tree>();
	/**
	 * Defaults to true. When false, the panel disables every input and the OK button and ignores
	 * updateData.
	 */
	private boolean editable = true;
	
	public ClassColumnDetails(Application application, ClassColumn classColumn) {
		super();
		this.application = application;
		this.setClassColumn(classColumn);
		setColTypes(CommonListsClient.getColumnTypeList(application));
	}

	public String toString() {
		// This localized label is the text shown wherever the object is rendered as a string.
		return application.getLocalName("Column Details");
	}

	public Vector<Element> getElements() {
		return elements;
	}

	public void setElements(Vector<Element> elements) {
		this.elements = elements;
	}

	public Vector<AddIn> getAddIns() {
		return addIns;
	}

	public void setAddIns(Vector<AddIn> addIns) {
		this.addIns = addIns;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public ClassColumn getClassColumn() {
		return classColumn;
	}

	public void setClassColumn(ClassColumn classColumn) {
		this.classColumn = classColumn;
	}

	public Vector<LocalId> getColTypes() {
		return colTypes;
	}

	public void setColTypes(Vector<LocalId> colTypes) {
		this.colTypes = colTypes;
	}

	public Vector<Tree> getTrees() {
		return trees;
	}

	public void setTrees(Vector<Tree> trees) {
		this.trees = trees;
	}
	
}
