/*
 * Shows a list of capital projects as a read-only ranking table and lets the user reorder them,
 * writing the new order back as global ranks. The layout is four fixed columns, then the
 * attributes flagged for ranking lists, then three trailing columns. getColumnCount,
 * getColumnName, getPreferredColumnWidth, getValueAt and isAmountColumn all use that layout.
 * Amounts come from getAmount and are cached per project in amountMap until setProjects clears it.
 * The buttons made by createUpDownButtons call actionPerformed, which moves the selected block
 * through moveSelectionTo and sends each rank change through the wiring.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ChartDataset;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelExcelFormatter;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Chart;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Table model listing capital projects with their ranking-relevant information.
 * It contains logic that allows the global ranking to be changed by moving
 * the selected rows up or down.
 */
public class RankingTableModel  extends BaseTableModelStatic implements ActionListener, BaseTableModelExcelFormatter {
	/**
	 * Live list shown in row order. setProjects stores the caller's list as given, and
	 * moveSelectionTo reorders it in place.
	 */
	private List<CapitalProject> projects = new ArrayList<CapitalProject>();
	/**
	 * Filled once by the constructor, so the number of attribute columns stays fixed for this
	 * model's life.
	 */
	private List<Attribute> rankingAttributes = new ArrayList<Attribute>();
	private AdministrationWiredDataModel wiring;
	/**
	 * Passed unchanged to wiring.updateObject with each reranked project.
	 */
	private int id;
	
	/**
	 * Cache of rounded chart totals keyed by project. getAmount fills it, the amount and
	 * cumulative columns read it, and setProjects empties it.
	 */
	protected HashMap<CapitalProject, Long> amountMap = new HashMap<>();
	
	private JButton moveUp;
	private JButton moveDown;
	private List<Priority> priorities;
	/**
	 * When false, setUpDownButtons keeps both move buttons disabled.
	 */
	private boolean allowRanking = true;
	
	/**
	 * Row drawn with a border in getValueAt; -1 means no row is highlighted.
	 */
	private int highlightedRow = -1;
	
	
	public RankingTableModel(Application app, AdministrationWiredDataModel wiring, int id, List<CapitalProject> projects) {
		super(app);
		this.wiring = wiring;
		this.id = id;
		this.projects = projects;
		generateRankingAttributes();
		// Priorities are read once here and later used to compute each project's weight in the
		// last column.
		priorities = wiring.getDataModel().getModelDataSet().getPriorities().getPriorities();
	}
	
	public List<CapitalProject> getProjects() {
		return projects;
	}

	public void setProjects(List<CapitalProject> projects) {
		setProjects(projects, true);
	}
	
	/**
	 * Keeps the projects whose amount is not zero; each getAmount call also caches that amount.
	 */
	private List<CapitalProject> getNonZeroProjects(List<CapitalProject> projects) {
		List<CapitalProject> nz = new ArrayList<>();
		for (CapitalProject project : projects) {
			long amount = getAmount(project);
			if (amount == 0) continue;
			nz.add(project);
		}
		return nz;
	}

	/**
	 * The cached amounts belong to the old projects, so they are cleared before the table is told
	 * to reload all rows.
	 */
	public void setProjects(List<CapitalProject> projects, boolean allowRanking) {
		this.projects = projects;
		this.allowRanking = allowRanking;
		amountMap.clear();
		this.fireTableDataChanged();
	}

	protected void generateRankingAttributes() {
		for (Attribute attribute : wiring.getDataModel().getModelDataSet().getAttributes().getAttributes()) {
			if (attribute.isDisplayInRankingsLists()) rankingAttributes.add(attribute);
		}
	}
	
	public List<Attribute> getRankingAttributes() {
		return rankingAttributes;
	}
	
	public AdministrationWiredDataModel getWiring() {
		return wiring;
	}
	
	public int getId() {
		return id;
	}
	
	public int getRowCount() {
		return getPopulatedRowCount();
	}
	
	@Override
	public int getPopulatedRowCount() {
		return getProjects().size();
	}
	
	public int getColumnCount() {
		// Four leading and three trailing columns surround the ranking attributes. With two
		// attributes there are 9 columns: attributes at 4 and 5, workflow at 6, department ranking
		// at 7 and priority at 8.
		return 7+getRankingAttributes().size();
	}
	
