/*
 * Wraps a class key for a table cell, together with the candidate elements and add-ins the editor
 * panel offers and a flag saying whether editing is allowed. toString gives the localised label of
 * the key's generate option.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.Vector;

public class ClassKeyGen {

	private ClassKey classKey;
	private Application application;
	private Vector<LocalId> genOptions = new Vector<LocalId>();
	private Vector<Element> elements = new Vector<Element>();
	private Vector<AddIn> addIns = new Vector<AddIn>();
	/**
	 * Editing is allowed unless setEditable(false) is called. The setters below store the given
	 * vectors by reference.
	 */
	private boolean editable = true;

	public ClassKeyGen(Application application, ClassKey classKey) {
		this.application = application;
		this.classKey = classKey;
		genOptions = CommonListsClient.getKeyGenList(application);
	}

	/**
	 * A LocalId is built for the key's generate option, with "Unknown" as its fallback text. If
	 * the key-gen list holds an equal entry, that entry's label is used; otherwise the built id's
	 * own text is used.
	 */
	@Override
	public String toString() {
		LocalId id = new LocalId(application, classKey.getGenerateOption(), "Unknown");
		int i = genOptions.indexOf(id);
		if(i >= 0) {
			return genOptions.elementAt(i).toString();
		} else {
			return id.toString();
		}
	}

	public Vector<Element> getElements() {
		return elements;
	}

	public void setElements(Vector<Element> elements) {
		this.elements = elements;
	}

	public Vector<AddIn> getAddIns()
	{
		return addIns;
	}

	public void setAddIns(Vector<AddIn> addIns)
	{
		this.addIns = addIns;
	}

	public ClassKey getClassKey()
	{
		return classKey;
	}

	public void setClassKey(ClassKey classKey)
	{
		this.classKey = classKey;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}
}
