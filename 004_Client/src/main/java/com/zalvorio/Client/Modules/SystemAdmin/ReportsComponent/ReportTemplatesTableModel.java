package com.zalvorio.Client.Modules.SystemAdmin.ReportsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReportTemplate;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table model for the templates of a free form report.
 */
public class ReportTemplatesTableModel extends BaseTableModel {
  private ReportsComponent reportsComponent;
  private FreeFormReport report;
  private FileManager fileManager;

  /**
   * Constructor.
   *
   * @param application The associated application.
   * @param reportsComponent The ReportsComponent object associated with this view
   */
  public ReportTemplatesTableModel(Application application, ReportsComponent reportsComponent) {
    super(application);
    this.reportsComponent = reportsComponent;
    fileManager = new FileManager(application);
  }

  /**
   * Sets the associated master object.
   *
   * @param report the report whose templates are shown
   */
  public void setReport(FreeFormReport report) {
    this.report = report;
    fireTableDataChanged();
  }

  /**
   * Gets the report associated with this table.
   *
   * @return the report associated with this table
   */
  public FreeFormReport getReport() {
    return report;
  }

  @Override
  public TableCellEditor getColumnEditor(int col) {
    switch (col) {
      case 0:

        // Template ids are at most 40 characters and typed in upper case; setValueAt also
        // upper-cases them.
        LimitedTextField tf = new LimitedTextField(40);
        tf.setUpperOnly(true);
        BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), tf);
        return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
      case 1:
          return new CheckBoxCellEditor();
      case 2:
        ButtonEditor be = new ButtonEditor(false);
        be.setIcon(getApplication().getImage(UIConstants.FIND_SMALL));
        return be;
    }

    return null;
  }

  @Override
  public TableCellRenderer getColumnRenderer(int col) {
    switch (col) {
      case 1:
          return new CheckBoxCellRenderer(getApplication());
    }

    return null;
  }

  @Override
  public int getColumnCount() {
    return 3;
  }

  @Override
  public int getPreferredColumnWidth(int columnIndex) {

    switch (columnIndex) {
      case 0:
        return 200;
      case 1:
        return 90;
      case 2:
        return 120;

    }

    return -1;
  }

  @Override
  public String getColumnName(int columnIndex) {

    switch (columnIndex) {
      case 0:
        return getApplication().getLocalName("Template ID");
      case 1:
          return getApplication().getLocalName("Transform");
      case 2:
        return getApplication().getLocalName("Template");
    }

    return null;
  }

  @Override
  public int getRowCount() {
    // Twenty blank rows follow the real templates so the user has space to type; those rows return
    // null and ignore edits.
    return getPopulatedRowCount() + 20;
  }

  @Override
  public int getPopulatedRowCount() {
    // With no report set the table shows only the blank rows.
    return report == null ? 0 : report.getTemplates().size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {

    FreeFormReportTemplate template = getReportTemplate(rowIndex);
    if (template == null) {
      return null;
    }

    switch (columnIndex) {
      case 0:
        return template.getTemplateId();
      case 1:
          return template.isTransform();
      case 2:
        // The cell shows only whether template bytes have been loaded, not their content.
        return getApplication().getLocalName(template.getJasperReportData() == null ? "Not Loaded" : "Loaded");
    }

    return null;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int colIndex) {
    return super.isCellEditable(rowIndex, colIndex);
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {

    FreeFormReportTemplate template = getReportTemplate(rowIndex);
    if (template == null) {
      return;
    }

    switch (columnIndex) {
      case 0:
        // A value is assumed non-null here; a null would throw.
        template.setTemplateId(value.toString().toUpperCase());
        break;
      case 1:
          template.setTransform((Boolean) value);
          break;
      case 2:
        try {
          // Editing the template cell opens a file chooser instead of taking the passed value.
          File file = fileManager.chooseFile(new DocumentFileFilter());
          // A cancelled or empty choice returns before the report is marked changed.
          if (file == null || file.getPath().length() <= 0) return;
          try (FileInputStream fis = new FileInputStream(file.getAbsolutePath())) {
            // The whole file goes into one array sized from its length, so files over
            // Integer.MAX_VALUE bytes do not fit; a single read call may also fill it only in
            // part.
            byte[] bytes = new byte[(int) file.length()];
            fis.read(bytes, 0, bytes.length);
            template.setJasperReportData(bytes);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          return;
        }
    }

    report.setChanged(true);
    reportsComponent.setIsDirty(true);

  }

  /**
   * Inserts a row above the requested row.
   */
  public void insertRowAbove(int row) {
    // Inserting at row + 1 from insertRowBelow can equal the list size, which appends at the end.
    report.getTemplates().add(row, createReportTemplate());
    fireTableDataChanged();
  }

  /**
   * Inserts a row below the requested row.
   */
  public void insertRowBelow(int row) {
    // Example: below row 2 means a new template at index 3.
    insertRowAbove(row + 1);
  }

  /**
   * Deletes the specified row.
   */
  @Override
  public void deleteRow(int row, boolean warning) {

    FreeFormReportTemplate template = getReportTemplate(row);
    if (template == null) {
      return;
    }

    // Templates with a blank id are deleted without asking.
    if (template.getTemplateId().trim().length() > 0 && warning) {

      int ret =
              JOptionPane.showConfirmDialog(
                      getApplication().getFrame(),
                      getApplication().getLocalName("Are you sure you want to delete")
                              + "\n" + template.getTemplateId() + getApplication().getLocalName("?"),
                      getApplication().getLocalName("Warning"),
                      JOptionPane.YES_NO_OPTION
              );

      // Any answer except Yes, including closing the dialog, keeps the row.
      if (ret != 0)
        return;
    }

    // Row index and list index are the same, so removing by row removes that template.
    report.getTemplates().remove(row);
    report.setChanged(true);
    reportsComponent.setIsDirty(true);
    fireTableDataChanged();

  }

  /**
   * Appends a row to the table.
   */
  public void appendRow(int row) {
    // The row argument is ignored; new templates always go at the end.
    report.getTemplates().add(createReportTemplate());
    fireTableDataChanged();
  }

  /**
   * Creates a new, empty report template.
   */
  private FreeFormReportTemplate createReportTemplate() {

    FreeFormReportTemplate reportTemplate =
            new FreeFormReportTemplate("");

    return reportTemplate;
  }

  /**
   * Get the requested report template.
   *
   * @param rowIndex the row index
   * @return the report template of the row or null if there is none.
   */
  private FreeFormReportTemplate getReportTemplate(int rowIndex) {

    // Rows outside the populated range, including the blank trailing rows, map to null.
    if (report == null
            || rowIndex >= report.getTemplates().size()
            || rowIndex < 0) {
      return null;
    }

    return report.getTemplates().get(rowIndex);

  }

  @Override
  public Object getRowObject(int rowIndex) {
    return getReportTemplate(rowIndex);
  }

  /**
   * Determines if a new row can be inserted above a given row.
   *
   * @param row the row
   * @return true if it can be inserted
   */
  public boolean canInsertRowAbove(int row) {

    // Row changes are refused unless the report is locked for update.
    if (!isLockedForUpdate()) {
      return false;
    }

    return super.canInsertRowAbove(row);
  }

  /**
   * Determines if a new row can be inserted below given row.
   *
   * @param row the row
   * @return true if it can be inserted
   */
  public boolean canInsertRowBelow(int row) {

    if (!isLockedForUpdate()) {
      return false;
    }

    return super.canInsertRowBelow(row);
  }

  /**
   * Determines if a new row can be deleted.
   *
   * @param row the row
   * @return true if it can be deleted
   */
  public boolean canDeleteRow(int row) {

    if (!isLockedForUpdate()) {
      return false;
    }

    return super.canDeleteRow(row);
  }

  /**
   * Determines should append row given row and col
   *
   * @param row the row
   * @param col the col
   * @return true if append row
   */
  public boolean shouldAppend(int row, int col) {

    if (!isLockedForUpdate()) {
      return false;
    }

    return super.shouldAppend(row, col);
  }

  /*
  ** --------------------
  ** File filter
  ** --------------------
  */

    private class DocumentFileFilter extends FileFilter {

        //Accept all directories and all jasper files.
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension == null) {
                return false;
            }

            return extension.equals("jasper");
        }

        //The description of this filter
        public String getDescription() {
            return getApplication().getLocalName("jasper");
        }

        public String getExtension(File f) {
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');

            // A dot at the start or end yields no extension, so names like ".jasper" or "report."
            // are rejected.
            if (i > 0 && i < s.length() - 1) {
                ext = s.substring(i + 1).toLowerCase();
            }
            return ext;
        }
    }

}