	public int getPreferredColumnWidth(int columnIndex) {
		if (columnIndex < 0 || columnIndex >= getColumnCount()) return -1;
		switch (columnIndex) {
		case 0 : return 80;
		case 1 : return 160;
		case 2 : return 70;
		case 3 : return 70;
		}
		// The trailing checks come before the attribute lookup, so columnIndex-4 only indexes the
		// attribute list for the middle block.
		if (columnIndex == getColumnCount()-3) {
			return 60;
		}
		if (columnIndex == getColumnCount()-2) {
			return 50;
		}
		if (columnIndex == getColumnCount()-1) {
			return 50;
		}
		Attribute attribute = getRankingAttributes().get(columnIndex-4);
		if (attribute == null) return -1;
		// Width follows the attribute type: types 0, 1 and 4 (relations and text) get the wide
		// column, and numeric, date and yes/no types get the narrow one.
		switch(attribute.getType()) {
		case 0:
		case 1:
		case 4: return 110;
		case 2: return 70;
		case 3: return 70;
		case 5: return 70;
		}
		return -1;
	}
	
	public String getColumnName(int columnIndex) {
		if (columnIndex < 0 || columnIndex >= getColumnCount()) return "";
		switch (columnIndex) {
		case 0 : return getApplication().getLocalName("Project\nId");
		case 1 : return getApplication().getLocalName("Description");
		case 2 : return getApplication().getLocalName("Amount");
		case 3 : return getApplication().getLocalName("Cumulative\nAmount");
		}
		if (columnIndex == getColumnCount()-3) {
			return getApplication().getLocalName("Workflow\nFinal");
		}
		if (columnIndex == getColumnCount()-2) {
			return getApplication().getLocalName("Dept.\nRanking");
		}
		if (columnIndex == getColumnCount()-1) {
			return getApplication().getLocalName("Priority");
		}
		Attribute attribute = getRankingAttributes().get(columnIndex-4);
		if (attribute == null) return "";
		String description = attribute.getDescription();
		// The first space becomes a line break to give a two-line header, so "Land Value" becomes
		// "Land" over "Value".
		int i = description.indexOf(" ");
		if (i >= 0) description = description.replaceFirst(" ", "\n");
		return description;
	}
	
	public TableCellRenderer getColumnRenderer(int columnIndex) {
		// Every call builds a new renderer with a standard row height of 20, whatever the column.
		ReportViewCellRenderer renderer = new ReportViewCellRenderer();
		renderer.setStdRowHeight(20);
		renderer.setBorderColor(Color.red);
		return renderer;
	}
	
	protected CapitalProject getProject(int rowIndex) {
		if (rowIndex < 0 || rowIndex >= getProjects().size()) return null;
		return getProjects().get(rowIndex);
	}
	
