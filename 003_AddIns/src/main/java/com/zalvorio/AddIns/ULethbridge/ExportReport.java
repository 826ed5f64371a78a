/*
 * Summary row for an export report, keyed by fund, organization, account, program and period, and
 * carrying the bannerAmt balance, previous and revised totals with their expense and funding
 * splits, and the obalAdj value. The constructor copies the key from a GurFeed and the amounts
 * from its arguments. Rows sort by the five key strings in that order, and equals goes through
 * compareTo, so two rows with the same key are equal whatever their amounts.
 */
package com.zalvorio.AddIns.ULethbridge;

public class ExportReport implements Comparable
{
	//
	//  This class holds summary data for the export report
	//  Includes the balance in Banner as well as previous and revised totals.
	//  Also includes details in the key.
	//
	private String fund = "";
	private String organization = "";
	private String account = "";
	private String program = "";
	private String period = "";
	private double bannerAmt = 0;
	private double previousAmt = 0;
	private double revisedAmt = 0;
	private double previousExpenseAmt = 0;
	private double revisedExpenseAmt = 0;
	private double previousFundingAmt = 0;
	private double revisedFundingAmt = 0;
	private double obalAdj = 0;

	/**
	 * Argument order is previous then revised for expense, then the same for funding; since all
	 * are doubles, swapping them compiles and stores amounts in the wrong fields.
	 */
	public ExportReport(GurFeed gr, double banner, double prev, double revised, double prevExp, double revisedExp,
			double prevFund, double revisedFund, double obalAdj)
	{
		setFund( gr.getFundCode() );
		setOrganization( gr.getOrgnCode() );
		setAccount( gr.getAcctCode() );
		setProgram( gr.getProgCode() );
		setPeriod( gr.getBudgetPeriod() );
		setBannerAmt( banner );
		setPreviousAmt( prev );
		setRevisedAmt( revised );
		setPreviousExpenseAmt( prevExp );
		setPreviousFundingAmt( prevFund );
		setRevisedExpenseAmt( revisedExp );
		setRevisedFundingAmt( revisedFund );
		setObalAdj( obalAdj );
	}

	/**
	 * Fields are separated by spaces and end with revised minus previous, so previous 100.0 and
	 * revised 150.0 end the string with "100.0 150.0 50.0".
	 */
	public String toString()
	{
		return getFund() + " " + getOrganization() + " " + getAccount() + " "
			+ getProgram() + " " + getPeriod() + " " + getBannerAmt()
			+ " " + getPreviousAmt() + " " + getRevisedAmt()
			+ " " + (getRevisedAmt() - getPreviousAmt());
	}

	/**
	 * The first non-zero String comparison decides, e.g. equal funds with organizations "B" and
	 * "C" give a negative result; any other type of object compares as -1. Key strings must be
	 * non-null, which holds when they come from a GurFeed whose codes keep their empty-string
	 * defaults.
	 */
	public int compareTo(Object o)
	{
		if (!(o instanceof ExportReport))
			return -1;
		ExportReport in = (ExportReport)o;
		int i = getFund().compareTo( in.getFund() );
		if (i != 0)
			return i;
		i = getOrganization().compareTo( in.getOrganization() );
		if (i != 0)
			return i;
		i = getAccount().compareTo( in.getAccount() );
		if (i != 0)
			return i;
		i = getProgram().compareTo( in.getProgram() );
		if (i != 0)
			return i;
		i = getPeriod().compareTo( in.getPeriod() );
		if (i != 0)
			return i;
		return 0;
	}

	/**
	 * Also false for objects that are not ExportReport, since compareTo returns -1 for them.
	 */
	public boolean equals(Object o)
	{
		return compareTo( o ) == 0;
	}

	public String getFund()
	{
		return fund;
	}
	public void setFund(String fund)
	{
		this.fund = fund;
	}
	public String getOrganization()
	{
		return organization;
	}
	public void setOrganization(String organization)
	{
		this.organization = organization;
	}
	public String getAccount()
	{
		return account;
	}
	public void setAccount(String account)
	{
		this.account = account;
	}
	public String getProgram()
	{
		return program;
	}
	public void setProgram(String program)
	{
		this.program = program;
	}
	public String getPeriod()
	{
		return period;
	}
	public void setPeriod(String period)
	{
		this.period = period;
	}
	public double getBannerAmt()
	{
		return bannerAmt;
	}
	public void setBannerAmt(double bannerAmt)
	{
		this.bannerAmt = bannerAmt;
	}
	public double getPreviousAmt()
	{
		return previousAmt;
	}
	public void setPreviousAmt(double previousAmt)
	{
		this.previousAmt = previousAmt;
	}
	public double getRevisedAmt()
	{
		return revisedAmt;
	}
	public void setRevisedAmt(double revisedAmt)
	{
		this.revisedAmt = revisedAmt;
	}
	public double getPreviousExpenseAmt()
	{
		return previousExpenseAmt;
	}
	public double getRevisedExpenseAmt()
	{
		return revisedExpenseAmt;
	}
	public double getPreviousFundingAmt()
	{
		return previousFundingAmt;
	}
	public double getRevisedFundingAmt()
	{
		return revisedFundingAmt;
	}
	public void setPreviousExpenseAmt(double previousExpenseAmt)
	{
		this.previousExpenseAmt = previousExpenseAmt;
	}
	public void setRevisedExpenseAmt(double revisedExpenseAmt)
	{
		this.revisedExpenseAmt = revisedExpenseAmt;
	}
	public void setPreviousFundingAmt(double previousFundingAmt)
	{
		this.previousFundingAmt = previousFundingAmt;
	}
	public void setRevisedFundingAmt(double revisedFundingAmt)
	{
		this.revisedFundingAmt = revisedFundingAmt;
	}
	public double getObalAdj()
	{
		return obalAdj;
	}
	public void setObalAdj(double obalAdj)
	{
		this.obalAdj = obalAdj;
	}
}
