/*
 * Presents the link ranges of one CellLink as an eight-column editable table, writes each edit
 * straight into the range objects and announces changes through the WiredDataModel. The version,
 * class, year and class-column choice lists are filled by resetLists, which puts a localized
 * "<Current>" or "<All YTD Columns>" entry at index 0. getValueAt, the editors and
 * createCellLinkRange read those index-0 entries, so resetLists must run before rows are shown or
 * created. Two spare rows follow the populated ranges, and a value typed into the first spare row
 * becomes a new range through setValueAt. After every insert or delete, reSequence renumbers the
 * ranges to match list order.
 */
package com.zalvorio.Client.Modules.Capital.Operations.FundManager;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.NumberSpinnerCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLinkRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table model for a cell link ranges for a link cell.
 * 
 */
public class CellLinkRangesTableModel extends BaseTableModel implements WiredComponent {

  /**
   * Source of the version, class and year lists read by resetLists and createCellLinkRange.
   */
  private CapitalPlanDataModel dataModel;
  /**
   * The link whose getLinkRanges list is the row data; while null, no row is populated and no cell
   * is editable.
   */
  private CellLink cellLink;
  private WiredDataModel wiring;
  /**
   * Wiring id used to fetch the CellLink in updateComponentFromModel and to publish changed
   * ranges.
   */
  private int id;
  /**
   * Choice lists for the combo editors; after resetLists, index 0 holds the placeholder entry that
   * getValueAt returns for rows using the current version or year.
   */
  private Vector<Version> versions = new Vector<Version>();
  private Vector<ClassOutline> classes = new Vector<ClassOutline>();
  private Vector<Year> years = new Vector<Year>();
  /**
   * Shared with the column-4 editor, which refills it from the edited row's class, so its contents
   * follow the last edited row; index 0 is the wildcard entry once filled.
   */
  private Vector<ClassColumn> classColumns = new Vector<ClassColumn>();

  public CellLinkRangesTableModel(Application application,
      CapitalPlanDataModel dataModel, CellLink cellLink,
      WiredDataModel wiring, int id) {
    super(application);
    this.dataModel = dataModel;
    this.cellLink = cellLink;
    this.wiring = wiring;
    this.id = id;
  }

  /**
   * Swaps the row source and repaints every row; the choice lists are not reloaded here.
   */
  public void setCellLink(CellLink cellLink) {
    this.cellLink = cellLink;
    fireTableDataChanged();
  }

