/*
 * Presents the current project's document links as four columns: document id, path, a browse
 * button and a launch button. Rows are read directly from the current project's gallery info list,
 * so edits, deletions and appends change that list in place, and most changes are reported to the
 * wiring under this component's id. Selection changes are forwarded to the row-change responder so
 * the note can follow the selected link. The model also serves as the wired data model for that
 * note, reading and writing the selected link's notes under object id 600. The editable flag is
 * set from outside, while the launch button stays usable on populated rows of an enabled table.
 */
package com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.DocumentLink;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This is the table model to display the document links of the current project
 */
public class DocumentLinksTableModel extends BaseTableModel implements
    WiredDataModel {

  private CapitalPlanDataModel dm;

  /**
   * Receives updateObject with this component's id and the changed link after edits, browses,
   * deletions and note changes.
   */
  private WiredDataModel wiring;

  /**
   * Notified with the affected link on selection, insert and append, or with null when nothing
   * valid is selected.
   */
  private TableRowChangeResponder tableResponder;

  private FileManager fileManager;

  private int componentId;

  /**
   * Starts true until the owning panel sets it from project permissions.
   */
  private boolean editable = true;

  public DocumentLinksTableModel(Application application,
      CapitalPlanDataModel dm, WiredDataModel wiring,
      TableRowChangeResponder tableResponder, int componentId) {
    super(application);
    this.dm = dm;
    this.wiring = wiring;
    this.tableResponder = tableResponder;
    this.componentId = componentId;
    this.fileManager = new FileManager(application);
  }

  @Override
  public TableCellEditor getColumnEditor(int col) {
    ButtonEditor be;

    // Only the two button columns get editors; column 2 browses and column 3 launches, and other
    // columns return null.
    switch (col) {
      case 2:
        be = new ButtonEditor(false);
        be.setIcon(getApplication().getImage(UIConstants.FIND_SMALL));
        return be;
      case 3:
        be = new ButtonEditor(false);
        be.setIcon(getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL));
        return be;
      default:
        return null;
    }
  }

  @Override
  public TableCellRenderer getColumnRenderer(int col) {
    // The path column uses a renderer that also shows the path as a tooltip.
    if (col == 1) {
      return new DescriptionCellRenderer(getApplication());
    } else if (col == 2) {
      ButtonRenderer br = new ButtonRenderer(getApplication());

      br.setIcon(getApplication().getImage(UIConstants.FIND_SMALL));
      return br;
    } else if (col == 3) {
      ButtonRenderer br = new ButtonRenderer(getApplication());

      br.setIcon(getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL));
      return br;
    }

    return null;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int colIndex) {
    // always allow the launch button on populated rows
    if (colIndex == 3 && isEnabled() && rowIndex < getPopulatedRowCount()) {
      return true;
    }

    // Apart from the launch button, cells are editable only when the flag is set and the base
    // model allows it.
    if (!isEditable()) {
      return false;
    }

    return super.isCellEditable(rowIndex, colIndex);
  }

  @Override
  public int getColumnCount() {
    // The indices 0 to 3 must stay consistent across the editors, renderers, widths, names and
    // value methods.
    return 4;
  }

  @Override
  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return 120; // document id
      case 1:
        return 300; // path
      case 2:
        return 55; // browse button
      case 3:
        return 55; // launch button
      default:
        return -1;
    }
  }

  @Override
  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return getApplication().getLocalName("Document Id");
      case 1:
        return getApplication().getLocalName("Path");
      case 2:
        return getApplication().getLocalName("Browse");
      case 3:
        return getApplication().getLocalName("Launch");
      default:
        return null;
    }
  }

  @Override
  public int getPopulatedRowCount() {
    // Zero when no project is current, since getDocumentLinks then returns an empty list.
    return getDocumentLinks().size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // get the row object
    DocumentLink documentLink = (DocumentLink) getRowObject(rowIndex);
    // Rows past the end of the list have no link, so every cell in them shows empty.
    if (documentLink == null) {
      return null;
    }

    switch (columnIndex) {
      case 0:
        return documentLink.getDocumentId();
      case 1:
        return documentLink.getDocumentPath();
      case 2:
        return getApplication().getLocalName("Browse");
      case 3:
        return getApplication().getLocalName("Invoke");
      default:
        return null;
    }
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    DocumentLink documentLink = (DocumentLink) getRowObject(rowIndex);
    // A null value is ignored in every column, including the button columns.
    if (documentLink == null || aValue == null) {
      return;
    }

    switch (columnIndex) {
      case 0:
        documentLink.setDocumentId((String) aValue);
        break;
      case 1:
        documentLink.setDocumentPath((String) aValue);
        break;
      case 2:

        // Browsing opens a chooser limited by DocumentFileFilter; a cancelled choice or empty path
        // returns without updating the wiring.
        File file = null;
        try {
          file = fileManager.chooseFile(new DocumentFileFilter());
          if (file == null || file.getPath().length() <= 0) {
            return;
          }

          documentLink.setDocumentPath(file.getAbsolutePath());
          // The value arrived through column 2, so the path cell in column 1 is refreshed
          // separately.
          fireTableCellUpdated(rowIndex, 1);
        } catch (Exception ex) {
          ex.printStackTrace();
          return;
        }
        break;
      case 3:
        // The path is captured now so the deferred launch uses the value at click time.
        final String path = documentLink.getDocumentPath();
        // launch the file after the button click has been processed
        SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
            fileManager.launchFile(path, true);
          }
        });
        // Launching changes no data, so it returns before the wiring update.
        return;
      default:
    }

    // Reached only after an id edit, a path edit or a successful browse.
    wiring.updateObject(componentId, documentLink);
  }

  @Override
  public void rowSelectionChanged(Object rowObject, int row) {
    // The instanceof test already excludes null; for a link the responder is told first so the
    // note updates, and only then does the base class see the selection.
    if (rowObject != null && rowObject instanceof DocumentLink) {
      // update the wired note
      tableResponder.rowObjectChanged(rowObject);

      super.rowSelectionChanged(rowObject, row);

    } else {
      tableResponder.rowObjectChanged(null);
    }
  }

  @Override
  public boolean canInsertRowAbove(int row) {
    // disallow row insert if not locked for update
    if (!isLockedForUpdate()) {
      return false;
      // disallow row insert if this isn't an editable table
    } else if (!isEditable()) {
      return false;
    }

    return super.canInsertRowAbove(row);
  }

  @Override
  public boolean canInsertRowBelow(int row) {
    // disallow row insert if not locked for update
    if (!isLockedForUpdate()) {
      return false;
      // disallow row insert if this isn't an editable table
    } else if (!isEditable()) {
      return false;
    }

    return super.canInsertRowBelow(row);
  }

  @Override
  public boolean canDeleteRow(int row) {
    // disallow row delete if not locked for update
    if (!isLockedForUpdate()) {
      return false;
    }

    if (!isEditable()) {
      return false;
    }

    return super.canDeleteRow(row);
  }

  @Override
  public boolean shouldAppend(int row, int col) {
    // disallow add if not locked for update
    if (!isLockedForUpdate()) {
      return false;
    }

    if (!isEditable()) {
      return false;
    }

    return super.shouldAppend(row, col);
  }

  public void insertRowAbove(int row) {
    // Adds nothing to the list; it refreshes the table and reports the link at that row, or null
    // if the row is past the end.
    fireTableDataChanged();
    tableResponder.rowObjectChanged(getRowObject(row));
  }

  public void insertRowBelow(int row) {
    // Below row r is handled as above row r + 1.
    insertRowAbove(row + 1);
  }

  @Override
  public void deleteRow(int row, boolean warning) {
    DocumentLink documentLink = (DocumentLink) getRowObject(row);
    if (documentLink == null) {
      return;
    }

    // Without a warning the link is removed and the table refreshed, but the wiring is not told.
    if (!warning) {
      getDocumentLinks().remove(row);
      fireTableDataChanged();
      return;
    }

    // Only links with a non-blank id ask for confirmation; blank ones are removed straight away.
    if (documentLink.getDocumentId().trim().length() > 0 && warning) {
      int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
          getApplication().getLocalName("Are you sure you want to delete")
              + "\n" + documentLink.getDocumentId()
              + getApplication().getLocalName("?"),
          getApplication().getLocalName("Warning"),
          JOptionPane.YES_NO_OPTION);

      if (ret != JOptionPane.YES_OPTION) {
        return;
      }
    }

    getDocumentLinks().remove(row);
    // The removed link is still passed to the wiring so it can record the deletion.
    wiring.updateObject(componentId, documentLink);
    fireTableDataChanged();
  }

  public void appendRow(int row) {
    // The new link always goes at the end of the list, whatever row is passed in. With no current
    // project it lands in a temporary list and is lost.
    DocumentLink documentLink = createDocumentLink();
    getDocumentLinks().add(documentLink);
    tableResponder.rowObjectChanged(documentLink);
  }

  @Override
  public Object getRowObject(int rowNo) {
    // A row of -1 (no selection) or one at or past the list size yields null, which callers treat
    // as "no link".
    if (rowNo < 0 || rowNo >= getDocumentLinks().size()) {
      return null;
    }

    return getDocumentLinks().get(rowNo);
  }

  private DocumentLink createDocumentLink() {
    // New links start with an empty document id, so deleting one asks for no confirmation.
    DocumentLink documentLink = new DocumentLink("");

    return documentLink;
  }

  // convenience method
  @SuppressWarnings("unchecked")
  private List<DocumentLink> getDocumentLinks() {
    if (dm.getCurrentProject() == null) {
      // Each call returns a fresh empty list, so anything added to it without a current project is
      // discarded.
      return new ArrayList();
    }

    // The project's own list, so changes to it modify the project data directly.
    return dm.getCurrentProject().getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks();
  }

  @Override
  public void updateObject(int objectId, Object newObject) {
    // Note edits always apply to the link in the currently selected row; with no selection the
    // edit is dropped.
    DocumentLink documentLink = (DocumentLink) getRowObject(getSelectedRow());
    if (documentLink == null || newObject == null) {
      return;
    }

    switch (objectId) {
      // 600 is the id the panel gives its WiredTextArea for the note.
      case 600:
        documentLink.setNotes(newObject.toString());
        break;
      default:
    }

    wiring.updateObject(componentId, documentLink);
  }

  @Override
  public Object getObject(int objectId) {
    DocumentLink documentLink = (DocumentLink) getRowObject(getSelectedRow());

    if (documentLink == null) {
      return null;
    }

    switch (objectId) {
      case 600:
        return documentLink.getNotes();
      default:
        return null;
    }
  }

  @Override
  public void registerChange(boolean state) {
    // not used here.
  }

  /**
   * Returns the lowercased text after the last dot. For example, "Plan.PDF" gives "pdf", while
   * ".profile" (dot at index 0) and "name." (dot at the end) give null.
   */
  public String getExtension(File f) {
    String ext = null;
    String s = f.getName();
    int i = s.lastIndexOf(".");

    if (i > 0 && i < s.length() - 1) {
      ext = s.substring(i + 1).toLowerCase();
    }
    return ext;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  /**
   * The <code>DocumentFileFilter</code> class accepts directories and
   * supported document files
   */
  private class DocumentFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
      // Directories are accepted so the chooser can navigate into them.
      if (f.isDirectory()) {
        return true;
      }

      String ext = getExtension(f);
      if (ext == null) {
        return false;
      }

      // The extension is already lowercased, so "Report.DOCX" matches "docx".
      return (ext.equals("pdf") || ext.equals("xls") || ext.equals("doc")
          || ext.equals("html") || ext.equals("txt") || ext.equals("xlsx") || ext.equals("docx"));
    }

    @Override
    public String getDescription() {
      return getApplication().getLocalName("pdf, xls, xlsx, doc, docx, html, txt");
    }
  }

  // for tool tip
  /**
   * The <code>DescriptionCellRenderer</code> class specifies the rendering
   * behavior for the path cell
   */
  private class DescriptionCellRenderer extends BaseTextFieldCellRenderer {

    public DescriptionCellRenderer(Application application) {
      super(application);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      // The base renderer's component is cast to JComponent so a tooltip can be set on it.
      JComponent c = (JComponent) super.getTableCellRendererComponent(table,
          value, isSelected, hasFocus, row, column);

      if (value != null) {
        // Shows the full path as a tooltip, since the column may be too narrow to display it.
        c.setToolTipText(value.toString());
      }

      return c;
    }
  }
}
