package com.zalvorio.ClientServer.Data.CapitalPlan.FundManager;

import com.mirafen.CellException;
import com.mirafen.CellFormat;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Cursor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Contains the view of the fund manager data.
 */
public class FundManagerView {
	private XView view;
	private ModelDataSet modelDataSet;
	private ElementItem fund;
	private CellData cellData;
	private List<String> excelTemplates = new ArrayList<String>();
	private List<Integer> projectRows = new ArrayList<Integer>();
	private List<String> rowReferences = new ArrayList<String>();
	private List<ClassColumn> columnReferences = new ArrayList<ClassColumn>();
	private List<Cell> orphanCells = new ArrayList<Cell>();
	private ClassOutline fundManagerClass;
	private int sheetNo;
	private MessageTranslator translator;
	private int noTemplateSheets = -1;
	private List<ElementItem> unusedProjects = new ArrayList<ElementItem>();
	private int stdRowHeight = 255;
	
	/**
	 * Create the object given the translator and model dataset.
	 * @param translator The given message translator.
	 * @param modelDataSet The given model dataset.
	 */
	public FundManagerView(MessageTranslator translator, ModelDataSet modelDataSet) {
		this.translator = translator;
		this.modelDataSet = modelDataSet;	
		view = new XView();
		init();
	}

	/**
	 * Returns the Jcell excel view.
	 * @return The jcell excel view.
	 */
	public XView getView() {
		return view;
	}

	/**
	 * Sets the Jcell excel view.
	 * @param view The Jcell's excel view.
	 */
	public void setView(XView view) {
		this.view = view;
	}

	/**
	 * Returns the model dataset.
	 */
	public ModelDataSet getModelDataSet() {
		return modelDataSet;
	}

	/**
	 * Sets the modelDataSet and initializes the object.
	 * @param modelDataSet The given model dataset.
	 */
	public void setModelDataSet(ModelDataSet modelDataSet) {
		this.modelDataSet = modelDataSet;
		init();
	}

	/**
	 * @return the fund
	 */
	public ElementItem getFund() {
		return fund;
	}

	/**
	 * @param fund the fund to set
	 */
	public void setFund(ElementItem fund) {
		this.fund = fund;
	}

	/**
	 * Initializes the fundmanager view.
	 */
	private void init() {
		// All derived lists are reset before the null check. A null dataset therefore leaves an
		// empty, unusable view.
		excelTemplates.clear();
		rowReferences.clear();
		projectRows.clear();
		columnReferences.clear();
		orphanCells.clear();
		unusedProjects.clear();
		
		// Guard against nulls
		if (modelDataSet == null) {
			return;
		}
		
		// Initialize the fund manager data.
		fundManagerClass  = getModelDataSet().getMapping().getFundManagerClass(getModelDataSet().getClasses());
		
		// Create the list of excel templates 
		createTemplateList();
	}

