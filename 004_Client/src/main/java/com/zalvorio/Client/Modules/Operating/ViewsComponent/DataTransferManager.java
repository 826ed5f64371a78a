/*
 * Moves view data between the operating data model and a user-chosen Excel workbook, in either
 * direction, steered by a localized Mapping sheet inside that workbook. Both public entry points
 * open the file with POI and call prepareTransferData, which turns each mapping row into CellData,
 * CellKey and CellItem objects. Only when that pass logs no report records is the list handed to
 * the data model's transferData. Exporting then writes the ExcelCell values back and overwrites
 * the file behind a temporary backup copy. Importing instead reads values straight into Cell
 * objects, then runs on-save add-ins and notifies model listeners. Results and errors appear in a
 * dialog built from the ProcessReport.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.AddInManagerClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.ProcessMonitor.ProcessReportTableModel;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ExcelCell;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessReport;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Formula.Address;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Keeps only the application and data model between calls; every transfer builds a fresh CellData
 * list and ProcessRecord, so separate transfers share no workbook state.
 */
public class DataTransferManager {
	// Transfers view data between the operating data model and Excel workbooks,
	// driven by a mapping sheet (version / class / year, key items, cell items).
		public static final String INVALID_VCY = "Invalid version / class / year";
		/**
		 * These messages, like INVALID_VCY above, fill the third column of a mapping error record,
		 * after the mapping sheet name and an Excel-style cell reference.
		 */
		public static final String INVALID_KEY = "Invalid key element";
		public static final String INVALID_LEVEL = "Invalid cell item level";
		public static final String MAPPING_SHEET_NOT_EXIST = "Mapping sheet does not exist";
		public static final String DATA_SHEET_NOT_EXIST = "Data sheet does not exist";
		
		/**
		 * Supplies file dialogs, cursor and message bar control, localized strings and the session
		 * each ProcessRecord is built with.
		 */
		private Application application;
		/**
		 * Resolves version, class and year names from the mapping sheet and receives the collected
		 * CellData list for the actual transfer.
		 */
		private OperatingDataModel dm;
		
		public DataTransferManager(Application application, OperatingDataModel dm){
			this.application = application;
			this.dm = dm;	
		}

		/**
		 * Export path: the mapping sheet is read with fromExcel false, so prepareCells attaches
		 * ExcelCell targets. dm.transferData then receives the list, and populateExcelCells writes
		 * the cells' values into the same file before it is saved and opened.
		 */
		public void transferDataToExcel(){
			File file = null;
			FileManager fileManager = new FileManager(this.application);
			try{
				// A null file means the chooser was dismissed; nothing has been touched yet, so
				// the method just returns.
				file = fileManager.chooseFile(JFileChooser.OPEN_DIALOG,false);
				if (file == null){ return; }
			}
			catch (Exception ex){
				this.application.setCursorDefault();
				ex.printStackTrace();
				this.application.Msg("Choose file failed");
				return;
			}
			this.application.setCursorWait();
			this.application.setMessageBarMessage("Transfer data to Excel...");
			List<CellData> cellDataList = new ArrayList<CellData>();
			// This record's report collects both mapping errors and transfer messages; its record
			// count decides which branch follows.
			ProcessRecord processRecord = new ProcessRecord(0,this.application.getSessionManager().getSession(),null);
			boolean success = true;
			
			try{
		        FileInputStream fs = new FileInputStream(file);
		        Workbook wb = WorkbookFactory.create(fs);

				// Builds CellData entries with ExcelCell positions; mapping problems are added to
				// the report rather than thrown.
				this.prepareTransferData(wb,cellDataList,processRecord.getReport(),false);
				// The workbook stays in memory after the input stream is closed, and saveToFile
				// later reopens the same path for writing.
				fs.close();
				// From here success reflects only the data model transfer; if the mapping pass
				// logged records it stays false and nothing is written.
				success = false;
				String[] columnHeaders = null;
				// An empty report means mapping succeeded, so the transfer runs and the report
				// gets two columns (object id, message). Otherwise it keeps the three-column
				// mapping-error layout (sheet, cell, message).
				if (processRecord.getReport().getRecords().size()<=0){
					success = dm.transferData(cellDataList,processRecord,false);
					columnHeaders = new String[2];
					columnHeaders[0] = this.application.getLocalName("Object Id");
					columnHeaders[1] = this.application.getLocalName("Message");
					processRecord.getReport().addColHeaders(columnHeaders);
							
				}
				else {
					columnHeaders = new String[3];
					columnHeaders[0] = this.application.getLocalName("Sheet");
					columnHeaders[1] = this.application.getLocalName("Cell");
					columnHeaders[2] = this.application.getLocalName("Message");
					processRecord.getReport().addColHeaders(columnHeaders);
				}
				
				// Writing happens only after a successful transfer, so a failed run leaves the
				// workbook file as it was.
				if (success){
					this.populateExcelCells(wb,cellDataList);
					saveToFile(wb,file);
				}
			}
			catch(FileNotFoundException ex){
				success = false;
				// FileInputStream and FileOutputStream report a file they cannot open this way, so
				// the message points the user at a copy held open in Excel.
				processRecord.getReport().addRecord(new String[]{file.getName(),this.application.getLocalName("Output to Excel failed - check file is not already opened in Excel")});
			}
			catch (Exception ex){
				success = false;
				processRecord.getReport().addRecord(new String[]{file.getName(),ex.getMessage()});
				ex.printStackTrace();
			}
			// The dialog is shown in every outcome; the file is launched only after a successful
			// save.
			this.showMessage(new ProcessReportTableModel(this.application,processRecord.getReport()),success,false);
			if (success){
				fileManager.launchFile(file, true);
			}
			this.application.setMessageBarMessage("");
			this.application.setCursorDefault();
		}
		
