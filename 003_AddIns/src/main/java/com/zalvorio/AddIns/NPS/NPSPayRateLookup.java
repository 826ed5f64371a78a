/*
 * Fills pay and rate cells in a labour plan view whenever a cell changes. loadParameters caches
 * two lookup maps on the balance table model, one of pay amounts keyed by grid, grade and step and
 * one of rates keyed by rate id. processCellChange reads the row's grid, grade and step text,
 * looks up the pay amount and five fixed rates, and returns cloned cells only for those whose
 * amount differs.
 */
package com.zalvorio.AddIns.NPS;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NPSPayRateLookup implements AddInViewCellChangedClient
{
  /**
   * Element, class and version names used to find the lookup data and to recognise the view this
   * add-in acts on.
   */
  private String gridElement = "Grid";
  private String payTableClass = "Pay Table";
  private String mainClass = "Labor Plan";

  private String ratesElement = "Rate ID";
  private String ratesClass = "Rates";
  private String ratesVersion = "Rates";

  /**
   * These are class column numbers, translated to view and table columns before any cell access; a
   * column missing from the view is skipped.
   */
  private int gridColumn = 7;
  private int gradeColumn = 8;
  private int stepColumn = 9;
  private int rateColumn = 20;

  public void loadParameters(Application application, ViewAbstractTableModel tableModel)
  {
    loadPayTables(application, tableModel);
    loadRates(application, tableModel);
  }

  private void loadPayTables(Application application, ViewAbstractTableModel tableModel)
  {
    // Only balance models load data; line-item models later read their parent's cache, and an
    // existing cache entry prevents reloading.
    if (!(tableModel instanceof ViewBalanceTableModel)) {
      return;
    }
    if (tableModel.getCachedItem("PayTable") != null) {
      return;
    }
    Element element = new Element(this.gridElement);
    // The Grid element's items are requested here and then passed to loadCellData as the keys to
    // load.
    new ModelAdminTransactions(application).getElementItems(application.getMainPipe(), element, true, -1);

    Year year = tableModel.getSelectedYear();
    Version version = tableModel.getVersion();

    ClassOutline co = new ClassOutline(this.payTableClass);

    CellData rateData = tableModel.getDataModel().loadCellData(version, co, year, element.getElementItems());

    // key is "<grid>-<grade>-<step>", step being the two-digit column number
    TreeMap rates = new TreeMap();
    for (CellKey key : rateData.getCellKeysList()) {
      for (Cell cell : key.getCellItemBalance().getCells())
      {
        // Steps come from the physical column, one-based and zero-padded: column 0 gives 01 and
        // column 9 gives 10, so key id K in column 2 is stored as K-03.
        String step = CommonUtilities.lpad(new Integer(cell.getPhysicalColNo() + 1).toString(), "0", 2);
        rates.put(key.getKeyId() + "-" + step, new Double(cell.getAmount()));
      }
    }
    tableModel.setCachedItem("PayTable", rates);
  }

  private void loadRates(Application application, ViewAbstractTableModel tableModel) {
    if (!(tableModel instanceof ViewBalanceTableModel)) {
      return;
    }
    if (tableModel.getCachedItem("Rates") != null) {
      return;
    }
    Element element = new Element(this.ratesElement);
    new ModelAdminTransactions(application).getElementItems(application.getMainPipe(), element, true, -1);

    Year year = tableModel.getSelectedYear();
    // Rates always come from the version named Rates, not the version the view shows, though for
    // the view's selected year.
    Version version = new Version(this.ratesVersion);

    ClassOutline co = new ClassOutline(this.ratesClass);

    CellData rateData = tableModel.getDataModel().loadCellData(version, co, year, element.getElementItems());

    TreeMap rates = new TreeMap();
    for (CellKey key : rateData.getCellKeysList()) {
      for (Cell cell : key.getCellItemBalance().getCells())
      {
        // Each rate key keeps one amount; if a key has several cells, the last one iterated wins.
        rates.put(key.getKeyId(), new Double(cell.getAmount()));
      }
    }
    tableModel.setCachedItem("Rates", rates);
  }

  private double getPayRate(ViewAbstractTableModel tableModel, String grid, String grade, String step)
  {
    ViewAbstractTableModel tableModelBalance = tableModel;
    // A line-item model holds no cache of its own, so the lookup goes to its parent balance model.
    if (((Object)tableModel instanceof ViewLineItemTableModel)) {
      tableModelBalance = ((ViewLineItemTableModel)(Object)tableModel).getParentTableModel();
    }
    Object c = tableModelBalance.getCachedItem("PayTable");

    // A missing cache or key gives 0, which then overwrites the target cell like any other amount.
    if ((c == null) || (!(c instanceof TreeMap))) {
      return 0.0D;
    }
    TreeMap rates = (TreeMap)c;
    String key = grid + "-" + grade + "-" + step;
    Double d = (Double)rates.get(key);
    if (d == null) {
      return 0.0D;
    }
    return d.doubleValue();
  }

  private double getRate(ViewAbstractTableModel tableModel, String rate) {
    ViewAbstractTableModel tableModelBalance = tableModel;
    if (((Object)tableModel instanceof ViewLineItemTableModel)) {
      tableModelBalance = ((ViewLineItemTableModel)(Object)tableModel).getParentTableModel();
    }
    Object c = tableModelBalance.getCachedItem("Rates");

    if ((c == null) || (!(c instanceof TreeMap))) {
      return 0.0D;
    }
    TreeMap rates = (TreeMap)c;

    Double d = (Double)rates.get(rate);
    if (d == null) {
      return 0.0D;
    }
    return d.doubleValue();
  }

  /**
   * Returns an empty string when the column is not in the view or the cell is absent, which builds
   * a key that finds no amount.
   */
  private String getTextFromCell(ViewAbstractTableModel tableModel, int row, int classColumn) {
    int viewColumnNo = tableModel.classToViewColumn(classColumn);
    if (viewColumnNo < 0) {
      return "";
    }
    int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
    if (tableModelColumnNo == -1) {
      return "";
    }
    Cell rateCodeCell = tableModel.getCellAt(row, tableModelColumnNo);
    if (rateCodeCell == null)
      return "";
    return rateCodeCell.getText();
  }

  /**
   * Every change on a row, whatever its column, recomputes the pay column and the five rate
   * columns.
   */
  public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after)
  {
    ArrayList updates = new ArrayList();

    View view = tableModel.getView();
    ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
    if (data == null) {
      return updates;
    }
    // Views of any class other than the main one are left alone; the class id is compared without
    // regard to case.
    if (!view.getClassOutline().getClassId().equalsIgnoreCase(this.mainClass)) {
      return updates;
    }

    String grid = getTextFromCell(tableModel, row, this.gridColumn);
    String grade = getTextFromCell(tableModel, row, this.gradeColumn);
    String step = getTextFromCell(tableModel, row, this.stepColumn);

    double payRate = getPayRate(tableModel, grid, grade, step);
    updateCell(tableModel, row, this.rateColumn, payRate, updates);

    // class column -> rate id
    TreeMap<Integer, String> columnRates = new TreeMap<>();
    columnRates.put(new Integer(15), "05");
    columnRates.put(new Integer(16), "06");
    columnRates.put(new Integer(17), "01");
    columnRates.put(new Integer(29), "02");
    columnRates.put(new Integer(30), "03");

    // TreeMap order updates columns ascending, 15, 16, 17, 29, 30, each from its own rate id.
    for (Integer c : columnRates.keySet()) {
      double rate = getRate(tableModel, columnRates.get(c));
      updateCell(tableModel, row, c.intValue(), rate, updates);
    }

    return updates;
  }

  private void updateCell(ViewAbstractTableModel tableModel, int row, int classColumnNo, double amount, List<Cell> updates) {
    int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
    if (viewColumnNo < 0) {
      return;
    }
    int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
    if (tableModelColumnNo == -1) {
      return;
    }

    Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
    if (cell == null) {
      return;
    }
    // Equal amounts add nothing, so the returned list holds only real changes.
    if (cell.getAmount() == amount) {
      return;
    }
    // A clone carrying the table position and number type is returned instead of editing the cell
    // in place.
    Cell newCell = cell.clone(cell.getCellItem());
    newCell.setAmount(amount);
    newCell.setTableModelColNo(tableModelColumnNo);
    newCell.setTableModelRowNo(row);
    newCell.setCellType(Cell.CELL_TYPE_NUMBER);

    updates.add(newCell);
  }
}