	/**
	 * Puts the available templates in XCell into a list.  This is 
	 * used to match fund templates to template names.
	 */
	public void createTemplateList() {
		excelTemplates.clear();
		initView();
		try {
			for (int i=0; i < view.getNumSheets(); i++) {
				excelTemplates.add(view.getSheetName(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Extracts eligible funds from a given vector of funds.
	 * @param fundElementItems The given list of fund element items.
	 * @return The list of fund element viable funds.
	 */
	public Vector<ElementItem> getEligibleFunds(Vector<ElementItem> fundElementItems) {
		Vector<ElementItem> eligibleFunds = new Vector<ElementItem>();
		for (ElementItem ei: fundElementItems) {
			FundTemplate fundTemplate = modelDataSet.getMapping().getFundTemplate(ei);
			if ((fundTemplate != null) && excelTemplates.contains(fundTemplate.getTemplateId())) {
				eligibleFunds.add(ei);
			}
		}
		return eligibleFunds;
	}
	
	/**
	 * Initializes the view using model information
	 */
	public void initView() {
		byte[] templateData = getModelDataSet().getMapping().getExcelTemplate();
		// A template of 1000 bytes or fewer is treated as absent. When the template is absent, the
		// view is left unchanged and the template list stays empty.
		if ((templateData == null) || (templateData.length <= 1000)) {
			return;
		}
		
        try {
            view.initWorkbook();
            view.readBytes(templateData);
            view.setShowTabs((short)0);
            view.setShowEditBar(false);
            
            // The template sheet count is recorded before any duplicate sheets are added. This
            // lets hideTemplateSheets hide only the original templates.
            noTemplateSheets = view.getSheetsCount();
        } catch (Exception ex) {
           ex.printStackTrace();
        }
	}
	
	/**
	 * Hide the template sheets
	 */
	public void hideTemplateSheets() throws CellException {
		// noTemplateSheets stays -1 until a template is loaded, so until then this hides nothing.
		for (int sheetNo = 0; sheetNo < noTemplateSheets; sheetNo++) {
			view.setSheet(sheetNo);
			view.setSheetHidden(1);
		}
	}
	
	
	/**
	 * Initializes and prepares excel templates for use whether for multiple templates or a single template.
	 * Creates either a new sheet or prepares individual ones for the current fund.
	 * @param year The current capital plan year.
	 * @return The Sheet Number used for the process.
	 */
	public int prepareTemplate(Year year) throws Exception {
		return prepareTemplate(year, false, "");
	}
	
	/**
	 * Initializes and prepares excel templates for use whether for multiple templates or a single template.
	 * Creates either a new sheet or prepares individual ones for the current fund.
	 * @param year The current capital plan year.
	 * @param duplicateTemplateSheet Flag to duplicate the template sheet and use the duplicate instead
	 * @param sheetName Name of the duplicate sheet if above TRUE.  Not used when templates are not duplicated.
	 * @return The Sheet Number used for the process.
	 */
	public int prepareTemplate(Year year, boolean duplicateTemplateSheet, String sheetName) throws Exception {
		return prepareTemplate(year, duplicateTemplateSheet, sheetName, null);
	}
	
	/**
	 * Initializes and prepares excel templates for use whether for multiple templates or a single template.
	 * Creates either a new sheet or prepares individual ones for the current fund.
	 * @param year The current capital plan year.
	 * @param duplicateTemplateSheet Flag to duplicate the template sheet and use the duplicate instead
	 * @param sheetName Name of the duplicate sheet if above TRUE.  Not used when templates are not duplicated.
	 * @param limitProject An optional projet used to limit project line items when more than one project is allowed on a fund sheet.
	 * @return The Sheet Number used for the process.
	 */
	public int prepareTemplate(Year year, boolean duplicateTemplateSheet, String sheetName, ElementItem limitProject) throws Exception {
		if (fund == null) {
			return -1;
		}
		
		// Get the specific template for the current fund
		FundTemplate fundTemplate = getModelDataSet().getMapping().getFundTemplate(fund);
		if (fundTemplate == null) {
			return -1;
		}
		
		// Get the template number referenced by the template id.
		sheetNo = excelTemplates.indexOf(fundTemplate.getTemplateId());
		if (sheetNo < 0) {
			return -1;
		}
		
		// Initialize and load the template data. 
		view.setSheet(sheetNo);
		
		// The copy is appended after every existing sheet, and all later work targets that copy.
		// The template itself is left untouched for the next fund.
		if (duplicateTemplateSheet) {
			view.setSheetsCount(view.getSheetsCount()+1);
			view.setSheetName(view.getSheetsCount()-1, sheetName);
			copySheet(sheetNo, view.getSheetsCount()-1);			
			view.setSheet(view.getSheetsCount()-1);
			sheetNo = view.getSheetsCount()-1;
		}
		
		// Get the comparison vector data from the model.
		Element projectElement = getModelDataSet().getProjectElement();
		Element lineElement = getModelDataSet().getMapping().getFundMangerLineElement(getModelDataSet().getClasses());
		ElementItem projectsLine = getModelDataSet().getMapping().getFundManagerProjectsLine(getModelDataSet().getClasses());
		
		// Get a list of row references from the template
		rowReferences.clear();
		// rowReferences ends up holding exactly one entry per sheet row, from 0 to the last row.
		// Row indexes can therefore be used directly as list indexes. A column 0 label that
		// matches a line item's id or its masked form is stored as the id. Any other label is
		// stored as trimmed text.
		for (int r = 0; r <= view.getLastRow(); r++) {
			String refString = view.getText(r,0).trim();
			boolean flag = false;
			for (ElementItem ei: lineElement.getElementItems()) {
				if (ei.getElementItem().equals(refString) ||
					ei.getMaskedElementItem().equals(refString)) {
					rowReferences.add(ei.getElementItem());
					flag = true;
					break;
				}
			}
			if (!flag)  {
				rowReferences.add(refString);
			}
		}
		
		// Get a list of column references from the template
		columnReferences.clear();
		List<String> classColumnStrings = new ArrayList<String>();
		for (ClassColumn cc: fundManagerClass.getClassColumns()) {
			classColumnStrings.add(cc.getColumnId());
		}
		// columnReferences also holds one entry per sheet column. A header that does not match a
		// class column gets a placeholder column with physical number -1, so the positions stay
		// aligned.
		for (int c = 0; c <= view.getLastCol(); c++) {
			ClassColumn cc = new ClassColumn(fundManagerClass, view.getText(0,c).trim(),-1);
			int i = classColumnStrings.indexOf(cc.getColumnId());
			if (i >= 0) {
				cc = fundManagerClass.getClassColumns().get(i);
			}
			columnReferences.add(cc);
			
			// Adjust column headings with the current year
			String header = view.getText(1, c);
			String yearToken = translator.getLocalName("<year>");
			String nheader = CommonUtilities.replaceYearToken(year.getYear(), yearToken, header);
			if (!header.equalsIgnoreCase(nheader)) {
				view.setText(1, c,nheader);
			}
		}
		
		// See what projects are available for this row
		List<ElementItem> projects = new ArrayList<ElementItem>();
		// Projects are gathered only when each project can have its own row. They are taken from
		// this fund's projects line keys that have cells, limited to limitProject when it is
		// given, and sorted.
		if (fundTemplate.isSummarizeProjects() == false) {
			for (CellKey cellKey: cellData.getCellKeysList()) {
				if (!cellKey.getSegmentItem(fund.getElement()).equals(fund)) {
					continue;
				}
			
				ElementItem ei = cellKey.getSegmentItem(lineElement);
				if (	!ei.equals(projectsLine) ||
						cellKey.getCellItemBalance().getCells().isEmpty()) {
					continue;
				}	
				
				// Filter on the optional limit project
				ei = cellKey.getSegmentItem(projectElement);
				if ((limitProject != null) &&
					!ei.equals(limitProject)) {
					continue;
				}
				
				if (!projects.contains(ei)) {
					projects.add(ei);
				}
			}
			Collections.sort(projects);
		}
		
		// Create a list of project rows (more than one is possible).
		projectRows.clear();
		// The template may repeat the projects line on several rows, and each repeat is a slot for
		// one project. A template with no projects line returns early and leaves projectRows
		// empty.
		int firstProjectRow = rowReferences.indexOf(projectsLine.getElementItem());
		int lastProjectRow = rowReferences.lastIndexOf(projectsLine.getElementItem());
		if (firstProjectRow < 0) {
			return sheetNo;
		}

		// Make sure we have a good standard row height
		stdRowHeight = view.getRowHeight(firstProjectRow);
		if (stdRowHeight <= 1) {
				stdRowHeight = 255;
		}
		
		for (int i = 0; i < rowReferences.size(); i++) {
			String line = rowReferences.get(i);
			if (line.equals(projectsLine.getElementItem())) {
				projectRows.add(i);
			}
		}
		
		
		int projectRowCount =  projectRows.size();
		
		// If the fund sumarizes projects, all are shown in one line
		if (fundTemplate.isSummarizeProjects()) {	
			// Set the first project row to show to remaining project
			rowReferences.set(firstProjectRow, "Remaining Projects");	
			if (view.isRowHidden(firstProjectRow)) {
				view.setRowHidden(firstProjectRow, false);
			}
			if (view.getRowHeight(firstProjectRow) <= 1) {
				view.setRowHeight(firstProjectRow,stdRowHeight);
			}
			
			if (view.getText(sheetNo,firstProjectRow,1).trim().length() == 0) {
				view.setText(sheetNo, firstProjectRow, 1, translator.getLocalName("Allocated to Projects"));
			}
			
			// Remove the remaining ones
			if (projectRowCount > 1) {
				for (int r = firstProjectRow+1; r <= lastProjectRow; r++) {
					if (rowReferences.get(r).equals(projectsLine.getElementItem())) {
						view.setRowHidden(r, true);
						view.setRowHeight(r,1);
					}
				}
			}
		}
		// If there are enough project rows, give each project its own row and set the rowReferences.
		else if (projectRowCount >= projects.size()) {
			for (ElementItem project: projects) {
				// Each call to indexOf finds the next unused slot, because the previous slot was
				// already renamed to a project code. With 3 slots and 2 projects, the third slot
				// keeps the projects line id and is hidden below.
				int r = rowReferences.indexOf(projectsLine.getElementItem());
				if (r < 0) {
					break;	// Something is wrong - but allow the process to continue
				}
				
				rowReferences.set(r, project.getElementItem());
				
				if (view.isRowHidden(r)) {
					view.setRowHidden(r, false);
				}
				if (view.getRowHeight(r) <= 1) {
					view.setRowHeight(r,stdRowHeight);
				}
				view.setText(sheetNo, r, 1, "    " + project.getMaskedElementItem() + " " + project.getElementItemDescription());
				
			}
		
			// Set the remaining project lines to hidden
			for (int r = firstProjectRow+1; r <= lastProjectRow; r++) {
				if (rowReferences.get(r).equals(projectsLine.getElementItem())) {
					view.setRowHidden(r, true);
					view.setRowHeight(r,1);
				}
			}
		}
		// If there are fewer project rows than projects, fill all but the last row with projects
		// and use the last row for the remaining projects.
		else if (projectRowCount < projects.size()) {
			for (ElementItem project: projects) {
				int r = rowReferences.indexOf(projectsLine.getElementItem());
				if (r < 0) {
					break;	// Something is wrong - but allow the process to continue
				}
				
				if (view.isRowHidden(r)) {
					view.setRowHidden(r, false);
				}
				if (view.getRowHeight(r) <= 1) {
					view.setRowHeight(r,stdRowHeight);
				}
				
				// If this is the last project row and there are more 
				// projects to add, set it to the remaining projects line
				if (r == lastProjectRow) {
					rowReferences.set(r, "Remaining Projects");	
					if (firstProjectRow == lastProjectRow) {
						view.setText(sheetNo, r, 1, translator.getLocalName("Allocated to Projects"));
					} else {
						view.setText(sheetNo, r, 1, "    " + translator.getLocalName("Remaining Projects"));
					}
					break;
				} else {
					rowReferences.set(r, project.getElementItem());
					view.setText(sheetNo, r, 1, "    " + project.getMaskedElementItem() + " " + project.getElementItemDescription());
				}
			}
		}

		return sheetNo;
	}

	/**
	 * Populates the XCell table with data from the current xcell sheet fund manager template.
	 */
	public void populateData() throws CellException {
		populateData(null);
	}
	
	/**
	 * Populates the XCell table with data from the current xcell sheet fund manager template.
	 * @param limitProject an optional project to limit the data to.
	 */
	public void populateData(ElementItem limitProject) throws CellException {
		if (fund == null) {
			return;
		}
		// Recalculation is turned off while many cells are written and turned back on at the end.
		// An exception thrown before the end leaves it off.
		view.setAutoRecalc(false);

		// Get a sequential list of the columns to map to in the cell data.
		Element projectElement = getModelDataSet().getProjectElement();
		Element lineElement = getModelDataSet().getMapping().getFundMangerLineElement(getModelDataSet().getClasses());
		ElementItem projectsLine = getModelDataSet().getMapping().getFundManagerProjectsLine(getModelDataSet().getClasses());
		ElementItem defaultProject = getModelDataSet().getMapping().getDefaultProject(getModelDataSet().getClasses());
		orphanCells.clear();
		unusedProjects.clear();
		// Used to keep track of the usage of the project lines for this fund
		
		TreeMap<Integer,Integer> projectRowsUsage = new TreeMap<Integer, Integer>();
		for (CellKey cellKey: cellData.getCellKeysList()) {
			if (!cellKey.getSegmentItem(fund.getElement()).equals(fund)) {
				continue;
			}
			
			boolean isProject = true;
			boolean isOrphan = false;
			int rev = 1;
			int row = -1;
			
			ElementItem ei = cellKey.getSegmentItem(lineElement);
			ElementItem project = cellKey.getSegmentItem(projectElement);

			// Test for a limit project 
			if ((limitProject != null) && !project.equals(limitProject)) {
				continue;
			}
			
			// Add the correct part to the view template depending on the project or non project line
			if (!ei.equals(projectsLine) && 
					project.equals(defaultProject)) {
				isProject = false;
				row = rowReferences.indexOf(ei.getElementItem());
			} else if (ei.equals(projectsLine) && 
					!project.equals(defaultProject)) {
				isProject = true;
				rev = -1;
				// A project row is found by the project's code, which prepareTemplate wrote into
				// rowReferences in place of the projects line id. When no row carries that code,
				// the data goes to the shared "Remaining Projects" row.
				row = rowReferences.indexOf(project.getElementItem());
				
				// If a row does not exist, then it may be a summary project line because
				// all projects are summarized into the same row
				if (row < 0) {
					row = rowReferences.indexOf("Remaining Projects");
				}
				
				// Every project row that receives data is tracked with a count starting at zero. A
				// row whose count stays zero after all cells are written is hidden at the end.
				if ((row >= 0) && (!projectRowsUsage.containsKey(row)))
					projectRowsUsage.put(row, 0);

				// The project is listed as unused until one of its cells writes a non-zero amount,
				// non-blank text, a date or a type-4 value. getProjects later drops whatever is
				// still listed here.
				if (!unusedProjects.contains(project)) {
					unusedProjects.add(project);
				}
				
				
			}

			// Didn't match or correlate and therefore view row is not valid
			if (row < 0) {
				isOrphan = true;
			}
			
			// Now add all of the cells
			CellItem cellItem = cellKey.getCellItemBalance();
			for (Cell cell: cellItem.getCells()) {
				if (isOrphan) {
					orphanCells.add(cell);
					continue;
				}
				ClassColumn cc = fundManagerClass.getClassColumn(cell.getPhysicalColNo());
				int column = columnReferences.indexOf(cc);

				// Didn't match or correlate - skip it as the view column is not valid
				if (column < 0) {
					orphanCells.add(cell);
					continue;
				}

				// Skip cells that hold a formula
				if (view.getFormula(row, column).length() > 0) {
					continue;
				}

				// Track if we have added the cell to the total and usage
				boolean updated = false;
				// Add the cell to the view template by converting to the correct type.
				switch (cell.getCellType()) {
					case 0 :
					case 1 :
						// Increment the amount on a project line, but don't increment on a "totals" line
						double value = (isProject ? view.getNumber(row, column) : 0.00);
						// Project lines accumulate, because several cell keys can map to one row,
						// such as the shared "Remaining Projects" row. Non-project lines overwrite
						// instead. rev is -1 on project lines, so an amount of 100 adds -100 to
						// the row.
						double uval = value + cell.getAmount() * rev;
						view.setNumber(row, column, uval);
						if (cell.getAmount() != 0) {
							updated = true;
						}
						break;
					case 2 :
					case 5 :
						view.setText(row, column, cell.getText());
						if ((cell.getText() != null) && (cell.getText().trim().length() > 0)) {
							updated = true;
						}
						break;
					case 3 :
						if (cell.isDateNull()) {
							break;
						}
						setDateAt(row, column, cell.getDate());
						updated = true;
						break;

					case 4 :
						view.setText(row, column, cell.getText());
						updated = true;
						break;
				}
				if (updated) {
					// Update the usage counts and remove the project form the unused list
					unusedProjects.remove(project);
					if (projectRowsUsage.containsKey(row)) {
						projectRowsUsage.put(row, projectRowsUsage.get(row)+1);
					}
				}
			}
		}
		
		// Auto hide the unused project lines
		for (int r: projectRowsUsage.keySet()) {
			if (projectRowsUsage.get(r) > 0) {
				continue;
			}
			view.setRowHeight(r, 1);	
			view.setRowHidden(r, true);
		}
		
		
		// Turn auto recalc back on and update cell
		view.setAutoRecalc(true);
		view.recalc();
	}
	
	/**
	 * Sets a date value at the given row and column location in the current sheet.
	 * @param row The given row.
	 * @param column The given column.
	 * @param date The given date to set.
	 */
	public void setDateAt(int row, int column, Date date) {
		if (date == null) {
			return;
		}
		try {
			// The date is written as US-format text with a matching cell format. This lets the
			// sheet parse it as a date value.
			String dateString = new SimpleDateFormat("MM/dd/yy",Locale.US).format(date);
			CellFormat cfmt = view.getCellFormat();
			cfmt.setCustomFormat("MM/dd/yy");
			view.setCellFormat(cfmt, row, column, row, column);
			view.setTextAsValue(row, column, dateString);
		} catch (CellException ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Generates cell data formulas as cell items based on a fund manager template.
	 * This method uses the ModelDataSet fundtemplate and, therefore, the sheet must have
	 * already been prepared.
	 */
	public void generateFormulaCellData() {
		generateFormulaCellData(null);
	}
	
	/**
	 * Generates cell data formulas as cell items based on a fund manager template.
	 * This method uses the ModelDataSet fundtemplate and, therefore, the sheet must have
	 * already been prepared.
	 * @param gcellData The CellData object to use for the generation of the formula cells.  The view's cell data is used when null.
	 */
	public void generateFormulaCellData(CellData gcellData) {		
		if (gcellData == null) {
			gcellData = cellData;
		}
	
		// Get the comparison vector data from the model.
		Element lineElement = getModelDataSet().getMapping().getFundMangerLineElement(getModelDataSet().getClasses());
		ElementItem projectsLine = getModelDataSet().getMapping().getFundManagerProjectsLine(getModelDataSet().getClasses());
		ElementItem defaultProject = getModelDataSet().getMapping().getDefaultProject(getModelDataSet().getClasses());
		
		
		
		try {
		// Process each row by creating a cellkey and dumping cells into it fo r each row.
			for (int row = 0; row <= view.getLastRow(); row++) {
				boolean formulaCellsChanged = false;
				// Skip project rows, process only non project rows
				if (projectRows.contains(row)) {
					continue;
				}
				
				// Match up the line element item to the row
				ElementItem rowElementItem = new ElementItem(lineElement, rowReferences.get(row));
				int i = lineElement.getElementItems().indexOf(rowElementItem);
				if ((i < 0) || rowElementItem.equals(projectsLine)) {
					continue;	// Something is wrong and therefore we can't match up the row!
				}
				rowElementItem = lineElement.getElementItems().get(i);
				
				// Get/Add a correlating cell key in the cell data 
				CellKey cellKey = new CellKey(gcellData.getVersion(),fundManagerClass,gcellData.getYear(),"");
				cellKey.addKeySegmentItem(defaultProject, fundManagerClass);
				cellKey.addKeySegmentItem(fund, fundManagerClass);
				cellKey.addKeySegmentItem(rowElementItem, fundManagerClass);
				cellKey.updateKeyIdFromItems();
				if (gcellData.containsCellKey(cellKey)) {
					cellKey = gcellData.getCellKey(cellKey);
				}
				
				// Look proce each cell and be smart by adding only cells that
				// have changes and taking out FORMULA cell that don't have data
				CellItem cellItem = cellKey.getCellItemBalance();
				for (int col = 0; col <= view.getLastCol(); col++) {					
					// Find the matching column in the fund manager class
					ClassColumn cc = columnReferences.get(col);
					if (!fundManagerClass.getClassColumns().contains(cc)) {
						continue;	// Something is wrong and therefore we can't match up the column!
					}
					if (view.getFormula(row, col).trim().length() == 0) {
						continue;
					}
					
					// Find or setup a current/new cell
					Cell currentCell = new Cell(cellItem, cc.getPhysicalColNo());
					currentCell.setAmount(view.getNumber(row,col));
					Cell priorCell = cellItem.getCell(currentCell);
					// A new cell is added only when its amount is non-zero, and an existing cell
					// is updated only when its value changed. The key is added to the data only
					// when something changed.
					if (priorCell == null) {
						if (currentCell.getAmount() != 0) {
							cellItem.addCell(currentCell);
							formulaCellsChanged = true;
						}
					}
					else if (priorCell.getAmount() != currentCell.getAmount()) {
						priorCell.setAmount(currentCell.getAmount());
						formulaCellsChanged = true;
					}
				}
				
				// Insert the cell key into the cell data list
				if (formulaCellsChanged && !gcellData.containsCellKey(cellKey)) {
					gcellData.addCellKey(cellKey);
				}
			}	// For each row
		} catch (CellException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies a given sheet to a destination sheet
	 * @param src The source sheet.
	 * @param dst The destination sheet.
	 */
	private void copySheet(int src, int dst) throws Exception {
		// The source is measured first, then cells, column widths and row heights are copied. The
		// source sheet is left selected afterwards.
		view.setSheet(src);
		int lastCol = view.getLastCol();
		int lastRow = view.getLastRow();
		
		// Copy the cells
		view.copyRange(dst, 0, 0, lastRow, lastCol, view, src, 0, 0, lastRow, lastCol);
		
		// Copy row col sizes
		// Collect the width and height of the source
		List<Integer> colWidths = new ArrayList<Integer>();
		for (int c = 0; c <= lastCol; c++) {
			colWidths.add(view.getColWidth(c));
		}

		List<Integer> rowHeights = new ArrayList<Integer>();
		for (int r = 0; r <= lastRow; r++) {
			rowHeights.add(view.getRowHeight(r));
		}
		
		// Copy to destination
		view.setSheet(dst);
		int i = 0;
		for (int w: colWidths) {
			view.setColWidth(i, w);
			i++;
		}
		
		i = 0;
		for (int h: rowHeights) {
			view.setRowHeight(i, h);
			i++;
		}
		
		view.setSheet(src);
		
	}
	
	/**
	 * Updates the Cell Data with the given cell data from fund manager update.
	 * @param row The row where the data changed.
	 * @param column The column where the data changed.
	 * @param value The new value.
	 */
	public void updateCellDataAt(int row, int column, double value) throws CellException {
		// Guard against bad row or column
		if ((row >= getRowReferences().size()) ||
			(column >= getColumnReferences().size())) {
			return;	// Do not add out of bound data
		}
		
		// Get the comparison vector data from the model and find the matching
		// project executive budget line entry from the row reference
		Element lineElement = getModelDataSet().getMapping().getFundMangerLineElement(getModelDataSet().getClasses());
		ElementItem lineElementItem = new ElementItem(lineElement,getRowReferences().get(row));
		int index = lineElement.getElementItems().indexOf(lineElementItem);
		if (index < 0) {
			return;
		}
		lineElementItem = lineElement.getElementItems().get(index);

		
		// Now find the matching fund management class column from the column reference
		ClassColumn cc = getColumnReferences().get(column);
		index = fundManagerClass.getClassColumns().indexOf(cc);
		if (index < 0) {
			return;
		}
		cc = fundManagerClass.getClassColumns().get(index);
		
		// Add the value to the underlying cells in the cell data
		ElementItem defaultProject = getModelDataSet().getMapping().getDefaultProject(getModelDataSet().getClasses());
		// This builds the key for the fund, the line item and the default project. When an equal
		// key already exists, the existing instance is edited, so the change lands in cellData
		// itself.
		CellKey fmCellKey = new CellKey(cellData.getVersion(), cellData.getClassOutline(), cellData.getYear(), "");
		fmCellKey.addKeySegmentItem(fund, fundManagerClass);
		fmCellKey.addKeySegmentItem(lineElementItem, fundManagerClass);
		fmCellKey.addKeySegmentItem(defaultProject, fundManagerClass);
		fmCellKey.updateKeyIdFromItems();
		
		if (cellData.containsCellKey(fmCellKey)) {
			fmCellKey = cellData.getCellKey(fmCellKey);
		}
		
		// Add a cell to the key cell data if it is not there
		CellItem fmCellItem = fmCellKey.getCellItemBalance();
		Cell fmCell = new Cell(fmCellItem,cc.getPhysicalColNo());
		fmCell.setTypeFromClass(fundManagerClass);
		if (!fmCellItem.getCells().contains(fmCell)) {
			fmCellItem.addCell(fmCell);
		}
		else {
			fmCell = fmCellItem.getCell(fmCell);
		}
		
		// Update the data
		fmCell.setAmount(value);
		
		// Update or add data to the view
		view.setNumber(row, column, value);
		
	}

	/**
	 * Returns the cellData.
	 * @return The cellData.
	 */
	public CellData getCellData() {
		return cellData;
	}

	/**
	 * Sets the cellData.
	 * @param cellData The cellData.
	 */
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}

	/**
	 * Returns the excelTemplates.
	 * @return The excelTemplates.
	 */
	public List<String> getExcelTemplates() {
		return excelTemplates;
	}

	/**
	 * Returns the rowReferences.
	 * @return The rowReferences.
	 */
	public List<String> getRowReferences() {
		return rowReferences;
	}

	/**
	 * Returns the projectRows.
	 * @return The projectRows.
	 */
	public List<Integer> getProjectRows() {
		return projectRows;
	}

	/**
	 * Returns the columnReferences.
	 * @return The columnReferences.
	 */
	public List<ClassColumn> getColumnReferences() {
		return columnReferences;
	}

	/**
	 * Returns the orphanCells.
	 * @return The orphanCells.
	 */
	public List<Cell> getOrphanCells() {
		return orphanCells;
	}
	
	/** 
	 * Ends an active edit.
	 */
	public void endEdit() {
		try {
			view.endEdit();
		} catch (CellException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the cursor to wait state.
	 */
	public void setCursorWait() {
		if (view == null) {
			return;
		}
		
		view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	/**
	 * Sets the cursor to the default state.
	 */
	public void setCursorDefault() {
		if (view == null) {
			return;
		}
		
		view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Clears the project rows in the current view.
	 */
	public void clearProjectData() throws CellException {
		if (projectRows.isEmpty()) {
			return;
		}
		
		int firstRow = projectRows.get(0); 
		int lastRow = projectRows.get(projectRows.size()-1);
		int c = 0;
		
		view.setAutoRecalc(false);
		
		for (ClassColumn cc: columnReferences) {
			// Column 0 holds the row titles and is never cleared. Other columns with no class
			// mapping are also skipped, except column 1, which holds the project labels.
			if (((cc.getPhysicalColNo() < 0) && (c != 1)) ||
				(c == 0)) {	// Protect column with word funds and the row titles
				c++;
				continue;
			}
			
			// Clear the range
			view.clearRange(firstRow, c, lastRow, c, (short)2);
			c++;
		}
		
		// Turn auto recalculation back on and recalculate/update
		view.setAutoRecalc(true);
		view.recalc();
		
	}

	/**
	 * Returns the projects in a list for this fund that have cell data.
	 * @return The list of projects for the current fund.
	 */
	public List<ElementItem> getProjects() {
		List<ElementItem> projects = new ArrayList<ElementItem>();
		if (fund == null) {
			return projects;
		}
		
		Element projectElement = getModelDataSet().getProjectElement();
		Element lineElement = getModelDataSet().getMapping().getFundMangerLineElement(getModelDataSet().getClasses());
		ElementItem projectsLine = getModelDataSet().getMapping().getFundManagerProjectsLine(getModelDataSet().getClasses());
		for (CellKey cellKey: cellData.getCellKeysList()) {
			if (!cellKey.getSegmentItem(fund.getElement()).equals(fund)) {
				continue;
			}
		
			ElementItem ei = cellKey.getSegmentItem(lineElement);
			if (	!ei.equals(projectsLine) ||
					cellKey.getCellItemBalance().getCells().isEmpty()) {
				continue;
			}	
			
			// Collect each project only once
			ei = cellKey.getSegmentItem(projectElement);
			if (!projects.contains(ei)) {
				projects.add(ei);
			}
		}	
		
		// Remove all of the unused projects as they became that way while filling
		// the cell view
		projects.removeAll(unusedProjects);
		Collections.sort(projects);		
		return projects;
	}
	
}