	public Object getRowObject(int rowIndex) {
		return getProject(rowIndex);
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
	 * Every path returns a ReportCellFormatter rather than a raw value; a row outside the list
	 * yields a formatter with no text.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		ReportCellFormatter formatter = new ReportCellFormatter();
		CapitalProject project = getProject(rowIndex);
		if (project == null) return formatter;
		// A highlighted row above the selected block gets a top border, and one below it gets a
		// bottom border, marking the edge nearest the selection.
		if (rowIndex == highlightedRow) {
			int minRow = getBaseTable().getSelectionModel().getMinSelectionIndex();
			int maxRow = getBaseTable().getSelectionModel().getMaxSelectionIndex();
			if (rowIndex < minRow) formatter.setTopBorder(true);
			if (rowIndex > maxRow) formatter.setBottomBorder(true);
		}
		if (columnIndex < 0 || columnIndex >= getColumnCount()) return formatter;
		DecimalFormat decimalFormat;
		switch (columnIndex) {
		case 0: formatter.setText(project.getMaskedItem());
		   return formatter;
		case 1 : formatter.setText(project.getDescription());
		   return formatter;
		case 2 :
			// Thousands are grouped and negatives are shown in parentheses, so -1500 shows as
			// (1,500).
			decimalFormat = new DecimalFormat("#,##0;(#,##0)");
			formatter.setHorizontalAlignment(SwingConstants.RIGHT);
			// A cached amount is used first; otherwise getAmount computes it and stores it for
			// later calls.
			Long amount = amountMap.get(project);
			if (amount != null) {
				formatter.setText(decimalFormat.format(amount));
				return formatter;
			}
			
			amount = getAmount(project);
			formatter.setText(decimalFormat.format(amount));
		   return formatter;
		case 3:
			// Rows 0 through rowIndex are summed on every call, so with amounts 100, 250 and -50
			// the third row shows 300.
			Long cumulativeAmount = new Long(0);
			for (int i = 0; i <= rowIndex; i++) {
				// makes sure the amount of row i is cached in amountMap
				getValueAt(i, 2);
				Long v = amountMap.get(getProject(i));
				if (v != null) cumulativeAmount += v;
			}
			formatter.setHorizontalAlignment(SwingConstants.RIGHT);
			decimalFormat = new DecimalFormat("#,##0;(#,##0)");
			formatter.setText(decimalFormat.format(cumulativeAmount));
			return formatter;
		}
		if (columnIndex == getColumnCount()-3) {
			formatter.setType(1);
			formatter.setBool(project.getCapitalProjectInfo().isAllKeysFinalForWorkflow());
			formatter.setText(Boolean.toString(formatter.getBool()));
			return formatter;
		}
		if (columnIndex == getColumnCount()-2) {
			formatter.setHorizontalAlignment(SwingConstants.RIGHT);
			int ranking = project.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking();
			// A department ranking of 999999 is shown as a blank.
			if (ranking == 999999) formatter.setText(" ");
			else formatter.setText(Integer.toString(ranking));
			return formatter;
		}
		if (columnIndex == getColumnCount()-1) {
			formatter.setHorizontalAlignment(SwingConstants.RIGHT);
			Year year = wiring.getDataModel().getCurrentYear();
			// When priorities are not year specific, the general year replaces the current year.
			if (!wiring.getDataModel().getMapping().isPrioritiesYearSpecific()) year = Year.createGeneralYear();
			formatter.setText(Integer.toString(project.getCapitalProjectInfo().getProjectPriorities().getProjectWeight(year, priorities)));
			return formatter;
		}
		Attribute attribute = getRankingAttributes().get(columnIndex-4);
		if (attribute == null) return formatter;
		ProjectAttribute pa = project.getCapitalProjectInfo().getProjectAttributes().getProjectAttribute(attribute);
		// A project without this attribute gets a fresh ProjectAttribute, so the type cases below
		// still have an object to read.
		if (pa == null) pa = new ProjectAttribute(attribute);
		switch(attribute.getType()) {
		// Type 0 shows the project's element item whose element matches the attribute's related
		// element; with no match the cell stays empty.
		case 0:
			List<ElementItem> irels = project.getElementItemRelationships();
			if (irels == null) return formatter;
			ElementItem rel = null;
			for (ElementItem ei : irels) {
				if (ei.getElement().equals(attribute.getRelatedElement())) {
					rel = ei;
					break;
				}
			}
			if (rel == null) return formatter;
			formatter.setText(rel.getDescription());
			return formatter;
		// Type 1 does the same with tree relationships, matching on the attribute's related tree.
		case 1:
			List<TreeNode> trels = project.getElementTreeRelationships();
			TreeNode node = null;
			for (TreeNode tn : trels) {
				if (tn.getTree().equals(attribute.getRelatedTree())) {
					node = tn;
					break;
				}
			}
			if (node == null) return formatter;
			formatter.setText(node.toString());
			return formatter;
		case 2:
			formatter.setHorizontalAlignment(SwingConstants.RIGHT);
			formatter.setText(Double.toString(pa.getValue()));
			return formatter;
		// Type 3 is a date; getDateString turns null or the epoch into empty text.
		case 3:
			if (pa.getDate() == null || pa.getDate().equals(new Date(0))) formatter.setText("");
			formatter.setText(getDateString(pa.getDate()));
			return formatter;
		case 4:
			formatter.setText(pa.getText());
			return formatter;
		// Type 5 is a yes/no flag, rendered the same way as the workflow column.
		case 5:
			formatter.setType(1);
			formatter.setBool(pa.isYesNo());
			formatter.setText(Boolean.toString(formatter.getBool()));
			return formatter;
		}
		return formatter; 
	}

