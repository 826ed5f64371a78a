/*
 * One record of an export feed, with each field held as a string whose default supplies the fixed
 * values, such as record type 2, rule class BD01, sign + and period 01; the trailing comments give
 * each field's width. The three transient amounts carry working figures used while processing and
 * are not part of the record. The natural order is the numeric sequence number, while
 * FOAPAComparator orders records by the key that getFOAPA builds.
 */
package com.zalvorio.AddIns.ULethbridge;

import java.util.Comparator;

public class GurFeed implements Comparable
{

	private String systemId = "FMWBUDG";    //PCAS Distributed data synchronization 8
	private String systemTimeStamp = "";    //PCAS Distributed data synchronization 14
	private String docCode = "";			//Document code (code element in views) 30
	private String recType = "2";			//Record Type  1
	private String seqNum = "1";			//Sequence Number 6
	private String ruclCode = "BD01";		//Rule Class code 4
	private String transDate = "";		    //Transaction Date (budget date from views) MM/DD/YY 8
	private String transAmt = "";		    //Transaction amount - positive buget number 19
	private String transDesc = "";  		//Transaction description (Important from views) 30
	private String drCrInd = "+";			//Always + 1
	private String coasCode = "";  		    //Coas code curr year from views 1
	private String fundCode = ""; 		    //Fund code from views (element) 6
	private String orgnCode = "";			//Organization Code from views (element) 6
	private String acctCode = ""; 		    //Account Code from views (element) 6
	private String progCode = ""; 		    //Program Code from views (element) 6
	/**
	 * Five spaces rather than empty, so a record with no activity still puts five characters into
	 * getFOAPA between program and period.
	 */
	private String actvCode = "     "; 	    //Activity Code 5?
	private String abalOverride = "Y";		//Override Available Balance 1
	private String budgetPeriod = "01";		//01  2
	//
	//  Extra stuff used in processing.
	//
	private transient double expense = 0;
	private transient double funding = 0;
	private transient double obalAdj = 0;

	/**
	 * Subtracts the parsed sequence numbers, so "3" against "10" gives -7 and ordering is numeric,
	 * not lexical; a non-numeric value on either side, or an argument that is not a GurFeed, gives
	 * -1.
	 */
	public int compareTo (Object o)
	{
		if (!(o instanceof GurFeed))
			return -1;
		try
		{
			return Integer.parseInt( getSeqNum() ) - Integer.parseInt( ((GurFeed)o).getSeqNum() );
		}
		catch (Exception ex)
		{
			return -1;
		}
	}


	public double getExpense()
	{
		return expense;
	}


	public void setExpense(double expense)
	{
		this.expense = expense;
	}


	public double getFunding()
	{
		return funding;
	}


	public void setFunding(double funding)
	{
		this.funding = funding;
	}


	public double getObalAdj()
	{
		return obalAdj;
	}

	public void setObalAdj(double obalAdj)
	{
		this.obalAdj = obalAdj;
	}


	/**
	 * Compares the getFOAPA strings lexically; if either argument is not a GurFeed, the result is
	 * -1.
	 */
	public static class FOAPAComparator implements Comparator
	{

		public int compare (Object o1, Object o2)
		{
			if (!(o1 instanceof GurFeed))
				return -1;
			if (!(o2 instanceof GurFeed))
				return -1;
			GurFeed gf1 = (GurFeed)o1;
			GurFeed gf2 = (GurFeed)o2;
			return gf1.getFOAPA().compareTo( gf2.getFOAPA() );
		}

	}


	public String getSystemId()
	{
		return systemId;
	}


	public void setSystemId(String systemId)
	{
		this.systemId = systemId;
	}


	public String getSystemTimeStamp()
	{
		return systemTimeStamp;
	}


	public void setSystemTimeStamp(String systemTimeStamp)
	{
		this.systemTimeStamp = systemTimeStamp;
	}


	public String getDocCode()
	{
		return docCode;
	}


	public void setDocCode(String docCode)
	{
		this.docCode = docCode;
	}


	public String getRecType()
	{
		return recType;
	}


	public void setRecType(String recType)
	{
		this.recType = recType;
	}


	public String getSeqNum()
	{
		return seqNum;
	}


	public void setSeqNum(String seqNum)
	{
		this.seqNum = seqNum;
	}


	public String getRuclCode()
	{
		return ruclCode;
	}


	public void setRuclCode(String ruclCode)
	{
		this.ruclCode = ruclCode;
	}


	public String getTransDate()
	{
		return transDate;
	}


	public void setTransDate(String transDate)
	{
		this.transDate = transDate;
	}


	public String getTransAmt()
	{
		return transAmt;
	}


	public void setTransAmt(String transAmt)
	{
		this.transAmt = transAmt;
	}


	public String getTransDesc()
	{
		return transDesc;
	}


	public void setTransDesc(String transDesc)
	{
		this.transDesc = transDesc;
	}


	public String getDrCrInd()
	{
		return drCrInd;
	}


	public void setDrCrInd(String drCrInd)
	{
		this.drCrInd = drCrInd;
	}


	public String getCoasCode()
	{
		return coasCode;
	}


	public void setCoasCode(String coasCode)
	{
		this.coasCode = coasCode;
	}


	public String getFundCode()
	{
		return fundCode;
	}


	public void setFundCode(String fundCode)
	{
		this.fundCode = fundCode;
	}


	public String getOrgnCode()
	{
		return orgnCode;
	}


	public void setOrgnCode(String orgnCode)
	{
		this.orgnCode = orgnCode;
	}


	public String getAcctCode()
	{
		return acctCode;
	}


	public void setAcctCode(String acctCode)
	{
		this.acctCode = acctCode;
	}


	public String getProgCode()
	{
		return progCode;
	}


	public void setProgCode(String progCode)
	{
		this.progCode = progCode;
	}


	public String getActvCode()
	{
		return actvCode;
	}


	public void setActvCode(String actvCode)
	{
		this.actvCode = actvCode;
	}


	public String getAbalOverride()
	{
		return abalOverride;
	}


	public void setAbalOverride(String abalOverride)
	{
		this.abalOverride = abalOverride;
	}


	public String getBudgetPeriod()
	{
		return budgetPeriod;
	}


	public void setBudgetPeriod(String budgetPeriod)
	{
		this.budgetPeriod = budgetPeriod;
	}

	/**
	 * Joins the codes with no separator, e.g. fund "100", organization "200", account "300",
	 * program "40", default activity and period "01" give "10020030040     01".
	 */
	public String getFOAPA()
	{
		return getFundCode() + getOrgnCode() + getAcctCode() + getProgCode() + getActvCode() + getBudgetPeriod();
	}

	/**
	 * Space-separated; unlike getFOAPA, it adds the drCrInd sign and the transaction amount.
	 */
	public String toString()
	{
		return getFundCode() + " " + getOrgnCode() + " " + getAcctCode()
			+ " " + getProgCode() + " " + getActvCode() + " " + getBudgetPeriod()
			+ " " + getDrCrInd() + " " + getTransAmt();
	}

}
