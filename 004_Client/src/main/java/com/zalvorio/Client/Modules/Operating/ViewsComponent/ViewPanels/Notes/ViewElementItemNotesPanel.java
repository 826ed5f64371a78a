/*
 * Notes panel for one element item. It loads that item's notes from the operating data model,
 * keeps those matching the note version, and on save writes each changed note back. The item's
 * security access decides whether the panel is editable.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.ArrayList;
import java.util.Vector;

public class ViewElementItemNotesPanel extends ViewAbstractNotesPanel {
    private ElementItem elementItem;

    public ViewElementItemNotesPanel(Application application, Module module, Version version,
	    Year year, Vector<Year> years, boolean isNotesVersionSpecific,
	    boolean isNotesYearSpecific, OperatingDataModel dataModel, ElementItem elementItem) {
	super(application, module, version, year, years, isNotesVersionSpecific, isNotesYearSpecific,
		dataModel);
	this.elementItem = elementItem;
	// The superclass constructor loaded notes while elementItem was still null, which gave an
	// empty list. Notes are therefore reloaded and shown again now.
	setNotes(retrieveNotes());
	updateComponentFromModel();
	setComponentStates();

	// Without security access the panel is read-only. Otherwise the returned level must exceed 2
	// for the panel to be editable.
	if (elementItem.getSecurityAccess() != null
		&& elementItem.getSecurityAccess().getContextSecLevel(5) > 2) {
	    setEditable(true);
	} else {
	    setEditable(false);
	}
    }

    public ArrayList<VersionYearNote> retrieveNotes() {
	if (elementItem == null)
	    return new ArrayList<VersionYearNote>();

	ArrayList<ElementItemNote> modelNotes = getDataModel().getElementItemNotes(getVersion(),
		elementItem);

	// Each model note is copied into a new note with a new string, so editing in the panel leaves
	// the model's objects alone until updateNotes.
	ArrayList<VersionYearNote> clonedNotes = new ArrayList<VersionYearNote>();
	for (ElementItemNote modelNote : modelNotes) {
	    // Only the current note version is kept, but every year is kept, so switching the year
	    // combo still finds its note.
	    if (!modelNote.getVersion().equals(getNoteVersion())) {
		continue;
	    }
	    VersionYearNote note = new VersionYearNote(modelNote.getVersion(), modelNote.getYear(),
		    new String(modelNote.getNote()));
	    clonedNotes.add(note);
	}
	return clonedNotes;
    }

    public void updateNotes() {
	// Unchanged notes are skipped, and saveNotes runs after each changed note's update rather than
	// once at the end.
	for (VersionYearNote note : getNotes()) {
	    if (!note.isChanged())
		continue;
	    getDataModel().updateElementItemNote(getVersion(), elementItem, note);
	    getDataModel().saveNotes();
	}
    }

    public String getDialogTitle() {
	return elementItem.getMaskedElementItem() + " " + elementItem.getDescription();
    }

    /**
     * True when any working copy carries a changed flag, including notes created or cleared in
     * this panel.
     */
    public boolean isNoteChanged() {
	for (VersionYearNote note : getNotes()) {
	    if (note.isChanged())
		return true;
	}
	return false;
    }

}
