/*
 * Writes import/export records into an Excel workbook and reads such workbooks back. The writing
 * constructor opens the output stream and creates nine sheets whose positions match record types 0
 * to 8. addRecord then appends each record's array as one row on its type's sheet, and save writes
 * and closes the file. The reading constructor keeps only the file and the file manager; read
 * loads the workbook and hands the first 32 cells of each row to the manager's insertData.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

import com.zalvorio.Server.Managers.Translator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImportExportExcel {
	/**
	 * Highest last-row index at which records are still appended. The constructor raises it for
	 * .xlsx paths; any other extension keeps this value.
	 */
	private int ROW_LIMIT = 65500;
	
	private File file;
	private Translator translator;
	private ImportExportFileManager fileManager;
	
	// for writing
	private FileOutputStream out;

	private Workbook wb;
	private CreationHelper creationHelper;
	
	/**
	 * Opens the output file at once, so the file is created or truncated here even if save is
	 * never called. The format follows the path's extension, case-insensitively: "Out.XLSX" gets
	 * an XSSF workbook, and every other path gets the older HSSF format.
	 */
	public ImportExportExcel(File file, Translator translator) throws Exception {
		this.file = file;
		this.translator = translator;
		
		out = new FileOutputStream(file);
		if ( file.getPath().toLowerCase().endsWith(".xlsx")) {
			wb = new XSSFWorkbook();
			ROW_LIMIT = 1048000;
		} else {
			wb = new HSSFWorkbook();
		}
		// create one sheet per record type, in record type order
		creationHelper = wb.getCreationHelper();
		wb.createSheet(translator.getLocalName("element items"));
		wb.createSheet(translator.getLocalName("element item relationships"));
		wb.createSheet(translator.getLocalName("element item tree relationships"));
		wb.createSheet(translator.getLocalName("element items role security"));
		wb.createSheet(translator.getLocalName("element items user security"));
		wb.createSheet(translator.getLocalName("valid combinations"));
		wb.createSheet(translator.getLocalName("cell key elements"));
		wb.createSheet(translator.getLocalName("cell keys"));
		wb.createSheet(translator.getLocalName("cells"));
		
		
	}
	
	/**
	 * Builds a reader only: no workbook or output stream exists until read runs, so addRecord and
	 * save need an instance from the other constructor.
	 */
	public ImportExportExcel(File file, Translator translator, ImportExportFileManager fileManager) {
		this.file = file;
		this.translator = translator;
		this.fileManager = fileManager;
	}
	/**
	 * Appends one record as a row on the sheet whose index is its record type; only non-null
	 * fields get a cell, and read later sees the missing ones as null.
	 */
	public void addRecord(ImportExport record) {
		Row row;
		Cell cell;
		Sheet sheet;
		int count;	
		int recordType = record.getRecordType();
		
		// Record types outside the sheet range are dropped without notice.
		if (recordType < 0 || recordType >= wb.getNumberOfSheets()) {
			
			return;
		}		

		sheet = wb.getSheetAt(recordType);
		
		count = sheet.getLastRowNum();
		// A row is written while the last row index is below the limit, and a single truncation
		// marker row is written on the call where it equals the limit. With HSSF, index 65500 gets
		// the marker and the index becomes 65501; later records for that sheet then match neither
		// test and are dropped.
		if (count < ROW_LIMIT) {
			int rowIndex = sheet.getLastRowNum();
			
			// getLastRowNum reports 0 both for an empty sheet and for one holding only row 0.
			// Checking the row puts the first record at index 0 and each later one after the last
			// row.
			if (sheet.getRow(rowIndex) != null) rowIndex++;
			row = sheet.createRow(rowIndex);			
			Object[] values = record.toArray();
			
			for (short col = 0; col < values.length; col++) {
				Object value = values[col];
				if (value != null) {
					cell = row.createCell(col);
					setCellValue(cell, value);
				}
			}
			
		}
		
		if (count == ROW_LIMIT) {
			int rowIndex = sheet.getLastRowNum();
			if (sheet.getRow(rowIndex) != null) rowIndex++;
			row = sheet.createRow(rowIndex);			
			
			cell = row.createCell(0);
			cell.setCellValue(creationHelper.createRichTextString(translator.getLocalName("Data truncated")));		
		}
	}
	
	public void save() throws Exception {
		wb.write(out);
		
		out.close();
	}
	
	/**
	 * Walks every sheet in index order and stops at the first row whose first cell is missing or
	 * holds the translated truncation marker, so rows and sheets after it are not imported.
	 */
	public void read() throws Exception {
		FileInputStream in = new FileInputStream(file);
		
		wb = WorkbookFactory.create(in);
		creationHelper = wb.getCreationHelper();
		
		final int FIELD_COUNT = 32;
		Row row;
		Cell cell;
		Sheet sheet;
		Object[] columns = new Object[FIELD_COUNT];
		
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			sheet = wb.getSheetAt(i);
			for (int j = 0; j <= sheet.getLastRowNum(); j++) {
				row = sheet.getRow(j);
				if (row == null) continue;
				
				// Always reads 32 cells, with missing cells giving null, because insertData reads
				// indices 0 to 31.
				for (short k = 0; k < FIELD_COUNT; k++) {
					cell = row.getCell(k);
					columns[k] = getCellValue(cell);
				}
				if (columns[0] == null || columns[0].toString().equals(translator.getLocalName("Data truncated"))) {					
					in.close();
					return;
				}
				fileManager.insertData(columns);
				
				for (short k = 0; k < FIELD_COUNT; k++) {
					columns[k] = null;
				}
			}
		}
		
		in.close();
		return;
	}
	
	private void setCellValue(Cell cell, Object value) {
		if (value == null) return;
		
		//set by index instead of class. the same object can have different value types
		//in each column (like attribute "date" in table cell), so we cannot predict the type
		//from the object itself
		int column = cell.getColumnIndex();
		// Columns 0, 5 to 8, 13, 20, 25 and 27 to 31 are stored as numbers, and text that does not
		// parse becomes 0: "abc" in column 5 is written as 0.0. Every other column is stored as
		// rich text.
		switch (column) {
		case 0: case 5: case 6: case 7: case 8: case 13: case 20: case 25: case 27: case 28: case 29: case 30: case 31:
			double number = 0;
			try { 
				number = Double.parseDouble(value.toString());
			}
            catch(NumberFormatException nfe) { 
            }	
            cell.setCellValue(number);			
			break;
		default:

			cell.setCellValue( creationHelper.createRichTextString(value.toString()));
		}		
	}
	
	private Object getCellValue(Cell cell) {
		if (cell == null) return null;
		
		switch ( cell.getCellType() ) {
		// A formula cell that yields text returns its text; other formula cells return their
		// numeric result, so one that yields an error will fail on this call.
		case Cell.CELL_TYPE_FORMULA:
			if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING)
				return cell.getRichStringCellValue().getString();
		case Cell.CELL_TYPE_NUMERIC:
			return cell.getNumericCellValue();
		case Cell.CELL_TYPE_BOOLEAN:
			return cell.getBooleanCellValue();
		// String cells, blank cells and any other type are read as text.
		default:
			return cell.getRichStringCellValue().getString();
		}
	}

}