		/**
		 * Overwrites file with the workbook while a temporary copy of its previous bytes exists.
		 * If writing throws, the copy is copied back over the file before the exception is
		 * rethrown to the caller's catch.
		 */
		private void saveToFile(Workbook wb, File file) throws IOException{
			FileOutputStream os = null;
			File backupFile = null;
			
			try{
				String suffix = ".xls";
				// The temporary copy keeps the workbook's extension: report.XLSX gives an .xlsx
				// copy, and any other name gives .xls.
				if (file.getPath().toLowerCase().trim().endsWith(".xlsx")){ suffix = ".xlsx";}
				backupFile = File.createTempFile("transfer",suffix);
				CommonUtilities.copyFile(file,backupFile);
				os = new FileOutputStream(file);
				try{
					wb.write(os);
				}
				catch(IOException ex){
					// The output stream is closed first so the restore copies onto a file this
					// method no longer holds open.
					if (os != null) { os.close(); }
					CommonUtilities.copyFile(backupFile, file);
					throw ex;
				}
				finally{
					// The backup is deleted whether or not the write succeeded; on failure it has
					// already been copied back.
					if (backupFile != null) { backupFile.delete(); }
				}

				if (os != null) { os.close(); }
			}
			catch(IOException ex){
				throw ex;
			}
		}
		
		/**
		 * Import path: the mapping sheet is read with fromExcel true, so populateCells reads the
		 * data sheets into Cell values. dm.transferData then receives them and, on success,
		 * on-save add-ins run for each version, class and year combination.
		 */
		public void transferDataFromExcel(){
			try{
				// Every exception after this point, including workbook read and transfer failures,
				// ends in the shared catch below with the same message.
				File file = new FileManager(this.application).chooseFile(JFileChooser.OPEN_DIALOG,false);
				if (file == null){ return; }
			
				this.application.setCursorWait();
				this.application.setMessageBarMessage("Transfer data from Excel...");
			
				FileInputStream fs = new FileInputStream(file);
		        Workbook wb = WorkbookFactory.create(fs);

				List<CellData> cellDataList = new ArrayList<CellData>();
				ProcessRecord processRecord = new ProcessRecord(0,this.application.getSessionManager().getSession(),null);
				this.prepareTransferData(wb,cellDataList,processRecord.getReport(),true);	
				fs.close();

				// Stays false when the mapping pass logged records, so the data model is never
				// called with a partly built list.
				boolean success = false;
				String[] columnHeaders = null;
				if (processRecord.getReport().getRecords().size()<=0){
					success = dm.transferData(cellDataList,processRecord,true);
					columnHeaders = new String[2];
					columnHeaders[0] = this.application.getLocalName("Object Id");
					columnHeaders[1] = this.application.getLocalName("Message");
							
				}
				else {
					columnHeaders = new String[3];
					columnHeaders[0] = this.application.getLocalName("Sheet");
					columnHeaders[1] = this.application.getLocalName("Cell");
					columnHeaders[2] = this.application.getLocalName("Message");
				}
				// Unlike the export path, the headers are added once here, after either branch.
				processRecord.getReport().addColHeaders(columnHeaders);

				this.showMessage(new ProcessReportTableModel(this.application,processRecord.getReport()),success,true);
				if (success){
					//We retrieved the data successfully from excel. Now we need to
					//run the add in on save functionality.
					AddInManagerClient addInManager = new AddInManagerClient(this.application);
					Import dummy = new Import("");
					// Each CellData is one version, class and year combination; the reused Import
					// object only carries that combination to the listeners.
					for (CellData cellData : cellDataList){
				        dummy.setVersionClassYear(new VersionClassYear(cellData.getVersion(),cellData.getClassOutline(),cellData.getYear()));
				        dm.loadViews(cellData.getVersion());
						List<AddIn> addIns = cellData.getClassOutline().getAddInAttachedToViews(5);
						View excelDummyView = new View(cellData.getClassOutline(),"Excel");
			        	for (AddIn addIn : addIns){
			    			// Each add-in receives a new ArrayList copy of the cell keys, so
			    			// changes it makes to that list do not alter cellData's own list.
			    			addInManager.processOnSaveAddIn(this.application,addIn,excelDummyView,cellData.getVersion(),cellData.getClassOutline(),cellData.getYear(),new ArrayList<CellKey>(cellData.getCellKeysList()));
			        	}
						// Listeners are notified once per CellData, after all of that class's
						// add-ins have run.
						dm.processDataModelListeners(dummy, 99, "processcomplete");
					}
				}
				this.application.setMessageBarMessage("");
				this.application.setCursorDefault();
			}
			catch (Exception ex){
				this.application.setCursorDefault();
				ex.printStackTrace();
				this.application.Msg("Choose file failed");
			}
		}
		
