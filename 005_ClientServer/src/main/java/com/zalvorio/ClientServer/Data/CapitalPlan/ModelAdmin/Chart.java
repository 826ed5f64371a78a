package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable chart layout holding expenditure and finance category lists plus the columns shown.
 */
public class Chart implements Serializable {
	private static final long serialVersionUID = 50000L;

	private List<ChartElement> expenditures = new ArrayList<ChartElement>();
	private List<ChartElement> finances = new ArrayList<ChartElement>();
	private List<ClassColumn> chartColumns = new ArrayList<ClassColumn>();
	/**
	 * Dirty flag set and cleared by callers; changes to the lists do not update it.
	 */
	private boolean changed = false;

	/**
	 * @return the expenditures
	 */
	public List<ChartElement> getExpenditures() {
		return expenditures;
	}

	/**
	 * @param expenditures
	 *            the expenditures to set
	 */
	public void setExpenditures(List<ChartElement> expenditures) {
		this.expenditures = expenditures;
	}

	/**
	 * @return the finances
	 */
	public List<ChartElement> getFinances() {
		return finances;
	}

	/**
	 * @param finances
	 *            the finances to set
	 */
	public void setFinances(List<ChartElement> finances) {
		this.finances = finances;
	}

	/**
	 * @return the chartColumns
	 */
	public List<ClassColumn> getChartColumns() {
		return chartColumns;
	}

	/**
	 * @param chartColumns
	 *            the chartColumns to set
	 */
	public void setChartColumns(List<ClassColumn> chartColumns) {
		this.chartColumns = chartColumns;
	}

	/**
	 * @return the changed
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * @param changed
	 *            the changed to set
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

}
