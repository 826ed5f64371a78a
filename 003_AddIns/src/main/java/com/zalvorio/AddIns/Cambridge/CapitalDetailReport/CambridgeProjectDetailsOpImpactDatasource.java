/*
 * Builds the operating impact subreport rows for one project and serves their fields. Rows come
 * from the superclass. Every column outside a four-column window starting at yearXtraOffset is
 * zeroed, rows left all-zero are dropped, and the rest are sorted. Each row gets a category built
 * from the Department and Account items and a cost or revenue group. Header and cell value fields
 * are shifted by the same offset, and underscore-prefixed String fields are answered by the parent
 * report datasource.
 */
package com.zalvorio.AddIns.Cambridge.CapitalDetailReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsOpImpactDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class CambridgeProjectDetailsOpImpactDatasource extends ProjectDetailsOpImpactDatasource
{
	private FreeFormReportDatasource parent;
	/**
	 * Set by the caller; 0 leaves column indexes unshifted.
	 */
	private int yearXtraOffset = 0;

	public CambridgeProjectDetailsOpImpactDatasource(Application application, Locale locale, ProjectDetailsReportParams params,
			CapitalProject capitalProject, FreeFormReportDatasource parent, int yearXtraOffset)
	{
		super(application, locale, params, capitalProject);
		this.parent = parent;
		this.yearXtraOffset = yearXtraOffset;
		// createRows does nothing while parent is null, so rows are cleared and rebuilt once
		// parent is set.
		getRows().clear();
		createRows();
	}

	public Boolean isData()
	{
		// True when at least one row survived the filtering in createRows.
		return getRows().size() > 0;
	}

	protected void createRows()
	{
		
		if (parent == null) return; // this will get called before the parent's create rows has been called.  wait until we have it.
		
		super.createRows();
		
		// With yearXtraOffset 2, l is 2 and h is 5, so columns 0, 1 and 6 onward are set to 0.0.
		int l = 0+yearXtraOffset, h=3+yearXtraOffset; // the start and end positions of the cost columns 
		for (BudgetRow budgetRow : getRows()) // start with all row segments existing, and blank out the ones we are not interested in
			for (int c=0; c < budgetRow.getColumnCount(); c++)
				if (c < l || c > h) budgetRow.setValueAt(c,0.0);
		// Loops over a copy so that removing from getRows() does not change the list being walked.
		for (BudgetRow budgetRow : new ArrayList<BudgetRow>(getRows())) // now remove the rows that are not relevant to us
		{
			if (!budgetRow.isZeroRow()) continue;
			getRows().remove(budgetRow);
		}
		Collections.sort(getRows());		
	}

    protected BudgetRow createRow(CellKey cellKey, Element rowElement)
    {
        BudgetRow budgetRow = super.createRow(cellKey, rowElement);
        if (budgetRow == null) return null;
        // The category code is the Department item followed by the Account item, e.g. "100" and
        // "5000" give "1005000"; the original description is kept.
        StringBuilder item = new StringBuilder(cellKey.getKeySegmentItem(new Element("Department")).getElementItem());
        item.append(cellKey.getKeySegmentItem(new Element("Account")).getElementItem());
        Element cat = new Element("Category");
        cat.setMask("#####-####******");
        cat.setMaxLength(15);
        String desc = budgetRow.getCategory().getDescription();
        ElementItem catItem = new ElementItem(cat, item.toString());
        catItem.setElementItemDescription(desc);
        budgetRow.setCategory(catItem);
		ElementItem object = cellKey.getKeySegmentItem(rowElement);
		// Without an item for the row element, the row keeps its superclass group and no comment
		// is read.
		if (object == null) return budgetRow;
        // Revenue, Equity and Liability, in any case, give group 1 (Estimated Revenue); every
        // other type gives group 0 (Estimated Operating Costs).
        int type = ((object.getNatAccountType().equalsIgnoreCase("Revenue") || object.getNatAccountType().equalsIgnoreCase("Equity") || object.getNatAccountType().equalsIgnoreCase("Liability")) ? 1 : 0);
        budgetRow.setGroup(new Pair<Integer, String>(type, (type == 0 ?  getLocalName("Estimated Operating Costs") : getLocalName("Estimated Revenue"))));
        // The text of the balance cell at position 14, when present, becomes the row comment.
        Cell textCell = cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(), 14));
        if(textCell != null && textCell.getText() != null) budgetRow.setComment(textCell.getText());
        return budgetRow;
    }

	@Override
	public Object getFieldValue(JRField jrField) throws JRException
	{
		String[] keys = super.splitFieldName(jrField);
		
		// Checked before the row lookup, so these fields resolve through the parent even with no
		// current row.
		if (keys[0].startsWith("_") && jrField.getValueClass().equals(String.class)) return parent.getFieldValue(jrField);
		
		BudgetRow budgetRow = getCurrentRow();
		if (budgetRow == null || keys == null || keys.length == 0 || keys[0] == null) return super.getFieldValue(jrField);

		if (keys[0].equalsIgnoreCase("Summary")) return "Summary";

		if (keys[0].equalsIgnoreCase("RevExpType")) return budgetRow.getGroup().getFirstEntry();
		if (keys[0].equalsIgnoreCase("RevExp")) return budgetRow.getGroupString();
		
		if (keys[0].equalsIgnoreCase("Comment")) return budgetRow.getComment();
		
		// With offset 2, key "0" becomes "2", the first column createRows leaves nonzero; with
		// offset 0 both branches fall through to the superclass.
		if (keys[0].equalsIgnoreCase("ColHdr") && yearXtraOffset > 0) // if correcting for year offset
		{
			if (CommonUtilities.isAllNumerics(keys[2]))
			{
				int offset = Integer.parseInt(keys[2]) + yearXtraOffset;
				keys[2] = String.valueOf(offset);
			}
			return getColumnHeader(keys[1], keys[2], keys[3]);
		}
		else if (keys[0].equalsIgnoreCase("CellValue") && yearXtraOffset > 0) // if correcting for year offset
		{
			if (CommonUtilities.isAllNumerics(keys[2]))
			{
				int offset = Integer.parseInt(keys[2]) + yearXtraOffset;
				keys[2] = String.valueOf(offset);
			}
			double cv = getCellValue(budgetRow, keys[1], keys[2], keys[3]); // split by cost/revenue, summary item, period
			// Zero values are returned as null.
			if (cv == 0) return null;
			return cv;
		}
		else
			return super.getFieldValue(jrField);
	}

}