		/**
		 * Walks the mapping sheet row by row and fills cellDataList; each problem becomes a report
		 * record of sheet name, cell reference and message. With k class keys, columns 0-2 hold
		 * version, class and year, and 3 to k+2 hold key items. Then follow level, item number,
		 * description, start column, end column, data sheet, start cell, direction, and an I/O
		 * flag at k+11. With k = 2 the level sits in column 5 and the flag in column 13.
		 */
		private void prepareTransferData(Workbook wb, List<CellData> cellDataList, ProcessReport processReport, boolean fromExcel){
			String sheetName = this.application.getLocalName("Mapping");
			Sheet sheet = wb.getSheet(sheetName);
			// Without a mapping sheet nothing is collected, and the single record makes both
			// callers skip the transfer.
			if (sheet == null){
				processReport.addRecord(new String[]{sheetName,"-",MAPPING_SHEET_NOT_EXIST});
				return;
			}

			// Holds one list of ElementItem objects per key element across all rows, so later rows
			// can reuse an instance already collected.
			TreeMap<Element,List<ElementItem>> collectedItems = new TreeMap<Element,List<ElementItem>>();
			
			// Row 0 is a header. Scanning stops once the report holds more than 20 records, that
			// is, when the 21st is added.
			for (int i = 1; i <= sheet.getLastRowNum() && processReport.getRecords().size()<=20 ; i++){
		        Row row = sheet.getRow(i);
		        if (row == null) { continue; }
		        Cell tcell = row.getCell((short)0);
		        // A blank first column marks an empty mapping row, which is skipped without an
		        // error.
		        if (this.getString(tcell,Integer.MAX_VALUE).trim().length()==0) { continue;}

		        Version version = null;
		        ClassOutline co = null;
		        Year year = null;
		        boolean checkRest = true;
		        int index;
		        // Each name is matched against the version set by equality and replaced by the
		        // stored instance. A miss logs INVALID_VCY at that cell and marks the row as
		        // skipped, while the remaining columns are still checked and reported.
		        for (short j = 0 ; j < 3 ; j++){
		        	Cell cell = row.getCell(j);
					switch(j){
						case 0:
							version = new Version(this.getString(cell,Integer.MAX_VALUE));
							index = dm.getVersionSet().getVersions().indexOf(version);
							if (index >= 0){
								version = dm.getVersionSet().getVersions().get(index);
							}
							else{
								processReport.addRecord(new String[]{sheetName, CommonUtilities.translateToExcelStyleReference(i,j), INVALID_VCY});
								checkRest = false; 
							}
							break;
						case 1:
							co = new ClassOutline(this.getString(cell,Integer.MAX_VALUE));
							index = dm.getVersionSet().getClassesForVersionRels().indexOf(co);
							if (index >= 0){
								co = dm.getVersionSet().getClassesForVersionRels().get(index);
							}
							else{ 
								processReport.addRecord(new String[]{sheetName, CommonUtilities.translateToExcelStyleReference(i,j), INVALID_VCY});
								checkRest = false; 
							}
							break;
						case 2:
							year = new Year(this.getString(cell,Integer.MAX_VALUE));
							index = dm.getVersionSet().getAllYears().indexOf(year);
							if (index >= 0){
								year = dm.getVersionSet().getAllYears().get(index);
							}
							else{ 
								processReport.addRecord(new String[]{sheetName, CommonUtilities.translateToExcelStyleReference(i,j), INVALID_VCY});
								checkRest = false; 
							}
							break;
					}
		        }
		        
				if (checkRest){
					short lastColumn = (short)(3 + co.getClassKeys().size() + 8);
					Cell cell = row.getCell(lastColumn);
					if ((fromExcel==true && this.getString(cell,Integer.MAX_VALUE).equalsIgnoreCase("O")==true) || 
						(fromExcel==false && this.getString(cell,Integer.MAX_VALUE).equalsIgnoreCase("I")==true)) { continue; }		        
				}
				else { continue; }

				// Rows with the same version, class and year merge into one CellData, found
				// through indexOf and therefore equals.
				CellData cellData = new CellData(version,co,year);
				index = cellDataList.indexOf(cellData);
				if (index < 0)
					cellDataList.add(cellData);
				else
					cellData = cellDataList.get(index);
				
				// The key id starts empty; updateKeyIdFromItems rebuilds it once every segment
				// item has been added.
				CellKey cellKey = new CellKey(version,co,year,"");
				for (short j = 0 ; j < co.getClassKeys().size() ; j++){
					Cell cell = row.getCell((short)(j+3));
					String itemString = this.getString(cell,Integer.MAX_VALUE);
					Element keyElement = co.getKeyElement(j);
					String id = itemString;
					String description = "";
					String natAccountType = "Expense";
					boolean changed = false;
					// Only imports decode bracketed keys: [100][Cash][Asset] splits on ']' into id
					// 100, description Cash and type Asset, each with brackets removed and
					// right-trimmed. A plain value becomes the id, with an empty description, type
					// Expense and changed false.
					if (fromExcel && itemString.contains("][")){
						changed = true;
						String[] parts = id.split("]");
						if (parts != null && parts.length >=1 && parts[0] != null)
							id = CommonUtilities.rtrim(parts[0].replace("[", "").replace("]", ""));
						if (parts != null && parts.length >= 2 && parts[1] != null)
							description = CommonUtilities.rtrim(parts[1].replace("[", "").replace("]", ""));
						if (parts != null && parts.length >= 3 && parts[2] != null)
							natAccountType = CommonUtilities.rtrim(parts[2].replace("[", "").replace("]", ""));
					}
					ElementItem elementItem = new ElementItem(keyElement,id);
					elementItem.setElementItemDescription(description);
					// The account type is set only for natural-account elements, so other elements
					// ignore a third bracket part.
					if (keyElement.isNaturalAccount())
						elementItem.setNatAccountType(natAccountType);
					elementItem.setChanged(changed);
					List<ElementItem> eitems = collectedItems.get(keyElement);
					if (eitems==null){
						eitems = new ArrayList<ElementItem>();
						eitems.add(elementItem);
						collectedItems.put(keyElement,eitems);
					}
					else{
						// An equal item already collected for this element takes the new one's
						// place, so cellKey references the shared instance.
						int x = eitems.indexOf(elementItem);
						if (x >= 0){
							elementItem = eitems.get(x);
						}
					}
					cellKey.addKeySegmentItem(elementItem,co);
				}
				if (checkRest){
					cellKey.updateKeyIdFromItems();
					cellData.addCellKey(cellKey);
					// Reading the key back from cellData yields the instance it holds, so cell
					// items attach to that stored key rather than to this row's temporary object.
					cellKey = cellData.getCellKey(cellKey);
					short currentCol = (short)(3 + co.getClassKeys().size());
					Cell cell = row.getCell(currentCol);
					String levelString = this.getString(cell,Integer.MAX_VALUE); 
					// Only B or L, in any case, is accepted; any other value logs INVALID_LEVEL
					// and the rest of the row is ignored.
					if (levelString.equalsIgnoreCase("B")!=true && levelString.equalsIgnoreCase("L")!=true){
						processReport.addRecord(new String[]{sheetName, CommonUtilities.translateToExcelStyleReference(i,currentCol), INVALID_LEVEL});
					}
					else{
						currentCol++;
						// B maps to level 0 and L to level 1; the item number fills both
						// item-number arguments of the CellItem.
						int levelNo = (levelString.equalsIgnoreCase("B"))?0:1;
						int itemNo = (int)this.getNumber(row.getCell(currentCol));
						CellItem cellItem = new CellItem(cellKey,levelNo,itemNo,itemNo);
						// An existing item with the same identity is reused, so its cells
						// accumulate across mapping rows.
						if (cellKey.getCellItem(cellItem) == null)
							cellKey.addCellItem(cellItem);
						else
							cellItem = cellKey.getCellItem(cellItem);
						currentCol++;
						cellItem.setDescription(this.getString(row.getCell(currentCol),Integer.MAX_VALUE));
						currentCol++;
						// Start and end are 1-based class column numbers; empty or non-numeric
						// cells read as 0.
						int startCol = (int)this.getNumber(row.getCell(currentCol));
						currentCol++;
						int endCol = (int)this.getNumber(row.getCell(currentCol));
						currentCol++;
						String dataSheetName = this.getString(row.getCell(currentCol),Integer.MAX_VALUE);
						Sheet dataSheet = wb.getSheet(dataSheetName);
						// A missing data sheet is reported at the sheet-name column, and the row
						// adds no cells.
						if (dataSheet == null){
							processReport.addRecord(new String[]{sheetName, CommonUtilities.translateToExcelStyleReference(i,currentCol), DATA_SHEET_NOT_EXIST});
						}
						else{						
							currentCol++;
							String startCell = this.getString(row.getCell(currentCol),Integer.MAX_VALUE);
							currentCol++;
							// Only the first character is read, so any value starting with V or v
							// means vertical; anything else, blank included, becomes horizontal.
							String direction = this.getString(row.getCell(currentCol),1);
							if (direction.equalsIgnoreCase("V")==false)
								direction = "H";

							// Import reads values from the data sheet now, while export only
							// records target positions for populateExcelCells.
							if (fromExcel)
								this.populateCells(cellItem,dataSheet,startCol,endCol,startCell,direction);
							else
								this.prepareCells(cellItem,dataSheetName,startCol,endCol,startCell,direction);
						}
					}
				}
			}
		}

// Prints the current state of cellDataList for diagnostics
	private void print(List<CellData> cellDataList){
		System.out.println("cellDataList Size = " + cellDataList.size());


		// Balance items are printed before line items, tagged B and L, with one console line per
		// cell.
		for (CellData cellData : cellDataList){
			for (CellKey cellKey : cellData.getCellKeysList()){
				for (CellItem cellItem : cellKey.getBalanceItems().values()){
					for (com.zalvorio.ClientServer.Data.Operating.Views.Cell cell : cellItem.getCells()){
						System.out.print(cellData.getVersion().getVersionId() + "-");
						System.out.print(cellData.getClassOutline().getClassId() + "-");
						System.out.print(cellData.getYear().getYear() + "---");
						System.out.print(cellKey.getKeyId() + "---");
						System.out.print("B " +cellItem.getDescription() + "-");
						System.out.print(cellItem.getItemNo() + "-" + cellItem.getLevelNo() + "-");
						System.out.print("cell type = " + cell.getCellType());
						System.out.println("text = " + cell.getText() + " number = " + cell.getAmount());
					}
				}
				for (CellItem cellItem : cellKey.getLineItems().values()){
					for (com.zalvorio.ClientServer.Data.Operating.Views.Cell cell : cellItem.getCells()){
						System.out.print(cellData.getVersion().getVersionId() + "-");
						System.out.print(cellData.getClassOutline().getClassId() + "-");
						System.out.print(cellData.getYear().getYear() + "---");
						System.out.print(cellKey.getKeyId() + "---");
						System.out.print("L " +cellItem.getDescription() + "-");
						System.out.print(cellItem.getItemNo() + "-" + cellItem.getLevelNo() + "-");
						System.out.print("cell type = " + cell.getCellType());
						System.out.println("text = " + cell.getText() + " number = " + cell.getAmount());
					}
				}
			}
		}

	}
		
// Prepare Excel cells (no sheet read) - map item columns to positions on the data sheet
	private void prepareCells(CellItem cellItem, String dataSheetName, int start, int end, String startCell, String direction){
			// Creates or reuses one ExcelCell per mapped class column and records its sheet and
			// zero-based row and column. Example: start 3 and end 5 become columns 2 to 4. With H
			// they sit on the start cell's row at its column plus 0, 1 and 2; with V the same
			// offsets move down the rows instead.
			if (cellItem==null || dataSheetName==null) { return; }
			// A reversed range is swapped, so 5..3 behaves like 3..5; the decrement then makes
			// both ends zero-based.
			if (start>end){ int temp = start; start = end; end = temp; }
			start--; end--;
			// Address results are reduced by one to match POI's zero-based row and column indexes.
			int startCellRow = (Address.calculateRow(startCell) - 1);
			int startCellCol = (Address.calculateColumn(startCell) - 1);
			ClassOutline co = cellItem.getCellKey().getClassOutline();
			for (int col = start ; col <= end ; col++){
				ClassColumn cc = co.getClassColumn(col);//Maps to a class column as it will determine type of cell etc.
				// Columns with no class column definition get no cell, but their position still
				// counts toward the offset of later columns.
				if (cc==null) { continue; }
				ExcelCell cell = new ExcelCell(cellItem,col);
				if (cellItem.getCell(cell) == null)
					cellItem.addCell(cell);
				else
					cell = (ExcelCell)cellItem.getCell(cell);
				if (direction.equalsIgnoreCase("H"))
					cell.setExcelInfo(dataSheetName,startCellRow,(short)(startCellCol + (col - start)));
				else
					cell.setExcelInfo(dataSheetName,startCellRow + (col - start),(short)startCellCol);
			}
		}
		
// Populate cells with Excel sheet data - read actual values from the data sheet
	private void populateCells(CellItem cellItem, Sheet dataSheet, int start, int end, String startCell, String direction){
			// Mirrors prepareCells for import: the same column range and placement, but each
			// mapped column's value is read from dataSheet and stored according to its class
			// column type.
			if (cellItem==null || dataSheet==null) { return; }
			if (start>end){ int temp = start; start = end; end = temp; }
			start--; end--;
			int startCellRow = (Address.calculateRow(startCell) - 1);
			int startCellCol = (Address.calculateColumn(startCell) - 1);
			ClassOutline co = cellItem.getCellKey().getClassOutline();
			for (int col = start ; col <= end ; col++){
				ClassColumn cc = co.getClassColumn(col);//Maps to a class column as it will determine type of cell etc.
				if (cc==null) { continue; }
				com.zalvorio.ClientServer.Data.Operating.Views.Cell cell = new com.zalvorio.ClientServer.Data.Operating.Views.Cell(cellItem,col);
				if (cellItem.getCell(cell) == null)
					cellItem.addCell(cell);
				else
					cell = cellItem.getCell(cell);
				org.apache.poi.ss.usermodel.Row hssfRow = null;
				org.apache.poi.ss.usermodel.Cell hssfCell = null;
				if (direction.equalsIgnoreCase("H")){
					hssfRow = dataSheet.getRow(startCellRow);
					// Horizontal cells all share one row, so a missing row ends the whole range.
					// Vertically each column has its own row, and only that column is skipped.
					if (hssfRow==null){ break; }
					hssfCell = hssfRow.getCell((short)(startCellCol + (col - start)));
				}
				else{
					hssfRow = dataSheet.getRow(startCellRow + (col - start));
					if (hssfRow==null){ continue; }
					hssfCell = hssfRow.getCell((short)startCellCol);
				}
				// Column type picks the reader and the stored cell type: 0 number (type 1), 1 and
				// 2 text (type 2), 4 date (type 3), and 3 boolean kept as Y/N text (type 4). Type
				// 5 defers to the add-in data type: 0 number, 1 and 4 text, 2 date, 3 boolean.
				// Codes not listed set no value.
				switch(cc.getColType()){
				case 0:
					cell.setCellType(1);
					cell.setAmount(this.getNumber(hssfCell));
					break;
				case 1:
				case 2:
					cell.setCellType(2);
					cell.setText(this.getString(hssfCell,Integer.MAX_VALUE));
					break;
				case 4:
					cell.setCellType(3);
					cell.setDate(this.getDate(hssfCell));
					break;
				case 3:
					cell.setCellType(4);
					cell.setText(CommonUtilities.BooleanToYN(this.getBoolean(hssfCell)));
					break;
				case 5:
					switch(cc.getAddinDataType()){
						case 0:
							cell.setCellType(1);
							cell.setAmount(this.getNumber(hssfCell));
							break;
							case 1:
							case 4:
							cell.setCellType(2);
							cell.setText(this.getString(hssfCell,Integer.MAX_VALUE));
							break;
						case 2:
							cell.setCellType(3);
							cell.setDate(this.getDate(hssfCell));
							break;
						case 3:
							cell.setCellType(4);
							cell.setText(CommonUtilities.BooleanToYN(this.getBoolean(hssfCell)));
							break;
					}
					break;
				}
			}
		}

// Writes the transferred data back into the mapped Excel cells
	private void populateExcelCells(Workbook wb, List<CellData> cellDataList){
			// Writes back only ExcelCell instances, the cells prepareCells placed. Each cell's
			// physical column selects the class column that decides how its value is written.
			CreationHelper ch = wb.getCreationHelper();
			Sheet hssfSheet = null;
			Row hssfRow = null;
			org.apache.poi.ss.usermodel.Cell hssfCell = null;
			for (CellData cellData : cellDataList){
				ClassOutline co = cellData.getClassOutline();
				for (CellKey cellKey : cellData.getCellKeysList()){
					// Balance and line items are merged into one list so both kinds are written by
					// the same loop.
					List<CellItem> cellItems = new ArrayList<CellItem>();
					cellItems.addAll(cellKey.getBalanceItems().values());
					cellItems.addAll(cellKey.getLineItems().values());
					for (CellItem cellItem : cellItems){
						for (com.zalvorio.ClientServer.Data.Operating.Views.Cell cell : cellItem.getCells()){
							if (cell instanceof ExcelCell){
								ExcelCell excelCell = (ExcelCell)cell;
								hssfSheet = wb.getSheet(excelCell.getSheetName());
								// Targets on a sheet absent from the workbook are skipped, whereas
								// missing rows and cells are created.
								if (hssfSheet == null) { continue; }
								hssfRow = hssfSheet.getRow(excelCell.getRowIndex());
								if (hssfRow==null) { hssfRow = hssfSheet.createRow(excelCell.getRowIndex()); }
								hssfCell = hssfRow.getCell(excelCell.getColIndex());
								if (hssfCell == null) { hssfCell = hssfRow.createCell(excelCell.getColIndex()); }
								
								ClassColumn cc = co.getClassColumn(cell.getPhysicalColNo());
								// Uses the same type codes as populateCells in reverse; Y/N text
								// is turned back into a boolean cell value.
								switch(cc.getColType()){
								case 0:
									hssfCell.setCellValue(excelCell.getAmount());
									break;
								case 1:
								case 2:
									hssfCell.setCellValue(ch.createRichTextString(excelCell.getText()));
									break;
								case 4:
									hssfCell.setCellValue(excelCell.getDate());
									break;
								case 3:
									hssfCell.setCellValue(CommonUtilities.YNToBoolean(excelCell.getText()));
									break;
								case 5:
									switch(cc.getAddinDataType()){
										case 0:
											hssfCell.setCellValue(excelCell.getAmount());
											break;
											case 1:
											case 4:
											hssfCell.setCellValue(ch.createRichTextString(excelCell.getText()));
											break;
										case 2:
											hssfCell.setCellValue(excelCell.getDate());
											break;
										case 3:
											hssfCell.setCellValue(CommonUtilities.YNToBoolean(excelCell.getText()));
											break;
									}
									break;
								}
							}
						}
					}
				}
			}
			//Force all formulas to be recalculated
			try{
	            // evaluateAll recomputes formulas from the newly written values, and the force
	            // flag marks the workbook for recalculation when opened. A failing evaluation is
	            // only printed, so the caller still saves.
	            ch.createFormulaEvaluator();
	            ch.createFormulaEvaluator().evaluateAll();
	            wb.setForceFormulaRecalculation(true);
            }
            catch (Exception ex){ ex.printStackTrace(); }
		}
		
// Display operation result message with detailed process report
	private void showMessage(BaseTableModel messagesTableModel, boolean success, boolean fromExcel){
			// The headline joins two localized fragments, for example "Transfer data from Excel "
			// followed by "successful".
			String message = this.application.getLocalName(((fromExcel==true)?"Transfer data from Excel ":"Transfer data to Excel ")); 
			message += this.application.getLocalName((success==true)?"successful":"failed");
			JLabel messageLabel = new JLabel(message);
			messageLabel.setFont(Application.getStandardFontBold());
			JPanel messagePanel = new JPanel(new BorderLayout(0,5));
			messagePanel.add(messageLabel,java.awt.BorderLayout.NORTH);
			// The report table appears only when it has populated rows, so a run with no records
			// shows just the headline.
			if (messagesTableModel.getPopulatedRowCount()>0){
				BaseTable list = new BaseTable(messagesTableModel);
				list.setRowHeight(20);
				list.setHeaderHeight(20);
				list.setPreferredHeight(200);
				messagePanel.add(new JScrollPane(list),java.awt.BorderLayout.CENTER);
			}
			JOptionPane.showMessageDialog(this.application.getAppFrame(),messagePanel,this.application.getLocalName("Message"),JOptionPane.PLAIN_MESSAGE);
		}
		
// Get the cell value as a string
	private String getString(Cell cell,int length){
			// Turns any cell into right-trimmed text. Whole numbers lose their fraction, so 42.0
			// gives 42 while 4.5 stays 4.5; values outside int range fail that test, so 3e9 gives
			// 3.0E9. Null, blank or error cells, and any exception, give an empty string, and the
			// result is cut to length characters.
			String stringValue;
			try{
				if (cell == null) { stringValue = ""; }
				else if(cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_NUMERIC) {
					double value = cell.getNumericCellValue();
					if (value == (int)value)
						stringValue =  String.valueOf((int)value);
					else
						stringValue =  String.valueOf(value);
				}
				else if(cell.getCellType()==org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING) {
					stringValue = cell.getRichStringCellValue().getString();
				}
				else if(cell.getCellType()==org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA) {
					stringValue = cell.getRichStringCellValue().getString();
				}
				else if(cell.getCellType()==org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BOOLEAN) {
					stringValue =  cell.getBooleanCellValue()?"true":"false";
				}
				else { stringValue = ""; }
				stringValue=CommonUtilities.rtrim(stringValue);
			}
			catch (Exception e) { stringValue = ""; }
			if (stringValue.length() > length)
				stringValue = stringValue.substring(0,length);
			return stringValue;
		}

// Get the cell value as a number
	private double getNumber(Cell cell) {
			// Null, blank, boolean and unparsable text cells all read as 0, as does a NaN formula
			// result; text such as 12.5 is parsed to 12.5.
			if (cell==null){ return 0; }
			double value;
			try{
			    if(cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_NUMERIC) {
			    	value = cell.getNumericCellValue();
			    }
		    	else if(cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING) {
		    		String stringValue = cell.getRichStringCellValue().getString();
		    		value = Double.parseDouble(stringValue); 
			    }
		    	else if(cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA) {
		    		value = cell.getNumericCellValue();
			    	if (Double.isNaN(value)){ value = 0; }
			    }
			    else { value = 0; }
			}
			catch (Exception e){ value = 0; }
			return value;
		}

// Get the cell value as a date
	private Date getDate(Cell cell){
			// Numeric and formula cells are read as spreadsheet date values, while text must match
			// the colon-separated yyyy:MM:dd pattern. Other cell types, a parse failure or any
			// exception return null.
			if (cell == null) { return null; }
			Date date ;
			try{
			    if(cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_NUMERIC) {
			    	date = cell.getDateCellValue(); 
			    }
		    	else if(cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING) {
					String stringValue = cell.getRichStringCellValue().getString();
					date = new SimpleDateFormat("yyyy:MM:dd").parse(stringValue); 
			    }
		    	else if(cell.getCellType()==org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA) {
			    	date = cell.getDateCellValue();
			    }
		    	else { date = null; }
			}
			catch (Exception e){ date = null; }
			return date;
		}

// Get the cell value as a boolean
	private boolean getBoolean(Cell cell){
			// Text cells are true only for True, T, Yes or Y in any case, and boolean cells return
			// their own value. Every other type, numbers included, reads false.
			if (cell == null){ return false; }
			boolean boolValue ;
			boolValue = false;
		    if(cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING) {
				String stringValue = cell.getRichStringCellValue().getString();
				if (stringValue.equalsIgnoreCase("True") || stringValue.equalsIgnoreCase("T") || stringValue.equalsIgnoreCase("Yes") || stringValue.equalsIgnoreCase("Y")) 
					boolValue = true;
		    }
		    if(cell.getCellType()==org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BOOLEAN){
		    	boolValue = cell.getBooleanCellValue();
		    }
			return boolValue;
		}

}
