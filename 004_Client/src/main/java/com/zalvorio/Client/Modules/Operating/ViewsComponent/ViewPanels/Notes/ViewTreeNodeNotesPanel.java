/*
 * Notes panel for one tree node, editable according to its tree's security access. Notes are
 * loaded for the panel's version and filtered only by note version. On save, each changed note is
 * written back through updateTreeNodeNote.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.ArrayList;
import java.util.Vector;

public class ViewTreeNodeNotesPanel extends ViewAbstractNotesPanel {
    private TreeNode treeNode;

    public ViewTreeNodeNotesPanel(Application application, Module module, Version version,
	    Year year, Vector<Year> years, boolean isNotesVersionSpecific,
	    boolean isNotesYearSpecific, OperatingDataModel dataModel, TreeNode treeNode) {
	super(application, module, version, year, years, isNotesVersionSpecific, isNotesYearSpecific,
		dataModel);
	// Unlike the other panels, notes are not reloaded here. retrieveNotes does not read treeNode,
	// so the list loaded by the superclass constructor already applies.
	this.treeNode = treeNode;
	Tree tree = treeNode.getTree();
	// Editing is allowed only when the tree has security access and the returned level exceeds 2.
	// setEditable then rechecks the year-based state.
	if (tree.getSecurityAccess() != null
		&& tree.getSecurityAccess().getContextSecLevel(5) > 2) {
	    setEditable(true);
	} else {
	    setEditable(false);
	}
    }

    public ArrayList<VersionYearNote> retrieveNotes() {
	ArrayList<TreeNodeNote> modelNotes = getDataModel().getTreeNodeNotes(getVersion());

	ArrayList<VersionYearNote> clonedNotes = new ArrayList<VersionYearNote>();
	for (TreeNodeNote modelNote : modelNotes) {
	    // Notes of other versions are skipped, and every year is kept so that year switches find
	    // their note.
	    if (!modelNote.getVersion().equals(getNoteVersion()))
		continue;
	    // The text is copied into a new note, so panel edits leave the model's objects untouched
	    // until updateNotes.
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
	    getDataModel().updateTreeNodeNote(getVersion(), treeNode, note);
	    getDataModel().saveNotes();
	}
    }

    public String getDialogTitle() {
	return treeNode.toString();
    }

    /**
     * True once any working copy was edited, created or cleared in this panel.
     */
    public boolean isNoteChanged() {
	for (VersionYearNote note : getNotes()) {
	    if (note.isChanged())
		return true;
	}
	return false;
    }

}
