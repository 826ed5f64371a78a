/*
 * Shows and edits a rich-text note for an element item, where the note depends on a version and a
 * year picked in two combo boxes. Changing either combo adds a note for that pair to the shared
 * validNotes list, reloads the editor through the wired model's field 600 and recomputes which
 * controls are enabled. The previous and next buttons move the combos to the neighbouring note in
 * that sorted list. The zoom button moves the same editor into a larger dialog and then puts it
 * back, restoring the old text if the dialog is not confirmed. setValidNotes supplies the list and
 * element item that navigation works on.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponent;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredHTMLEditorComponent;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ElementItemNotesPanel extends JPanel implements ActionListener {
  private Application application;
  private Module module;
  private Element element;
  private HTMLEditorComponent htmlEditorComponent;
  private WiredDataModel wiredDataModel;

  private JComboBox versionsComboBox;
  private JComboBox yearsComboBox;

  private WiredHTMLEditorComponent wiredHTMLEditorComponent;
  /**
   * Set by setEditable; while false, setComponentStates returns before it sets editor editability
   * from security and before it updates the prev and next buttons.
   */
  private boolean editable = false;

  private JButton zoom;
  /**
   * Notes the prev and next buttons step through, kept sorted; setValidNotes can replace it with
   * the caller's own list, which this panel then adds to and clears in place.
   */
  private List<ElementItemNote> validNotes = new ArrayList<ElementItemNote>();
  /**
   * Element item used to build lookup notes; the placeholder is used until setValidNotes supplies
   * one, and clearValidNotes puts it back.
   */
  private ElementItem elementItem = ElementItem.getPlaceHolder();
  private JButton prevButton;
  private JButton nextButton;

  public ElementItemNotesPanel(Application application, Element element, Module module, WiredDataModel wiredDataModel) {
    super(new BorderLayout());
    this.application = application;
    this.element = element;
    this.module = module;
    this.wiredDataModel = wiredDataModel;
    setupPanel();
  }

  private void setupPanel() {
    versionsComboBox = ComponentFactory.createFixedSizeComboBox(200, 20, element.getVersionsForNotes());
    yearsComboBox = ComponentFactory.createFixedSizeComboBox(75, 20, element.getYearsForNotes());

    versionsComboBox.setToolTipText(application.getLocalName("Version"));
    yearsComboBox.setToolTipText(application.getLocalName("Year"));

    // Preselects the current version and year, if found, before the listeners are added, so these
    // selections do not trigger a reload.
    Version currentVersion = Version.getCurrentVersion(element.getVersionsForNotes());
    if (currentVersion != null) versionsComboBox.setSelectedItem(currentVersion);

    Year currentYear = Year.getCurrentYear(element.getYearsForNotes());
    if (currentYear != null) yearsComboBox.setSelectedItem(currentYear);

    versionsComboBox.addActionListener(this);
    yearsComboBox.addActionListener(this);

    JPanel selectionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
    selectionsPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
    selectionsPanel.add(versionsComboBox);
    selectionsPanel.add(ComponentFactory.createRA(3, 3));
    selectionsPanel.add(yearsComboBox);

    ImageIcon nextIcon = application.getImage(UIConstants.NAVIGATE_NEXT);
    // The back arrow is the next-arrow image flipped, so both buttons come from one image.
    ImageIcon prevIcon = ImageManager.getFlippedIcon(nextIcon, false, true);

    prevButton = ComponentFactory.createFixedSizeButton(null, prevIcon, 20, 20);
    nextButton = ComponentFactory.createFixedSizeButton(null, nextIcon, 20, 20);

    selectionsPanel.add(ComponentFactory.createRA(15, 3));
    selectionsPanel.add(prevButton);
    selectionsPanel.add(ComponentFactory.createRA(3, 3));
    selectionsPanel.add(nextButton);

    prevButton.addActionListener(this);
    nextButton.addActionListener(this);

    zoom = ComponentFactory.createFixedSizeButton(null, application.getImage(UIConstants.ZOOM_IN), 20, 20);
    zoom.setToolTipText(application.getLocalName("Expand editing surface"));
    zoom.addActionListener(this);
    selectionsPanel.add(zoom);

    JPanel container = new JPanel(new BorderLayout());
    container.add(selectionsPanel, BorderLayout.WEST);
    // A Swing component has one parent, so adding zoom here moves it out of selectionsPanel to the
    // right edge of the header.
    container.add(zoom, BorderLayout.EAST);
    add(container, BorderLayout.NORTH);

    htmlEditorComponent = HTMLEditorComponentFactory.createDefaultInstance(application, module.getMenuManager());
    // Binds the editor to field 600 of the wired data model; updateComponentFromModel and the
    // cancel path of showDialog read and write the note through this binding.
    wiredHTMLEditorComponent = new WiredHTMLEditorComponent(htmlEditorComponent, 600, wiredDataModel);
    add(htmlEditorComponent.getComponent(), BorderLayout.CENTER);
    htmlEditorComponent.getComponent().setPreferredSize(new Dimension(560, 150));
    htmlEditorComponent.setMenuVisible(false);

    updateComponentFromModel();
    setComponentStates();
  }

  public void setEditable(boolean state) {
    htmlEditorComponent.setEditable(state);
    editable = state;
    setComponentStates();
  }

  /**
   * Pulls the text for the current model object into the editor; called after combo changes and
   * after a cancelled zoom edit.
   */
  public void updateComponentFromModel() {
    wiredHTMLEditorComponent.updateComponentFromModel();
  }

  public Version getSelectedVersion() {
    // Returns null when nothing is selected, which setComponentStates treats as a reason to lock
    // the editor and both combos.
    if (versionsComboBox.getSelectedIndex() < 0) return null;
    else return (Version) (versionsComboBox.getSelectedItem());
  }

  public Year getSelectedYear() {
    if (yearsComboBox.getSelectedIndex() < 0) return null;
    else return (Year) (yearsComboBox.getSelectedItem());
  }

  /**
   * Selecting an item fires the combo's action event, which runs actionPerformed and reloads the
   * note. If the call leaves no selected index, for example with null, the previous index is put
   * back.
   */
  public void setSelectedVersion(Version version) {
    int i = versionsComboBox.getSelectedIndex();
    versionsComboBox.setSelectedItem(version);
    if (versionsComboBox.getSelectedIndex() < 0) versionsComboBox.setSelectedIndex(i);
  }

  public void setSelectedYear(Year year) {
    int i = yearsComboBox.getSelectedIndex();
    yearsComboBox.setSelectedItem(year);
    if (yearsComboBox.getSelectedIndex() < 0) yearsComboBox.setSelectedIndex(i);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(zoom)) showDialog();
    else if (e.getSource().equals(prevButton)) back();
    else if (e.getSource().equals(nextButton)) foreward();
    else {
      adjustValidNotes(false);
      updateComponentFromModel();
      setComponentStates();
    }
  }

  /**
   * The combos follow the element's version-specific and year-specific flags. With either
   * selection missing, both combos and the editor are locked. Otherwise, and only when the panel
   * is editable, the editor is writable if the version's security access returns a value above 2
   * from getContextSecLevel(3). Prev and next then reflect the current note's position: with notes
   * A, B, C and B current both are on; with A current only next is on.
   */
  private void setComponentStates() {
    if (element.isItemNoteVersionSpecific()) versionsComboBox.setEnabled(true);
    else versionsComboBox.setEnabled(false);

    if (element.isItemNoteYearSpecific()) yearsComboBox.setEnabled(true);
    else yearsComboBox.setEnabled(false);

    if (getSelectedVersion() == null || getSelectedYear() == null) {
      versionsComboBox.setEnabled(false);
      yearsComboBox.setEnabled(false);
      htmlEditorComponent.setEditable(false);
    } else {
      // When not editable, prev and next keep whatever state they last had.
      if (editable == false) return;
      Version version = getSelectedVersion();
      if (version.getSecurityAccess() != null && version.getSecurityAccess().getContextSecLevel(3) > 2) htmlEditorComponent
          .setEditable(true);
      else htmlEditorComponent.setEditable(false);
      if (validNotes.size() < 2) {
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
      } else {
        // Serves only as a lookup key for indexOf; its text is empty.
        ElementItemNote n = new ElementItemNote(elementItem, getSelectedVersion(), getSelectedYear(), "");
        int i = validNotes.indexOf(n);
        prevButton.setEnabled(i > 0);
        nextButton.setEnabled(i >= 0 && i < validNotes.size() - 1);
      }
    }
  }

  private void showDialog() {
    // Takes the editor out of this panel first so it can be placed in the dialog.
    remove(htmlEditorComponent.getComponent());
    repaint();

    try {
      StringBuilder title = new StringBuilder();

      // The title is the masked item and its description from model object 0, then [version
      // id][year], each part only when available.
      Object o = wiredDataModel.getObject(0);
      if (o != null && o instanceof ElementItem) {
        ElementItem ei = (ElementItem) o;
        title.append(ei.getMaskedElementItem()).append(" ").append(ei.getElementItemDescription());
      }

      Version version = getSelectedVersion();
      if (version != null) {
        title.append(" [");
        title.append(version.getVersionId());
        title.append("]");
      }

      Year year = getSelectedYear();
      if (year != null) {
        title.append("[");
        title.append(year.getYear());
        title.append("]");
      }

      // The code below reads the dialog status and text right after setVisible, so it relies on
      // setVisible returning only once the dialog has closed.
      StdDialog dlg = new StdDialog(application.getAppFrame(), application, title.toString(), true);
      dlg.setupWindow();

      // The tabbed pane is taken out so the editor fills the dialog's top panel.
      dlg.getTopPanel().remove(dlg.getTabbedPane());

      JPanel editorContainer = new JPanel(new BorderLayout());
      // Width is fixed at 650 and height is 80% of the application frame; a frame 800 pixels tall
      // gives 640.
      Dimension minSize = new Dimension(650, (int) (application.getFrame().getSize().getHeight() * .80));
      editorContainer.setMinimumSize(minSize);
      editorContainer.setPreferredSize(minSize);
      editorContainer.add(htmlEditorComponent.getComponent(), BorderLayout.CENTER);

      dlg.getTopPanel().add(editorContainer);

      Dimension bsize = dlg.getOkButton().getMinimumSize();
      // Both buttons shrink to two-thirds of the OK button's minimum height; with integer division
      // 30 becomes 20.
      bsize.height = bsize.height * 2 / 3;

      dlg.getOkButton().setMinimumSize(bsize);
      dlg.getOkButton().setMaximumSize(bsize);
      dlg.getOkButton().setPreferredSize(bsize);
      dlg.getCancelButton().setMinimumSize(bsize);
      dlg.getCancelButton().setMaximumSize(bsize);
      dlg.getCancelButton().setPreferredSize(bsize);
      // Clicking cancel also runs actionPerformed, which reloads the editor from the model.
      dlg.getCancelButton().addActionListener(this);

      dlg.setAllowExpand(true);

      dlg.pack();
      dlg.centerDialog();

      dlg.setFocusComponentOnOpen(htmlEditorComponent.getTextComponent());
      dlg.setFocusComponentOnClose(htmlEditorComponent.getTextComponent());

      // Text before editing, kept so a cancelled dialog can write it back.
      String beforeText = wiredHTMLEditorComponent.getText();
      htmlEditorComponent.setMenuVisible(true);

      dlg.setVisible(true);

      dlg.getTopPanel().remove(htmlEditorComponent.getComponent()); // want in the editor panel when unmaximizing

      String afterText = wiredHTMLEditorComponent.getText();
      // Any status other than OK counts as cancel; the old text goes back to field 600 only if it
      // changed and was not null.
      if (dlg.getStatus().getCode() != StdDialog.ST_OK) { // cancel
        if (!afterText.equals(beforeText) && beforeText != null) {
          wiredDataModel.updateObject(600, beforeText);
          updateComponentFromModel();
        }
      }
    } catch (Exception ex) {
      // Errors are printed and the code below still runs, so the editor is put back into this
      // panel even then.
      ex.printStackTrace();
    }

    // Restores the inline look: menu hidden and the 560 by 150 preferred size used in setupPanel.
    htmlEditorComponent.setMenuVisible(false);
    htmlEditorComponent.getComponent().setPreferredSize(new Dimension(560, 150));
    add(htmlEditorComponent.getComponent(), BorderLayout.CENTER);
    htmlEditorComponent.getComponent().revalidate();
    doLayout();
  }

  /**
   * Keeps the given list itself, not a copy, then makes sure the current version and year pair is
   * in it.
   */
  public void setValidNotes(ElementItem elementItem, List<ElementItemNote> validNotes) {
    this.validNotes = validNotes;
    this.elementItem = elementItem;
    adjustValidNotes(false);
    setComponentStates();
  }

  /**
   * Clears the list in place, so a list passed to setValidNotes is emptied too.
   */
  public void clearValidNotes() {
    validNotes.clear();
    elementItem = ElementItem.getPlaceHolder();
    setComponentStates();
  }

  /**
   * With testValidity true, invalid notes are dropped first by iterating over a copy, since
   * removing from the list being iterated would throw. Then, if both selections exist, a key note
   * for the current pair is added unless contains finds it, and the list is resorted, so the
   * current pair has an index for navigation.
   */
  private void adjustValidNotes(boolean testValidity) {
    if (testValidity) {
      for (ElementItemNote note : new ArrayList<ElementItemNote>(validNotes)) {
        if (!note.isNoteValid()) validNotes.remove(note);
      }
    }

    if (getSelectedYear() == null || getSelectedVersion() == null) return;

    ElementItemNote n = new ElementItemNote(elementItem, getSelectedVersion(), getSelectedYear(), "");
    if (!validNotes.contains(n)) {
      validNotes.add(n);
      Collections.sort(validNotes);
    }
  }

  /**
   * Moves to the note before the current pair's. Nothing happens if the list is empty or the pair
   * is not found or is first. Only enabled combos are changed, and a combo change reloads the
   * editor through actionPerformed.
   */
  private void back() {
    if (validNotes.isEmpty()) return;
    List<ElementItemNote> notes = new ArrayList<ElementItemNote>(validNotes);
    ElementItemNote n = new ElementItemNote(elementItem, getSelectedVersion(), getSelectedYear(), "");
    int i = notes.indexOf(n);
    if (i <= 0) return;

    ElementItemNote note = validNotes.get(i - 1);

    if (versionsComboBox.isEnabled()) setSelectedVersion(note.getVersion());
    if (yearsComboBox.isEnabled()) setSelectedYear(note.getYear());
  }

  /**
   * Mirror of back: does nothing when the pair is missing or last; with three notes and the pair
   * at index 1 it selects the note at index 2.
   */
  private void foreward() {
    if (validNotes.isEmpty()) return;
    List<ElementItemNote> notes = new ArrayList<ElementItemNote>(validNotes);
    ElementItemNote n = new ElementItemNote(elementItem, getSelectedVersion(), getSelectedYear(), "");
    int i = notes.indexOf(n);
    if (i < 0 || i == notes.size() - 1) return;

    ElementItemNote note = validNotes.get(i + 1);

    if (versionsComboBox.isEnabled()) setSelectedVersion(note.getVersion());
    if (yearsComboBox.isEnabled()) setSelectedYear(note.getYear());
  }
}
