/*
 * Runs the salary-plan import for a chosen plan year and version. It writes a report header to the
 * process record and clears old import messages. If an Excel upload is flagged, it loads the first
 * sheet row by row into SP_IMPORT_INSERT inside one transaction, shaping each cell by the column
 * metadata of SP_IMPORT_GET. It then calls SP_IMPORT_USER and SP_IMPORT, and turns the rows of
 * SP_IMPORT_MESSAGES_GET into the final status. getSetupParams supplies the ImportParameters
 * object that runOperation requires.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ImportMessage;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ImportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBField;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.Translator;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportServer
	implements SPOperationServer
{

public ImportServer()
	{
	}

@Override
public SPOperationStatus runOperation(Application application,
		DBConnection conn, Session session,Locale locale,
		SPOperationParameters params) throws Exception 
	{
	// Any other parameter type gets a failed status before the process record is touched.
	if (!(params instanceof ImportParameters))
		{
		return new SPOperationStatus(false);
		}
			
	ImportParameters opParameter = (ImportParameters) params;
	Translator translator = new Translator(application, locale);
	
	ProcessRecord processRecord = opParameter.getMonitorable().getProcessRecord();
	
	// Setup report for process monitor.	
	// Set 'report' parameter status information (1 = in process).
	processRecord.setStatus(ProcessRecord.STATUS_STARTED);
	processRecord.setMessage(translator.getLocalName("Reading data..."));
		
	// Report header rows are label/value pairs, which is why two column widths are set below.
	List<String[]> recs = new ArrayList<String[]>();
	recs.add(new String[]{translator.getLocalName("Type"),translator.getLocalName("Import data")});
	recs.add(new String[]{translator.getLocalName("Year"),opParameter.getYear().getYear().getYear()});
	recs.add(new String[]{translator.getLocalName("Version"),opParameter.getVersion().getVersion().getVersionId()});
	recs.add(new String[]{translator.getLocalName("From Excel"),
			opParameter.isImportFromExcel()?translator.getLocalName("Yes"):translator.getLocalName("No")});
		
	for (String[]rec:recs)
		{
		processRecord.getReport().addRecord(rec);
		}		
	
	processRecord.setIsReport(true);
	processRecord.getReport().addColWidths(new int[]{120,300});

	// This delete runs whether or not an Excel file is supplied.
	DBStatement stmt = conn.createStatement(0,
			"SP_IMPORT_MESSAGES_DELETE");
	stmt.execute();
	
	if (opParameter.isImportFromExcel()) 
		{
		// The staging data is cleared, then SP_IMPORT_GET is executed only for the column metadata
		// of its first result set; those columns fix how many cells are read from each row and
		// which conversion each cell gets.
		stmt = conn.createStatement(0,
				"SP_IMPORT_DELETE");
		stmt.execute();
		stmt = conn.createStatement(0,
				"SP_IMPORT_GET");
		DBResults results = stmt.execute();
		// With no result set the column layout is unknown, so the operation fails before the
		// workbook is opened.
		if (results == null || results.getNoResultSets() <= 0) 
			{
			return new SPOperationStatus(false);
			}
		List<DBField> fields = results.getResultSet(0).getFieldMetadata();
		boolean[] isCharacter = new boolean[fields.size()];
		int[] fieldLength = new int[fields.size()];
		// Each column starts as character; the listed numeric type codes switch it to numeric, and
		// the column length is kept for truncating strings later.
		for (int f = 0; f < fields.size(); f++) 
			{
			isCharacter[f] = true;
			DBField field = fields.get(f);
			// Numeric SQL types (java.sql.Types values)
			if (field.getType() == 3 
					|| field.getType() == 8
					|| field.getType() == 4 
					|| field.getType() == 2
					|| field.getType() == 7 
					|| field.getType() == 6) 
				{
				isCharacter[f] = false;
				}
				fieldLength[f] = fields.get(f).getLength();
			}
		byte[] data = opParameter.getExcelData();
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		// WorkbookFactory reads the uploaded bytes in either Excel file format, and only the first
		// sheet is imported.
		Workbook wb = WorkbookFactory.create(in);

		Sheet sheet = wb.getSheetAt(0);
		boolean rollback = false;

		// Auto-commit is off so that every row insert from the sheet is committed or rolled back
		// together after the loop.
		conn.setAutoCommit(false);

		int processValue = 0;
		// Progress covers 0 to 50 percent over the rows: with 200 rows, the row at index 100
		// reports (100/200)*50 = 25 percent. The counter advances before empty rows are skipped,
		// so skipped rows still move it.
		int totalValue = sheet.getLastRowNum() + 1;
		for (int i = 0; i <= sheet.getLastRowNum(); i++)
			{
			processRecord.setPercentComplete((int)((((double)processValue++)/totalValue)*50));
			Row row = sheet.getRow(i);
			// Rows absent from the sheet are skipped without an insert.
			if (row == null)
				{
				continue;
				}
			// The first row is imported only if its first cell, read as up to four characters,
			// falls lexicographically between "1990" and "2999". A header text such as "Year"
			// compares above "2999" and an empty cell below "1990", so such a row is skipped,
			// while a numeric 2015 reads as "2015" and is kept.
			if (i == 0) 
				{ 
				Cell cell = row.getCell(0);
				String yr = getString(cell, 4);
				if (yr.compareTo("1990") < 0 || yr.compareTo("2999") > 0)
					{
					continue;
					}
				}
			// Each row gets one SP_IMPORT_INSERT call, with one parameter per metadata column
			// taken from the cell at the same index; missing cells reach the readers as null.
			DBStatement insertStmt = conn.createStatement(
						0, "SP_IMPORT_INSERT");
			for (short j = 0; j < fields.size(); j++)
				{
				Cell cell = row.getCell(j);
				// Numeric columns take a double, date and timestamp columns a Date or a typed
				// null, and other character columns a string cut to the column length.
				if (!isCharacter[j])
					{
					insertStmt.addParameter(getNumber(cell));
					} 
				else 
					{
					// TIMESTAMP (93) or DATE (91)
					if (fields.get(j).getType() == 93
							|| fields.get(j).getType() == 91)
						{
						Date date = getDate(cell);
						if (date == null)
							{
							insertStmt.addNullParameter(91);
							} 
						else 
							{
							insertStmt.addParameter(date);
							}
						} 
					else 
						{
						insertStmt.addParameter(getString(cell, fieldLength[j]));
						}
					}				
				}
      // A non-zero return code from any row marks the whole batch for rollback, but the loop still
      // sends the remaining rows.
      DBResults res = insertStmt.execute();
			if (res.getReturnCode() != 0) 
				{
				rollback = true;
				}
			}
		if (!rollback) 
			{
			conn.commit();
			} 
		else 
			{
			conn.rollback();
			}
		// Auto-commit is restored so that the later procedure calls on this connection commit on
		// their own.
		conn.setAutoCommit(true);
	}
	
	// Progress is set to 10 percent here whether or not the Excel branch ran.
	processRecord.setPercentComplete(10);
	
	// SP_IMPORT_USER and SP_IMPORT each receive the plan year string, then the version id.
	stmt = conn.createStatement(0,
			"SP_IMPORT_USER");
	stmt.addParameter(opParameter.getYear().getYear().getYear());
	stmt.addParameter(opParameter.getVersion().getVersion().getVersionId());
	stmt.execute();
	
	processRecord.setPercentComplete(50);	
	processRecord.setMessage(translator.getLocalName("Importing..."));
	
	stmt = conn.createStatement(0,
			"SP_IMPORT");
	stmt.addParameter(opParameter.getYear().getYear().getYear());
	stmt.addParameter(opParameter.getVersion().getVersion().getVersionId());
	stmt.execute();
	
	SPOperationStatus status = new SPOperationStatus(true);
	
	stmt = conn.createStatement(0,
		    "SP_IMPORT_MESSAGES_GET");
	DBResults messageResults = stmt.execute();
	// With no message result set, the method returns the success status built above and leaves the
	// process record without an end date or a completion status.
	if (messageResults != null && messageResults.getNoResultSets() > 0)
		{
		List<ImportMessage> messages = new ArrayList<ImportMessage>();
		while (messageResults.getResultSet(0).hasMoreRows()) 
			{
			DBRow row = messageResults.getResultSet(0).getNextRow();
			// Each message row supplies two string fields, passed to ImportMessage in column
			// order.
			messages.add(new ImportMessage(row.getField(0).getSData(), 
					row.getField(1).getSData()));			
			}		
		status.setMessages(messages);
		// Status 2 = successful, 3 = failed
		if (messages.size() == 1) 
			{
			if (messages.get(0).getMessage().toUpperCase().indexOf("SUCCESSFUL") >= 0) 
				{
				processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
				processRecord.setMessage("Successful");
				} 
			else 
				{
				processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_FAILED);
				processRecord.setMessage("Failed");
				status = new SPOperationStatus(false);
				status.setMessages(messages);
				}
			} 
		else 
			{
			processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_FAILED);
			processRecord.setMessage("Failed");
			status = new SPOperationStatus(false);
			status.setMessages(messages);
			}
		
		processRecord.setPercentComplete(100);
		processRecord.setEndDate(new Date());
		// The finished record is pushed to the process monitor only on this path.
		application.getProcessMonitor().updateProcessRecord(processRecord, true);
		return status;
		}
	
	return status;
	}

/**
 * Returns cell text no longer than length. Null, blank, boolean and error cells, and any read
 * exception, give an empty string. Whole numbers within 1e-8 print without a decimal, so 12.0
 * becomes "12" while 12.5 stays "12.5".
 */
