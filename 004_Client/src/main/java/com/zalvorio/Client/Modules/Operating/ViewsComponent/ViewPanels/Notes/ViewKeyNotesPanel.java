/*
 * Notes panel for one cell key. It loads the version's key notes and keeps those for this key id
 * and note version. Every edit goes straight into the data model through updateKeyNote, so the
 * save step after OK does nothing, and the dialog title is empty.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.ArrayList;
import java.util.Vector;

public class ViewKeyNotesPanel extends ViewAbstractNotesPanel {
    private CellKey cellKey;
    /**
     * Never set to anything but true, so every edit is forwarded to the data model.
     */
    private boolean updateDataModel = true;

    public ViewKeyNotesPanel(Application application, Module module, Version version, Year year,
	    Vector<Year> years, boolean isNotesVersionSpecific, boolean isNotesYearSpecific,
	    OperatingDataModel dataModel, CellKey cellKey) {
	super(application, module, version, year, years, isNotesVersionSpecific, isNotesYearSpecific,
		dataModel);
	this.cellKey = cellKey;
	// cellKey was null when the superclass constructor loaded notes, which gave an empty list, so
	// notes are reloaded and shown again.
	setNotes(retrieveNotes());
	updateComponentFromModel();
	setComponentStates();
    }

    public ArrayList<VersionYearNote> retrieveNotes() {
	if (cellKey == null)
	    return new ArrayList<VersionYearNote>();

	ArrayList<CellKey> modelNotes = getDataModel().getKeyNotes(getVersion());

	ArrayList<VersionYearNote> clonedNotes = new ArrayList<VersionYearNote>();
	for (CellKey modelNote : modelNotes) {
	    // Both version and key id must match, so notes for other keys in the same version are
	    // dropped.
	    if (modelNote.getVersion().equals(getNoteVersion())
		    && modelNote.getKeyId().equals(cellKey.getKeyId())) {
		VersionYearNote note = new VersionYearNote(modelNote.getVersion(),
			modelNote.getYear(), new String(modelNote.getNote()));
		clonedNotes.add(note);
	    }
	}
	return clonedNotes;
    }

    /**
     * Empty, because edits were already sent to the data model in updateObject.
     */
    public void updateNotes() {
    }

    public String getDialogTitle() {
	return "";
    }

    public void updateObject(int objectId, Object newObject) {
	// The superclass first updates or creates the working note, then its current state is copied
	// to the data model. If a clear found no note, findNote is still null and nothing is sent.
	super.updateObject(objectId, newObject);
	if (!updateDataModel)
	    return;

	VersionYearNote note = findNote();
	if (note == null)
	    return;
	getDataModel().updateKeyNote(cellKey, note);
    }

    public boolean isNoteChanged() {
	for (VersionYearNote note : getNotes()) {
	    if (note.isChanged())
		return true;
	}
	return false;
    }

}
