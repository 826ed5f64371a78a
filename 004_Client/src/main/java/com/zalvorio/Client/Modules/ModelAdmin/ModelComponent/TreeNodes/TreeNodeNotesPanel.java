/*
 * Edits the HTML notes of one TreeNode, one note per version and year, in a panel with version and
 * year combos, previous/next buttons and an HTML editor. The panel is the WiredDataModel of a
 * WiredHTMLEditorComponent: getObject reads the note for the selected pair, and updateObject
 * writes edits back and marks the node dirty with the TreeDiagramParent. validNotes is a sorted
 * list that drives the buttons. Callers switch nodes with setTreeNode, refresh after a tree change
 * with syncTreeNodeNotesPanel, and open the panel in a dialog with showDialog, which restores the
 * notes on cancel.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponent;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredHTMLEditorComponent;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class TreeNodeNotesPanel extends JPanel implements WiredDataModel,
		ActionListener {
	private Application application;

	private Module module;

	private TreeDiagramParent treeDiagramParent;

	private Tree tree;

	/**
	 * Starts as the shared placeholder node so the refresh at the end of setupPanel has a node to
	 * read before setTreeNode is first called.
	 */
	private TreeNode treeNode = TreeNode.placeHolderTreeNode;

	private HTMLEditorComponent htmlEditorComponent;

	private WiredDataModel wiredDataModel;

	private SearchableComboBox versionsComboBox;

	private SearchableComboBox yearsComboBox;

	private WiredHTMLEditorComponent wiredHTMLEditorComponent;

	/**
	 * Holds the caller's request for editing; setComponentStates may still leave the editor
	 * read-only when version security denies writing.
	 */
	private boolean editable = false;

	/**
	 * Sorted navigation list: the node's valid notes plus, via adjustValidNotes, a blank entry for
	 * the current version and year when both are selected.
	 */
	private List<TreeNodeNote> validNotes = new ArrayList<TreeNodeNote>();

	private JButton prevButton;

	private JButton nextButton;

	public TreeNodeNotesPanel(Application application, Module module,
			TreeDiagramParent treeDiagramParent, Tree tree) {
		super(new BorderLayout());
		this.application = application;
		this.module = module;
		this.treeDiagramParent = treeDiagramParent;
		this.tree = tree;
		setupPanel();
	}

	/**
	 * The combos are filled from the tree's note versions and years and preselected before this
	 * panel is added as their listener, so setting the initial selection does not call back into
	 * actionPerformed.
	 */
	private void setupPanel() {
		// create the combo boxes
		versionsComboBox = ComponentFactory.createFixedSizeComboBox(200, 20,
				tree.getVersionsForNotes());
		yearsComboBox = ComponentFactory.createFixedSizeComboBox(75, 20, tree
				.getYearsForNotes());
		versionsComboBox.setToolTipText(application.getLocalName("Version"));
		yearsComboBox.setToolTipText(application.getLocalName("Year"));

		// set to current version
		Version currentVersion = Version.getCurrentVersion(tree
				.getVersionsForNotes());
		if (currentVersion != null) {
			versionsComboBox.setSelectedItem(currentVersion);
		}
		// set app year
		Year currentYear = Year.getCurrentYear(tree.getYearsForNotes());
		if (currentYear != null) {
			yearsComboBox.setSelectedItem(currentYear);
		}

		versionsComboBox.addActionListener(this);
		yearsComboBox.addActionListener(this);

		JPanel selectionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1,
				1));
		selectionsPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		selectionsPanel.add(versionsComboBox);
		selectionsPanel.add(ComponentFactory.createRA(3, 3));
		selectionsPanel.add(yearsComboBox);
		// previous and next buttons

		ImageIcon nextIcon = application.getImage(UIConstants.NAVIGATE_NEXT);
		// The previous icon is the next icon flipped, so the two buttons match.
		ImageIcon prevIcon = application.getImageManager().getFlippedIcon(
				nextIcon, false, true);

		prevButton = ComponentFactory.createFixedSizeButton(null, prevIcon, 20,
				20);
		nextButton = ComponentFactory.createFixedSizeButton(null, nextIcon, 20,
				20);

		selectionsPanel.add(ComponentFactory.createRA(15, 3));
		selectionsPanel.add(prevButton);
		selectionsPanel.add(ComponentFactory.createRA(3, 3));
		selectionsPanel.add(nextButton);

		prevButton.addActionListener(this);
		nextButton.addActionListener(this);

		add(selectionsPanel, BorderLayout.NORTH);

		htmlEditorComponent = HTMLEditorComponentFactory.createDefaultInstance(
				application, module == null ? null : module.getMenuManager());

		// The panel passes itself as the data model, so the wired editor reads and writes through
		// getObject and updateObject.
		wiredHTMLEditorComponent = new WiredHTMLEditorComponent(
				htmlEditorComponent, 600, this);
		add(htmlEditorComponent.getComponent(), BorderLayout.CENTER);
		updateComponentFromModel();
		setComponentStates();
	}

	/**
	 * Called as notes need to .be shown under different TreeNodes
	 * 
	 * @param treeNode
	 */
	public void setTreeNode(TreeNode treeNode, boolean editable) {
		// The order of steps matters. validNotes is reloaded from the node and given the entry for
		// the current selection before the editor and buttons are refreshed. setEditable runs last
		// so that the security check in setComponentStates sees the new editable flag.
		this.treeNode = treeNode;
		validNotes = treeNode.getValidNotes();
		adjustValidNotes(false);
		updateComponentFromModel();
		setComponentStates();
		setEditable(editable); // will do combo boxes and editable
	}

	/**
	 * Called when branch changes to sync combo boxes and buttons
	 * 
	 * @param tree
	 */
	public void syncTreeNodeNotesPanel(Tree tree) {
		this.tree = tree;
		// The combo contents are replaced with the new tree's lists and reselected to the current
		// version and year. adjustValidNotes(true) then drops notes that are no longer valid
		// before the editor is reloaded.
		versionsComboBox.setVector(tree.getVersionsForNotes());
		yearsComboBox.setVector(tree.getYearsForNotes());

		// set to current version
		Version currentVersion = Version.getCurrentVersion(tree
				.getVersionsForNotes());
		if (currentVersion != null) {
			versionsComboBox.setSelectedItem(currentVersion);
		}
		// set app year
		Year currentYear = Year.getCurrentYear(tree.getYearsForNotes());
		if (currentYear != null) {
			yearsComboBox.setSelectedItem(currentYear);
		}

		adjustValidNotes(true);

		updateComponentFromModel();
		setComponentStates();
	}

	/**
	 * set editable when true unless user has not appropriate security
	 * 
	 * @param state
	 */
	private void setEditable(boolean state) {
		// The editor is first set to the requested state; setComponentStates may then turn it
		// read-only when a selection is missing or version security is too low.
		htmlEditorComponent.setEditable(state);
		editable = state;
		setComponentStates();
	}

	public void updateComponentFromModel() {
		wiredHTMLEditorComponent.updateComponentFromModel();
	}

	/**
	 * Returns the version to wire from
	 * 
	 * @return Version
	 */
	public Version getSelectedVersion() {
		// should be one, should run
		if (versionsComboBox.getSelectedIndex() < 0)
			return null;
		return (Version) versionsComboBox.getSelectedItem();
	}

	/**
	 * Returns the year to wire from
	 * 
	 * @return Year
	 */
	public Year getSelectedYear() {
		// should be one, should run
		if (yearsComboBox.getSelectedIndex() < 0)
			return null;
		return (Year) yearsComboBox.getSelectedItem();
	}

	/**
	 * setSelectedVersionItem
	 * 
	 * @param version
	 */
	public void setSelectedVersion(Version version) {
		int i = versionsComboBox.getSelectedIndex();
		versionsComboBox.setSelectedItem(version);
		// An item not in the combo leaves the index at -1; the earlier index is then restored, so
		// an unknown version leaves the previous choice in place.
		if (versionsComboBox.getSelectedIndex() < 0) {
			versionsComboBox.setSelectedIndex(i);
		}
		return;
	}

	/**
	 * setSelectedYearItem
	 * 
	 * @param year
	 */
	public void setSelectedYear(Year year) {
		int i = yearsComboBox.getSelectedIndex();
		yearsComboBox.setSelectedItem(year);
		if (yearsComboBox.getSelectedIndex() < 0) {
			yearsComboBox.setSelectedIndex(i);
		}
		return;
	}

	/**
	 * Sets the state of the component to show or not show years and versions
	 * according to the treeNode params.
	 * 
	 * Sets read only if the version does not allow writing
	 */
	private void setComponentStates() {
		// Each combo is enabled only when the tree's notes vary along that axis; back and foreward
		// also leave a disabled combo unchanged.
		if (tree.isNodeNoteVersionSpecific())
			versionsComboBox.setEnabled(true);
		else
			versionsComboBox.setEnabled(false);

		if (tree.isNodeNoteYearSpecific())
			yearsComboBox.setEnabled(true);
		else
			yearsComboBox.setEnabled(false);

		// Without both selections and a node there is no note to edit, so the combos and editor
		// are locked and the buttons are left as they are.
		if (getSelectedVersion() == null || getSelectedYear() == null
				|| treeNode == null) {
			versionsComboBox.setEnabled(false);
			yearsComboBox.setEnabled(false);
			htmlEditorComponent.setEditable(false);
			return;
		}

		// When the panel is not editable the method stops here, leaving the editor as it is and
		// the button states not recalculated.
		if (!editable)
			return;

		// security check
		Version version = getSelectedVersion();
		// Writing needs a security record whose level for context 3 is above 2; with no record the
		// editor stays read-only.
		if (version.getSecurityAccess() != null
				&& version.getSecurityAccess().getContextSecLevel(3) > 2)
			htmlEditorComponent.setEditable(true);
		else
			htmlEditorComponent.setEditable(false);

		if (validNotes.size() < 2 || treeNode == null) {
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
			return;
		}

		TreeNodeNote n = new TreeNodeNote(treeNode, getSelectedVersion(),
				getSelectedYear(), "");

		// Example: with three valid notes and the current selection at index 1, both buttons are
		// enabled; at index 2 only previous is; if the probe is not found (-1), both are disabled.
		int i = validNotes.indexOf(n);
		prevButton.setEnabled(i > 0);
		nextButton.setEnabled(i >= 0 && i < validNotes.size() - 1);
	}

	/**
	 * Shows the notes of the current TreeNode in a dialog
	 */
	public void showDialog() {
		// Any exception is caught and printed, so callers never see a failure from showing the
		// dialog.
		try {
			application.setCursorWait();

			StringBuilder title = new StringBuilder();
			// The title is the masked node id (for nodes that have one) followed by the node
			// description; it is empty when there is no node.
			if (treeNode != null) {
				if (treeNode.isNodeId())
					title.append(treeNode.getMaskedNodeId()).append(" ");
				title.append(treeNode.getNodeDescription());
			}
			StdDialog dlg = new StdDialog(application.getAppFrame(),
					application, title.toString(), true);

			dlg.setupWindow();

			// The dialog's tabbed pane is replaced by a container holding this panel, sized 650
			// wide and 80% of the frame's height tall.
			dlg.getTopPanel().remove(dlg.getTabbedPane());
			JPanel editorContainer = new JPanel(new BorderLayout());
			Dimension minSize = new Dimension(650, (int) (application
					.getFrame().getSize().getHeight() * .80));
			editorContainer.setMinimumSize(minSize);
			editorContainer.setPreferredSize(minSize);
			editorContainer.add(this, BorderLayout.CENTER);
			dlg.getTopPanel().add(editorContainer);

			Dimension bsize = dlg.getOkButton().getMinimumSize();
			// The OK and Cancel buttons are shrunk to two thirds of the OK button's minimum
			// height, e.g. 30 becomes 20, by fixing min, max and preferred size together.
			bsize.height = bsize.height * 2 / 3;
			dlg.getOkButton().setMinimumSize(bsize);
			dlg.getOkButton().setMaximumSize(bsize);
			dlg.getOkButton().setPreferredSize(bsize);

			dlg.getCancelButton().setMinimumSize(bsize);
			dlg.getCancelButton().setMaximumSize(bsize);
			dlg.getCancelButton().setPreferredSize(bsize);

			dlg.getCancelButton().addActionListener(this);

			dlg.setAllowExpand(true);
			dlg.pack();
			dlg.centerDialog();
			dlg.setFocusComponentOnOpen(htmlEditorComponent.getTextComponent());
			if (treeDiagramParent.getTreeDiagram() != null)
				dlg.setFocusComponentOnClose(treeDiagramParent.getTreeDiagram());

			// The notes are captured before the dialog is shown; on cancel the node's note list is
			// refilled from this capture.
			Vector<TreeNodeNote> beforeText = treeNode.cloneNotes();

			dlg.setVisible(true);
			// just takes the panel away
			dlg.getTopPanel().remove(editorContainer);
			// Any status other than cancel keeps the edits and recomputes the node's notes flag.
			// Cancel restores the captured notes, clears the current note, recomputes the flag and
			// reloads the editor.
			if (dlg.getStatus().getCode() != StdDialog.ST_CANCEL) {
				treeNode.setNotesFlag();
			} else {
				// restore
				treeNode.getTreeNotes().removeAllElements();
				treeNode.getTreeNotes().addAll(beforeText);
				treeNode.setCurrentNote(null);
				treeNode.setNotesFlag();
				updateComponentFromModel();
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		// Prev and next only move the combos. Any other source, a combo change or the dialog's
		// Cancel button, rebuilds the entry for the new selection, reloads the editor and
		// recomputes the states.
		if (e.getSource().equals(prevButton)) {
			back();
			return;
		} else if (e.getSource().equals(nextButton)) {
			foreward();
			return;
		}
		adjustValidNotes(false);
		updateComponentFromModel();
		setComponentStates();
	}

	/**
	 * wired events
	 */
	public void updateObject(int objectId, Object newObject) {
		if (treeNode == null)
			return;
		Version version = getSelectedVersion();
		Year year = getSelectedYear();
		if (year == null || version == null || treeNode == null)
			return;
		// Points the node at the note for the chosen version and year before writing. A null value
		// clears that note's text without marking the node changed or dirty. Any other value is
		// stored as a string and flags the node to the TreeDiagramParent.
		treeNode.setCurrentNote(version, year);
		if (newObject == null) {
			treeNode.getCurrentNote().setNote(null);
			return;
		}
		treeNode.getCurrentNote().setNote(newObject.toString());
		treeNode.setNotesChanged(true);
		treeDiagramParent.setDirty(treeNode);
	}

	/**
	 * Returns the stored text for the selected version and year, or null when a selection or the
	 * node is missing or the node has no note for that pair.
	 */
	public Object getObject(int objectId) {
		Version version = getSelectedVersion();
		Year year = getSelectedYear();
		if (year == null || version == null || treeNode == null)
			return null;
		TreeNodeNote n = treeNode.findNote(version, year);
		if (n == null)
			return null;
		return n.getNote();
	}

	/**
	 * Change notifications from the wired editor are ignored; the node is marked dirty from
	 * updateObject instead.
	 */
	public void registerChange(boolean state) {
		return;
	}

	/**
	 * Adjusts the valid notes to conform to the current tree note years and
	 * versions
	 * 
	 * @param testValidity
	 *            requests that all notes be tested for validity one more time
	 *            (called in case a year was added or removed - not likely but
	 *            possible.)
	 */
	private void adjustValidNotes(boolean testValidity) {
		// make sure all valid
		if (testValidity) {
			// Iterates over a copy so invalid notes can be removed from validNotes without a
			// ConcurrentModificationException.
			for (TreeNodeNote note : new ArrayList<TreeNodeNote>(validNotes)) {
				if (!note.isNoteValid())
					validNotes.remove(note);
			}
		}
		if (getSelectedYear() == null || getSelectedVersion() == null)
			return;
		// A blank probe for the current selection is added and the list re-sorted when not already
		// present, so later position lookups have an entry for the current pair even when it has
		// no note yet.
		TreeNodeNote n = new TreeNodeNote(treeNode, getSelectedVersion(),
				getSelectedYear(), "");

		if (!validNotes.contains(n)) {
			validNotes.add(n);
			Collections.sort(validNotes);
		}
		return;
	}

	private void back() {

		if (validNotes.isEmpty() || treeNode == null)
			return;
		List<TreeNodeNote> notes = new ArrayList<TreeNodeNote>(validNotes);

		TreeNodeNote n = new TreeNodeNote(treeNode, getSelectedVersion(),
				getSelectedYear(), "");
		// The probe gives the current position; at the first entry or when not found there is
		// nothing to go back to. Only enabled combos are moved to the previous entry's version and
		// year.
		int i = notes.indexOf(n);
		if (i <= 0)
			return;
		TreeNodeNote note = validNotes.get(i - 1);
		if (versionsComboBox.isEnabled())
			setSelectedVersion(note.getVersion());
		if (yearsComboBox.isEnabled())
			setSelectedYear(note.getYear());

		return;
	}

	private void foreward() {
		if (validNotes.isEmpty() || treeNode == null)
			return;
		List<TreeNodeNote> notes = new ArrayList<TreeNodeNote>(validNotes);
		TreeNodeNote n = new TreeNodeNote(treeNode, getSelectedVersion(),
				getSelectedYear(), "");
		// A missing position or the last entry means no move; e.g. with four entries and i = 3 the
		// call returns without changing the combos.
		int i = notes.indexOf(n);
		if (i < 0 || i == notes.size() - 1)
			return;
		TreeNodeNote note = validNotes.get(i + 1);
		if (versionsComboBox.isEnabled())
			setSelectedVersion(note.getVersion());
		if (yearsComboBox.isEnabled())
			setSelectedYear(note.getYear());

		return;
	}

}