private String getString(Cell cell, int length) 
	{
	String stringValue;

	try 
		{
		if (cell == null) 
			{
			stringValue = "";
			} 
		else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
			{
			double value = cell.getNumericCellValue();
			if (Math.abs(value - (int) value) < .00000001) 
				{
				stringValue = String.valueOf((int) value);
				} 
			else 
				{
				stringValue = String.valueOf(value);
				}
			} 
		else if (cell.getCellType() == Cell.CELL_TYPE_STRING)
			{
			stringValue = cell.getRichStringCellValue().getString();
			} 
		else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA)
			{
			// A formula with a text result reads as NaN, so the rich-string branch takes its text.
			double value = cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING ? Double.NaN : cell.getNumericCellValue();
			// For formula cells the cached result decides: numbers follow the same whole-number
			// rule, and text results come from the rich string.
			if (!Double.isNaN(value)) 
				{
				if (Math.abs(value - (int) value) < .00000001)
					{
					stringValue = String.valueOf((int) value);
					} 
				else 
					{
					stringValue = String.valueOf(value);
					}
				} 
			else 
				{
				stringValue = cell.getRichStringCellValue().getString();
				}
			} 
		else
			{
			stringValue = "";
			}
		} 
	catch (Exception e) 
		{
		stringValue = "";
		}

	// Truncation keeps the leading characters, so "Department" with length 4 becomes "Depa".
	if (stringValue.length() > length) 
		{
		stringValue = stringValue.substring(0, length);
		}

	return stringValue;
	}