  public int getColumnCount() {
    return 8;
  }

  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
    case 0:
      return getApplication().getLocalName("Class");
    case 1:
      return getApplication().getLocalName("Version");
    case 2:
      return getApplication().getLocalName("Year");
    case 3:
      return getApplication().getLocalName("Yr. Offset");
    case 4:
      return getApplication().getLocalName("Class Column");
    case 5:
      return getApplication().getLocalName("Reverse");
    case 6:
      return getApplication().getLocalName("Percentage");
    case 7:
      return getApplication().getLocalName("Limitation");
    }
    return null;
  }

  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
    case 0:
      return 100;
    case 1:
      return 100;
    case 2:
      return 70;
    case 3:
      return 50;
    case 4:
      return 110;
    case 5:
      return 60;
    case 6:
      return 80;
    case 7:
      return 280;
    }
    return -1;
  }

  /**
   * Returns -1 for a null link, so getRowCount yields 1 and getCellLinkRange treats no index as
   * populated.
   */
  public int getPopulatedRowCount() {
    if (cellLink == null) {
      return -1;
    }
    return cellLink.getLinkRanges().size();
  }

  /**
   * Two spare rows follow the ranges; for example, 3 ranges give 5 rows, where row 3 is the append
   * row handled by setValueAt and row 4 stays blank.
   */
  public int getRowCount() {
    int noLines = getPopulatedRowCount() + 2;
    return noLines;
  }

  /**
   * Rebuilds all four lists from the model data set and prepends the placeholder entries.
   */
  public void resetLists() {
    versions.clear();
    classes.clear();
    years.clear();
    classColumns.clear();
    versions.addAll(dataModel.getModelDataSet().getVersions());
    classes.addAll(dataModel.getModelDataSet().getClasses());
    years.addAll(dataModel.getModelDataSet().getYears());
    versions.add(0, new Version(getApplication().getLocalName("<Current>")));
    // Note the current year is always gong to be the place holder year.
    // i.e. you can't select an absolute year to default to.
    years.add(0, new Year(getApplication().getLocalName("<Current>")));
    // The wildcard has an empty class outline and physical column -1, which setValueAt column 4
    // maps to setAllYTDColumns(true).
    classColumns.add(0, new ClassColumn(new ClassOutline(""), getApplication()
        .getLocalName("<All YTD Columns>"), -1));
  }

  /**
   * Builds a new editor on each call; column 7 and unknown indexes get null.
   */
  public TableCellEditor getColumnEditor(int columnIndex) {
    switch (columnIndex) {
    case 0:
      // Class - select class - drop down.
      return new DefaultCellEditor(ComponentFactory
          .createFixedSizeComboBox(10, 10, classes));
    case 1:
      // Version - select version - drop down.
      return new DefaultCellEditor(ComponentFactory
          .createFixedSizeComboBox(10, 10, versions));
    case 2:
      // Year - select year - drop down.
      return new DefaultCellEditor(ComponentFactory
          .createFixedSizeComboBox(10, 10, years));
    case 3:
      // Year Offset - useful for a year specified as Current.
      return new NumberSpinnerCellEditor(getApplication(), -50, 50);
    case 4:
      // ClassColumn - select class columnIndex - drop down.
      return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10,
          10, classColumns)) {
        // Rows that have no range yet get no editor component.
        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
          CellLinkRange linkRange = getCellLinkRange(row);
          if (linkRange == null) {
            return null;
          }
          // reset list of class columns before editing the cell
          classColumns.clear();
          classColumns.addAll(linkRange.getClassOutline().getClassColumns());

          // Add the wildcard '<All YTD Columns>' class column.
          classColumns.add(0, new ClassColumn(linkRange.getClassOutline(),
              getApplication().getLocalName("<All YTD Columns>"), -1));

          // Get the editor component before setting the items.
          SearchableComboBox comboBox = (SearchableComboBox) super
              .getTableCellEditorComponent(table, value, isSelected, row, column);

          // Set the list of class columns from those of that class.
          comboBox.setVector(classColumns);

          // Reapplies the cell's value so the combo shows the row's current column against the new
          // item list.
          delegate.setValue(value);
          return comboBox;
        }
      };
    case 5:
      // Reverse - Boolean.
      return new CheckBoxCellEditor();
    // The renderer for column 6 builds the same DecimalField setup, so edited and displayed
    // percentages share one format.
    case 6: {
      // Percentage - Double.
      DecimalField df = new DecimalField(0.00, 15, new java.text.DecimalFormat(
          "#,##0.00;"), 0.00, 9999.00);
      BaseTableTextField bttf = new BaseTableTextField(
          getApplication(), getBaseTable(), df);
      return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
    }
    }
    return null;
  }

  /**
   * Only columns 3, 5 and 6 get custom renderers; every other column returns null.
   */
  public TableCellRenderer getColumnRenderer(int col) {
    switch (col) {
    case 3: {
      BaseTextFieldCellRenderer rcr = new BaseTextFieldCellRenderer(
          getApplication());
      rcr.getLabel().setHorizontalAlignment(SwingConstants.CENTER);
      return rcr;
    }
    case 5:
      return new CheckBoxCellRenderer(getApplication());
    case 6: {
      DecimalField df = new DecimalField(0.00, 15, new java.text.DecimalFormat(
          "#,##0.00;"), 0.00, 9999.00);
      BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(
          getApplication(), df);
      cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
      return cr;
    }
    }
    return null;
  }

  /**
   * Column 3 is editable only on rows whose year is current, while spare rows fall through to
   * super; column 7 is never editable.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (cellLink == null) {
      return false;
    }
    CellLinkRange linkRange = getCellLinkRange(rowIndex);
    // Only allow the year offset to be editable if year is current
    if (columnIndex == 3 && linkRange != null && !linkRange.isCurrentYear()) {
      return false;
    }

    // The limitation column is display only
    if (columnIndex == 7) {
      return false;
    }

    return super.isCellEditable(rowIndex, columnIndex);
  }

  /**
   * Rows past the populated ranges return null in every column.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    CellLinkRange linkRange = getCellLinkRange(rowIndex);
    if (linkRange == null) {
      return null;
    }
    switch (columnIndex) {
    case 0:
      return linkRange.getClassOutline();
    case 1:
      // Current-version rows show the placeholder from versions, not the stored version.
      if (linkRange.isCurrentVersion()) {
        return (Version) versions.get(0);
      }
      return linkRange.getVersion();
    case 2:
      if (linkRange.isCurrentYear()) {
        return (Year) years.get(0);
      }
      return linkRange.getYear();
    case 3:
      // Rows without a current year show offset 0 whatever offset is stored.
      if (linkRange.isCurrentYear()) {
        return (Integer) linkRange.getCurrentYearOffset();
      }

      return 0;
    case 4:
      // The Class Column
      if (linkRange.isAllYTDColumns()) {
        return (ClassColumn) classColumns.get(0);
      }
      return linkRange.getClassOutline().getClassColumn(linkRange
          .getColumnNo());
    case 5:
      return linkRange.isReverse();
    case 6:
      return linkRange.getPercentage();
    case 7:
      return linkRange.toString();
    }
    return null;
  }

  /**
   * For n ranges, writing into row n first creates a range there and then applies the value. A
   * value of the wrong type returns without publishing; otherwise the range is published under
   * this model's id at the end.
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // Append a new row
    if (rowIndex == getPopulatedRowCount()) {
      createCellLinkRange(rowIndex);
    }

    CellLinkRange linkRange = getCellLinkRange(rowIndex);
    if (linkRange == null) {
      return;
    }
    switch (columnIndex) {
    case 0:
      // Class
      if (value instanceof ClassOutline) {
        linkRange.setClassOutline((ClassOutline) value);
        // Publishes null to wiring id 500 after a class change.
        wiring.updateObject(500, null);
      } else {
        return;
      }
      break;
    case 1:
      // Version
      if (value instanceof Version) {
        linkRange.setVersion((Version) value);
        // The flag is true when the version id equals the localized "<Current>" text, the id
        // resetLists gave the placeholder version.
        linkRange.setCurrentVersion(linkRange.getVersion().getVersionId()
            .equals(getApplication().getLocalName("<Current>")));
      } else {
        return;
      }

      break;
    case 2:
      // Year
      if (value instanceof Year) {
        linkRange.setYear((Year) value);
        linkRange.setCurrentYear(linkRange.getYear().getYear().equals(
            getApplication().getLocalName("<Current>")));
        // A current year is stored as Year.placeHolderYear instead of the list's placeholder
        // entry.
        if (linkRange.isCurrentYear()) {
          linkRange.setYear(Year.placeHolderYear);
        }

        // Refresh the year offset
        fireTableCellUpdated(rowIndex, 3);

      } else {
        return;
      }
      break;
    case 3:
      // Year Offset
      if (value instanceof Integer) {
        // On rows without a current year the offset is ignored, but the range is still published.
        if (linkRange.isCurrentYear()) {
          linkRange.setCurrentYearOffset(((Integer) value).intValue());
        }
      } else {
        return;
      }
      break;
    case 4:
      // Column
      if (value instanceof ClassColumn) {
        linkRange.setColumnNo(((ClassColumn) value).getPhysicalColNo());
        // Physical column -1 marks the wildcard; choosing "<All YTD Columns>" sets columnNo to -1
        // and allYTDColumns to true.
        linkRange.setAllYTDColumns(linkRange.getColumnNo() == -1);
      } else {
        return;
      }
      break;
    case 5:
      // Reverse
      if (value instanceof Boolean) {
        linkRange.setReverse(((Boolean) value).booleanValue());
      } else {
        return;
      }
      break;
    case 6:
      // Percentage
      double percentage = Double.parseDouble(value.toString().trim());
      linkRange.setPercentage(percentage);
      break;
    case 7:
      // Limitation - not editable
      break;
    }
    wiring.updateObject(getBaseComponentId(), linkRange);
  }

  public boolean shouldAppend(int row, int col) {
    return super.shouldAppend(row, col);
  }

  public void appendRow(int row) {
  }

  /**
   * Takes index 0 of versions and years, so resetLists must have filled them. Inserts at lineNo,
   * selects the new row through wiring id 500, publishes it under this id and null under 600, then
   * renumbers.
   */
  private CellLinkRange createCellLinkRange(int lineNo) {
    if (cellLink == null) {
      return null;
    }
    CellLinkRange linkRange = new CellLinkRange(lineNo);
    // Set to the first class in the entire class structure.
    if (dataModel.getModelDataSet().getClasses().size() > 0) {
      linkRange.setClassOutline(dataModel.getModelDataSet()
          .getClasses().get(0));
    }
    linkRange.setVersion(versions.get(0));
    linkRange.setYear(years.get(0));
    cellLink.getLinkRanges().add(lineNo, linkRange);
    fireTableRowsInserted(lineNo, lineNo);
    rowSelectionChanged(linkRange, lineNo);
    wiring.updateObject(getBaseComponentId(), linkRange);
    wiring.updateObject(600, null);
    reSequence();
    return linkRange;
  }

  /**
   * Spare rows and negative indexes yield null.
   */
  public CellLinkRange getCellLinkRange(int rowIndex) {
    if (rowIndex >= 0 && rowIndex < getPopulatedRowCount()) {
      return cellLink.getLinkRanges().get(rowIndex);
    }
    return null;
  }

  /**
   * Inserting above is refused on the first row and on spare rows, whereas insertion below is
   * allowed from row 0 up to the last range.
   */
  public boolean canInsertRowAbove(int row) {
    if (!isEnabled()) {
      return false;
    }
    if (row <= 0 || row >= getPopulatedRowCount()) {
      return false;
    }
    return true;
  }

  public boolean canInsertRowBelow(int row) {
    if (!isEnabled()) {
      return false;
    }
    if (row < 0 || row >= getPopulatedRowCount()) {
      return false;
    }
    return true;
  }

  /**
   * The new range goes at row + 1; any open cell editor is then removed and the toolbar state
   * follows the new row.
   */
  public void insertRowBelow(int row) {
    int lineNo = row + 1;
    createCellLinkRange(lineNo);
    getBaseTable().removeEditor();
    getBaseTable().getAssembly().setToolBarState(lineNo, 0);

  }

  public void insertRowAbove(int row) {
    createCellLinkRange(row);
    getBaseTable().removeEditor();
    getBaseTable().getAssembly().setToolBarState(row, 0);
  }

  public Object getRowObject(int rowNo) {
    return getCellLinkRange(rowNo);
  }

  /**
   * Every selected row must be a populated range, and one spare or negative row in the selection
   * refuses the whole delete; the row argument itself is not checked.
   */
  public boolean canDeleteRow(int row) {
    if (!isEnabled()) {
      return false;
    }
    if (getBaseTable().getSelectedRowCount() == 0) {
      return false;
    }
    int rows[] = getBaseTable().getSelectedRows();
    for (int r = 0; r < rows.length; r++) {
      if (rows[r] < 0 || rows[r] >= getPopulatedRowCount()) {
        return false;
      }
    }
    return true;
  }

  public void deleteRow(int row, boolean warning) {
    if (!canDeleteRow(row)) {
      return;
    }
    if (warning) {
      int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
          getApplication().getLocalName("Are you sure you want to delete")
              + "\n" + getApplication().getLocalName("selected rows?"),
          getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
      // Any answer but YES_OPTION (0), including closing the dialog, cancels.
      if (ret != 0) {
        return;
      }
    }
    int rows[] = getBaseTable().getSelectedRows();
    Vector<CellLinkRange> deletes = new Vector<CellLinkRange>();
    // Collects the objects first, since removing by index would shift later indexes.
    for (int r = 0; r < rows.length; r++) {
      int dr = rows[r];
      deletes.add(cellLink.getLinkRanges().get(dr));
    }
    cellLink.getLinkRanges().removeAll(deletes);
    // The reported span runs from the first to the last selected index; for example, deleting rows
    // 1 and 3 reports rows 1 to 3.
    fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
    wiring.updateObject(getBaseComponentId(), null);
    wiring.updateObject(600, null);
    reSequence();
  }

  public void checkRow(int row) {
  }

  public void rowSelectionChanged(Object rowObject, int rowNo) {
    wiring.updateObject(500, rowObject);
  }

  public void updateModelFromComponent() {
    // No model just events are sent
  }

  /**
   * Pulls the object stored under this model's id and ignores anything that is not a CellLink.
   */
  public void updateComponentFromModel() {
    Object o = wiring.getObject(id);
    if (!(o instanceof CellLink)) {
      return;
    }
    setCellLink((CellLink) o);
    reSequence();
  }

  public JComponent getBaseComponent() {
    return getBaseTable();
  }

  public int getBaseComponentId() {
    return id;
  }

  public WiredDataModel getDataModel() {
    return wiring;
  }

  /**
   * Numbers seqNo from 0 in list order; after inserting at index 1 among three ranges, the four
   * get 0, 1, 2 and 3. Requires a non-null cellLink.
   */
  private void reSequence() {
    int seqNo = 0;
    for (CellLinkRange linkRange : cellLink.getLinkRanges()) {
      linkRange.setSeqNo(seqNo++);
    }
  }
}
