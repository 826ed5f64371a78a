/*
 * Computes a summary row's value from its sibling detail rows in the same column, using the
 * group-to-items map built by NCSummaryView. The row type selects the group: 7 revenue, 8
 * expenses, 10 non cash, 12 net and 9 the total including non cash; other types fall back to the
 * base cell.
 */
package com.zalvorio.AddIns.Lambton.NCSummary;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.util.TreeMap;

public class NCSummaryViewCell extends ViewDataCell {

	private TreeMap<String, TreeMapSet<ElementItem>> itemsCats;
	
	public NCSummaryViewCell(ViewDataRow viewRow, int viewColumn, TreeMap<String, TreeMapSet<ElementItem>> itemsCats) {
			
		super(viewRow, viewColumn);
		this.itemsCats = itemsCats;
		
	}

	
	@Override
	public double getValue() {
		
		// The value is computed only when recalc is flagged and no formula applies;
		// setRecalc(false) then caches it until the next recalc.
		if (isRecalc() && getFormulaType() == 0)
		{
			switch (getViewRow().getRowType())
			{
				case 7:
					setCurrentValue(subTotalByCat("RE"));
					break;
				case 8:
					setCurrentValue(subTotalByCat("EX"));
					break;
				case 12:
					setCurrentValue(subTotalByCat("IN"));
					break;
				case 9:
					setCurrentValue(subTotalByCat("AL"));
					break;
				case 10:
					setCurrentValue(subTotalByCat("NC"));
					break;
				default:
					return super.getValue();
			}
			
			setRecalc(false);
			
			return getCurrentValue();
		}
		else return super.getValue();
		
	}
	
	private double subTotalByCat(String category)
	{
		double value = 0;
		
		// Sibling summary rows have row types 7 to 12, so the type 0 and 1 filter keeps them out
		// of the sum.
		ViewDataRow parent = getViewRow().getParentRow();
		if (parent == null) return 0;
		
		for (ViewDataRow child : parent.getAllChildRows())
		{
			if (child.getRowType() == 1 || child.getRowType() == 0)
			{
				ElementItem item = child.getElementItem();
				if (item == null) continue;
				
				ViewDataCell cell = child.getViewCell(getViewColumn());
				if (cell == null) continue;
				
				// IN and AL return on the first qualifying sibling; if there is none, they yield
				// 0.
				if (category.equals("IN"))
				{
					//EX - RE
					double exp = subTotalByCat("EX");
					double rev = subTotalByCat("RE");
					// RE comes back negated, so revenue cells summing to -500 with expense cells
					// of 300 give 300 - 500 = -200.
					return exp-rev;
				}
				else
				if (category.equals("AL"))
				{
					//IN + NC
					double exp = subTotalByCat("EX");
					double rev = subTotalByCat("RE");
					double ncash = subTotalByCat("NC");
					return  exp-rev+ncash;
				}
				else
				if (itemsCats.containsKey(category) && itemsCats.get(category).contains(item))
				{
					value += cell.getValue();
				}
			}
		}
		
		// Revenue is sign-flipped, e.g. cells summing to -500 report 500.
		if (category.equals("RE")) return -value;
		else
		return value;
	}

}