/**
 * Returns a double for a numeric column. Null, blank and other cell types give 0, and strings are
 * parsed with Double.parseDouble. Any exception, such as from unparsable text like "n/a", also
 * gives 0 instead of stopping the import.
 */
private double getNumber(Cell cell) 
	{
	double value;

	if (cell == null) 
		{
		return 0D;
		}

	try 
		{
		if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) 
			{
			value = cell.getNumericCellValue();
			} 
		else if (cell.getCellType() == Cell.CELL_TYPE_STRING) 
			{
			String stringValue = cell.getRichStringCellValue().getString();
			value = Double.parseDouble(stringValue);
			} 
		else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA)
			{
			value = cell.getNumericCellValue();
			// A NaN formula result is stored as 0.
			if (Double.isNaN(value)) 
				{
				value = 0D;
				}
			} 
		else 
			{
			value = 0D;
			}
		} 
	catch (Exception e) 
		{
		value = 0D;
		}

	return value;
	}

/**
 * Returns a Date or null. Numeric and formula cells go through POI's date conversion of the cell's
 * serial number, and text is parsed with the colon-separated pattern yyyy:MM:dd. Null cells, other
 * types and parse failures give null, which the caller sends as a null parameter.
 */
private Date getDate(Cell cell) 
	{
	Date date;

	if (cell == null)
		{
		return null;
		}

	try 
		{
		if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) 
			{
			date = cell.getDateCellValue();
			} 
		else if (cell.getCellType() == Cell.CELL_TYPE_STRING) 
			{
			String stringValue = cell.getRichStringCellValue().getString();
			SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd");
			date = format.parse(stringValue);
			} 
		else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA)
			{
			date = cell.getDateCellValue();
			} 
		else
			{
			date = null;
			}
		} 
	catch (Exception e) 
		{
		date = null;
		}

	return date;
	}

@Override
public SPOperationParameters getSetupParams(Application application,
		DBConnection conn, Session session,Locale locale,
		SPOperationParameters operationParameters) 
	throws Exception 
	{
	// Builds the parameter type that runOperation checks for, carrying over only the operation,
	// year and version.
	return new ImportParameters(
			operationParameters.getOperation(),
			operationParameters.getYear(),
			operationParameters.getVersion());
	}

}
