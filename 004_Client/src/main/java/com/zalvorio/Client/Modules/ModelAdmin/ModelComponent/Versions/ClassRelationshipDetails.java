/*
 * Holds the version set, version and class outline that the class-year controls dialog edits, plus
 * an editable flag. ClassRelationshipsTableModel builds a fresh one each time a controls cell is
 * read and sets editable from whether the current version can be edited.
 * ClassYearControlsCellEditorPanel reads the flag to enable its lists and to decide whether
 * updateData writes anything back.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;

/**
 * This is the primary "data" from the editor dialog
 * 
 */
public class ClassRelationshipDetails {

	private boolean editable = false;
	private Version version;
	private ClassOutline classOutline;
	private VersionSet versionSet;
	private Application application;

	/**
	 * Creates the details for a class within a version of a version set
	 */
	public ClassRelationshipDetails(Application application, VersionSet versionSet,Version version, ClassOutline classOutline) {
		this.application = application;
		setVersion(version);
		setClassOutline(classOutline);
		setVersionSet(versionSet);
	}

	/**
	 * Returns the same localized label whatever the fields hold, so every instance shows identical
	 * text.
	 */
	public String toString() {
		return application.getLocalName("Version-Class-Year Controls");
	}

	
	public boolean isEditable() {
		return this.editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public ClassOutline getClassOutline() {
		return classOutline;
	}

	public void setClassOutline(ClassOutline classOutline) {
		this.classOutline = classOutline;
	}

	public VersionSet getVersionSet() {
		return versionSet;
	}

	public void setVersionSet(VersionSet versionSet) {
		this.versionSet = versionSet;
	}
}
