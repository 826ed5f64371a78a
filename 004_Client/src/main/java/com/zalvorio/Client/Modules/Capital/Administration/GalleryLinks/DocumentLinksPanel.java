/*
 * Builds a vertical split with a table of the current project's document links on top and a note
 * area below. When the table model's selection changes it calls rowObjectChanged, which retitles
 * the note's border with the selected link's document id, reloads the note text through the wired
 * text area and recomputes which parts may be edited. The note reads and writes through
 * DocumentLinksTableModel under object id 600, so its text follows whichever row the model reports
 * as selected. updateComponentFromModel closes any open cell edit and refreshes the rows before
 * recomputing those states.
 */
package com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.DocumentLink;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * Panel for showing document links and the note of the selected link.
 */
public class DocumentLinksPanel extends JPanel implements TableRowChangeResponder, WiredComponent {

  private Application application;

  private CapitalPlanDataModel dm;

  private AdministrationWiredDataModel wiring;

  private Module module;

  /**
   * Id under which this panel is wired; the table model passes it to wiring.updateObject with
   * every changed link.
   */
  private int componentId;

  private DocumentLinksTableModel documentLinksTableModel;

  private JPanel documentDetailsPanel;

  private MenuTextArea note;

  /**
   * Binds the note text area to the table model's selected link.
   */
  private WiredTextArea wiredNote;

  public DocumentLinksPanel(Application application, CapitalPlanDataModel dm,
      AdministrationWiredDataModel wiring, Module module, int componentId) {
    super(new BorderLayout());
    this.application = application;
    this.dm = dm;
    this.wiring = wiring;
    this.module = module;
    this.componentId = componentId;
    setupPanel();
  }

  /**
   * Runs from the constructor, so every field it reads must already be assigned.
   */
  protected void setupPanel() {
    // create a table model
    documentLinksTableModel = new DocumentLinksTableModel(getApplication(),
        dm, getWiring(), this, componentId);

    BaseTable documentLinksTable = new BaseTable(documentLinksTableModel);
    // Column 0 is the document id and column 1 the path, matching the table model's column order.
    documentLinksTable.setColumnInputLimit(0, 80);
    documentLinksTable.setColumnInputLimit(1, 250);
    documentLinksTable.setRowHeight(20);
    documentLinksTable.setHeaderHeight(20);

    BaseTableAssembly documentLinksAssembly = new BaseTableAssembly(
        getApplication(), documentLinksTable);

    note = new MenuTextArea(module.getMenuManager());
    // The note starts read-only; setComponentStates turns editing on only when a project is
    // current, editing is permitted and a link row is selected.
    note.setEditable(false);
    note.setCharLimit(2000);
    note.setFont(new Font("SansSerif", Font.PLAIN, 12));

    // 600 is the object id that the table model's getObject and updateObject map to the selected
    // link's notes.
    wiredNote = new WiredTextArea(note, 600, documentLinksTableModel);
    JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(560,
        200, note);

    documentDetailsPanel = new JPanel(new BorderLayout());
    documentDetailsPanel.add(noteScroller, BorderLayout.WEST);

    // put the panel together
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        documentLinksAssembly, documentDetailsPanel);
    splitter.setResizeWeight(.5);

    // call the row changed method to initialize the note border and states
    rowObjectChanged(null);

    add(splitter, BorderLayout.WEST);
  }

  @Override
  public void rowObjectChanged(Object rowObject) {
    // rowObject is null on the initial call from setupPanel and when the selection is not a link,
    // and casting null is allowed.
    DocumentLink documentLink = (DocumentLink) rowObject;

    String title = null;
    if (documentLink == null) {
      title = getApplication().getLocalName("Note");
    } else {
      // For example, a link with id "Spec" gives the title "Note for Spec", using the localized
      // "Note for".
      title = getApplication().getLocalName("Note for") + " "
          + documentLink.getDocumentId();
    }

    TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(
        Color.lightGray, 1), title);
    border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
    border.setTitleColor(Color.blue);
    documentDetailsPanel.setBorder(border);

    // wiredNote must exist before the first call, which is why setupPanel creates it before
    // calling rowObjectChanged(null).
    wiredNote.updateComponentFromModel();

    setComponentStates();
  }

  protected void setComponentStates() {
    // Editing needs both permission on the current project and project details that are not locked
    // by attribute.
    boolean editable = getDataModel().getDataModel().canEditDataCurrentProject()
        && !getDataModel().getDataModel().isProjectDetailsLockedByAttribute();

    // set the enabled state according to current project
    documentLinksTableModel.setEditable(dm.getCurrentProject() != null
        && editable);
    // The table stays enabled whenever a project exists, even if not editable, because the model's
    // launch column checks isEnabled rather than the editable flag.
    documentLinksTableModel.setEnabled(dm.getCurrentProject() != null);
    // A selected row of -1 or one past the list makes getRowObject return null, which keeps the
    // note read-only.
    note.setEditable(dm.getCurrentProject() != null
        && editable
        && documentLinksTableModel.getRowObject(documentLinksTableModel
            .getBaseTable().getSelectedRow()) != null);
  }

  @Override
  public void updateModelFromComponent() {
    // model is automatically updated
  }

  @Override
  public void updateComponentFromModel() {
    // Ends any active cell edit so an open editor is closed before the rows are refreshed.
    documentLinksTableModel.endEdit();
    documentLinksTableModel.fireTableDataChanged();

    setComponentStates();
  }

  @Override
  public JComponent getBaseComponent() {
    // The table itself is the component registered with the wiring.
    return documentLinksTableModel.getBaseTable();
  }

  @Override
  public int getBaseComponentId() {
    return componentId;
  }

  @Override
  public AdministrationWiredDataModel getDataModel() {
    // Returns the wiring rather than dm; setComponentStates goes one level further, through
    // getDataModel().getDataModel(), to reach the edit permissions.
    return getWiring();
  }

  public Application getApplication() {
    return application;
  }

  public AdministrationWiredDataModel getWiring() {
    return wiring;
  }

}
