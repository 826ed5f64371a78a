/*
 * Exports a tree to an Excel file that the user chooses. toExcel asks FileManager for a file and
 * picks .xls or .xlsx by its extension. It then has createExcelWorkbook build the sheet, writes
 * it, and opens the file. The sheet holds two header rows (tree id, element id), one blank row,
 * and then one row per node, found by walking getNextNodeAll. Each node's text goes in the column
 * given by its level number. The cursor is put back to default on both the success path and the
 * failure path.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Exports a tree diagram to an Excel file.
 **/


public class TreeDiagramExcelWriter {

  public TreeDiagramExcelWriter() {
    super();
  }

  public static void toExcel(Application application, Tree tree, Element element, TreeDiagram treeDiagram) throws Exception {

    File file = new FileManager(application).chooseFile(0, false);
    // The cursor is reset right after the dialog, so cancelling (a null file) returns with the
    // default cursor.
    application.setCursorDefault();

    if (file == null) return;
    // The stream is opened before the try. If building or writing fails, the catch closes it,
    // restores the cursor and rethrows, and the file is not launched.
    FileOutputStream os = new FileOutputStream(file);

    try {
      application.setCursorWait();
      String format = "xls";

      // The check is on the lowercased path, so "Report.XLSX" gives xlsx; any other extension, or
      // none, stays xls.
      if (file.getPath().toLowerCase().endsWith(".xlsx")) format = "xlsx";

      Workbook wb = createExcelWorkbook(application, tree, element, treeDiagram, format);
      wb.write(os);
      os.close();
    } catch (Exception ex) {
      application.setCursorDefault();
      ex.printStackTrace();
      os.close();
      throw ex;
    }

    // The file is opened only when writing succeeded.
    new FileManager(application).launchFile(file, true);
    application.setCursorDefault();
  }

  /** Creates Excel Workbook with one sheet which contains the tree id, the element id and
    * one row per tree node.
   **/
  private static Workbook createExcelWorkbook(Application application, Tree tree,
  Element element, TreeDiagram treeDiagram, String format) throws Exception {

    Workbook workbook;
    // HSSFWorkbook writes the .xls format and XSSFWorkbook writes .xlsx.
    if (format.equalsIgnoreCase("xls"))
      workbook = new HSSFWorkbook();
  else
    workbook = new XSSFWorkbook();

  workbook.getCreationHelper();
  String sheetName = tree.getTreeId();

  // createSheet throws on names that Excel does not accept, so the tree id goes through
  // toExcelSheetName first.
  sheetName = CommonUtilities.toExcelSheetName(sheetName, workbook);
  Sheet sheet = workbook.createSheet(sheetName);

  // Width is in 1/256 of a character: 3*1024 = 3072, which is 12 characters.
  sheet.setColumnWidth(0, (short)(3*1024));

//Create a CellStyle:
  CellStyle large_bold_left_with_wrap = workbook.createCellStyle();
  // Wrapping is off despite the name. This style is 12pt bold blue Arial and is used for the
  // labels in column 0 of the header rows.
  large_bold_left_with_wrap.setAlignment(CellStyle.ALIGN_LEFT);
  large_bold_left_with_wrap.setWrapText(false);

  Font font = workbook.createFont();
  font.setFontHeightInPoints((short)12);
  font.setFontName("Arial");
  font.setColor(IndexedColors.BLUE.getIndex());
  font.setBoldweight(Font.BOLDWEIGHT_BOLD);
  large_bold_left_with_wrap.setFont(font);

  CellStyle normal_bold_center = workbook.createCellStyle();
  // This style is left-aligned, 9pt bold black. It is used for the header values and for nodes
  // that are not element items.
  normal_bold_center.setAlignment(CellStyle.ALIGN_LEFT);
  normal_bold_center.setWrapText(false);

  font = workbook.createFont();
  font.setFontHeightInPoints((short)9);
  font.setFontName("Arial");
  font.setColor(IndexedColors.BLACK.getIndex());
  font.setBoldweight(Font.BOLDWEIGHT_BOLD);
  normal_bold_center.setFont(font);

  CellStyle elementItem_normal_center = workbook.createCellStyle();
  // This style is 9pt blue-grey and not bold. It is used for both cells of element item rows.
  elementItem_normal_center.setAlignment(CellStyle.ALIGN_LEFT);
  elementItem_normal_center.setWrapText(false);

  font = workbook.createFont();
  font.setFontHeightInPoints((short)9);
  font.setFontName("Arial");
  font.setColor(IndexedColors.BLUE_GREY.getIndex());
  elementItem_normal_center.setFont(font);

  int rowNo = 0;
  Row row = sheet.createRow(rowNo);
  Cell cell = row.createCell(0);
  cell.setCellStyle(large_bold_left_with_wrap);
  cell.setCellValue(application.getLocalName("Tree")+":");

  cell = row.createCell(1);
  cell.setCellStyle(normal_bold_center);
  cell.setCellValue(tree.getTreeId());

  rowNo++;
  row = sheet.createRow(rowNo);
  cell = row.createCell(0);
  cell.setCellStyle(large_bold_left_with_wrap);
  cell.setCellValue(application.getLocalName("Element")+":");

  cell = row.createCell(1);
  cell.setCellStyle(normal_bold_center);
  cell.setCellValue(element.getElementId());

  treeDiagram.getTreeModel();

//SKIP ROW
  rowNo+=2;

  // The walk starts from the node after the root, as returned by getNextNodeAll, and continues
  // until that call returns null.
  TreeNodeContainer node = tree.getRoot().getNextNodeAll();
  while (node != null) {
    TreeNode tn = node.getTreeNode();
    // Data starts at row 3 (rows 0-1 are headers, row 2 is blank), so at most 65533 nodes fit. The
    // next node triggers the message, and the partial workbook is still written and opened by
    // toExcel.
    if (rowNo >= 65536) {
      application.Msg("The tree is too large for a Excel file. Only part of it has been exported.");
      return workbook;
    }

    Row orow = sheet.createRow(rowNo);
    // Level decides placement. For example, a level 2 node fills column 2, and an element item at
    // that level also puts its description in column 3.
    Cell ocella = orow.createCell((short)(tn.getLevelNo()));
    Cell ocellb = orow.createCell((short)(tn.getLevelNo() + 1));
    // The three cases exclude each other. An element item gets its masked item and description in
    // two cells. A node with an id gets masked id, space and description in one cell. Any other
    // node gets only its description.
    if (tn.isElementItem()) {
      ocella.setCellStyle(elementItem_normal_center);
      ocellb.setCellStyle(elementItem_normal_center);
      ocella.setCellValue(tn.getElementItem().getMaskedElementItem());
      ocellb.setCellValue(tn.getElementItem().getElementItemDescription());
    }
    if (!tn.isElementItem() && tn.isNodeId()) {
      ocella.setCellStyle(normal_bold_center);
      ocella.setCellValue(tn.getMaskedNodeId() + " " + tn.getNodeDescription());
    }
    if (!tn.isElementItem() && !tn.isNodeId()) {
      ocella.setCellStyle(normal_bold_center);
      ocella.setCellValue(tn.getNodeDescription());
    }

    // The next node is fetched before rowNo is incremented, so the row cap is tested against the
    // row the next node would use.
    node = node.getNextNodeAll();

    rowNo++;
  }
  return workbook;
  }

}
