/*
 * Shows one rich-text note for a version and year in a dialog, and lets subclasses decide where
 * notes are loaded from and saved to. The constructor builds a header with a version label and a
 * year combo box above an HTML editor, loads notes into an in-memory list, and puts the current
 * note into the editor. The editor is wired to the panel itself, so getObject and updateObject
 * read and write the list entry keyed by getNoteVersion and getNoteYear. That entry is created on
 * first edit and flagged as changed. showDialog hosts the panel and calls the subclass's
 * updateNotes only when the dialog ends with OK.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponent;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponentFactory;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredHTMLEditorComponent;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Subclasses implement retrieveNotes, updateNotes, getDialogTitle and isNoteChanged. retrieveNotes
 * is first called from this constructor, before any subclass field is assigned.
 */
public abstract class ViewAbstractNotesPanel extends JPanel implements WiredDataModel,
	ActionListener {
    private Application application;
    private Module module;
    private HTMLEditorComponent htmlEditorComponent;
    private WiredDataModel wiredDataModel;
    private JLabel versionsLabel;
    private JComboBox yearsComboBox;
    private WiredHTMLEditorComponent wiredHTMLEditorComponent;
    /**
     * Starts false, so the editor stays read-only until setEditable(true) is called.
     */
    private boolean editable = false;
    private Version version;
    private Year year;
    private Vector<Year> years;
    private boolean isNotesVersionSpecific;
    private boolean isNotesYearSpecific;
    private OperatingDataModel dataModel;
    /**
     * Working copies that are edited in place. setNotes replaces the whole list, and updateObject
     * appends new entries to it.
     */
    private ArrayList<VersionYearNote> notes = new ArrayList<VersionYearNote>();

    public ViewAbstractNotesPanel(Application application, Module module, Version version,
	    Year year, Vector<Year> years, boolean isNotesVersionSpecific,
	    boolean isNotesYearSpecific, OperatingDataModel dataModel) {
	super(new BorderLayout());
	this.application = application;
	this.module = module;
	this.version = version;
	this.year = year;
	this.years = years;
	this.isNotesVersionSpecific = isNotesVersionSpecific;
	this.isNotesYearSpecific = isNotesYearSpecific;
	this.dataModel = dataModel;

	// Order matters: the combo box and editor must exist before notes are loaded and shown, and
	// editability depends on the selected year. Subclass fields are still unset at this point, so
	// subclasses that need them call retrieveNotes again after assigning them.
	setupPanel();
	setNotes(retrieveNotes());
	updateComponentFromModel();
	setComponentStates();
    }

    public ArrayList<VersionYearNote> getNotes() {
	return notes;
    }

    private void setupPanel() {
	String versionDesc = getVersion().getVersionId();
	// When notes are shared across versions, the label shows a localized all-versions text instead
	// of the version id.
	if (!isNotesVersionSpecific()) {
	    versionDesc = getApplication().getLocalName("<All Versions>");
	}
	versionsLabel = ComponentFactory.createFixedSizeLabel(versionDesc, 250, 20, JLabel.LEFT, false);
	versionsLabel.setToolTipText(getApplication().getLocalName("Version"));

	if (isNotesYearSpecific()) {
	    yearsComboBox = ComponentFactory.createFixedSizeComboBox(75, 20, getYears());
	    yearsComboBox.setSelectedItem(getYear());
	} else {
	    Vector<Year> allYears = new Vector<Year>();
	    allYears.addElement(Year.createGeneralYear());
	    yearsComboBox = ComponentFactory.createFixedSizeComboBox(75, 20, allYears);
	    yearsComboBox.setEnabled(false);
	}
	Year currentYear = getYear();
	// A listener is attached only when a starting year exists. Without one, changing the selection
	// never reloads the editor.
	if (currentYear != null)
	    yearsComboBox.addActionListener(this);
	yearsComboBox.setToolTipText(getApplication().getLocalName("Year"));

	JPanel selectionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
	selectionsPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
	selectionsPanel.add(versionsLabel);
	selectionsPanel.add(ComponentFactory.createRA(3, 3));
	selectionsPanel.add(yearsComboBox);
	add(selectionsPanel, BorderLayout.NORTH);

	htmlEditorComponent = HTMLEditorComponentFactory.createDefaultInstance(getApplication(),
		getModule().getMenuManager());
	// The panel passes itself as the wired data model, so getObject and updateObject below serve
	// as the editor's data source.
	wiredHTMLEditorComponent = new WiredHTMLEditorComponent(getHtmlEditorComponent(), 600, this);

	add(getHtmlEditorComponent().getComponent(), BorderLayout.CENTER);
    }

    public void setEditable(boolean state) {
	getHtmlEditorComponent().setEditable(state);
	// The flag is stored first, and then setComponentStates may turn the editor back to read-only
	// depending on the selected year.
	editable = state;
	setComponentStates();
    }

    public void updateComponentFromModel() {
	wiredHTMLEditorComponent.updateComponentFromModel();
    }

    public Year getSelectedYear() {
	// A negative index means nothing is selected, so the method falls back to the year the panel
	// was opened with.
	if (yearsComboBox.getSelectedIndex() < 0)
	    return getYear();
	else
	    return (Year) yearsComboBox.getSelectedItem();
    }

    /**
     * A null selected year disables both the combo and the editor, whatever the editable flag
     * says. For example, a year-specific, editable panel opened for year A with year B selected
     * becomes read-only, and selecting A again makes it editable.
     */
    public void setComponentStates() {
	if (getSelectedYear() == null) {
	    yearsComboBox.setEnabled(false);
	    getHtmlEditorComponent().setEditable(false);
	} else {
	    if (!isEditable()) {
		getHtmlEditorComponent().setEditable(false);
	    } else {
		if (isNotesYearSpecific() && !year.equals(getSelectedYear())) {
		    getHtmlEditorComponent().setEditable(false);
		} else {
		    getHtmlEditorComponent().setEditable(true);
		}
	    }
	}
    }

    public void showDialog() {
	try {
	    // The closing handler offers to save only when the dialog has no outcome yet and a note
	    // has changed. Answering yes calls canClose before the normal close runs.
	    StdDialog dlg = new StdDialog(getApplication().getAppFrame(), getApplication(),
		    getDialogTitle(), true) {

		public void windowClosing(WindowEvent e) {
		    if (getStatus().getCode() == ST_UNDETERMINED && ViewAbstractNotesPanel.this.isNoteChanged()) {
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
				getApplication().getLocalName("Save changes?"),
				getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.YES_OPTION) {
			    canClose();
			}
		    }
		    super.windowClosing(e);
		}
	    };
	    dlg.setUndecorated(false);
	    dlg.setDraggable(true);
	    dlg.setupWindow();
	    // The dialog's tabbed pane is removed so the editor container takes its place in the top
	    // panel.
	    dlg.getTopPanel().remove(dlg.getTabbedPane());

	    JPanel editorContainer = new JPanel(new BorderLayout());
	    // Width is fixed at 650 and height is 80% of the main frame; for example, a 1000-pixel
	    // frame gives 800.
	    Dimension minSize = new Dimension(650, (int) (getApplication().getFrame().getSize()
		    .getHeight() * 0.80));
	    editorContainer.setMinimumSize(minSize);
	    editorContainer.setPreferredSize(minSize);
	    editorContainer.add(this, BorderLayout.CENTER);
	    dlg.getTopPanel().add(editorContainer);

	    Dimension bsize = dlg.getOkButton().getMinimumSize();
	    // Both buttons shrink to two thirds of the OK button's minimum height using integer
	    // division; for example, 31 becomes 20.
	    bsize.height = bsize.height * 2 / 3;
	    dlg.getOkButton().setMinimumSize(bsize);
	    dlg.getOkButton().setMaximumSize(bsize);
	    dlg.getOkButton().setPreferredSize(bsize);
	    dlg.getCancelButton().setMinimumSize(bsize);
	    dlg.getCancelButton().setMaximumSize(bsize);
	    dlg.getCancelButton().setPreferredSize(bsize);
	    // Cancel also goes through actionPerformed, which refills the editor from the note list.
	    dlg.getCancelButton().addActionListener(this);

	    dlg.setAllowExpand(true);
	    dlg.pack();
	    dlg.centerDialog();
	    dlg.setFocusComponentOnOpen(getHtmlEditorComponent().getTextComponent());
	    dlg.setVisible(true);

	    // Now save the updated notes
	    dlg.getTopPanel().remove(editorContainer);
	    // Any status other than OK skips saving and leaves the edits only in the in-memory list.
	    if (dlg.getStatus().getCode() != StdDialog.ST_OK)
		return;

	    // The wait cursor is restored in the finally block even when saving throws.
	    application.setCursorWait(dlg.getOkButton());
	    try {
		updateNotes();
	    } catch (RuntimeException saveEx) {
		JOptionPane.showMessageDialog(getApplication().getFrame(),
			getApplication().getLocalName("The notes could not be saved."),
			getApplication().getLocalName("Error"), JOptionPane.ERROR_MESSAGE);
		// The rethrown failure reaches the outer catch, which only prints the stack trace, so it
		// does not leave showDialog as an Exception.
		throw saveEx;
	    } finally {
		application.setCursorDefault(dlg.getOkButton());
	    }

	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Fired by year selection changes and by the cancel button. The editor is refilled for the
     * current note key and its editability is checked again.
     */
    public void actionPerformed(ActionEvent e) {
	updateComponentFromModel();
	setComponentStates();
    }

    /**
     * Returns the first note matching getNoteVersion and getNoteYear, or null when none exists
     * yet. The key follows the current year selection.
     */
    protected VersionYearNote findNote() {
	for (VersionYearNote note : getNotes()) {
	    if (note.getVersion().equals(getNoteVersion()) && note.getYear().equals(getNoteYear()))
		return note;
	}
	return null;
    }

    /**
     * objectId is ignored; the value is the current note's text, or null when no note exists.
     */
    public Object getObject(int objectId) {
	VersionYearNote note = findNote();
	if (note == null)
	    return null;
	else
	    return note.getNote();
    }

    /**
     * Clearing the editor blanks an existing note rather than removing it, and does nothing when
     * no note exists. Content with no existing note creates one and appends it. Both paths set the
     * changed flag that isNoteChanged and updateNotes rely on.
     */
    public void updateObject(int objectId, Object newObject) {
	VersionYearNote note = findNote();
	if (newObject == null) {
	    if (note == null)
		return;
	    note.setNote("");
	    note.setChanged(true);
	} else {
	    if (note == null) {
		note = createNote(getNoteVersion(), getNoteYear());
		getNotes().add(note);
	    }
	    note.setNote(newObject.toString());
	    note.setChanged(true);
	}
    }

    /**
     * Change notifications are ignored; each note's changed flag tracks edits instead.
     */
    public void registerChange(boolean state) {
	return;
    }

    public Application getApplication() {
	return application;
    }

    public Module getModule() {
	return module;
    }

    public HTMLEditorComponent getHtmlEditorComponent() {
	return htmlEditorComponent;
    }

    public WiredDataModel getWiredDataModel() {
	return wiredDataModel;
    }

    public Version getVersion() {
	return version;
    }

    public Year getYear() {
	return year;
    }

    public Vector<Year> getYears() {
	return years;
    }

    public boolean isNotesVersionSpecific() {
	return isNotesVersionSpecific;
    }

    public boolean isNotesYearSpecific() {
	return isNotesYearSpecific;
    }

    public OperatingDataModel getDataModel() {
	return dataModel;
    }

    public void setNotes(ArrayList<VersionYearNote> notes) {
	this.notes = notes;
    }

    public VersionYearNote createNote(Version selVersion, Year selYear) {
	return new VersionYearNote(selVersion, selYear, "");
    }

    public boolean isEditable() {
	return editable;
    }

    /**
     * For notes not tied to a version, the key is a general version created for the session user,
     * so lookups compare against that rather than the panel's version.
     */
    public Version getNoteVersion() {
	Version selVersion = getVersion();
	if (!isNotesVersionSpecific()) {
	    selVersion = Version.createGeneralVersion(getApplication().getSessionManager().getUser());
	}
	return selVersion;
    }

    /**
     * For notes not tied to a year, the key is the general year, whatever the combo shows.
     */
    public Year getNoteYear() {
	Year selYear = getSelectedYear();
	if (!isNotesYearSpecific()) {
	    selYear = Year.createGeneralYear();
	}
	return selYear;
    }

    /*
     * Below lies the abstract methods that needs to be implemented in
     * concrete/sub classes
     */
    public abstract ArrayList<VersionYearNote> retrieveNotes();

    /**
     * Called from showDialog only after OK. A RuntimeException thrown here makes showDialog show
     * the save-error message.
     */
    public abstract void updateNotes();

    public abstract String getDialogTitle();

    /**
     * Checked when the dialog window is closing, to decide whether to offer saving.
     */
    public abstract boolean isNoteChanged();

}
