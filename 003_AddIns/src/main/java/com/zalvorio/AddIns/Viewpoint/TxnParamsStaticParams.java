/*
 * Plain holder for the import's settings: a summary type and six natural account type flags. The
 * persistence code fills it from one row of vp_txn_nat_types, reading fields 0 to 6 in field
 * order, and writes it back in the same order. The setup panel maps summaryType to the index of
 * its summary combo box and the flags to its six check boxes in field order.
 */
package com.zalvorio.AddIns.Viewpoint;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

/**
 * Static parameters of the Viewpoint transaction import.
 */

public class TxnParamsStaticParams implements AddInRoutineStaticParams {

    /**
     * Used as the combo box index, so only 0 to 3 match an entry. The default 1 selects the second
     * entry, Summarized.
     */
    private int summaryType = 1;
    /**
     * These defaults remain when the table has no row, or when the panel starts a routine without
     * stored parameters: only revenue and expense are on.
     */
    private boolean revenue = true;
    private boolean expense = true;
    private boolean equity = false;
    private boolean asset = false;
    private boolean liability = false;
    private boolean statistical = false;
	
	public int getSummaryType() {
		return summaryType;
	}
	public void setSummaryType(int summaryType) {
		this.summaryType = summaryType;
	}
	public boolean isRevenue() {
		return revenue;
	}
	public void setRevenue(boolean revenue) {
		this.revenue = revenue;
	}
	public boolean isExpense() {
		return expense;
	}
	public void setExpense(boolean expense) {
		this.expense = expense;
	}
	public boolean isEquity() {
		return equity;
	}
	public void setEquity(boolean equity) {
		this.equity = equity;
	}
	public boolean isAsset() {
		return asset;
	}
	public void setAsset(boolean asset) {
		this.asset = asset;
	}
	public boolean isLiability() {
		return liability;
	}
	public void setLiability(boolean liability) {
		this.liability = liability;
	}
	public boolean isStatistical() {
		return statistical;
	}
	public void setStatistical(boolean statistical) {
		this.statistical = statistical;
	}

}