	/**
	 * The chart's expenditures and columns are applied to the project's cell data, and the total
	 * is rounded to a whole number. Without cell data the amount is 0, and either result is cached
	 * in amountMap.
	 */
	protected long getAmount(CapitalProject project) {
		long amount = 0;
		CellData cellData = project.getCapitalProjectInfo().getProjectCellData(); 
		if (cellData != null) {
			Chart chart = wiring.getDataModel().getModelDataSet().getChart();
			ChartDataset chartDataSet = new ChartDataset(chart.getExpenditures(), chart.getChartColumns(), cellData); 
			amount = Math.round(chartDataSet.getTotal());
		}
		amountMap.put(project, amount);
		
		return amount;
	}
	
	private String getDateString(Date date) {
		// Dates use the medium style in the application's locale.
		if (date == null || date.equals(new Date(0))) return "";
		return DateFormat.getDateInstance(DateFormat.MEDIUM, getApplication().getLocaleManager().getLocale()).format(date);
	}
	
	/**
	 * Needs the model's base table to exist first; both buttons send their clicks to this model's
	 * actionPerformed.
	 */
	public void createUpDownButtons() {
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Project Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Project Down");
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);
		setUpDownButtons();
	}
	
	/**
	 * Both buttons are disabled when nothing is selected, when ranking is off or when the table is
	 * disabled. Otherwise down is enabled unless the selection reaches the last row, and up is
	 * enabled unless it starts at row 0.
	 */
	public void setUpDownButtons() {
		if (getMoveUp() == null || getMoveDown() == null) return;
		boolean up = false;
		boolean down = false;
		int minRow = getBaseTable().getSelectionModel().getMinSelectionIndex();
		int maxRow = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		if (minRow < 0 || !allowRanking || getBaseTable() == null || !getBaseTable().isEnabled()) {
			getMoveUp().setEnabled(up);
			getMoveDown().setEnabled(down);
			return;
		}
		if (maxRow < getPopulatedRowCount()-1) down = true; 
		if (minRow > 0 && minRow < getPopulatedRowCount()) up = true; 
		getMoveUp().setEnabled(up);
		getMoveDown().setEnabled(down);
	}
	
	public JButton getMoveUp() {
		return moveUp;
	}

	public JButton getMoveDown() {
		return moveDown;
	}

	public void actionPerformed(ActionEvent e) {
		int minRow = getBaseTable().getSelectionModel().getMinSelectionIndex();
		int maxRow = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		// Any source other than the up button counts as a move down to one row past the selection.
		if (e.getSource().equals(getMoveUp())) moveSelectionTo(minRow-1);
		else moveSelectionTo(maxRow+1);
	}
	
	/**
	 * Moves the contiguous selection minRow..maxRow so that it starts at targetRow when moving up
	 * or ends there when moving down. A target inside the selection or outside the list does
	 * nothing.
	 */
	protected void moveSelectionTo(int targetRow) {
		int minRow = getBaseTable().getSelectionModel().getMinSelectionIndex();
		int maxRow = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		if (minRow == -1 || maxRow == -1) return;
		if (targetRow < 0 || targetRow >= getPopulatedRowCount()) return;
		if (targetRow >= minRow && targetRow <=maxRow) return;
		
		List<CapitalProject> selectedProjects = new ArrayList<CapitalProject>();
		for (int i = minRow; i <= maxRow; i++) {
			CapitalProject project = getProject(i);
			selectedProjects.add(project);
		}
		// Moving rows 3..4 up with target 1 removes them and reinserts them at index 1, so they
		// become rows 1..2.
		if (targetRow < minRow) {
			projects.removeAll(selectedProjects);
			projects.addAll(targetRow, selectedProjects);
		}
		// After removal the list is shorter by the block size, so the insert index is
		// targetRow-(maxRow-minRow). Rows 2..4 moving to 5 are inserted at 3 and end up as rows
		// 3..5.
		if (targetRow > maxRow) {
			projects.removeAll(selectedProjects);
			projects.addAll(targetRow-maxRow+minRow, selectedProjects);
		}
		// Global ranks are renumbered 1 to n in row order, and only the projects whose rank
		// changed are sent through the wiring.
		for (int i = 0; i < getPopulatedRowCount(); i++) {
			CapitalProject project = getProject(i);
			if (getRank(project) != i+1) {
				setRank(project, i+1);
				wiring.updateObject(id, project);
			}
		}
		// The rows between the target and the far end of the old selection are the ones that
		// moved, so only they are refreshed, and the moved block is reselected at its new place.
		if (targetRow < minRow) {
			fireTableRowsUpdated(targetRow, maxRow);
			getBaseTable().setRowSelectionInterval(targetRow, targetRow+maxRow-minRow);
		}
		if (targetRow > maxRow) {
			fireTableRowsUpdated(minRow, targetRow);
			getBaseTable().setRowSelectionInterval(targetRow-maxRow+minRow, targetRow);
		}
	}

	protected int getRank(CapitalProject project) {
		return project.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
	}

	protected void setRank(CapitalProject project, int rank) {
		project.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(rank);
	}
	
	/**
	 * A selection change rechecks which move buttons are enabled.
	 */
	public void rowSelectionChanged(Object ro, int rowIndex) {
		super.rowSelectionChanged(ro, rowIndex);
		setUpDownButtons();
	}

	@Override
	public Workbook formatWorkbook(Workbook wb) {
		Sheet sheet0 = wb.getSheetAt(0);
		if (sheet0 == null) return wb;
		Font bf = wb.createFont();
		bf.setFontHeightInPoints((short)9);
		bf.setFontName("Arial");
		for (int c = 0; c < getColumnCount(); c++) {
			if (isAmountColumn(c)) {
				CellStyle s = wb.createCellStyle();
				s.setAlignment(CellStyle.ALIGN_RIGHT);
				CurrencyFormat cf = new CurrencyFormat(0, "");
				DataFormat format = wb.createDataFormat();
				s.setDataFormat(format.getFormat(cf.getFormatString()));
				s.setFont(bf);
				// Row 0 holds the headers, so data runs from row 1 to getRowCount.
				for (int r = 1; r < getRowCount()+1; r++) {
					Cell cell = getCell(wb, r, c);
					try {
						// Text that CurrencyFormat cannot parse stays as text, but the style is
						// applied either way.
						Number d = cf.parse(cell.getRichStringCellValue().getString());
						cell.setCellValue(d.longValue());
						cell.setCellType(Cell.CELL_TYPE_NUMERIC);
					}
					catch (ParseException ex) { }
					cell.setCellStyle(s);
				}
			}
		}
		return wb;
	}

	/**
	 * Creates the sheet, row or cell when missing, so callers always get a cell to write to.
	 */
	private Cell getCell(Workbook wb, int r, int c) {
		Sheet sheet = wb.getSheetAt(0);
		if (sheet == null) sheet = wb.createSheet();
		Row row = sheet.getRow(r);
		if (row == null) row = sheet.createRow(r);
		Cell cell = row.getCell(c);
		if (cell == null) cell = row.createCell(c);
		return cell;
	}
	
	private boolean isAmountColumn(int col) {
		// Amount columns are the amount, cumulative, department ranking and priority columns, plus
		// attributes of type 2. Id, description and the workflow flag are excluded.
		if (col < 2 || col == getColumnCount()-3 || col >= getColumnCount()) return false;
		
		if (col == 2 || col == 3 || col == getColumnCount()-1 || col == getColumnCount()-2) return true;
		
		Attribute attribute = getRankingAttributes().get(col-4);
		if (attribute == null) return false;
		return attribute.getType() == 2;
	}

	public boolean isAllowRanking() {
		return allowRanking;
	}

	public void setAllowRanking(boolean allowRanking) {
		this.allowRanking = allowRanking;
	}
	
	/**
	 * The selection is saved first and put back at the end. In between, the old row and then the
	 * new highlighted row are each selected alone, which passes both through the table's selection
	 * handling.
	 */
	public void setHighlightedRow(int row) {
		if (highlightedRow == row) return;
		
		int minRow = getBaseTable().getSelectionModel().getMinSelectionIndex();
		int maxRow = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		int old = highlightedRow;
		highlightedRow = -1;
		if (old != -1) getBaseTable().setRowSelectionInterval(old, old);
		
		highlightedRow = row;
		if (row != -1) getBaseTable().setRowSelectionInterval(row, row);
		
		getBaseTable().setRowSelectionInterval(minRow, maxRow);
	}
}
